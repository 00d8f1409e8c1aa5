/*
 * Shows a grid of catalogue categories and drills down the category tree by starting another
 * instance of itself one level deeper for each nested category; only the top level adds a
 * promotional image slider and a new-arrivals button as a header. The top level first fills the
 * grid and slider from values stored in PrefStore. It then posts the user's details to the load
 * URL, and responseHandler parses the reply, refreshes the views and writes categories, slides,
 * user and texts back to PrefStore for later launches and onResume. Nested levels receive their
 * category list as a JSON string in the launching intent and never call the server. Taps on tiles
 * and slides open either another level or ProductActivity, and the search menu posts a design
 * number and opens SearchViewActivity with the matches.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.d.a.v;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.squareup.picasso.Picasso;
import com.ralnotro.embroiderydesigns.talaffuzapp.facades.UserAccount;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.GridViewWithHeaderAndFooter;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.PrefStore;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.AppConfig;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.FormPostTask;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.LoadingPostTask;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.NetworkChecker;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.ResultCallback;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HomeActivity extends BaseActivity {

    /**
     * Created in onCreate for every instance, nested levels included, and released in onDestroy.
     */
    private InterstitialAd interstitialAd;
    Toolbar toolbar;
    RelativeLayout newArrivalsButton;
    ImageButton helpButton;
    private GridViewWithHeaderAndFooter categoryGrid;
    NetworkChecker networkChecker;
    /**
     * Depth in the category tree: 0 for the home screen, and each drill-down passes its own level
     * plus one, so opening a category from a level 1 screen starts a level 2 screen. It decides
     * whether the slider header is built, whether tile names show and how tap positions are
     * mapped.
     */
    Integer level = 0;
    CategoryAdapter categoryAdapter;
    /**
     * Shared with categoryAdapter as its backing list, so setCategories refills it in place and
     * then only has to notify the adapter.
     */
    List<JSONObject> categoryItems;
    /**
     * Assigned only at level 0 and stays null at nested levels, which is why onStop checks it.
     */
    private SliderLayout slider;
    final int requestCode = 7070;
    boolean itemClicked;
    Context context = this;

    LoadingPostTask remoteTask;
    FormPostTask cachedTask;
    /**
     * Read from PrefStore at level 0, or null when the user is expired or nothing is stored; null
     * forces a foreground server load in onCreate.
     */
    JSONArray cachedCategories;
    /**
     * Used by both load tasks in onCreate, so a first load and a background refresh update the
     * screen the same way.
     */
    ResultCallback<String> responseHandler;
    View sliderView;

    /**
     * Builds the interstitial with the placement id from resources, starts loading it at once and
     * shows it two seconds after it loads; the other callbacks only log, and on a load error
     * nothing is shown.
     */
    InterstitialAd createInterstitialAd() {

        final InterstitialAd interstitial = new InterstitialAd(HomeActivity.this, getResources().getString(R.string.fb_interstitial_cat));

        interstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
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
                // Show the ad after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 2000 ms after onAdLoaded, through a Handler bound to the looper of
                        // the thread that delivered that callback.
                        interstitial.show();
                    }
                }, 2000);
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

        // Loading is asynchronous; the object is returned so onDestroy can release it.
        interstitial.loadAd();

        return interstitial;
    }

    /**
     * Replaces the slides with one per element of a JSON array string. An empty array returns
     * before removeAllSliders, so the current slides stay, and text that does not parse is caught
     * and also leaves them. If an element lacks "image", the exception ends the loop after the old
     * slides were removed, so only the slides added before it remain.
     */
    void loadSlider(String json) {
        try {
            final JSONArray list = new JSONArray(json);
            if (list.length() > 0) {
                slider.removeAllSliders();
            } else {
                return;
            }
            for (int i = 0; i < list.length(); i++) {
                final JSONObject item = list.getJSONObject(i);
                DefaultSliderView sliderView = new DefaultSliderView(this);
                sliderView
                        .image(item.getString("image"))
                        .setScaleType(BaseSliderView.ScaleType.Fit)
                        .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                            @Override
                            public void onSliderClick(BaseSliderView clickedView) {
                                try {
                                    // The slide's "type" picks the action: "none" does nothing,
                                    // "url" opens "ref" in a browser, "subcategory" opens
                                    // ProductActivity for category id "ref", and "category" opens
                                    // a nested HomeActivity whose categories are the JSON string
                                    // in "data". Any other type does nothing.
                                    String type = item.getString("type");
                                    if (type.equals("none")) {
                                        // slide without action
                                    } else if (type.equals("url")) {
                                        String url = item.getString("ref");
                                        Intent browser = new Intent(Intent.ACTION_VIEW);
                                        browser.setData(Uri.parse(url));
                                        startActivity(browser);
                                    } else if (type.equals("subcategory")) {
                                        String categoryId = item.getString("ref");
                                        Intent intent = new Intent(HomeActivity.this, ProductActivity.class);
                                        intent.putExtra("cat_id", categoryId);
                                        intent.putExtra("title", "Designs with Offers");
                                        context.startActivity(intent);
                                        overridePendingTransition(R.anim.abc_popup_enter, R.anim.abc_popup_exit);
                                    } else if (type.equals("category")) {
                                        String categoryId = item.getString("ref");
                                        String categories = item.getString("data");

                                        Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                                        intent.putExtra("categories", categories);
                                        // One level deeper than this screen, so a slide on the
                                        // home screen starts a level 1 screen, which skips the
                                        // slider and the server load.
                                        intent.putExtra("level", level+1);
                                        intent.putExtra("title", "Designs with Offers");
                                        context.startActivity(intent);
                                        overridePendingTransition(R.anim.abc_popup_enter, R.anim.abc_popup_exit);
                                    }
                                } catch (Exception ex) {
                                    // A missing "type", "ref" or "data" key lands here and the tap
                                    // has no effect.
                                    ex.printStackTrace();
                                }
                            }
                        });

                //add your extra information
                sliderView.bundle(new Bundle());
                // The whole item is kept as a string in the slide's bundle under "extra".
                sliderView.getBundle().putString("extra", item.toString());

                slider.addSlider(sliderView);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the shared list and adds each element that is a JSON object; an element that is not
     * is skipped with a stack trace. Null leaves the grid empty, as for an expired user or empty
     * store until the server replies.
     */
    void setCategories(JSONArray items) {
        categoryItems.clear();
        if(items != null) {
            for (int i = 0; i < items.length(); i++) {
                try {
                    categoryItems.add(items.getJSONObject(i));
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Binds each JSON category to a tile with its "cat_name" text and a "cat_bg" image loaded by
     * Picasso, reading the outer level at bind time.
     */
    private class CategoryAdapter extends ArrayAdapter {
        final List<JSONObject> items;
        Context context;

        public CategoryAdapter(Context context, List<JSONObject> items) {
            super(context, R.layout.layout_item, items);
            this.context = context;
            this.items = items;
        }

        /**
         * Throws IndexOutOfBoundsException for a position outside the list.
         */
        public JSONObject getJsonAt(int position) { return items.get(position);}

        @Override
        public Object getItem(int position) {
            return getJsonAt(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Returned if inflating throws; if a later lookup throws instead, the partly bound row
            // is returned.
            View rowView = new View(this.context);
            try {
                rowView = inflater.inflate(R.layout.layout_item, parent, false);
                JSONObject category = items.get(position);
                TextView txtName = rowView.findViewById(R.id.txtName);
                txtName.setText(category.getString("cat_name"));

                // Nested levels hide the name and show only the background image.
                if(level > 0) {
                    txtName.setVisibility(View.GONE);
                }

                ImageView imgBg = rowView.findViewById(R.id.imgBg);

                // The loading_default drawable shows until the image arrives; a missing "cat_bg"
                // key leaves the image unset.
                Picasso.with(context).load(category.getString("cat_bg")).placeholder(R.drawable.loading_default).into(imgBg);

            } catch(Exception ex) {
                ex.printStackTrace();
            }
            return rowView;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // Closes this screen with the same popup animation used when a level is opened.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.abc_popup_enter, R.anim.abc_popup_exit);
    }

    /**
     * Static, so it is shared by every HomeActivity instance; when set, the next onResume reloads
     * categories and slides from PrefStore and clears it.
     */
    public static boolean refreshOnResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        v.b();
        v.a(getApplication(), AppConfig.appKey);
        // Each instance, nested levels included, requests and shows its own interstitial.
        interstitialAd = createInterstitialAd();

        setContentView(R.layout.activity_home);
        toolbar = findViewById(R.id.main_toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.actionBar));
        helpButton = findViewById(R.id.btnHelp);
        categoryGrid = findViewById(R.id.grid);

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help URL is stored by responseHandler after a successful load; while it is
                // empty a toast is shown instead.
                String helpCenter = PrefStore.getHelpCenter(context);
                if(helpCenter.length() > 0) {
                    Intent browser = new Intent(Intent.ACTION_VIEW);
                    browser.setData(Uri.parse(helpCenter));
                    startActivity(browser);
                } else {
                    Toast.makeText(context, "Please try after some time!", Toast.LENGTH_LONG).show();
                }
            }
        });

        Bundle extras = getIntent().getExtras();
        // The "level" extra takes precedence, so an intent carrying both "level" and "new_designs"
        // does not open the latest designs. A "new_designs" launch starts ProductActivity for the
        // latest items and still builds the home screen beneath it.
        if(extras != null && extras.containsKey("level")){
            level = extras.getInt("level");
        } else if(extras != null && extras.containsKey("new_designs")) {
            Intent intent = new Intent(context, ProductActivity.class);
            intent.putExtra("latest", "1");
            intent.putExtra("load_back", "1");
            startActivity(intent);
        }

        // Only the home screen gets the slider header, the new arrivals button and the menu icon;
        // slides change every 5000 ms with the stack transition.
        if(level == 0) {
            sliderView = getLayoutInflater().inflate(R.layout.layout_slider, categoryGrid, false);

            categoryGrid.addHeaderView(sliderView);

            newArrivalsButton = sliderView.findViewById(R.id.btnNewArrivals);
            slider = sliderView.findViewById(R.id.slider);

            slider.setPresetTransformer(SliderLayout.Transformer.Stack);
            slider.setDuration(5000);

            newArrivalsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProductActivity.class);
                    intent.putExtra("latest", "1");
                    startActivity(intent);
                }
            });
            newArrivalsButton.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.drawable.ic_menu);
            try {
                // currentUser is inherited; the app name becomes the title only when a user is
                // present.
                if(currentUser != null) {
                    toolbar.setTitle(AppConfig.appName);
                }
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else {
            // Nested levels push the grid down by a 100 pixel top margin instead of adding the
            // header.
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams)categoryGrid.getLayoutParams();
            p.topMargin = 100;
        }
        setSupportActionBar(toolbar);

        networkChecker = new NetworkChecker(context);
        categoryItems = new ArrayList<JSONObject>();

        // Built after categoryItems so both share one list; setCategories needs this adapter to
        // exist.
        categoryAdapter = new CategoryAdapter(context, categoryItems);
        categoryGrid.setAdapter(categoryAdapter);

        categoryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    itemClicked = true;
                    int index = position;
                    // At level 0, where the grid also holds the slider header, the lookup index is
                    // shifted by two, so tapping position 3 reads the item at index 5 through
                    // getItemAtPosition.
                    if(level == 0) {
                        index = index + 2;
                    }
                    JSONObject cat = (JSONObject) categoryGrid.getItemAtPosition(index);
                    // A "load_product" of 0 opens the category's "childs" JSON string as a new
                    // screen at level + 1; any other value opens ProductActivity for the category
                    // "id".
                    if (cat.getInt("load_product") == 0) {
                        Intent intent = new Intent(HomeActivity.this, HomeActivity.class);
                        intent.putExtra("categories", cat.getString("childs"));
                        intent.putExtra("level", level+1);
                        intent.putExtra("title", cat.getString("cat_name"));
                        context.startActivity(intent);
                        overridePendingTransition(R.anim.abc_popup_enter, R.anim.abc_popup_exit);
                    } else {
                        Intent intent = new Intent(HomeActivity.this, ProductActivity.class);
                        intent.putExtra("cat_id", cat.getString("id"));
                        intent.putExtra("title", cat.getString("cat_name"));
                        context.startActivity(intent);
                        overridePendingTransition(R.anim.abc_popup_enter, R.anim.abc_popup_exit);
                    }
                } catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });

        responseHandler = new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject data = new JSONObject(result);
                    // isNull is true both when the success key is missing and when it holds JSON
                    // null, and either case shows the statusError message.
                    if (!data.isNull(AppConfig.statusSuccess)) {
                        JSONObject payload = data.getJSONObject(AppConfig.statusSuccess);
                        // A "logout" key clears the stored user and flags and replaces this screen
                        // with TabActivity.
                        if(payload.has("logout")) {
                            PrefStore.saveUser(context, null);
                            PrefStore.setLoggedIn(context, false);
                            PrefStore.setFirstTime(context, false);
                            Intent intent = new Intent(HomeActivity.this, TabActivity.class);
                            context.startActivity(intent);
                            finish();
                        } else {
                            // Each required key read below throws if missing, which skips the rest
                            // of this branch, so values saved before the failure are updated and
                            // those after it are not.
                            PrefStore.saveHelpCenter(context, payload.getString("help_center"));
                            PrefStore.saveShareText(context, payload.getString("share_text"));
                            JSONArray categories = payload.getJSONArray("categories");

                            // loadSlider catches its own parse errors, so the slider string is
                            // still stored even when it cannot be shown.
                            String sliderData = payload.getString("slider");
                            loadSlider(sliderData);

                            PrefStore.saveSliders(context, sliderData);
                            setCategories(categories);
                            // currentUser is replaced from the reply before it is stored, so later
                            // requests such as search send the new uid.
                            currentUser = new UserAccount(payload.getJSONObject("user"));
                            PrefStore.saveUser(context, currentUser);
                            PrefStore.saveCategories(context, categories.toString());
                            PrefStore.saveAbout(context, payload.getString("about_us"));

                            // "alert" and "notification" are optional and are shown only when
                            // present.
                            if(payload.has("alert")) {
                                dialogHelper.showCustomAlert(AppConfig.appName, payload.getString("alert"));
                            }
                            if (payload.has("notification")) {
                                notificationHelper.showNotification(payload.getJSONObject("notification"));
                            }

                            currentUser.getIsExpired().intValue();
                        }
                    } else {
                        dialogHelper.showCustomAlert(AppConfig.appName, data.getString(AppConfig.statusError));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        // Nested levels take their categories from the extras. The level 0 home, opened with no
        // extras or with only "new_designs", runs the cached and server load below.
        if(extras != null && level > 0) {
            if(extras.containsKey("categories")) {
                String categories = extras.getString("categories");
                try {
                    setCategories(new JSONArray(categories));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // level was already read from this extra earlier in onCreate, so this sets the same
            // value again.
            if(extras.containsKey("level")){
                level = extras.getInt("level");
            }
            if(extras.containsKey("title")) {
                // The title comes from the tapped category name, or "Designs with Offers" when
                // opened from a slide.
                getSupportActionBar().setTitle(extras.getString("title"));
            }

        } else if(level == 0){
            //load from local storage
            cachedCategories = currentUser.getIsExpired() == 0 ? PrefStore.getCategories(context): null;
            // Stored data is shown first so the grid and slider fill without waiting for the
            // network.
            setCategories(cachedCategories);
            loadSlider(PrefStore.getSliders(context));

            ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            // The request carries the user id, the stored password as "code", device type "0", the
            // push token, the Android id as "hash" and the app version.
            params.add(new BasicNameValuePair("uid", "" + currentUser.getUid()));
            params.add(new BasicNameValuePair("code", currentUser.getPassword()));
            params.add(new BasicNameValuePair("dev_type", "0"));
            params.add(new BasicNameValuePair("dev_token", PrefStore.getDevToken(context)));
            params.add(new BasicNameValuePair("hash", AppConfig.getAndroidId(context)));
            params.add(new BasicNameValuePair("version_code", AppConfig.getVersionCode(context)));
            params.add(new BasicNameValuePair("version_name", AppConfig.getVersionName(context)));

            //ready to load
            if(cachedCategories == null && !networkChecker.isConnected()) {
                //show network error
                dialogHelper.showConnectionError();
            } else if(cachedCategories == null) {
                //load from server
                remoteTask = new LoadingPostTask(responseHandler, params, context);
                // With nothing stored, the grid stays empty until this reply reaches
                // responseHandler.
                remoteTask.execute(AppConfig.loadUrl);
            } else {
                //refresh in the background while cached data is shown
                cachedTask = new FormPostTask(responseHandler, params, context);
                // With stored data but no connection, the stored data stays on screen and no
                // refresh is attempted.
                if(networkChecker.isConnected()) {
                    cachedTask.execute(AppConfig.loadUrl);
                }
            }
        }

        ActionBar actionBar = getSupportActionBar();
        // The navigation icon is the menu icon at level 0 and the back icon set below at nested
        // levels.
        actionBar.setDisplayHomeAsUpEnabled(true);

        if(level > 0) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        }

        if(PrefStore.isFirstTime(context)) {
            // Cleared on the first visit to this screen, so the flag is false afterwards.
            PrefStore.setFirstTime(context, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.home_search, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens a dialog that takes a design number and searches for it on the server.
        if (id == R.id.action_search) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.dialog_search, null);
            builder.setView(view);
            final EditText designNo = view.findViewById(R.id.txtDesignNo);
            builder.setTitle("Search Design");
            builder.setPositiveButton("Search",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Log.i(AppConfig.logTag, "Design No: " + designNo.getText().toString());

                            // Blank or whitespace-only input, or a missing connection, shows a
                            // toast and sends nothing; the dialog still closes because its
                            // positive button dismisses it.
                            if (designNo.getText().toString().trim().equals("")) {
                                notificationHelper.showErrorToast("Please enter Design number.");
                                return;
                            } else if (!networkChecker.isConnected()) {
                                notificationHelper.showErrorToast("Internet connection not available");
                                return;
                            }

                            ResultCallback<String> searchHandler = new ResultCallback<String>() {
                                @Override
                                public void onResult(String result) {
                                    try {
                                        JSONObject resultJson = new JSONObject(result);
                                        // This checks has, so a success key holding JSON null
                                        // reaches getJSONObject, throws and is only printed.
                                        if(resultJson.has(AppConfig.statusSuccess)) {
                                            JSONObject payload = resultJson.getJSONObject(AppConfig.statusSuccess);
                                            JSONArray products = payload.getJSONArray("products");
                                            Intent intent = new Intent(HomeActivity.this, SearchViewActivity.class);
                                            // The matches are passed as a JSON array string with
                                            // position 0 as the starting item.
                                            intent.putExtra("position", 0);
                                            intent.putExtra("arr_list", products.toString());
                                            context.startActivity(intent);
                                        } else {
                                            notificationHelper.showErrorToast(resultJson.getString(AppConfig.statusError));
                                        }
                                    } catch(Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            };

                            final List<BasicNameValuePair> params = new ArrayList<>();
                            params.add(new BasicNameValuePair("uid", "" + currentUser.getUid()));
                            // The trimmed design number is posted with the user id to findUrl.
                            params.add(new BasicNameValuePair("search", designNo.getText().toString().trim()));

                            LoadingPostTask t = new LoadingPostTask(searchHandler, params, context);
                            t.execute(AppConfig.findUrl);
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } else if (id == android.R.id.home) {
            // Up at a nested level goes back one level; at level 0 the event goes to the
            // superclass.
            if(level > 0) {
                onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the shared flag is set, the grid and slides are rebuilt from PrefStore without a
        // server call, and the flag is cleared so this happens once.
        if(refreshOnResume) {
            cachedCategories = PrefStore.getCategories(context);
            setCategories(cachedCategories);
            loadSlider(PrefStore.getSliders(context));
            refreshOnResume = false;
        }
        // Runs on every resume, even without a reload, so the visible tiles rebind.
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial created in onCreate before the activity is torn down.
        interstitialAd.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        // The slider exists only at level 0, so nested screens skip stopping its auto cycle.
        if(slider != null) {
            slider.stopAutoCycle();
        }
        super.onStop();
    }
}
