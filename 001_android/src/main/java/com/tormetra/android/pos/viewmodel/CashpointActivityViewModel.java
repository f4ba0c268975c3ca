/*
 * Drives the till screen: every outcome the UI reacts to, such as spinners, dialogs, scan results
 * and errors, is published on a MutableLiveData field and exposed through a getter for the UI to
 * observe. Opening is a chain: checkNumberstateHash or repairCashdesknumberstate gates the
 * settings dialog. Confirming that dialog calls handlePositivDialogBtnClick, which starts the TSE
 * and the cashbook on a single background thread and then either asks for exchange money, answered
 * by saveExchangeMoney, or shows the till. Cash movements and counting protocols are stored
 * against the current cashbook id from the preferences, and getExpectedCash adds those movements
 * to the cash payments since the cashbook started. Work that leaves the device runs through
 * WorkManager: a unique hourly upload enqueued in the constructor, and one-off resends of online
 * receipts.
 */
package com.tormetra.android.pos.viewmodel;

import android.content.Context;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.android.pos.dao.CashdesknumberstateDao;
import com.tormetra.android.pos.dao.SettingsDao;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.FiskalyCloudTSE;
import com.tormetra.android.pos.helper.CashpointOrderHolder;
import com.tormetra.android.pos.law.server.DataByLawWorker;
import com.tormetra.android.pos.pojo.BarcodeError;
import com.tormetra.android.pos.pojo.SelfpickerScan;
import com.tormetra.android.pos.print.onlinereceipt.PostOnlineReceiptsSinceWorker;
import com.tormetra.android.pos.repository.CashbookRepository;
import com.tormetra.android.pos.repository.CashdeskCountingProtocolRepository;
import com.tormetra.android.pos.repository.CashtransitRepository;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.pos.repository.ProductviewRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;

import com.tormetra.android.session.WibaseMultiSessionController;
import com.tormetra.android.session.pojo.SessionContext;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.android.wiegen.connect.R;
import com.tormetra.base.pojo.Booth;
import com.tormetra.base.pojo.Cashbook;
import com.tormetra.base.pojo.CashdeskCountingProtocol;
import com.tormetra.base.pojo.Cashdesknumberstate;
import com.tormetra.base.pojo.Cashtransit;
import com.tormetra.base.pojo.Paymenttype;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.ProductorderPaymenttype;
import com.tormetra.base.pojo.Productviewgroupitem;
import com.tormetra.base.pojo.Selfpicker;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Provider;

import dagger.hilt.android.lifecycle.HiltViewModel;
import dagger.hilt.android.qualifiers.ApplicationContext;

/**
 * The till's opening (number state check, TSE start, cashbook start with the exchange money),
 * its cash movements and counting, self-picker containers, online receipts, the hourly DSFinV-K upload, and the barcode
 * scanner.
 */
@HiltViewModel
public class CashpointActivityViewModel extends ViewModel {

    private static final String LOGTAG = CashpointActivityViewModel.class.getName();

