/*
 * Binds a list of wall posts into RecyclerView rows and wires each row's taps to other screens and
 * to server calls. onCreateViewHolder inflates the row layout, and ViewHolder looks up its views
 * once. onBindViewHolder then sets visibility from the post type, fills in text, counts and
 * images, and attaches click listeners that capture the bound position. A like tap goes through
 * callLikeDislikeApi, whose success callback edits both the row's views and the shared PostList
 * entry. An ad close tap goes through callRemoveAddService, which announces the change on the
 * EventBus.
 */
package com.symetix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.R;
import com.symetix.activity.EditProfileActivity;
import com.symetix.activity.OtherUserProfileActivity;
import com.symetix.activity.PostDetailActivity;
import com.symetix.activity.TaggedUserListActivity;
import com.symetix.activity.VideoPlayerActivity;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.event.NotifyWallPost;
import com.symetix.imageutils.RoundedCornersTransformation;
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
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Keeps the caller's list reference rather than a copy, so the like callback's edits to PostList
 * entries are seen by the caller and by later binds.
 */
public class WallAdapter extends RecyclerView.Adapter<WallAdapter.ViewHolder> {
    /**
     * This context is used setting the values of adapter
     */
    private Context context;
    /**
     * This list is containing the posts shown by the adapter
     */
    private List<PostList> alPostList;
    /**
     * Holds the last tapped position and is overwritten by every like and ad-close tap. The
     * service methods receive it as a final parameter, so a later tap cannot change the target of
     * a request already sent.
     */
    private int positionClicked;
    /**
     * Shared by the profile and tagged-users taps; each builds a new Intent into it just before
     * starting the activity.
     */
    private Intent intent;
    /**
     * Today's day of month, month (1 to 12) and year, fixed when the adapter is built. A row bound
     * after midnight still compares against the day of construction.
     */
    private int day, month, year;
    /**
     * A Calendar in the device's default timezone; it is read only in the constructor.
     */
    private Calendar currentDate;
    /**
     * Set to 'flag' or 'unflag' on the last like tap and passed on to callLikeDislikeApi as a
     * final parameter.
     */
    private String type;

    /**
     * Any non-empty value hides the share action and its divider in every row; null or empty shows
     * them.
     */
    private String section;

    public WallAdapter(Context context, List<PostList> alPostList, String section) {
        this.context = context;
        this.alPostList = alPostList;
        currentDate = Calendar.getInstance(TimeZone.getDefault());
        day = currentDate.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so one is added to match the 1-based month that
        // onBindViewHolder compares against.
        month = currentDate.get(Calendar.MONTH) + 1;
        year = currentDate.get(Calendar.YEAR);
        this.section = section;
    }

    /**
     * This method is used to bind the layout with adapter
     *
     * @param viewGroup
     * @param i
     * @return
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int i) {
        // attachToRoot is false, so RecyclerView adds the row itself while the parent's layout
        // params still apply.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_wall_fragment, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }
    /*
    * This function is used to set the values in UI
    * */

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        if (section != null && !section.equalsIgnoreCase("")) {
            holder.viewShare.setVisibility(View.GONE);
            holder.llShare.setVisibility(View.GONE);
        } else {
            holder.viewShare.setVisibility(View.VISIBLE);
            holder.llShare.setVisibility(View.VISIBLE);
        }

        holder.tvUserName.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvCommentedText.setTypeface(CommonUtils.setFontRegularText(context));

