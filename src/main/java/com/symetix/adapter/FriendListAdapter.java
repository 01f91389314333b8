/*
 * Shows a list of friends in a RecyclerView, each row with a name, country and photo, and turns
 * taps on a row's parts into actions. Tapping the photo opens that user's profile. Tapping the row
 * creates a private chat dialog through the QuickBlox REST service and then opens the chat. The
 * audio and video icons post a NotifyCallClick event on the default EventBus for whatever
 * subscriber places the call. Delete opens a confirmation dialog; confirming calls the
 * delete-request web service, whose success callback removes the row, and also deletes the local
 * dialog record through DBAdapter.
 */
package com.symetix.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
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
import com.symetix.activity.OtherUserProfileActivity;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyCallClick;
import com.symetix.event.NotifyFriendList;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.interfaces.RecyclerItemClickListener;
import com.symetix.localDB.DBAdapter;
import com.symetix.model.FriendData;
import com.symetix.model.UserData;
import com.symetix.quickblox.chat.activity.ChatActivity;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.utils.DialogUtils;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.videochat.webrtc.QBRTCTypes;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every listener captures the position given to onBindViewHolder. After a removal,
 * notifyDataSetChanged rebinds the rows, so each listener again points at its row's current index.
 */
public class FriendListAdapter extends RecyclerView.Adapter<FriendListAdapter.ViewHolder> {

    Context context;
    /**
     * Stored by reference, not copied, so removals here and clearAdapter change the caller's list
     * too. getItemCount reads its size directly, so it must be non-null.
     */
    List<FriendData> alFriendList;

    /**
     * One instance serves every row; the delete paths open it before each query.
     */
    private DBAdapter dbAdapter;

    /**
     * Used only to request runtime permissions, while context starts activities and shows dialogs.
     */
    private Activity activity;