    private final CashbookRepository cashbookRepository;
    private final CashtransitRepository cashtransitRepository;
    private final CashdeskCountingProtocolRepository countingProtocolRepository;
    private final ProductviewRepository productviewRepository;
    private final WicashPreferencesRepository preferencesRepository;
    private final CashdesknumberstateDao cashdesknumberstateDao;
    private final SettingsDao settingsDao;
    private final BoothDao boothDao;
    private final WiSQLiteOpenHelper sqlHelper;
    private final Provider<FiskalyCloudTSE> tseProvider;
    private final LicenceRepository licenceRepository;
    private final WorkManager workManager;
    /**
     * A single thread, so two confirmations of the settings dialog run their TSE and cashbook
     * steps one after the other and never at once; it is shut down in onCleared.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * These fields are written only inside this class and read by the UI through the getters.
     * Values produced on the executor thread go out with postValue, because setValue has to run on
     * the main thread.
     */
    private final MutableLiveData<Boolean> showTSEWaitSpinner = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showSaveSpinner = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showStartCashbookSpinner = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showAddExchangeMoneyDialog = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showCashpointFragment = new MutableLiveData<>();
    private final MutableLiveData<String> showCreateSelfpickerByBarcode = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showCreateCashbookErrorDialog = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showCreateCashtransitDialog = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showAfterCreateCashtransitDialogError = new MutableLiveData<>();
    /**
     * Only moveCash sets this, always with true and the transit it just saved, which
     * getCashtransitSuccessMessage can turn into text.
     */
    private final MutableLiveData<Pair<Boolean, Cashtransit>> showAfterCreateCashtransitDialogSuccess = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showLoyaltyCardScanDialog = new MutableLiveData<>();
    private final MutableLiveData<Productorder> showOnlineReceiptDialog = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showOnlineReceiptErrorDialog = new MutableLiveData<>();
    private final MutableLiveData<BarcodeError> showBarcodeError = new MutableLiveData<>();
    private final MutableLiveData<SelfpickerScan> onSelfpickerScan = new MutableLiveData<>();
    private final MutableLiveData<SelfpickerScan> showSelectSelfpickerProductDialog = new MutableLiveData<>();
    private final MutableLiveData<Productviewgroupitem> onBtScan = new MutableLiveData<>();
    private final MutableLiveData<Boolean> validateCashSettings = new MutableLiveData<>();
    private final MutableLiveData<Pair<Boolean, Double>> showCreateSafebagDialog = new MutableLiveData<>();
    /**
     * The first element tells whether the repair succeeded, and the second holds the message to
     * show in either case.
     */
    private final MutableLiveData<Pair<Boolean, String>> repairNumberstateSuccessful = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showSearchFragment = new MutableLiveData<>();

    @Inject
    public CashpointActivityViewModel(CashbookRepository cashbookRepository, CashtransitRepository cashtransitRepository,
                                      CashdeskCountingProtocolRepository countingProtocolRepository,
                                      ProductviewRepository productviewRepository,
                                      WicashPreferencesRepository preferencesRepository,
                                      CashdesknumberstateDao cashdesknumberstateDao, SettingsDao settingsDao,
                                      BoothDao boothDao, WiSQLiteOpenHelper sqlHelper,
                                      Provider<FiskalyCloudTSE> tseProvider, LicenceRepository licenceRepository,
                                      @ApplicationContext Context context) {
        this.cashbookRepository = cashbookRepository;
        this.cashtransitRepository = cashtransitRepository;
        this.countingProtocolRepository = countingProtocolRepository;
        this.productviewRepository = productviewRepository;
        this.preferencesRepository = preferencesRepository;
        this.cashdesknumberstateDao = cashdesknumberstateDao;
        this.settingsDao = settingsDao;
        this.boothDao = boothDao;
        this.sqlHelper = sqlHelper;
        this.tseProvider = tseProvider;
        this.licenceRepository = licenceRepository;
        // Because the periodic work below uses KEEP, an hourly upload that is already scheduled
        // keeps its place and timing when this ViewModel is created again; it is not restarted.
        workManager = WorkManager.getInstance(context);
        // The DSFinV-K data goes to the data-by-law server once an hour while the till is used.
        workManager.enqueueUniquePeriodicWork("databylaw", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(DataByLawWorker.class, 1, TimeUnit.HOURS).build());
        // The user who sells is the one who logged in last.
        List<SessionContext> sessions = WibaseMultiSessionController.getInstance(sqlHelper).getActiveContexts();
        // With no active session, the shared holder's user id is set to null rather than left at
        // its old value.
        CashpointOrderHolder.getInstance().setActiveUserId(sessions.isEmpty() ? null : sessions.get(sessions.size() - 1).getUserid());
    }

