/*
 * Opens a full-screen pager over search results passed in as the "arr_list" JSON string extra,
 * starting at the "position" extra. onCreate parses each array element into a Product and hands
 * the list to FullscreenImagePagerAdapter.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.d.a.v;
import com.ralnotro.embroiderydesigns.talaffuzapp.facades.Product;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.FullscreenImagePagerAdapter;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SearchViewActivity extends AppCompatActivity {

    private FullscreenImagePagerAdapter adapter;
    private ViewPager pager;
    Context context;
    JSONArray resultsArray;

    public SearchViewActivity() {
        // Assigned during construction, so context holds this activity object; it is passed to the
        // adapter together with this.
        this.context = this;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context is what applies the Calligraphy font handling to this screen.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        v.b();
        v.a(this.getApplication(), AppConfig.appKey);
        setContentView(R.layout.activity_fullscreen_view);
        int position = 0;
        pager = findViewById(R.id.pager);
        List<Product> productList = new ArrayList<>();
        try {
            Intent i = getIntent();


            // If the array text is malformed, the catch runs before position is read, so the pager
            // opens empty at 0; if an element fails, the products parsed before it remain.
            resultsArray = new JSONArray(i.getStringExtra("arr_list"));
            position = i.getIntExtra("position", 0);
            productList = new ArrayList<>();

            for (int x = 0; x < resultsArray.length(); x++) {
                JSONObject object = resultsArray.getJSONObject(x);
                productList.add(new Product(object));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter = new FullscreenImagePagerAdapter(this, productList, context);
        pager.setAdapter(adapter);
        // ViewPager clamps a position outside the adapter's range to the nearest valid page.
        pager.setCurrentItem(position);
    }
}
