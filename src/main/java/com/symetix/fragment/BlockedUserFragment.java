/*
 * Lists the users the current user has blocked, filtered by typed text and loaded page by page
 * from GET_BLOCK_USER_lIST through ServiceAsync. onCreateView sends page 1, then a scroll listener
 * loads more pages while currentPage is at most maxPage, a text watcher restarts from page 1 on
 * every edit, and the search key sends another request. Each "200" reply appends rows to userList,
 * swaps in a new BlockedUserAdapter built with the current text, and, when pagination is present,
 * takes maxPage from it and advances currentPage. Each adapter is also given this fragment.
 */
package com.symetix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.symetix.activity.HomeActivity;
import com.symetix.adapter.BlockedUserAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.model.UserData;
import com.symetix.model.UserList;
import com.symetix.utility.CommonUtils;
import com.symetix.utility.EndlessRecyclerViewScrollListener;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class BlockedUserFragment extends Fragment {

    /**
     * Set in onAttach only for an Activity context; used for the network check, dialogs and
     * toasts.
     */
    private Activity activity;
    private EditText etTypeName;
    private TextView tvHeader, tvNext, tvBack;
    /**
     * Set from getActivity in onCreateView and used for the preference reads in callBlockListApi.
     */
    private Context context;
    private RecyclerView rvBlockedUsers;
    private RecyclerView.Adapter mAdapter;
    /**
     * Assigned twice: getViewByID sets a first manager, and initializedControl replaces it; the
     * scroll listener casts whichever is held to LinearLayoutManager.
     */
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Rows shared with every adapter made here; emptied on each edit and extended by each page.
     */
    private ArrayList<UserList> userList;
    UserData jsonRequest;
    JsonResponse jsonResponse;
    /**
     * Page number of the next request; raised only when a "200" reply carries pagination.
     */
    private int currentPage = 1;
    /**
     * Initial limit for scroll loads, overwritten by the server's maxPageNo once a page arrives.
     */
    private int maxPage = 10;
    private Intent intent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blocked_users, container, false);
        // context must be set before getViewByID, which builds the first layout manager from it.
        context = getActivity();
        getViewByID(view);
        fontStyleControl();
        // initializedControl runs after getViewByID so it can replace the layout manager and bind
        // a first adapter with no filter text.
        initializedControl();
        // Offline, an alert appears and nothing is sent; callBlockListApi also checks the network
        // on its own.
        if (CommonUtils.isOnline(activity)) {
            callBlockListApi();
        } else {
            CommonUtils.showAlertWithPositiveButton("Please connect to internet", activity);
        }

        // By now mLayoutManager is the LinearLayoutManager from initializedControl. Example: once
        // the server sets maxPage to 3, pages 1 to 3 load on scroll and requests stop when
        // currentPage becomes 4.
        rvBlockedUsers.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (maxPage >= currentPage) {
                    callBlockListApi();
                }
            }
        });

        etTypeName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke starts again from page 1 with an empty list and sends a request
                // with the current text.
                currentPage = 1;
                // The list is emptied before the request, so the reply for the new text fills it
                // from page 1.
                userList.clear();
                callBlockListApi();
                // Right after the request is sent, an adapter with the new text and the emptied
                // list is bound, so the list shows empty until the reply swaps in a filled one.
                rvBlockedUsers.setAdapter(new BlockedUserAdapter(activity, userList, BlockedUserFragment.this, etTypeName.getText().toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etTypeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Enter key, or a Done or Search action, counts as submitting.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    // Hide soft keyboard
                    CommonUtils.hideKeyPad(activity);
                    //Service Call
                    callBlockListApi();
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        return view;
    }

    private void getViewByID(View view) {
        rvBlockedUsers = (RecyclerView) view.findViewById(R.id.rvBlockedUsers);
        etTypeName = (EditText) view.findViewById(R.id.etTypeName);
        tvHeader = (TextView) view.findViewById(R.id.tvHeader);

        tvNext = (TextView) view.findViewById(R.id.tvNext);
        tvBack = (TextView) view.findViewById(R.id.tvBack);
        tvBack.setVisibility(View.VISIBLE);
        mLayoutManager = new LinearLayoutManager(context);
        rvBlockedUsers.setLayoutManager(mLayoutManager);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.menu_icon, 0, 0, 0);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyPad(getActivity());
                ((HomeActivity) getActivity()).openDrawer();
            }
        });
        tvNext.setVisibility(View.INVISIBLE);
        tvHeader.setText(R.string.blocked_users);

    }

    private void initializedControl() {
        userList = new ArrayList<UserList>();
        mLayoutManager = new LinearLayoutManager(activity);
        rvBlockedUsers.setLayoutManager(mLayoutManager);
        // The first adapter gets an empty filter text and the still-empty list.
        mAdapter = new BlockedUserAdapter(activity, userList, this, "");
        rvBlockedUsers.setAdapter(mAdapter);
    }

    private void fontStyleControl() {
        etTypeName.setTypeface(CommonUtils.setFontRegularText(activity));//Set font style
        tvHeader.setTypeface(CommonUtils.setFontRegularText(activity));
    }


    private void callBlockListApi() {
        //Service call
        UserData jsonRequest = new UserData();
        jsonRequest.userid = CommonUtils.getPreferencesString(context, "user_id");
        // The trimmed filter text goes out as searchText, with the page number as a string.
        jsonRequest.searchText = etTypeName.getText().toString().trim();
        jsonRequest.pageNo = String.valueOf(currentPage);
        jsonRequest.language = CommonUtils.getPreferencesString(context, "language_type");
        jsonRequest.api_key = CommonUtils.getPreferencesString(context, "api_key");
        // Each request asks for 10 rows per page.
        jsonRequest.pageSize="10";
        // "co" in any case gives Europe/Madrid; every other language gives Asia/Kolkata.
        if(jsonRequest.language.equalsIgnoreCase("co"))
            jsonRequest.timezone="Europe/Madrid";
        else
            jsonRequest.timezone="Asia/Kolkata";

        JsonObject gsonObject = (JsonObject) new Gson().toJsonTree(jsonRequest);

        if (CommonUtils.isNetworkAvailable(activity)) {
            // Opened only when the network is up; onSuccess and onFailed both close it.
            CommonUtils.showProgressDialog(activity);
            String url = RequestURL.GET_BLOCK_USER_lIST;
            new ServiceAsync(activity, gsonObject.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object response) {
                    // The dialog is closed first so that every later branch, including a parse
                    // error, leaves it closed.
                    CommonUtils.disMissProgressDialog(activity);
                    String result = (String) response;
                    if (result != null) {
                        JsonResponse jsonResponse;
                        try {
                            jsonResponse = new Gson().fromJson(result, JsonResponse.class);
                            if (jsonResponse != null) {
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    // A matching invalid-key message is posted as
                                    // NotifyInvalidKey(true) on the default EventBus.
                                    if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key)))
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));

                                    if(jsonResponse.user_list != null && jsonResponse.user_list.size() > 0)
                                        userList.addAll(jsonResponse.user_list);
                                    // This runs on every "200" response, even when no rows
                                    // arrived. An adapter filters its list when made, so a new one
                                    // for the current text replaces the shown one.
                                    rvBlockedUsers.swapAdapter(mAdapter = new BlockedUserAdapter(activity, userList, BlockedUserFragment.this, etTypeName.getText().toString().trim()), false);
                                    // Example: maxPageNo "3" sets maxPage to 3, a non-numeric
                                    // value sets 1, and an empty one keeps the previous limit.
                                    // With no pagination object, currentPage stays the same, so
                                    // the next request asks for the same page again.
                                    if(jsonResponse.pagination != null) {
                                        if (!TextUtils.isEmpty(jsonResponse.pagination.maxPageNo)) {
                                            try {
                                                maxPage = Integer.parseInt(jsonResponse.pagination.maxPageNo);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                                maxPage = 1;
                                            }
                                        }
                                        currentPage++;
                                    }
                                }else {
                                    // For a body code other than "200", the server message is
                                    // shown; any exception from showing it is caught and printed.
                                    try {
                                        CommonUtils.showToast(activity, jsonResponse.responseMessage);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A malformed reply is only printed; the list and page state stay as
                            // they were.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(Object response) {
                    CommonUtils.disMissProgressDialog(activity);
                    // The failure object is cast to String and shown as a toast; currentPage is
                    // unchanged.
                    String responseError = (String) response;
                    CommonUtils.showToast(activity,responseError);
                }
            }).execute("");
        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }
    }

}
