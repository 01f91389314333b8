/*
 * Lets the signed-in user change their password. onCreate binds the views, applies fonts, and
 * wires the listeners and back action. Tapping save runs checkValidation, and only when every rule
 * passes does callChangePasswordService post the old and new passwords. That request also carries
 * the stored username, language, timezone and api_key. Text watchers clear a field's error as soon
 * as it is edited. A 200 response closes the screen, while other codes keep it open.
 */
package com.symetix.activity;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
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
import com.symetix.event.NotifyInvalidKey;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

/**
 * This activity is for change password in EncantoApp.
 */
public class ResetPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * activity is the Context passed to CommonUtils. snackbar and view are not assigned anywhere
     * in this class.
     */
    private ResetPasswordActivity activity;
    private TextView tvSave, tvHeader, tvBack;
    private Snackbar snackbar;
    private View view;
    private EditText etResetPassword, etConfirmPassword, etoldPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_reset_password);
        // Assigned before fontStyleControl and the service code, which both pass it as the
        // Context.
        activity = this;
        getIds();
        fontStyleControl();
        setListeners();
        // Hides any soft keyboard when the screen opens.
        CommonUtils.hideKeyPad(this);

        tvBack.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
        // This dedicated listener handles back taps, because setListeners attaches the shared
        // onClick only to the save view.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }


    /**
     * This method is used to set listener on view
     */
    private void setListeners() {
        tvSave.setOnClickListener(this);

        // Each watcher clears only its own field's error while the user types, so an error does
        // not stay after a correction.
        etoldPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etoldPassword.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etResetPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etResetPassword.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etConfirmPassword.setError(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * This method is used to get ids from xml
     */
    private void getIds() {
        tvSave = (TextView) findViewById(R.id.tv_update);
        etoldPassword = (EditText) findViewById(R.id.etOldPassword);
        etResetPassword = (EditText) findViewById(R.id.etResetPassword);
        etConfirmPassword = (EditText) findViewById(R.id.etConfirmPassword);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvBack = (TextView) findViewById(R.id.tvBack);
        // The header title is set here, while the views are being bound.
        tvHeader.setText(R.string.reset_password);

    }

    /**
     * This method is used to set custom font style
     */
    private void fontStyleControl() {
        tvSave.setTypeface(CommonUtils.setFontRegularText(activity));
        etoldPassword.setTypeface(CommonUtils.setFontRegularText(activity));
        etResetPassword.setTypeface(CommonUtils.setFontRegularText(activity));
        etConfirmPassword.setTypeface(CommonUtils.setFontRegularText(activity));
        etResetPassword.setTypeface(CommonUtils.setFontRegularText(activity));
        etResetPassword.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Save runs validation and calls the service only when validation
        // returns true.
        switch (v.getId()) {
            case R.id.tv_update:
                if (checkValidation()) {
                    callChangePasswordService();
                }
                break;
            case R.id.tvBack:
                finish();
                break;
        }
    }

    /**
     * This is used to check validation.
     */
    private boolean checkValidation() {
        // Rules run in a fixed order and the first failure wins. Old, new and confirm passwords
        // are each checked for non-blank and for at least 6 characters, then new must equal
        // confirm. Each failing branch puts an error on one field, clears the other two and
        // focuses that field.
        if (etoldPassword.getText().toString().trim().equalsIgnoreCase("")) {
            etoldPassword.setError(getString(R.string.please_enter_old_pass));
            etResetPassword.setError(null);
            etConfirmPassword.setError(null);
            etoldPassword.requestFocus();
            return false;
        } else if (etoldPassword.getText().toString().length() < 6) {
            etoldPassword.setError(getString(R.string.pass_must_be_atleast_8_char));
            etResetPassword.setError(null);
            etConfirmPassword.setError(null);
            etoldPassword.requestFocus();
            return false;
        } else if (etResetPassword.getText().toString().trim().equalsIgnoreCase("")) {
            etResetPassword.setError(getString(R.string.enter_new_password));
            etConfirmPassword.setError(null);
            etoldPassword.setError(null);
            etResetPassword.requestFocus();
            return false;
        } else if (etResetPassword.getText().toString().length() < 6) {
            etResetPassword.setError(getString(R.string.pass_must_be_atleast_8_char));
            etConfirmPassword.setError(null);
            etoldPassword.setError(null);
            etResetPassword.requestFocus();
            return false;
        } else if (etConfirmPassword.getText().toString().trim().equalsIgnoreCase("")) {
            etConfirmPassword.setError(getString(R.string.please_enter_confirm_pass));
            etoldPassword.setError(null);
            etResetPassword.setError(null);
            etConfirmPassword.requestFocus();
            return false;
        } else if (etConfirmPassword.getText().toString().length() < 6) {
            etConfirmPassword.setError(getString(R.string.pass_must_be_atleast_8_char));
            etoldPassword.setError(null);
            etResetPassword.setError(null);
            etConfirmPassword.requestFocus();
            return false;
        } else if (!etResetPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
            etConfirmPassword.setError(getString(R.string.password_not_match));
            etConfirmPassword.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.checkDeviceLanguage(this);
    }

    /**
     * This method is used to calling change password service
     */
    private void callChangePasswordService() {
        UserData userData = new UserData();
        // The username comes from getPreferences, unlike the other values, which use
        // getPreferencesString.
        userData.username = CommonUtils.getPreferences(activity, "user_name");
        // Passwords are trimmed before sending, although validation measured them untrimmed.
        userData.oldPassword = etoldPassword.getText().toString().trim();
        userData.newPassword = etResetPassword.getText().toString().trim();
        userData.language = CommonUtils.getPreferencesString(activity, "language_type");
        // Same language rule as the profile screen: "co" gives Europe/Madrid, and any other value
        // gives Asia/Kolkata.
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        userData.api_key = CommonUtils.getPreferencesString(activity, "api_key");
        JsonObject params = (JsonObject) new Gson().toJsonTree(userData);
        if (CommonUtils.isNetworkAvailable(activity)) {
            CommonUtils.showProgressDialog(activity);
            String url = RequestURL.CHANGE_PASSWORD;
            // Logs the endpoint with an empty tag before the request is sent.
            CommonUtils.printLog("", "________________Request url___________" + url);
            new ServiceAsync(activity, params.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object object) {
                    // Dismissed first, so the dialog closes whatever the parsing below does.
                    CommonUtils.disMissProgressDialog(activity);
                    String response = (String) object;
                    if (response != null) {
                        try {
                            // Parse errors and null fields below raise exceptions that are caught
                            // and only logged, which leaves the screen open.
                            final JsonResponse jsonResponse = new Gson().fromJson(response, JsonResponse.class);
                            if (jsonResponse != null) {
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    // An invalid-key message on a 200 response posts
                                    // NotifyInvalidKey. The toast and finish below still follow.
                                    if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }
                                    CommonUtils.showToast(activity, jsonResponse.responseMessage);
                                    // On 200 the server message is shown and the screen closes.
                                    finish();
                                } else {
                                    // Other codes show the message but keep the screen open, so
                                    // the user can edit and retry.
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
                public void onFailed(Object object) {
                    // A failure delivers a String error, which is toasted after the dialog closes.
                    CommonUtils.disMissProgressDialog(activity);
                    String error = (String) object;
                    CommonUtils.showToast(activity, error);
                }
            }).execute();
        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }
    }
}
