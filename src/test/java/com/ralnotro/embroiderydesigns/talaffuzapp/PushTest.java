/*
 * Checks push handling: a broadcast push is handed on to GcmIntentService, which shows a
 * notification and can update the stored user, and a tap on the notification opens the new
 * designs. handle runs the service directly on an intent and waits until it stops itself; push
 * wraps a JSON message in the receive intent as a string extra. Another test checks that a refused
 * device registration is logged once and not retried within the next second.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralnotro.embroiderydesigns.talaffuzapp.lib.PrefStore;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.AppConfig;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.GcmIntentService;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends TestSupport {

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Runs GcmIntentService on a push as the receiver hands it on, and waits until it is done. */
    static void handle(Intent push) throws InterruptedException {
        // startCommand delivers the intent once with start id 1; isStoppedBySelf then marks the
        // point at which the service has finished with the push.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, push).create().startCommand(0, 1).get();
        waitFor("the push to be handled", () -> shadowOf(service).isStoppedBySelf());
    }

    static Intent push(JSONObject message) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message.toString());
    }

    @Test
    public void pushShowsANotificationThatOpensTheNewDesigns() throws Exception {
        // The pushed user carries asha's stored code as password and a balance of 200 against her
        // seeded 120, so the balance check shows the stored user was replaced from the push.
        JSONObject user = new JSONObject().put("uid", 1).put("password", logIn("asha").getPassword()).put("balance", 200);
        JSONObject message = new JSONObject().put("title", "New designs").put("body", "20 new rose designs")
                .put("msg_type", "new_designs").put("to_uid", 1).put("user", user);
        app().sendBroadcast(push(message));
        // The receiver starts the service rather than handling the push itself, so the test waits
        // until a started service is queued.
        waitFor("the receiver", () -> shadowOf(app()).peekNextStartedService() != null);
        Intent handedOn = shadowOf(app()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), handedOn.getComponent().getClassName());
        handle(handedOn);

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("New designs", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("20 new rose designs", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(200.0, PrefStore.getUser(app()).getBalance(), 0.001);

        // getSavedIntent gives the intent inside the notification's PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        TabActivity activity = open(TabActivity.class, tap);
        Intent onTop = started(activity);
        assertEquals(ProductActivity.class.getName(), onTop.getComponent().getClassName());
        assertEquals("1", onTop.getStringExtra("latest"));
    }

    @Test
    public void aRefusedRegistrationIsNotRetriedAtOnce() throws Exception {
        // AppConfig.senderId is static, so the original is kept here and restored in finally for
        // later tests.
        String sender = AppConfig.senderId;
        AppConfig.senderId = "";
        try {
            open(TabActivity.class, null);
            waitFor("the refusal", () -> refusals() > 0);
            // Advances the main looper one second, gives background threads real time, then idles
            // again, so a retry posted within that second would log a second refusal.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, refusals());
            assertEquals("", PrefStore.getDevToken(app()));
        } finally {
            AppConfig.senderId = sender;
        }
    }

    /**
     * Counts the log lines under the app's tag that start with GCM Error.
     */
    static long refusals() {
        return ShadowLog.getLogsForTag(AppConfig.logTag).stream().filter(log -> log.msg.startsWith("GCM Error")).count();
    }

    @Test
    public void pushForAnotherUserOrIgnoredShowsNothingAndAUrlIsOpened() throws Exception {
        logIn("asha");
        // to_uid 2 does not match asha, who is uid 1; the next push has the ignore flag; the test
        // expects neither to notify.
        handle(push(new JSONObject().put("title", "t").put("body", "b").put("to_uid", 2)));
        handle(push(new JSONObject().put("title", "t").put("body", "b").put("ignore", 1)));
        assertTrue(notifications().isEmpty());

        handle(push(new JSONObject().put("title", "Sale").put("body", "b").put("url", server.baseUrl() + "offers")));
        Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(server.baseUrl() + "offers", tap.getDataString());
    }
}
