/*
 * Each screen built on this base gets a user and its dialog and message helpers, all ready once
 * onCreate returns.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralnotro.embroiderydesigns.talaffuzapp.facades.UserAccount;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.DialogHelper;
import com.ralnotro.embroiderydesigns.talaffuzapp.lib.PrefStore;
import com.ralnotro.embroiderydesigns.talaffuzapp.master.NotificationHelper;

/**
 * Gives every screen the stored user, a guest account when none is stored, and the dialog and
 * message helpers.
 */
public class BaseActivity extends AppCompatActivity {

    protected UserAccount currentUser;
    protected DialogHelper dialogHelper;
    protected NotificationHelper notificationHelper;

    /**
     * Subclasses must call this before using any of the three fields, which stay null until it
     * runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentUser = PrefStore.getUser(this);
        // With no stored user, a blank UserAccount serves as the guest, so subclasses never need
        // to check currentUser for null.
        if (currentUser == null) {
            currentUser = new UserAccount();
        }
        dialogHelper = new DialogHelper(this);
        notificationHelper = new NotificationHelper(this);
    }
}
