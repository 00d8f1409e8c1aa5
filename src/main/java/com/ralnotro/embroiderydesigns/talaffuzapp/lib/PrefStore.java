/*
 * Wraps the app's default SharedPreferences in static getters and setters, one key per value. It
 * holds first-run and login flags, the push token, the current user stored as Gson JSON, and
 * cached server text for sliders, categories, help centre, about and share text. Every setter
 * writes with commit(), which blocks until the value is stored, so the next getter sees it.
 * Missing keys fall back to defaults: first-time true, logged-in false, an empty token and help
 * text, "[]" for sliders, and null for the user and categories.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp.lib;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ralnotro.embroiderydesigns.talaffuzapp.facades.UserAccount;
import com.google.gson.Gson;

import org.json.JSONArray;

public class PrefStore {

    public static void loadPreferences(Context context) {
        // Only fetches the default preferences; the result is discarded and nothing is changed.
        PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The Boolean is unboxed by putBoolean, so passing null throws NullPointerException.
     */
    public static void setFirstTime(Context context,Boolean isFirstTime){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_first_time",isFirstTime)
                .commit();
    }

    public static boolean isFirstTime(Context context){
        return  PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_first_time", true);
    }

    public static void saveDevToken(Context context, String devToken){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("gcm_dev_token",devToken)
                .commit();
    }

    public static String getDevToken(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("gcm_dev_token","");
    }

    // Save global user account
    public static void saveUser(Context context, UserAccount user){
        Gson gson = new Gson();
        // Gson serializes the whole UserAccount by reflection, so all of its serializable fields
        // are stored under one key.
        String u = gson.toJson(user);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("obj_user", u)
                .commit();
    }
    // Get global user account
    public static UserAccount getUser(Context context){
        // A missing key yields null, which callers must handle before using the account.
        String user = PreferenceManager.getDefaultSharedPreferences(context).getString("obj_user", null);
        if(user==null){
            return null;
        }else{
            Gson gson = new Gson();
            // Gson rebuilds the account field by field from the stored JSON.
            UserAccount u = gson.fromJson(user, UserAccount.class);
            return u;
        }
    }

    public static void setLoggedIn(Context context, Boolean loggedIn){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_logged_in", loggedIn)
                .commit();
    }

    public static boolean isLoggedIn(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_logged_in", false);
    }

    public static void saveSliders(Context context, String sliders){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_sliders",sliders)
                .commit();
    }

    public static String getSliders(Context context){
        // The "[]" default gives callers an empty JSON array to parse when nothing is cached.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_sliders","[]");
    }

    public static void saveCategories(Context context, String categories){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_categories",categories)
                .commit();
    }

    public static JSONArray getCategories(Context context){
        // With nothing saved, null is returned without parsing.
        String categories = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_categories", null);
        if(categories==null){
            return null;
        }else{
            JSONArray cat=null;
            try{
                // Stored text that is not a valid JSON array is logged, and null is returned, the
                // same result as having nothing saved.
                cat=new JSONArray(categories);
            }catch (Exception sException){
                sException.printStackTrace();
            }

            return cat;
        }
    }

    public static void saveHelpCenter(Context context, String help){
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_helpcenter",help)
                .commit();
    }

    public static String getHelpCenter(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_helpcenter","");
    }

    public static void saveAbout(Context context, String about){
        // This class has no getter for the about text.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_about",about)
                .commit();
    }

    public static void saveShareText(Context context, String shareText){
        // This class has no getter for the share text.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_share_text",shareText)
                .commit();
    }
}
