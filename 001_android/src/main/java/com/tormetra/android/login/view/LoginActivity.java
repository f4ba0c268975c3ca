/*
 * Entry screen that gets the device ready before anyone can log in, then hands over to a
 * subclass's own layout and login handling. On each resume it checks the licence, initialises the
 * sync app and grades local setup with checkInitData. A ready device goes to setLayout, initSync
 * and resumeGUI, after a database clean if one is pending. A device that needs a phone number asks
 * for it first, and any other gap starts LoadViewTask, which registers the device with the sync
 * service and repeats syncs until the data is complete or a limit is hit, then continues or offers
 * a retry. The sqlHelper and session controllers are created lazily and shared by all these steps,
 * and progressDialog holds whichever task dialog was shown last.
 */
package com.tormetra.android.login.view;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import com.tormetra.android.common.gui.Dialog;
import com.tormetra.android.common.gui.InfoDialogListener;
import com.tormetra.android.common.gui.YesNoDialogListener;
import com.tormetra.android.common.pojo.SimpleStatusResponse;
import com.tormetra.android.common.util.ContextUtils;
import com.tormetra.android.common.util.DeviceUtils;
import com.tormetra.android.core.wibase.R;
import com.tormetra.android.licence.LicenceController;
import com.tormetra.android.log.WiLog;
import com.tormetra.android.nfc.NfcAppCompatToolbarActivity;
import com.tormetra.android.nfc.NfcStatus;
import com.tormetra.android.session.MultiSessionController;
import com.tormetra.android.session.SessionReceiver;
import com.tormetra.android.session.SingleSessionController;
import com.tormetra.android.session.WibaseMultiSessionController;
import com.tormetra.android.session.WibaseSingleSessionController;
import com.tormetra.android.session.pojo.SessionContext;
import com.tormetra.android.session.pojo.SimpleUser;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.android.synclog.IdRange;
import com.tormetra.android.synclog.SyncConf;
import com.tormetra.android.synclog.SyncSelectTypeConf;
import com.tormetra.android.synclog.SyncService;
import com.tormetra.android.synclog.SyncState;
import com.tormetra.android.synclog.content.SyncReceiver;
import com.tormetra.android.synclog.pojo.DeviceRegistration;
import com.tormetra.base.SyncApp;
import com.tormetra.base.WibaseSyncUtils;

import java.util.List;

/**
 * Subclasses supply isLoggedIn, setLayout and resumeGUI; resumeGUI runs both when setup is done
 * and after a successful login, so it has to handle a screen with and without an active session.
 */
public abstract class LoginActivity extends NfcAppCompatToolbarActivity {

    private static final String LOGTAG = LoginActivity.class.getCanonicalName();
    /**
     * Created on first use by getSqlHelper; read it only through that method so it is never null.
     */
    private WiSQLiteOpenHelper sqlHelper;
    private SingleSessionController singleSessionController;
    private MultiSessionController multiSessionController;
    /**
     * Shared by LoadViewTask and CleanDatabaseTask, so it holds the dialog shown last, which
     * onDestroy dismisses.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by subclasses: true while the login form waits for input, false once an active session
     * was found.
     */
    private boolean loginActive;

    /**
     * Null until the first load starts; onResume, the phone-number callback, the retry button and
     * CleanDatabaseTask replace it.
     */
    private LoadViewTask loadViewTask = null;

