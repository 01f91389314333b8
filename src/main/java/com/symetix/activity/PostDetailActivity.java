/*
 * Loads one post by the id passed in the intent, then lets the user comment on it, like or unlike
 * it, share it, report it, and open its author, tagged users, video or location. onCreate binds
 * the views and the comment list, then calls getPostDetailAPI. Its success callback fills every
 * view and attaches click listeners that read the shared alPostListData field when clicked. A
 * successful comment or like calls getPostDetailAPI again, so the screen is rebuilt from a fresh
 * server copy rather than patched locally. Every request builds a UserData from stored
 * preferences, serializes it with Gson and sends it through ServiceAsync with a ServiceStatus
 * callback.
 */
package com.symetix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.symetix.MyApplication;
import com.symetix.R;
import com.symetix.adapter.PostDetailAdapter;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.imageutils.RoundedCornersTransformation;
import com.symetix.model.CommentList;
import com.symetix.model.PostList;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.utility.TimeStampFormatter;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Only the header buttons go through this class's onClick; the views that depend on the post get
 * anonymous listeners once the post has loaded.
 */
public class PostDetailActivity extends Activity implements View.OnClickListener {

    private ImageView iv_photo;
    /**
     * Today's date in the default time zone, set once in initializedControl, with month made
     * 1-based; the detail callback compares the post's date with it to choose between a clock time
     * and a day count.
     */
    private int day, month, year;
    private Calendar currentDate;
    private Dialog mDialog;
    private TextView tvCamera;
    private TextView tvGallery, tvUserName, tvCommentedText;
    /**
     * Holds the post from the latest successful detail response and is replaced on each reload;
     * click listeners read its fields at click time, so after a reload they act on the new copy.
     */
    private PostList alPostListData = new PostList();
    private LinearLayout llCommentIcon, llCommentShare, llLikeIcon, llShare;
    private ImageView ivUser;
    private VideoView videoViewSplash;
    private ImageView ivPlay;
    private Intent intent;
    /**
     * Backing list handed to PostDetailAdapter; the detail callback clears and refills this same
     * instance rather than replacing it.
     */
    private List<CommentList> alMessageList = new ArrayList<CommentList>();
    private EditText etComment;
    private TextView tvSend, tvNext, tvBack, tvHeader;
    private Context mContext;
    private boolean isReport;
    private boolean isAppropriate;
    private TextView tvCreatedDate;
    private TextView tvCommentCount;
    private TextView tvLikeCount;
    private ImageView ivLikeCount, ivAddUser, ivLocation;
    private RecyclerView rvComments;
    private RecyclerView.LayoutManager mLayoutManager;
    private PostDetailAdapter mAdapter;
    /**
     * Both come from intent extras. section defaults to "" so onBackPressed can compare it
     * directly; postID is used by the initial load and by every reload after a comment or like.
     */
    private String section = "", postID = "";

    /**
     * Order matters: views are bound before the adapter is attached to rvComments, listeners are
     * set after both, and only then is the post requested.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_detail);
        mContext = this;
        intent = getIntent();
        // Reassigned before initializedControl so that the adapter built there receives this exact
        // list instance.
        alMessageList = new ArrayList<>();
        getIds();
        initializedControl();
        setListener();

        // If SECTION is absent, section stays ""; onBackPressed then sends no broadcast and opens
        // HomeActivity instead.
        if (getIntent().getExtras() != null) {
            section = getIntent().getExtras().getString("SECTION", "");
            postID = getIntent().getExtras().getString("post_id");
        }
        // Without a post id nothing is requested and the layout keeps its default contents; with
        // one, network state is checked here and again inside getPostDetailAPI.
        if (!TextUtils.isEmpty(postID)) {
            if (CommonUtils.isNetworkAvailable(this)) {
                getPostDetailAPI(postID);
            } else {
                CommonUtils.showToast(mContext, getString(R.string.no_network_connection));
            }
        }

    }

    /**
     * Only the back, send and more buttons are wired here because they need no post data.
     */
    private void setListener() {

        tvBack.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        tvNext.setOnClickListener(this);


    }

