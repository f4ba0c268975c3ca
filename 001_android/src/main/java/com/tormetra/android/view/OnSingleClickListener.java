/*
 * Drops any click that arrives less than MIN_CLICK_INTERVAL ms after the last accepted one and
 * forwards the rest to onSingleClick. Time is measured on the monotonic elapsed-realtime clock,
 * which wall-clock changes do not move.
 */
package com.tormetra.android.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that lets through one click per second, so a double tap does not run an action
 * twice.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;

    /**
     * Starting at -1000 lets the very first click through even when elapsedRealtime is still small
     * right after boot.
     */
    private long lastClickTime = -MIN_CLICK_INTERVAL;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Example: with a click accepted at 5000, a click at 5800 is dropped and one at 6000
        // passes, because 6000 - 5000 is not below 1000.
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }
}
