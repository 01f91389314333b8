/*
 * Hosts the posts screen. Three tab labels swap a child fragment in R.id.flchild, and the header's
 * next slot opens CreatePostActivity. onClick maps tvWall, tvMyPosts and tvNewStory to seletedTab
 * 1, 2 and 3 and to setFragment positions 0, 1 and 2. Those recolour the tabs and replace the
 * child with a new WallFragment, MyPostFragment or NewStoryFragment. onResume replays a click on
 * the remembered tab, so returning to the screen rebuilds that tab's child.
 */
package com.symetix.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetix.R;
import com.symetix.activity.CreatePostActivity;
import com.symetix.activity.HomeActivity;
import com.symetix.utility.CommonUtils;

public class PostListFragment extends Fragment implements View.OnClickListener {

    private TextView tvNext, tvHeader,tvBack;
    private Activity activity;
    private View view;
    private TextView tvWall, tvMyPost, tvNewStory;
    /**
     * The selected tab: 1 is wall, 2 is my posts and 3 is new story. It is held on the fragment
     * instance, not the view, and onResume reads it to choose which tab to click.
     */
    private int seletedTab = 1;
    private EditText etTypeName;
    private LinearLayout llEmail;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // performClick goes through onClick, so the tab colours and a new child fragment are
        // applied on every resume. On first display this replaces the WallFragment that
        // onCreateView has just added.
        switch (seletedTab) {
            case 1:
                tvWall.performClick();
                break;
            case 2:
                tvMyPost.performClick();
                break;
            case 3:
                tvNewStory.performClick();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_post_list, container, false);
        getIds();
        fontStyleControl();
        setListeners();
        // The wall child is set up here without changing seletedTab. onResume then switches to
        // whichever tab seletedTab names.
        setFragment(0);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.menu_icon, 0, 0, 0);
        // The back slot shows the menu icon and opens the HomeActivity drawer. The cast assumes
        // the host is a HomeActivity.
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
        tvWall.setOnClickListener(this);
        tvMyPost.setOnClickListener(this);
        tvNewStory.setOnClickListener(this);
        tvNext.setOnClickListener(this);
    }

    /**
     * Also sets the header text and shows tvNext with the create label. It must run right after
     * inflation, because fontStyleControl, setListeners and setFragment all use the views it
     * finds.
     */
    private void getIds() {
        tvHeader = (TextView) view.findViewById(R.id.tvHeader);
        tvNext = (TextView) view.findViewById(R.id.tvNext);
        tvHeader.setText(R.string.posts);
        tvNext.setVisibility(View.VISIBLE);
        tvNext.setText(R.string.create);
        tvBack=(TextView)view.findViewById(R.id.tvBack);
        tvWall = (TextView) view.findViewById(R.id.tvWall);
        tvMyPost = (TextView) view.findViewById(R.id.tvMyPosts);
        tvNewStory = (TextView) view.findViewById(R.id.tvNewStory);


    }

    private void fontStyleControl() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    /**
     * setFragment calls View.setBackground, which needs API 16. The annotation tells lint this
     * method is meant for Jelly Bean and later.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tvWall:
                seletedTab = 1;
                setFragment(0);
                break;
            case R.id.tvMyPosts:
                seletedTab = 2;
                setFragment(1);
                break;
            case R.id.tvNewStory:
                seletedTab = 3;
                setFragment(2);
                break;
            // The create action starts CreatePostActivity without changing seletedTab, so on
            // return onResume shows the same tab again.
            case R.id.tvNext:
                Intent intent = new Intent(activity, CreatePostActivity.class);
                activity.startActivity(intent);
                break;
        }
    }

    /**
     * SuppressLint("NewApi") silences lint for setBackground, which needs API 16. The colours and
     * drawables use the single-argument Resources getters.
     */
    @SuppressLint("NewApi")
    public void setFragment(int position) {
        // Each position paints its own tab with colorPrimary on a blue drawable and the other two
        // white on white drawables, so one tab looks selected. The left, centre and right shapes
        // stay with their tabs. commit() schedules the child replacement rather than running it at
        // once.
        switch (position) {
            case 0:
                tvWall.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvWall.setBackground(getResources().getDrawable(R.drawable.rounded_left_blue));
                tvMyPost.setTextColor(getResources().getColor(R.color.white));
                tvMyPost.setBackground(getResources().getDrawable(R.drawable.rectangle_center_white));
                tvNewStory.setTextColor(getResources().getColor(R.color.white));
                tvNewStory.setBackground(getResources().getDrawable(R.drawable.rounded_right_white));
                tvHeader.setText(R.string.posts);
                getChildFragmentManager().beginTransaction().replace(R.id.flchild, new WallFragment()).commit();
                break;
            case 1:
                tvHeader.setText(R.string.posts);
                tvMyPost.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvMyPost.setBackground(getResources().getDrawable(R.drawable.rectangle_center_blue));
                tvWall.setTextColor(getResources().getColor(R.color.white));
                tvWall.setBackground(getResources().getDrawable(R.drawable.rounded_left_white));
                tvNewStory.setTextColor(getResources().getColor(R.color.white));
                tvNewStory.setBackground(getResources().getDrawable(R.drawable.rounded_right_white));
                getChildFragmentManager().beginTransaction().replace(R.id.flchild, new MyPostFragment()).commit();
                break;

            case 2:
                tvHeader.setText(R.string.posts);
                tvNewStory.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvNewStory.setBackground(getResources().getDrawable(R.drawable.rounded_right_blue));
                tvWall.setTextColor(getResources().getColor(R.color.white));
                tvWall.setBackground(getResources().getDrawable(R.drawable.rounded_left_white));
                tvMyPost.setTextColor(getResources().getColor(R.color.white));
                tvMyPost.setBackground(getResources().getDrawable(R.drawable.rectangle_center_white));
                getChildFragmentManager().beginTransaction().replace(R.id.flchild, new NewStoryFragment()).commit();
                break;

            case R.id.tvNext:
                Intent intent = new Intent(activity, CreatePostActivity.class);
                activity.startActivity(intent);
                break;
        }
    }
}