    public LoginActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns off the time-settings check on resume; LoginByCredentialsActivity calls
        // checkTimeSettings itself from resumeGUI once no session is active.
        setCheckTimeSettingsOnResume(false);
    }

    protected WiSQLiteOpenHelper getSqlHelper() {
        if(sqlHelper == null) {
            sqlHelper = SyncApp.getSqlHelper(this);
        }
        return sqlHelper;
    }

    /**
     * Both controllers are bound to the same sqlHelper and are fetched once per activity, then
     * reused.
     */
    protected SingleSessionController getSingleSessionController() {
        if(singleSessionController == null) {
            singleSessionController = WibaseSingleSessionController.getInstance(getSqlHelper());
        }
        return singleSessionController;
    }

    protected MultiSessionController getMultiSessionController() {
        if(multiSessionController == null) {
            multiSessionController = WibaseMultiSessionController.getInstance(getSqlHelper());
        }
        return multiSessionController;
    }

    /**
     * Tag reads are ignored on this screen.
     */
    @Override
    public void tagIdRead(byte[] id) {
    }

    public boolean isLoginActive() {
        return this.loginActive;
    }

    public void setLoginActive(boolean loginActive) {
        this.loginActive = loginActive;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the licence check fails nothing else runs here: no layout is set and no sync is
        // started.
        if (checkLicence()) {
            SyncApp.init(this);
            // A status above zero means setup is incomplete; the two callnumber results are
            // handled first so the phone number is stored before the load task registers the
            // device.
            SimpleStatusResponse initStatus = checkInitData();
            WiLog.d("Mirko", "check init data status" + initStatus.getStatus());
            if(initStatus.getStatus() > 0) {
                if(initStatus.getStatus() == SyncService.RESULT_CALLNUMBER_OPTIONAL) {
                    getCallnumber(false);
                }
                else if(initStatus.getStatus() == SyncService.RESULT_CALLNUMBER_REQUIRED) {
                    getCallnumber(true);
                }
                else {
                    // Avoids a second load while one is still running, for example when the screen
                    // resumes during the initial sync; a finished task is replaced.
                    if (loadViewTask == null || loadViewTask.finished) {
                        loadViewTask = new LoadViewTask();
                        loadViewTask.execute();
                    }
                }
            }
            else {
                // Zero or negative status counts as ready; a pending database clean runs first and
                // then ends in the same three calls, or in LoadViewTask if data turns out missing.
                if(SyncApp.needsClean(this)) {
                    new CleanDatabaseTask().execute();
                }
                else {
                    // Order matters: the layout must exist before resumeGUI looks up its views,
                    // and initSync schedules the background sync service.
                    setLayout();
                    initSync();
                    resumeGUI();
                }
            }
        }
    }

    /**
     * A load task still waiting is cancelled with its receiver and dialog, which belong to this
     * activity; a recreated one starts its own on resume.
     */
    @Override
    protected void onDestroy() {
        if (loadViewTask != null && loadViewTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadViewTask.cancel(true);
            unregisterReceiver(loadViewTask.syncReceiver);
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    protected boolean checkLicence() {
        // The licence is checked only when this resource reads "true" in any letter case; any
        // other value lets the screen proceed without a check.
        String needsLicenceCheck = getString(R.string.login_check_licence);
        if (needsLicenceCheck != null && needsLicenceCheck.equalsIgnoreCase("true")) {
            return LicenceController.checkLicence(this);
        } else {
            return true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false and shows a dialog that closes the activity on OK when NFC is in use but
     * unavailable; when NFC is not used the result is true without further checks.
     */
    private boolean checkNfc() {
        boolean success = true;
        if (NfcStatus.isNfcUsed(this)) {
            if (!NfcStatus.isAvailable(this)) {
                success = false;
                Resources resources = getResources();
                Dialog.info(
                        this,
                        resources.getString(R.string.nfc_unavailable_dialog_title),
                        resources.getString(R.string.nfc_unavailable_dialog_message),
                        new InfoDialogListener() {
                            @Override
                            public void onOk() {
                                LoginActivity.this.finish();
                            }
                        }
                );
            }
        }
        return success;
    }

    /**
     * Starts a fresh LoadViewTask without looking for a running one; it is reached only from the
     * phone-number callback.
     */
    private void onGetCallnumberDone() {
        loadViewTask = new LoadViewTask();
        loadViewTask.execute();
    }

    private void getCallnumber(boolean mustGetCallnumber) {
        // mustGetCallnumber is passed on to DeviceUtils; once a number comes back the device
        // registration is loaded, stamped with that number, flagged for registration and saved,
        // and only then does the load task start the sync service.
        DeviceUtils.getPhonenumber(this, new DeviceUtils.Listener() {
            @Override
            public void onGetPhonenumberDone(String telephoneNumber) {
                //register device on server
                DeviceRegistration deviceRegistration = SyncService.getDeviceRegistration(getSqlHelper(), true, getString(R.string.appnamespace), ContextUtils.getVersionName(LoginActivity.this), null);
                deviceRegistration.setCallnumber(telephoneNumber);
                deviceRegistration.setRegister(true);
                getSqlHelper().update(deviceRegistration);
                onGetCallnumberDone();
            }
        }, mustGetCallnumber);
    }

    /**
     * Called after a session was created; it just re-runs resumeGUI, which in
     * LoginByCredentialsActivity finds the active context and moves on to onLoggedIn.
     */
    public void onLoginSuccess(SessionContext sessionContext) {
        resumeGUI();
    }

    /**
     * Any failure here, such as a non-numeric validation interval or a success-activity class name
     * that does not resolve, is only logged and the user stays on this screen.
     */
    public void onLoggedIn(SimpleUser user) {
        try {
            if (getResources().getBoolean(R.bool.start_session_validation)) {
                Long validationInterval = Long.valueOf(getString(R.string.session_validation_intervall));
                SessionReceiver.scheduleExact(this.getApplication(), validationInterval);
            }
            Intent intent = new Intent(this, getLoginSuccessActivityClass());
            // The user's locale travels as the LANGSELECT extra only when set; otherwise the
            // target activity gets no extra.
            if(user.getLocale() != null) {
                intent.putExtra("LANGSELECT", user.getLocale());
            }
            this.startActivity(intent);
        }
        catch (Exception e) {
            WiLog.e(LOGTAG, "onLoggedIn", e);
        }
    }

    /**
     * The target comes from a string resource holding a fully qualified class name; Class.forName
     * throws ClassNotFoundException when it does not resolve.
     */
    private Class<?> getLoginSuccessActivityClass() throws ClassNotFoundException {
        return Class.forName(getString(R.string.login_success_activity));
    }

    /**
     * Used when a load task ends: if no sync in it succeeded, a nonzero last error code stored in
     * the sync state is returned as the status instead of running the local checks. Example: with
     * no successful sync and a stored last error code of 7, status 7 comes back without SyncConf
     * being read.
     */
    private SimpleStatusResponse checkInitData(boolean anySyncSucceeded) {
        SimpleStatusResponse simpleStatusResponse = new SimpleStatusResponse();
        if(anySyncSucceeded) {
            simpleStatusResponse = checkInitData();
        }
        else {
            SyncState syncState = WibaseSyncUtils.getState(this);
            if(syncState != null && syncState.getLasterrorcode() != 0) {
                simpleStatusResponse.setStatus(syncState.getLasterrorcode());
                return simpleStatusResponse;
            }
            else {
                simpleStatusResponse = checkInitData();
            }
        }
        return simpleStatusResponse;
    }

    /**
     * Grades local setup in a fixed order and stops at the first gap: 1 when SyncConf row 1 is
     * missing, otherwise any nonzero result of the registration check, 2 for a blank device uid, 3
     * for no id ranges or no select type configurations, 4 when a type needing data has no sync
     * log. If every check passes the fresh response is returned as is; callers treat status 0 as
     * ready.
     */
    private SimpleStatusResponse checkInitData() {

        SimpleStatusResponse simpleStatusResponse = new SimpleStatusResponse();

        SyncConf syncConf = getSqlHelper().select(SyncConf.class, 1L);
        if(syncConf != null) {
            // The registration check gets the app namespace, version, optional location id and
            // whether a call number is required; its nonzero result is passed through unchanged.
            long response = SyncService.checkDeviceRegistration(getSqlHelper(), getString(R.string.appnamespace), ContextUtils.getVersion(this), getDeviceRegistrationLocationid(), getResources().getBoolean(R.bool.registration_callnumber_required));

            if(response == 0) {
                String deviceuid = syncConf.getDeviceuid();
                // A uid made only of whitespace counts as missing.
                if (deviceuid != null && deviceuid.trim().length() > 0) {
                    List<IdRange> idRangeList = getSqlHelper().select(IdRange.class);
                    if (idRangeList != null && !idRangeList.isEmpty()) {
                        List<SyncSelectTypeConf> syncSelectTypeConfs = getSqlHelper().select(SyncSelectTypeConf.class);
                        if (syncSelectTypeConfs != null && !syncSelectTypeConfs.isEmpty()) {
                            boolean firstMessage = true;
                            for (SyncSelectTypeConf syncSelectTypeConf : syncSelectTypeConfs) {
                                // A type is reported only when the subclass says it needs data and
                                // its synclogid is zero or less.
                                if (synctypeNeedData(syncSelectTypeConf.getType()) && syncSelectTypeConf.getSynclogid() <= 0) {
                                    // Status 4 and the heading are set for the first such type
                                    // only; each further type appends its own line. Example: with
                                    // types A and B missing, the description is the no-data text
                                    // and a line separator, then a separator and "- A", then a
                                    // separator and "- B".
                                    if (firstMessage) {
                                        simpleStatusResponse.setStatus(4);
                                        simpleStatusResponse.setDescription(getResources().getString(R.string.initialization_error_no_data) + System.getProperty("line.separator"));
                                        firstMessage = false;
                                    }
                                    simpleStatusResponse.setDescription(simpleStatusResponse.getDescription() + System.getProperty("line.separator") + "- " + getSynctypeNeedDataLabel(syncSelectTypeConf.getType()));
                                }
                            }
                        } else {
                            // A missing or empty configuration list gets the same code as missing
                            // id ranges.
                            simpleStatusResponse.setStatus(3);
                        }
                    } else {
                        simpleStatusResponse.setStatus(3);
                    }
                } else {
                    simpleStatusResponse.setStatus(2);
                }
            }
            else {
                simpleStatusResponse.setStatus(response);
            }
        }
        else {
            simpleStatusResponse.setStatus(1);
        }
        return simpleStatusResponse;
    }

    /**
     * Runs after a load task found setup complete; overrides must call through so resumeGUI still
     * runs.
     */
    protected void onInitSyncDone() {
        resumeGUI();
    }

    /**
     * Only initialises the sync app again; the caller starts the next load task itself.
     */
    public void retryLoadingLicenseAndInitSync() {
        SyncApp.init(this);
    }

    protected void initSync() {
        WiLog.d(LOGTAG, "initSync");
        SyncApp.scheduleSyncService(this);
    }

    public abstract boolean isLoggedIn();
    protected abstract void resumeGUI();
    protected abstract void setLayout();

    /**
     * Default passes no location id to the registration check; subclasses override it to supply
     * one.
     */
    protected Long getDeviceRegistrationLocationid() {
        return null;
    }

    /**
     * Default reports no type as needing data, so status 4 arises only in subclasses that override
     * this.
     */
    public boolean synctypeNeedData(String synctype) {
        return false;
    }

    /**
     * Label used in the missing-data list; defaults to the raw type string.
     */
    public String getSynctypeNeedDataLabel(String synctype) {
        return synctype;
    }

    /**
     * Waits while the registration syncs run, until the receiver sets finished or the time limit
     * passes. The receiver writes its fields on the main thread, the background loop reads
     * finished, and onResume reads it to decide whether a new task may start.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadViewTask extends AsyncTask<Void, Integer, Void> {

        /**
         * Action of the broadcast the receiver listens for; the receiver is registered as not
         * exported.
         */
        public static final String SYNC_DONE = "com.tormetra.android.synclog.sync_done";
        private boolean finished = false;
        private boolean lastSyncSuccess = false;
        /**
         * Counts SYNC_DONE broadcasts; compared against minSyncs and maxSyncs, which the
         * constructor reads from integer resources.
         */
        private int numOfSyncs = 0;
        private int minSyncs = 0;
        private int maxSyncs = 0;
        private int maxSecondsToWait = 0;
        private InitSyncDoneReceiver syncReceiver;

        public LoadViewTask() {
            super();
            minSyncs = getResources().getInteger(R.integer.initialization_min_syncs);
            maxSyncs = getResources().getInteger(R.integer.initialization_max_syncs);
            maxSecondsToWait = getResources().getInteger(R.integer.initialization_max_seconds_to_wait);
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the user cannot leave the spinner until onPostExecute or
            // onDestroy dismisses it.
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(R.string.initialization_title);
            progressDialog.setMessage(getResources().getString(R.string.initialization_message));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.show();

            syncReceiver = new InitSyncDoneReceiver();
            syncReceiver.setActivity(LoginActivity.this);
            // Registered before the sync service starts so the first SYNC_DONE cannot arrive
            // unheard; onPostExecute or onDestroy unregisters it.
            ContextCompat.registerReceiver(LoginActivity.this, syncReceiver, new IntentFilter(SYNC_DONE), ContextCompat.RECEIVER_NOT_EXPORTED);

            final Intent i = new Intent(LoginActivity.this, SyncApp.getSyncServiceClass(LoginActivity.this));
            // Only this first start carries the REGISTER extra; restarts from the receiver pass no
            // extras.
            i.putExtra("REGISTER", true);
            LoginActivity.this.startService(i);
        }

        @Override
        protected Void doInBackground(Void... param) {
            // Waits on the task's own monitor in two-second steps and checks finished only after
            // each wait. Example: with maxSecondsToWait 10 the counter goes 2, 4, 6, 8, 10, 12 and
            // the loop breaks at 12, so about twelve seconds pass unless finished is seen earlier;
            // with 0 it ends after the first wait.
            synchronized (this) {
                int milliSecsToWait = 1000;
                int secsWaited = 0;
                try {
                    wait(milliSecsToWait * 2);
                    secsWaited += 2;
                    while(true) {
                        if(secsWaited > maxSecondsToWait) {
                            break;
                        }
                        wait(milliSecsToWait * 2);
                        secsWaited += 2;
                        if(finished) break;
                    }
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Ended by the time limit too, so a later resume may start a new task.
            finished = true;
            unregisterReceiver(syncReceiver);
            progressDialog.dismiss();
            // Sync success is taken from the last broadcast only; after a failed last sync a
            // stored sync error code wins over the local checks.
            SimpleStatusResponse initStatus = checkInitData(lastSyncSuccess);
            final long errorCode = initStatus.getStatus();
            // Same sequence as the ready path in onResume, except onInitSyncDone stands in for the
            // direct resumeGUI call so subclasses can finish setup first.
            if(errorCode == 0) {
                setLayout();
                initSync();
                onInitSyncDone();
            }
            else {
                String title = getResources().getString(R.string.initialization_title_error);
                if (errorCode == 4) {  //no data
                    title = "Daten unvollst\u00e4ndig";  //english "Incomplete data"
                }
                // A description from the check, such as the missing-data list, takes precedence
                // over the generic text for the code.
                String message = "";
                if (initStatus.getDescription() != null) {
                    message = initStatus.getDescription();
                } else {
                    if (errorCode == 1) {
                        message = getResources().getString(R.string.initialization_error_no_connection);
                    } else if (errorCode == 2) {
                        message = getResources().getString(R.string.initialization_error_device_registration);
                    } else if (errorCode == 3) {
                        message = getResources().getString(R.string.initialization_error_get_idrange);
                    } else if (errorCode == 4) {
                        message = getResources().getString(R.string.initialization_error_no_data);
                    } else {
                        message = getResources().getString(R.string.initialization_error_unknown);
                    }
                }

                message += "\n\n" + getResources().getString(R.string.try_again);
                Dialog.yesNo(LoginActivity.this, title, message, new YesNoDialogListener() {
                    @Override
                    public void onYes() {
                        // For code 2, a blank device uid, the sync app is initialised again before
                        // the new task registers once more.
                        if(errorCode == 2) {
                            retryLoadingLicenseAndInitSync();
                        }
                        // A new task is needed because an AsyncTask can be executed only once.
                        loadViewTask = new LoadViewTask();
                        loadViewTask.execute();
                    }

                    @Override
                    public void onNo() {
                        // Declining closes the login screen.
                        finish();
                    }
                });
            }
        }

        /**
         * After each sync decides whether the load can stop or another sync is needed. Example
         * with minSyncs 2 and maxSyncs 5: a first successful sync restarts the service; the second
         * stops the load if data is complete; if data stays incomplete while syncs succeed, the
         * sixth broadcast stops it because 6 exceeds 5. A failed sync stops it in either branch.
         */
        private class InitSyncDoneReceiver extends SyncReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                numOfSyncs++;
                lastSyncSuccess = intent.getBooleanExtra("EXTRA_SYNC_SUCCESS", false);
                if(numOfSyncs >= minSyncs && checkInitData().getStatus() == 0) {
                    finished = true;    //everything has succeeded
                }
                else {
                    if(!lastSyncSuccess || numOfSyncs > maxSyncs) {
                        finished = true;    //last sync failed or max syncs exceeded
                    }
                    else {
                        Intent i = new Intent(LoginActivity.this, SyncApp.getSyncServiceClass(LoginActivity.this));
                        startService(i);
                    }
                }
            }
        }
    }

    /**
     * Clears the database through SyncApp and polls every five seconds, with no time limit, until
     * it reports the clean as done; setup is then graded again.
     */
    @SuppressLint("StaticFieldLeak")
    private class CleanDatabaseTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(LoginActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setTitle(getResources().getString(R.string.initialization_title_dataio));
            progressDialog.setMessage(getResources().getString(R.string.initialization_message_dataio));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(false);
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... param) {
            synchronized (this) {
                SyncApp.clean(LoginActivity.this);
                try {
                    wait(5000);
                    while(!SyncApp.isCleaned(LoginActivity.this)) {
                        wait(5000);
                    }
                }
                catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            progressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            // Any exception from dismissing is swallowed so the checks below still run.
            try {
                progressDialog.dismiss();
            }
            catch(Exception ex) {}
            // Any positive status here, the callnumber results included, starts a load task rather
            // than asking for a phone number.
            if(checkInitData().getStatus() > 0) {
                loadViewTask = new LoadViewTask();
                loadViewTask.execute();
            }
            else {
                setLayout();
                initSync();
                resumeGUI();
            }
        }
    }
}
