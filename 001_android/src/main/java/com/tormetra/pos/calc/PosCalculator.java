/*
 * Turns order positions into VAT figures. calculateSubtotalsPerVatDefinition groups position
 * totals by USt key, calculateDistributionPerVatDefinition splits an amount over those groups with
 * the VAT contained in each share, and calculateVatamountSum adds up the positions' VAT. Doubles
 * become BigDecimal on entry through createBigDecimal and turn back into doubles only in the
 * results. The class holds no state besides a constant.
 */
package com.tormetra.pos.calc;

import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.Productorderitem;
import com.tormetra.pos.calc.pojo.DistributedAmountPerVatDefinition;
import com.tormetra.pos.calc.pojo.SubtotalsPerVatDefinition;
import com.tormetra.pos.calc.pojo.VatDefinition;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The POS arithmetic: amounts are worked out as decimals, not as binary doubles, and rounded to
 * cents commercially (half up, away from zero).
 */
public class PosCalculator {

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    /**
     * The decimal the double reads as (its shortest decimal text), so 0.1 becomes 0.1 and not
     * 0.1000000000000000055511151231257827.
     */
    public BigDecimal createBigDecimal(double value) {
        // Goes through Double.toString, so sums add the decimal values as they print rather than
        // their binary approximations.
        return BigDecimal.valueOf(value);
    }

    /**
     * Sums the positions' totals per VAT definition (USt key and rate).
     *
     * @throws PosCalculationException for a position without USt key, rate or total
     */
    public SubtotalsPerVatDefinition calculateSubtotalsPerVatDefinition(List<Productorderitem> productorderitems) throws PosCalculationException {
        SubtotalsPerVatDefinition subtotalsPerVatDefinition = new SubtotalsPerVatDefinition();
        for (Productorderitem productorderitem : productorderitems) {
            // The check runs before adding, so one bad position fails the whole call and no
            // partial subtotals are returned.
            if (productorderitem.getUstid() == null || productorderitem.getVatvalue() == null || productorderitem.getTotal() == null) {
                throw new PosCalculationException("Position ohne USt-Angabe oder Betrag: " + productorderitem.getReceipttext());
            }
            // Positions with the same USt key add up in one subtotal; for example, 2.50 and 1.20
            // at key 1 give 3.70.
            subtotalsPerVatDefinition.add(new VatDefinition(productorderitem.getUstid(), productorderitem.getVatvalue()),
                    createBigDecimal(productorderitem.getTotal()));
        }
        return subtotalsPerVatDefinition;
    }

    /**
     * Splits the amount over the VAT definitions in proportion to their subtotals, by USt key.
     * Each share is rounded to cents and the last takes the rounding rest, so the shares add up
     * to the amount; the VAT of a gross share is share * rate / (100 + rate). The subtotals' total
     * must not be 0.
     */
    public Map<Integer, DistributedAmountPerVatDefinition> calculateDistributionPerVatDefinition(SubtotalsPerVatDefinition subtotalsPerVatDefinition, double amount) {
        // If the subtotals add to 0 across several keys, the division below throws
        // ArithmeticException. With a single key no division happens, because the last share is
        // the rest.
        BigDecimal total = subtotalsPerVatDefinition.getTotalAmount();
        // The amount is rounded to cents first, so 10.005 becomes 10.01 and the shares add up to
        // that.
        BigDecimal amountToDistribute = createBigDecimal(amount).setScale(2, RoundingMode.HALF_UP);
        BigDecimal rest = amountToDistribute;
        Map<Integer, DistributedAmountPerVatDefinition> distribution = new TreeMap<>();
        // The subtotals are a TreeMap ordered by ascending USt key, so the highest key always
        // takes the rounding rest.
        Iterator<Map.Entry<Integer, BigDecimal>> subtotals = subtotalsPerVatDefinition.getSubtotals().entrySet().iterator();
        while (subtotals.hasNext()) {
            Map.Entry<Integer, BigDecimal> subtotal = subtotals.next();
            // For example, 10.00 over three equal subtotals gives 3.33 for the first key, 3.33 for
            // the second and the rest, 3.34, for the last.
            BigDecimal share = subtotals.hasNext()
                    ? amountToDistribute.multiply(subtotal.getValue()).divide(total, 2, RoundingMode.HALF_UP) : rest;
            // rest holds what is still unassigned; after the last key it is exactly 0.
            rest = rest.subtract(share);
            VatDefinition vatDefinition = subtotalsPerVatDefinition.getVatDefinition(subtotal.getKey());
            BigDecimal rate = createBigDecimal(vatDefinition.getPercentage());
            // Takes the VAT out of the gross share: 3.34 at rate 19 gives 3.34 * 19 / 119 =
            // 0.5333, rounded to 0.53.
            BigDecimal vatamount = share.multiply(rate).divide(HUNDRED.add(rate), 2, RoundingMode.HALF_UP);
            distribution.put(subtotal.getKey(), new DistributedAmountPerVatDefinition(vatDefinition, share.doubleValue(), vatamount.doubleValue()));
        }
        return distribution;
    }

    /**
     * The VAT amounts of the order's positions summed, in cents; positions without one count 0.
     */
    public Double calculateVatamountSum(Productorder productorder) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Productorderitem productorderitem : productorder.getOrderItems()) {
            // Null VAT amounts are skipped instead of failing, unlike missing details in
            // calculateSubtotalsPerVatDefinition.
            if (productorderitem.getVatamount() != null) {
                sum = sum.add(createBigDecimal(productorderitem.getVatamount()));
            }
        }
        // Rounded once after summing, so 0.125 + 0.125 gives 0.25, not 0.13 + 0.13 = 0.26.
        return sum.setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
