/*
 * Lists incoming friend requests in a RecyclerView and lets the user accept, reject or block each
 * sender through POST calls made with ServiceAsync. onBindViewHolder fills a row from the
 * FriendData list and wires three actions: accept calls the service at once, reject first asks in
 * a dialog, and block calls the flag service at once. Each call serialises a UserData built from
 * the row's userid and the stored user_id, api_key and language preferences. On a "200" response
 * code it removes that row from the list and rebinds all rows. Accept and reject also post
 * NotifyFriendRequest on the default EventBus.
 */
package com.symetix.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.symetix.R;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyFriendRequest;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.model.FriendData;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FriendRequestAdapter extends RecyclerView.Adapter<FriendRequestAdapter.ViewHolder> {


    /**
     * The constructor keeps the caller's list itself, so rows removed after a successful call also
     * disappear from the list the caller holds.
     */
    ArrayList<FriendData> data;

    /**
     * Must be an Activity: the image click and every service call cast it to Activity.
     */
    Context context;

    public FriendRequestAdapter(Context context, ArrayList<FriendData> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params while leaving the attaching to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_notificationlist, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Fonts are set on every bind, so a recycled row always ends up with the regular typeface.
        holder.tvMessage.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvAccept.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvReject.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvUserCountry.setTypeface(CommonUtils.setFontRegularText(context));

        if (data.get(position) != null && data.get(position).first_name.trim().length() > 0)
            holder.tvMessage.setText(data.get(position).first_name);
        else
            holder.tvMessage.setText("");

        // The exception is caught so that a row with no country cannot stop the bind; the country
        // text then stays cleared.
        holder.tvUserCountry.setText("");
        try {
            if (data.get(position) != null && data.get(position).country.trim().length() > 0) {
                holder.tvUserCountry.setText(data.get(position).country);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rows with an empty image URL show the user icon, and Picasso shows it as placeholder
        // while a real URL loads.
        if (data.get(position).image != null && data.get(position).image.trim().length() > 0) {
            Picasso.with(context)
                    .load(data.get(position).image)
                    .placeholder(R.mipmap.user)
                    .into(holder.ivProfile);
        } else {
            // Loading the placeholder through Picasso, rather than setting it directly, replaces
            // any request still pending for this recycled ImageView, so an older URL cannot land
            // on this row.
            Picasso.with(context).load(R.mipmap.user).into(holder.ivProfile);
        }

        // Each bind overwrites the same preference key, so after a scroll it holds the userid of
        // whichever row was bound last, not of a row the user picked.
        CommonUtils.savePreferencesString(context, "friendrequestId", data.get(position).userid);
        Log.e("tag", "user id of friend " + data.get(position).userid);

        holder.ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's image URL as it stands, empty or not, to the shared popup.
                CommonUtils.showPopupProductImage((Activity)context,data.get(position).image);
            }
        });

            // The request buttons are made visible on every bind, so no row keeps them hidden.
            holder.llRequest.setVisibility(View.VISIBLE);

            // Like reject and block, accept removes the row and posts NotifyFriendRequest only
            // after the server answers with code 200.
            holder.tvAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is the value captured at this bind; notifyDataSetChanged after a
                    // removal rebinds the rows, so each listener gets the row's new index.
                    callAcceptRequestService(position);
                }
            });


          holder.llBlock.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  // Unlike reject, block goes straight to the service with no confirmation.
                  callBlockApi(position);
              }
          });




        holder.tvReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reject only opens the confirmation; callDeclineService runs from its "Yes"
                // button.
                alertDialog(context, position);

            }
        });


    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the row's views once per inflated layout so binding does not search the view tree
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvMessage,tvUserCountry;
        public ImageView ivProfile;
        public TextView tvAccept, tvReject;
        public LinearLayout llRequest,llBlock;


        public ViewHolder(View itemView) {
            super(itemView);
            tvMessage = (TextView) itemView.findViewById(R.id.tv_message);
            tvUserCountry  = (TextView)itemView.findViewById(R.id.tvUserCountry);
            ivProfile = (ImageView) itemView.findViewById(R.id.ivProfile);
            llRequest = (LinearLayout) itemView.findViewById(R.id.ll_request);
            llBlock = (LinearLayout) itemView.findViewById(R.id.llBlock);
            ivProfile = (ImageView) itemView.findViewById(R.id.ivProfile);

            tvAccept = (TextView) itemView.findViewById(R.id.tvAccept);

            tvReject = (TextView) itemView.findViewById(R.id.tvReject);

        }
    }



    /* Accept Api*/


    private void callAcceptRequestService(int position) {

        UserData userData = new UserData();
        // The row's user is sent as the requester and the logged-in user as the requestee, because
        // the list holds requests received by this user.
        userData.requesterID = data.get(position).userid;
        userData.requesteeID = CommonUtils.getPreferences(context, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        userData.language = CommonUtils.getPreferencesString(context, "language_type");
        // The language preference chooses the timezone: "co", in any letter case, gives
        // Europe/Madrid and every other value gives Asia/Kolkata.
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }

        Gson gson = new Gson();
        // Gson turns the UserData fields into a JSON object, whose string form is the POST body;
        // under Gson's default settings, fields left null are left out.
        JsonElement element = gson.toJsonTree(userData);
        final JsonObject jsonObject = element.getAsJsonObject();

        // With no network only a toast is shown, nothing is sent and the row stays.
        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            // The modal progress dialog stays up until one of the two callbacks dismisses it.
            final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));

            final String urlValue = RequestURL.ACCEPT_REQUEST;
            new ServiceAsync(context, jsonObject.toString(), urlValue, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object response) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    String jsonResponse = (String) response;

                    if (jsonResponse != null) {
                        try {
                            Gson gson = new Gson();
                            JsonResponse parsedResponse = gson.fromJson(jsonResponse, JsonResponse.class);
                            if (parsedResponse != null) {
                                // The response code is compared as a string, ignoring case, so
                                // only "200" counts as success.
                                if (parsedResponse.responseCode.equalsIgnoreCase("200")) {

                                    // Even when the message equals the invalid key text, the code
                                    // is still 200, so the row is removed and both events are
                                    // posted.
                                    if (parsedResponse.responseMessage.equalsIgnoreCase(context.getString(R.string.invalid_api_key)))
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    data.remove(position);
                                    // notifyDataSetChanged rebinds every visible row, which
                                    // refreshes the positions captured by the click listeners
                                    // after the list shrinks.
                                    notifyDataSetChanged();
                                    // Subscribers to NotifyFriendRequest learn that the pending
                                    // request list has changed.
                                    EventBus.getDefault().post(new NotifyFriendRequest(true));

                                } else {
                                    try {
                                        // A non-200 answer leaves the row in place and only shows
                                        // the server's message.
                                        CommonUtils.showToast(context, parsedResponse.responseMessage);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Malformed JSON or a missing field ends here, with the dialog already
                            // dismissed and the row unchanged.
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailed(Object errorResponse) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    String error = (String) errorResponse;
                    // The error object is cast to String and shown as is.
                    CommonUtils.showToast(context, error);
                }
            }).execute();
        } else {
            CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
            return;
        }
    }


    /* Declined Api*/


    private void callDeclineService(int position) {

        UserData userData = new UserData();
        // Same request body as accept, with the row's user as requester and the logged-in user as
        // requestee.
        userData.requesterID = data.get(position).userid;
        userData.requesteeID = CommonUtils.getPreferences(context, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        userData.language = CommonUtils.getPreferencesString(context, "language_type");
        // The timezone here is fixed and does not depend on the language preference.
        userData.timezone = "Europe/Madrid";


        Gson gson = new Gson();
        JsonElement element = gson.toJsonTree(userData);
        final JsonObject jsonObject = element.getAsJsonObject();

        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));

            final String urlValue = RequestURL.DECLINE_REQUEST;
            new ServiceAsync(context, jsonObject.toString(), urlValue, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object response) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    String jsonResponse = (String) response;

                    if (jsonResponse != null) {
                        try {
                            Gson gson = new Gson();
                            JsonResponse parsedResponse = gson.fromJson(jsonResponse, JsonResponse.class);
                            if (parsedResponse != null) {
                                if (parsedResponse.responseCode.equalsIgnoreCase("200")) {

                                    if (parsedResponse.responseMessage.equalsIgnoreCase(context.getString(R.string.invalid_api_key)))
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));

                             // Unlike accept, a successful decline shows the server's message
                             // before the row is removed.
                             CommonUtils.showToast(context, parsedResponse.responseMessage);
                             data.remove(position);
                             notifyDataSetChanged();
                             EventBus.getDefault().post(new NotifyFriendRequest(true));

                                } else {
                                    try {
                                        CommonUtils.showToast(context, parsedResponse.responseMessage);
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
                public void onFailed(Object errorResponse) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    String error = (String) errorResponse;
                    CommonUtils.showToast(context, error);
                }
            }).execute();
        } else {
            CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
            return;
        }
    }


    /**
     * Opens a full-screen translucent confirmation built from the logout_dialog layout with its
     * message replaced. "Yes" declines (the row goes once the server agrees), and "No" only closes
     * the dialog.
     */
    public void alertDialog(final Context context, final int position) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final Dialog mDialog = new Dialog(context,
                android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL
                | Gravity.CENTER_HORIZONTAL);
        // With FLAG_DIM_BEHIND added, dimAmount 0.75 darkens the screen behind the dialog by that
        // fraction.
        mDialog.getWindow().getAttributes().dimAmount = 0.75f;
        mDialog.getWindow()
                .addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // requestWindowFeature must come before setContentView, or Android throws when the feature
        // is requested.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(inflater.inflate(R.layout.logout_dialog, null));

        TextView tvMsg = (TextView) mDialog.findViewById(R.id.tvMsg);
        tvMsg.setText("Are you sure you want to reject?");

        TextView tvYes = (TextView) mDialog.findViewById(R.id.tvYes);
        TextView tvNo = (TextView) mDialog.findViewById(R.id.tvNo);
        // Dismissing first closes the dialog before the decline request opens its own progress
        // dialog.
        tvYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                callDeclineService(position);
            }
        });

        mDialog.show();

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    private void callBlockApi(final int position) {
        UserData userData = new UserData();
        // Block sends the logged-in user as userid and the row's user as entityID, with flagname
        // "block_unblock" and action "flag".
        userData.userid = CommonUtils.getPreferencesString(context, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        userData.language = CommonUtils.getPreferencesString(context, "language_type");
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        userData.entityID = data.get(position).userid;
        userData.flagname = "block_unblock";
        userData.action = "flag";
        Gson gson = new Gson();
        JsonElement element = gson.toJsonTree(userData);
        final JsonObject jsonObject = element.getAsJsonObject();

        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            // Uses the shared progress dialog in CommonUtils rather than a local ProgressDialog,
            // so both callbacks close it through CommonUtils.
            CommonUtils.showProgressDialog(context);
            final String urlValue = RequestURL.CREATE_LIKE_DISLIKE;
            new ServiceAsync(context, jsonObject.toString(), urlValue, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object response) {
                    CommonUtils.disMissProgressDialog(context);
                    String jsonResponse = (String) response;
                    if (jsonResponse != null) {
                        try {
                            Gson gson = new Gson();
                            JsonResponse parsedResponse = gson.fromJson(jsonResponse, JsonResponse.class);
                            if (parsedResponse != null) {
                                if (parsedResponse.responseCode.equalsIgnoreCase("200")) {
                                    // A successful block removes the row but posts no event and
                                    // shows no message.
                                    data.remove(position);
                                    notifyDataSetChanged();
                                } else {
                                    try {
                                        CommonUtils.showToast(context, parsedResponse.responseMessage);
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
                public void onFailed(Object errorResponse) {
                    CommonUtils.disMissProgressDialog(context);
                    String error = (String) errorResponse;
                    // A failed call keeps the row and shows the error text.
                    CommonUtils.showToast(context, error);
                }
            }).execute("");
        } else {
            CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
            return;
        }
    }
}
