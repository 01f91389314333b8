/*
 * Builds a post from text, at most one media item, tagged friends and a place, and sends it as
 * JSON to the create-post service. Photo and video exclude each other: a finished crop clears the
 * video and a picked video clears the photo, so the last choice wins. Results from the tag list,
 * the place search, the gallery, the camera and CropImage all return through onActivityResult.
 * That method writes the fields that callCreatePostService later reads. A success response sets
 * RESULT_OK and closes the screen, while a response with the invalid-key message is posted over
 * EventBus for HomeActivity.
 */
package com.symetix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.symetix.imageutils.TakePictureUtils;
import com.symetix.model.FriendData;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Creates a post: text, one photo (camera or gallery, through CropImage) or one video (gallery),
 * friends tagged with TagFriendListActivity and an optional place. Finishes with RESULT_OK on
 * success; the posts screen reloads its tab on resume.
 */
public class CreatePostActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * RESULT_TAG is compared with the result code of the tag request and is not used as a request
     * code. The other values are request codes that onActivityResult tells apart.
     */
    private static final int REQUEST_CAMERA = 1, REQUEST_GALLERY = 2, REQUEST_CROP = 3, REQUEST_VIDEO = 4,
            REQUEST_TAG = 5, REQUEST_CAMERA_PERMISSION = 6, REQUEST_PLACE = 2002, RESULT_TAG = 2003;

    private Context context;
    private TextView tvBack, tvHeader, tvNext, tvPhoto, tvVideo, tvTag, tvLocation, tvMediaName, tvTagged, tvAddress;
    private EditText etDescription;
    private ImageView ivMedia;
    /**
     * Empty strings mean "not chosen", and both the post check and the JSON body rely on that
     * rather than on null.
     */
    private String image = "", imageExt = "", video = "", address = "";
    // The photo being taken or picked: the camera writes it, a gallery pick is copied into it, CropImage crops it.
    private File imageFile;
    /**
     * These stay 0.0 until a place is picked and are sent either way.
     */
    private double latitude, longitude;
    /**
     * Each tag result replaces the whole list. It starts empty, so a post without tags sends an
     * empty otherUid.
     */
    private ArrayList<FriendData> tagList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_post);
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
        etDescription = (EditText) findViewById(R.id.etDescription);
        ivMedia = (ImageView) findViewById(R.id.ivMedia);
        tvMediaName = (TextView) findViewById(R.id.tvMediaName);
        tvTagged = (TextView) findViewById(R.id.tvTagged);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvPhoto = (TextView) findViewById(R.id.tvPhoto);
        tvVideo = (TextView) findViewById(R.id.tvVideo);
        tvTag = (TextView) findViewById(R.id.tvTag);
        tvLocation = (TextView) findViewById(R.id.tvLocation);
    }

    private void setListener() {
        tvBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvPhoto.setOnClickListener(this);
        tvVideo.setOnClickListener(this);
        tvTag.setOnClickListener(this);
        tvLocation.setOnClickListener(this);
    }

    private void setTypeFace() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(context));
        tvNext.setTypeface(CommonUtils.setFontRegularText(context));
        etDescription.setTypeface(CommonUtils.setFontRegularText(context));
        tvPhoto.setTypeface(CommonUtils.setFontRegularText(context));
        tvVideo.setTypeface(CommonUtils.setFontRegularText(context));
        tvTag.setTypeface(CommonUtils.setFontRegularText(context));
        tvLocation.setTypeface(CommonUtils.setFontRegularText(context));
    }

    @Override
    public void onClick(View v) {
        CommonUtils.hideKeyPad(this);
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.tvNext:
                // A post needs text, a photo or a video; tags or a place alone are refused. For
                // example, picking only a place puts the inline error on the description.
                if (etDescription.getText().toString().trim().length() == 0 && image.length() == 0 && video.length() == 0) {
                    etDescription.requestFocus();
                    etDescription.setError(getString(R.string.home_post_empty));
                } else {
                    callCreatePostService();
                }
                break;
            case R.id.tvPhoto:
                addPhotoDialog();
                break;
            case R.id.tvVideo:
                // The gallery pick is limited to video MIME types, and onActivityResult reads the
                // chosen Uri in full.
                Intent videoIntent = new Intent(Intent.ACTION_PICK);
                videoIntent.setType("video/*");
                startActivityForResult(videoIntent, REQUEST_VIDEO);
                break;
            case R.id.tvTag:
                startActivityForResult(new Intent(context, TagFriendListActivity.class), REQUEST_TAG);
                break;
            case R.id.tvLocation:
                try {
                    // Opens the full-screen place search. If Play services are missing or need
                    // repair, the exception is logged and nothing opens.
                    startActivityForResult(new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).build(this), REQUEST_PLACE);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    private void addPhotoDialog() {
        // A new target file is made each time the dialog opens. The camera, the gallery copy and
        // the permission retry all write to this one file.
        imageFile = TakePictureUtils.newImageFile(this);
        TakePictureUtils.showPhotoDialog(this, imageFile, REQUEST_CAMERA, REQUEST_GALLERY, REQUEST_CAMERA_PERMISSION);
    }

    private void startCropImage() {
        // A square 600 by 600 crop, unlike the 600 by 400 crop used for events.
        TakePictureUtils.startCropImage(this, imageFile, 600, 600, REQUEST_CROP);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granting the camera permission takes the picture straight away into the file made when
        // the dialog opened.
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            TakePictureUtils.takePicture(this, imageFile, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is handled before the RESULT_OK check because the tag answer comes back with
        // RESULT_TAG instead.
        if (requestCode == REQUEST_TAG && resultCode == RESULT_TAG && data != null) {
            tagList = (ArrayList<FriendData>) data.getSerializableExtra("tag_list");
            ArrayList<String> names = new ArrayList<>();
            for (FriendData friend : tagList) {
                // Each friend shows as first name and last name, so two friends give "A B, C D"
                // inside home_tagged_with.
                names.add(friend.first_name + " " + friend.last_name);
            }
            tvTagged.setText(getString(R.string.home_tagged_with, TextUtils.join(", ", names)));
            // An empty returned list hides the line, which also clears an earlier tagging from
            // view.
            tvTagged.setVisibility(names.size() > 0 ? View.VISIBLE : View.GONE);
        }
        // Any other cancelled result leaves the earlier media, place and tags as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            if (requestCode == REQUEST_GALLERY) {
                // The gallery image is copied into imageFile, so cropping starts from the same
                // file as it does after a camera shot.
                TakePictureUtils.copyToFile(this, data.getData(), imageFile);
                startCropImage();
            } else if (requestCode == REQUEST_CAMERA) {
                startCropImage();
            } else if (requestCode == REQUEST_CROP && data != null && data.getStringExtra("image-path") != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra("image-path"));
                image = TakePictureUtils.toBase64Jpeg(bitmap);
                imageExt = "jpg";
                // Choosing a photo drops a video picked earlier.
                video = "";
                ivMedia.setImageBitmap(bitmap);
                ivMedia.setVisibility(View.VISIBLE);
                tvMediaName.setVisibility(View.GONE);
            } else if (requestCode == REQUEST_VIDEO && data != null && data.getData() != null) {
                Uri uri = data.getData();
                InputStream inputStream = getContentResolver().openInputStream(uri);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The whole video is read into memory and then Base64 encoded. Base64 text is
                // about four thirds of the input size, so a 30 MB clip becomes about 40 MB of
                // text.
                TakePictureUtils.copyStream(inputStream, stream);
                inputStream.close();
                video = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                // Choosing a video drops a photo picked earlier, including its extension.
                image = "";
                imageExt = "";
                // Only the last path segment of the Uri is shown as the file's name.
                tvMediaName.setText(uri.getLastPathSegment());
                tvMediaName.setVisibility(View.VISIBLE);
                ivMedia.setVisibility(View.GONE);
            } else if (requestCode == REQUEST_PLACE) {
                // The place's coordinates and address are kept for the request body, and the
                // address is shown.
                Place place = PlaceAutocomplete.getPlace(this, data);
                latitude = place.getLatLng().latitude;
                longitude = place.getLatLng().longitude;
                address = String.valueOf(place.getAddress());
                tvAddress.setText(address);
                tvAddress.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Errors from copying, decoding, reading the video or reading the place all share one
            // message.
            CommonUtils.showToast(context, getString(R.string.home_media_error));
        }
    }

    private void callCreatePostService() {
        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(context, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        userData.language = CommonUtils.getPreferencesString(context, "language_type");
        // The timezone follows the saved language: "co" gives Europe/Madrid, and any other value
        // gives Asia/Kolkata.
        userData.timezone = userData.language.equalsIgnoreCase("co") ? "Europe/Madrid" : "Asia/Kolkata";
        // Every post from this screen is sent as public.
        userData.visibilityType = "public";
        userData.description = etDescription.getText().toString().trim();
        // A photo goes in image (Base64, with imageEXT), a video in mediaFiles (Base64).
        userData.image = image;
        userData.imageEXT = imageExt;
        userData.mediaFiles = video;
        userData.latitude = latitude;
        userData.longitude = longitude;
        userData.address = address;
        // Tagged friends' user ids, comma separated.
        ArrayList<String> ids = new ArrayList<>();
        for (FriendData friend : tagList) {
            ids.add(friend.userid);
        }
        // For example, ids 12 and 34 give "12,34", and no tags give an empty string.
        userData.otherUid = TextUtils.join(",", ids);
        // Gson turns UserData into the JSON body, and under Gson's defaults fields left null are
        // left out.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(userData);
        if (CommonUtils.isNetworkAvailable(this)) {
            CommonUtils.showProgressDialog(context);
            new ServiceAsync(context, jsonObject.toString(), RequestURL.CREATE_POST, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object object) {
                    // The dialog is dismissed first, so it closes whatever the response holds.
                    CommonUtils.disMissProgressDialog(context);
                    try {
                        JsonResponse jsonResponse = new Gson().fromJson((String) object, JsonResponse.class);
                        // A bad API key can arrive with code 200, so the message is checked
                        // against invalid_api_key before the post counts as made. HomeActivity
                        // ends the session when it receives that event.
                        if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                            if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                EventBus.getDefault().post(new NotifyInvalidKey(true));
                                return;
                            }
                            CommonUtils.showToast(context, jsonResponse.responseMessage);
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
            // When offline, nothing is sent and the form keeps its content.
            CommonUtils.showToast(context, getString(R.string.no_network_connection));
        }
    }
}
