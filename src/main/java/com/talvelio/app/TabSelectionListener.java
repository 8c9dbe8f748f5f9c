/*
 * Keeps the activity's mode equal to the selected tab position and reloads the feed on every
 * selection or reselection. Selecting position 2, the reactions tab, also clears its badge and
 * saves the current time as an ISO-8601 string under reactions_last_viewed.
 */
package com.talvelio.app;

import com.google.android.material.tabs.TabLayout;

import java.time.Instant;

public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final MainActivity activity;

    public TabSelectionListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        int feedTab = MainActivity.FEED_TAB;
        this.activity.refreshFeed();
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        MainActivity mainActivity = this.activity;
        // Set first so that the mode checks below, and those in the reply handlers such as
        // UiTask's reactions case, see the newly selected tab.
        mainActivity.mode = position;
        if (mainActivity.mode == 2) {
            tab.removeBadge();
            mainActivity.getSharedPreferences("talvelio_notifications", 0).edit().putString("reactions_last_viewed", Instant.now().toString()).apply();
        }
        mainActivity.refreshFeed();
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }
}
