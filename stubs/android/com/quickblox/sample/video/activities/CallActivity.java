// Stand-in for the QuickBlox video sample's call screen (no camera or renderer): shows the
// conference type and who is called (or who calls), with a hang-up button that ends the current
// session and closes the screen. Views are built in code; tests find them by tag.
package com.quickblox.sample.video.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quickblox.chat.QBChatServer;
import com.quickblox.sample.video.utils.WebRtcSessionManager;
import com.quickblox.users.model.QBUser;
import com.quickblox.videochat.webrtc.QBRTCSession;
import com.quickblox.videochat.webrtc.QBRTCTypes;

import java.util.ArrayList;
import java.util.List;

public class CallActivity extends Activity {

    public static final String TAG_CALL_TYPE = "call_type";
    public static final String TAG_CALL_USERS = "call_users";
    public static final String TAG_HANG_UP = "call_hang_up";
    private static final String EXTRA_IS_INCOMING_CALL = "is_incoming_call";
    private static final String EXTRA_TEXT = "call_text";

    private QBRTCSession session;

    public static void start(Context context, boolean isIncomingCall) {
        start(context, isIncomingCall, "");
    }

    public static void start(Context context, boolean isIncomingCall, String text) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.putExtra(EXTRA_IS_INCOMING_CALL, isIncomingCall);
        intent.putExtra(EXTRA_TEXT, text);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = WebRtcSessionManager.getInstance(this).getCurrentSession();
        if (session == null) {
            finish();
            return;
        }
        boolean isIncoming = getIntent().getBooleanExtra(EXTRA_IS_INCOMING_CALL, false);
        boolean isVideo = session.getConferenceType() == QBRTCTypes.QBConferenceType.QB_CONFERENCE_TYPE_VIDEO;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView tvType = new TextView(this);
        tvType.setTag(TAG_CALL_TYPE);
        tvType.setTextSize(22);
        tvType.setText((isIncoming ? "Incoming " : "") + (isVideo ? "video call" : "audio call"));
        root.addView(tvType);

        TextView tvUsers = new TextView(this);
        tvUsers.setTag(TAG_CALL_USERS);
        tvUsers.setTextSize(18);
        if (isIncoming) {
            List<Integer> caller = new ArrayList<>();
            caller.add(session.getCallerID());
            tvUsers.setText("From: " + names(caller));
        } else {
            tvUsers.setText("Calling: " + names(session.getOpponents()));
        }
        root.addView(tvUsers);

        String text = getIntent().getStringExtra(EXTRA_TEXT);
        if (!TextUtils.isEmpty(text)) {
            TextView tvText = new TextView(this);
            tvText.setText(text);
            root.addView(tvText);
        }

        Button btnHangUp = new Button(this);
        btnHangUp.setTag(TAG_HANG_UP);
        btnHangUp.setText("Hang up");
        btnHangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });
        root.addView(btnHangUp);

        setContentView(root);
    }

    private void hangUp() {
        session.hangUp(null);
        WebRtcSessionManager sessionManager = WebRtcSessionManager.getInstance(this);
        if (sessionManager.getCurrentSession() == session) {
            sessionManager.setCurrentSession(null);
        }
        finish();
    }

    /** Full names known to the chat server, else the ids. */
    private String names(List<Integer> ids) {
        StringBuilder names = new StringBuilder();
        for (Integer id : ids) {
            QBUser user = QBChatServer.getUser(id);
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(user != null && user.getFullName() != null ? user.getFullName() : String.valueOf(id));
        }
        return names.toString();
    }
}
