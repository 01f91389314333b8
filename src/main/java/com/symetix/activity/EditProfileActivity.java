/*
 * Loads the profile of the user whose id and api key are kept in preferences, shows it read-only,
 * and lets the user switch to an edit mode, change fields and the photo, and post the changes.
 * onCreate binds views, sets fonts and listeners, then calls showUserProfileSeviceCall, whose
 * success callback fills the form and puts it back in view mode. Edit mode is tracked by the
 * shared editclick and isClicked fields, which gate most click handlers. Photo, address and
 * country pickers start with startActivityForResult, and onActivityResult stores their results in
 * fields that updateUserProfileSeviceCall reads; a successful update reloads the profile.
 */
package com.symetix.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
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

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.imageutils.CropImage;
import com.symetix.imageutils.TakePictureUtils;
import com.symetix.model.ProfileData;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Handle event of photo select to show dialog for selection of camera.
 * upload profile pic (firstname,lastname,image,date,gender,address)
 */

public class EditProfileActivity extends Activity implements View.OnClickListener, TextWatcher {
    /**
     * Log tag used by the permission checks in marshmellow.
     */
    private final String TAG = EditProfileActivity.class.getSimpleName();
    /**
     * Request code passed with each runtime permission request made in marshmellow.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private EditText etUserName, etFirstName, etLastName, etEmail;
    private TextView tvNext, tv_update, tvHeader, tvDate, tvBack, tvAddress, tvCountry;
    private RadioGroup rgGender;
    private RadioButton rbGender, rbMale, rbFemale;
    private ImageView ivProfilePic, ivCamera;
    private EditProfileActivity activity;
    /**
     * Base name, without extension, of the temp image file shared by the camera, gallery and crop
     * steps; set when camera or gallery is chosen in addPhotoDialog, and rebuilt as imageName +
     * ".jpg" when their results arrive.
     */
    private String imageName;
    /**
     * Starts true; checkValidation sets it false when all checks pass, and the profile load sets
     * it back to true. In the tvNext handler, true means enter edit mode and false means leave it.
     */
    private boolean isClicked = true;
    /**
     * 0 is view mode and 1 is edit mode; tapping tvNext sets 1, and a profile load or leaving edit
     * mode sets 0. Date, update, address and country taps do nothing while it is 0, and a photo
     * tap then shows the cached image instead of the picker.
     */
    int editclick = 0;
    /**
     * Base64 text of the last cropped photo, sent as the image in the update request; it stays
     * null until a photo is cropped on this screen.
     */
    private String image_profile;
    /**
     * JPEG bytes from which image_profile is encoded.
     */
    private byte[] byteArrayImage;
    /**
     * Request code for the place autocomplete screen, whose result fills the address and the
     * coordinates.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 2002;
    /**
     * Country chosen in the country list or read from the profile; when it is empty, the update
     * sends the country view's text instead.
     */
    private String countryName = "";
    /**
     * Coordinates of the address; they stay 0.0 until the profile load or the place picker sets
     * them, and every update sends them as they stand.
     */
    private double latitude = 0.0, longitude = 0.0;
    /**
     * Request code for CountryListActivity, whose result carries the "country_name" extra.
     */
    private static final int COUNTRY_NAME = 2001;

    /**
     * Method invoke when activity call.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        // Views must be bound before initializedControl and fontStyleControl use them.
        getViewByID();

        // initializedControl also sets the activity field, so it has to run before
        // fontStyleControl, setListener and the preference calls below, which all pass activity as
        // the context.
        initializedControl();

        fontStyleControl();

        setListener();
        // Clears the cached image URL, so a photo tap in view mode has no image to show until the
        // profile load stores the current one.
        CommonUtils.savePreferencesString(activity, "IMAGE_TEMP", "");
        // Starts the network load; the form is filled in its callback, not here.
        showUserProfileSeviceCall();
    }


    /**
     * Method to get View by ID
     */
    private void getViewByID() {
        etUserName = (EditText) findViewById(R.id.et_user_name);
        tvNext = (TextView) findViewById(R.id.tvNext);
        rgGender = (RadioGroup) findViewById(R.id.rgGender);
        etFirstName = (EditText) findViewById(R.id.et_first_name);
        tv_update = (TextView) findViewById(R.id.tv_update);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        etLastName = (EditText) findViewById(R.id.et_last_name);
        etEmail = (EditText) findViewById(R.id.et_email);

        tvDate = (TextView) findViewById(R.id.tv_date);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvCountry = (TextView) findViewById(R.id.tvCountry);
        rbFemale = (RadioButton) findViewById(R.id.rbFemale);
        rbMale = (RadioButton) findViewById(R.id.rbMale);
        ivProfilePic = (ImageView) findViewById(R.id.iv_profile);
        ivCamera = (ImageView) findViewById(R.id.iv_camera);
        tvBack = (TextView) findViewById(R.id.tvBack);

    }


