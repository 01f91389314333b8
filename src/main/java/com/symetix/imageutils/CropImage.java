/*
 * Reads the image-path file and, when a positive aspect (or else output size) is given, cuts the
 * largest centred region of that ratio, optionally scales it to outputX by outputY, and overwrites
 * the same file as JPEG at quality 100. It finishes at once with RESULT_OK and the path, or with
 * RESULT_CANCELED and no data when decoding or writing fails.
 */
package com.symetix.imageutils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;

/**
 * Centre-crops the image at the "image-path" extra to aspectX:aspectY (or outputX:outputY when no
 * aspect is given), scales it to outputX x outputY when "scale" is set, writes it back to the same
 * path and returns that path as "image-path".
 */
public class CropImage extends Activity {

    public static final String IMAGE_PATH = "image-path";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra(IMAGE_PATH);
        int aspectX = intent.getIntExtra("aspectX", 0);
        int aspectY = intent.getIntExtra("aspectY", 0);
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);
        boolean scale = intent.getBooleanExtra("scale", false);

        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // Zero means no crop; e.g. aspect 0 and output 200x200 give ratio 1.0.
        float ratio = 0;
        if (aspectX > 0 && aspectY > 0) {
            ratio = (float) aspectX / aspectY;
        } else if (outputX > 0 && outputY > 0) {
            ratio = (float) outputX / outputY;
        }
        if (ratio > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int cropWidth = width;
            int cropHeight = height;
            // A 400x300 image at ratio 1.0 is wider (1.33), so cropWidth becomes 300 and the crop
            // starts at x 50, y 0.
            if ((float) width / height > ratio) {
                // Math.max keeps the side at least one pixel for extreme ratios.
                cropWidth = Math.max(1, Math.round(height * ratio));
            } else {
                cropHeight = Math.max(1, Math.round(width / ratio));
            }
            bitmap = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        }
        // Runs whether or not a crop happened, stretching the image if the ratios differ.
        if (scale && outputX > 0 && outputY > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, outputX, outputY, true);
        }

        try {
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Intent data = new Intent();
        data.putExtra(IMAGE_PATH, path);
        setResult(RESULT_OK, data);
        finish();
    }
}
