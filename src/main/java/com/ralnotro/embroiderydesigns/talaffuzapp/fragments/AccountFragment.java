/*
 * Account tab screen: onCreateView sets the action bar, loads two banner ads, reads the stored
 * user and builds a ListView whose header shows either the balance or "Guest User". Only for a
 * logged-in user does it call loadTransactions. That method posts the uid to the history endpoint,
 * refills the shared transactions list from the JSON reply and then notifies the adapter to
 * redraw. AccountAdapter turns each transaction object into a row with a signed amount.
 * onDestroyView tears down both banners created in onCreateView, so the two must stay paired.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.ralnotro.embroiderydesigns.talaffuzapp.R;
import com.ralnotro.embroiderydesigns.talaffuzapp.UserLogin;
import com.ralnotro.embroiderydesigns.talaffuzapp.facades.UserAccount;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.DialogHelper;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.PrefStore;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.AppConfig;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.LoadingPostTask;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.NetworkChecker;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.ResultCallback;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.RewardedVideoAd;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AccountFragment extends Fragment {

    Context context;
    DialogHelper helper;
    private LoadingPostTask apiTask;
    private NetworkChecker network;
    private ResultCallback<String> callback;
    /**
     * Backing list shared by reference with the adapter; loadTransactions clears and refills it in
     * place, so the adapter sees the changes without being recreated.
     */
    ArrayList<JSONObject> transactions;
    /**
     * Rebuilt by each onCreateView over that view's transactions list.
     */
    AccountAdapter adapter;
    ListView list;
    UserAccount user;
    ImageButton rewardButton;
    ImageButton loginButton;
    private RewardedVideoAd rewardedAd;
    boolean rewardLoaded = false;
    private AdView topBannerAd, bottomBannerAd;

    /**
     * Builds the reply handler first, then decides whether to request. If the list is empty and
     * the device is offline, a connection error dialog is shown instead. Otherwise a task is
     * created but runs only when online, so with rows present and no network nothing is fetched
     * and the rows stay as they are.
     */
    void loadTransactions() {
        callback = new ResultCallback<String>() {
            @Override
            public void onResult(String raw) {
                try {
                    // Clearing before parsing means a reply without "success", or one that fails
                    // to parse, leaves the list empty rather than showing stale rows.
                    transactions.clear();
                    JSONObject json = new JSONObject(raw);
                    // Only the "trans" array under "success" is kept; each element is added as-is
                    // and rendered later by AccountAdapter.
                    if(json.has("success")) {
                        json = json.getJSONObject("success");
                        JSONArray arr = json.getJSONArray("trans");
                        JSONObject user = json.getJSONObject("user");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject trans = arr.getJSONObject(i);
                            transactions.add(trans);
                            Log.e(AppConfig.logTag, ""+ trans);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even after a parse failure, so the list view reflects the cleared data.
                adapter.notifyDataSetChanged();
            }
        };
        List<NameValuePair> data = new ArrayList<>();
        // The uid is sent as text; concatenating with "" converts whatever getUid returns.
        data.add(new BasicNameValuePair("uid", ""+ user.getUid()));
        if(transactions.size() == 0 && !network.isConnected()) {
            helper.showConnectionError();
        }
        else {
            apiTask = new LoadingPostTask(callback, data, context);
            if(network.isConnected())
                apiTask.execute(AppConfig.historyUrl);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.tab_3)));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("My Account");
        View view = inflater.inflate(R.layout.fragment_account, container, false);

        //Facebook Banner Ads Area Start
        topBannerAd = new AdView(getActivity(), getResources().getString(R.string.fb_banner_ac), AdSize.BANNER_HEIGHT_50);
        LinearLayout ad1Container = view.findViewById(R.id.banner_container1);
        ad1Container.addView(topBannerAd);
        topBannerAd.loadAd();
        //Facebook Banner Ads Area End
        //Facebook Banner Ads Area Start
        bottomBannerAd = new AdView(getActivity(), getResources().getString(R.string.fb_banner_ac), AdSize.BANNER_HEIGHT_50);
        LinearLayout ad2Container = view.findViewById(R.id.banner_container2);
        ad2Container.addView(bottomBannerAd);
        bottomBannerAd.loadAd();
        //Facebook Banner Ads Area End

        helper = new DialogHelper(context);
        network = new NetworkChecker(context);
        // Read before the list is set up because both the header balance and loadTransactions
        // depend on it.
        user = PrefStore.getUser(context);
        transactions = new ArrayList<>();
        adapter = new AccountAdapter(context, transactions);
        list = view.findViewById(R.id.list);
        rewardButton = view.findViewById(R.id.btnRewardMe);
        loginButton = view.findViewById(R.id.btnLogin);
        // The header is added before setAdapter is called; older Android ListView versions refuse
        // headers added after an adapter is set. The header also takes list position 0, so row
        // positions are one past their index in transactions.
        View header = getLayoutInflater().inflate(R.layout.header_account, null, false);
        list.addHeaderView(header);
        if(PrefStore.isLoggedIn(context)) {
            ((TextView) header.findViewById(R.id.txtBal)).setText("" + user.getBalance());
            // Set the adapter
            list.setAdapter(adapter);
            loadTransactions();
            // A logged-in user has no need for the login button; guests keep it to reach
            // UserLogin.
            loginButton.setVisibility(View.GONE);
        }
        else {
            ((TextView) header.findViewById(R.id.txtBal)).setText("Guest User");
            // Set the adapter
            list.setAdapter(adapter);
        }
        rewardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // rewardLoaded guards show(); while it is false the user only gets a toast.
                if(rewardLoaded)
                    rewardedAd.show();
                else
                    Toast.makeText(context, "Rewarded Video ad is not yet loaded.", Toast.LENGTH_LONG).show();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, UserLogin.class);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Each onCreateView makes a new pair of AdView instances, so each view lifetime releases
        // its own pair here before the superclass call.
        topBannerAd.destroy();
        bottomBannerAd.destroy();
        super.onDestroyView();
    }

    /**
     * Raw ArrayAdapter over the same list the fragment fills, so the row count always follows that
     * list.
     */
    private class AccountAdapter extends ArrayAdapter {

        Context context;
        final List<JSONObject> items;
        public AccountAdapter(Context context, List<JSONObject> objects) {
            super(context, R.layout.account_item, objects);
            this.context = context;
            this.items = objects;
        }

        public JSONObject getTransaction(int pos) {
            return items.get(pos);
        }

        /**
         * Returns the JSONObject straight from the shared list.
         */
        @Override
        public Object getItem(int pos) {
            return getTransaction(pos);
        }

        @NonNull
        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = new View(this.context);
            try {
                row = inflater.inflate(R.layout.account_item, parent, false);
                JSONObject item = items.get(pos);
                ((TextView) row.findViewById(R.id.txtTxnDescription)).setText(item.getString("txn_description"));
                ((TextView) row.findViewById(R.id.txtTxnDatetime)).setText(item.getString("txn_datetime_str"));
                // optInt yields 0 for a missing or non-numeric type, so such rows show as debits;
                // e.g. txn_amount "50" with txn_type 1 shows "+50", with txn_type 0 shows "-50".
                if(item.optInt("txn_type") == 0)
                    ((TextView) row.findViewById(R.id.txtTxnAmount)).setText("-" +item.getString("txn_amount"));
                else
                    ((TextView) row.findViewById(R.id.txtTxnAmount)).setText("+" +item.getString("txn_amount"));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return row;
        }
    }
}
