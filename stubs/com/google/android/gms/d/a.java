// Stand-in for Google Play services' instance id (push service, not served here): gives this device a token
// of its own for each sender.
package com.google.android.gms.d;

import android.content.Context;
import android.provider.Settings;

import java.io.IOException;

public class a {
    private final Context context;

    private a(Context context) {
        this.context = context;
    }

    public static a a(Context context) {
        return new a(context.getApplicationContext());
    }

    /** An empty sender id is refused, as the service refuses a sender it does not know. */
    public String a(String senderId) throws IOException {
        if (senderId.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return "device-" + Integer.toHexString((device + ":" + context.getPackageName() + ":" + senderId).hashCode());
    }
}
