/*
 * Exercises the group chat screens against the in-process QBChatServer and the test backend. The
 * tests set up users and friendships. Some drive CreateGroupActivity, ChatActivity and the group
 * info screens by clicks; others seed dialogs and messages straight onto the server. Each test
 * then checks server state, the screens' lists, pushes the backend recorded and the local
 * DBAdapter cache. Screens load and send asynchronously, so each step that reaches the server is
 * followed by a waitFor on its result.
 */
package com.symetix.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quickblox.chat.QBChatServer;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.utils.DialogUtils;
import com.symetix.R;
import com.symetix.localDB.DBAdapter;
import com.symetix.AppTestBase;
import com.symetix.quickblox.ChatTest;
import com.symetix.quickblox.QuickBloxStickyService;
import com.symetix.quickblox.chat.activity.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: create a group, group chat, group info (rename, add members, leave). */
public class GroupTest extends AppTestBase {

    @Test
    public void createGroupFromTheFriendsScreen() {
        User me = newUser("Ana"), ben = newUser("Ben"), cid = newUser("Cid");
        befriend(me, ben);
        befriend(me, cid);
        signIn(me);
        HomeActivity home = start(HomeActivity.class);
        // Robolectric only records the service start; building and running the service here
        // connects chat for the screens that follow.
        Robolectric.buildService(QuickBloxStickyService.class, shadowOf(home).getNextStartedService()).create().startCommand(0, 1);
        // Item 2 is the friends screen; ivGroup is looked up only after the wait, because the
        // screen is added asynchronously.
        home.SelectItem(2);
        waitFor(() -> home.findViewById(R.id.ivGroup) != null);
        click(home.findViewById(R.id.ivGroup));
        CreateGroupActivity create = start(CreateGroupActivity.class, nextStarted(home));
        RecyclerView friends = create.findViewById(R.id.rvFriendList);
        // Both friends must be listed before the checks begin.
        waitFor(() -> friends.getChildCount() == 2);

        click(create.findViewById(R.id.tvNext));
        // Checks are made in order: an empty name errors on the field first, then with a name but
        // no friend picked, a toast is shown instead.
        assertEquals(create.getString(R.string.enter_group_name), ((EditText) create.findViewById(R.id.etGroupName)).getError().toString());
        ((EditText) create.findViewById(R.id.etGroupName)).setText("Climbers");
        click(create.findViewById(R.id.tvNext));
        assertEquals("Por favor seleccione al menos un amigo", ShadowToast.getTextOfLatestToast());

        ((EditText) create.findViewById(R.id.etChatUserName)).setText("cid");
        // Typing filters the list; once it is down to one row, the checkbox clicked next belongs
        // to the matching friend.
        waitFor(() -> friends.getChildCount() == 1);
        click(friends.getChildAt(0).findViewById(R.id.cbName));
        click(create.findViewById(R.id.tvNext));

        // The group is checked from the added member's side: one dialog with the typed name and
        // type GROUP, whose occupants are the creator and the picked friend, while the friend who
        // was not picked has none.
        waitFor(() -> QBChatServer.getDialogsOf(cid.qbId).size() == 1);
        QBChatDialog group = QBChatServer.getDialogsOf(cid.qbId).get(0);
        assertEquals("Climbers", group.getName());
        assertEquals(QBDialogType.GROUP, group.getType());
        assertEquals(new HashSet<>(Arrays.asList(me.qbId, cid.qbId)), new HashSet<>(group.getOccupants()));
        assertTrue(QBChatServer.getDialogsOf(ben.qbId).isEmpty());
        // The backend must also record a groupCreated push for the added member.
        waitFor(() -> push(cid, "groupCreated") != null);
    }

