/*
 * Thrown by PosCalculator when a position lacks a USt key, a rate or a total.
 */
package com.tormetra.pos.calc;

/**
 * An amount could not be worked out, e.g. for a position without VAT details.
 */
public class PosCalculationException extends Exception {

    public PosCalculationException(String message) {
        super(message);
    }
}
