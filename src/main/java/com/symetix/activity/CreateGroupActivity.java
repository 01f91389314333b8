/*
 * Builds a group chat from the signed-in user's friends, with an optional cropped group photo.
 * onCreate fetches the friend list from the server into alFriendList, which the RecyclerView
 * adapter shows and the search box filters. Tapping the image runs a chain of activity results:
 * the permission check, then camera (code 1) or gallery (code 2), then the crop screen (code 3),
 * which sets groupImagePath. Tapping Create checks the name and collects the selected friends'
 * chat ids. If a photo is set it is uploaded first and its public URL is passed to
 * createDialogForGroupChat; that method creates the chat dialog, sends a push request for it and
 * finishes the activity.
 */
package com.symetix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.symetix.R;
import com.symetix.adapter.GroupFriendAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.imageutils.CropImage;
import com.symetix.imageutils.TakePictureUtils;
import com.symetix.localDB.DBAdapter;
import com.symetix.model.FriendData;
import com.symetix.model.PushMessageInfo;
import com.symetix.model.UserData;
import com.symetix.utility.AppConstant;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.utils.DialogUtils;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * A class which create the group
 */
public class CreateGroupActivity extends AppCompatActivity implements View.OnClickListener, TextWatcher,
        AdapterView.OnItemClickListener {

    private static final String TAG = "CreateGroupActivity";

    private EditText etGroupName;
    private RecyclerView rvFriendList;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private TextView tvBack, tvHeader, tvNext;
    /**
     * alFriendList holds every friend returned by the server; the search filter hands the adapter
     * subsets of these same objects, and onClick reads each object's selection flag from this full
     * list.
     */
    private List<FriendData> alFriendList, seleectedFriendList;
    /**
     * Image path from the last crop result; onActivityResult keeps the old value when the crop
     * returns no Intent.
     */
    private String path = null;
    private Context context;
    private EditText etChatUserName;
    private ImageView ivGroupImage;
    private LinearLayout llChatSearch;

    private Intent intent;

    /**
     * Base64 text of the cropped image, compressed as JPEG at quality 100 in onActivityResult.
     */
    private String image_profile;
    private byte[] byteArrayImage;
    /**
     * An empty string means no group photo was chosen, so onClick skips the upload and creates the
     * dialog with an empty photo URL.
     */
    private String groupImagePath = "";
    /**
     * Local database used by callFriendListService to store each friend's photo by user id.
     */
    private DBAdapter dbAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        context = CreateGroupActivity.this;
        // The list must exist before the adapter is built, because the adapter and the network
        // callback share this same instance.
        dbAdapter = new DBAdapter(this);
        alFriendList = new ArrayList<>();
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 18) {
            builder.detectFileUriExposure();
        }
        findId();
        setToolbar();
        setListener();
        setTypeFace();
        mLayoutManager = new LinearLayoutManager(context);
        rvFriendList.setLayoutManager(mLayoutManager);
        mAdapter = new GroupFriendAdapter(context, alFriendList, false);
        rvFriendList.setAdapter(mAdapter);
        // When offline the friend list stays empty, so no one can be selected and Create only
        // shows the toast asking for at least one friend.
        if(CommonUtils.isOnline(context)){
            callFriendListService();
        }else{
            CommonUtils.showToast(context, getString(R.string.no_network_connection));
        }
    }

    private void setToolbar() {
        tvBack.setVisibility(View.VISIBLE);
        tvNext.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
        tvHeader.setText(R.string.create_group);
        tvNext.setText(R.string.create);
    }

    private void setTypeFace() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(context));
    }

    private void findId() {
        etGroupName = (EditText) findViewById(R.id.etGroupName);
        ivGroupImage = (ImageView) findViewById(R.id.ivGroupImage);
        rvFriendList = (RecyclerView) findViewById(R.id.rvFriendList);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvNext = (TextView) findViewById(R.id.tvNext);
        etChatUserName = (EditText) findViewById(R.id.etChatUserName);
        llChatSearch = (LinearLayout) findViewById(R.id.llChatSearch);
        etChatUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is case-insensitive and by substring: typing "an" matches both "Ana"
                // and "Juan".
                String text = s.toString().toLowerCase();
                List<FriendData> filterdNames = new ArrayList<>();
                for (FriendData friend : alFriendList) {
                    if (friend.username.toLowerCase().contains(text)) {
                        filterdNames.add(friend);
                    }
                }
                ((GroupFriendAdapter) mAdapter).filterList(filterdNames);
                // Empty text matches every name anyway; this call then hands the adapter
                // alFriendList itself rather than the copy.
                if (TextUtils.isEmpty(text)) {
                    ((GroupFriendAdapter) mAdapter).filterList(alFriendList);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setListener() {
        tvBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        ivGroupImage.setOnClickListener(this);
        // The activity is its own TextWatcher for the group name, so beforeTextChanged can clear
        // the validation error.
        etGroupName.addTextChangedListener(this);
    }

    /**
     * Fails on a blank or all-space name, shows the error on the field and moves focus there;
     * other input passes.
     */
    private boolean isValid() {
        if (TextUtils.isEmpty(etGroupName.getText().toString().trim())) {
            etGroupName.setError(getString(R.string.enter_group_name));
            etGroupName.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.tvNext:
                if(isValid()) {
                    // This is the shared list, not a copy, so friends hidden by the search filter
                    // are included too.
                    List<FriendData> alFriends = alFriendList;
                    ArrayList<Integer> alSelectedPeople = new ArrayList<>();
                    for (int i = 0; i < alFriends.size(); i++) {
                        FriendData friendData = alFriends.get(i);
                        if (friendData.isSelected()) {
                            // Each selected friend's qb_id must be a decimal integer string,
                            // because Integer.parseInt throws on any other text.
                            alSelectedPeople.add(Integer.parseInt(friendData.qb_id));
                        }
                    }
                    // At least one friend must be selected; the creator is added later in
                    // createDialogForGroupChat, so a group always has the creator plus one or more
                    // friends.
                    if (alSelectedPeople.size() != 0) {
                        // With a photo, creation waits for the upload to finish and then uses the
                        // returned URL; without one it goes straight to dialog creation.
                        if (groupImagePath != null && groupImagePath.trim().length() > 0) {
                            Log.e("groupImagePath ", groupImagePath);
                            uploadPP(groupImagePath, alSelectedPeople);
                        } else {
                            createDialogForGroupChat(alSelectedPeople, "");
                        }
                    }else{
                        CommonUtils.showToast(CreateGroupActivity.this, "Por favor seleccione al menos un amigo");
                    }


                }
                break;
            case R.id.ivGroupImage:
                marshmellow();
                break;
        }
    }


    /**
     * Adds the creator's own chat id from preferences to the given list, then builds a GROUP
     * dialog named after the trimmed group name. The list is changed in place, so the ids sent in
     * the push request include the creator. On success the push request is sent and the activity
     * closes; on error only a toast is shown and the screen stays open for another try.
     */
    private void createDialogForGroupChat(ArrayList<Integer> selectedUsersList, String url) {
        // When no QB_ID is stored the creator is left out of the occupants and the dialog is
        // created with the selected friends alone.
        if (!CommonUtils.getPreferencesString(context, AppConstant.QB_ID).equalsIgnoreCase("")) {
            selectedUsersList.add(Integer.parseInt(CommonUtils.getPreferencesString(context, AppConstant.QB_ID)));
        }

        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Por favor espera...");

        QBChatDialog dialog = DialogUtils.buildDialog(etGroupName.getText().toString().trim(), QBDialogType.GROUP, selectedUsersList);
        // url is the public URL from uploadPP, or an empty string when no photo was chosen.
        dialog.setPhoto(url);
        QBRestChatService.createChatDialog(dialog).performAsync(new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog dialog, Bundle args) {
                // An exception from dismiss is caught and logged here, so the push request, toast
                // and finish still run.
                try{
                    if (progressDialog!= null){
                        progressDialog.dismiss();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // The push request runs before finish, and its callback is not waited for.
                sendPushService(dialog);
                CommonUtils.showToast(context, "Grupo creado correctamente");
                finish();
            }

            @Override
            public void onError(QBResponseException errors) {
                CommonUtils.showToast(context, "Error en la creaci\u00f3n del grupo");
                if (progressDialog!= null){
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Uploads the cropped image file and on success passes its public URL on to
     * createDialogForGroupChat, which shows its own progress dialog. On failure the activity
     * closes without creating the group.
     */
    public void uploadPP(String path, final ArrayList<Integer> selectedUserList) {
        File file = new File(path);
        // Uploading the file as public is what makes getPublicUrl usable as the dialog photo.
        Boolean honorPublicity = true;
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", "Por favor espera...");

        QBContent.uploadFileTask(file, honorPublicity, null).performAsync(new QBEntityCallback<QBFile>() {
            @Override
            public void onSuccess(QBFile qbFile, Bundle bundle) {
                if (progressDialog!= null){
                    progressDialog.dismiss();
                }
                createDialogForGroupChat(selectedUserList, qbFile.getPublicUrl());
            }

            @Override
            public void onError(QBResponseException e) {
                if (progressDialog!= null){
                    progressDialog.dismiss();
                }
                finish();
            }
        });
    }

    /**
     * The text read here is from before the edit, so typing the first character into an empty
     * field leaves the error showing until the next keystroke.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (etGroupName.getText().toString().length() > 0) {
            etGroupName.setError(null);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Request code matched in onRequestPermissionsResult; it only has to differ from the image
     * request codes 1, 2 and 3.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Opens the photo picker once camera and storage read permissions are available.
     */
    private void marshmellow() {
        // Below API 23 permissions are granted at install time, so the picker opens at once.
        if (Build.VERSION.SDK_INT < 23) {
            Log.e(TAG, "!!!!!!! API VERSION: " + Build.VERSION.SDK_INT);
            addPhotoDialog();
        } else {
            int grantedCount = 0;
            Log.e(TAG, "@@@@@@@ API VERSION: " + Build.VERSION.SDK_INT);
            String[] permissionarray = new String[2];
            permissionarray[0] = android.Manifest.permission.CAMERA;
            permissionarray[1] = android.Manifest.permission.READ_EXTERNAL_STORAGE;
            // The picker opens here only when both were already granted on this call; otherwise
            // both are asked for in one request, and onRequestPermissionsResult opens it once they
            // are granted.
            for (int i = 0; i < permissionarray.length; i++) {
                if (context.checkSelfPermission(permissionarray[i]) != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "#### asked for permission ");
                    Log.e(TAG, "VALUE OF I" + i);

                } else {
                    Log.e(TAG, "#### Permission already Granted ");
                    grantedCount++;
                }
            }
            if (grantedCount == 2) {
                addPhotoDialog();
            } else {
                requestPermissions(permissionarray, REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both results must be granted; if either is denied, nothing happens and the user can tap
        // the image again to be asked again.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS && grantResults.length == 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            addPhotoDialog();
        }
    }

    // Add Profile Photo Dialog
    private void addPhotoDialog() {
        LayoutInflater mInflater = LayoutInflater.from(this);
        // A translucent, full-width dialog anchored at the bottom of the screen, dimming the
        // screen behind it by 0.75.
        final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().getAttributes().dimAmount = 0.75F;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = mDialog.getWindow();
        View v = mInflater.inflate(R.layout.popup_profilepic, null);
        mDialog.setContentView(v);
        mDialog.show();

        TextView tvPopupCamera = (TextView) mDialog.findViewById(R.id.tvCamera);
        TextView tvPopupGallery = (TextView) mDialog.findViewById(R.id.tvGallery);
        TextView tvPopupCancel = (TextView) mDialog.findViewById(R.id.tvCancel);

        tvPopupCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The millisecond clock gives each capture a new file name, so an earlier picture
                // in the temp folder is not reused.
                imageName = "picture_" + System.currentTimeMillis();
                takePicture(CreateGroupActivity.this, imageName);
            }
        });

        tvPopupGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The gallery also gets a fresh name, because the picked image is copied into a
                // temp file under this name in onActivityResult.
                imageName = "picture_" + System.currentTimeMillis();
                openGallery(this);

            }
        });

        tvPopupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Base name without extension, shared by addPhotoDialog, takePicture and onActivityResult;
     * ".jpg" is appended each time it is used.
     */
    private String imageName;

    /**
     * Handles three request codes: 2 (gallery pick), 1 (camera capture) and 3 (crop). Codes 1 and
     * 2 both end by starting the crop on the temp file imageName.jpg, and code 3 then loads the
     * cropped result. Results other than RESULT_OK are ignored, so cancelling any step leaves the
     * earlier photo in place.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    // The picked content URI is copied into the app's external "temp" folder, so
                    // the crop screen gets a plain file path just as it does after a camera
                    // capture.
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(getExternalFilesDir("temp"), imageName + ".jpg"));
                    TakePictureUtils.copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    startCropImage(CreateGroupActivity.this, imageName + ".jpg");
                } catch (Exception e) {
                    // Any failure while opening or copying the picked image ends here with a
                    // toast, and the crop step is not started.
                    Toast.makeText(this, "Error in picture", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 1) {

            // The camera has already written the image to the EXTRA_OUTPUT file set in
            // takePicture, so the crop can start on that same file name.
            if (resultCode == Activity.RESULT_OK) {
                startCropImage(CreateGroupActivity.this, imageName + ".jpg");
            }

        } else if (requestCode == 3) {

            if (resultCode == Activity.RESULT_OK) {
                // The crop screen returns the path of the cropped file in the "image-path" extra.
                if (data != null)
                    path = data.getStringExtra("image-path");
                if (path == null) {
                    return;
                }
                groupImagePath = "";
                if (path != null) {
                    groupImagePath = path;
                }
                // The bitmap is decoded from the cropped file, shown in the image view and also
                // kept as JPEG bytes and Base64 text; the upload itself later reads the file at
                // groupImagePath.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                byteArrayImage = stream.toByteArray();

                image_profile = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                ivGroupImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Starts the system image picker with request code 2; the listener argument is not used.
     */
    private void openGallery(View.OnClickListener listener) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    private void takePicture(final Activity act, String file) {
        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The camera writes the full-size picture to picture_<millis>.jpg in the app's
            // external "temp" folder, which onActivityResult code 1 expects.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(act.getExternalFilesDir("temp"), file + ".jpg")));
            cameraIntent.putExtra("return-data", true);
            // A missing camera app raises ActivityNotFoundException here; it is only logged and no
            // result follows.
            startActivityForResult(cameraIntent, 1);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens CropImage on a file in the external "temp" folder, asking for a scaled, square (1:1)
     * crop with a 200x200 output, and expects the cropped path back under request code 3.
     */
    private void startCropImage(Activity act, String filename) {
        Intent intent = new Intent(act, CropImage.class);
        intent.putExtra("image-path", new File(act.getExternalFilesDir("temp"), filename).getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        startActivityForResult(intent, 3);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkBox = (CheckBox) view.getTag(R.id.rbCategory);
    }

    /**
     * Posts the user's id, API key, language and a timezone to the connection list service. On
     * success it stores each friend's non-blank photo in the local database, appends the friends
     * to alFriendList and refreshes the list. onCreate calls it once; each further call would
     * append the same friends again.
     */
    private void callFriendListService() {
        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(context, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        // An empty search term asks the server for the whole connection list.
        userData.search = "";
        userData.language = CommonUtils.getPreferencesString(context, "language_type");
        // The timezone is chosen from the language setting: "co" sends "Europe/Madrid", any other
        // value sends "Asia/Kolkata".
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        Gson gson = new Gson();
        JsonElement element = gson.toJsonTree(userData);
        JsonObject jsonObject = element.getAsJsonObject();
        // The cast holds because context was set to this activity in onCreate.
        if (CommonUtils.isNetworkAvailable((Activity) context)) {

            final ProgressDialog dialog = ProgressDialog.show(context, "", context.getString(R.string.please_wait));
            String url = RequestURL.GETCONNECTIONLIST;

            ServiceAsync service = new ServiceAsync(context, jsonObject.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object msg) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    String myresponse;
                    myresponse = (String) msg;
                    if (myresponse != null) {
                        try {
                            JsonResponse jsonResponse = new Gson().fromJson(myresponse, JsonResponse.class);
                            if (jsonResponse != null) {
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    // An invalid API key comes back under code 200 with a matching
                                    // message; it is posted as an event for other code to handle,
                                    // and the list from the same response is still processed
                                    // below.
                                    if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }
                                    if (jsonResponse.receivedRequest != null && jsonResponse.receivedRequest.size() > 0) {
                                        for (int i = 0; i < jsonResponse.receivedRequest.size(); i++) {
                                            if (jsonResponse.receivedRequest.get(i).image != null && jsonResponse.receivedRequest.get(i).image.trim().length() > 0) {
                                                try {
                                                    // The database is opened again for each friend with
                                                    // a photo; a SQLException only skips that one
                                                    // friend's update.
                                                    dbAdapter.open();
                                                    int result = dbAdapter.updatePhoto(jsonResponse.receivedRequest.get(i).userid, jsonResponse.receivedRequest.get(i).image);
                                                    Log.e("TAG", "Update image status " + result);
                                                } catch (SQLException e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        }
                                        // Friends are added only when the response has at least
                                        // one entry; an empty or missing list leaves the screen
                                        // empty without a message.
                                        alFriendList.addAll(jsonResponse.receivedRequest);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }


                @Override
                public void onFailed(Object msg) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // The failure message from the service is shown to the user as is.
                    String myresponse = (String) msg;
                    CommonUtils.showToast(context, myresponse);
                }
            });
            service.execute("");
        } else {
            CommonUtils.showToast(context, getString(R.string.no_network_connection));
        }

    }

    /*
       For sending push notification
    */
    private void sendPushService(QBChatDialog qbChatDialog) {
        String url = RequestURL.SEND_NOTIFICATION;
        PushMessageInfo msgInfo = new PushMessageInfo();
        msgInfo.msg = "Group Created";
        msgInfo.mSID = CommonUtils.getPreferencesString(CreateGroupActivity.this, "qb_id");
        msgInfo.mSN = CommonUtils.getPreferencesString(CreateGroupActivity.this, "qb_user_full_name");
        msgInfo.qbdialogID = qbChatDialog.getDialogId();
        msgInfo.tp = "groupCreated";
        msgInfo.groupName = qbChatDialog.getName();

        Gson gson = new Gson();
        JsonElement element = gson.toJsonTree(msgInfo);
        JsonObject msgInfoJson = element.getAsJsonObject();

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userid", CommonUtils.getPreferencesString(CreateGroupActivity.this, "user_id"));
        jsonObject.addProperty("api_key", CommonUtils.getPreferencesString(CreateGroupActivity.this, "api_key"));
        // getDisplayName gives the default zone's readable name, not an ID like the
        // "Europe/Madrid" sent by callFriendListService.
        jsonObject.addProperty("timezone", TimeZone.getDefault().getDisplayName());
        jsonObject.addProperty("language", CommonUtils.getPreferencesString(CreateGroupActivity.this, "language_type"));
        // The single qbid is left empty because recipients are sent in group_qbids.
        jsonObject.addProperty("qbid", "");
        jsonObject.addProperty("type", "groupCreated");

        JsonArray qbids = new JsonArray();
        List<Integer> occupantsIds = qbChatDialog.getOccupants();
        for (int i = 0; i < occupantsIds.size(); i++) {
            qbids.add(occupantsIds.get(i));
        }
        jsonObject.add("group_qbids", qbids);

        // The message details are sent as a nested JSON object built from PushMessageInfo.
        jsonObject.add("message_info", msgInfoJson);

        ServiceAsync sendNotificationAsync = new ServiceAsync(CreateGroupActivity.this, jsonObject.toString(), url, "POST", new ServiceStatus() {
            @Override
            public void onSuccess(Object msg) {
                // No progress dialog is shown in this method; the dismiss call goes through
                // CommonUtils with this activity.
                CommonUtils.disMissProgressDialog(CreateGroupActivity.this);
                String myresponse;
                myresponse = (String) msg;
                if (myresponse != null) {
                    try {
                        JsonResponse jsonResponse = new Gson().fromJson(myresponse, JsonResponse.class);
                        if (jsonResponse != null) {
                            if (jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                // As in callFriendListService, an invalid API key arrives under
                                // code 200 and is reported through EventBus; nothing else in the
                                // response is used.
                                if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                    EventBus.getDefault().post(new NotifyInvalidKey(true));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailed(Object msg) {
                CommonUtils.disMissProgressDialog(CreateGroupActivity.this);
                String myresponse = (String) msg;
                CommonUtils.showToast(CreateGroupActivity.this, myresponse);
            }
        });
        // Started without arguments, unlike the friend list request, which passes an empty string.
        sendNotificationAsync.execute();

    }
}
