/*
 * Declares each endpoint as a Retrofit method that returns an unstarted Call; the controller
 * enqueues these Calls. The paths have no leading slash, so Retrofit resolves them against the
 * base URL's path instead of replacing that path. Retrofit leaves out a query parameter whose
 * argument is null.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi;

import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.AuthenticateApi200Response;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.AuthenticateApiRequest;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.ExportResponse;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.ListClientTransactions200Response;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.TxResponse;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.UpsertTransactionRequest;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * The calls of the fiskaly SIGN DE v2 API the cloud TSE uses, relative to the API's base URL.
 */
public interface SignApi {

    @POST("auth")
    Call<AuthenticateApi200Response> authenticateApi(@Body AuthenticateApiRequest body);

    /**
     * tx_revision is sent as a query parameter next to the path ids; the body carries the target
     * state.
     */
    @PUT("tss/{tss_id}/tx/{tx_id}")
    Call<TxResponse> upsertTransaction(@Path("tss_id") UUID tssId, @Path("tx_id") UUID txId,
                                       @Query("tx_revision") int txRevision, @Body UpsertTransactionRequest body);

    @GET("tss/{tss_id}/client/{client_id}/tx")
    Call<ListClientTransactions200Response> listClientTransactions(@Path("tss_id") UUID tssId,
                                                                   @Path("client_id") UUID clientId,
                                                                   @Query("states[]") List<String> states,
                                                                   @Query("order_by") String orderBy,
                                                                   @Query("order") String order,
                                                                   @Query("limit") Integer limit,
                                                                   @Query("offset") Integer offset);

    /**
     * The same PUT on an export id starts the export; a null clientId leaves out client_id.
     */
    @PUT("tss/{tss_id}/export/{export_id}")
    Call<ExportResponse> triggerExport(@Path("tss_id") UUID tssId, @Path("export_id") UUID exportId,
                                       @Query("client_id") UUID clientId, @Body Map<String, Object> body);

    @GET("tss/{tss_id}/export/{export_id}")
    Call<ExportResponse> retrieveExport(@Path("tss_id") UUID tssId, @Path("export_id") UUID exportId);

    @Streaming
    @GET("tss/{tss_id}/export/{export_id}/file")
    Call<ResponseBody> retrieveExportFile(@Path("tss_id") UUID tssId, @Path("export_id") UUID exportId);
}
