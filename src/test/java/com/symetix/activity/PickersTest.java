/*
 * Checks the two pickers that return a result to their caller. The country list filters its rows
 * by the typed text regardless of case, and finishes with result code 2001 and the picked name in
 * country_name. The category list lets a new tick replace the previous one and returns the last
 * ticked category as its id and name.
 */
package com.symetix.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.utility.AppConstant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The country and category pickers. */
public class PickersTest extends AppTestBase {

    private static String name(RecyclerView list, int position, int textId) {
        // Reads the text of one view inside the row at position.
        return ((TextView) row(list, position).findViewById(textId)).getText().toString();
    }

    @Test
    public void countryListFiltersByPrefixAndReturnsThePickedCountry() {
        CountryListActivity countries = start(CountryListActivity.class);
        RecyclerView list = countries.findViewById(R.id.rvCountryList);
        waitFor(() -> count(list) == 14);
        EditText search = countries.findViewById(R.id.etSearch);

        search.setText("co");
        // Two of the 14 loaded countries match co, while colombian matches none; clearing the
        // field restores all 14.
        assertEquals(2, count(list));
        assertEquals("Colombia", name(list, 0, R.id.tvCountry));
        assertEquals("Costa Rica", name(list, 1, R.id.tvCountry));
        search.setText("colombian");
        assertEquals(0, count(list));
        search.setText("");
        assertEquals(14, count(list));

        // Upper case gives the same two rows, so row 1 is still Costa Rica.
        search.setText("CO");
        click(row(list, 1).findViewById(R.id.llCountry));
        assertTrue(countries.isFinishing());
        assertEquals(2001, shadowOf(countries).getResultCode());
        assertEquals("Costa Rica", shadowOf(countries).getResultIntent().getStringExtra("country_name"));
    }

    @Test
    public void categoryListReturnsTheLastTickedCategoryOnly() {
        String name = unique("cat");
        signUp(name);
        session(name, "secret1");
        CategoryListActivity categories = start(CategoryListActivity.class);
        RecyclerView list = categories.findViewById(R.id.rvCategory);
        waitFor(() -> count(list) == 6);
        assertEquals("Sports", name(list, 1, R.id.tvCategoryItem));

        // Ticking row 2 unticks row 0, so the boxes behave like radio buttons.
        click(row(list, 0).findViewById(R.id.rbCategory));
        click(row(list, 2).findViewById(R.id.rbCategory));
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.rbCategory)).isChecked());

        click(categories.findViewById(R.id.tvDoneCategory));
        assertTrue(categories.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(categories).getResultCode());
        // The result joins id and name with a comma and a space: the third row gives 3, Food and
        // drink.
        assertEquals("3, Food and drink", shadowOf(categories).getResultIntent().getStringExtra(AppConstant.CATEGORY_RESULT));
    }
}
