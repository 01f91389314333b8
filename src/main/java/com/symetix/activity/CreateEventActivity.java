/*
 * Collects an event's title, date, time, category, description and cropped photo, checks them in a
 * fixed order, and posts them as JSON to the create-event service. The date and time pickers write
 * into one shared Calendar, whose value in whole seconds is sent. The category comes back from
 * CategoryListActivity as an "id, name" string. The photo passes from the camera or gallery
 * through imageFile and CropImage into a Base64 string held in image. A success response sets
 * RESULT_OK and closes the screen, while a response carrying the invalid-key message is posted
 * over EventBus for HomeActivity instead.
 */
package com.symetix.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.imageutils.TakePictureUtils;
import com.symetix.model.UserData;
import com.symetix.utility.AppConstant;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Creates an event: title, date and time (sent as dateTime, a Unix timestamp in seconds), a
 * category from CategoryListActivity, a description and a photo. Finishes with RESULT_OK on
 * success; the events screen reloads its tab on resume.
 */
public class CreateEventActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes for startActivityForResult and for the camera permission request.
     * onActivityResult and onRequestPermissionsResult tell the answers apart only by these values,
     * so each must stay distinct within this activity.
     */
    private static final int REQUEST_CAMERA = 1, REQUEST_GALLERY = 2, REQUEST_CROP = 3, REQUEST_CATEGORY = 4,
            REQUEST_CAMERA_PERMISSION = 6;

    private Context context;
    private TextView tvBack, tvHeader, tvNext, tvDate, tvTime, tvCategory;
    private EditText etTitle, etDescription;
    private ImageView ivEventImage;
    /**
     * Starts at the current instant. The date picker changes only year, month and day, and the
     * time picker only hour, minute and second, so the two picks combine in either order.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Set only by the pickers. isValid refuses to send until both are true, so the Calendar's
     * starting value is never sent without a pick.
     */
    private boolean isDateSet, isTimeSet;
    /**
     * Empty until a category is chosen or a crop succeeds, and isValid treats an empty string as
     * missing.
     */
    private String categoryId = "", image = "";
    // The photo being taken or picked: the camera writes it, a gallery pick is copied into it, CropImage crops it.
    private File imageFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);
        context = this;
        // The camera writes to a file:// Uri, as in SignUpActivity.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        findId();
        setListener();
        setTypeFace();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.checkDeviceLanguage(this);
    }

    private void findId() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvNext = (TextView) findViewById(R.id.tvNext);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvCategory = (TextView) findViewById(R.id.tvCategory);
        etTitle = (EditText) findViewById(R.id.etTitle);
        etDescription = (EditText) findViewById(R.id.etDescription);
        ivEventImage = (ImageView) findViewById(R.id.ivEventImage);
    }

    private void setListener() {
        tvBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        tvCategory.setOnClickListener(this);
        ivEventImage.setOnClickListener(this);
    }

    private void setTypeFace() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(context));
        tvNext.setTypeface(CommonUtils.setFontRegularText(context));
        tvDate.setTypeface(CommonUtils.setFontRegularText(context));
        tvTime.setTypeface(CommonUtils.setFontRegularText(context));
        tvCategory.setTypeface(CommonUtils.setFontRegularText(context));
        etTitle.setTypeface(CommonUtils.setFontRegularText(context));
        etDescription.setTypeface(CommonUtils.setFontRegularText(context));
    }

    @Override
    public void onClick(View v) {
        // Every tap first closes the soft keyboard, whichever view was tapped.
        CommonUtils.hideKeyPad(this);
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.tvNext:
                if (isValid()) {
                    callCreateEventService();
                }
                break;
            case R.id.tvDate:
                // The dialog opens on the Calendar's current day, so reopening it shows the last
                // pick. Month is zero-based in both the picker and Calendar.set.
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        calendar.set(year, month, dayOfMonth);
                        isDateSet = true;
                        // dd-MM-yyyy is only for display; the server gets the Calendar value
                        // itself.
                        tvDate.setText(new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.tvTime:
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        calendar.set(Calendar.MINUTE, minute);
                        // Seconds are zeroed so the sent time falls on the minute. Milliseconds
                        // remain, but the division by 1000 in callCreateEventService drops them.
                        calendar.set(Calendar.SECOND, 0);
                        isTimeSet = true;
                        tvTime.setText(new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(calendar.getTime()));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
                break;
            case R.id.tvCategory:
                // CategoryListActivity answers with AppConstant.CATEGORY_RESULT, which
                // onActivityResult parses.
                startActivityForResult(new Intent(context, CategoryListActivity.class), REQUEST_CATEGORY);
                break;
            case R.id.ivEventImage:
                addPhotoDialog();
                break;
        }
    }

    /**
     * Checks run in form order and stop at the first gap, so the user sees one message at a time.
     * Text fields get focus and an inline error, while the pickers and the photo get a toast.
     */
    private boolean isValid() {
        if (etTitle.getText().toString().trim().length() == 0) {
            etTitle.requestFocus();
            etTitle.setError(getString(R.string.home_enter_event_title));
            return false;
        } else if (!isDateSet) {
            CommonUtils.showToast(context, getString(R.string.home_select_event_date));
            return false;
        } else if (!isTimeSet) {
            CommonUtils.showToast(context, getString(R.string.home_select_event_time));
            return false;
        } else if (categoryId.length() == 0) {
            CommonUtils.showToast(context, getString(R.string.home_select_event_category));
            return false;
        } else if (etDescription.getText().toString().trim().length() == 0) {
            etDescription.requestFocus();
            etDescription.setError(getString(R.string.home_enter_event_description));
            return false;
        } else if (image.length() == 0) {
            CommonUtils.showToast(context, getString(R.string.home_select_event_photo));
            return false;
        }
        return true;
    }

    private void addPhotoDialog() {
        // A fresh target file is made each time the dialog opens. The camera, the gallery copy and
        // the permission retry all use this same file.
        imageFile = TakePictureUtils.newImageFile(this);
        TakePictureUtils.showPhotoDialog(this, imageFile, REQUEST_CAMERA, REQUEST_GALLERY, REQUEST_CAMERA_PERMISSION);
    }

    private void startCropImage() {
        // Crops to 600 by 400.
        TakePictureUtils.startCropImage(this, imageFile, 600, 400, REQUEST_CROP);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Once the camera permission is granted, the picture is taken into the file made when the
        // dialog opened. A denial does nothing.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            TakePictureUtils.takePicture(this, imageFile, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results return here, leaving any earlier category and photo in place.
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            if (requestCode == REQUEST_CATEGORY && data != null && data.getStringExtra(AppConstant.CATEGORY_RESULT) != null) {
                // "id, name"; with nothing ticked the list answers "null, null".
                String[] category = data.getStringExtra(AppConstant.CATEGORY_RESULT).split(", ", 2);
                // A "null" id means nothing was ticked, so the previous choice is kept. The limit
                // of 2 keeps any further ", " inside the name, for example "7, Music, Live" gives
                // id 7 and name "Music, Live".
                if (category.length == 2 && !category[0].equals("null")) {
                    categoryId = category[0];
                    tvCategory.setText(category[1]);
                }
            } else if (requestCode == REQUEST_GALLERY) {
                // The gallery item is copied into imageFile, so the crop step reads the same file
                // as it does after a camera shot.
                TakePictureUtils.copyToFile(this, data.getData(), imageFile);
                startCropImage();
            } else if (requestCode == REQUEST_CAMERA) {
                startCropImage();
            } else if (requestCode == REQUEST_CROP && data != null && data.getStringExtra("image-path") != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("image-path"));
                // The cropped bitmap is kept as Base64 JPEG text for the request and is shown at
                // the same time.
                image = TakePictureUtils.toBase64Jpeg(bitmap);
                ivEventImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ivEventImage.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while copying, cropping or decoding ends here with one generic message.
            // Fields not yet assigned keep their previous values.
            CommonUtils.showToast(context, getString(R.string.home_media_error));
        }
    }

    private void callCreateEventService() {
        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(context, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        userData.language = CommonUtils.getPreferencesString(context, "language_type");
        // The timezone follows the saved language: "co" sends Europe/Madrid, and any other value
        // sends Asia/Kolkata.
        userData.timezone = userData.language.equalsIgnoreCase("co") ? "Europe/Madrid" : "Asia/Kolkata";
        userData.eventName = etTitle.getText().toString().trim();
        // Milliseconds become whole seconds by integer division, so 1,700,000,000,999 ms is sent
        // as "1700000000".
        userData.dateTime = String.valueOf(calendar.getTimeInMillis() / 1000L);
        userData.categoryID = categoryId;
        userData.description = etDescription.getText().toString().trim();
        userData.image = image;
        userData.imageEXT = "jpg";
        // Gson turns the UserData fields into the JSON body. With Gson's default settings, fields
        // left null are omitted.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(userData);
        // Without a network nothing is sent; a toast says so and the form stays filled.
        if (CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showProgressDialog(context);
            new ServiceAsync(context, jsonObject.toString(), RequestURL.CREATE_EVENT, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object object) {
                    // The progress dialog is dismissed first, so it closes whatever the response
                    // holds.
                    CommonUtils.disMissProgressDialog(context);
                    try {
                        JsonResponse jsonResponse = new Gson().fromJson((String) object, JsonResponse.class);
                        // The server can report a bad API key with code 200, so the message is
                        // compared with the invalid_api_key string, ignoring case, before the
                        // response counts as success. HomeActivity ends the session when it
                        // receives that event.
                        if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                            if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                EventBus.getDefault().post(new NotifyInvalidKey(true));
                                return;
                            }
                            CommonUtils.showToast(context, jsonResponse.responseMessage);
                            // RESULT_OK tells the calling screen that an event was created.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // Other codes show the server's message and keep the form open for
                            // another try.
                            CommonUtils.showToast(context, jsonResponse.responseMessage);
                        }
                    } catch (Exception e) {
                        // A body Gson cannot parse is only logged, and the screen stays open.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(Object object) {
                    CommonUtils.disMissProgressDialog(context);
                    // The failure object is cast to String for the toast.
                    CommonUtils.showToast(context, (String) object);
                }
            }).execute("");
        } else {
            CommonUtils.showToast(context, getString(R.string.no_network_connection));
        }
    }
}
