/*
 * Full-screen tutorial page that the splash screen opens the first time a logged-out user starts
 * the app. Its continue button opens the login screen and finishes this activity, so going back
 * from login does not return here.
 */
package com.symetix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.symetix.MyApplication;
import com.symetix.R;

/**
 * <h1>TutorialActivity</h1>
 * <p>
 * This class is responsible for all tutorial screens.
 */
public class TutorialActivity extends Activity implements View.OnClickListener {

    private Context context = this;
    private Intent intent;
    private TextView tvContinue;
    private TextView tvHeader;
    private View view;
    private ProgressDialog mProgressDialog = null;
    private int stopPosition;

    private String TAG = TutorialActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        // The full-screen window flag hides the status bar while the tutorial is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getIds();
        setListener();
        tvHeader.setText(R.string.tutorial);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("position", stopPosition);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.checkDeviceLanguage(this);
    }

    private void setListener() {
        tvContinue.setOnClickListener(this);
    }

    private void getIds() {

        tvContinue = (TextView) findViewById(R.id.tvContinue);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            // Login is started before finish, so the new screen takes over as this one closes.
            case R.id.tvContinue:
                intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
