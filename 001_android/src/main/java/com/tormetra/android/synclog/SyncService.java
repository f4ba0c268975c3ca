package com.tormetra.android.synclog;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.android.synclog.pojo.DeviceRegistration;

/**
 * The wibase sync: registers the device at the sync server and pulls its data.
 */
public class SyncService {

    public static DeviceRegistration getDeviceRegistration(WiSQLiteOpenHelper sqlHelper, boolean create,
                                                           String appNamespace, String versionName, Long locationId) {
        throw new UnsupportedOperationException("sync: not written yet");
    }

    public static long checkDeviceRegistration(WiSQLiteOpenHelper sqlHelper, String appNamespace, long version,
                                               Long locationId, boolean callnumberRequired) {
        throw new UnsupportedOperationException("sync: not written yet");
    }
}
