/*
 * Shows a two-column list of embroidery designs, either for one category or for the newest
 * designs, first from locally stored Product records and then from a server reply. onCreate sets
 * up the interstitial ad, both the GridView and RecyclerView adapters over one shared products
 * list, and the click handlers that open GalleryViewActivity. It then reads the intent extras to
 * pick the listing, fills products from the local store through updateProducts, and posts uid and
 * cat_id to AppConfig.categoryUrl. responseCallback parses the reply, refills products the same
 * way and hands category results to notificationHelper.replaceProducts. catId and latestProducts
 * are shared by the click handlers and the callback.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.d.a.v;
import com.squareup.picasso.Picasso;
import com.ralnotro.embroiderydesigns.talaffuzapp.facades.Product;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.PrefStore;
import com.ralnotro.embroiderydesigns.talaffuzapp.listeners.ItemClickListener;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.AppConfig;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.FormPostTask;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.LoadingPostTask;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.NetworkChecker;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.ResultCallback;
import com.facebook.ads.Ad;
import com.orm.query.Select;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductActivity extends BaseActivity {
    private GridView gridView;
    /**
     * The grid's adapter over this screen's products list.
     */
    ProductGridAdapter productAdapter;
    Context context;
    LoadingPostTask loadTask;
    ImageButton helpButton;
    FormPostTask gridLoadTask;
    /**
     * JSON copy of the newest-designs listing that is sent to GalleryViewActivity; it starts as
     * the stored products and is reassigned to the server's array when a reply parses.
     */
    JSONArray latestProducts;
    NetworkChecker networkChecker;
    /**
     * One list object is shared by both adapters, so it is only ever cleared and refilled in
     * place, never reassigned after onCreate.
     */
    List<Product> products;
    Integer level = 0;
    /**
     * Stays "" unless an extra sets it; "LATEST" marks the newest-designs listing and is also sent
     * to the server as cat_id.
     */
    String catId = "";
    /**
     * When true, server results are not passed to replaceProducts.
     */
    boolean isLatest = false;
    Toolbar toolbar;
    RecyclerView recyclerView;
    ProductAdapter recyclerAdapter;
    ItemClickListener itemClickListener;
    private InterstitialAd interstitialAd;
    /**
     * Set only by onAdLoaded and never reset; the delayed check in responseCallback shows the ad
     * only when this is true.
     */
    boolean adLoaded = false;

    ResultCallback<String> responseCallback;

    /**
     * Holds the activity's products list by reference, so refills done by updateProducts appear
     * after notifyDataSetChanged without a new adapter.
     */
    private class ProductGridAdapter extends ArrayAdapter {
        Context context;
        final List<Product> products;

        public ProductGridAdapter(Context c, List<Product> p) {
            super(c, R.layout.layout_design, p);
            this.context = c;
            this.products = p;
        }

        public Product getProduct(int i) {
            return products.get(i);
        }

        @Override
        public Object getItem(int i) {
            return getProduct(i);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layoutView = new View(context);
            try {
                layoutView = inflater.inflate(R.layout.layout_design, parent, false);
                Product product = products.get(position);
                TextView txtName = layoutView.findViewById(R.id.txtName);
                // Appending "" makes the value a String, so setText treats it as text; an int
                // passed alone would select the setText(int) resource-id overload.
                txtName.setText(product.getProductId() + "");

                TextView txtRateImg = layoutView.findViewById(R.id.txtRateImg);
                txtRateImg.setText(product.getImgRate() + "");

                TextView txtRateEmb = layoutView.findViewById(R.id.txtRateEmb);
                txtRateEmb.setText(product.getFileRate() + "");

                ImageView imgBg = layoutView.findViewById(R.id.imgBg);
                Picasso.with(context).load(product.getProductPic()).placeholder(R.drawable.loading_default).fit().centerCrop().into(imgBg);
                // A negative image rate hides the JPG download button and a negative file rate
                // hides the embroidery one; INVISIBLE keeps their space, so the row layout does
                // not shift.
                if (product.getImgRate() < 0) {
                    RelativeLayout downloadButton = layoutView.findViewById(R.id.btnDownloadJpg);
                    downloadButton.setVisibility(View.INVISIBLE);
                }
                if (product.getFileRate() < 0) {
                    RelativeLayout downloadButton = layoutView.findViewById(R.id.btnDownloadEmb);
                    downloadButton.setVisibility(View.INVISIBLE);
                }
                return layoutView;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return layoutView;
        }
    }

    /**
     * Copies result element by element into the existing products list rather than swapping the
     * reference, because both adapters hold that exact list; both are then notified. An empty
     * result leaves the screen empty.
     */
    void updateProducts(List<Product> result) {
        products.clear();
        for (int i = 0; i < result.size(); i++) {
            products.add(result.get(i));
        }
        productAdapter.notifyDataSetChanged();
        recyclerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after super so the custom popup animation below applies to closing this
        // screen.
        finish();
        overridePendingTransition(R.anim.abc_popup_enter, R.anim.abc_popup_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v.b();
        v.a(getApplication(), AppConfig.appKey);
        // The placement id comes from a string resource; loadAd below requests the ad
        // asynchronously, and onAdLoaded flips adLoaded when it arrives.
        interstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial_prod));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
                Log.e(AppConfig.appName, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(AppConfig.appName, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(AppConfig.appName, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(AppConfig.appName, "Interstitial ad is loaded and ready to be displayed!");
                adLoaded = true;
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(AppConfig.appName, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(AppConfig.appName, "Interstitial ad impression logged!");
            }
        });

        interstitialAd.loadAd();
        setContentView(R.layout.activity_home);
        toolbar = findViewById(R.id.main_toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.actionBar));
        setSupportActionBar(toolbar);
        context = this;

        latestProducts = new JSONArray();
        networkChecker = new NetworkChecker(context);
        products = new ArrayList<>();

        productAdapter = new ProductGridAdapter(context, products);

        gridView = findViewById(R.id.grid);
        recyclerView = findViewById(R.id.rvGrid);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) gridView.getLayoutParams();
        // MarginLayoutParams values are in pixels, so this is 90 px and not 90 dp.
        params.topMargin = 90;

        helpButton = findViewById(R.id.btnHelp);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String helpCenter = PrefStore.getHelpCenter(context);
                // An empty help-center value shows a toast instead of launching a view intent.
                if (helpCenter.length() > 0) {
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(helpCenter));
                    startActivity(viewIntent);
                } else {
                    Toast.makeText(context, "Please try after some time!", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Only the LATEST listing passes its JSON along; for a category, GalleryViewActivity
        // receives only cat_id and position. latestProducts holds the stored designs until a
        // server response replaces them.
        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Intent intent;
                intent = new Intent(ProductActivity.this, GalleryViewActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("cat_id", catId);
                if (catId.equals("LATEST")) {
                    intent.putExtra("json", latestProducts.toString());
                }
                context.startActivity(intent);
            }
        };
        // The RecyclerView adapter gets the same products list and the listener above, so
        // positions match the GridView's.
        recyclerAdapter = new ProductAdapter(context, products, itemClickListener);
        // Two columns, scrolling vertically, not reversed.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(recyclerAdapter);
        // Both views are bound to the same data, so every updateProducts call refreshes both.
        gridView.setAdapter(productAdapter);

        // Same behaviour as itemClickListener, with start-up failures caught and printed.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent;
                try {
                    intent = new Intent(ProductActivity.this, GalleryViewActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("cat_id", catId);
                    if (catId.equals("LATEST")) {
                        intent.putExtra("json", latestProducts.toString());
                    }
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Shared by both the LoadingPostTask and FormPostTask paths chosen at the end of onCreate.
        responseCallback = new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                try {
                    // Each reply schedules a check 2000 ms later on the looper of the thread
                    // calling onResult; the ad is shown only if it has loaded by then.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (adLoaded)
                                interstitialAd.show();
                        }
                    }, 2000);

                    // A reply whose AppConfig.statusSuccess entry is present and not null yields
                    // its "products" array, which replaces latestProducts so later LATEST clicks
                    // send the server's list.
                    JSONObject responseObject = new JSONObject(result);
                    List<Product> loadedProducts = new ArrayList<Product>();
                    if (!responseObject.isNull(AppConfig.statusSuccess)) {
                        JSONObject response = responseObject.getJSONObject(AppConfig.statusSuccess);
                        latestProducts = response.getJSONArray("products");
                        for (int i = 0; i < latestProducts.length(); i++) {
                            JSONObject obj = latestProducts.getJSONObject(i);
                            loadedProducts.add(new Product(obj));

                        }
                    } else {
                        // If the statusError entry is also missing, getString throws, the catch
                        // below runs, and updateProducts is skipped, so the stored list stays on
                        // screen.
                        dialogHelper.showCustomAlert(AppConfig.appName, responseObject.getString(AppConfig.statusError));
                    }
                    // Runs after either branch; after an error response, loadedProducts is empty.
                    updateProducts(loadedProducts);
                    // only category listings are cached
                    if (!isLatest)
                        notificationHelper.replaceProducts(loadedProducts, catId);

                } catch (Exception e) {
                    // A JSON failure before updateProducts leaves the shown list unchanged, though
                    // latestProducts may already hold the new array.
                    e.printStackTrace();
                }
            }

        };

        // Without extras no listing is chosen and no request is made; only the back arrow is set
        // up.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("latest")) {
                getSupportActionBar().setTitle("NEW DESIGNS");
                List<Product> allProducts = new ArrayList<>();
                try {
                    // Newest 200 stored products, highest product_id first; each is also turned
                    // into JSON so the gallery gets the same order.
                    allProducts = Select.from(Product.class).orderBy("product_id desc").limit("200").list();
                    for (Product product : allProducts) {
                        latestProducts.put(product.toJson());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the query throws, allProducts is still the empty list and the screen starts
                // empty.
                updateProducts(allProducts);
                if (extras.containsKey("load_back")) {
                    // Sets the static flag on HomeActivity when the caller asked for it through
                    // the "load_back" extra.
                    HomeActivity.refreshOnResume = true;
                }
                catId = "LATEST";
                isLatest = true;
            } else {
                // Without cat_id, catId stays "" and the request below still goes out with an
                // empty cat_id.
                if (extras.containsKey("cat_id")) {
                    catId = extras.getString("cat_id");
                    List<Product> cachedProducts = new ArrayList<>();
                    try {
                        cachedProducts = Product.find(Product.class, "cat_id = ?", catId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updateProducts(cachedProducts);
                }
                if (extras.containsKey("title")) {
                    getSupportActionBar().setTitle(extras.getString("title"));
                }
            }
            // The uid and catId pairs are built the same way for both listings.
            ArrayList requestParams = new ArrayList();
            requestParams.add(new BasicNameValuePair("uid", "" + currentUser.getUid()));
            requestParams.add(new BasicNameValuePair("cat_id", catId));
            // Empty and offline shows the connection error with no request; empty and online uses
            // LoadingPostTask. Stored items use FormPostTask only when online. For example, a
            // category with 12 stored designs opened offline shows those 12 with no dialog and no
            // request.
            if (products.size() == 0 && !networkChecker.isConnected()) {
                dialogHelper.showConnectionError();
            } else {
                if (products.size() == 0) {
                    loadTask = new LoadingPostTask(responseCallback, requestParams, context);
                    loadTask.execute(AppConfig.categoryUrl);
                } else {
                    gridLoadTask = new FormPostTask(responseCallback, requestParams, context);
                    if (networkChecker.isConnected()) {
                        gridLoadTask.execute(AppConfig.categoryUrl);
                    }
                }
            }
        }
        // The home arrow is routed to onBackPressed by onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu items are inflated; returning true still lets the empty menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Only the home arrow is handled here; every other item goes to the default handling.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the grid adapter is refreshed on resume; the RecyclerView adapter is not.
        productAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // The ad is released before the activity is torn down.
        interstitialAd.destroy();
        super.onDestroy();
    }
}
