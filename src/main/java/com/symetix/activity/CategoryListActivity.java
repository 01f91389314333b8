/*
 * Lets the user choose one event category from a server-supplied list and hands it back to the
 * calling screen. onCreate binds the adapter to alCategoryList before requesting categories, so
 * the network callback can refresh the view. The request posts user id, API key, language and
 * category type "event". Pressing done scans for the selected item and returns "id, name" under
 * AppConstant.CATEGORY_RESULT with RESULT_OK. Back closes the screen without setting a result.
 */
package com.symetix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.adapter.CategoryListAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.model.CategoryListData;
import com.symetix.model.UserData;
import com.symetix.utility.AppConstant;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CategoryListActivity extends AppCompatActivity implements View.OnClickListener{

  private RecyclerView rvCategory;
  private TextView tvDoneButton, tvBack, tvHeader;
  private Context context;
  private CategoryListAdapter adapter;
  /**
   * Shared with the adapter, so it must be changed in place and never reassigned, or the adapter
   * would keep showing the old list.
   */
  private ArrayList<CategoryListData> alCategoryList = new ArrayList<>();
  private Intent intent;
  private String categoryId, categoryName, result;
  public CategoryListActivity(){

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_category_list);
    this.context = this;
    intent = getIntent();
    findId();
    setToolbar();
    setFont();
    // The adapter must exist before the service call, since the success callback calls
    // notifyDataSetChanged on it.
    setAdapter();
    setListener();

    //call getCategoryList service
    if (CommonUtils.isOnline(context)) {
      callCategoryListService();
    }
    else {
      // The offline case shows an alert with fixed Spanish text, while the check inside
      // callCategoryListService shows a toast from a string resource.
      CommonUtils.showAlertWithPositiveButton("Por favor, conéctese a Internet", context);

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

  // call getCategoryList service
  private void callCategoryListService() {

    UserData user = new UserData();
    user.userid = CommonUtils.getPreferencesString(context, "user_id");
    // Asks the server for categories of type "event" only.
    user.categoryType = "event";
    user.api_key = CommonUtils.getPreferencesString(context, "api_key");
    user.language = CommonUtils.getPreferencesString(context, "language_type");
    // The timezone follows the stored language: "co" gives Europe/Madrid and every other value
    // gives Asia/Kolkata.
    if (user.language.equalsIgnoreCase("co")) {
      user.timezone = "Europe/Madrid";
    } else {
      user.timezone = "Asia/Kolkata";
    }
    JsonObject jsonObject=(JsonObject)new Gson().toJsonTree(user);
    if(CommonUtils.isNetworkAvailable((Activity) context)){
      // Uses the shared progress dialog in CommonUtils, which both callbacks dismiss.
      CommonUtils.showProgressDialog(context);
      String URL= RequestURL.CATEGORY_LIST;
      new ServiceAsync(context, jsonObject.toString(), URL, "POST", new ServiceStatus() {
        @Override
        public void onSuccess(Object object) {
          CommonUtils.disMissProgressDialog(context);
          String res = (String) object;
          if (res != null) {
           try {
              JsonResponse jsonResponse = new Gson().fromJson(res, JsonResponse.class);
              if(jsonResponse!=null){
                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                  if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                    EventBus.getDefault().post(new NotifyInvalidKey(true));
                  }
                 // The server's message is shown on every 200 response, including the invalid-key
                 // case.
                 CommonUtils.showToast(context, jsonResponse.responseMessage);
                 if (jsonResponse.categoryList != null && jsonResponse.categoryList.size() > 0) {
                   // Items are appended without clearing, which stays correct because this service
                   // runs once per onCreate.
                   alCategoryList.addAll(jsonResponse.categoryList);
                   adapter.notifyDataSetChanged();
                 }
                }
                else {
                  try{
                    // Any non-200 code shows the server's message; a null message is caught here.
                    CommonUtils.showToast(context, jsonResponse.responseMessage);
                  }
                  catch(Exception e) {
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
        public void onFailed(Object object) {
          CommonUtils.disMissProgressDialog(context);
          String result=(String)object;
          CommonUtils.showToast(context,result);
        }
      }).execute();

    }else{
      CommonUtils.showToast(context,getString(R.string.no_network_connection));
    }

  }

  //set font to whole xml
  private void setFont(){
    tvHeader.setTypeface(CommonUtils.setFontRegularText(context));
    tvDoneButton.setTypeface(CommonUtils.setFontRegularText(context));
  }

  //set toolbar name and icon
  private void setToolbar() {
    tvBack.setVisibility(View.VISIBLE);
    tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
    tvHeader.setText(R.string.category_list);
  }

  //set Adapter
  private void setAdapter() {
    adapter = new CategoryListAdapter(this, alCategoryList);
    rvCategory.setLayoutManager(new LinearLayoutManager(context));
    rvCategory.setAdapter(adapter);
  }

  //find id of the element
  private void findId() {
    rvCategory = (RecyclerView) findViewById(R.id.rvCategory);
    tvDoneButton = (TextView) findViewById(R.id.tvDoneCategory);
    tvBack = (TextView) findViewById(R.id.tvBack);
    tvHeader = (TextView) findViewById(R.id.tvHeader);
  }

  //set click Listener to view elements
  private void setListener() {
    tvDoneButton.setOnClickListener(this);
    tvBack.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tvBack:
       // Finishing without setResult gives the caller RESULT_CANCELED.
       finish();
        break;
      case R.id.tvDoneCategory:
        getIdOfSelected(alCategoryList);
        // Joins the selection, e.g. id "7" and name "Music" give "7, Music"; with nothing selected
        // both fields stay null and the text becomes "null, null".
        result = categoryId + ", " + categoryName;
        Intent sendIntent = new Intent();
        sendIntent.putExtra(AppConstant.CATEGORY_RESULT, result);
        setResult(Activity.RESULT_OK,sendIntent);
        finish();
        break;

    }
  }

  //get id and name of selected list
  public void getIdOfSelected(ArrayList<CategoryListData> list){
    // Every selected item overwrites the fields in turn, so if several are flagged the last one in
    // the list wins; values are trimmed of surrounding whitespace.
    for(int i=0;i<list.size();i++) {
      if (list.get(i).isSelected) {
        categoryId = list.get(i).categoryID.trim();
        categoryName = list.get(i).categoryName.trim();
      }
    }
  }
}
