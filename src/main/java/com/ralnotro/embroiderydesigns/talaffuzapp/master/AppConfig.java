/*
 * Holds app-wide constants and server endpoints, plus small helpers that read the package's
 * version, the device's Android ID and runtime permission state. Every endpoint string is built
 * once, during static initialization, from baseUrl. That base can be overridden by the
 * "app.baseUrl" system property if it is set before the class loads.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp.master;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

public class AppConfig {
    public static String appName = "EMB Pro";
    public static boolean debugMode = true;
    public static String appKey = "YOUR_APP_KEY";
    public static String senderId = "YOUR_SENDER_ID";
    public static String logTag = "EMB";
    public static String statusSuccess = "success";
    public static String statusError = "error";
    /**
     * If the property is unset, the default is used. The URL fields below are computed in
     * declaration order, so this line must stay above them or they would be built from null.
     */
    private static String baseUrl = System.getProperty("app.baseUrl", "https://api-host.example/");
    private static String pathSeparator = "/";
    private static String apiPath = "api";
    private static String registerUrl = baseUrl + apiPath;
    public static String offersUrl = baseUrl + "offers";
    public static String privacyUrl = baseUrl + "privacy";
    public static String deviceUrl = registerUrl + pathSeparator + "device.php";
    public static String loadUrl = registerUrl + pathSeparator + "load.php";
    public static String authUrl = registerUrl + pathSeparator + "auth.php";
    public static String historyUrl = registerUrl + pathSeparator + "history.php";
    public static String categoryUrl = registerUrl + pathSeparator + "cat_explorer.php";
    public static String buyFileUrl = registerUrl + pathSeparator + "buy_file.php";
    public static String buyUrl = registerUrl + pathSeparator + "buy2.php";
    public static String purchasedUrl = registerUrl + pathSeparator + "purchased.php";
    public static String findUrl = registerUrl + pathSeparator + "find.php";

    /**
     * Returns the integer version code as text, or "" if the package lookup throws.
     */
    public static String getVersionCode(Context context) {
        String versionCode = "";
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode + "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns the version name from the package info, or "" if the lookup throws.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Returns false at the first permission that is not granted. Below API 23, or with a null
     * context or a null permission array, it returns true without checking. An empty array also
     * yields true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= 23 && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
