/*
 * Each test opens the catalogue screens against the test server and checks what the user sees,
 * what PrefStore keeps and which activities start. The grid's first two positions are header
 * cells, so categories start at position 2 and getCount includes both header cells. Blocks
 * synchronized on server let a test check the screen before a reply arrives and again after it.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.ralnotro.embroiderydesigns.talaffuzapp.facades.Product;
import com.ralnotro.embroiderydesigns.talaffuzapp.facades.UserAccount;
import com.ralnotro.embroiderydesigns.talaffuzapp.fragments.HomeFragment;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.PrefStore;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends TestSupport {

    static GridView loadedGrid(TabActivity activity) throws InterruptedException {
        final GridView grid = activity.findViewById(R.id.grid);
        // Six grid entries means the two header cells plus the four categories of a full reply.
        waitFor("categories", () -> grid.getAdapter().getCount() == 6);
        return grid;
    }

    @Test
    public void openingTheAppShowsTheCatalogueAndRegistersTheDevice() throws Exception {
        TabActivity activity = open(TabActivity.class, null);
        GridView grid = loadedGrid(activity);

        assertEquals("Pattern Gallery", activity.getSupportActionBar().getTitle());
        ViewGroup tabs = activity.findViewById(R.id.bottom_navigation);
        // There are three bottom tabs, and the third, labelled Account, is the one AccountTest
        // opens.
        assertEquals(3, tabs.getChildCount());
        assertEquals("Account", ((TextView) tabs.getChildAt(2)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        // Two header cells come first, then the categories in the server's order.
        assertEquals("Floral", ((JSONObject) grid.getItemAtPosition(2)).getString("cat_name"));
        // All four categories of the reply are cached, matching the four grid entries after the
        // header cells.
        assertEquals(4, PrefStore.getCategories(app()).length());
        assertEquals(server.baseUrl() + "help", PrefStore.getHelpCenter(app()));
        assertNull(PrefStore.getUser(app()));

        // Registration runs apart from the catalogue load, so the test waits until the server has
        // recorded exactly one device.
        waitFor("device registration", () -> server.devices.size() == 1);
        Map<String, String> device = server.devices.get(0);
        // The posted token must be the one the app stored, and it is sent with the version code
        // and name of the test build.
        assertEquals(PrefStore.getDevToken(app()), device.get("dev_token"));
        assertEquals("1", device.get("version_code"));
        assertEquals("1.0", device.get("version_name"));
    }

    @Test
    public void loadForAUserSavesItAndShowsAlertNotificationAndExpiry() throws Exception {
        logIn("meena");
        loadedGrid(open(TabActivity.class, null));

        // This user's reply brings an alert, a membership-expiry toast and one notification, and
        // the user is saved as logged in with the server's uid.
        assertEquals("Renew your membership to download new designs.", alert());
        assertEquals("Your membership expired on 2026-10-31.", toast());
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        assertEquals(3, (int) PrefStore.getUser(app()).getUid());
        assertTrue(PrefStore.isLoggedIn(app()));
    }

    @Test
    public void aSessionTheServerRejectsIsLoggedOut() throws Exception {
        UserAccount stale = logIn("asha");
        // Changing the stored password makes the server reject the session at the next load.
        stale.setPassword("expired-code");
        PrefStore.saveUser(app(), stale);
        final TabActivity activity = open(TabActivity.class, null);

        waitFor("logout", () -> !PrefStore.isLoggedIn(app()));
        assertNull(PrefStore.getUser(app()));
        // On rejection the app clears the login, starts a fresh TabActivity and finishes this one.
        assertEquals(TabActivity.class.getName(), started(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void errorReplyAndOfflineStartShowTheirDialogs() throws Exception {
        // Raising the server's minimum above the app's version code 1 turns the load into an error
        // reply.
        server.minVersionCode = 2;
        TabActivity activity = open(TabActivity.class, null);
        assertEquals("This version is no longer supported. Please update the app.", alert());
        // Only the two header cells remain, since the error reply brings no categories.
        assertEquals(2, ((GridView) activity.findViewById(R.id.grid)).getAdapter().getCount());

        goOffline();
        // With no network and nothing cached, the app shows a connection dialog instead of
        // loading.
        open(TabActivity.class, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please check your internet connection", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void cachedCategoriesShowAtOnceWhileOffline() throws Exception {
        PrefStore.saveCategories(app(), new JSONArray().put(new JSONObject().put("cat_name", "Saved").put("cat_bg", server.baseUrl() + "images/cat/9.png")).toString());
        goOffline();
        TabActivity activity = open(TabActivity.class, null);

        GridView grid = activity.findViewById(R.id.grid);
        // The one cached category shows at once after the two header cells, and no offline dialog
        // opens.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Saved", ((JSONObject) grid.getItemAtPosition(2)).getString("cat_name"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void cachedCategoriesAreReplacedByTheServerReply() throws Exception {
        // An empty cached list still lets the first load run, and its four categories then replace
        // the cache.
        PrefStore.saveCategories(app(), "[]");
        final GridView grid = open(TabActivity.class, null).findViewById(R.id.grid);
        waitFor("the refresh", () -> grid.getAdapter().getCount() == 6);
        // Position 4 is the third category, which checks both the order and a non-ASCII name after
        // the refresh.
        assertEquals("Appliqué Monograms", ((JSONObject) grid.getItemAtPosition(4)).getString("cat_name"));
    }

    @Test
    public void aHomeOpenedForNewDesignsLoadsItsCatalogueBehindTheList() throws Exception {
        // An array lets the anonymous observer set a flag that the test can read.
        final boolean[] told = {false};
        GridView grid;
        synchronized (server) { // holds the reply back until a nested level is open too
            HomeActivity home = open(HomeActivity.class, new Intent(app(), HomeActivity.class).putExtra("new_designs", true));
            // A home opened for new designs starts the latest list at once, while its own
            // catalogue is still loading.
            assertEquals("1", started(home).getStringExtra("latest"));
            grid = home.findViewById(R.id.grid);
            grid.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    told[0] = true;
                }
            });
            // A nested level opened while the reply is held must not take the reply meant for the
            // first home.
            open(HomeActivity.class, new Intent(app(), HomeActivity.class).putExtra("level", 1).putExtra("categories", "[]"));
        }
        waitFor("the home's own grid to be told of the categories", () -> told[0]);
        // The held reply fills the first home's grid: its observer fires and it shows all six
        // entries.
        assertEquals(6, grid.getCount());
    }

    @Test
    public void tappingCategoriesOpensTheirChildrenOrProducts() throws Exception {
        TabActivity activity = open(TabActivity.class, null);
        GridView grid = loadedGrid(activity);

        // Position 5 minus the two header cells is the fourth category, which opens a product list
        // named after it.
        grid.performItemClick(null, 5, 0);
        Intent products = started(activity);
        assertEquals(ProductActivity.class.getName(), products.getComponent().getClassName());
        assertEquals("4", products.getStringExtra("cat_id"));
        assertEquals("Kids", products.getStringExtra("title"));

        // Position 2 is the first category, which opens a nested home at level 1 instead of
        // products.
        grid.performItemClick(null, 2, 0);
        Intent floral = started(activity);
        assertEquals(1, floral.getIntExtra("level", 0));
        HomeActivity level1 = open(HomeActivity.class, floral);
        assertEquals("Floral", level1.getSupportActionBar().getTitle());
        assertTrue((level1.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        GridView children = level1.findViewById(R.id.grid);
        // The nested grid has two entries, and its position 1 opens the Lilies products.
        assertEquals(2, children.getAdapter().getCount());

        children.performItemClick(null, 1, 0);
        Intent lilies = started(level1);
        assertEquals("12", lilies.getStringExtra("cat_id"));
        assertEquals("Lilies", lilies.getStringExtra("title"));

        // The up button finishes the nested level.
        shadowOf(level1).clickMenuItem(android.R.id.home);
        assertTrue(level1.isFinishing());
    }

    @Test
    public void helpOpensTheSavedHelpCentre() throws Exception {
        Intent roses = new Intent(app(), ProductActivity.class).putExtra("cat_id", "11");
        // Before any catalogue load has saved a help URL, the help button only shows a toast.
        open(ProductActivity.class, roses).findViewById(R.id.btnHelp).performClick();
        assertEquals("Please try after some time!", toast());

        TabActivity activity = open(TabActivity.class, null);
        loadedGrid(activity);
        activity.findViewById(R.id.btnHelp).performClick();
        Intent help = started(activity);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        // After the load, the help button opens the saved URL with ACTION_VIEW.
        assertEquals(server.baseUrl() + "help", help.getDataString());
    }

    @Test
    public void newArrivalsListsTheStoredThenTheLatestDesigns() throws Exception {
        // A design is saved in the device store before the screen opens.
        new Product(new JSONObject().put("id", 999).put("product_pic", server.baseUrl() + "images/p/999.png")
                .put("img_path", server.baseUrl() + "images/high/999.png")).save();
        TabActivity activity = open(TabActivity.class, null);
        loadedGrid(activity);
        activity.findViewById(R.id.btnNewArrivals).performClick();
        Intent latest = started(activity);
        assertEquals("1", latest.getStringExtra("latest"));

        ProductActivity list;
        synchronized (server) { // holds the reply back
            list = open(ProductActivity.class, latest);
            // While the reply is held, the stored design fills position 0.
            assertEquals(999, (int) ((Product) ((GridView) list.findViewById(R.id.grid)).getItemAtPosition(0)).getProductId());
            // The stored design opens in the gallery before the reply is in.
            ((GridView) list.findViewById(R.id.grid)).performItemClick(null, 0, 0);
            page(open(GalleryViewActivity.class, started(list)).findViewById(R.id.pager), "999");
        }
        assertEquals("NEW DESIGNS", list.getSupportActionBar().getTitle());
        final GridView grid = list.findViewById(R.id.grid);
        // Once the reply arrives, its eight designs replace the stored one, starting with 401.
        waitFor("latest designs", () -> grid.getAdapter().getCount() == 8);
        assertEquals(401, (int) ((Product) grid.getItemAtPosition(0)).getProductId());
        // The screen stays open after the reply.
        assertFalse(list.isFinishing());
    }
}
