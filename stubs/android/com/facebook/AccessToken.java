// Stand-in for the Facebook SDK's AccessToken: carries the account typed on the stand-in sign-in screen.
package com.facebook;

import java.util.Locale;
import java.util.UUID;

public class AccessToken {

    final String userId;
    final String name;
    final String email;

    public AccessToken(String name, String email) {
        this.name = name;
        this.email = email;
        // Same account, same id: a number made from the e-mail, or from the name when there is none.
        String key = email != null && !email.isEmpty() ? email.toLowerCase(Locale.US) : name;
        this.userId = String.valueOf(UUID.nameUUIDFromBytes(key.getBytes()).getMostSignificantBits() & Long.MAX_VALUE);
    }
}
