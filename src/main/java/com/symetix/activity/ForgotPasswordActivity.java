/*
 * Sends a password-reset request for a typed email. Once checkValidation accepts the field,
 * callForgotService posts a UserData holding the email, the stored language and a fixed timezone
 * as JSON to RequestURL.FORGET_PASSWORD through ServiceAsync. A "200" response shows the server
 * message and brings LoginActivity to the top; any other code only shows the message. The
 * TextWatcher clears the field's error during typing, and onResume repeats the device-language
 * check.
 */
package com.symetix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {

    private ForgotPasswordActivity activity;
    private TextView tvSubmit;
    private TextView tvBack;
    private EditText etEmail;
    private TextView tvHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        activity = this;
        CommonUtils.hideKeyPad(this);
        getIds();
        fontStyleControl();
        setListeners();
    }


    /**
     * The email field's click listener falls through onClick, because the switch has no case for
     * its id.
     */
    private void setListeners() {
        etEmail.setOnClickListener(this);
        etEmail.addTextChangedListener(this);
        tvSubmit.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }


    private void getIds() {
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvHeader.setText(getString(R.string.forgotpassword));

        etEmail = (EditText) findViewById(R.id.et_email);
        tvSubmit = (TextView) findViewById(R.id.tvSend);
        tvBack = (TextView) findViewById(R.id.tvBack);

        tvBack.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
    }

    private void fontStyleControl() {
        etEmail.setTypeface(CommonUtils.setFontRegularText(activity));
        tvSubmit.setTypeface(CommonUtils.setFontRegularText(activity));
        tvHeader.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSend:
                if (checkValidation()) {
                    callForgotService();
                }
                break;

            case R.id.tvBack:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.checkDeviceLanguage(ForgotPasswordActivity.this);
    }

    private void callForgotService() {

        UserData userData = new UserData();
        // The trimmed text is sent, which is the same string checkValidation accepted.
        userData.email = etEmail.getText().toString().trim();
        userData.language = CommonUtils.getPreferencesString(activity, "language_type");
        // Unlike the social sign-up request, the timezone here is always Asia/Kolkata whatever the
        // stored language is.
        userData.timezone = "Asia/Kolkata";


        Gson gson = new Gson();
        // Only non-null UserData fields reach the JSON, since Gson drops null fields by default.
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(userData);

        // With no network connection only a toast is shown, and nothing is sent.
        if (CommonUtils.isNetworkAvailable(activity)) {

            CommonUtils.showProgressDialog(activity);
            String url = RequestURL.FORGET_PASSWORD;
            new ServiceAsync(activity, jsonObject.toString(), url,
                    "POST", new ServiceStatus() {

                @Override
                public void onSuccess(Object result) {
                    // The dialog is dismissed before the response is parsed, so it closes even
                    // when parsing fails.
                    CommonUtils.disMissProgressDialog(activity);

                    String response = (String) result;

                    if (response != null) {
                        try {
                            Gson gson = new Gson();
                            JsonResponse jsonResponse = gson.fromJson(response, JsonResponse.class);
                            if (jsonResponse != null) {

                                // A null responseCode throws on this call. The outer catch then
                                // only logs it, and the user sees no message.
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    CommonUtils.showToast(activity, jsonResponse.responseMessage);
                                    Intent intent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                                    // FLAG_ACTIVITY_CLEAR_TOP closes every activity above an
                                    // existing LoginActivity in the task, this one included. If no
                                    // LoginActivity is in the task, a new one starts and this
                                    // screen stays beneath it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                } else {
                                    try {
                                        // The inner catch keeps a failure in the toast from
                                        // reaching the outer handler.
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
                    // The dialog is dismissed before the error toast, so the message is not shown
                    // under a spinner.
                    CommonUtils.disMissProgressDialog(activity);
                    String response = (String) error;
                    CommonUtils.showToast(activity, response);
                }
            }).execute();

        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Because the check runs before the edit, the error stays through the first character
        // typed into an empty field and clears on the next keystroke.
        if (etEmail.getText().toString().length() > 0) {
            etEmail.setError(null);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Blank input after trimming, or text that CommonUtils.isValidEmail rejects, sets the matching
     * error message, focuses the field and returns false. This keeps callForgotService from
     * running.
     */
    private boolean checkValidation() {
        if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
            etEmail.setError(getString(R.string.please_enter_email_id));
            etEmail.requestFocus();
            return false;

        } else if (!CommonUtils.isValidEmail(etEmail.getText().toString().trim())) {
            etEmail.setError(getString(R.string.please_enter_valid_email));
            etEmail.requestFocus();
            return false;

        }


        return true;
    }
}
