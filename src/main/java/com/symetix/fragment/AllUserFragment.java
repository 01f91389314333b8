/*
 * Searches users through the Retrofit call calledGetAllUser, one page at a time, and shows the
 * rows in a RecyclerView through UserListAdapter. Requests come from three places: onCreateView
 * sends the first one, the search action resets to page 1 and sends another, and the scroll
 * listener added in onResume asks for the next page while currentPage has not passed maxPage. All
 * three share currentPage, which moves on only when a non-empty page arrives. alUserList is the
 * one list every adapter made here is given.
 */
package com.symetix.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.R;
import com.symetix.activity.HomeActivity;
import com.symetix.adapter.UserListAdapter;
import com.symetix.api.ApiClient;
import com.symetix.api.ApiInterface;
import com.symetix.api.ServiceResponse;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.model.UserData;
import com.symetix.model.UserList;
import com.symetix.utility.CommonUtils;
import com.symetix.utility.EndlessRecyclerViewScrollListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Searches all users by the typed name and shows them in a list. A first page replaces the whole
 * list, and each later page is added to it.
 */
public class AllUserFragment extends Fragment {

    /**
     * Set in onAttach only for an Activity context; used for preferences, fonts, dialogs and
     * toasts.
     */
    private Activity activity;
    private TextView tvHeader, tvNext, tvBack;
    private EditText etTypeName;
    private RecyclerView rvList;
    private RecyclerView.Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * The rows are cleared or extended in place, so each UserListAdapter built on this list sees
     * the same rows.
     */
    private ArrayList<UserList> alUserList;
    /**
     * Page number of the next request. Example: after pages 1 and 2 have arrived it is 3.
     */
    private int currentPage = 1;
    /**
     * Limit for scroll-triggered loads: with 10, scrolling stops asking once currentPage reaches
     * 11.
     */
    private int maxPage = 10;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_all_user_fragment, container, false);
        // Views must be found before initializedControl and fontStyleControl use them.
        getViewById(view);
        initializedControl();
        fontStyleControl();

        // Offline, only a toast appears and the list stays empty until a search or scroll sends a
        // request.
        if (CommonUtils.isNetworkAvailable(activity)) {
            userListSeviceCall();
        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }

        etTypeName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Enter key, or a Done or Search action, counts as submitting the search.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_SEARCH)) {
                    // Hide soft keyboard
                    CommonUtils.hideKeyPad(activity);
                    //Service Call: a new search starts from page 1 with an empty list
                    currentPage = 1;
                    alUserList.clear();
                    // Notifying here clears the shown rows at once, before the reply for the new
                    // search arrives.
                    mAdapter.notifyDataSetChanged();
                    userListSeviceCall();
                }
                // Returning false leaves the editor's default handling of the action in place.
                return false;
            }
        });
        return view;
    }

    private void getViewById(View view) {
        rvList = (RecyclerView) view.findViewById(R.id.rvChatList);
        etTypeName = (EditText) view.findViewById(R.id.etTypeName);
        tvHeader = (TextView) view.findViewById(R.id.tvHeader);
        tvNext = (TextView) view.findViewById(R.id.tvNext);
        tvBack = (TextView) view.findViewById(R.id.tvBack);
    }

    private void initializedControl() {
        tvNext.setVisibility(View.INVISIBLE);
        tvHeader.setText(R.string.usernew);
        tvBack.setVisibility(View.VISIBLE);

        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.menu_icon, 0, 0, 0);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyPad(getActivity());
                ((HomeActivity) getActivity()).openDrawer();
            }
        });

        // The list must exist before the adapter is built on it, and the layout manager is kept in
        // a field for the scroll listener in onResume.
        alUserList = new ArrayList<UserList>();
        mLayoutManager = new LinearLayoutManager(activity);
        rvList.setLayoutManager(mLayoutManager);
        mAdapter = new UserListAdapter(activity, alUserList);
        rvList.setAdapter(mAdapter);
    }

    private void fontStyleControl() {
        etTypeName.setTypeface(CommonUtils.setFontRegularText(activity));
        tvHeader.setTypeface(CommonUtils.setFontRegularText(activity));
    }

    @Override
    public void onResume() {
        super.onResume();
        //Adding an scroll change listener to recyclerview
        rvList.addOnScrollListener(new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // maxPage is not changed in this class; currentPage moves on with each page that arrives.
                if (maxPage >= currentPage) {
                    userListSeviceCall();
                }
            }
        });
    }

    private void userListSeviceCall() {
        // The dialog opens before the request and is closed in each callback.
        CommonUtils.showProgressDialog(activity);
        UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(activity, "user_id");
        // The search text is trimmed, so an empty box sends an empty search.
        userData.search = etTypeName.getText().toString().trim();
        userData.pageNo = String.valueOf(currentPage);
        userData.language = CommonUtils.getPreferencesString(activity, "language_type");
        // Same timezone rule as the other requests: "co" gives Europe/Madrid, any other language
        // gives Asia/Kolkata.
        if (userData.language.equalsIgnoreCase("co"))
            userData.timezone = "Europe/Madrid";
        else
            userData.timezone = "Asia/Kolkata";
        userData.api_key = CommonUtils.getPreferencesString(activity,"api_key");
        JsonObject gsonObject = (JsonObject) new Gson().toJsonTree(userData);

        // enqueue sends the call asynchronously and returns at once; the rows change only inside
        // the callback.
        ApiClient.getClient().create(ApiInterface.class).calledGetAllUser(gsonObject).enqueue(new Callback<ServiceResponse>() {
            @Override
            public void onResponse(Call<ServiceResponse> call, Response<ServiceResponse> response) {
                if (response != null) {
                    // Rows change only when both the HTTP code and the body responseCode are 200
                    // and user_list is non-empty. An empty result keeps the rows already shown
                    // (none after a new search, which cleared them).
                    if (response.code() == 200) {
                        CommonUtils.disMissProgressDialog(activity);
                        if (response.body() != null && response.body().responseCode.equalsIgnoreCase("200")) {
                            // A matching invalid-key message is posted as NotifyInvalidKey(true)
                            // on the default EventBus.
                            if (response.body().responseMessage.equalsIgnoreCase(activity.getString(R.string.invalid_api_key)))
                                EventBus.getDefault().post(new NotifyInvalidKey(true));

                            if (response.body().user_list != null && response.body().user_list.size() > 0) {
                                // A first page replaces the rows, a later page is added to them,
                                // and a fresh adapter is bound.
                                if (currentPage == 1 && alUserList != null && alUserList.size() != 0)
                                    alUserList.clear();

                                alUserList.addAll(response.body().user_list);
                                // Example: a new search sends page 1, its rows replace the list,
                                // and currentPage becomes 2, so the next scroll load asks for page
                                // 2.
                                currentPage++;
                                // The adapter field is replaced too, so the notifyDataSetChanged
                                // in the search handler reaches the adapter that is bound.
                                mAdapter = new UserListAdapter(activity, alUserList);
                                rvList.setAdapter(mAdapter);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // For a non-200 HTTP code the server message is shown if there is a body;
                        // if body() is null, the NullPointerException is caught and only printed.
                        CommonUtils.disMissProgressDialog(activity);
                        try {
                            CommonUtils.showToast(activity, response.body().responseMessage);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ServiceResponse> call, Throwable t) {
                // On a network failure only the dialog closes; currentPage is unchanged, so the
                // next trigger asks for the same page again.
                CommonUtils.disMissProgressDialog(activity);
            }
        });
    }
}
