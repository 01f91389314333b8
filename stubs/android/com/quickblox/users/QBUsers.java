// Stand-in for the QuickBlox SDK: user requests, answered by the in-process QBChatServer.
package com.quickblox.users;

import com.quickblox.chat.QBChatServer;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.server.Performer;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.Collection;

public class QBUsers {

    /**
     * The first sign-in of an id creates the user; the result keeps the password, so saving it
     * again keeps a user that can sign in.
     */
    public static Performer<QBUser> signIn(final QBUser user) {
        return new Performer<QBUser>() {
            @Override
            protected QBUser run() throws QBResponseException {
                return QBChatServer.signIn(user);
            }
        };
    }

    /** Updates the session user's full name and website where set. */
    public static Performer<QBUser> updateUser(final QBUser user) {
        return new Performer<QBUser>() {
            @Override
            protected QBUser run() throws QBResponseException {
                return QBChatServer.updateSessionUser(user);
            }
        };
    }

    public static Performer<ArrayList<QBUser>> getUsersByIDs(final Collection<Integer> ids) {
        return new Performer<ArrayList<QBUser>>() {
            @Override
            protected ArrayList<QBUser> run() throws QBResponseException {
                QBChatServer.requireSessionUser();
                return QBChatServer.findUsers(ids);
            }
        };
    }
}
