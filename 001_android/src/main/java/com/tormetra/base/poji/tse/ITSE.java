/*
 * Every TSE operation returns a java9 CompletableFuture, so callers chain on completion instead of
 * blocking. Only createEndTransactionRequest and getType answer at once. The string getters each
 * give one value of the TSE's key data. getOpenedTransactionIDs supplies the transaction numbers
 * that closeOpenedTransactionByID takes as txNumber.
 */
package com.tormetra.base.poji.tse;

import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.TSEType;

import java.util.List;

import java9.util.concurrent.CompletableFuture;

/**
 * A TSE (technical security system, KassenSichV) as the cashdesk drives it: set up, ping, its
 * key data, transactions and the closing of transactions left open. Every operation answers with
 * a future.
 */
public interface ITSE {

    /**
     * Handed to a TAR export of the TSE's log data.
     */
    interface ExportCallback {
    }

    CompletableFuture<ITSETransaction> createTransaction();

    /**
     * Completes with an ITSE, so steps such as setup, updateTime and ping can be chained one after
     * another.
     */
    CompletableFuture<ITSE> updateTime();

    CompletableFuture<ITSE> setup();

    CompletableFuture<ITSE> ping();

    CompletableFuture<String> getSignatureAlgorithm();

    CompletableFuture<String> getPublicKey();

    CompletableFuture<String> getLogtimeFormat();

    CompletableFuture<String> getSerial();

    CompletableFuture<String> getCertificate();

    /**
     * How often the TSE's time is to be set (ms); null when it keeps its own time.
     */
    CompletableFuture<Long> getUpdateSyncTimeInterval();

    CompletableFuture<List<String>> getOpenedTransactionIDs();

    /**
     * Ends the open transaction txNumber, under the receipt transaction number transactionNumber.
     */
    CompletableFuture<ITransactionResponse> closeOpenedTransactionByID(String transactionNumber, String txNumber);

    CompletableFuture<String> getBSICertificationId();

    /**
     * The request that ends the transaction of a sale (isBill: the order is an invoice).
     */
    ITransactionRequest createEndTransactionRequest(boolean isBill, Productorder productorder);

    TSEType getType();
}
