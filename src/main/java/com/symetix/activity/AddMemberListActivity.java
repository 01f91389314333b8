/*
 * Shows the user's server-side connections so the user can pick extra members, leaving out anyone
 * whose id arrives in the OPPPNENT_LIST extra. onCreate reads those ids, then posts user id, API
 * key and language to the connection-list endpoint. The response fills alFriendList and marks
 * existing members, then copies the remaining contacts into friendDataList. That list backs the
 * adapter, the search filter and the returned result. Both header buttons return the selected
 * entries of friendDataList under USER_LIST with result code 2011 and close the screen.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AddMemberListActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = AddMemberListActivity.class.getSimpleName();
    private Context context;
    /**
     * alFriendList receives every connection from the server, including people who are already
     * members.
     */
    private List<FriendData> alFriendList, seleectedFriendList;
    private RecyclerView rvFriendList;
    private TextView tvBack, tvHeader, tvNext;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private EditText etChatUserName;
    private LinearLayout llChatSearch;
    /**
     * Holds the ids of existing members; starts empty, so without extras the member-marking loop
     * matches nothing.
     */
    private ArrayList<Integer> opponentIdsList = new ArrayList<>();
    /**
     * The non-member subset of alFriendList, used by the search watcher, the adapter after
     * loading, and the result built in onClick.
     */
    private  List<FriendData> friendDataList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_member);

        context = this;

        findId();

        alFriendList = new ArrayList<>();

        setToolbar();

        setListener();

        setTypeFace();

        mLayoutManager = new LinearLayoutManager(context);
        rvFriendList.setLayoutManager(mLayoutManager);
        // This first adapter wraps the still-empty alFriendList and is replaced once the service
        // responds.
        mAdapter = new GroupFriendAdapter(context, alFriendList, false);
        rvFriendList.setAdapter(mAdapter);

        // ids of the members passed in by the caller
        if (getIntent().getExtras() != null) {
            // The key spelling must match the one the caller uses when starting this screen.
            opponentIdsList = getIntent().getIntegerArrayListExtra("OPPPNENT_LIST");
            int size = opponentIdsList.size();

        }

        // call service to get contacts list
        if (CommonUtils.isOnline(context)) {
            callFriendListService();
        } else {
            CommonUtils.showToast(context, getString(R.string.no_network_connection));
        }

    }

    //set toolbar data
    private void setToolbar() {
        tvBack.setVisibility(View.VISIBLE);
        tvNext.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
        tvHeader.setText(R.string.add_friend);
        tvNext.setText(R.string.add);
    }

    //set type face  to design
    private void setTypeFace() {
         tvHeader.setTypeface(CommonUtils.setFontRegularText(context));

    }

    //find id of xml
    private void findId() {

        rvFriendList = (RecyclerView) findViewById(R.id.rvFriendList);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvNext = (TextView) findViewById(R.id.tvNext);
        etChatUserName = (EditText) findViewById(R.id.etChatUserName);
        llChatSearch = (LinearLayout) findViewById(R.id.llChatSearch);

        //filter list by user name
        etChatUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Both the query and each username are lowercased, so matching ignores case, e.g.
                // "Ann" matches "joanna".
                String text = s.toString().toLowerCase();
                List<FriendData> filteredList = new ArrayList<>();

                // Every keystroke rebuilds the filtered list from the non-members in friendDataList.
                for (FriendData item : friendDataList) {
                    if (item.username.toLowerCase().contains(text)) {
                        filteredList.add(item);
                    }
                }

                ((GroupFriendAdapter) mAdapter).filterList(filteredList);
                // Empty text restores the non-member list; contains("") would match every item anyway.
                if (TextUtils.isEmpty(text)) {
                    ((GroupFriendAdapter) mAdapter).filterList(friendDataList);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //set click listener
    private void setListener() {
        tvBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    //click event of view
    @Override
    public void onClick(View v) {

        // tvBack and tvNext run identical code: neither simply cancels, both hand back the current
        // selection.
        switch (v.getId()) {

            case R.id.tvBack:

                //get intent of users
                ArrayList<FriendData> userList = (ArrayList<FriendData>) friendDataList;
                // Selection is read from a copy, so the scan works on a snapshot of
                // friendDataList.
                ArrayList<FriendData> arrayList = new ArrayList<>();
                arrayList.addAll(userList);  //copy array
                List<FriendData> selectedItemList = new ArrayList<>();
                // Only contacts whose isSelected flag is set are returned; existing members were
                // dropped from friendDataList after loading, so they never appear here.
                for (int i =0; i<arrayList.size(); i++)
                {
                    FriendData friendData = arrayList.get(i);

                    if (friendData.isSelected()) {
                        selectedItemList.add(friendData);

                    }
                }
                Intent intent = new Intent();
                intent.putExtra("USER_LIST", (Serializable) selectedItemList);
                // The caller must check for result code 2011, not RESULT_OK, to receive USER_LIST.
                setResult(2011, intent);
                finish();
                break;

            case R.id.tvNext:

                //get intent of users
                ArrayList<FriendData> userList1 =  (ArrayList<FriendData>)friendDataList;
                ArrayList<FriendData> arrayList1 = new ArrayList<>();
                arrayList1.addAll(userList1);  //copy array
                List<FriendData> selectedItemList1 = new ArrayList<>();
                for (int i =0; i<arrayList1.size(); i++)
                {
                    FriendData friendData = arrayList1.get(i);

                    if (friendData.isSelected()) {
                        selectedItemList1.add(friendData);

                    }
                }
                Intent intent1 = new Intent();
                intent1.putExtra("USER_LIST", (Serializable) selectedItemList1);
                setResult(2011, intent1);
                finish();
                break;

        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records in preferences that this screen is no longer in the foreground.
        CommonUtils.savePreferencesBoolean(this, "isActive", false);
    }

    //app will resume after active in background
    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the device language on every resume so text follows a language change made
        // while the screen was in the background.
        MyApplication.checkDeviceLanguage(this);
    }

    /**
     * Builds the request from stored preferences, posts it asynchronously, and on success rebuilds
     * both lists and installs a fresh adapter.
     */
    private void callFriendListService() {
        UserData user = new UserData();
        user.userid = CommonUtils.getPreferencesString(context, "user_id");
        user.api_key = CommonUtils.getPreferencesString(context, "api_key");
        user.language = CommonUtils.getPreferencesString(context, "language_type");
        // The timezone follows the stored language: "co" gives Europe/Madrid, anything else,
        // including an empty value, gives Asia/Kolkata.
        if (user.language.equalsIgnoreCase("co")) {
            user.timezone = "Europe/Madrid";
        } else {
            user.timezone = "Asia/Kolkata";
        }

        // Gson turns the UserData fields into the JSON object sent as the POST body.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(user);
        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            // The dialog is dismissed in both callbacks, so a success or a failure always closes
            // it.
            final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));

            String URL = RequestURL.GETCONNECTIONLIST;
            new ServiceAsync(context, jsonObject.toString(), URL, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object object) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String res = (String) object;
                    if (res != null) {
                        try {
                            JsonResponse jsonResponse = new Gson().fromJson(res, JsonResponse.class);
                            if (jsonResponse != null) {
                                // Only responseCode "200" is acted on; any other code leaves the
                                // list untouched and shows nothing.
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    // An invalid API key arrives with code 200; the event is
                                    // posted but the list is still processed.
                                    if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }
                                    // A missing or empty receivedRequest leaves the current lists
                                    // and adapter as they were.
                                    if (jsonResponse.receivedRequest != null && jsonResponse.receivedRequest.size() > 0) {

                                        for (int i = 0; i < jsonResponse.receivedRequest.size(); i++) {

                                            String image = jsonResponse.receivedRequest.get(i).image;
                                            if (image != null) {
                                                int len = jsonResponse.receivedRequest.get(i).image.trim().length();
                                            }
                                        }


                                        // Clearing first keeps a repeated load from duplicating
                                        // entries.
                                        if (alFriendList != null && alFriendList.size() != 0) {
                                            alFriendList.clear();
                                        }

                                        alFriendList.addAll(jsonResponse.receivedRequest);

                                        // mark contacts that are already members as selected
                                        for (int i = 0; i < alFriendList.size(); i++) {
                                            // Compares each contact's qb_id with the text form of
                                            // each member id, e.g. id 42 matches qb_id "42" and
                                            // marks that contact as already selected and shown.
                                            for (int j = 0; j < opponentIdsList.size(); j++) {
                                                if (alFriendList.get(i).qb_id.equalsIgnoreCase(String.valueOf(opponentIdsList.get(j)))) {
                                                    alFriendList.get(i).isSelected = true;
                                                    alFriendList.get(i).isToShow = true;
                                                }
                                            }
                                        }
                                        // friendDataList is cleared and refilled in place rather
                                        // than replaced, so the search watcher keeps reading the
                                        // same list object.
                                        if (friendDataList != null && friendDataList.size() != 0) {
                                            friendDataList.clear();
                                        }
                                        // show only contacts that are not members yet
                                        for (int i = 0; i < alFriendList.size(); i++) {
                                          // Contacts not marked above are the candidates the user
                                          // can still add.
                                          if(!alFriendList.get(i).isSelected)
                                          {

                                              friendDataList.add(alFriendList.get(i));
                                          }
                                        }

                                        // Reassigning mAdapter matters because the search watcher
                                        // casts mAdapter and calls filterList on whichever adapter
                                        // is current.
                                        mAdapter = new GroupFriendAdapter(context, friendDataList, false);
                                        rvFriendList.setAdapter(mAdapter);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Parse errors or null response fields are printed and swallowed; the
                            // dialog is already gone and the list stays as before.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(Object object) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The failure payload is shown to the user as a toast message.
                    String result = (String) object;
                    CommonUtils.showToast(context, result);
                }
            }).execute("");
        } else {
            CommonUtils.showToast(context, getString(R.string.no_network_connection));
        }
    }


}
