/*
 * Shows a row of images, one per GroupFriendModel, in a RecyclerView. Each row takes its picture
 * from a drawable resource id that the model returns through getImage.
 */
package com.symetix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.symetix.R;
import com.symetix.model.GroupFriendModel;

import java.util.ArrayList;
import java.util.List;

public class GroupDetailAdapter extends RecyclerView.Adapter<GroupDetailAdapter.ViewHolder> {
    private final String TAG = GroupDetailAdapter.class.getSimpleName();
    private final Context context;
    /**
     * Holds only the row view inflated last; each view holder keeps its own reference.
     */
    private View view;
    /**
     * The empty list is replaced by the constructor's argument, which is kept without copying.
     */
    private List<GroupFriendModel> history = new ArrayList<>();

    public GroupDetailAdapter(Context context, ArrayList<GroupFriendModel> history) {
        this.context = context;
        this.history = history;
    }

    @Override
    public GroupDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group_detail, parent, false);
        return new GroupDetailAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GroupDetailAdapter.ViewHolder holder, int position) {
        GroupFriendModel data = history.get(position);
        // getImage returns a drawable resource id, which is set directly with no network loading.
        holder.ivFriendImage.setImageResource(data.getImage());
    }

    @Override
    public int getItemCount() {
        return history.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivFriendImage;


        public ViewHolder(View itemView) {
            super(itemView);
            ivFriendImage = (ImageView) itemView.findViewById(R.id.ivFriendImage);
        }
    }
}
