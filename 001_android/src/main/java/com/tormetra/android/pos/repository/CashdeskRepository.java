/*
 * Manages the single local cashdesk record: creating it from a device registration, keeping its
 * serial number in step with preferences, and reporting it and its active TSE usage to the wicloud
 * service. Creation runs through initCashDesk and createNewCashdeskAndValidate, which first make a
 * Cashdesknumberstate, then save the Cashdesk, and roll both the state and the stored preference
 * ids back on any failure. Reporting methods return CompletableFutures whose callbacks write the
 * outcome (send flag, report state and error text) back to the database. Preferences supply the
 * current cashdesk id, serial, number and customer ids that these calls read.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.WicashDatetimeUtilsKt;
import com.tormetra.android.pos.dao.CashbookDao;
import com.tormetra.android.pos.dao.CashdeskDao;
import com.tormetra.android.pos.model.CashdeskCreationResult;
import com.tormetra.android.pos.pojo.AddTseUsingWrapper;
import com.tormetra.android.pos.util.SerialnumberHelper;
import com.tormetra.android.pos.wicloud.di.WicloudApiServiceFactory;
import com.tormetra.android.synclog.pojo.DeviceRegistration;
import com.tormetra.base.pojo.Cashbook;
import com.tormetra.base.pojo.Cashdesk;
import com.tormetra.base.pojo.Cashdesknumberstate;
import com.tormetra.base.pojo.TSEType;
import com.tormetra.base.pojo.Tseusing;

import de.tormetra.mobile.wicloud.client.v2.models.ExternalSubmissionClientInput;
import de.tormetra.mobile.wicloud.client.v2.models.ExternalTSSInput;
import de.tormetra.mobile.wicloud.client.v2.models.SubmissionClientType;
import de.tormetra.mobile.wicloud.client.v2.models.TSSType;
import de.tormetra.mobile.wicloud.client.v2.models.cashdesk.RegisterCashdeskResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionException;

import javax.inject.Inject;
import javax.inject.Singleton;

import kotlinx.datetime.LocalDateTime;

@Singleton
public class CashdeskRepository {

    private final static String LOGTAG = CashdeskRepository.class.getName();

    /**
     * Used both as the message of the exception thrown on a null server response and as a marker
     * in handleRegisterCashdeskFailure, where a match is stored as is instead of behind the
     * technical-error prefix.
     */
    private static final String CASHDESK_SUBMISSION_NULL_RESPONSE_ERROR = "Keine Antwort vom Server bei der Kassenanmeldung.";
    private static final String CASHDESK_SUBMISSION_TECHNICAL_ERROR = "Technischer Fehler bei der Kassenanmeldung.";

    /**
     * Only consulted to require a licence before a cashdesk serial number is rewritten.
     */
    private final LicenceRepository licenceRepository;

    private final CashdeskDao cashdeskDao;

    private final CashbookDao cashbookDao;

    private final WicashPreferencesRepository preferencesRepository;

    /**
     * A service is fetched from this factory on every request rather than held in a field.
     */
    private final WicloudApiServiceFactory wicloudApiServiceFactory;

    private final TseUsageRepository tseUsageRepository;

    private final SerialnumberHelper serialnumberHelper;

    private final CashdesknumberstateRepository cashdesknumberstateRepository;

    /**
     * Wired by dependency injection; CashdeskRepository_Factory calls this constructor with the
     * same argument order.
     */
    @Inject
    public CashdeskRepository(CashdeskDao cashdeskDao,
                              CashbookDao cashbookDao,
                              WicloudApiServiceFactory wicloudApiServiceFactory,
                              WicashPreferencesRepository preferencesRepository,
                              LicenceRepository licenceRepository,
                              TseUsageRepository tseUsageRepository,
                              SerialnumberHelper serialnumberHelper,
                              CashdesknumberstateRepository cashdesknumberstateRepository) {
        this.cashdeskDao = cashdeskDao;
        this.cashbookDao = cashbookDao;
        this.preferencesRepository = preferencesRepository;
        this.licenceRepository = licenceRepository;
        this.wicloudApiServiceFactory = wicloudApiServiceFactory;
        this.tseUsageRepository = tseUsageRepository;
        this.serialnumberHelper = serialnumberHelper;
        this.cashdesknumberstateRepository = cashdesknumberstateRepository;
    }

    /**
     * Get the cashdesk by cashdesk id
     * @param cashdeskId
     * @return cashdesk
     */
    public Cashdesk getById(long cashdeskId){
        return cashdeskDao.getObjectById(cashdeskId);
    }

    public Long getCashdesknumber(long cashdeskId){
        Cashdesk cashdesk = getById(cashdeskId);
        // Null both when no cashdesk has this id and when the stored number itself is null.
        return cashdesk != null ? cashdesk.getCashdesknumber() : null;
    }

    /**
     * <p>Creates and saves a new Cashdesk from the given number state and device registration.</p>
     *
     * <p>Returns null (after a rollback) if the saved cashdesk got no id.</p>
     */
    public Cashdesk createCashdesk(Cashdesknumberstate cashdesknumberstate,
                                   DeviceRegistration deviceRegistration) throws IllegalArgumentException {

        Cashdesk cashdesk = new Cashdesk();
        cashdesk.setCashdesknumberstate(cashdesknumberstate);
        // The device registration's uid becomes the description, its numerical order the cashdesk
        // number.
        cashdesk.setDescription(deviceRegistration.getUid());
        cashdesk.setCashdesknumberstate_id(cashdesknumberstate.getId());
        cashdesk.setCashdesknumber(deviceRegistration.getNumericalorder());
        cashdesk.setDevice_id(deviceRegistration.getDevice_id());
        // The serial is built outside the try below, so an IllegalArgumentException from the
        // helper reaches the caller; createNewCashdeskAndValidate catches it and rolls back.
        cashdesk.setCashdeskserial(serialnumberHelper.buildCashdeskSerialnumber(preferencesRepository, deviceRegistration));

        try {
            cashdeskDao.syncSave(cashdesk);
            // An id still 0 after the save means no row was written; the number state and the
            // stored preference ids are rolled back and null is returned.
            if (cashdesk.getId() == 0) {
                rollbackCashDeskInit(cashdesknumberstate);
                return null;
            }
        } catch (Exception e) {
            // Any other save failure is only logged and the cashdesk is still returned, possibly
            // with id 0, which isCashdeskValid then rejects.
            WiLog.e(e);
        }

        return cashdesk;
    }

    public void updateWithoutSync(Cashdesk cashdesk) {
        // An id of 0 means the cashdesk was never saved, so nothing is written rather than
        // inserting a new row.
        if(cashdesk.getId() != 0) {
            cashdeskDao.updateOrInsert(cashdesk);
        }
    }

    public void setCashdeskSerialnumberToCashdesk(Cashdesk cashdesk) throws IllegalArgumentException {
        if (licenceRepository.getLicence() != null) {
            final String customerTag = preferencesRepository.getCustomerTag();
            // The serial is rebuilt only if the customer tag consists solely of lowercase,
            // non-whitespace characters; for example "shop" passes while "Shop" or "my shop"
            // leaves the cashdesk unchanged.
            if (customerTag != null && customerTag.chars().allMatch(c -> Character.isLowerCase(c) && !Character.isWhitespace(c))) {
                final String buildCashdeskSerialnumber =
                        serialnumberHelper.buildCashdeskSerialnumber(customerTag, cashdesk.getCashdesknumber());
                cashdesk.setCashdeskserial(buildCashdeskSerialnumber);
                // The new serial is written to the database and to preferences so both sources
                // agree.
                cashdeskDao.updateOrInsert(cashdesk);
                preferencesRepository.setCashdeskSerialnumber(buildCashdeskSerialnumber);
            }
        }
    }

    public void repairCashdeskSerial() throws IllegalArgumentException {
        // Works on whatever cashdesk the DAO returns as current; with none, nothing happens.
        final Cashdesk cashdesk = cashdeskDao.getCashdesk();
        if (cashdesk != null) {
            setCashdeskSerialnumberToCashdesk(cashdesk);
        }
    }

    private boolean isActive(Tseusing tseusing) {
        // A usage counts as active when it has a nonzero raw start time and no end time yet.
        return tseusing.getStarttimeraw() != 0L && tseusing.getEndtimeraw() == null;
    }

    /**
     * Maps the TSE type of the Tseusing to the corresponding TSSType enum value.
     * Compares the type string from the Tseusing object against TSEType enum names
     * and returns the matching TSSType, defaulting to TSSType.other if no match is found.
     *
     * @param tseusing The TSE usage entity containing the type to be mapped
     * @return The corresponding TSSType enum value
     */
    private TSSType mapToTssType(Tseusing tseusing) {
        String type = tseusing.getType();
        // Type must be non-null here; sendActiveExternalTSSData only calls this after rejecting
        // null or blank types.
        if (type.equals(TSEType.CLOUD.getName())) {
            return TSSType.cloud;
        } else if (type.equals(TSEType.SD_CARD.getName())) {
            return TSSType.sdCard;
        } else {
            return TSSType.other;
        }
    }

    public CompletableFuture<Map<Boolean, List<AddTseUsingWrapper>>> sendActiveExternalTSSData(boolean onlyNotSent) {

        // Only one usage is sent per call: the active one for the cashdesk id stored in
        // preferences, with onlyNotSent passed through to the lookup.
        Tseusing tseusingToSend = tseUsageRepository.getActiveTSEUsingToSendToWicloud(preferencesRepository.getCashdeskId(), onlyNotSent);

        final List<CompletableFuture<?>> futures = new ArrayList<>();
        // Stays null when there is no usage to send, so the returned future then completes with
        // null rather than an empty map.
        Map<Boolean, List<AddTseUsingWrapper>> tseUsingsResults = null;

        if (tseusingToSend != null) {
            tseUsingsResults = new HashMap<>();

            final String tseType = tseusingToSend.getType();
            final String bsiCertificationId = tseusingToSend.getBsiCertificationId();
            // With a missing or blank type or certification id no request is made; the usage is
            // recorded with a message telling the user to connect to the TSE first.
            if (tseType == null
                    || tseType.trim().isEmpty()
                    || bsiCertificationId == null
                    || bsiCertificationId.trim().isEmpty()) {

                final Map<Boolean, List<AddTseUsingWrapper>> finalResults = tseUsingsResults;

                // The already completed future makes this callback run at once, and the entry goes
                // into the list under key true, next to sent usages, with the message as its text.
                futures.add(CompletableFuture.completedFuture(null).thenAccept(objectResponse -> {
                    synchronized (finalResults) {
                        final List<AddTseUsingWrapper> successfulTseUsings =
                                finalResults.computeIfAbsent(true, key -> new ArrayList<>());
                        successfulTseUsings
                                .add(new AddTseUsingWrapper(
                                        tseusingToSend,
                                        "Die Daten der TSE sind unvollst\u00f6ndig, um sie zur wicloud zu senden." +
                                                " Bitte gehen Sie einmal auf 'Fiskalisierung DE' und bauen dort eine Verbindung zur TSE auf." +
                                                " Anschließend probieren Sie es bitte erneut."));
                    }

                }));


            } else {
                final String bsiTsseCertificationID = tseusingToSend.getBsiCertificationId();

                // The raw start time is turned into a UTC date-time for the request.
                LocalDateTime starttime =
                        WicashDatetimeUtilsKt.INSTANCE.formatTimestampToKotlinxUTCDateTime(tseusingToSend.getStarttimeraw());

                ExternalTSSInput externalTSSInput = new ExternalTSSInput(
                        bsiTsseCertificationID,
                        starttime,
                        tseusingToSend.getSerial(),
                        mapToTssType(tseusingToSend)
                );


                final Map<Boolean, List<AddTseUsingWrapper>> finalResults = tseUsingsResults;

                // Built on the calling thread before the request, reading the cashdesk and the
                // first-transaction time from local storage.
                ExternalSubmissionClientInput externalSubmissionClientInput = getExternalSubmissionClientInput(tseusingToSend);

                futures.add(wicloudApiServiceFactory.getWicloudApiService()
                        .addTSEUsing(externalTSSInput, externalSubmissionClientInput)
                        .thenAccept(addTSEUsingResponse -> {
                            // Without a server error, the response's success flag is stored on the
                            // usage and persisted; the usage goes under key true even if that flag
                            // is false.
                            if (addTSEUsingResponse.getWicloudError() == null) {
                                tseusingToSend.setSendToWicloud(addTSEUsingResponse.getSuccess());
                                tseUsageRepository.update(tseusingToSend);

                                // Callbacks may run on another thread, so every write to the
                                // shared result map locks on it.
                                synchronized (finalResults) {
                                    final List<AddTseUsingWrapper> successfulTseUsings =
                                            finalResults.computeIfAbsent(true, key -> new ArrayList<>());
                                    successfulTseUsings.add(new AddTseUsingWrapper(tseusingToSend, null));
                                }
                            } else {

                                synchronized (finalResults) {
                                    // Usages rejected by the server go under key false with the
                                    // server's error text, and the error is also logged.
                                    final List<AddTseUsingWrapper> unsuccessfulTseUsings =
                                            finalResults.computeIfAbsent(false, key -> new ArrayList<>());
                                    unsuccessfulTseUsings.add(new AddTseUsingWrapper(tseusingToSend,
                                            addTSEUsingResponse.getWicloudError().getErrMsg()));
                                }

                                WiLog.e(LOGTAG, addTSEUsingResponse.getWicloudError().getErrMsg(),
                                        new Throwable("Error Sending TSE-Using: " + addTSEUsingResponse.getWicloudError().getErrMsg()), true);
                            }
                        })
                );
            }
        }

        final Map<Boolean, List<AddTseUsingWrapper>> finalTseUsingsResults = tseUsingsResults;
        // Waits for the at most one request; if addTSEUsing itself fails exceptionally the
        // returned future fails too and the map is not delivered.
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture[]{})).thenApply(aVoid -> finalTseUsingsResults);

    }

    private ExternalSubmissionClientInput getExternalSubmissionClientInput(Tseusing tseusingToSend) {
        // Assumes a cashdesk exists; its serial identifies the submitting client.
        final Cashdesk cashdesk = cashdeskDao.getCashdesk();

        final long firstTransactionTimestamp = getFirstTransactionTimestamp(tseusingToSend);

        LocalDateTime localDateTimeFirstTransactionTimestamp =
                WicashDatetimeUtilsKt.INSTANCE.formatTimestampToKotlinxUTCDateTime(firstTransactionTimestamp);

        // The same first-transaction time fills both date fields of the submission.
        return new ExternalSubmissionClientInput(
                cashdesk.getCashdeskserial(),
                localDateTimeFirstTransactionTimestamp,
                localDateTimeFirstTransactionTimestamp,
                SubmissionClientType.TABLET_APP_CASHDESK,
                null,
                "8.0.11_3033"
                );
    }

    private long getFirstTransactionTimestamp(Tseusing tseusingToSend) {
        final Cashdesk cashdesk = cashdeskDao.getCashdesk();

        // The first transaction time is taken from the first available of: the cashdesk's
        // synclogInserted (if above 0), the earliest cashbook start, the first recorded TSE usage,
        // and finally the usage being sent. For example, with synclogInserted 0, no cashbook and
        // no earlier usage, the usage's own raw start time is used.
        final long synclogInserted = cashdesk.getSynclogInserted();
        if (synclogInserted > 0) {
            WiLog.d(LOGTAG, "getFirstTransactionTimestamp: synclogInserted = " + synclogInserted);

            return synclogInserted;
        } else {
            final Cashbook firstCashbookByStarttime = cashbookDao.getFirstCashbookByStarttime();
            if (firstCashbookByStarttime != null) {
                final long starttime = firstCashbookByStarttime.getStarttime();
                WiLog.d(LOGTAG, "getFirstTransactionTimestamp: cashbook.starttime = " + starttime);
                return starttime;
            } else {
                final Tseusing firstTseusing = tseUsageRepository.getFirstTSEUsing(cashdesk.getId());
                if (firstTseusing != null) {
                    final long starttime = firstTseusing.getStarttimeraw();
                    WiLog.d(LOGTAG, "getFirstTransactionTimestamp: firstTseusing.starttime = " + starttime);

                    return starttime;
                } else {
                    final long starttime = tseusingToSend.getStarttimeraw();
                    WiLog.d(LOGTAG, "getFirstTransactionTimestamp: tseusingToSend.starttime = " + starttime);

                    return starttime;
                }
            }
        }
    }

    public Cashdesk getCashdesk() {
        return cashdeskDao.getCashdesk();
    }

    public long getCashdeskSyncLogInserted() {
        Cashdesk cashdesk = cashdeskDao.getCashdesk();
        if (cashdesk == null) return 0;
        return cashdesk.getSynclogInserted();
    }

    public CompletableFuture<RegisterCashdeskResponse> reportCashdeskForSubmission() {
        // Exceptions while reading preferences or starting the request are caught here and turned
        // into a failed future after recording the error.
        try {
            final String cashdeskSerialnumber = preferencesRepository.getCashdeskSerialnumber();
            final String wicloud2CustomerID = preferencesRepository.getWicloud2CustomerID();
            final long cashdesknumber = preferencesRepository.getCashdesknumber();

            return wicloudApiServiceFactory.getWicloudApiService()
                    .registerCashdesk(wicloud2CustomerID, String.valueOf(cashdesknumber), cashdeskSerialnumber)
                    .thenApply(this::handleRegisterCashdeskResponse)
                    .exceptionallyCompose(throwable -> {
                        handleRegisterCashdeskFailure(throwable);
                        return CompletableFuture.failedFuture(throwable);
                    });
        } catch (final Exception exception) {
            handleRegisterCashdeskFailure(exception);
            return CompletableFuture.failedFuture(exception);
        }
    }

    private RegisterCashdeskResponse handleRegisterCashdeskResponse(final RegisterCashdeskResponse registerCashdeskResponse) {
        // Throwing here makes the failure path store the null-response message on the cashdesk.
        if (registerCashdeskResponse == null) {
            throw new IllegalStateException(CASHDESK_SUBMISSION_NULL_RESPONSE_ERROR);
        }

        final Cashdesk cashdesk = getById(preferencesRepository.getCashdeskId());
        if (cashdesk != null) {
            // A server-reported error sets state -1 with its message, but the future still
            // completes normally with the response; no error sets state 1 and clears the message.
            if (registerCashdeskResponse.getWicloudError() != null) {
                updateCashdesk(cashdesk, registerCashdeskResponse.getWicloudError().getErrMsg(), -1);
            } else {
                updateCashdesk(cashdesk, null, 1);
            }
        } else {
            WiLog.w(LOGTAG, "cashdesk is null");
        }
        return registerCashdeskResponse;
    }

    private void handleRegisterCashdeskFailure(Throwable throwable) {
        // Exceptions thrown inside thenApply arrive wrapped in a CompletionException, so the cause
        // is taken to get the real message.
        final Throwable rootCause = unwrapCompletionException(throwable);
        WiLog.e(rootCause);

        final String errorMessage = rootCause.getMessage();
        final String cashdeskSubmissionError;
        // The stored text depends on the message: the null-response message is kept verbatim, an
        // empty or null one becomes the bare technical error, and "timeout" becomes the technical
        // error followed by ": timeout".
        if (CASHDESK_SUBMISSION_NULL_RESPONSE_ERROR.equals(errorMessage)) {
            cashdeskSubmissionError = CASHDESK_SUBMISSION_NULL_RESPONSE_ERROR;
        } else if (errorMessage == null || errorMessage.trim().isEmpty()) {
            cashdeskSubmissionError = CASHDESK_SUBMISSION_TECHNICAL_ERROR;
        }  else {
            cashdeskSubmissionError = CASHDESK_SUBMISSION_TECHNICAL_ERROR + ": " + errorMessage;
        }

        final Cashdesk cashdesk = getById(preferencesRepository.getCashdeskId());
        // If no cashdesk exists for the stored id the error is only logged, not stored.
        updateCashdeskReportError(cashdesk, cashdeskSubmissionError);
    }

    private Throwable unwrapCompletionException(Throwable throwable) {
        // Unwraps one level only, and only when a cause exists.
        if (throwable instanceof CompletionException && throwable.getCause() != null) {
            return throwable.getCause();
        }
        return throwable;
    }

    private void updateCashdeskReportError(final Cashdesk cashdesk, final String errorMessage) {
        if (cashdesk != null) {
            updateCashdesk(cashdesk, errorMessage,-1);
        }
    }

    /**
     * Report state 1 marks success and -1 an error; the write goes through updateWithoutSync, so a
     * cashdesk with id 0 is not stored.
     */
    private void updateCashdesk(Cashdesk cashdesk, String errMsg, int state) {
        cashdesk.setReportToWicloudError(errMsg);
        cashdesk.setReportToWicloudState(state);
        updateWithoutSync(cashdesk);
    }

    /**
     * Deletes the Cashdesknumberstate and resets the stored cashdesk ids
     */
    void rollbackCashDeskInit(Cashdesknumberstate cashdesknumberstate) {
        WiLog.d(LOGTAG, "Cashdesk Rollback.");
        // Only a saved state (id above 0) is deleted, but both preference ids are cleared to 0 in
        // every case.
        if(cashdesknumberstate.getId() > 0) {
            cashdesknumberstateRepository.delete(cashdesknumberstate.getId());
        }
        preferencesRepository.setCashdesknumberstateId(0L);
        preferencesRepository.setCashdeskId(0L);
    }

    /**
     * Checks the current cashdesk is valid
     * @return true if cashdesk id and cashdesk number are greater than 0
     */
    boolean isCashdeskValid(Cashdesk cashdesk) {
        // Both the id and the number must be above 0; an unsaved cashdesk (id 0) or a zero number
        // fails.
        return cashdesk.getId() > 0 && cashdesk.getCashdesknumber() > 0;
    }

    /**
     * Creates a new cashdesk with validation and error handling
     * @param deviceRegistration the device registration information
     * @return CashdeskCreationResult with success/failure status and details
     */
    public CashdeskCreationResult createNewCashdeskAndValidate(DeviceRegistration deviceRegistration) {
        // Validate input
        if (deviceRegistration.getNumericalorder() == null) {
            // Checked before anything is created, so this failure needs no rollback.
            return CashdeskCreationResult.failure("INVALID_DEVICE",
                    "Device registration has no numerical order");
        }

        // Create cashdesknumberstate
        Cashdesknumberstate cashdesknumberstate = cashdesknumberstateRepository.createNewCashdesknumberstate();
        // A null state means nothing was created, so there is nothing to roll back.
        if (cashdesknumberstate == null) {
            return CashdeskCreationResult.failure("STATE_CREATION_FAILED",
                    "Failed to create cashdesk number state");
        }

        // Every failure from here on rolls back the number state and preference ids before
        // returning its failure code.
        if (cashdesknumberstate.getId() == 0) {
            rollbackCashDeskInit(cashdesknumberstate);
            return CashdeskCreationResult.failure("INVALID_STATE_ID",
                    "Cashdesk number state has invalid ID");
        }

        // Create the Cashdesk
        Cashdesk cashdesk;
        try {
            cashdesk = createCashdesk(cashdesknumberstate, deviceRegistration);
        } catch (IllegalArgumentException e) {
            rollbackCashDeskInit(cashdesknumberstate);
            WiLog.e(e);
            return CashdeskCreationResult.failure("SERIALNUMBER_BUILD_FAILED",
                    "Failed to build cashdesk serial number: " + e.getMessage());
        }

        // Validate created cashdesk
        if (cashdesk == null || !isCashdeskValid(cashdesk)) {
            rollbackCashDeskInit(cashdesknumberstate);
            return CashdeskCreationResult.failure("VALIDATION_FAILED",
                    "Cashdesk validation failed");
        }

        // Update SharedPreferences
        updateSharedPreferences(cashdesk);

        return CashdeskCreationResult.success(cashdesk);
    }

    /**
     * Updates SharedPreferences with the cashdesk information
     */
    private void updateSharedPreferences(Cashdesk cashdesk) {
        preferencesRepository.updateCashdeskPreferences(cashdesk);
        WiLog.d(LOGTAG, "Kasse Nr. " + cashdesk.getCashdesknumber() + " ist nun eingerichtet");
    }

    /**
     * Initialises the cashdesk by creating and validating a new one
     */
    public CashdeskCreationResult initCashDesk(DeviceRegistration deviceRegistration) {
        WiLog.d(LOGTAG, "Initialisiere Kasse...");

        // Holds the cashdesk id stored before creation; it only selects which log line is written
        // and does not affect the result.
        final long cashdesknumber = preferencesRepository.getCashdeskId();

        // Create cashdesk using the validated method
        CashdeskCreationResult result = createNewCashdeskAndValidate(deviceRegistration);

        if (cashdesknumber != 0 && result.isSuccess()) {
            WiLog.d(LOGTAG, "Dies ist Kasse Nr.: " + cashdesknumber);
        } else {
            WiLog.d(LOGTAG, "Keine Kasse gefunden. Erzeuge neue Kasse");
        }
        return result;
    }

    public Boolean isSerialValid(String serial){
        // Delegates entirely to the serial number helper.
        return serialnumberHelper.isValid(serial);
    }

}
