/*
 * Holds three Doubles, each null until its setter runs; nothing here derives weighingPrice from
 * weighingUnitPrice and weighing, so the sender sets all three consistently.
 */
package com.tormetra.receipts.model;

/**
 * The weighing of a weighed item: unit price, weight and the price it gives.
 */
public class ReceiptItemWeighing {

    private Double weighingUnitPrice;
    private Double weighing;
    private Double weighingPrice;

    public void setWeighingUnitPrice(Double weighingUnitPrice) {
        this.weighingUnitPrice = weighingUnitPrice;
    }

    public void setWeighing(Double weighing) {
        this.weighing = weighing;
    }

    public void setWeighingPrice(Double weighingPrice) {
        this.weighingPrice = weighingPrice;
    }
}
