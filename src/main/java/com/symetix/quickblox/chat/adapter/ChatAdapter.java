/*
 * Renders the messages of one QuickBlox chat dialog as rows of a sticky-header list. For each
 * message it picks the outgoing or incoming half of a shared row layout and fills in the text, any
 * reply preview, attachments, the avatar and the sent time. getView drives each row: it sets which
 * side is visible, then fills the body, time and avatar, marks unread incoming messages as read,
 * and asks the pagination listener for older history when the first row is drawn. Headers group
 * rows by calendar day of dateSent, which is in seconds and is multiplied by 1000 for
 * milliseconds. A long press opens a bottom dialog with reply, forward, delete and share actions,
 * and tapping media opens a locally recorded file or downloads it first.
 */
package com.symetix.quickblox.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.symetix.R;
import com.symetix.database.LocalDataBase;
import com.symetix.event.ShareMessageEvent;
import com.symetix.helper.DownloadImpl;
import com.symetix.helper.VideoDownloader;
import com.symetix.interfaces.OnLongPressedListener;
import com.symetix.quickblox.chat.activity.ChatActivity;
import com.symetix.quickblox.chat.utils.chat.ChatHelper;
import com.symetix.quickblox.chat.utils.qb.PaginationHistoryListener;
import com.symetix.utility.CommonUtils;
import com.symetix.utility.ReplyMessage;
import com.symetix.utility.TimeUtils;
import com.quickblox.chat.QBRestChatService;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.core.helper.CollectionsUtil;
import com.quickblox.sample.core.utils.ResourceUtils;
import com.quickblox.users.model.QBUser;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.NoSuchElementException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * List adapter whose rows come from chatMessages. It also supplies date headers through
 * StickyListHeadersAdapter, so rows with equal header ids share a single header.
 */
