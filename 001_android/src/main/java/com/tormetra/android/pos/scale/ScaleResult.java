/*
 * Immutable value handed on after a weighing that bundles the grid item with the figures from the
 * scale and the scale's own result. All fields are final and set once in the constructor, and it
 * has no logic beyond its getters. Every numeric field is boxed, so each may be null.
 */
package com.tormetra.android.pos.scale;

import com.tormetra.base.pojo.Productviewgroupitem;

/**
 * A weighed product: the weight as its amount, the tare, the self-picker it was weighed in, and
 * the scale's weighing result.
 */
public class ScaleResult {

    private final Productviewgroupitem productviewgroupitem;
    private final Double amount;
    private final Double tareValue;
    private final Long selfpickerId;
    /**
     * The pack count is kept apart from the amount; the constructor neither checks nor links the
     * two.
     */
    private final Double packCount;
    private final WeighingResult weighingResult;

    public ScaleResult(Productviewgroupitem productviewgroupitem, Double amount, Double tareValue, Long selfpickerId,
                       Double packCount, WeighingResult weighingResult) {
        this.productviewgroupitem = productviewgroupitem;
        this.amount = amount;
        this.tareValue = tareValue;
        this.selfpickerId = selfpickerId;
        this.packCount = packCount;
        this.weighingResult = weighingResult;
    }

    public Productviewgroupitem getProductviewgroupitem() {
        return productviewgroupitem;
    }

    public Double getAmount() {
        return amount;
    }

    public Double getTareValue() {
        return tareValue;
    }

    public Long getSelfpickerId() {
        return selfpickerId;
    }

    public Double getPackCount() {
        return packCount;
    }

    public WeighingResult getWeighingResult() {
        return weighingResult;
    }
}
