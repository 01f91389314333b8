/*
 * Hosts the friends screen. It shows a header, a pair of tabs that swap a FriendListFragment or a
 * FriendRequestFragment into the flchild container, and two buttons that start the group creation
 * and group video call activities. The header's back view opens the drawer of the hosting
 * HomeActivity. Each tab press commits a new child fragment, and each child sends its own server
 * request when its view is created, so switching tabs always reloads the list.
 */
package com.symetix.fragment;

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
import android.widget.ImageView;
import android.widget.TextView;

import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.activity.CreateGroupActivity;
import com.symetix.activity.GroupVideoCallActivity;
import com.symetix.activity.HomeActivity;
import com.symetix.utility.CommonUtils;

public class FriendRequestList extends Fragment implements View.OnClickListener {

    private Activity activity;
    private View view;
    private Intent intent;
    private TextView tvBack, tvHeader, tvNext,tvFriendList,tvFriendRequest;
    private ImageView ivGroup,ivGroupVideo;

    public FriendRequestList() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
            // The language check runs as soon as the activity is known, before this fragment
            // inflates any view.
            MyApplication.checkDeviceLanguage(activity);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.friend_request_list_fragment, container, false);
        getIds();
        fontStyleControl();
        setListeners();

        // The friend list is the first child shown. Using the child fragment manager ties the
        // children to this fragment's lifecycle.
        getChildFragmentManager().beginTransaction().replace(R.id.flchild, new FriendListFragment()).commit();

        tvBack.setVisibility(View.VISIBLE);
        // The back view is reused as a menu button. The host must be a HomeActivity, or the cast
        // in the click handler throws.
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.menu_icon, 0, 0, 0);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyPad(getActivity());
                ((HomeActivity)getActivity()).openDrawer();
            }
        });

        return view;
    }

    private void setListeners() {
        tvFriendList.setOnClickListener(this);
        tvFriendRequest.setOnClickListener(this);
        ivGroup.setOnClickListener(this);
        ivGroupVideo.setOnClickListener(this);

    }

    private void getIds() {
        // The header starts with the friends title; the tab handlers later change it to the
        // friend-list or friend-request title.
        tvHeader = (TextView) view.findViewById(R.id.tvHeader);
        tvNext = (TextView) view.findViewById(R.id.tvNext);
        ivGroup = (ImageView) view.findViewById(R.id.ivGroup);
        ivGroupVideo = (ImageView) view.findViewById(R.id.ivGroupVideo);
        tvHeader.setText(R.string.friends);
        tvNext.setVisibility(View.GONE);
        ivGroup.setVisibility(View.VISIBLE);
        ivGroupVideo.setVisibility(View.VISIBLE);
        tvBack = (TextView) view.findViewById(R.id.tvBack);
        tvFriendList = (TextView) view.findViewById(R.id.tvFriendList);
        tvFriendRequest = (TextView) view.findViewById(R.id.tvFriendRequest);
    }

    private void fontStyleControl() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.ivGroup:
                intent = new Intent(activity,CreateGroupActivity.class);
                // If the target activity is already in the task, the activities above it are
                // cleared first.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.ivGroupVideo:
                intent = new Intent(activity,GroupVideoCallActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.tvFriendList:
                // The selected tab gets primary-colored text on a blue rounded background, and the
                // other tab gets white text on a white one; the friend-request case mirrors this.
                tvFriendList.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvFriendList.setBackground(getResources().getDrawable(R.drawable.rounded_left_blue));

                tvFriendRequest.setTextColor(getResources().getColor(R.color.white));
                tvFriendRequest.setBackground(getResources().getDrawable(R.drawable.rounded_right_white));

                tvHeader.setText(R.string.friend_list);

                // A new instance each time, so pressing the tab that is already selected still
                // reloads its list.
                getChildFragmentManager().beginTransaction().replace(R.id.flchild, new FriendListFragment()).commit();

                    break;
            case R.id.tvFriendRequest:

                tvHeader.setText(R.string.friend_request);
                tvFriendRequest.setTextColor(getResources().getColor(R.color.colorPrimary));
                tvFriendRequest.setBackground(getResources().getDrawable(R.drawable.rounded_right_blue));

                tvFriendList.setTextColor(getResources().getColor(R.color.white));
                tvFriendList.setBackground(getResources().getDrawable(R.drawable.rounded_left_white));

                getChildFragmentManager().beginTransaction().replace(R.id.flchild, new FriendRequestFragment()).commit();


                break;
        }
    }


}
