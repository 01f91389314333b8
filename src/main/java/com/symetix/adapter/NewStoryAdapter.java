/*
 * Binds a list of wall posts into RecyclerView rows, each inflated from one layout whose views are
 * shown or hidden by the post's type string, with a nested list of the post's comments and an
 * optional advertisement panel. onBindViewHolder fills a row from the PostList at its position and
 * wires click handlers that open other screens, share text or call the server. The like handler
 * passes the tapped position, the holder's views and the post list to callLikeDislikeApi, which on
 * a 200 response changes the shown count and the model's like fields together. The cross icon
 * calls callRemoveAddService, which nulls the post's messageFrequency and redraws that row so its
 * advertisement panel hides.
 */
package com.symetix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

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
import com.symetix.fragment.NewStoryFragment;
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

public class NewStoryAdapter extends RecyclerView.Adapter<NewStoryAdapter.ViewHolder> {

	/**
	 * Backing list of posts, kept by reference: its size is the item count, every bind and click
	 * reads it by adapter position, and the server callbacks write like counts, like flags and
	 * messageFrequency back into its items.
	 */
	private List<PostList> alPostList;
	private ArrayList<CommentList> alCommentList = new ArrayList<>();
	private List<PostList> alAdvertisementList;
	private Context context;
	/**
	 * positionClicked is overwritten by each like or cross click just before the matching server
	 * call is made.
	 */
	private int day, month, year, positionClicked;
	private Calendar currentDate;
	private String postVideo, advertId;
	private Intent intent;
	private NewStoryFragment wallFragment;
	/**
	 * holderGlobal and type keep the holder and action ("flag" or "unflag") of the most recent
	 * like click.
	 */
	private ViewHolder holderGlobal;
	private String type;

