/*
 * Tests the order arithmetic of ProductorderHelper on orders built in memory, without a database.
 * It covers turning a basket item into an order position, applying offers, building zero receipts,
 * cancelling an aborted receipt, and splitting or capping discount positions against the taxable
 * positions. The factories at the end set only the fields each check reads. order wraps its items
 * in a mutable ArrayList because several helper methods append new positions.
 */
package com.tormetra.android.pos.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.tormetra.android.pos.pojo.BasketItem;
import com.tormetra.android.pos.scale.WeighingResult;
import com.tormetra.base.pojo.Offer;
import com.tormetra.base.pojo.Offergroup;
import com.tormetra.base.pojo.Offeritem;
import com.tormetra.base.pojo.Packingunit;
import com.tormetra.base.pojo.Price;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.Productorderitem;
import com.tormetra.base.pojo.system.Businesscasetype;
import com.tormetra.base.pojo.system.Transactiontype;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The order arithmetic of selling and paying: positions from the basket, offers, zero receipt, cancellations, full discounts. */
@RunWith(RobolectricTestRunner.class) // WiLog writes to the Android log
public class ProductorderHelperTest {

    /**
     * JUnit creates a new test object for every test method, so each test gets its own helper.
     */
    private final ProductorderHelper helper = new ProductorderHelper();

    @Test
    public void basketItemBecomesOrderPosition() {
        BasketItem basketItem = new BasketItem();
        basketItem.setCashdeskId(7L);
        basketItem.setPackingunitId(4711);
        basketItem.setQuantity(0.5);
        basketItem.setPrice(12.90);
        // The manual price becomes specialprice while price keeps the list price of 12.90.
        basketItem.setManualPrice(11.00);
        basketItem.setBasketItemLabel("Käse");
        basketItem.setReceiptItemLabel("Bergkäse");
        // The inventory packing unit 300 is copied to inventoryPackingunit_id, apart from
        // packingunit_id 4711.
        basketItem.setInventoryPackingunit(packingunit(300));
        // Weight and unit price of the weighing result are copied into their own fields; the
        // position's unit price stays null.
        WeighingResult weighingResult = new WeighingResult();
        weighingResult.setWeight(0.5);
        weighingResult.setUnitPrice(22.00);
        weighingResult.setPrice(11.00);
        basketItem.setWeighingResult(weighingResult);

        Productorderitem item = helper.createProductorderitemFromBasketItem(basketItem);

        assertEquals(4711, item.getPackingunit_id());
        assertEquals(7L, (long) item.getCashdesk_id());
        assertEquals(12.90, item.getPrice(), 0);
        assertEquals(11.00, item.getSpecialprice(), 0);
        assertEquals("Käse", item.getProductname());
        assertEquals("Bergkäse", item.getReceipttext());
        assertEquals(300, item.getInventoryPackingunit_id());
        assertEquals(0.5, item.getWeighingWeight(), 0);
        assertEquals(22.00, item.getWeighingUnitprice(), 0);
        assertNull(item.getUnitprice());
    }

    @Test
    public void offersOfTypeOneSetTheUnitPriceOnMatchingPositions() {
        // Three positions show which ones an offer may touch: an open one and a cancelled one of
        // unit 300, plus one of unit 301 that already carries offer 5.
        Productorderitem matching = position(300, 2.49);
        Productorderitem cancelled = position(300, 2.49);
        cancelled.setIs_canceled(true);
        Productorderitem other = position(301, 1.99);
        other.setOffer_id(5L);

        // Offer 9 is of type 1 and offer 10 of type 2, both on unit 300. Only the open position of
        // unit 300 takes offer 9's price of 1.99. The cancelled one keeps 2.49 and no offer, and
        // the unit-301 position keeps its price but loses offer 5.
        helper.setOffersForOrder(Arrays.asList(offer(9, 1, 300, 1.99), offer(10, 2, 300, 0.50)), Arrays.asList(matching, cancelled, other));

        assertEquals(1.99, matching.getUnitprice(), 0);
        assertEquals(9L, (long) matching.getOffer_id());
        assertEquals(2.49, cancelled.getUnitprice(), 0);
        assertNull(cancelled.getOffer_id());
        assertEquals(1.99, other.getUnitprice(), 0);
        assertNull(other.getOffer_id());
    }

