/*
 * Opens drawer rows by building a row view from the drawer's adapter and clicking it, then checks
 * two screens. The trading screen asks for an email and an access code before it shows private
 * posts. The about us screen shows a page fetched from the server.
 */
package com.symetix.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.activity.HomeActivity;
import com.symetix.utility.CommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Trading (private posts behind an access code) and about us, from the drawer. */
public class ComercioTest extends AppTestBase {

    /**
     * getView with a null convertView builds a fresh row, so the list needs no layout before its
     * row can be clicked; the method returns the view of the fragment that the click puts in the
     * container.
     */
    private static View openRow(HomeActivity home, int position) {
        android.widget.ListView lv = home.findViewById(R.id.lvDrawer);
        click(lv.getAdapter().getView(position, null, lv).findViewById(R.id.llBackground));
        return home.getSupportFragmentManager().findFragmentById(R.id.flContainer).getView();
    }

    @Test
    public void accessCodeIsCheckedThenPrivatePostsShow() {
        signIn(newUser("trader"));
        HomeActivity home = start(HomeActivity.class);
        // Drawer position 8 is trading; position 11 is about us.
        View screen = openRow(home, 8);
        // No code stored yet: the first request is refused and the login form shows.
        waitFor(() -> screen.findViewById(R.id.llLogin).getVisibility() == View.VISIBLE);
        // Drops toasts from earlier steps so the wait below sees this screen's own refusal.
        ShadowToast.reset();
        EditText email = screen.findViewById(R.id.et_email);
        EditText code = screen.findViewById(R.id.et_password);
        View login = screen.findViewById(R.id.tv_login);

        // The checks run in this order: an empty email, a code under six characters, a wrong code
        // refused by the server, and then the right code.
        click(login);
        assertEquals(home.getString(R.string.enter_user_name), String.valueOf(email.getError()));
        email.setText("trader@mail.test");
        code.setText("123");
        click(login);
        assertEquals("Password must be at least 6 characters.", String.valueOf(code.getError()));
        code.setText("999999");
        click(login);
        waitFor(() -> "Invalid email or access code".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the form stays, so another code can be tried.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llLogin).getVisibility());

        code.setText("654321");
        click(login);
        RecyclerView rv = screen.findViewById(R.id.rvWall);
        // The right code loads the two private posts, hides the form and stores the code in
        // preferences.
        waitFor(() -> count(rv) == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.llLogin).getVisibility());
        assertNotNull(rowShowing(rv, "Members' offer: 20% off this month."));
        assertNotNull(rowShowing(rv, "New store opening on Saturday."));
        assertEquals("654321", CommonUtils.getPreferencesString(home, "access_code"));
    }

    @Test
    public void aboutUsShowsTheServersPage() {
        signIn(newUser("reader"));
        HomeActivity home = start(HomeActivity.class);
        View screen = openRow(home, 11);
        WebView web = screen.findViewById(R.id.webView);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The page HTML is compared exactly as the server sent it.
        assertEquals("<h2>About us</h2><p>A place to share posts and events with your friends, chat and call them.</p>",
                shadowOf(web).getLastLoadDataWithBaseURL().data);
    }
}
