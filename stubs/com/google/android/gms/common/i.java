// Stand-in for Google Play services' availability check (push service, not served here): always available.
package com.google.android.gms.common;

import android.content.Context;

public class i {

    /** 0 means the services are there. */
    public static int a(Context context) {
        return 0;
    }
}
