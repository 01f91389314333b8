/*
 * Shows the upcoming events of the user stored under user_id as a paged, searchable list. Each
 * request posts the search-box text, the page number and a fixed page size of 10 to the event list
 * service. Events from each successful response are appended to one shared list, which every
 * adapter instance displays. The search box belongs to the hosting activity: typing restarts at
 * page 1 with an emptied list, while the keyboard's done, search or Enter key, scrolling to the
 * end and resuming the fragment each request currentPage. currentPage and maxPage carry paging
 * state between responses. onAttach must set activity before onCreateView runs, since the view
 * lookup and every request use it.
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
import com.symetix.adapter.UpcomingEventAdapter;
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

/**
 * @purpose created "UpcomingEventFragment" screen which have all upcoming event details
 */

public class UpcomingEventFragment extends Fragment {

    /**
     * Adapter currently set on rvPastEvent; it is replaced on each keystroke and on each
     * first-page response, always over the same alEventList.
     */
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView rvPastEvent;
    private Activity activity;
    private UserList alUserDetails;
    private Intent intent;
    private ArrayList<EventList> alEventList;
    private EditText etTypeName;
    private TextWatcher watcher;
    /**
     * 1-based number of the next page to request; reset to 1 on each keystroke and advanced after
     * each successful response that carries totalPages.
     */
    private int currentPage = 1;
    /**
     * Highest page that scrolling may request; it starts at 10 and is replaced by the response's
     * totalPages.
     */
    private int maxPage = 10;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null when the context is not an Activity, yet the view lookup and every
        // request depend on it.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the past-event layout, whose list has the id rvPastEvent.
        View rootView = inflater.inflate(R.layout.fragment_past_event, container, false);
        getViewByID(rootView);
        initializedControl();
        try {
            // The box is cleared before the watcher is attached, so this reset sends no request;
            // the first request comes from onResume.
            etTypeName.setText("");
            // The search box outlives this view, so the watcher is removed in onDestroyView.
            etTypeName.addTextChangedListener(watcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Each keystroke starts again from page 1 with an empty list and requests it
                    // with the current search text; the result is added asynchronously.
                    currentPage = 1;
                    alEventList.clear();
                    callUpcomingEventListService();
                    // The new adapter shares alEventList and shows it empty until the response
                    // arrives. It is given the trimmed search text.
                    rvPastEvent.setAdapter(mAdapter = new UpcomingEventAdapter(activity, alEventList, UpcomingEventFragment.this, etTypeName.getText().toString().trim()));
                    // Closes at once the progress dialog the request just opened; the request
                    // itself keeps running, and its response still fills alEventList.
                    CommonUtils.disMissMyProgressDialog();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            etTypeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // && binds tighter than ||, so either a non-null Enter key event or a done or
                    // search IME action triggers the request.
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                            || actionId == EditorInfo.IME_ACTION_DONE
                            || actionId == EditorInfo.IME_ACTION_SEARCH) {
                        CommonUtils.hideKeyPad(activity);
                        // The page number is not reset here, so this requests currentPage with the
                        // current search text and appends the result to the rows already shown.
                        callUpcomingEventListService();
                    }
                    // Returning false leaves the action unconsumed, so the editor's default
                    // handling still runs.
                    return false;
                }
            });
            rvPastEvent.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // For example, after the server reports totalPages "3", pages 2 and 3 load on
                    // scrolling; currentPage then becomes 4, and 3 >= 4 stops further requests.
                    if (maxPage >= currentPage) {
                        callUpcomingEventListService();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        etTypeName.removeTextChangedListener(watcher);
    }

    /**
     * Call upcoming event list webservice and set data
     */
    private void callUpcomingEventListService() {
        UserData userData = new UserData();
        // Each field of userData becomes a property of the JSON request body built below.
        userData.userid = CommonUtils.getPreferencesString(activity, "user_id");
        userData.searchText = etTypeName.getText().toString().trim();
        userData.pageNo = String.valueOf(currentPage);
        userData.pageSize = "10";
        userData.eventType = "upcomingEvent";
        userData.language = CommonUtils.getPreferencesString(activity, "language_type");
        // Language code "co" sends the Europe/Madrid timezone; any other code sends Asia/Kolkata.
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        userData.api_key = CommonUtils.getPreferencesString(activity, "api_key");
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(userData);

        // When offline, only a toast is shown: no request is sent and currentPage stays as it was.
        if (CommonUtils.isNetworkAvailable(activity)) {
            CommonUtils.showProgressDialog(activity);
            String URL = RequestURL.EVENT_LIST;
            CommonUtils.printLog("", "________________Request url___________" + URL);
            ServiceAsync serviceAsync = new ServiceAsync(activity, jsObj.toString(), URL, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {
                    CommonUtils.disMissMyProgressDialog();
                    String jsonString = (String) result;
                    if (jsonString != null) {
                        try {
                            JsonResponse jsonResponse = new Gson().fromJson(jsonString, JsonResponse.class);
                            if (jsonResponse != null) {
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {

                                    // A 200 response whose message matches the invalid-key string
                                    // posts NotifyInvalidKey on the default EventBus; its events
                                    // are still processed below.
                                    if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }

                                    // A null or empty list leaves the rows unchanged, but the
                                    // adapter is still notified. A searching adapter keeps the rows
                                    // it was built over, so the first page gets a new one.
                                    if ((jsonResponse.eventList != null) && (jsonResponse.eventList.size() > 0)) {
                                        alEventList.addAll(jsonResponse.eventList);
                                        if (currentPage == 1) {
                                            rvPastEvent.setAdapter(mAdapter = new UpcomingEventAdapter(activity, alEventList, UpcomingEventFragment.this, etTypeName.getText().toString().trim()));
                                        }
                                    }
                                    mAdapter.notifyDataSetChanged();
                                    if (jsonResponse.userDetails != null) {
                                        alUserDetails = jsonResponse.userDetails;
                                    }
                                    // For example, totalPages "5" on page 1 sets maxPage to 5 and
                                    // currentPage to 2. A non-numeric value sets maxPage to 1, and
                                    // currentPage still advances to 2, so scrolling requests
                                    // nothing more.
                                    if (jsonResponse.totalPages != null) {
                                        if (!TextUtils.isEmpty(jsonResponse.totalPages)) {
                                            try {
                                                maxPage = Integer.parseInt(jsonResponse.totalPages);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                                maxPage = 1;
                                            }
                                        }
                                        currentPage++;
                                    }

                                } else {
                                    // Any other response code shows the server's message as a
                                    // toast and leaves the list and paging state unchanged.
                                    try {
                                        CommonUtils.showToast(activity, jsonResponse.responseMessage);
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
                public void onFailed(Object result) {
                    // A failed request closes the dialog and shows the failure text as a toast;
                    // paging state is unchanged.
                    CommonUtils.disMissMyProgressDialog();
                    String message = (String) result;
                    CommonUtils.showToast(activity, message);
                }
            });
            serviceAsync.execute("");
        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }
    }

    /**
     * Get references to the views
     *
     * @param rootView
     */
    private void getViewByID(View rootView) {
        rvPastEvent = (RecyclerView) rootView.findViewById(R.id.rvPastEvent);
        // The search box is looked up in the hosting activity, not in rootView, so it must exist
        // in the activity's layout, and activity must already be set.
        etTypeName = (EditText) activity.findViewById(R.id.etTypeName);
        etTypeName.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    /**
     * Call/Initialized and set value to the control
     */
    private void initializedControl() {
        // The list is created once per view and afterwards only cleared or appended to, so every
        // adapter built later shares this instance.
        alEventList = new ArrayList<EventList>();
        alUserDetails = new UserList();
        mLayoutManager = new LinearLayoutManager(activity);
        rvPastEvent.setLayoutManager(mLayoutManager);
        mAdapter = new UpcomingEventAdapter(activity, alEventList, UpcomingEventFragment.this, "");
        rvPastEvent.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume requests currentPage; once an earlier response has advanced it, this fetches
        // the following page and appends it rather than reloading page 1.
        callUpcomingEventListService();
    }
}
