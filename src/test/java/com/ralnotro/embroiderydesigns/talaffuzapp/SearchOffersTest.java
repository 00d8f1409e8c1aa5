/*
 * Exercises the toolbar design search and the Offers tab. search fills the search dialog and
 * presses its button as a user would, then idles the main looper so the click is handled; the
 * tests then check which activity was started, if any, and which toast shows. The offers test
 * switches bottom-navigation tabs and checks the fragment shown, the page it loads and its ad
 * banner.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AdView;
import com.ralnotro.embroiderydesigns.talaffuzapp.fragments.HomeFragment;
import com.ralnotro.embroiderydesigns.talaffuzapp.fragments.OffersFragment;

import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchOffersTest extends TestSupport {

    /** Opens the toolbar search, types the text and presses Search. */
    static void search(Activity activity, String designNo) {
        // The test expects the menu item to show an AlertDialog holding a txtDesignNo field.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.txtDesignNo)).setText(designNo);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchOpensTheFirstResult() throws Exception {
        final TabActivity activity = open(TabActivity.class, null);
        // find.php trims the text, and of the seeded ids only 102 contains 102, so the result
        // array has one entry.
        search(activity, " 102 ");
        // The search is answered by the server, so the test waits for the started activity.
        waitFor("the result", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = started(activity);
        assertEquals(SearchViewActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(1, new JSONArray(result.getStringExtra("arr_list")).length());

        ViewPager pager = open(SearchViewActivity.class, result).findViewById(R.id.pager);
        View page = page(pager, "102");
        assertEquals("30", text(page, R.id.txtPrice));
        assertEquals("Garland for necklines", text(page, R.id.txtInfo));
    }

    @Test
    public void searchMessagesOpenNothing() throws Exception {
        TabActivity activity = open(TabActivity.class, null);
        search(activity, "  ");
        // Checked without waiting, as blank input is expected to be refused before any request.
        assertEquals("Please enter Design number.", toast());

        // A nested HomeActivity with no categories, to show search works there too.
        Intent floral = new Intent(app(), HomeActivity.class).putExtra("level", 1).putExtra("categories", "[]");
        HomeActivity nested = open(HomeActivity.class, floral);
        search(nested, "999");
        // No seeded id contains 999, so find.php replies with this error, which the test expects
        // as a toast.
        waitFor("the server's message", () -> "No design found with number 999.".equals(toast()));

        goOffline();
        search(activity, "102");
        assertEquals("Internet connection not available", toast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(nested).getNextStartedActivity());
    }

    @Test
    public void offersTabShowsTheOffersPageAndSwitchesBack() throws Exception {
        TabActivity activity = open(TabActivity.class, null);
        ViewGroup tabs = activity.findViewById(R.id.bottom_navigation);
        // Child 1 of the bottom navigation is the Offers tab and child 0 the Home tab.
        tabs.getChildAt(1).performClick();
        Fragment offers = shown(activity);
        assertTrue(offers instanceof OffersFragment);
        assertEquals("Offers", activity.getSupportActionBar().getTitle());
        WebView webView = offers.getView().findViewById(R.id.webView);
        assertEquals(server.baseUrl() + "offers", shadowOf(webView).getLastLoadedUrl());
        String page = new String(new URL(shadowOf(webView).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The server's offers page lists each design with file rate 0, which includes 101.
        assertTrue(page.contains("Free design 101: Rose Bud"));
        assertTrue(((ViewGroup) offers.getView().findViewById(R.id.banner_container)).getChildAt(0) instanceof AdView);

        tabs.getChildAt(0).performClick();
        assertTrue(shown(activity) instanceof HomeFragment);
        tabs.getChildAt(1).performClick();
        assertTrue(shown(activity) instanceof OffersFragment);
    }
}
