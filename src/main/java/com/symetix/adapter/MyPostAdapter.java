/*
 * Binds a list of PostList posts into the rows of a RecyclerView feed. Each row shows the owner,
 * date, text, an image or video thumbnail, like and comment counts, a nested comment list, and
 * advertisement fields stored on the same post. onBindViewHolder sets which views are visible from
 * the post type, loads images with Picasso, and attaches click listeners that open profile,
 * detail, video, share or image-popup screens. Like taps and the advertisement cross icon call
 * callLikeDislikeApi and callRemoveAddService, which POST a JSON body built from a UserData and
 * stored preferences through ServiceAsync. On a "200" response the like handler edits both the row
 * views and the shared alPostList entry, so a later rebind shows the same state.
 */
package com.symetix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.symetix.R;
import com.symetix.activity.EditProfileActivity;
import com.symetix.activity.OtherUserProfileActivity;
import com.symetix.activity.PostDetailActivity;
import com.symetix.activity.VideoPlayerActivity;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.fragment.MyPostFragment;
import com.symetix.model.CommentList;
import com.symetix.model.PostList;
import com.symetix.model.UserData;
import com.symetix.utility.CommonUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class MyPostAdapter extends RecyclerView.Adapter<MyPostAdapter.ViewHolder> {

    /**
     * Posts shown by this adapter, kept by reference. Like-count edits and cleared fields made
     * here land in the caller's list, and getItemCount reads its size.
     */
    private List<PostList> alPostList;
    private Context context;
    /**
     * Today's day of month, month (1 to 12) and year, read once when the adapter is built.
     */
    private int day, month, year;
    /**
     * Set again on every tap of a user image, just before the profile screen it names is started.
     */
    private Intent intent;
    /**
     * type holds the action of the last like tap, either "flag" or "unflag".
     */
    private String type, advertId;
    /**
     * Holder of the row whose like icon was last tapped. manageLikeStatus draws its icon through
     * this field, not through its own holder argument.
     */
    private ViewHolder holderGlobal;
    /**
     * Position of the last like or cross-icon tap, copied from the position captured when the row
     * was bound.
     */
    private int positionClicked;
    /**
     * Replaced with a new empty list during binding whenever it holds no items. A non-empty list
     * is kept as passed in.
     */
    private ArrayList<PostList> alAdvertisementList;
    private ArrayList<CommentList> alCommentList = new ArrayList<>();
    private Calendar currentDate;
    private MyPostFragment myPostFragment;

    /**
     * contructor to initialize the data
     *
     * @param context                - to get application context
     * @param alPostList             - to set the list of post
     * @param myPostFragment
     * @param alAdvertisementList
     */
    public MyPostAdapter(Context context, List<PostList> alPostList, MyPostFragment myPostFragment, ArrayList<PostList> alAdvertisementList) {
        this.context = context;
        this.alPostList = alPostList;
        this.alAdvertisementList = alAdvertisementList;
        // Calendar in the device's default time zone, so the fields read below follow local time.
        currentDate = Calendar.getInstance(TimeZone.getDefault());
        this.myPostFragment = myPostFragment;

        day = currentDate.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12; for March, 2 becomes 3.
        month = currentDate.get(Calendar.MONTH) + 1;
        year = currentDate.get(Calendar.YEAR);

    }

    /**
     * Looks up every view of one inflated row_wall_fragment row once, so binding a recycled row
     * reuses these references and needs no further lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivUser, ivLikeCount, iv_photo, ivAdvertisementPic, ivCrossIcon, ivPlay, ivAddUser, ivLocation;
        public VideoView videoViewSplash;
        private TextView tvUserName, tvCreatedDate, tvLikeCount, tvCommentCount, tvCommentedText, tvAdverTitle, tvAdverDescription;
        private LinearLayout llCommentIcon, llLikeIcon, llShare;
        private FrameLayout flAdvertisementLayout;
        /**
         * Layout manager and adapter for the nested comment list. Both are replaced each time a
         * post with comments is bound into this holder.
         */
        private RecyclerView.LayoutManager mLayoutManager;

        private RecyclerView.Adapter mAdapter;
        private RecyclerView rvComments;

        /**
         * constructor to initialize the data
         *
         * @param view - to get current view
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
            rvComments = (RecyclerView) view.findViewById(R.id.rvComments);

            ivAddUser = (ImageView) view.findViewById(R.id.ivAddUser);
            ivLocation = (ImageView) view.findViewById(R.id.ivLocation);
        }
    }


    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_wall_fragment, parent, false);

        // Every row uses the same layout, so viewType is not used to choose one.
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        holder.ivAddUser.setVisibility(View.GONE);
        holder.ivLocation.setVisibility(View.GONE);

        // An empty advertisement list is swapped for a new empty one; a non-empty list is left
        // untouched.
        if (alAdvertisementList.size() > 0) {

        } else {
            alAdvertisementList = new ArrayList<>();
        }

        // A new list for each bind, so the nested CommentAdapter gets its own copy of the comments
        // and not the post's comments list itself.
        final ArrayList<CommentList> list = new ArrayList<>();

        // Each bind sets the regular font again on the name, date and post text views.
        holder.tvUserName.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvCreatedDate.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvCommentedText.setTypeface(CommonUtils.setFontRegularText(context));

        // Five post types are matched, ignoring case. A null or other type changes no visibility,
        // so the row keeps whatever the last post bound into the recycled holder set.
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

        // Each text field is set only when its value is non-empty. A null or empty value leaves
        // the text from the previous post bound to this recycled holder.
        if (alPostList.get(position).ownerName != null && alPostList.get(position).ownerName.length() > 0) {
            holder.tvUserName.setText(alPostList.get(position).ownerName);
        }

        if (alPostList.get(position).createdDate != null && alPostList.get(position).createdDate.length() > 0) {
            holder.tvCreatedDate.setText(alPostList.get(position).createdDate);
        }
        if (alPostList.get(position).postDetails != null && alPostList.get(position).postDetails.length() > 0) {
            holder.tvCommentedText.setText(alPostList.get(position).postDetails);
        }
        if (alPostList.get(position).postCommentCount != null && alPostList.get(position).postCommentCount.length() > 0) {
            holder.tvCommentCount.setText(alPostList.get(position).postCommentCount);
        }
        if (alPostList.get(position).postLikeCount != null && alPostList.get(position).postLikeCount.length() > 0) {
            holder.tvLikeCount.setText(alPostList.get(position).postLikeCount);
        }
        // With no owner image, the default user icon is loaded in its place, so a recycled row
        // does not keep another user's picture.
        if (alPostList.get(position).ownerImage != null && alPostList.get(position).ownerImage.length() > 0) {
            Picasso.with(context).load(alPostList.get(position).ownerImage).placeholder(R.mipmap.user).into(holder.ivUser);
        } else {
            Picasso.with(context).load(R.mipmap.user).placeholder(R.mipmap.user).into(holder.ivUser);
        }


        // The click listener that opens the full image popup is attached only when a post image
        // URL exists. The tap reads the post at the position captured here.
        if (alPostList.get(position).postImage != null && alPostList.get(position).postImage.length() > 0) {
            Picasso.with(context).load(alPostList.get(position).postImage).placeholder(R.mipmap.banner).into(holder.iv_photo);

            holder.iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.showPopupProductImage((Activity) context, alPostList.get(position).postImage);
                }
            });
        }

        // Runs after the post-image load, so for a post with both a video and an image, the video
        // thumbnail (or the banner if there is no thumbnail) is loaded last into the same photo
        // view.
        if (alPostList.get(position).postVideo != null && alPostList.get(position).postVideo.length() > 0) {
            try {
                holder.ivPlay.setVisibility(View.VISIBLE);

                if ((alPostList.get(position).thumbImage != null && alPostList.get(position).thumbImage.length() > 0)) {
                    Picasso.with(context).load(alPostList.get(position).thumbImage).placeholder(R.mipmap.banner).into(holder.iv_photo);
                } else {
                    Picasso.with(context).load(R.mipmap.banner).placeholder(R.mipmap.banner).into(holder.iv_photo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        // The play listener is attached on every bind. It passes postVideo as the "video_path"
        // extra, which is null for posts without a video.
        holder.ivPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent videoIntent = new Intent(context, VideoPlayerActivity.class);
                videoIntent.putExtra("video_path", alPostList.get(position).postVideo);
                context.startActivity(videoIntent);
            }
        });


        // The comment list starts hidden and is shown only below, when the post has at least one
        // comment.
        holder.rvComments.setVisibility(View.GONE);

        // Empties the copy before filling it from the post's comments, so it holds only this
        // post's comments.
        list.clear();
        if (alPostList.get(position).comments != null && alPostList.get(position).comments.size() > 0) {

            list.clear();
            list.addAll(alPostList.get(position).comments);

            // A new layout manager is made each time, because a LayoutManager may belong to only
            // one RecyclerView at a time.
            holder.mLayoutManager = new LinearLayoutManager(context);

            holder.rvComments.setVisibility(View.VISIBLE);

            holder.rvComments.setLayoutManager(holder.mLayoutManager);

            // The nested adapter gets the copied list, so changes to the post's own comments list
            // do not reach it.
            holder.mAdapter = new CommentAdapter(context, list);
            holder.rvComments.setAdapter(holder.mAdapter);

        } else {
            holder.rvComments.setVisibility(View.GONE);
        }


        /**
         * listener to perform on user image
         */
        if (CommonUtils.isOnline(context)) {
            holder.ivUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // ownerId is read when the tap happens, from the post at the position captured
                    // at bind time.
                    String ownerId = alPostList.get(position).ownerId;

                    // Compares the stored user id with the owner id, ignoring case. The user's own
                    // post opens EditProfileActivity; any other owner opens
                    // OtherUserProfileActivity with that id as "OTHER_USER_ID".
                    if (CommonUtils.getPreferencesString(context, "user_id").equalsIgnoreCase(ownerId)) {
                        intent = new Intent(context, EditProfileActivity.class);
                    } else {
                        intent = new Intent(context, OtherUserProfileActivity.class);
                        intent.putExtra("OTHER_USER_ID", alPostList.get(position).ownerId);
                    }
                    context.startActivity(intent);
                }
            });
        }

        /**
         * listener to perform on performing comment on post
         */
        if (CommonUtils.isOnline(context)) {
            holder.llCommentIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets the post id under "post_id" and the fixed section tag
                    // "WALL".
                    Intent detailIntent = new Intent(context, PostDetailActivity.class);
                    detailIntent.putExtra("post_id", alPostList.get(position).postId);
                    detailIntent.putExtra("SECTION", "WALL");
                    context.startActivity(detailIntent);
                }
            });
        }

        // for like icon
        if (alPostList.get(position).isPostLiked != null && alPostList.get(position).isPostLiked.equalsIgnoreCase("0")) {
            holder.ivLikeCount.setImageResource(R.mipmap.like1);
        } else {
            holder.ivLikeCount.setImageResource(R.mipmap.like);
        }

        /**
         * Listener to perform like or unlike functioanlity
         */
        if (CommonUtils.isOnline(context)) {
            holder.llLikeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The action follows the stored flag: "0" or no flag sends "flag", anything
                    // else sends "unflag".
                    if (alPostList.get(position).isPostLiked == null || alPostList.get(position).isPostLiked.equalsIgnoreCase("0")) {
                        // A null flag counts as not liked here, so tapping such a post sends
                        // "flag".
                        type = "flag";
                    } else {
                        type = "unflag";
                    }
                    // Stores the tapped position and holder in fields. The request itself uses the
                    // position captured at bind time.
                    positionClicked = position;
                    holderGlobal = holder;

                    // Passes this row's count TextView and icon, so the response updates these
                    // exact views. It also passes the shared post list, so the model changes too.
                    callLikeDislikeApi(positionClicked, type, holder.tvLikeCount, alPostList, holder.ivLikeCount);
                }
            });
        }

        if(CommonUtils.isOnline(context)){
            holder.llShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares a fixed HTML message through the system chooser titled "Share using".
                    // Nothing from the post is included.
                    Intent share =new Intent(Intent.ACTION_SEND);
                    share.setType("text/html");
                    share.putExtra(Intent.EXTRA_TEXT,Html.fromHtml("<p>Hey!!! I am using Encanto App.</p>"));
                    context.startActivity(Intent.createChooser(share,"Share using"));
                }
            });
        }


        /**
         * show advertisement details where they exist
         */

        if (alPostList.get(position).addImage != null && alPostList.get(position).addImage.length() > 0) {
            // Advertisement image, title and description come from fields of the post itself, not
            // from alAdvertisementList.
            Picasso.with(context).load(alPostList.get(position).addImage).placeholder(R.mipmap.user).into(holder.ivAdvertisementPic);
        }

        if (alPostList.get(position).title != null && alPostList.get(position).title.length() > 0) {
            holder.tvAdverTitle.setText(alPostList.get(position).title);
        }

        if (alPostList.get(position).description != null && alPostList.get(position).description.length() > 0) {
            holder.tvAdverDescription.setText(alPostList.get(position).description);
        }

        // listener to perform cross action on advertisement
        holder.ivCrossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the tapped position, then asks the server to remove the advertisement
                // for that post.
                positionClicked = position;
                callRemoveAddService(positionClicked);
            }
        });


    }


    /**
     * CAll Like - Unlike Service
     */
    private void callLikeDislikeApi(final int positionClicked, final String type, final TextView textView, final List<PostList> listPost, final ImageView imageView) {

        // Request body: user id, API key and language from stored preferences, plus a time zone ID
        // chosen by language.
        final UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(context, "user_id");
        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        userData.language = CommonUtils.getPreferencesString(context, "language_type");
        // A language preference of "co" (any case) selects one fixed time zone ID; every other
        // value selects the other.
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else
            userData.timezone = "Asia/Kolkata";

        // The server is told which post (entityID), which kind of flag ("like_dislike") and
        // whether to set or clear it (action).
        userData.entityID = alPostList.get(positionClicked).postId;
        userData.flagname = "like_dislike";
        userData.action = type;

        // Gson turns the UserData fields into a JSON object tree. The cast holds because a plain
        // object serialises to a JsonObject.
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(userData);

        // Without a network the progress dialog is not shown and no request is made; only the
        // toast in the else branch is shown.
        if (CommonUtils.isNetworkAvailable((Activity) context)) {
            // The progress dialog shown here is dismissed first in both onSuccess and onFailed.
            CommonUtils.showProgressDialog(context);

            String url = RequestURL.CREATE_LIKE_DISLIKE;
            CommonUtils.printLog("", "________________Request url___________" + url);

            new ServiceAsync(context, jsonObject.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {
                    CommonUtils.disMissProgressDialog(context);
                    String responce = (String) result;

                    if (responce != null) {
                        try {
                            // A response that is not valid JSON throws inside this try and is only
                            // printed, leaving the row and model unchanged.
                            JsonResponse jsonResponse = new Gson().fromJson(responce, JsonResponse.class);
                            if (jsonResponse != null) {
                                // responseCode is compared as a string with "200". Any other code
                                // shows the server's message instead.
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {

                                    try {

                                        // For "flag", the visible count and the model's count are
                                        // each parsed and raised by one; for example, "4" becomes
                                        // "5" in both. The model is marked "1" and the filled like
                                        // icon is shown.
                                        if (type.equalsIgnoreCase("flag")) {

                                            // The TextView is updated before the model is parsed.
                                            // If postLikeCount is not a number, the view shows the
                                            // new count but the model, flag and icon keep their
                                            // old values.
                                            int likeCount = Integer.parseInt(textView.getText().toString().trim());
                                            likeCount = likeCount + 1;
                                            textView.setText("" + likeCount);

                                            int postCount = Integer.parseInt(listPost.get(positionClicked).postLikeCount);

                                            postCount = postCount + 1;
                                            listPost.get(positionClicked).postLikeCount = "" + postCount;
                                            listPost.get(positionClicked).isPostLiked = "1";

                                            if (listPost.get(positionClicked).isPostLiked.equalsIgnoreCase("1")) {
                                                imageView.setImageResource(R.mipmap.like);
                                            }

                                        } else if (type.equalsIgnoreCase("unflag")) {

                                            int likeCount = Integer.parseInt(textView.getText().toString().trim());
                                            if (likeCount != 0)
                                                likeCount = likeCount - 1;
                                            textView.setText("" + likeCount);


                                            int postCount = Integer.parseInt(listPost.get(positionClicked).postLikeCount);
                                            if (postCount != 0)
                                                postCount = postCount - 1;

                                            listPost.get(positionClicked).postLikeCount = "" + postCount;
                                            listPost.get(positionClicked).isPostLiked = "0";

                                            if (listPost.get(positionClicked).isPostLiked.equalsIgnoreCase("0")) {
                                                imageView.setImageResource(R.mipmap.like1);
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // A non-200 response only shows the server's message. Counts,
                                    // flag and icon stay as they were.
                                    try {
                                        CommonUtils.showToast(context, jsonResponse.responseMessage);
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
                    String responce = (String) result;
                    CommonUtils.showToast(context, responce);
                }
            }).execute("");

        } else {
            // Offline: only a toast, and the like state is not changed locally.
            CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
        }
    }


    /**
     * This method reqested for manage like staus
     *
     * @param holder      {@link ViewHolder}}
     * @param myPostList  {@link PostList}
     * @param listPos     position in the list
     * @param likeCounter like count to store
     */
    private void manageLikeStatus(ViewHolder holder, final ArrayList<PostList> myPostList, int listPos, String likeCounter) {


        // Toggles the stored flag: "1" becomes "0" with the like1 icon; null or anything else
        // becomes "1" with the like icon. Either way likeCounter is stored as the new count. The
        // icon is set through holderGlobal, so a like tap must have set that field first.
        if (myPostList.get(listPos).isPostLiked != null && myPostList.get(listPos).isPostLiked.equalsIgnoreCase("1")) {
            myPostList.get(listPos).isPostLiked = "0";

            myPostList.get(listPos).postLikeCount = likeCounter;
            holderGlobal.ivLikeCount.setImageResource(R.mipmap.like1);

        } else {
            myPostList.get(listPos).isPostLiked = "1";
            myPostList.get(listPos).postLikeCount = likeCounter;
            holderGlobal.ivLikeCount.setImageResource(R.mipmap.like);
        }
    }


    /**
     * CAll remove add service
     */
    private void callRemoveAddService(final int positionClicked) {

        // Request body for removing an advertisement: user id, the post's advertId, language, a
        // time zone chosen by language as in the like request, and the API key.
        final UserData userData = new UserData();
        userData.userid = CommonUtils.getPreferencesString(context, "user_id");

        userData.advertId = alPostList.get(positionClicked).advertId;
        userData.language = CommonUtils.getPreferencesString(context, "language_type");
        if (userData.language.equalsIgnoreCase("co")) {
            userData.timezone = "Europe/Madrid";
        } else
            userData.timezone = "Asia/Kolkata";

        userData.api_key = CommonUtils.getPreferencesString(context, "api_key");
        JsonObject jsonObject = (JsonObject) new Gson().toJsonTree(userData);

        // Without a network only a toast is shown and the post is left as it is.
        if (CommonUtils.isNetworkAvailable((Activity) context)) {

            String url = RequestURL.REMOVE_ADVERTISEMENT;
            CommonUtils.printLog("", "________________Request url___________" + url);

            new ServiceAsync(context, jsonObject.toString(), url, "POST", new ServiceStatus() {
                @Override
                public void onSuccess(Object result) {
                    CommonUtils.disMissProgressDialog(context);
                    String responce = (String) result;

                    if (responce != null) {
                        try {
                            JsonResponse jsonResponse = new Gson().fromJson(responce, JsonResponse.class);
                            if (jsonResponse != null) {
                                if (jsonResponse.responseCode.equalsIgnoreCase("200")) {

                                    // Even with a "200" code, a message equal to the
                                    // invalid_api_key string posts NotifyInvalidKey(true) on the
                                    // default EventBus. The row update below still runs.
                                    if (jsonResponse.responseMessage.equalsIgnoreCase(context.getString(R.string.invalid_api_key))) {
                                        EventBus.getDefault().post(new NotifyInvalidKey(true));
                                    }
                                    // The advertisement is taken off its post and the row drawn again.
                                    alPostList.get(positionClicked).messageFrequency = null;
                                    // Uses the position captured when the row was bound, so only
                                    // that row is rebound through onBindViewHolder.
                                    notifyItemChanged(positionClicked);

                                    // The server's message is shown after the row has been
                                    // refreshed.
                                    CommonUtils.showToast(context, jsonResponse.responseMessage);

                                } else {
                                    try {
                                        CommonUtils.showToast(context, jsonResponse.responseMessage);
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
                    String responce = (String) result;
                    CommonUtils.showToast(context, responce);
                }
            }).execute("");

        } else {
            CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
        }
    }


    @Override
    public int getItemCount() {
        // One row per post; advertisements add no rows of their own, since their fields sit on the
        // posts.
        return alPostList.size();
    }



}
