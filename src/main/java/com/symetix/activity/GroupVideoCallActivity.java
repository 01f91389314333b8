/*
 * Lets the user pick friends and start a group video call with them. onCreate wires the views and
 * starts the friend-list request, whose reply fills alFriendList, the one list shared by the
 * adapter, the search filter and the call button. Tapping the camera icon gathers the selected
 * friends' ids and passes them to startCall. startCall opens a video session, hands it to the
 * session manager, opens the call screen and then sends a push request so the chosen friends are
 * notified of the call.
 */
package com.symetix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.SQLException;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.symetix.R;
import com.symetix.adapter.GroupFriendAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.localDB.DBAdapter;
import com.symetix.model.FriendData;
import com.symetix.model.PushMessageInfo;
import com.symetix.model.UserData;
import com.symetix.quickblox.call.VideoCallSessionManager;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;
import com.quickblox.sample.core.utils.Toaster;
import com.quickblox.sample.video.activities.CallActivity;
import com.quickblox.videochat.webrtc.QBRTCClient;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Screen for choosing up to three friends for a group call. alFriendList always holds the full
 * unfiltered friend list, and the adapter only ever receives filtered views of it.
 */
public class GroupVideoCallActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvBack,tvHeader;
    private ImageView ivRight;
    private RecyclerView rvFriendList;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private Context context;
    /**
     * Master list filled once by callFriendListService. The adapter, the search watcher and the
     * selection loop in onClick all read this same instance, so it must not be replaced.
     */
    private List<FriendData> alFriendList;
    private DBAdapter dbAdapter;
    private LinearLayout llChatSearch;
    private EditText etChatUserName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_video);

        context = this;

        dbAdapter = new DBAdapter(context);

        // The list is created before the adapter is built, so the adapter and later network
        // results share one instance.
        alFriendList = new ArrayList<>();
        // findId has to run first, because setToolbar, setListener and setTypeFace all use the
        // views it looks up.
        findId();
        setToolbar();
        setListener();
        setTypeFace();

        mLayoutManager = new LinearLayoutManager(context);
        rvFriendList.setLayoutManager(mLayoutManager);
        mAdapter = new GroupFriendAdapter(context, alFriendList,false);
        rvFriendList.setAdapter(mAdapter);
        // With no connection the list stays empty and the screen shows only the toast, because the
        // request is never retried.
        if (CommonUtils.isOnline(context)) {
            callFriendListService();
        } else {
            CommonUtils.showToast(context, getString(R.string.no_network_connection));
        }
    }

    private void findId() {
        rvFriendList = (RecyclerView) findViewById(R.id.rvFriendList);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        ivRight = (ImageView) findViewById(R.id.ivRight);
        etChatUserName = (EditText) findViewById(R.id.etChatUserName);
        llChatSearch = (LinearLayout) findViewById( R.id.llChatSearch );




        // Live search: each keystroke rebuilds the adapter's list from alFriendList by
        // case-insensitive substring match on username. For example, typing "an" keeps "Ana" and
        // "Juan".
        etChatUserName.addTextChangedListener( new TextWatcher() {
            @Override
            public void beforeTextChanged( CharSequence s, int start, int count, int after ) {

            }

            @Override
            public void onTextChanged( CharSequence s, int start, int before, int count ) {
                String text = s.toString().toLowerCase();
                List<FriendData> namesList = new ArrayList<>();
                for ( FriendData name : alFriendList ) {
                    if ( name.username.toLowerCase().contains( text ) ) {
                        namesList.add( name );
                    }
                }
                ( (GroupFriendAdapter) mAdapter ).filterList( namesList );

                // An empty query matches every name anyway. Passing alFriendList itself gives the
                // adapter the master list rather than a copy.
                if(TextUtils.isEmpty(text)){
                    ( (GroupFriendAdapter) mAdapter ).filterList( alFriendList );
                }

            }

            @Override
            public void afterTextChanged( Editable s ) {

            }
        } );
    }


    private void setListener() {
        tvBack.setOnClickListener(this);
        ivRight.setOnClickListener(this);
    }

    private void setTypeFace() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(context));
    }

    private void setToolbar() {
        tvBack.setVisibility(View.VISIBLE);
        ivRight.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
        tvHeader.setText(R.string.group_call);
        ivRight.setImageResource(R.mipmap.video);
    }

    /**
     * Back closes the screen. The camera icon collects every friend whose selection flag is set
     * and starts a video call with them.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.ivRight:
                // Selection is read from the master list, not from the filtered view, so friends
                // picked before a search narrowed the list are still included.
                List<FriendData> userList = alFriendList;
                ArrayList<Integer> selecteUserList = new ArrayList<>();
                for (int i = 0; i < userList.size(); i++) {
                    FriendData user = userList.get(i);
                    if (user.isSelected()) {
                        // qb_id is held as a string and parsed to the integer id that the call
                        // session needs.
                        selecteUserList.add(Integer.parseInt(user.qb_id));
                    }
                }
                // With nobody selected no call is attempted, and the user is asked to pick at
                // least one friend.
                if (selecteUserList.size() != 0) {
                    try {
                        startCall(selecteUserList,true);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    CommonUtils.showToast(this, "Por favor seleccione al menos un amigo");
                }
                break;
        }
    }

    /**
     * The boolean selects video or audio conference type. The only caller here passes true, so
     * calls from this screen are video.
     */
    private void startCall(ArrayList<Integer> oponentIds,boolean isCameraEnabled) {

        // At most 3 opponents per group call
        if (oponentIds.size() > 3) {
            // The limit of 3 is passed into the error string's format argument, so the message
            // shows that number.
            Toaster.longToast(String.format(getString(R.string.error_max_opponents_count),
                    3));
            return;
        }

        QBRTCTypes.QBConferenceType conferenceType = isCameraEnabled ? QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO
                : QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_AUDIO;

        QBRTCClient qbrtcClient = QBRTCClient.getInstance(getApplicationContext());
        try {
            QBRTCSession newQbRtcSession = qbrtcClient.createNewSessionWithOpponents(oponentIds, conferenceType);

            // The new session is stored in the shared session manager before CallActivity starts,
            // so the call screen can fetch it from there.
            VideoCallSessionManager.getInstance(this).setCurrentSession(newQbRtcSession);

            CallActivity.start(this, false);

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // The push request comes after the try block, so it is sent even when session creation
        // throws IllegalStateException.
        sendPushService(oponentIds);
    }

    /**
     * Builds and POSTs the group call notification. message_info carries the caller's ids and name
     * taken from preferences, and group_qbids lists every opponent id.
     */
    private void sendPushService(ArrayList<Integer> oponentIds) {
        String url = RequestURL.SEND_NOTIFICATION;

        PushMessageInfo pushMessageInfo = new PushMessageInfo();
        pushMessageInfo.msg = "calling";
        pushMessageInfo.mRID = "";
        pushMessageInfo.mSID = CommonUtils.getPreferencesString(this,"qb_id");
        pushMessageInfo.mSN = CommonUtils.getPreferencesString(this,"qb_user_full_name");
        pushMessageInfo.qbdialogID = "";
        pushMessageInfo.tp = "clR";
        // Timestamp is in whole seconds. For example, 12345678 ms divided by 1000L gives "12345".
        pushMessageInfo.timestamp = String.valueOf(System.currentTimeMillis() / 1000L);
        pushMessageInfo.sound = "appleiphone5.mp3";

        Gson gson = new Gson();
        // The message object is turned into a JSON tree rather than a string, so it nests as an
        // object inside the outer request.
        JsonObject messageInfoJson = (JsonObject)gson.toJsonTree(pushMessageInfo);

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userid", CommonUtils.getPreferencesString(this,"user_id"));
        jsonObject.addProperty("api_key", CommonUtils.getPreferencesString(this,"api_key"));
        jsonObject.addProperty("timezone", TimeZone.getDefault().getDisplayName());
        jsonObject.addProperty("language", CommonUtils.getPreferencesString(this,"language_type"));
        jsonObject.addProperty("message",CommonUtils.getPreferencesString(this,"qb_user_full_name"));
        jsonObject.addProperty("type", "group");
        JsonArray array = new JsonArray();
        // Ids go in as numbers, in the same order as the selected friends in the list.
        for (int i = 0; i < oponentIds.size(); i++) array.add(oponentIds.get(i));
        jsonObject.add("group_qbids", array);
        jsonObject.add("message_info", messageInfoJson);

        // The reply is only checked for an invalid-key result. A successful notify changes nothing
        // on screen.
        ServiceAsync serviceAsync = new ServiceAsync(this, jsonObject.toString(), url, "POST", new ServiceStatus() {
            @Override
            public void onSuccess(Object result) {
                CommonUtils.disMissProgressDialog(GroupVideoCallActivity.this);
                String response = (String) result;

                if (response != null) {
                    try {
                        JsonResponse jsonResponse = gson.fromJson(response, JsonResponse.class);

                        if (jsonResponse != null) {
                            // The invalid-key event is posted only when the code is "200" and the
                            // message equals the invalid_api_key string. Any other reply is
                            // ignored.
                            if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                String responseMessage = jsonResponse.responseMessage;

                                if (responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                    //Logic for invalid api key
                                    EventBus.getDefault().post(new NotifyInvalidKey(true));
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
                CommonUtils.disMissProgressDialog(GroupVideoCallActivity.this);
                String failReason = (String) result;
                // The failure payload is assumed to be a String and is shown to the user as is.
                CommonUtils.showToast(GroupVideoCallActivity.this, failReason);
            }
        });
        serviceAsync.execute();
    }

    /**
     * Fetches the user's connections, refreshes stored profile photos and appends the results to
     * alFriendList.
     */
    private void callFriendListService() {
        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(context, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        userData.search = "";

        userData.language = CommonUtils.getPreferencesString(context, "language_type");

        // Timezone comes from the saved language code. "co", which LanguageActivity stores for
        // Spanish, maps to Europe/Madrid, and every other value maps to Asia/Kolkata.
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }

        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(userData);
        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            // The blocking dialog is dismissed in both callbacks, so the user can't interact until
            // the request ends.
            ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
            String url = RequestURL.GETCONNECTIONLIST;
            ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String response = (String) result;
                    if (response != null) {
                        try {
                            Gson gson = new Gson();
                            JsonResponse jsonResponse = gson.fromJson(response, JsonResponse.class);
                            if (jsonResponse != null) {
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    String responseMessage = jsonResponse.responseMessage;

                                    if (responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                        //Logic for invalid api key
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }

                                    if (jsonResponse.receivedRequest != null && jsonResponse.receivedRequest.size() > 0) {
                                        for (int i = 0; i < jsonResponse.receivedRequest.size(); i++) {
                                            // Only entries with a non-blank image update the local
                                            // database. A SQLException on one entry is caught
                                            // inside the loop, so the rest still update.
                                            if (jsonResponse.receivedRequest.get(i).image != null && jsonResponse.receivedRequest.get(i).image.trim().length() > 0) {
                                                try {
                                                    dbAdapter.open();
                                                    int isUpdatedStatus = dbAdapter.updatePhoto(jsonResponse.receivedRequest.get(i).userid, jsonResponse.receivedRequest.get(i).image);
                                                    Log.e("TAG", "Update image status " + isUpdatedStatus);
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }

                                        // Results are appended, not replacing the list. Each
                                        // onCreate starts with an empty list, so one request fills
                                        // it once.
                                        alFriendList.addAll(jsonResponse.receivedRequest);
                                        // The adapter holds a reference to this list, so notifying
                                        // it is enough to show the new friends.
                                        mAdapter.notifyDataSetChanged();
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
                    String failReason = (String) result;
                    CommonUtils.showToast(context, failReason);
                }
            });
            serviceAsync.execute("");
        } else {
            CommonUtils.showToast(context, getString(R.string.no_network_connection));
        }
    }
}
