/*
 * Immutable result of PosCalculator.calculateDistributionPerVatDefinition: the gross share and the
 * VAT it contains, both already rounded to cents and held as doubles.
 */
package com.tormetra.pos.calc.pojo;

/**
 * The share of a distributed amount that falls on one VAT definition, and the VAT it contains.
 */
public class DistributedAmountPerVatDefinition {

    private final VatDefinition vatDefinition;

    private final double amount;

    /**
     * Part of amount, not added on top of it; the net is amount minus vatamount.
     */
    private final double vatamount;

    public DistributedAmountPerVatDefinition(VatDefinition vatDefinition, double amount, double vatamount) {
        this.vatDefinition = vatDefinition;
        this.amount = amount;
        this.vatamount = vatamount;
    }

    public VatDefinition getVatDefinition() {
        return vatDefinition;
    }

    public double getAmount() {
        return amount;
    }

    public double getVatamount() {
        return vatamount;
    }
}
