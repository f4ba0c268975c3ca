/*
 * Helper routines for the Fiskaly integration. They build upsert request bodies, filter
 * transaction lists by client, stream a response body into a file, and turn failed HTTP responses
 * into FiskalyApiError objects. createErrorFromJson parses error bodies with a JSON helper created
 * on first use and kept in a field. completeWithError builds on it: it logs according to the error
 * code and then fails the caller's future. The json field is the only state shared between calls.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly;

import com.google.gson.Gson;
import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.JSON;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.FiskalyApiError;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.MiddlewareTxRequestSchema;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.ProcessDataRaw;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.TxResponse;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.TxState;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.UpsertTransaction400Response;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.UpsertTransactionRequest;

import io.sentry.instrumentation.file.SentryFileOutputStream;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import java9.util.concurrent.CompletableFuture;
import java9.util.concurrent.CompletionException;

import okhttp3.ResponseBody;

import org.apache.commons.net.util.Base64;

import retrofit2.Response;

public class FiskalyHelper {

    private static final String LOGTAG = FiskalyHelper.class.getName();

    private JSON json;

    /**
     * Client id and state are always set. A schema with process data is added only for FINISHED or
     * CANCELLED, so an ACTIVE upsert sends no process data.
     */
    public UpsertTransactionRequest getUpsertTransactionRequestFromRequest(FiskalyTransactionRequest request) {
        UpsertTransactionRequest upsertTransactionRequest = new UpsertTransactionRequest();
        upsertTransactionRequest.setClientId(request.getFiskalyClientId());
        upsertTransactionRequest.setState(request.getTxState());
        if(upsertTransactionRequest.getState() == TxState.FINISHED || upsertTransactionRequest.getState() == TxState.CANCELLED) {
            ProcessDataRaw processData = new ProcessDataRaw();
            // The bytes are Base64 encoded on one line without breaks; for example, bytes {1,2,3}
            // become "AQID".
            processData.setProcessData(Base64.encodeBase64StringUnChunked(request.getProcessData()));
            processData.setProcessType(request.getProcessType());
            MiddlewareTxRequestSchema schema = new MiddlewareTxRequestSchema();
            schema.setRaw(processData);
            upsertTransactionRequest.setSchema(schema);
        }
        return upsertTransactionRequest;
    }

    public List<TxResponse> filterClientTransactions(UUID clientId, List<TxResponse> txResponseList) {
        // Keeps entries whose client id equals the given one. An entry with a null client id makes
        // equals throw a NullPointerException.
        return txResponseList.stream()
                .filter(txResponse -> txResponse.getClientId().equals(clientId))
                .collect(Collectors.toList());
    }

    /**
     * Copies the body to target in 4096-byte chunks and logs progress after each chunk. Returns
     * true only after every byte is written and flushed. Any IOException, including one thrown by
     * close in the finally block, yields false.
     */
    public boolean writeResponseBodyToDisk(ResponseBody body, File target) {
        try {
            byte[] fileReader = new byte[4096];

            // OkHttp reports -1 when the length is unknown, and the progress log then shows "of
            // -1".
            long fileSize = body.contentLength();
            long fileSizeDownloaded = 0;

            InputStream inputStream = null;
            FileOutputStream outputStream = null;

            try {
                inputStream = body.byteStream();
                // The file stream is wrapped in Sentry's instrumented stream so that file I/O is
                // recorded.
                outputStream = SentryFileOutputStream.Factory.create(new FileOutputStream(target), target);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    WiLog.d(LOGTAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    public FiskalyApiError createErrorFromJson(Response<?> response) throws IOException {
        if(this.json == null) {
            this.json = new JSON();
        }
        if(response != null) {
            // A 503 returns an error carrying only the code "503", without reading the body.
            if(response.code() == 503) {
                FiskalyApiError apiError = new FiskalyApiError();
                apiError.setCode(""+response.code());
                return apiError;
            }
            // try-with-resources closes the error body after reading it. The method returns null
            // when the response is null or has no error body.
            try (ResponseBody responseBody = response.errorBody()) {
                if (responseBody != null) {
                    String jsonErrorBody = responseBody.string();
                    WiLog.d(LOGTAG, "ErrorBody:" + jsonErrorBody);
                    Gson gson = this.json.getGson();
                    return gson.fromJson(jsonErrorBody,FiskalyApiError.class);
                }
            }
        }
        return null;
    }

    /**
     * The future is always completed exceptionally with a FiskalyApiException. Parsing or logging
     * failures are caught and logged, so they cannot stop this, and the error passed along may be
     * null. Logging differs by case: a TX_UPSERT 400 logs the transaction details, a
     * TX_LIMIT_REACHED 400 logs the error and message, any other parsed error is logged whole, and
     * an unparsed one is logged as unknown.
     */
    public void completeWithError(CompletableFuture<?> future, Response<?> response, FiskalyTransactionRequest request, FiskalyCloudTSE tse) throws CompletionException {
        WiLog.e(LOGTAG,"FiskalyApiController.upsertTransaction.onResponse.completeWithErr "+future);
        FiskalyApiError error = null;
        try {
            error = createErrorFromJson(response);
            if(isErrorWithCode(error,UpsertTransaction400Response.CodeEnum.TX_UPSERT.getValue())){
                Throwable throwable = new Throwable(buildTxInfoMessage(request));
                WiLog.e(throwable);
            }else if(isErrorWithCode(error,UpsertTransaction400Response.CodeEnum.TX_LIMIT_REACHED.getValue())) {
                Throwable throwable = new Throwable(error.getError()+": "+error.getMessage());
                WiLog.e(throwable,true);
            }else if(error != null) {
                Throwable throwable = new Throwable("Fiskaly-Error: "+error);
                WiLog.e(throwable);
            }else{
                Throwable throwable = new Throwable("Unknown error from response");
                WiLog.e(throwable,true);
            }
        } catch (Exception ex) {
            WiLog.e(ex,true);
        }
        future.completeExceptionally(new FiskalyApiException(tse,error));
    }

    private boolean isErrorWithCode(FiskalyApiError error, String code){
        // BigDecimal.equals also compares scale, so only a status of exactly 400 with scale 0
        // matches. A value of 400.0 would not.
        return error != null &&
                error.getStatusCode() != null &&
                error.getCode() != null &&
                error.getStatusCode().equals(BigDecimal.valueOf(400)) &&
                error.getCode().equals(code);
    }

    /**
     * A null request gives an empty string. Otherwise the output follows the builder below; for
     * example, process type "Kassenbeleg-V1", data {1,2,3}, revision 2 and operation op give
     * "Tx-Info:[Tx-PT:Kassenbeleg-V1|P-DataAQID|Rev:2|op".
     */
    private String buildTxInfoMessage(FiskalyTransactionRequest request){
        String processdata = "";
        if(request == null) return "";
        if(request.getProcessData() != null) {
            processdata = org.apache.commons.net.util.Base64.encodeBase64StringUnChunked(request.getProcessData());
        }
        StringBuilder builder = new StringBuilder();
        builder.append("Tx-Info:[Tx-PT:")
                .append(request.getProcessType())
                .append("|P-Data")
                .append(processdata)
                .append("|Rev:")
                .append(request.getRevision())
                .append("|")
                .append(request.getOperation());
        return builder.toString();
    }
}
