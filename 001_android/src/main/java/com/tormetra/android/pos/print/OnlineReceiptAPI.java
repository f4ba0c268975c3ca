package com.tormetra.android.pos.print;

import com.tormetra.receipts.model.Receipt;
import com.tormetra.receipts.model.ResendRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The online receipt service (base URL and bearer token from the licence, see
 * OnlineReceiptApiModule).
 */
public interface OnlineReceiptAPI {

    /**
     * Stores the receipt for the customer to fetch by its receipt id; a receipt posted again
     * under the same id replaces the stored one.
     */
    @POST("receipts")
    Call<Void> postReceipt(@Body Receipt receipt);

    /**
     * Sends the stored receipt of the cashdesk's receipt number to the e-mail address.
     */
    @POST("receipts/resend")
    Call<Void> resendReceipt(@Body ResendRequest resendRequest);
}