    @Test
    public void zeroReceiptWithAndWithoutPosition() {
        // The second argument becomes the order type; true adds one "Nullbeleg" position, and a
        // payment of type 1 with total 0 is always created.
        Productorder order = helper.createZeroProductorder(1L, 2L, 3L, true);
        assertEquals(0d, order.getTotal(), 0);
        assertEquals(2L, (long) order.getProductordertype_id());
        assertEquals(Transactiontype.BELEG.getId(), (long) order.getTransactiontype_id());
        assertEquals("Nullbeleg", order.getOrderItems().get(0).getReceipttext());
        assertEquals(1L, (long) order.getOrderitemcount());
        assertEquals(1, order.getProductorderpayments().get(0).getPaymenttype_id());
        assertEquals(0d, order.getProductorderpayments().get(0).getTotal(), 0);

        // With false there is no position and the item count is 0.
        Productorder withoutPosition = helper.createZeroProductorder(1L, 2L, 3L, false);
        assertTrue(withoutPosition.getOrderItems().isEmpty());
        assertEquals(0L, (long) withoutPosition.getOrderitemcount());
    }

    @Test
    public void receiptAbortionCancelsEachOpenPositionOnce() {
        Productorderitem open = taxable(1, 19d, 5.00);
        open.setQuantity(2d);
        // The already cancelled position and its cancelling item form a balanced pair that must
        // not be cancelled again.
        Productorderitem alreadyCancelled = taxable(2, 7d, 3.00);
        alreadyCancelled.setIs_canceled(true);
        Productorderitem itsCancellation = taxable(2, 7d, -3.00);
        itsCancellation.setIs_cancelingitem(true);
        Productorder order = order(open, alreadyCancelled, itsCancellation);
        // Without the receipt-abortion flag the helper refuses with IllegalArgumentException and
        // changes nothing.
        assertThrows(IllegalArgumentException.class, () -> helper.basketLineCancellationForEntireOrder(order));

        order.setReceiptAbortion(true);
        helper.basketLineCancellationForEntireOrder(order);

        // Exactly one position is appended at index 3: the cancellation of the open position, with
        // quantity -2 and total -5.00.
        assertEquals(4, order.getOrderItems().size());
        Productorderitem cancellation = order.getOrderItems().get(3);
        assertTrue(open.is_canceled());
        assertTrue(cancellation.isIs_cancelingitem());
        assertEquals(-2d, cancellation.getQuantity(), 0);
        assertEquals(-5.00, cancellation.getTotal(), 0);
    }

    @Test
    public void fullDiscountIsSplitPerVatRate() throws Exception {
        Productorderitem standard = taxable(1, 19d, 20.00);
        standard.setVatamount(3.19);
        Productorderitem reduced = taxable(2, 7d, 10.00);
        reduced.setVatamount(0.65);
        // Taxable totals are 20.00 at 19 % and 10.00 at 7 %, so the -10.00 discount splits 2:1.
        // That gives -6.67 and -3.33, which sum to exactly -10.00.
        Productorder order = order(standard, reduced, discount(-10.00));

        assertTrue(helper.distributeFullDiscountItems(order));

        List<Productorderitem> items = order.getOrderItems();
        // The original discount position is replaced by the two shares, leaving two taxable
        // positions plus two shares.
        assertEquals(4, items.size());
        Productorderitem share19 = items.get(2);
        Productorderitem share7 = items.get(3);
        assertEquals(-6.67, share19.getTotal(), 0);
        assertEquals(-3.33, share7.getTotal(), 0);
        assertEquals(-10.00, share19.getTotal() + share7.getTotal(), 1e-9);
        // Each share's VAT is taken out of its gross amount: -6.67 * 19 / 119 = -1.065 rounds to
        // -1.06, and -3.33 * 7 / 107 = -0.218 rounds to -0.22.
        assertEquals(-1.06, share19.getVatamount(), 0);
        assertEquals(-0.22, share7.getVatamount(), 0);
        // 11 is the vatvalue_id the taxable factory gives ustid 1, showing that the share takes
        // over the rate's id.
        assertEquals(11L, (long) share19.getVatvalue_id());
        assertEquals("Rabatt (19,0 % USt)", share19.getReceipttext());
        assertEquals("Rabatt (7,0 % USt)", share7.getReceipttext());
        // The order VAT is 3.19 + 0.65 - 1.06 - 0.22 = 2.56.
        assertEquals(2.56, order.getVatamount(), 1e-9);
        // An order without a discount position gives false.
        assertFalse(helper.distributeFullDiscountItems(order(standard)));
    }