    @Test
    public void groupChatReachesEveryMemberAndLoadsHistory() {
        User me = newUser("Ana"), ben = newUser("Ben"), cid = newUser("Cid");
        befriend(me, ben);
        befriend(me, cid);
        signIn(me);
        // Another member creates the group on the server, so the signed-in user is only an
        // occupant, not the owner.
        QBChatDialog group = QBChatServer.createDialogAs(ben.qbId,
                DialogUtils.buildDialog("Trip", QBDialogType.GROUP, Arrays.asList(me.qbId, cid.qbId)));
        // A message sent before the chat opens checks history loading: the screen must show it as
        // its first message.
        QBChatServer.sendMessageAs(cid.qbId, group.getDialogId(), "Earlier");

        ChatActivity chat = openGroup(group);
        waitFor(() -> ChatTest.messages(chat) == 1);
        ((EditText) chat.findViewById(R.id.etChat)).setText("Ready?");
        click(chat.findViewById(R.id.tvSend));
        // The count goes from 1 to 2 with the user's own message, then to 3 when another member
        // sends one live.
        waitFor(() -> ChatTest.messages(chat) == 2);
        QBChatServer.sendMessageAs(ben.qbId, group.getDialogId(), "Yes");
        waitFor(() -> ChatTest.messages(chat) == 3);

        assertEquals(3, QBChatServer.getMessages(group.getDialogId()).size());
        // Both other members must get a realTimeChat push; the last one found for a member must
        // carry the type group.
        waitFor(() -> push(ben, "realTimeChat") != null && push(cid, "realTimeChat") != null);
        assertEquals("group", push(cid, "realTimeChat").get("type").getAsString());
    }

