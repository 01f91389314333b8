/*
 * Lists the .mp3 files found under the Encanto folder on external storage. onCreate binds the
 * views, sets the header, and attaches a vertical list whose adapter reads musicList. getPlayList
 * then walks the folder tree, appends each match to musicList and fileList, and rebinds the
 * adapter.
 */
package com.symetix.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.symetix.R;
import com.symetix.adapter.RecordPlayAdapter;
import com.symetix.model.Musics;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RadioPlayActivity extends AppCompatActivity {
    private Context context;
    private RecyclerView rvMusicList;
    private TextView tvNext;
    /**
     * Scan root: the external storage directory plus /Encanto/, computed when the activity is
     * constructed.
     */
    final String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Encanto/";
    private ContentResolver musicResolver;
    private TextView tvHeader, tvBack;
    private RecordPlayAdapter adapter;
    private ArrayList<HashMap<String, String>> songsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio_play);
        context = this;
        musicResolver = context.getContentResolver();
        findIds();
        setHeader();
        setAdapter();
        getPlayList(rootPath);
    }


    private void findIds() {
        rvMusicList = (RecyclerView) findViewById(R.id.rvMusicList);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvBack = (TextView) findViewById(R.id.tvBack);

    }

    private void setHeader() {
        tvHeader.setText(R.string.record_list);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_icon, 0, 0, 0);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Function to read all mp3 files from sdcard
     * and store the details in ArrayList
     */
    ArrayList<HashMap<String, String>> fileList = new ArrayList<>();

    /**
     * Recursive scan. fileList and musicList are fields, so every level appends to the same lists,
     * and a successful call returns that same fileList.
     */
    ArrayList<HashMap<String, String>> getPlayList(String rootPath) {
        try {
            File rootFolder = new File(rootPath);
            // listFiles returns null for a missing or unreadable folder. The loop then throws, the
            // catch returns null, and nothing is added.
            File[] files = rootFolder.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    // the recursive call adds its files to the shared lists itself
                    if (getPlayList(file.getAbsolutePath()) == null) {
                        // A null result from a subfolder stops scanning the remaining entries of
                        // this folder.
                        break;
                    }
                } else if (file.getName().endsWith(".mp3")) {
                    HashMap<String, String> song = new HashMap<>();
                    song.put("file_path", file.getAbsolutePath());
                    song.put("file_name", file.getName());
                    fileList.add(song);
                    Musics musics = new Musics();
                    musics.setName(file.getName());
                    musics.setPath(file.getPath());
                    musicList.add(musics);
                }
            }
            // Each call, including the recursive ones, builds a fresh adapter on the shared
            // musicList. The outermost call's adapter is the one left in place.
            adapter = new RecordPlayAdapter(context, musicList);
            rvMusicList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            return fileList;
        } catch (Exception e) {
            return null;
        }
    }

    private void setAdapter() {
        // The layout manager is set only here, so this must run before the list can show the
        // adapter that getPlayList installs.
        rvMusicList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter = new RecordPlayAdapter(context, musicList);
        rvMusicList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Backing list for the adapter. Field initializers run at construction, before onCreate, so
     * the list exists when setAdapter uses it.
     */
    List<Musics> musicList = new ArrayList<>();
}
