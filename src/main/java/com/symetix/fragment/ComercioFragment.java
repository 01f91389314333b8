/*
 * Shows a paged list of private wall posts that a POST web service returns, caches them in the
 * local database, and switches to an email/password form when the service refuses the request.
 * onCreateView wires the views, shows the post list and calls callLoginApi once; an endless-scroll
 * listener calls it again for later pages while currentPage does not exceed maxPage. Each accepted
 * response stores the returned access code, adds the posts to alPostList, writes them through
 * DBAdapter and refills allPostList from the database for the adapter. onResume rebuilds the list
 * from the database when it reports stored wall data. currentPage, maxPage and isFirst are shared
 * between these entry points and the response handler.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.symetix.R;
import com.symetix.activity.HomeActivity;
import com.symetix.adapter.WallAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.localDB.DBAdapter;
import com.symetix.model.PostList;
import com.symetix.model.UserAdmin;
import com.symetix.utility.CommonUtils;
import com.symetix.utility.EndlessRecyclerViewScrollListener;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ComercioFragment extends Fragment implements View.OnClickListener {
    private TextView tvHeader, tvBack, tvNext, tvLogin;
    private EditText etEmail, etPassword;
    /**
     * Collects every page received so far; nothing here clears it, so each response writes all
     * earlier pages to the database again along with the new one.
     */
    private ArrayList<PostList> alPostList;
    private RecyclerView rvWall;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Activity activity;
    private Context context;
    private LinearLayout llLogin, llPost;
    /**
     * The list the WallAdapter shows, always refilled from the database rather than from the
     * response.
     */
    private List<PostList> allPostList;
    private Calendar currentDate;
    DBAdapter dbAdapter;
    /**
     * Once true, callLoginApi no longer shows the progress dialog; set after an accepted response
     * or when onResume finds stored data.
     */
    private boolean isFirst;
    /**
     * currentPage is the next page to request and maxPage the last one, taken from the server's
     * totalPages; 20 is used only until the first response sets it.
     */
    private int currentPage = 1, maxPage = 20;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity stays null for a non-Activity context, and every later call passes it on.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_comercio, container, false);
        // Views must be looked up first, because setData, fontStyleControl and setListeners all
        // use them, and initializedControl must create mLayoutManager and dbAdapter before the
        // scroll listener and onResume use them.
        getIds(v);
        alPostList = new ArrayList<PostList>();
        setData();
        initializedControl();
        fontStyleControl();
        setListeners();
        // The post list is shown up front; the response handler swaps to the login form only if
        // the service refuses.
        llPost.setVisibility(View.VISIBLE);
        llLogin.setVisibility(View.GONE);
        callLoginApi();
        if (llPost.getVisibility() == View.VISIBLE) {
            // The paging listener is attached only if the device is online when the view is made,
            // so a view made offline never loads further pages.
            if (CommonUtils.isOnline(activity)) {
                rvWall.addOnScrollListener(new EndlessRecyclerViewScrollListener((LinearLayoutManager) mLayoutManager) {
                    @Override
                    public void onLoadMore(int page, int totalItemsCount) {
                        // Example: page 1 returns totalPages "3", so maxPage is 3 and currentPage
                        // 2; scrolling loads pages 2 and 3, after which currentPage is 4 and no
                        // more requests go out.
                        if (maxPage >= currentPage) {
                            if (CommonUtils.isOnline(activity)) {
                                callLoginApi();
                            }
                        }
                    }
                });
            }
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (llPost.getVisibility() == View.VISIBLE) {
            dbAdapter.open();
            // Only when the database reports wall post data is the adapter rebuilt from it;
            // otherwise the current list stays on screen.
            if (dbAdapter.checkWallPostDataStatus()) {
                isFirst = true;
                if (allPostList.size() != 0) {
                    allPostList.clear();
                }
                try {
                    // Assigns a new list object; if the query throws, the list cleared just above
                    // stays and the new adapter shows nothing.
                    allPostList = dbAdapter.getAllPostList("private");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAdapter = new WallAdapter(activity, allPostList, "private");
                rvWall.setAdapter(mAdapter);
            }
        }
    }

    public void getIds(View v) {
        etEmail = (EditText) v.findViewById(R.id.et_email);
        etPassword = (EditText) v.findViewById(R.id.et_password);
        tvLogin = (TextView) v.findViewById(R.id.tv_login);
        tvHeader = (TextView) v.findViewById(R.id.tvHeader);
        tvNext = (TextView) v.findViewById(R.id.tvNext);
        tvBack = (TextView) v.findViewById(R.id.tvBack);
        llLogin = (LinearLayout) v.findViewById(R.id.llLogin);
        llPost = (LinearLayout) v.findViewById(R.id.llPost);
        rvWall = (RecyclerView) v.findViewById(R.id.rvWall);
    }

    private void initializedControl() {
        allPostList = new ArrayList<PostList>();
        dbAdapter = new DBAdapter(activity);
        mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        rvWall.setLayoutManager(mLayoutManager);
    }

    private void fontStyleControl() {
        etEmail.setTypeface(CommonUtils.setFontRegularText(activity));
        etPassword.setTypeface(CommonUtils.setFontRegularText(activity));
        tvLogin.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    public void setListeners() {
        tvLogin.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    private void setData() {
        tvHeader.setText(R.string.trading);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.menu_icon, 0, 0, 0);
        tvBack.setVisibility(View.VISIBLE);
        // setListeners runs later and replaces this listener with the fragment's onClick, whose
        // tvBack case does the same thing.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyPad(getActivity());
                ((HomeActivity) getActivity()).openDrawer();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                if (isValid()) {
                    callLoginApi();
                }
                break;
            case R.id.tvBack:
                CommonUtils.hideKeyPad(getActivity());
                ((HomeActivity) getActivity()).openDrawer();
                break;
        }
    }

    private boolean isValid() {

        if (etEmail.getText().toString().trim().length() == 0) {
            etEmail.requestFocus();
            etEmail.setError(getString(R.string.enter_user_name));
            return false;
        }
        if (etPassword.getText().toString().trim().length() == 0) {
            etPassword.requestFocus();
            etPassword.setError(getString(R.string.please_enter_password));
            return false;
        }
        // This length test uses the untrimmed text, so spaces count: "  abc " passes the emptiness
        // check above and has length 6.
        if (etPassword.getText().toString().length() < 6) {
            etPassword.requestFocus();
            etPassword.setError("Password must be at least 6 characters.");
            return false;
        }
        return true;
    }

    /**
     * Builds the post-list request, and it doubles as the login call: the stored access code is
     * sent if present, otherwise the text of the form fields.
     */
    private void callLoginApi() {
        UserAdmin userAdmin = new UserAdmin();
        userAdmin.userid = CommonUtils
                .getPreferencesString(activity, "user_id");
        userAdmin.pageNo = String.valueOf(currentPage);
        // Fixed page size; paging relies only on currentPage and the server's totalPages.
        userAdmin.pageSize = "20";
        userAdmin.postType = "private";
        // Reuse the stored access code when there is one, otherwise take the entered credentials
        if (CommonUtils.getPreferencesString(activity, "access_code") != null && !CommonUtils.getPreferencesString(activity, "access_code")
                .equalsIgnoreCase("")) {
            userAdmin.email = CommonUtils.getPreferencesString(activity, "user_email");
            userAdmin.access_code = CommonUtils.getPreferencesString(activity, "access_code");
        } else {
            userAdmin.email = etEmail.getText().toString().trim();
            userAdmin.access_code = etPassword.getText().toString().trim();
        }
        userAdmin.language = CommonUtils.getPreferencesString(activity, "language_type");
        // The stored language preference picks which of two time zones is sent.
        if (userAdmin.language.equalsIgnoreCase("co")) {
            userAdmin.timezone = "Europe/Madrid";
        } else {
            userAdmin.timezone = "Asia/Kolkata";
        }
        userAdmin.api_key = CommonUtils.getPreferencesString(activity, "api_key");
        Gson gson = new Gson();
        JsonElement element = gson.toJsonTree(userAdmin);
        JsonObject jsonObject = element.getAsJsonObject();
        // The dialog appears only until a request has been accepted or onResume has found stored
        // data.
        if (!isFirst) {
            CommonUtils.showProgressDialog(activity);
        }
        String url = RequestURL.PRIVATE_POST_LIST;
        ServiceAsync task = new ServiceAsync(activity, jsonObject.toString(), url, "POST", new ServiceStatus() {
            @Override
            public void onSuccess(Object obj) {
                CommonUtils.disMissMyProgressDialog();
                String resp = (String) obj;
                if (resp != null) {
                    try {
                        Gson gson = new Gson();
                        JsonResponse response = gson.fromJson(resp, JsonResponse.class);
                        if (response != null) {
                            // A response counts as accepted only with code "200" and a non-null
                            // access_code; anything else falls through to the login form.
                            if (response.responseCode.equalsIgnoreCase("200") && response.access_code != null) {
                                CommonUtils.savePreferencesString(activity, "access_code", response.access_code);
                                llLogin.setVisibility(View.GONE);
                                llPost.setVisibility(View.VISIBLE);
                                isFirst = true;
                                // Even an accepted response is checked for the invalid-API-key
                                // message, which is broadcast on the EventBus for a subscriber to
                                // handle.
                                if (response.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                    EventBus.getDefault().post(new NotifyInvalidKey(true));
                                }
                                if (response.postList != null) {
                                    if (response.postList.size() > 0) {
                                        alPostList.addAll(response.postList);
                                        // Every accumulated post is tagged "private", matching the
                                        // filter that getAllPostList uses to read them back.
                                        for (int j = 0; j < alPostList.size(); j++) {
                                            alPostList.get(j).isFromWall = "private";
                                        }
                                        // Each database call is preceded by open().
                                        dbAdapter.open();
                                        dbAdapter.insertPostData(alPostList);
                                        dbAdapter.open();
                                        dbAdapter.updatePostListData(alPostList);
                                        dbAdapter.open();
                                        // The shown list is rebuilt from the database only if it
                                        // reports wall data; otherwise the newly received page is
                                        // stored but not displayed.
                                        if (dbAdapter.checkWallPostDataStatus()) {
                                            isFirst = true;
                                            if (allPostList.size() != 0) {
                                                allPostList.clear();
                                            }
                                            try {
                                                allPostList.addAll(dbAdapter.getAllPostList("private"));
                                            } catch (SQLException e) {
                                                e.printStackTrace();
                                            }
                                            // The first page builds the adapter; a later page is
                                            // shown by the attached one, which keeps the scroll
                                            // position.
                                            if (currentPage == 1) {
                                                mAdapter = new WallAdapter(activity, allPostList, "private");
                                                rvWall.setAdapter(mAdapter);
                                            }
                                            // On page 1 this refreshes the adapter just created;
                                            // on later pages it tells the existing adapter that
                                            // allPostList was refilled in place.
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                // currentPage advances only when totalPages is present; without it
                                // the next scroll requests the same page again. An empty value
                                // leaves maxPage unchanged but still advances the page.
                                if (response.totalPages != null) {
                                    if (!TextUtils.isEmpty(response.totalPages)) {
                                        try {
                                            maxPage = Integer.parseInt(response.totalPages);
                                        } catch (NumberFormatException e1) {
                                            e1.printStackTrace();
                                            // An unreadable total caps paging at page 1, so no
                                            // further pages are requested.
                                            maxPage = 1;
                                        }
                                    }
                                    currentPage++;
                                }
                                dbAdapter.open();
                                dbAdapter.insertPostData(alPostList);
                                dbAdapter.open();
                            } else {
                                // A refused or missing access code shows the login form.
                                llPost.setVisibility(View.GONE);
                                llLogin.setVisibility(View.VISIBLE);
                                try {
                                    CommonUtils.showToast(activity, response.responseMessage);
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
            public void onFailed(Object obj) {
                CommonUtils.disMissMyProgressDialog();
                String resp = (String) obj;
                CommonUtils.showToast(activity, resp);
            }
        });
        task.execute("");

    }
}