    /**
     * The products of the till's grid.
     */
    public List<Productviewgroupitem> getProductviewgroupitems() {
        return productviewRepository.getProductviewgroupitems();
    }

    /**
     * Whether sales get an online receipt, which can be sent by e-mail.
     */
    public boolean isOnlineReceiptActive() {
        return licenceRepository.isReceiptServiceActive();
    }

    /**
     * Posts the online receipts of the sales since the date again, in the background.
     */
    public UUID resendOnlineReceiptsSince(long selectedDateMillis) {
        // The start timestamp reaches the worker as input data under the worker's own key. The
        // returned request id lets the caller observe the work's state.
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(PostOnlineReceiptsSinceWorker.class)
                .setInputData(new Data.Builder().putLong(PostOnlineReceiptsSinceWorker.EXTRA_TIMESTAMP_FROM, selectedDateMillis).build())
                .build();
        workManager.enqueue(request);
        return request.getId();
    }

    public boolean hasOpenCashbook() {
        return cashbookRepository.hasOpenCashbook();
    }

    /**
     * Whether the cashdesk's number state still matches its hash, with the message for a state
     * that does not.
     */
    public Pair<Boolean, String> checkNumberstateHash() {
        // The state is looked up by the id stored in the preferences. A missing row counts as
        // invalid, just like a hash mismatch, so both cases return false with the same message.
        Cashdesknumberstate numberstate = cashdesknumberstateDao.getObjectById(preferencesRepository.getCashdesknumberstateId());
        if (numberstate != null && cashdesknumberstateDao.isHashValid(numberstate)) {
            // On success the message element is null.
            return new Pair<>(true, null);
        }
        return new Pair<>(false, "Der Zählerstand der Kasse (Bon- und Z-Bon-Nummern) ist ungültig oder wurde verändert.");
    }

    /**
     * Hashes the number state anew; the settings are then asked again.
     */
    public void repairCashdesknumberstate() {
        Cashdesknumberstate numberstate = cashdesknumberstateDao.getObjectById(preferencesRepository.getCashdesknumberstateId());
        if (numberstate == null) {
            repairNumberstateSuccessful.setValue(new Pair<>(false, "Es ist kein Zählerstand der Kasse vorhanden."));
            return;
        }
        // Only an existing state is hashed anew; without a row the repair fails and the settings
        // are not validated again.
        cashdesknumberstateDao.hashAndSave(numberstate, true);
        repairNumberstateSuccessful.setValue(new Pair<>(true, "Der Zählerstand der Kasse wurde repariert."));
        // This is set after the result, so the UI gets the repair message first and then runs the
        // settings validation again; only a successful repair triggers it.
        validateCashSettings.setValue(true);
    }

