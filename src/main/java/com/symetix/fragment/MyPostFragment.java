/*
 * Shows the user's own posts in a RecyclerView. It first loads rows cached in the local database,
 * then requests pages of posts over POST, and copies advertisement fields onto individual posts.
 * onCreateView loads cached "MYPOST" rows when the cache reports data. When online, it requests
 * the ad list and the first page of posts, and registers an endless-scroll listener that asks for
 * more pages while currentPage does not exceed maxPage. Each successful post response appends to
 * the accumulated list, advances the page, writes the list to the database and rebuilds the
 * adapter, overlaying ads that have already arrived. A broadcast resets this state and restarts
 * paging from page one.
 */
package com.symetix.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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

public class MyPostFragment extends Fragment {

    /**
     * Set only when the attaching context is an Activity; every request, toast and DBAdapter here
     * is built with it.
     */
    private Activity activity;
    private RecyclerView rvWall;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Accumulates every post page received since the last initializedControl. Every entry is
     * tagged "MYPOST" before it is stored.
     */
    private ArrayList<PostList> alPostList;

    /**
     * Ads appended from each ad response. They are applied to posts only inside a later post
     * response.
     */
    private ArrayList<PostList> alAdvertisementList;
    private Calendar currentDate;
    private int day;
    private int month;
    private int year;
    private Intent intent;
    /**
     * Once true, post requests no longer show the progress dialog. It is set when cached rows
     * exist or after the first "200" post response.
     */
    private boolean isFirst;
    DBAdapter dbAdapter;
    /**
     * The list handed to the adapter. It is either the list read from the database or, after a
     * page with posts, the same object as alPostList.
     */
    private List<PostList> allPostList;
    /**
     * Next page number to request. It starts at 1 and advances only when a response carries
     * totalPages.
     */
    private int currentPage = 1;
    /**
     * Upper bound checked by the scroll listener. It stays 20 until the server reports totalPages,
     * and becomes 1 if that value is not numeric.
     */
    private int maxPage = 20;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    /**
     * On broadcast, lists, DBAdapter and layout manager are rebuilt and the pages are fetched again
     * from the first one.
     */
    public BroadcastReceiver postReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Replaces the lists, so pages loaded before the broadcast are dropped rather than
            // appended again; maxPage keeps its last value.
            initializedControl();
            currentPage = 1;
            callMyPostService();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wall, container, false);
        getViewByID(view);
        initializedControl();
        // The database is opened before it is queried, here and before each later call.
        dbAdapter.open();
        // Without cached data no adapter is set, and the list stays blank until the first page
        // arrives.
        if (dbAdapter.checkWallPostDataStatus()) {
            isFirst = true;
            if (allPostList.size() != 0)
                allPostList.clear();

            try {
                // If the query throws, allPostList keeps the empty list from initializedControl
                // and an empty adapter is still attached.
                allPostList = dbAdapter.getAllPostList("MYPOST");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAdapter = new WallAdapter(activity, allPostList, "");
            rvWall.setAdapter(mAdapter);
        }

        // Each block checks connectivity on its own. Offline, the toast is shown twice and no
        // scroll listener is added.
        if(CommonUtils.isOnline(activity)){
            // Ads are requested before posts, but both calls are asynchronous, so either response
            // may arrive first.
            callAdvertisemntListService();
        }else{
            CommonUtils.showToast(activity,getString(R.string.no_network_connection));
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
                    // Example: with maxPage 3, pages 1 to 3 are requested. After page 3
                    // currentPage becomes 4, and further scrolling sends nothing.
                    if (maxPage >= currentPage) {
                        if (CommonUtils.isOnline(activity))
                            callMyPostService();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        dbAdapter.open();
        // Repeats the cache load on every resume, including the one right after onCreateView, so
        // the list shown is replaced by the database rows.
        if (dbAdapter.checkWallPostDataStatus()) {
            isFirst = true;
            if (allPostList.size() != 0)
                allPostList.clear();
            try {
                allPostList = dbAdapter.getAllPostList("MYPOST");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAdapter = new WallAdapter(activity, allPostList, "");
            rvWall.setAdapter(mAdapter);
        }
        currentDate = Calendar.getInstance(TimeZone
                .getDefault());
        day = currentDate.get(Calendar.DAY_OF_MONTH);
        // Calendar months run 0 to 11, so adding 1 gives 1 to 12.
        month = currentDate.get(Calendar.MONTH) + 1;
        year = currentDate.get(Calendar.YEAR);
    }

    private void getViewByID(View view) {
        rvWall = (RecyclerView) view.findViewById(R.id.rvWall);
    }

    /**
     * Needs rvWall, so it must run after getViewByID. It creates fresh empty lists, a new
     * DBAdapter and a new layout manager for the view.
     */
    private void initializedControl() {
        alPostList = new ArrayList<>();
        alAdvertisementList = new ArrayList<>();
        allPostList = new ArrayList<>();
        dbAdapter = new DBAdapter(activity);

        mLayoutManager = new LinearLayoutManager(activity);
        rvWall.setLayoutManager(mLayoutManager);
    }

    /**
     * Gson turns UserData into the JSON body. pageNo comes from currentPage and the page size is a
     * fixed "20". The language preference "co" (compared ignoring case) selects Europe/Madrid; any
     * other value selects Asia/Kolkata.
     */
    private void callMyPostService() {

        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(activity, "user_id");
        userData.pageNo = String.valueOf(currentPage);
        userData.pageSize = "20";
        userData.postType = "myPost";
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

        // The dialog appears only while nothing has been shown yet, that is, with no cache and no
        // successful page.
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
                            // Only a "200" code changes state; any other code just toasts the
                            // server message.
                            if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                isFirst = true;
                                // An invalid-key message can arrive with code 200. EventBus
                                // notifies subscribers and the page is still processed.
                                if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                    EventBus.getDefault().post(new NotifyInvalidKey(true));
                                }

                                if (jsonResponse.postList != null && jsonResponse.postList.size() > 0) {
                                    alPostList.addAll(jsonResponse.postList);
                                    // Retags the whole accumulated list, not just the new page.
                                    for (int i = 0; i < alPostList.size(); i++) {
                                        alPostList.get(i).isFromWall = "MYPOST";
                                    }

                                    // The adapter shows the accumulated pages.
                                    allPostList = alPostList;
                                    mAdapter = new WallAdapter(activity, allPostList, "");
                                    rvWall.setAdapter(mAdapter);
                                }
                                // When totalPages is absent the counter stays put, so the next
                                // scroll asks for the same page again.
                                if (jsonResponse.totalPages != null) {
                                    if (!TextUtils.isEmpty(jsonResponse.totalPages)) {
                                        try {
                                            // Example: "5" gives maxPage 5. A non-numeric value
                                            // gives 1, so scrolling stops once currentPage passes
                                            // 1.
                                            maxPage = Integer.parseInt(jsonResponse.totalPages);
                                        } catch (NumberFormatException e) {
                                            maxPage = 1;
                                            e.printStackTrace();
                                        }
                                    }
                                    // An empty totalPages string leaves maxPage unchanged but
                                    // still advances the page.
                                    currentPage++;
                                }


                                dbAdapter.open();
                                // Each response passes the full accumulated list, first to
                                // insertPostData and then to updatePostListData.
                                dbAdapter.insertPostData(alPostList);

                                dbAdapter.open();
                                dbAdapter.updatePostListData(alPostList);

                                // Ads are applied only if the ad response came back before this
                                // one. The target is allPostList, which is the cached list when
                                // this page brought no posts.
                                if (alAdvertisementList.size() != 0) {
                                    // Each advertisement goes into the post at the position given by its message frequency
                                    for (int i = 0; i < alAdvertisementList.size(); i++) {
                                        // messageFrequency is a 1-based post position. For
                                        // example, "5" gives index 4, so the fifth post carries
                                        // the ad fields. An ad whose position is not in the list
                                        // is skipped. A non-numeric value throws; the outer catch
                                        // then skips the remaining ads and the adapter rebuild.
                                        int position = Integer.parseInt(alAdvertisementList.get(i).messageFrequency) - 1;
                                        if (position < 0 || position >= allPostList.size()) {
                                            continue;
                                        }
                                        PostList postList = allPostList.get(position);
                                        postList.advertId = alAdvertisementList.get(i).advertId;
                                        postList.title = alAdvertisementList.get(i).title;
                                        postList.description = alAdvertisementList.get(i).description;
                                        postList.dayFrequency = alAdvertisementList.get(i).dayFrequency;
                                        postList.messageFrequency = alAdvertisementList.get(i).messageFrequency;
                                        postList.addImage = alAdvertisementList.get(i).addImage;
                                        allPostList.set(position, postList);
                                    }
                                    // A new adapter is built over the list that now carries the ad
                                    // fields.
                                    mAdapter = new WallAdapter(activity, allPostList, "");
                                    rvWall.setAdapter(mAdapter);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                try {
                                    // The message toast is wrapped so that a failure while showing
                                    // it does not escape the callback.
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
                // The error object is cast to String and shown as it is.
                String response = (String) error;
                CommonUtils.showToast(activity, response);
            }
        });
        task.execute("");
    }

    /**
     * Sends the same fields as the post request except postType. pageNo is the post counter at the
     * time of the call. It checks the network again and toasts when offline.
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
                                        // Appending ads and notifying only redraws the current
                                        // rows; the ad fields are copied onto posts during the
                                        // next post response.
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

    /**
     * Pads a one-character value with a leading zero: "7" becomes "07". Two-character, longer and
     * empty values are returned unchanged.
     */
    private String getInTwoFormat(String value) {
        String finalValue = value;
        if (finalValue.length() == 2)
            return finalValue;
        else if (finalValue.length() == 1)
            return "0" + finalValue;
        return finalValue;
    }
}
