/*
 * Wraps the data-by-law server's four endpoints in callback methods. Each public call builds a
 * Retrofit API for the given base URL on one shared OkHttpClient and Gson, adds the bearer header,
 * and hands the call to run. run either executes the call on the calling thread or enqueues it.
 * The three add calls share one rule for success and error, while the cashbook id query passes its
 * body on directly.
 */
package com.tormetra.android.pos.law.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.tormetra.databylaw.dto.v1.AddDataByLawResponse;
import com.tormetra.databylaw.dto.v1.AddSummaryResponse;
import com.tormetra.databylaw.dto.v1.CashbookIdsResponse;
import com.tormetra.databylaw.dto.v1.DataByLawDto;
import com.tormetra.databylaw.dto.v1.SummaryDto;
import com.tormetra.databylaw.dto.v1.TsetransactionerrorAddResponse;
import com.tormetra.databylaw.dto.v1.TsetransactionerrorDto;

import org.aaronhe.threetengson.ThreeTenGsonAdapter;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Calls the data-by-law server (base URL and bearer token from the licence) and reports each
 * answer to a callback: synchronous on the calling thread, else when the answer comes.
 */
public class DataByLawServerAPIController {

    /**
     * Registers the ThreeTen date-time adapters. The same Gson converts requests and answers and
     * reads error bodies, so all of them treat dates alike.
     */
    private static final Gson GSON = ThreeTenGsonAdapter.registerAll(new GsonBuilder()).create();
    /**
     * One client for all calls, so connections and threads are shared across the Retrofit
     * instances built for each call.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * These paths are relative and are appended to the base URL, which api always ends with a
     * slash.
     */
    interface DataByLawServerAPI {
        @POST("tsetransactionerrors")
        Call<TsetransactionerrorAddResponse> tsetransactionerrorAdd(@Header("Authorization") String auth, @Body List<TsetransactionerrorDto> dtos);

        @GET("cashbooks/ids")
        Call<CashbookIdsResponse> cashbookIds(@Header("Authorization") String auth, @Query("cashdeskId") long cashdeskId);

        @POST("summaries")
        Call<AddSummaryResponse> addSummary(@Header("Authorization") String auth, @Body List<SummaryDto> dtos);

        @POST("closings")
        Call<AddDataByLawResponse> add(@Header("Authorization") String auth, @Body List<DataByLawDto> dtos);
    }

    /** All records taken, or the HTTP code (null when the server was not reached) with the refused ones. */
    public interface AddResultCallback<R> {
        void onSuccess();

        /**
         * code is null and t is set when no answer came. response is null when the error body
         * could not be read.
         */
        void onError(Long code, R response, Throwable t);
    }

    public interface TsetransactionerrorAddCallback extends AddResultCallback<TsetransactionerrorAddResponse> {
    }

    public interface AddSummaryCallback extends AddResultCallback<AddSummaryResponse> {
    }

    public interface AddCallback extends AddResultCallback<AddDataByLawResponse> {
    }

    public interface CashbookIdsCallback {
        void onSuccess(CashbookIdsResponse response);

        /**
         * Unlike the add callbacks, no body is passed on error.
         */
        void onError(Long code, Throwable t);
    }

    public void tsetransactionerrorAdd(String url, String token, List<TsetransactionerrorDto> dtos, TsetransactionerrorAddCallback callback, boolean synchronous) {
        run(api(url).tsetransactionerrorAdd(auth(token), dtos), TsetransactionerrorAddResponse.class, callback, synchronous);
    }

    public void addSummary(String url, String token, List<SummaryDto> dtos, AddSummaryCallback callback, boolean synchronous) {
        run(api(url).addSummary(auth(token), dtos), AddSummaryResponse.class, callback, synchronous);
    }

    public void add(String url, String token, List<DataByLawDto> dtos, AddCallback callback, boolean synchronous) {
        run(api(url).add(auth(token), dtos), AddDataByLawResponse.class, callback, synchronous);
    }

    public void cashbookIds(String url, String token, long cashdeskId, CashbookIdsCallback callback, boolean synchronous) {
        run(api(url).cashbookIds(auth(token), cashdeskId), new Callback<CashbookIdsResponse>() {
            @Override
            public void onResponse(Call<CashbookIdsResponse> call, Response<CashbookIdsResponse> response) {
                // Any non-2xx code is an error without a body. A 2xx answer with an empty body
                // still reaches onSuccess, with null.
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    callback.onError((long) response.code(), null);
                }
            }

            @Override
            public void onFailure(Call<CashbookIdsResponse> call, Throwable t) {
                callback.onError(null, t);
            }
        }, synchronous);
    }

    /** Success is a 2xx answer without refused records; else an error with the answer read from the body. */
    private <R extends com.tormetra.databylaw.dto.v1.AddResponse> void run(Call<R> call, Class<R> type, AddResultCallback<R> callback, boolean synchronous) {
        run(call, new Callback<R>() {
            @Override
            public void onResponse(Call<R> call, Response<R> response) {
                // Refused records come back in the error body of a failed answer, so that body is
                // parsed into the same response type.
                R body = response.isSuccessful() ? response.body() : errorBody(response, type);
                // A 2xx answer without a body counts as success. A 2xx answer whose body reports
                // errors calls onError with that 2xx code.
                if (response.isSuccessful() && (body == null || !body.hasErrors())) {
                    callback.onSuccess();
                } else {
                    callback.onError((long) response.code(), body, null);
                }
            }

            @Override
            public void onFailure(Call<R> call, Throwable t) {
                callback.onError(null, null, t);
            }
        }, synchronous);
    }

    private static <T> void run(Call<T> call, Callback<T> callback, boolean synchronous) {
        if (synchronous) {
            Response<T> response;
            try {
                // The synchronous path blocks the calling thread, and Android refuses network
                // calls on its main thread, so it only fits background threads.
                response = call.execute();
            } catch (IOException e) {
                // An IOException goes to onFailure just as an asynchronous failure would, so
                // callers handle both paths the same way.
                callback.onFailure(call, e);
                return;
            }
            callback.onResponse(call, response);
        } else {
            // Enqueued calls report through Retrofit's callback executor, which on Android is the
            // main thread.
            call.enqueue(callback);
        }
    }

    private static <R> R errorBody(Response<R> response, Class<R> type) {
        try {
            // Any parse problem, including a missing or non-JSON error body, gives null instead of
            // failing the callback.
            return GSON.fromJson(response.errorBody().charStream(), type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static DataByLawServerAPI api(String url) {
        // Builds a new Retrofit for each call. The base URL gets the trailing slash Retrofit needs
        // for relative paths, so "host/v1" becomes "host/v1/".
        return new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .client(CLIENT)
                .addConverterFactory(GsonConverterFactory.create(GSON))
                .build()
                .create(DataByLawServerAPI.class);
    }

    private static String auth(String token) {
        // A null token still sends the header as "Bearer " with nothing after it.
        return "Bearer " + (token != null ? token : "");
    }
}
