package com.tormetra.pos.calc;

import java.math.BigDecimal;

/**
 * The POS arithmetic: amounts are worked out as decimals, not as binary doubles.
 */
public class PosCalculator {

    /**
     * The decimal the double reads as (its shortest decimal text), so 0.1 becomes 0.1 and not
     * 0.1000000000000000055511151231257827.
     */
    public BigDecimal createBigDecimal(double value) {
        return BigDecimal.valueOf(value);
    }
}
