/*
 * Covers friend requests and friends: sending a request from a find-users row, handling received
 * requests with accept, reject and block both offline and online, searching and deleting friends,
 * and keeping left tab fragments off the event bus. Checks go both to the screens, through the
 * joined row texts, and to the server, through count, which sizes a list in a server reply.
 * Requests and friendships are set up through direct server calls before signing in, so each test
 * starts from a known state.
 */
package com.symetix.fragment;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class FriendsTest extends AppTestBase {

    /**
     * Size of the named JSON array in the reply to endpoint as user; for example getSendRequest
     * with receivedRequest counts the requests waiting for that user.
     */
    private static int count(User user, String endpoint, String list) {
        return as(user, endpoint).getAsJsonArray(list).size();
    }

    /** The Friends screen (drawer row 2), on its Requests tab when asked. */
    private static RecyclerView friends(boolean requests) {
        HomeActivity home = home(2);
        View screen = home.findViewById(R.id.flContainer);
        // Without the click the friend list tab stays shown; both tabs put their rows in
        // rvChatList.
        if (requests) click(screen.findViewById(R.id.tvFriendRequest));
        return screen.findViewById(R.id.rvChatList);
    }

    @Test
    public void requestFromAUserRowReachesTheOtherUser() {
        String tag = unique("fr");
        User me = signUp(tag + "me", "country", "Spain"), other = signUp(tag + "other", "country", "Peru");
        signIn(me);
        RecyclerView rv = findUser(tag + "other");
        waitFor(() -> rows(rv, R.id.tvUserName).equals(tag + "other T"));

        clickInRow(rv, 0, R.id.tvSendRequest);
        // The status is read straight after the click, without waitFor, so the row must change on
        // the click itself.
        assertEquals("Pending", ((TextView) rv.getChildAt(0).findViewById(R.id.tvRequestStatus)).getText().toString());
        waitFor(() -> count(other, "getSendRequest", "receivedRequest") == 1);

        signIn(other);
        // Signed in as other, the request shows under Requests with the sender's name.
        RecyclerView requests = friends(true);
        waitFor(() -> rows(requests, R.id.tv_message).equals(tag + "me"));
        // Drawer row 6 is the notifications screen, which carries a matching message.
        RecyclerView notes = home(6).findViewById(R.id.rvNotificationList);
        waitFor(() -> rows(notes, R.id.tv_message).equals(tag + "me T sent you a friend request"));
    }

    @Test
    public void acceptRejectAndBlockARequest() {
        String tag = unique("ar");
        User me = signUp(tag + "me", "country", "Spain");
        for (String n : new String[]{"a", "b", "c"}) {
            // Requests from a, b and c, sent in that order, list newest first: c, b, a.
            as(signUp(tag + n, "country", "Peru"), "sendConnectionRequest", "requesteeID", me.id);
        }
        signIn(me);
        RecyclerView rv = friends(true);
        waitFor(() -> rows(rv, R.id.tv_message).equals(tag + "c|" + tag + "b|" + tag + "a"));
        // The search box is found through the list's parent, in the requests tab's own layout.
        EditText search = ((View) rv.getParent()).findViewById(R.id.etTypeName);
        search.setText(tag + "zz");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match empties the list; an empty search then brings all three back in
        // the same order.
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(rv, R.id.tv_message).equals(tag + "c|" + tag + "b|" + tag + "a"));

        // Offline, accept and reject keep the row and say why.
        ConnectivityManager net = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored once the offline checks are done.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        // Accept on a (row 2) and reject on b (row 1), the reject after its confirm dialog; both
        // must leave the rows as they were and show the no-network toast.
        clickInRow(rv, 2, R.id.tvAccept);
        clickInRow(rv, 1, R.id.tvReject);
        confirm();
        assertEquals(app().getString(R.string.no_network_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(tag + "c|" + tag + "b|" + tag + "a", rows(rv, R.id.tv_message));
        shadowOf(net).setActiveNetworkInfo(online);

        // Online again, accepting a makes it a friend, which the connection list counts, and
        // removes its row.
        clickInRow(rv, 2, R.id.tvAccept);
        waitFor(() -> count(me, "getConnectionList", "receivedRequest") == 1);
        waitFor(() -> rows(rv, R.id.tv_message).equals(tag + "c|" + tag + "b"));
        // Rejecting b needs the confirm dialog; afterwards one request, c's, is left on the
        // server.
        clickInRow(rv, 1, R.id.tvReject);
        confirm();
        waitFor(() -> count(me, "getSendRequest", "receivedRequest") == 1);
        // Blocking c from row 0 removes its request, leaving the server list and the screen empty.
        clickInRow(rv, 0, R.id.llBlock);
        waitFor(() -> count(me, "getSendRequest", "receivedRequest") == 0);
        waitFor(() -> rv.getAdapter().getItemCount() == 0);

        RecyclerView friendList = friends(false);
        // The friend list holds only a, the accepted request.
        waitFor(() -> rows(friendList, R.id.tv_name).equals(tag + "a T"));
        // Drawer row 7 lists blocked users; only c is there.
        RecyclerView blocked = home(7).findViewById(R.id.rvBlockedUsers);
        waitFor(() -> rows(blocked, R.id.tv_name).equals(tag + "c"));
    }

    @Test
    public void aTabLeftNoLongerListensForRefreshes() {
        signIn(newUser("Tabs"));
        HomeActivity home = home(2);
        Fragment screen = home.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        // Each tab's fragment is taken while it is shown, so both instances can be checked after
        // moving back to the list tab.
        FriendListFragment list = child(screen, FriendListFragment.class);
        click(home.findViewById(R.id.tvFriendRequest));
        FriendRequestFragment requests = child(screen, FriendRequestFragment.class);
        click(home.findViewById(R.id.tvFriendList));
        // Neither fragment instance fetched earlier may stay registered with the bus.
        assertFalse(EventBus.getDefault().isRegistered(list));
        assertFalse(EventBus.getDefault().isRegistered(requests));
    }

    @Test
    public void searchFriendsAndDeleteOneAfterTheConfirmDialog() {
        String tag = unique("df");
        User me = signUp(tag + "me", "country", "Spain");
        for (String n : new String[]{"ann", "bob"}) {
            as(signUp(tag + n, "country", "Peru"), "sendConnectionRequest", "requesteeID", me.id);
            // Each new user's request is accepted at once, so only one is pending and element 0 of
            // receivedRequest is the one just sent.
            as(me, "acceptRequest", "requesterID", as(me, "getSendRequest")
                    .getAsJsonArray("receivedRequest").get(0).getAsJsonObject().get("userid").getAsString());
        }
        signIn(me);
        HomeActivity home = home(2);
        RecyclerView rv = home.findViewById(R.id.rvChatList);
        waitFor(() -> rows(rv, R.id.tv_name).equals(tag + "ann T|" + tag + "bob T"));
        // The search box here sits under flchild, the tab's child container.
        EditText search = home.findViewById(R.id.flchild).findViewById(R.id.etTypeName);
        search.setText(tag + "bo");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(rv, R.id.tv_name).equals(tag + "bob T"));

        // Delete asks for confirmation; after it the server's connection list drops from two to
        // one and bob's row goes.
        clickInRow(rv, 0, R.id.ll_delete);
        confirm();
        waitFor(() -> count(me, "getConnectionList", "receivedRequest") == 1);
        waitFor(() -> rv.getAdapter().getItemCount() == 0);
    }
}
