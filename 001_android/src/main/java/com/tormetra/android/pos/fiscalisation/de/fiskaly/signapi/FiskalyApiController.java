/*
 * Wraps each SignApi call in a CompletableFuture: enqueue hands the call to OkHttp, and its
 * callback either completes the future with the body or passes a refused answer to
 * FiskalyHelper.completeWithError. Two interceptors shape every outgoing request: one puts the
 * supplied base URL in place, the other adds the current bearer token. The paging and
 * export-polling methods call themselves again from their callbacks and pass one outer future
 * along until the last page or a final export state completes it. The tokens and the base URL
 * supplier are shared by all calls and read at send time, so a change affects only calls sent
 * after it.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi;

import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.FiskalyCloudTSE;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.FiskalyHelper;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.FiskalyTransaction;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.FiskalyTransactionRequest;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.AuthenticateApi200Response;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.AuthenticateApiRequest;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.ExportResponse;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.ListClientTransactions200Response;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.TxResponse;
import com.tormetra.android.pos.util.UrlInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import java9.util.concurrent.CompletableFuture;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Calls the fiskaly SIGN DE v2 API: sign in with the refresh token, upsert and list transactions,
 * and the TAR export (trigger, wait until done, download). Requests go to the base URL the supplier
 * gives at the time of the call, with the access token of the last sign-in as bearer. Every call
 * answers with a future; a refused call ends it with a FiskalyApiException holding fiskaly's error,
 * a failed connection with the IOException.
 */
public class FiskalyApiController {

    private static final String LOGTAG = FiskalyApiController.class.getName();

    /**
     * How long to wait before asking again for an export that is not done yet.
     */
    private static final long EXPORT_POLL_INTERVAL_MS = 1000;

    private final FiskalyHelper fiskalyHelper;

    /**
     * Created with a supplier that gives null; setBaseUrlSupplier swaps in the real supplier.
     */
    private final UrlInterceptor urlInterceptor = new UrlInterceptor(() -> null);

    private final SignApi signApi;

