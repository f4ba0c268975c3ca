/*
 * Keeps the activity it serves, set through setActivity, so that a subclass's onReceive can act on
 * that activity when the broadcast arrives.
 */
package com.tormetra.android.synclog.content;

import android.app.Activity;
import android.content.BroadcastReceiver;

/**
 * Hears the sync's "sync done" broadcast (SyncService.ACTION_SYNC_DONE, with
 * SyncService.EXTRA_SYNC_SUCCESS) for an activity; subclasses say what the activity does then.
 */
public abstract class SyncReceiver extends BroadcastReceiver {

    /**
     * Null until setActivity is called.
     */
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
