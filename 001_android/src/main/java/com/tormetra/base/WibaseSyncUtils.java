package com.tormetra.base;

import android.content.Context;

import com.tormetra.android.synclog.SyncState;

public final class WibaseSyncUtils {

    private WibaseSyncUtils() {
    }

    public static SyncState getState(Context context) {
        throw new UnsupportedOperationException("sync: not written yet");
    }
}