        // Five post types are recognised, and each branch sets all four media views, with
        // videoViewSplash hidden in every one. A null or unknown type leaves whatever visibility
        // the reused row already had. The two video types reuse iv_photo for the thumbnail and
        // show ivPlay over it.
        if (alPostList.get(position).postType != null && alPostList.get(position).postType.equalsIgnoreCase("textOnly")) {
            holder.tvCommentedText.setVisibility(View.VISIBLE);
            holder.iv_photo.setVisibility(View.GONE);
            holder.videoViewSplash.setVisibility(View.GONE);
            holder.ivPlay.setVisibility(View.GONE);
        } else if (alPostList.get(position).postType != null && alPostList.get(position).postType.equalsIgnoreCase("textImage")) {
            holder.tvCommentedText.setVisibility(View.VISIBLE);
            holder.iv_photo.setVisibility(View.VISIBLE);
            holder.videoViewSplash.setVisibility(View.GONE);
            holder.ivPlay.setVisibility(View.GONE);
        } else if (alPostList.get(position).postType != null && alPostList.get(position).postType.equalsIgnoreCase("textVideo")) {
            holder.tvCommentedText.setVisibility(View.VISIBLE);
            holder.iv_photo.setVisibility(View.VISIBLE);
            holder.videoViewSplash.setVisibility(View.GONE);
            holder.ivPlay.setVisibility(View.VISIBLE);
        } else if (alPostList.get(position).postType != null && alPostList.get(position).postType.equalsIgnoreCase("imageOnly")) {
            holder.tvCommentedText.setVisibility(View.GONE);
            holder.iv_photo.setVisibility(View.VISIBLE);
            holder.videoViewSplash.setVisibility(View.GONE);
            holder.ivPlay.setVisibility(View.GONE);
        } else if (alPostList.get(position).postType != null && alPostList.get(position).postType.equalsIgnoreCase("videoOnly")) {
            holder.tvCommentedText.setVisibility(View.GONE);
            holder.iv_photo.setVisibility(View.VISIBLE);
            holder.videoViewSplash.setVisibility(View.GONE);
            holder.ivPlay.setVisibility(View.VISIBLE);
        }


        // Empty fields are skipped rather than cleared. A reused row therefore keeps the previous
        // post's name, date, text or counts when the new post lacks them.
        if (alPostList.get(position).ownerName != null && alPostList.get(position).ownerName.length() > 0) {
            holder.tvUserName.setText(alPostList.get(position).ownerName);
        }

        if (alPostList.get(position).createdDate != null && alPostList.get(position).createdDate.length() > 0) {
            String dateCreated;
            try {
                dateCreated = alPostList.get(position).createdDate;
                int day1 = TimeStampFormatter.getDay(dateCreated);
                int month1 = TimeStampFormatter.getMonth(dateCreated);
                int year1 = TimeStampFormatter.getYear(dateCreated);
                // On the same calendar day the timestamp is shown as a clock time. Otherwise both
                // dates go to getNumbersOfDays as zero-padded year-month-day strings, today first.
                // Example: today is day 7 of month 3 and the post is from day 5 of month 3, so the
                // strings passed are year-03-07 and year-03-05.
                if (day1 == day && month1 == month && year1 == year) {
                    // createdDate must be a numeric timestamp string here; Long.parseLong throws
                    // otherwise and the catch below leaves tvCreatedDate as it was.
                    // The post keeps its timestamp, so a later bind of the row parses it again.
                    String time = TimeStampFormatter.getTimeInAMandPmFromTimestamp(Long.parseLong(dateCreated));
                    holder.tvCreatedDate.setText(time);
                } else {
                    holder.tvCreatedDate.setText(TimeStampFormatter.getNumbersOfDays(year + "-" + getInTwoFormat(month + "") + "-" +
                            getInTwoFormat(day + ""), year1 + "-" + getInTwoFormat(month1 + "") +
                            "-" + getInTwoFormat(day1 + "")));
                    Log.e("TAG", " " + year + "-" + getInTwoFormat(month + "") + "-" +
                            getInTwoFormat(day + "") + " " + year1 + "-" + getInTwoFormat(month1 + "") +
                            "-" + getInTwoFormat(day1 + ""));

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (alPostList.get(position).postDetails != null && alPostList.get(position).postDetails.length() > 0) {
            // Html.fromHtml removes tags and decodes entities. Only the plain string is kept, so
            // any links or styling in postDetails do not appear in the row.
            Spanned spannedString = android.text.Html.fromHtml(alPostList.get(position).postDetails);
            String text = spannedString.toString();
            holder.tvCommentedText.setText(text);
        }

        if (alPostList.get(position).postCommentCount != null && alPostList.get(position).postCommentCount.length() > 0) {
            holder.tvCommentCount.setText(alPostList.get(position).postCommentCount);
        }

        if (alPostList.get(position).postLikeCount != null && alPostList.get(position).postLikeCount.length() > 0) {
            holder.tvLikeCount.setText(alPostList.get(position).postLikeCount);
        }
        if (alPostList.get(position).ownerImage != null && alPostList.get(position).ownerImage.length() > 0) {
            // Picasso shows the default avatar while loading; when the post has no owner image,
            // that same resource is loaded directly.
            Picasso.with(context).load(alPostList.get(position).ownerImage)
                    .placeholder(R.mipmap.user).into(holder.ivUser);
        } else {
            Picasso.with(context).load(R.mipmap.user).placeholder(R.mipmap.user)
                    .into(holder.ivUser);
        }
        if (alPostList.get(position).postImage != null && alPostList.get(position).postImage.length() > 0) {
            // The photo and its enlarge-on-tap listener are set only when postImage is present. A
            // row bound without one keeps any image and listener left from an earlier bind.
            Glide.with(context).load(alPostList.get(position).postImage)
                    .placeholder(R.mipmap.banner).
                    bitmapTransform(new RoundedCornersTransformation(context, 40, 0))
                    .error(R.mipmap.banner)
                    .into(holder.iv_photo);

            holder.iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires the adapter to be built with an Activity context; the
                    // network checks in both service methods cast it the same way.
                    CommonUtils.showPopupProductImage((Activity) context, alPostList.get(position).postImage);
                }
            });
        }

