/*
 * Lets the user pick English or Spanish. The choice is saved as the language_type preference that
 * other screens read later, and the choice also sets the app's locale. The app then moves on to
 * the login screen.
 */
package com.symetix.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.symetix.R;
import com.symetix.utility.CommonUtils;

import java.util.Locale;

public class LanguageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Header, the two language options and the back arrow, looked up in getIds.
     */
    private TextView tvHeader, tvEnglish, tvSpanish,tvBack;
    private LanguageActivity activity;
    private Configuration config;
    private Locale locale;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        activity = this;
        CommonUtils.hideKeyPad(this);

        getIds();
        fontStyleControl();
        setListeners();
    }

    private void setListeners() {
        tvEnglish.setOnClickListener(this);
        tvSpanish.setOnClickListener(this);
        tvBack.setOnClickListener(this);
    }

    private void getIds() {
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvHeader.setText(getString(R.string.select_language));
        tvEnglish = (TextView) findViewById(R.id.tvEnglish);
        tvSpanish = (TextView) findViewById(R.id.tvSpanish);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);

    }

    private void fontStyleControl() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(activity));
        tvEnglish.setTypeface(CommonUtils.setFontRegularText(activity));
        tvSpanish.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    /**
     * Each language tap saves its code and builds a fresh Configuration with that locale. It then
     * updates the resources so strings load in that language, opens LoginActivity and finishes, so
     * Back does not return here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvEnglish:
                CommonUtils.savePreferencesString(activity, "language_type", "en");

                locale = new Locale("en");
                Locale.setDefault(locale);
                config = new Configuration();
                config.locale = locale;
                getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
                startActivity(new Intent(activity, LoginActivity.class));
                finish();
                break;
            case R.id.tvSpanish:
                // Spanish is stored as "co". GroupVideoCallActivity checks for this exact value to
                // choose its timezone, so the code must stay the same in both places.
                CommonUtils.savePreferencesString(activity, "language_type", "co");

                locale = new Locale("co");
                Locale.setDefault(locale);
                config = new Configuration();
                config.locale = locale;
                // Only the current Resources object is updated. Screens started afterwards pick up
                // the locale through the default set just above.
                getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
                startActivity(new Intent(activity, LoginActivity.class));
                finish();
                break;
            case R.id.tvBack:
                finish();
                break;

        }
    }
}