    /**
     * The cashier confirmed the settings: the TSE is started when one is used, then the cashbook,
     * then the exchange money is asked for if the settings say so, else the till shows.
     */
    public void handlePositivDialogBtnClick(boolean isPractisemode) {
        // Read on the calling thread, before the hop, so the spinner shows at once; without a TSE
        // it is set to false, which hides any spinner left from before.
        boolean tseUsed = preferencesRepository.isTSEUsed();
        showTSEWaitSpinner.setValue(tseUsed);
        executor.execute(() -> {
            try {
                if (tseUsed) {
                    FiskalyCloudTSE tse = tseProvider.get();
                    // Each get() blocks the executor thread until that TSE step is done. A failed
                    // future ends in the catch below, so the cashbook is never started after a
                    // failed setup or ping.
                    tse.setup().get();
                    tse.ping().get();
                    // Transactions left open (a sale whose recovery was given up, a crash) are cancelled.
                    for (String transactionId : tse.getOpenedTransactionIDs().get()) {
                        // Each close is awaited before the next one starts, so open transactions
                        // are closed one at a time in the order they were returned.
                        tse.closeOpenedTransactionByID("0", transactionId).get();
                    }
                    showTSEWaitSpinner.postValue(false);
                }
                showStartCashbookSpinner.postValue(true);
                // If no booth exists for the stored booth id, no cashbook is attempted and the
                // flow ends in the same error dialog as a failed creation.
                Booth booth = boothDao.getBooth(preferencesRepository.getBoothId());
                Cashbook cashbook = booth == null ? null : cashbookRepository.getOrCreateCurrentCashbook(isPractisemode,
                        preferencesRepository.getCashdeskId(), preferencesRepository.getLocationId(), booth.getPrincipal_id(),
                        settingsDao.getCurrencyIsoCode(), true, 0);
                // The spinner is turned off before the branch, so every outcome below hides it.
                showStartCashbookSpinner.postValue(false);
                if (cashbook == null) {
                    showCreateCashbookErrorDialog.postValue(true);
                } else if (Boolean.TRUE.equals(settingsDao.getCaptureExchangeMoney())) {
                    showAddExchangeMoneyDialog.postValue(true);
                } else {
                    showCashpointFragment.postValue(true);
                }
            } catch (Exception e) {
                // A failure can happen while either spinner is showing, so both are hidden before
                // the cashbook error dialog is shown.
                WiLog.e(LOGTAG, "handlePositivDialogBtnClick", e);
                showTSEWaitSpinner.postValue(false);
                showStartCashbookSpinner.postValue(false);
                showCreateCashbookErrorDialog.postValue(true);
            }
        });
    }

    /**
     * Builds a transit for the current cashbook and cashdesk, stamps it with the current time and
     * stores it. The amount keeps its sign, and an exception from save reaches the caller.
     */
    private Cashtransit saveCashtransit(Cashtransit.Transittype transittype, double amount) {
        Cashtransit cashtransit = new Cashtransit();
        cashtransit.setTransittype(transittype);
        cashtransit.setAmount(amount);
        cashtransit.setCashbook_id(preferencesRepository.getCurrentCashbookId());
        cashtransit.setCashdesk_id(preferencesRepository.getCashdeskId());
        cashtransit.setCreationtime(System.currentTimeMillis());
        cashtransitRepository.save(cashtransit);
        return cashtransit;
    }

    /**
     * Saves the exchange money the cashbook starts with, then shows the till.
     */
    public void saveExchangeMoney(double amount, String tag) {
        // This call is not wrapped in a try, so if the save throws, the till fragment is not
        // shown.
        saveCashtransit(Cashtransit.Transittype.EXCHANGE_MONEY, amount);
        showCashpointFragment.setValue(true);
    }

    public void putCashIntoCashdesk(double amount) {
        // Deposits are stored with the amount as given, so they add to getExpectedCash.
        moveCash(Cashtransit.Transittype.DEPOSIT, amount);
    }

    public void removeCashFromCashdesk(double amount, boolean safebag) {
        // The amount is negated, so withdrawals are stored as negative values. Removing 50.0 saves
        // -50.0, which getExpectedCash subtracts and getCashtransitSuccessMessage reports as cash
        // taken out.
        moveCash(Cashtransit.Transittype.WITHDRAWAL, -amount);
    }

    private void moveCash(Cashtransit.Transittype transittype, double amount) {
        // The transit dialog is closed before the save, so it is gone whether the save succeeds or
        // fails.
        showCreateCashtransitDialog.setValue(false);
        try {
            showAfterCreateCashtransitDialogSuccess.setValue(new Pair<>(true, saveCashtransit(transittype, amount)));
        } catch (Exception e) {
            WiLog.e(LOGTAG, "moveCash", e);
            showAfterCreateCashtransitDialogError.setValue(true);
        }
    }

