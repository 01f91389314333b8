/*
 * Shows the users tagged in one post. onCreate finds the views and builds the empty list and
 * adapter. When the launching intent carries extras, it reads "post_id" and posts it to the tagged
 * users URL together with the stored user id, language and api key. A 200 response replaces the
 * list contents and attaches a fresh adapter; other codes show the server message as a toast. The
 * back button only finishes the screen.
 */
package com.symetix.activity;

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
import com.symetix.adapter.TaggedUserListAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.model.TaggedUsers;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>TaggedUserListActivity</h1>
 * <p>
 * This class is designed for showing all tagged users of a post.
 */
public class TaggedUserListActivity extends AppCompatActivity implements android.view.View.OnClickListener {

    private final static String TAG = TaggedUserListActivity.class.getSimpleName();
    private TextView tvBack;
    private TextView tvHeader, tvNext;
    /**
     * Assigned in initializedControl, not directly in onCreate, so every later use, including
     * setTypeFace and the service call, depends on that method running first.
     */
    private TaggedUserListActivity activity;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView rvLoyality;
    private String postUserID = "", postID = "";
    private List<TaggedUsers> taggedUsersList;
    private TaggedUserListAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_loyalty);
        // Order matters here: views must be found before initializedControl configures them, and
        // initializedControl sets activity before setTypeFace and the request use it.
        getViewById();
        initializedControl();
        setListener();
        setTypeFace();
        // Without extras no request is made and the list stays empty. With extras but no "post_id"
        // entry, the bundle returns null and that null is sent as the post id.
        if (getIntent().getExtras() != null) {
            postID = getIntent().getExtras().getString("post_id");
            if (CommonUtils.isOnline(activity)) {
                postTaggedUserListSeviceCall(postID);
            } else {
                CommonUtils.showToast(activity, getString(R.string.no_network_connection));
            }
        }
    }

    private void getViewById() {
        rvLoyality = (RecyclerView) findViewById(R.id.rvLoyality);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvNext = (TextView) findViewById(R.id.tvNext);
    }

    private void initializedControl() {
        activity = this;
        taggedUsersList = new ArrayList<>();
        tvBack.setVisibility(View.VISIBLE);
        tvNext.setVisibility(View.GONE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
        tvHeader.setText(R.string.tagged_users);
        mLayoutManager = new LinearLayoutManager(activity);
        rvLoyality.setLayoutManager(mLayoutManager);
        adapter = new TaggedUserListAdapter(activity, taggedUsersList);
        rvLoyality.setAdapter(adapter);
    }

    private void setTypeFace() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    private void setListener() {
        tvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.checkDeviceLanguage(this);
    }

    /**
     * Call post tagged user list WebService for getting result.
     *
     * @param postId postId of post (Nullable).
     */
    private void postTaggedUserListSeviceCall(final String postId) {

        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(activity, "user_id");
        userData.language = CommonUtils.getPreferencesString(activity, "language_type");
        // The timezone follows the stored language: "co" in any case gives Europe/Madrid, and
        // anything else gives Asia/Kolkata.
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        userData.postId = postId;
        userData.api_key = CommonUtils.getPreferencesString(activity, "api_key");

        final JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(userData);
        if (CommonUtils.isNetworkAvailable(activity)) {
            // The shared progress dialog opened here is closed by disMissProgressDialog on the
            // success, failure and parse error paths.
            CommonUtils.showProgressDialog(activity);
            final String feedUrl = RequestURL.POST_TAGGED_USERS;
            CommonUtils.printLog("", "________________Request url___________" + feedUrl);
            ServiceAsync serviceAsync = new ServiceAsync(activity, jsonObject.toString(), feedUrl, "POST", new ServiceStatus() {


                @Override
                public void onSuccess(Object message) {
                    CommonUtils.disMissProgressDialog(activity);
                    String serviceMessage = (String) message;
                    if (serviceMessage != null) {

                        try {
                            JsonResponse jsonResponse = new Gson().fromJson(serviceMessage, JsonResponse.class);
                            if (jsonResponse != null) {
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {

                                    if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }

                                    // Clearing first makes a repeated load replace the previous
                                    // rows instead of appending to them.
                                    if (taggedUsersList != null && taggedUsersList.size() != 0) {
                                        taggedUsersList.clear();
                                    }

                                    if (jsonResponse.taggedUsers != null && jsonResponse.taggedUsers.size() > 0) {
                                        taggedUsersList.addAll(jsonResponse.taggedUsers);
                                        // A new adapter is created over the same list and
                                        // attached, so the view rebinds from scratch with the
                                        // fetched users.
                                        adapter = new TaggedUserListAdapter(activity, taggedUsersList);
                                        rvLoyality.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    // Non-200 codes show the server's responseMessage. The inner
                                    // try keeps a failure while showing the toast from reaching
                                    // the outer handler.
                                    try {
                                        CommonUtils.showToast(activity, jsonResponse.responseMessage);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parsing failure closes the dialog again and the exception is only
                            // printed.
                            CommonUtils.disMissProgressDialog(activity);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(Object message) {
                    // A transport failure closes the dialog and shows the failure payload as a
                    // toast.
                    CommonUtils.disMissProgressDialog(activity);
                    String errorMessage = (String) message;
                    CommonUtils.showToast(activity, errorMessage);
                }

            });
            serviceAsync.execute("");
        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }
    }
}
