// Stand-in for the QuickBlox video sample helper: runs QuickBlox REST requests.
package com.quickblox.sample.video.util;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

public class QBResRequestExecutor {

    public void signInUser(QBUser user, QBEntityCallback<QBUser> callback) {
        QBUsers.signIn(user).performAsync(callback);
    }
}
