/*
 * Shows another user's profile read-only. onCreate binds the views, sets the header and back
 * action, and applies the regular font. When the launching intent carries OTHER_USER_ID, it then
 * posts a profile request. The request body is built from stored preferences plus that id and sent
 * through ServiceAsync. Its ServiceStatus callback fills the text fields, gender buttons and
 * profile image from the parsed JsonResponse. The activity field must be set before the font and
 * service code run, because both pass it to CommonUtils.
 */
package com.symetix.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

/**
 * This activity is for open other user profile data for EncantoApp.
 */
public class OtherUserProfileActivity extends AppCompatActivity {

    /**
     * Self reference assigned in initializedControl; the anonymous listeners and service callbacks
     * use it as their Context.
     */
    private OtherUserProfileActivity activity;
    private RadioGroup rgGender;
    private RadioButton rbGender, rbMale, rbFemale;
    private TextView tvFirstName, tvLastName, tvEmail, tvDate, tvAddress, tvCountry,
            tvUserName;
    private TextView tvHeader, tvBack;
    private ImageView ivProfilePic;
    /**
     * Holds the id read from the intent extra. Bundle.getString yields null when the key is
     * absent, which replaces this empty default.
     */
    private String userOID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_profile);
        // Order matters: views must be bound before initializedControl touches tvHeader and
        // tvBack. initializedControl also assigns activity before fontStyleControl passes it to
        // CommonUtils.
        getViewByID();
        initializedControl();
        fontStyleControl();
        // Without extras no request is made, and the fields keep whatever the layout shows.
        if (getIntent().getExtras() != null) {
            userOID = getIntent().getExtras().getString("OTHER_USER_ID");
            showUserProfileSeviceCall(userOID);
        }
    }

    /**
     * This method initialized the all values
     */
    private void initializedControl() {
        activity = this;
        tvHeader.setText(R.string.profile);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the soft keyboard, then closes this screen and returns to the one beneath
                // it on the back stack.
                CommonUtils.hideKeyPad(activity);
                finish();
            }
        });
    }

    /**
     * This method is used to get view by its id
     */
    private void getViewByID() {

        tvBack = (TextView) findViewById(R.id.tvBack);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvUserName = (TextView) findViewById(R.id.tvUserName);

        rgGender = (RadioGroup) findViewById(R.id.rgGender);

        tvFirstName = (TextView) findViewById(R.id.tvFirstName);
        tvLastName = (TextView) findViewById(R.id.tvLastName);
        tvEmail = (TextView) findViewById(R.id.tvEmail);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvCountry = (TextView) findViewById(R.id.tvCountry);
        rbFemale = (RadioButton) findViewById(R.id.rbFemale);
        rbMale = (RadioButton) findViewById(R.id.rbMale);

        ivProfilePic = (ImageView) findViewById(R.id.iv_profile);
    }

    /**
     * This method is used to set custom font .
     */
    private void fontStyleControl() {
        // Each label gets the same regular typeface from CommonUtils, which needs activity to be
        // set already.
        tvHeader.setTypeface(CommonUtils.setFontRegularText(activity));
        tvBack.setTypeface(CommonUtils.setFontRegularText(activity));

        tvUserName.setTypeface(CommonUtils.setFontRegularText(activity));
        tvFirstName.setTypeface(CommonUtils.setFontRegularText(activity));
        tvLastName.setTypeface(CommonUtils.setFontRegularText(activity));
        tvEmail.setTypeface(CommonUtils.setFontRegularText(activity));
        tvDate.setTypeface(CommonUtils.setFontRegularText(activity));
        tvAddress.setTypeface(CommonUtils.setFontRegularText(activity));
        tvCountry.setTypeface(CommonUtils.setFontRegularText(activity));

        rbFemale.setTypeface(CommonUtils.setFontRegularText(activity));
        rbFemale.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls MyApplication.checkDeviceLanguage on every resume, not only at creation, so it
        // runs again each time the user returns to this screen.
        MyApplication.checkDeviceLanguage(this);
    }

    /**
     * This method is used to calling the UserProfile service
     */
    private void showUserProfileSeviceCall(String userOId) {
        // Request fields are the viewer's user_id and api_key from preferences, the requested
        // otheruserid, and the stored language_type.
        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(activity, "user_id");
        userData.otheruserid = userOId;
        userData.api_key = CommonUtils.getPreferencesString(activity, "api_key");
        userData.language = CommonUtils.getPreferencesString(activity, "language_type");
        // The timezone follows the stored language: "co" in any case sends Europe/Madrid, and any
        // other value sends Asia/Kolkata.
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        // Gson maps the UserData fields onto a JsonObject, whose string form becomes the POST
        // body.
        JsonObject params = (JsonObject) new Gson().toJsonTree(userData);
        // When offline, only a no-network toast is shown. No progress dialog is opened, so there
        // is nothing to dismiss.
        if (CommonUtils.isNetworkAvailable(activity)) {
            CommonUtils.showProgressDialog(activity);
            String url = RequestURL.GET_USER_PROFILE;
            new ServiceAsync(activity, params.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object object) {
                    // The dialog is dismissed first, so it closes whatever the parsing below does.
                    CommonUtils.disMissProgressDialog(activity);
                    String response = (String) object;
                    if (response != null) {
                        try {
                            // Any exception from here on, such as a malformed body or a missing
                            // responseCode, lands in the outer catch. There it is only logged, and
                            // the screen stays unfilled.
                            final JsonResponse jsonResponse = new Gson().fromJson(response, JsonResponse.class);
                            if (jsonResponse != null) {
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    // Even on code 200 the message is compared with the
                                    // invalid-key string. A match posts NotifyInvalidKey on the
                                    // default EventBus for its subscribers, and the profile below
                                    // is still applied.
                                    if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }

                                    if (jsonResponse.profile_data != null) {
                                        // Each text field is set from its value or cleared when
                                        // null, so no old text remains. A non-null username also
                                        // replaces the header title.
                                        if (jsonResponse.profile_data.username != null) {
                                            tvHeader.setText("" + jsonResponse.profile_data.username);
                                            tvUserName.setText(jsonResponse.profile_data.username);
                                        } else {
                                            tvUserName.setText("");
                                        }

                                        if (jsonResponse.profile_data.email != null) {
                                            tvEmail.setText(jsonResponse.profile_data.email);
                                        } else {
                                            tvEmail.setText("");
                                        }
                                        if (jsonResponse.profile_data.first_name != null) {
                                            tvFirstName.setText(jsonResponse.profile_data.first_name);
                                        } else {
                                            tvFirstName.setText("");
                                        }
                                        if (jsonResponse.profile_data.last_name != null) {
                                            tvLastName.setText(jsonResponse.profile_data.last_name);
                                        } else {
                                            tvLastName.setText("");
                                        }
                                        if (jsonResponse.profile_data.address != null) {
                                            tvAddress.setText(jsonResponse.profile_data.address);
                                        } else {
                                            tvAddress.setText("");
                                        }
                                        if (jsonResponse.profile_data.country != null) {
                                            tvCountry.setText(jsonResponse.profile_data.country);
                                        } else {
                                            tvCountry.setText("");
                                        }
                                        if (jsonResponse.profile_data.gender != null) {
                                            // The comparison is case-sensitive: only exactly
                                            // "Male" checks the male button. "male", "Female" or
                                            // any other non-null value checks female.
                                            if (jsonResponse.profile_data.gender.equals("Male")) {
                                                rbMale.setChecked(true);
                                                rbFemale.setChecked(false);
                                            } else {
                                                rbMale.setChecked(false);
                                                rbFemale.setChecked(true);
                                            }
                                        } else {
                                            // A missing gender checks female, without explicitly
                                            // unchecking male.
                                            rbFemale.setChecked(true);
                                        }
                                        // A non-blank image URL loads through Picasso with the
                                        // user icon as its error image. Only in this case is a tap
                                        // enabled to open the image popup. A null or blank URL
                                        // shows the bundled icon and skips Picasso's memory cache.
                                        if (jsonResponse.profile_data.image != null && jsonResponse.profile_data.image.trim().length() > 0) {
                                            Picasso.with(activity).load(jsonResponse.profile_data.image).error(R.mipmap.user).into(ivProfilePic);
                                            ivProfilePic.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    CommonUtils.showPopupProductImage(activity, jsonResponse.profile_data.image);
                                                }
                                            });
                                        } else {
                                            //Default Profile Image
                                            Picasso.with(activity).load(R.mipmap.user).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivProfilePic);
                                        }
                                    }
                                } else {
                                    // Non-200 codes show the server's message as a toast, and the
                                    // fields stay as they were.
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
