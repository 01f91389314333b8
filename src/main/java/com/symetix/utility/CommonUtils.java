/*
 * Static helpers shared across screens. One private SharedPreferences file stores strings and
 * booleans. One cached ProgressDialog is shown at most once at a time and cleared by either
 * dismiss method. The other helpers cover toasts, connectivity, keyboard, locale, email checks,
 * full-screen images, video thumbnails, date pickers, fragment swaps and formatting of backend
 * timestamps given in seconds. The dialog and view helpers need the main thread;
 * getBitMapThumbnail does its slow work on a thread of its own.
 */
package com.symetix.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.symetix.R;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Static helpers shared by the screens: preferences, progress dialog, toasts, network state,
 * dates and small dialogs.
 */
public class CommonUtils {

    /**
     * Every preference helper uses this one file, so keys from all screens share one namespace.
     */
    private static final String PREFS_NAME = "app_prefs";
    /**
     * Static, so only one progress dialog exists app-wide, and it keeps the Context that created
     * it until it is dismissed.
     */
    private static ProgressDialog progressDialog;

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void savePreferencesString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    /** Returns "" for a missing key. */
    public static String getPreferencesString(Context context, String key) {
        return getSharedPreferences(context).getString(key, "");
    }

    /**
     * Same result as getPreferencesString.
     */
    public static String getPreferences(Context context, String key) {
        return getPreferencesString(context, key);
    }

    public static void savePreferencesBoolean(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getPreferencesBoolean(Context context, String key) {
        // A missing key reads as false.
        return getSharedPreferences(context).getBoolean(key, false);
    }

    public static void showProgressDialog(Context context) {
        // A dialog that is already showing is reused, so two nested show calls produce one dialog,
        // and the first dismiss closes it for both.
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        // Not cancelable, so only a dismiss call removes it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void disMissProgressDialog(Context context) {
        // The context argument is unused; the shared dialog is dismissed.
        disMissMyProgressDialog();
    }

    public static void disMissMyProgressDialog() {
        // Dismissing can throw if the dialog's window is already gone, so errors are only logged.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared in every case, so the next show builds a new dialog on the current context.
        progressDialog = null;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no active network the manager returns null, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isOnline(context);
    }

    public static void hideKeyPad(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Also sets the window's input mode so the keyboard stays hidden when the window regains
        // focus.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /** No font file ships with the app, so the regular text face is the system default. */
    public static Typeface setFontRegularText(Context context) {
        return Typeface.DEFAULT;
    }

    /** 0 selects English, 1 the second language ("co"). */
    public static void setAppLanguage(Context context, int language) {
        // Any value other than 0 selects "co"; for example, both 1 and 2 give it.
        Locale locale = new Locale(language == 0 ? "en" : "co");
        // Changes the JVM default too, so formatters built with Locale.getDefault, such as the one
        // in getDateTimeFromTimeStamp, follow the chosen language.
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.locale = locale;
        // Resources looked up through this context afterwards use the new locale.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static boolean isValidEmail(String email) {
        // Null or empty input is rejected before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Upper-cases the first letter as the user types. */
    public static void setCapitalizeTextWatcher(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a lowercase first letter is replaced. The replace triggers afterTextChanged
                // again, which then finds a capital and stops, so the edit does not loop.
                if (s.length() > 0 && Character.isLowerCase(s.charAt(0))) {
                    s.replace(0, 1, String.valueOf(Character.toUpperCase(s.charAt(0))));
                }
            }
        });
    }

    public static void printLog(String tag, String message) {
        // String.valueOf turns a null message into the text "null".
        Log.d(tag, String.valueOf(message));
    }

    /** Shows the image at url full screen; a tap closes it. */
    public static void showPopupProductImage(Activity activity, String url) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(imageView);
        // A null or blank url leaves the image empty, but the dialog is still shown.
        if (url != null && url.trim().length() > 0) {
            Picasso.with(activity).load(url).into(imageView);
        }
        dialog.show();
    }

    /** Picks a date and writes it as MM-dd-yyyy, the form EditProfileActivity splits back. */
    public static void dialogSelectDate(Context context, final TextView textView) {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month counts from 0, hence the + 1; for example, 5 March 2001
                // becomes 03-05-2001.
                textView.setText(String.format(Locale.US, "%02d-%02d-%04d", month + 1, dayOfMonth, year));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // Today is the latest date the picker allows.
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        dialog.show();
    }

    public static void showAlertWithPositiveButton(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void setFragment(Fragment fragment, boolean addToBackStack, FragmentActivity activity, int containerId) {
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(containerId, fragment);
        if (addToBackStack) {
            // The back stack entry is named after the fragment's class.
            transaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        // commit must run before the activity saves its state, or it throws.
        transaction.commit();
    }

    /** Loads a frame of the video at url in the background and shows it in imageView. */
    public static void getBitMapThumbnail(final String url, final ImageView imageView, Context context) {
        // A new thread per call keeps the slow remote read off the UI thread, and the view is
        // touched only through post.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    // The header map, empty here, selects the Uri-with-headers form of
                    // setDataSource for the url.
                    retriever.setDataSource(url, new HashMap<String, String>());
                    final Bitmap bitmap = retriever.getFrameAtTime();
                    // A null frame leaves the view unchanged.
                    if (bitmap != null) {
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Released in finally so that a failed read still frees the retriever.
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /** Logs the hash of the app's signing certificate. */
    public static void printKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Logs one line per signing certificate: its SHA-1 digest in Base64 without line
            // breaks.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash", Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Event and post times from the backend are Unix timestamps in seconds.
    private static Date fromTimeStamp(String timestamp) {
        // Seconds times 1000 gives milliseconds. trim allows surrounding spaces, and text that is
        // not a number throws NumberFormatException.
        return new Date(Long.parseLong(timestamp.trim()) * 1000L);
    }

    public static String getDateTimeFromTimeStamp(String timestamp) {
        // Day, month name and year with 12-hour time in the default locale and time zone, e.g. 05
        // Mar 2001, 02:30 PM in English.
        return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(fromTimeStamp(timestamp));
    }

    public static String getTimestampOfDateYYYMMDD(String timestamp) {
        // Locale.US keeps the digits ASCII whatever language is set.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(fromTimeStamp(timestamp));
    }

    public static String getTimeAmPm(String timestamp) {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(fromTimeStamp(timestamp));
    }

    /** Elapsed time as relative text, e.g. "5 minutes ago". */
    public static String toDuration(long millis) {
        long now = System.currentTimeMillis();
        // The argument is a duration, so the span starts at now minus millis: 300000 places it
        // five minutes back. MINUTE_IN_MILLIS makes minutes the smallest unit shown.
        return DateUtils.getRelativeTimeSpanString(now - millis, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
