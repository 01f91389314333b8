/*
 * Runs the sign-up screen: it collects account fields, an optional cropped profile photo, a
 * country picked on a list screen and a location from a device fix or a place search, then posts
 * them as JSON. On a 200 response it stores the session in preferences and opens the home screen.
 * onCreate wires the views in a fixed order. The shared fields latitude, longitude, countryName
 * and image_profile are filled by onActivityResult or the location callback before callSignupApi
 * reads them. The photo flow chains results through onActivityResult: gallery (2) or camera (1),
 * then crop (3).
 */
package com.symetix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.imageutils.CropImage;
import com.symetix.imageutils.TakePictureUtils;
import com.symetix.location.LocationResult;
import com.symetix.location.LocationService;
import com.symetix.model.ProfileData;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.users.model.QBUser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

/**
 * Implements TextWatcher only to clear field errors in beforeTextChanged, and
 * OnConnectionFailedListener with an empty handler, so failed Places connections are ignored.
 */
public class SignUpActivity extends Activity implements View.OnClickListener, TextWatcher, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "SignUpActivity";
    /**
     * One code for both the camera and the storage requests made in marshmellow; the results come
     * back under the same code.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    private TextView tvHeader, tv_signup, tvBack, tv_signin, tvAddress, tvNext, tvCountry, tvTermandConditions;
    private EditText etFirstName, etLastName, etEmail, etDob, etPassword, etConfirmPassword, etMobileNum, et_UserName;
    private RadioButton rbGender, rbFemale, rbMale;
    /**
     * Holds this activity and is set in initializedControl; it stays null before that, so any step
     * that uses it must run after that call.
     */
    private SignUpActivity activity;

    private ImageView ivProfilePic, ivCamera;
    /**
     * Base name without extension, "picture_" plus the current milliseconds, set when camera or
     * gallery is chosen; the gallery, camera and crop steps all build the temp file name from it,
     * so it must not change between choosing and cropping.
     */
    private String imageName;
    /**
     * Base64 text of the cropped photo's JPEG bytes; it stays null until a crop result arrives, so
     * a sign-up without a photo sends a null image.
     */
    private String image_profile;
    private Intent intent;
    private RadioGroup rgGender;
    private byte[] byteArrayImage;


    /**
     * Stays 0,0 until a location fix or a chosen place sets it; callSignupApi sends whatever is
     * here at the moment of submit.
     */
    private double latitude = 0.00, longitude = 0.00;
    private String zipCode = "";
    /**
     * Kept apart from the photo codes 1, 2 and 3 and from COUNTRY_NAME (2001) so onActivityResult
     * can tell the results apart.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 2002;
    private String countryName = "";
    private static final int COUNTRY_NAME = 2001;

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop, so it is only connected
     * while the screen is visible.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationService locationService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // Order matters: the views must be found before initializedControl sets header text, and
        // initializedControl sets activity before fontStyleControl passes it to CommonUtils.
        getViewByID();
        initializedControl();
        fontStyleControl();
        setListener();

        ivCamera.setVisibility(View.VISIBLE);

        // create the GoogleApiClient instance
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();

        // Location is used only if fine-location permission is already held; no request is made
        // here. With GPS off the user gets the settings alert; otherwise location updates start.
        if (checkPermission()) {
            LocationManager lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGPSAlert();
            } else {
                setUpdatedLocation();
            }
        }

    }

    private void getViewByID() {
        rgGender = (RadioGroup) findViewById(R.id.rgGender);
        rbFemale = (RadioButton) findViewById(R.id.rbFemale);
        rbMale = (RadioButton) findViewById(R.id.rbMale);
        et_UserName = (EditText) findViewById(R.id.et_UserName);

        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tv_signup = (TextView) findViewById(R.id.tv_signup);
        tv_signin = (TextView) findViewById(R.id.tv_signin);
        etFirstName = (EditText) findViewById(R.id.et_first_name);
        etLastName = (EditText) findViewById(R.id.et_last_name);
        etEmail = (EditText) findViewById(R.id.et_email);
        etMobileNum = (EditText) findViewById(R.id.etMobileNum);
        etPassword = (EditText) findViewById(R.id.et_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        tvCountry = (TextView) findViewById(R.id.tvCountry);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvNext = (TextView) findViewById(R.id.tvNext);

        // The back arrow is hidden and the close icon on tvNext is shown instead; both end in
        // onBackPressed, which goes to the login screen.
        tvBack.setVisibility(View.INVISIBLE);
        tvNext.setVisibility(View.VISIBLE);

        tvNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_close, 0);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);

        ivProfilePic = (ImageView) findViewById(R.id.iv_profile);
        ivCamera = (ImageView) findViewById(R.id.iv_camera);

        tvTermandConditions = (TextView) findViewById(R.id.tvTermandConditions);
    }

    private void fontStyleControl() {
        // Depends on activity already being set, which onCreate ensures by calling
        // initializedControl first.
        et_UserName.setTypeface(CommonUtils.setFontRegularText(activity));
        tvHeader.setTypeface(CommonUtils.setFontRegularText(activity));
        tv_signup.setTypeface(CommonUtils.setFontRegularText(activity));
        tv_signin.setTypeface(CommonUtils.setFontRegularText(activity));
        etFirstName.setTypeface(CommonUtils.setFontRegularText(activity));
        etLastName.setTypeface(CommonUtils.setFontRegularText(activity));
        etEmail.setTypeface(CommonUtils.setFontRegularText(activity));
        etMobileNum.setTypeface(CommonUtils.setFontRegularText(activity));
        etPassword.setTypeface(CommonUtils.setFontRegularText(activity));
        etConfirmPassword.setTypeface(CommonUtils.setFontRegularText(activity));
        tvCountry.setTypeface(CommonUtils.setFontRegularText(activity));
        tvAddress.setTypeface(CommonUtils.setFontRegularText(activity));
        tvBack.setTypeface(CommonUtils.setFontRegularText(activity));
        rbFemale.setTypeface(CommonUtils.setFontRegularText(activity));
        rbMale.setTypeface(CommonUtils.setFontRegularText(activity));
        tvTermandConditions.setTypeface(CommonUtils.setFontRegularText(this));
    }

    private void initializedControl() {
        activity = this;
        tvHeader.setText(R.string.signup);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        // Both name fields get the capitalizing watcher as well as the error-clearing watcher
        // added in setListener.
        CommonUtils.setCapitalizeTextWatcher(etFirstName);
        CommonUtils.setCapitalizeTextWatcher(etLastName);
    }

    private void setListener() {
        // et_UserName is not registered, so its error is cleared only when one of these six fields
        // changes.
        etFirstName.addTextChangedListener(this);
        etLastName.addTextChangedListener(this);
        etEmail.addTextChangedListener(this);
        etPassword.addTextChangedListener(this);
        etConfirmPassword.addTextChangedListener(this);
        etMobileNum.addTextChangedListener(this);

        tv_signup.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        tvCountry.setOnClickListener(this);
        ivProfilePic.setOnClickListener(this);
        tvTermandConditions.setOnClickListener(this);

    }

    /**
     * Checks run top to bottom and stop at the first failure, which sets an error and moves focus
     * to that field. Mobile number and address are never checked. Country is a TextView, so it
     * reports through a Snackbar instead of setError.
     */
    private boolean isValid() {
        if (TextUtils.isEmpty(et_UserName.getText().toString().trim())) {
            this.et_UserName.setError(getString(R.string.enter_user_name));
            this.et_UserName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(this.etFirstName.getText().toString().trim())) {
            this.etFirstName.setError(getString(R.string.enter_first_name));
            this.etFirstName.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(this.etLastName.getText().toString().trim())) {
            this.etLastName.setError(getString(R.string.enter_last_name));
            this.etLastName.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(this.etEmail.getText().toString().trim())) {
            this.etEmail.setError(getString(R.string.please_enter_email_id));
            this.etEmail.requestFocus();
            return false;
        }

        if (!CommonUtils.isValidEmail(this.etEmail.getText().toString().trim())) {
            this.etEmail.setError(getString(R.string.please_enter_valid_email));
            this.etEmail.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(this.etPassword.getText().toString().trim())) {
            this.etPassword.setError(getString(R.string.please_enter_password));
            this.etPassword.requestFocus();
            return false;
        }

        // Length is taken before trimming while emptiness is tested after trimming: "12345" (5)
        // fails, "123456" (6) passes, and " abcde" also counts as 6.
        if (this.etPassword.getText().toString().length() < 6) {
            this.etPassword.setError(getString(R.string.pass_must_be_atleast_8_char));
            this.etPassword.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(this.etConfirmPassword.getText().toString().trim())) {
            this.etConfirmPassword.setError(getString(R.string.plz_enter_confrm_pass));
            this.etConfirmPassword.requestFocus();
            return false;
        }

        // Both sides are trimmed before comparing, so "secret1 " and "secret1" match.
        if (!TextUtils.equals(this.etConfirmPassword.getText().toString().trim(), this.etPassword.getText().toString().trim())) {
            this.etConfirmPassword.setError(getString(R.string.password_not_match));
            this.etConfirmPassword.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(this.tvCountry.getText().toString().trim())) {
            Snackbar mSnackBar = Snackbar.make(this.tvHeader, R.string.please_enter_country, Snackbar.LENGTH_LONG);
            View viewSnackBar = mSnackBar.getView();
            viewSnackBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            mSnackBar.setActionTextColor(getResources().getColor(R.color.white));
            mSnackBar.show();
            return false;
        }

        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop.
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        mGoogleApiClient.disconnect();
        super.onStop();
    }


    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.checkDeviceLanguage(this);
    }
    @Override
    public void onClick(View view) {
        // The keypad is hidden on every click before the action runs.
        CommonUtils.hideKeyPad(activity);

        switch (view.getId()) {
            case R.id.iv_profile:
                marshmellow();
                break;

            case R.id.tvAddress:
                // If Play services are missing or need repair, the exception is only logged and no
                // search screen opens.
                try {
                    Intent intent =
                            new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .build(this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tvBack:
                onBackPressed();
                break;

            case R.id.tvCountry:
                // Reuses the shared intent field; the chosen name comes back through
                // onActivityResult under COUNTRY_NAME.
                intent = new Intent(activity, CountryListActivity.class);
                startActivityForResult(intent, COUNTRY_NAME);
                break;

            case R.id.tvNext:
                onBackPressed();
                break;
            case R.id.tvTermandConditions:
                startActivity(new Intent(SignUpActivity.this, TermAndConditionActivity.class));
                break;
            case R.id.tv_signup:
                // The request is sent only if every validation step passes.
                if (isValid()) {
                    callSignupApi();
                }
                break;
        }
    }

    private void setUpdatedLocation() {
        // The callback overwrites the shared coordinates on each non-null fix, so a later fix can
        // replace coordinates set earlier by a chosen place, and a place chosen later replaces the
        // fix.
        this.locationService = new LocationService(activity, new LocationResult() {
            @Override
            public void gotLocation(Location location) {
                if (location != null) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                }
            }
        });
        locationService.onUpdateLocation();
    }

    private boolean checkPermission() {
        // Only the current grant state is checked; it never asks the user.
        return ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Below API 23 permissions are granted at install, so the dialog opens at once. From 23 each
     * missing permission is requested on its own and grantCount counts the ones already held. The
     * dialog opens only when both are held (count 2). With camera held and storage not, the count
     * is 1, storage is requested and no dialog opens on that tap.
     */
    @SuppressLint("NewApi")
    private void marshmellow() {
        if (Build.VERSION.SDK_INT < 23) {
            Log.e(TAG, "!!!!!!! API VERSION: " + Build.VERSION.SDK_INT);
            addPhotoDialog();
        } else {
            Log.e(TAG, "@@@@@@@ API VERSION: " + Build.VERSION.SDK_INT);
            String permission[] = {android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE};
            int grantCount = 0;
            for (int i = 0; i < permission.length; i++) {
                if (activity.checkSelfPermission(permission[i]) != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "#### asked for permission ");
                    requestPermissions(new String[]{permission[i]}, REQUEST_CODE_ASK_PERMISSIONS);
                    Log.e(TAG, "VALUE OF I" + i);
                } else {
                    Log.e(TAG, "#### Permission already Granted ");
                    grantCount++;
                }
            }
            if (grantCount == 2) {
                addPhotoDialog();
            }
        }
    }

    /**
     * Shows a bottom, dimmed (0.75) picker for camera, gallery or cancel. Camera and gallery both
     * set imageName before starting their screen, so the later results find the file under that
     * name.
     */
    protected void addPhotoDialog() {
        LayoutInflater mInflater = LayoutInflater.from(activity);

        final Dialog mDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().getAttributes().dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow();
        mDialog.setContentView(mInflater.inflate(R.layout.popup_profilepic, null));
        mDialog.show();

        TextView tvCamera, tvGallery, tvCancel;
        // The views are looked up after show(); they come from the inflated popup_profilepic
        // layout.
        tvCamera = (TextView) mDialog.findViewById(R.id.tvCamera);
        tvGallery = (TextView) mDialog.findViewById(R.id.tvGallery);
        tvCancel = (TextView) mDialog.findViewById(R.id.tvCancel);

        tvCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                imageName = "picture_" + System.currentTimeMillis();
                takePicture(activity, imageName);
            }
        });

        tvGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mDialog.cancel();
                imageName = "picture_" + System.currentTimeMillis();
                openGallery(activity);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Routes each returned screen by request code: 2 gallery, 1 camera, 3 crop,
     * PLACE_AUTOCOMPLETE_REQUEST_CODE place search, COUNTRY_NAME country list.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picked content is copied into temp/imageName.jpg so cropping works from a file path,
        // as in the camera case. Any failure, including null data, is caught and shown as a toast,
        // and no crop starts.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                try {
                    InputStream inputStream = activity.getContentResolver().openInputStream(data.getData());

                    FileOutputStream fileOutputStream = new FileOutputStream(new File(
                            activity.getExternalFilesDir("temp"), imageName + ".jpg"));

                    TakePictureUtils.copyStream(inputStream, fileOutputStream);

                    fileOutputStream.close();

                    inputStream.close();

                    this.startCropImage(activity, imageName + ".jpg");
                } catch (Exception e) {
                    Toast.makeText(activity, "Error en la imagen", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 1) {
            // The camera already wrote to temp/imageName.jpg through EXTRA_OUTPUT, so only the
            // crop step is started.
            if (resultCode == RESULT_OK) {

                //from camera
                this.startCropImage(activity, imageName + ".jpg");
            }

        } else if (requestCode == 3) {
            // The crop screen returns the file path in "image-path"; without it the method returns
            // and any earlier photo is kept.
            if (resultCode == RESULT_OK) {

                String path = null;

                //after crop
                if (data != null) {
                    path = data.getStringExtra("image-path");
                }
                if (path == null) {
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeFile(path);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Quality 100 keeps full JPEG quality; these bytes become image_profile, which
                // callSignupApi sends.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byteArrayImage = stream.toByteArray();
                image_profile = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);

                ivProfilePic.setImageBitmap(bitmap);
                ivProfilePic.setBackground(null);
                // The camera overlay icon is hidden once a photo is shown.
                ivCamera.setVisibility(View.GONE);

            }
        } else if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A chosen place overwrites the shared coordinates and fills the address text; an
                // error result is only logged.
                Place place = PlaceAutocomplete.getPlace(this, data);
                Log.i(TAG, "Place: " + place.getName());

                if (place != null) {
                    latitude = place.getLatLng().latitude;
                    longitude = place.getLatLng().longitude;
                    tvAddress.setText(place.getAddress());
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(this, data);
                Log.i(TAG, status.getStatusMessage());
            }
        } else if (requestCode == COUNTRY_NAME) {
            // The result code is not checked, so any returned intent with extras updates the
            // country from its "country_name" extra.
            if (data != null && data.getExtras() != null) {
                countryName = data.getExtras().getString("country_name");
                tvCountry.setText("" + countryName);
            }
        }
    }

    // alert dialog for gps
    AlertDialog gpsAlert;

    /**
     * The dialog is built once and cached; later calls show it again only if it is not already
     * showing. It cannot be cancelled from outside, so the user must choose Yes, which opens the
     * location settings screen, or No.
     */
    private void showGPSAlert() {
        if (gpsAlert == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Gps está deshabilitado, habilítelo")
                    .setCancelable(false)
                    .setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(
                                        final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                    final Intent intent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(intent);
                                }
                            }
                    )
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });

            gpsAlert = builder.create();
            gpsAlert.show();
        } else {
            try {
                if (!gpsAlert.isShowing()) {
                    gpsAlert.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts a picker for any image type under request code 2; the result is handled in
     * onActivityResult.
     */
    public void openGallery(Activity activity) {        //from gallery
        final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 2);
    }

    /**
     * The camera writes the full image to temp/imgName.jpg named by the output extra; request code
     * 1. With no camera app the ActivityNotFoundException is swallowed and nothing happens.
     */
    public void takePicture(Activity a, final String imgName) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(a.getExternalFilesDir("temp"), imgName + ".jpg")));
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the temp file path and fixed sizing extras (200 by 200 output, aspect 0) to CropImage
     * under request code 3; the cropped path comes back in "image-path".
     */
    public void startCropImage(Activity a, String image) {
        Intent intent = new Intent(a, CropImage.class);
        intent.putExtra("image-path", new File(a.getExternalFilesDir("temp"), image).getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        startActivityForResult(intent, 3);
    }

    //call SignupApi
    private void callSignupApi() {
        // Builds the request from the form: values are trimmed, the email is lowercased and dob is
        // always sent empty.
        UserData objUserData = null;
        objUserData = new UserData();
        String imageString = this.image_profile;

        objUserData.username = et_UserName.getText().toString().trim();
        objUserData.first_name = etFirstName.getText().toString().trim();
        objUserData.last_name = etLastName.getText().toString().trim();
        objUserData.email = etEmail.getText().toString().trim().toLowerCase();
        objUserData.dob = "";
        objUserData.password = etPassword.getText().toString().trim();

        //get selected gender
        // The label follows the language; the backend keeps "Male" or "Female".
        rbGender = (RadioButton) findViewById(rgGender.getCheckedRadioButtonId());
        // If no button is checked, the id is -1, findViewById returns null and the comparison
        // yields "Female".
        objUserData.gender = rbGender == rbMale ? "Male" : "Female";

        objUserData.image = imageString;
        objUserData.imageEXT = "png";

        // Reads the device token stored in preferences elsewhere; deviceType is always "1".
        objUserData.deviceToken = CommonUtils.getPreferencesString(activity, "device_token");
        objUserData.deviceType = "1";

        objUserData.latitude = latitude;
        objUserData.longitude = longitude;
        objUserData.address = tvAddress.getText().toString();
        // countryName is empty when nothing was picked from the list, so the country falls back to
        // the text on screen, which isValid has already required to be non-empty.
        if (TextUtils.isEmpty(countryName)) {
            objUserData.country = tvCountry.getText().toString();
        } else {
            objUserData.country = countryName;
        }
        objUserData.language = CommonUtils.getPreferencesString(activity, "language_type");

        // The full display name of the default zone in the device locale, not an offset or zone
        // id.
        objUserData.timezone = "" + (TimeZone.getDefault().getDisplayName());

        // Gson turns UserData into a JSON tree whose string form is the POST body.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(objUserData);
        // Without a network, only a toast appears and no request is made.
        if (CommonUtils.isNetworkAvailable(activity)) {
            CommonUtils.showProgressDialog(activity);

            String URL = RequestURL.SIGNUP_USER;

            // The progress dialog shown above is dismissed at the start of both callbacks, on
            // failure and on success.
            new ServiceAsync(activity, jsonObject.toString(), URL, "POST", new ServiceStatus() {
                @Override
                public void onFailed(Object object) {
                    CommonUtils.disMissProgressDialog(activity);
                    String message = (String) object;
                    CommonUtils.showToast(activity, message);
                }

                @Override
                public void onSuccess(Object object) {
                    CommonUtils.disMissProgressDialog(activity);
                    String str = (String) object;
                    // responseCode is compared as the text "200"; any other code shows
                    // responseMessage and the user stays on this screen.
                    if (str != null) {
                        try {
                            Gson gson = new Gson();
                            JsonResponse objResponse = gson.fromJson(str, JsonResponse.class);
                            if (objResponse != null) {
                                if (objResponse.responseCode.equalsIgnoreCase("200")) {

                                    if (objResponse.payImage != null && objResponse.payImage.trim().length() > 0) {
                                        CommonUtils.savePreferencesString(activity, "pay_icon", objResponse.payImage);
                                    }

                                    // The session is saved and the home screen opened only when
                                    // both objResponse.userid and profile.userid are present;
                                    // otherwise nothing visible happens.
                                    if (objResponse.userid != null) {
                                        ProfileData profile = objResponse.profile;
                                        if (profile.userid != null) {

                                            QBUser qBUser = new QBUser();
                                            qBUser.setLogin(et_UserName.getText().toString().trim());
                                            qBUser.setPassword(etEmail.getText().toString().trim().toLowerCase());
                                            // A non-numeric qb_id throws here; the outer catch
                                            // logs it and the user stays on this screen, with some
                                            // preferences possibly saved.
                                            qBUser.setId(Integer.parseInt(profile.qb_id));

                                            qBUser.setFullName(profile.first_name + " " + profile.last_name);
                                            SharedPrefsHelper.getInstance().saveQbUser(qBUser);

                                            // A static flag on LoginActivity, set before the home
                                            // screen starts.
                                            LoginActivity.isLoginFirst = true;

                                            CommonUtils.savePreferencesString(activity, "NOTIFICATION_STATUS", "1");
                                            CommonUtils.savePreferencesString(activity, "qb_id", profile.qb_id);

                                            CommonUtils.savePreferencesBoolean(activity, "IS_USER_LOGIN", true);
                                            CommonUtils.savePreferencesString(activity, "api_key", objResponse.api_key);
                                            CommonUtils.savePreferencesString(activity, "user_name", profile.username);
                                            CommonUtils.savePreferencesString(activity, "user_email", profile.email);
                                            CommonUtils.savePreferencesString(activity, "user_country_name", profile.country);
                                            CommonUtils.savePreferencesString(activity, "qb_user_full_name", profile.first_name + " " + profile.last_name);
                                            if (profile.image != null && profile.image.trim().length() > 0) {
                                                CommonUtils.savePreferencesString(activity, "user_image", profile.image);
                                            }
                                            // Stores the SHA-256 hex of the trimmed password
                                            // instead of the password itself.
                                            CommonUtils.savePreferencesString(activity, "user_pass", sha256(etPassword.getText().toString().trim()));
                                            CommonUtils.savePreferencesString(activity, "user_id", objResponse.profile.userid);
                                            CommonUtils.savePreferencesString(activity, "api_key", objResponse.api_key);
                                            CommonUtils.savePreferencesString(activity, "timezone", profile.timezone);

                                            // finish() removes sign-up from the back stack, so
                                            // back from home does not return here.
                                            intent = new Intent(activity, HomeActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }
                                } else {
                                    try {
                                        CommonUtils.showToast(activity, objResponse.responseMessage);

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
            }).execute();
        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Runs before each edit to any of the six registered fields, so it sees the old text; an
        // error is cleared on any field that already has text, not only on the one being edited.
        if (this.et_UserName.getText().toString().length() > 0) {
            this.et_UserName.setError(null);
        }
        if (this.etFirstName.getText().toString().length() > 0) {
            this.etFirstName.setError(null);
        }

        if (this.etLastName.getText().toString().length() > 0) {
            this.etLastName.setError(null);
        }

        if (this.etMobileNum.getText().toString().length() > 0) {
            this.etMobileNum.setError(null);
        }

        if (this.etPassword.getText().toString().length() > 0) {
            this.etPassword.setError(null);
        }
        if (this.etConfirmPassword.getText().toString().length() > 0) {
            this.etConfirmPassword.setError(null);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Always opens the login screen and finishes this one; tvBack and tvNext also route here.
     */
    @Override
    public void onBackPressed() {
        intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Left empty, so a failed Places connection shows nothing to the user.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /** The SHA-256 digest of the text in hex, kept instead of the password itself. */
    private static String sha256(String text) throws NoSuchAlgorithmException {
        // Each byte of the 32-byte digest becomes two lowercase hex digits, giving 64 characters;
        // the formatter treats a negative byte as unsigned, so -1 becomes "ff" and 10 becomes
        // "0a".
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
