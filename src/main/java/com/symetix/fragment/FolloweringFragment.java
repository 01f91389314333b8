/*
 * Shows a paged, searchable list of users with follow type "following", using a search field that
 * belongs to the hosting activity. Every text change resets to page 1, clears the list and
 * requests again; the keyboard's enter, done or search key and the endless-scroll listener request
 * the next page. An accepted response appends its users to arlFollowingList, swaps in a new
 * FollowingAdapter built with the current search text, sets maxPage from totalPages and advances
 * currentPage. The text watcher is added when the view is created and removed in onDestroyView.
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
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.symetix.R;
import com.symetix.adapter.FollowingAdapter;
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

public class FolloweringFragment extends Fragment {
    private Activity activity;
    private Context context;
    private EditText etTypeName;
    private TextWatcher watcher;
    private RecyclerView rvFollowering;
    private Intent intent;
    /**
     * Holds every page loaded for the current search text; only onTextChanged clears it.
     */
    private ArrayList<UserList> arlFollowingList;
    private LinearLayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;

    /**
     * currentPage is the next page to request; maxPage is 10 only until a response supplies
     * totalPages.
     */
    private int currentPage = 1, maxPage = 10;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_following, container, false);
        this.context = getActivity();
        getViewByID(v);
        initializedControl();
        // The field is cleared before the watcher is attached, so this reset does not fire a
        // request, and text left from an earlier view is dropped.
        etTypeName.setText("");
        // The search box outlives this view, so the watcher is removed in onDestroyView.
        etTypeName.addTextChangedListener(watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A new text starts again from page 1 with an empty list.
                currentPage = 1;
                arlFollowingList.clear();
                callFollowerFollowingList();
                // An adapter over the emptied list is set at once, so the old results disappear
                // before the response arrives.
                rvFollowering.setAdapter(new FollowingAdapter(activity, arlFollowingList,
                        FolloweringFragment.this, etTypeName.getText().toString().trim()));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        etTypeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this fires for an enter key event or for the done
                // or search action; it uses the current currentPage, so after a loaded page it
                // asks for the next page of the same search, not page 1.
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    CommonUtils.hideKeyPad(activity);
                    callFollowerFollowingList();
                }
                // Returning false leaves the keyboard's own handling of the action in place.
                return false;
            }
        });
        rvFollowering.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Example with page size 10: totalPages "2" sets maxPage to 2, so scrolling loads
                // page 2, after which currentPage is 3 and loading stops.
                if (maxPage >= currentPage) {
                    callFollowerFollowingList();
                }
            }
        });
        // Initial request for page 1 with an empty search text.
        callFollowerFollowingList();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        etTypeName.removeTextChangedListener(watcher);
    }

    private void getViewByID(View view) {
        rvFollowering = (RecyclerView) view.findViewById(R.id.rvFollowering);
        // The search field lives in the hosting activity's layout
        etTypeName = (EditText) activity.findViewById(R.id.etTypeName);
        etTypeName.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    private void initializedControl() {
        arlFollowingList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(activity);
        rvFollowering.setLayoutManager(mLayoutManager);
        // The first adapter gets an empty search text.
        mAdapter = new FollowingAdapter(activity, arlFollowingList, FolloweringFragment.this, "");
        rvFollowering.setAdapter(mAdapter);
    }

    /**
     * Builds the request from the user id, the trimmed search text and currentPage, and appends
     * the reply to the list.
     */
    private void callFollowerFollowingList() {
        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(activity, "user_id");
        userData.searchText = etTypeName.getText().toString().trim();
        userData.pageNo = String.valueOf(currentPage);
        userData.pageSize = "10";
        userData.followType = "following";
        userData.language = CommonUtils.getPreferencesString(activity, "language_type");
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        userData.api_key = CommonUtils.getPreferencesString(activity, "api_key");
        Gson gson = new Gson();
        JsonElement element = gson.toJsonTree(userData);
        JsonObject jsonObject = element.getAsJsonObject();

        // Offline, only a toast is shown; nothing is requested and currentPage is not advanced.
        if (CommonUtils.isNetworkAvailable(activity)) {
            CommonUtils.showProgressDialog(activity);
            String url = RequestURL.GET_FOLLOWER_FOLLOWING_LIST;
            CommonUtils.printLog("", "________________Request url___________" + url);
            ServiceAsync task = new ServiceAsync(activity, jsonObject.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object str) {
                    CommonUtils.disMissMyProgressDialog();
                    String response = (String) str;
                    if (response != null) {
                        try {
                            Gson gson = new Gson();
                            JsonResponse resp = gson.fromJson(response, JsonResponse.class);
                            if (resp != null) {
                                // A non-200 code shows the server message and leaves the list and
                                // the page counter unchanged.
                                if (resp.responseCode.equalsIgnoreCase("200")) {
                                    if (resp.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }
                                    if (resp.userList != null) {
                                        if (resp.userList.size() > 0) {
                                            // Results are appended, never replaced; a fresh page 1
                                            // depends on the clear done in onTextChanged.
                                            arlFollowingList.addAll(resp.userList);
                                            // An adapter filters its list when made, so a new one
                                            // for the current text replaces the shown one.
                                            rvFollowering.swapAdapter(mAdapter = new FollowingAdapter(activity, arlFollowingList,
                                                    FolloweringFragment.this, etTypeName.getText().toString().trim()), false);
                                        }
                                    }
                                    // currentPage advances only when totalPages is present;
                                    // without it the next request repeats the same page.
                                    if (resp.totalPages != null) {
                                        if (!TextUtils.isEmpty(resp.totalPages)) {
                                            try {
                                                maxPage = Integer.parseInt(resp.totalPages);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                                // An unreadable total caps paging at page 1.
                                                maxPage = 1;
                                            }
                                        }
                                        currentPage++;
                                    }
                                } else {
                                    try {
                                        CommonUtils.showToast(activity, resp.responseMessage);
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
                public void onFailed(Object errResponse) {
                    CommonUtils.disMissMyProgressDialog();
                    String error = (String) errResponse;
                    CommonUtils.showToast(activity, error);
                }
            });
            task.execute("");
        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }
    }
}
