/*
 * Collects an email address and sends it, together with profile data copied from the launching
 * intent's extras, to the social sign-up endpoint. On submit, checkValidation gates
 * callFacebookLoginService. That method builds an FbLoginRequest from the stored fields, device
 * preferences and the typed email, and posts it as JSON to RequestURL.SOCIAL_SIGNUP through
 * ServiceAsync. On a "200" response that carries a user id, it saves the session values and a
 * QuickBlox QBUser, then opens HomeActivity. The TextWatcher part only clears the email field's
 * error as the user types.
 */
package com.symetix.activity;

import android.app.Activity;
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
import com.symetix.model.FbLoginRequest;
import com.symetix.model.ProfileData;
import com.symetix.utility.CommonUtils;
import com.symetix.utility.SharedPreferencesUtil;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;
import com.quickblox.users.model.QBUser;

public class FbLoginActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher {
    /**
     * Both context and activity are set to this same instance in onCreate. context serves
     * preferences, dialogs, toasts and the request; activity serves only the fonts.
     */
    private Activity context;
    private FbLoginActivity activity;
    private TextView tvSubmit;
    private TextView tvBack;
    private EditText etEmail;
    private TextView tvHeader;
    public String firstname;
    public String name;
    public String lastname;
    public String email;
    private String usernamefb;
    private String gender;
    private String dob;
    private String image;

