/*
 * Shows users from a list of UserList with full name, country and a round profile picture loaded
 * by Picasso.
 */
package com.symetix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symetix.R;
import com.symetix.model.UserList;
import com.symetix.utility.CircleTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 ** LoyaltyUserListAdapter
 ** A simple {@link RecyclerView} adapter for loyality user list.
 */
public class LoyaltyUserListAdapter extends RecyclerView.Adapter<LoyaltyUserListAdapter.ViewHolder> {
    private final String TAG = LoyaltyUserListAdapter.class.getSimpleName();
    private final Context context;
    private View view;
    /**
     * Kept as passed in, so the caller's list and this adapter share the same rows.
     */
    private List<UserList> userLists;//get list users

    public LoyaltyUserListAdapter(Context context, List<UserList> userLists) {
        this.context = context;
        this.userLists = userLists;
    }

    @Override
    public LoyaltyUserListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_loyality_user_list, parent, false);
        return new LoyaltyUserListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LoyaltyUserListAdapter.ViewHolder holder, int position) {
        UserList userList = userLists.get(position);
        // A null entry leaves the row's views as they were last bound.
        if (userList != null) {
            holder.tvUserName.setText(userList.first_name+" "+userList.last_name);
            holder.tvCountry.setText(userList.country);

            try {
                if (userList.image != null && userList.image.trim().length() > 0) {
                    // The URL is trimmed and inner spaces become %20, so " a b.jpg " loads
                    // "a%20b.jpg"; a failed load shows the user icon, and the image is cropped to
                    // a circle at 100 by 100.
                    Picasso.with(context).load(userList.image.trim().replaceAll(" ", "%20"))
                            .error(R.mipmap.user)
                            .transform(new CircleTransformation()).resize(100, 100)
                            .into(holder.ivUser);
                } else Picasso.with(context).load(R.mipmap.user).resize(100, 100).into(holder.ivUser);
            } catch (Exception e) {
                // Catching here means a Picasso error on one row does not stop the bind.
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return userLists.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivUser;
       private TextView tvUserName,tvCountry;


        public ViewHolder(View view) {
            super(view);
            ivUser = (ImageView) view.findViewById(R.id.ivUser);
            tvCountry = (TextView) view.findViewById(R.id.tvCountry);
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
        }
    }
}
