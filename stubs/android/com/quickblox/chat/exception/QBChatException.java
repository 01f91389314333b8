// Stand-in for the QuickBlox SDK: chat error passed to message listeners.
package com.quickblox.chat.exception;

public class QBChatException extends Exception {

    public QBChatException(String message) {
        super(message);
    }
}
