/*
 * Shows the users tagged in a post, each row with a picture and full name, and on tap opens
 * OtherUserProfileActivity with that user's userid as the OTHER_USER_ID extra.
 */
package com.symetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetix.R;
import com.symetix.activity.OtherUserProfileActivity;
import com.symetix.model.TaggedUsers;
import com.squareup.picasso.Picasso;

import java.util.List;

public class TaggedUserListAdapter extends RecyclerView.Adapter<TaggedUserListAdapter.ViewHolder> {

    private final Context context;
    private List<TaggedUsers> taggedUsersList;
    private  Intent intent;
    private  View view;


    public TaggedUserListAdapter(Context context, List<TaggedUsers> taggedUsersList) {
        this.context = context;
        this.taggedUsersList = taggedUsersList;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tagged_user_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final TaggedUsers taggedUsers = taggedUsersList.get(position);
        // A null entry is skipped, so its row gets no picture, name or tap listener on this bind.
        if (taggedUsers != null) {
            // A blank or whitespace-only URL falls back to the default user icon; trim is used
            // only for this check, and the URL is loaded as given, with no placeholder.
            if (taggedUsers.image != null && taggedUsers.image.trim().length() > 0) {
                Picasso.with(context).load(taggedUsers.image).into(holder.ivProfile);
            } else {
                Picasso.with(context).load(R.mipmap.user).into(holder.ivProfile);
            }
            holder.tvUserName.setText(taggedUsers.first_name + " " + taggedUsers.last_name);
            holder.llUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A single intent field serves every row, but each tap builds a fresh intent
                    // before starting the activity.
                    intent = new Intent(context, OtherUserProfileActivity.class);
                    intent.putExtra("OTHER_USER_ID", taggedUsers.userid);
                    context.startActivity(intent);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // Counts the list the caller passed in, which the adapter reads without copying.
        return taggedUsersList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivProfile;
        private TextView tvUserName;
        private LinearLayout llUser;

        public ViewHolder(View view) {
            super(view);
            ivProfile = (ImageView) view.findViewById(R.id.iv_profile);
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            llUser = (LinearLayout) view.findViewById(R.id.llUser);
        }
    }

}
