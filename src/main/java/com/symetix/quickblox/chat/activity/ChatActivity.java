/*
 * Runs the chat screen for one QuickBlox dialog, which arrives as a Serializable intent extra
 * under "dialog". On create it starts a chat login, binds the dialog and a message listener, and
 * then either joins a group or loads a private dialog's users before paging history into a
 * ChatAdapter. Text, forwarded and shared messages go out through sendChatMessage. Camera,
 * gallery, video and audio picks come back through onActivityResult, are uploaded as attachments,
 * and are then sent the same way. After each send, sendPushService posts a notification request to
 * the app server. The dialog, the adapter, the paging offset, the buffer of early messages and the
 * ReplyMessage singleton are shared by all of these paths.
 */
package com.symetix.quickblox.chat.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ipaulpro.afilechooser.utils.FileUtils;
import com.symetix.R;
import com.symetix.activity.GroupListActivity;
import com.symetix.async.ServiceAsync;
import com.symetix.async.ServiceStatus;
import com.symetix.database.LocalDataBase;
import com.symetix.event.NotifyInvalidKey;
import com.symetix.imageutils.CropImage;
import com.symetix.imageutils.TakePictureUtils;
import com.symetix.interfaces.OnLongPressedListener;
import com.symetix.model.PushMessageInfo;
import com.symetix.quickblox.chat.adapter.ChatAdapter;
import com.symetix.quickblox.chat.utils.chat.ChatHelper;
import com.symetix.quickblox.chat.utils.qb.PaginationHistoryListener;
import com.symetix.quickblox.chat.utils.qb.QbDialogHolder;
import com.symetix.quickblox.chat.utils.qb.VerboseQbChatConnectionListener;
import com.symetix.utility.AudioRecorder;
import com.symetix.utility.CommonUtils;
import com.symetix.utility.ReplyMessage;
import com.symetix.utility.TimeUtils;
import com.symetix.webservices.JsonResponse;
import com.symetix.webservices.RequestURL;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBIncomingMessagesManager;
import com.quickblox.chat.exception.QBChatException;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBChatDialogMessageSentListener;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.content.QBContent;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.sample.core.utils.SharedPrefsHelper;
import com.quickblox.sample.core.utils.Toaster;
import com.quickblox.users.model.QBUser;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Implements View.OnClickListener so one onClick switch serves send, attach, group info and
 * reply-cancel. Implements OnLongPressedListener so the adapter can ask the screen to redraw the
 * reply bar after a long press.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener, OnLongPressedListener {

    public static final String EXTRA_MARK_READ = "";
    private static final String TAG = ChatActivity.class.getSimpleName();
    /**
     * sendChatMessage sets this property to "1" on every outgoing message, forwards included;
     * QuickBlox keeps a message in the dialog's server history when it is set.
     */
    private static final String PROPERTY_SAVE_TO_HISTORY = "save_to_history";
    /**
     * Request code for GroupListActivity, started from the group info icon.
     */
    private static final int REQUEST_CODE_SELECT_PEOPLE = 752;
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
    /**
     * Item IDs, not request codes: they pick the branch of the switch in sendChatMessage, plain
     * body versus upload-then-send.
     */
    private static final int TYPE_SEND_MESSAGE = 2001;
    private static final int TYPE_SEND_ATTACHMENT = 2004;
    /**
     * Static, so it is shared by every instance: set true in onResume and back to false only in
     * onDestroy, not in onPause.
     */
    public static boolean isFront = false;
    /**
     * Request codes for the system video capture result and the AudioRecorder result in
     * onActivityResult.
     */
    private final int REQUEST_VIDEO_CAPTURE = 7;
    private final int AUDIO_UPLOAD = 488;
    private StickyListHeadersListView messagesListView;
    private EditText etChat;
    private TextView tvSend, tvHeader, tvBack;
    private ImageView ivGroupInfo;
    private Context mContext;
    private QBChatDialog qbChatDialog;
    private ChatAdapter chatAdapter;
    private SharedPrefsHelper sharedPrefsHelper;
    /**
     * Holds incoming messages that arrive before chatAdapter exists; the first successful history
     * load adds them to the new adapter.
     */
    private ArrayList<QBChatMessage> unShownMessages;
    /**
     * Starts empty, so onCreate falls back to the dialog's name for the header.
     */
    private String headerName = "";
    /**
     * Set from the dialog's recipient id in initChat and used by sendPushService as receiver id; a
     * value of -1 is sent as an empty string.
     */
    private int opponentID;
    /**
     * Registered with ChatHelper in onResume and removed in onPause, so reconnection handling only
     * runs while the screen is in the foreground.
     */
    private ConnectionListener chatConnectionListener;
    private boolean isRunForCall;
    /**
     * Created on the first send that reaches the sending branch, and attached to the dialog once;
     * later sends reuse it.
     */
    private QBChatDialogMessageSentListener messageSentListener;
    private TextView tvAttach;

    /**
     * File handed to the audio recorder as its output; getAudioTemp replaces it on every
     * recording.
     */
    private File mFileAudioTemp;
    public static final int PICK_GALLERY = 6001;

    /**
     * Base name without extension for the current camera capture; the camera, copy and crop steps
     * all rebuild the file as this name plus ".jpg" in the external "temp" folder.
     */
    private String imageName;
    private ImageView ivCrossIcon;
    private RelativeLayout rlReply;
    private TextView tvReplyUserName;
    private TextView tvReplyMessage;
    private String dialogType = "";
    private String otherUserImage;
    private ImageView ivAttachedImage;
    QBIncomingMessagesManager incomingMessagesManager;
    private static final int AUDIO_STORAGE_PERMISSION_REQUEST_CODE = 3;
    private static final int AUDIO_GALLERY_REQUEST_CODE = 4;

    /**
     * JPEG bytes (quality 100) of the last cropped image, filled in onActivityResult.
     */
    private byte[] byteArrayImage;
    /**
     * Local path of the file being sent. The upload callback reads this field when the upload
     * finishes, not when it starts, and records it in LocalDataBase.
     */
    private String path;
    private String openFrom = "";


    private ChatMessageListener chatMessageListener;
    /**
     * loadChatHistory shows and hides the progress dialog only while this is true.
     */
    private boolean isFirstLoad;
    /**
     * Offset into the dialog history for the next page. It is advanced by one page right after
     * each request is started, rolled back by one page on error, and reset to 0 on reconnection.
     */
    private int skipPagination = 0;
    private int loadCount = 0;
    /**
     * Push category that the upload callback sets before sendPushService runs: 1 image, 2 video, 3
     * audio; text sends pass 0 directly.
     */
    int type;

    /**
     * Order matters here: views and listeners first, then the login attempt, then the dialog from
     * the intent, the header, chat binding and message listener, the initial load in initChat, and
     * last any pending forward or share.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        mContext = this;
        if (Build.VERSION.SDK_INT >= 9) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            if (Build.VERSION.SDK_INT >= 18)
                builder.detectFileUriExposure();

        }

        // Must run before fontStyleControl and setListeners, which dereference the views it looks
        // up.
        getIds();
        fontStyleControl();

        setListeners();

        sharedPrefsHelper = SharedPrefsHelper.getInstance();

        // The login is asynchronous and its callbacks do nothing, so the rest of onCreate goes
        // ahead without waiting for it.
        loginToChatOnOpen();

        // "otherUserImage1" is only passed on to ChatAdapter when the first history page is shown.
        if (getIntent().getExtras() != null) {
            qbChatDialog = (QBChatDialog) getIntent().getSerializableExtra("dialog");
            otherUserImage = getIntent().getExtras().getString("otherUserImage1");
        }


        tvHeader.setVisibility(View.VISIBLE);

        if (headerName == null || headerName.length() == 0) {
            headerName = qbChatDialog.getName();
            tvHeader.setText(headerName);
        } else {
            tvHeader.setText(headerName);
        }

        // Maps the dialog type to a label; PUBLIC_GROUP and any other type get the empty label.
        if (qbChatDialog.getType() == QBDialogType.GROUP) {
            dialogType = "GROUP";
        } else if (qbChatDialog.getType() == QBDialogType.PRIVATE) {
            dialogType = "PRIVATE";
        } else {
            dialogType = "";
        }

        isFirstLoad = true;


        try {
            // Binds the dialog to the chat service; adding listeners and calling sendMessage
            // depend on this. A failure is only logged.
            qbChatDialog.initForChat(QBChatService.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Routes every incoming message of this dialog to showMessage, which shows it or buffers
        // it.
        chatMessageListener = new ChatMessageListener();

        try {
            qbChatDialog.addMessageListener(chatMessageListener);
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Creates the connection listener before onResume registers it; initChat then starts the
        // group join or the user load.
        initChatConnectionListener();
        initChat();


        // A forward is pending when the ReplyMessage singleton holds a message with isForward set.
        // The same message object is handed to sendChatMessage, which sends it in place of a new
        // one.
        if (ReplyMessage.getInstance().getQbChatMessage() != null && ReplyMessage.getInstance().isForward()) {
            QBChatMessage replyQBMessage = ReplyMessage.getInstance().getQbChatMessage();

            String message_type = "text";
            // message_type ends up as the type of the last attachment in iteration order; with no
            // attachments it stays "text". Example: a message with one image attachment gives
            // "image".
            if (replyQBMessage.getAttachments().size() > 0) {
                for (QBAttachment attachment : replyQBMessage.getAttachments()) {
                    message_type = attachment.getType();
                }
            }

            // A group dialog whose join (started by initChat) hasn't finished gets the forward once
            // a join succeeds.
            if (QBDialogType.PRIVATE.equals(qbChatDialog.getType()) || qbChatDialog.isJoined()) {
                sendChatMessage(replyQBMessage.getBody(), TYPE_SEND_MESSAGE, message_type, replyQBMessage);
            } else {
                final String forwardType = message_type;
                // onError is empty, so if the join fails the forward is not sent.
                ChatHelper.getInstance().join(qbChatDialog, new QBEntityCallback<Void>() {
                    @Override
                    public void onSuccess(Void result, Bundle b) {
                        sendChatMessage(replyQBMessage.getBody(), TYPE_SEND_MESSAGE, forwardType, replyQBMessage);
                    }

                    @Override
                    public void onError(QBResponseException e) {

                    }
                });
            }
        }

        // A share picked in the recent chats (RecentChatListAdapter) is sent once on open.
        if (!getIntent().getBooleanExtra("is_already_shared", false)) {
            // The text share is checked first; a media share is used only when no text share is
            // present.
            if (!TextUtils.isEmpty(getIntent().getStringExtra("is_from_share"))) {
                sendChatMessage(getIntent().getStringExtra("is_from_share"), TYPE_SEND_MESSAGE, "text", null);
            } else if (!TextUtils.isEmpty(getIntent().getStringExtra("is_from_share_media"))) {
                // The shared file is already uploaded: a message with its URL goes as a forward.
                String mediaType = getIntent().getStringExtra("media_type");
                // "photo" is renamed to "image", the type the rest of this screen uses for
                // pictures; any other media type, such as "video", is used as given.
                QBAttachment sharedAttachment = new QBAttachment("photo".equals(mediaType) ? "image" : mediaType);
                sharedAttachment.setUrl(getIntent().getStringExtra("is_from_share_media"));
                QBChatMessage sharedMessage = new QBChatMessage();
                sharedMessage.addAttachment(sharedAttachment);
                // The body is empty, and because a forward message is passed, sendChatMessage
                // sends sharedMessage with its URL-only attachment and skips the upload branch.
                sendChatMessage("", TYPE_SEND_MESSAGE, sharedAttachment.getType(), sharedMessage);
            }
        }

    }


    /**
     * Saves only the dialog id, not the dialog itself, so a restore has to find the dialog again
     * in QbDialogHolder.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        if (qbChatDialog != null) {
            outState.putString("dialog", qbChatDialog.getDialogId());
        }
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only fills the field if onCreate left it null; the lookup returns whatever
        // QbDialogHolder holds for that id.
        if (qbChatDialog == null) {
            qbChatDialog = QbDialogHolder.getInstance().getChatDialogById(savedInstanceState.getString("dialog"));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatHelper.getInstance().addConnectionListener(chatConnectionListener);
        isFront = true;
        // The "isChating" preference stays true from here until onDestroy writes false.
        CommonUtils.savePreferencesBoolean(mContext, "isChating", true);
        // Redraws the reply bar on every return to the screen, so a reply chosen while away shows
        // up.
        if (ReplyMessage.getInstance() != null) {
            checkIsReplyAvailable();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        ChatHelper.getInstance().removeConnectionListener(chatConnectionListener);
    }

    /**
     * releaseChat removes the message listener and calls finish; sendDialogId then puts the dialog
     * id into a RESULT_OK intent before the default back handling.
     */
    @Override
    public void onBackPressed() {
        releaseChat();
        sendDialogId();
        super.onBackPressed();
    }

    /**
     * Looks up every view this screen uses.
     */
    private void getIds() {

        etChat = (EditText) findViewById(R.id.etChat);
        tvSend = (TextView) findViewById(R.id.tvSend);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvBack = (TextView) findViewById(R.id.tvBack);
        ivGroupInfo = (ImageView) findViewById(R.id.ivGroupInfo);
        messagesListView = (StickyListHeadersListView) findViewById(R.id.list_chat_messages);


        // The attach button is the view with id tvNext, so onClick handles attach under
        // R.id.tvNext.
        tvAttach = (TextView) findViewById(R.id.tvNext);
        tvAttach.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.pin, 0);
        tvHeader = (TextView) findViewById(R.id.tvHeader);
        tvAttach.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.pin, 0);


        tvHeader.setVisibility(View.VISIBLE);
        ivGroupInfo.setVisibility(View.VISIBLE);


        rlReply = (RelativeLayout) findViewById(R.id.rlReply);
        tvReplyUserName = (TextView) findViewById(R.id.tvReplyUserName);
        tvReplyMessage = (TextView) findViewById(R.id.tvReplyMessage);
        ivCrossIcon = (ImageView) findViewById(R.id.ivCrossIcon);
        ivAttachedImage = (ImageView) findViewById(R.id.ivAttachedImage);

    }


    private void fontStyleControl() {
        etChat.setTypeface(CommonUtils.setFontRegularText(this));
        tvSend.setTypeface(CommonUtils.setFontRegularText(this));
        tvAttach.setTypeface(CommonUtils.setFontRegularText(this));

    }

    /**
     * Makes this activity the click handler for the cross icon, send, back, group info and attach
     * views.
     */
    private void setListeners() {
        ivCrossIcon.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        tvBack.setOnClickListener(this);
        ivGroupInfo.setOnClickListener(this);
        tvAttach.setOnClickListener(this);


        tvBack.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.back_icon, 0, 0, 0);
        // Replaces the listener set above, so tvBack clicks never reach onClick. This path only
        // finishes; onDestroy removes the message listener, and no result is set.
        tvBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Dispatches on the clicked view's id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.tvSend:
                // The text is trimmed, and a blank message is ignored. The input is cleared only
                // after a successful send inside sendChatMessage.
                String strMessage = etChat.getText().toString().trim();
                if (!TextUtils.isEmpty(strMessage)) {
                    sendChatMessage(strMessage, TYPE_SEND_MESSAGE, "text", null);

                }
                break;

            case R.id.tvNext:
                marshmellow();
                break;


            case R.id.ivGroupInfo:
                GroupListActivity.startForResult(ChatActivity.this, REQUEST_CODE_SELECT_PEOPLE, qbChatDialog);

                break;
            case R.id.ivCrossIcon:
                // Clearing the singleton makes the next send carry isReply "no", and also hides
                // the bar on later calls to checkIsReplyAvailable.
                ReplyMessage.getInstance().setQbChatMessage(null);
                rlReply.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Below API 23 the media dialog opens at once. From API 23 on, each missing permission is
     * requested on its own, and the dialog opens only on a tap where both are already granted.
     * Example: camera granted and storage not leaves i at 1, so storage is requested and no dialog
     * opens.
     */
    @TargetApi(23)
    private void marshmellow() {
        if (Build.VERSION.SDK_INT < 23) {
            addPhotoDialog();
        } else {
            String[] permission =
                    {android.Manifest.permission.CAMERA,
                            Manifest.permission.READ_EXTERNAL_STORAGE};
            int i = 0;

            for (int j = 0; j < permission.length; j++) {
                if (checkSelfPermission(permission[j]) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{permission[j]},
                            REQUEST_CODE_ASK_PERMISSIONS);
                } else i = i + 1;
            }
            if (i == 2) {
                addPhotoDialog();
            }
        }


    }


    /**
     * Fills the reply bar from the ReplyMessage singleton, or hides the bar when it is empty. In a
     * group the shown sender is the message's "senderUsername" property; in a private dialog it is
     * the dialog name.
     */
    private void checkIsReplyAvailable() {
        if (ReplyMessage.getInstance().getQbChatMessage() != null) {
            rlReply.setVisibility(View.VISIBLE);

            QBChatMessage replyQBMessage = ReplyMessage.getInstance().getQbChatMessage();
            if (qbChatDialog.getType().equals(QBDialogType.GROUP)) {
                tvReplyUserName.setText(replyQBMessage.getProperties().get("senderUsername"));
            } else {
                tvReplyUserName.setText(qbChatDialog.getName());
            }
            if (replyQBMessage.getAttachments() != null && replyQBMessage.getAttachments().size() > 0) {
                // Each attachment overwrites the bar, so the last attachment decides. Types other
                // than audio, image and video leave the text and icon as they were.
                for (QBAttachment attachment : replyQBMessage.getAttachments()) {
                    if (attachment.getType().equalsIgnoreCase("audio")) {
                        tvReplyMessage.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.music, 0, 0, 0);
                        tvReplyMessage.setText("audio");
                        ivAttachedImage.setVisibility(View.GONE);
                    } else if (attachment.getType().equalsIgnoreCase("image")) {
                        tvReplyMessage.setCompoundDrawablesWithIntrinsicBounds(R.drawable.photo_camera, 0, 0, 0);
                        tvReplyMessage.setText("photo");
                        ivAttachedImage.setVisibility(View.VISIBLE);
                        // Converts the dp_50 dimension to pixels and loads a square thumbnail of
                        // that size, with a placeholder shown until the load completes.
                        int sizeThumb = (int) mContext.getResources().getDimension(R.dimen.dp_50);
                        Picasso.with(mContext).load(attachment.getUrl()).placeholder(R.mipmap.place_icon).resize(sizeThumb, sizeThumb).into(ivAttachedImage);
                    } else if (attachment.getType().equalsIgnoreCase("video")) {
                        tvReplyMessage.setText("video");
                        tvReplyMessage.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.video, 0, 0, 0);
                        ivAttachedImage.setVisibility(View.VISIBLE);
                        int sizeThumb = (int) mContext.getResources().getDimension(R.dimen.dp_50);
                        Picasso.with(mContext).load(attachment.getUrl()).placeholder(R.mipmap.place_icon).resize(sizeThumb, sizeThumb).into(ivAttachedImage);
                    }

                }
            } else {
                ivAttachedImage.setVisibility(View.GONE);
                tvReplyMessage.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (replyQBMessage.getBody() != null && replyQBMessage.getBody().length() > 0) {
                    tvReplyMessage.setText(replyQBMessage.getBody());
                } else {
                    tvReplyMessage.setText("");
                }
            }
        } else {
            rlReply.setVisibility(View.GONE);
        }
    }


    /**
     * Shows a translucent bottom sheet with camera, gallery, audio, video and cancel options. Each
     * option dismisses the sheet before starting its action.
     */
    private void addPhotoDialog() {


        final LayoutInflater inflater = LayoutInflater.from(this);

        final Dialog mDialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mDialog.getWindow().setGravity(Gravity.BOTTOM);
        // Together with FLAG_DIM_BEHIND, dims the screen behind the sheet to 75 percent.
        mDialog.getWindow().getAttributes().dimAmount = (float) 0.75;
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(inflater.inflate(R.layout.dialog_media_option, null));
        mDialog.show();

        TextView tvCamera = (TextView) mDialog.findViewById(R.id.tvCamera);
        TextView tvGallery = (TextView) mDialog.findViewById(R.id.tvGallery);
        TextView tvAudio = (TextView) mDialog.findViewById(R.id.tvAudio);
        TextView tvVideo = (TextView) mDialog.findViewById(R.id.tvVideo);
        TextView tvCancel = (TextView) mDialog.findViewById(R.id.tvCancel);


        tvCamera.setOnClickListener(new View.OnClickListener() {

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The timestamp gives each capture its own file name, which the later crop step
                // reuses.
                imageName = "picture_" + System.currentTimeMillis();
                takePicture(ChatActivity.this, imageName);

            }
        });

        tvGallery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                openGallery();
            }
        });


        tvAudio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                checkSDKVersionForAudioRecordPermission();

            }
        });

        tvVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                captureVideo();

            }
        });


        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();


            }
        });


    }

    /**
     * Both permissions are needed because the recorder writes to a temp file that getAudioTemp may
     * place on external storage.
     */
    private void checkSDKVersionForAudioRecordPermission() {
        // Runtime permissions are needed from Marshmallow on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Check for audio record permission
            if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                recordAudio();
            } else {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        AUDIO_STORAGE_PERMISSION_REQUEST_CODE);
            }
        } else {
            recordAudio();
        }
    }

    /**
     * The camera app returns a content URI in the result data; onActivityResult resolves it to a
     * file path under REQUEST_VIDEO_CAPTURE.
     */
    public void captureVideo() {
        Intent videoCapture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        startActivityForResult(videoCapture, REQUEST_VIDEO_CAPTURE);
    }

    /**
     * Passes the temp file to AudioRecorder as EXTRA_OUTPUT and waits for AUDIO_UPLOAD. The result
     * handler takes the file path from the returned URI, not from this field.
     */
    private void recordAudio() {

        Intent audioRecorderScreen = new Intent(this, AudioRecorder.class);
        File audioFile = getAudioTemp();
        Uri singleUri = Uri.fromFile(audioFile);
        audioRecorderScreen.putExtra(MediaStore.EXTRA_OUTPUT, singleUri);
        startActivityForResult(audioRecorderScreen, AUDIO_UPLOAD);
        overridePendingTransition(R.anim.appear, R.anim.appear);
    }


    /**
     * Whatever comes back is classified by substrings of the returned URI in the PICK_GALLERY
     * branch of onActivityResult.
     */
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/* audio/* video/*");
        startActivityForResult(intent, PICK_GALLERY);
    }


    /**
     * Uses a folder under the external storage root when it is mounted, creating the folder if
     * needed, and otherwise the app's internal files folder. The name is fixed, so each recording
     * replaces the previous one.
     */
    private File getAudioTemp() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            System.out.println("Media Mounted ");
            mFileAudioTemp = new File(Environment.getExternalStorageDirectory() + "/Qwhoo", "temp.mp4");
            mFileAudioTemp.getParentFile().mkdirs();
            System.out.println("if mFileTemp : " + mFileAudioTemp);
        } else {
            mFileAudioTemp = new File(getFilesDir(), "temp.mp4");
            System.out.println("media not mounted");
            System.out.println("else mFileTemp : " + mFileAudioTemp);
        }
        return mFileAudioTemp;
    }


    /**
     * EXTRA_OUTPUT makes the camera write the full image to name.jpg in the external "temp"
     * folder. Request code 1 then starts the crop on that same file. With no camera app,
     * ActivityNotFoundException is caught and nothing happens.
     */
    private void takePicture(Activity context, String name) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(context.getExternalFilesDir("temp"), name + ".jpg")));
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks CropImage for a 1:1 crop scaled to 200 by 200 pixels; request code 3 returns the
     * cropped file's path under "image-path".
     */
    private void startCropImage(Activity context, String name) {
        Intent intent = new Intent(context, CropImage.class);
        intent.putExtra("image-path", new File(context.getExternalFilesDir("temp"), name).getPath());
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);

        startActivityForResult(intent, 3);
    }

    /**
     * After a reconnection, history paging starts again from offset 0. For a GROUP dialog the
     * adapter is also dropped and the room is joined again on the UI thread, so the join leads to
     * a fresh adapter built from the first page. PRIVATE dialogs, and types without a case, keep
     * their current list.
     */
    private void initChatConnectionListener() {
        chatConnectionListener = new VerboseQbChatConnectionListener(etChat) {
            @Override
            public void reconnectionSuccessful() {
                super.reconnectionSuccessful();
                skipPagination = 0;
                switch (qbChatDialog.getType()) {
                    case GROUP:

                        chatAdapter = null;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                joinGroupChat();
                            }
                        });

                        break;
                    case PRIVATE:
                        break;
                }
            }
        };
    }


    /**
     * A successful join leads to loadDialogUsers and then loadChatHistory. A failed join is
     * ignored, so no history loads.
     */
    private void joinGroupChat() {
        ChatHelper.getInstance().join(qbChatDialog, new QBEntityCallback<Void>() {
            @Override
            public void onSuccess(Void result, Bundle b) {
                loadDialogUsers();
            }

            @Override
            public void onError(QBResponseException e) {


            }
        });
    }

    /**
     * Returns the dialog id to the caller under "dialog" with RESULT_OK.
     */
    private void sendDialogId() {
        Intent intent = new Intent();
        intent.putExtra("dialog", qbChatDialog.getDialogId());
        setResult(RESULT_OK, intent);
    }

    /**
     * Adds the message to the list and scrolls to the bottom when the adapter exists; otherwise it
     * keeps the message in unShownMessages until the first history page builds the adapter.
     */
    public void showMessage(QBChatMessage message) {
        if (chatAdapter != null) {
            chatAdapter.add(message);
            scrollMessageListDown();
        } else {
            if (unShownMessages == null) {
                unShownMessages = new ArrayList<>();
            }
            unShownMessages.add(message);
        }
    }


    /**
     * msg is the body for TYPE_SEND_MESSAGE and the local file path for TYPE_SEND_ATTACHMENT.
     * message_type is the attachment type. A non-null forwardMessage is sent in place of the newly
     * built message.
     */
    private void sendChatMessage(String msg, int itemID, final String message_type, QBChatMessage forwardMessage) {
        QBChatMessage qbChatMessage = new QBChatMessage();
        qbChatMessage.setProperty(PROPERTY_SAVE_TO_HISTORY, "1");
        // Stored in whole seconds: 1,700,000,000,123 ms becomes 1,700,000,000. getTimeText
        // multiplies by 1000 to get back to milliseconds.
        qbChatMessage.setDateSent(new Date().getTime() / 1000);
        qbChatMessage.setMarkable(true);
        qbChatMessage.setProperty("senderUsername", CommonUtils.getPreferencesString(mContext, "user_name"));
        if (forwardMessage != null) {
            // The forwarded object is changed in place (history flag, time, sender name and sender
            // id) and keeps its own body and attachments unless a body is set later.
            qbChatMessage = forwardMessage;
            qbChatMessage.setProperty(PROPERTY_SAVE_TO_HISTORY, "1");
            qbChatMessage.setDateSent(new Date().getTime() / 1000);
            qbChatMessage.setMarkable(true);
            qbChatMessage.setProperty("senderUsername", CommonUtils.getPreferencesString(mContext, "user_name"));
            qbChatMessage.setSenderId(ChatHelper.getCurrentUser().getId());
        }
        // Reply metadata is added only for a reply, not for a forward. For an attachment reply,
        // the first attachment's URL and type are copied; otherwise the body and type "text" are
        // used.
        if (ReplyMessage.getInstance().getQbChatMessage() != null && !ReplyMessage.getInstance().isForward()) {
            QBChatMessage replyQBMessage = ReplyMessage.getInstance().getQbChatMessage();
            qbChatMessage.setProperty("isReply", "yes");
            qbChatMessage.setProperty("replyMessageID", replyQBMessage.getId());
            qbChatMessage.setSenderId(ChatHelper.getCurrentUser().getId());
            if (qbChatDialog.getType() == QBDialogType.GROUP) {
                qbChatMessage.setProperty("replySenderName", replyQBMessage.getProperties().get("senderUsername"));
            } else {
                qbChatMessage.setProperty("replySenderName", qbChatDialog.getName());
            }
            if (ReplyMessage.getInstance().getQbChatMessage().getAttachments().size() > 0) {
                QBAttachment attachmentNew = replyQBMessage.getAttachments().iterator().next();
                qbChatMessage.setProperty("replyMessageContent", attachmentNew.getUrl());
                qbChatMessage.setProperty("replyMessageType", attachmentNew.getType());
            } else {
                qbChatMessage.setProperty("replyMessageContent", replyQBMessage.getBody());
                qbChatMessage.setProperty("replyMessageType", "text");
            }
        } else {
            // Non-replies still carry every reply key, with empty values, so receivers find the
            // same set of properties on each message.
            qbChatMessage.setProperty("isReply", "no");
            qbChatMessage.setProperty("replyMessageID", "");
            qbChatMessage.setProperty("replySenderName", "");
            qbChatMessage.setProperty("replyMessageContent", "");
            qbChatMessage.setProperty("replyMessageType", "");
        }


        // An unjoined group gets only a join here: the message is not sent, and the input and
        // reply bar stay as they are.
        if (!QBDialogType.PRIVATE.equals(qbChatDialog.getType()) && !qbChatDialog.isJoined()) {
            if (!QBDialogType.PRIVATE.equals(qbChatDialog.getType()) && !qbChatDialog.isJoined()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        joinGroupChat();
                    }
                });
            }
        } else {

            // A final reference, so the upload callback can reach the message.
            final QBChatMessage finalChatMessage = qbChatMessage;

            // One listener for the screen, added with the first send.
            if (messageSentListener == null) {
                messageSentListener = new QBChatDialogMessageSentListener() {
                    @Override
                    public void processMessageSent(String dialogId, QBChatMessage chatMessage) {

                    }

                    @Override
                    public void processMessageFailed(String dialogId, QBChatMessage chatMessage) {
                        // On a failed send the failed message is sent again. If not connected,
                        // loginToChat reopens the screen once the login succeeds.
                        try {
                            // The failed message is sent again from inside the failure callback.
                            qbChatDialog.sendMessage(chatMessage);
                        } catch (SmackException.NotConnectedException e) {
                            loginToChat();
                            Toaster.shortToast("Can't send a message, You are not connected to chat, Please wait..");

                        }
                    }
                };
                qbChatDialog.addMessageSentListener(messageSentListener);
            }

            switch (itemID) {
                case TYPE_SEND_MESSAGE:
                    try {
                        qbChatMessage.setBody(msg);
                        try {
                            qbChatDialog.sendMessage(qbChatMessage);
                            // Only private messages are added locally; group messages reach the
                            // screen through ChatMessageListener when the room delivers them back,
                            // as an XMPP group room does for its sender.
                            if (QBDialogType.PRIVATE.equals(qbChatDialog.getType())) {
                                showMessage(qbChatMessage);
                            }

                            // runOnUiThread runs the task at once when already on the UI thread,
                            // as from onClick, so sendPushService reads the typed text before the
                            // input is cleared below.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    sendPushService(0);
                                }
                            });

                            // The input and reply state are cleared only after sendMessage
                            // returns. On NotConnectedException the text stays in place for a
                            // retry.
                            etChat.setText("");
                            ReplyMessage.getInstance().setQbChatMessage(null);
                            rlReply.setVisibility(View.GONE);
                        } catch (SmackException.NotConnectedException e) {
                            // loginToChat reopens this screen once the login succeeds.
                            loginToChat();
                            Toaster.shortToast("Can't send a message, You are not connected to chat, Please wait..");
                        }
                        if (!QBDialogType.PRIVATE.equals(qbChatDialog.getType()) && !qbChatDialog.isJoined()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    joinGroupChat();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case TYPE_SEND_ATTACHMENT:
                    try {
                        rlReply.setVisibility(View.GONE);
                        // ProgressDialog.show already displays the dialog; the message is then set
                        // to match the attachment type.
                        final ProgressDialog progressDialog = ProgressDialog.show(mContext, "", "Please wait...");
                        progressDialog.setCancelable(true);
                        if (progressDialog != null) {
                            progressDialog.show();
                            if (message_type.equalsIgnoreCase("image")) {
                                progressDialog.setMessage("Photo Uploading...");
                            } else if (message_type.equalsIgnoreCase("audio")) {
                                progressDialog.setMessage("Audio Uploading...");
                            } else if (message_type.equalsIgnoreCase("video")) {
                                progressDialog.setMessage("Video Uploading...");
                            } else {
                                progressDialog.setMessage("Uploading...");
                            }
                        }

                        System.out.println(" QB Image Upload Called : " + path);
                        // Uploads the file as public, so the upload result has a public URL to use
                        // as the attachment link.
                        Boolean fullAccess = true;
                        File file = new File(msg);
                        // The attachment carries only its type at first; the URL is added after
                        // the upload.
                        QBAttachment attachment = new QBAttachment(message_type);
                        qbChatMessage.addAttachment(attachment);
                        progressDialog.show();
                        QBContent.uploadFileTask(file, fullAccess, null).performAsync(new QBEntityCallback<QBFile>() {
                            @Override
                            public void onSuccess(QBFile qbFile, Bundle params) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (message_type.equalsIgnoreCase("image")) {
                                    // Maps the attachment type to the push category: image 1,
                                    // video 2, audio 3, and anything else 1.
                                    type = 1;
                                    progressDialog.setMessage("Photo Uploading...");
                                } else if (message_type.equalsIgnoreCase("audio")) {
                                    type = 3;
                                    progressDialog.setMessage("Audio Uploading...");
                                } else if (message_type.equalsIgnoreCase("video")) {
                                    type = 2;
                                    progressDialog.setMessage("Video Uploading...");
                                } else {
                                    type = 1;
                                    progressDialog.setMessage("Uploading...");
                                }

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendPushService(type);
                                    }
                                });

                                QBChatMessage message = finalChatMessage;
                                List<QBAttachment> attachments = new ArrayList<QBAttachment>(finalChatMessage.getAttachments());
                                // Every attachment send in this class builds a new message, so the
                                // only attachment is the one added before the upload.
                                QBAttachment attachment = attachments.get(0);
                                // The attachment created before the upload only gets the uploaded
                                // file's public URL here; it is already on the message. The send
                                // below must come after this line.
                                attachment.setUrl(qbFile.getPublicUrl());
                                try {
                                    LocalDataBase localDataBase = new LocalDataBase(mContext);
                                    // Records the message id and local path with the status "true"
                                    // before sending.
                                    localDataBase.insertFileDatStatus(message.getId(), path, "true");
                                    qbChatDialog.sendMessage(message);
                                    if (qbChatDialog.getType().equals(QBDialogType.PRIVATE)) {
                                        showMessage(message);
                                    }
                                } catch (Exception e) {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    e.printStackTrace();
                                    Toaster.shortToast("Can't send a message, You are not connected to chat");
                                }
                                // If a group dialog lost its join while the upload ran, the room
                                // is joined again after the send attempt.
                                if (!QBDialogType.PRIVATE.equals(qbChatDialog.getType()) && !qbChatDialog.isJoined()) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            joinGroupChat();
                                        }
                                    });
                                }

                            }

                            @Override
                            public void onError(QBResponseException errors) {
                                errors.printStackTrace();
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toaster.shortToast("Can't send a message, the file could not be uploaded");
                            }

                        });

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Converts the stored seconds to milliseconds for TimeUtils: 1,700,000,000 s becomes
     * 1,700,000,000,000 ms.
     */
    private String getTimeText(QBChatMessage chatMessage) {
        return TimeUtils.millisToLongDHMS(chatMessage.getDateSent() * 1000);
    }


    /**
     * Logs in with the user saved in SharedPrefsHelper, if there is one. On success it starts this
     * same screen again with the current intent and dialog and finishes this instance, so the chat
     * starts over on a fresh connection. On error it only logs.
     */
    private void loginToChat() {

        if (SharedPrefsHelper.getInstance().getQbUser() != null) {
            QBUser qbUser = SharedPrefsHelper.getInstance().getQbUser();
            ChatHelper.getInstance().loginToChat(qbUser, new QBEntityCallback<Void>() {

                @Override
                public void onSuccess(Void result, Bundle b) {
                    Log.v(TAG, "Chat login onSuccess()");
                    Intent intent = getIntent();
                    intent.putExtra("dialog", qbChatDialog);
                    startActivity(intent);
                    finish();
                    Log.e("Reload:", "Reload 1");

                }

                @Override
                public void onError(QBResponseException e) {
                    Log.w(TAG, "Chat login onError(): " + e);
                }
            });
        }

    }


    /**
     * Each request code leads to a file path, which is passed to sendChatMessage as an attachment
     * of the matching type.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Copies the picked content into imageName.jpg in the external "temp" folder and then
        // crops that copy, so the crop step always works on a local file.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    FileOutputStream fileOutputStream = new FileOutputStream(new File(getExternalFilesDir("temp"), imageName + ".jpg"));
                    TakePictureUtils.copyStream(inputStream, fileOutputStream);
                    fileOutputStream.close();
                    inputStream.close();
                    startCropImage(this, imageName + ".jpg");
                } catch (Exception e) {
                    Toast.makeText(this, "Error in picture", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The camera has already written imageName.jpg through EXTRA_OUTPUT, so the crop
                // starts on that file.
                startCropImage(this, imageName + ".jpg");
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                // Takes the cropped file's path from "image-path"; without data or a path the
                // result is ignored.
                path = null;
                if (data != null) {
                    path = data.getStringExtra("image-path");
                }
                if (path == null) {

                    return;
                }

                // Decodes the cropped file and recompresses it as a JPEG at quality 100 into
                // byteArrayImage. The upload below uses the file path, not these bytes.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                byteArrayImage = bos.toByteArray();

                sendChatMessage(path, TYPE_SEND_ATTACHMENT, "image", null);
            }
        }
        if (resultCode == REQUEST_CODE_SELECT_PEOPLE) {
            data.getStringExtra("NAME");
            data.getStringExtra("GROUP_IMAGE");

        } else if (requestCode == REQUEST_VIDEO_CAPTURE) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Resolves the returned content URI to a file path with FileUtils; a null path
                    // ends the handling with nothing sent.
                    path = FileUtils.getPath(this, data.getData());
                    if (path == null) {
                        return;
                    }
                    sendChatMessage(path, TYPE_SEND_ATTACHMENT, "video", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else if (requestCode == AUDIO_UPLOAD) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    File beforeImgFile = null;
                    String filePath = "";
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            // Reads the file path from the DATA column of the returned URI. With
                            // no data or no URI the path stays empty.
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            filePath = cursor.getString(columnIndex);
                            cursor.close();
                        }
                    }

                    beforeImgFile = new File(filePath);
                    filePath = filePath.replace(".m4a", ".mp3");
                    String mFilePath = filePath;
                    // Only the name changes; the bytes are not converted. Example: "/a/my
                    // rec-1.m4a" becomes "/a/my rec-1.mp3", is cut to "/a/my rec-1.", then becomes
                    // "/a/my rec-1.mp3" and finally "/a/my_rec_1.mp3". Only the new name is kept,
                    // in the recording's own folder.
                    String upperString = mFilePath.substring(0, mFilePath.lastIndexOf('.') + 1).
                            replace(".", ".mp3");
                    upperString = upperString.replace(" ", "_").replace("-", "_");

                    // Keeps the recording's folder and takes only the file name from the cleaned
                    // string.
                    File afterImgFile = new File(beforeImgFile.getParentFile(), new File(upperString).getName());

                    beforeImgFile.renameTo(afterImgFile);

                    System.out.println("CAPTURE_AUDIO Path : " + Uri.fromFile(afterImgFile));
                    path = afterImgFile.getAbsolutePath();
                    if (path == null) {
                        return;
                    }

                    sendChatMessage(path, TYPE_SEND_ATTACHMENT, "audio", null);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == PICK_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();

                // A missing or empty path gets the file-type toast, and nothing is sent.
                path = FileUtils.getPath(this, uri);

                if (path == null || path.length() <= 0) {
                    Toast.makeText(this, "Please select .mp3 OR .mp4 file.", Toast.LENGTH_SHORT).show();
                } else {
                    path = FileUtils.getPath(this, uri);
                    // Classifies by substrings of the URI string, checked in order image, audio,
                    // video. Examples: ".../images/media/5" is sent as image; ".../clip.3gp"
                    // matches the audio check before the video check and is sent as audio;
                    // ".../clip.mkv" is also sent as audio.
                    if (uri.toString().contains("images") || uri.toString().contains("jpg")
                            || uri.toString().contains("png") || uri.toString().contains("jpeg") || uri.toString().contains("bmp")) {
                        sendChatMessage(path, TYPE_SEND_ATTACHMENT, "image", null);
                    } else if (uri.toString().contains("audio") || uri.toString().contains("3gp")
                            || uri.toString().contains("mp3") || uri.toString().contains("wav") || uri.toString().contains("mkv")) {
                        sendChatMessage(path, TYPE_SEND_ATTACHMENT, "audio", null);
                    } else if (uri.toString().contains("video") || uri.toString().contains("mp4")
                            || uri.toString().contains("3gp") || uri.toString().contains("webm")) {
                        sendChatMessage(path, TYPE_SEND_ATTACHMENT, "video", null);
                    } else {
                        Toast.makeText(this, "Please select .mp3 OR .mp4 file.", Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                Toast.makeText(this, "Please select .mp3 OR .mp4 file.", Toast.LENGTH_SHORT).show();
            }

        }
    }


    // Group dialogs are joined first; private dialogs load their users right away
    private void initChat() {
        // For non-private dialogs this id can be -1, which sendPushService sends as an empty
        // string.
        opponentID = qbChatDialog.getRecipientId();

        switch (qbChatDialog.getType()) {
            case GROUP:
            case PUBLIC_GROUP:
                joinGroupChat();
                break;

            case PRIVATE:
                loadDialogUsers();
                break;

            default:
                // Any other dialog type closes the screen.
                finish();
                break;
        }
    }


    /**
     * Removes the message listener, logging any failure, and then finishes the activity.
     */
    private void releaseChat() {

        try {
            qbChatDialog.removeMessageListrener(chatMessageListener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
    }


    /**
     * The user list itself is not kept here; a successful fetch only leads on to the history load.
     * On error nothing more loads.
     */
    private void loadDialogUsers() {
        ChatHelper.getInstance().getUsersFromDialog(qbChatDialog, new QBEntityCallback<ArrayList<QBUser>>() {
            @Override
            public void onSuccess(ArrayList<QBUser> users, Bundle bundle) {
                loadChatHistory();
            }

            @Override
            public void onError(QBResponseException e) {

            }
        });
    }

    /**
     * The offset is advanced right after the request is started, not in the callback. With page
     * size N, the first call asks for offset 0 and leaves N, and the next downloadMore asks for N
     * and leaves 2N. An error subtracts N again.
     */
    private void loadChatHistory() {

        if (isFirstLoad) {
            try {
                CommonUtils.showProgressDialog(mContext);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ChatHelper.getInstance().loadChatHistory(qbChatDialog, skipPagination, new QBEntityCallback<ArrayList<QBChatMessage>>() {
            @Override
            public void onSuccess(final ArrayList<QBChatMessage> messages, Bundle args) {
                if (isFirstLoad) {
                    try {
                        CommonUtils.disMissProgressDialog(mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Reverses the page's order before it is shown or added to the adapter.
                Collections.reverse(messages);


                // The first successful page builds the adapter, wires paging and row-expansion
                // scrolling, merges buffered messages and attaches it. Later pages are handed to
                // the existing adapter.
                if (chatAdapter == null) {
                    chatAdapter = new ChatAdapter(ChatActivity.this, qbChatDialog, messages, otherUserImage, ChatActivity.this);

                    chatAdapter.setPaginationHistoryListener(new PaginationHistoryListener() {

                        @Override
                        public void downloadMore() {
                            loadChatHistory();
                        }
                    });


                    chatAdapter.setOnItemInfoExpandedListener(new ChatAdapter.OnItemInfoExpandedListener() {
                        @Override
                        public void onItemInfoExpanded(final int position) {

                            // The last row is selected directly on the UI thread; any other row
                            // scrolls smoothly into view.
                            if (isLastItem(position)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        messagesListView.setSelection(position);
                                    }
                                });
                            } else {
                                messagesListView.smoothScrollToPosition(position);
                            }
                        }

                        private boolean isLastItem(int position) {
                            return position == (chatAdapter.getCount() - 1);
                        }
                    });

                    if (unShownMessages != null && !unShownMessages.isEmpty()) {
                        List<QBChatMessage> currentDataList = chatAdapter.getList();
                        for (QBChatMessage message : unShownMessages) {
                            // Skips buffered messages that the history page already contains, as
                            // judged by the list's contains check, so a message is not shown
                            // twice.
                            if (!currentDataList.contains(message)) {
                                chatAdapter.add(message);
                            }
                        }
                    }

                    messagesListView.setAdapter(chatAdapter);
                    messagesListView.setAreHeadersSticky(false);
                    messagesListView.setDivider(null);
                } else {
                    chatAdapter.addList(messages);
                    // Selects the row at the page size: with a 20-message page, row 20 is
                    // selected.
                    messagesListView.setSelection(messages.size());
                }
            }

            @Override
            public void onError(QBResponseException e) {
                if (isFirstLoad) {
                    try {
                        CommonUtils.disMissProgressDialog(mContext);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                skipPagination -= ChatHelper.CHAT_HISTORY_ITEMS_PER_PAGE;
            }
        });
        skipPagination += ChatHelper.CHAT_HISTORY_ITEMS_PER_PAGE;
    }


    /**
     * Jumps to the last row so a new message is in view.
     */
    private void scrollMessageListDown() {
        messagesListView.setSelection(messagesListView.getCount() - 1);
    }

    @Override
    public void onLongPressed() {
        checkIsReplyAvailable();
    }

    /**
     * Sends each incoming message of this dialog to showMessage; processError ignores errors.
     */
    private class ChatMessageListener implements QBChatDialogMessageListener {
        @Override
        public void processMessage(String s, QBChatMessage chatMessage, Integer senderId) {
            showMessage(chatMessage);
        }

        @Override
        public void processError(String s, QBChatException e, QBChatMessage chatMessage, Integer senderId) {

        }
    }


    /**
     * Sends a notification request to the app server for the message just sent. The JSON carries
     * the user id, API key, time zone display name, language and a message preview. The
     * PushMessageInfo is embedded as a JSON tree under "message_info".
     */
    private void sendPushService(final int type) {

        PushMessageInfo messageInfo = new PushMessageInfo();
        messageInfo.msg = "";
        // Example: recipient 4567 gives "4567"; -1 gives an empty string.
        messageInfo.mRID = opponentID == -1 ? "" : "" + opponentID;

        messageInfo.mSID = CommonUtils.getPreferencesString(ChatActivity.this, "qb_id");


        //Sender name
        messageInfo.mSN = CommonUtils.getPreferencesString(ChatActivity.this, "qb_user_full_name");
        messageInfo.qbdialogID = qbChatDialog.getDialogId();

        String url = RequestURL.SEND_NOTIFICATION;
        messageInfo.tp = "realTimeChat";


        JsonObject jsonObjectDetails = new JsonObject();
        jsonObjectDetails.addProperty("userid", CommonUtils.getPreferencesString(this, "user_id"));
        jsonObjectDetails.addProperty("api_key", CommonUtils.getPreferencesString(this, "api_key"));
        // getDisplayName gives the zone's long display name in the default locale, not its id.
        jsonObjectDetails.addProperty("timezone", TimeZone.getDefault().getDisplayName());
        jsonObjectDetails.addProperty("language", CommonUtils.getPreferencesString(this, "language_type"));

        switch (type) {
            // Category 0 takes the preview from the input field, so it depends on the field not
            // yet being cleared. An empty field adds no "message" key.
            case 0:
                messageInfo.md = "0";
                if (etChat.getText().toString().trim() != null && etChat.getText().toString().trim().length() > 0) {
                    jsonObjectDetails.addProperty("message", etChat.getText().toString().trim());
                }
                break;
            case 1:
                messageInfo.md = "1";
                jsonObjectDetails.addProperty("message", "Photo");
                break;
            case 2:
                messageInfo.md = "2";
                jsonObjectDetails.addProperty("message", "Video");
                break;
            case 3:
                messageInfo.md = "3";
                jsonObjectDetails.addProperty("message", "Audio");
                break;
            default:
                if (etChat.getText().toString().trim() != null && etChat.getText().toString().trim().length() > 0) {
                    jsonObjectDetails.addProperty("message", etChat.getText().toString().trim());
                }
                break;
        }


        // Group requests list every occupant id in "group_qbids" and leave "qbid" empty; private
        // requests send the recipient id in "qbid".
        if (qbChatDialog.getType() == QBDialogType.GROUP) {
            JsonArray jsonArray = new JsonArray();
            List<Integer> occupantList = qbChatDialog.getOccupants();
            for (int p = 0; p < occupantList.size(); p++) {
                jsonArray.add(occupantList.get(p));
            }
            jsonObjectDetails.add("group_qbids", jsonArray);

            jsonObjectDetails.addProperty("qbid", "");
            jsonObjectDetails.addProperty("type", "group");
        } else {
            jsonObjectDetails.addProperty("qbid", String.valueOf(opponentID));
        }

        jsonObjectDetails.add("message_info", new Gson().toJsonTree(messageInfo));


        new ServiceAsync(this, jsonObjectDetails.toString(), url, "POST", new ServiceStatus() {
            @Override
            public void onSuccess(Object response) {
                // Also dismisses any progress dialog shown through CommonUtils, such as the one
                // from the history load.
                CommonUtils.disMissProgressDialog(ChatActivity.this);
                String resp = (String) response;
                if (resp != null) {
                    try {
                        JsonResponse jsonResponse = new Gson().fromJson(resp, JsonResponse.class);
                        if (jsonResponse != null && jsonResponse.responseCode.equalsIgnoreCase("200")) {
                            // Only a response with code "200" whose message equals the
                            // invalid_api_key string posts NotifyInvalidKey on the EventBus.
                            if (jsonResponse.responseMessage.equalsIgnoreCase(getString(R.string.invalid_api_key))) {
                                EventBus.getDefault().post(new NotifyInvalidKey(true));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailed(Object message) {

                CommonUtils.disMissProgressDialog(ChatActivity.this);
                String resp = (String) message;
                // Shows the failure payload as a toast.
                CommonUtils.showToast(ChatActivity.this, resp);
            }
        }).execute();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed here as well, since leaving through the back icon only calls
        // finish and skips releaseChat.
        qbChatDialog.removeMessageListrener(chatMessageListener);
        isFront = false;
        CommonUtils.savePreferencesBoolean(mContext, "isChating", false);
    }

    /**
     * Starts a chat login with the saved user and ignores the result; sending and loading do not
     * wait for it.
     */
    private void loginToChatOnOpen() {

        if (SharedPrefsHelper.getInstance().getQbUser() != null) {
            QBUser qbUser = SharedPrefsHelper.getInstance().getQbUser();
            ChatHelper.getInstance().loginToChat(qbUser, new QBEntityCallback<Void>() {

                @Override
                public void onSuccess(Void result, Bundle b) {

                }

                @Override
                public void onError(QBResponseException e) {

                }
            });
        }

    }


}