    @Test
    public void fullDiscountCheckResultCodes() {
        // A -4.00 discount on 10.00 of sales fits, so the result is OK.
        assertEquals(ProductorderHelper.FULL_DISCOUNT_OK, helper.checkFullDiscountItems(order(taxable(1, 19d, 10.00), discount(-4.00))));

        Productorderitem first = discount(-4.00);
        Productorderitem second = discount(-8.00);
        Productorderitem third = discount(-3.00);
        // The discounts -4, -8 and -3 exceed the 10.00 of sales. The first stays, the second is
        // capped at -6 so the sum reaches -10, and the third is cancelled with a +3.00 counter
        // position appended at index 4.
        Productorder tooMuch = order(taxable(1, 19d, 10.00), first, second, third);
        assertEquals(ProductorderHelper.FULL_DISCOUNT_CHANGED, helper.checkFullDiscountItems(tooMuch));
        assertEquals(-4.00, first.getTotal(), 0);
        assertEquals(-6.00, second.getTotal(), 0);
        assertTrue(third.is_canceled());
        assertEquals(3.00, tooMuch.getOrderItems().get(4).getTotal(), 0);

        // With no taxable position at all, the discount is cancelled and its counter position
        // brings the list to two.
        Productorder onlyDiscount = order(discount(-4.00));
        assertEquals(ProductorderHelper.FULL_DISCOUNT_CANCELED, helper.checkFullDiscountItems(onlyDiscount));
        assertEquals(2, onlyDiscount.getOrderItems().size());

        // This position has no ustid or VAT rate, which the check reports as ERROR.
        Productorderitem withoutVat = position(300, 5.00);
        withoutVat.setTotal(5.00);
        assertEquals(ProductorderHelper.FULL_DISCOUNT_ERROR, helper.checkFullDiscountItems(order(withoutVat, discount(-1.00))));
    }

    private static Packingunit packingunit(long id) {
        Packingunit packingunit = new Packingunit();
        packingunit.setId(id);
        return packingunit;
    }

    private static Productorderitem position(long inventoryPackingunitId, double unitprice) {
        Productorderitem item = new Productorderitem();
        item.setInventoryPackingunit(packingunit(inventoryPackingunitId));
        item.setQuantity(1d);
        item.setUnitprice(unitprice);
        return item;
    }

    /**
     * vatvalue_id is 10 plus ustid, so a share's id reveals which rate it was split from.
     */
    private static Productorderitem taxable(int ustid, double vatvalue, double total) {
        Productorderitem item = new Productorderitem();
        item.setQuantity(1d);
        item.setTotal(total);
        item.setUstid(ustid);
        item.setVatvalue(vatvalue);
        item.setVatvalue_id(10L + ustid);
        return item;
    }

    /**
     * The business case type RABATT marks the position as a discount, with unit price and total
     * both set to the negative amount.
     */
    private static Productorderitem discount(double total) {
        Productorderitem item = new Productorderitem();
        item.setBusinesscasetype_id(Businesscasetype.RABATT.getId());
        item.setQuantity(1d);
        item.setUnitprice(total);
        item.setTotal(total);
        return item;
    }

    private static Offer offer(long id, long offertypeId, long packingunitId, double unitprice) {
        Offeritem offeritem = new Offeritem();
        offeritem.setPackingunit_id(packingunitId);
        offeritem.setQuantity(1);
        Offergroup offergroup = new Offergroup();
        offergroup.setOfferitems(Collections.singletonList(offeritem));
        Price price = new Price();
        price.setUnitprice(unitprice);
        Offer offer = new Offer();
        offer.setId(id);
        offer.setOffertype_id(offertypeId);
        offer.setPrice(price);
        offer.setOffergroups(Collections.singletonList(offergroup));
        return offer;
    }

    private static Productorder order(Productorderitem... items) {
        Productorder order = new Productorder();
        order.setCashdesk_id(1L);
        order.setOrderItems(new ArrayList<>(Arrays.asList(items)));
        return order;
    }
}