    public String getCashtransitSuccessMessage(Cashtransit cashtransit) {
        // The sign of the amount picks the message, and the absolute value is formatted as German
        // currency. For example, -50.0 becomes "50,00 €" followed by the taken-out text, while
        // 20.0 gives "20,00 €" followed by the put-in text.
        String amount = NumberFormat.getCurrencyInstance(Locale.GERMANY).format(Math.abs(cashtransit.getAmount()));
        return cashtransit.getAmount() < 0 ? amount + " wurden aus der Kasse entnommen." : amount + " wurden in die Kasse eingelegt.";
    }

    /**
     * The last Z report can be shown once a cashbook exists.
     */
    public boolean getShowZBonInApplication() {
        // This is true as soon as any cashbook has been started, even if it is already closed.
        return cashbookRepository.getLastCashbookByStarttime() != null;
    }

    public long getCurrentSelfpickerCount() {
        // A null condition counts every container row.
        return sqlHelper.count(Selfpicker.class, null);
    }

    /**
     * The self-picker containers, by barcode.
     */
    public List<Selfpicker> getSelfpickers() {
        return sqlHelper.select(Selfpicker.class, null, "barcode ASC");
    }

    /**
     * A new self-picker container with its barcode and tare.
     */
    public void createSelfpicker(String barcode, double tare) {
        sqlHelper.insert(new Selfpicker(barcode, tare));
    }

    public void maybeResetBoxnumber() {
    }

    /**
     * A scanned barcode: a self-picker container (weighed again with the product it holds, or
     * asking for one), else the product whose packing unit carries it, or the barcode error.
     */
    public void onBtScan(String barcode) {
        // Containers are checked first, so a barcode that matches both a container and a product's
        // packing unit is treated as a container.
        Selfpicker selfpicker = sqlHelper.selectFirst(Selfpicker.class, "barcode = ?", null, barcode);
        if (selfpicker != null) {
            Long itemId = selfpicker.getProductviewgroupitem_id();
            // The product is looked up only when the container is linked to one; otherwise the
            // scan carries a null item.
            SelfpickerScan scan = new SelfpickerScan(selfpicker, itemId != null ? productviewRepository.getProductviewgroupitemById(itemId) : null);
            if (itemId != null) {
                // A linked container is handled as a scan with its product, while an unlinked one
                // opens the product choice below.
                onSelfpickerScan.setValue(scan);
            } else {
                showSelectSelfpickerProductDialog.setValue(scan);
            }
            return;
        }
        Productviewgroupitem item = productviewRepository.getProductviewgroupitemByBarcode(barcode);
        if (item != null) {
            onBtScan.setValue(item);
        } else {
            // The error carries the string resource and the scanned barcode, so the UI can show
            // which code is unknown.
            showBarcodeError.setValue(new BarcodeError(R.string.barcode_unknown, barcode));
        }
    }

    public void removeOnlineReceiptDialog() {
        // Setting null replaces the last sale, so an observer that attaches again does not get the
        // old receipt dialog replayed.
        showOnlineReceiptDialog.setValue(null);
    }

    public void hideSearchFragment() {
        showSearchFragment.setValue(false);
    }

    public void createCountingProtocol(Double value, String note) {
        // The protocol is stored under the cashbook id from the preferences, with the counted
        // value, the note and the current time.
        countingProtocolRepository.save(new CashdeskCountingProtocol(preferencesRepository.getCurrentCashbookId(), value, note,
                System.currentTimeMillis()));
    }

