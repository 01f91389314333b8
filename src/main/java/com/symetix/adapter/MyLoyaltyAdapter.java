/*
 * Shows a list of Loyalty entries as rows with a name, description, image and one action label,
 * and lets the user delete or report an entry. Tapping the label opens a confirmation dialog
 * through alertDialog. Confirming sends either a delete request (callDeleteClassifiedService) or a
 * flag request (callLikeDislikeApi). Both requests build a UserData from stored preferences, turn
 * it into JSON with Gson and POST it through ServiceAsync while a progress dialog is shown. A
 * successful delete removes the entry from the shared list and refreshes the adapter. A successful
 * report changes only that row's label to Reported.
 */
package com.symetix.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.R;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.model.Loyalty;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyLoyaltyAdapter extends RecyclerView.Adapter<MyLoyaltyAdapter.ViewHolder>{
    private final String TAG=MyLoyaltyAdapter.class.getSimpleName();
    private View view;
    /**
     * Holds the caller's list by reference, so a successful delete removes the entry from that
     * same list.
     */
    private List<Loyalty> loyaltyList;
    private final Context  context;
    /**
     * Compared case-insensitively with "Others" when binding; any other value, such as the default
     * empty string, makes every row offer Delete.
     */
    private String others="";
    public MyLoyaltyAdapter(Context mContext, List<Loyalty> alLoyaltyMyList, String others) {
        context=mContext;
        loyaltyList=alLoyaltyMyList;
        this.others=others;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself; the view field keeps
        // only the most recently inflated row.
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_my_loyalty, viewGroup, false);
        return new ViewHolder(view);
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Loyalty mLoyalty= loyaltyList.get(position);
        if (mLoyalty!=null){
            holder.tvUserName.setText(mLoyalty.first_name+" "+mLoyalty.last_name);
            holder.tvDescription.setText(mLoyalty.description);
            // Exceptions thrown while starting a Picasso load are printed, and the rest of the row
            // is still bound.
            try{
                if (mLoyalty.image!=null&&mLoyalty.image.trim().length()>0){
                    Picasso.with(context).load(mLoyalty.loyalityImage).into(holder.ivUser);
                }else{
                    // Used when the item has no non-blank image value; the bundled user mipmap is
                    // shown instead.
                    Picasso.with(context).load(R.mipmap.user).into(holder.ivUser);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            // In "Others" mode, a row whose userid equals the stored user_id shows Delete. Other
            // rows show Reported when isReported is "1" and Report for any other value. In every
            // other mode each row shows Delete.
            if (others.equalsIgnoreCase("Others")) {
                if (CommonUtils.getPreferencesString(context, "user_id").equalsIgnoreCase(loyaltyList.get(position).userid)) {
                    holder.tvDelete.setText(context.getString(R.string.delete));
                } else {
                    if (loyaltyList.get(position).isReported.equalsIgnoreCase("1")) {
                        holder.tvDelete.setText(context.getString(R.string.reported));
                    } else {
                        holder.tvDelete.setText(context.getString(R.string.report));
                    }
                }
            } else {
                holder.tvDelete.setText(context.getString(R.string.delete));
            }
            // Each bind sets a new listener, which replaces the one left by the previous item in
            // this recycled holder and captures this bind's position.
            holder.llDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action follows the label currently shown, not the data. A row labelled
                    // Reported matches neither branch, so tapping it does nothing.
                    if (holder.tvDelete.getText().toString().equalsIgnoreCase(context.getString(R.string.report))) {
                        alertDialog(context, context.getString(R.string.report), position, holder);
                    } else if (holder.tvDelete.getText().toString().equalsIgnoreCase(context.getString(R.string.delete))) {
                        alertDialog(context, context.getString(R.string.delete), position, holder);
                    }

                }
            });
        }
    }
	
	@Override
    public int getItemCount() {
        return loyaltyList.size();
    }
    /**
     * Finds the row's views once per inflated row, so later binds reuse these references instead
     * of searching again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivUser;
        private TextView tvDescription, tvUserName, tvDelete;
        LinearLayout llDelete;
        public ViewHolder(View view) {
            super(view);
            ivUser=(ImageView)view.findViewById(R.id.ivUser);
            tvDescription=(TextView)view.findViewById(R.id.tvDescription);
            tvUserName=(TextView)view.findViewById(R.id.tvUserName);
            tvDelete = (TextView) view.findViewById(R.id.tvDelete);
            llDelete = (LinearLayout) view.findViewById(R.id.llDelete);


        }
    }
    /**
     * Sends a delete request for the item at position, identified by its loyalityId. The progress
     * dialog stays up until either ServiceAsync callback runs.
     */
    private void callDeleteClassifiedService(final int position) {

        UserData mUserData = new UserData();
        mUserData.userid = CommonUtils.getPreferences(context, "user_id");
        mUserData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        mUserData.loyalityId=loyaltyList.get(position).loyalityId;
        mUserData.language = CommonUtils.getPreferencesString(context, "language_type");
        // Only the language code "co" maps to Europe/Madrid; every other stored value sends
        // Asia/Kolkata.
        if (mUserData.language.equalsIgnoreCase("co")) {
            mUserData.timezone = "Europe/Madrid";
        } else {
            mUserData.timezone = "Asia/Kolkata";
        }
        Gson gsonObj = new Gson();

        JsonObject jsonObj = (JsonObject) gsonObj.toJsonTree(mUserData);
        // The cast requires an Activity context; any other Context throws ClassCastException here
        // before a request is made.
        if (CommonUtils.isNetworkAvailable((Activity) context)) {

            CommonUtils.showProgressDialog(context);
            String urlDeleteClassified = RequestURL.DELETE_LOYALITY;

            CommonUtils.printLog("", "________________Request url___________" + urlDeleteClassified);
            ServiceAsync mDeleteClassified = new ServiceAsync(context, jsonObj.toString(), urlDeleteClassified
                    , "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object message) {
                    // The dialog is dismissed before parsing, so it closes even if the parsing
                    // below throws.
                    CommonUtils.disMissProgressDialog(context);
                    if (message != null) {
                        String response = (String) message;
                        try {
                            Gson gson = new Gson();
                            JsonResponse mJsonResponse = gson.fromJson(response, JsonResponse.class);
                            if (mJsonResponse != null) {
                                // Only a "200" code removes the row. Any other code shows the
                                // server's message as a toast and leaves the list unchanged.
                                if (mJsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    // A 200 response whose message equals the invalid_api_key text
                                    // also posts NotifyInvalidKey on the default EventBus for its
                                    // subscribers.
                                    if (mJsonResponse.responseMessage.equalsIgnoreCase(context.getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }

                                    // Uses the position captured at bind time.
                                    // notifyDataSetChanged then rebinds the visible rows, so their
                                    // listeners capture the shifted positions. For example,
                                    // removing index 1 of 3 makes the old index 2 bind as 1.
                                    loyaltyList.remove(position);
                                    notifyDataSetChanged();

                                } else {

                                    try {
                                        CommonUtils.showToast(context, mJsonResponse.responseMessage);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }

                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailed(Object message) {
                    CommonUtils.disMissProgressDialog(context);
                    // The failure message is expected to be a String and is shown as given.
                    String errorMessages = (String) message;
                    CommonUtils.showToast(context, errorMessages);
                }
            });
            mDeleteClassified.execute();

        } else {
            CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
        }

    }

    /**
     * Reports the item at position using the same request and callback pattern as the delete call.
     * It sends the item's loyalityId as entityID with flagname "report_unreport" and action "flag"
     * to CREATE_LIKE_DISLIKE.
     */
    private void callLikeDislikeApi(final int position, final ViewHolder holder) {

        UserData mUserData = new UserData();
        mUserData.userid = CommonUtils.getPreferencesString(context, "user_id");
        mUserData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        mUserData.language = CommonUtils.getPreferencesString(context, "language_type");
        if (mUserData.language.equalsIgnoreCase("co")) {
            mUserData.timezone = "Europe/Madrid";
        } else {
            mUserData.timezone = "Asia/Kolkata";
        }
        // The item is identified by its loyalityId, here under the field entityID rather than
        // loyalityId as in the delete request.
        mUserData.entityID = loyaltyList.get(position).loyalityId;

        mUserData.flagname = "report_unreport";
        mUserData.action = "flag";

        Gson gsonObj = new Gson();

        JsonObject jsonObj = (JsonObject) gsonObj.toJsonTree(mUserData);
        if (CommonUtils.isNetworkAvailable((Activity) context)) {

            CommonUtils.showProgressDialog(context);
            String urlLikeDislike = RequestURL.CREATE_LIKE_DISLIKE;

            CommonUtils.printLog("", "________________Request url___________" + urlLikeDislike);
            ServiceAsync mLikeDislike = new ServiceAsync(context, jsonObj.toString(), urlLikeDislike
                    , "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object message) {
                    CommonUtils.disMissProgressDialog(context);
                    if (message != null) {
                        String response = (String) message;
                        try {
                            Gson gson = new Gson();
                            JsonResponse mJsonResponse = gson.fromJson(response, JsonResponse.class);
                            if (mJsonResponse != null) {
                                // On a 200 the server's message is shown and the label becomes
                                // Reported. Other codes only show the message.
                                if (mJsonResponse.responseCode.equalsIgnoreCase("200")) {
                                    if (mJsonResponse.responseMessage.equalsIgnoreCase(context.getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }
                                    CommonUtils.showToast(context, mJsonResponse.responseMessage);
                                    // Only this holder's label changes and isReported stays as it
                                    // was, so a later rebind of this position derives the label
                                    // from isReported again.
                                    holder.tvDelete.setText(context.getString(R.string.reported));
                                } else {

                                    try {
                                        CommonUtils.showToast(context, mJsonResponse.responseMessage);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }

                        catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                @Override
                public void onFailed(Object message) {
                    CommonUtils.disMissProgressDialog(context);
                    String errorMessages = (String) message;
                    CommonUtils.showToast(context, errorMessages);
                }
            });
            mLikeDislike.execute("");

        } else {
            CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
        }
        return;
    }

    /**
     * Builds a full-screen translucent confirmation dialog. The report argument picks both the
     * message and, on Yes, which request is sent. Yes dismisses the dialog before starting the
     * request, No only dismisses, and a touch outside cancels it.
     */
    public void alertDialog(final Context context, final String report, final int position, final MyLoyaltyAdapter.ViewHolder holder) {
        LayoutInflater li = LayoutInflater.from(context);
        final Dialog mDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        // The window fills the screen and dims what lies behind it by 0.75, so the logout_dialog
        // layout appears as a centred overlay.
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().getAttributes().dimAmount = .75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View dialogView = li.inflate(R.layout.logout_dialog, null);
        mDialog.setContentView(dialogView);

        TextView tvMsg = (TextView) mDialog.findViewById(R.id.tvMsg);
        TextView tvYes = (TextView) mDialog.findViewById(R.id.tvYes);
        TextView tvNo = (TextView) mDialog.findViewById(R.id.tvNo);
        // The report string selects the report message. Any other value, such as the delete
        // string, gets the delete message.
        if (report.equalsIgnoreCase(context.getString(R.string.report))) {
            tvMsg.setText(R.string.are_you_sure_you_want_to_report_this_classified);
        } else {
            tvMsg.setText(R.string.are_you_sure_you_want_to_delete_this_classified);
        }


        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Decided by the same string test as the message, so the confirmed request always
                // matches the text the user was shown.
                if (report.equalsIgnoreCase(context.getString(R.string.report))) {
                    callLikeDislikeApi(position, holder);
                } else {
                    callDeleteClassifiedService(position);
                }
            }
        });
        mDialog.show();
        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();

    }
	
}
