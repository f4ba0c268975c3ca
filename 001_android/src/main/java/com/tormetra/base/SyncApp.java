/*
 * Gives the app one shared WiSQLiteOpenHelper bound to the application context and keeps SyncConf
 * row 1 in line with the licence. init stores the sync URL and the first customer, needsClean
 * compares the stored customer with the licence's, and clean wipes the synced rows in one
 * transaction. clean is what makes needsClean false again, because it stores the licence's
 * customer. scheduleSyncService registers SyncWorker with WorkManager, and each run calls
 * SyncService.sync.
 */
package com.tormetra.base;

import android.app.Service;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.tormetra.android.licence.LicenceController;
import com.tormetra.android.licence.pojo.Licence;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.android.synclog.IdRange;
import com.tormetra.android.synclog.SyncConf;
import com.tormetra.android.synclog.SyncSelectTypeConf;
import com.tormetra.android.synclog.SyncService;
import com.tormetra.android.synclog.SyncState;
import com.tormetra.android.synclog.SyncWorker;
import com.tormetra.android.synclog.pojo.DeviceRegistration;

import java.util.concurrent.TimeUnit;

/**
 * Entry point of the wibase sync library: owns the app's database, prepares the sync from the
 * licence, schedules the background sync, and cleans the synced data when the licence's customer
 * changed.
 */
public class SyncApp {

    /** The unique name of the periodic background sync in WorkManager. */
    public static final String SYNC_WORK_NAME = "wibase_sync";

    /**
     * WorkManager raises any periodic interval below its 15-minute minimum to 15 minutes.
     */
    private static final long SYNC_INTERVAL_MINUTES = 15;

    /**
     * Cached across calls and replaced when a different application context comes in.
     */
    private static WiSQLiteOpenHelper sqlHelper;

    public static synchronized WiSQLiteOpenHelper getSqlHelper(Context context) {
        // Compared by identity with the application context, so every activity context of one app
        // shares one helper.
        if (sqlHelper == null || sqlHelper.getContext() != context.getApplicationContext()) {
            sqlHelper = new WiSQLiteOpenHelper(context.getApplicationContext(), WiSQLiteOpenHelper.DATABASE_NAME);
        }
        return sqlHelper;
    }

    /**
     * Copies the licence's sync URL into SyncConf row 1, made on first call together with the
     * licence customer the data will belong to. Without a sync URL in the licence nothing happens.
     */
    public static void init(Context context) {
        // A blank URL counts as missing, and only the trimmed URL is stored.
        String syncUrl = new LicenceRepository().getSyncURL();
        if (syncUrl == null || syncUrl.trim().isEmpty()) {
            return;
        }
        WiSQLiteOpenHelper sqlHelper = getSqlHelper(context);
        SyncConf syncConf = sqlHelper.select(SyncConf.class, 1L);
        if (syncConf == null) {
            syncConf = new SyncConf();
            syncConf.setId(1);
        }
        // The customer is set only once, so a later licence change leaves it as it was, which is
        // how needsClean can see the difference.
        if (syncConf.getCustomer() == null) {
            syncConf.setCustomer(getLicenceCustomer(context));
        }
        syncConf.setSyncurl(syncUrl.trim());
        sqlHelper.update(syncConf);
    }

    /**
     * True when the data was synced for another customer than the licence's one.
     */
    public static boolean needsClean(Context context) {
        SyncConf syncConf = getSqlHelper(context).select(SyncConf.class, 1L);
        String customer = getLicenceCustomer(context);
        // Any null (no row, no stored customer, no licence customer) means no clean is needed.
        // Example: stored A with licence B gives true, while stored A with licence A, or with no
        // licence, gives false.
        return syncConf != null && syncConf.getCustomer() != null && customer != null
                && !syncConf.getCustomer().equals(customer);
    }

    /**
     * Schedules the background sync every 15 minutes while there is a network; a schedule that
     * exists is kept.
     */
    public static void scheduleSyncService(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(SyncWorker.class, SYNC_INTERVAL_MINUTES, TimeUnit.MINUTES)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build();
        // KEEP leaves an existing schedule untouched, so calling this on every start neither
        // resets the period nor duplicates the work. It also means a changed interval or
        // constraint is not applied to a schedule that already exists.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(SYNC_WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /**
     * The context is not used; the answer is always SyncService.
     */
    public static Class<? extends Service> getSyncServiceClass(Context context) {
        return SyncService.class;
    }

    /**
     * Deletes the synced data (the rows of every synced type, id ranges, type configs, sync state
     * and device registration) and hands SyncConf row 1 to the licence's customer without a device
     * uid, so that the next sync registers the device anew.
     */
    public static void clean(Context context) {
        WiSQLiteOpenHelper sqlHelper = getSqlHelper(context);
        // setTransactionSuccessful is reached only after every step. An exception skips it, so
        // endTransaction rolls the transaction back.
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // The type configs are read before they are deleted below, because they name which
            // tables to empty. Types that SyncService cannot map to a class are skipped.
            for (SyncSelectTypeConf syncSelectTypeConf : sqlHelper.select(SyncSelectTypeConf.class)) {
                Class<?> type = SyncService.getPojoClass(syncSelectTypeConf.getType());
                if (type != null) {
                    sqlHelper.delete(type, null);
                }
            }
            sqlHelper.delete(SyncSelectTypeConf.class, null);
            sqlHelper.delete(IdRange.class, null);
            sqlHelper.delete(SyncState.class, null);
            sqlHelper.delete(DeviceRegistration.class, null);
            // Row 1 is kept together with its sync URL. Its uid is cleared, and setting the
            // licence's customer makes needsClean false afterwards.
            SyncConf syncConf = sqlHelper.select(SyncConf.class, 1L);
            if (syncConf != null) {
                syncConf.setDeviceuid(null);
                syncConf.setCustomer(getLicenceCustomer(context));
                sqlHelper.update(syncConf);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Clean runs to its end before it returns, so the data is clean once no clean is needed.
     */
    public static boolean isCleaned(Context context) {
        return !needsClean(context);
    }

    /**
     * Null when there is no licence. needsClean treats that as no clean needed, and init then
     * stores a null customer, which a later init fills in.
     */
    private static String getLicenceCustomer(Context context) {
        Licence licence = LicenceController.getLicence(context);
        return licence != null ? licence.getCustomer() : null;
    }
}