    private RecyclerItemClickListener listener;
    /**
     * Shared by all rows and overwritten just before each call event, so it holds the type of the
     * last call requested.
     */
    QBRTCTypes.QBConferenceType qbConferenceType = null;
    /**
     * Passed with each permission request so that the activity's onRequestPermissionsResult can
     * recognise the answer.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    public FriendListAdapter(Context context, List<FriendData> alFriendList, Activity activity) {
        this.context = context;
        this.alFriendList = alFriendList;
        this.activity = activity;
        dbAdapter = new DBAdapter(context);
    }

    @Override
    public FriendListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_friendlist, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FriendListAdapter.ViewHolder holder, final int position) {

        // The name is set only for a non-empty list, a non-empty first_name and a non-null
        // username; otherwise the view stays cleared, as does the country below.
        holder.tvName.setText("");
        holder.tvUserCountry.setText("");
        if (alFriendList != null && alFriendList.size() > 0) {
            if (alFriendList.get(position).first_name.length() > 0) {
                if (alFriendList.get(position).username != null) {
                    holder.tvName.setText(alFriendList.get(position).first_name+" "+alFriendList.get(position).last_name);
                }
            }
        }
        // Any exception while reading country is logged, and the country view then stays
        // cleared.
        try {
            if(alFriendList.get(position).country.length()>0){
                if (alFriendList.get(position).country != null) {
                    holder.tvUserCountry.setText(""+alFriendList.get(position).country);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // A missing URL shows the user icon, so a recycled row keeps no other friend's photo.
        if (alFriendList.get(position).image!=null&&alFriendList.get(position).image.length()>0) {
            // The user icon also serves as the placeholder while the remote photo loads.
            Picasso.with(context).load(alFriendList.get(position).image).placeholder(R.mipmap.user).into(holder.ivProfile);
        } else {
            Picasso.with(context).load(R.mipmap.user).into(holder.ivProfile);
        }
        holder.tvName.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvUserCountry.setTypeface(CommonUtils.setFontRegularText(context));
        // The profile screen receives the friend's userid under the key OTHER_USER_ID.
        holder.ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                     Intent intentOtherUserProfile = new Intent(context, OtherUserProfileActivity.class);
                     intentOtherUserProfile.putExtra("OTHER_USER_ID", alFriendList.get(position).userid);
                     context.startActivity(intentOtherUserProfile);
            }
        });
        holder.llFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only URL is replaced by the literal "NO Image", which
                // ChatActivity receives as otherUserImage1 in place of an empty string.
                String finalImage;
                if (alFriendList.get(position).image != null && alFriendList.get(position).image.trim().length() > 0) {
                    finalImage = alFriendList.get(position).image;
                } else {
                    finalImage = "NO Image";
                }
                // qb_id must be a decimal integer string, or parseInt throws NumberFormatException
                // before the progress dialog appears. createChatDialog runs asynchronously, and
                // both callbacks dismiss that progress dialog.
                QBChatDialog privateDialog = DialogUtils.buildPrivateDialog(Integer.parseInt(alFriendList.get(position).qb_id));
                CommonUtils.showProgressDialog(context);

                QBRestChatService.createChatDialog(privateDialog).performAsync(new QBEntityCallback<QBChatDialog>() {
                    @Override
                    public void onSuccess(QBChatDialog dialog, Bundle args) {
                        CommonUtils.disMissProgressDialog(context);
                        Intent intent = new Intent(context, ChatActivity.class);

                        intent.putExtra("dialog", dialog);
                        intent.putExtra("otherUserImage1", finalImage);
                        // With CLEAR_TOP, if a ChatActivity is already in the task, the activities
                        // above it are finished instead of stacking another copy.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }

                    @Override
                    public void onError(QBResponseException e) {
                        // On failure only the progress dialog is closed; no chat opens and no
                        // message is shown.
                        CommonUtils.disMissProgressDialog(context);
                    }
                });
            }
        });

        holder.llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays empty if the lookup throws SQLException; the lookup is keyed by the
                // friend's userid.
                String dialog_id ="";
                try{
                    dbAdapter.open();
                    dialog_id= dbAdapter.getUserDialogID(alFriendList.get(position).userid);
                }catch (SQLException sq){
                    sq.printStackTrace();
                }
                alertDialog(context, position, dialog_id);
            }
        });

        holder.ivAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before Android M, permissions are granted at install, so a progress dialog is
                // shown and the call event is posted at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    CommonUtils.showProgressDialog(context);
                    String avtarURL;

                    if (alFriendList.get(position).image != null && alFriendList.get(position).image.trim().length() > 0) {
                        avtarURL = alFriendList.get(position).image;
                    } else {
                        avtarURL = "NO Image";
                    }
                    qbConferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO;
                    Map<String, String> userInfo = new HashMap<>();
                    userInfo.put("any_custom_data", "some data");
                    userInfo.put("my_avatar_url", "avatar_reference");
                    String name=alFriendList.get(position).first_name+" "+alFriendList.get(position).last_name;
                    // The second flag is false for audio and true for video. The event carries the
                    // friend's qb_id, the "first last" name, and the avatar URL or "NO Image".
                    EventBus.getDefault().post(new NotifyCallClick(true, false, alFriendList.get(position).qb_id, name, avtarURL, qbConferenceType));
                } else {
                    ContextCompat.checkSelfPermission(context,
                            Manifest.permission.RECORD_AUDIO);
                    // From M onward the loop checks each listed permission. If RECORD_AUDIO is not
                    // yet granted, it requests it and posts nothing, so the user has to tap again
                    // once the permission is granted.
                    String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

                    for (int i = 0; i < PERMISSIONS.length; i++) {
                        if (context.checkSelfPermission(PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                            activity.requestPermissions(new String[]{PERMISSIONS[i]},
                                    REQUEST_CODE_ASK_PERMISSIONS);
                        } else {
                            String avtarURL;

                            if (alFriendList.get(position).image != null && alFriendList.get(position).image.trim().length() > 0) {
                                avtarURL = alFriendList.get(position).image;
                            } else {
                                avtarURL = "NO Image";
                            }
                            qbConferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO;
                            Map<String, String> userInfo = new HashMap<>();
                            userInfo.put("any_custom_data", "some data");
                            userInfo.put("my_avatar_url", "avatar_reference");
                            String name=alFriendList.get(position).first_name+" "+alFriendList.get(position).last_name;
                            EventBus.getDefault().post(new NotifyCallClick(true, false, alFriendList.get(position).qb_id, name, avtarURL, qbConferenceType));
                        }
                    }
                }
            }
        });

        holder.ivVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the audio icon, but with the video conference type and the video
                // flag set to true. On M and later, only RECORD_AUDIO is checked before posting.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    CommonUtils.showProgressDialog(context);
                    String avtarURL;

                    if (alFriendList.get(position).image != null && alFriendList.get(position).image.trim().length() > 0) {
                        avtarURL = alFriendList.get(position).image;
                    } else {
                        avtarURL = "NO Image";
                    }
                    qbConferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;
                    String name=alFriendList.get(position).first_name+" "+alFriendList.get(position).last_name;
                    EventBus.getDefault().post(new NotifyCallClick(true, true, alFriendList.get(position).qb_id, name, avtarURL, qbConferenceType));
                } else {
                    ContextCompat.checkSelfPermission(context,
                            Manifest.permission.RECORD_AUDIO);
                    String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

                    for (int i = 0; i < PERMISSIONS.length; i++) {
                        if (context.checkSelfPermission(PERMISSIONS[i]) != PackageManager.PERMISSION_GRANTED) {
                            activity.requestPermissions(new String[]{PERMISSIONS[i]},
                                    REQUEST_CODE_ASK_PERMISSIONS);
                        } else {
                            String avtarURL;

                            if (alFriendList.get(position).image != null && alFriendList.get(position).image.trim().length() > 0) {
                                avtarURL = alFriendList.get(position).image;
                            } else {
                                avtarURL = "NO Image";
                            }
                            qbConferenceType = QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;
                            String name=alFriendList.get(position).first_name+" "+alFriendList.get(position).last_name;
                            EventBus.getDefault().post(new NotifyCallClick(true, true, alFriendList.get(position).qb_id, name, avtarURL, qbConferenceType));
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list is read directly here, before any bind, so a null list throws on the first
        // layout pass.
        return alFriendList.size();
    }

    /**
     * Looks up each row's views once when the row is inflated, so later binds reuse these
     * references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName,tvUserCountry;
        public ImageView ivAudio,ivVideo;
        public ImageView ivProfile;
        public LinearLayout llFriend,llDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvUserCountry = (TextView) itemView.findViewById(R.id.tvUserCountry);
            ivAudio = (ImageView) itemView.findViewById(R.id.ivAudio);
            ivVideo = (ImageView) itemView.findViewById(R.id.ivVideo);
            ivProfile = (ImageView) itemView.findViewById(R.id.iv_profile);
            llFriend = (LinearLayout) itemView.findViewById(R.id.ll_friend);
            llDelete = (LinearLayout) itemView.findViewById(R.id.ll_delete);

        }
    }

    /**
     * Builds a UserData body with the friend as requester, plus the logged-in user's stored
     * user_id as requestee, the api_key and the language. It serialises the body with Gson and
     * POSTs it to DELETE_REQUEST through ServiceAsync. Without a network it only shows a toast,
     * and the row stays.
     */
    private void callDeleteService(String requesterId, final int position, final String dialog_id) {
        UserData userData = new UserData();
        userData.requesterID = requesterId;
        userData.requesteeID = CommonUtils.getPreferences(context, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");

        userData.language = CommonUtils.getPreferencesString(context, "language_type");
        // The timezone follows the language: "co" in any case gives Europe/Madrid, while anything
        // else, for example "en", gives Asia/Kolkata. The stored language must be non-null for
        // equalsIgnoreCase to run.
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        Gson gson = new Gson();
        JsonElement userdatelement = gson.toJsonTree(userData);

        // The cast holds because Gson serialises a plain object into a JSON object.
        final JsonObject jsonSendReject = (JsonObject) userdatelement;

        // context must be an Activity here, or the cast throws ClassCastException.
        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
            String urlDeleteRequest = RequestURL.DELETE_REQUEST;
            CommonUtils.printLog("", "________________Request url___________" + urlDeleteRequest);
            ServiceAsync rejectservice = new ServiceAsync(context, jsonSendReject.toString(), urlDeleteRequest, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object response) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The row is removed as soon as the service reports success, before the body
                    // is parsed, so it disappears whatever responseCode says. The index used is
                    // the position captured at bind time.
                    alFriendList.remove(position);
                    FriendListAdapter.this.notifyDataSetChanged();
                    EventBus.getDefault().post(new NotifyFriendList(true));
                    String jsonString = (String) response;

                    if (jsonString != null) {
                        try {
                            Gson gson = new Gson();
                            JsonResponse yourPojo = gson.fromJson(jsonString, JsonResponse.class);
                            if (yourPojo != null) {
                                // With code 200, a message equal to the invalid_api_key string
                                // also posts NotifyInvalidKey. Every parsed response shows its
                                // message as a toast, and parse errors are only logged.
                                if (yourPojo.responseCode.equalsIgnoreCase("200")) {
                                    if (yourPojo.responseMessage.equalsIgnoreCase(context.getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }
                                    CommonUtils.showToast(context, yourPojo.responseMessage);
                                } else {
                                    try {
                                        CommonUtils.showToast(context, yourPojo.responseMessage);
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
                public void onFailed(Object response) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The failure payload is cast to String and shown unchanged, so a non-String
                    // payload throws ClassCastException.
                    String jsonString = (String) response;
                    CommonUtils.showToast(context, jsonString);
                }
            });
            // The request runs in the background, and its callbacks run afterwards, so this method
            // returns before the row is removed.
            rejectservice.execute();
        } else {
            CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
        }


    }

    /**
     * Builds a full-screen translucent dialog from the logout_dialog layout, with the screen
     * behind it dimmed to 0.75. Touching outside cancels it without deleting anything.
     */
    public void alertDialog(final Context context, final int position, final String dialog_id) {

        LayoutInflater inflator = LayoutInflater.from(context);

        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);

        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Set the gravity of the Dialog to center
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().getAttributes().dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow();

        mDialog.setContentView(inflator.inflate(R.layout.logout_dialog, null));

        TextView textView = (TextView) mDialog.findViewById(R.id.tvMsg);

        textView.setText("Are you sure you want to delete?");

        final TextView yesButton = (TextView) mDialog.findViewById(R.id.tvYes);
        final TextView noButton = (TextView) mDialog.findViewById(R.id.tvNo);

        yesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                mDialog.dismiss();
                // callDeleteService only starts the request, and the row is removed later in its
                // callback, so the get(position) below still reads the friend that was confirmed.
                // The local dialog data is deleted even when the web request fails or there is no
                // network. NotifyFriendList is posted here and again on success.
                callDeleteService(alFriendList.get(position).userid, position, dialog_id);
                dbAdapter.open();
                int status=dbAdapter.deleteDialogDataByID(alFriendList.get(position).userid);
                Log.e("Delete","Delete Status "+status);
                EventBus.getDefault().post(new NotifyFriendList(true));
            }
        });

         mDialog.show();
        noButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mDialog.dismiss();//diss the dialog
            }
        });
        mDialog.show();//show dialog
    }

    public void clearAdapter(){

        // Clears the list object shared with the caller, then redraws the RecyclerView with no
        // rows.
        alFriendList.clear();
        this.notifyDataSetChanged();

    }
}
