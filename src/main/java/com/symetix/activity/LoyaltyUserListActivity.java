/*
 * Lists the users of the country named in the launching intent, page by page, with a search box
 * that narrows the results. Tapping a row opens that user's loyalty entries. Page 1 is requested
 * from onCreate and onResume when the intent has extras. It is also requested on each change of
 * the search text, on the keyboard's enter, done or search action, and when a
 * NotifyMyLoyalityEvent with isRefresh arrives. As the list scrolls, a scroll listener asks for
 * currentPage while it has not passed maxPage. getUserListByCountrySeviceCall posts each request,
 * and only its response handler rewrites userLists, currentPage and maxPage, which the listeners
 * read. The activity stays registered with EventBus from onCreate until onDestroy.
 */
package com.symetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.adapter.LoyaltyUserListAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.event.NotifyMyLoyalityEvent;
import com.symetix.model.UserData;
import com.symetix.model.UserList;
import com.symetix.utility.CommonUtils;
import com.symetix.utility.EndlessRecyclerViewScrollListener;
import com.symetix.utility.RecyclerItemClickListener;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the users of a country; selecting one opens their loyalty entries.
 */
public class LoyaltyUserListActivity extends AppCompatActivity implements View.OnClickListener {
    private final static String TAG = "LoyaltyUserListActivity";
    /**
     * Set to this in initializedControl. Everything after that uses it as the Context.
     */
    private LoyaltyUserListActivity activity;
    private RecyclerView rvLoyality;
    private LoyaltyUserListAdapter adapter;
    private TextView tvHeader, tvNext, tvBack;
    private LinearLayoutManager mLayoutManager;
    private EditText etTypeName;
    private Intent intent;
    /**
     * Backs the adapter and supplies the userid for a tapped row. Only the response handler
     * changes it.
     */
    private List<UserList> userLists;
    /**
     * currentPage is the next page the scroll listener asks for, and it is set only when a
     * response brings users. maxPage is the server's last page, 10 until a response gives
     * maxPageNo.
     */
    private int currentPage = 1, maxPage = 10;
    /**
     * Read from the intent extras in onCreate and again in onResume. It holds an empty string
     * until then.
     */
    private String countryName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_loyalty);

        getViewByID();
        initializedControl();
        setToolbar();
        setListener();
        setTypeFace();

        // An exception from registration is only printed. onDestroy unregisters.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With extras, page 1 is requested here, and onResume, which follows onCreate, requests it
        // again.
        if (getIntent().getExtras() != null) {
            countryName = getIntent().getExtras().getString("country_name");
            if (CommonUtils.isOnline(activity)) {
                getUserListByCountrySeviceCall(countryName, 1);
            } else {
                CommonUtils.showToast(activity, getString(R.string.no_network_connection));
            }

        }

        // Each edit, including every typed or deleted character, sends a fresh page-1 request with
        // the current text.
        etTypeName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getUserListByCountrySeviceCall(countryName, 1);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        etTypeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // For many editor actions event is null, so it is checked before the key code is
                // read. Returning false lets the default editor handling run as well.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {

                    CommonUtils.hideKeyPad(activity);
                    getUserListByCountrySeviceCall(countryName, 1);
                }
                return false;

            }
        });


        // The listener's page argument is unused; currentPage decides the request. Example: after
        // page 2 returned users, currentPage is 3. With maxPage 2 the check 2 >= 3 fails and
        // scrolling sends nothing more.
        rvLoyality.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (maxPage >= currentPage)
                    getUserListByCountrySeviceCall(countryName, currentPage);
            }
        });


        // The tapped position indexes userLists, so it must match the adapter's rows. The chosen
        // user's id and the current country go to LoyaltyUserDescriptionListActivity under the
        // keys that screen reads.
        rvLoyality.addOnItemTouchListener(
                new RecyclerItemClickListener(activity, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        intent = new Intent(activity, LoyaltyUserDescriptionListActivity.class);
                        intent.putExtra("user_id", userLists.get(position).userid);
                        intent.putExtra("country_name", countryName);
                        startActivity(intent);
                    }

                })
        );

    }

    private void setToolbar() {
        tvBack.setVisibility(View.VISIBLE);
        tvNext.setVisibility(View.GONE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
        tvHeader.setText(R.string.user);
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
        userLists = new ArrayList<>();

        tvBack.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyPad(activity);
                finish();
            }
        });
        // The search box is made visible here, and its text is sent with every request.
        etTypeName.setVisibility(View.VISIBLE);


        mLayoutManager = new LinearLayoutManager(activity);
        rvLoyality.setLayoutManager(mLayoutManager);

        adapter = new LoyaltyUserListAdapter(activity, userLists);
        rvLoyality.setAdapter(adapter);

    }

    private void setListener() {
        // This runs after initializedControl, so it is the back listener the view keeps: a tap
        // reaches onClick and closes the screen.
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

        // This runs on every return to the screen, including right after onCreate and when coming
        // back from a user's entries. Each time it reloads page 1, which replaces the list.
        if (getIntent().getExtras() != null) {
            countryName = getIntent().getExtras().getString("country_name");
            if (CommonUtils.isOnline(activity)) {
                getUserListByCountrySeviceCall(countryName, 1);
            } else {
                CommonUtils.showToast(activity, getString(R.string.no_network_connection));
            }

        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This matches the register call in onCreate, so no events are delivered after the screen
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread. It sends pageNo 0, which the request turns into page
     * 1 and the handler treats as a first page, so the list is replaced.
     */
    public void onEventMainThread(NotifyMyLoyalityEvent notifyMyLoyalityEvent) {
        if (notifyMyLoyalityEvent.isRefresh) {
            getUserListByCountrySeviceCall(countryName, 0);

        }
    }


    /**
     * Posts the country, trimmed search text, the page asked for and a fixed page size of 10 as JSON to
     * GET_USER_BY_COUNTRY.
     */
    private void getUserListByCountrySeviceCall(String countryName, final int pageNo) {
        UserData userData = new UserData();
        // The user id, language and api_key come from stored preferences; the search text is read
        // at call time.
        userData.userid = CommonUtils.getPreferencesString(activity, "user_id");
        userData.search = etTypeName.getText().toString().trim();
        // Math.max turns 0 or a negative pageNo into page 1, which the refresh event relies on.
        userData.pageNo = String.valueOf(Math.max(pageNo, 1));
        userData.pageSize = "10";
        userData.country = countryName;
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

            // The dialog appears only when a request is sent. Each callback dismisses it first
            // thing.
            CommonUtils.showProgressDialog(activity);

            String url = RequestURL.GET_USER_BY_COUNTRY;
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
                                    // NotifyInvalidKey, and the users are still applied below.
                                    if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }

                                    // A 200 response for the first page clears the list; a later
                                    // page is added to it. When it holds no users, a new adapter is
                                    // still attached so the screen shows the result.
                                    if (pageNo <= 1 && userLists != null && userLists.size() != 0)
                                        userLists.clear();

                                    if (jsonResponse.usersList != null && jsonResponse.usersList.size() > 0) {
                                        userLists.addAll(jsonResponse.usersList);
                                        // Example: pageNo 0 or 1 gives currentPage 2, and pageNo 3
                                        // gives 4. A response without users leaves currentPage
                                        // unchanged.
                                        currentPage = Math.max(pageNo, 1) + 1;
                                        // A later page is shown by the attached adapter, which
                                        // keeps the scroll position.
                                        if (pageNo <= 1) {
                                            adapter = new LoyaltyUserListAdapter(activity, userLists);
                                            rvLoyality.setAdapter(adapter);
                                        }
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        // A later page with no users keeps the entries loaded so
                                        // far. In every empty case a new adapter is attached over
                                        // userLists.
                                        if (pageNo <= 1 && userLists.size() != 0)
                                            userLists.clear();
                                        adapter = new LoyaltyUserListAdapter(activity, userLists);
                                        rvLoyality.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    }
                                    // maxPage is taken from pagination; currentPage moved on
                                    // above when users arrived.
                                    if (jsonResponse.pagination != null) {
                                        if (!TextUtils.isEmpty(jsonResponse.pagination.maxPageNo)) {
                                            try {
                                                maxPage = Integer.parseInt(jsonResponse.pagination.maxPageNo);
                                            } catch (NumberFormatException e) {
                                                e.printStackTrace();
                                                // A maxPageNo that is not a number sets maxPage to
                                                // 1, so the scroll listener stops once currentPage
                                                // passes 1.
                                                maxPage = 1;
                                            }
                                        }
                                    }
                                } else {
                                    try {
                                        // Any response code other than 200 shows the server's
                                        // message as a toast and leaves the list untouched.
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
                    // The callback's result is shown as the toast text. currentPage is unchanged,
                    // so a later scroll asks for the same page again.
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
