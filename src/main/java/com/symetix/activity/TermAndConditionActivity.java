/*
 * Fetches the terms and conditions as HTML for the stored language and shows them in a web view.
 * onCreate finds the views, sets up the header and back button, and configures the web view. It
 * then calls callTermsAndConditionsService, whose success callback loads the returned content. The
 * request body carries only the language field.
 */
package com.symetix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.R;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

public class TermAndConditionActivity extends Activity {

    private TextView tvBack;
    private TextView tvHeader, tvNext;
    private WebView webView;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_terms_conditions);
        getIds();
        // Must be assigned before fontStyleControl and the service call, because both read
        // context. getIds runs earlier because it does not use context.
        context = this;
        fontStyleControl();
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyPad((Activity) context);
                finish();
            }
        });
        // These web view settings are applied before the request starts, so they are already in
        // place when the callback loads the HTML.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        callTermsAndConditionsService();
    }

    private void getIds() {

        webView = (WebView) findViewById(R.id.webView);

        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvHeader.setText(R.string.terms_and_conditions);
        tvNext = (TextView) findViewById(R.id.tvNext);
        tvNext.setVisibility(View.VISIBLE);
        tvBack = (TextView) findViewById(R.id.tvBack);
    }

    private void fontStyleControl() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(context));
    }

    private void callTermsAndConditionsService() {
        UserData userData = new UserData();
        userData.language = CommonUtils.getPreferencesString(context, "language_type");
        // Only the language is set. Gson serializes this UserData into the JSON body of the POST.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(userData);
        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            final ProgressDialog progressDialog = ProgressDialog.show(context, "", getString(R.string.please_wait));
            String feedUrl = RequestURL.TERMS_AND_CONDITIONS;
            CommonUtils.printLog("", "________________Request url___________" + feedUrl);
            ServiceAsync serviceAsync = new ServiceAsync(context, jsonObject.toString(), feedUrl, "POST", new ServiceStatus() {


                @Override
                public void onSuccess(Object message) {
                    String serviceMessage = (String) message;
                    // The dialog is dismissed before parsing, so it closes even if the response
                    // cannot be read.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (serviceMessage != null) {

                        try {
                            JsonResponse jsonResponse = new Gson().fromJson(serviceMessage, JsonResponse.class);
                            // Content is loaded only for a 200 code with a non-blank
                            // contentDetails. Any other response leaves the web view empty without
                            // a message.
                            if (jsonResponse != null && jsonResponse.responseCode.equalsIgnoreCase("200")) {

                                if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                    EventBus.getDefault().post(new NotifyInvalidKey(true));
                                }

                                if (jsonResponse.contentDetails != null && jsonResponse.contentDetails.trim().length() > 0) {
                                    // Renders the response string directly as HTML in UTF-8 with
                                    // an empty base URL, instead of fetching a page by URL.
                                    webView.loadDataWithBaseURL("", jsonResponse.contentDetails, "text/html", "UTF-8", "");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(Object message) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // A failure shows its payload as a toast and leaves the web view empty.
                    String errorMessage = (String) message;
                    CommonUtils.showToast(context, errorMessage);
                }

            });
            serviceAsync.execute();
        } else {
            CommonUtils.showToast(context, getString(R.string.no_network_connection));
        }
    }
}
