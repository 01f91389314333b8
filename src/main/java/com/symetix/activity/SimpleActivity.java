/*
 * Hosts one fragment chosen by the AppConstant.Load_Fragment intent extra. Only the
 * ChatListFragment name is recognised, and that fragment is placed in flContainer through
 * CommonUtils.setFragment.
 */
package com.symetix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.symetix.R;
import com.symetix.fragment.ChatListFragment;
import com.symetix.utility.AppConstant;
import com.symetix.utility.CommonUtils;

/**
 * This activity is for initialized the ChatListFragment in EncantoApp.
 */
public class SimpleActivity extends AppCompatActivity {

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        // The extra is compared with ChatListFragment's simple class name, ignoring case. A
        // missing or different value leaves the container empty.
        if (getIntent() != null && getIntent().getStringExtra(AppConstant.Load_Fragment) != null && getIntent().getStringExtra(AppConstant.Load_Fragment).equalsIgnoreCase(ChatListFragment.class.getSimpleName())) {
            fragment = new ChatListFragment();
            CommonUtils.setFragment(fragment, true, this, R.id.flContainer);
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling.
        super.onBackPressed();
    }

}
