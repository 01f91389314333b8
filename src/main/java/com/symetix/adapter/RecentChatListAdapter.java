/*
 * Lists chat dialogs as rows showing the name, the time since the last message, the unread count
 * and a round picture, and handles taps on them. Tapping a row writes the whole dialog list to the
 * local database through DBAdapter and opens ChatActivity for that dialog, passing along any
 * message or media file given to the share constructor. Tapping delete removes the dialog from the
 * database and from the list, and tapping the picture shows the stored user image in a popup. The
 * isShared flag is shared by all rows and changes with each row tap.
 */
package com.symetix.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.symetix.R;
import com.symetix.localDB.DBAdapter;
import com.symetix.quickblox.chat.activity.ChatActivity;
import com.symetix.utility.CircleTransformation;
import com.symetix.utility.CommonUtils;
import com.quickblox.chat.model.QBChatDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecentChatListAdapter extends RecyclerView.Adapter<RecentChatListAdapter.ViewHolder> {
    private Context context;
    private ArrayList<QBChatDialog> chatModelList;
    private DBAdapter dbAdapter;
    private String TAG = RecentChatListAdapter.class.getSimpleName();
    /**
     * With the first constructor these keep their declared values, and a row tap then adds no
     * share extra.
     */
    private String shareMessage = "";
    private String dialogId = "";
    /**
     * Updated on each row tap only after the intent is built, so its value goes into the next
     * tap's is_already_shared extra, not the current one.
     */
    private boolean isShared = false;
    private boolean isMedia = false;
    private String photoType;
    private String mediaFile;

    public RecentChatListAdapter(Context context, ArrayList<QBChatDialog> chatModelList) {
        this.context = context;
        this.chatModelList = chatModelList;
        // Each adapter makes its own DBAdapter, and every click handler calls open() before using
        // it.
        dbAdapter = new DBAdapter(context);
    }

    /**
     * Share variant: dialogId names a dialog that already holds the shared content; it must not be
     * null, because the row tap calls equalsIgnoreCase on it.
     */
    public RecentChatListAdapter(Context context, ArrayList<QBChatDialog> chatModelList, String shareMessage, boolean isMedia, String mediaFile, String photoType, String dialogId) {
        this.context = context;
        this.chatModelList = chatModelList;
        this.shareMessage = shareMessage;
        this.isMedia = isMedia;
        this.mediaFile = mediaFile;
        this.photoType = photoType;
        this.dialogId = dialogId;
        dbAdapter = new DBAdapter(context);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_recent_chat, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final QBChatDialog chatModel = chatModelList.get(position);
        holder.tvName.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvTime.setTypeface(CommonUtils.setFontRegularText(context));
        holder.tvUnreadCount.setTypeface(CommonUtils.setFontRegularText(context));

        if (chatModel != null) {
            if (chatModel.getName() != null && chatModel.getName().length() > 0) {
                holder.tvName.setText(chatModel.getName());
            } else {
                holder.tvName.setText("");
            }
            if (chatModel.getLastMessageDateSent() != 0) {
                // The last-message time is in seconds and is scaled to milliseconds before being
                // subtracted from now; a message sent 90 seconds ago gives 90000 ms for
                // CommonUtils.toDuration.
                long millis = System.currentTimeMillis() - (chatModel.getLastMessageDateSent() * 1000);
                String timeDisplay = "";
                timeDisplay = CommonUtils.toDuration(millis);
                Log.e(TAG, "time " + timeDisplay);
                holder.tvTime.setText("" + timeDisplay);
                holder.tvTime.setVisibility(View.VISIBLE);
            } else {
                holder.tvTime.setVisibility(View.GONE);
                holder.tvTime.setText("");
            }

            // A null unread count shows "0" rather than leaving a reused row's previous number.
            if (chatModel.getUnreadMessageCount() != null) {
                holder.tvUnreadCount.setText("" + chatModel.getUnreadMessageCount());
            } else {
                holder.tvUnreadCount.setText("0");
            }

            if (chatModel.getPhoto() != null && chatModel.getPhoto().trim().length() > 0) {
                // Spaces become %20 so the URL loads, e.g. "my pic.jpg" becomes "my%20pic.jpg"; a
                // failed load shows icon3, and the picture is cropped round and sized 100 by 100.
                Picasso.with(context)
                        .load(chatModel.getPhoto().trim().replaceAll(" ", "%20"))
                        .error(R.mipmap.icon3)
                        .placeholder(R.mipmap.user)
                        .transform(new CircleTransformation())
                        .resize(100, 100)
                        .into(holder.ivChat);
            } else {
                // The default icon gets no circle transform here, only the same 100 by 100 resize.
                Picasso.with(context)
                        .load(R.mipmap.user)
                        .resize(100, 100)
                        .into(holder.ivChat);
            }

        }

        // The listener captures this bind's position and dialog, so a tap acts on the entry that
        // was at that index when the row was bound.
        holder.llChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatModel.getDialogId() != null) {
                    try {
                        // Every dialog in the current list is written back, not just the tapped
                        // one; an SQLException is only logged and the chat still opens.
                        dbAdapter.open();
                        int updateStatus = dbAdapter.updateDialogData(chatModelList);
                        Log.e(TAG, "updateStatus= " + updateStatus);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    QBChatDialog qbChatDialog = chatModelList.get(position);

                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtra("dialog", qbChatDialog);
                    intent.putExtra("otherUserImage", chatModel.getPhoto());
                    intent.putExtra("otherUserImage1", chatModel.getPhoto());
                    intent.putExtra("media_type", photoType);

                    // A dialog whose id matches the one passed to the share constructor is always
                    // marked as already shared; any other dialog gets the flag left by the
                    // previous tap.
                    if (dialogId.equalsIgnoreCase(qbChatDialog.getDialogId())){
                        intent.putExtra("is_already_shared", true);
                    }else {
                        intent.putExtra("is_already_shared", isShared);
                    }

                    // A text share wins over a media share, and media is sent only when isMedia is
                    // set and a file path is given.
                    if (!TextUtils.isEmpty(shareMessage)) {
                        intent.putExtra("is_from_share", shareMessage);
                        isShared = true;
                    } else if (isMedia && !TextUtils.isEmpty(mediaFile)) {
                        intent.putExtra("is_from_share_media", mediaFile);
                        isShared = true;
                    } else {
                        isShared = false;
                    }

                    context.startActivity(intent);
                }

            }
        });

        // Removes the entry at the bound position; notifyDataSetChanged then rebinds every row, so
        // the remaining listeners capture updated positions.
        holder.llDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dbAdapter.open();
                dbAdapter.deleteDialogData(chatModel.getDialogId());
                chatModelList.remove(position);
                notifyDataSetChanged();
            }
        });
        holder.ivChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The context must be an Activity for the popup cast, and the image comes from the
                // database by dialog id, not from the dialog's photo.
                dbAdapter.open();
                String imagePath = dbAdapter.getUserImage(chatModel.getDialogId());
                CommonUtils.showPopupProductImage(((Activity) context), imagePath);

            }
        });

    }

    @Override
    public int getItemCount() {
        return chatModelList.size();
    }

    /**
     * Accepts an optional sign, optional integer digits, an optional dot, then at least one digit:
     * "-3.5" and ".5" match, while "5." and "" do not.
     */
    public boolean isNumeric(String str) {
        return str.matches("[-+]?\\d*\\.?\\d+");

    }

    /**
     * Copies the given dialogs into a new list, so later delete taps no longer remove entries from
     * the caller's list; all rows rebind afterwards.
     */
    public void filterList(ArrayList<QBChatDialog> dialogs) {
        chatModelList = new ArrayList<>();
        chatModelList.addAll(dialogs);

        notifyDataSetChanged();

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout llChat, llDelete;
        public TextView tvName, tvTime, tvUnreadCount;
        public ImageView ivChat;

        public ViewHolder(View view) {
            super(view);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvUnreadCount = (TextView) view.findViewById(R.id.tvUnreadCount);
            ivChat = (ImageView) view.findViewById(R.id.iv_chat);
            llChat = (LinearLayout) view.findViewById(R.id.ll_chat);
            llDelete = (LinearLayout) view.findViewById(R.id.ll_delete);
        }
    }
}
