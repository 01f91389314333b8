/*
 * Shows a group detail screen with a name field, a group picture and a member list, which is
 * filled here with fifteen placeholder entries and shown through GroupDetailAdapter. Tapping the
 * picture checks the camera and storage permissions, then opens a bottom dialog that offers the
 * camera or the gallery. Either source leaves a JPEG in the app's external "temp" folder, and that
 * file is passed to CropImage. The crop result is decoded, re-encoded as JPEG bytes and Base64
 * text, and shown in the picture view. The imageName field links these steps: a dialog option sets
 * it, and onActivityResult reads it again for request codes 1 and 2.
 */
package com.symetix.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.util.Log;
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

import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.adapter.GroupDetailAdapter;
import com.symetix.imageutils.CropImage;
import com.symetix.imageutils.TakePictureUtils;
import com.symetix.model.GroupFriendModel;
import com.symetix.utility.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Used for create and edit group detail
 */
public class GroupDetailActivity extends AppCompatActivity implements View.OnClickListener,
        TextWatcher {

    private static final String TAG = GroupDetailActivity.class.getSimpleName();

    private EditText etGroupName;
    private Intent intent;
    private TextView tvBack, tvHeader, tvNext;
    private ImageView ivGroupImage;

    /**
     * This list is handed to GroupDetailAdapter in onCreate, so the adapter shows whatever entries
     * are in it when the adapter is created.
     */
    private ArrayList<GroupFriendModel> groupDetail = new ArrayList<>();

    private Context context;
    private RecyclerView rvFriendList;
    private LinearLayoutManager mLayoutManager;
    private GroupFriendModel memberModel;
    /**
     * Both byteArrayImage and image_profile are assigned only in the crop branch (request code 3)
     * of onActivityResult.
     */
    private byte[] byteArrayImage;
    /**
     * imageName is set when a camera or gallery option is tapped and read later in
     * onActivityResult, so it must survive until the picker and camera results come back.
     */
    private String image_profile, imageName;
    /**
     * onRequestPermissionsResult checks this code, so results from any other permission request
     * are ignored.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    private RecyclerView rv_history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);

        context = this;

        /**for pic image **/
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 18) {
            builder.detectFileUriExposure();
        }

        // findId must run before setToolbar, setListener, setTypeFace and the adapter setup,
        // because all of them dereference the view fields it assigns.
        findId();
        setToolbar();
        setListener();
        setTypeFace();

        mLayoutManager = new LinearLayoutManager(context);
        rvFriendList.setLayoutManager(mLayoutManager);

        // fill the list with placeholder members
        for (int i = 0; i < 15; i++) {
            memberModel = new GroupFriendModel();
            memberModel.setImage(R.mipmap.user);
            groupDetail.add(memberModel);
        }

        //initialise and set adapter
        GroupDetailAdapter adapter = new GroupDetailAdapter(context, groupDetail);
        rvFriendList.setAdapter(adapter);
    }

    /**
     * set toolbar data
     */
    private void setToolbar() {
        tvBack.setVisibility(View.VISIBLE);
        tvNext.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
        tvHeader.setText(R.string.group_detail);
        tvNext.setText(R.string.edit);
    }

    /**
     * used for set typeface
     */
    private void setTypeFace() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(context));
    }

    /**
     * used for find view by id
     */
    private void findId() {
        etGroupName = (EditText) findViewById(R.id.etGroupName);
        ivGroupImage = (ImageView) findViewById(R.id.ivGroupImage);
        rvFriendList = (RecyclerView) findViewById(R.id.rvFriendList);
        /**Toolbar*/
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvNext = (TextView) findViewById(R.id.tvNext);
    }

    /**
     * used for set onclick listener and edit text listener
     */
    private void setListener() {
        tvBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        ivGroupImage.setOnClickListener(this);
        etGroupName.addTextChangedListener(this);
    }

    private boolean isValid() {
        // Trimming makes a name of only spaces count as empty. For example, "   " becomes "", so
        // the error is shown and focus moves to the field.
        if (TextUtils.isEmpty(etGroupName.getText().toString().trim())) {
            etGroupName.setError(getString(R.string.enter_group_name));
            etGroupName.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs the application's language check each time the screen returns to the foreground,
        // not only on first creation.
        MyApplication.checkDeviceLanguage(GroupDetailActivity.this);


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // Handles the three views registered in setListener; any other id falls through to default
        // and is ignored.
        switch (view.getId()) {
            case R.id.tvBack:
                finish();
                break;
            case R.id.ivGroupImage:
                marshmellow();
                break;
            case R.id.tvNext:
                // The screen closes only when the name passes isValid; otherwise the error stays
                // on the field and the screen stays open.
                if (isValid()) {
                    Toast.makeText(this, "work in progress", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // This callback sees the text before the edit is applied. When the first character is
        // typed into an empty field, the length is still 0 and the error stays; it clears on the
        // next keystroke.
        if (etGroupName.getText().toString().length() > 0) {
            etGroupName.setError(null);
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    private void marshmellow() {
        // Below API 23, permissions are granted at install time, so the dialog opens without a
        // runtime check.
        if (Build.VERSION.SDK_INT < 23) {
            Log.e(TAG, "!!!!!!! API VERSION: " + Build.VERSION.SDK_INT);
            addPhotoDialog();

        } else {
            Log.e(TAG, "@@@@@@@ API VERSION: " + Build.VERSION.SDK_INT);

            String[] mPermission = new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE};

            int totalPermission = 0;
            // Counts the permissions already granted; a missing permission is only logged here and
            // is requested as a batch below.
            for (int i = 0; i < mPermission.length; i++) {
                //Check Permission
                if (context.checkSelfPermission(mPermission[i]) != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "#### asked for permission ");
                    Log.e(TAG, "VALUE OF I" + i);
                } else {
                    Log.e(TAG, "#### Permission already Granted ");
                    totalPermission++;
                }
            }

            // The dialog opens from here only when every permission was already granted; 2 is the
            // length of mPermission, so adding a permission to that array means changing this
            // count. Otherwise both are asked for in one request, and onRequestPermissionsResult
            // opens the dialog once they are granted.
            if (totalPermission == 2) {
                addPhotoDialog();
            } else {
                requestPermissions(mPermission, REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both results must be granted. If either is denied, nothing happens, and the user has to
        // tap the picture again to be asked once more.
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS && grantResults.length == 2
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            addPhotoDialog();
        }
    }

    /*alert add photo*/
    private void addPhotoDialog() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        // The translucent no-title theme, full width, bottom gravity and 0.75 dim together show
        // the dialog as a sheet along the bottom of the screen over a darkened activity.
        final Dialog mDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().getAttributes().dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow();
        mDialog.setContentView(layoutInflater.inflate(R.layout.popup_profilepic, null));
        mDialog.show();

        TextView tvCamera = (TextView) mDialog.findViewById(R.id.tvCamera);
        TextView tvGallery = (TextView) mDialog.findViewById(R.id.tvGallery);
        TextView tvCancel = (TextView) mDialog.findViewById(R.id.tvCancel);

        tvCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
                // The name is "picture_" followed by the current milliseconds, so each capture
                // writes a new file. takePicture and the crop step later build the same path from
                // this name.
                imageName = "picture_" + System.currentTimeMillis();
                takePicture(GroupDetailActivity.this, imageName);
            }
        });

        tvGallery.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
                imageName = "picture_" + System.currentTimeMillis();
                // The listener is passed only as a parameter; the picked image still comes back to
                // this activity's onActivityResult with request code 2.
                openGallery(this);
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    // used for get image from gallery and crop that image
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1, 2 and 3 come from takePicture, openGallery and startCropImage
        // respectively.
        switch (requestCode) {
            case 2://select from gallery
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Uri selectedImage = data.getData();
                        // The gallery returns a content Uri rather than a file, so the image is
                        // copied into temp/<imageName>.jpg to give CropImage a file path, just as
                        // it gets after the camera.
                        InputStream inputStream = getContentResolver().openInputStream(selectedImage);

                        File imageFile = new File(getExternalFilesDir("temp"), imageName + ".jpg");
                        FileOutputStream out = new FileOutputStream(imageFile);

                        TakePictureUtils.copyStream(inputStream, out);
                        out.close();
                        inputStream.close();
                        startCropImage(this, imageName + ".jpg");
                    } catch (Exception e) {
                        // Any failure while opening or copying the stream only shows this toast,
                        // and no crop is started.
                        Toast.makeText(this, "Error in picture", Toast.LENGTH_SHORT).show();

                    }
                }
                break;

            case 1://capture image
                if (resultCode == Activity.RESULT_OK) {
                    // The camera has already written its photo to the EXTRA_OUTPUT file set in
                    // takePicture, so only the name is needed to locate it.
                    startCropImage(this, imageName + ".jpg");
                }
                break;

            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    String filePath = null;
                    if (data != null) {
                        filePath = data.getStringExtra("image-path");
                    }
                    // If there is no data or no "image-path" extra, the method returns and the
                    // current picture stays unchanged.
                    if (filePath == null) {
                        return;
                    }

                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // The image is re-encoded at quality 100. The resulting bytes, and their
                    // Base64 text below, are not read anywhere else in this class.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bao);
                    byteArrayImage = bao.toByteArray();

                    image_profile = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
                    ivGroupImage.setImageBitmap(bitmap);
                }
                break;
        }
    }

    private void openGallery(View.OnClickListener dialogListener) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);

        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, 2);
    }

    /*image capture*/
    private void takePicture(Activity context, String imageName) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File imageFile = new File(context.getExternalFilesDir("temp"), imageName + ".jpg");
            // A file Uri is passed as EXTRA_OUTPUT so the camera app writes the full-size photo to
            // temp/<imageName>.jpg, where the code 1 branch expects it.
            Uri photoPath = Uri.fromFile(imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoPath);

            intent.putExtra("return-data", true);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException anfe) {
            anfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*crop image*/
    private void startCropImage(Activity context, String fileName) {
        Intent intent = new Intent(context, CropImage.class);
        // The file is looked up in the same "temp" folder the camera and gallery branches wrote
        // to. The extras set aspectX and aspectY to 1, and outputX and outputY to 200.
        intent.putExtra("image-path", new File(context.getExternalFilesDir("temp"), fileName).getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);

        // The cropped result comes back as request code 3, whose "image-path" extra is decoded and
        // shown in ivGroupImage.
        startActivityForResult(intent, 3);
    }

}
