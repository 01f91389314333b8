/*
 * Shows the signed-in user's recent chat dialogs in a searchable list. The list comes first from a
 * local database cache and then from the chat server. onCreateView wires the views and registers
 * with EventBus. It then shows the cached dialogs for the stored "user_id", or a progress dialog
 * when there are none, and calls getDialogs if the network is up. Each fetch result rewrites the
 * cache and reads the list back from it, then builds a new adapter. A failed fetch starts a single
 * sign-in retry through qbLogin. EventBus events either refetch while the fragment is resumed or
 * rebuild the adapter in share mode, and shareOnLoad holds a share that arrives before a load
 * finishes.
 */
package com.symetix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.symetix.R;
import com.symetix.activity.HomeActivity;
import com.symetix.adapter.RecentChatListAdapter;
import com.symetix.event.NotifyRecentChatList;
import com.symetix.event.ShareMessageEvent;
import com.symetix.localDB.DBAdapter;
import com.symetix.model.UserChatListModel;
import com.symetix.quickblox.chat.managers.DialogsManager;
import com.symetix.quickblox.chat.utils.chat.ChatHelper;
import com.symetix.utility.AppConstant;
import com.symetix.utility.CommonUtils;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Of the two callback interfaces, only the TextView click reaches a method here, and it does
 * nothing; the four DialogsManager callbacks are empty as well.
 */
public class ChatListFragment extends Fragment implements View.OnClickListener, DialogsManager.ManagingDialogsCallbacks {

    public final String TAG = ChatListFragment.class.getSimpleName();
    private Activity activity;
    private EditText etChatUserName;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ArrayList<UserChatListModel> alChatList = new ArrayList<>();
    View view;
    /**
     * Request code for which onActivityResult refetches the dialogs when the result is RESULT_OK.
     */
    public static final int RC_RECENT_CHAT = 0;
    private TextView tvHeader, tvBack, tvNext;
    private LinearLayout llChatSearch;
    private DBAdapter dbAdapter;
    /**
     * The list that the adapter shows and the search filters. Each cache read replaces the object
     * rather than filling it, so an adapter must be rebuilt around the new list every time.
     */
    private ArrayList<QBChatDialog> recentList;
    /**
     * Stays null until a cache load or a fetch result sets it, and the search watcher casts it to
     * RecentChatListAdapter.
     */
    private RecyclerView.Adapter mAdapter;
    private ProgressDialog progressDialog;
    /**
     * One builder, created once in initializedControl, is passed to every getDialogs fetch.
     */
    private QBRequestGetBuilder requestBuilder;
    /**
     * Lets refresh events trigger a fetch only between onResume and onPause.
     */
    private boolean isResume;
    /** Set by a sign-in for the fetch it starts: that fetch's failure doesn't sign in again. */
    private boolean isFetchAfterSignIn;

