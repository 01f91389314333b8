/*
 * Lists the user's past events page by page, filtered by the text in a search box that lives in
 * the host activity's layout. Each request posts the trimmed search text and currentPage to
 * EVENT_LIST, with a page size of 10 and the eventType "pastEvent". A successful page is appended
 * to alEventList and advances currentPage, and the server's totalPages sets maxPage. Typing
 * restarts at page 1 with an empty list. The keyboard's Enter, Done or Search action resends the
 * request. Scrolling near the end loads the next page while maxPage >= currentPage, and onResume
 * requests whatever page currentPage holds.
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
import com.symetix.adapter.PastEventAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.model.EventList;
import com.symetix.model.UserData;
import com.symetix.model.UserList;
import com.symetix.utility.CommonUtils;
import com.symetix.utility.EndlessRecyclerViewScrollListener;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class PastEventFragment extends Fragment {
    private RecyclerView rvPastEvent;
    private Activity activity;
    private Intent intent;
    private ArrayList<EventList> alEventList;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private UserList alUserDetails;
    /**
     * Page number for the next request. It starts at 1, typing resets it to 1, and it rises by one
     * after each successful reply that carries totalPages.
     */
    private int currentPage = 1;
    /**
     * Last page the scroll listener may request. It is 10 until a reply's totalPages replaces it,
     * and 1 if that value is not a number.
     */
    private int maxPage = 10;
    private EditText etTypeName;
    /**
     * Kept so onDestroyView can remove this exact listener instance from the activity's search
     * box.
     */
    private TextWatcher watcher;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_past_event, container, false);
        getViewByID(view);
        initializedControl();
        // Clearing the box before the watcher is attached means this reset does not itself send a
        // request.
        etTypeName.setText("");
        // The search box outlives this view, so the watcher is removed in onDestroyView.
        etTypeName.addTextChangedListener(watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change starts again from page 1 with an empty list and sends a request
                // with the current text. It then sets an adapter built with the search text over
                // the same, now empty, alEventList.
                currentPage = 1;
                alEventList.clear();
                callPastEventListService();
                rvPastEvent.setAdapter(mAdapter = new PastEventAdapter(activity, alEventList, etTypeName.getText().toString().trim()));
                CommonUtils.disMissMyProgressDialog();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etTypeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter, Done or Search hides the keyboard and resends with the current search
                // text and page. Returning false lets the editor's default action handling run as
                // well.
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    CommonUtils.hideKeyPad(activity);
                    callPastEventListService();
                }
                return false;
            }

        });
        rvPastEvent.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // For example, with totalPages "3", successful replies move currentPage from 1 to
                // 2 to 3 to 4. After page 3 the check 3 >= 4 fails, so further scrolling sends
                // nothing.
                if (maxPage >= currentPage) {
                    callPastEventListService();
                }
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the activity's search box would keep calling this fragment's watcher after
        // this view is destroyed.
        etTypeName.removeTextChangedListener(watcher);
    }

    private void getViewByID(View v) {
        rvPastEvent = (RecyclerView) v.findViewById(R.id.rvPastEvent);
        // The search field is looked up in the activity rather than in the inflated view. It must
        // exist in the host layout, or setTypeface fails with a NullPointerException.
        etTypeName = (EditText) activity.findViewById(R.id.etTypeName);
        etTypeName.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    private void initializedControl() {
        alEventList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(activity);
        rvPastEvent.setLayoutManager(mLayoutManager);
        // The first adapter gets an empty search string. Typing or the first page of a reply swaps
        // in one built with the current text.
        mAdapter = new PastEventAdapter(activity, alEventList, "");
        rvPastEvent.setAdapter(mAdapter);
    }

    private void callPastEventListService() {
        UserData request = new UserData();
        request.userid = CommonUtils.getPreferencesString(activity, "user_id");
        request.searchText = etTypeName.getText().toString().trim();
        // The page sent is currentPage as it stands; only a successful reply with totalPages moves
        // it forward.
        request.pageNo = String.valueOf(currentPage);
        request.pageSize = "10";
        request.eventType = "pastEvent";
        request.language = CommonUtils.getPreferencesString(activity, "language_type");
        // Same rule as the notification list: "co" in any letter case selects Europe/Madrid, and
        // anything else selects Asia/Kolkata.
        if (request.language.equalsIgnoreCase("co")) {
            request.timezone = "Europe/Madrid";
        } else {
            request.timezone = "Asia/Kolkata";
        }
        request.api_key = CommonUtils.getPreferencesString(activity, "api_key");
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(request);
        if (CommonUtils.isNetworkAvailable(activity)) {
            CommonUtils.showProgressDialog(activity);
            String url = RequestURL.EVENT_LIST;
            CommonUtils.printLog("", "________________Request url___________" + url);
            new ServiceAsync(activity, jsObj.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {
                    CommonUtils.disMissMyProgressDialog();
                    String data = (String) result;
                    if (data != null) {
                        try {
                            Gson gson = new Gson();
                            JsonResponse response = gson.fromJson(data, JsonResponse.class);
                            if (response != null) {
                                if (response.responseCode.equalsIgnoreCase("200")) {
                                    // A 200 reply carrying the invalid-key message is posted as
                                    // NotifyInvalidKey, and its events are still handled below.
                                    if(response.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))){
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }
                                    if (response.eventList != null && response.eventList.size() > 0) {
                                        // Rows are appended and never cleared here, so each page
                                        // extends the existing list. A searching adapter keeps the
                                        // rows it was built over, so the first page gets a new one.
                                        alEventList.addAll(response.eventList);
                                        if (currentPage == 1) {
                                            rvPastEvent.setAdapter(mAdapter = new PastEventAdapter(activity, alEventList, etTypeName.getText().toString().trim()));
                                        }
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // userDetails is replaced only when present, so a reply
                                    // without it keeps the earlier value.
                                    if (response.userDetails != null) {
                                        alUserDetails = response.userDetails;
                                    }
                                    // currentPage advances only when totalPages is present, so a
                                    // reply without it makes the next request ask for the same
                                    // page again. An empty string keeps the old maxPage but still
                                    // advances the page.
                                    if (response.totalPages != null) {
                                        if (!TextUtils.isEmpty(response.totalPages)) {
                                            try {
                                                maxPage = Integer.parseInt(response.totalPages);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                                // A value such as "abc" sets maxPage to 1, so once
                                                // page 1 has loaded, scrolling requests no more
                                                // pages.
                                                maxPage = 1;
                                            }
                                        }
                                        currentPage++;
                                    }
                                } else {
                                    try {
                                        CommonUtils.showToast(activity, response.responseMessage);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Bad JSON or a null responseCode or responseMessage is only logged,
                            // and neither the list nor the page counters change.
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(Object result) {
                    CommonUtils.disMissMyProgressDialog();
                    String data = (String) result;
                    // On failure the callback's result string is shown as a toast.
                    CommonUtils.showToast(activity, data);
                }
            }).execute("");
        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one right after onCreateView, and uses
        // whatever page currentPage holds. Rows from that reply are appended to those already
        // shown.
        callPastEventListService();
    }
}
