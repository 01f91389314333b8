/*
 * Drives the create-event form end to end against the backend. Each press of Next is checked to
 * report the next missing field, either as an EditText error or as a toast, before that field is
 * filled. The category, gallery picture and crop screens are then answered by hand, and the
 * created event is read back through the eventList endpoint.
 */
package com.symetix.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.symetix.AppTestBase;
import com.symetix.R;
import com.symetix.imageutils.CropImage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateEventTest extends AppTestBase {

    /**
     * Presses Next and asserts that the latest toast shows the given string resource. It is used
     * for fields whose absence is reported by a toast rather than by setError.
     */
    private static void toastAfterNext(CreateEventActivity a, int message) {
        click(a.findViewById(R.id.tvNext));
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachMissingFieldIsNamedThenTheEventIsCreated() throws Exception {
        // A unique title lets the later eventList search find only this event.
        String title = unique("ev") + " launch";
        User me = signUp(unique("ce"), "country", "Spain");
        signIn(me);
        // Drawer row 3 is the screen whose Next button opens CreateEventActivity, as the assertion
        // below checks.
        HomeActivity home = home(3);
        click(home.findViewById(R.id.tvNext));
        Intent open = nextStarted(home);
        assertEquals(CreateEventActivity.class.getName(), open.getComponent().getClassName());
        CreateEventActivity a = start(CreateEventActivity.class, open);

        click(a.findViewById(R.id.tvNext));
        assertEquals(a.getString(R.string.home_enter_event_title), ((EditText) a.findViewById(R.id.etTitle)).getError().toString());
        ((EditText) a.findViewById(R.id.etTitle)).setText(title);
        toastAfterNext(a, R.string.home_select_event_date);
        click(a.findViewById(R.id.tvDate));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May.
        date.updateDate(2031, 4, 20);
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        toastAfterNext(a, R.string.home_select_event_time);
        click(a.findViewById(R.id.tvTime));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(18, 30);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        toastAfterNext(a, R.string.home_select_event_category);

        click(a.findViewById(R.id.tvCategory));
        Intent pick = nextStarted(a);
        CategoryListActivity categories = start(CategoryListActivity.class, pick);
        RecyclerView rv = categories.findViewById(R.id.rvCategory);
        waitFor(() -> rows(rv, R.id.tvCategoryItem).startsWith("Music|Sports"));
        // Child 1 is the Sports row, following the Music|Sports order awaited above.
        click(rv.getChildAt(1).findViewById(R.id.rbCategory));
        click(categories.findViewById(R.id.tvDoneCategory));
        // The category screen is started directly rather than through answer, so its result is
        // delivered to the form by hand.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(categories).getResultIntent());
        assertEquals("Sports", ((android.widget.TextView) a.findViewById(R.id.tvCategory)).getText().toString());

        click(a.findViewById(R.id.tvNext));
        assertEquals(a.getString(R.string.home_enter_event_description), ((EditText) a.findViewById(R.id.etDescription)).getError().toString());
        ((EditText) a.findViewById(R.id.etDescription)).setText("Open air show");
        toastAfterNext(a, R.string.home_select_event_photo);

        // The person picks a picture in the gallery, and the app's own crop screen trims it.
        File picture = File.createTempFile("picked", ".png");
        // The Base64 1x1 PNG from the base class is written to a temp file, which serves as the
        // file picked in the gallery.
        Files.write(picture.toPath(), Base64.getDecoder().decode(PNG));
        click(a.findViewById(R.id.ivEventImage));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery));
        // The gallery result goes back to the form, which then starts the crop screen. The crop
        // screen's result code and intent are passed back unchanged.
        shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = nextStarted(a);
        CropImage cropper = start(CropImage.class, crop);
        shadowOf(a).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        click(a.findViewById(R.id.tvNext));
        // The form finishing marks the end of the create call, and waitFor keeps idling the main
        // looper until then.
        waitFor(a::isFinishing);
        assertEquals("Event created successfully", ShadowToast.getTextOfLatestToast());
        JsonObject event = as(me, "eventList", "eventType", "upcomingEvent", "searchText", title)
                .getAsJsonArray("eventList").get(0).getAsJsonObject();
        assertEquals("Sports", event.get("categoryName").getAsString());
        // The event image comes back as an http URL rather than empty.
        assertTrue(event.get("eventImage").getAsString().startsWith("http"));
    }
}
