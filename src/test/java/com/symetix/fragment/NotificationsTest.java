/*
 * Checks the notifications screen opened from drawer row 6: a follow and a friend request from one
 * user show as two messages, newest first, with the sender's picture decoded. Opening the screen
 * must reset the stored unread count and the drawer badge to 0, and leaving for another drawer
 * item must take the list fragment off the event bus.
 */
package com.symetix.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.activity.HomeActivity;
import com.symetix.utility.CommonUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class NotificationsTest extends AppTestBase {

    @Test
    public void listShowsMessagesAndSenderPhotoAndClearsTheUnreadCount() {
        String tag = unique("no");
        User me = signUp(tag + "me", "country", "Spain");
        User fan = signUp(tag + "fan", "country", "Peru", "image", PNG);
        // The follow comes before the request, so the request is listed first.
        as(fan, "likeDislikePost", "entityID", me.id, "flagname", "follow_unfollow", "action", "flag");
        as(fan, "sendConnectionRequest", "requesteeID", me.id);
        signIn(me);
        // A stored unread count of 2 gives the reset to 0 something to change.
        CommonUtils.savePreferencesString(RuntimeEnvironment.getApplication(), "UNREAD_COUNT", "2");

        HomeActivity home = home(6);
        RecyclerView rv = home.findViewById(R.id.rvNotificationList);
        waitFor(() -> rows(rv, R.id.tv_message).equals(
                tag + "fan T sent you a friend request|" + tag + "fan T started following you"));
        waitFor(() -> {
            // Picasso hands its decoded pictures on in batches, after a short delay.
            ShadowSystemClock.advanceBy(Duration.ofMillis(300));
            Drawable d = ((ImageView) rv.getChildAt(0).findViewById(R.id.ivProfile)).getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 100;
        });

        // Opening the list has cleared the stored count.
        assertEquals("0", CommonUtils.getPreferencesString(home, "UNREAD_COUNT"));
        ListView drawer = home.findViewById(R.id.lvDrawer);
        // Drawer row 6 is built fresh through the adapter so its badge text reflects the cleared
        // count.
        assertEquals("0", ((TextView) drawer.getAdapter().getView(6, null, drawer)
                .findViewById(R.id.tvNotificationcount)).getText().toString());

        // The fragment is taken before the switch to drawer item 11, whose work runs on the idle
        // below.
        Fragment list = home.getSupportFragmentManager().findFragmentById(R.id.flContainer);
        home.SelectItem(11);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(EventBus.getDefault().isRegistered(list));
    }
}
