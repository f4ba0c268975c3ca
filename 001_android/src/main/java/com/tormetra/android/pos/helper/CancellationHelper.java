/*
 * Derives a cancelling position from an order position by copying it and scaling the amounts.
 */
package com.tormetra.android.pos.helper;

import com.tormetra.base.pojo.Productorderitem;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Builds the cancelling position (Storno) of an order position.
 */
public class CancellationHelper {

    /**
     * A copy of the position that cancels the given quantity of it: negative quantity, the same
     * unit price, and the matching share of total and VAT negated (in cents). It points back to
     * the original through the cancellation origin id.
     */
    public Productorderitem createCancelOrderitem(Productorderitem productorderitem, double quantity, Long cashdesk_id, Productorderitem.CancellationOrigin cancellationOrigin) {
        Productorderitem cancelOrderitem = new ProductorderHelper().copyProductorderitem(productorderitem);
        // The fraction of the original being cancelled; for example, 1 of 3 pieces gives 0.333.
        double share = quantity / productorderitem.getQuantity();
        cancelOrderitem.setCashdesk_id(cashdesk_id);
        cancelOrderitem.setQuantity(-quantity);
        cancelOrderitem.setTotal(negatedShare(productorderitem.getTotal(), share));
        cancelOrderitem.setVatamount(negatedShare(productorderitem.getVatamount(), share));
        cancelOrderitem.setIs_canceled(false);
        cancelOrderitem.setIs_cancelingitem(true);
        cancelOrderitem.setCancellationOrigin(cancellationOrigin.getId());
        return cancelOrderitem;
    }

    private static Double negatedShare(Double value, double share) {
        // Rounds half up to 2 places after negating. For example, total 10.00 with share 1/3 gives
        // -3.333, which becomes -3.33, and VAT 1.92 with the same share gives -0.64. A null amount
        // stays null.
        return value == null ? null : BigDecimal.valueOf(-value * share).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
