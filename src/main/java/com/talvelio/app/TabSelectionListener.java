/*
 * Keeps the activity's mode equal to the selected tab position and reloads the feed on every
 * selection or reselection. Selecting position 2, the reactions tab, also clears its badge and
 * saves the current time as an ISO-8601 string under reactions_last_viewed.
 */
package com.talvelio.app;

import android.content.Context;

import com.google.android.material.tabs.TabLayout;

import java.time.Instant;

public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final MainActivity activity;

    public TabSelectionListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        this.activity.refreshFeed();
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        // Set first so that the mode checks below, and those in the reply handlers such as
        // UiTask's reactions case, see the newly selected tab.
        activity.mode = position;
        if (activity.mode == 2) {
            tab.removeBadge();
            activity.getSharedPreferences("talvelio_notifications", Context.MODE_PRIVATE).edit().putString("reactions_last_viewed", Instant.now().toString()).apply();
        }
        activity.refreshFeed();
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }
}
