/*
 * Shows friends with name, picture and a checkbox that records selection on each FriendData. The
 * checkbox is hidden when the adapter is built with isfromGroupList true. filterList swaps in a
 * new list holding the same FriendData objects, so selections made before filtering stay on those
 * objects and show again when they are bound.
 */
package com.symetix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetix.R;
import com.symetix.model.FriendData;
import com.symetix.utility.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class GroupFriendAdapter extends RecyclerView.Adapter<GroupFriendAdapter.ViewHolder> {
    private final String TAG = GroupFriendAdapter.class.getSimpleName();
    private final Context context;
    private List<FriendData> alFriendList;
    private View view;
    /**
     * True hides the checkbox on every row, making the list display-only.
     */
    private boolean isfromGroupList;


    public GroupFriendAdapter(Context context, List<FriendData> history,boolean isfromGroupList) {
        this.context = context;
        this.alFriendList = history;
        this.isfromGroupList = isfromGroupList;
    }

    @Override
    public GroupFriendAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group_friend_list, parent, false);
        return new GroupFriendAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GroupFriendAdapter.ViewHolder holder, final int position) {
        holder.tvName.setTypeface(CommonUtils.setFontRegularText(context));
        // The full name is set only when first_name is non-empty and username is non-null, and
        // last_name is appended as it stands; otherwise the recycled row's name is cleared.
        if (alFriendList.get(position) != null && alFriendList.get(position).first_name.length() > 0 && alFriendList.get(position).username != null)
            holder.tvName.setText(alFriendList.get(position).first_name + " " + alFriendList.get(position).last_name);
        else
            holder.tvName.setText("");

        if (alFriendList.get(position).image != null && alFriendList.get(position).image.length() > 0) {
            Picasso.with(context)
                    .load(alFriendList.get(position).image)
                    .placeholder(R.mipmap.user)
                    .into(holder.ivProfile);
        } else {
            // The pending load is cancelled first so that a URL still loading for this recycled
            // view cannot replace the default icon.
            Picasso.with(context).cancelRequest(holder.ivProfile);
            holder.ivProfile.setImageResource(R.mipmap.user);
        }

        if (isfromGroupList){
            holder.cbName.setVisibility(View.GONE);
        }else {
            holder.cbName.setVisibility(View.VISIBLE);
        }
        // The state comes from the model on every bind, so a recycled checkbox never shows the
        // previous row's tick.
        holder.cbName.setChecked(alFriendList.get(position).isSelected());
        holder.cbName.setTag(alFriendList.get(position));

        // An OnClickListener, unlike an OnCheckedChangeListener, does not fire on the setChecked
        // above, so binding cannot change selection.
        holder.cbName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox cb = (CheckBox) view;
                // The tag holds the FriendData bound to this view, so the click updates the object
                // shown in the row.
                FriendData pp = (FriendData) cb.getTag();
                pp.setSelected(cb.isChecked());
                alFriendList.get(position).setSelected(cb.isChecked());
            }
        });
    }

    @Override
    public int getItemCount() {
        return alFriendList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivProfile;
        TextView tvName;
        CheckBox cbName;

        public ViewHolder(View view) {
            super(view);

            ivProfile = (ImageView) view.findViewById(R.id.iv_profile);
            tvName = (TextView) view.findViewById(R.id.tvName);
            cbName = (CheckBox) view.findViewById(R.id.cbName);

        }
    }

    public void filterList(List<FriendData> filteredList) {
        // A new ArrayList is built, so changing the filtered list afterwards does not change what
        // the adapter shows.
        this.alFriendList = new ArrayList<>();
        this.alFriendList.addAll(filteredList);
        notifyDataSetChanged();
    }
}
