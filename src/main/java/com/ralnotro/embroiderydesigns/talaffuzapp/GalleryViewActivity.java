/*
 * Builds the pager's product list from the intent, then shows it starting at the requested page.
 * For LATEST, the JSON extra is parsed in order; any other id is queried from the device store. A
 * parse or query failure is printed and keeps whatever was built so far, so the pager may open
 * short or empty instead of failing.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ralnotro.embroiderydesigns.talaffuzapp.facades.Product;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.FullscreenImagePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Full-screen pager over a product list, opened at the tapped "position". The LATEST list comes
 * as JSON in the "json" extra; a category's list comes from the device store by "cat_id".
 */
public class GalleryViewActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to this screen's
        // views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);
        ViewPager pager = findViewById(R.id.pager);
        Intent intent = getIntent();
        String catId = intent.getStringExtra("cat_id");
        List<Product> products = new ArrayList<>();
        try {
            if ("LATEST".equals(catId)) {
                JSONArray json = new JSONArray(intent.getStringExtra("json"));
                for (int i = 0; i < json.length(); i++) {
                    products.add(new Product(json.getJSONObject(i)));
                }
            } else {
                products = Product.find(Product.class, "cat_id = ?", catId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pager.setAdapter(new FullscreenImagePagerAdapter(this, products, this));
        // Without a position extra, the pager opens at the first product.
        pager.setCurrentItem(intent.getIntExtra("position", 0));
    }
}
