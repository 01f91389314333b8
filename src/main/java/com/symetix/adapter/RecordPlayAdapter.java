/*
 * Lists recorded audio files by name and plays one on tap through a single MediaPlayer held by the
 * adapter. Tapping a name releases any earlier player, creates a new one and plays that file
 * through playSong, then shows that row's stop label, which releases the player when tapped. Only
 * the tapped row's stop label is shown or hidden, so the labels of other rows keep their state.
 */
package com.symetix.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.symetix.R;
import com.symetix.fragment.ShareContactFragment;
import com.symetix.model.Musics;
import com.symetix.utility.CommonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecordPlayAdapter extends RecyclerView.Adapter<RecordPlayAdapter.ViewHolder> {


    private ArrayList<HashMap<String, String>> contacts;
    List<Musics> musics = new ArrayList<Musics>();
    private Context context;
    private ShareContactFragment fragment;

    /**
     * Shared by all rows, so starting one file ends whatever was playing before.
     */
    private MediaPlayer mp;

    public RecordPlayAdapter(Context context, List<Musics> musics) {
        this.context = context;
        this.musics = musics;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_recordlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

        viewHolder.tvFileName.setTypeface(CommonUtils.setFontRegularText(context));
        viewHolder.tvFileName.setText(musics.get(position).getName());

        viewHolder.tvFileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Releasing before replacing frees the old player's native resources.
                if (mp != null) {
                    mp.release();
                }
                mp = new MediaPlayer();
                playSong(position);
                viewHolder.tvStop.setVisibility(View.VISIBLE);


            }
        });

        viewHolder.tvStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mp != null) {
                    mp.release();
                    viewHolder.tvStop.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return musics.size();
    }


    /**
     * Needs mp to be non-null; prepare() loads the file synchronously on the calling thread before
     * start(). Any failure is only logged, so nothing plays, yet the caller still shows the stop
     * label.
     */
    public void playSong(int i) {
        try {
            mp.reset();
            mp.setDataSource(musics.get(i).getPath());
            mp.prepare();
            mp.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvFileName;
        private TextView tvStop;

        public ViewHolder(View view) {
            super(view);
            tvFileName = (TextView) view.findViewById(R.id.tvFileName);
            tvStop = (TextView) view.findViewById(R.id.tvStop);

        }
    }

}
