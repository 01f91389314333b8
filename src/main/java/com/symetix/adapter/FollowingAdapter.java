/*
 * Supplies a RecyclerView with one row per followed user, filtered by username prefix the same way
 * the constructor and searchData do it, plus an unfollow control on each row. Tapping that control
 * calls callUnfollowApi with the row's position and userid. That method posts an "unflag" request
 * for "follow_unfollow", built from stored preferences, to the server. On a "200" response, the
 * row is removed from data and the whole list is rebound. The data field is both what is shown and
 * what removal edits. With a blank key it is the caller's list, so an unfollow also removes the
 * entry from that list.
 */
package com.symetix.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.symetix.fragment.FolloweringFragment;
import com.symetix.interfaces.RecyclerItemClickListener;
import com.symetix.model.UserData;
import com.symetix.model.UserList;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FollowingAdapter extends RecyclerView.Adapter<FollowingAdapter.ViewHolder> {
    private ArrayList<UserList> arlFollowingList;
    private RecyclerItemClickListener listener;
    private String searchKey = new String();
    /**
     * The rows shown and the list an unfollow removes from: either a new list of matches or the
     * caller's list itself.
     */
    private ArrayList<UserList> data = new ArrayList<>();
    Context context;
    /**
     * Written with the tapped row's position just before the request is sent.
     */
    private int posClicked;
    private FolloweringFragment followeringFragment;


    public FollowingAdapter(Context context, ArrayList<UserList> arlFollowingList, FolloweringFragment followeringFragment, String searchKey) {

        this.context = context;
        this.arlFollowingList = arlFollowingList;
        this.followeringFragment = followeringFragment;
        this.searchKey = searchKey.trim();
        // The key must not be null. A key of only spaces is treated as blank and shows every
        // followed user.
        if (this.searchKey.trim().length() > 0) {
            // Sorts the caller's list in place, case-insensitively, before filtering, so the
            // matches keep username order. Every username must be non-null.
            Collections.sort(this.arlFollowingList, new Comparator() {
                @Override
                public int compare(Object s1, Object s2) {
                    String c1 = ((UserList) s1).username;
                    String c2 = ((UserList) s2).username;
                    return c1.compareToIgnoreCase(c2);
                }
            });
            searchData();
        } else
            data = this.arlFollowingList;

    }

    // Keeps the followed users whose username starts with the search key, ignoring case
    private void searchData() {
        int searchKeyLength = searchKey.length();
        for (int k = 0; k < arlFollowingList.size(); k++) {
            // Guards substring. For example, key "jo" skips "j" and keeps "John", because "Jo"
            // equals "jo" ignoring case.
            if (searchKeyLength <= arlFollowingList.get(k).username.length()) {
                String strNameCompare = arlFollowingList.get(k).username.substring(0, searchKeyLength);
                if (searchKey.equalsIgnoreCase(strNameCompare)) {
                    data.add(arlFollowingList.get(k));
                }
            }
        }
    }


    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_followering, parent, false);
        return new ViewHolder(v);
    }


    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tvName.setTypeface(CommonUtils.setFontRegularText(context));
        if (data != null && data.size() > 0) {
            Log.e("tag", "fast last name " + data);
            if (data.get(position).first_name != null && data.get(position).first_name.length() > 0 && data.get(position).last_name != null) {
                holder.tvName.setText(data.get(position).first_name + " " + data.get(position).last_name);
                Log.e("tag", "user name " + data.get(position).first_name);
            } else {
                holder.tvName.setText("");
            }

            if (data.get(position).country != null && data.get(position).country.length() > 0) {
                holder.tvCountryName.setText("" + data.get(position).country);
            } else {
                holder.tvCountryName.setText("");
            }


        }

        if (data.get(position).image != null && data.get(position).image.length() > 0) {
            Log.e("tag", "image url " + data.get(position).image);
            Picasso.with(context).load(data.get(position).image).placeholder(R.mipmap.user).into(holder.ivProfile);
        } else {
            Picasso.with(context).load(R.mipmap.user).into(holder.ivProfile);
        }

        // A fresh listener replaces the one left by the row's previous item on each bind. It
        // captures the position from bind time and reads that row's userid when tapped.
        holder.llUnFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                posClicked = position;
                callUnfollowApi(posClicked, data.get(position).userid);
            }
        });
    }

    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvCountryName;
        public ImageView ivProfile;
        public LinearLayout llFriend, llUnFollow;

        public ViewHolder(View v) {
            super(v);
            tvName = (TextView) v.findViewById(R.id.tv_name);
            tvCountryName = (TextView) v.findViewById(R.id.tvCountryName);
            ivProfile = (ImageView) v.findViewById(R.id.iv_profile);
            llFriend = (LinearLayout) v.findViewById(R.id.ll_friend);
            llUnFollow = (LinearLayout) v.findViewById(R.id.llUnFollow);
        }
    }

    /**
     * Sends the unfollow for entityID and, on success, removes data[position]. The request carries
     * the signed-in user's id, api key and language, all read from preferences.
     */
    private void callUnfollowApi(final int position, final String entityID) {

        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(context, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        userData.language = CommonUtils.getPreferencesString(context, "language_type");
        // A stored language of "co", in any case, sends Europe/Madrid. Any other value sends
        // Asia/Kolkata.
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        userData.entityID = entityID;
        userData.flagname = "follow_unfollow";
        userData.action = "unflag";

        // Gson turns UserData's fields into a JSON tree, which is sent as the POST body string.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(userData);

        // The context must be an Activity for this cast. Without a network, only a toast is shown:
        // no dialog and no request.
        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            CommonUtils.showProgressDialog(context);
            String url = RequestURL.CREATE_LIKE_DISLIKE;
            new ServiceAsync(context, jsonObject.toString(), url, "POST", new ServiceStatus() {
                public void onSuccess(Object result) {
                    // The dialog opened above is closed first on both the success and the failure
                    // path.
                    CommonUtils.disMissProgressDialog(context);
                    String returnResult = (String) result;
                    if (returnResult != null) {
                        try {
                            JsonResponse jsonResponse = new Gson().fromJson(returnResult, JsonResponse.class);
                            if (jsonResponse != null) {
                                // Only a response code of "200" removes the row, using the
                                // position captured at bind time. For example, tapping the third
                                // row removes data index 2. notifyDataSetChanged then rebinds
                                // every row, so their listeners pick up the shifted positions.
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    data.remove(position);
                                    notifyDataSetChanged();
                                    CommonUtils.showToast(context, jsonResponse.responseMessage);

                                } else {

                                    // On any other code, the row stays and the server's message is
                                    // shown.
                                    try {
                                        CommonUtils.showToast(context, jsonResponse.responseMessage);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // A reply that fails to parse is only printed. The row stays and no
                            // toast is shown.
                            e.printStackTrace();
                        }
                    }
                }

                // A failed request shows the returned text as a toast and leaves the list
                // unchanged.
                public void onFailed(Object result) {
                    CommonUtils.disMissProgressDialog(context);
                    String returnResult = (String) result;
                    CommonUtils.showToast(context, returnResult);

                }
            }).execute("");
        } else {
            CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
        }
    }

}
