/*
 * Stand-in for the shop's scale, a device: a test or try puts a gross weight (kg) on it, and a
 * weighing reports the net weight less the tare and the price the scale works out from the unit
 * price, rounded to the cent, as a legal-for-trade scale does.
 */
package com.tormetra.android.scale;

import com.tormetra.android.pos.scale.WeighingResult;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Scale {

    private static double grossWeight;

    private Scale() {
    }

    public static synchronized void putWeight(double kilograms) {
        grossWeight = kilograms;
    }

    public static synchronized WeighingResult weigh(double unitPrice, double tare) {
        BigDecimal net = BigDecimal.valueOf(grossWeight).subtract(BigDecimal.valueOf(tare)).max(BigDecimal.ZERO);
        WeighingResult result = new WeighingResult();
        result.setWeight(net.doubleValue());
        result.setUnitPrice(unitPrice);
        result.setPrice(net.multiply(BigDecimal.valueOf(unitPrice)).setScale(2, RoundingMode.HALF_UP).doubleValue());
        return result;
    }
}
