/*
 * Shows a preview of a post's comments. Each row gets the commenter's name, the comment body and a
 * profile picture from the matching CommentList entry, and both text views use the regular font
 * from CommonUtils. The row count is capped regardless of the list's length, so only the entries
 * at the start of the list are ever bound.
 */
package com.symetix.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetix.R;
import com.symetix.model.CommentList;
import com.symetix.utility.CommonUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    private Context context;
    private ArrayList<CommentList> alCommentList;
    private Intent intent;

    public CommentAdapter(Context context, ArrayList<CommentList> alCommentList) {

        this.context = context;
        this.alCommentList = alCommentList;

    }

    @Override
    public CommentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_post_details, parent, false);
        return new CommentAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentAdapter.ViewHolder holder, final int position) {

        holder.tvUserName.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvMyComment.setTypeface(CommonUtils.setFontRegularText(context));

        // A null or empty name or body skips setText and leaves that TextView's current text
        // unchanged.
        if (alCommentList.get(position).userName != null && alCommentList.get(position).userName.length()>0)
        holder.tvUserName.setText(alCommentList.get(position).userName);

        if (alCommentList.get(position).body != null && alCommentList.get(position).body.length() > 0 )
            holder.tvMyComment.setText(alCommentList.get(position).body);

        // With no image URL the user icon is loaded, so a recycled row does not keep the previous
        // commenter's picture. Otherwise the user icon shows until the picture arrives.
        if (alCommentList.get(position).userImage != null && alCommentList.get(position).userImage.length() > 0)
        Picasso.with(context).load(alCommentList.get(position).userImage).placeholder(R.mipmap.user).into(holder.ivProfile);
        else
        Picasso.with(context).load(R.mipmap.user).placeholder(R.mipmap.user).into(holder.ivProfile);

    }

    // Shows at most the first two comments
    @Override
    public int getItemCount() {
        // Example: a list of five comments reports 2, so only indexes 0 and 1 are bound, and an
        // empty list reports 0.
        if(alCommentList.size() > 2){
            return 2;
        }else{
            return alCommentList.size();
        }

    }

    /**
     * Looks up the row's views once, so binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivProfile;
        public TextView tvUserName;
        public TextView tvMyComment;
        public LinearLayout llComment;

        public ViewHolder(View itemView) {
            super(itemView);
            tvUserName = (TextView) itemView.findViewById(R.id.tvUserName);
            tvMyComment = (TextView) itemView.findViewById(R.id.tvMyComment);
            ivProfile = (ImageView) itemView.findViewById(R.id.iv_profile);
            llComment = (LinearLayout) itemView.findViewById(R.id.llComment);
        }
    }
}
