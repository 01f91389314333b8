/*
 * Places empty files under an "Encanto" folder in external storage and registers each one with
 * Robolectric's shadow media player. It then opens the recordings screen from the home drawer and
 * checks what the screen lists and how a row plays and stops. The test expects the nested file to
 * be listed by its bare name and the .txt file to be left out, which gives two rows from three
 * files.
 */
package com.symetix.activity;

import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.symetix.AppTestBase;
import com.symetix.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RecordingsTest extends AppTestBase {

    /**
     * The parent folders are created first so a relative path such as "2024/voice.mp3" works. A
     * MediaInfo of 60000 ms duration and 0 preparation delay is registered for the absolute path
     * so the shadow player can prepare the file.
     */
    private static File recording(String relative) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), "Encanto/" + relative);
        f.getParentFile().mkdirs();
        f.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return f;
    }

    @Test
    public void recordingsAreListedPlayedAndStopped() throws Exception {
        signIn(newUser("Cruz"));
        recording("song.mp3");
        recording("2024/voice.mp3");
        recording("notes.txt");

        HomeActivity home = start(HomeActivity.class);
        home.SelectItem(10);
        RadioPlayActivity screen = start(RadioPlayActivity.class, nextStarted(home));
        RecyclerView rv = screen.findViewById(R.id.rvMusicList);
        // Without a measure and a layout the RecyclerView creates no child views, and
        // getChildCount would be 0.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        assertEquals(2, rv.getChildCount());
        HashSet<String> names = new HashSet<>();
        // Row order is not fixed, so the names are compared as a set.
        for (int i = 0; i < 2; i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvFileName)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("song.mp3", "voice.mp3")), names);

        View row = rv.getChildAt(0);
        click(row.findViewById(R.id.tvFileName));
        MediaPlayer mp = player(rv.getAdapter());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mp).getState());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvStop).getVisibility());

        click(row.findViewById(R.id.tvStop));
        // END is the shadow player's state after release(), so the stop button releases the player
        // rather than pausing it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
        assertEquals(View.GONE, row.findViewById(R.id.tvStop).getVisibility());
    }

    /** The adapter's one player (it keeps no other handle). */
    private static MediaPlayer player(Object adapter) throws Exception {
        // getDeclaredField looks only at the adapter's own class, so renaming or moving the field
        // makes the test fail with NoSuchFieldException.
        Field f = adapter.getClass().getDeclaredField("mp");
        f.setAccessible(true);
        return (MediaPlayer) f.get(adapter);
    }
}
