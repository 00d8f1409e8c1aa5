/*
 * Home tab showing a grid of category tiles under a header that holds the slider, a new-arrivals
 * button and a rectangle banner ad. onCreateView first draws categories cached in PrefStore, then
 * posts device and login details to the load endpoint. The shared callback parses the reply,
 * refreshes the grid and writes help, share, slider, about, category and user data back to
 * PrefStore. Tapping a tile opens either another HomeActivity for child categories or a
 * ProductActivity for products, depending on the tile's load_product flag. level decides both the
 * click position shift and whether tile names are shown.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.daimajia.slider.library.SliderLayout;
import com.squareup.picasso.Picasso;
import com.ralnotro.embroiderydesigns.talaffuzapp.HomeActivity;
import com.ralnotro.embroiderydesigns.talaffuzapp.ProductActivity;
import com.ralnotro.embroiderydesigns.talaffuzapp.R;
import com.ralnotro.embroiderydesigns.talaffuzapp.TabActivity;
import com.ralnotro.embroiderydesigns.talaffuzapp.facades.UserAccount;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.DialogHelper;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.GridViewWithHeaderAndFooter;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.PrefStore;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.AppConfig;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.FormPostTask;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.LoadingPostTask;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.NetworkChecker;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.NotificationHelper;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.ResultCallback;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private SliderLayout slider;
    Context context;
    FormPostTask refreshTask;
    LoadingPostTask categoryTask;
    List<JSONObject> categories;
    CategoryAdapter categoryAdapter;
    NetworkChecker network;
    /**
     * Depth in the category tree; at 0 tile names are shown and click positions are shifted, above
     * 0 names are hidden. A tile that opens child categories passes level+1 onward.
     */
    Integer level = 0;
    private GridViewWithHeaderAndFooter grid;
    RelativeLayout newArrivalsButton;
    private AdView bannerAd;
    /**
     * Categories read from PrefStore at start; null means nothing is cached, which selects the
     * first-load path below.
     */
    JSONArray cachedCategories;
    View sliderView;

    DialogHelper helper;
    ResultCallback<String> callback;
    UserAccount user = null;
    ImageButton helpButton;
    NotificationHelper notifier;

    /**
     * The response argument is ignored; the slider is hidden for cached and fresh slider data
     * alike.
     */
    void hideSlider(String response) {
        slider.setVisibility(View.GONE);
    }

    /**
     * Replaces the grid content in place; a null array just empties it. Elements that are not JSON
     * objects are logged and skipped, so a 5-element array with one bad entry shows 4 tiles.
     */
    void showCategories(JSONArray data) {
        categories.clear();
        if(data != null) {
            for (int i = 0; i < data.length(); i++) {
                try {
                    categories.add(data.getJSONObject(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        categoryAdapter.notifyDataSetChanged();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tab_1)));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Pattern Gallery");

        //Facebook Banner Ads Area Start
        bannerAd = new AdView(context, getResources().getString(R.string.fb_rectangle), AdSize.RECTANGLE_HEIGHT_250);
        //Facebook Banner Ads Area End

        View root = inflater.inflate(R.layout.fragment_home, container, false);
        // helper, notifier and user must exist before the callback below can run, since it uses
        // all three.
        helper = new DialogHelper(context);
        notifier = new NotificationHelper(context);
        user = PrefStore.getUser(context);

        helpButton = root.findViewById(R.id.btnHelp);
        grid = root.findViewById(R.id.grid);
        // The slider layout becomes the grid header, so the banner, new-arrivals button and slider
        // scroll together with the tiles.
        sliderView = getLayoutInflater().inflate(R.layout.layout_slider, grid, false);
        grid.addHeaderView(sliderView);
        newArrivalsButton = sliderView.findViewById(R.id.btnNewArrivals);
        slider = sliderView.findViewById(R.id.slider);
        slider.setPresetTransformer(SliderLayout.Transformer.Stack);
        slider.setDuration(5000);

        //Facebook Banner Ads Area Start
        LinearLayout adContainer = sliderView.findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.loadAd();
        //Facebook Banner Ads Area End

        newArrivalsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ProductActivity.class);
                // The "latest" extra set to "1" marks this ProductActivity launch, unlike a
                // category tap, which passes cat_id instead.
                intent.putExtra("latest", "1");
                startActivity(intent);
            }
        });
        newArrivalsButton.setVisibility(View.VISIBLE);
        network = new NetworkChecker(context);
        categories = new ArrayList<>();
        categoryAdapter = new CategoryAdapter(context, categories);
        grid.setAdapter(categoryAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    if(level == 0) {
                        // on the top level the item position is shifted by two
                        i = i+2;
                    }
                    // The adjusted position i is resolved through the grid's getItemAtPosition,
                    // not the adapter, and the result is cast to the category JSON.
                    JSONObject item = (JSONObject) grid.getItemAtPosition(i);
                    // load_product 0 means the tile has subcategories: its "childs" string goes to
                    // a new HomeActivity together with level+1 and the category name as title. Any
                    // other value opens products for the tile's id.
                    if(item.getInt("load_product") == 0) {
                        Intent intent = new Intent(getActivity(), HomeActivity.class);
                        intent.putExtra("categories", item.getString("childs"));
                        intent.putExtra("level", level+1);
                        intent.putExtra("title", item.getString("cat_name"));
                        context.startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.abc_popup_enter, R.anim.abc_popup_exit);
                    }
                    else {
                        Intent intent = new Intent(getActivity(), ProductActivity.class);
                        intent.putExtra("cat_id", item.getString("id"));
                        intent.putExtra("title", item.getString("cat_name"));
                        context.startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.abc_popup_enter, R.anim.abc_popup_exit);
                    }
                } catch (Exception e) {
                    // A tile missing id, cat_name, childs or load_product throws here, and the tap
                    // does nothing beyond logging.
                    e.printStackTrace();
                }
            }
        });

        // Shared by the first-load and refresh tasks. A null or missing success key shows the
        // server's error text; a logout key clears the stored login and restarts TabActivity;
        // otherwise the data is saved and shown.
        callback = new ResultCallback<String>() {
            @Override
            public void onResult(String raw) {
                try {
                    JSONObject json = new JSONObject(raw);
                    // isNull is true for an absent key as well as a JSON null, so both fall to the
                    // error branch, which then needs the error key.
                    if(json.isNull(AppConfig.statusSuccess)) {
                        helper.showCustomAlert(AppConfig.appName, json.getString(AppConfig.statusError));
                    }
                    else {
                        json = json.getJSONObject(AppConfig.statusSuccess);
                        if(json.has("logout")) {
                            PrefStore.saveUser(context, null);
                            PrefStore.setLoggedIn(context, false);
                            Intent intent = new Intent(getActivity(), TabActivity.class);
                            context.startActivity(intent);
                            // finish follows startActivity so this screen is removed from the back
                            // stack once TabActivity opens.
                            getActivity().finish();
                        }
                        else {
                            PrefStore.saveHelpCenter(context, json.getString("help_center"));
                            PrefStore.saveShareText(context, json.getString("share_text"));
                            // help_center and share_text are already saved at this point, so a
                            // reply missing categories or slider drops into the catch block with
                            // those two stored but the grid unchanged.
                            JSONArray data = json.getJSONArray("categories");
                            String sliderData = json.getString("slider");
                            hideSlider(sliderData);
                            PrefStore.saveSliders(context, sliderData);
                            showCategories(data);
                            // A reply without "user" is treated as logged out, and the stored user
                            // is cleared.
                            if (json.has("user")) {
                                user = new UserAccount(json.getJSONObject("user"));
                                PrefStore.saveUser(context, user);
                                // The expiry toast needs both the flag equal to 1 and a
                                // msg_expired text.
                                if (user.getIsExpired() == 1 && json.has("msg_expired")) {
                                    Toast.makeText(context, json.getString("msg_expired"), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                PrefStore.saveUser(context, null);
                                PrefStore.setLoggedIn(context, false);
                            }
                            // Saving the categories lets the next onCreateView draw them before
                            // its network reply arrives.
                            PrefStore.saveCategories(context, data.toString());
                            PrefStore.saveAbout(context, json.getString("about_us"));
                            if(json.has("alert"))
                                helper.showCustomAlert(AppConfig.appName, json.getString("alert"));
                            if(json.has("notification"))
                                notifier.showNotification(json.getJSONObject("notification"));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Cached categories are drawn at once, so the grid is filled even offline.
        cachedCategories = PrefStore.getCategories(context);
        showCategories(cachedCategories);
        hideSlider(PrefStore.getSliders(context));

        List<NameValuePair> data = new ArrayList<>();
        // Credentials are sent only when logged in, while the device fields go into every request;
        // this reads user, so PrefStore must hold a user whenever isLoggedIn is true.
        if(PrefStore.isLoggedIn(context)) {
            data.add(new BasicNameValuePair("uid", ""+ user.getUid()));
            data.add(new BasicNameValuePair("code", user.getPassword()));
        }
        data.add(new BasicNameValuePair("dev_type", "0"));
        data.add(new BasicNameValuePair("dev_token", PrefStore.getDevToken(context)));
        data.add(new BasicNameValuePair("hash", AppConfig.getAndroidId(context)));
        data.add(new BasicNameValuePair("version_code", AppConfig.getVersionCode(context)));
        data.add(new BasicNameValuePair("version_name", AppConfig.getVersionName(context)));

        // Three cases: no cache and offline shows the connection error; no cache and online runs
        // LoadingPostTask; with a cache, FormPostTask runs only when online, otherwise the cached
        // tiles remain.
        if(cachedCategories == null && !network.isConnected()) {
            helper.showConnectionError();
        }
        else if(cachedCategories == null) {
            categoryTask = new LoadingPostTask(callback, data, context);
            categoryTask.execute(AppConfig.loadUrl);
        }
        else {
            refreshTask = new FormPostTask(callback, data, context);
            if(network.isConnected())
                refreshTask.execute(AppConfig.loadUrl);
        }
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String helpUrl = PrefStore.getHelpCenter(context);
                // An empty stored help URL gives a toast instead of opening a browser.
                if(helpUrl.length() > 0) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(helpUrl));
                    startActivity(browserIntent);
                }
                else
                    Toast.makeText(context, "Please try after some time!", Toast.LENGTH_LONG).show();
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        // The rectangle banner made in onCreateView is destroyed with its view; each new view
        // creates its own.
        bannerAd.destroy();
        super.onDestroyView();
    }

    private class CategoryAdapter extends ArrayAdapter {

        Context context;
        final List<JSONObject> items;
        public CategoryAdapter(Context context, List<JSONObject> objects) {
            super(context, R.layout.layout_item, objects);
            this.context = context;
            this.items = objects;
        }

        public JSONObject getCategory(int pos) {
            return items.get(pos);
        }

        @Override
        public Object getItem(int pos) {
            return getCategory(pos);
        }

        @NonNull
        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = new View(this.context);
            try {
                row = inflater.inflate(R.layout.layout_item, parent, false);
                JSONObject item = items.get(pos);
                ((TextView) row.findViewById(R.id.txtName)).setText(item.getString("cat_name"));
                // level is read from the enclosing fragment, so every tile hides its name once
                // level is above 0.
                if(level > 0)
                    row.findViewById(R.id.txtName).setVisibility(View.GONE);
                ImageView imageView = row.findViewById(R.id.imgBg);
                Picasso.with(context).load(item.getString("cat_bg")).placeholder(R.drawable.loading_default).into(imageView);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;
        }
    }
}
