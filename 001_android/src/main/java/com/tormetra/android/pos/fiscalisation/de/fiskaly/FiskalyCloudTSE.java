/*
 * Cloud-backed TSE that gets its configuration and credentials from a wicloud API service and
 * sends transaction, listing and export calls through a Fiskaly API controller. setup fetches the
 * TSE config, stores the signature algorithm, serial, certificate, public key, TSS id and client
 * id, and hands the refresh token and endpoint to the controller. ping re-authenticates and stores
 * fresh bearer and refresh tokens on the controller. Later calls read tssId and clientId from
 * fields, so setup or the two setters must run before them. The config getters only wrap the
 * stored fields in completed futures.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly;

import com.tormetra.android.common.util.CodecUtils;
import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.LogUtils;
import com.tormetra.android.pos.fiscalisation.de.TSE;
import com.tormetra.android.pos.fiscalisation.de.TSEException;
import com.tormetra.android.pos.fiscalisation.de.TSEService;
import com.tormetra.android.pos.fiscalisation.de.TransactionRequest;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.FiskalyApiController;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.TxResponse;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.TxState;
import com.tormetra.android.pos.wicloud.di.WicloudApiServiceFactory;
import com.tormetra.android.pos.wicloud.model.FiskalyTSE;
import com.tormetra.base.poji.tse.ITSE;
import com.tormetra.base.poji.tse.ITSETransaction;
import com.tormetra.base.poji.tse.ITransactionRequest;
import com.tormetra.base.poji.tse.ITransactionResponse;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.TSEType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.Function;
import java9.util.function.Supplier;

public class FiskalyCloudTSE extends TSE {
    private static final String LOGTAG = FiskalyCloudTSE.class.getName();

    /**
     * Both ids stay null until setup finds a TSE in the config or a setter is called. Requests
     * built while they are null carry null ids.
     */
    private UUID tssId;
    private UUID clientId;
    private String logTimeFormat;
    private String signatureAlgorithm;
    private String serialnumber;
    private String certificate;
    private String publickey;

    private final FiskalyHelper fiskalyHelper;
    private final FiskalyApiController fiskalyApiController;
    private final WicloudApiServiceFactory wicloudApiServiceFactory;

    public UUID getTssId() {
        return tssId;
    }

    public UUID getClientId() {
        return clientId;
    }
    
    @Override
    public CompletableFuture<ITSETransaction> createTransaction() {
        // This runs on the default async executor of CompletableFuture, not on the TSE executor
        // that doAsyncFiskaly uses.
        return CompletableFuture.supplyAsync(() -> new FiskalyTransaction(FiskalyCloudTSE.this));
    }

    public FiskalyCloudTSE(
            TSEService tseService,
            FiskalyHelper fiskalyHelper,
            FiskalyApiController fiskalyApiController,
            WicloudApiServiceFactory wicloudApiServiceFactory) {
        super(tseService);
        this.fiskalyHelper = fiskalyHelper;
        this.fiskalyApiController = fiskalyApiController;
        this.wicloudApiServiceFactory = wicloudApiServiceFactory;
    }

    public void setClientId(UUID clientId) {
        this.clientId = clientId;
    }

    public void setTssId(UUID tssId) {
        this.tssId = tssId;
    }

    @Override
    public CompletableFuture<ITSE> updateTime() {
        //not needed
        return CompletableFuture.completedFuture(this);
    }

    /**
     * Runs on the TSE executor. If the config has no TSE entry, no field changes, yet the future
     * still completes with this instance, so a caller cannot tell from the result alone whether
     * the config was applied.
     */
    public CompletableFuture<ITSE> setupFiskalyAsync() {
        return doAsyncFiskaly(() -> wicloudApiServiceFactory.getWicloudApiService()
                .getTSEConfig(service.getCurrentLocationId(), service.getWiUUID(), service.getCashdeskSerial())
                .thenCompose(tseConfig -> {
                    if (tseConfig.getTse() != null) {
                        FiskalyTSE fiskalyTSE = tseConfig.getTse();
                        this.logTimeFormat = fiskalyTSE.getSigTimestampAlgo();
                        this.signatureAlgorithm = fiskalyTSE.getSigAlgo();
                        this.serialnumber = fiskalyTSE.getSerialNumber();
                        this.certificate = fiskalyTSE.getCertificate();
                        this.publickey = fiskalyTSE.getPublicKey();
                        // UUID.fromString throws on a malformed or null id; inside thenCompose
                        // that completes the returned future exceptionally, with the earlier
                        // fields already overwritten.
                        this.tssId = UUID.fromString(fiskalyTSE.getTssId());
                        this.clientId = UUID.fromString(fiskalyTSE.getClientId());

                        this.fiskalyApiController.setRefeshToken(tseConfig.getServiceAuth().getRefreshToken());
                        // The endpoint is handed over as a supplier reading from the captured
                        // config object rather than as a copied string.
                        this.fiskalyApiController.setBaseUrlSupplier(() -> tseConfig.getServiceAuth().getServiceendpoint());
                        return CompletableFuture.completedFuture(FiskalyCloudTSE.this);
                    }
                    return CompletableFuture.completedFuture(FiskalyCloudTSE.this);
                }));
    }

    @Override
    public CompletableFuture<ITSE> setup() {
        return setupFiskalyAsync();
    }
    /**
     * Führt die übergebene Methode im ExecutorService der TSE aus.
     * @param supplier die auszuführende Methode
     * @param <T> der Rückgabetyp
     * @return Future des Rückgabetyps
     */
    public <T> CompletableFuture<T> doAsyncFiskaly(Supplier<CompletableFuture<T>> supplier) {
        // The supplier returns a future, so supplyAsync yields a future of a future.
        // thenCompose(identity) flattens it, and the result completes when the inner call
        // finishes, not when the supplier returns.
        return CompletableFuture.supplyAsync(supplier, getTseExecutorService()).thenCompose(Function.identity());
    }

    @Override
    public CompletableFuture<ITSE> ping() {
        // Endpoint and refresh token must be set on the controller before authenticateApi runs.
        // The response then replaces both the bearer token and the refresh token.
        return doAsyncFiskaly(() -> this.wicloudApiServiceFactory.getWicloudApiService()
                .getServiceAuth()
                .thenCompose(serviceAuth -> {
                    this.fiskalyApiController.setBaseUrlSupplier(serviceAuth::getServiceendpoint);
                    this.fiskalyApiController.setRefeshToken(serviceAuth.getRefreshToken());
                    return this.fiskalyApiController.authenticateApi();
                })
                .thenApply(response -> {
                    fiskalyApiController.setBearerToken(response.getAccessToken());
                    fiskalyApiController.setRefeshToken(response.getRefreshToken());
                    return this;
                }));
    }

    /**
     * Runs as three chained steps: trigger an export under a new random id, wait on
     * checkExportState with a fresh future, then download to target. Each call starts a separate
     * export. The ids in the later steps come from the responses, not from the fields.
     */
    public CompletableFuture<File> exportTAR(File target, ITSE.ExportCallback callback) {
        final UUID exportId = UUID.randomUUID();
        return fiskalyApiController.triggerExport(exportId, tssId, clientId)
                .thenCompose(response -> fiskalyApiController.checkExportState(response.getTssId(), response.getId(), new CompletableFuture<>()))
                .thenCompose(exportResponse -> fiskalyApiController.retrieveExportFile(exportResponse.getTssId(), exportResponse.getId(), target));
    }

    @Override
    public CompletableFuture<String> getSignatureAlgorithm() {
        return CompletableFuture.completedFuture(signatureAlgorithm);
    }

    @Override
    public CompletableFuture<String> getPublicKey() {
        return CompletableFuture.completedFuture(publickey);
    }

    @Override
    public CompletableFuture<String> getLogtimeFormat() {
        return CompletableFuture.completedFuture(logTimeFormat);
    }

    @Override
    public CompletableFuture<String> getSerial() {
        return CompletableFuture.completedFuture(CodecUtils.encodingHack(serialnumber));
    }

    @Override
    public CompletableFuture<String> getCertificate() {
        return CompletableFuture.completedFuture(certificate);
    }

    public CompletableFuture<String> getInfo() {
        // String concatenation prints an unset id as "null", for example "TSS-ID: null\nClient-ID:
        // null" before setup.
        return CompletableFuture.completedFuture("TSS-ID: " + tssId + "\nClient-ID: " + clientId);
    }

    @Override
    public CompletableFuture<Long> getUpdateSyncTimeInterval() {
        // Completes with a null Long, so a caller that unboxes the value must check for null
        // first.
        return CompletableFuture.completedFuture(null);
    }

    /**
     * Requests ACTIVE transactions of this TSS and client with the arguments "time_start", "desc",
     * 100, 0 and false. The controller collects into the given list and is expected to complete
     * the given future; this method never completes it itself.
     */
    private CompletableFuture<List<TxResponse>> getAllOpenClientTransactions() {
        final List<String> state = new ArrayList<>();
        state.add(TxState.ACTIVE.getValue());
        CompletableFuture<List<TxResponse>> future = new CompletableFuture<>();
        final ArrayList<TxResponse> transactionResponses = new ArrayList<>();


        fiskalyApiController.listAllClientTransactions(
                tssId,
                clientId,
                "time_start",
                state,
                "desc", 100, 0, false, transactionResponses, future);

        return future;
    }

    private CompletableFuture<List<TxResponse>> getOpenClientTransactions() {
        List<String> state = new ArrayList<>();
        state.add(TxState.ACTIVE.getValue());
        CompletableFuture<List<TxResponse>> future = new CompletableFuture<>();

        // A null response completes the future exceptionally with a TSEException. Otherwise it
        // completes with the response's data list.
        fiskalyApiController.listClientTransactions(tssId, clientId, state, null).thenApply(listClientTransactions200Response -> {
            if (listClientTransactions200Response != null) {
                return future.complete(listClientTransactions200Response.getData());
            } else {
                future.completeExceptionally(new TSEException(this));
            }
            return null;
        });
        return future;
    }

    public CompletableFuture<List<TxResponse>> getOpenTransactionsForClient() {
        return getAllOpenClientTransactions();
    }

    public CompletableFuture<Long> openTransactions() {
        // Counts every ACTIVE transaction gathered by the collecting listing and widens the count
        // to long.
        return getOpenTransactionsForClient().thenApply(transactions -> (long) transactions.size());
    }

    public CompletableFuture<Long> maxOpenTransactions() {
        // The maximum is a fixed 2000, not a value read from the service.
        return CompletableFuture.completedFuture(2000L);
    }

    @Override
    public CompletableFuture<List<String>> getOpenedTransactionIDs() {
        return getAllOpenClientTransactions()
                .thenApply(transactions -> transactions.stream()
                        .map(response -> response.getId().toString())
                        .collect(Collectors.toList()));
    }

    public CompletableFuture<List<String>> getOpenTransactionIDsBefore(int maxTimeStart) {
        return getAllOpenClientTransactions()
                .thenApply(transactions -> transactions.stream()
                        .filter(response -> response.getTimeStart().intValue() <= maxTimeStart)
                        .map(response -> response.getId().toString())
                        .collect(Collectors.toList()));
    }

    @Override
    public CompletableFuture<ITransactionResponse> closeOpenedTransactionByID(String transactionNumber, String txNumber) {
        // Cancels an existing transaction by sending an upsert in state CANCELLED with
        // failedTransactionProcessData and process type "Kassenbeleg-V1".
        TransactionRequest transactionRequest = new TransactionRequest(
                transactionNumber,
                failedTransactionProcessData,
                "Kassenbeleg-V1",
                "Other");
        FiskalyTransactionRequest fiskalyTransactionRequest =
                new FiskalyTransactionRequest(transactionRequest,
                        2,
                        TxState.CANCELLED,
                        clientId,
                        tssId);

        FiskalyTransaction fiskalyTransaction = new FiskalyTransaction(this);
        // The given txNumber becomes the UUID of the transaction that the upsert targets. A
        // non-UUID string throws IllegalArgumentException right here, before any future exists.
        fiskalyTransaction.setTxNumber(UUID.fromString(txNumber));

        return fiskalyApiController.upsertTransaction(
                fiskalyTransactionRequest,
                fiskalyTransaction)
                .thenApply(transactionResponse -> transactionResponse);
    }

    @Override
    public String getCashdeskSerial() {
        return super.getCashdeskSerial();
    }

    public FiskalyApiController getFiskalyApiController() {
        return fiskalyApiController;
    }

    @Override
    public ITransactionRequest createEndTransactionRequest(boolean isBill, Productorder productorder) {
        WiLog.i(LOGTAG, "createEndTransactionRequest:" + LogUtils.getCurrentThreadName());
        // The cast assumes the base class builds a TransactionRequest. The result is wrapped with
        // state FINISHED and the current client and TSS ids.
        TransactionRequest tseTransactionRequest = (TransactionRequest) super.createEndTransactionRequest(isBill, productorder);
        FiskalyTransactionRequest fiskalyTransactionRequest =
                new FiskalyTransactionRequest(tseTransactionRequest,
                        2,
                        TxState.FINISHED,
                        this.getClientId(),
                        this.getTssId());
        return fiskalyTransactionRequest;
    }

    @Override
    public CompletableFuture<String> getBSICertificationId() {
        return doAsync(() -> "NOT_IMPLEMENTED");
    }

    @Override
    public TSEType getType() {
        return TSEType.CLOUD;
    }

    @Override
    public void close() throws IOException {

    }
}
