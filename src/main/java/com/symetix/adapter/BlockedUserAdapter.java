/*
 * Lists blocked users in a RecyclerView and lets the user unblock each one. The constructor either
 * shows the passed list as it is or, when a search text is given, fills a separate list with the
 * users whose first name starts with that text. Each row shows the user's picture and username.
 * Tapping a row's unblock area posts an "unflag" request through ServiceAsync, and a "200"
 * response code removes that row from the displayed list and redraws the list.
 */
package com.symetix.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.R;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.fragment.BlockedUserFragment;
import com.symetix.model.UserData;
import com.symetix.model.UserList;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class BlockedUserAdapter extends RecyclerView.Adapter<BlockedUserAdapter.ViewHolder> {

    Context context;
    /**
     * Rows actually displayed: getItemCount, binding and the unblock call all index into this
     * list.
     */
    private ArrayList<UserList> userList = new ArrayList<>();
    /**
     * The caller's full list, kept so the search can filter it. With no search text, userList
     * refers to this same object, so removing a row also removes it from the caller's list.
     */
    private ArrayList<UserList> userdata;
    /**
     * Set on each bind and only meaningful during onBindViewHolder.
     */
    private UserList user;
    private String searchText = new String();
    private JsonResponse jsonResponse;

    public BlockedUserAdapter(Context context, ArrayList<UserList> userList, BlockedUserFragment fragment, String searchText) {

        this.context = context;
        this.userdata = userList;
        // Trimmed once here, so a null search text throws at this point.
        this.searchText = searchText.trim();

        // With search text the displayed list starts empty and searchData fills it; otherwise the
        // caller's list is shown directly.
        if (this.searchText.trim().length() > 0) {
            Collections.sort(this.userList, new Comparator<UserList>() {
                @Override
                public int compare(UserList obj1, UserList obj2) {
                    return obj1.first_name.compareToIgnoreCase(obj2.first_name);
                }
            });
            searchData();
        } else {
            this.userList = userdata;
        }
    }

    // Keeps the users whose first name starts with the search text, ignoring case
    private void searchData() {

        // Example: the text "an" (length 2) matches "Anna" because "An" equals "an" ignoring case,
        // while "A" is skipped because that name is shorter than the text.
        int textlength = searchText.length();
        for (int i = 0; i < userdata.size(); i++) {
            if (textlength <= userdata.get(i).first_name.length()) {

                String result = userdata.get(i).first_name.substring(0, textlength);
                if (searchText.equalsIgnoreCase(result))
                    userList.add(userdata.get(i));
            }
        }
    }

    @Override
    public BlockedUserAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_block_user, parent, false);
        return new BlockedUserAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BlockedUserAdapter.ViewHolder holder, final int position) {

        user = userList.get(holder.getAdapterPosition());

        // Rows without an image URL load the bundled user icon, so a recycled row never keeps the
        // previous user's picture.
        if (user.image != null && user.image.length() > 0) {
            Picasso.with(context).load(user.image).into(holder.ivProfile);
        } else {
            Picasso.with(context).load(R.mipmap.user).into(holder.ivProfile);
        }

        // Empty text is set on purpose for the same recycling reason.
        if (user.username != null && user.username.length() > 0) {
            holder.tvName.setText(user.username);
        } else {
            holder.tvName.setText("");
        }
        // The listener captures position from this bind. After a removal, notifyDataSetChanged
        // rebinds the visible rows, so the captured positions are renewed.
        holder.llUnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callUnblockApi(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public LinearLayout llFriend;
        public ImageView ivProfile;
        public LinearLayout llUnBlock;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            ivProfile = (ImageView) itemView.findViewById(R.id.iv_profile);
            llFriend = (LinearLayout) itemView.findViewById(R.id.ll_friend);
            llUnBlock = (LinearLayout) itemView.findViewById(R.id.llUnBlock);
        }
    }

    /**
     * Sends an "unflag" of "block_unblock" for the row's user, then drops
     * the row at position when the server answers "200".
     */
    private void callUnblockApi(final int position){

        // The user id, API key and language are read from stored preferences under "user_id",
        // "api_key" and "language_type".
        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(context, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        userData.language = CommonUtils.getPreferencesString(context, "language_type");
        // The timezone depends only on the stored language: "co" selects Europe/Madrid, and any
        // other value selects Asia/Kolkata.
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        userData.entityID = userList.get(position).userid;
        userData.flagname = "block_unblock";
        userData.action = "unflag";

        // Gson turns the UserData fields into the JSON tree whose string form becomes the request
        // body.
        JsonObject sendData = (JsonObject) new Gson().toJsonTree(userData);

        // context must be an Activity for this cast. Without a network, a toast is shown and no
        // request or progress dialog starts.
        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            CommonUtils.showProgressDialog(context);
            new ServiceAsync(context, sendData.toString(), RequestURL.CREATE_LIKE_DISLIKE, "POST", new ServiceStatus() {

                @Override
                public void onSuccess(Object result) {
                    // Both callbacks dismiss the dialog first, so it closes on success and on
                    // failure.
                    CommonUtils.disMissProgressDialog(context);
                    String strResponse = (String) result;
                    if (strResponse != null) {
                        try {
                            JsonResponse jsonResponse = new Gson().fromJson(strResponse, JsonResponse.class);

                            if (jsonResponse != null) {
                                // Only a "200" code removes the row; any other code just shows the
                                // server's message.
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    // Removes by index from userList; the redraw that follows
                                    // shifts every later row up by one.
                                    userList.remove(position);
                                    notifyDataSetChanged();
                                    CommonUtils.showToast(context, jsonResponse.responseMessage);
                                } else {
                                    try {
                                        CommonUtils.showToast(context, jsonResponse.responseMessage);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(Object failure) {
                    CommonUtils.disMissProgressDialog(context);
                    // The failure object is cast to String and shown as a toast.
                    String failureString = (String) failure;
                    CommonUtils.showToast(context, failureString);
                }
            }).execute("");

        } else {
            CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
        }
    }
}
