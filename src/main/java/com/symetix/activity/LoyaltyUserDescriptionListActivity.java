/*
 * Fetches, page by page, the loyalty entries of the user whose id arrives in the launching intent,
 * and lists them in a RecyclerView. onCreate binds the views, sets up the list over loyaltyList
 * and sends the first request. As the list scrolls, a scroll listener asks for more pages while
 * currentPage has not passed maxPage. getLoyalityListSeviceCall posts each request. On a 200
 * response it fills loyaltyList, refreshes the adapter and moves currentPage and maxPage forward
 * from the pagination block. The scroll listener and the response handler share currentPage and
 * maxPage, and only the handler changes them, so it alone decides which page is asked for next.
 */
package com.symetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.adapter.MyLoyaltyAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.model.Loyalty;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.utility.EndlessRecyclerViewScrollListener;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the loyalty entries of another user.
 */
public class LoyaltyUserDescriptionListActivity extends AppCompatActivity implements View.OnClickListener {
    private final static String TAG = "LoyaltyUserDescriptionListActivity";
    /**
     * Set to this in initializedControl. The later helpers and the callbacks use it as their
     * Context, so initializedControl must run before them.
     */
    private LoyaltyUserDescriptionListActivity activity;
    private RecyclerView rvLoyality;
    private MyLoyaltyAdapter adapter;
    private TextView tvHeader, tvNext, tvBack;
    private LinearLayoutManager mLayoutManager;
    private EditText etTypeName;
    private Intent intent;
    /**
     * Backs the adapter. The response handler clears and fills this same instance, so each adapter
     * built over it shows the current entries.
     */
    private List<Loyalty> loyaltyList;
    /**
     * Both values are read from the intent extras and sent again with every page request.
     */
    private String fUserID = "", countryName = "";
    /**
     * currentPage is the next page to request, starting at 1. maxPage is the last page the server
     * reported, and it stays 10 until a response carries a maxPageNo.
     */
    private int currentPage = 1, maxPage = 10;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_loyalty);

        // The views must be bound first, because initializedControl and setToolbar use them.
        getViewByID();
        initializedControl();
        setToolbar();
        setListener();
        setTypeFace();

        // Without extras no request is sent and the list stays empty.
        if (getIntent().getExtras() != null) {
            fUserID = getIntent().getExtras().getString("user_id");
            countryName = getIntent().getExtras().getString("country_name");
            if (CommonUtils.isOnline(activity)) {
                getLoyalityListSeviceCall(fUserID, countryName);
            } else {
                CommonUtils.showToast(activity, getString(R.string.no_network_connection));
            }

        }

        // The listener's page argument is ignored; the request always uses currentPage. Example:
        // with maxPage 3, pages 2 and 3 are loaded. Once page 3 succeeds with a pagination block,
        // currentPage is 4, the check 3 >= 4 fails and no further request goes out.
        rvLoyality.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (maxPage >= currentPage)
                    getLoyalityListSeviceCall(fUserID, countryName);
            }
        });

    }

    private void setToolbar() {
        tvBack.setVisibility(View.VISIBLE);
        tvNext.setVisibility(View.GONE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
        tvHeader.setText(R.string.loyality);
    }

    private void setTypeFace() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(activity));

    }

    private void getViewByID() {
        rvLoyality = (RecyclerView) findViewById(R.id.rvLoyality);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvNext = (TextView) findViewById(R.id.tvNext);
        etTypeName = (EditText) findViewById(R.id.etTypeName);
    }

    private void initializedControl() {
        activity = this;
        loyaltyList = new ArrayList<>();

        tvBack.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyPad(activity);
                finish();
            }
        });

        mLayoutManager = new LinearLayoutManager(activity);
        rvLoyality.setLayoutManager(mLayoutManager);

        // The "Others" argument is passed to the adapter as given. The first-page response
        // rebuilds the adapter with the same string.
        adapter = new MyLoyaltyAdapter(activity, loyaltyList, "Others");
        rvLoyality.setAdapter(adapter);

    }

    private void setListener() {
        // This runs after initializedControl, so it is the back listener the view keeps: a tap
        // reaches onClick below and closes the screen.
        tvBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvBack:
                finish();
                break;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.checkDeviceLanguage(this);
    }


    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Builds the request from the signed-in user's stored id, language and api_key, plus
     * otherUserID, country, the trimmed search text, currentPage and a fixed page size of 10. It
     * then posts the request as JSON to GET_LOYALITY.
     */
    private void getLoyalityListSeviceCall(String otherUserID, String country) {
        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(activity, "user_id");
        userData.otherUid = otherUserID;
        // The search text is read at call time, so each later page uses whatever the box holds
        // then.
        userData.search = etTypeName.getText().toString().trim();
        userData.pageNo = String.valueOf(currentPage);
        userData.pageSize = "10";
        userData.country = country;
        userData.language = CommonUtils.getPreferencesString(activity, "language_type");
        // The stored language picks the timezone: "co" in any case selects the first value, and
        // anything else selects the second.
        if (userData.language.equalsIgnoreCase("co"))
            userData.timezone = "Europe/Madrid";
        else
            userData.timezone = "Asia/Kolkata";
        userData.api_key = CommonUtils.getPreferencesString(activity, "api_key");

        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(userData);

        if (CommonUtils.isNetworkAvailable(activity)) {

            // The progress dialog is shown only when a request is actually sent. Each callback
            // dismisses it first thing.
            CommonUtils.showProgressDialog(activity);

            String url = RequestURL.GET_LOYALITY;
            CommonUtils.printLog("", "________________Request url___________" + url);
            ServiceAsync serviceAsync = new ServiceAsync(activity, jsonObject.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {
                    CommonUtils.disMissProgressDialog(activity);
                    String response = (String) result;
                    if (response != null) {
                        try {
                            JsonResponse jsonResponse = new Gson().fromJson(response, JsonResponse.class);
                            if (jsonResponse != null) {
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    // Even under a 200 code this message makes the app post
                                    // NotifyInvalidKey. The response is still processed below.
                                    if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }

                                    // The first page replaces the shown entries; later pages are
                                    // added to them.
                                    if (currentPage == 1 && loyaltyList != null && loyaltyList.size() != 0)
                                        loyaltyList.clear();

                                    if (jsonResponse.loyalityList != null && jsonResponse.loyalityList.size() > 0) {
                                        loyaltyList.addAll(jsonResponse.loyalityList);
                                        // The first page builds a new adapter over the same list;
                                        // a later page is shown by the attached one, which keeps
                                        // the scroll position.
                                        if (currentPage == 1) {
                                            adapter = new MyLoyaltyAdapter(activity, loyaltyList, "Others");
                                            rvLoyality.setAdapter(adapter);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                    // currentPage advances only when the response carries a
                                    // pagination block. Without one, the next scroll asks for the
                                    // same page again.
                                    if (jsonResponse.pagination != null) {
                                        if (!TextUtils.isEmpty(jsonResponse.pagination.maxPageNo)) {
                                            try {
                                                maxPage = Integer.parseInt(jsonResponse.pagination.maxPageNo);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                                // A maxPageNo that is not a number sets maxPage to
                                                // 1, so once currentPage passes 1 the scroll
                                                // listener stops asking.
                                                maxPage = 1;
                                            }
                                        }
                                        currentPage++;

                                    }
                                } else {
                                    try {
                                        // Any response code other than 200 shows the server's
                                        // message as a toast, and the list and counters stay as
                                        // they were.
                                        CommonUtils.showToast(activity, jsonResponse.responseMessage);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Errors while parsing or applying the response are printed and
                            // otherwise dropped.
                            CommonUtils.disMissProgressDialog(activity);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(Object result) {
                    // The callback's result is shown as the toast text. The page counters are left
                    // unchanged, so a later scroll asks for the same page again.
                    CommonUtils.disMissProgressDialog(activity);
                    String responseMessage = (String) result;
                    CommonUtils.showToast(activity,responseMessage);
                }


            });
            serviceAsync.execute("");
        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }
    }

}
