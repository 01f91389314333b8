/*
 * Shows a searchable list of countries loaded from a web service. onCreate binds the views,
 * attaches an adapter and back button, and sets fonts. When online, it posts the stored user id,
 * language, timezone and api key as JSON and fills countryList from the reply. Each edit of the
 * search box shows a new adapter over the countries whose names start with the typed text, and
 * clearing the box shows the full list again. The back button hides the keypad and ends the screen
 * with result code 2001.
 */
package com.symetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.adapter.CountryListAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.model.CountryList;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class CountryListActivity extends AppCompatActivity {
    CountryListActivity activity;
    private RecyclerView rvList;
    private RecyclerView.Adapter adapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Last country list received from the server. It is shared by the initial adapter, the
     * response handler and the search filter, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<CountryList> countryList;
    private EditText etSearch;
    private TextView tvHeader,tvBack;
    /**
     * allList is a scratch copy of countryList rebuilt on every keystroke. array_sort collects the
     * matches and is the same instance each time, so clearing it also empties the list held by the
     * adapter currently on screen.
     */
    private List<CountryList> allList,array_sort=new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_list);
        // Views must be looked up first because initializedControl uses tvBack and rvList.
        getViewByID();
        initializedControl();
        setFontStyle();
        // Without a connection no request is sent, so the list and any search stay empty.
        if (CommonUtils.isOnline(activity)) {
            countryListSeviceCall();
        } else {
            CommonUtils.showToast(activity,getString(R.string.no_network_connection));
        }
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The text is read from the field itself, so the callback arguments are not
                // needed.
                String strVal = etSearch.getText().toString();
                int strCount = strVal.length();
                if (strCount > 0) {
                    allList.clear();
                    allList.addAll(countryList);
                    array_sort.clear();
                    // keep countries whose name starts with the typed text, ignoring case
                    for (int i3 = 0; i3 < allList.size(); i3++) {
                        String matchingValues = allList.get(i3).getCountryName().toString();
                        // The length check guards subSequence. Typing "ind" (strCount 3) keeps
                        // "India", since "Ind" equals "ind" ignoring case. A two-letter name is
                        // skipped rather than throwing.
                        if (strCount <= matchingValues.length()
                                && strVal.equalsIgnoreCase((String) matchingValues.subSequence(0, strCount))) {
                            array_sort.add(allList.get(i3));
                        }

                    }
                    // A fresh adapter is created per keystroke instead of updating the existing
                    // one's data.
                    adapter = new CountryListAdapter(activity, array_sort);
                    rvList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    // Empty text shows countryList directly, so no copy or filtering is needed.
                    allList.clear();
                    adapter = new CountryListAdapter(activity, countryList);
                    rvList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void getViewByID(){
        tvHeader=(TextView)findViewById(R.id.tvHeader);
        tvBack = (TextView) findViewById(R.id.tvBack);
        etSearch=(EditText)findViewById(R.id.etSearch);
        rvList=(RecyclerView)findViewById(R.id.rvCountryList);
        mLayoutManager=new LinearLayoutManager(activity);
        rvList.setLayoutManager(mLayoutManager);
    }

    private void initializedControl(){
        activity=this;
        countryList=new ArrayList<>();
        allList=new ArrayList<>();
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back,0,0,0);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyPad(activity);
                Intent intent = new Intent();
                // No extras are put in the Intent, so the caller can only tell this exit apart by
                // the result code 2001.
                activity.setResult(2001,intent);
                activity.finish();
            }
        });
        // Binds the still empty countryList so the RecyclerView has an adapter before the response
        // arrives.
        adapter=new CountryListAdapter(activity,countryList);
        rvList.setAdapter(adapter);
    }

    private void setFontStyle(){
        etSearch.setTypeface( CommonUtils.setFontRegularText(activity));
        tvHeader.setTypeface( CommonUtils.setFontRegularText(activity));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a language change made elsewhere is checked when the user
        // returns here.
        MyApplication.checkDeviceLanguage(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void countryListSeviceCall(){
        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(activity, "user_id");
        userData.language = CommonUtils.getPreferencesString(activity, "language_type");
        // Timezone follows the stored language. "co" gives Europe/Madrid, and any other value
        // gives Asia/Kolkata.
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        userData.api_key = CommonUtils.getPreferencesString(activity, "api_key");
        Gson gsonBuilder = new Gson();
        // Every serialized UserData field becomes part of the JSON body of the POST.
        JsonObject jsonObject = (JsonObject) gsonBuilder.toJsonTree(userData);
        if (CommonUtils.isNetworkAvailable(activity)) {
            CommonUtils.showProgressDialog(activity);
            String URL = RequestURL.GET_COUNTRYLIST;
            CommonUtils.printLog("", "________________Request url___________" + URL);
            new ServiceAsync(activity, jsonObject.toString(), URL, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {
                    CommonUtils.disMissProgressDialog(activity);
                    String response = (String) result;
                    if (response != null) {
                        try {
                            Gson gson = new Gson();
                            JsonResponse jsonResponse = gson.fromJson(response, JsonResponse.class);
                            if (jsonResponse != null) {
                                // The code is compared as text. Any value other than "200" only
                                // toasts the server's message and leaves the list unchanged.
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    // An invalid-key message posts NotifyInvalidKey to other
                                    // subscribers, but the list handling below still runs.
                                    if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }
                                    // Clearing before adding keeps a repeated call from
                                    // duplicating countries.
                                    if(countryList!=null && countryList.size()!=0){
                                        countryList.clear();
                                    }
                                    if (jsonResponse.countryList != null && jsonResponse.countryList.size() > 0) {
                                        countryList.addAll(jsonResponse.countryList);
                                        adapter = new CountryListAdapter(activity, countryList);
                                        rvList.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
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
                            CommonUtils.disMissProgressDialog(activity);
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(Object result) {
                    CommonUtils.disMissProgressDialog(activity);
                    // The failure payload is treated as a display message and shown as a toast.
                    String failedMsg = (String) result;
                    CommonUtils.showToast(activity,failedMsg);
                }
            }).execute("");
        }  else {
            CommonUtils.showToast(activity,getString(R.string.no_network_connection));
        }
    }
}
