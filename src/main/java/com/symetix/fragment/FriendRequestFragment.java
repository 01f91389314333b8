/*
 * Lists friend requests fetched by POST and filtered by the search text. friendListSeviceCall runs
 * when the view is created, on the editor's search action and on each NotifyFriendRequest event.
 * Its reply replaces friendList in place, and FriendRequestAdapter draws that same list. EventBus
 * registration spans onCreateView to onDestroyView, and currentPage and maxPage follow the reply's
 * pagination block.
 */
package com.symetix.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.R;
import com.symetix.adapter.FriendRequestAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyFriendRequest;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.model.FriendData;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FriendRequestFragment extends Fragment {

    private Activity activity;
    private RecyclerView rvChatList;
    private RecyclerView.LayoutManager mLayoutManager;
    private EditText etTypeName;
    /**
     * maxPage is taken from each reply's maxPageNo, and currentPage goes up by one for each reply
     * that carries pagination.
     */
    private int currentPage =1,maxPage = 10;

    /**
     * Created with the fragment and handed to the adapter, so clear, addAll and
     * notifyDataSetChanged all act on the list the adapter draws.
     */
    private ArrayList<FriendData> friendList = new ArrayList<>();

    private RecyclerView.Adapter adapter;

    public FriendRequestFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend_request1, container, false);
        getViewByID(view);
        initializedControl();

        // A failing register is only printed, and loading goes on.
        try {
            EventBus.getDefault().register(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        friendListSeviceCall();

        etTypeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter, Done or Search reruns the request with the current text; returning false
                // lets the default editor handling run.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE)||(actionId== EditorInfo.IME_ACTION_SEARCH)) {
                    CommonUtils.hideKeyPad(activity);
                    friendListSeviceCall();

                }
                return false;
            }
        });

        return view;
    }

    private void getViewByID(View view) {

        rvChatList = (RecyclerView) view.findViewById(R.id.rvChatList);
        etTypeName = (EditText) view.findViewById(R.id.etTypeName);

    }

    private void initializedControl() {
        mLayoutManager = new LinearLayoutManager(activity);
        rvChatList.setLayoutManager(mLayoutManager);
        adapter = new FriendRequestAdapter(activity,friendList);
        rvChatList.setAdapter(adapter);
    }

    /**
     * No page number is sent, and each result replaces the whole list.
     */
    private void friendListSeviceCall() {

        // User id, api key and language come from stored preferences, and the search text is
        // trimmed.
        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(activity,"user_id");
        userData.api_key = CommonUtils.getPreferencesString(activity,"api_key");
        userData.search = etTypeName.getText().toString().trim();
        userData.language = CommonUtils.getPreferencesString(activity,"language_type");
        // Language "co" in any case sends Europe/Madrid; any other value sends Asia/Kolkata.
        if(userData.language.equalsIgnoreCase("co"))
            userData.timezone = "Europe/Madrid";
        else
            userData.timezone = "Asia/Kolkata";
        Gson gson = new Gson();
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(userData);
        // Without a network only a toast is shown and the list is kept.
        if (CommonUtils.isNetworkAvailable(activity)) {
        CommonUtils.showProgressDialog(activity);
        String url = RequestURL.GET_SENDER_REQUESTLIST;

        ServiceAsync serviceAsync = new ServiceAsync(activity, jsonObject.toString(), url, "POST", new ServiceStatus() {
            @Override
            public void onSuccess(Object object) {
                CommonUtils.disMissProgressDialog(activity);
                String jsonString = (String) object;
                if (jsonString != null) {
                    try {
                        Gson gson = new Gson();
                        JsonResponse jsonResponse = gson.fromJson(jsonString, JsonResponse.class);
                        if (jsonResponse != null) {
                            if (jsonResponse.responseCode.equalsIgnoreCase("200")) {

                                 // A 200 reply with the invalid-key message posts NotifyInvalidKey
                                 // and still goes on to load its rows.
                                 if( jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key)))
                                {
                                    EventBus.getDefault().post(new NotifyInvalidKey(true));
                                }

                                // The result replaces the rows; an empty or missing one clears them.
                                friendList.clear();
                                if (jsonResponse.receivedRequest != null && jsonResponse.receivedRequest.size() > 0) {
                                    friendList.addAll(jsonResponse.receivedRequest);
                                }
                                adapter.notifyDataSetChanged();

                                // Example: maxPageNo "4" sets maxPage to 4, "x" fails to parse and
                                // sets 1, and an empty value keeps the previous one. currentPage
                                // moves up by one whenever pagination is present.
                                if(jsonResponse.pagination != null  )
                                {
                                    if (!TextUtils.isEmpty(jsonResponse.pagination.maxPageNo))
                                    {

                                        try {
                                            maxPage = Integer.parseInt(jsonResponse.pagination.maxPageNo);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                            maxPage = 1;
                                        }
                                    }
                                    currentPage++;
                                }
                            } else {
                                // Non-200 replies show the server message as a toast; an exception
                                // while showing it is only printed.
                                try {
                                    CommonUtils.showToast(activity,jsonResponse.responseMessage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Malformed JSON or a null responseCode or responseMessage lands here and
                        // leaves the list as it was.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Object object) {
                // On failure the dialog is closed with the same helper as on success, and the
                // error text is shown as a toast.
                CommonUtils.disMissProgressDialog(activity);
                String stError = (String) object;
                CommonUtils.showToast(activity, stError);
            }
        });
        serviceAsync.execute("");
    } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));

    }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(NotifyFriendRequest event)
    {
        // The adapter first redraws the current rows. The list is then fetched again if a network
        // is present; friendListSeviceCall checks the network again itself. This handler uses
        // getActivity() rather than the stored activity.
        if(event.isRefresh)
        {
            adapter.notifyDataSetChanged();
            if (CommonUtils.isNetworkAvailable(getActivity())) {
                friendListSeviceCall();
            } else {
                CommonUtils.showToast(getActivity(), getString(R.string.no_network_connection));

            }
        }
    }
}
