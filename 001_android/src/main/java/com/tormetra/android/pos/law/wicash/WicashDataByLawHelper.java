/*
 * Sends fiscal cash-register data to a remote service, exports it to files and re-prepares old
 * practice-mode closings. A send runs as a chain of steps, each handing on to the next through an
 * on...Done method: prepare, then TSE transaction errors, then fetching the server's cashbook IDs,
 * then summaries in batches, then cashpoint closings in batches. Every step before the closing
 * step moves on even when it fails. The closing step ends in onSendToServerSuccess or
 * onSendToServerError, which close the spinner and clear the static running flag. Shared state is
 * that flag, one progress dialog and a per-version cache of DataByLawHelper objects used for
 * conversion, signing and export.
 */
package com.tormetra.android.pos.law.wicash;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.tormetra.android.common.gui.Dialog;
import com.tormetra.android.common.gui.YesNoDialogListener;
import com.tormetra.android.common.util.ContextUtils;
import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.android.pos.dao.BoothconfigDao;
import com.tormetra.android.pos.dao.CashbookDao;
import com.tormetra.android.pos.dao.CashdeskDao;
import com.tormetra.android.pos.dao.CashdesknumberstateDao;
import com.tormetra.android.pos.dao.CustomerDao;
import com.tormetra.android.pos.dao.PackingunitDao;
import com.tormetra.android.pos.dao.PaymenttypeDao;
import com.tormetra.android.pos.dao.PaymenttypeconfigDao;
import com.tormetra.android.pos.dao.PersonDao;
import com.tormetra.android.pos.dao.PrincipalDao;
import com.tormetra.android.pos.dao.ProductorderDaoImpl;
import com.tormetra.android.pos.dao.ProductordercancellationDao;
import com.tormetra.android.pos.dao.SettingsDao;
import com.tormetra.android.pos.dao.TseUsageDao;
import com.tormetra.android.pos.dao.UnitDao;
import com.tormetra.android.pos.dao.VatvalueDao;
import com.tormetra.android.pos.fiscalisation.de.error.TseTransactionErrorHelper;
import com.tormetra.android.pos.helper.CashbookHelper;
import com.tormetra.android.pos.law.CashpointClosingDataByLaw;
import com.tormetra.android.pos.law.CashpointDataByLawManager;
import com.tormetra.android.pos.law.DataByLawHelper;
import com.tormetra.android.pos.law.SummaryDataHelper;
import com.tormetra.android.pos.law.dfka.DfkaTaxonomieV2Data;
import com.tormetra.android.pos.law.dfka.pojo.UnrecoveredCashpointClosing;
import com.tormetra.android.pos.law.server.DataByLawServerAPIController;
import com.tormetra.android.pos.law.v1.DataByLawHelperV1;
import com.tormetra.android.pos.law.v2.DataByLawHelperV2;
import com.tormetra.android.pos.law.v3.DataByLawHelperV3;
import com.tormetra.android.pos.repository.BoothconfigRepository;
import com.tormetra.android.pos.repository.CashbookRepository;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.pos.repository.PackingunitRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.pos.util.WiposDB;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.SyncApp;
import com.tormetra.base.pojo.Cashbook;
import com.tormetra.databylaw.dto.v1.AddDataByLawResponse;
import com.tormetra.databylaw.dto.v1.AddSummaryResponse;
import com.tormetra.databylaw.dto.v1.CashbookIdsResponse;
import com.tormetra.databylaw.dto.v1.DataByLawDto;
import com.tormetra.databylaw.dto.v1.SummaryDto;
import com.tormetra.databylaw.dto.v1.TsetransactionerrorAddResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A singleton, so the progress dialog field and the helper cache live once per injector. The
 * static running flag is visible to all callers through isRunning, even without an injected
 * instance.
 */
@Singleton
public class WicashDataByLawHelper {

    /**
     * Tag passed to every WiLog call in this class.
     */
    static private final String LOGTAG = WicashDataByLawHelper.class.getCanonicalName();
    /**
     * Default title and message for the spinner. The title is also reused as the title of the
     * confirm dialog before closings are sent.
     */
    private static final String PROGRESS_DIALOG_TITLE = "DSFinV-K - Daten zum Server senden";
    private static final String PROGRESS_DIALOG_MESSAGE = "Verarbeite und sende DSFinV-K - Daten zum Server. Bitte warten...";

    private final LicenceRepository licenceRepository;
    private final WicashPreferencesRepository preferencesRepository;
    /**
     * The one spinner handled by handleProgressDialog. It is created on first open, reused while
     * it is set, and set to null on close.
     */
    private ProgressDialog progressDialog;
    /**
     * Static and shared by all instances, guarded by the class lock through isRunning and
     * setRunning. It is set when the summary or closing step starts and cleared when the transfer
     * ends (onSendToServerSuccess, onSendToServerError) or the user declines or has nothing to send.
     */
    private static boolean running;
    /**
     * Caches one DataByLawHelper per version key. It is filled lazily by getDataByLawHelper and is
     * not synchronized.
     */
    private final Map<Integer, DataByLawHelper> dataByLawHelpers = new HashMap<>();
    private final TseTransactionErrorHelper tseTransactionErrorHelper = new TseTransactionErrorHelper();
    private static final String DATABYLAW_SERVICE_ACTIVE = "databylaw_service_active";
    private static final String DATABYLAW_SERVICE_URL = "databylaw_service_url";
    private static final String DATABYLAW_SERVICE_TOKEN = "databylaw_service_token";
    /**
     * Batch size passed to loadSummaries and loadCashpointClosings. If each load returns at most
     * this many records, 70 unsynced closings go out in three requests of 30, 30 and 10.
     */
    private static final int CHARGE_LIMIT = 30;

    @Inject
    public WicashDataByLawHelper(LicenceRepository licenceRepository, WicashPreferencesRepository preferencesRepository) {
        this.licenceRepository = licenceRepository;
        this.preferencesRepository = preferencesRepository;
    }