    @Test
    public void groupInfoRenamesAddsMembersAndLeaves() {
        User me = newUser("Ana"), ben = newUser("Ben"), dan = newUser("Dan");
        befriend(me, ben);
        befriend(me, dan);
        signIn(me);
        // The signed-in user owns this group, and its only other occupant is one friend, which
        // leaves the other friend as the single candidate to add.
        QBChatDialog group = QBChatServer.createDialogAs(me.qbId,
                DialogUtils.buildDialog("Trip", QBDialogType.GROUP, Arrays.asList(ben.qbId)));
        ChatActivity chat = openGroup(group);
        click(chat.findViewById(R.id.ivGroupInfo));
        // An ActivityController is kept so the info screen's lifecycle can be stepped by hand:
        // stopped while the add screen is in front, then restarted afterwards.
        ActivityController<GroupListActivity> screen = Robolectric.buildActivity(GroupListActivity.class, nextStarted(chat)).setup();
        GroupListActivity info = screen.get();
        RecyclerView members = info.findViewById(R.id.rvFriendList);
        waitFor(() -> members.getChildCount() == 1);
        assertEquals(ben.fullName, ((TextView) members.getChildAt(0).findViewById(R.id.tvName)).getText().toString());

        // tvNext is clicked once before and once after typing the new name; the rename is
        // confirmed on the other member's copy of the dialog.
        click(info.findViewById(R.id.tvNext));
        ((EditText) info.findViewById(R.id.etGroupName)).setText("Road trip");
        click(info.findViewById(R.id.tvNext));
        waitFor(() -> "Road trip".equals(QBChatServer.getDialogsOf(ben.qbId).get(0).getName()));

        click(info.findViewById(R.id.tvAddName));
        Intent pick = nextStarted(info);
        screen.pause().stop();
        AddMemberListActivity add = start(AddMemberListActivity.class, pick);
        RecyclerView candidates = add.findViewById(R.id.rvFriendList);
        waitFor(() -> candidates.getChildCount() == 1);
        assertEquals(dan.fullName, ((TextView) candidates.getChildAt(0).findViewById(R.id.tvName)).getText().toString());
        // The search keeps to the non-members: a member's name finds nobody, and clearing it brings Dan back alone.
        EditText search = add.findViewById(R.id.etChatUserName);
        search.setText(ben.username);
        assertEquals("", rows(candidates, R.id.tvName));
        search.setText("");
        assertEquals(dan.fullName, rows(candidates, R.id.tvName));
        click(candidates.getChildAt(0).findViewById(R.id.cbName));
        click(add.findViewById(R.id.tvNext));
        // The add screen's own result code and data are handed to the info screen against the pick
        // intent, just as a real return would deliver them.
        shadowOf(info).receiveResult(pick, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        screen.restart().start().resume();
        waitFor(() -> QBChatServer.getDialogsOf(dan.qbId).size() == 1);
        // After the restart, the members list must grow from 1 to 2 rows, while the server adds
        // the dialog to the new member's list.
        waitFor(() -> members.getChildCount() == 2);

        DBAdapter cache = new DBAdapter(RuntimeEnvironment.getApplication());
        // The recent-chat cache is seeded with the user's dialogs so that leaving can be seen to
        // empty it.
        cache.insertDialogData(new java.util.ArrayList<>(QBChatServer.getDialogsOf(me.qbId)), me.id);
        click(info.findViewById(R.id.tvLeaveGroup));
        // Leaving must drop the dialog from the user's server list, remove the user from the
        // remaining member's occupants and clear the user's cached recent chats.
        waitFor(() -> QBChatServer.getDialogsOf(me.qbId).isEmpty());
        assertFalse(QBChatServer.getDialogsOf(ben.qbId).get(0).getOccupants().contains(me.qbId));
        assertTrue(cache.getAllRecentChat(me.id).isEmpty());
    }

    @Test
    public void friendWithoutFirstNameShowsNoNameLeftByAnEarlierRow() {
        // signUp with an empty first_name gives a friend whose row has no first name to show.
        User me = newUser("Ana"), ben = newUser("Ben"), nameless = signUp(unique("zed"), "first_name", "");
        befriend(me, ben);
        befriend(me, nameless);
        signIn(me);
        CreateGroupActivity create = start(CreateGroupActivity.class);
        RecyclerView friends = create.findViewById(R.id.rvFriendList);
        waitFor(() -> count(friends) == 2);
        EditText search = create.findViewById(R.id.etChatUserName);
        // Searching for a named friend first, then for the nameless one, checks that the name view
        // comes back empty instead of still holding the earlier friend's name.
        search.setText(ben.username);
        assertEquals(ben.fullName, rows(friends, R.id.tvName));
        search.setText(nameless.username);
        assertEquals("", rows(friends, R.id.tvName));
    }

    @Test
    public void groupImageAsksForBothPermissionsAtOnceAndOffersThePhotoWhenGranted() {
        signIn(newUser("Ana"));
        // The same check runs on all three screens that offer a group image: a single request must
        // ask for camera and storage together, in that order.
        for (Activity screen : Arrays.asList(start(CreateGroupActivity.class), start(GroupListActivity.class), start(GroupDetailActivity.class))) {
            click(screen.findViewById(R.id.ivGroupImage));
            ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
            assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
            // The callback is called directly with both permissions granted; the photo chooser
            // with a camera option must then be showing, and it is dismissed before the next
            // screen is tried.
            screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            assertTrue(ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tvCamera) != null);
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    /**
     * Opens ChatActivity for the dialog passed in the dialog extra, together with an
     * otherUserImage1 value.
     */
    private static ChatActivity openGroup(QBChatDialog group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
        intent.putExtra("dialog", group);
        intent.putExtra("otherUserImage1", "NO Image");
        return start(ChatActivity.class, intent);
    }

    /**
     * Scans every recorded push and returns the data of the last one sent to the given user with
     * the given tp, or null if none matches; pushes whose data has no tp are skipped.
     */
    private static JsonObject push(User to, String tp) {
        JsonObject found = null;
        for (JsonObject push : backend.pushes()) {
            JsonObject data = push.getAsJsonObject("data");
            if (push.get("userid").getAsString().equals(to.id) && data.has("tp") && tp.equals(data.get("tp").getAsString())) {
                found = data;
            }
        }
        return found;
    }
}
