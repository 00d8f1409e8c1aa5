/*
 * Handles push messages, which arrive as intents and are processed on a worker thread.
 * onHandleIntent keeps only regular messages and passes their extras to handleGcmMessage, which
 * parses the "message" extra as JSON. A message carrying "to_uid" is dropped unless the stored
 * logged-in user has that uid, and it may replace the stored user. A message with no "ignore", or
 * with it null, is shown through NotificationHelper.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp.master;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralnotro.embroiderydesigns.talaffuzapp.facades.UserAccount;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.PrefStore;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

public class GcmIntentService extends IntentService {

    Context context = this;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    private void handleGcmMessage(Bundle extras) {
        try {
            if (extras.containsKey("message")) {
                JSONObject msg = new JSONObject(extras.get("message").toString());

                // Messages with no "to_uid" skip this check, so they are shown whether or not
                // anyone is logged in.
                if(msg.has("to_uid")){
                    if(!PrefStore.isLoggedIn(context)){
                        return;
                    } else if (PrefStore.getUser(context).getUid() != msg.getInt("to_uid")) {
                        return;
                    }

                    if(msg.has("user")){
                        UserAccount user = new UserAccount(msg.getJSONObject("user"));
                        PrefStore.saveUser(context, user);
                    }
                }

                // isNull is true both when "ignore" is absent and when it holds JSON null, so any
                // other value suppresses the notification.
                if (msg.isNull("ignore")) {
                    NotificationHelper helper = new NotificationHelper(context);
                    helper.showNotification(msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                // send errors are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                // deleted-message notices are ignored
            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // If it's a regular GCM message, do some work.
            	handleGcmMessage(extras);
                Log.i(AppConfig.logTag, "Received: " + extras.toString());
            }
        }

        // Reached after handled and ignored message types alike, so the wakeful intent is
        // completed once for each intent processed here.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