	/**
	 * Both lists are stored as given, not copied, so changes the caller or the server callbacks
	 * make to them appear on the next bind.
	 */
	public NewStoryAdapter(Context context, List<PostList> alPostList, NewStoryFragment wallFragment, List<PostList> alAdvertisementList) {
		this.context = context;
		this.alPostList = alPostList;
		this.alAdvertisementList= alAdvertisementList;
		currentDate = Calendar.getInstance(TimeZone.getDefault());
		this.wallFragment= wallFragment;
		day = currentDate.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH counts from 0, so one is added to give the usual month number, for
		// example 2 becomes 3.
		month = currentDate.get(Calendar.MONTH) + 1;
		year = currentDate.get(Calendar.YEAR);
		Log.e("Tag", ">>>>>>>>>>>day,month,year" + day + month + year);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView adds the row to itself; the parent is
		// passed only so layout params are resolved.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_wall_fragment, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, final int position) {

		// An empty advertisement list is replaced by a new list owned by this adapter, after which
		// the caller's list is no longer referenced.
		if(alAdvertisementList.size()<= 0){
			alAdvertisementList= new ArrayList<PostList>();
		}

		// A new list per bind, hiding the field of the same name, so each row's comment click
		// handler captures and sends only that row's comments.
		final ArrayList<CommentList> alCommentList= new ArrayList<>();

		holder.tvUserName.setTypeface(CommonUtils.setFontRegularText(context));
		holder.tvCommentedText.setTypeface(CommonUtils.setFontRegularText(context));

		// code for type of post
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

		// code to show user name
		if (alPostList.get(position).ownerName != null && alPostList.get(position).ownerName.length() > 0) {
			holder.tvUserName.setText(alPostList.get(position).ownerName);
		}

		// code to show post created date
		if (alPostList.get(position).createdDate != null && alPostList.get(position).createdDate.length() > 0) {
			holder.tvCreatedDate.setText(alPostList.get(position).createdDate);
		}

		// code to show post details
		if (alPostList.get(position).postDetails != null && alPostList.get(position).postDetails.length() > 0) {
			holder.tvCommentedText.setText(alPostList.get(position).postDetails);
		}

		// code to show the post comment count
		if (alPostList.get(position).postCommentCount != null && alPostList.get(position).postCommentCount.length() > 0) {
			holder.tvCommentCount.setText(alPostList.get(position).postCommentCount);
		}

		// code to show the post like count
		if (alPostList.get(position).postLikeCount != null && alPostList.get(position).postLikeCount.length() > 0) {
			holder.tvLikeCount.setText(alPostList.get(position).postLikeCount);
		}

		// code to show owner image
		if (alPostList.get(position).ownerImage != null && alPostList.get(position).ownerImage.length() > 0) {
			// The user mipmap is the placeholder while the URL loads and the image used when there
			// is no URL.
			Picasso.with(context).load(alPostList.get(position).ownerImage).placeholder(R.mipmap.user).into(holder.ivUser);
		} else {
			Picasso.with(context).load(R.mipmap.user).placeholder(R.mipmap.user).into(holder.ivUser);
		}

		// code to show the post image
		if (alPostList.get(position).postImage != null && alPostList.get(position).postImage.length() > 0) {
			Picasso.with(context).load(alPostList.get(position).postImage).placeholder(R.mipmap.banner).into(holder.iv_photo);
			holder.iv_photo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtils.showPopupProductImage((Activity) context, alPostList.get(position).postImage);
				}
			});

		}

		// code to show the video thumbnail with the play icon
		if (alPostList.get(position).postVideo != null && alPostList.get(position).postVideo.length() > 0) {
			try {
				holder.ivPlay.setVisibility(View.VISIBLE);
				if (alPostList.get(position).thumbImage != null && alPostList.get(position).thumbImage.length() > 0) {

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

		// code to on play icon
		holder.ivPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, VideoPlayerActivity.class);
				intent.putExtra("video_path", alPostList.get(position).postVideo);
				context.startActivity(intent);
			}
		});

		// code to show the comments
		holder.rvComments.setVisibility(View.GONE);
		alCommentList.clear();
		if (alPostList.get(position).comments != null && alPostList.get(position).comments.size() > 0) {
			alCommentList.clear();
			alCommentList.addAll(alPostList.get(position).comments);
			holder.mLayoutManager = new LinearLayoutManager(context);
			holder.rvComments.setVisibility(View.VISIBLE);
			holder.rvComments.setLayoutManager(holder.mLayoutManager);
			holder.mAdapter = new CommentAdapter(context, alCommentList);
			holder.rvComments.setAdapter(holder.mAdapter);

		} else {
			holder.rvComments.setVisibility(View.GONE);
		}

		// code to on user image
		if (CommonUtils.isOnline(context)) {

			holder.ivUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String ownerId = alPostList.get(position).ownerId;
					// The owner id is compared case-insensitively with the stored user id: a match
					// opens EditProfileActivity without extras, any other id opens
					// OtherUserProfileActivity with OTHER_USER_ID.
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

		// code to on comment icon
		if (CommonUtils.isOnline(context)) {
			holder.llCommentIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PostDetailActivity.class);
					// The post itself is put in the intent, so PostList must be Serializable or
					// Parcelable.
					intent.putExtra("post_details", alPostList.get(position));

					// With no comments, one empty CommentList is added so PostDetailActivity
					// always gets at least one item; this changes the row's list, so later taps
					// see size 1 and add nothing.
					if (alCommentList.size() == 0) {
						alCommentList.add(new CommentList());
					}
					intent.putExtra("comment_details", alCommentList);

					intent.putExtra("SECTION", "WALL");
					context.startActivity(intent);
				}
			});
		}

		// code to on liked icon
		if (alPostList.get(position).isPostLiked != null && alPostList.get(position).isPostLiked.equalsIgnoreCase("0")) {
			holder.ivLikeCount.setImageResource(R.mipmap.like1);
		} else {
			holder.ivLikeCount.setImageResource(R.mipmap.like);
		}

		if (CommonUtils.isOnline(context)) {
			holder.llLikeIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// "0" or no flag sends "flag" (like), and every other value sends "unflag". The
					// position and holder are kept in fields before the call.
					if (alPostList.get(position).isPostLiked == null || alPostList.get(position).isPostLiked.equalsIgnoreCase("0")) {
						type = "flag";
					} else {
						type = "unflag";
					}
					positionClicked = position;
					holderGlobal = holder;
					callLikeDislikeApi(positionClicked, type, holder.tvLikeCount, alPostList, holder.ivLikeCount);
				}
			});
		}

		// code to on share icon
		if (CommonUtils.isOnline(context)) {
			holder.llShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds an ACTION_SEND intent with fixed HTML text and offers it through a
					// chooser with the title "Share using".
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setType("text/html");
					i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>Hey!!! I am using Encanto App.</p>"));
					context.startActivity(Intent.createChooser(i, "Share using"));
				}
			});
		}

		// code to on advertisement related data
		if (alPostList.get(position).messageFrequency != null && alPostList.get(position).messageFrequency.length() > 0) {
			holder.flAdvertisementLayout.setVisibility(View.VISIBLE);
		} else {
			holder.flAdvertisementLayout.setVisibility(View.GONE);
		}

		// Advertisement image, title and description are set only when present, and otherwise keep
		// the holder's earlier content.
		if (alPostList.get(position).addImage != null && alPostList.get(position).addImage.length() > 0) {
			Picasso.with(context).load(alPostList.get(position).addImage).placeholder(R.mipmap.user).into(holder.ivAdvertisementPic);
		}

		if (alPostList.get(position).title != null && alPostList.get(position).title.length() > 0) {
			holder.tvAdverTitle.setText(alPostList.get(position).title);
		}

		if (alPostList.get(position).description != null && alPostList.get(position).description.length() > 0) {
			holder.tvAdverDescription.setText(alPostList.get(position).description);
		}

		// code to on remove advertisement
		holder.ivCrossIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				positionClicked = position;
				callRemoveAddService(positionClicked);
			}
		});


		holder.ivAddUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_CLEAR_TOP makes an existing TaggedUserListActivity in the task
				// come to the front, closing the activities above it, rather than stacking a new
				// one.
				intent = new Intent(context, TaggedUserListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			}
		});

			// to show google map location
		holder.ivLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The location icon shows only a toast message.
				Toast.makeText(context, "open google map for location", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public int getItemCount() {
		// Only posts are counted; the advertisement list adds no rows.
		return alPostList.size();
	}

	/**
	 * Looks up each child view once per inflated row, so binds reuse the references instead of
	 * searching the layout again.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		private ImageView ivUser,ivAddUser,ivLocation, iv_photo, ivLikeCount, ivPlay, ivCrossIcon, ivAdvertisementPic;
		private LinearLayout llCommentIcon, llLikeIcon, llShare;
		private VideoView videoViewSplash;
		private TextView tvUserName, tvCreatedDate, tvCommentCount, tvLikeCount, tvCommentedText, tvAdverTitle, tvAdverDescription;
		private FrameLayout flAdvertisementLayout;

		private RecyclerView rvComments;
		/**
		 * Adapter and layout manager for the nested comment list, replaced on each bind where the
		 * post has comments.
		 */
		private RecyclerView.Adapter mAdapter;
		private RecyclerView.LayoutManager mLayoutManager;

		public ViewHolder(View itemView) {
			super(itemView);
			ivUser = (ImageView) itemView.findViewById(R.id.ivUser);
			videoViewSplash = (VideoView) itemView.findViewById(R.id.videoViewSplash);
			flAdvertisementLayout = (FrameLayout) itemView.findViewById(R.id.flAdvertisementLayout);
			tvAdverTitle = (TextView) itemView.findViewById(R.id.tvAdverTitle);
			ivAdvertisementPic = (ImageView) itemView.findViewById(R.id.ivAdvertisementPic);
			ivCrossIcon = (ImageView) itemView.findViewById(R.id.ivCrossIcon);
			tvAdverDescription = (TextView) itemView.findViewById(R.id.tvAdverDescription);
			ivPlay = (ImageView) itemView.findViewById(R.id.ivPlay);
			tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
			tvCreatedDate = (TextView) itemView.findViewById(R.id.tvCreatedDate);
			tvCommentCount = (TextView) itemView.findViewById(R.id.tvCommentCount);
			tvLikeCount = (TextView) itemView.findViewById(R.id.tvLikeCount);
			ivLikeCount = (ImageView) itemView.findViewById(R.id.ivLikeCount);
			tvCommentedText = (TextView) itemView.findViewById(R.id.tvCommentedText);
			iv_photo = (ImageView) itemView.findViewById(R.id.iv_photo);
			llCommentIcon = (LinearLayout) itemView.findViewById(R.id.llCommentIcon);
			llLikeIcon = (LinearLayout) itemView.findViewById(R.id.llLikeIcon);
			llShare = (LinearLayout) itemView.findViewById(R.id.llShare);

			rvComments = (RecyclerView) itemView.findViewById(R.id.rvComments);
			ivAddUser = (ImageView) itemView.findViewById(R.id.ivAddUser);
			ivLocation= (ImageView)itemView.findViewById(R.id.ivLocation);

		}
	}


	/**
	 * #### API to call Liked Disliked user  ####
	 */

	private void callLikeDislikeApi(final int positionClicked, final String type, final TextView textView,
	                                final List<PostList> listPost, final ImageView imageView) {

		// The request body is built from stored preferences and the tapped post, then serialized
		// by Gson field by field.
		UserData uData = new UserData();
		uData.userid = CommonUtils.getPreferencesString(context, "user_id");
		uData.api_key = CommonUtils.getPreferencesString(context, "api_key");
		uData.language = CommonUtils.getPreferencesString(context, "language_type");
		// Language "co" selects Europe/Madrid; any other stored language selects Asia/Kolkata.
		if (uData.language.equalsIgnoreCase("co")) {
			uData.timezone = "Europe/Madrid";
		} else {
			uData.timezone = "Asia/Kolkata";
		}
		// The post id comes from the adapter's list while the counts below are changed in
		// listPost; the like click passes alPostList itself, so both name the same items.
		uData.entityID = alPostList.get(positionClicked).postId;
		uData.flagname = "like_dislike";
		uData.action = type;
		// Gson turns a plain object into a JSON object tree, which is why the cast to JsonObject
		// holds.
		JsonObject obj = (JsonObject) new Gson().toJsonTree(uData);

		// The progress dialog is shown only when a request is actually sent, and each callback
		// dismisses it.
		if (CommonUtils.isNetworkAvailable((Activity) context)) {
			CommonUtils.showProgressDialog(context);
			String requestURL = RequestURL.CREATE_LIKE_DISLIKE;
			CommonUtils.printLog("", "________________Request url___________" + requestURL);
			ServiceAsync servicePost = new ServiceAsync(context, obj.toString(), requestURL, "POST", new ServiceStatus() {
				@Override
				public void onSuccess(Object result) {
					CommonUtils.disMissProgressDialog(context);
					String responseOutput = (String) result;
					if (responseOutput != null) {
						try {
							JsonResponse response = new Gson().fromJson(responseOutput, JsonResponse.class);
							if (response != null) {
								// Only response code "200" changes the count, flag and icon; other
								// codes show the server's message.
								if (response.responseCode.equalsIgnoreCase("200")) {
									try {

										/*
										 *  code to increase the count when liked
										 */
										if (type.equalsIgnoreCase("flag")) {

											// The shown text and the model count are parsed
											// separately and each raised by one, for example "4"
											// becomes "5" in both; non-numeric text throws
											// NumberFormatException, caught below, which skips the
											// remaining updates.
											int presentCount = Integer.parseInt(textView.getText().toString().trim()) + 1;
											textView.setText(presentCount + "");

											int presentCountInList = Integer.parseInt(listPost.get(positionClicked).postLikeCount);
											presentCountInList = presentCountInList + 1;

											listPost.get(positionClicked).postLikeCount = presentCountInList + "";
											// Marking the model liked makes the next tap on this
											// row send "unflag".
											listPost.get(positionClicked).isPostLiked = "1";
											imageView.setImageResource(R.mipmap.like);

										} else if (type.equalsIgnoreCase("unflag")) {

											// Unlike never goes below zero: "3" becomes "2", while
											// "0" stays "0".
											int presentCount = Integer.parseInt(textView.getText().toString().trim());
											if (presentCount != 0) {
												presentCount = presentCount - 1;
											}
											textView.setText(presentCount + "");

											int presentCountInList = Integer.parseInt(listPost.get(positionClicked).postLikeCount);
											if (presentCountInList != 0) {
												presentCountInList = presentCountInList - 1;
											}

											listPost.get(positionClicked).postLikeCount = presentCountInList + "";
											listPost.get(positionClicked).isPostLiked = "0";
											imageView.setImageResource(R.mipmap.like1);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								} else {
									// The server's message is shown as a toast; the catch keeps a
									// missing message from ending the callback with an exception.
									try {
										CommonUtils.showToast(context, response.responseMessage);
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
					String responseOutput = (String) result;
					CommonUtils.showToast(context, responseOutput);
				}
			});
			// Starts the request in the background; the callbacks above then run with the result.
			servicePost.execute("");
		} else {
			CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
		}
	}


	/**
	 * #### METHOD TO CALL API FOR REMOVING ADVERTISEMENT ####
	 */
	private void callRemoveAddService(final int position) {


		// Sends the user id, the row's advertisement id, language, time zone and API key; language
		// "co" again selects Europe/Madrid and any other selects Asia/Kolkata.
		final UserData uData = new UserData();
		uData.userid = CommonUtils.getPreferencesString(context, "user_id");
		// advertId is read from the post row that shows the advertisement.
		uData.advertId = alPostList.get(position).advertId;
		uData.language = CommonUtils.getPreferencesString(context, "language_type");
		if (uData.language.equalsIgnoreCase("co")) {
			uData.timezone = "Europe/Madrid";
		} else {
			uData.timezone = "Asia/Kolkata";
		}
		uData.api_key = CommonUtils.getPreferencesString(context, "api_key");
		JsonObject obj = (JsonObject) new Gson().toJsonTree(uData);

		// No progress dialog is shown before this request, though both callbacks call the dismiss
		// method.
		if (CommonUtils.isNetworkAvailable((Activity) context)) {
			String requestURL = RequestURL.REMOVE_ADVERTISEMENT;
			CommonUtils.printLog("", "________________Request url___________" + requestURL);
			ServiceAsync servicePost = new ServiceAsync(context, obj.toString(), requestURL, "POST",
					new ServiceStatus() {
						@Override
						public void onSuccess(Object result) {
							CommonUtils.disMissProgressDialog(context);
							String responseOutput = (String) result;
							if (responseOutput != null) {
								try {
									JsonResponse response = new Gson().fromJson(responseOutput, JsonResponse.class);
									if (response != null) {
										if (response.responseCode.equalsIgnoreCase("200")) {
											// A 200 response whose message equals the
											// invalid-API-key string posts NotifyInvalidKey on the
											// default EventBus, and the advertisement is still
											// removed afterwards.
											if (response.responseMessage.equalsIgnoreCase(context.getString(R.string.invalid_api_key))) {
												EventBus.getDefault().post(new NotifyInvalidKey(true));
											}
											// The advertisement is taken off its post and the row drawn again.
											alPostList.get(position).messageFrequency = null;
											// Rebinds only this position, where the null
											// messageFrequency makes onBindViewHolder hide the
											// panel.
											notifyItemChanged(position);
											CommonUtils.showToast(context, response.responseMessage);
										} else {
											try {
												CommonUtils.showToast(context, response.responseMessage);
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
							String responseOutput = (String) result;
							CommonUtils.showToast(context, responseOutput);
						}
					});
			// Starts the request in the background; the toast and row update happen in the
			// callbacks.
			servicePost.execute("");
		} else {
			CommonUtils.showToast(context, context.getString(R.string.no_network_connection));
		}
	}
}
