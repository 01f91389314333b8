/*
 * Tests ShareContactFragment against a fake address book. The nested Contacts provider is
 * registered under the contacts authority and answers every query with three fixed rows in the
 * caller's projection. The test hosts the fragment in a plain FragmentActivity, then checks that
 * ticks follow the contact rather than the reused row view, that search matches names and numbers,
 * and that a tick survives a search being cleared until it is unticked.
 */
package com.symetix.fragment;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.symetix.AppTestBase;
import com.symetix.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Issue 7, job 8: the device's contacts with search; a ticked contact stays ticked. */
public class ShareContactTest extends AppTestBase {

    /** The device's address book. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Each row gives a name then a number, so it fits a two-column projection in that order;
         * selection, args and order are ignored, so any narrowing comes from the fragment's own
         * filter.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"Ana", "3101"});
            cursor.addRow(new Object[]{"Bob", "3202"});
            cursor.addRow(new Object[]{"Carla", "4303"});
            return cursor;
        }
        /**
         * The write methods change nothing and report nothing done.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactsSearchAndTicksKept() {
        // The fake provider must be registered before the fragment queries it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views can be looked up straight away.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ShareContactFragment()).commitNow();
        RecyclerView list = host.findViewById(R.id.rvPhoneContacts);
        EditText search = host.findViewById(R.id.etSearchContact);
        waitFor(() -> list.getChildCount() == 3);

        // Ana's ticked row is reused for Carla, then for Ana again.
        click(box(list, 0));
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        // Binding position 2, Carla, into Ana's ticked row view must clear the box, and binding
        // position 0 again must tick it, so the tick is kept per contact, not per view.
        list.getAdapter().bindViewHolder(row, 2);
        assertFalse(((CheckBox) row.itemView.findViewById(R.id.cbChecked)).isChecked());
        list.getAdapter().bindViewHolder(row, 0);
        assertTrue(((CheckBox) row.itemView.findViewById(R.id.cbChecked)).isChecked());
        // Unticks Ana again before the search checks.
        click(box(list, 0));

        // Ana and Bob are shorter than the search; Carla after them is still found.
        search.setText("Carl");
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Carla", ((TextView) list.getChildAt(0).findViewById(R.id.tvContactName)).getText().toString());
        // A number fragment: "32" is in Bob's 3202 only, not 3101 or 4303.
        search.setText("32");
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.tvContactName)).getText().toString());
        // Bob is ticked while the list is filtered.
        click(list.getChildAt(0).findViewById(R.id.cbChecked));

        search.setText("");
        waitFor(() -> list.getChildCount() == 3);
        // With the full list back, only Bob, row 1, keeps the tick set through the filtered list.
        assertFalse(box(list, 0).isChecked());
        assertTrue(box(list, 1).isChecked());
        assertFalse(box(list, 2).isChecked());

        // Unticking Bob and then typing and clearing a search shows the rebuilt list does not
        // bring back an old tick.
        click(box(list, 1));
        search.setText("a");
        search.setText("");
        waitFor(() -> list.getChildCount() == 3);
        assertFalse(box(list, 1).isChecked());
    }

    private static CheckBox box(RecyclerView list, int row) {
        return list.getChildAt(row).findViewById(R.id.cbChecked);
    }
}
