/*
 * Looks up the device registration by the fixed id 1 through the helper it is given. Until a
 * registration row exists, the answer is null.
 */
package com.tormetra.android.synclog;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.android.synclog.pojo.DeviceRegistration;

/**
 * Read access to the sync's own rows for the rest of the app.
 */
public final class SyncUtils {

    private SyncUtils() {
    }

    /**
     * This device's registration at the sync server; null while it has none.
     */
    public static DeviceRegistration getDeviceRegistration(WiSQLiteOpenHelper sqlHelper) {
        return sqlHelper.select(DeviceRegistration.class, 1L);
    }
}
