/*
 * Builds a Retrofit service for each call on one shared OkHttp client and sends the file as a
 * single multipart part. The outcome is delivered through Callback via the context's main
 * executor. The full URL goes into each request through @Url, so the base URL only has to be the
 * root of the same host. Any HTTP answer, error statuses included, goes to onSuccess; only
 * transport failures reach onError.
 */
package com.tormetra.android.util;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.File;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * Uploads a file to a server: a multipart POST with the file as part "file" under its file name,
 * authorised by the given Authorization header. The result comes back on the context's main thread.
 */
public final class UploadUtils {

    /**
     * Shared, so every upload reuses one connection and thread pool instead of creating one per
     * call.
     */
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private UploadUtils() {
    }

    /**
     * Told how an upload ended.
     */
    public interface Callback {
        /**
         * The server answered; response is the retrofit2.Response, whether its status is a
         * success or not, and file the file that was sent.
         */
        void onSuccess(Object response, File file);

        /**
         * No answer (no connection, timeout); error is the exception.
         */
        void onError(Object error);
    }

    interface UploadService {
        @Multipart
        @POST
        Call<ResponseBody> upload(@Url String url, @Header("Authorization") String authHeader,
                                  @Part MultipartBody.Part file);
    }

    public static void pushToServer(Context context, String url, String filePath, String fileName,
                                    String authHeader, Callback callback) {
        File file = new File(filePath);
        // resolve("/") turns the URL into its scheme, host and port with the path "/", which
        // Retrofit accepts as a base URL. For example, a URL with the path /api/up becomes the
        // same host with the path /. HttpUrl.get throws IllegalArgumentException on a malformed
        // URL before anything is sent.
        UploadService service = new Retrofit.Builder()
                .baseUrl(HttpUrl.get(url).resolve("/"))
                .client(HTTP_CLIENT)
                .callbackExecutor(ContextCompat.getMainExecutor(context))
                .build()
                .create(UploadService.class);
        // The file is not read here. The body streams it only when the request is written, so a
        // missing or unreadable file ends in onError.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", fileName,
                RequestBody.create(file, MediaType.get("application/octet-stream")));
        // enqueue is asynchronous, so pushToServer returns before the upload ends.
        service.upload(url, authHeader, part).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Non-2xx answers land here too, so callers must check response.isSuccessful().
                callback.onSuccess(response, file);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onError(t);
            }
        });
    }
}
