/*
 * Loads the user's connection list from the server into a recycler view, lets the user mark
 * friends, and hands the marked ones back to the calling screen as its result. onCreate wires the
 * views and an adapter over alFriendList, then starts callFriendListService, whose success
 * callback fills that same list. The done button collects the entries whose selected flag is set,
 * and the cross button returns an empty list. Both put the list under "tag_list" with result code
 * 2003 and finish.
 */
package com.symetix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.adapter.GroupFriendAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.model.FriendData;
import com.symetix.model.GroupFriendModel;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TagFriendListActivity extends AppCompatActivity implements android.view.View.OnClickListener {

    private final static String TAG = TagFriendListActivity.class.getSimpleName();
    private TextView tvBack;
    private TextView tvHeader,tvNext;
    private Context context;
    /**
     * Backing list shared with the adapter. The service callback appends to it and the done button
     * reads selection state from it, so it must stay the same instance.
     */
    private List<FriendData> alFriendList;
    private GroupFriendModel tagFriendListModel;

    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView rvFriendList;
    private ArrayList<FriendData> tagList;
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_friendlist);
        context = this;

        alFriendList = new ArrayList<>();
        findId();
        setToolbar();
        setListener();
        setTypeFace();
        mLayoutManager = new LinearLayoutManager(context);
        rvFriendList.setLayoutManager(mLayoutManager);
        // The adapter is built over the still-empty list before the request starts, so rows appear
        // only when the callback calls notifyDataSetChanged.
        mAdapter = new GroupFriendAdapter(context, alFriendList, false);
        rvFriendList.setAdapter(mAdapter);
        if (CommonUtils.isOnline(context)) {

            callFriendListService();

        } else {
            CommonUtils.showToast(context, getString(R.string.no_network_connection));
        }
    }

    private void setToolbar() {

        tvBack.setVisibility(View.VISIBLE);
        tvNext.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.cross_icon, 0, 0, 0);
        tvHeader.setText(R.string.tag_friend);
        tvNext.setText(R.string.done1);
    }

    private void setTypeFace() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(context));
    }

    private void findId() {

        rvFriendList = (RecyclerView) findViewById(R.id.rvFriendList);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvNext = (TextView) findViewById(R.id.tvNext);

    }

    private void setListener() {
        tvBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.checkDeviceLanguage(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Cancelling still sets result code 2003, but with an empty list. The caller receives
            // this exactly as if no friend were marked.
            case R.id.tvBack:
                tagList = new ArrayList<>();
                 intent = new Intent();
                intent.putExtra("tag_list", tagList);
                setResult(2003, intent);
                finish();
                break;
            case R.id.tvNext:

                // Selection is read from the same FriendData objects the adapter shows. For
                // example, with 5 friends and rows 1 and 4 selected, tagList holds those two in
                // list order.
                List<FriendData> friendDatas=alFriendList;
                 tagList = new ArrayList<>();
                FriendData friendData;
                for (int i = 0; i < friendDatas.size(); i++) {
                    friendData = friendDatas.get(i);
                    if (friendData.isSelected()) {
                        tagList.add(friendData);
                    }
                }
                intent = new Intent();
                intent.putExtra("tag_list", tagList);
                setResult(2003, intent);
                finish();
                break;
        }
    }


    /**
     * Builds the request from the stored user id, api key and language, with an empty search
     * string. The timezone comes from the language: "co" in any case gives Europe/Madrid, and any
     * other value gives Asia/Kolkata. Gson turns these fields into the JSON body posted to the
     * connection list URL.
     */
    private void callFriendListService() {

        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(context, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        userData.search = "";
        userData.language = CommonUtils.getPreferencesString(context, "language_type");

        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone="Asia/Kolkata";
        }
        final JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(userData);
        if (CommonUtils.isNetworkAvailable((Activity) context)) {

            final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
            String feedUrl = RequestURL.GETCONNECTIONLIST;


            ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), feedUrl, "POST", new ServiceStatus() {


                @Override
                public void onSuccess(Object message) {

                    // The dialog is dismissed in both callbacks before anything else, so it closes
                    // even when parsing below fails.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    String serviceMessage = (String) message;

                    if (serviceMessage != null) {

                        try {
                            JsonResponse jsonResponse = new Gson().fromJson(serviceMessage, JsonResponse.class);
                            // Only a 200 response code is acted on. Any other code, or a body that
                            // throws while being read, leaves the list empty with no message,
                            // since the exception is only printed.
                            if (jsonResponse != null && jsonResponse.responseCode.equalsIgnoreCase("200")) {

                                // A 200 response whose message matches the invalid api key string
                                // posts a NotifyInvalidKey event on the default EventBus. The list
                                // is still filled afterwards.
                                if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                    EventBus.getDefault().post(new NotifyInvalidKey(true));
                                }

                                if (jsonResponse.receivedRequest != null && jsonResponse.receivedRequest.size() > 0) {

                                    for (int i = 0; i < jsonResponse.receivedRequest.size(); i++) {
                                        String thumbServiceImage = jsonResponse.receivedRequest.get(i).image;
                                        if (thumbServiceImage != null && thumbServiceImage.trim().length() > 0) {
                                        }
                                    }
                                    // Results are appended without clearing. This method runs once
                                    // per onCreate, so the list starts empty.
                                    alFriendList.addAll(jsonResponse.receivedRequest);
                                    mAdapter.notifyDataSetChanged();
                                }


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(Object message) {

                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The failure payload is shown to the user as a toast.
                    String errorMessage = (String) message;

                    CommonUtils.showToast(context, errorMessage);

                }

            });
            serviceAsync.execute("");
        } else {
            CommonUtils.showToast(context, getString(R.string.no_network_connection));
        }
    }
}
