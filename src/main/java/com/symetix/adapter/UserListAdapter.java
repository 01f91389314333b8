/*
 * Shows a list of users from UserList entries in item_user rows, with name, country, a
 * Picasso-loaded photo, a friend-request control and a follow control. Tapping send request
 * switches the row to pending at once and posts a connection request through ServiceAsync. Tapping
 * follow posts a follow or unfollow action. On a "200" reply it updates that entry's follow flags
 * and rebinds every row, so the label flips. Both requests read user_id and api_key from
 * preferences and check the network first. Both show a progress dialog that each callback
 * dismisses. The context must be an Activity, because it is cast to Activity for the network
 * check.
 */
package com.symetix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.R;
import com.symetix.activity.OtherUserProfileActivity;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.model.UserData;
import com.symetix.model.UserList;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class UserListAdapter extends RecyclerView.Adapter<UserListAdapter.ViewHolder> {
    private ArrayList<UserList> userLists;
    private Context context;
    /**
     * Each follow click sets this to the clicked row's holder.
     */
    private ViewHolder holderGlobal;


    public UserListAdapter(Context context, ArrayList<UserList> user) {
        this.context = context;
        userLists = user;
    }

    @Override
    public UserListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }


    @Override
    public void onBindViewHolder(final UserListAdapter.ViewHolder holder, final int position) {
        // Typefaces are applied on every bind, so recycled holders always carry the regular font.
        holder.tvUserName.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvSendRequest.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvRequestStatus.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvUserCountry.setTypeface(CommonUtils.setFontRegularText(context));

        if (userLists != null && userLists.size() > 0) {

            // An is_friend of 3 shows the pending label and 1 shows the friends label. Any other
            // value shows the send button instead, so exactly one of the two views is visible.
            if (userLists.get(position).is_friend == 3) {
                holder.tvSendRequest.setVisibility(View.GONE);
                holder.tvRequestStatus.setVisibility(View.VISIBLE);
                holder.tvRequestStatus.setText(context.getString(R.string.pending));
            } else if (userLists.get(position).is_friend == 1) {
                holder.tvSendRequest.setVisibility(View.GONE);
                holder.tvRequestStatus.setVisibility(View.VISIBLE);
                holder.tvRequestStatus.setText(context.getString(R.string.friends));
            } else {
                holder.tvSendRequest.setVisibility(View.VISIBLE);
                holder.tvRequestStatus.setVisibility(View.GONE);
                holder.tvRequestStatus.setText(context.getString(R.string.send_request));
                holder.tvRequestStatus.setClickable(true);
                // The row switches to pending before the server answers. Neither callback of
                // callSendRequestService changes the label back.
                holder.tvSendRequest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.tvSendRequest.setVisibility(View.GONE);
                        holder.tvRequestStatus.setVisibility(View.VISIBLE);
                        holder.tvRequestStatus.setText(context.getString(R.string.pending));
                        userLists.get(position).is_selected = true;
                        callSendRequestService(position);
                    }
                });
            }

            // Either flag set to 1 gives Unfollow. For example, is_follow 0 with my_isFollow 1
            // shows Unfollow.
            if (userLists.get(position).is_follow == 1 || userLists.get(position).my_isFollow == 1) {
                holder.tvFollowUnfollow.setText("Unfollow");
            } else {
                holder.tvFollowUnfollow.setText("Follow");
            }

            // Java string concatenation turns a null name part into the text "null".
            holder.tvUserName.setText(userLists.get(position).first_name + " " + userLists.get(position).last_name);
            holder.tvUserCountry.setText(userLists.get(position).country);

            // A blank or whitespace-only image string falls back to the bundled user mipmap. The
            // same mipmap also serves as the placeholder and the error image for a URL load.
            if (userLists.get(position).image != null && userLists.get(position).image.trim().length() > 0) {
                Picasso.with(context).load(userLists.get(position).image).placeholder(R.mipmap.user).error(R.mipmap.user).into(holder.ivProfile);
            } else {
                Picasso.with(context).load(R.mipmap.user).placeholder(R.mipmap.user).error(R.mipmap.user).into(holder.ivProfile);
            }

            holder.ivProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, OtherUserProfileActivity.class);
                    // The profile screen receives the user's id under the key OTHER_USER_ID.
                    intent.putExtra("OTHER_USER_ID", userLists.get(position).userid);
                    context.startActivity(intent);
                }
            });
            holder.llFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked holder is stored before the call, and the same holder is passed
                    // on to callFollowUserApi. The action follows the label rule above.
                    holderGlobal = holder;
                    if (userLists.get(position).is_follow == 1 || userLists.get(position).my_isFollow == 1) {
                        callFollowUserApi(position, "unflag", holderGlobal);
                    } else {
                        callFollowUserApi(position, "flag", holderGlobal);
                    }
                }
            });

        } else {
            CommonUtils.showToast(context, context.getString(R.string.no_any_user));
        }


    }

    /**
     * Sends a connection request to SENDCONNECTIONREQUEST, from the stored user (requesterID) to
     * the user at this position (requesteeID). Without a network it only shows a toast and sends
     * nothing.
     */
    private void callSendRequestService(final int position) {
        UserData userData = new UserData();
        userData.requesterID = CommonUtils.getPreferences(context, "user_id");
        userData.requesteeID = userLists.get(position).userid;
        userLists.get(position).is_selected = true;
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        // Gson turns the UserData fields into a JSON tree. By default, fields left null are left
        // out of the body.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(userData);
        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            CommonUtils.showProgressDialog(context);
            String requestUrl = RequestURL.SENDCONNECTIONREQUEST;
            CommonUtils.printLog("", "________________Request url___________" + requestUrl);
            new ServiceAsync(context, jsonObject.toString(), requestUrl, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object response) {
                    // The dialog is closed first in both callbacks, so it closes whatever the
                    // outcome.
                    CommonUtils.disMissProgressDialog(context);
                    String resp = (String) response;
                    if (resp != null) {
                        try {
                            JsonResponse jsonResponse = new Gson().fromJson(resp, JsonResponse.class);
                            if (jsonResponse != null) {
                                // With code "200", the only action is a check of the message
                                // against the invalid_api_key string. A match posts
                                // NotifyInvalidKey(true) on the default EventBus for its
                                // subscribers. Any other code shows the server message as a toast.
                                // Parse errors are caught and printed.
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    if (jsonResponse.responseMessage.
                                            equalsIgnoreCase(context.getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }
                                } else {
                                    try {
                                        CommonUtils.showToast(context,
                                                jsonResponse.responseMessage);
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
                public void onFailed(Object result) {
                    CommonUtils.disMissProgressDialog(context);
                    // The failure result is expected to be a String and is shown as a toast.
                    String resp = (String) result;
                    CommonUtils.showToast(context, resp);
                }
            }).execute();
        } else {
            CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
        }
    }

    /**
     * An inner, non-static class, so each holder keeps a reference to its adapter. The constructor
     * looks up the row views once, for reuse on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvUserName;
        CircleImageView ivProfile;
        LinearLayout llSelect;
        CheckBox checkBox;
        TextView tvSendRequest;
        TextView tvRequestStatus;
        LinearLayout llFollow;
        TextView tvFollowUnfollow;
        TextView tvUserCountry;

        public ViewHolder(View v) {
            super(v);

            tvUserName =
                    (TextView) v.findViewById(R.id.tvUserName);

            ivProfile =
                    (CircleImageView) v.findViewById(R.id.iv_profile);

            tvSendRequest =
                    (TextView) v.findViewById(R.id.tvSendRequest);
            tvRequestStatus =
                    (TextView) v.findViewById(R.id.tvRequestStatus);

            llFollow =
                    (LinearLayout) v.findViewById(R.id.llFallow);

            tvFollowUnfollow =
                    (TextView) v.findViewById(R.id.tvFollowUnfollow);

            tvUserCountry =
                    (TextView) v.findViewById(R.id.tvUserCountry);
        }
    }

    @Override
    public int getItemCount() {
        // This assumes userLists is not null, because size() is called on it directly.
        return userLists.size();
    }


    /**
     * Posts a follow or unfollow action for the user at posClicked to CREATE_LIKE_DISLIKE. The
     * body holds userid, api_key, language, timezone, entityID, flagname "follow_unfollow", and
     * the action, which is "flag" or "unflag".
     */
    private void callFollowUserApi(final int posClicked, final String flag, final ViewHolder holder) {
        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(context, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        userData.language = CommonUtils.getPreferencesString(context, "language_type");
        // The timezone follows the language preference: "co" sends Europe/Madrid, and any other
        // value sends Asia/Kolkata.
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        userData.entityID = userLists.get(posClicked).userid;
        userData.flagname = "follow_unfollow";
        userData.action = flag;

        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(userData);
        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            CommonUtils.showProgressDialog(context);
            String requestUrl = RequestURL.CREATE_LIKE_DISLIKE;
            CommonUtils.printLog("", "________________Request url___________" + requestUrl);
            new ServiceAsync(context, jsonObject.toString(), requestUrl, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object response) {
                    CommonUtils.disMissProgressDialog(context);
                    String resp = (String) response;
                    if (resp != null) {
                        try {
                            JsonResponse jsonResponse = new Gson().fromJson(resp, JsonResponse.class);
                            if (jsonResponse != null) {
                                // On "200", "flag" sets both follow fields to 1 and "unflag" sets
                                // both to 0. notifyDataSetChanged then rebinds every row. For
                                // example, an entry with both fields 0 is sent "flag", both become
                                // 1, and its label now reads Unfollow.
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    if (flag.equalsIgnoreCase("flag")) {
                                        userLists.get(posClicked).my_isFollow = 1;
                                        userLists.get(posClicked).is_follow = 1;
                                    } else {
                                        userLists.get(posClicked).my_isFollow = 0;
                                        userLists.get(posClicked).is_follow = 0;
                                    }
                                    CommonUtils.showToast(context,
                                            jsonResponse.responseMessage);
                                    notifyDataSetChanged();

                                } else {
                                    // When the code is not "200", the flags are left unchanged and
                                    // only the server message is shown.
                                    try {
                                        CommonUtils.showToast(context,
                                                jsonResponse.responseMessage);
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
                public void onFailed(Object result) {
                    // A failed call only closes the dialog and shows the result, so the follow
                    // fields and the label stay as they were.
                    CommonUtils.disMissProgressDialog(context);
                    String resp = (String) result;
                    CommonUtils.showToast(context, resp);
                }
            }).execute("");
        } else {
            CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
        }

    }


}
