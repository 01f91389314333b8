/*
 * Shows the user's followers in a paged, searchable list loaded from a POST service. A search box
 * in the host activity drives it. Typing resets to page 1 and refetches, and the editor action
 * refetches the current page. Scrolling near the end fetches the next page while currentPage has
 * not passed maxPage. callFollowerFollowingList is the single request path; its reply appends rows
 * to arlFollowerList, installs a fresh FollowersAdapter filtered by the current text, and updates
 * currentPage and maxPage from totalPages.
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
import com.symetix.adapter.FollowersAdapter;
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

public class FollowersFragment extends Fragment {

    /**
     * Set in onAttach only when the context is an Activity. Every view lookup, preference read,
     * dialog and adapter here uses it, so it must be set before onCreateView runs.
     */
    private Activity activity;
    private Intent intent;
    private RecyclerView rvFollowering;
    private LinearLayoutManager mLayoutManager;
    private ArrayList<UserList> arlFollowerList;
    private RecyclerView.Adapter mAdapter;
    private EditText etTypeName;
    private TextWatcher watcher;
    /**
     * currentPage is the next page to request and starts at 1. maxPage caps endless-scroll loading
     * until a reply's totalPages replaces the starting 10.
     */
    private int currentPage =1,maxPage = 10;

    public FollowersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity)
            this.activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_following, container, false);
        getViewByID(view);
        initializedControl();

        // Cleared before the watcher below is attached, so this reset does not send a request of
        // its own; the load at the end of onCreateView fetches the first page.
        etTypeName.setText("");

        // The search box outlives this view, so the watcher is removed in onDestroyView.
        etTypeName.addTextChangedListener(watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change starts again from page 1 with an empty list, sends a request
                // with the text, then installs a new adapter over the same list. The reply
                // installs another one that filters the rows it brought.
                currentPage = 1;
                arlFollowerList.clear();
                callFollowerFollowingList();
                rvFollowering.setAdapter(new FollowersAdapter(activity,arlFollowerList,FollowersFragment.this,etTypeName.getText().toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        etTypeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on a hardware Enter key or the keyboard's Done or Search action. The
                // current page is requested without clearing the list or resetting currentPage.
                // Returning false leaves the event unconsumed, so the default editor action still
                // runs.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                        || (actionId == EditorInfo.IME_ACTION_DONE) ||(actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    CommonUtils.hideKeyPad(activity);
                    callFollowerFollowingList();

                }
                return false;
            }
        });

        // onLoadMore ignores its page argument and uses currentPage instead. Example: if a reply
        // says totalPages is 3, pages 1 to 3 are fetched in turn; after page 3 currentPage becomes
        // 4, the check 3 >= 4 fails, and further scrolling loads nothing.
        rvFollowering.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (maxPage >= currentPage) {
                    callFollowerFollowingList();
                }
            }
        });

        // Initial load of page 1 with the just-cleared search text.
        callFollowerFollowingList();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        etTypeName.removeTextChangedListener(watcher);
    }

    private void getViewByID(View view) {

        rvFollowering = (RecyclerView) view.findViewById(R.id.rvFollowering);
        // The search box is looked up in the activity's layout, not in this fragment's view, so
        // the host activity must contain etTypeName.
        etTypeName = (EditText) activity.findViewById(R.id.etTypeName);
        etTypeName.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    private void initializedControl() {

        arlFollowerList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(activity);
        rvFollowering.setLayoutManager(mLayoutManager);
        // Starts with an empty filter; later replies swap in adapters built over this same list.
        mAdapter = new FollowersAdapter(activity, arlFollowerList,this,"");
        rvFollowering.setAdapter(mAdapter);
    }

    /**
     * Builds the request from stored preferences and the search text and posts it as JSON. Only
     * the reply handler adds rows or moves currentPage, so two calls made before a reply arrives
     * send the same page number.
     */
    private void callFollowerFollowingList() {
         UserData userData = new UserData();
         userData.userid = CommonUtils.getPreferencesString(activity,"user_id");
         userData.searchText = etTypeName.getText().toString().trim();
         userData.pageNo = String.valueOf(currentPage);
         // Page size is fixed at 10 rows, and followType "follower" picks which side of the
         // relation the service returns.
         userData.pageSize = "10";
         userData.followType = "follower";
         userData.language = CommonUtils.getPreferencesString(activity,"language_type");

        // Language "co" in any case sends the Europe/Madrid time zone; every other language sends
        // Asia/Kolkata.
        if( userData.language.equalsIgnoreCase("co"))
            userData.timezone = "Europe/Madrid";
        else
            userData.timezone = "Asia/Kolkata";

        userData.api_key = CommonUtils.getPreferencesString(activity,"api_key");

        Gson gson = new Gson();
        // Gson turns UserData's fields into a JsonObject, whose string form becomes the POST body.
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(userData);


        // Without a network only a toast is shown and no state changes.
        if (CommonUtils.isNetworkAvailable(activity)) {
            CommonUtils.showProgressDialog(activity);
            String url = RequestURL.GET_FOLLOWER_FOLLOWING_LIST;

            ServiceAsync serviceAsync = new ServiceAsync(activity, jsonObject.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object object) {
                    CommonUtils.disMissMyProgressDialog();
                    String jsonString = (String) object;
                    // Malformed JSON or a null responseCode or responseMessage throws into the
                    // catch at the end, which only prints the trace and leaves the list and page
                    // counters unchanged.
                    if (jsonString != null) {
                        try {
                            Gson gson = new Gson();
                            JsonResponse jsonResponse = gson.fromJson(jsonString, JsonResponse.class);
                            if (jsonResponse != null) {
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {

                                     // A 200 reply whose message matches the invalid-key text
                                     // posts NotifyInvalidKey to other subscribers, and processing
                                     // still goes on with any rows it carries.
                                     if( jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key)))
                                    {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }

                                    if(jsonResponse.userList != null && jsonResponse.userList.size() > 0) {
                                        // Rows are appended and the list is never cleared here, so
                                        // pages accumulate. An adapter filters its list when made,
                                        // so a new one for the current text replaces the shown one.
                                        arlFollowerList.addAll(jsonResponse.userList);
                                        rvFollowering.swapAdapter(mAdapter = new FollowersAdapter(activity, arlFollowerList, FollowersFragment.this, etTypeName.getText().toString().trim()), false);
                                    }

                                    if(jsonResponse.totalPages != null  )
                                    {
                                        // A non-numeric totalPages such as "abc" sets maxPage to
                                        // 1, so scrolling stops after page 1. An empty value keeps
                                        // the previous maxPage.
                                        if (!TextUtils.isEmpty(jsonResponse.totalPages))
                                        {

                                            try {
                                                maxPage = Integer.parseInt(jsonResponse.totalPages);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                                maxPage = 1;
                                            }
                                        }
                                        // currentPage advances whenever totalPages is present,
                                        // even if empty or the page held no rows. When the field
                                        // is absent, the next load asks for the same page again.
                                        currentPage++;
                                    }
                                } else {
                                    // Non-200 replies show the server message as a toast; an
                                    // exception while showing it is only printed.
                                    try {
                                        CommonUtils.showToast(activity,jsonResponse.responseMessage);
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
                public void onFailed(Object object) {
                    // The error text handed back by ServiceAsync is shown, and the page counters
                    // stay where they were.
                    CommonUtils.disMissMyProgressDialog();
                    String stError = (String) object;
                    CommonUtils.showToast(activity, stError);
                }
            });
            serviceAsync.execute("");
        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));

        }

    }
}
