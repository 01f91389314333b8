/*
 * Shows the sign-in screen and signs a user in either with a username and password or through
 * Facebook, then stores the returned profile and session values in preferences and opens
 * HomeActivity. onCreate applies the saved language_type before inflating the layout, requests a
 * push device token, initialises the Facebook SDK and routes every clickable view to onClick. The
 * password path checks input in isValid and posts UserData to the login endpoint through
 * ServiceAsync. The Facebook path logs in with LoginManager, reads the Graph "me" profile into
 * fields, and posts an FbLoginRequest to the social signup endpoint. Both success handlers write
 * the same preference keys, save a QBUser and set the static isLoginFirst flag.
 */
package com.symetix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.location.LocationService;
import com.symetix.model.FbLoginRequest;
import com.symetix.model.ProfileData;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.utility.SharedPreferencesUtil;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;
import com.quickblox.users.model.QBUser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText etEmail, etPassword;
    private TextView tvForgotPassword, tvSignUp, tvLogin, tvFacebook;
    private Context context;
    private Intent intent;
    /**
     * Holds the Graph "id" of the Facebook user. It is sent as social_id, used to build the
     * profile picture URL and appended to generated usernames.
     */
    private String my_facebook_app_id;
    /**
     * Username sent to the social endpoint. It is the Graph user_name if non-empty, otherwise
     * first name plus id, otherwise the first word of the full name plus id.
     */
    private String usernamefb;
    public String name;
    public String email;
    public String firstname;
    public String lastname;
    private String gender;
    /**
     * Nothing in this class assigns latitude or longitude, so the social request carries "0.0" for
     * both.
     */
    private double latitude = 0.0;
    private double longitude = 0.0;
    private AccessToken accessToken;
    private String image, address, country, dob;
    public boolean savelogin;
    private boolean isClick;
    private CheckBox cbLanguage;
    private Locale locale;
    private Configuration config;
    private LocationService locationService;
    private String refreshedToken;
    String username, password;
    private CallbackManager callbackManager;
    String locale1;
    /**
     * Set to true after a successful login on either path. It is public static so other screens
     * can read it, and it is never reset in this class.
     */
    public static boolean isLoginFirst = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // The language must be applied before setContentView so the layout inflates with the
        // matching strings. Any stored value other than "en" selects language 1.
        if (CommonUtils.getPreferencesString(context,"language_type").equalsIgnoreCase("en")){
            CommonUtils.setAppLanguage(context,0);
        }else {
            CommonUtils.setAppLanguage(context,1);
        }

        setContentView(R.layout.activity_login);
        getDeviceToken();
        // The SDK is initialised before AppEventsLogger and before any Facebook login, both of
        // which depend on it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        CommonUtils.hideKeyPad(LoginActivity.this);
        getIds();
        fontStyleControl();
        setListeners();

        // The underline span covers the whole text, from index 0 to its length.
        SpannableString content = new SpannableString(context.getString(R.string.sign_up_login_spanish));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        tvSignUp.setText(content);

        // The checkbox mirrors the stored language: it is checked whenever the value is not "en",
        // the same rule used at the top of onCreate.
        if (CommonUtils.getPreferencesString(context,"language_type").equalsIgnoreCase("en")){
            cbLanguage.setChecked(false);
        }else {
            cbLanguage.setChecked(true);
        }


    }

    /**
     * Get Id's of views
     * */
    public void getIds() {
        // Must run after setContentView, or findViewById finds nothing. Every other method relies
        // on these fields being set.
        etEmail = (EditText) findViewById(R.id.et_email);
        etPassword = (EditText) findViewById(R.id.et_password);
        tvForgotPassword = (TextView) findViewById(R.id.tv_forgot_password);
        tvSignUp = (TextView) findViewById(R.id.tv_signup);
        tvLogin = (TextView) findViewById(R.id.tv_login);
        tvFacebook = (TextView) findViewById(R.id.tvFacebook);
        cbLanguage = (CheckBox) findViewById(R.id.cbLanguage);
    }

    /**
     * Setting Font Style to views
     * */
    private void fontStyleControl() {
        // Only the text fields and the login, sign-up and forgot-password labels get the regular
        // font; tvFacebook and cbLanguage keep their layout style.
        etEmail.setTypeface(CommonUtils.setFontRegularText(this));
        etPassword.setTypeface(CommonUtils.setFontRegularText(this));
        tvForgotPassword.setTypeface(CommonUtils.setFontRegularText(this));
        tvLogin.setTypeface(CommonUtils.setFontRegularText(this));
        tvSignUp.setTypeface(CommonUtils.setFontRegularText(this));
        tvLogin.setTypeface(CommonUtils.setFontRegularText(this));
    }

    /**
     * Set Listeners to views
     * */
    public void setListeners() {
        // All five views share this activity as listener, and onClick tells them apart by view id.
        tvLogin.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);
        tvSignUp.setOnClickListener(this);
        tvFacebook.setOnClickListener(this);
        cbLanguage.setOnClickListener(this);
    }

    /**
     * Handling {@link android.view.View.OnClickListener} events
     * */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cbLanguage:
                // The choice is saved before the restart so the new instance's onCreate reads it
                // and sets the language. Starting a fresh LoginActivity and finishing this one
                // re-inflates every string under the new locale.
                if(cbLanguage.isChecked()) {
                    CommonUtils.savePreferencesString(context,"language_type","co");
                    locale = new Locale("co");
                    Locale.setDefault(locale);
                    config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config,context.getResources().getDisplayMetrics());
                    startActivity(new Intent(context,LoginActivity.class));
                    finish();
                } else {
                    CommonUtils.savePreferencesString(context,"language_type","en");
                    locale = new Locale("en");
                    Locale.setDefault(locale);
                    config = new Configuration();
                    config.locale = locale;
                    getResources().updateConfiguration(config,context.getResources().getDisplayMetrics());
                    startActivity(new Intent(context,LoginActivity.class));
                    finish();
                }
                break;
            case R.id.tvFacebook:
                callFacebookLogin();
                break;
            case R.id.tv_forgot_password:
                // With FLAG_ACTIVITY_CLEAR_TOP, an existing ForgotPasswordActivity in the back
                // stack is brought forward and the activities above it are cleared. This screen is
                // not finished, so back returns here.
                intent = new Intent(this, ForgotPasswordActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.tv_login:
                // The login request is only sent when both fields pass isValid. Otherwise the
                // first failing field already shows its error.
                if (isValid()) {
                    callLoginApi();
                }
                break;
            case R.id.tv_signup:
                // This screen is finished after opening sign-up, so it is not left underneath in
                // the back stack.
                intent = new Intent(this, SignUpActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not only on creation.
        MyApplication.checkDeviceLanguage(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the CallbackManager created in callFacebookLogin, which delivers
        // the outcome to the FacebookCallback registered there. Results with no data are not
        // forwarded.
        if (data != null){
           callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Fetches the push token only when none is stored and the device is online. The value is saved
     * 500 ms later, and the method calls itself again while the token is null or blank. Example:
     * the first fetch returns null, so after 500 ms getDeviceToken runs again, fetches again and
     * schedules another check. This repeats every 500 ms until a non-blank token is stored or the
     * device goes offline.
     */
    private void getDeviceToken() {
        if ((CommonUtils.getPreferencesString(context, "device_token") == null || CommonUtils.getPreferencesString(context, "device_token").toString().trim().length() <= 0) && CommonUtils.isOnline(context)) {
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // Re-reading the preference after the delay keeps a token that was stored in
                    // the meantime from being overwritten.
                    if (CommonUtils.getPreferencesString(context, "device_token") == null || CommonUtils.getPreferencesString(context, "device_token").toString().trim().isEmpty()) {
                        if (refreshedToken != null) {
                            CommonUtils.savePreferencesString(context, "device_token", refreshedToken);

                            // A blank token is still saved, but blank counts as missing in the
                            // entry check, so the retry goes ahead.
                            if (refreshedToken.trim().length() <= 0) {
                                getDeviceToken();
                            }
                        } else {
                            getDeviceToken();
                        }
                    }
                }
            }, 500);
        }

        // Runs before the delayed save above, so on a first launch it logs the value from before
        // this call.
        Log.e("token", CommonUtils.getPreferencesString(context, "device_token"));
    }

    private void callLoginApi() {
        UserData userData = new UserData();
        userData.username = etEmail.getText().toString().trim();
        userData.password = etPassword.getText().toString().trim();
        userData.deviceToken = CommonUtils.getPreferencesString(context, "device_token");
        // Both login paths send device type "1".
        userData.deviceType = "1";
        userData.language = CommonUtils.getPreferencesString(context,"language_type");
        // The timezone follows the stored language: "co" gives Europe/Madrid and any other value
        // gives Asia/Kolkata. callFacebookLoginService uses the same rule.
        if(CommonUtils.getPreferencesString(context,"language_type").equalsIgnoreCase("co")){
            userData.timezone = "Europe/Madrid";
        }else {
            userData.timezone = "Asia/Kolkata";
        }
        // Gson serialises UserData to a JSON object tree, so the cast to JsonObject holds, and its
        // string form becomes the POST body.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(userData);
        // Connectivity is checked first so the progress dialog is only shown when a request is
        // actually sent. Offline, only a toast appears.
        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            CommonUtils.showProgressDialog(context);
            String url = RequestURL.LOGIN_USER;

            new ServiceAsync(context, jsonObject.toString(), url,
                    "POST", new ServiceStatus() {
                public void onSuccess(Object obj) {
                    // The dialog is dismissed first in both callbacks, so it closes whatever the
                    // outcome.
                    CommonUtils.disMissProgressDialog(context);
                    if (obj != null) {
                        try {
                            // The response is parsed as a JSON string into JsonResponse. Any
                            // exception in this block, including parsing or a non-numeric qb_id,
                            // is caught below and only printed, so the user stays on this screen.
                            JsonResponse jsonResponse = new Gson().fromJson((String) obj, JsonResponse.class);

                            if (jsonResponse != null) {
                                // responseCode is compared as a string. Any code other than "200"
                                // shows the server's responseMessage.
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    CommonUtils.showToast(context, jsonResponse.responseMessage);
                                    // pay_icon is only overwritten by a non-blank value, so an
                                    // earlier stored icon survives an empty one.
                                    if(jsonResponse.payImage!=null && jsonResponse.payImage.trim().length() > 0) {
                                        CommonUtils.savePreferencesString(context, "pay_icon", jsonResponse.payImage);
                                    }
                                    ProfileData data = jsonResponse.profile;

                                    // The session is stored only when the profile carries a
                                    // userid. A "200" response without one shows the toast and
                                    // leaves the user here.
                                    if (data.userid != null) {
                                        QBUser user = new QBUser();
                                        // The QuickBlox user gets the typed username as its login,
                                        // and its id comes from qb_id parsed as an int.
                                        user.setLogin(etEmail.getText().toString().trim());
                                        user.setPassword(data.email.trim());
                                        user.setId(Integer.parseInt(data.qb_id));
                                        user.setFullName(data.first_name + " " + data.last_name);
                                        SharedPreferencesUtil.saveQbUser(user);
                                        isLoginFirst = true;

                                        // The Facebook path writes these same keys. user_id comes
                                        // from the top-level response rather than the profile.
                                        CommonUtils.savePreferencesString(context, "NOTIFICATION_STATUS", "1");
                                        CommonUtils.savePreferencesBoolean(context, "IS_USER_LOGIN", true);
                                        CommonUtils.savePreferencesString(context, "user_name", data.username);
                                        CommonUtils.savePreferencesString(context, "user_email", data.email);
                                        CommonUtils.savePreferencesString(context, "user_country_name", data.country);
                                        CommonUtils.savePreferencesString(context, "qb_user_full_name", data.first_name + " " + data.last_name);
                                        CommonUtils.savePreferencesString(context, "user_id", jsonResponse.userid);
                                        if(data.image!=null && data.image.trim().length() > 0) {
                                            CommonUtils.savePreferencesString(context, "user_image", data.image);
                                        }
                                        CommonUtils.savePreferencesString(context, "qb_id", data.qb_id);
                                        CommonUtils.savePreferencesString(context, "api_key", jsonResponse.api_key);
                                        CommonUtils.savePreferencesString(context, "timezone", data.timezone);
                                        // This screen finishes after opening HomeActivity, so back
                                        // from home does not return to login.
                                        intent = new Intent(context, HomeActivity.class);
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

                public void onFailed(Object obj) {
                    CommonUtils.disMissProgressDialog(context);
                    // The failure payload is assumed to be a String message and is shown as is.
                    String responseMessage = (String) obj;
                    CommonUtils.showToast(context, responseMessage);

                }
            }).execute();
        } else {
            CommonUtils.showToast(context, getString(R.string.no_network_connection));
        }
    }

    /**
     * Call FacebookLogin
     */
    private void callFacebookLogin() {
        // A new CallbackManager is created on each tap and kept in a field so onActivityResult can
        // pass the login result to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        // Registering after starting the login still works, because the result only arrives later
        // through onActivityResult.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                accessToken = loginResult.getAccessToken();
                if (accessToken != null) {
                    // The "me" request is built only after a login that returned a token. Its
                    // fields are limited by the parameters set before executeAsync.
                    GraphRequest request = GraphRequest.newMeRequest(
                            accessToken,
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject object,
                                                        GraphResponse response) {
                                    // Values are read from response.getJSONObject(). optString
                                    // returns an empty string for keys absent from the reply, and
                                    // the requested fields exclude user_name, gender, address,
                                    // country and dob.
                                    my_facebook_app_id = response.getJSONObject().optString("id");
                                    try {
                                        // If URL construction fails, the error is only printed and
                                        // image keeps its previous value.
                                        image = String.valueOf(new URL("http://graph.facebook.com/" + my_facebook_app_id + "/picture?type=large"));
                                    } catch (MalformedURLException e) {
                                        e.printStackTrace();
                                    }
                                    firstname = response.getJSONObject().optString("first_name");
                                    name = response.getJSONObject().optString("name");
                                    if (response.getJSONObject().optString("user_name") != null && !response.getJSONObject().optString("user_name").equalsIgnoreCase("")) {
                                        usernamefb = response.getJSONObject().optString("user_name");
                                    } else if (firstname != null && !firstname.equalsIgnoreCase("")) {
                                        // Example: first_name "Ana" with id "12345" gives the
                                        // username "Ana12345".
                                        usernamefb = firstname + my_facebook_app_id;
                                    } else {
                                        // Used only when both user_name and first_name are empty.
                                        // It takes the first space-separated word of the full
                                        // name.
                                        String[] array = name.split(" ");
                                        usernamefb = array[0] + my_facebook_app_id;
                                    }
                                    Log.e("Username: ", usernamefb);
                                    lastname = response.getJSONObject().optString("last_name");
                                    email = response.getJSONObject().optString("email");
                                    gender = response.getJSONObject().optString("gender");
                                    address = response.getJSONObject().optString("address");
                                    country = response.getJSONObject().optString("country");
                                    dob = response.getJSONObject().optString("dob");
                                    // Runs inside the Graph callback, so the signup request is
                                    // only sent once the profile fields are filled.
                                    callFacebookLoginService();
                                }
                            });
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "first_name,last_name,name,id,email");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
            }

            @Override
            public void onCancel() {
                // Cancel and error only show a toast and leave the user on this screen to try
                // again.
                CommonUtils.showToast(context, "Login Canceled!");
            }

            @Override
            public void onError(FacebookException exception) {
                CommonUtils.showToast(context, "Login Error!");
            }
        });
    }

    /**
     * Call Facebook Webservice
     */
    private void callFacebookLoginService() {
        // The request is built entirely from the fields filled by the Graph callback in
        // callFacebookLogin, so it must only be called after that callback.
        FbLoginRequest fbLoginRequest = new FbLoginRequest();
        fbLoginRequest.username = usernamefb;
        fbLoginRequest.first_name = firstname;
        fbLoginRequest.last_name = lastname;
        fbLoginRequest.email = email;
        fbLoginRequest.gender = gender;
        fbLoginRequest.dob = dob;
        fbLoginRequest.image = image;
        fbLoginRequest.deviceToken = CommonUtils.getPreferencesString(context, "device_token");
        fbLoginRequest.deviceType = "1";
        fbLoginRequest.language = CommonUtils.getPreferencesString(context,"language_type");
        if(CommonUtils.getPreferencesString(context,"language_type").equalsIgnoreCase("co")){
            fbLoginRequest.timezone = "Europe/Madrid";
        }else {
            fbLoginRequest.timezone = "Asia/Kolkata";
        }
        // Sent as text, so with the default coordinates both values are "0.0".
        fbLoginRequest.latitude = String.valueOf(latitude);
        fbLoginRequest.longitude = String.valueOf(longitude);
        fbLoginRequest.address = address;
        fbLoginRequest.country = country;
        fbLoginRequest.social_id = my_facebook_app_id;

        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(fbLoginRequest);
        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            CommonUtils.showProgressDialog(context);
            String url = RequestURL.SOCIAL_SIGNUP;
            new ServiceAsync(context, jsonObject.toString(), url,
                    "POST", new ServiceStatus() {
                public void onSuccess(Object obj) {
                    CommonUtils.disMissProgressDialog(context);
                    if (obj != null) {
                        try {
                            JsonResponse jsonResponse = new Gson().fromJson((String) obj, JsonResponse.class);

                            if (jsonResponse != null) {
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    CommonUtils.showToast(context, jsonResponse.responseMessage);
                                    if(jsonResponse.payImage!=null && jsonResponse.payImage.trim().length() > 0) {
                                        CommonUtils.savePreferencesString(context, "pay_icon", jsonResponse.payImage);
                                    }
                                    ProfileData data = jsonResponse.profile;

                                    // Unlike the password path, this also requires qb_id before
                                    // storing the session, because qb_id is parsed into the
                                    // QuickBlox id.
                                    if (data.userid != null && data.qb_id!= null) {
                                        QBUser user = new QBUser();
                                        // The QuickBlox login is the generated Facebook username
                                        // rather than typed input.
                                        user.setLogin(usernamefb);
                                        user.setPassword(data.email.trim());
                                        user.setId(Integer.parseInt(data.qb_id));
                                        user.setFullName(data.first_name + " " + data.last_name);
                                        SharedPreferencesUtil.saveQbUser(user);
                                        isLoginFirst = true;

                                        CommonUtils.savePreferencesString(context, "NOTIFICATION_STATUS", "1");
                                        CommonUtils.savePreferencesBoolean(context, "IS_USER_LOGIN", true);
                                        CommonUtils.savePreferencesString(context, "user_name", data.username);
                                        CommonUtils.savePreferencesString(context, "user_email", data.email);
                                        CommonUtils.savePreferencesString(context, "user_country_name", data.country);
                                        CommonUtils.savePreferencesString(context, "qb_user_full_name", data.first_name + " " + data.last_name);
                                        CommonUtils.savePreferencesString(context, "user_id", jsonResponse.userid);
                                        if(data.image!=null && data.image.trim().length() > 0) {
                                            CommonUtils.savePreferencesString(context, "user_image", data.image);
                                        }
                                        CommonUtils.savePreferencesString(context, "qb_id", data.qb_id);
                                        CommonUtils.savePreferencesString(context, "api_key", jsonResponse.api_key);
                                        CommonUtils.savePreferencesString(context, "timezone", data.timezone);
                                        intent = new Intent(context, HomeActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                } else if (jsonResponse.responseCode.equalsIgnoreCase("201")) {
                                    String responseMessage = (String) obj;
                                    CommonUtils.showToast(context, responseMessage);

                                } else if (jsonResponse.responseCode.equalsIgnoreCase("400")) {
                                    // For "400" the Facebook values are passed to FbLoginActivity
                                    // under these keys. This activity is not finished, so back
                                    // returns here.
                                    Intent intent = new Intent(context, FbLoginActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("user_name", usernamefb);
                                    bundle.putString("first_name", firstname);
                                    bundle.putString("last_name", lastname);
                                    bundle.putString("gender", gender);
                                    bundle.putString("dob", dob);
                                    bundle.putString("image", image);
                                    bundle.putString("address", address);
                                    bundle.putString("country_name", country);
                                    bundle.putString("social_id", my_facebook_app_id);
                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                } else {
                                    // Any other code shows the server message. A failure inside
                                    // the toast call is only printed.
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

                public void onFailed(Object obj) {
                    CommonUtils.disMissProgressDialog(context);
                    String responseMessage = (String) obj;
                    CommonUtils.showToast(context, responseMessage);

                }
            }).execute();
        } else {
            CommonUtils.showToast(context, getString(R.string.no_network_connection));
        }

    }

    /**
     * Check input validations
     */
    private boolean isValid() {
        // The checks run in order and stop at the first failure: empty username, then empty
        // password after trimming, then a password shorter than 6 characters. The failing field
        // gets focus and an inline error.
        if (etEmail.getText().toString().trim().length() == 0) {
            etEmail.requestFocus();
            etEmail.setError(getString(R.string.enter_user_name));
            return false;
        } else if (etPassword.getText().toString().trim().length() == 0) {
            etPassword.requestFocus();
            etPassword.setError(getString(R.string.please_enter_password));
            return false;
        }
        else if (etPassword.getText().toString().length() < 6) {
            etPassword.requestFocus();
            // This message is a fixed English string, unlike the two resource-based messages
            // above.
            etPassword.setError("Password must be at least 6 characters.");
            return false;
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing, so the login screen
        // stays as it was when the app is reopened.
        moveTaskToBack(true);
    }
}
