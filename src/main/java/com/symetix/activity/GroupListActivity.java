/*
 * Shows a chat group's details and lets the user edit them: its name, its photo and its member
 * list. The group dialog arrives as an intent extra, and onCreate copies its occupant ids into
 * opponentIdsList. Each onResume fetches the user's connection list from the web service and keeps
 * only the entries whose qb_id matches an occupant, then refills the RecyclerView with them. The
 * Edit/Save toggle and the add-member screen both build a QBDialogRequestBuilder and hand it to
 * updateGroup, which keeps the server's updated dialog. Photo picking is a chain of activity
 * results: camera (1) or gallery (2), then crop (3), which ends with a Base64 JPEG and the image
 * shown in the header.
 */
package com.symetix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.adapter.GroupFriendAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.imageutils.CropImage;
import com.symetix.imageutils.TakePictureUtils;
import com.symetix.localDB.DBAdapter;
import com.symetix.model.FriendData;
import com.symetix.model.UserData;
import com.symetix.quickblox.chat.utils.chat.ChatHelper;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.request.QBDialogRequestBuilder;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 * Serves as the click listener for every header control and button, and as the text watcher on the
 * group name field.
 */
public class GroupListActivity extends AppCompatActivity implements View.OnClickListener,
        TextWatcher {

    // ----------------------------View Objects----------------------------
    private RecyclerView rvFriendList;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private TextView tvBack, tvHeader, tvNext, tvAddName, tvLeaveGroup;
    /**
     * Reference to this activity, used as the Context inside anonymous callbacks and adapters
     * where "this" would mean the callback.
     */
    private GroupListActivity activity;
    private DBAdapter dbAdapter;
    private Intent intent;

    // ---------------------------Class Objects---------------------------
    private static final String TAG = CreateGroupActivity.class.getSimpleName();
    private EditText etGroupName;
    private ImageView ivGroupImage;
    /**
     * Path of the last cropped image; when a crop result comes back without data, the value from
     * an earlier crop is kept.
     */
    String path = null;
    /**
     * Base64 text of the cropped JPEG, filled only after a successful crop.
     */
    private String image_profile;
    /**
     * Base name without ".jpg", set when camera or gallery is chosen; results 1 and 2 rebuild the
     * temp file path from it, so it must be set before those requests return.
     */
    private String imageName;
    private byte[] byteArrayImage;
    /**
     * Group dialog read from the intent; replaced by the server's copy after each successful
     * update, so later updates and leaving use the latest state.
     */
    private QBChatDialog dialog;
    /**
     * selectedtList backs the adapter; selectedtListForAdd holds the members returned by the
     * add-member screen and supplies the user ids sent on Save.
     */
    private List<FriendData> selectedtList, selectedtListForAdd;
    /**
     * Occupant user ids of the group, used to filter the fetched friends and passed to the
     * add-member screen.
     */
    ArrayList<Integer> opponentIdsList = new ArrayList<>();
    /**
     * Edit mode flag: 0 means the name is read-only and the button shows Edit, 1 means the name is
     * editable and the button shows Save.
     */
    private int isClickCount = 0;

    // ---------------------------Variable Declaration---------------------------
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;

    /**
     * Starts this screen with the group dialog in the "dialog" extra, which onCreate reads back,
     * and the caller's request code for the result.
     */
    public static void startForResult(Activity activity, int code, QBChatDialog dialog) {
        Intent intent = new Intent(activity, GroupListActivity.class);
        intent.putExtra("dialog", dialog);
        activity.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_list);
        activity = this;
        dbAdapter = new DBAdapter(activity);
        selectedtList = new ArrayList<FriendData>();
        selectedtListForAdd = new ArrayList<FriendData>();

        if (Build.VERSION.SDK_INT >= 9) {

            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

            StrictMode.setVmPolicy(builder.build());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                builder.detectFileUriExposure();

        }
        findId();
        setToolbar();
        setListener();
        setTypeFace();
        // A missing or wrong extra is caught and only printed, leaving dialog null, so the name
        // and the occupant list stay empty.
        try {
            dialog = (QBChatDialog) getIntent().getSerializableExtra("dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mLayoutManager = new LinearLayoutManager(activity);
        rvFriendList.setLayoutManager(mLayoutManager);
        // The adapter starts on an empty list; callFriendListService fills it once the response
        // arrives.
        mAdapter = new GroupFriendAdapter(activity, selectedtList, true);
        rvFriendList.setAdapter(mAdapter);
        // The name stays read-only until the first tap on Edit.
        etGroupName.setEnabled(false);
        if (dialog != null) {
            etGroupName.setText(dialog.getName());
            // Clearing first ensures the occupants are not added twice.
            if (opponentIdsList != null && !opponentIdsList.isEmpty()) {
                opponentIdsList.clear();
            }
            opponentIdsList.addAll(dialog.getOccupants());

        }

    }// onCreate

    /**
     * Set Header Title
     */
    private void setToolbar() {
        tvBack.setVisibility(View.VISIBLE);
        tvNext.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
        tvHeader.setText(R.string.group_detail);
        tvNext.setText(R.string.edit);
    }

    /**
     * Set Type Face
     */
    private void setTypeFace() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    /**
     * Find Id
     */
    private void findId() {
        // -------------------------EditText-------------------------
        etGroupName = (EditText) findViewById(R.id.etGroupName);

        // -------------------------ImageView------------------------
        ivGroupImage = (ImageView) findViewById(R.id.ivGroupImage);

        // -------------------------RecyclerView-----------------------
        rvFriendList = (RecyclerView) findViewById(R.id.rvFriendList);

        // -------------------------TextView-------------------------
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvNext = (TextView) findViewById(R.id.tvNext);
        tvAddName = (TextView) findViewById(R.id.tvAddName);
        tvLeaveGroup = (TextView) findViewById(R.id.tvLeaveGroup);
    }

    /**
     * Set Listener
     */
    private void setListener() {
        tvBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        ivGroupImage.setOnClickListener(this);
        tvAddName.setOnClickListener(this);
        tvLeaveGroup.setOnClickListener(this);
        etGroupName.addTextChangedListener(this);
    }

    /**
     * Check Validation
     */
    private boolean isValid() {
        // Trims before checking, so a name made only of spaces counts as empty and shows the error
        // on the field.
        if (TextUtils.isEmpty(etGroupName.getText().toString().trim())) {
            etGroupName.setError(getString(R.string.enter_group_name));
            etGroupName.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Runs on every return to the screen, including after the add-member and crop screens.
     * onActivityResult runs first, so newly added ids are already in opponentIdsList when the
     * refetched list is filtered.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.checkDeviceLanguage(this);
        if (CommonUtils.isOnline(activity)) {
            callFriendListService();
        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBack:
                finish();
                break;

            // First tap enables the name and puts the caret at its end. Second tap locks the field
            // and resets the mode before validation, then sends the trimmed name together with the
            // ids from selectedtListForAdd.
            case R.id.tvNext:
                if (isClickCount == 0) {
                    tvNext.setText(R.string.save);
                    etGroupName.setEnabled(true);
                    etGroupName.setSelection(etGroupName.getText().toString().length());
                    isClickCount++;
                } else {
                    tvNext.setText(R.string.edit);
                    etGroupName.setEnabled(false);
                    isClickCount = 0;

                    if (isValid()) {
                        List<FriendData> myFriends = selectedtListForAdd;

                        ArrayList<Integer> recipients = new ArrayList<Integer>();
                        if (recipients.size() != 0) {
                            recipients.clear();
                        }
                        for (int i = 0; i < myFriends.size(); i++) {
                            // qb_id must hold a decimal integer string, or parseInt throws
                            // NumberFormatException; for example, ids "12" and "40" become
                            // recipients [12, 40].
                            recipients.add(Integer.parseInt(myFriends.get(i).qb_id));
                        }
                        if (recipients.size() == 0 && selectedtList.size() == 0) {
                            Toast.makeText(activity, "Please select atleast one friend", Toast.LENGTH_SHORT).show();
                        }
                        QBDialogRequestBuilder requestBuilder = new QBDialogRequestBuilder();
                        requestBuilder.setName(etGroupName.getText().toString().trim());
                        requestBuilder.addUsers(recipients.toArray(new Integer[0]));
                        updateGroup(requestBuilder);
                    }
                }
                break;

            case R.id.ivGroupImage:
                marshmellow();
                break;

            // Passes the current occupant ids so the picker knows who is already in the group; the
            // chosen users come back under request code 2011.
            case R.id.tvAddName:
                intent = new Intent(activity, AddMemberListActivity.class);
                intent.putExtra("OPPPNENT_LIST", opponentIdsList);
                startActivityForResult(intent, 2011);
                break;

            case R.id.tvLeaveGroup:

                leaveGroupChat();
                break;
        }
    }


    /**
     * Runs before each edit and reads the text as it was then, so the error is cleared on the
     * first change made after the field already had text.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (etGroupName.getText().toString().length() > 0)
            etGroupName.setError(null);

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Function not in use
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Function not in use
    }

    /**
     * Leaves the group through ChatHelper, then deletes the locally stored record for this dialog
     * id. Both steps share one try block, so if leaving throws one of the caught exceptions, the
     * local record is kept.
     */
    private void leaveGroupChat() {

        try {
            ChatHelper.getInstance().leaveChatDialog(dialog);
            dbAdapter.open();
            dbAdapter.deleteDialogData(dialog.getDialogId());
        } catch (XMPPException e) {
            e.printStackTrace();
        } catch (SmackException.NotConnectedException e) {
            e.printStackTrace();
        }
    }


    /**
     * For Marshmellow version
     */
    private void marshmellow() {

        // Below API 23, permissions are granted at install time, so the picker opens straight
        // away.
        if (Build.VERSION.SDK_INT < 23) {
            addPhotoDialog();
        } else {
            String[] permissionUsed = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
            int permissionOK = 0;
            for (int i = 0; i < permissionUsed.length; i++) {
                if (checkSelfPermission(permissionUsed[i]) == PackageManager.PERMISSION_GRANTED) {
                    permissionOK++;
                }
            }
            // 2 is the length of permissionUsed. The picker opens here when both were already
            // granted at the time of the tap; otherwise both are asked for in one request, and
            // onRequestPermissionsResult opens it once they are granted.
            if (permissionOK == 2) {
                addPhotoDialog();
            } else {
                requestPermissions(permissionUsed, REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both results must be granted; if either is denied, nothing opens and no message is
        // shown.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS && grantResults.length == 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            addPhotoDialog();
        }
    }


    /**
     * Method used for Open Dialog Box.
     */
    private void addPhotoDialog() {
        // Builds a full-width, bottom-aligned popup with a 0.75 dim behind it, offering camera,
        // gallery or cancel.
        final LayoutInflater inflater;
        final Dialog mDialog;
        inflater = LayoutInflater.from(this);
        mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setLayout(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().getAttributes().dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow();
        mDialog.setContentView(inflater.inflate(R.layout.popup_profilepic, null));
        mDialog.show();

        final TextView tvCamera = (TextView) mDialog.findViewById(R.id.tvCamera);
        final TextView tvGallery = (TextView) mDialog.findViewById(R.id.tvGallery);
        final TextView tvCancel = (TextView) mDialog.findViewById(R.id.tvCancel);

        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Uses the current time in milliseconds so each pick writes to a new temp file
                // name.
                imageName = "picture_" + System.currentTimeMillis();
                takePicture(activity, imageName);
            }
        });

        tvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                imageName = "picture_" + System.currentTimeMillis();
                openGallery(this);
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
     * Opens any image picker under request code 2; onActivityResult copies the chosen image into
     * the temp file.
     */
    private void openGallery(View.OnClickListener onClickListener) {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, 2);
    }

    /**
     * Asks the camera to write the full-size photo to "<name>.jpg" in the app's external "temp"
     * directory, under request code 1; any failure to start the camera is only printed.
     */
    private void takePicture(Activity context, String name) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File file = new File(context.getExternalFilesDir("temp"), name + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens CropImage on the temp file, asking for a 1:1 crop scaled to 200x200, under request
     * code 3.
     */
    private void startCropImage(Activity context, String filename) {
        Intent intent = new Intent(context, CropImage.class);
        intent.putExtra("image-path", new File(context.getExternalFilesDir("temp"), filename).getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        startActivityForResult(intent, 3);
    }

    /**
     * Request codes: 1 is camera, 2 is gallery, 3 is crop, and 2011 is the add-member screen. Only
     * 2011 also requires non-null data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Copies the picked content into the same temp file the camera writes to, so
                    // the crop step always reads one location; any failure shows "Error in
                    // picture".
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(getExternalFilesDir("temp"),
                            imageName + ".jpg"));
                    TakePictureUtils.copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    startCropImage(this, imageName + ".jpg");
                } catch (Exception e) {
                    Toast.makeText(this, "Error in picture", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                startCropImage(this, imageName + ".jpg");
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    path = data.getStringExtra("image-path");
                }
                if (path == null) {
                    return;
                }
                // Decodes the cropped file, recompresses it as JPEG at quality 100, and stores the
                // bytes and their Base64 form; Base64.DEFAULT inserts line breaks into the text.
                Bitmap bmp = BitmapFactory.decodeFile(path);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byteArrayImage = bos.toByteArray();

                image_profile = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                ivGroupImage.setImageBitmap(bmp);
            }
        } else if (requestCode == 2011 && data != null) {
            // Replaces both lists with the "USER_LIST" extra, rebinds a new adapter, and then
            // sends a membership-only update carrying no name.
            if (selectedtList != null && !selectedtList.isEmpty()) {
                selectedtList.clear();
            }

            if (selectedtListForAdd != null && !selectedtListForAdd.isEmpty()) {
                selectedtListForAdd.clear();
            }
            selectedtList = (ArrayList<FriendData>) data.getSerializableExtra("USER_LIST");
            selectedtListForAdd = (ArrayList<FriendData>) data.getSerializableExtra("USER_LIST");
            mAdapter = new GroupFriendAdapter(activity, selectedtList, true);
            rvFriendList.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            QBDialogRequestBuilder requestBuilder = new QBDialogRequestBuilder();
            for (FriendData friend : selectedtListForAdd) {
                // Each returned qb_id is added to the request and appended to opponentIdsList, so
                // the next onResume filter keeps the new members.
                requestBuilder.addUsers(Integer.parseInt(friend.qb_id));
                opponentIdsList.add(Integer.parseInt(friend.qb_id));
            }
            updateGroup(requestBuilder);
        }
    }

    /** Hands the name and members to the group dialog on the chat server. */
    private void updateGroup(QBDialogRequestBuilder requestBuilder) {
        // Runs asynchronously; the activity is not blocked, and the failure message from the
        // exception is shown as a toast.
        QBRestChatService.updateGroupChatDialog(dialog, requestBuilder).performAsync(new QBEntityCallback<QBChatDialog>() {
            @Override
            public void onSuccess(QBChatDialog updatedDialog, Bundle bundle) {
                dialog = updatedDialog;
            }

            @Override
            public void onError(QBResponseException e) {
                CommonUtils.showToast(activity, e.getMessage());
            }
        });
    }

    /**
     * Builds the request from stored preferences, serializes it with Gson and posts it to the
     * connection-list URL through ServiceAsync. A progress dialog stays up until either callback
     * runs.
     */
    private void callFriendListService() {
        JsonObject jsonObject = null;
        UserData data = new UserData();
        data.userid = CommonUtils.getPreferencesString(activity, "user_id");
        data.api_key = CommonUtils.getPreferencesString(activity, "api_key");
        data.language = CommonUtils.getPreferencesString(activity, "language_type");
        // Language "co" selects Europe/Madrid; any other value selects Asia/Kolkata.
        if (data.language.equalsIgnoreCase("co")) {
            data.timezone = "Europe/Madrid";
        } else {
            data.timezone = "Asia/Kolkata";
        }
        final ProgressDialog progressDialog;
        Gson gson = new Gson();
        jsonObject = (JsonObject) gson.toJsonTree(data);
        if (CommonUtils.isNetworkAvailable(activity)) {
            progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait));
            String URL = RequestURL.GETCONNECTIONLIST;
            ServiceAsync service = new ServiceAsync(activity, jsonObject.toString(), URL, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object obj) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String result = (String) obj;
                    if (result != null) {
                        try {
                            Gson gson = new Gson();
                            JsonResponse response = gson.fromJson(result, JsonResponse.class);
                            if (response != null) {
                                // Only code "200" is processed. An invalid-key message posts
                                // NotifyInvalidKey on the EventBus for other subscribers, and
                                // processing of the list still continues.
                                if (response.responseCode.equalsIgnoreCase("200")) {
                                    if (response.responseMessage.
                                            equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }
                                    // An empty or missing list leaves the current adapter
                                    // unchanged.
                                    if (response.receivedRequest != null && response.receivedRequest.size() > 0) {
                                        for (int i = 0; i < response.receivedRequest.size(); i++) {
                                            if (response.receivedRequest.get(i).image != null && response.receivedRequest.get(i).image.trim().length() > 0) {

                                            }

                                        }
                                        if (selectedtList != null && !selectedtList.isEmpty()) {
                                            selectedtList.clear();
                                        }
                                        // Keep only the friends who are members of this group
                                        for (int i = 0; i < response.receivedRequest.size(); i++) {
                                            // Example: with occupants [5, 9] and response qb_ids
                                            // "5", "7", "9", the list ends up holding 5 and 9 in
                                            // response order.
                                            for (int j = 0; j < opponentIdsList.size(); j++) {
                                                if (response.receivedRequest.get(i).qb_id.equalsIgnoreCase(String.valueOf(opponentIdsList.get(j)))) {
                                                    selectedtList.add(response.receivedRequest.get(i));
                                                }
                                            }
                                        }
                                        // A new adapter is created over the rebuilt list so the
                                        // RecyclerView shows the filtered members.
                                        mAdapter = new GroupFriendAdapter(activity, selectedtList, true);
                                        rvFriendList.setAdapter(mAdapter);
                                        mAdapter.notifyDataSetChanged();
                                    }

                                }

                            }
                        } catch (Exception e) {
                            // Parse or cast errors are only printed; the progress dialog is
                            // already dismissed by then.
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailed(Object obj) {
                    // Dismisses the progress dialog and shows the failure object, cast to String,
                    // as a toast.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String strmsg = (String) obj;
                    CommonUtils.showToast(activity, strmsg);
                }
            });
            // Starts the asynchronous request; the empty argument is only the execute parameter.
            service.execute("");
        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }
    }
}// GroupListActivity