    /**
     * The cash the current cashbook expects in the cashdesk: its cash transits and the cash paid
     * for its sales.
     */
    public double getExpectedCash() {
        // Example: exchange money of 100.0, a withdrawal stored as -30.0 and two cash payments of
        // 12.5 and 7.5 give 100 - 30 + 12.5 + 7.5 = 90.0.
        Cashbook cashbook = cashbookRepository.getCurrentCashbookFromPrefs();
        double cash = 0;
        // Every transit of the cashbook counts with its stored sign: exchange money and deposits
        // add, withdrawals subtract.
        for (Cashtransit cashtransit : sqlHelper.select(Cashtransit.class, "cashbook_id = ?", null, String.valueOf(cashbook.getId()))) {
            cash += cashtransit.getAmount();
        }
        // Both tables are named in the subqueries below, so they are ensured before the query
        // runs.
        sqlHelper.ensureTable(Paymenttype.class);
        sqlHelper.ensureTable(Productorder.class);
        // A payment counts when its payment type is flagged as cash and its order belongs to this
        // cashdesk with a deliverydate at or after the cashbook's start time; there is no upper
        // time bound.
        for (ProductorderPaymenttype payment : sqlHelper.select(ProductorderPaymenttype.class, "paymenttype_id IN "
                        + "(SELECT id FROM paymenttype WHERE cash = 1) AND productorder_id IN (SELECT id FROM productorder "
                        + "WHERE cashdesk_id = ? AND deliverydate >= ?)", null,
                String.valueOf(cashbook.getCashdesk_id()), String.valueOf(cashbook.getStarttime()))) {
            cash += payment.getTotal();
        }
        return cash;
    }

    public LiveData<Boolean> getShowSearchFragment() {
        return showSearchFragment;
    }

    public LiveData<Boolean> getShowTSEWaitSpinner() {
        return showTSEWaitSpinner;
    }

    public LiveData<Boolean> getShowSaveSpinner() {
        return showSaveSpinner;
    }

    public LiveData<Boolean> getShowStartCashbookSpinner() {
        return showStartCashbookSpinner;
    }

    public LiveData<Boolean> getShowAddExchangeMoneyDialog() {
        return showAddExchangeMoneyDialog;
    }

    public LiveData<Boolean> getShowCashpointFragment() {
        return showCashpointFragment;
    }

    public LiveData<String> getShowCreateSelfpickerByBarcode() {
        return showCreateSelfpickerByBarcode;
    }

    public LiveData<Boolean> getShowCreateCashbookErrorDialog() {
        return showCreateCashbookErrorDialog;
    }

    /**
     * These getters return the mutable type, so the UI can write these values too, not only
     * observe them.
     */
    public MutableLiveData<Boolean> getShowCreateCashtransitDialog() {
        return showCreateCashtransitDialog;
    }

    public LiveData<Boolean> getShowAfterCreateCashtransitDialogError() {
        return showAfterCreateCashtransitDialogError;
    }

    public LiveData<Pair<Boolean, Cashtransit>> getShowAfterCreateCashtransitDialogSuccess() {
        return showAfterCreateCashtransitDialogSuccess;
    }

    public MutableLiveData<Boolean> getShowLoyaltyCardScanDialog() {
        return showLoyaltyCardScanDialog;
    }

    public MutableLiveData<Productorder> getShowOnlineReceiptDialog() {
        return showOnlineReceiptDialog;
    }

    public LiveData<Boolean> getShowOnlineReceiptErrorDialog() {
        return showOnlineReceiptErrorDialog;
    }

    public LiveData<BarcodeError> getShowBarcodeError() {
        return showBarcodeError;
    }

    public LiveData<SelfpickerScan> getOnSelfpickerScan() {
        return onSelfpickerScan;
    }

    public LiveData<SelfpickerScan> getShowSelectSelfpickerProductDialog() {
        return showSelectSelfpickerProductDialog;
    }

    public LiveData<Productviewgroupitem> getOnBtScan() {
        return onBtScan;
    }

    public LiveData<Boolean> getValidateCashSettings() {
        return validateCashSettings;
    }

    public MutableLiveData<Pair<Boolean, Double>> getShowCreateSafebagDialog() {
        return showCreateSafebagDialog;
    }

    public LiveData<Pair<Boolean, String>> getRepairNumberstateSuccessful() {
        return repairNumberstateSuccessful;
    }

    @Override
    protected void onCleared() {
        // shutdown accepts no new tasks but lets a queued or running opening finish; that opening
        // still posts its results to the LiveData fields.
        executor.shutdown();
    }
}
