// Stand-in for the Facebook SDK's FacebookSdk: sign-in here needs no set-up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        // Nothing to set up: the stand-in sign-in screen needs no app id or network.
    }
}
