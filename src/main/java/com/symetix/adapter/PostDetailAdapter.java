/*
 * Shows a post's comments in a RecyclerView, one row per CommentList entry, filling each row with
 * the commenter's name, picture and comment text. The adapter keeps the caller's list and reads it
 * on every bind, so the caller must notify this adapter after changing that list. The view holder
 * looks up many row views, but binding uses only the header, the comment block, the name, the
 * comment text and the profile picture.
 */
package com.symetix.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.symetix.R;
import com.symetix.model.CommentList;
import com.symetix.utility.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PostDetailAdapter extends RecyclerView.Adapter<PostDetailAdapter.ViewHolder> {


    private Context context;
    private String postVideo;
    /**
     * After construction this holds the caller's list itself, not a copy, and both binding and the
     * item count index into it.
     */
    private List<CommentList> alChatMessage = new ArrayList<CommentList>();


    public PostDetailAdapter(Context context, List<CommentList> alChatMessage) {
        this.context = context;
        this.alChatMessage = alChatMessage;

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every position uses the same layout; attachToRoot is false so RecyclerView can attach
        // the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_post_details, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Both branches hide the header, so no row shows it, whatever its position.
        if (position == 0) {
            holder.llHeader.setVisibility(View.GONE);
        } else {
            holder.llHeader.setVisibility(View.GONE);
        }


        // A null body hides the whole comment block, while an empty body still shows the block
        // with its text set below.
        if (alChatMessage.get(position).body == null) {
            holder.llComment.setVisibility(View.GONE);
        } else {
            holder.llComment.setVisibility(View.VISIBLE);
        }

        if (alChatMessage.get(position).body != null && alChatMessage.get(position).body.length() > 0) {
            holder.tvMyComment.setText(alChatMessage.get(position).body);
        }


        // A null or empty name leaves the TextView's current text unchanged.
        if (alChatMessage.get(position).userName != null && alChatMessage.get(position).userName.length() > 0) {
            holder.tvUserName.setText(alChatMessage.get(position).userName);
        }

        // The placeholder shows until Picasso finishes the load. When the URL is null or empty the
        // user icon is loaded, so a recycled row does not keep the previous commenter's picture.
        if (alChatMessage.get(position).userImage != null && alChatMessage.get(position).userImage.length() > 0) {
            Picasso.with(context).load(alChatMessage.get(position).userImage).placeholder(R.mipmap.user).into(holder.ivProfile);
        } else {
            Picasso.with(context).load(R.mipmap.user).placeholder(R.mipmap.user).into(holder.ivProfile);
        }

        // The body is set again here without the empty check, so a null or empty body clears the
        // comment text of a reused row.
        final CommentList comment = alChatMessage.get(position);
        holder.tvMyComment.setText(comment.body);
        // The typeface is fetched from CommonUtils on every bind, for both the name and the
        // comment.
        holder.tvUserName.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvMyComment.setTypeface(CommonUtils.setFontRegularText(context));
    }


    @Override
    public int getItemCount() {
        // Counts the same list that binding indexes, so the two stay in step as long as each
        // change to the caller's list is followed by a notify call.
        return alChatMessage.size();
    }

    /**
     * Looks up each view once per inflated row so binding avoids repeated findViewById; an ID
     * missing from row_post_details leaves its field null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llComment;
        public TextView tvMyComment, tvUserName, tvName, tvLikeCount, tvCommentCount, tvCommentedText;
        public ImageView ivProfile, ivLikeCount, ivUserPic, iv_photo;
        private VideoView videoViewSplash;
        private ImageView ivPlay;
        public LinearLayout llHeader, llLikeIcon, llCommentIcon, llShare;

        public ViewHolder(View view) {
            super(view);
            tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            tvMyComment = (TextView) view.findViewById(R.id.tvMyComment);
            ivProfile = (ImageView) view.findViewById(R.id.iv_profile);
            llComment = (LinearLayout) view.findViewById(R.id.llComment);
            videoViewSplash = (VideoView) view.findViewById(R.id.videoViewSplash);
            ivPlay = (ImageView) view.findViewById(R.id.ivPlay);
            ivLikeCount = (ImageView) view.findViewById(R.id.ivLikeCount);

            llHeader = (LinearLayout) view.findViewById(R.id.llHeader);
            ivUserPic = (ImageView) view.findViewById(R.id.ivUserPic);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvLikeCount = (TextView) view.findViewById(R.id.tvLikeCount);
            tvCommentCount = (TextView) view.findViewById(R.id.tvCommentCount);
            iv_photo = (ImageView) view.findViewById(R.id.iv_photo);
            tvCommentedText = (TextView) view.findViewById(R.id.tvCommentedText);
            llLikeIcon = (LinearLayout) view.findViewById(R.id.llLikeIcon);
            llCommentIcon = (LinearLayout) view.findViewById(R.id.llCommentIcon);
            llShare = (LinearLayout) view.findViewById(R.id.llShare);

        }
    }

}
