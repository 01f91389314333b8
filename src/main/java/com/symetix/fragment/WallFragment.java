/*
 * Shows the user's wall posts as a paged list backed by a local database. Each wall response is
 * appended to alPostList, tagged "Wall" and written through DBAdapter, and the displayed list
 * allPostList is then read back from the database rather than taken from the response. A separate
 * advertisement request, started next to the first wall request, fills alAdvertisementList; its
 * entries are written over posts at the 1-based positions given by messageFrequency whenever a
 * wall response is handled. onResume rebuilds the display from the database alone, with no network
 * call. onAttach must set activity, and initializedControl must create the lists and dbAdapter
 * before any request runs.
 */
package com.symetix.fragment;

import android.app.Activity;
import android.content.Context;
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

/**
 * @purpose created "WallFragment" screen which have all wall post details
 */

public class WallFragment extends Fragment {

    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView rvWall;
    /**
     * Every post received from the wall service so far, across all pages; each response appends to
     * it, and the whole list is written to the database.
     */
    private ArrayList<PostList> alPostList;
    /**
     * Advertisements from the latest advertisement response; each such response refills or clears
     * it, and it is read when a wall response is merged.
     */
    private ArrayList<PostList> alAdvertisementList;
    private static final String TAG = "WallFragment";
    private Activity activity;
    /**
     * 1-based number of the next wall page to request; it advances after each successful response
     * that carries totalPages.
     */
    private int currentPage = 1;
    /**
     * Highest page that scrolling may request; it starts at 20 and is replaced by the response's
     * totalPages.
     */
    private int maxPage = 20;
    /**
     * Becomes true once a wall response succeeds or onResume finds stored wall posts; while it is
     * false, wall requests show the progress dialog.
     */
    private boolean isFirst;
    private Calendar currentDate;
    /**
     * Posts as last read from the local database; the wall adapter shows this list, and
     * advertisements are written into it.
     */
    private List<PostList> allPostList;
    DBAdapter dbAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_wall, container, false);
        getViewByID(rootView);
        initializedControl();
        // The advertisement and wall requests run independently. Ads are merged only while a wall
        // response is handled, so they appear only if the advertisement list was filled before
        // that wall response arrived.
        if (CommonUtils.isOnline(activity)) {
            callAdvertisemntListService();
        } else {
            CommonUtils.showToast(activity,
                    getString(R.string.no_network_connection));
        }
        if (CommonUtils.isOnline(activity)) {
            callWallListService();
        } else {
            CommonUtils.showToast(activity,
                    getString(R.string.no_network_connection));
        }

        // The scroll listener is attached only if the device is online when the view is created;
        // otherwise scrolling never requests further pages for this view.
        if (CommonUtils.isOnline(activity)) {
            rvWall.addOnScrollListener(new EndlessRecyclerViewScrollListener(
                    (LinearLayoutManager) mLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount) {
                    // For example, totalPages "3" lets pages 2 and 3 load; currentPage then
                    // becomes 4, and 3 >= 4 stops loading. Going offline also skips a load without
                    // changing the page.
                    if (maxPage >= currentPage) {
                        if (CommonUtils.isOnline(activity)) {
                            callWallListService();
                        }
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * Reload the wall posts from the local database
     */
    @Override
    public void onResume() {
        super.onResume();
        // When the local database holds wall posts, the list is rebuilt from it on every resume.
        // If the query throws, an empty list takes its place. The shown adapter keeps its own
        // list, so a like answered meanwhile still finds its post.
        dbAdapter.open();
        // With no stored wall posts, the adapter set earlier stays in place and isFirst is left as
        // it was.
        if (dbAdapter.checkWallPostDataStatus()) {
            isFirst = true;
            if (allPostList.size() != 0) {
                allPostList = new ArrayList<>();
            }
            try {
                allPostList = dbAdapter.getAllPostList("Wall");
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAdapter = new WallAdapter(activity, allPostList, "");
            rvWall.setAdapter(mAdapter);
        }
        currentDate = Calendar.getInstance(TimeZone.getDefault());
    }

    /**
     * Get references to the views
     *
     * @param rootView
     */
    private void getViewByID(View rootView) {
        rvWall = (RecyclerView) rootView.findViewById(R.id.rvWall);
    }

    /**
     * Call/Initialized and set value to the control
     */
    private void initializedControl() {
        alPostList = new ArrayList<PostList>();
        alAdvertisementList = new ArrayList<>();
        allPostList = new ArrayList<>();
        // The database is opened before each DBAdapter call in this class rather than once here.
        dbAdapter = new DBAdapter(activity);
        // The endless-scroll listener casts this manager to LinearLayoutManager, so it must stay
        // one.
        mLayoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);
        rvWall.setLayoutManager(mLayoutManager);
    }

    /**
     * Call WallList webservice and set data and store to the local db
     */
    private void callWallListService() {
        // No network check is made here; both callers test CommonUtils.isOnline before calling.
        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(activity, "user_id");
        userData.pageNo = String.valueOf(currentPage);
        userData.pageSize = "20";
        userData.postType = "wallPost";
        userData.language = CommonUtils.getPreferencesString(activity, "language_type");
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        userData.api_key = CommonUtils.getPreferencesString(activity, "api_key");
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(userData);
        // The dialog is shown only until a wall response succeeds or onResume finds stored posts;
        // later page loads run without it.
        if (!isFirst) {
            CommonUtils.showProgressDialog(activity);
        }
        String URL = RequestURL.MY_POST_LIST;
        CommonUtils.printLog("", "________________Request url___________" + URL);
        ServiceAsync serviceAsync = new ServiceAsync(activity, jsObj.
                toString(), URL, "POST", new ServiceStatus() {
            @Override
            public void onSuccess(Object result) {
                CommonUtils.disMissMyProgressDialog();
                String jsonString = (String) result;
                if (jsonString != null) {
                    try {
                        JsonResponse jsonResponse = new Gson().
                                fromJson(jsonString,
                                        JsonResponse.class);
                        if (jsonResponse != null) {
                            if (jsonResponse.responseCode.
                                    equalsIgnoreCase("200")) {
                                // isFirst is set before the body is processed, so even a response
                                // that fails later in parsing keeps later requests from showing
                                // the dialog.
                                isFirst = true;
                                if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                    EventBus.getDefault().post(new NotifyInvalidKey(true));
                                }
                                if ((jsonResponse.postList != null) &&
                                        (jsonResponse.postList.size() > 0)) {
                                    // alPostList keeps all pages, so each response tags and writes
                                    // the full accumulated list, not only the new page.
                                    alPostList.addAll(jsonResponse.postList);
                                    for (int i = 0; i < alPostList.size(); i++) {
                                        alPostList.get(i).isFromWall = "Wall";
                                    }
                                    // The accumulated list is inserted and then updated, with the
                                    // database opened before each call.
                                    dbAdapter.open();
                                    // insert the new added data into the local db
                                    dbAdapter.insertPostData(alPostList);
                                    dbAdapter.open();
                                    dbAdapter.updatePostListData(alPostList);

                                    dbAdapter.open();
                                    // When the database holds wall posts, the shown list is
                                    // rebuilt from the "Wall" rows, so the adapter displays stored
                                    // posts rather than alPostList.
                                    if (dbAdapter.checkWallPostDataStatus()) {
                                        isFirst = true;
                                        if (allPostList.size() != 0) {
                                            allPostList = new ArrayList<>();
                                        }
                                        // Only SQLException is caught here; any other exception
                                        // from the query reaches the outer catch and skips the
                                        // advertisement merge and the paging update for this
                                        // response.
                                        try {
                                            allPostList = dbAdapter.getAllPostList("Wall");
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        mAdapter = new WallAdapter
                                                (activity, allPostList, "");
                                        rvWall.setAdapter(mAdapter);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // Ads are written into allPostList; when the database check
                                    // above was false, they go into whatever list onResume or an
                                    // earlier response last loaded.
                                    if (alAdvertisementList.size() != 0) {
                                        // place each advertisement at the position given by its message frequency
                                        for (int i = 0; i < alAdvertisementList.size(); i++) {
                                            // messageFrequency is a 1-based position. For example,
                                            // "3" gives index 2, and the third post receives the
                                            // ad fields. An ad whose position is not in the list
                                            // is skipped. A non-numeric value throws; the outer
                                            // catch then takes it, skipping the paging update and
                                            // the final insert for this response.
                                            int messageFreq = Integer.parseInt(alAdvertisementList.
                                                    get(i).messageFrequency) - 1;
                                            if (messageFreq < 0 || messageFreq >= allPostList.size()) {
                                                continue;
                                            }
                                            // The ad fields are copied onto the existing post
                                            // object, so that post keeps its own data and also
                                            // carries the ad's fields.
                                            PostList postList = allPostList.get(messageFreq);
                                            postList.advertId = alAdvertisementList.get(i).advertId;
                                            postList.title = alAdvertisementList.get(i).title;
                                            postList.description = alAdvertisementList.get(i).description;
                                            postList.dayFrequency = alAdvertisementList.get(i).dayFrequency;
                                            postList.messageFrequency = alAdvertisementList.get(i).messageFrequency;
                                            postList.addImage = alAdvertisementList.get(i).addImage;
                                            allPostList.set(messageFreq, postList);
                                        }

                                        // A new adapter over the same list replaces the one set
                                        // above.
                                        mAdapter = new WallAdapter(activity, allPostList, "");
                                        rvWall.setAdapter(mAdapter);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                                // A missing totalPages keeps the same page, and a non-numeric
                                // one sets maxPage to 1.
                                if (jsonResponse.totalPages != null) {
                                    if (!TextUtils.
                                            isEmpty(jsonResponse.totalPages)) {
                                        try {
                                            maxPage = Integer.parseInt(jsonResponse.
                                                    totalPages);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                            maxPage = 1;
                                        }
                                    }
                                    // For example, totalPages "4" after page 1 sets maxPage to 4
                                    // and currentPage to 2; after page 4, currentPage is 5 and
                                    // scrolling stops.
                                    currentPage++;
                                }
                                // The accumulated list is inserted once more here, even when this
                                // response carried no posts.
                                dbAdapter.open();
                                dbAdapter.insertPostData(alPostList);
                            } else {
                                try {
                                    // Any other response code shows the server's message as a
                                    // toast and leaves the lists and paging state unchanged.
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
                // A failed wall request closes the dialog and shows the failure text as a toast;
                // currentPage stays, so the next scroll retries the same page.
                CommonUtils.disMissMyProgressDialog();
                String message = (String) result;
                CommonUtils.showToast(activity, message);
            }
        });
        serviceAsync.execute("");
    }

    /**
     * Call AdvertismentList webservice and set data
     */
    private void callAdvertisemntListService() {

        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(activity, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(activity, "api_key");
        // Advertisements are requested as page 1 of size 20 with no postType, and this method is
        // called only from onCreateView.
        userData.pageNo = "1";
        userData.pageSize = "20";

        userData.language = CommonUtils.getPreferencesString(activity, "language_type");
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(userData);

        // When offline, a toast is shown and alAdvertisementList keeps its previous contents.
        if (CommonUtils.isNetworkAvailable(activity)) {
            String URL = RequestURL.ADVERTISEMENT_LIST;
            CommonUtils.printLog("", "________________Request url___________" + URL);
            ServiceAsync serviceAsync = new ServiceAsync(activity, jsObj.toString(), URL, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {
                    // This request opens no progress dialog of its own.
                    CommonUtils.disMissProgressDialog(activity);
                    String jsonString = (String) result;
                    if (jsonString != null) {
                        try {
                            JsonResponse jsonResponse = new Gson().fromJson(jsonString, JsonResponse.class);
                            if (jsonResponse != null) {
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    // A missing or empty postList clears the advertisements, so
                                    // the next wall merge places none; a non-empty one replaces
                                    // them completely.
                                    if ((jsonResponse.postList != null) && (jsonResponse.postList.size() > 0)) {
                                        if (alAdvertisementList != null && alAdvertisementList.size() != 0) {
                                            alAdvertisementList.clear();
                                        }
                                        alAdvertisementList.addAll(jsonResponse.postList);
                                    } else {
                                        if (alAdvertisementList != null && alAdvertisementList.size() != 0) {
                                            alAdvertisementList.clear();
                                        }
                                    }
                                    // The advertisement pages leave the wall's page counter and
                                    // maxPage alone.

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
                public void onFailed(Object result) {
                    // A failed advertisement request leaves alAdvertisementList unchanged and
                    // shows the failure text as a toast.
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
}
