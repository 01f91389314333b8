package com.symetix.imageutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symetix.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Photo picking for the create post and create event screens: the popup_profilepic dialog
 * (camera, gallery, cancel), the camera itself, the gallery pick copied into the photo's file,
 * and CropImage on that file. The screen keeps the file and answers the results.
 */
public class TakePictureUtils {

    /** A new file for a photo, temp/picture_&lt;now&gt;.jpg in the app's external files. */
    public static File newImageFile(Activity activity) {
        return new File(activity.getExternalFilesDir("temp"), "picture_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Shows popup_profilepic. Camera takes a picture into file with cameraCode, asking first for
     * the camera permission (permissionCode) when it is not granted; gallery picks an image with
     * galleryCode.
     */
    public static void showPhotoDialog(final Activity activity, final File file, final int cameraCode,
                                       final int galleryCode, final int permissionCode) {
        final Dialog mDialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setContentView(LayoutInflater.from(activity).inflate(R.layout.popup_profilepic, null));
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.show();
        mDialog.findViewById(R.id.tvCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePicture(activity, file, cameraCode);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.CAMERA}, permissionCode);
                }
            }
        });
        mDialog.findViewById(R.id.tvGallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                activity.startActivityForResult(photoPickerIntent, galleryCode);
            }
        });
        mDialog.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /** Starts the camera, which writes the picture to file. */
    public static void takePicture(Activity activity, File file, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Copies the image the gallery picked into file. */
    public static void copyToFile(Activity activity, Uri uri, File file) throws IOException {
        try (InputStream inputStream = activity.getContentResolver().openInputStream(uri);
             FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            copyStream(inputStream, fileOutputStream);
        }
    }

    /** Opens CropImage on file; its answer carries the cropped picture's path in "image-path". */
    public static void startCropImage(Activity activity, File file, int outputX, int outputY, int requestCode) {
        Intent intent = new Intent(activity, CropImage.class);
        intent.putExtra("image-path", file.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The bitmap as a JPEG (quality 90) in Base64, as the services take images. */
    public static String toBase64Jpeg(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }
}