    /**
     * Static and synchronized like setRunning, so reads and writes of the flag share the class
     * lock. Each call also writes the current value to the debug log.
     */
    public static synchronized boolean isRunning() {
        WiLog.d(LOGTAG, "isRunning: " + running);
        return running;
    }

    /**
     * Private, so only the steps of the send chain and its dialog callbacks change the flag.
     */
    private static synchronized void setRunning(boolean running) {
        WicashDataByLawHelper.running = running;
    }

    /**
     * These three getters only delegate to the licence repository. They are read again at each
     * request, so a changed URL or token takes effect at the next step.
     */
    public synchronized boolean isDataByLawServiceActive() {
        return licenceRepository.isDataByLawServiceActive();
    }

    public synchronized String getDataByLawServiceUrl() {
        return licenceRepository.getDataByLawServiceURL();
    }

    public synchronized String getDataByLawServiceToken() {
        return licenceRepository.getDataByLawServiceToken();
    }

    /**
     * Starts the full send chain only when the licence reports the service as active, and returns
     * whether it was started. With synchronous false the controller calls may return before the
     * transfer ends, so true does not mean the data has arrived.
     */
    public boolean sendToServerIfActive(boolean showDialog, boolean synchronous, Context context) {
        if (isDataByLawServiceActive()) {
            sendToServer(context, showDialog, synchronous);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Maps a record's version to its converter. Version 0 is treated as 1. Any version other than
     * 1, 2 or 3 gets a V1 helper, cached under its own key, so version 7 creates a separate
     * DataByLawHelperV1 stored at key 7.
     */
    private DataByLawHelper getDataByLawHelper(int version) {
        if (version == 0) {
            version = 1;
        }
        DataByLawHelper dataByLawHelper = dataByLawHelpers.get(version);
        if (dataByLawHelper == null) {
            switch (version) {
                case 1:
                    dataByLawHelper = new DataByLawHelperV1();
                    dataByLawHelpers.put(version, dataByLawHelper);
                    break;
                case 2:
                    dataByLawHelper = new DataByLawHelperV2();
                    dataByLawHelpers.put(version, dataByLawHelper);
                    break;
                case 3:
                    dataByLawHelper = new DataByLawHelperV3();
                    dataByLawHelpers.put(version, dataByLawHelper);
                    break;
                // Unknown versions fall back to the V1 format rather than failing.
                default:
                    dataByLawHelper = new DataByLawHelperV1();
                    dataByLawHelpers.put(version, dataByLawHelper);
                    break;
            }
        }
        return dataByLawHelper;
    }

    /**
     * Opens the spinner before prepare, so the user sees progress while closings are built
     * locally. The spinner stays open until a later step closes it.
     */
    public void sendToServer(Context context, boolean showDialog, boolean synchronous) {
        handleProgressDialog(context, true);
        prepare(context);
        // Entry point of the chain. TSE errors, cashbook IDs, summaries and closings then follow
        // one another through the callbacks.
        sendTseTransactionErrorsToServer(context, showDialog, synchronous);
    }

    /**
     * Re-prepares unrecovered practice-mode closings and then jumps straight to the closing step.
     * It skips the TSE error, cashbook ID and summary steps that sendToServer runs.
     */
    public void recover(Context context, boolean showDialog, boolean synchronous) {
        handleProgressDialog(context, true);

        prepare(context);

        CashpointDataByLawManager manager = CashpointDataByLawManager.getInstance(getSqlHelper(context));
        List<UnrecoveredCashpointClosing<CashpointClosingDataByLaw>> unrecoveredPractisemodeCashpointClosings = manager.getUnrecoveredPractisemodeCashpointClosings();
        // A null or empty list takes the else branch, which only reports and continues with
        // sending closings.
        if (unrecoveredPractisemodeCashpointClosings != null && !unrecoveredPractisemodeCashpointClosings.isEmpty()) {
            if (showDialog) {
                handleProgressDialog(context, false);
                // The spinner is closed first so the yes/no dialog is not hidden behind it. Yes
                // runs doRecover with the same flags.
                Dialog.yesNo(context,
                        "Alte DSFinV-K - Übungsdaten",
                        "Es wurden " + unrecoveredPractisemodeCashpointClosings.size() + " alte Kassenabschlüsse im Übungsmodus ermittelt.\nSollen diese nun erneut übertragen werden?",
                        new YesNoDialogListener() {
                            @Override
                            public void onYes() {
                                doRecover(context, showDialog, synchronous, manager, unrecoveredPractisemodeCashpointClosings);
                            }

                            // Declining ends here: nothing is recovered and no send follows. The
                            // spinner was already closed above.
                            @Override
                            public void onNo() {

                            }
                        });
            } else {
                doRecover(context, false, synchronous, manager, unrecoveredPractisemodeCashpointClosings);
            }
        } else {
            // Without dialogs the chain goes on directly. With dialogs it only goes on after the
            // info dialog is confirmed, through its callback.
            handleProgressDialog(context, false);
            if (showDialog) {
                Dialog.info(context,
                        "Alte DSFinV-K - Übungsdaten",
                        "Alle alten DSFinV-K - Übungsdaten wurden bereits für die erneute Übertragung vorbereitet.",
                        () -> onRecoverDone(context, showDialog, synchronous));
            } else {
                onRecoverDone(context, false, synchronous);
            }
        }
    }

    /**
     * Recovers each closing with its own cashbook set on one shared repository. A failure is
     * counted and logged, and the loop moves on. For example, 5 closings with one exception give
     * successCnt 4 and errorsCnt 1, and both numbers appear in the dialog.
     */
    private void doRecover(Context context, boolean showDialog, boolean synchronous, CashpointDataByLawManager manager, List<UnrecoveredCashpointClosing<CashpointClosingDataByLaw>> unrecoveredPractisemodeCashpointClosings) {
        handleProgressDialog(context, true);
        WicashCashpointClosingDataRepository cashpointClosingDataRepository = createCashpointClosingRepo(context);
        int successCnt = 0, errorsCnt = 0;
        // setCashbook must come before manager.recover, because the repository is reused across
        // iterations and would otherwise hold the previous cashbook.
        for (UnrecoveredCashpointClosing<CashpointClosingDataByLaw> unrecoveredCashpointClosing : unrecoveredPractisemodeCashpointClosings) {
            Cashbook cashbook = unrecoveredCashpointClosing.getCashbook();
            cashpointClosingDataRepository.setCashbook(cashbook);
            try {
                manager.recover(unrecoveredCashpointClosing.getCashpointclosing(), cashpointClosingDataRepository);
                successCnt++;
            } catch (Exception e) {
                errorsCnt++;
                WiLog.e(LOGTAG, "recover failed for cashbook with id " + cashbook.getId() + " and starttime " + cashbook.getStarttime(), e, true);
            }
        }
        // The spinner closes before the result dialog. onRecoverDone then calls
        // sendDFKADataToServer, which may reopen it after the user confirms.
        handleProgressDialog(context, false);

        if (showDialog) {
            Dialog.info(context,
                    "Alte DSFinV-K - Übungsdaten",
                    successCnt + " Kassenabschlüsse im Übungsmodus wurden erfolgreich für die erneute Übertragung vorbereitet.\n\n" + errorsCnt + " konnten aufgrund von Fehlern nicht vorbereitet werden.",
                    () -> onRecoverDone(context, showDialog, synchronous));
        } else {
            onRecoverDone(context, false, synchronous);
        }
    }

    /**
     * Hands on to the closing step, so recovered closings are offered for sending at once.
     */
    private void onRecoverDone(Context context, boolean showDialog, boolean synchronous) {
        sendDFKADataToServer(context, showDialog, synchronous);
    }

    /**
     * Every manager and DAO in this class is built on the helper returned here.
     */
    public WiSQLiteOpenHelper getSqlHelper(Context context) {
        return WiposDB.getSqlHelper(context);
    }

    /**
     * Aktualisiert die Metadaten, entfernt doppelte Taxonomie-Daten und legt für alle
     * abgeschlossenen Kassenbücher mit verwaisten Transaktionen einen Kassenabschluss an.
     */
    public void prepare(Context context) {
        // The order matters: metadata and duplicate cleanup run before the query for closed
        // cashbooks with orphaned transactions, so the save loop works on the cleaned data.
        CashpointDataByLawManager manager = CashpointDataByLawManager.getInstance(getSqlHelper(context));
        manager.updateMetaData();
        manager.deleteDuplicatedTaxonomieData();
        List<Cashbook> cashbooks = manager.getClosedCashbooksWithOrphanedTransactions();
        // A null or empty result skips building the repositories entirely.
        if (cashbooks != null && !cashbooks.isEmpty()) {
            WicashCashpointClosingDataRepository cashpointClosingDataRepository = createCashpointClosingRepo(context);
            createProductorderRepo(context);
            for (Cashbook cashbook : cashbooks) {
                WiLog.d(LOGTAG, "create cashpointclosing for cashbook with id " + cashbook.getId() + " and starttime " + cashbook.getStarttime());
                // One repository serves all cashbooks, so it is pointed at the current one before
                // each save.
                cashpointClosingDataRepository.setCashbook(cashbook);
                // A failing save is logged and the next cashbook is still handled, so one bad
                // cashbook does not block the others or the send that follows.
                try {
                    manager.save(cashpointClosingDataRepository);
                } catch (Exception e) {
                    WiLog.e(LOGTAG, "save cashpointclosing failed for cashbook with id " + cashbook.getId() + " and starttime " + cashbook.getStarttime(), e);
                }
            }
        }
    }

    /**
     * Builds the repository from fresh DAOs on the current database helper. appendSoftwareInfos
     * then adds the app version and name to it.
     */
    private WicashCashpointClosingDataRepository createCashpointClosingRepo(Context context) {
        WiSQLiteOpenHelper sqlHelper = getSqlHelper(context);
        CashdeskDao cashdeskDao = new CashdeskDao(sqlHelper);
        CashbookDao cashbookDao = new CashbookDao(sqlHelper);
        PrincipalDao principalDao = new PrincipalDao(sqlHelper);
        CustomerDao customerDao = new CustomerDao(sqlHelper);
        TseUsageDao tseUsageDao = new TseUsageDao(sqlHelper);
        BoothDao boothDao = new BoothDao(sqlHelper);
        PaymenttypeDao paymenttypeDao = new PaymenttypeDao(sqlHelper);
        VatvalueDao vatvalueDao = new VatvalueDao(sqlHelper);
        return appendSoftwareInfos(context, new WicashCashpointClosingDataRepository(cashdeskDao, cashbookDao, principalDao, customerDao, tseUsageDao, boothDao, paymenttypeDao, vatvalueDao));
    }

    /**
     * Builds a productorder repository with its full DAO graph, including a preferences-backed
     * booth config repository used by the packing unit repository.
     */
    private WicashProductorderDataRepository createProductorderRepo(Context context) {
        WiSQLiteOpenHelper sqlHelper = getSqlHelper(context);
        CashdesknumberstateDao cashdesknumberstateDao = new CashdesknumberstateDao(sqlHelper);
        ProductorderDaoImpl productorderDao = new ProductorderDaoImpl(sqlHelper, cashdesknumberstateDao);
        ProductordercancellationDao productordercancellationDao = new ProductordercancellationDao(sqlHelper);
        CashdeskDao cashdeskDao = new CashdeskDao(sqlHelper);
        CashbookDao cashbookDao = new CashbookDao(sqlHelper);
        PrincipalDao principalDao = new PrincipalDao(sqlHelper);
        CustomerDao customerDao = new CustomerDao(sqlHelper);
        TseUsageDao tseUsageDao = new TseUsageDao(sqlHelper);
        BoothDao boothDao = new BoothDao(sqlHelper);
        PersonDao personDao = new PersonDao(sqlHelper);
        PaymenttypeDao paymenttypeDao = new PaymenttypeDao(sqlHelper);
        VatvalueDao vatvalueDao = new VatvalueDao(sqlHelper);
        PackingunitDao packingunitDao = new PackingunitDao(sqlHelper);
        SettingsDao settingsDao = new SettingsDao(sqlHelper);
        BoothconfigDao boothconfigDao = new BoothconfigDao(sqlHelper);
        PaymenttypeconfigDao paymenttypeconfigDao = new PaymenttypeconfigDao(sqlHelper);
        WicashPreferencesRepository preferencesRepository = new WicashPreferencesRepository(context);
        BoothconfigRepository boothconfigRepository = new BoothconfigRepository(preferencesRepository, boothconfigDao, paymenttypeconfigDao, paymenttypeDao, boothDao);
        UnitDao unitDao = new UnitDao(sqlHelper);
        PackingunitRepository packingunitRepository = new PackingunitRepository(packingunitDao, settingsDao,
                boothconfigRepository, unitDao);
        // Uses the context held by the SQLite helper for the package lookup, rather than the
        // context passed in.
        return appendSoftwareInfos(sqlHelper.getContext(), new WicashProductorderDataRepository(
                productorderDao,
                cashdeskDao,
                cashbookDao,
                principalDao,
                customerDao,
                tseUsageDao,
                boothDao,
                personDao,
                paymenttypeDao,
                vatvalueDao,
                packingunitRepository,
                productordercancellationDao
        ));
    }

    /**
     * Generic, so the concrete repository type is returned unchanged for the caller.
     */
    private <T extends WicashDataByLawRepositoryBase> T appendSoftwareInfos(Context context, T base) {
        PackageInfo packageInfo = ContextUtils.getPackageInfo(context);
        // If the package info cannot be read, the version and brand stay as the repository already
        // has them.
        if (packageInfo != null) {
            base.setSoftwareVersion(packageInfo.versionName);
            // The brand is taken from the application's name field, which is only read when
            // applicationInfo is present.
            if(packageInfo.applicationInfo != null) {
                base.setSoftwareBrand(packageInfo.applicationInfo.name);
            }
        }
        return base;
    }

    /* hier sollen nur die TSE-Transaktionsfehler an den Server übertragen werden */

    private void sendTseTransactionErrorsToServer(Context context, boolean showDialog, boolean synchronous) {
        // Everything in this step leads on to the cashbook ID step, on success, on server error
        // and on exceptions. A failure here never stops the chain.
        try {
            DataByLawServerAPIController controller = new DataByLawServerAPIController();
            String url = getDataByLawServiceUrl();
            String token = getDataByLawServiceToken();
            CashpointDataByLawManager manager = CashpointDataByLawManager.getInstance(getSqlHelper(context));
            // A raw list, converted by tseTransactionErrorHelper to DTOs. The same list object is
            // later passed back to the manager to mark exactly those entries.
            List dataList = manager.getUnsyncedTseTransactionErrors();
            controller.tsetransactionerrorAdd(url, token, tseTransactionErrorHelper.toDtoList(dataList),
                    new DataByLawServerAPIController.TsetransactionerrorAddCallback() {
                        @Override
                        public void onSuccess() {
                            // On success every error sent in this request is marked synced, so the
                            // next run does not send it again.
                            manager.markTseTransactionErrorsAsSyncedOrUnsynced(true, dataList);
                            onSendTseTransactionErrorsToServerDone(context, showDialog, synchronous);
                        }

                        @Override
                        public void onError(Long code, TsetransactionerrorAddResponse addResponse, Throwable t) {
                            // On failure only the errors the server reports with code 1 are marked
                            // synced. The rest stay unsynced and are sent again on a later run.
                            if (addResponse != null) {
                                if (addResponse.hasErrors()) {
                                    List<Long> list = new ArrayList<>();
                                    for (com.tormetra.databylaw.dto.v1.Error error : (List<com.tormetra.databylaw.dto.v1.Error>) (List) addResponse.getErrors()) {
                                        // 1: already exists on the server
                                        if (error.getCode() == 1) {
                                            list.add(error.getObjectId());
                                        }
                                    }
                                    // Skips the update call when no error had code 1.
                                    if (!list.isEmpty()) {
                                        manager.markTseTransactionErrorsAsSyncedOrUnsyncedByIds(true, list);
                                    }
                                }
                            }
                            onSendTseTransactionErrorsToServerDone(context, showDialog, synchronous);
                        }
                    }, synchronous);
        } catch (Exception e) {
            WiLog.e(LOGTAG, "sendTseTransactionErrorsToServer", e);
            // An exception before or during the request still continues the chain.
            onSendTseTransactionErrorsToServerDone(context, showDialog, synchronous);
        }
    }

    /**
     * Link from the TSE error step to the cashbook ID step.
     */
    private void onSendTseTransactionErrorsToServerDone(Context context, boolean showDialog, boolean synchronous) {
        getCashbookIdsFromServer(context, showDialog, synchronous);
    }

    // ###################################################

    private void getCashbookIdsFromServer(Context context, boolean showDialog, boolean synchronous) {
        // Asks the server which cashbooks it holds for this device's cashdesk ID, read from the
        // preferences. All outcomes move on to the summary step.
        try {
            DataByLawServerAPIController controller = new DataByLawServerAPIController();
            String url = getDataByLawServiceUrl();
            String token = getDataByLawServiceToken();
            controller.cashbookIds(url, token, preferencesRepository.getCashdeskId(), new DataByLawServerAPIController.CashbookIdsCallback() {
                @Override
                public void onSuccess(CashbookIdsResponse response) {
                    // A null response or one without success is logged and skipped. The local
                    // compare then does not run, but the chain goes on.
                    if (response != null && response.isSuccess()) {
                        compareWithLocal(context, response.getCashbookIds(), response.getSinceUtc(), showDialog, synchronous);
                    } else {
                        WiLog.e(LOGTAG, "getCashbookIdsFromServer.onSuccess: success = false");
                        onGetCashbookIdsFromServerDone(context, showDialog, synchronous);
                    }
                }

                @Override
                public void onError(Long code, Throwable t) {
                    if (code != null) {
                        WiLog.e(LOGTAG, "getCashbookIdsFromServer.onError: code = " + code);
                    }
                    if (t != null) {
                        WiLog.e(LOGTAG, "getCashbookIdsFromServer.onError", t);
                    }
                    // Both the error code and the throwable may be null, so each is logged only
                    // when present.
                    onGetCashbookIdsFromServerDone(context, showDialog, synchronous);
                }
            }, synchronous);
        } catch (Exception e) {
            WiLog.e(LOGTAG, "getCashbookIdsFromServer", e);
            onGetCashbookIdsFromServerDone(context, showDialog, synchronous);
        }
    }

    /**
     * Gives the server's cashbook IDs and its since timestamp to the manager's checkForResync. A
     * null or empty list skips the check.
     */
    private void compareWithLocal(Context context, List<Long> ids, long utcLastSync, boolean showDialog, boolean synchronous) {
        if (ids != null && !ids.isEmpty()) {
            try {
                CashpointDataByLawManager manager = CashpointDataByLawManager.getInstance(getSqlHelper(context));
                // A failure here is logged and does not stop the summary step that follows.
                manager.checkForResync(ids, utcLastSync);
            } catch (Exception e) {
                WiLog.e(LOGTAG, "compareWithLocal", e);
            }
        }
        // Runs whether or not the check ran or failed.
        onGetCashbookIdsFromServerDone(context, showDialog, synchronous);
    }

    /**
     * Link from the cashbook ID step to the summary step.
     */
    private void onGetCashbookIdsFromServerDone(Context context, boolean showDialog, boolean synchronous) {
        sendSummaryDataToServer(context, showDialog, synchronous);
    }

    // ###################################################

    private void sendSummaryDataToServer(Context context, boolean showDialog, boolean synchronous) {
        // From here on the running flag is set. It is only cleared by the closing step's end
        // handlers or by the user declining in its dialog.
        WiLog.d(LOGTAG, "sendSummaryDataToServer");
        setRunning(true);
        try {
            CashpointDataByLawManager manager = CashpointDataByLawManager.getInstance(getSqlHelper(context));
            DataByLawServerAPIController controller = new DataByLawServerAPIController();
            // The last argument false selects unsynced entries. The closing step pairs true with
            // the transferred count in its dialog.
            long unsyncedCnt = manager.getSummaryCount(null, null, null, false);
            List<Long> syncAgainIds = new ArrayList<>();
            String url = getDataByLawServiceUrl();
            // With nothing unsynced the summary step is skipped and the chain goes straight on to
            // closings.
            if (unsyncedCnt > 0) {
                sendSummaryDataToServerCharged(context, url, manager, controller, showDialog, syncAgainIds, synchronous);
            } else {
                onSendSummaryDataToServerDone(context, showDialog, synchronous);
            }
        } catch (Exception e) {
            WiLog.e(LOGTAG, "sendSummaryDataToServer", e);
            onSendSummaryDataToServerDone(context, showDialog, synchronous);
        }
    }

    /**
     * Sends one batch and calls itself again from the success callback until no unsynced summaries
     * remain. syncAgainIds is shared across all batches of this run.
     */
    private void sendSummaryDataToServerCharged(Context context, String url, CashpointDataByLawManager manager, DataByLawServerAPIController controller, boolean showDialog, List<Long> syncAgainIds, boolean synchronous) {
        WiLog.d(LOGTAG, "sendSummaryDataToServerCharged");
        try {
            // Loaded with CHARGE_LIMIT as the last argument, so each request carries one batch.
            List summaries = manager.loadSummaries(null, null, null, false, CHARGE_LIMIT);
            // A new SummaryDataHelper turns the raw summary list into DTOs. The raw list is kept
            // for marking the batch synced later.
            List<SummaryDto> summaryDtos = new SummaryDataHelper().toSummaryDtoList(summaries, context);
            String token = getDataByLawServiceToken();
            controller.addSummary(url, token,
                    summaryDtos,
                    new DataByLawServerAPIController.AddSummaryCallback() {
                        @Override
                        public void onSuccess() {
                            try {
                                // The whole batch is marked synced before the count is taken
                                // again. Without this the loop would load the same batch forever.
                                manager.markAsSyncedOrUnsynced(true, summaries);
                                long unsyncedCnt = manager.getSummaryCount(null, null, null, false);
                                if (unsyncedCnt > 0) {
                                    sendSummaryDataToServerCharged(context, url, manager, controller, showDialog, syncAgainIds, synchronous);
                                } else {
                                    // Version-conflict IDs are marked unsynced only after the last
                                    // batch. Doing it earlier would raise the unsynced count again
                                    // and resend them in the same run. They go out on the next run
                                    // instead.
                                    if (syncAgainIds != null && !syncAgainIds.isEmpty()) {
                                        manager.markAsSyncedOrUnsyncedByIds(false, syncAgainIds);
                                    }
                                    onSendSummaryDataToServerDone(context, showDialog, synchronous);
                                }
                            } catch (Exception e) {
                                WiLog.e(LOGTAG, "sendSummaryDataToServerCharged.onSuccess", e);
                                onSendSummaryDataToServerDone(context, showDialog, synchronous);
                            }
                        }

                        @Override
                        public void onError(Long errorCode, AddSummaryResponse addResponse, Throwable t) {
                            WiLog.e(LOGTAG, "sendSummaryDataToServerCharged.onError: code = " + errorCode, t);
                            // A response that lists errors is treated as a batch that went
                            // through. Code-2 objects are remembered, and onSuccess then marks the
                            // batch, continues the loop and later marks the code-2 ones unsynced
                            // again.
                            if (addResponse != null && addResponse.hasErrors()) {
                                addToSyncAgainIds(syncAgainIds, addResponse);
                                onSuccess();
                            } else {
                                // A failure without error details ends the summary step, but the
                                // chain still goes on to closings.
                                onSendSummaryDataToServerDone(context, showDialog, synchronous);
                            }
                        }
                    }, synchronous);
        } catch (Exception e) {
            WiLog.e(LOGTAG, "sendSummaryDataToServerCharged", e);
            onSendSummaryDataToServerDone(context, showDialog, synchronous);
        }
    }

    /**
     * Overload for summary responses. Its twin below handles closing responses, and both collect
     * only code-2 object IDs.
     */
    private void addToSyncAgainIds(List<Long> syncAgainIds, AddSummaryResponse addResponse) {
        for (com.tormetra.databylaw.dto.v1.Error  error : (List<com.tormetra.databylaw.dto.v1.Error>) (List) addResponse.getErrors()) {
            // 2: version conflict, sync again
            if (error.getCode() == 2) {
                syncAgainIds.add(error.getObjectId());
            }
        }
    }

    /**
     * Link from the summary step to the closing step, which is also reached directly from
     * recovery.
     */
    private void onSendSummaryDataToServerDone(Context context, boolean showDialog, boolean synchronous) {
        sendDFKADataToServer(context, showDialog, synchronous);
    }

    // ###################################################

    private void sendDFKADataToServer(Context context, boolean showDialog, boolean synchronous) {
        // Sets running again, because this step can be entered from recovery without passing the
        // summary step.
        WiLog.d(LOGTAG, "sendToServer");
        setRunning(true);
        try {
            CashpointDataByLawManager manager = CashpointDataByLawManager.getInstance(getSqlHelper(context));
            DataByLawServerAPIController controller = new DataByLawServerAPIController();
            // Counts unsynced closings. The count is taken once here, so the dialog and its
            // callback use this value, not a fresh one.
            long unsyncedCnt = manager.getCashpointClosingCount(null, null, null, false);
            List<Long> syncAgainIds = new ArrayList<>();
            String url = getDataByLawServiceUrl();
            // With dialogs the user confirms first, seeing the counts of transferred and
            // untransferred closings. Without dialogs sending starts at once.
            if (showDialog) {
                // The spinner opened by sendToServer or doRecover is closed so the confirm dialog
                // is usable. onYes reopens it only when there is data to send.
                handleProgressDialog(context, false);
                long syncedCnt = manager.getCashpointClosingCount(null, null, null, true);
                Dialog.yesNo(context,
                        PROGRESS_DIALOG_TITLE,
                        syncedCnt + " übertragene und " + unsyncedCnt + " nicht übertragene Kassenabschlüsse",
                        "Senden",
                        "Abbrechen",
                        new YesNoDialogListener() {
                            @Override
                            public void onYes() {
                                if (unsyncedCnt > 0) {
                                    handleProgressDialog(context, true);
                                    sendToServerCharged(context, url, manager, controller, showDialog, syncAgainIds, synchronous);
                                } else {
                                    // Nothing to send means no request, so the flag is cleared
                                    // here, since neither end handler runs on this path.
                                    setRunning(false);
                                    Dialog.info(context, "Keine sendbaren Daten", "Alle DSFinV-K - Daten sind bereits übertragen!");
                                }
                            }

                            @Override
                            public void onNo() {
                                // Declining clears the flag without showing a result dialog.
                                setRunning(false);
                            }
                        });
            } else {
                if (unsyncedCnt > 0) {
                    sendToServerCharged(context, url, manager, controller, showDialog, syncAgainIds, synchronous);
                } else {
                    // Nothing to send counts as success without any request, which closes the
                    // spinner, clears running and may show the success dialog.
                    onSendToServerSuccess(context, showDialog);
                }
            }
        } catch (Exception e) {
            WiLog.e(LOGTAG, "sendToServer", e);
            // An exception before any request ends the chain as a failure, which closes the
            // spinner and clears running.
            onSendToServerError(context, showDialog);
        }
    }

    /**
     * Same batch loop as the summary step, applied to cashpoint closings. Here, however, a failure
     * without error details ends the whole chain through onSendToServerError instead of moving on.
     */
    private void sendToServerCharged(Context context, String url, CashpointDataByLawManager manager, DataByLawServerAPIController controller, boolean showDialog, List<Long> syncAgainIds, boolean synchronous) {
        WiLog.d(LOGTAG, "sendToServerCharged");
        try {
            // Loads up to CHARGE_LIMIT unsynced closings per request.
            List<DfkaTaxonomieV2Data> dfkaData = manager.loadCashpointClosings(null, null, null, false, CHARGE_LIMIT);
            // Each record is converted and signed by the helper for its own version. An
            // IOException goes to the catch below.
            List<DataByLawDto> dataByLawDtos = toDataByLawDtoList(dfkaData, context);
            String token = getDataByLawServiceToken();
            controller.add(url, token,
                    dataByLawDtos,
                    new DataByLawServerAPIController.AddCallback() {
                        @Override
                        public void onSuccess() {
                            try {
                                // The whole batch is marked synced before re-counting, so the next
                                // round loads new closings.
                                manager.markAsSyncedOrUnsynced(true, dfkaData);
                                long unsyncedCnt = manager.getCashpointClosingCount(null, null, null, false);
                                if (unsyncedCnt > 0) {
                                    sendToServerCharged(context, url, manager, controller, showDialog, syncAgainIds, synchronous);
                                } else {
                                    // Version-conflict closings are set back to unsynced only
                                    // after the last batch, so they are sent again on the next run
                                    // rather than looping in this one.
                                    if (syncAgainIds != null && !syncAgainIds.isEmpty()) {
                                        manager.markAsSyncedOrUnsyncedByIds(false, syncAgainIds);
                                    }
                                    onSendToServerSuccess(context, showDialog);
                                }
                            } catch (Exception e) {
                                WiLog.e(LOGTAG, "sendToServer.onSuccess", e);
                                // A failure while marking or counting ends the chain as an error,
                                // even though the batch reached the server.
                                onSendToServerError(context, showDialog);
                            }
                        }

                        @Override
                        public void onError(Long errorCode, AddDataByLawResponse addResponse, Throwable t) {
                            WiLog.e(LOGTAG, "sendToServer.onError: code = " + errorCode, t);
                            // As in the summary step, a response that lists errors continues as
                            // success after code-2 IDs are collected.
                            if (addResponse != null && addResponse.hasErrors()) {
                                addToSyncAgainIds(syncAgainIds, addResponse);
                                onSuccess();
                            } else {
                                // This is the only place where a request failure stops the
                                // transfer, since the earlier steps always go on.
                                onSendToServerError(context, showDialog);
                            }
                        }
                    }, synchronous);
        } catch (Exception e) {
            WiLog.e(LOGTAG, "sendToServer", e);
            onSendToServerError(context, showDialog);
        }
    }

    /**
     * Overload for closing responses, with the same code-2 filter as the summary overload.
     */
    private void addToSyncAgainIds(List<Long> syncAgainIds, AddDataByLawResponse addResponse) {
        for (com.tormetra.databylaw.dto.v1.Error  error : (List<com.tormetra.databylaw.dto.v1.Error>) (List) addResponse.getErrors()) {
            // 2: version conflict, sync again
            if (error.getCode() == 2) {
                syncAgainIds.add(error.getObjectId());
            }
        }
    }

    /**
     * Together with onSendToServerError, ends a transfer: closes the spinner and clears running.
     */
    private void onSendToServerSuccess(Context context, boolean showDialog) {
        WiLog.d(LOGTAG, "onSendToServerSuccess");
        handleProgressDialog(context, false);
        setRunning(false);
        if (showDialog) {
            Dialog.info(context, "DFKA-Daten gesendet", "Die DFKA-Daten wurden erfolgreich übertragen.");
        }
    }

    /**
     * Closes the spinner and clears the flag like the success handler, but shows the failure
     * message when dialogs are on.
     */
    private void onSendToServerError(Context context, boolean showDialog) {
        WiLog.d(LOGTAG, "onSendToServerError");
        handleProgressDialog(context, false);
        setRunning(false);
        if (showDialog) {
            Dialog.info(context, "DFKA-Daten nicht gesendet", "Fehler: Die DFKA-Daten konnten nicht übertragen werden!");
        }
    }

    // ###################################################

    private List<DataByLawDto> toDataByLawDtoList(List<DfkaTaxonomieV2Data> dfkaData, Context context) throws IOException {
        // Builds a cashbook repository once per batch. All records in the batch share it for
        // conversion.
        WiSQLiteOpenHelper sqlHelper = SyncApp.getSqlHelper(context);
        CashbookRepository cashbookRepository = createCashbookRepository(sqlHelper);
        List<DataByLawDto> dataByLawDtos = new ArrayList<>();
        for (DfkaTaxonomieV2Data dfkaTaxonomieV2Data : dfkaData) {
            // The raw version is passed on as it is. getDataByLawHelper maps 0 to 1 and unknown
            // values to V1.
            int version = dfkaTaxonomieV2Data.getVersion();
            DataByLawHelper dataByLawHelper = getDataByLawHelper(version);
            DataByLawDto dataByLawDto = dataByLawHelper.toDataByLawDto(context, dfkaTaxonomieV2Data, cashbookRepository);
            // Signing happens after conversion and before the DTO is added, so every DTO in the
            // returned list, which keeps the input order, is signed.
            dataByLawHelper.sign(dataByLawDto);
            dataByLawDtos.add(dataByLawDto);
        }
        return dataByLawDtos;
    }

    /**
     * Shows valid and invalid counts of transactions and closings. Only on confirm does it export
     * all closings with no validity or time filter.
     */
    public void showDialog(Context context) {
        CashpointDataByLawManager manager = CashpointDataByLawManager.getInstance(getSqlHelper(context));
        // The first argument selects valid (true) or invalid (false). The remaining null arguments
        // apply no other filter.
        long transactionsValidCnt = manager.getTransactionCount(true, null, null);
        long transactionsInvalidCnt = manager.getTransactionCount(false, null, null);
        long cashpointClosingsValidCnt = manager.getCashpointClosingCount(true, null, null, null);
        long cashpointClosingsInvalidCnt = manager.getCashpointClosingCount(false, null, null, null);
        String message = "Transaktionen (Belege/Abbrüche, Trainingsdaten):\n - " + transactionsValidCnt + " valide\n - " + transactionsInvalidCnt + " invalide";
        message += "\n\n";
        message += "Kassenabschlüsse:\n - " + cashpointClosingsValidCnt + " valide\n - " + cashpointClosingsInvalidCnt + " invalide";
        message += "\n\n";
        // The export is refused only when valid plus invalid closings add up to 0. For example, 0
        // valid and 3 invalid closings still export.
        long totalCCnt = cashpointClosingsValidCnt + cashpointClosingsInvalidCnt;
        Dialog.yesNo(context,
                "DSFinV-K - Daten exportieren",
                message,
                "DSFinV-K - Export",
                "Abbrechen",
                new YesNoDialogListener() {
                    @Override
                    public void onYes() {
                        // Passes null for onlyValids, from and to, so every closing is exported.
                        exportDsfinvk(context, totalCCnt, manager, null, null, null);
                    }

                    @Override
                    public void onNo() {

                    }
                });
    }

    /**
     * Writes one export per version group into the public Downloads directory. The guard on
     * totalCCnt avoids an export with no closings.
     */
    private void exportDsfinvk(Context context, long totalCCnt, CashpointDataByLawManager manager, Boolean onlyValids, Long from, Long to) {
        if (totalCCnt == 0) {
            Dialog.info(context, "DSFinV-K - Export nicht möglich", "Der DSFinV-K - Export ist nicht möglich, da keine Kassenabschlüsse vorliegen!");
        } else {
            try {
                File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS); //hardcoded
                // The final two nulls leave the synced state and the batch size unrestricted, so
                // the whole filtered set is loaded at once.
                List<DfkaTaxonomieV2Data> dfkaData = manager.loadCashpointClosings(onlyValids, from, to, null, null);
                // Grouping keeps each helper's export to records of its own format. Map order
                // decides the order of the groups.
                Map<Integer, List<DfkaTaxonomieV2Data>> versionGroupMap = groupByVersion(dfkaData);
                for (Integer version : versionGroupMap.keySet()) {
                    List<DfkaTaxonomieV2Data> groupedDfkaData = versionGroupMap.get(version);
                    DataByLawHelper dataByLawHelper = getDataByLawHelper(version);
                    // If one group throws, later groups are not exported and the error dialog is
                    // shown. Files already written for earlier groups stay in place.
                    dataByLawHelper.exportDsfinvk(path, groupedDfkaData);
                }
                Dialog.info(context, "DSFinV-K - Export abgeschlossen", "Der Export der DSFinV-K - Daten ist erfolgreich abgeschlossen. Die Dateien befinden sich im Downloadverzeichnis.");
            } catch (Exception e) {
                WiLog.e(LOGTAG, "exportDsfinvk", e);
                WiLog.e(e);
                Dialog.info(context, "DSFinV-K - Export fehlerhaft", "FEHLER beim DSFinV-K - Export!");
            }
        }
    }

    /**
     * Groups records by version, with version 0 counted as 1. So versions 0, 1 and 2 give two
     * groups, key 1 holding the first two records and key 2 the last.
     */
    private Map<Integer, List<DfkaTaxonomieV2Data>> groupByVersion(List<DfkaTaxonomieV2Data> dfkaData) {
        Map<Integer, List<DfkaTaxonomieV2Data>> versionGroupMap = new HashMap<>();
        for (DfkaTaxonomieV2Data dfkaTaxonomieV2Data : dfkaData) {
            int version;
            if (dfkaTaxonomieV2Data.getVersion() != 0) {
                version = dfkaTaxonomieV2Data.getVersion();
            } else {
                version = 1; //hardcoded
            }
            // The list for a version is created on first use. Records keep their input order
            // within each group.
            List<DfkaTaxonomieV2Data> versionGroup = versionGroupMap.get(version);
            if (versionGroup == null) {
                versionGroup = new ArrayList<>();
                versionGroupMap.put(version, versionGroup);
            }
            versionGroup.add(dfkaTaxonomieV2Data);
        }
        return versionGroupMap;
    }

    private void logJson(List<DfkaTaxonomieV2Data> dfkaData) throws IOException {
        StringBuilder json = new StringBuilder("[");
        boolean firstIteration = true;
        for (DfkaTaxonomieV2Data dfkaTaxonomieV2Data : dfkaData) {
            if (!firstIteration) {
                json.append(",");
            }
            byte[] blobdata = dfkaTaxonomieV2Data.getBlobdata();
            String jsonContent = new String(blobdata);
            json.append(jsonContent);
            firstIteration = false;
        }
        json.append("]");
        System.out.println("json = " + json);
    }

    /**
     * Builds a cashbook repository with fresh DAOs. The preferences repository is created from the
     * context held by the SQLite helper.
     */
    private CashbookRepository createCashbookRepository(WiSQLiteOpenHelper sqlHelper) {
        Context context = sqlHelper.getContext();
        CashbookDao cashbookDao = new CashbookDao(sqlHelper);
        // This DAO is built on a helper looked up again through getSqlHelper, while the other DAOs
        // use the helper passed in.
        CashdesknumberstateDao cashdesknumberstateDao = new CashdesknumberstateDao(getSqlHelper(context));
        CashdeskDao cashdeskDao = new CashdeskDao(sqlHelper);
        ProductorderDaoImpl productorderDao = new ProductorderDaoImpl(sqlHelper, cashdesknumberstateDao);
        WicashPreferencesRepository preferencesRepository = new WicashPreferencesRepository(context);
        PrincipalDao principalDao = new PrincipalDao(sqlHelper);
        CashbookHelper cashbookHelper = new CashbookHelper();
        SettingsDao settingsDao = new SettingsDao(sqlHelper);
        return new CashbookRepository(cashbookDao, preferencesRepository, cashbookHelper, cashdesknumberstateDao, cashdeskDao, productorderDao, principalDao, settingsDao);
    }

    /**
     * Shortcut that uses the default title and message.
     */
    private void handleProgressDialog(Context context, boolean open) {
        handleProgressDialog(context, open, PROGRESS_DIALOG_TITLE, PROGRESS_DIALOG_MESSAGE);
    }

    /**
     * Shows or hides the one spinner only for Activity contexts. With any other context both
     * opening and closing do nothing, so background runs never touch the UI.
     */
    private void handleProgressDialog(Context context, boolean open, String title, String message) {
        if (context instanceof Activity) {
            if (open) {
                // An already open spinner is reused and shown again with the new text, so repeated
                // opens never stack dialogs.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                }
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle(title);
                progressDialog.setMessage(message);
                // Not cancelable, so the user cannot dismiss it while a step is still running.
                // Only a close call from this class removes it.
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(false);
                progressDialog.show();
            } else {
                // Closing twice is harmless, because the field is null after the first dismiss.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    }

}
