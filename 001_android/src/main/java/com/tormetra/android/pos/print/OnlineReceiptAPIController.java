/*
 * Runs each Retrofit call synchronously and maps the outcome to a PostOnlineReceiptResponse, so
 * callers see no exceptions. An I/O failure becomes a response carrying the exception, an HTTP
 * error one carrying the status code.
 */
package com.tormetra.android.pos.print;

import com.tormetra.android.pos.print.onlinereceipt.PostOnlineReceiptResponse;
import com.tormetra.receipts.model.Receipt;
import com.tormetra.receipts.model.ResendRequest;

import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit2.Response;

/**
 * Calls the online receipt service and turns its answers into results for the app.
 */
@Singleton
public class OnlineReceiptAPIController {

    private final OnlineReceiptAPI onlineReceiptAPI;

    @Inject
    public OnlineReceiptAPIController(OnlineReceiptAPI onlineReceiptAPI) {
        this.onlineReceiptAPI = onlineReceiptAPI;
    }

    /**
     * Posts the receipt and waits for the answer (so not on the main thread): successful for a
     * 2xx answer, else with the HTTP code, or with the exception when the service could not be
     * reached.
     */
    public PostOnlineReceiptResponse postReceipt(Receipt receipt) {
        try {
            // execute blocks until an answer or a failure arrives. A Retrofit Call can run only
            // once, so each post builds a fresh one.
            Response<Void> response = onlineReceiptAPI.postReceipt(receipt).execute();
            if (response.isSuccessful()) {
                return new PostOnlineReceiptResponse(true, null, null);
            }
            // For example, a 401 gives success false, code 401 and no exception.
            return new PostOnlineReceiptResponse(false, response.code(), null);
        } catch (IOException e) {
            // Only IOException is caught; the code then stays null and the exception goes to the
            // caller inside the response.
            return new PostOnlineReceiptResponse(false, null, e);
        }
    }

    /**
     * Asks the service to send a stored receipt by e-mail; successful as postReceipt.
     */
    public PostOnlineReceiptResponse resendReceipt(ResendRequest resendRequest) {
        try {
            Response<Void> response = onlineReceiptAPI.resendReceipt(resendRequest).execute();
            // Same three outcomes as postReceipt in one expression: the code is filled only when
            // the answer was not successful.
            return new PostOnlineReceiptResponse(response.isSuccessful(), response.isSuccessful() ? null : response.code(), null);
        } catch (IOException e) {
            return new PostOnlineReceiptResponse(false, null, e);
        }
    }
}
