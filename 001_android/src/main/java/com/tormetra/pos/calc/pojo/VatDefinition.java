/*
 * Immutable pair of a USt key and a rate. SubtotalsPerVatDefinition groups by the key alone.
 */
package com.tormetra.pos.calc.pojo;

/**
 * A VAT rate: its USt key (DSFinV-K USt-Schlüssel) and its percentage.
 */
public class VatDefinition {

    private final Integer id;

    private final Double percentage;

    public VatDefinition(Integer id, Double percentage) {
        this.id = id;
        this.percentage = percentage;
    }

    public Integer getId() {
        return id;
    }

    public Double getPercentage() {
        return percentage;
    }
}
