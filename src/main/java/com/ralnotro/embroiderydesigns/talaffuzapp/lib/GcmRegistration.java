/*
 * Registers the device for push messages and reports the token to the server. The constructor
 * reads the token cached in PrefStore and starts registration only when it is empty or "NA".
 * Registration needs a status of 0 from i.a and a live connection. A background task then obtains
 * a token for AppConfig.senderId, saves it, and posts it with the app's version code and name to
 * AppConfig.deviceUrl. A non-zero status stores "NA" instead, and the server's reply is only
 * logged in debug mode.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralnotro.embroiderydesigns.talaffuzapp.master.AppConfig;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.FormPostTask;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.NetworkChecker;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.ResultCallback;
import com.google.android.gms.common.i;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GcmRegistration {
    Context context;
    com.google.android.gms.d.a instanceId;
    /**
     * Static, so the last token obtained is shared by every instance; onRegistrationDone reads it
     * after the background step.
     */
    static String registrationId;
    public static String cachedToken="";
    NetworkChecker networkStatus;

    public GcmRegistration(Context context) {
        this.context=context;
        networkStatus=new NetworkChecker(this.context);
        // "NA" also triggers registration, so a device that once got a non-zero status is checked
        // again on every construction.
        if(getRegistrationId().equals("") || getRegistrationId().equals("NA")){
            registerDevice();
        }
    }

    private void registerDevice(){
        int status = i.a(context);
        if (status == 0) {// google play service available
            // Without a connection nothing is stored, so the next construction tries again.
            if(networkStatus.isConnected()){
                registerInBackground();
            }
        } else { // Google play service unavailable
            Log.i(AppConfig.logTag, "Google Play service unavailable.");
            PrefStore.saveDevToken(context,"NA");
        }
    }

     private void registerInBackground() {
        new AsyncTask<Void,Void,String>(){
            // Set only when fetching the token throws IOException; it blocks both the success log
            // and the retry.
            boolean failed=false;

            @Override
            protected void onPreExecute() {
                Log.i(AppConfig.logTag+" X ", "Registering your device...");
            }

             @Override
            protected String doInBackground(Void... params) {
                String msg="";
                 try {
                     if (instanceId == null) {
                         // Created on the first attempt and reused by later attempts made through
                         // the same object.
                         instanceId = com.google.android.gms.d.a.a(context);
                     }
                     registrationId = instanceId.a(AppConfig.senderId);
                     // The token is saved before it is posted, so a non-empty token stays cached
                     // even if the post fails, and later constructions skip registration.
                     PrefStore.saveDevToken(context,registrationId);

                     // Setup registration parameters
                     List<NameValuePair> formData=new ArrayList<>();
                     formData.add(new BasicNameValuePair("dev_token", registrationId));
                     formData.add(new BasicNameValuePair("version_code", AppConfig.getVersionCode(context)));
                     formData.add(new BasicNameValuePair("version_name", AppConfig.getVersionName(context)));
                     ResultCallback<String> callback=new ResultCallback<String>() {
                         @Override
                         public void onResult(String result) {
                             if(AppConfig.debugMode){
                                 Log.e("GCM RESP: ", result==null?"NULL":result);
                             }
                         }
                     };
                     FormPostTask postTask=new FormPostTask(callback, formData, context);
                     // The reply only matters for debug logging; registration counts as done once
                     // the token is saved.
                     postTask.execute(AppConfig.deviceUrl);
                     msg="";
                 } catch (IOException ex) {
                     msg = "GCM Error :" + ex.getMessage();
                     Log.e(AppConfig.logTag, msg);
                     failed=true;
                 }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                 onRegistrationDone(msg);
            }

            protected void onRegistrationDone(String msg) {
                if(!failed) {
                    if (!registrationId.equals("")) {
                        Log.i(AppConfig.logTag, "Reg id is: " + registrationId);
                    }

                }
                // After a failure the token stays unsaved, and the next start registers again.
                if(!failed && (registrationId==null || registrationId.equals(""))){
                    // A retry happens only when no exception occurred but the token came back null
                    // or empty, and each retry starts another background task.
                    registerInBackground();
                }
            }
        }.execute(null, null, null);
    }

    public String getRegistrationId(){
        // Returns an empty string when no token was ever saved.
        return PrefStore.getDevToken(context);
    }
}
