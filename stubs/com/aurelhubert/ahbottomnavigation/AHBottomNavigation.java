// Stand-in for AHBottomNavigation (its served versions sit on the old support library): a bar with one tab
// per added item, showing its title and icon; the current tab is shaded and titled in its colour. A tap tells both
// listeners.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Each added item becomes a child TextView at the same index, and tapping it calls setCurrentItem
 * with that index. No tab is shaded until setCurrentItem runs, because the current index starts at
 * -1.
 */
public class AHBottomNavigation extends LinearLayout {

    public enum TitleState { SHOW_WHEN_ACTIVE, ALWAYS_SHOW, ALWAYS_HIDE }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }

    public interface OnNavigationPositionListener {
        void onPositionChange(int position);
    }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private int currentItem = -1;
    private OnTabSelectedListener tabSelectedListener;
    private OnNavigationPositionListener navigationPositionListener;

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    public void addItem(AHBottomNavigationItem item) {
        final int position = items.size();
        items.add(item);
        TextView tab = new TextView(getContext());
        tab.setText(item.titleRes);
        tab.setGravity(Gravity.CENTER);
        tab.setCompoundDrawablesWithIntrinsicBounds(0, item.drawableRes, 0, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setCurrentItem(position);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        markCurrent();
    }

    public void setCurrentItem(int position) {
        boolean wasSelected = position == currentItem;
        currentItem = position;
        markCurrent();
        if (tabSelectedListener != null) {
            tabSelectedListener.onTabSelected(position, wasSelected);
        }
        if (navigationPositionListener != null) {
            navigationPositionListener.onPositionChange(position);
        }
    }

    private void markCurrent() {
        for (int i = 0; i < items.size(); i++) {
            TextView tab = (TextView) getChildAt(i);
            int color = getResources().getColor(items.get(i).colorRes);
            tab.setBackgroundColor(i == currentItem ? Color.LTGRAY : Color.WHITE);
            tab.setTextColor(i == currentItem ? color : Color.DKGRAY);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabSelectedListener = listener;
    }

    public void setOnNavigationPositionListener(OnNavigationPositionListener listener) {
        navigationPositionListener = listener;
    }

    /**
     * These setters ignore their arguments here, while the library's change the bar's look and
     * behaviour.
     */
    public void setBehaviorTranslationEnabled(boolean enabled) {
    }

    public void setForceTint(boolean forceTint) {
    }

    public void setTranslucentNavigationEnabled(boolean enabled) {
    }

    public void setTitleState(TitleState titleState) {
    }

    public void setColored(boolean colored) {
    }
}