        // The video thumbnail goes into the same iv_photo. Glide keeps one request per target, so
        // this later load replaces any postImage load started above. With no thumbnail, the banner
        // resource is shown instead.
        if (alPostList.get(position).postVideo != null && alPostList.get(position).postVideo.length() > 0) {

            try {
                holder.ivPlay.setVisibility(View.VISIBLE);
                if (alPostList.get(position).thumbImage != null && alPostList.get(position).thumbImage.length() > 0) {
                    Glide.with(context).load(alPostList.get(position).thumbImage)
                            .placeholder(R.mipmap.banner).
                            bitmapTransform(new RoundedCornersTransformation(context, 50, 0)).into(holder.iv_photo);
                } else {
                    Glide.with(context).load(R.mipmap.banner)
                            .placeholder(R.mipmap.banner).
                            bitmapTransform(new RoundedCornersTransformation(context, 50, 0)).into(holder.iv_photo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // This listener is set on every bind and passes postVideo, which is null for posts without
        // a video. ivPlay is visible only for the video post types or when postVideo is set.
        holder.ivPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("video_path", alPostList.get(position).postVideo);
                context.startActivity(intent);
            }
        });

        // The listeners inside these online checks are attached only if the device is online at
        // bind time. An offline bind leaves the view with whatever listener it had before.
        if (CommonUtils.isOnline(context)) {
            holder.ivUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String otherUserId = alPostList.get(position).ownerId;
                        String userId = CommonUtils.getPreferencesString(context, "user_id");
                        // The owner id is compared with the stored user_id. The user's own posts
                        // open the profile editor; anyone else's open the other-user profile with
                        // the owner's id as OTHER_USER_ID.
                        if (userId.equalsIgnoreCase(otherUserId)) {
                            intent = new Intent(context, EditProfileActivity.class);
                        } else {
                            intent = new Intent(context, OtherUserProfileActivity.class);
                            intent.putExtra("OTHER_USER_ID", alPostList.get(position).ownerId);
                        }
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        if (CommonUtils.isOnline(context)) {
            holder.llCommentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    try {
                        // Opens the post's detail screen with its post_id and the SECTION extra
                        // WALL.
                        intent = new Intent(context, PostDetailActivity.class);
                        intent.putExtra("post_id", alPostList.get(position).postId);
                        intent.putExtra("SECTION", "WALL");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Only '0' shows the unliked icon; null or any other value shows the liked one.
        if (alPostList.get(position).isPostLiked != null && alPostList.get(position).isPostLiked.equalsIgnoreCase("0")) {

            holder.ivLikeCount.setImageResource(R.mipmap.like_icon);
        } else {
            holder.ivLikeCount.setImageResource(R.mipmap.like1);

        }

        if (CommonUtils.isOnline(context)) {
            holder.llLikeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "0" or no flag sends "flag" and any other value sends "unflag"; the success
                    // callback then flips isPostLiked, so the next tap sends the opposite action.
                    if (alPostList.get(position).isPostLiked == null || alPostList.get(position).isPostLiked.equalsIgnoreCase("0")) {
                        type = "flag";
                    } else {
                        type = "unflag";
                    }
                    // The position goes into the shared field and is then passed on, together with
                    // this row's count text and icon, so the callback updates this row's views.
                    positionClicked = position;
                    callLikeDislikeApi(positionClicked, type, holder.tvLikeCount, alPostList, holder.ivLikeCount);
                }
            });
        }

        if (CommonUtils.isOnline(context)) {
            holder.llShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/html");

                        if (alPostList.get(position).postImage!=null && alPostList.get(position).postImage.trim().length()>0){
                            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>I am using ENCANTO SOCIAL. The app is really fantastic because it has all the functions that I need to communicate with my family in Colombia. I recommend you download this app. You will love it.</p>"));

                            try {
                                // Shares whatever drawable iv_photo shows at tap time, which may
                                // still be the placeholder. A null Uri from getLocalBitmapUri is
                                // still put in as EXTRA_STREAM.
                                Uri imageUri = getLocalBitmapUri(holder.iv_photo);
                                intent.setType("image/*");
                                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            }catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (alPostList.get(position).postVideo!=null && alPostList.get(position).postVideo.trim().length()>0){
                            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>I am using ENCANTO SOCIAL. The app is really fantastic because it has all the functions that I need to communicate with my family in Colombia. I recommend you download this app. You will love it.</p>"+" "+"Video Url: "+"<u>"+alPostList.get(position).postVideo+"</u>"));
                        }else {
                            intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>I am using ENCANTO SOCIAL. The app is really fantastic because it has all the functions that I need to communicate with my family in Colombia. I recommend you download this app. You will love it.</p>"));
                        }
                        // createChooser makes the system show the app picker on every share
                        // instead of reusing a default app.
                        context.startActivity(Intent.createChooser(intent, "Share using"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // A non-empty messageFrequency marks the row as carrying an advertisement. The ad image,
        // title and description below are filled in only when present.
        if (alPostList.get(position).messageFrequency != null && alPostList.get(position).messageFrequency.length() > 0) {
            holder.flAdvertisementLayout.setVisibility(View.VISIBLE);
        } else {
            holder.flAdvertisementLayout.setVisibility(View.GONE);
        }

        if (alPostList.get(position).addImage != null && alPostList.get(position).addImage.length() > 0) {
            Picasso.with(context).load(alPostList.get(position).addImage)
                    .placeholder(R.mipmap.user).into(holder.ivAdvertisementPic);
        }
        if (alPostList.get(position).title != null && alPostList.get(position).title.length() > 0) {
            holder.tvAdverTitle.setText(alPostList.get(position).title);
        }
        if (alPostList.get(position).description != null && alPostList.get(position).description.length() > 0) {
            // The ad description keeps its HTML styling as a Spanned, unlike postDetails, which is
            // reduced to plain text.
            holder.tvAdverDescription.setText(Html.fromHtml(alPostList.get(position).description));
        }

        // The close icon sends the ad removal request for this position. Nothing is removed from
        // the list here; on success the only effects are the EventBus events and a toast.
        holder.ivCrossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    positionClicked = position;
                    callRemoveAddService(positionClicked);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Any value other than '0' shows the tagged-users icon, and tapping it opens the tagged
        // list for this post_id.
        if (alPostList.get(position).isUserTagged.equalsIgnoreCase("0")) {
            holder.ivAddUser.setVisibility(View.GONE);
        } else {
            holder.ivAddUser.setVisibility(View.VISIBLE);
        }

        holder.ivAddUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                intent = new Intent(context, TaggedUserListActivity.class);
                intent.putExtra("post_id", alPostList.get(position).postId);
                context.startActivity(intent);
            }
        });
        try {
            // The location icon shows when latitude is non-empty and is not the exact string
            // '0.0'. A value such as '0' or '0.00' still shows it.
            if (alPostList.get(position).latitude != null && alPostList.get(position).latitude.length()!=0 && !alPostList.get(position).latitude.equalsIgnoreCase("0.0")) {
                holder.ivLocation.setVisibility(View.VISIBLE);
            } else {
                holder.ivLocation.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        holder.ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Double.valueOf parses both coordinates, so non-numeric text ends in the
                    // NumberFormatException catch before any intent is built. The
                    // google.streetview URI with cbll opens the Maps app, fixed by setPackage, at
                    // that latitude and longitude.
                    Uri gmmIntentUri = Uri.parse("google.streetview:cbll=" + Double.valueOf(alPostList.get(position).latitude) + "," + Double.valueOf(alPostList.get(position).longitude));
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    context.startActivity(mapIntent);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * This method is used to return the size of list
     *
     * @return
     */
    @Override
    public int getItemCount() {
        // The count reads the caller's list directly, so the adapter must be notified whenever the
        // caller changes that list.
        return alPostList.size();
    }

    /**
     * this is class of holder which is used to find the view from
     * row of adapter
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvUserName, tvCreatedDate, tvCommentCount, tvLikeCount, tvCommentedText;
        private LinearLayout llWallLayout, llCommentIcon, llLikeIcon, llShare;
        private ImageView ivUser, iv_photo, ivLikeCount,ivAddUser,ivCrossIcon,ivAdvertisementPic,ivPlay,ivLocation;
        private FrameLayout flAdvertisementLayout;
        private TextView tvAdverTitle, tvAdverDescription;
        private RecyclerView.Adapter mAdapter;
        private RecyclerView.LayoutManager mLayoutManager;
        private VideoView videoViewSplash;
        private View viewShare;

        /**
         * Every view in the row is looked up once here, so onBindViewHolder only sets values and
         * listeners.
         */
        public ViewHolder(View view) {
            super(view);
            ivUser = (ImageView) view.findViewById(R.id.ivUser);
            videoViewSplash = (VideoView) view.findViewById(R.id.videoViewSplash);
            flAdvertisementLayout = (FrameLayout) view.findViewById(R.id.flAdvertisementLayout);
            tvAdverTitle = (TextView) view.findViewById(R.id.tvAdverTitle);
            ivAdvertisementPic = (ImageView) view.findViewById(R.id.ivAdvertisementPic);
            ivCrossIcon = (ImageView) view.findViewById(R.id.ivCrossIcon);
            tvAdverDescription = (TextView) view.findViewById(R.id.tvAdverDescription);
            ivPlay = (ImageView) view.findViewById(R.id.ivPlay);
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            tvCreatedDate = (TextView) view.findViewById(R.id.tvCreatedDate);
            tvCommentCount = (TextView) view.findViewById(R.id.tvCommentCount);
            tvLikeCount = (TextView) view.findViewById(R.id.tvLikeCount);
            ivLikeCount = (ImageView) view.findViewById(R.id.ivLikeCount);
            tvCommentedText = (TextView) view.findViewById(R.id.tvCommentedText);
            iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            llCommentIcon = (LinearLayout) view.findViewById(R.id.llCommentIcon);
            llLikeIcon = (LinearLayout) view.findViewById(R.id.llLikeIcon);
            llShare = (LinearLayout) view.findViewById(R.id.llShare);
            llWallLayout = (LinearLayout) view.findViewById(R.id.llWallLayout);
            ivAddUser=(ImageView)view.findViewById(R.id.ivAddUser);
            ivLocation=(ImageView)view.findViewById(R.id.ivLocation);
            viewShare=view.findViewById(R.id.viewShare);

        }

    }

    /**
     * This method is used to like and dislike the single Post
     *
     * @param positionClicked
     * @param type
     */

    private void callLikeDislikeApi(final int positionClicked, final String type, final TextView tvLikeCount,
                                    final List<PostList> alPostList, final ImageView ivLikeCount) {
        // The request body is this UserData object turned into JSON by Gson. By default Gson
        // leaves out fields that are still null.
        final UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(context, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        userData.language = CommonUtils.getPreferencesString(context, "language_type");
        // A stored language code of 'co' selects one fixed timezone name, and any other code
        // selects the other.
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        // entityID carries the post id, flagname names the like feature, and action carries 'flag'
        // or 'unflag'.
        userData.entityID = alPostList.get(positionClicked).postId;
        userData.flagname = "like_dislike";
        userData.action = type;
        final JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(userData);
        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            // The progress dialog is dismissed in both onSuccess and onFailed.
            CommonUtils.showProgressDialog(context);
            final String url = RequestURL.CREATE_LIKE_DISLIKE;
            CommonUtils.printLog("", "________________Request url___________" + url);
            new ServiceAsync(context, jsonObject.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {
                    CommonUtils.disMissProgressDialog(context);
                    String response = (String) result;
                    if (response != null) {
                        try {
                            JsonResponse postResponse = new Gson().fromJson(response, JsonResponse.class);
                            if (postResponse != null) {
                                // Only responseCode '200' changes the row. Any other code shows
                                // the server's responseMessage as a toast.
                                if (postResponse.responseCode.equalsIgnoreCase("200")) {
                                    try {
                                        if (type.equalsIgnoreCase("flag")) {
                                            // The shown count and the model count are parsed and
                                            // changed separately. Example: with text '3' and model
                                            // '3', flag gives '4' for both and sets isPostLiked to
                                            // '1'. Unflag at '0' leaves both at 0. A non-numeric
                                            // value throws and is caught, which leaves the rest of
                                            // the update undone.
                                            int count = Integer.parseInt(tvLikeCount.getText().toString().trim());
                                            count = count + 1;
                                            tvLikeCount.setText("" + count);
                                            int totalCount = Integer.parseInt(alPostList.get(positionClicked).postLikeCount);
                                            totalCount = totalCount + 1;
                                            /*now set the values in arraylist of count*/
                                            alPostList.get(positionClicked).postLikeCount = "" + totalCount;
                                            alPostList.get(positionClicked).isPostLiked = "1";
                                            ivLikeCount.setImageResource(R.mipmap.like1);
                                        } else if (type.equalsIgnoreCase("unflag")) {
                                            int count = Integer.parseInt(tvLikeCount.getText().toString().trim());
                                            if (count != 0) {
                                                count = count - 1;
                                            }
                                            tvLikeCount.setText("" + count);
                                            int totalCount = Integer.parseInt(alPostList.get(positionClicked).postLikeCount);
                                            if (totalCount != 0) {
                                                totalCount = totalCount - 1;
                                            }
                                            /*now set the values in arraylist of count*/
                                            alPostList.get(positionClicked).postLikeCount = "" + totalCount;
                                            alPostList.get(positionClicked).isPostLiked = "0";
                                            ivLikeCount.setImageResource(R.mipmap.like_icon);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    try {
                                        CommonUtils.showToast(context, postResponse.responseMessage);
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
                    // On failure the result string is shown as a toast. Like state and count stay
                    // as they were, so the next tap sends the same action again.
                    CommonUtils.disMissProgressDialog(context);
                    String response = (String) result;
                    CommonUtils.showToast(context, response);
                }
            }).execute("");

        } else {
            CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
        }

    }

    /**
     * This method is used to remove the adds
     *
     * @param positionClicked
     */

    private void callRemoveAddService(final int positionClicked) {
        // Builds the request from the stored user id, api key and language plus the row's
        // advertId. The timezone is chosen by language in the same way as in the like call.
        final UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(context, "user_id");
        userData.advertId = alPostList.get(positionClicked).advertId;
        userData.language = CommonUtils.getPreferencesString(context, "language_type");
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else {
            userData.timezone = "Asia/Kolkata";
        }
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        final JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(userData);
        // Unlike the like call, this request shows no progress dialog before it starts.
        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            final String url = RequestURL.REMOVE_ADVERTISEMENT;
            CommonUtils.printLog("", "________________Request url___________" + url);
            new ServiceAsync(context, jsonObject.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {
                    CommonUtils.disMissProgressDialog(context);
                    String response = (String) result;
                    if (response != null) {
                        try {
                            JsonResponse postResponse = new Gson().fromJson(response, JsonResponse.class);
                            if (postResponse != null) {
                                if (postResponse.responseCode.equalsIgnoreCase("200")) {
                                    // A 200 reply whose message equals the invalid-api-key string
                                    // also posts NotifyInvalidKey. Every 200 reply posts
                                    // NotifyWallPost and shows the message as a toast.
                                    if (postResponse.responseMessage.equalsIgnoreCase(context.getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }
                                    EventBus.getDefault().post(new NotifyWallPost(true));
                                    CommonUtils.showToast(context, postResponse.responseMessage);

                                } else {
                                    try {
                                        CommonUtils.showToast(context, postResponse.responseMessage);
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
                    CommonUtils.disMissProgressDialog(context);
                    String response = (String) result;
                    CommonUtils.showToast(context, response);
                }
            }).execute("");

        } else {
            CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
        }

    }

    /**
     * Returns a file Uri for a PNG copy of the view's bitmap. It returns null when the drawable
     * holds no bitmap or when writing the file throws an IOException.
     */
    public Uri getLocalBitmapUri(ImageView imageView) {
        // Extract Bitmap from ImageView drawable
        Drawable drawable = imageView.getDrawable();
        Bitmap bmp = null;
        // The image library fades into the loaded picture, which is then the last layer.
        if (drawable instanceof TransitionDrawable) {
            drawable = ((TransitionDrawable) drawable).getDrawable(((TransitionDrawable) drawable).getNumberOfLayers() - 1);
        }
        // A BitmapDrawable or the image library's bitmap drawable can be written out; any other
        // drawable returns null.
        if (drawable instanceof BitmapDrawable){
            bmp = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof GlideBitmapDrawable) {
            bmp = ((GlideBitmapDrawable) drawable).getBitmap();
        } else {
            return null;
        }
        // Store image in the public downloads directory
        Uri bmpUri = null;
        try {
            // Files are written to the shared Downloads directory and named with the current time
            // in milliseconds, so every share writes a new file. Nothing here deletes them.
            File file =  new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "encanto_image_" + System.currentTimeMillis() + ".png");
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so Bitmap.compress ignores the quality value 90 for this format.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            // Uri.fromFile gives a file-scheme Uri that points at the saved copy.
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /**
     * This method is used for adding zeroth before month and date when single digit is coming
     *
     * @param date
     * @return
     */
    private String getInTwoFormat(String date) {
        String fetchedDate = null;
        // Example: '7' becomes '07' and '12' stays '12'. Any other length is returned unchanged,
        // so the year-month-day strings built in onBindViewHolder keep two-digit months and days.
        if (date.length() == 2) {
            fetchedDate = date;
        } else if (date.length() == 1) {
            fetchedDate = "0" + date;
        } else {
            fetchedDate = date;
        }
        return fetchedDate;
    }
}
