/*
 * Fetches the user's notifications from the server and shows them in a vertical RecyclerView.
 * onCreateView finds the views, builds an empty list shared with the adapter, registers the
 * fragment on the default EventBus and then sends the first request; onDestroyView unregisters it.
 * Each request reads the user id, API key and language from preferences. A successful reply resets
 * the stored unread count and the launcher badge, then refills the same list so the adapter sees
 * the new rows. onResume also zeroes the stored unread count.
 */
package com.symetix.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.R;
import com.symetix.activity.HomeActivity;
import com.symetix.adapter.NotificationListAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyNotificationList;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.interfaces.RecyclerItemClickListener;
import com.symetix.model.NotificationData;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Shows the user's notifications in a list. They are fetched when the view is created and again
 * whenever a NotifyNotificationList refresh event arrives on the main thread.
 */
public class NotificationListFragment extends Fragment {
    private RecyclerView rvNotificationList;
    private ArrayList<NotificationData> alNotificationList;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter adapter;
    private TextView tvHeader, tvNext,tvBack;
    /**
     * Set in onAttach and used as the Context for preferences, dialogs, toasts and the request.
     * Android attaches a fragment before onCreateView, so it is set before the first request.
     */
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_list, container, false);
        getViewByID(view);
        initializedControl();
        fontStyleControl();
        // Registration is wrapped so an EventBus exception, such as registering the same
        // subscriber twice, is only logged and does not stop view creation. onDestroyView
        // unregisters, so the next view can register again.
        try {
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The first request is sent only after the adapter exists, because the success callback
        // fills alNotificationList and calls adapter.notifyDataSetChanged.
        notificationListSeviceCall();
        return view;
    }

    private void getViewByID(View view) {
        rvNotificationList = (RecyclerView) view.findViewById(R.id.rvNotificationList);
        tvHeader = (TextView) view.findViewById(R.id.tvHeader);
        tvNext = (TextView) view.findViewById(R.id.tvNext);
        tvBack= (TextView) view.findViewById(R.id.tvBack);
    }


    private void fontStyleControl() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    private void initializedControl() {
        alNotificationList = new ArrayList<>();
        tvHeader.setText(R.string.notification_list);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.menu_icon, 0, 0, 0);
        // The back slot shows the menu icon and opens the drawer instead of going back. The cast
        // assumes the host activity is a HomeActivity.
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideKeyPad(getActivity());
                ((HomeActivity) getActivity()).openDrawer();
            }
        });
        // For fixed size of RecylerView
        rvNotificationList.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(activity);
        rvNotificationList.setLayoutManager(mLayoutManager);
        // Both click callbacks are empty, so tapping a notification row does nothing on this
        // screen.
        adapter = new NotificationListAdapter(activity, alNotificationList, new RecyclerItemClickListener() {

            @Override
            public void onRecyclerItemClickListener(int position, View view) {

            }

            @Override
            public void onRecyclerItemClickListener(int position) {

            }
        });
        rvNotificationList.setAdapter(adapter);
    }

    /**
     * Builds a UserData request, turns it into a JSON tree with Gson and posts it to
     * NOTIFICATION_LIST through ServiceAsync. Without a network connection it only shows a toast
     * and sends nothing.
     */
    private void notificationListSeviceCall() {
        UserData request = new UserData();
        request.userid = CommonUtils.getPreferencesString(activity, "user_id");
        request.api_key = CommonUtils.getPreferencesString(activity, "api_key");
        request.language = CommonUtils.getPreferencesString(activity, "language_type");
        // The time zone comes from the stored language: "co" in any letter case sends
        // Europe/Madrid, and any other value sends Asia/Kolkata.
        if (request.language.equalsIgnoreCase("co")) {
            request.timezone = "Europe/Madrid";

        } else {
            request.timezone = "Asia/Kolkata";
        }
        JsonObject jsObj = (JsonObject) new Gson().toJsonTree(request);
        if (CommonUtils.isNetworkAvailable(activity)) {
            CommonUtils.showProgressDialog(activity);
            String url = RequestURL.NOTIFICATION_LIST;
            new ServiceAsync(activity, jsObj.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {
                    CommonUtils.disMissProgressDialog(activity);
                    String data = (String) result;
                    // The stored unread count and the launcher badge are cleared on every
                    // successful reply, before the body is parsed or its response code checked.
                    CommonUtils.savePreferencesString(activity, "UNREAD_COUNT", "0");
                    ShortcutBadger.removeCount(activity);
                    if (data != null) {
                        try {
                            Gson gson = new Gson();
                            JsonResponse response = gson.fromJson(data, JsonResponse.class);
                            if (response != null) {
                                if (response.responseCode.equalsIgnoreCase("200")) {
                                    // A 200 reply can still carry the invalid-key message. That
                                    // case is posted as NotifyInvalidKey for other subscribers,
                                    // and the list below is still processed.
                                    if(response.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))){
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }
                                    // Rows are replaced only when the reply has at least one
                                    // notification, so a missing or empty list leaves the rows
                                    // already shown. Clearing and refilling the same ArrayList
                                    // keeps the adapter's reference to it valid.
                                    if(response.notificationList!=null&&response.notificationList.size()>0){
                                        if(alNotificationList.size()!=0){
                                            alNotificationList.clear();
                                        }
                                        alNotificationList.addAll(response.notificationList);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    try {
                                        CommonUtils.showToast(activity, response.responseMessage);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // Malformed JSON, or a null responseCode or responseMessage, lands
                            // here and is only logged, so the list stays as it was.
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onFailed(Object result) {
                    CommonUtils.disMissProgressDialog(activity);
                    String data = (String) result;
                    // On failure the callback's result is shown directly as the toast text.
                    CommonUtils.showToast(activity, data);
                }
            }).execute("");
        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonUtils.savePreferencesString(activity, "UNREAD_COUNT", "0"); //  notification count
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * greenrobot EventBus calls this on the main thread because of its onEventMainThread name.
     * Only events with isRefresh true send a new request. The current rows stay visible until a
     * non-empty reply replaces them.
     */
    public void onEventMainThread(NotifyNotificationList event) {
        if (event.isRefresh) {
            adapter.notifyDataSetChanged();
            if(CommonUtils.isNetworkAvailable(getActivity())){
                notificationListSeviceCall();
            }else{
                CommonUtils.showToast(getActivity(),getString(R.string.no_network_connection));
            }
        }
    }
}