public class ChatAdapter extends BaseListAdapter<QBChatMessage>
        implements StickyListHeadersAdapter {

    private static final String TAG = ChatAdapter.class.getSimpleName();
    /**
     * Must be set through setPaginationHistoryListener before row 0 is first rendered, because
     * downloadMore calls it with no null check.
     */
    private PaginationHistoryListener paginationListener;

    private final QBChatDialog chatDialog;

    private OnItemInfoExpandedListener onItemInfoExpandedListener;
    /**
     * Item count at the last pagination request, so that showing row 0 again asks for more only
     * after the count has changed. Example: with 20 rows, showing row 0 requests more and stores
     * 20; showing it again at 20 does nothing; once 40 rows are loaded, it requests again.
     */
    private int previousGetCount = 0;

    /**
     * The list given to the constructor. getView reads rows from it by position and the delete
     * handler removes from it.
     */
    private List<QBChatMessage> chatMessages;
    private OnLongPressedListener onLongPressedListener;
    private String mediaType="";
    private String otherUserImage = "";
    /**
     * Written by downloadAttachmentFile and read right after by the share handler. It keeps its
     * last value between shares.
     */
    private String photoType = "";

    /**
     * Holds the dialog for read receipts, the other participant's avatar URL for incoming rows,
     * and the listener that is told when Reply is chosen.
     */
    public ChatAdapter(Context context, QBChatDialog chatDialog, List<QBChatMessage> chatMessages,String otherUserImage, OnLongPressedListener onLongPressedListener) {
        super(context, chatMessages);
        this.chatMessages=chatMessages;
        this.chatDialog = chatDialog;
        this.otherUserImage = otherUserImage;
        this.onLongPressedListener = onLongPressedListener;
    }

    /**
     * Stores the callback in onItemInfoExpandedListener; no other method in the adapter reads that
     * field.
     */
    public void setOnItemInfoExpandedListener(OnItemInfoExpandedListener onItemInfoExpandedListener) {
        this.onItemInfoExpandedListener = onItemInfoExpandedListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row looks up its views. After that the ViewHolder stored as the
        // tag gives direct access.
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.row_chat, parent, false);

            holder.tvOtherUserName = (TextView) convertView.findViewById(R.id.tvOtherUserName);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.llUser = (LinearLayout) convertView.findViewById(R.id.llUser);
            holder.llOtherUser = (LinearLayout) convertView.findViewById(R.id.llOtherUser);
            holder.tvUserMessage = (TextView) convertView.findViewById(R.id.tvUserMessage);
            holder.tvOtherMsg = (TextView) convertView.findViewById(R.id.tvOtherMsg);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvOtherTime = (TextView) convertView.findViewById(R.id.tvOtherTime);
            holder.rlMImage = (RelativeLayout) convertView.findViewById(R.id.rlMImage);
            holder.rlMImageOtherUser = (RelativeLayout) convertView.findViewById(R.id.rlMImageOtherUser);
            holder.ivMImage = (ImageView) convertView.findViewById(R.id.ivMImage);
            holder.ivMImageOtherUser = (ImageView) convertView.findViewById(R.id.ivMImageOtherUser);
            holder.ivVideo = (ImageView) convertView.findViewById(R.id.ivVideo);
            holder.ivVideoOtherUser = (ImageView) convertView.findViewById(R.id.ivVideoOtherUser);
            holder.ivAudioPlayer=(ImageView)convertView.findViewById(R.id.ivAudioPlayer);
            holder.ivAudioPlayerOtherUser=(ImageView)convertView.findViewById(R.id.ivAudioPlayerOtherUser);
            holder.ivUserImage = (ImageView) convertView.findViewById(R.id.ivUserImage);
            holder.ivOtherUserImage = (ImageView) convertView.findViewById(R.id.ivOtherUserImage);
            holder.ivVideoPlayer=(ImageView)convertView.findViewById(R.id.ivVideoPlayer);
            holder.ivVideoPlayerOtherUser=(ImageView)convertView.findViewById(R.id.ivVideoPlayerOtherUser);
            holder.llAttachment=(LinearLayout)convertView.findViewById(R.id.llAttachment);
            holder.llAttachmentOtherUser=(LinearLayout)convertView.findViewById(R.id.llAttachmentOtherUser);
            holder.flUserVideo=(FrameLayout) convertView.findViewById(R.id.flUserVideo);
            holder.flUserVideoOtherUser=(FrameLayout) convertView.findViewById(R.id.flUserVideoOtherUser);
            holder.llReply=(LinearLayout)convertView.findViewById(R.id.llReply);
            holder.llReplyOtherUser=(LinearLayout)convertView.findViewById(R.id.llReplyOtherUser);
            holder.tvReplyUserName=(TextView)convertView.findViewById(R.id.tvReplyUserName);
            holder.tvReplyUserNameOtherUser=(TextView)convertView.findViewById(R.id.tvReplyUserNameOtherUser);
            holder.tvReplyMessage=(TextView)convertView.findViewById(R.id.tvReplyMessage);
            holder.tvReplyMessageOtherUser=(TextView)convertView.findViewById(R.id.tvReplyMessageOtherUser);
            holder.flUserVideoReply = (FrameLayout) convertView.findViewById(R.id.flUserVideoReply);
            holder.flUserVideoReplyOtherUser = (FrameLayout) convertView.findViewById(R.id.flUserVideoReplyOtherUser);
            holder.ivPlayVideoReply=(ImageView)convertView.findViewById(R.id.ivPlayVideoReply);
            holder.ivPlayVideoReplyOtherUser=(ImageView)convertView.findViewById(R.id.ivPlayVideoReplyOtherUser);
            holder.ivVideoReply = (ImageView) convertView.findViewById(R.id.ivVideoReply);
            holder.ivVideoReplyOtherUser = (ImageView) convertView.findViewById(R.id.ivVideoReplyOtherUser);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The position indexes chatMessages directly, so this list and getCount must stay in step.
        final QBChatMessage chatMessage = chatMessages.get(position);

        // Sets which half of the row is visible first. The following calls then fill only the
        // views of that half.
        setIncomingOrOutgoingMessageAttributes(holder, chatMessage);
        setMessageBody(holder,chatMessage);
        setMessageInfo(chatMessage,holder);
        setImage(holder,chatMessage);

        // Sends a read receipt only for messages from others whose read ids do not yet contain the
        // current user, so re-binding a row does not send another.
        if (isIncoming(chatMessage) && !isRead(chatMessage)) {
            readMessage(chatMessage);
        }
        // Only position 0 can trigger loading older history.
        downloadMore(position);

        // Returns false, so the long press on incoming rows is not consumed. The outgoing listener
        // below returns true.
        holder.llOtherUser.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                addShareDeleteDialog(chatMessage,position,false);
                return false;
            }
        });

        holder.llUser.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                addShareDeleteDialog(chatMessage,position,true);
                return true;
            }
        });


        // All six media views route to downloadAttachment. It looks only at the message's first
        // attachment, whatever view was tapped.
        holder.ivMImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAttachment(chatMessage);
            }
        });
        holder.ivMImageOtherUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAttachment(chatMessage);

            }
        });
        holder.ivAudioPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAttachment(chatMessage);
            }
        });
        holder.ivAudioPlayerOtherUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAttachment(chatMessage);
            }
        });
        holder.ivVideoPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadAttachment(chatMessage);
            }
        });
        holder.ivVideoPlayerOtherUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                downloadAttachment(chatMessage);
            }
        });
        return convertView;
    }

    /**
     * Asks for older messages when the top row is shown and the count differs from the last
     * request. Example: getCount 0 and previousGetCount 0 means no request.
     */
    private void downloadMore(int pos) {
        if (pos == 0 && getCount() != previousGetCount) {
            paginationListener.downloadMore();
            previousGetCount = getCount();
        }
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.view_chat_message_header, parent, false);
            holder.dateTextView = (TextView) convertView.findViewById(R.id.header_date_textview);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        QBChatMessage item = getItem(position);
        // dateSent is in seconds; TimeUtils takes milliseconds, hence the factor of 1000.
        holder.dateTextView.setText(TimeUtils.getDate(item.getDateSent() * 1000));

        LinearLayout.LayoutParams layoutParams =
                (LinearLayout.LayoutParams) holder.dateTextView.getLayoutParams();
        if (position == 0) {
            layoutParams.topMargin = ResourceUtils.getDimen(R.dimen.dp_30);
        } else {
            layoutParams.topMargin = 0;
        }
        holder.dateTextView.setLayoutParams(layoutParams);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        try {
            long dateSent = getItem(position).getDateSent();
            return TimeUtils.getDateAsHeaderId(dateSent * 1000);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return 0;
    }
    /**
     * Has two mirrored branches, one for incoming and one for outgoing messages. Each fills an
     * optional reply preview from message properties, then shows either attachments or the text
     * body.
     */
    private void setMessageBody(ViewHolder holder, QBChatMessage chatMessage) {
        if(isIncoming(chatMessage)) {
           holder.tvOtherUserName.setText(chatMessage.getProperties().get("senderUsername"));

            // An incoming message counts as a reply when its isReply property is "yes" or "1", in
            // any letter case. A missing or empty property means no reply.
            if (!TextUtils.isEmpty(chatMessage.getProperties().get("isReply")) &&
                    (chatMessage.getProperties().get("isReply").equalsIgnoreCase("yes")||chatMessage.getProperties().get("isReply").equalsIgnoreCase("1"))) {

                holder.llReplyOtherUser.setVisibility(View.VISIBLE);
                // Reply sender name and content fall back to "unknown" when absent or empty.
                String replyName = "unknown";
                if (TextUtils.isEmpty(chatMessage.getProperties().get("replySenderName"))) {
                    replyName = "unknown";
                } else {
                    replyName = chatMessage.getProperties().get("replySenderName");
                }
                holder.tvReplyUserNameOtherUser.setText(replyName);
                String message = "unknown";
                if (TextUtils.isEmpty(chatMessage.getProperties().get("replyMessageContent"))) {
                    message = "unknown";
                } else {
                    message = chatMessage.getProperties().get("replyMessageContent");
                }
                // Reply type defaults to text. A value matching none of text, audio, image or
                // video changes none of the reply preview views below.
                String type = "text";
                if (TextUtils.isEmpty(chatMessage.getProperties().get("replyMessageType"))) {
                    type = "text";
                } else {
                    type = chatMessage.getProperties().get("replyMessageType");
                }
                // Drawable padding is set to 10dp for the icon-bearing types. The text branch then
                // clears both the icon and the padding.
                holder.tvReplyMessageOtherUser.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.dp_10));

                if (type.equalsIgnoreCase("text")) {
                    holder.flUserVideoReplyOtherUser.setVisibility(View.GONE);
                    holder.tvReplyMessageOtherUser.setVisibility(View.VISIBLE);
                    holder.tvReplyMessageOtherUser.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.tvReplyMessageOtherUser.setText(message);
                    holder.tvReplyMessageOtherUser.setCompoundDrawablePadding(0);
                } else if (type.equalsIgnoreCase("audio")) {
                    holder.flUserVideoReplyOtherUser.setVisibility(View.GONE);
                    holder.tvReplyMessageOtherUser.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.music, 0, 0, 0);
                    holder.tvReplyMessageOtherUser.setText("audio");

                } else if (type.equalsIgnoreCase("image")) {
                    holder.flUserVideoReplyOtherUser.setVisibility(View.VISIBLE);
                    holder.ivPlayVideoReplyOtherUser.setVisibility(View.GONE);
                    holder.tvReplyMessageOtherUser.setCompoundDrawablesWithIntrinsicBounds(R.drawable.photo_camera, 0, 0, 0);
                    holder.tvReplyMessageOtherUser.setText("photo");

                    // For image replies, the content property holds the image URL. A blank value
                    // hides the preview instead of loading it.
                    if (message.trim().length() > 0) {
                        holder.ivVideoReplyOtherUser.setVisibility(View.VISIBLE);

                        try {
                            Glide.with(context).load(message.trim()).placeholder(R.mipmap.place_icon).into(holder.ivVideoReplyOtherUser);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        holder.ivVideoReplyOtherUser.setVisibility(View.GONE);
                    }


                } else if (type.equalsIgnoreCase("video")) {
                    holder.flUserVideoReplyOtherUser.setVisibility(View.VISIBLE);
                    holder.ivPlayVideoReplyOtherUser.setVisibility(View.VISIBLE);
                    holder.tvReplyMessageOtherUser.setText("video");
                    holder.tvReplyMessageOtherUser.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.video, 0, 0, 0);
                    if (message.trim().length() > 0) {
                        holder.ivVideoReplyOtherUser.setVisibility(View.VISIBLE);
                        // For video replies the thumbnail is built from the content URL by
                        // CommonUtils.
                        CommonUtils.getBitMapThumbnail(message.trim(),holder.ivVideoReplyOtherUser,context);
                    } else {
                        holder.ivVideoReplyOtherUser.setVisibility(View.GONE);
                    }
                }

            } else {
                holder.llReplyOtherUser.setVisibility(View.GONE);
            }

        // With any attachment, the text body is hidden. The image and attachment containers are
        // hidden first, and each attachment in the loop then sets visibility. A later attachment
        // can therefore change what an earlier one showed, and an attachment of an unknown type
        // leaves the containers hidden.
        if (chatMessage.getAttachments() != null && chatMessage.getAttachments().size() > 0) {
            holder.tvOtherMsg.setVisibility(View.GONE);
            holder.rlMImageOtherUser.setVisibility(View.GONE);
            holder.llAttachmentOtherUser.setVisibility(View.GONE);
            for (QBAttachment attachment : chatMessage.getAttachments()) {
                if (attachment.getType().equalsIgnoreCase("audio")) {
                    holder.llAttachmentOtherUser.setVisibility(View.VISIBLE);
                    holder.flUserVideoOtherUser.setVisibility(View.GONE);
                    holder.ivAudioPlayerOtherUser.setVisibility(View.VISIBLE);

                } else if (attachment.getType().equalsIgnoreCase("image")) {
                    // An image uses its own container and hides the audio/video strip.
                    holder.llAttachmentOtherUser.setVisibility(View.GONE);
                    holder.rlMImageOtherUser.setVisibility(View.VISIBLE);
                    // A null or blank URL hides the image view instead of loading.
                    if (attachment.getUrl() != null && attachment.getUrl().trim().length() > 0) {
                        holder.ivMImageOtherUser.setVisibility(View.VISIBLE);
                        try {
                            Glide.with(context).load(attachment.getUrl().trim()).placeholder(R.mipmap.place_icon).into(holder.ivMImageOtherUser);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    } else {
                        holder.ivMImageOtherUser.setVisibility(View.GONE);
                    }
                } else if (attachment.getType().equalsIgnoreCase("video")) {
                    // A video shows the strip with a play icon over a thumbnail, and the audio
                    // icon is hidden.
                    holder.llAttachmentOtherUser.setVisibility(View.VISIBLE);
                    holder.flUserVideoOtherUser.setVisibility(View.VISIBLE);
                    holder.ivAudioPlayerOtherUser.setVisibility(View.GONE);
                    holder.ivVideoPlayerOtherUser.setVisibility(View.VISIBLE);
                    holder.ivVideoPlayerOtherUser.setImageResource(R.mipmap.play_icon);
                    holder.ivVideoOtherUser.setVisibility(View.VISIBLE);
                    if (attachment.getUrl() != null && attachment.getUrl().trim().length() > 0) {
                        holder.ivVideoOtherUser.setVisibility(View.VISIBLE);
                        CommonUtils.getBitMapThumbnail(attachment.getUrl().trim(),holder.ivVideoOtherUser,context);
                    } else {
                        holder.ivVideoOtherUser.setVisibility(View.GONE);
                    }

                }
            }
        }else{
            // A message without attachments shows only its text. A null or empty body sets "" so a
            // recycled row drops its old text.
            holder.tvOtherMsg.setVisibility(View.VISIBLE);
            holder.llAttachmentOtherUser.setVisibility(View.GONE);
            holder.rlMImageOtherUser.setVisibility(View.GONE);
            if (chatMessage.getBody()!= null && chatMessage.getBody().length() > 0) {
                holder.tvOtherMsg.setText(chatMessage.getBody());
            }else{
                holder.tvOtherMsg.setText("");
            }

        }


        }else{

            // An outgoing message counts as a reply only when isReply equals "yes", ignoring case.
            // The value "1" is not matched on this side.
            if (!TextUtils.isEmpty(chatMessage.getProperties().get("isReply")) &&
                    chatMessage.getProperties().get("isReply").equalsIgnoreCase("yes")) {
                holder.llReply.setVisibility(View.VISIBLE);

                String replyName = "unknown";
                if (TextUtils.isEmpty(chatMessage.getProperties().get("replySenderName"))) {
                    replyName = "unknown";
                } else {
                    replyName = chatMessage.getProperties().get("replySenderName");
                }
                holder.tvReplyUserName.setText(replyName);
                String message = "unknown";
                if (TextUtils.isEmpty(chatMessage.getProperties().get("replyMessageContent"))) {
                    message = "unknown";
                } else {
                    message = chatMessage.getProperties().get("replyMessageContent");
                }
                String type = "text";
                if (TextUtils.isEmpty(chatMessage.getProperties().get("replyMessageType"))) {
                    type = "text";
                } else {
                    type = chatMessage.getProperties().get("replyMessageType");
                }
                // Same padding scheme as the incoming side: 10dp for icon types, cleared for text.
                holder.tvReplyMessage.setCompoundDrawablePadding((int) context.getResources().getDimension(R.dimen.dp_10));
                if (type.equalsIgnoreCase("text")) {
                    holder.flUserVideoReply.setVisibility(View.GONE);
                    holder.tvReplyMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.tvReplyMessage.setText(message);
                    holder.tvReplyMessage.setCompoundDrawablePadding(0);
                } else if (type.equalsIgnoreCase("audio")) {
                    holder.flUserVideoReply.setVisibility(View.GONE);
                    holder.tvReplyMessage.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.music, 0, 0, 0);
                    holder.tvReplyMessage.setText("audio");
                } else if (type.equalsIgnoreCase("image")) {
                    holder.flUserVideoReply.setVisibility(View.VISIBLE);
                    holder.ivPlayVideoReply.setVisibility(View.GONE);
                    holder.tvReplyMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.photo_camera, 0, 0, 0);
                    holder.tvReplyMessage.setText("photo");
                    if (message.trim().length() > 0) {
                        holder.ivVideoReply.setVisibility(View.VISIBLE);

                        try {
                            // asBitmap loads the reply image as a still bitmap.
                            Glide.with(context).load(message.trim()).asBitmap().placeholder(R.mipmap.place_icon).into(holder.ivVideoReply);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        holder.ivVideoReply.setVisibility(View.GONE);
                    }

                } else if (type.equalsIgnoreCase("video")) {
                    holder.flUserVideoReply.setVisibility(View.VISIBLE);
                    holder.ivPlayVideoReply.setVisibility(View.VISIBLE);
                    holder.tvReplyMessage.setText("video");
                    holder.tvReplyMessage.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.video, 0, 0, 0);
                    if (message.trim().length() > 0) {
                        holder.ivVideoReply.setVisibility(View.VISIBLE);

                        // The thumbnail is built from the untrimmed content, while the check above
                        // used the trimmed length.
                        CommonUtils.getBitMapThumbnail(message,holder.ivVideoReply,context);
                    } else {
                        holder.ivVideoReply.setVisibility(View.GONE);
                    }
                }

            } else {
                holder.llReply.setVisibility(View.GONE);
            }

            // The current user's display name comes from the saved preference "user_name", not
            // from the message.
            holder.tvUserName.setText(CommonUtils.getPreferencesString(context,"user_name"));

            if (chatMessage.getAttachments() != null && chatMessage.getAttachments().size() > 0) {

                holder.tvUserMessage.setVisibility(View.GONE);
                holder.rlMImage.setVisibility(View.GONE);
                // On the outgoing side the attachment strip starts visible. An image attachment
                // then hides it and shows the image container.
                holder.llAttachment.setVisibility(View.VISIBLE);

                for (QBAttachment attachment : chatMessage.getAttachments()) {
                    if (attachment.getType().equalsIgnoreCase("audio")) {
                        holder.llAttachment.setVisibility(View.VISIBLE);
                        holder.flUserVideo.setVisibility(View.GONE);
                        holder.ivAudioPlayer.setVisibility(View.VISIBLE);
                        holder.ivAudioPlayer.setImageResource(R.drawable.audio);

                    } else if (attachment.getType().equalsIgnoreCase("image")) {
                        // For an image, the audio icon is hidden and the video frame is shown next
                        // to the image container.
                        holder.llAttachment.setVisibility(View.GONE);
                        holder.rlMImage.setVisibility(View.VISIBLE);
                        holder.ivAudioPlayer.setVisibility(View.GONE);
                        holder.flUserVideo.setVisibility(View.VISIBLE);
                        if (attachment.getUrl() != null && attachment.getUrl().trim().length() > 0) {
                            holder.ivMImage.setVisibility(View.VISIBLE);
                            try {
                                 Glide.with(context).load(attachment.getUrl().trim()).asBitmap().placeholder(R.mipmap.place_icon).into(holder.ivMImage);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        } else {
                            holder.ivMImage.setVisibility(View.GONE);
                        }
                    } else if (attachment.getType().equalsIgnoreCase("video")) {
                        // A video shows the frame, a play icon and a thumbnail from the attachment
                        // URL. An empty URL hides the thumbnail.
                        holder.llAttachment.setVisibility(View.VISIBLE);
                        holder.flUserVideo.setVisibility(View.VISIBLE);
                        holder.ivAudioPlayer.setVisibility(View.GONE);
                        holder.ivVideoPlayer.setVisibility(View.VISIBLE);
                        holder.ivVideoPlayer.setImageResource(R.mipmap.play_icon);
                        holder.ivVideo.setVisibility(View.VISIBLE);
                        if (attachment.getUrl() != null && attachment.getUrl().trim().length() > 0) {
                            holder.ivVideo.setVisibility(View.VISIBLE);
                            CommonUtils.getBitMapThumbnail(attachment.getUrl(),holder.ivVideo,context);
                        } else {
                            holder.ivVideo.setVisibility(View.GONE);
                        }
                    }
                }
            }else{
                // With no attachments, only the text view is shown. A null or empty body becomes
                // "".
                holder.tvUserMessage.setVisibility(View.VISIBLE);
                holder.rlMImage.setVisibility(View.GONE);
                holder.llAttachment.setVisibility(View.GONE);

                if (chatMessage.getBody()!= null && chatMessage.getBody().length() > 0) {
                    holder.tvUserMessage.setText(chatMessage.getBody());
                }else{
                    holder.tvUserMessage.setText("");
                }

            }
        }

    }
    public void setPaginationHistoryListener(PaginationHistoryListener paginationHistoryListener) {
        this.paginationListener = paginationHistoryListener;
    }

    /**
     * Sets only the time view on the visible side. dateSent is in seconds and is converted to
     * milliseconds for formatting.
     */
    private void setMessageInfo(QBChatMessage chatMessage, ViewHolder holder) {

        if(isIncoming(chatMessage)) {
            holder.tvOtherTime.setText(TimeUtils.getTime(chatMessage.getDateSent() * 1000));
        } else {
            holder.tvTime.setText(TimeUtils.getTime(chatMessage.getDateSent() * 1000));
        }
    }
    /**
     * Incoming rows use the avatar URL given to the constructor. Outgoing rows use the saved
     * preference "user_image". An empty URL loads nothing, so the ImageView keeps what it showed
     * before; Picasso falls back to the placeholder while loading or on error.
     */
    private void setImage(ViewHolder holder, QBChatMessage chatMessage) {
        if(isIncoming(chatMessage)) {
            if (!TextUtils.isEmpty(otherUserImage)) {
                Picasso.with(context).load(otherUserImage)
                        .error(R.mipmap.user_placeholder)
                        .placeholder(R.mipmap.user_placeholder)
                        .into(holder.ivOtherUserImage);
            }
        } else {

            String userImageUrl = CommonUtils.getPreferencesString(context,"user_image");
            if (!TextUtils.isEmpty(userImageUrl)) {
                Picasso.with(context).load(userImageUrl)
                        .error(R.mipmap.user_placeholder)
                        .placeholder(R.mipmap.user_placeholder)
                        .into(holder.ivUserImage);
            }
        }
    }
    @SuppressLint("RtlHardcoded")
    private void setIncomingOrOutgoingMessageAttributes(ViewHolder holder, QBChatMessage chatMessage) {


        if(isIncoming(chatMessage)) {
            holder.llUser.setVisibility(View.GONE);
            holder.llOtherUser.setVisibility(View.VISIBLE);
        } else{
            holder.llUser.setVisibility(View.VISIBLE);
            holder.llOtherUser.setVisibility(View.GONE);
        }
    }

    /**
     * True only for a non-null, non-empty attachment collection.
     */
    private boolean hasAttachments(QBChatMessage chatMessage) {
        Collection<QBAttachment> attachments = chatMessage.getAttachments();
        return attachments != null && !attachments.isEmpty();
    }

    /**
     * A message counts as incoming when it has a sender id different from the current user's. A
     * null sender id counts as outgoing, so such messages render on the user's own side and never
     * get read receipts.
     */
    private boolean isIncoming(QBChatMessage chatMessage) {
        QBUser currentUser = ChatHelper.getCurrentUser();
        return chatMessage.getSenderId() != null
                && !chatMessage.getSenderId().equals(currentUser.getId());
    }

    /**
     * Read means the message's read ids contain the current user's id. Null or empty read ids mean
     * unread.
     */
    private boolean isRead(QBChatMessage chatMessage) {
        Integer currentUserId = ChatHelper.getCurrentUser().getId();
        return !CollectionsUtil.isEmpty(chatMessage.getReadIds())
                && chatMessage.getReadIds().contains(currentUserId);
    }

    /**
     * Sends the read receipt through the dialog. Connection and XMPP failures are only logged, and
     * rendering goes on.
     */
    private void readMessage(QBChatMessage chatMessage) {
        try {
            chatDialog.readMessage(chatMessage);
        } catch (XMPPException | SmackException.NotConnectedException e) {
            Log.w(TAG, e);
        }
    }
    /**
     * Opens the first attachment of the message. Its type selects the file extension and MIME
     * type: audio is mp3, image is jpg, video is mp4, and any other type leaves both empty. If the
     * local database has a file path for the message id, that file opens in a viewer; otherwise it
     * is downloaded first and opened when done.
     */
    private void downloadAttachment(final QBChatMessage message){
        try {
            String extension = "";
            String mediaMimetype = "";
            if(message.getAttachments()!=null) {
                // iterator().next() throws NoSuchElementException on an empty collection. The
                // outer catch turns that into a no-op.
                QBAttachment attachment = message.getAttachments().iterator().next();
                String mediaType = attachment.getType();

                if (mediaType.equalsIgnoreCase("audio")){
                    extension = "mp3";
                    mediaMimetype = "audio/mp3";
                    Log.e("Received video url ", attachment.getUrl());
                }else if (mediaType.equalsIgnoreCase("image")){
                    extension = "jpg";
                    mediaMimetype = "image/jpg";
                }else if (mediaType.equalsIgnoreCase("video")){
                    extension = "mp4";
                    mediaMimetype = "video/mp4";
                    Log.e("Received video url ", attachment.getUrl());
                }

                LocalDataBase localDataBase = new LocalDataBase(context);
                // The local database maps message ids to already downloaded files, so a second tap
                // opens the saved copy without downloading again.
                final String filePath = localDataBase.getFilePath(message.getId());

                if (filePath != null && filePath.length() > 0) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // The MIME type lets the system choose a matching viewer. When none can
                        // open the file, the catch shows a toast.
                        intent.setDataAndType(Uri.fromFile(new File(filePath)), mediaMimetype);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "No media found to open this file.", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    // The progress dialog is dismissed inside the isSuccess callback below.
                    CommonUtils.showProgressDialog(context);

                    // A final copy, because the anonymous callback can only capture final locals.
                    final String finalMediaMimetype = mediaMimetype;
                    final VideoDownloader videoDownloader = new VideoDownloader(context);
                    // The extension chosen above is passed to the downloader. The callback
                    // receives the saved path and opens it the same way as a cached file.
                    videoDownloader.downloadVideo(attachment.getUrl(), message, extension, new DownloadImpl() {
                        @Override
                        public void isSuccess(String filePath) {
                            System.out.println("Progress TestProgress Done " + filePath);

                            CommonUtils.disMissProgressDialog(context);
                            try {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setDataAndType(Uri.fromFile(new File(filePath)),
                                        finalMediaMimetype);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, "No media found to open this file.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

        } catch (NoSuchElementException nse) {
            nse.printStackTrace();
        }
    }
    /**
     * Sets the photoType field as a side effect: "audio", "photo", "video", or "" for any other
     * type. It returns the attachment's URL, and the share handler reads photoType right
     * after this call. When a local file is already recorded for the message, this also opens it
     * in a viewer. Only the first attachment is examined.
     */
    private String downloadAttachmentFile(final QBChatMessage message){
        try {
            String mediaMimetype = "";
            // Only the first attachment is examined. An empty collection throws
            // NoSuchElementException, which the outer catch turns into an empty return.
            if(message.getAttachments()!=null) {
                QBAttachment attachment = message.getAttachments().iterator().next();

                String mediaType = attachment.getType();

                if (mediaType.equalsIgnoreCase("audio")){
                    mediaMimetype = "audio/mp3";
                    photoType = "audio";
                    Log.e("Received video url ", attachment.getUrl());
                }else if (mediaType.equalsIgnoreCase("image")){
                    mediaMimetype = "image/jpg";
                    photoType = "photo";
                }else if (mediaType.equalsIgnoreCase("video")){
                    mediaMimetype = "video/mp4";
                    photoType = "video";
                    Log.e("Received video url ", attachment.getUrl());
                }else{
                    photoType = "";
                }
                // Looks up a saved file by message id, the same way downloadAttachment does.
                // Unlike that method, it never starts a download.
                LocalDataBase localDataBase = new LocalDataBase(context);
                final String filePath = localDataBase.getFilePath(message.getId());
                System.out.println("Chatlist Size "+filePath.length());

                if (filePath != null && filePath.length() > 0) {
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(new File(filePath)), mediaMimetype);
                        context.startActivity(intent);


                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, "No media found to open this file.", Toast.LENGTH_SHORT).show();

                    }
                }

                // The attachment URL is returned whether or not a local file was opened. The value
                // "" is returned only when there are no attachments or the iterator throws.
                return attachment.getUrl();
            }

        } catch (NoSuchElementException nse) {
            nse.printStackTrace();
        }
        return "";
    }
    /**
     * Holds the header's date view so recycled headers skip the view lookup.
     */
    private static class HeaderViewHolder {
        public TextView dateTextView;
    }
    /**
     * Caches every view of a row after one lookup. Each view exists in a pair: the plain name
     * belongs to the user's own side and the OtherUser suffix to the incoming side.
     */
    private static class ViewHolder {
        TextView tvUserName, tvOtherUserName, tvUserMessage, tvOtherMsg, tvTime, tvOtherTime;
        LinearLayout llUser, llOtherUser,llAttachment,llAttachmentOtherUser,llReply,llReplyOtherUser;
        FrameLayout flUserVideo,flUserVideoOtherUser,flUserVideoReply,flUserVideoReplyOtherUser;
        RelativeLayout rlMImage, rlMImageOtherUser;
        ImageView ivMImage, ivMImageOtherUser, ivVideo, ivVideoOtherUser,ivAudioPlayer,ivAudioPlayerOtherUser,ivUserImage, ivOtherUserImage,ivVideoPlayer,ivVideoPlayerOtherUser,
                ivPlayVideoReply,ivPlayVideoReplyOtherUser,ivVideoReply,ivVideoReplyOtherUser;
        TextView tvReplyUserName,tvReplyUserNameOtherUser,tvReplyMessage,tvReplyMessageOtherUser;
    }


    /**
     * Callback that receives the position of a row.
     */
    public interface OnItemInfoExpandedListener {
        void onItemInfoExpanded(int position);
    }
    /**
     * Shows a full-width bottom dialog with row actions. Share appears only when the message has
     * attachments, and Reply only for messages from others; Forward and Delete appear for both.
     * Each action dismisses the dialog first.
     */
    private void addShareDeleteDialog(final QBChatMessage chatMessage, final int position, boolean isOwnMessage) {
        LayoutInflater li = LayoutInflater.from(context);
        final Dialog alertDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        alertDialog.setCanceledOnTouchOutside(true);
        // Full width, content height, pinned to the bottom, with the window behind dimmed to 0.75.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        alertDialog.getWindow().setGravity(Gravity.BOTTOM);
        alertDialog.getWindow().getAttributes().dimAmount = 0.75f;
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Android requires a window feature to be requested before content is set, so this call
        // must stay ahead of setContentView.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View promptsView = li.inflate(
                R.layout.dialog_chat_option, null);
        alertDialog.setContentView(promptsView);
        alertDialog.show();

        TextView tvReply = (TextView) alertDialog.findViewById(R.id.tvReply);
        View    viewReply = alertDialog.findViewById(R.id.viewReply);
        TextView tvForward = (TextView) alertDialog.findViewById(R.id.tvForward);
        View    viewForward = alertDialog.findViewById(R.id.viewForward);

        TextView textViewDelete = (TextView) alertDialog.findViewById(R.id.tvDelete);
        TextView tvShare = (TextView) alertDialog.findViewById(R.id.tvShare);
        TextView tvCancel = (TextView) alertDialog.findViewById(R.id.tvCancel);

        if (chatMessage.getAttachments() != null && chatMessage.getAttachments().size() > 0) {
           tvShare.setVisibility(View.VISIBLE);
        }else{
            tvShare.setVisibility(View.GONE);
        }

        // isOwnMessage is true when the long press came from llUser, the outgoing half.
        if(isOwnMessage){
            tvReply.setVisibility(View.GONE);
            viewReply.setVisibility(View.GONE);
            tvForward.setVisibility(View.VISIBLE);
            viewForward.setVisibility(View.VISIBLE);

        }else {
            tvReply.setVisibility(View.VISIBLE);
            viewReply.setVisibility(View.VISIBLE);
            tvForward.setVisibility(View.VISIBLE);
            viewForward.setVisibility(View.VISIBLE);

        }

        // Stores the message in the shared ReplyMessage singleton with forward off. The listener
        // then lets the screen start composing a reply to it.
        tvReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                ReplyMessage replyMessage = ReplyMessage.getInstance();
                replyMessage.setQbChatMessage(chatMessage);
                replyMessage.setForward(false);
                onLongPressedListener.onLongPressed();
            }
        });
        // Marks the singleton message as a forward and finishes the hosting screen. This cast
        // requires that the adapter's context be a ChatActivity.
        tvForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                ReplyMessage replyMessage = ReplyMessage.getInstance();
                replyMessage.setQbChatMessage(chatMessage);
                replyMessage.setForward(true);
                ((ChatActivity)context).finish();

            }
        });
        // Deletes this single message on the server with onlyForMe set to false.
        textViewDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                final HashSet<String> chatMessagesIds = new HashSet<String>() {
                    {
                        add(chatMessage.getId());
                    }

                };
                boolean onlyForMe = false;

                // On success, the row at the position captured when the dialog opened is removed
                // and the list redraws. On error nothing changes.
                QBRestChatService.deleteMessages(chatMessagesIds, onlyForMe)
                        .performAsync(new QBEntityCallback<Void>() {
                            @Override
                            public void onSuccess(Void aVoid, Bundle bundle) {
                                // Remove Message from List
                                chatMessages.remove(position);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onError(QBResponseException e) {

                            }
                        });
            }
        });

        // Builds a ShareMessageEvent from the message's media URL, its text and a media-type
        // label, then posts it on the default EventBus.
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                String urlString = "";
                boolean mediaAvailable = false;
                if (chatMessage.getAttachments() != null && chatMessage.getAttachments().size() > 0) {
                    for (QBAttachment attachment : chatMessage.getAttachments()) {
                        attachment.getUrl().trim();
                        // Called once per attachment, but it always examines the first one. Each
                        // call may also open an already saved file in a viewer and sets photoType
                        // as a side effect. urlString and mediaAvailable end up holding the result
                        // of the last call.
                        urlString = downloadAttachmentFile(chatMessage);
                        mediaAvailable = !TextUtils.isEmpty(urlString);
                    }
                }
                String imageText = "";

                // A null body or the literal text "null", in any case, is shared as empty text.
                if (chatMessage.getBody() != null &&
                        !chatMessage.getBody().equalsIgnoreCase("null")) {
                    imageText = chatMessage.getBody();
                }
                // Passes the dialog id, a fixed true flag, the text, whether a URL was found, the
                // URL, and the photoType label set during the loop.
                EventBus.getDefault().post(new ShareMessageEvent(chatMessage.getDialogId(),
                        true, imageText, mediaAvailable, urlString,photoType));

            }
        });
        // Cancel only closes the dialog.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }
}
