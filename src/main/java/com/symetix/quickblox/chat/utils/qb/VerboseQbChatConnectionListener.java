/*
 * Smack connection listener that logs every connection event and adds one visible effect. When the
 * connection closes on error it shows an indefinite "Connection lost" Snackbar on the given view,
 * and it dismisses that bar when reconnection succeeds. It only receives events once registered
 * with the chat service, for example through ChatHelper.addConnectionListener.
 */
package com.symetix.quickblox.chat.utils.qb;

import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Logs chat connection events and shows a Snackbar on the given view while the connection is lost.
 */
public class VerboseQbChatConnectionListener implements ConnectionListener {

    private static final String TAG = VerboseQbChatConnectionListener.class.getSimpleName();
    private final View rootView;
    /**
     * Holds the bar last shown so that reconnectionSuccessful can dismiss it; a normal close shows
     * none.
     */
    private Snackbar snackbar;

    public VerboseQbChatConnectionListener(View rootView) {
        this.rootView = rootView;
    }

    @Override
    public void connected(XMPPConnection connection) {
        Log.i(TAG, "connected()");
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        Log.i(TAG, "authenticated()");
    }

    @Override
    public void connectionClosed() {
        Log.i(TAG, "connectionClosed()");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        Log.i(TAG, "connectionClosedOnError(): " + e);
        // LENGTH_INDEFINITE keeps the bar up while reconnection is attempted, until it is
        // dismissed.
        snackbar = Snackbar.make(rootView, "Connection lost", Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }

    @Override
    public void reconnectingIn(int seconds) {
        Log.i(TAG, "reconnectingIn(): " + seconds);
    }

    @Override
    public void reconnectionSuccessful() {
        Log.i(TAG, "reconnectionSuccessful()");
        // Null when a reconnection succeeds with no earlier error close.
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    @Override
    public void reconnectionFailed(Exception error) {
        Log.i(TAG, "reconnectionFailed(): " + error);
    }
}
