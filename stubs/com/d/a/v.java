// Stand-in for the crash reporter (not served here): it reports nothing.
package com.d.a;

import android.app.Application;

public class v {

    public static void b() {
    }

    public static void a(Application application, String appKey) {
    }
}
