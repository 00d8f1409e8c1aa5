/*
 * Drives the Account tab and the login screen under Robolectric against the test server that
 * TestSupport provides. Each test fills in fields and taps buttons, then checks the texts shown,
 * the stored login state and the activities started.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnotro.embroiderydesigns.talaffuzapp.lib.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends TestSupport {

    /** Selects the Account tab and returns its view. */
    static View account(TabActivity activity) {
        ((ViewGroup) activity.findViewById(R.id.bottom_navigation)).getChildAt(2).performClick();
        // The third bottom-navigation child is the Account tab; the view returned belongs to the
        // fragment shown after the click.
        return shown(activity).getView();
    }

    static UserLogin loginScreen(String name, String password) {
        UserLogin login = open(UserLogin.class, new Intent(app(), UserLogin.class));
        ((EditText) login.findViewById(R.id.username)).setText(name);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void accountShowsTheBalanceAndHistory() throws Exception {
        logIn("asha");
        View account = account(open(TabActivity.class, null));
        // A logged-in user sees the balance where a guest sees "Guest User", and no login button.
        assertEquals("120.0", text(account, R.id.txtBal));
        assertEquals(View.GONE, account.findViewById(R.id.btnLogin).getVisibility());

        final ListView list = account.findViewById(R.id.list);
        // The history arrives asynchronously, so the test waits for its three entries before
        // reading rows.
        waitFor("the history", () -> list.getAdapter().getCount() == 3);
        View debit = list.getAdapter().getView(1, null, list);
        assertEquals("Design 102 (EMB)", text(debit, R.id.txtTxnDescription));
        assertEquals("2026-11-05 18:40", text(debit, R.id.txtTxnDatetime));
        assertEquals("-30", text(debit, R.id.txtTxnAmount));
        // Debits show a minus sign and credits a plus sign.
        assertEquals("+150", text(list.getAdapter().getView(2, null, list), R.id.txtTxnAmount));
    }

    @Test
    public void guestAccountOffersLoginAndAnswersTheRewardButton() throws Exception {
        View account = account(open(TabActivity.class, null));
        assertEquals("Guest User", text(account, R.id.txtBal));
        account.findViewById(R.id.btnRewardMe).performClick();
        assertEquals("Rewarded Video ad is not yet loaded.", toast());
        account.findViewById(R.id.btnLogin).performClick();
        assertEquals(UserLogin.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginStoresTheUserWhomTheAccountTabThenShows() throws Exception {
        ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class).setup();
        account(tabs.get()).findViewById(R.id.btnLogin).performClick();
        // Pausing and stopping the tabs mimics the login screen covering them, so the later
        // restart runs the tabs' resume path.
        tabs.pause().stop();
        final UserLogin login = loginScreen("9800000001", "rose123");
        // The login screen finishes only after a successful reply, so isFinishing marks the end of
        // the login.
        waitFor("the login", login::isFinishing);
        assertTrue(PrefStore.isLoggedIn(app()));
        assertEquals(1, (int) PrefStore.getUser(app()).getUid());

        // After the restart, the Account tab shows the new user's balance and history without
        // another tap.
        tabs.restart().start().resume();
        View account = shown(tabs.get()).getView();
        assertEquals("120.0", text(account, R.id.txtBal));
        final ListView list = account.findViewById(R.id.list);
        waitFor("the history", () -> list.getAdapter().getCount() == 3);
    }

    @Test
    public void wrongOrMissingCredentialsStayOnTheLoginScreen() throws Exception {
        loginScreen("asha@example.com", "");
        // An empty password is refused before any request, with a toast instead of an alert.
        assertEquals("Please enter your e-mail or mobile and password.", toast());

        UserLogin login = loginScreen("asha@example.com", "wrong");
        // A wrong password reaches the server; its error text comes back as an alert, while the
        // screen stays open and nothing is stored.
        assertEquals("Invalid e-mail, mobile or password.", alert());
        assertFalse(login.isFinishing());
        assertFalse(PrefStore.isLoggedIn(app()));
    }
}