    /**
     * Only schedules the next export poll; the HTTP calls themselves still run on OkHttp. A single
     * thread runs the scheduled polls one at a time, and as a daemon it does not keep the process
     * alive.
     */
    private final ScheduledExecutorService exportPollExecutor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "fiskaly-export");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Volatile because it is set on the caller's thread and read when a call is built or sent.
     * authenticateApi never stores the new tokens from its answer, so the caller must hand them to
     * the setters.
     */
    private volatile String refreshToken;

    private volatile String bearerToken;

    public FiskalyApiController(FiskalyHelper fiskalyHelper) {
        this.fiskalyHelper = fiskalyHelper;
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(urlInterceptor)
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // The volatile field is read once, so the null check and the header use the
                    // same token even if a setter runs meanwhile.
                    String token = bearerToken;
                    // With no token yet, the request goes out without Authorization; with one,
                    // header() replaces any Authorization header already set.
                    return chain.proceed(token != null
                            ? request.newBuilder().header("Authorization", "Bearer " + token).build()
                            : request);
                })
                .build();
        // The base URL is a placeholder: the URL interceptor puts the fiskaly endpoint in its place.
        // Callbacks run on OkHttp's threads, not on the main thread.
        this.signApi = new Retrofit.Builder()
                .baseUrl("https://localhost/")
                .client(client)
                .callbackExecutor(Runnable::run)
                .addConverterFactory(GsonConverterFactory.create(new JSON().getGson()))
                .build()
                .create(SignApi.class);
    }

    /**
     * The fiskaly API's base URL (e.g. https://kassensichv.fiskaly.com/api/v2), read per request.
     */
    public void setBaseUrlSupplier(Supplier<String> baseUrlSupplier) {
        urlInterceptor.setBaseUrlSupplier(baseUrlSupplier);
    }

    public void setRefeshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setBearerToken(String bearerToken) {
        this.bearerToken = bearerToken;
    }

    /**
     * Signs in with the refresh token: the answer holds a new access token and refresh token.
     */
    public CompletableFuture<AuthenticateApi200Response> authenticateApi() {
        CompletableFuture<AuthenticateApi200Response> future = new CompletableFuture<>();
        // Gson leaves out null fields, so a null refresh token is sent as an empty object.
        enqueue(signApi.authenticateApi(new AuthenticateApiRequest(refreshToken)), future, null, null);
        return future;
    }

    /**
     * Moves the transaction to the request's state and revision, at the request's TSS.
     */
    public CompletableFuture<TxResponse> upsertTransaction(FiskalyTransactionRequest request, FiskalyTransaction transaction) {
        CompletableFuture<TxResponse> future = new CompletableFuture<>();
        // Only the upsert passes its request and TSE on, so completeWithError has them for a
        // refused upsert; every other call passes null for both.
        enqueue(signApi.upsertTransaction(request.getFiskalyTssId(), transaction.getTxNumber(), request.getRevision(),
                        fiskalyHelper.getUpsertTransactionRequestFromRequest(request)),
                future, request, transaction.getTse());
        return future;
    }

    /**
     * One page of the client's transactions in the given states, in fiskaly's default order; a
     * null limit takes fiskaly's default page size.
     */
    public CompletableFuture<ListClientTransactions200Response> listClientTransactions(UUID tssId, UUID clientId,
                                                                                       List<String> states, Integer limit) {
        CompletableFuture<ListClientTransactions200Response> future = new CompletableFuture<>();
        // Retrofit leaves out null query parameters, so order_by, order and offset are not sent
        // and a null limit is not sent either.
        enqueue(signApi.listClientTransactions(tssId, clientId, states, null, null, limit, null), future, null, null);
        return future;
    }

    /**
     * Reads the client's transactions in the given states page by page (limit per page, from
     * offset), collects them in transactions and completes future with them after the last page,
     * a page shorter than limit. With filterByClient only the client's own transactions of each
     * page are kept.
     */
    public CompletableFuture<List<TxResponse>> listAllClientTransactions(UUID tssId, UUID clientId, String orderBy,
                                                                        List<String> states, String order, int limit,
                                                                        int offset, boolean filterByClient,
                                                                        ArrayList<TxResponse> transactions,
                                                                        CompletableFuture<List<TxResponse>> future) {
        // Each page has its own future, while the outer future is passed through every round and
        // completed only once, at the end or on the first failure.
        CompletableFuture<ListClientTransactions200Response> page = new CompletableFuture<>();
        enqueue(signApi.listClientTransactions(tssId, clientId, states, orderBy, order, limit, offset), page, null, null);
        page.whenComplete((response, throwable) -> {
            if (throwable != null) {
                future.completeExceptionally(throwable);
                return;
            }
            // A null body or a missing data field counts as an empty page and so ends the paging.
            List<TxResponse> data = response != null && response.getData() != null
                    ? response.getData() : Collections.emptyList();
            transactions.addAll(filterByClient ? fiskalyHelper.filterClientTransactions(clientId, data) : data);
            // The size check uses the unfiltered page, so filtering never ends the paging early.
            // With limit 100 and pages of 100, 100 and 37 rows, the offsets are 0, 100 and 200,
            // and the third page completes the future with 237 rows before filtering.
            if (data.size() < limit) {
                future.complete(transactions);
            } else {
                // Runs inside the callback after the enqueue has returned, so the call stack does
                // not grow from page to page.
                listAllClientTransactions(tssId, clientId, orderBy, states, order, limit, offset + limit,
                        filterByClient, transactions, future);
            }
        });
        return future;
    }

    /**
     * Starts a TAR export of the TSS under exportId, of the client's data only when clientId is
     * given.
     */
    public CompletableFuture<ExportResponse> triggerExport(UUID exportId, UUID tssId, UUID clientId) {
        CompletableFuture<ExportResponse> future = new CompletableFuture<>();
        // A null clientId drops the client_id parameter, and the empty map is sent as the JSON
        // body {}.
        enqueue(signApi.triggerExport(tssId, exportId, clientId, Collections.emptyMap()), future, null, null);
        return future;
    }

    /**
     * Asks for the export's state until it is COMPLETED and then completes future with it; an
     * export that ends otherwise ends future with an IOException.
     */
    public CompletableFuture<ExportResponse> checkExportState(UUID tssId, UUID exportId, CompletableFuture<ExportResponse> future) {
        // Every poll uses a new future for its own answer and passes the same outer future on to
        // the next poll.
        CompletableFuture<ExportResponse> state = new CompletableFuture<>();
        enqueue(signApi.retrieveExport(tssId, exportId), state, null, null);
        state.whenComplete((export, throwable) -> {
            if (throwable != null) {
                future.completeExceptionally(throwable);
            } else if (ExportResponse.STATE_COMPLETED.equals(export.getState())) {
                future.complete(export);
            } else if (ExportResponse.STATE_PENDING.equals(export.getState())
                    || ExportResponse.STATE_WORKING.equals(export.getState())) {
                WiLog.d(LOGTAG, "checkExportState: " + exportId + " " + export.getState());
                // Scheduling, rather than waiting in place, keeps the OkHttp callback thread free.
                // The next poll starts 1000 ms after this answer arrives, so the real interval is
                // that plus the round trip. The number of polls has no upper limit.
                exportPollExecutor.schedule(() -> checkExportState(tssId, exportId, future),
                        EXPORT_POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
            } else {
                // Every other state, including a null one, ends the wait with this exception.
                future.completeExceptionally(new IOException("TAR-Export " + exportId + " ist nicht fertig geworden: " + export.getState()));
            }
        });
        return future;
    }

    /**
     * Downloads the finished export's TAR file into target.
     */
    public CompletableFuture<File> retrieveExportFile(UUID tssId, UUID exportId, File target) {
        CompletableFuture<File> future = new CompletableFuture<>();
        // Enqueued directly instead of through enqueue because the body is streamed to disk, not
        // converted to an object.
        signApi.retrieveExportFile(tssId, exportId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A 2xx answer without a body also goes to completeWithError, with no request or
                // TSE.
                if (!response.isSuccessful() || response.body() == null) {
                    fiskalyHelper.completeWithError(future, response, null, null);
                } else if (fiskalyHelper.writeResponseBodyToDisk(response.body(), target)) {
                    future.complete(target);
                } else {
                    future.completeExceptionally(new IOException("TAR-Export konnte nicht in " + target + " gespeichert werden."));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                WiLog.e(LOGTAG, "retrieveExportFile", t);
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    /**
     * A 2xx answer completes future with the body, any other answer ends it through
     * FiskalyHelper.completeWithError.
     */
    private <T> void enqueue(Call<T> call, CompletableFuture<T> future, FiskalyTransactionRequest request, FiskalyCloudTSE tse) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    // A 2xx answer without a body completes the future with null; the callers
                    // above treat a null response differently.
                    future.complete(response.body());
                } else {
                    fiskalyHelper.completeWithError(future, response, request, tse);
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // Logs the method and URL of a call that got no answer, such as a failed
                // connection, before ending the future with that throwable.
                WiLog.e(LOGTAG, call.request().method() + " " + call.request().url(), t);
                future.completeExceptionally(t);
            }
        });
    }
}
