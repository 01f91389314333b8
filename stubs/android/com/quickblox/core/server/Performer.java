// Stand-in for the QuickBlox SDK: a request. performAsync does the work at once against the
// in-process chat server and posts the result (or the error) to the main looper.
package com.quickblox.core.server;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.exception.QBResponseException;

public abstract class Performer<T> {

    protected abstract T run() throws QBResponseException;

    public void performAsync(final QBEntityCallback<T> callback) {
        T result = null;
        QBResponseException error = null;
        try {
            result = run();
        } catch (QBResponseException e) {
            error = e;
        }
        final T finalResult = result;
        final QBResponseException finalError = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (finalError != null) {
                    callback.onError(finalError);
                } else {
                    callback.onSuccess(finalResult, new Bundle());
                }
            }
        });
    }
}