    private static final int REQUEST_MARK_READ = 165;
    /** A share that HomeActivity handed over before the list loaded: the next load shows it. */
    public ShareMessageEvent shareOnLoad;
    ArrayList<QBChatDialog> arlDialogs;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.user_chat_fragmentt, container, false);

        // The order matters: getIds finds the views that the later steps use, and
        // initializedControl creates dbAdapter and recentList before the cache is read and before
        // the watcher can filter.
        getIds();

        initializedControl();

        fontStyleControl();

        setListeners();


        if (recentList != null) {

            recentList.clear();
        }
        // Register the EventBus
        try {
            // A failed registration is only logged, so the view is still built.
            EventBus.getDefault().register(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            dbAdapter.open();
            // With cached dialogs for this user, the list is shown at once. Without them, a
            // blocking progress dialog stays up until a getDialogs or qbLogin callback dismisses
            // it, or is dismissed at once when offline.
            boolean dialogStatus = dbAdapter.checkDialogDataStatus(CommonUtils.getPreferencesString(activity, "user_id"));

            if (dialogStatus) {
                if (recentList != null) {

                    recentList.clear();

                }
                // The cached list replaces the empty one, and a new adapter is set so that the
                // search works on the cached dialogs.
                recentList = dbAdapter.getAllRecentChat(CommonUtils.getPreferencesString(activity, "user_id"));
                mAdapter = new RecentChatListAdapter(activity, recentList);
                recyclerView.setAdapter(mAdapter);


            } else {

                progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait));
                progressDialog.setMax(20000);


            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        tvBack.setVisibility(View.VISIBLE);

        // The back control depends on the host. Under HomeActivity it shows the menu icon and
        // opens the drawer. Under another activity whose Load_Fragment extra names this class, it
        // shows a back icon and finishes that activity.
        if (getActivity() instanceof HomeActivity) {
            tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.menu_icon, 0, 0, 0);

        } else {
            if (getActivity().getIntent() != null) {
                String loadFragment = getActivity().getIntent().getStringExtra(AppConstant.Load_Fragment);
                if (loadFragment.equalsIgnoreCase(ChatListFragment.class.getSimpleName())) {
                    tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_icon, 0, 0, 0);
                }
            }
        }

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof HomeActivity) {


                    CommonUtils.hideKeyPad(getActivity());
                    ((HomeActivity) getActivity()).openDrawer();
                } else {

                    if (getActivity().getIntent().getStringExtra(AppConstant.Load_Fragment).equalsIgnoreCase(ChatListFragment.class.getSimpleName())) {
                        getActivity().finish();

                    }
                }
            }
        });

        // When offline, the screen keeps whatever the cache gave it, and no progress dialog.
        if (CommonUtils.isNetworkAvailable(activity)) {

            getDialogs();

        } else {
            Toast.makeText(activity, getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }

        return view;
    }

    private void initializedControl() {

        // Creates the shared objects that onCreateView and getDialogs rely on, and it must run
        // before dbAdapter.open is called.
        arlDialogs = new ArrayList<QBChatDialog>();
        recentList = new ArrayList<>();
        dbAdapter = new DBAdapter(activity);
        requestBuilder = new QBRequestGetBuilder();

    }

    private void setListeners() {
        tvNext.setOnClickListener(this);
        etChatUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Matching is a case-insensitive substring test in list order: typing "Jo" becomes
                // "jo" and keeps dialogs named "John" or "Major Jones".
                String searchInput = s.toString().toLowerCase();
                final ArrayList<QBChatDialog> filteredDialogs = new ArrayList<QBChatDialog>();
                for (QBChatDialog chatDialog : recentList) {
                    final String name = chatDialog.getName().toLowerCase();
                    if (name.contains(searchInput)) {
                        filteredDialogs.add(chatDialog);
                    }
                }
                ((RecentChatListAdapter) mAdapter).filterList(filteredDialogs);
                // Every name contains the empty string, so an empty box has already kept all
                // dialogs. Passing recentList itself then shows the full list rather than a copy.
                if (TextUtils.isEmpty(searchInput)) {
                    ((RecentChatListAdapter) mAdapter).filterList(recentList);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void getIds() {
        // Besides finding the views, this sets the header text, hides tvNext and gives the list a
        // vertical linear layout.
        recyclerView = (RecyclerView) view.findViewById(R.id.rvChatList);
        tvHeader = (TextView) view.findViewById(R.id.tvHeader);
        tvNext = (TextView) view.findViewById(R.id.tvNext);
        tvHeader.setText(getString(R.string.chatnew));
        tvNext.setVisibility(View.GONE);
        tvNext.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.profile, 0);
        tvBack = (TextView) view.findViewById(R.id.tvBack);
        recyclerView.setHasFixedSize(true);
        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(mLayoutManager);
        etChatUserName = (EditText) view.findViewById(R.id.etChatUserName);
        llChatSearch = (LinearLayout) view.findViewById(R.id.llChatSearch);
    }

    private void fontStyleControl() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    @Override
    public void onClick(View view) {

    }


    @Override
    public void onDialogCreated(QBChatDialog chatDialog) {
    }

    @Override
    public void onNewDialogLoaded(QBChatDialog chatDialog) {
    }


    @Override
    public void onDialogUpdated(String chatDialog) {
    }


    @Override
    public void onResume() {
        super.onResume();
        // A NotifyRecentChatList event only refreshes the list while this flag is true.
        isResume = true;

    }

    @Override
    public void onPause() {
        super.onPause();
        isResume = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so each new view registers once again.
        EventBus.getDefault().unregister(this);
    }

    private void getDialogs() {

        // The flag is read and cleared before the async call, so only the fetch that qbLogin
        // starts sees it. A later fetch from a refresh event can retry the sign-in once more.
        final boolean afterSignIn = isFetchAfterSignIn;
        isFetchAfterSignIn = false;
        ChatHelper.getInstance().getDialogs(requestBuilder, new QBEntityCallback<ArrayList<QBChatDialog>>() {
            @Override
            public void onSuccess(ArrayList<QBChatDialog> dialogs, Bundle bundle) {


                // Dismissed on every result, since this fetch may be the one the cacheless start
                // is waiting on.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (dialogs != null) {
                    if (dialogs.size() > 0) {

                        // The dialogs are inserted under the current user_id and then updated, and
                        // the list is read back from the database rather than taken from the
                        // result. The adapter open is called before each database step.
                        dbAdapter.open();
                        dbAdapter.insertDialogData(dialogs, CommonUtils.getPreferencesString(activity, "user_id"));

                        dbAdapter.open();
                        dbAdapter.updateDialogData(dialogs);

                        // Clearing also empties the list the current adapter holds, until the new
                        // adapter is set below.
                        if (recentList.size() != 0) {
                            recentList.clear();
                        }

                        try {
                            dbAdapter.open();
                            recentList = dbAdapter.getAllRecentChat(CommonUtils.getPreferencesString(activity, "user_id"));
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }


                        // A plain adapter replaces any share-mode adapter set by a
                        // ShareMessageEvent. showShareOnLoad then reapplies a share only if one is
                        // still pending.
                        mAdapter = new RecentChatListAdapter(activity, recentList);
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // An empty result deletes all cached dialog rows before the read-back, so
                        // the list shows what the cache then holds.
                        dbAdapter.open();
                        dbAdapter.deleteAllDialogData();


                        if (recentList.size() != 0) {
                            recentList.clear();
                        }

                        try {
                            dbAdapter.open();
                            recentList = dbAdapter.getAllRecentChat(CommonUtils.getPreferencesString(activity, "user_id"));
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }


                        mAdapter = new RecentChatListAdapter(activity, recentList);
                        recyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A null result is handled exactly like an empty one.
                    dbAdapter.open();
                    dbAdapter.deleteAllDialogData();


                    if (recentList.size() != 0) {
                        recentList.clear();
                    }

                    try {
                        dbAdapter.open();
                        recentList = dbAdapter.getAllRecentChat(CommonUtils.getPreferencesString(activity, "user_id"));
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }


                    mAdapter = new RecentChatListAdapter(activity, recentList);
                    recyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
                // Runs after the new adapter is in place, so a pending share wraps the fresh list.
                showShareOnLoad();
            }

            @Override
            public void onError(QBResponseException e) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A failed fetch also deletes the cached dialogs and rebuilds the list from the
                // cache, so the screen does not keep showing the stale entries.
                dbAdapter.open();
                dbAdapter.deleteAllDialogData();


                if (recentList.size() != 0) {
                    recentList.clear();
                }

                try {
                    dbAdapter.open();
                    recentList = dbAdapter.getAllRecentChat(CommonUtils.getPreferencesString(activity, "user_id"));
                } catch (SQLException e1) {
                    e1.printStackTrace();
                }


                mAdapter = new RecentChatListAdapter(activity, recentList);
                recyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
                showShareOnLoad();
                // After a failed fetch, this signs in again with the stored user, and a successful
                // sign-in calls getDialogs again, once: a failure of that fetch ends here.
                if (!afterSignIn) {
                    qbLogin();
                }

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RC_RECENT_CHAT is handled here, and with RESULT_OK it reloads the dialogs from the
        // server.
        switch (requestCode) {
            case RC_RECENT_CHAT:

                if (resultCode == Activity.RESULT_OK) {

                    try {
                        getDialogs();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } else if (requestCode == REQUEST_MARK_READ) {
                    try {
                        if (data != null) {
                            ArrayList<String> notificationMessagesIds = (ArrayList<String>) data
                                    .getSerializableExtra("");

                            StringifyArrayList<String> messagesIdsTemp = new StringifyArrayList<>();
                            messagesIdsTemp.addAll(notificationMessagesIds);
                            String dialogId = (String) data.getSerializableExtra("dialog");

                            markMessagesRead(messagesIdsTemp, dialogId);
                        } else {
                            getDialogs();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    private void markMessagesRead(StringifyArrayList<String> notificationMessagesIds, String dialogId) {

        int countOfReadMessages = notificationMessagesIds.size();

        if (countOfReadMessages == 0) {
            return;
        }


    }

    /**
     * Signs in again with the chat user stored in SharedPrefsHelper. On success it marks the next
     * fetch as post-sign-in and calls getDialogs. On failure it only dismisses the progress
     * dialog, leaving the list as the failed fetch left it.
     */
    private void qbLogin() {

        final QBUser user = SharedPrefsHelper.getInstance().getQbUser();
        QBUsers.signIn(user).performAsync(new QBEntityCallback<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {


                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // Set just before getDialogs so that this call captures it, which stops a second
                // failure from calling qbLogin again.
                isFetchAfterSignIn = true;
                getDialogs();


            }

            @Override
            public void onError(QBResponseException e) {

                if (progressDialog != null) {
                    progressDialog.dismiss();

                }
            }
        });
    }


    /**
     * EventBus delivers this on the main thread. It refetches only when the event asks for a
     * refresh and the fragment is resumed. When offline it shows a toast and keeps the current
     * list.
     */
    public void onEventMainThread(NotifyRecentChatList event) {
        if (event.isRefresh && isResume) {
            if (CommonUtils.isNetworkAvailable(activity)) {
                getDialogs();
            } else {
                Toast.makeText(activity, getString(R.string.no_network_connection), Toast.LENGTH_SHORT).show();

            }

        }
    }


    /**
     * Rebuilds the adapter around the current recentList with the share payload: the message,
     * media flag, file, photo type and dialog id. This share mode lasts until the next fetch sets
     * a plain adapter.
     */
    public void onEventMainThread(ShareMessageEvent event) {
        if (event.isFromShare) {

            mAdapter = new RecentChatListAdapter(activity, recentList, event.message, event.isMedia,
                    event.mediaFile, event.photoType, event.dialogId);
            recyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Applies a share handed over before the list loaded, then clears it so later loads do not
     * repeat it. Both fetch callbacks call this at their end.
     */
    private void showShareOnLoad() {
        if (shareOnLoad != null) {
            onEventMainThread(shareOnLoad);
            shareOnLoad = null;
        }
    }

    private BroadcastReceiver mPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
        }
    };

}
