/*
 * Callback contract reporting a clicked view together with its position.
 */
package com.ralnotro.embroiderydesigns.talaffuzapp.listeners;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, int pos);
}
