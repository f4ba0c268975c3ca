package com.tormetra.android.pos.fiscalisation.de;

import com.tormetra.base.poji.tse.ITSE;
import com.tormetra.base.poji.tse.ITransactionRequest;
import com.tormetra.base.pojo.Productorder;

import java.io.Closeable;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import java9.util.concurrent.CompletableFuture;
import java9.util.function.Supplier;

/**
 * Base of the TSEs the cashdesk signs with: runs their work one after the other on a TSE thread of
 * its own, knows the cashdesk from the TSEService and builds the DSFinV-K request that ends the
 * transaction of a sale.
 */
public abstract class TSE implements ITSE, Closeable {

    /**
     * DSFinV-K process type of a receipt transaction.
     */
    public static final String PROCESS_TYPE_RECEIPT = "Kassenbeleg-V1";

    protected final TSEService service;

    /**
     * Process data of a transaction that is ended without a receipt (DSFinV-K "AVBelegabbruch",
     * no turnover, no payment).
     */
    protected byte[] failedTransactionProcessData =
            "AVBelegabbruch^0.00_0.00_0.00_0.00_0.00^".getBytes(StandardCharsets.UTF_8);

    private final ExecutorService tseExecutorService = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "tse");
        thread.setDaemon(true);
        return thread;
    });

    public TSE(TSEService service) {
        this.service = service;
    }

    public ExecutorService getTseExecutorService() {
        return tseExecutorService;
    }

    /**
     * Runs the supplier on the TSE thread.
     */
    public <T> CompletableFuture<T> doAsync(Supplier<T> supplier) {
        return CompletableFuture.supplyAsync(supplier, tseExecutorService);
    }

    public String getCashdeskSerial() {
        return service.getCashdeskSerial();
    }

    /**
     * A receipt transaction under the order's receipt number: "AVRechnung" for an invoice, else
     * "Beleg", in the DSFinV-K form Vorgangstyp^gross turnover per VAT rate^payments. The order
     * does not carry its items and payments, so turnover and payments are not filled in here.
     */
    @Override
    public ITransactionRequest createEndTransactionRequest(boolean isBill, Productorder productorder) {
        String processData = (isBill ? "AVRechnung" : "Beleg") + "^0.00_0.00_0.00_0.00_0.00^";
        return new TransactionRequest(
                String.valueOf(productorder.getReceiptnumber()),
                processData.getBytes(StandardCharsets.UTF_8),
                PROCESS_TYPE_RECEIPT,
                isBill ? "Bill" : "Receipt");
    }
}
