/*
 * Shared base for these tests: it starts a BackendServer before each test and stops it after, and
 * gives static helpers to open activities, run the main looper until a condition holds, log a user
 * in through the server, cut the network and read back views, toasts and dialogs. server and port
 * are static so the static helpers in subclasses can reach them; app.baseUrl is set to the
 * server's address before any test opens an activity.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;



import backend.BackendServer;

import com.ralnotro.embroiderydesigns.talaffuzapp.facades.UserAccount;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.PrefStore;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the backend replacement for each test, fresh from its seed data, at the address the app
 * reads from app.baseUrl.
 */
public abstract class TestSupport {
    /**
     * Replaced before each test; tests read its downloads map and set its flags.
     */
    static BackendServer server;
    /**
     * Zero at first, which makes HttpServer pick a free port; later tests reuse that port, so the
     * base URL stays the same across tests.
     */
    static int port;

    @Before
    public void startBackend() throws Exception {
        server = BackendServer.start(port);
        port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/", "$1"));
        System.setProperty("app.baseUrl", server.baseUrl());
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds, for ten seconds at most. */
    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Deadline of ten seconds from now.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Advances the main looper's clock 50 ms each round so posted and delayed work runs;
            // the sleep below gives background threads, such as HTTP calls, real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            // Fails with the label once the deadline has passed; the condition has still been
            // checked once after the last idle.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Posts a form to the backend replacement and returns its reply. */
    static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form as its body.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Stores a user as a login does. Seed users: asha (balance 120), ravi (5), meena (expired). */
    static UserAccount logIn(String name) throws Exception {
        // Passwords match the server's seed users; any name other than asha or ravi gets meena's.
        String password = name.equals("asha") ? "rose123" : name.equals("ravi") ? "lily456" : "lace789";
        // Expects a success reply; its user password field holds the server's per-user code, not
        // the plain password, and that code is what later signed-in requests must send.
        JSONObject reply = post("api/auth.php", "username=" + name + "@example.com&password=" + password);
        UserAccount user = new UserAccount(reply.getJSONObject("success").getJSONObject("user"));
        PrefStore.saveUser(app(), user);
        PrefStore.setLoggedIn(app(), true);
        return user;
    }

    static void goOffline() {
        // A null active network is how the app is expected to see no connection.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The pager's page that shows the given design number. */
    static View page(ViewPager pager, String designNo) {
        // Only pages the pager has created are its children, so a page far from the current one is
        // not found.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.txtName).equals(designNo)) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shows design " + designNo);
    }

    /** The text of the latest custom alert, once one shows. */
    static String alert() throws InterruptedException {
        // A dialog without alert_tvDetail does not count, so a plain AlertDialog is skipped.
        waitFor("an alert", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_tvDetail) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_tvDetail)).getText().toString();
    }

    static Fragment shown(TabActivity activity) {
        // Idling first lets a pending fragment transaction commit before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    static Intent started(Activity activity) {
        // Takes the next started intent off the queue, so each call returns a different one, or
        // null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup takes the activity through create, start, post-create, resume and visible.
        return controller.setup().get();
    }
}
