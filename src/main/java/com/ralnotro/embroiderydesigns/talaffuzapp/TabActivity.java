/*
 * Hosts three bottom-navigation tabs (home, offers, account), swapping fragments into
 * fragment_container through showFragment, and offers a design-number search dialog from the
 * toolbar menu. onCreate reads the "level" or "new_designs" extra, shows HomeFragment, then sets
 * up the navigation. Choosing the account tab while logged out sets pendingReload, and onResume
 * rebuilds the account view once a login is stored. Search posts uid and the trimmed query to
 * AppConfig.findUrl and passes the returned products array to SearchViewActivity.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.d.a.v;
import com.ralnotro.embroiderydesigns.talaffuzapp.fragments.AccountFragment;
import com.ralnotro.embroiderydesigns.talaffuzapp.fragments.HomeFragment;
import com.ralnotro.embroiderydesigns.talaffuzapp.fragments.OffersFragment;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.GcmRegistration;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.PrefStore;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.AppConfig;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.LoadingPostTask;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.NetworkChecker;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.ResultCallback;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TabActivity extends BaseActivity {

    /**
     * Initialised with the activity object itself, before onCreate runs.
     */
    Context context = this;
    Integer level = 0;
    public static boolean reloadRequested = false;
    Toolbar toolbar;
    NetworkChecker networkChecker;
    GcmRegistration gcmRegistration;
    /**
     * Set when the account tab is opened while logged out; cleared only in onResume after a login
     * is seen.
     */
    boolean pendingReload = false;

    /**
     * The tag is the fragment's class name, so the back stack keeps at most one entry per class
     * reached through this method. popBackStackImmediate(tag, 0) pops entries above the last one
     * with that tag; if anything was popped, or a fragment with that tag already exists, the
     * passed fragment is discarded. Example: Home, then Offers, then Home pops Offers and the new
     * HomeFragment is unused. If the target is already on top, nothing pops, findFragmentByTag
     * finds it, and nothing changes.
     */
    private void showFragment(Fragment frag) {
        String tag = frag.getClass().getName();
        FragmentManager fm = getSupportFragmentManager();
        if (!fm.popBackStackImmediate(tag, 0) && fm.findFragmentByTag(tag) == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fragment_container, frag, tag);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.addToBackStack(tag);
            ft.commit();
        }
    }

    void setupBottomNavigation()
    {
        AHBottomNavigation bottomNavigation = findViewById(R.id.bottom_navigation);

        AHBottomNavigationItem item1 = new AHBottomNavigationItem(R.string.tab_home, R.drawable.ic_tab_home, R.color.tab_1);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(R.string.tab_offers, R.drawable.ic_tab_offers, R.color.tab_2);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(R.string.tab_account, R.drawable.ic_tab_user, R.color.tab_3);

        bottomNavigation.addItem(item1);
        bottomNavigation.addItem(item2);
        bottomNavigation.addItem(item3);

        bottomNavigation.setBehaviorTranslationEnabled(false);

        bottomNavigation.setForceTint(true);

        bottomNavigation.setTranslucentNavigationEnabled(true);

        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);

        bottomNavigation.setColored(true);

        // The listener is registered after this call, so selecting tab 0 here does not trigger
        // showFragment; onCreate already shows Home.
        bottomNavigation.setCurrentItem(0);

        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                Fragment fragment = null;

                Log.e(AppConfig.logTag, "TAB " + position + " CLICKED, was selected " + wasSelected);
                // Tab 0 is Home, tab 1 is Offers with AppConfig.offersUrl as its "url" argument,
                // and tab 2 is Account; any other position returns without a change.
                switch (position)
                {
                    case 0:
                        fragment = new HomeFragment();
                        break;
                    case 1:
                        fragment = new OffersFragment();

                        Bundle arg = new Bundle();
                        arg.putString("url", AppConfig.offersUrl);
                        fragment.setArguments(arg);
                        break;
                    case 2:
                        fragment = new AccountFragment();
                        // Account is shown inside its case, and the position check below keeps it
                        // from being shown a second time.
                        showFragment(fragment);
                        // Marks that onResume should rebuild the account tab once a login has been
                        // stored.
                        if (!PrefStore.isLoggedIn(context)) {
                            pendingReload = true;
                        }
                        break;
                    default:
                        return true;
                }
                if (position != 2)
                {
                    showFragment(fragment);
                }
                // Returning true lets the navigation mark the tab as selected.
                return true;
            }
        });

        bottomNavigation.setOnNavigationPositionListener(new AHBottomNavigation.OnNavigationPositionListener() {
            @Override
            public void onPositionChange(int index) {
                Log.e(AppConfig.logTag, "NAV POSITION " + index);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        // super pops a fragment back-stack entry if there is one, and finish() then closes the
        // activity in either case.
        super.onBackPressed();

        finish();
        overridePendingTransition(R.anim.abc_popup_enter,R.anim.abc_popup_exit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        v.b();
        v.a(this.getApplication(), AppConfig.appKey);
        setContentView(R.layout.activity_tab);
        toolbar = findViewById(R.id.main_toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.actionBar));

        gcmRegistration = new GcmRegistration(context);
        networkChecker = new NetworkChecker(context);


        Intent intent;

        Bundle extras = getIntent().getExtras();
        // "level" wins when both extras are present; "new_designs" alone opens the newest-designs
        // listing with load_back set.
        if (extras != null && extras.containsKey("level")) {
            level = extras.getInt("level");
        } else if (extras != null && extras.containsKey("new_designs")) {
            intent = new Intent(context, ProductActivity.class);
            intent.putExtra("latest", "1");
            intent.putExtra("load_back", "1");
            startActivity(intent);
        }
        setSupportActionBar(toolbar);
        // This is the top-level screen, so no up arrow is shown.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        HomeFragment homeFragment = new HomeFragment();
        // Home is shown before the navigation is built, matching the tab selected there.
        showFragment(homeFragment);

        setupBottomNavigation();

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

        // The home item is passed straight to the default handling.
        if (id == android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        if (id == R.id.action_search) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(TabActivity.this);
            LayoutInflater inflater = getLayoutInflater();
            // A null root is passed because the AlertDialog supplies the parent when it shows the
            // view.
            final View dialogView = inflater.inflate(R.layout.dialog_search, null);
            dialogBuilder.setView(dialogView);
            final EditText searchField = dialogView.findViewById(R.id.txtDesignNo);
            dialogBuilder.setTitle("Search Design");
            dialogBuilder.setPositiveButton("Search", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.i(AppConfig.logTag, "Design ID: " + searchField.getText().toString());

                    // Empty or whitespace-only input shows a toast and sends no request; the
                    // positive button still closes the dialog.
                    if (searchField.getText().toString().trim().equals("")) {
                        notificationHelper.showErrorToast("Please enter Design number.");
                    } else {
                        if (!networkChecker.isConnected()) {
                            notificationHelper.showErrorToast("Internet connection not available");
                        } else {
                            ResultCallback searchResponseCallback = new ResultCallback<String>() {
                                @Override
                                public void onResult(String result) {
                                    try {
                                        JSONObject responseObject = new JSONObject(result);
                                        // Uses has(), so a present but null success entry makes
                                        // getJSONObject throw, and the catch swallows it with
                                        // nothing shown.
                                        if (responseObject.has(AppConfig.statusSuccess)) {
                                            JSONObject jsonObject = responseObject.getJSONObject(AppConfig.statusSuccess);
                                            JSONArray resultsArray = jsonObject.getJSONArray("products");
                                            Intent intent = new Intent(TabActivity.this, SearchViewActivity.class);
                                            // Results always open at the first match.
                                            intent.putExtra("position", 0);
                                            intent.putExtra("arr_list", resultsArray.toString());
                                            context.startActivity(intent);
                                        } else {
                                            // If the error entry is missing too, getString throws
                                            // and no message is shown.
                                            notificationHelper.showErrorToast(responseObject.getString(AppConfig.statusError));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

                            ArrayList params = new ArrayList();
                            params.add(new BasicNameValuePair("uid", "" + currentUser.getUid()));
                            // The query is sent trimmed, though the log line above prints it
                            // untrimmed.
                            params.add(new BasicNameValuePair("search", searchField.getText().toString().trim()));
                            LoadingPostTask searchTask = new LoadingPostTask(searchResponseCallback, params, context);
                            searchTask.execute(AppConfig.findUrl);
                        }
                    }
                }
            });

            AlertDialog dialog = dialogBuilder.create();
            dialog.show();
        }
        // The search branch also falls through here, so its return value comes from the default
        // handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag survives resumes where no login is stored, so the rebuild happens on the first
        // resume after login.
        if (pendingReload) {
            if (PrefStore.isLoggedIn(context)) {
                AccountFragment userFragment = new AccountFragment();
                showFragment(userFragment);
                // showFragment keeps an Account entry that is already on top, so that one is
                // built again here and reads the stored user. Detach and attach each need their
                // own transaction, or they cancel out.
                Fragment shown = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (shown instanceof AccountFragment) {
                    getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
                    getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
                }
                pendingReload = false;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
