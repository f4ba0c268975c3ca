/*
 * Runs the sync on a single background thread: onStartCommand queues sync, sync wraps runSync and
 * turns every outcome into a code, runSync calls register when needed and then pulls each type
 * through call. All state lives in database rows: SyncConf row 1 holds the address and device uid,
 * DeviceRegistration row 1 holds what is sent and the last result code, and IdRange and
 * SyncSelectTypeConf hold what the server assigned. checkDeviceRegistration only prepares or flags
 * DeviceRegistration row 1, and the next sync sends it. Without that row and without a device uid,
 * a sync ends with ERROR_REGISTRATION.
 */
package com.tormetra.android.synclog;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.android.synclog.pojo.DeviceRegistration;
import com.tormetra.base.SyncApp;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The wibase sync: registers the device at the sync server and pulls the base data the app works
 * on (shop, booth, staff, products, prices, VAT, payment types, settings) into the database. Each
 * start of the service runs one sync on a background thread (extra {@code REGISTER}: register the
 * device first) and then broadcasts {@link #ACTION_SYNC_DONE} with the boolean extra
 * {@link #EXTRA_SYNC_SUCCESS} to this app only. {@link SyncWorker} runs the same sync periodically.
 *
 * <p>Protocol: HTTP with JSON bodies. The base URL is the licence setting {@code sync_url}
 * (copied into {@link SyncConf} by {@code SyncApp.init}); every request carries the licence
 * setting {@code sync_auth} as {@code Authorization: Bearer <sync_auth>}. A wrong token is
 * answered 401.
 * <pre>
 * POST {sync_url}/register
 *   {"appnamespace": "...", "version": "...", "uid": "&lt;uid the device made&gt;",
 *    "location_id": 3 | null, "callnumber": "+49..." | "" (asked, none given) | null (not asked)}
 * 200 {"resultcode": 0, "deviceuid": "...", "device_id": 101, "numericalorder": 1, "location_id": 3,
 *      "idranges": [{"id": 1, "startid": 1000001, "endid": 2000000}],
 *      "types": ["Principal", "Person", ...]}
 *   resultcode 5: the shop asks for a phone number and none was sent; send "" to go without.
 *   resultcode 6: the shop requires a phone number and none was sent.
 *   With 5 and 6 nothing else is sent. Registering again under the same uid keeps device id,
 *   numerical order and id ranges.
 *
 * GET {sync_url}/changes?device={deviceuid}&amp;type={Type}&amp;since={synclogid}
 * 200 {"type": "Person", "synclogid": 12, "rows": [{"id": 1, "username": "anna", ...}, ...]}
 *   rows: the rows of the type changed after sync log id "since", each as a JSON object whose
 *   keys are the field names of the POJO com.tormetra.base.pojo.{Type}; synclogid: the sync log
 *   id of the last change sent ("since" when there was none). An unknown device is answered 403;
 *   it registers again on its next sync.
 * </pre>
 * The outcome of a sync is kept in {@link SyncState} row 1: 0, or {@link #ERROR_NO_CONNECTION},
 * {@link #ERROR_REGISTRATION}, {@link #ERROR_IDRANGE}, the registration's 5 or 6, or
 * {@link #ERROR_SERVER}.
 */
public class SyncService extends Service {

    public static final String ACTION_SYNC_DONE = "com.tormetra.android.synclog.sync_done";
    public static final String EXTRA_SYNC_SUCCESS = "EXTRA_SYNC_SUCCESS";
    /**
     * Read as a boolean extra, defaulting to false.
     */
    public static final String EXTRA_REGISTER = "REGISTER";

    /** The server could not be reached, or there is no sync URL yet. */
    public static final int ERROR_NO_CONNECTION = 1;
    /** The server refused the device: wrong sync token, or the device is not registered. */
    public static final int ERROR_REGISTRATION = 2;
    /** The device has no id ranges or no types to pull. */
    public static final int ERROR_IDRANGE = 3;
    /**
     * Registration result codes from the server. They are stored and returned unchanged, so they
     * must match the server's numbers.
     */
    public static final int RESULT_CALLNUMBER_OPTIONAL = 5;
    public static final int RESULT_CALLNUMBER_REQUIRED = 6;
    /** The server answered with an error or with something unreadable. */
    public static final int ERROR_SERVER = 7;

    private static final String LOGTAG = SyncService.class.getCanonicalName();
    private static final String POJO_PACKAGE = "com.tormetra.base.pojo.";
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    /**
     * One shared client with OkHttp's default settings. Every request goes through call.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Gson GSON = new Gson();
    /** One sync after the other. */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as on a restart of the service, means no forced registration.
        final boolean register = intent != null && intent.getBooleanExtra(EXTRA_REGISTER, false);
        final Context context = getApplicationContext();
        // sync is also static synchronized, so a sync started elsewhere, such as by SyncWorker,
        // waits for this one.
        EXECUTOR.execute(() -> {
            boolean success = sync(context, register);
            Intent done = new Intent(ACTION_SYNC_DONE);
            // Setting the package delivers the broadcast only to receivers in this app.
            done.setPackage(context.getPackageName());
            done.putExtra(EXTRA_SYNC_SUCCESS, success);
            context.sendBroadcast(done);
            // stopSelf with this startId stops the service only if no later start has arrived
            // meanwhile.
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The device registration (row 1). With create, a missing one is made: a new uid, the given
     * app, version and location, marked to be sent to the server.
     */
    public static DeviceRegistration getDeviceRegistration(WiSQLiteOpenHelper sqlHelper, boolean create,
                                                           String appNamespace, String versionName, Long locationId) {
        DeviceRegistration deviceRegistration = sqlHelper.select(DeviceRegistration.class, 1L);
        if (deviceRegistration == null && create) {
            deviceRegistration = new DeviceRegistration();
            deviceRegistration.setId(1);
            deviceRegistration.setUid(UUID.randomUUID().toString());
            deviceRegistration.setAppnamespace(appNamespace);
            deviceRegistration.setAppversion(versionName);
            deviceRegistration.setLocation_id(locationId);
            deviceRegistration.setRegister(true);
            // Because row 1 does not exist yet, update falls back to insert, which keeps id 1.
            sqlHelper.update(deviceRegistration);
        }
        return deviceRegistration;
    }

    /**
     * Checks the device registration without asking the server (it runs on the main thread). The
     * registration is made if missing, and marked to be sent again when app, version or the
     * location asked for changed (without one, the location the server gave stays). Returns 6 when the app requires a phone number and none was given, else the
     * server's last answer (0 also while it has not answered yet). A 5 or 6 counts as answered
     * once a number was given since: the pending registration sends it.
     */
    public static long checkDeviceRegistration(WiSQLiteOpenHelper sqlHelper, String appNamespace, long version,
                                               Long locationId, boolean callnumberRequired) {
        String versionName = String.valueOf(version);
        DeviceRegistration deviceRegistration = getDeviceRegistration(sqlHelper, true, appNamespace, versionName, locationId);
        // A null locationId never triggers re-registration. For example, a stored version "12"
        // with version 13 now marks the registration to be sent again.
        if (!Objects.equals(appNamespace, deviceRegistration.getAppnamespace())
                || !versionName.equals(deviceRegistration.getAppversion())
                || locationId != null && !locationId.equals(deviceRegistration.getLocation_id())) {
            deviceRegistration.setAppnamespace(appNamespace);
            deviceRegistration.setAppversion(versionName);
            deviceRegistration.setLocation_id(locationId != null ? locationId : deviceRegistration.getLocation_id());
            deviceRegistration.setRegister(true);
            sqlHelper.update(deviceRegistration);
        }
        String callnumber = deviceRegistration.getCallnumber();
        // A blank number counts as no number for the required case. For the optional case at the
        // next step, "" counts as an answer, because only null is checked there.
        boolean hasCallnumber = callnumber != null && !callnumber.trim().isEmpty();
        if (callnumberRequired && !hasCallnumber) {
            return RESULT_CALLNUMBER_REQUIRED;
        }
        long resultcode = deviceRegistration.getResultcode();
        // For example, result 5 with callnumber "" and a pending registration returns 0. Result 6
        // needs a non-blank number before it returns 0.
        if (deviceRegistration.isRegister()
                && (resultcode == RESULT_CALLNUMBER_OPTIONAL && callnumber != null
                || resultcode == RESULT_CALLNUMBER_REQUIRED && hasCallnumber)) {
            return 0;
        }
        return resultcode;
    }

    /**
     * Runs one sync: registers the device when asked to, when its registration is pending or when
     * it has no device uid yet, then pulls each type's changes since its sync log id. The outcome
     * goes into SyncState row 1. Returns true when the sync went through.
     */
    public static synchronized boolean sync(Context context, boolean register) {
        WiSQLiteOpenHelper sqlHelper = SyncApp.getSqlHelper(context);
        long code;
        try {
            // Unchecked exceptions other than JsonParseException leave this method and leave
            // SyncState unchanged.
            code = runSync(sqlHelper, register);
        } catch (IOException e) {
            WiLog.e(LOGTAG, "sync: server not reached", e);
            code = ERROR_NO_CONNECTION;
        } catch (SyncException e) {
            WiLog.w(LOGTAG, "sync: " + e.getMessage());
            code = e.code;
        } catch (JsonParseException e) {
            WiLog.e(LOGTAG, "sync: unreadable answer", e);
            code = ERROR_SERVER;
        }
        // A new object with id 1 replaces the whole row, so only the last error code is kept.
        SyncState syncState = new SyncState();
        syncState.setId(1);
        syncState.setLasterrorcode(code);
        sqlHelper.update(syncState);
        return code == 0;
    }

    /**
     * The POJO class a sync type is written into; null for a type this app does not know.
     */
    public static Class<?> getPojoClass(String type) {
        try {
            // The type name comes from the server's types list, so any class name under the POJO
            // package can resolve.
            return Class.forName(POJO_PACKAGE + type);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static long runSync(WiSQLiteOpenHelper sqlHelper, boolean register) throws IOException, SyncException {
        SyncConf syncConf = sqlHelper.select(SyncConf.class, 1L);
        // The URL is checked before any request, so the url helper's HttpUrl.get cannot fail on it
        // later.
        if (syncConf == null || syncConf.getSyncurl() == null || HttpUrl.parse(syncConf.getSyncurl()) == null) {
            return ERROR_NO_CONNECTION;
        }
        String token = new LicenceRepository().getSyncToken();
        DeviceRegistration deviceRegistration = sqlHelper.select(DeviceRegistration.class, 1L);
        boolean hasDeviceuid = syncConf.getDeviceuid() != null && !syncConf.getDeviceuid().trim().isEmpty();
        // Registration happens only if DeviceRegistration row 1 exists, and
        // checkDeviceRegistration creates that row. An existing device uid with no row skips
        // registering and goes straight to pulling.
        if (deviceRegistration != null && (register || deviceRegistration.isRegister() || !hasDeviceuid)) {
            register(sqlHelper, syncConf, token, deviceRegistration);
        } else if (!hasDeviceuid) {
            return ERROR_REGISTRATION;
        }

        List<IdRange> idRanges = sqlHelper.select(IdRange.class);
        List<SyncSelectTypeConf> syncSelectTypeConfs = sqlHelper.select(SyncSelectTypeConf.class);
        // Checked after any registration, so a fresh registration can fill both tables first.
        if (idRanges.isEmpty() || syncSelectTypeConfs.isEmpty()) {
            return ERROR_IDRANGE;
        }
        for (SyncSelectTypeConf syncSelectTypeConf : syncSelectTypeConfs) {
            Class<?> type = getPojoClass(syncSelectTypeConf.getType());
            if (type == null) {
                WiLog.w(LOGTAG, "sync: unknown type " + syncSelectTypeConf.getType());
                // Unknown types are skipped without error, and their synclogid stays unchanged.
                continue;
            }
            HttpUrl url = url(syncConf, "changes").newBuilder()
                    .addQueryParameter("device", syncConf.getDeviceuid())
                    .addQueryParameter("type", syncSelectTypeConf.getType())
                    .addQueryParameter("since", String.valueOf(syncSelectTypeConf.getSynclogid()))
                    .build();
            ChangesAnswer changes;
            try {
                changes = call(new Request.Builder().url(url).get(), token, ChangesAnswer.class);
            } catch (SyncException e) {
                // A 403 means the server no longer knows the device, so the registration is
                // flagged and the next sync sends it again. The exception still ends this sync
                // with ERROR_REGISTRATION.
                if (e.httpStatus == 403 && deviceRegistration != null) {
                    deviceRegistration.setRegister(true);
                    sqlHelper.update(deviceRegistration);
                }
                throw e;
            }
            // Gson leaves rows null when the key is missing, and in that case nothing is written.
            if (changes.rows == null) {
                throw new SyncException(ERROR_SERVER, 200, "changes without rows");
            }
            // Rows and sync log id are written together or not at all.
            SQLiteDatabase db = sqlHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (JsonObject row : changes.rows) {
                    // Each row is deserialized into the POJO and written under its own id. A new
                    // id becomes a new row with that id, and an id of 0 or a missing id gets a
                    // generated one.
                    sqlHelper.update(GSON.fromJson(row, type));
                }
                // If anything above throws, the transaction rolls back, so the next sync asks
                // again with the old since.
                syncSelectTypeConf.setSynclogid(changes.synclogid);
                sqlHelper.update(syncSelectTypeConf);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        return 0;
    }

    /**
     * Sends the registration and keeps the answer: on 0 the device uid, device id, numerical
     * order, id ranges and the types to pull; else the code, which is thrown on.
     */
    private static void register(WiSQLiteOpenHelper sqlHelper, SyncConf syncConf, String token,
                                 DeviceRegistration deviceRegistration) throws IOException, SyncException {
        JsonObject body = new JsonObject();
        body.addProperty("appnamespace", deviceRegistration.getAppnamespace());
        body.addProperty("version", deviceRegistration.getAppversion());
        body.addProperty("uid", deviceRegistration.getUid());
        // Null values are sent as JSON null. A null call number means "not asked", and "" means
        // "asked, none given".
        body.addProperty("location_id", deviceRegistration.getLocation_id());
        body.addProperty("callnumber", deviceRegistration.getCallnumber());
        RegistrationAnswer answer;
        try {
            answer = call(new Request.Builder().url(url(syncConf, "register"))
                    .post(RequestBody.create(body.toString(), JSON)), token, RegistrationAnswer.class);
        } catch (SyncException e) {
            // A refusal is stored as the result code, so checkDeviceRegistration reports 2 until a
            // later registration succeeds.
            if (e.code == ERROR_REGISTRATION) {
                deviceRegistration.setResultcode(ERROR_REGISTRATION);
                sqlHelper.update(deviceRegistration);
            }
            throw e;
        }
        long resultcode = answer.resultcode;
        // A missing resultcode reads as 0, so a success must also carry deviceuid, idranges and
        // types. This check runs before anything is written.
        if (resultcode == 0 && (answer.deviceuid == null || answer.idranges == null || answer.types == null)) {
            throw new SyncException(ERROR_SERVER, 200, "incomplete registration answer");
        }
        SQLiteDatabase db = sqlHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Non-zero codes are stored too, and the register flag stays set so the next sync
            // sends the registration again.
            deviceRegistration.setResultcode(resultcode);
            if (resultcode == 0) {
                // The server's deviceuid replaces the uid the device generated and is sent on
                // later registrations.
                deviceRegistration.setUid(answer.deviceuid);
                deviceRegistration.setDevice_id(answer.device_id);
                deviceRegistration.setNumericalorder(answer.numericalorder);
                // Without a location in the answer, the location last sent stays.
                if (answer.location_id != null) {
                    deviceRegistration.setLocation_id(answer.location_id);
                }
                deviceRegistration.setRegister(false);
                syncConf.setDeviceuid(deviceRegistration.getUid());
                sqlHelper.update(syncConf);
                // With a null where, every range is deleted, and the server's ranges replace them.
                // They keep the server's ids because update inserts missing ids as given.
                sqlHelper.delete(IdRange.class, null);
                for (IdRange idRange : answer.idranges) {
                    sqlHelper.update(idRange);
                }
                for (String type : answer.types) {
                    // Known types keep their synclogid. New types are inserted with synclogid 0,
                    // so their first pull is complete. Types no longer listed stay in the table.
                    if (sqlHelper.selectFirst(SyncSelectTypeConf.class, "type = ?", null, type) == null) {
                        SyncSelectTypeConf syncSelectTypeConf = new SyncSelectTypeConf();
                        syncSelectTypeConf.setType(type);
                        sqlHelper.insert(syncSelectTypeConf);
                    }
                }
            }
            sqlHelper.update(deviceRegistration);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Thrown after the commit, so the stored code survives and sync records the same code,
        // such as 5 or 6.
        if (resultcode != 0) {
            throw new SyncException(resultcode, 200, "registration answered " + resultcode);
        }
    }

    private static HttpUrl url(SyncConf syncConf, String path) {
        return HttpUrl.get(syncConf.getSyncurl()).newBuilder().addPathSegment(path).build();
    }

    private static <T> T call(Request.Builder request, String token, Class<T> answerType) throws IOException, SyncException {
        try (Response response = CLIENT.newCall(request.header("Authorization", "Bearer " + token).build()).execute()) {
            // Both statuses map to ERROR_REGISTRATION. The HTTP status is kept so that runSync can
            // tell 403 apart.
            if (response.code() == 401 || response.code() == 403) {
                throw new SyncException(ERROR_REGISTRATION, response.code(), "refused: " + response.code());
            }
            if (!response.isSuccessful()) {
                throw new SyncException(ERROR_SERVER, response.code(), "server error: " + response.code());
            }
            // Gson returns null for an empty body, which the next check turns into ERROR_SERVER.
            T answer = GSON.fromJson(response.body().string(), answerType);
            if (answer == null) {
                throw new SyncException(ERROR_SERVER, response.code(), "empty answer");
            }
            return answer;
        }
    }

    /** The answer to POST register. */
    private static class RegistrationAnswer {
        /**
         * Fields are filled by Gson through their JSON key names, so they must stay spelled like
         * the keys.
         */
        long resultcode;
        String deviceuid;
        Long device_id;
        Long numericalorder;
        Long location_id;
        List<IdRange> idranges;
        List<String> types;
    }

    /** The answer to GET changes. */
    private static class ChangesAnswer {
        /**
         * A missing synclogid reads as 0.
         */
        long synclogid;
        List<JsonObject> rows;
    }

    /** A sync that ended with an error code the server's answer gave. */
    private static class SyncException extends Exception {

        /**
         * Either one of this class's error codes or the result code from the registration answer.
         * sync stores it as the sync outcome.
         */
        private final long code;
        /**
         * The HTTP status of the answer, and 200 when the body itself was the problem.
         */
        private final int httpStatus;

        SyncException(long code, int httpStatus, String message) {
            super(message);
            this.code = code;
            this.httpStatus = httpStatus;
        }
    }
}