    private String address;
    private String country;
    /**
     * Filled from the "social_id" extra and sent as the request's social_id.
     */
    private String my_facebook_app_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_login);

        activity = this;
        context = this;
        CommonUtils.hideKeyPad(this);
        getIds();
        fontStyleControl();
        setListeners();

        // Each extra is copied only when present, so a missing key leaves its field null. Gson's
        // default serialization then omits that field from the request JSON.
        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            int count = bun.size();
            if (count != 0) {
                if (bun.getString("user_name") != null) {
                    usernamefb = bun.getString("user_name");
                }
                if (bun.getString("first_name") != null) {
                    firstname = bun.getString("first_name");
                }
                if (bun.getString("first_name") != null) {
                    firstname = bun.getString("first_name");
                }
                if (bun.getString("last_name") != null) {
                    lastname = bun.getString("last_name");
                }
                if (bun.getString("gender") != null) {
                    gender = bun.getString("gender");
                }
                if (bun.getString("dob") != null) {
                    dob = bun.getString("dob");
                }
                if (bun.getString("image") != null) {
                    image = bun.getString("image");
                }
                if (bun.getString("address") != null) {
                    address = bun.getString("address");
                }
                if (bun.getString("country_name") != null) {
                    country = bun.getString("country_name");
                }
                if (bun.getString("social_id") != null) {
                    my_facebook_app_id = bun.getString("social_id");
                }
            }
        }
    }

    private void setListeners() {
        etEmail.setOnClickListener(this);
        etEmail.addTextChangedListener(this);
        tvSubmit.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }


    private void getIds() {
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvHeader.setText(getString(R.string.didnot_get_email_header));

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
                    callFacebookLoginService();
                }
                break;

            case R.id.tvBack:
                finish();
                break;
        }
    }

    /**
     * Relies on checkValidation having passed, since the email is read straight from etEmail.
     */
    private void callFacebookLoginService() {
        FbLoginRequest fbLoginRequest = new FbLoginRequest();
        fbLoginRequest.username = usernamefb;
        fbLoginRequest.first_name = firstname;
        fbLoginRequest.last_name = lastname;
        fbLoginRequest.email = etEmail.getText().toString();

        fbLoginRequest.gender = gender;
        fbLoginRequest.dob = dob;
        fbLoginRequest.image = image;
        // The device token comes from the "device_token" preference, and the device type is always
        // the fixed string "1".
        fbLoginRequest.deviceToken = CommonUtils.getPreferencesString(context, "device_token");
        fbLoginRequest.deviceType = "1";
        fbLoginRequest.language = CommonUtils.getPreferencesString(context, "language_type");

        // The timezone is picked from the stored language: "co", compared ignoring case, sends
        // Europe/Madrid, and any other value sends Asia/Kolkata.
        if (CommonUtils.getPreferencesString(context, "language_type")
                .equalsIgnoreCase("co")) {
            fbLoginRequest.timezone = "Europe/Madrid";
        } else {
            fbLoginRequest.timezone = "Asia/Kolkata";
        }

        // Latitude and longitude are sent as empty strings rather than dropped, because Gson omits
        // only null fields.
        fbLoginRequest.latitude = "";
        fbLoginRequest.longitude = "";

        fbLoginRequest.address = address;
        fbLoginRequest.country = country;
        fbLoginRequest.social_id = my_facebook_app_id;

        Gson gson = new Gson();
        // toJsonTree on a plain object yields a JsonObject, so the cast holds. Its string form
        // becomes the POST body.
        JsonObject jsonObject = (JsonObject) gson.toJsonTree(fbLoginRequest);

        // Without a network connection nothing is sent; the user only sees a toast.
        if (CommonUtils.isNetworkAvailable(context)) {

            CommonUtils.showProgressDialog(context);
            String url = RequestURL.SOCIAL_SIGNUP;
            new ServiceAsync(context, jsonObject.toString(), url,
                    "POST", new ServiceStatus() {

                @Override
                public void onSuccess(Object result) {
                    // Both callbacks dismiss the progress dialog before doing anything else.
                    CommonUtils.disMissProgressDialog(context);
                    String response = (String) result;

                    if (response != null) {
                        // Any parse or field error inside this block is caught and only logged. A
                        // malformed response therefore leaves the user on this screen, possibly
                        // with no message.
                        try {
                            Gson gson = new Gson();
                            JsonResponse jsonResponse = gson.fromJson(response, JsonResponse.class);
                            if (jsonResponse != null) {

                                // Only responseCode "200" counts as success. Any other code just
                                // shows the server's responseMessage.
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    CommonUtils.showToast(context, jsonResponse.responseMessage);
                                    if (jsonResponse.payImage != null
                                            && jsonResponse.payImage.trim().length() > 0) {
                                        CommonUtils.savePreferencesString(context, "pay_icon",
                                                jsonResponse.payImage);
                                    }

                                    // The session is saved only when the profile carries a userid.
                                    // With a null userid, the success toast still shows but the
                                    // screen stays open.
                                    ProfileData profileData = jsonResponse.profile;
                                    if ((profileData.userid != null)) {
                                        // The QBUser login is the typed email and its password is
                                        // the profile email. qb_id must be numeric text: otherwise
                                        // Integer.parseInt throws, and the outer catch skips all
                                        // the saves and the navigation that follow.
                                        QBUser user = new QBUser();
                                        user.setLogin(etEmail.getText().toString().trim());
                                        user.setPassword(profileData.email.trim());
                                        user.setId(Integer.parseInt(profileData.qb_id));
                                        user.setFullName(profileData.first_name + " " + profileData.last_name);
                                        SharedPreferencesUtil.saveQbUser(user);

                                        // user_id and api_key are taken from the top level of the
                                        // response; the other values come from the profile object.
                                        CommonUtils.savePreferencesString(context, "NOTIFICATION_STATUS", "1");
                                        CommonUtils.savePreferencesBoolean(context, "IS_USER_LOGIN", true);
                                        CommonUtils.savePreferencesString(context, "user_name", profileData.username);
                                        CommonUtils.savePreferencesString(context, "user_email", profileData.email);
                                        CommonUtils.savePreferencesString(context, "user_country_name", profileData.country);
                                        CommonUtils.savePreferencesString(context, "qb_user_full_name", profileData.first_name + " " + profileData.last_name);
                                        CommonUtils.savePreferencesString(context, "user_id", jsonResponse.userid);
                                        // user_image is overwritten only when the profile has
                                        // non-blank image text, so any earlier stored value is
                                        // kept otherwise.
                                        if (profileData.image != null && profileData.image.trim().length() > 0) {
                                            CommonUtils.savePreferencesString(context, "user_image", profileData.image);
                                        }
                                        CommonUtils.savePreferencesString(context, "qb_id", profileData.qb_id);
                                        CommonUtils.savePreferencesString(context, "api_key", jsonResponse.api_key);
                                        CommonUtils.savePreferencesString(context, "timezone", profileData.timezone);

                                        // finish removes this screen, so pressing back from
                                        // HomeActivity does not return to the email form.
                                        Intent intent = new Intent(context, HomeActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }

                                } else {
                                    try {
                                        CommonUtils.showToast(context, jsonResponse.responseMessage);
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
                    // The error object is cast to String and shown as a toast exactly as received.
                    CommonUtils.disMissProgressDialog(context);
                    String response = (String) error;
                    CommonUtils.showToast(context, response);
                }
            }).execute();

        } else {
            CommonUtils.showToast(context, getString(R.string.no_network_connection));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.checkDeviceLanguage(FbLoginActivity.this);
    }

    /**
     * This checks the text before the change. Typing the first character into an empty field
     * therefore keeps the error, and it clears from the second keystroke on.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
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
     * Blank input after trimming, or text that CommonUtils.isValidEmail rejects, sets an error
     * message, focuses the field and returns false so no request is sent.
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
