/*
 * Supplies the pages of a ViewPager that shows one product per page: a zoomable picture, the
 * price, an optional comment, the product id and two download buttons. A tap on either button
 * reads the cached user from PrefStore and opens the login screen when nobody is logged in.
 * Otherwise it posts the user id, stored password and product id through LoadingPostTask to one of
 * two purchase URLs. The shared downloadListener parses the reply, caches the returned user, hands
 * the file description to NotificationHelper, then loads an interstitial ad and shows it once it
 * has loaded.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;
import com.ralnotro.embroiderydesigns.talaffuzapp.R;
import com.ralnotro.embroiderydesigns.talaffuzapp.UserLogin;
import com.ralnotro.embroiderydesigns.talaffuzapp.facades.Product;
import com.ralnotro.embroiderydesigns.talaffuzapp.facades.UserAccount;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.touchview.ImageViewTouch;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.AppConfig;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.LoadingPostTask;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.NetworkChecker;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.NotificationHelper;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.ResultCallback;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FullscreenImagePagerAdapter extends PagerAdapter {
    /**
     * Used only to obtain the layout inflater for each page.
     */
    private Activity activity;
    private List<Product> products;
    /**
     * Fetched again on every instantiateItem call.
     */
    private LayoutInflater inflater;
    NotificationHelper notificationHelper;
    Context context;
    NetworkChecker networkStatus;
    /**
     * Holds the most recent post task; each tap creates a new one.
     */
    LoadingPostTask downloadTask;
    /**
     * Shared between the constructor and the click handler, which overwrites it before building
     * each request.
     */
    UserAccount currentUser;
    /**
     * Receives the raw reply text of every download post made by this adapter's buttons.
     */
    ResultCallback<String> downloadListener;
    ResultCallback<String> statusListener;


    // constructor
    public FullscreenImagePagerAdapter(Activity activity,
                                       List<Product> products, Context context) {
        this.activity = activity;
        this.products = products;
        this.context=context;
        notificationHelper=new NotificationHelper(this.context);
        networkStatus=new NetworkChecker(this.context);
        // Null when no user has been saved yet.
        currentUser=PrefStore.getUser(this.context);
        // Post-Download listener
        downloadListener=new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                try{
                    JSONObject respObject=new JSONObject(result);
                    // A non-null success key means the purchase went through, and its value is an
                    // object holding "user" and "download". Any other reply is read as an error
                    // message under the error key.
                    if(! respObject.isNull(AppConfig.statusSuccess)){
                        JSONObject data=respObject.getJSONObject(AppConfig.statusSuccess);
                        JSONObject userObj=data.getJSONObject("user");
                        // Save user in cache
                        UserAccount user=new UserAccount(userObj);
                        // The user object from the reply overwrites the cached account, so later
                        // taps send the server's latest values.
                        PrefStore.saveUser(context,user);
                        // Now download the file
                        JSONObject fileObj=data.getJSONObject("download");
                        notificationHelper.downloadFile(fileObj);

                        // FB Interstitial
                        final InterstitialAd interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.fb_interstitial_prod));
                        interstitialAd.setAdListener(new InterstitialAdListener() {
                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                // Interstitial ad displayed callback
                                Log.e(AppConfig.logTag, "Interstitial ad displayed.");
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                // Interstitial dismissed callback
                                Log.e(AppConfig.logTag, "Interstitial ad dismissed.");
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // Ad error callback
                                Log.e(AppConfig.logTag, "Interstitial ad failed to load: " + adError.getErrorMessage());
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {
                                // Interstitial ad is loaded and ready to be displayed
                                Log.d(AppConfig.logTag, "Interstitial ad is loaded and ready to be displayed!");
                                // Show the ad
                                interstitialAd.show();
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                // Ad clicked callback
                                Log.d(AppConfig.logTag, "Interstitial ad clicked!");
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // Ad impression logged callback
                                Log.d(AppConfig.logTag, "Interstitial ad impression logged!");
                            }
                        });

                        interstitialAd.loadAd();
                        // FB Interstitial
                    }else{
                        String errorMsg=respObject.getString(AppConfig.statusError);
                        notificationHelper.showErrorToast(errorMsg);
                    }
                }catch (Exception ex){
                    // Malformed JSON or a missing key ends up here and is only logged, so the user
                    // sees no message.
                    ex.printStackTrace();
                }
            }
        };

        statusListener=new ResultCallback<String>() {
            @Override
            public void onResult(String result) {
                try{
                    JSONObject respObject=new JSONObject(result);
                    if(! respObject.isNull(AppConfig.statusSuccess)){
                        String message=respObject.getString(AppConfig.statusSuccess);
                        notificationHelper.showInfoToast(message);
                    }else{
                        String errorMsg=respObject.getString(AppConfig.statusError);
                        notificationHelper.showErrorToast(errorMsg);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        };
    }

    @Override
    public int getCount() {
        // One page per product; an empty list gives a pager with no pages.
        return this.products.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page itself as the key, so an identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container,
                false);
        ImageViewTouch imgDisplay = viewLayout.findViewById(R.id.imgDisplay);
        Button btnDelete = viewLayout.findViewById(R.id.btnDelete);
        TextView txtInfo=viewLayout.findViewById(R.id.txtInfo);

        // Load product pic
        final Product product=this.products.get(position);
        // Picasso loads the high-resolution picture asynchronously, showing the loading drawable
        // in the meantime and the error drawable if the load fails.
        Picasso.with(context).load(product.getProductPicHigh()).placeholder(R.drawable.loading_default).error(R.drawable.error_pic).into(imgDisplay);
        // Load Price
        if(product.getFileRate()==0){
            TextView txtPrice=viewLayout.findViewById(R.id.txtPrice);
            // Only a file rate of exactly 0 shows FREE. Any other value, including a negative one,
            // is shown as a number; for example, 25 shows "25".
            txtPrice.setText("FREE");
        }else{
            TextView txtPrice=viewLayout.findViewById(R.id.txtPrice);
            txtPrice.setText(""+product.getFileRate());
        }
        // Load User Comment
        if(product.getComment().trim().length() >0){
            txtInfo.setText(product.getComment());
        }else{
            // A blank comment collapses the view: for example, "   " trims to length 0 and the
            // text view is set to GONE.
            txtInfo.setVisibility(View.GONE);
        }
        // Load Product Name
        TextView txtName=viewLayout.findViewById(R.id.txtName);
        // The name field shows the product id.
        txtName.setText(""+product.getProductId());
        int imgRate=product.getImgRate();
        int fileRate=product.getFileRate();
        // Download button listener
        View.OnClickListener downloadClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading here picks up a login made after the pager was built.
                currentUser=PrefStore.getUser(context);
                // Check login
                if(! PrefStore.isLoggedIn(context)){
                    // A tap without a login opens UserLogin and sends nothing.
                    Intent loginIntent=new Intent(context, UserLogin.class);
                    context.startActivity(loginIntent);
                    Toast.makeText(context, "Please login to download", Toast.LENGTH_SHORT).show();
                }else{
                    // Setup download parameters
                    List<NameValuePair> formData=new ArrayList<>();
                    formData.add(new BasicNameValuePair("uid", ""+currentUser.getUid()));
                    // The stored password goes out as the "code" form field.
                    formData.add(new BasicNameValuePair("code", currentUser.getPassword()));
                    formData.add(new BasicNameValuePair("prod_id", ""+product.getProductId()));
                    if(networkStatus.isConnected()){
                        // The task is built before the switch, so a view id other than the two
                        // download buttons would leave it created but never executed.
                        downloadTask = new LoadingPostTask(downloadListener, formData, context);
                        switch (v.getId()){
                            case R.id.btnDownloadJpg:
                                // Post task
                                downloadTask.execute(AppConfig.buyUrl);
                                break;
                            case R.id.btnDownloadEmb:
                                // Post task
                                downloadTask.execute(AppConfig.buyFileUrl);
                                break;
                        }
                    }else{
                        notificationHelper.showErrorToast(context.getResources().getString(R.string.errorNetwork));
                    }
                }
            }
        };

        ImageButton downloadEmb=viewLayout.findViewById(R.id.btnDownloadEmb);
        downloadEmb.setOnClickListener(downloadClick);
        ImageButton downloadJpg=viewLayout.findViewById(R.id.btnDownloadJpg);
        downloadJpg.setOnClickListener(downloadClick);
        // A negative rate hides the button with its word, as the product rows do.
        if(imgRate<0){
            ((View) downloadJpg.getParent()).setVisibility(View.INVISIBLE);
        }
        if(fileRate<0){
            ((View) downloadEmb.getParent()).setVisibility(View.INVISIBLE);
        }

        ((ViewPager) container).addView(viewLayout);

        // The page was added to the pager just above, as PagerAdapter expects of instantiateItem.
        // It is also returned as the key that isViewFromObject compares.
        return viewLayout;
    }

    /**
     * Removes the page added in instantiateItem; the cast relies on the root of
     * layout_fullscreen_image being a RelativeLayout.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);

    }

}
