package com.tormetra.android.synclog.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the sync's "sync done" broadcast for an activity.
 */
public class SyncReceiver extends BroadcastReceiver {

    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        throw new UnsupportedOperationException("sync: not written yet");
    }
}
