/*
 * Drives the product list and design gallery screens against the local backend server, checking
 * what they show, what they keep for offline use, and how downloads charge the wallet and save
 * files. The static helpers build on each other: category makes the list intent, roses opens
 * category 11 and waits for both the grid and the stored rows, and galleryPage taps a grid item
 * and opens the gallery from the intent that tap started. Each test gets a freshly seeded server
 * from TestSupport, so balances and download ids start from the seed data every time.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralnotro.embroiderydesigns.talaffuzapp.facades.Product;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.PrefStore;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductTest extends TestSupport {

    /**
     * The title extra is fixed to Roses whatever catId is passed.
     */
    static Intent category(String catId) {
        return new Intent(app(), ProductActivity.class).putExtra("cat_id", catId).putExtra("title", "Roses");
    }

    /** Opens the Roses list and waits until its reply is shown and stored on the device. */
    static ProductActivity roses() throws InterruptedException {
        ProductActivity activity = open(ProductActivity.class, category("11"));
        final GridView grid = activity.findViewById(R.id.grid);
        // Three is the number of seeded designs with category 11: 101, 102 and 103, returned in id
        // order.
        waitFor("products", () -> grid.getAdapter().getCount() == 3);
        // Also waits for the stored rows, so a caller that goes offline afterwards still finds
        // category 11 in the local store.
        waitFor("stored products", () -> Product.find(Product.class, "cat_id = ?", "11").size() == 3);
        return activity;
    }

    /** Opens the gallery as a tap on the product at position does, on the page of designNo. */
    static View galleryPage(int position, String designNo) throws InterruptedException {
        ProductActivity list = roses();
        ((GridView) list.findViewById(R.id.grid)).performItemClick(null, position, 0);
        // Opens the gallery with the intent the tap started, then checks that the pager starts on
        // the tapped position.
        GalleryViewActivity gallery = open(GalleryViewActivity.class, started(list));
        ViewPager pager = gallery.findViewById(R.id.pager);
        assertEquals(position, pager.getCurrentItem());
        // page searches only the pager's child views, so designNo must be on a page the pager has
        // already created, such as the current one.
        return page(pager, designNo);
    }

    @Test
    public void categoryListShowsTheServerProductsAndKeepsThemForOffline() throws Exception {
        ProductActivity activity;
        // A one-element array lets the anonymous observer write to it; -1 means the observer never
        // fired.
        final int[] rowsAtLastChange = {-1};
        // BackendServer.handle is a synchronized method, so holding the server's monitor keeps any
        // reply from being sent until the observer is registered; without this the rows could
        // arrive before anything listens.
        synchronized (server) { // holds the reply back
            activity = open(ProductActivity.class, category("11"));
            final List<Product> rows = activity.products;
            activity.recyclerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    rowsAtLastChange[0] = rows.size();
                }
            });
        }
        final GridView grid = activity.findViewById(R.id.grid);
        waitFor("products", () -> grid.getAdapter().getCount() == 3);
        // The recycler grid over the same rows is told of the change once the rows are in.
        assertEquals(3, rowsAtLastChange[0]);
        assertEquals("Roses", activity.getSupportActionBar().getTitle());
        // Position 1 is design 102, whose seeded file rate is 30 and image rate is 10.
        View garland = grid.getAdapter().getView(1, null, grid);
        assertEquals("102", text(garland, R.id.txtName));
        assertEquals("30", text(garland, R.id.txtRateEmb));
        assertEquals("10", text(garland, R.id.txtRateImg));
        // Rose Corner has a negative image rate, so its JPG button is hidden.
        View corner = grid.getAdapter().getView(2, null, grid);
        assertEquals(View.INVISIBLE, corner.findViewById(R.id.btnDownloadJpg).getVisibility());
        assertEquals(View.VISIBLE, corner.findViewById(R.id.btnDownloadEmb).getVisibility());

        waitFor("stored products", () -> Product.find(Product.class, "cat_id = ?", "11").size() == 3);
        // From here the second list has only the rows stored above to show.
        goOffline();
        GridView offline = open(ProductActivity.class, category("11")).findViewById(R.id.grid);
        assertEquals(3, offline.getAdapter().getCount());
        // No AlertDialog means neither open showed a connection dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void unknownCategoryAndOfflineWithNothingStoredShowTheirDialogs() throws Exception {
        // Category 99 is not in the server's tree, so cat_explorer.php replies with the error
        // Category not found., which the test expects in the app's custom alert.
        open(ProductActivity.class, category("99"));
        assertEquals("Category not found.", alert());

        goOffline();
        // Category 12 was never loaded in this test, so offline there are no stored rows for it.
        open(ProductActivity.class, category("12"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please check your internet connection", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void tappingTheThirdProductOpensTheGalleryOnIt() throws Exception {
        // Position 2 is design 103, whose file rate of 50 is shown as the price.
        View corner = galleryPage(2, "103");
        assertEquals("50", text(corner, R.id.txtPrice));
        assertEquals("Corner motif — EMB only", text(corner, R.id.txtInfo));
        // galleryPage opens a new list and gallery, so this check does not depend on the page
        // above; design 101 has file rate 0 and the test expects FREE.
        View bud = galleryPage(0, "101");
        assertEquals("FREE", text(bud, R.id.txtPrice));
    }

    @Test
    public void downloadBuysTheDesignAndSavesItsFile() throws Exception {
        // asha starts with the seeded balance of 120.
        logIn("asha");
        View garland = galleryPage(1, "102");
        // The EMB file of 102 costs its file rate of 30, so the balance goes from 120 to 90, and
        // the server records it under download id 1 because its downloads map was empty.
        garland.findViewById(R.id.btnDownloadEmb).performClick();

        final File file = new File(Environment.getExternalStorageDirectory(), "Embroidery/102.dst");
        // The server sets id 1 to true only when purchased.php is called with it, so this waits
        // for the app's report after saving.
        waitFor("the reported download", () -> Boolean.TRUE.equals(server.downloads.get(1)));
        // designFile returns the same bytes on every request, so a second fetch can be compared
        // with the saved file.
        byte[] served = new URL(server.baseUrl() + "files/102.dst").openStream().readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        assertEquals("Design 102 EMB saved to " + file.getAbsolutePath(), toast());
        assertEquals(90.0, PrefStore.getUser(app()).getBalance(), 0.001);

        // The JPG costs the image rate and saves the served image.
        garland.findViewById(R.id.btnDownloadJpg).performClick();
        final File image = new File(Environment.getExternalStorageDirectory(), "Embroidery/102.png");
        // The JPG buy is the second download, so its id is 2, and its image rate of 10 takes the
        // balance from 90 to 80.
        waitFor("the reported image download", () -> Boolean.TRUE.equals(server.downloads.get(2)));
        served = new URL(server.baseUrl() + "images/high/102.png").openStream().readAllBytes();
        assertArrayEquals(served, Files.readAllBytes(image.toPath()));
        assertEquals(80.0, PrefStore.getUser(app()).getBalance(), 0.001);
        // Rose Corner has a negative image rate, so its page offers no JPG button.
        View corner = page((ViewPager) garland.getParent(), "103");
        // isShown also needs every parent to be visible, so this checks the button as the user
        // would see it.
        assertTrue(garland.findViewById(R.id.btnDownloadJpg).isShown());
        assertFalse(corner.findViewById(R.id.btnDownloadJpg).isShown());
    }

    @Test
    public void aBrokenDownloadIsNeitherSavedNorReported() throws Exception {
        logIn("asha");
        // With dropDownloads set, the server writes half of the design file and then drops the
        // connection.
        server.dropDownloads = true;
        galleryPage(1, "102").findViewById(R.id.btnDownloadEmb).performClick();
        waitFor("the failure", () -> "Design 102 EMB could not be saved".equals(toast()));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Embroidery/102.dst").exists());
        // buy still recorded id 1 as false; it stays false because purchased.php was never called.
        assertEquals(Boolean.FALSE, server.downloads.get(1));
    }

    @Test
    public void downloadRefusalsShowTheirMessages() throws Exception {
        // No user is logged in yet, so the first tap is expected to go to the login screen.
        View page = galleryPage(1, "102");
        page.findViewById(R.id.btnDownloadEmb).performClick();
        assertEquals(UserLogin.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Please login to download", toast());

        // ravi has 5 and the EMB file costs 30, so the server refuses and the stored balance stays
        // 5.
        logIn("ravi");
        page.findViewById(R.id.btnDownloadEmb).performClick();
        waitFor("the refusal", () -> "Insufficient balance. Please recharge your wallet.".equals(toast()));
        assertEquals(5.0, PrefStore.getUser(app()).getBalance(), 0.001);

        goOffline();
        page.findViewById(R.id.btnDownloadEmb).performClick();
        assertEquals("Internet connection not available", toast());
        // Still empty: buy returns its errors before it records a download id, and the offline tap
        // sends no request at all.
        assertTrue(server.downloads.isEmpty());
    }
}