    /**
     * Binds views and sets up the header: a back icon on the left button, the post-details title,
     * and the more icon on tvNext, which opens the report dialog.
     */
    private void getIds() {
        etComment = findViewById(R.id.etComment);
        tvSend = findViewById(R.id.tvSend);
        tvNext = findViewById(R.id.tvNext);
        tvNext.setVisibility(View.VISIBLE);
        // The four arguments are the left, top, right and bottom drawables, and 0 means none, so
        // the icon sits on the left of the text.
        tvNext.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.more, 0, 0, 0);
        tvBack = findViewById(R.id.tvBack);
        tvHeader = findViewById(R.id.tvHeader);
        tvHeader.setVisibility(View.VISIBLE);
        tvHeader.setText(R.string.post_details);
        tvBack.setVisibility(View.VISIBLE);
        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back, 0, 0, 0);
        iv_photo = findViewById(R.id.iv_photo);
        tvCommentedText = findViewById(R.id.tvCommentedText);
        tvUserName = findViewById(R.id.tvUserName);

        llCommentIcon = findViewById(R.id.llCommentIcon);
        // llCommentShare and llShare are both bound to R.id.llShare; the share listener is
        // attached through llShare.
        llCommentShare = findViewById(R.id.llShare);

        rvComments = findViewById(R.id.rvComments);
        ivUser = findViewById(R.id.ivUser);

        videoViewSplash = findViewById(R.id.videoViewSplash);
        ivPlay = findViewById(R.id.ivPlay);
        tvUserName = findViewById(R.id.tvUserName);
        tvCreatedDate = findViewById(R.id.tvCreatedDate);
        tvCommentCount = findViewById(R.id.tvCommentCount);
        tvLikeCount = findViewById(R.id.tvLikeCount);
        ivLikeCount = findViewById(R.id.ivLikeCount);
        tvCommentedText = findViewById(R.id.tvCommentedText);
        iv_photo = findViewById(R.id.iv_photo);
        llCommentIcon = findViewById(R.id.llCommentIcon);
        llLikeIcon = findViewById(R.id.llLikeIcon);
        llShare = findViewById(R.id.llShare);
        ivAddUser = findViewById(R.id.ivAddUser);
        ivLocation = findViewById(R.id.ivLocation);
        // Combines the text class with the email-address variation and the multi-line flag for the
        // comment box.
        etComment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    }

    /***
     * initializedControl() method is used to initialize control.
     */
    private void initializedControl() {
        //setting layoutManger to the recycler view
        mLayoutManager = new LinearLayoutManager(mContext);
        // A vertical LinearLayoutManager lists comments top to bottom; the adapter is later
        // replaced with a new one whenever comments arrive.
        rvComments.setLayoutManager(mLayoutManager);
        mAdapter = new PostDetailAdapter(mContext, alMessageList);
        rvComments.setAdapter(mAdapter);
        // Aims at the last comment; the same scroll is repeated once the comments have loaded.
        rvComments.scrollToPosition(alMessageList.size() - 1);


        // Calendar.MONTH is zero-based, so +1 stores March as 3, the same range as the month that
        // TimeStampFormatter.getMonth returns for the comparison in the detail callback.
        currentDate = Calendar.getInstance(TimeZone.getDefault());
        day = currentDate.get(Calendar.DAY_OF_MONTH);
        month = currentDate.get(Calendar.MONTH) + 1;
        year = currentDate.get(Calendar.YEAR);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, for example after the share chooser or a profile
        // screen closes, so the device language is applied again.
        MyApplication.checkDeviceLanguage(PostDetailActivity.this);
    }

    /**
     * Reuses the profile-picture popup layout and relabels its two rows as report and
     * inappropriate. Each row calls callReportApi, and the dialog is dismissed only by a 200
     * response or by Cancel, so a failed report leaves it open for a retry.
     */
    protected void showReportDialog() {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A translucent theme, full width, wrap-content height and bottom gravity make the dialog
        // sit at the bottom of the screen; dimAmount 0.75 with FLAG_DIM_BEHIND darkens the screen
        // behind it.
        mDialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        mDialog.getWindow().getAttributes().dimAmount = 0.75f;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // requestWindowFeature has to run before setContentView, which is called just below.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow();

        View view = inflater.inflate(R.layout.popup_profilepic, null);
        mDialog.setContentView(view);

        mDialog.show();

        // Looked up after setContentView so the rows exist; mDialog is a field so that
        // callReportApi's callback can dismiss it.
        tvCamera = mDialog.findViewById(R.id.tvCamera);
        tvCamera.setText(R.string.report);
        tvGallery = mDialog.findViewById(R.id.tvGallery);
        tvGallery.setText(R.string.inappp);

        TextView tvCancel = mDialog.findViewById(R.id.tvCancel);

        tvCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The string "ReportApi" selects the report flag name in callReportApi; any other
                // value, such as "AppropriateApi" below, selects the inappropriate flag name.
                callReportApi("ReportApi");

            }
        });

        tvGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                callReportApi("AppropriateApi");

            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                mDialog.dismiss();
            }
        });

    }


    /**
     * Tells the screen that opened this one to refresh through a local broadcast: WALL sends the
     * wall broadcast, POST and NEWPOST both send the post broadcast. Any other section, including
     * the empty default, starts HomeActivity first. super.onBackPressed then closes this screen in
     * all four cases.
     */
    @Override
    public void onBackPressed() {
        if (section.equalsIgnoreCase("WALL")) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("BROADCAST_WALL_FRAGMENT"));
        } else if (section.equalsIgnoreCase("POST")) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("BROADCAST_POST_FRAGMENT"));
        } else if (section.equalsIgnoreCase("NEWPOST")) {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("BROADCAST_POST_FRAGMENT"));
        } else {
            // The finish here and the super call below both end this activity; HomeActivity is
            // started first so a screen remains to show.
            startActivity(new Intent(mContext, HomeActivity.class));
            finish();
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        // Dispatches by view id for the three header views registered in setListener.
        switch (view.getId()) {

            case R.id.tvBack:
                // The header back button follows the same broadcast-and-close path as the system
                // back key.
                PostDetailActivity.this.onBackPressed();
                break;
            case R.id.tvSend:
                // The keypad is hidden whether or not text was entered; trim makes a
                // whitespace-only comment count as empty, and that case shows a toast instead of
                // sending.
                CommonUtils.hideKeyPad(((Activity) mContext));
                if (!etComment.getText().toString().trim().equalsIgnoreCase("")) {
                    callCommentApi();
                } else {
                    Toast.makeText(this, "Please enter message.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvNext:
                // The dialog is rebuilt on every tap and assigned to mDialog, replacing the
                // previous reference.
                showReportDialog();
                break;

        }
    }

    /**
     * Method to call getPostDetail api of   post service
     */
    private void getPostDetailAPI(String postId) {

        // Builds the request from stored user id, key and language plus the given post id, and
        // posts it to POST_DETAIL. On a 200 reply carrying post_detail, it rewrites the views,
        // comment list and listeners from the response. Called from onCreate and again after a
        // successful comment or like.
        UserData postData = new UserData();
        postData.userid = CommonUtils.getPreferencesString(mContext, "user_id");
        postData.api_key = CommonUtils.getPreferencesString(mContext, "api_key");
        postData.language = CommonUtils.getPreferencesString(mContext, "language_type");
        // Language "co" sends the "Europe/Madrid" zone id; every other value, including an empty
        // one, sends "Asia/Kolkata". Each request builder in this class repeats this choice.
        if (postData.language.equalsIgnoreCase("co")) {
            postData.timezone = "Europe/Madrid";
        } else {
            postData.timezone = "Asia/Kolkata";
        }
        postData.postId = postId;

        Gson gson = new Gson();

        // Gson turns the UserData object into a JSON object tree, so the cast holds; by Gson's
        // default, fields left null are left out of the output.
        JsonElement jsonElement = gson.toJsonTree(postData);
        JsonObject postObject = (JsonObject) jsonElement;
        // When offline only a toast appears, and no progress dialog is shown.
        if (CommonUtils.isNetworkAvailable((Activity) mContext)) {

            // The progress dialog opened here is dismissed first thing in both onSuccess and
            // onFailed.
            CommonUtils.showProgressDialog(mContext);
            String url = RequestURL.POST_DETAIL;
            CommonUtils.printLog("", "________________Request url___________" + url);
            // The body, URL and HTTP method go to ServiceAsync; execute("") starts the request,
            // and the result arrives through the ServiceStatus callbacks.
            new ServiceAsync(mContext, postObject.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {

                    CommonUtils.disMissProgressDialog(mContext);

                    // The result is cast to String; a null response skips all processing, leaving
                    // the screen as it was.
                    String responseAsString = (String) result;

                    if (responseAsString != null) {
                        try {
                            Gson gson = new Gson();
                            final JsonResponse response = gson.fromJson(responseAsString, JsonResponse.class);
                            if (response != null) {
                                // The code is compared as the string "200"; any other code only
                                // shows the server's message as a toast.
                                if (response.responseCode.equalsIgnoreCase("200")) {
                                    // An invalid-key message can arrive with code 200; the event
                                    // is posted on the default EventBus for its subscribers and
                                    // processing carries on.
                                    if (response.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }

                                    if (response.post_detail != null) {
                                        // Replaces the shared post; every listener below reads
                                        // alPostListData when clicked, not a copy taken now.
                                        alPostListData = response.post_detail;

                                        tvUserName.setTypeface(CommonUtils.setFontRegularText(mContext));
                                        tvCommentedText.setTypeface(CommonUtils.setFontRegularText(mContext));

                                        // Text is shown for the three text types, the image view
                                        // for every type except textOnly, and the play button for
                                        // both video types. videoViewSplash is hidden in every
                                        // case, and an unknown or null type leaves visibility as
                                        // it was.
                                        if (alPostListData.postType != null && alPostListData.postType.equalsIgnoreCase("textOnly")) {
                                            tvCommentedText.setVisibility(View.VISIBLE);
                                            iv_photo.setVisibility(View.GONE);
                                            videoViewSplash.setVisibility(View.GONE);
                                            ivPlay.setVisibility(View.GONE);
                                        } else if (alPostListData.postType != null && alPostListData.postType.equalsIgnoreCase("textImage")) {
                                            tvCommentedText.setVisibility(View.VISIBLE);
                                            iv_photo.setVisibility(View.VISIBLE);
                                            videoViewSplash.setVisibility(View.GONE);
                                            ivPlay.setVisibility(View.GONE);
                                        } else if (alPostListData.postType != null && alPostListData.postType.equalsIgnoreCase("textVideo")) {
                                            tvCommentedText.setVisibility(View.VISIBLE);
                                            // Video posts show a thumbnail in iv_photo with ivPlay
                                            // over it; playback happens in VideoPlayerActivity.
                                            iv_photo.setVisibility(View.VISIBLE);
                                            videoViewSplash.setVisibility(View.GONE);
                                            ivPlay.setVisibility(View.VISIBLE);
                                        } else if (alPostListData.postType != null && alPostListData.postType.equalsIgnoreCase("imageOnly")) {
                                            tvCommentedText.setVisibility(View.GONE);
                                            iv_photo.setVisibility(View.VISIBLE);
                                            videoViewSplash.setVisibility(View.GONE);
                                            ivPlay.setVisibility(View.GONE);
                                        } else if (alPostListData.postType != null && alPostListData.postType.equalsIgnoreCase("videoOnly")) {
                                            tvCommentedText.setVisibility(View.GONE);
                                            iv_photo.setVisibility(View.VISIBLE);
                                            videoViewSplash.setVisibility(View.GONE);
                                            ivPlay.setVisibility(View.VISIBLE);
                                        }

                                        if ((alPostListData.ownerName != null) && (alPostListData.ownerName.length() > 0)) {
                                            tvUserName.setText(alPostListData.ownerName);
                                        }

                                        // createdDate is split into day, month and year. If they
                                        // match today, the time is shown with AM or PM; otherwise
                                        // the text comes from TimeStampFormatter.getNumbersOfDays
                                        // called with today and the post date as yyyy-MM-dd
                                        // strings.
                                        if ((alPostListData.createdDate != null) && (alPostListData.createdDate.length()) > 0) {

                                            try {
                                                String createdDate = alPostListData.createdDate;
                                                int day = TimeStampFormatter.getDay(createdDate);
                                                int month = TimeStampFormatter.getMonth(createdDate);
                                                int year = TimeStampFormatter.getYear(createdDate);
                                                if (day == PostDetailActivity.this.day && month == PostDetailActivity.this.month && year == PostDetailActivity.this.year) {
                                                    // Only on this same-day path is the stored
                                                    // createdDate overwritten with the formatted time.
                                                    alPostListData.createdDate = TimeStampFormatter.getTimeInAMandPmFromTimestamp(Long.parseLong(createdDate));
                                                    tvCreatedDate.setText(TimeStampFormatter.getTimeInAMandPmFromTimestamp(Long.parseLong(createdDate)));
                                                } else {
                                                    // Both dates are padded by getInTwoFormat, so month
                                                    // 3 and day 5 become "03" and "05" and the string
                                                    // reads year + "-03-05".
                                                    tvCreatedDate.setText(TimeStampFormatter.getNumbersOfDays(PostDetailActivity.this.year + "-" + getInTwoFormat(PostDetailActivity.this.month + "") + "-" + getInTwoFormat(PostDetailActivity.this.day + ""), year + "-" + getInTwoFormat(month + "") + "-" + getInTwoFormat(day + "")));
                                                }
                                            } catch (Exception e) {
                                                // Any parse failure, for example a non-numeric
                                                // createdDate reaching Long.parseLong, leaves
                                                // tvCreatedDate unchanged.
                                                e.printStackTrace();
                                            }
                                        }


                                        // This field and the counts below are written only when
                                        // non-empty, so on a reload an empty value keeps the text
                                        // from the previous load.
                                        if ((alPostListData.postDetails != null) && (alPostListData.postDetails.length() > 0)) {
                                            tvCommentedText.setText(alPostListData.postDetails);
                                        }


                                        if ((alPostListData.postCommentCount != null) && (alPostListData.postCommentCount.length()) > 0) {
                                            tvCommentCount.setText(alPostListData.postCommentCount);
                                        }

                                        if ((alPostListData.postLikeCount != null) && (alPostListData.postLikeCount.length()) > 0) {
                                            tvLikeCount.setText(alPostListData.postLikeCount);
                                        }

                                        if ((alPostListData.ownerImage != null) && (alPostListData.ownerImage.length() > 0)) {
                                            // Picasso shows the user placeholder until the avatar
                                            // arrives; with no avatar URL, the placeholder
                                            // resource itself is loaded.
                                            Picasso.with(mContext).load(alPostListData.ownerImage).placeholder(R.mipmap.user).into(ivUser);
                                        } else {
                                            Picasso.with(mContext).load(R.mipmap.user).placeholder(R.mipmap.user).into(ivUser);
                                        }
                                        if ((alPostListData.postImage != null) && (alPostListData.postImage.length() > 0)) {
                                            // Glide loads the post image with the rounded-corner
                                            // transformation and falls back to the banner on
                                            // error; the listener added below opens the full image
                                            // in a popup from the same URL.
                                            Glide.with(mContext).load(alPostListData.postImage).placeholder(R.mipmap.banner).bitmapTransform(new RoundedCornersTransformation(mContext, 40, 0)).error(R.mipmap.banner).into(iv_photo);

                                            iv_photo.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    CommonUtils.showPopupProductImage((Activity) mContext, alPostListData.postImage);
                                                }
                                            });
                                        }

                                        // Whatever postType said, a video URL forces the play
                                        // button on and loads the thumbnail, or the banner, into
                                        // iv_photo through Glide on the same target.
                                        if (alPostListData.postVideo != null && (alPostListData.postVideo.length() > 0)) {
                                            try {
                                                ivPlay.setVisibility(View.VISIBLE);
                                                if (alPostListData.thumbImage != null && (alPostListData.thumbImage.length() > 0)) {
                                                    Glide.with(mContext).load(alPostListData.thumbImage).placeholder(R.mipmap.banner).bitmapTransform(new RoundedCornersTransformation(mContext, 40, 0)).into(iv_photo);
                                                } else {
                                                    Glide.with(mContext).load(R.mipmap.banner).placeholder(R.mipmap.banner).bitmapTransform(new RoundedCornersTransformation(mContext, 40, 0)).into(iv_photo);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } catch (Throwable throwable) {
                                                // Throwable is caught as well, so errors that are
                                                // not Exceptions during the thumbnail load are also
                                                // only printed.
                                                throwable.printStackTrace();
                                            }


                                        }

                                        // Comments are replaced only when the response holds at
                                        // least one; an empty or missing list keeps the old ones.
                                        // A new adapter is built on the same list instance each
                                        // time.
                                        if (alPostListData.comments != null && (alPostListData.comments.size() != 0)) {

                                            if (alMessageList.size() != 0) {
                                                alMessageList.clear();
                                            }
                                            alMessageList.addAll(alPostListData.comments);
                                            mAdapter = new PostDetailAdapter(mContext, alMessageList);
                                            rvComments.setAdapter(mAdapter);
                                            // Scrolls to the newest comment; with 5 comments this
                                            // is position 4.
                                            rvComments.scrollToPosition(alMessageList.size() - 1);
                                            mAdapter.notifyDataSetChanged();
                                        }


                                        // Set for every post type; postVideo is read when clicked
                                        // and passed to VideoPlayerActivity as video_path.
                                        ivPlay.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                                                intent.putExtra("video_path", alPostListData.postVideo);
                                                mContext.startActivity(intent);
                                            }
                                        });

                                        // Connectivity is checked once per load; if offline at
                                        // that moment, the avatar, like and share listeners are
                                        // not attached until a later reload.
                                        if (CommonUtils.isOnline(mContext)) {
                                            ivUser.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        String ownerId = alPostListData.ownerId;
                                                        String userId = CommonUtils.getPreferencesString(mContext, "user_id");

                                                        // The comparison ignores case: the user's own post
                                                        // opens EditProfileActivity, anyone else's opens
                                                        // OtherUserProfileActivity with the owner id.
                                                        if (userId.equalsIgnoreCase(ownerId)) {
                                                            intent = new Intent(mContext, EditProfileActivity.class);

                                                        } else {
                                                            intent = new Intent(mContext, OtherUserProfileActivity.class);
                                                            intent.putExtra("OTHER_USER_ID", alPostListData.ownerId);
                                                        }
                                                        mContext.startActivity(intent);


                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }

                                        // "0" shows the like1 icon; any other value, or null,
                                        // shows the like icon.
                                        if ((alPostListData.isPostLiked != null && alPostListData.isPostLiked.equalsIgnoreCase("0"))) {
                                            ivLikeCount.setImageResource(R.mipmap.like1);
                                        } else {
                                            ivLikeCount.setImageResource(R.mipmap.like);
                                        }

                                        if (CommonUtils.isOnline(mContext)) {
                                            llLikeIcon.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    // The action is the opposite of the current state:
                                                    // "0" or no flag sends "flag" to like, and anything
                                                    // else sends "unflag".
                                                    String likeAction = (alPostListData.isPostLiked == null || alPostListData.isPostLiked.equalsIgnoreCase("0")) ? "flag" : "unflag";
                                                    // No local toggle happens: callLikeDislikeApi
                                                    // reloads the post on success, and that reload
                                                    // updates the icon and count.
                                                    callLikeDislikeApi(likeAction);
                                                }
                                            });
                                        }

                                        if (CommonUtils.isOnline(mContext)) {
                                            llShare.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {

                                                        // Builds a share intent: an image post gets the
                                                        // fixed text plus the displayed bitmap, a video post
                                                        // gets the text plus its URL, and anything else gets
                                                        // the text only.
                                                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                                        sharingIntent.setType("text/html");

                                                        if (alPostListData.postImage != null && alPostListData.postImage.trim().length() > 0) {

                                                            sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>I am using ENCANTO SOCIAL. The app is really fantastic because it has all the functions that I need to communicate with my family in Colombia. I recommend you download this app. You will love it.</p>"));

                                                            try {
                                                                Uri bmpUri = getLocalBitmapUri(iv_photo);
                                                                sharingIntent.setType("image/*");
                                                                sharingIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        } else if (alPostListData.postVideo != null && alPostListData.postVideo.trim().length() > 0) {
                                                            // The video URL is appended underlined after the
                                                            // paragraph, and the type stays text/html.
                                                            sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>I am using ENCANTO SOCIAL. The app is really fantastic because it has all the functions that I need to communicate with my family in Colombia. I recommend you download this app. You will love it.</p> Video Url: <u>" + alPostListData.postVideo + "</u>"));
                                                        } else {
                                                            sharingIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>I am using ENCANTO SOCIAL. The app is really fantastic because it has all the functions that I need to communicate with my family in Colombia. I recommend you download this app. You will love it.</p>"));
                                                        }


                                                        // Wraps the intent in a system chooser titled "Share
                                                        // using", so the user picks the target app.
                                                        mContext.startActivity(Intent.createChooser(sharingIntent, "Share using"));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            });
                                        }

                                        // Only the exact value "0", ignoring case, hides the tag
                                        // icon; any other value shows it.
                                        if (alPostListData.isUserTagged.equalsIgnoreCase("0")) {
                                            ivAddUser.setVisibility(View.GONE);
                                        } else {
                                            ivAddUser.setVisibility(View.VISIBLE);

                                        }


                                        ivAddUser.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {


                                                // The post id from the response goes to
                                                // TaggedUserListActivity, which lists the users
                                                // tagged in it.
                                                intent = new Intent(mContext, TaggedUserListActivity.class);
                                                intent.putExtra("post_id", alPostListData.postId);
                                                mContext.startActivity(intent);

                                            }
                                        });


                                        // A latitude that is null, empty or exactly "0.0" hides
                                        // the icon; longitude is not checked here.
                                        try {
                                            // Show the location icon only when the post has a usable latitude
                                            if ((alPostListData.latitude != null && alPostListData.latitude.length() != 0) && !alPostListData.latitude.equalsIgnoreCase("0.0")) {
                                                ivLocation.setVisibility(View.VISIBLE);
                                            } else {
                                                ivLocation.setVisibility(View.GONE);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        ivLocation.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {

                                                    // Both coordinates are parsed as doubles and written
                                                    // back in Java's number format, so "12.50" becomes
                                                    // 12.5; a bad number throws NumberFormatException,
                                                    // which is caught and only printed.
                                                    Uri gmmIntentUri = Uri.parse("google.streetview:cbll=" + Double.valueOf(alPostListData.latitude) + "," + Double.valueOf(alPostListData.longitude));
                                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                                    // setPackage restricts the street-view intent to the
                                                    // maps app package named here.
                                                    mapIntent.setPackage("com.google.android.apps.maps");
                                                    mContext.startActivity(mapIntent);
                                                } catch (NumberFormatException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }

                                } else {
                                    // For non-200 replies only the server's message is shown, and
                                    // the current screen state is kept.
                                    CommonUtils.showToast(mContext, response.responseMessage);

                                }
                            }

                        } catch (Exception e) {
                            // Any parse or view error in the block above is only printed, so a bad
                            // response can leave the screen partly updated.
                            e.printStackTrace();
                        }


                    }
                }

                @Override
                public void onFailed(Object result) {

                    // A failed request dismisses the progress dialog and shows the returned error
                    // text as a toast.
                    CommonUtils.disMissProgressDialog(mContext);
                    String errorAsString = (String) result;
                    CommonUtils.showToast(mContext, errorAsString);

                }
            }).execute("");

        } else {
            CommonUtils.showToast(mContext, mContext.getString(R.string.no_network_connection));
        }

    }

    /**
     * Method to call comment api of  services of post
     */
    private void callCommentApi() {

        // Sends the trimmed comment text with the loaded post's id to COMMENT_ON_POST. On a 200
        // reply it shows the server message, clears the input and reloads the whole post, so the
        // new comment appears from the server's list.
        UserData postData = new UserData();
        postData.userid = CommonUtils.getPreferencesString(mContext, "user_id");
        postData.api_key = CommonUtils.getPreferencesString(mContext, "api_key");
        postData.language = CommonUtils.getPreferencesString(mContext, "language_type");
        if (postData.language.equalsIgnoreCase("co")) {
            postData.timezone = "Europe/Madrid";
        } else {
            postData.timezone = "Asia/Kolkata";
        }


        // The id comes from the loaded response, while the reload below uses postID from the
        // intent.
        postData.postId = alPostListData.postId;
        postData.message = etComment.getText().toString().trim();


        Gson gson = new Gson();

        JsonElement jsonElement = gson.toJsonTree(postData);
        JsonObject postObject = (JsonObject) jsonElement;
        if (CommonUtils.isNetworkAvailable((Activity) mContext)) {

            CommonUtils.showProgressDialog(mContext);
            String url = RequestURL.COMMENT_ON_POST;
            CommonUtils.printLog("", "________________Request url___________" + url);
            new ServiceAsync(mContext, postObject.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {

                    CommonUtils.disMissProgressDialog(mContext);

                    String responseAsString = (String) result;

                    if (responseAsString != null) {
                        try {
                            Gson gson = new Gson();
                            final JsonResponse response = gson.fromJson(responseAsString, JsonResponse.class);
                            if (response != null) {
                                if (response.responseCode.equalsIgnoreCase("200")) {
                                    try {

                                        CommonUtils.showToast(mContext, response.responseMessage);
                                        etComment.setText("");
                                        // The reload opens its own progress dialog, which its
                                        // callbacks dismiss in turn.
                                        getPostDetailAPI(postID);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // On a non-200 reply the input is kept, so the user can resend
                                    // the same text.
                                    CommonUtils.showToast(mContext, response.responseMessage);

                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }

                @Override
                public void onFailed(Object result) {

                    CommonUtils.disMissProgressDialog(mContext);
                    String errorAsString = (String) result;
                    CommonUtils.showToast(mContext, errorAsString);

                }
            }).execute("");

        } else {
            CommonUtils.showToast(mContext, mContext.getString(R.string.no_network_connection));
        }

    }


    /**
     * Method to call report api
     */
    private void callReportApi(final String api) {

        // Posts a flag to CREATE_LIKE_DISLIKE against the post owner's id, with a flag name chosen
        // by the api argument. Both branches of a 200 reply show the server message and dismiss
        // the report dialog.
        UserData reportData = new UserData();
        reportData.userid = CommonUtils.getPreferencesString(mContext, "user_id");
        reportData.api_key = CommonUtils.getPreferencesString(mContext, "api_key");
        reportData.language = CommonUtils.getPreferencesString(mContext, "language_type");
        if (reportData.language.equalsIgnoreCase("co")) {
            reportData.timezone = "Europe/Madrid";
        } else {
            reportData.timezone = "Asia/Kolkata";
        }


        reportData.entityID = alPostListData.ownerId;
        // The match ignores case: "ReportApi" sends the report flag name, and every other value
        // sends the inappropriate one.
        if (api.equalsIgnoreCase("ReportApi")) {
            reportData.flagname = "report_unreport";
        } else {
            reportData.flagname = "inaporopriate_aporopriate";
        }

        // The action is always "flag"; this dialog offers no way to send the opposite action.
        reportData.action = "flag";


        Gson gson = new Gson();

        JsonElement jsonElement = gson.toJsonTree(reportData);
        JsonObject reportObject = (JsonObject) jsonElement;
        if (CommonUtils.isNetworkAvailable((Activity) mContext)) {

            CommonUtils.showProgressDialog(mContext);
            String url = RequestURL.CREATE_LIKE_DISLIKE;
            CommonUtils.printLog("", "________________Request url___________" + url);
            new ServiceAsync(mContext, reportObject.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {

                    CommonUtils.disMissProgressDialog(mContext);

                    String responseAsString = (String) result;

                    if (responseAsString != null) {
                        try {
                            Gson gson = new Gson();
                            final JsonResponse response = gson.fromJson(responseAsString, JsonResponse.class);
                            if (response != null) {
                                if (response.responseCode.equalsIgnoreCase("200")) {
                                    // Both branches do the same thing; the dialog closes only on
                                    // success, so it stays open after an error message.
                                    if (api.equalsIgnoreCase("ReportApi")) {
                                        CommonUtils.showToast(mContext, response.responseMessage);
                                        mDialog.dismiss();
                                    } else {
                                        CommonUtils.showToast(mContext, response.responseMessage);
                                        mDialog.dismiss();
                                    }

                                } else {
                                    try {
                                        CommonUtils.showToast(mContext, response.responseMessage);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }

                @Override
                public void onFailed(Object result) {

                    CommonUtils.disMissProgressDialog(mContext);
                    String errorAsString = (String) result;
                    CommonUtils.showToast(mContext, errorAsString);

                }
            }).execute("");

        } else {
            CommonUtils.showToast(mContext, mContext.getString(R.string.no_network_connection));
        }

    }


    /**
     * Saves the image shown in the ImageView to a file and returns its Uri for sharing.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {
        Uri bmpUri = null;
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        // The image library fades into the loaded picture, which is then the last layer.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(((TransitionDrawable) drawable).getNumberOfLayers() - 1);
        }
        // A BitmapDrawable or Glide's bitmap drawable yields the bitmap; any other drawable,
        // including none at all, returns null, so nothing is attached.
        if (drawable instanceof BitmapDrawable) {
            bmp = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof GlideBitmapDrawable) {
            bmp = ((GlideBitmapDrawable) drawable).getBitmap();
        } else {
            return null;
        }
        // Store image in the public Downloads directory
        try {
            // Writes to the public Downloads folder under a millisecond timestamp name, so each
            // share creates a new file and earlier files stay.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "encanto_image_" + System.currentTimeMillis() + ".png");
            // Creates the Downloads folder if it is missing; the result of mkdirs is not checked,
            // and a failure shows up as an IOException on open.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Android ignores the quality value of 90 for this format.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }


    /**
     * Method to return string in two character length
     */
    private String getInTwoFormat(String str) {
        // Pads a one-character string with a leading zero, so "7" becomes "07"; strings of length
        // 2, empty strings and longer strings come back unchanged, and a null argument throws on
        // length().
        String number = "";
        if (str.length() == 2) {
            number = str;
        } else if (str.length() == 1) {
            number = "0" + str;
        } else {
            number = str;
        }
        return number;
    }

    /**
     * Method to call like dislike api of   post service
     */

    private void callLikeDislikeApi(final String likeAction) {
        // Sends a like_dislike flag for the intent's postID with the action chosen by the like
        // listener, either "flag" or "unflag". On a 200 reply it reloads the post, and on any
        // other code it shows the server message.
        UserData likeDislikeData = new UserData();
        likeDislikeData.userid = CommonUtils.getPreferencesString(mContext, "user_id");
        likeDislikeData.api_key = CommonUtils.getPreferencesString(mContext, "api_key");
        likeDislikeData.language = CommonUtils.getPreferencesString(mContext, "language_type");
        if (likeDislikeData.language.equalsIgnoreCase("co")) {
            likeDislikeData.timezone = "Europe/Madrid";
        } else {
            likeDislikeData.timezone = "Asia/Kolkata";
        }


        // The intent's postID is used here, while callCommentApi takes its id from the loaded
        // response.
        likeDislikeData.entityID = postID;
        likeDislikeData.flagname = "like_dislike";

        likeDislikeData.action = likeAction;


        Gson gson = new Gson();

        JsonElement jsonElement = gson.toJsonTree(likeDislikeData);
        JsonObject likeDislikeObject = (JsonObject) jsonElement;
        if (CommonUtils.isNetworkAvailable((Activity) mContext)) {

            CommonUtils.showProgressDialog(mContext);
            String url = RequestURL.CREATE_LIKE_DISLIKE;
            CommonUtils.printLog("", "________________Request url___________" + url);
            new ServiceAsync(mContext, likeDislikeObject.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {

                    CommonUtils.disMissProgressDialog(mContext);

                    String responseAsString = (String) result;

                    if (responseAsString != null) {
                        try {
                            Gson gson = new Gson();
                            final JsonResponse response = gson.fromJson(responseAsString, JsonResponse.class);
                            if (response != null) {
                                if (response.responseCode.equalsIgnoreCase("200")) {
                                    // The reload is the only thing that updates the UI after a
                                    // like; the icon and count change only when this second
                                    // request succeeds.
                                    getPostDetailAPI(postID);

                                } else {
                                    try {
                                        CommonUtils.showToast(mContext, response.responseMessage);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }

                @Override
                public void onFailed(Object result) {

                    // On failure the screen keeps its previous like state, because no reload
                    // follows.
                    CommonUtils.disMissProgressDialog(mContext);
                    String errorAsString = (String) result;
                    CommonUtils.showToast(mContext, errorAsString);

                }
            }).execute("");

        } else {
            CommonUtils.showToast(mContext, mContext.getString(R.string.no_network_connection));
        }

    }
}
