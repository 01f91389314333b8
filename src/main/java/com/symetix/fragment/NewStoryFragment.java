/*
 * Shows the new-story feed in a RecyclerView. It calls the post-list endpoint with postType
 * "newStory" and displays rows read back from the local database. onCreateView loads cached
 * "NEWPOST" rows when present. When online, it requests ads and the first page and adds an
 * endless-scroll listener bounded by maxPage. Each successful page is appended to alPostList,
 * tagged, stored, and the adapter is then rebuilt from the database. Ads are collected and trigger
 * a redraw, but nothing here copies their fields into posts.
 */
package com.symetix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.symetix.R;
import com.symetix.adapter.WallAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.localDB.DBAdapter;
import com.symetix.model.PostList;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.utility.EndlessRecyclerViewScrollListener;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class NewStoryFragment extends Fragment {

    private Activity activity;
    private RecyclerView rvWall;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Accumulates every page received; the whole list is tagged and written to the database on
     * each response.
     */
    private List<PostList> alPostList;

    private ArrayList<PostList> alAdvertisementList;
    private Calendar currentDate;
    private int day;
    private int month;
    private int year;
    private Intent intent;
    /**
     * Once true, post requests skip the progress dialog. It is set when cached rows exist or after
     * a "200" response.
     */
    private boolean isFirst;
    DBAdapter dbAdapter;
    /**
     * Rows read from the database for display; they are replaced after each stored page.
     */
    private List<PostList> allPostList;
    /**
     * Next page to request. It advances only when a response includes totalPages.
     */
    private int currentPage = 1;
    /**
     * Bound for the scroll listener; 20 until the server reports totalPages, 1 if that value is
     * not numeric.
     */
    private int maxPage = 20;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wall, container, false);
        getViewByID(view);
        initializedControl();

        // The outer catch means a database failure leaves the list blank with no adapter, while
        // the network requests below still run.
        try {
            dbAdapter.open();
            if (dbAdapter.checkWallPostDataStatus()) {
                isFirst = true;
                try {
                    // On SQLException, allPostList stays the empty list from initializedControl
                    // and an empty adapter is attached.
                    allPostList = dbAdapter.getAllPostList("NEWPOST");
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                mAdapter = new WallAdapter(activity, allPostList, "");
                rvWall.setAdapter(mAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Connectivity is checked separately for each step. Offline, two toasts appear and no
        // scroll listener is registered.
        if (CommonUtils.isOnline(activity)) {
            callAdvertisemntListService();
        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }

        if (CommonUtils.isOnline(activity)) {
            callMyPostService();
        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }

        if(CommonUtils.isOnline(activity)){
            rvWall.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // Example: with totalPages "2", pages 1 and 2 are requested; currentPage then
                    // reaches 3 and scrolling sends nothing more.
                    if (maxPage >= currentPage) {
                        if (CommonUtils.isOnline(activity))
                            callMyPostService();
                    }
                }
            });
        }
        return view;
    }

    private void getViewByID(View view) {
        rvWall = (RecyclerView) view.findViewById(R.id.rvWall);
    }

    /**
     * Uses rvWall, so it must follow getViewByID. It creates empty lists, a DBAdapter and a layout
     * manager attached to the view.
     */
    private void initializedControl() {
        alPostList = new ArrayList<>();
        alAdvertisementList = new ArrayList<>();
        allPostList = new ArrayList<>();
        dbAdapter = new DBAdapter(activity);

        mLayoutManager = new LinearLayoutManager(activity);
        rvWall.setLayoutManager(mLayoutManager);
    }


    @Override
    public void onResume() {
        // Only the current date is recorded here; the list is not reloaded on resume.
        super.onResume();
        currentDate = Calendar.getInstance(TimeZone
                .getDefault());
        day = currentDate.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is 0-based, so adding 1 gives 1 to 12.
        month = currentDate.get(Calendar.MONTH) + 1;
        year = currentDate.get(Calendar.YEAR);
    }


    /**
     * Builds the JSON body from UserData with Gson. The timezone is Europe/Madrid for the language
     * preference "co" and Asia/Kolkata for any other value.
     */
    private void callMyPostService() {

        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(activity, "user_id");
        userData.pageNo = String.valueOf(currentPage);
        userData.pageSize = "20";
        // This postType is what separates the request from the own-post request, which calls the
        // same URL constant.
        userData.postType = "newStory";
        userData.language = CommonUtils.getPreferencesString(activity, "language_type");
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        userData.api_key = CommonUtils.getPreferencesString(activity, "api_key");
        Gson gson = new Gson();
        JsonElement element = gson.toJsonTree(userData);
        final JsonObject jsonObject = element.getAsJsonObject();

        // The dialog appears only before anything has been shown.
        if (!isFirst)
            CommonUtils.showProgressDialog(activity);

        String finalURL = RequestURL.MY_POST_LIST;
        CommonUtils.printLog("", "________________Request url___________" + finalURL);
        ServiceAsync task = new ServiceAsync(activity, jsonObject.toString(), finalURL, "POST", new ServiceStatus() {
            @Override
            public void onSuccess(Object result) {

                CommonUtils.disMissMyProgressDialog();
                String response = (String) result;
                if (response != null) {
                    try {
                        final JsonResponse jsonResponse = new Gson().fromJson(response, JsonResponse.class);
                        if (jsonResponse != null) {
                            // Other codes only toast the server message and leave the lists and
                            // page counter untouched.
                            if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                isFirst = true;
                                // An invalid-key message with code 200 notifies EventBus
                                // subscribers, and the page is still processed.
                                if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                    EventBus.getDefault().post(new NotifyInvalidKey(true));
                                }

                                if (jsonResponse.postList != null && jsonResponse.postList.size() > 0) {
                                    alPostList.addAll(jsonResponse.postList);
                                    // Tags the whole accumulated list each time, not just the new
                                    // page.
                                    for (int i = 0; i < alPostList.size(); i++) {
                                        alPostList.get(i).isFromWall = "NEWPOST";
                                    }
                                    // No adapter is set yet when nothing was cached; it is
                                    // built from the stored rows below.
                                    if (mAdapter != null)
                                        mAdapter.notifyDataSetChanged();
                                }
                                // When totalPages is missing the counter does not move, so the
                                // next scroll requests the same page.
                                if (jsonResponse.totalPages != null) {
                                    if (!TextUtils.isEmpty(jsonResponse.totalPages)) {
                                        try {
                                            // A non-numeric value sets maxPage to 1, which stops
                                            // paging once currentPage passes 1.
                                            maxPage = Integer.parseInt(jsonResponse.totalPages);
                                        } catch (NumberFormatException e) {
                                            maxPage = 1;
                                            e.printStackTrace();
                                        }
                                    }
                                    // Reached even when totalPages is an empty string; maxPage
                                    // then keeps its previous value.
                                    currentPage++;
                                }
                                dbAdapter.open();
                                // The full accumulated list is inserted and then updated on every
                                // response, with the database opened before each call.
                                dbAdapter.insertPostData(alPostList);

                                dbAdapter.open();
                                dbAdapter.updatePostListData(alPostList);

                                try {
                                    dbAdapter.open();
                                    // If the status check fails, the pages are stored but the
                                    // displayed adapter is not replaced.
                                    if (dbAdapter.checkWallPostDataStatus()) {
                                        isFirst = true;
                                        try {
                                            // The display is rebuilt from the database, not from
                                            // alPostList, so it shows whatever the stored
                                            // "NEWPOST" rows are.
                                            allPostList = dbAdapter.getAllPostList("NEWPOST");
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        mAdapter = new WallAdapter(activity, allPostList, "");
                                        rvWall.setAdapter(mAdapter);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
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
            public void onFailed(Object error) {
                CommonUtils.disMissMyProgressDialog();
                // The error object is cast to String and toasted without change.
                String response = (String) error;
                CommonUtils.showToast(activity, response);
            }
        });
        task.execute("");
    }

    /**
     * Sends the post request's fields without postType. pageNo reflects the post page counter when
     * this runs, which is 1 when it is called from onCreateView.
     */
    private void callAdvertisemntListService() {

        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(activity, "user_id");
        userData.pageNo = String.valueOf(currentPage);
        userData.pageSize = "20";
        userData.language = CommonUtils.getPreferencesString(activity, "language_type");
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        userData.api_key = CommonUtils.getPreferencesString(activity, "api_key");

        Gson gson = new Gson();
        JsonElement element = gson.toJsonTree(userData);
        final JsonObject jsonObject = element.getAsJsonObject();

        // This check is separate from the caller's check, so an offline state at this point gives
        // its own toast.
        if (CommonUtils.isNetworkAvailable(activity)) {

            String finalURL = RequestURL.ADVERTISEMENT_LIST;
            CommonUtils.printLog("", "________________Request url___________" + finalURL);
            ServiceAsync task = new ServiceAsync(activity, jsonObject.toString(), finalURL, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {

                    CommonUtils.disMissProgressDialog(activity);
                    String response = (String) result;
                    if (response != null) {
                        try {
                            final JsonResponse jsonResponse = new Gson().fromJson(response, JsonResponse.class);
                            if (jsonResponse != null) {
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {

                                    if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }

                                    if (jsonResponse.postList != null && jsonResponse.postList.size() > 0) {
                                        // Ads are stored and the current rows are redrawn; no ad
                                        // fields are applied to posts in this class.
                                        alAdvertisementList.addAll(jsonResponse.postList);
                                        if (mAdapter != null)
                                            mAdapter.notifyDataSetChanged();
                                    }
                                    // The ad pages leave the post page counter and maxPage alone.
                                } else {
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
                public void onFailed(Object error) {
                    CommonUtils.disMissMyProgressDialog();
                    String response = (String) error;
                    CommonUtils.showToast(activity, response);
                }
            });
            task.execute("");


        } else {

            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }
    }
}
