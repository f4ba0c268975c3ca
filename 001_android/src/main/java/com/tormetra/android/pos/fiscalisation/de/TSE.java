/*
 * Shared groundwork for German TSE implementations. Each instance owns one daemon thread, and
 * doAsync queues suppliers onto it, so a TSE's work runs one task at a time in submission order
 * and callers get a CompletableFuture back. createEndTransactionRequest sums a Productorder's
 * items into DSFinV-K turnover per VAT rate, lists its payments and wraps the result in a
 * TransactionRequest.
 */
package com.tormetra.android.pos.fiscalisation.de;

import com.tormetra.base.poji.tse.ITSE;
import com.tormetra.base.poji.tse.ITransactionRequest;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.ProductorderPaymenttype;
import com.tormetra.base.pojo.Productorderitem;

import java.io.Closeable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.StringJoiner;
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

    /** The DSFinV-K VAT rates (A to E) in their order in the process data. */
    private static final Double[] VAT_RATES = {19d, 7d, 10.7d, 5.5d, 0d};

    protected final TSEService service;

    /**
     * Process data of a transaction that is ended without a receipt (DSFinV-K "AVBelegabbruch",
     * no turnover, no payment).
     */
    protected byte[] failedTransactionProcessData =
            "AVBelegabbruch^0.00_0.00_0.00_0.00_0.00^".getBytes(StandardCharsets.UTF_8);

    /**
     * Marked daemon, so the TSE thread does not hold the runtime open on exit.
     */
    private final ExecutorService tseExecutorService = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "tse");
        thread.setDaemon(true);
        return thread;
    });

    public TSE(TSEService service) {
        this.service = service;
    }

    /**
     * The same executor doAsync uses, so work submitted here is ordered with the TSE's own tasks.
     */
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
     * "Beleg", in the DSFinV-K form Vorgangstyp^gross turnover per VAT rate^payments, the rates in
     * the order 19 %, 7 %, 10.7 %, 5.5 %, 0 % and each payment as amount:Bar or amount:Unbar.
     */
    @Override
    public ITransactionRequest createEndTransactionRequest(boolean isBill, Productorder productorder) {
        // One total per VAT_RATES entry, all starting at zero, so an order without items still
        // yields five 0.00 amounts.
        BigDecimal[] turnover = new BigDecimal[VAT_RATES.length];
        Arrays.fill(turnover, BigDecimal.ZERO);
        for (Productorderitem item : productorder.getOrderItems()) {
            // The rate must equal an entry exactly, e.g. 7.0. A null rate is read as 0, and a rate
            // not in the list, like 16, is added to the last bucket, 0 %.
            int rate = Arrays.asList(VAT_RATES).indexOf(item.getVatvalue() != null ? item.getVatvalue() : 0d);
            turnover[rate < 0 ? VAT_RATES.length - 1 : rate] = turnover[rate < 0 ? VAT_RATES.length - 1 : rate]
                    .add(BigDecimal.valueOf(item.getTotal()));
        }
        StringJoiner amounts = new StringJoiner("_");
        for (BigDecimal amount : turnover) {
            // Rounding happens only here, after summing: 1.005 + 2.5 gives 3.505, which prints as
            // 3.51.
            amounts.add(amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        }
        StringJoiner payments = new StringJoiner("_");
        if (productorder.getProductorderpayments() != null) {
            for (ProductorderPaymenttype payment : productorder.getProductorderpayments()) {
                // Payments are joined in list order. A null or empty list leaves the part after
                // the last caret empty.
                payments.add(BigDecimal.valueOf(payment.getTotal()).setScale(2, RoundingMode.HALF_UP).toPlainString()
                        + (payment.isCash() ? ":Bar" : ":Unbar"));
            }
        }
        // Example: a receipt with 10.00 at 19 % and 5.50 at 7 %, paid 15.50 in cash, gives
        // Beleg^10.00_5.50_0.00_0.00_0.00^15.50:Bar.
        String processData = (isBill ? "AVRechnung" : "Beleg") + "^" + amounts + "^" + payments;
        return new TransactionRequest(
                String.valueOf(productorder.getReceiptnumber()),
                processData.getBytes(StandardCharsets.UTF_8),
                PROCESS_TYPE_RECEIPT,
                isBill ? "Bill" : "Receipt");
    }
}
