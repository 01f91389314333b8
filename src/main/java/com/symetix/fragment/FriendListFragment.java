/*
 * Shows the user's friend connections from a POST service, filtered by a search text, and reloads
 * them when a NotifyFriendList event arrives on EventBus. callFriendListService is the single
 * request path. It runs once when the view is created, on each editor search action and on each
 * refresh event. Its reply replaces alFriendList, which FriendListAdapter shares, and stores each
 * friend's non-blank image in the local database through DBAdapter. The subscription lasts from
 * onCreateView to onDestroyView, so events reach the fragment only while its view exists.
 */
package com.symetix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.R;
import com.symetix.adapter.FriendListAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyFriendList;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.localDB.DBAdapter;
import com.symetix.model.FriendData;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FriendListFragment extends Fragment {

    private static final String TAG = "FriendListFragment";

    private Activity activity;
    private Intent intent;
    private RecyclerView rvChatList;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Shared with FriendListAdapter and cleared and refilled in place, so the adapter sees every
     * update.
     */
    private List<FriendData> alFriendList;
    private ImageView ivUserProfile;
    private EditText etTypeName;
    private DBAdapter dbAdapter;

    public FriendListFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_list, container, false);
        getViewByID(view);
        initializedControl();

        // A failing register is only printed, so the view still loads; the request that follows
        // does not depend on the subscription.
        try {
            EventBus.getDefault().register(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        callFriendListService();

        etTypeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter, Search or Done reruns the request with the box's current text; returning
                // false leaves the event to the default handling.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_SEARCH) ||( actionId == EditorInfo.IME_ACTION_DONE)) {
                    CommonUtils.hideKeyPad(activity);
                    callFriendListService();
                }
                return false;
            }
        });

        return view;
    }

    private void getViewByID(View view) {

        rvChatList = (RecyclerView) view.findViewById(R.id.rvChatList);
        ivUserProfile = (ImageView) view.findViewById(R.id.ivProfile);
        etTypeName = (EditText) view.findViewById(R.id.etTypeName);

    }

    private void initializedControl() {

        alFriendList = new ArrayList<>();

        mLayoutManager = new LinearLayoutManager(activity);
        dbAdapter = new DBAdapter(activity);
        rvChatList.setLayoutManager(mLayoutManager);
        mAdapter = new FriendListAdapter(activity, alFriendList,activity);
        rvChatList.setAdapter(mAdapter);


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * FriendListAdapter posts this after a friend is deleted.
     */
    public void onEventMainThread(NotifyFriendList event) {
        // Delivered on the main thread because of the onEventMainThread name. isAdded() keeps a
        // late event from sending a request after the fragment has left its activity, where
        // activity and getString could not be used.
        if (event.isRefresh && isAdded())
            callFriendListService();
    }

    /**
     * Sends user id, api key, language, time zone and search text with no paging, so each reply
     * holds the whole matching list.
     */
    private void callFriendListService() {

        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(activity,"user_id");
        userData.api_key = CommonUtils.getPreferencesString(activity,"api_key");
        userData.language = CommonUtils.getPreferencesString(activity,"language_type");
        userData.search = etTypeName.getText().toString().trim();

        // Language "co" in any case sends Europe/Madrid; every other value sends Asia/Kolkata.
        if(userData.language.equalsIgnoreCase("co"))
            userData.timezone = "Europe/Madrid";
        else
            userData.timezone = "Asia/Kolkata";

        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(userData);
        if (CommonUtils.isNetworkAvailable(activity)) {
        // The dialog is held in a final local so the callbacks below dismiss exactly the one this
        // call showed.
        final ProgressDialog progressDialog = ProgressDialog.show(activity,"",activity.getString(R.string.please_wait));
        String url = RequestURL.GETCONNECTIONLIST;

        ServiceAsync serviceAsync = new ServiceAsync(activity, jsonObject.toString(), url, "POST", new ServiceStatus() {
            @Override
            public void onSuccess(Object object) {
                if(progressDialog != null)
                    progressDialog.dismiss();
                String jsonString = (String) object;
                if (jsonString != null) {
                    try {
                        Gson gson = new Gson();
                        JsonResponse jsonResponse = gson.fromJson(jsonString, JsonResponse.class);
                        if (jsonResponse != null) {
                            // A reply with any other code leaves the rows as they were and shows
                            // nothing.
                            if (jsonResponse.responseCode.equalsIgnoreCase("200")) {

                                 if( jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key)))
                                {
                                    EventBus.getDefault().post(new NotifyInvalidKey(true));
                                }
                                // A non-empty list replaces the rows; an empty or missing one goes
                                // to clearAdapter instead.
                                if (jsonResponse.receivedRequest != null && jsonResponse.receivedRequest.size() > 0) {
                                    alFriendList.clear();
                                    for(int i = 0 ;i < jsonResponse.receivedRequest.size() ; i++)
                                    {
                                        // For each friend with a non-blank image, the database is
                                        // opened and updatePhoto stores that image for the
                                        // friend's userid; the returned count is only logged. A
                                        // SQLException skips that friend and the loop goes on. Any
                                        // other exception leaves the loop for the outer catch, and
                                        // the new rows are then never added.
                                        if(jsonResponse.receivedRequest.get(i).image != null &&
                                                jsonResponse.receivedRequest.get(i).image.trim().length() > 0 )
                                        {
                                            try
                                            {
                                                dbAdapter.open();
                                                int hasRecord = dbAdapter.updatePhoto(jsonResponse.receivedRequest.get(i).userid,jsonResponse.receivedRequest.get(i).image);
                                                Log.e("TAG","Update image status " + hasRecord);
                                            }
                                            catch (SQLException e)
                                            {
                                                e.printStackTrace();
                                            }

                                        }

                                    }
                                    // Rows are added only after the photo loop, so a friend whose
                                    // update hit a SQLException is still listed.
                                    alFriendList.addAll(jsonResponse.receivedRequest);

                                    mAdapter.notifyDataSetChanged();
                                }
                                else
                                {
                                    ((FriendListAdapter)mAdapter).clearAdapter();
                                }

                            }
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a null responseCode or responseMessage ends up here
                        // and is only printed, leaving the shown rows unchanged.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Object object) {
                // On failure the dialog is closed and the error string from ServiceAsync is shown
                // as a toast.
                if(progressDialog != null)
                    progressDialog.dismiss();
                String stError = (String) object;
                CommonUtils.showToast(activity, stError);
            }
        });
        serviceAsync.execute("");
    } else {
            // With no network there is only a toast, with no request and no dialog.
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));

    }

    }
}
