/*
 * Reads the last sync's outcome through SyncApp's shared helper, so a screen needs only a context
 * to call it.
 */
package com.tormetra.base;

import android.content.Context;

import com.tormetra.android.synclog.SyncState;

/**
 * How the wibase sync went, for the screens.
 */
public final class WibaseSyncUtils {

    private WibaseSyncUtils() {
    }

    /**
     * The outcome of the last sync (row 1); null before the first sync.
     */
    public static SyncState getState(Context context) {
        return SyncApp.getSqlHelper(context).select(SyncState.class, 1L);
    }
}
