/*
 * Hosts the events screen: a two-tab switch that puts UpcomingEventFragment or PastEventFragment
 * into the child container flchild, a header action that opens CreateEventActivity, and a back
 * control that opens the HomeActivity drawer. onCreateView loads the upcoming child at once, and
 * onResume clicks the remembered tab, so its colours, header text and a fresh child fragment are
 * applied every time the screen resumes. seletedTab is the only state carried between these calls.
 */
package com.symetix.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetix.R;
import com.symetix.activity.CreateEventActivity;
import com.symetix.activity.HomeActivity;
import com.symetix.utility.CommonUtils;

/*
 * Displays upcoming and past events in switchable tabs.
 */
public class EventListFragment extends Fragment implements View.OnClickListener {

    /**
     * onAttach casts the host to HomeActivity, so any other Activity host throws
     * ClassCastException.
     */
    private HomeActivity activity;
    private TextView tvHeader, tvNext, tvBack, tvUpcoming, tvPast;
    private EditText etTypeName;
    private LinearLayout llEmail;
    /**
     * 1 means upcoming and 2 means past; onResume ignores any other value.
     */
    private int seletedTab = 1;
    private View view;
    private Intent intent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (HomeActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_event_list, container, false);
        getIds();
        fontStyleControl();
        setListeners();
        // On first display onResume replaces this child right away with another
        // UpcomingEventFragment, so the first one is shown only briefly.
        Fragment fragment = new UpcomingEventFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.flchild, fragment).commit();
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.menu_icon, 0, 0, 0);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyPad(getActivity());
                ((HomeActivity) getActivity()).openDrawer();
            }
        });
        return view;
    }

    private void setListeners() {
        tvUpcoming.setOnClickListener(this);
        tvPast.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    private void getIds() {
        tvHeader = (TextView) view.findViewById(R.id.tvHeader);
        tvNext = (TextView) view.findViewById(R.id.tvNext);
        // The header text set here is overwritten with the tab title as soon as onResume clicks a
        // tab.
        tvHeader.setText(R.string.event_list);
        tvNext.setVisibility(View.VISIBLE);
        tvNext.setText(R.string.create);
        tvBack = (TextView) view.findViewById(R.id.tvBack);
        tvUpcoming = (TextView) view.findViewById(R.id.tvUpcoming);
        tvPast = (TextView) view.findViewById(R.id.tvPast);
        llEmail = (LinearLayout) view.findViewById(R.id.llEmail);
        etTypeName = (EditText) view.findViewById(R.id.etTypeName);

    }

    @Override
    public void onResume() {
        super.onResume();
        // performClick runs onClick, so restoring the tab also restores its styling and header and
        // swaps in a new child fragment.
        switch (seletedTab) {
            case 1:
                tvUpcoming.performClick();
                break;
            case 2:
                tvPast.performClick();
                break;
            default:
                break;
        }

    }

    private void fontStyleControl() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(activity));
        etTypeName.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    /**
     * TargetApi marks this for API 16, where View.setBackground first appears.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvNext:
                intent = new Intent(activity, CreateEventActivity.class);
                startActivity(intent);
                break;
            case R.id.tvUpcoming:
                // The tab is remembered before anything else, so onResume reopens it after
                // CreateEventActivity or any other screen returns.
                seletedTab = 1;
                CommonUtils.hideKeyPad(getActivity());
                tvUpcoming.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvUpcoming.setBackground(getResources().getDrawable(R.drawable.rounded_left_blue));
                tvPast.setTextColor(getResources().getColor(R.color.white));
                tvPast.setBackground(getResources().getDrawable(R.drawable.rounded_right_white));
                tvHeader.setText(R.string.upcoming);
                // A new child instance is made on every click, and replace discards the previous
                // child along with its state.
                Fragment fragment = new UpcomingEventFragment();
                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.flchild, fragment).commit();
                break;
            case R.id.tvPast:
                seletedTab = 2;
                CommonUtils.hideKeyPad(getActivity());
                tvHeader.setText(R.string.past);
                tvPast.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvPast.setBackground(getResources().getDrawable(R.drawable.rounded_right_blue));
                tvUpcoming.setTextColor(getResources().getColor(R.color.white));
                tvUpcoming.setBackground(getResources().getDrawable(R.drawable.rounded_left_white));
                Fragment fragment1 = new PastEventFragment();
                FragmentManager fragmentManager1 = getChildFragmentManager();
                FragmentTransaction transaction1 = fragmentManager1.beginTransaction();
                transaction1.replace(R.id.flchild, fragment1).commit();
                break;
        }
    }
}
