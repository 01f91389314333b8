/*
 * Fetches the about-us page as HTML from the server and shows it in a WebView under a header whose
 * left button opens the home drawer. onCreateView finds and styles the views, enables JavaScript
 * and software rendering on the WebView, then calls callAboutUsService. That method builds a
 * request from stored preferences, posts it with ServiceAsync and, when the body code is "200",
 * loads the returned contentDetails into the WebView. The activity saved in onAttach is used for
 * preferences, dialogs and toasts, so onAttach must run before onCreateView.
 */
package com.symetix.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.R;
import com.symetix.activity.HomeActivity;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;

import de.greenrobot.event.EventBus;

public class AboutUsFragment extends Fragment {

    /**
     * Set in onAttach only when the context is an Activity; it is the context for every preference
     * read, dialog and toast below.
     */
    private Activity activity;
    private View view;
    private WebView webView;
    private TextView tvHeader, tvNext, tvBack;
    private ProgressBar progressBar;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in a field because getIds finds its children through it; getIds must
        // run before any line that touches the view fields, which are null until then.
        view = inflater.inflate(R.layout.about_us_fragment, container, false);
        getIds();
        fontStyleControl();
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.menu_icon, 0, 0, 0);
        tvHeader.setText(getString(R.string.aboutus));

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before the drawer opens; the cast expects the host to be
                // a HomeActivity and throws ClassCastException for any other host.
                CommonUtils.hideKeyPad(getActivity());
                ((HomeActivity) getActivity()).openDrawer();
            }
        });
        // The bar stays hidden because the ProgressDialog in callAboutUsService shows the wait
        // instead.
        progressBar.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The request is sent on each view creation, so coming back to this fragment fetches the
        // content again.
        callAboutUsService();

        return view;
    }

    private void getIds() {
        webView = (WebView) view.findViewById(R.id.webView);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        tvHeader = (TextView) view.findViewById(R.id.tvHeader);
        tvNext = (TextView) view.findViewById(R.id.tvNext);
        tvNext.setVisibility(View.VISIBLE);
        tvBack = (TextView) view.findViewById(R.id.tvBack);
    }

    private void fontStyleControl() {
        tvHeader.setTypeface(CommonUtils.setFontRegularText(activity));//Set font style
    }

    private void callAboutUsService() {
        UserData jsonRequest = new UserData();
        jsonRequest.userid = CommonUtils.getPreferencesString(activity, "user_id");
        jsonRequest.api_key = CommonUtils.getPreferencesString(activity,"api_key");
        // The type field is the only request value here that is not read from preferences.
        jsonRequest.type = "aboutUs";
        jsonRequest.language = CommonUtils.getPreferencesString(activity,"language_type");
        // The timezone follows the stored language: "co" in any case gives Europe/Madrid, and
        // every other value gives Asia/Kolkata.
        if (jsonRequest.language.equalsIgnoreCase("co"))
            jsonRequest.timezone = "Europe/Madrid";
        else
            jsonRequest.timezone = "Asia/Kolkata";
        // Gson turns the UserData fields into a JSON tree, and its string form is the POST body.
        JsonObject gsonObject = (JsonObject) new Gson().toJsonTree(jsonRequest);

        if (CommonUtils.isNetworkAvailable(activity)) {
            // The dialog is final so that either callback can dismiss it, whichever one runs.
            final ProgressDialog progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.please_wait));
            String url = RequestURL.STATIC_CONTENT;
            new ServiceAsync(activity, gsonObject.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object response) {
                    String result = (String) response;
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    if (result != null) {
                        JsonResponse jsonResponse;
                        try {
                            jsonResponse = new Gson().fromJson(result, JsonResponse.class);
                            // Only a body whose responseCode is "200" is acted on; other codes are
                            // dropped without a message, and a parse error is caught below and
                            // only printed.
                            if (jsonResponse != null && jsonResponse.responseCode.equalsIgnoreCase("200")) {
                                // A matching invalid-key message is posted on the default EventBus
                                // as NotifyInvalidKey(true) for any subscriber.
                                if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key)))
                                    EventBus.getDefault().post(new NotifyInvalidKey(true));

                                // Missing or blank content leaves the WebView unchanged; otherwise
                                // the HTML is loaded as text/html in UTF-8.
                                if (jsonResponse.contentDetails != null && jsonResponse.contentDetails.trim().length() > 0)
                                    webView.loadDataWithBaseURL("", jsonResponse.contentDetails, "text/html", "UTF-8", "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailed(Object response) {
                    if (progressDialog != null)
                        progressDialog.dismiss();
                    // The failure object is cast to String and shown to the user as a toast.
                    String responseError = (String) response;
                    CommonUtils.showToast(activity,responseError);
                }
            }).execute();
        } else {
            CommonUtils.showToast(activity, getString(R.string.no_network_connection));
        }
    }

}