    /**
     * Method to set custom font style
     */
    private void fontStyleControl() {
        etUserName.setTypeface(CommonUtils.setFontRegularText(activity));
        tvNext.setTypeface(CommonUtils.setFontRegularText(activity));
        etFirstName.setTypeface(CommonUtils.setFontRegularText(activity));
        tv_update.setTypeface(CommonUtils.setFontRegularText(activity));
        tvHeader.setTypeface(CommonUtils.setFontRegularText(activity));
        etLastName.setTypeface(CommonUtils.setFontRegularText(activity));
        etEmail.setTypeface(CommonUtils.setFontRegularText(activity));
        tvDate.setTypeface(CommonUtils.setFontRegularText(activity));
        tvAddress.setTypeface(CommonUtils.setFontRegularText(activity));
        tvCountry.setTypeface(CommonUtils.setFontRegularText(activity));
        rbFemale.setTypeface(CommonUtils.setFontRegularText(activity));
        rbMale.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    /**
     * Method to initialize control
     */
    private void initializedControl() {
        activity = EditProfileActivity.this;
        tvNext.setVisibility(View.VISIBLE);
        // tvNext shows only the edit icon and no text; onClick compares its text with "Done".
        tvNext.setText("");
        tvNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.edit1, 0);
        tvHeader.setVisibility(View.VISIBLE);
        tvHeader.setText(R.string.my_profile);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);

    }

    /**
     * Method to set listener on control.
     */
    private void setListener() {
        // Only the three edit texts get the text watcher; the date, address and country views are
        // filled by pickers.
        tvDate.setOnClickListener(this);
        etFirstName.addTextChangedListener(this);
        etLastName.addTextChangedListener(this);
        etEmail.addTextChangedListener(this);
        ivProfilePic.setOnClickListener(this);
        tv_update.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        etUserName.setOnClickListener(this);
        tvAddress.setOnClickListener(this);
        tvCountry.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs MyApplication.checkDeviceLanguage on every resume, including each return from the
        // pickers started on this screen.
        MyApplication.checkDeviceLanguage(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Method to check validation
     */
    private boolean checkValidation() {
        // Checks first name, last name, email presence, email format, gender and then country; the
        // first failure marks its field or shows a snackbar and returns, so one tap shows at most
        // one message. Address and date are not required.
        if (TextUtils.isEmpty(etFirstName.getText().toString().trim())) {
            etFirstName.setError(getString(R.string.enter_first_name));
            etFirstName.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(etLastName.getText().toString().trim())) {
            etLastName.setError(getString(R.string.enter_last_name));
            etLastName.requestFocus();
            return false;
        }

        if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
            etEmail.setError(getString(R.string.please_enter_email_id));
            etEmail.requestFocus();
            return false;
        }

        // Runs only on non-empty text, so an empty email gets the "enter email" message rather
        // than the format message.
        if (!CommonUtils.isValidEmail(etEmail.getText().toString().trim())) {
            etEmail.setError(getString(R.string.please_enter_valid_email));
            etEmail.requestFocus();
            return false;
        }
        // Radio buttons and the country view show no inline error here, so these two failures
        // appear in a snackbar anchored to the header.
        if (!rbFemale.isChecked() && !rbMale.isChecked()) {
            Snackbar snackbar = Snackbar.make(tvHeader, R.string.select_your_gender, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            snackbar.setActionTextColor(getResources().getColor(R.color.white));
            snackbar.show();
            return false;
        }

        if (TextUtils.isEmpty(tvCountry.getText().toString().trim())) {
            Snackbar snackbar = Snackbar.make(tvHeader, R.string.please_enter_country, Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            snackbar.setActionTextColor(getResources().getColor(R.color.white));
            snackbar.show();
            return false;
        }

        // A pass also clears isClicked, which the tvNext handler reads; the profile reload after a
        // successful update sets it back to true.
        isClicked = false;
        return true;
    }

    /**
     * Method handle click event of button control
     *
     * @param v contain selected item view
     */
    @Override
    public void onClick(View v) {
        // The keyboard is hidden before any handling, whichever view was tapped.
        CommonUtils.hideKeyPad(activity);
        switch (v.getId()) {
            case R.id.iv_profile:
                // In edit mode the photo starts the permission check and the picker; in view mode
                // it shows the URL cached by the profile load, which is empty when the profile has
                // no image.
                if (editclick == 1) {
                    marshmellow();
                } else {
                    CommonUtils.showPopupProductImage(activity, CommonUtils.getPreferencesString(activity, "IMAGE_TEMP"));
                }
                break;
            case R.id.tv_date:
                if (editclick == 1) {
                    CommonUtils.dialogSelectDate(activity, tvDate);
                }
                break;
            case R.id.tv_update:
                // Saving needs edit mode and a passing validation; the header returns to the
                // profile title before the request is sent.
                if (editclick == 1) {
                    if (checkValidation()) {
                        tvHeader.setText(R.string.my_profile);
                        updateUserProfileSeviceCall();
                    }
                }
                break;
            case R.id.tvNext:
                // editclick is set before any check. With isClicked true, the normal case, the
                // fields become editable, the camera icon and update button appear and tvNext is
                // hidden, so edit mode usually ends through a successful update and the reload it
                // triggers.
                editclick = 1;
                // checkValidation runs here only when tvNext's text equals "Done" ignoring case; a
                // pass sets isClicked false, which leads to the else branch below.
                if (tvNext.getText().toString().trim().equalsIgnoreCase("Done")) {
                    checkValidation();
                }
                if (isClicked) {
                    tvNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.edit1, 0);
                    tvHeader.setText(getString(R.string.edit_profile));
                    etFirstName.setEnabled(true);
                    etLastName.setEnabled(true);
                    etEmail.setEnabled(true);
                    rbFemale.setEnabled(true);
                    rbMale.setEnabled(true);
                    ivCamera.setVisibility(View.VISIBLE);
                    tv_update.setVisibility(View.VISIBLE);

                    isClicked = true;
                    tvNext.setVisibility(View.GONE);
                    try {
                        // Puts each cursor after its text; any exception is printed and ignored,
                        // so the mode switch still finishes.
                        etFirstName.setSelection(etFirstName.getText().toString().length());
                        etLastName.setSelection(etLastName.getText().toString().length());
                        etEmail.setSelection(etEmail.getText().toString().length());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Leaves edit mode: fields are disabled, the camera icon and update button
                    // hidden, tvNext shown again, and isClicked restored so the next tap re-enters
                    // edit mode.
                    editclick = 0;
                    tvNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.edit1, 0);
                    tvHeader.setText(R.string.my_profile);
                    etFirstName.setEnabled(false);
                    etLastName.setEnabled(false);
                    etEmail.setEnabled(false);
                    rbFemale.setEnabled(false);
                    rbMale.setEnabled(false);
                    tvNext.setText(" ");
                    isClicked = true;
                    ivCamera.setVisibility(View.GONE);
                    tv_update.setVisibility(View.GONE);
                    tvNext.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.tvAddress:
                if (editclick == 1) {
                    // Opens the full-screen place search; if Play services is absent or needs
                    // repair, the exception is printed and no screen opens.
                    try {
                        Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                .build(this);
                        startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.tvCountry:
                if (editclick == 1) {
                    // The chosen country returns in onActivityResult under COUNTRY_NAME.
                    Intent intent = new Intent(activity, CountryListActivity.class);
                    startActivityForResult(intent, COUNTRY_NAME);
                }
                break;
            case R.id.tvBack:
                // Back closes the screen without saving any edits.
                finish();
                break;
        }
    }

    private void marshmellow() {
        // Below API 23 permissions are granted at install, so the picker opens at once. From 23
        // on, each of the two permissions is checked and each one not granted is requested
        // separately. For example, with camera granted and storage denied, granted ends at 1,
        // storage is requested and no dialog opens on this tap.
        if (Build.VERSION.SDK_INT < 23) {
            Log.e(TAG, "!!!!!!! API VERSION: " + Build.VERSION.SDK_INT);
            addPhotoDialog();
        } else {
            Log.e(TAG, "@@@@@@@ API VERSION: " + Build.VERSION.SDK_INT);
            String[] permissions = new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE};
            int resultCode;
            int granted = 0;
            for (int i = 0; i < permissions.length; i++) {
                resultCode = checkSelfPermission(permissions[i]);

                if (resultCode != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "#### asked for permission ");
                    requestPermissions(new String[]{permissions[i]}, REQUEST_CODE_ASK_PERMISSIONS);
                    Log.e(TAG, "VALUE OF I" + i);
                } else {
                    Log.e(TAG, "#### Permission already Granted ");
                    granted++;
                }
            }
            // Show the picker only when both permissions are already granted
            if (granted == 2) {
                addPhotoDialog();
            }
        }
    }

    /**
     * Dialog to capture or select image from
     * Library or Camera.
     */
    protected void addPhotoDialog() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The dialog uses a translucent no-title theme, is sized full width and wrap height, sits
        // at the bottom of the screen and dims the screen behind it to 0.75.
        final Dialog mDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);

        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().getAttributes().dimAmount = 0.75f;

        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mDialog.getWindow();
        mDialog.setContentView(inflater.inflate(R.layout.popup_profilepic, null));
        mDialog.show();
        TextView tvCamera = (TextView) mDialog.findViewById(R.id.tvCamera);
        TextView tvGallery = (TextView) mDialog.findViewById(R.id.tvGallery);
        TextView tvCancel = (TextView) mDialog.findViewById(R.id.tvCancel);
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Each pick gets a new time-stamped name, so every capture writes its own file;
                // onActivityResult rebuilds the path from this same field.
                imageName = "picture_" + System.currentTimeMillis();
                takePicture(activity, imageName);
            }
        });
        tvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mDialog.cancel();

                // Gallery picks are named the same way, so the copied image can later be opened
                // for cropping by name.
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
     * Check the request code and show image on Image view.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 2 is the gallery, 1 the camera and 3 the crop screen; the place and country codes
        // are held in fields. Gallery and camera results both lead to the crop screen, and only
        // the crop result changes the photo.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                try {

                    // The picked image is copied into the temp file named by imageName so the crop
                    // screen can open it by path; any failure, including a null intent, shows a
                    // short toast and no crop starts.
                    InputStream inputStream = activity.getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(activity.getExternalFilesDir("temp"), imageName + ".jpg"));
                    TakePictureUtils.copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    startCropImage(activity, imageName + ".jpg");

                } catch (Exception e) {
                    Toast.makeText(activity, "Error en la imagen", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera already wrote to the EXTRA_OUTPUT file set in takePicture, so the
                // intent data is not read.
                startCropImage(activity, imageName + ".jpg");
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                // The crop screen returns the path of its output under "image-path"; without a
                // path nothing on the screen changes.
                String path = data == null ? null : data.getStringExtra("image-path");
                if (path == null) {
                    return;
                } else {
                    Bitmap bm = BitmapFactory.decodeFile(path);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The bitmap is re-encoded as JPEG at quality 100 and Base64-encoded with
                    // default flags into image_profile, which the next update sends; the camera
                    // icon is hidden once the new photo is shown.
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                    byteArrayImage = stream.toByteArray();
                    image_profile = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                    ivProfilePic.setImageBitmap(bm);
                    ivProfilePic.setBackground(null);

                    File file = new File(path);
                    ivCamera.setVisibility(View.GONE);

                }
            }
        } else if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // A picked place replaces both the address text and the coordinates; an error
                // result only reads the status, and a cancel changes nothing.
                Place place = PlaceAutocomplete.getPlace(this, data);
                if (place != null) {
                    latitude = place.getLatLng().latitude;
                    longitude = place.getLatLng().longitude;
                    tvAddress.setText(place.getAddress());
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                PlaceAutocomplete.getStatus(this, data);
            }
        } else if (requestCode == COUNTRY_NAME && data != null && data.getExtras() != null) {
            countryName = data.getExtras().getString("country_name");
            tvCountry.setText("" + countryName);
        }
    }


    /**
     * Method to open gallery
     *
     * @param activity
     */

    public void openGallery(final Activity activity) {
        // The result comes back under request code 2, where it is copied into the temp file. The
        // activity parameter is not used.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, 2);
    }

    /**
     * Method to capture image
     *
     * @param activity
     */

    public void takePicture(final Activity activity, String file_name) {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The camera writes the full image to imageName.jpg in the app's external "temp"
            // folder and reports under code 1; if no app handles the capture intent, nothing
            // happens.
            i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(activity.getExternalFilesDir("temp"), file_name + ".jpg")));
            i.putExtra("return-data", true);
            startActivityForResult(i, 1);
        } catch (ActivityNotFoundException ignored) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method to set cropping view
     *
     * @param activity
     * @param file_name
     */

    public void startCropImage(Activity activity, String file_name) {
        // Passes the temp file's path to CropImage with a 200 by 200 output size; the cropped
        // file's path returns under code 3.
        Intent i = new Intent(activity, CropImage.class);
        File file = new File(activity.getExternalFilesDir("temp"), file_name);
        i.putExtra("image-path", file.getPath());
        i.putExtra("scale", true);
        i.putExtra("aspectX", 0);
        i.putExtra("aspectY", 0);
        i.putExtra("outputX", 200);
        i.putExtra("outputY", 200);
        startActivityForResult(i, 3);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Runs before each edit, so it sees the old text: typing the first letter into an empty
        // first-name field keeps its error, and the second letter clears it. Each of the three
        // fields that already has text loses its error, whichever field is being edited.
        if (etFirstName.getText().toString().length() > 0) {
            etFirstName.setError(null);
        }
        if (etLastName.getText().toString().length() > 0) {
            etLastName.setError(null);
        }
        if (etEmail.getText().toString().length() > 0) {
            etEmail.setError(null);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Clears a date error once the date text is non-empty; it runs only on edits of the three
        // edit texts, since the date view has no watcher.
        if (tvDate.getText().toString().length() > 0) {
            tvDate.setError(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void showUserProfileSeviceCall() {
        // Sends the user id, an empty otheruserid, the language, a time zone and the api key as
        // JSON by POST. Language "co", ignoring case, selects Europe/Madrid; any other value
        // selects Asia/Kolkata.
        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(activity, "user_id");
        userData.otheruserid = "";
        userData.language = CommonUtils.getPreferencesString(activity, "language_type");

        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }

        userData.api_key = CommonUtils.getPreferencesString(activity, "api_key");

        Gson gson = new Gson();
        JsonObject json = (JsonObject) gson.toJsonTree(userData);

        // Without a network only a toast appears and the form keeps its current content.
        if (CommonUtils.isNetworkAvailable(activity)) {
            CommonUtils.showProgressDialog(activity);
            String url = RequestURL.GET_USER_PROFILE;
            CommonUtils.printLog("", "________________Request url___________" + url);
            ServiceAsync task = new ServiceAsync(activity, json.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {
                    CommonUtils.disMissProgressDialog(activity);
                    String jsonResponse = (String) result;
                    JsonResponse response;
                    if (jsonResponse != null) {
                        try {
                            Gson gson = new Gson();
                            response = gson.fromJson(jsonResponse, JsonResponse.class);
                            if (response != null) {
                                // Only a "200" response code touches the form; the invalid-key
                                // message posts NotifyInvalidKey on the event bus, yet the form is
                                // still filled.
                                if (response.responseCode.equalsIgnoreCase("200")) {
                                    if (response.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }

                                    // Every successful load returns the screen to view mode, which
                                    // is also how a successful update ends edit mode.
                                    isClicked = true;
                                    editclick = 0;
                                    tvNext.setVisibility(View.VISIBLE);
                                    etFirstName.setEnabled(false);
                                    etLastName.setEnabled(false);
                                    etEmail.setEnabled(false);
                                    rbFemale.setEnabled(false);
                                    rbMale.setEnabled(false);
                                    ivCamera.setVisibility(View.GONE);
                                    tv_update.setVisibility(View.GONE);

                                    if (response.profile_data != null) {

                                        // Each text field gets its value or is cleared when the
                                        // value is null, so text from an earlier load does not
                                        // remain.
                                        if (response.profile_data.username != null) {
                                            etUserName.setText("" + response.profile_data.username);
                                        } else {
                                            etUserName.setText("");
                                        }
                                        if (response.profile_data.email != null) {
                                            etEmail.setText("" + response.profile_data.email);
                                        } else {
                                            etEmail.setText("");
                                        }
                                        if (response.profile_data.first_name != null) {
                                            etFirstName.setText("" + response.profile_data.first_name);
                                        } else {
                                            etFirstName.setText("");
                                        }
                                        if (response.profile_data.last_name != null) {
                                            etLastName.setText("" + response.profile_data.last_name);
                                        } else {
                                            etLastName.setText("");
                                        }

                                        if (response.profile_data.address != null) {
                                            tvAddress.setText("" + response.profile_data.address);
                                        } else {
                                            tvAddress.setText("");
                                        }
                                        // The stored coordinates are kept, so a save that picks no
                                        // new address sends them back unchanged.
                                        if (!TextUtils.isEmpty(response.profile_data.lat) && !TextUtils.isEmpty(response.profile_data.longitude)) {
                                            // A non-numeric value throws here, and the catch below
                                            // then skips every field after this one.
                                            latitude = Double.parseDouble(response.profile_data.lat);
                                            longitude = Double.parseDouble(response.profile_data.longitude);
                                        }
                                        // countryName changes only when the profile has a country;
                                        // otherwise its previous value stays and the next update
                                        // sends it.
                                        if (response.profile_data.country != null) {
                                            tvCountry.setText("" + response.profile_data.country);
                                            countryName = response.profile_data.country;
                                        } else {
                                            tvCountry.setText("");
                                        }

                                        if (response.profile_data.gender != null) {
                                            // Only the exact string "Male" checks the male button;
                                            // any other value, and null, checks female.
                                            if (response.profile_data.gender.equals("Male")) {
                                                rbMale.setChecked(true);
                                                rbFemale.setChecked(false);
                                            } else {
                                                rbMale.setChecked(false);
                                                rbFemale.setChecked(true);
                                            }
                                        } else {
                                            rbFemale.setChecked(true);
                                        }
                                        if (response.profile_data.dob != null) {
                                            // Keeps the text before the first space, so
                                            // "1990-07-15 10:00:00" shows as "1990-07-15"; a null
                                            // date leaves the previous text.
                                            String str[] = response.profile_data.dob.split(" ");
                                            tvDate.setText("" + str[0]);
                                        }
                                        // A non-blank URL is cached under "user_image" and
                                        // "IMAGE_TEMP", loaded with the user icon as placeholder
                                        // and error image, and passed to updateIntoQB; otherwise
                                        // the default icon is loaded without memory caching.
                                        if (response.profile_data.image != null && response.profile_data.image.trim().length() > 0) {
                                            CommonUtils.savePreferencesString(activity, "user_image", response.profile_data.image);
                                            Picasso.with(activity)
                                                    .load(response.profile_data.image)
                                                    .placeholder(R.mipmap.user)
                                                    .error(R.mipmap.user)
                                                    .into(ivProfilePic);

                                            updateIntoQB(response.profile_data);

                                            CommonUtils.savePreferencesString(activity, "IMAGE_TEMP", response.profile_data.image);
                                        } else {
                                            Picasso.with(activity).load(R.mipmap.user).memoryPolicy(MemoryPolicy.NO_CACHE).into(ivProfilePic);
                                        }

                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(Object result) {
                    // The failure result is shown in a toast as it stands.
                    CommonUtils.disMissProgressDialog(activity);
                    String jsonResponse = (String) result;
                    CommonUtils.showToast(activity, jsonResponse);
                }

            });
            task.execute();
        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }
    }

    private void updateIntoQB(ProfileData userData) {
        // Builds a QBUser carrying only the image URL, in its website field, and passes it to
        // QBUsers.updateUser.
        QBUser userToUpdate = new QBUser();
        userToUpdate.setWebsite(userData.image);
        QBUsers.updateUser(userToUpdate);
    }

    private void updateUserProfileSeviceCall() {
        // Builds the request from the form and from fields set by the pickers; it is called only
        // after checkValidation passes.
        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(activity, "user_id");
        userData.first_name = etFirstName.getText().toString().trim();
        userData.last_name = etLastName.getText().toString().trim();
        userData.email = etEmail.getText().toString().trim();
        // getCheckedRadioButtonId returns -1 when nothing is checked. checkValidation has already
        // required one gender, so a button is found here. The value sent is "Male" or "Female",
        // whatever the language of the button's label.
        rbGender = (RadioButton) findViewById(rgGender.getCheckedRadioButtonId());
        userData.gender = rbGender == rbMale ? "Male" : "Female";

        userData.latitude = latitude;
        userData.longitude = longitude;
        userData.address = tvAddress.getText().toString().trim();

        if (TextUtils.isEmpty(countryName)) {
            userData.country = tvCountry.getText().toString();
        } else {
            userData.country = countryName;
        }

        userData.imageEXT = "png";
        // image is null when no photo was cropped during this visit to the screen.
        userData.image = image_profile;

        String dob = tvDate.getText().toString().trim();
        // The date text is split on "-" and reordered from first-second-third to
        // third-first-second, so "07-15-1990" becomes "1990-07-15". Text with fewer than three
        // parts, such as an empty date, throws and sends an empty dob.
        String date[] = dob.split("-");

        try {
            String day = date[1];
            String month = date[0];
            String year = date[2];
            dob = year + "-" + month + "-" + day;

        } catch (Exception e) {
            e.printStackTrace();
            dob = "";
        }

        userData.dob = dob;
        userData.language = CommonUtils.getPreferencesString(activity, "language_type");

        // Same language-to-time-zone rule as in showUserProfileSeviceCall.
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        userData.api_key = CommonUtils.getPreferencesString(activity, "api_key");

        Gson gson = new Gson();
        JsonObject json = (JsonObject) gson.toJsonTree(userData);

        if (CommonUtils.isNetworkAvailable(activity)) {
            CommonUtils.showProgressDialog(activity);
            String url = RequestURL.UPDATE_USER_PROFILE;
            CommonUtils.printLog("", "________________Request url___________" + url);
            ServiceAsync task = new ServiceAsync(activity, json.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {
                    CommonUtils.disMissProgressDialog(activity);
                    String jsonResponse = (String) result;
                    JsonResponse response;
                    if (jsonResponse != null) {
                        try {
                            Gson gson = new Gson();
                            response = gson.fromJson(jsonResponse, JsonResponse.class);
                            if (response != null) {
                                // On a "200" code a confirmation toast is shown and the profile is
                                // reloaded, which refills the form and returns to view mode; any
                                // other code shows nothing and leaves the screen in edit mode.
                                if (response.responseCode.equalsIgnoreCase("200")) {

                                    if (response.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }
                                    CommonUtils.showToast(activity, "Perfil de usuario actualizado correctamente.");
                                    showUserProfileSeviceCall();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(Object result) {
                    CommonUtils.disMissProgressDialog(activity);
                    String jsonResponse = (String) result;
                    CommonUtils.showToast(activity, jsonResponse);
                }

            });
            task.execute();
        } else {
            // The form stays in edit mode, so the user can tap update again once connected.
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }
    }


}
