/*
 * Shows a list of notifications and lets the user accept or decline each sender's request from its
 * row. Each bind fills in the message, the sender's image (or a bundled fallback) and click
 * handlers. Tapping accept or reject calls the matching private service method with the sender id,
 * then removes that row from the shared list and redraws. Each service method builds a UserData
 * payload from stored preferences, sends it as a JSON POST through ServiceAsync behind a progress
 * dialog, and on success posts a NotifyNotificationList event and toasts the server message. The
 * context is cast to Activity in several places, so it must be one.
 */
package com.symetix.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.design.widget.Snackbar;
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
import com.symetix.event.NotifyInvalidKey;
import com.symetix.event.NotifyNotificationList;
import com.symetix.interfaces.RecyclerItemClickListener;
import com.symetix.model.NotificationData;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.squareup.picasso.Picasso;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.ViewHolder> {

    /**
     * Held by reference, not copied, so rows removed on accept or reject also disappear from the
     * caller's list.
     */
    ArrayList<NotificationData> notificationList;
    Context context;
    private Snackbar snackbar;
    private RecyclerItemClickListener listener;
    TextView tvNotificationcount;
    // Provide a suitable constructor (depends on the kind of dataset)
    public NotificationListAdapter(Context context,ArrayList<NotificationData> notificationList,RecyclerItemClickListener listener) {
        this.context = context;
        this.notificationList = notificationList;
        this.listener = listener;
    }


    // Create new views (invoked by the layout manager)
    @Override
    public NotificationListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
            // Passing parent with attachToRoot false lets the row's XML layout params apply while
            // RecyclerView attaches the view itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_row_notificationlist, parent,false);


        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Final so the click listeners capture the item object itself; removal by object later
        // still finds the right row even after other rows have shifted position.
        final NotificationData notificationData = notificationList.get(position);
        holder.tvMessage.setText(notificationData.message);
        holder.tvMessage.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvAccept.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvReject.setTypeface(CommonUtils.setFontRegularText(context));

        // Hidden on every bind, so no row ever shows this container, whatever a recycled view held
        // before.
        holder.llBlock.setVisibility(View.GONE);

        holder.ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw sender image value, which may be null or blank; the cast requires
                // the adapter's context to be an Activity.
                CommonUtils.showPopupProductImage((Activity) context,notificationData.senderImage);
            }
        });

        // A null, empty or whitespace-only image string falls back to the bundled user drawable,
        // so a recycled row never keeps the previous sender's picture.
        if(notificationData.senderImage == null || notificationData.senderImage.trim().length() <= 0){
            Picasso.with(context).load(R.mipmap.user).
                    resize(100, 100).into(holder.ivProfile);
        }else{
            // Spaces are escaped so URLs with spaces load, e.g. "my pic.jpg" becomes
            // "my%20pic.jpg"; the placeholder shows until the download finishes and the result is
            // scaled to 100 by 100 pixels.
            Picasso.with(context).load(
                    notificationData.senderImage.replaceAll(" ", "%20"))
                    .placeholder(R.mipmap.user)
                    .resize(100, 100).into(holder.ivProfile);
        }

        // Also hidden for every row on each bind.
        holder.llRequest.setVisibility(View.GONE);



        holder.tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is only started here; the row is removed and the whole list redrawn
                // at once, without waiting for the server's answer or for the network check inside
                // the call.
                callAcceptRequestService(notificationData.senderID);
                notificationList.remove(notificationData);
                notifyDataSetChanged();
            }
        });

        holder.tvReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as accept, but through the decline request.
                callDeclineService(notificationData.senderID);
                notificationList.remove(notificationData);
                notifyDataSetChanged();
            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return notificationList.size();
    }


    /**
     * Inner class caching the row's views so binding doesn't repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {
        public TextView tvMessage,tvAccept,tvReject;
        public LinearLayout llRequest,llBlock;
        public ImageView ivProfile;

        public ViewHolder(View view) {
            super(view);
            tvMessage = (TextView) view.findViewById(R.id.tv_message);
            ivProfile = (ImageView) view.findViewById(R.id.ivProfile);
            llRequest = (LinearLayout) view.findViewById(R.id.ll_request);
            llBlock = (LinearLayout) view.findViewById(R.id.llBlock);
            tvAccept = (TextView) view.findViewById(R.id.tvAccept);
            tvReject = (TextView) view.findViewById(R.id.tvReject);
        }
    }


    /**
     * The notification's sender becomes requesterID and the signed-in user (from preferences)
     * becomes requesteeID.
     */
    private void callAcceptRequestService(String requesterID) {
        final UserData userData = new UserData();
        userData.requesterID = requesterID;
        userData.requesteeID = CommonUtils.getPreferences(context, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        userData.language = CommonUtils.getPreferencesString(context, "language_type");
        // Language "co" selects the Europe/Madrid zone; any other stored value selects
        // Asia/Kolkata.
        if(userData.language.equalsIgnoreCase("co")){
            userData.timezone = "Europe/Madrid";
        }else{
            userData.timezone = "Asia/Kolkata";
        }

        // Gson turns the UserData fields into a JSON object, whose string form is the POST body.
        JsonObject requestObj = (JsonObject) new Gson().toJsonTree(userData);
        // Offline, only a toast is shown and no request is sent, though the caller has already
        // removed the row.
        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            // Shown before the request and dismissed first in both callbacks, so it never outlives
            // the call.
            final ProgressDialog progressDialog = ProgressDialog
                    .show(context, "",
                            context.getString(R.string.please_wait));
            String requestUrl = RequestURL.ACCEPT_REQUEST;
            CommonUtils.printLog("", "________________Request url___________"
                    + requestUrl);
            new ServiceAsync(context,requestObj.toString(),requestUrl,"POST",new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String response = (String) result;
                    // Posted on every success callback before the body is parsed, whatever the
                    // response code, so listeners refresh even if parsing later fails.
                    EventBus.getDefault().post(new NotifyNotificationList(true));

                    if (response != null) {
                        try {
                            JsonResponse jsonResponse = new Gson().
                                    fromJson(response,
                                            JsonResponse.class);
                            if (jsonResponse != null) {
                                // The invalid-key event is only raised inside a "200" response
                                // whose message equals the invalid_api_key string; other codes
                                // just toast their message.
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {

                                    if(jsonResponse.responseMessage.equalsIgnoreCase(context.getString(R.string.invalid_api_key))){
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }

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
                            // Malformed JSON or a null responseCode or responseMessage lands here
                            // and is only logged; the user gets no toast.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(Object result) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String response = (String) result;
                    // The failure result is shown as it is, as the toast text.
                    CommonUtils.showToast(context, response);
                }
            }).execute();
        }else {
            CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
        }
    }

    /**
     * Mirrors the accept method with the decline URL; the only difference is that the refresh
     * event is posted before the result is cast.
     */
    private void callDeclineService(String requesterID) {
        final UserData userData = new UserData();
        userData.requesterID = requesterID;
        userData.requesteeID = CommonUtils.getPreferences(context, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        userData.language = CommonUtils.getPreferencesString(context, "language_type");
        if(userData.language.equalsIgnoreCase("co")){
            userData.timezone = "Europe/Madrid";
        }else{
            userData.timezone = "Asia/Kolkata";
        }

        JsonObject requestObj = (JsonObject) new Gson().toJsonTree(userData);
        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            final ProgressDialog progressDialog = ProgressDialog
                    .show(context, "",
                            context.getString(R.string.please_wait));
            String requestUrl = RequestURL.DECLINE_REQUEST;
            CommonUtils.printLog("", "________________Request url___________"
                    + requestUrl);
            new ServiceAsync(context,requestObj.toString(),requestUrl,"POST",new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    EventBus.getDefault().post(new NotifyNotificationList(true));
                    String response = (String) result;

                    if (response != null) {
                        try {
                            JsonResponse jsonResponse = new Gson().
                                    fromJson(response,
                                            JsonResponse.class);
                            if (jsonResponse != null) {
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    if(jsonResponse.responseMessage.equalsIgnoreCase(context.getString(R.string.invalid_api_key))){
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }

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
                public void onFailed(Object result) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String response = (String) result;
                    CommonUtils.showToast(context, response);
                }
            }).execute();
        }else {
            CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
        }
    }

}
