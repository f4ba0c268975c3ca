/*
 * Builds and reworks point-of-sale orders and their line items. It turns basket entries into order
 * items, copies orders and items, builds zero-total receipts and applies type-1 offer prices. It
 * cancels lines by appending counter-items made by the cancellation helper. Discount items without
 * a VAT rate are handled in two steps. checkFullDiscountItems cancels them, or cuts them, when
 * their sum would go beyond the taxable subtotal, and distributeFullDiscountItems replaces each
 * one with per-VAT-rate discount items, using the calculator's subtotals and distribution. Both
 * steps change the item list of the order passed in, and distribution also rebuilds that list in a
 * new order.
 */
package com.tormetra.android.pos.helper;

import com.tormetra.android.common.util.DatetimeUtils;
import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.pojo.BasketItem;
import com.tormetra.base.poji.OrderItem;
import com.tormetra.base.pojo.Offer;
import com.tormetra.base.pojo.Offergroup;
import com.tormetra.base.pojo.Offeritem;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.ProductorderPaymenttype;
import com.tormetra.base.pojo.Productorderitem;
import com.tormetra.base.pojo.system.Businesscasetype;
import com.tormetra.base.pojo.system.Transactiontype;
import com.tormetra.pos.calc.PosCalculationException;
import com.tormetra.pos.calc.PosCalculator;
import com.tormetra.pos.calc.pojo.DistributedAmountPerVatDefinition;
import com.tormetra.pos.calc.pojo.SubtotalsPerVatDefinition;
import com.tormetra.pos.calc.pojo.VatDefinition;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ProductorderHelper {

    /**
     * Result codes of checkFullDiscountItems: ERROR when the subtotal calculation throws, OK when
     * nothing was changed, CHANGED when discount amounts were reduced, CANCELED when every active
     * full-discount item was cancelled.
     */
    public static final int FULL_DISCOUNT_ERROR = -1;
    public static final int FULL_DISCOUNT_OK = 0;
    public static final int FULL_DISCOUNT_CHANGED = 1;
    public static final int FULL_DISCOUNT_CANCELED = 2;

    private final static String LOGTAG = ProductorderHelper.class.getName();
    /**
     * Calculator used for per-VAT subtotals, for splitting discount amounts across VAT
     * definitions, for VAT sums and for creating BigDecimals.
     */
    private final PosCalculator posCalculator = new PosCalculator();
    /**
     * Builds the counter-items that createBasketLineCancellation appends to an item list.
     */
    private CancellationHelper cancellationHelper;

    /**
     * Formats VAT percentages for the receipt texts of distributed discount items, with one
     * decimal and a percent sign, e.g. 19.0 as "19,0 %".
     */
    private final DecimalFormat percentageFormatter = new DecimalFormat("#0.0 '%'", new DecimalFormatSymbols(Locale.GERMANY));

    public ProductorderHelper() {
        // Swaps in the symbols of the German language locale; with either locale the decimal
        // separator is a comma.
        percentageFormatter.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.GERMAN));
        cancellationHelper = new CancellationHelper();

    }

    /**
     * Maps a basket entry onto a new order item field by field. The manual price becomes the
     * special price, and the two basket labels become the product name and the receipt text. No
     * unit price, total or VAT fields are set here.
     */
    public Productorderitem createProductorderitemFromBasketItem(BasketItem basketItem) {
        Productorderitem productorderitem = new Productorderitem();
        productorderitem.setCashdesk_id(basketItem.getCashdeskId());
        productorderitem.setQuantity(basketItem.getQuantity());
        productorderitem.setPackingunit_id(basketItem.getPackingunitId()); //Artikel
        productorderitem.setPrice(basketItem.getPrice());
        productorderitem.setSpecialprice(basketItem.getManualPrice());
        productorderitem.setPiececountforweighing(basketItem.getPieceCountForWeighing());
        productorderitem.setProductname(basketItem.getBasketItemLabel());
        
        productorderitem.setVoucherid(basketItem.getVoucherid());
        productorderitem.setVouchercode(basketItem.getVouchercode());
        productorderitem.setVoucherOrigin(basketItem.getVoucherOrigin());
        productorderitem.setBelongsToVoucher(basketItem.isBelongsToVoucher());
        productorderitem.setCalculationPackingunit(basketItem.getCalculationPackingunit());
        productorderitem.setInventoryPackingunit(basketItem.getInventoryPackingunit());
        productorderitem.setTare(basketItem.getTare());

        //Geschäftsfallart (optional)
        productorderitem.setBusinesscasetype_id(basketItem.getBusinessCaseTypeId());

        //Agentur-/Auftraggebernr. (optional)
        productorderitem.setAgency_customer_id(basketItem.getAgencyCustomerId());

        productorderitem.setReceipttext(basketItem.getReceiptItemLabel());
        productorderitem.setGtin(basketItem.getGtin());
        productorderitem.setQuantityfactor(basketItem.getQuantityFactor());
        productorderitem.setUnitabbreviation(basketItem.getUnitAbbr());

        productorderitem.setRoundingItem(basketItem.isRoundingItem());
        
        // Weighing unit price, weight and price are copied only when the basket entry carries a
        // weighing result; otherwise they stay unset.
        if (basketItem.getWeighingResult() != null) {
            productorderitem.setWeighingUnitprice(basketItem.getWeighingResult().getUnitPrice());
            productorderitem.setWeighingWeight(basketItem.getWeighingResult().getWeight());
            productorderitem.setWeighingPrice(basketItem.getWeighingResult().getPrice());
        }
        productorderitem.setSelfpicker_id(basketItem.getSelfPickerId());
        return productorderitem;
    }

    /**
     * Setzt passende Angebote (Angebotsart 1) auf die Positionen.
     *
     * @param offers
     * @param productorderitems
     */
    public void setOffersForOrder(List<Offer> offers, List<Productorderitem> productorderitems) {
        // Clears the offer reference of each item with a non-negative quantity, so offers are
        // matched again from scratch; items with a negative quantity keep their offer id.
        for (Productorderitem productorderitem : productorderitems) {
            if (productorderitem.getQuantity() >= 0) {
                productorderitem.setOffer_id(null); //reset
            }
        }
        for (Offer offer : offers) {
            List<Offergroup> offergroups = offer.getOffergroups(); //assert: immer vorhanden
            if (offer.getOffertype_id() == 1l) { //andere Angebotsarten werden nicht unterstützt
                for (Offergroup offergroup : offergroups) {
                    List<Offeritem> offeritems = offergroup.getOfferitems();
                    for (Offeritem offeritem : offeritems) {
                        // Every matching item is updated for each buy-side offer item, so when
                        // several offers cover the same inventory packing unit, the last matching
                        // offer in the list wins.
                        for (Productorderitem productorderitem : productorderitems) {
                            // Cancelled items, cancelling counter-items and voucher items never
                            // receive an offer price.
                            if (productorderitem.is_canceled() || productorderitem.isIs_cancelingitem() || productorderitem.isBelongsToVoucher()) {
                                continue;
                            }
                            // Offer items with a negative quantity are never matched.
                            if (offeritem.getQuantity() >= 0) { //kaufen
                                // Matching uses the item's inventory packing unit id, not its
                                // packing unit id; on a match the item's unit price is replaced by
                                // the offer price's unit price.
                                if (offeritem.getPackingunit_id() == productorderitem.getInventoryPackingunit_id()) {
                                    productorderitem.setUnitprice(offer.getPrice().getUnitprice());
                                    productorderitem.setOffer_id(offer.getId()); //welches Angebot wurde verwendet?
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    
    /**
     * Copies location, delivery date, order type, given amount and total, and adds a copy of each
     * item made by copyProductorderitem; payments, cashdesk and other order fields stay unset on
     * the copy.
     */
    public Productorder copyOrder(Productorder productorder) {
        Productorder productorderCopy = new Productorder();
        productorderCopy.setLocation_id(productorder.getLocation_id());
        productorderCopy.setDeliverydate(productorder.getDeliverydate());
        productorderCopy.setProductordertype_id(productorder.getProductordertype_id());
        productorderCopy.setGiven(productorder.getGiven());
        productorderCopy.setTotal(productorder.getTotal());

        List<Productorderitem> copiedProductorderitems = new ArrayList<>();
        for (Productorderitem productorderitem : productorder.getOrderItems()) {
            Productorderitem productorderitemCopy = copyProductorderitem(productorderitem);
            copiedProductorderitems.add(productorderitemCopy);
        }
        productorderCopy.setOrderItems(copiedProductorderitems);
        return productorderCopy;
    }

    /**
     * Kopiert einen Produktorderitem; die ID des Originals wird als Stornoursprung übernommen.
     *
     * @param productorderitem
     * @return die Kopie
     */
    public Productorderitem copyProductorderitem(Productorderitem productorderitem) {
        // The copy gets no id, total or product name here; the source's id goes into
        // cancellationOriginItemId, so a copy can serve as the base of a cancellation or a
        // replacement item.
        Productorderitem productorderitemCopy = new Productorderitem();
        productorderitemCopy.setCashdesk_id(productorderitem.getCashdesk_id());
        productorderitemCopy.setQuantity(productorderitem.getQuantity());
        productorderitemCopy.setPrice(productorderitem.getPrice());
        productorderitemCopy.setUnitprice(productorderitem.getUnitprice());
        productorderitemCopy.setSpecialprice(productorderitem.getSpecialprice());
        productorderitemCopy.setPackingunit_id(productorderitem.getPackingunit_id());
        
        productorderitemCopy.setOffer_id(productorderitem.getOffer_id());
        productorderitemCopy.setSellingrule_id(productorderitem.getSellingrule_id());
        productorderitemCopy.setDiscountvalue(productorderitem.getDiscountvalue());
        productorderitemCopy.setDiscount_id(productorderitem.getDiscount_id());
        productorderitemCopy.setVatamount(productorderitem.getVatamount());
        productorderitemCopy.setVatvalue_id(productorderitem.getVatvalue_id());
        productorderitemCopy.setVatvalue(productorderitem.getVatvalue());
        
        //Geschäftsfallart (optional)
        productorderitemCopy.setBusinesscasetype_id(productorderitem.getBusinesscasetype_id());
        
        //Agentur-/Auftraggebernr. (optional)
        productorderitemCopy.setAgency_customer_id(productorderitem.getAgency_customer_id());
        
        productorderitemCopy.setReceipttext(productorderitem.getReceipttext());
        productorderitemCopy.setIs_canceled(productorderitem.isIs_canceled());
        productorderitemCopy.setIs_cancelingitem(productorderitem.isIs_cancelingitem());

        productorderitemCopy.setTare(productorderitem.getTare());
        
        productorderitemCopy.setInventoryPackingunit(productorderitem.getInventoryPackingunit());
        productorderitemCopy.setInventoryPackingunit_id(productorderitem.getInventoryPackingunit_id());
        productorderitemCopy.setCalculationPackingunit(productorderitem.getCalculationPackingunit());
        productorderitemCopy.setCalculationPackingunit_id(productorderitem.getCalculationPackingunit_id());
        productorderitemCopy.setUstid(productorderitem.getUstid());
        productorderitemCopy.setPiececountforweighing(productorderitem.getPiececountforweighing());

        //Rundung nur übernehmen, wenn am Original gesetzt
        if (productorderitem.getRoundingvalue() != null) {
            productorderitemCopy.setRoundingvalue(productorderitem.getRoundingvalue());
            productorderitemCopy.setRoundingfactor(productorderitem.getRoundingfactor());
            productorderitemCopy.setRoundingmode_id(productorderitem.getRoundingmode_id());
        }

        productorderitemCopy.setCancellationOriginItemId(productorderitem.getId()); //Verweis auf die ursprüngliche Position
        
        productorderitemCopy.setVoucherid(productorderitem.getVoucherid());
        productorderitemCopy.setVouchercode(productorderitem.getVouchercode());
        productorderitemCopy.setVoucherOrigin(productorderitem.getVoucherOrigin());
        productorderitemCopy.setBelongsToVoucher(productorderitem.isBelongsToVoucher());
        productorderitemCopy.setSelfpicker_id(productorderitem.getSelfpicker_id());
        return productorderitemCopy;
    }



    /**
     * Builds a zero receipt: order type 2, calculation version 3, start time now in UTC
     * milliseconds, total and VAT 0, one payment of type 1 with total and given 0, and transaction
     * type BELEG. With withProductorderitem it adds one "Nullbeleg" item with quantity 1 and all
     * amounts and VAT ids 0, and sets the item count to 1. Without it, no item list is set and the
     * count is 0.
     */
    public Productorder createZeroProductorder(Long cashdesk_id, Long person_id, Long location_id, boolean withProductorderitem) {
        Productorder productorder = new Productorder();
        productorder.setCashdesk_id(cashdesk_id);
        productorder.setCreator_person_id(person_id);
        productorder.setLocation_id(location_id);

        productorder.setProductordertype_id(2L);

        productorder.setOrderbegin(DatetimeUtils.currentTimeMillisUTC());
        productorder.setTotal(0d); //Nullbeleg schreiben
        productorder.setVatamount(0d);
        productorder.setCalcversion(3);

        if (withProductorderitem) {
            Productorderitem productorderitem = new Productorderitem();
            productorderitem.setReceipttext("Nullbeleg");
            productorderitem.setPrice(0d);
            productorderitem.setUnitprice(0d);
            productorderitem.setQuantity(1d);
            productorderitem.setVatvalue_id(0l);
            productorderitem.setVatamount(0d);
            productorderitem.setVatvalue(0d);
            productorderitem.setUstid(0);
            List<Productorderitem> orderItems = new ArrayList<>();
            orderItems.add(productorderitem);
            productorder.setOrderItems(orderItems);

            productorder.setOrderitemcount(1l);
        } else {
            productorder.setOrderitemcount(0l);
        }

        //eine Zahlungsart mit Nullbetrag
        ProductorderPaymenttype productorderPaymenttype = new ProductorderPaymenttype();
        productorderPaymenttype.setPaymenttype_id(1l);
        productorderPaymenttype.setTotal(0d); //Nullbeleg schreiben
        productorderPaymenttype.setGiven(0d);

        List<ProductorderPaymenttype> productorderPaymenttypes = new ArrayList<>();
        productorderPaymenttypes.add(productorderPaymenttype);
        productorder.setProductorderpayments(productorderPaymenttypes);
        productorder.setPaymentitemcount(1l);
        productorder.setTransactiontype_id(Transactiontype.BELEG.getId());

        return productorder;
    }

    /**
     * Returns true at the first item whose business case type equals the given id. A null order, a
     * null item list or a null type on an item counts as no match. It reads getOrderitemList, not
     * getOrderItems as the other methods here do.
     */
    public boolean hasItemsWithBusinesscasetypeId(Productorder productorder, long businesscasetypeId) {
        List<Productorderitem> orderitemList = productorder != null ? productorder.getOrderitemList() : null;
        if(orderitemList != null){
            for(Productorderitem productorderitem : orderitemList){
                Long businesscasetype_id = productorderitem.getBusinesscasetype_id();
                // The Long is unboxed for the comparison, so the null check must come first.
                if(businesscasetype_id != null && businesscasetype_id == businesscasetypeId){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the index of the first order item that reports the given packing unit as already in
     * the basket and whose product name matches, or -1 when none does. E.g. for items [A, B],
     * where only B reports the unit and B has a null name, the result is 1.
     */
    public int getBasketPositionFromItem(List<Productorderitem> orderItems, Productorderitem productorderitem) {
        long productorderitemPackingunitId = productorderitem.getPackingunit_id();

        int i = 0;
        for (OrderItem orderItem : orderItems) {
            if (orderItem.isAlreadyInBasket(productorderitemPackingunitId)) {
                // A null name on the listed item matches any name; a null name on the given item
                // matches only listed items whose name is null too.
                if (orderItem.getProductname() == null || orderItem.getProductname().equals(productorderitem.getProductname())) {
                    return i; //Artikel wurde bereits erfasst
                }
            }
            i++;
        }
        return -1;
    }

    /**
     * Storniert alle noch nicht stornierten Positionen eines Belegabbruchs.
     *
     * @throws IllegalArgumentException wenn der Produktorder kein Belegabbruch ist
     */
    public void basketLineCancellationForEntireOrder(Productorder productorder) throws IllegalArgumentException {

        // A null order and an order that is not a receipt abortion are both rejected with the same
        // exception.
        if(productorder == null || !productorder.isReceiptAbortion()) {
            throw new IllegalArgumentException("productorder is not a receipt abortion");
        }

        List<Productorderitem> productorderItems = productorder.getOrderItems();
        // Candidates are gathered first because createBasketLineCancellation appends counter-items
        // to productorderItems, which would otherwise grow while it is being iterated. Gathering
        // first also keeps the new counter-items from being cancelled again.
        List<Productorderitem> cancelableItems = new ArrayList<>();
        for (Productorderitem productorderitem : productorderItems) {
            //Ein Storno wird angehangen. Wir wollen aber nicht die Storni und auch nicht
            //das bereits stornierte Original noch einmal stornieren
            if(productorderitem.is_canceled() || productorderitem.isIs_cancelingitem()) {
                continue;
            }
            cancelableItems.add(productorderitem);
        }

        // When no item can be cancelled, the order is left untouched.
        if(!cancelableItems.isEmpty()) {
            for (Productorderitem productorderitem : cancelableItems) {
                createBasketLineCancellation(productorderitem, productorderItems);
            }
            productorder.setOrderItems(productorderItems);
        }

    }

    /**
     * Mögliche Ergebnisse:
     *  FULL_DISCOUNT_CANCELED: alle Vollrabattpositionen wurden storniert
     *  FULL_DISCOUNT_OK: keine Aktion notwendig
     *  FULL_DISCOUNT_CHANGED: Vollrabattpositionen wurden dem zu zahlenden Betrag entsprechend geändert
     *  FULL_DISCOUNT_ERROR: Fehler bei der Berechnung
     *
     */
    public int checkFullDiscountItems(Productorder productorder) {

        // A null order, or one without items, needs no action and yields OK.
        if(productorder == null) {
            return FULL_DISCOUNT_OK;
        }

        List<Productorderitem> productorderItems = productorder.getOrderItems();
        if(productorderItems != null && !productorderItems.isEmpty()) {

            //Sammeln der Vollrabattpositionen, der übrigen Positionen
            //sowie der Gesamtsumme der Vollrabattpositionen
            List<Productorderitem> fullDiscountItems = new ArrayList<>();
            List<Productorderitem> taxableItems = new ArrayList<>();
            BigDecimal fullDiscountItemAmountsSum = toBigDecimal(0d);
            // Cancelled full-discount items and their counter-items go into neither list. Every
            // non-discount item, cancelled or not, goes to taxableItems for the subtotal.
            for (Productorderitem productorderitem : productorderItems) {

                if(isFullDiscountItem(productorderitem)) {
                    if(!productorderitem.isIs_canceled() && !productorderitem.isIs_cancelingitem()) {
                        fullDiscountItems.add(productorderitem);
                        // Each amount is rounded to cents before adding, e.g. discount totals
                        // -4.00 and -8.00 sum to -12.00.
                        fullDiscountItemAmountsSum = fullDiscountItemAmountsSum.add(toBigDecimal(productorderitem.getTotal()));
                    }
                } else {
                    taxableItems.add(productorderitem);
                }
            }

            if(!fullDiscountItems.isEmpty()) { //Vollrabattpositionen müssen vorhanden sein

                // With only full-discount items left there is nothing to discount, so all of them
                // are cancelled.
                if(taxableItems.isEmpty()) {
                    //Vollrabattpositionen aber keine übrigen Positionen
                    for (Productorderitem productorderitem : fullDiscountItems) {
                        createBasketLineCancellation(productorderitem, productorderItems);
                    }
                    return FULL_DISCOUNT_CANCELED;
                } else {
                    //Berechnung des zu zahlenden Betrages ohne Vollrabattpositionen:
                    double subtotal;
                    try {
                        SubtotalsPerVatDefinition subtotalsPerVat = posCalculator.calculateSubtotalsPerVatDefinition(taxableItems);
                        subtotal = subtotalsPerVat.getTotal();
                    } catch (PosCalculationException e) {
                        // A calculation failure is logged and reported as ERROR before any item
                        // has been changed.
                        WiLog.e(LOGTAG, "checkFullDiscountItems", e, true);
                        return FULL_DISCOUNT_ERROR;
                    }

                    // A zero or negative payable amount leaves no room for any discount, so every
                    // active full-discount item is cancelled.
                    if(subtotal <= 0) {
                        for (Productorderitem productorderitem : fullDiscountItems) {
                            createBasketLineCancellation(productorderitem, productorderItems);
                        }
                        return FULL_DISCOUNT_CANCELED;
                    } else {
                        //ist die Summe der Rabattpositionen größer, als der zu zahlende Betrag:
                        //dann wird der Rabattpositionsbetrag verringert
                        double fullDiscountItemsTotalValue = toBigDecimal(subtotal).add(fullDiscountItemAmountsSum).doubleValue();
                        if(fullDiscountItemsTotalValue < 0) {
                            changeFullDiscountItems(subtotal, fullDiscountItems, productorderItems);
                            return FULL_DISCOUNT_CHANGED;
                        } else {
                            //ansonsten keine Änderung, da alle Rabattpositionen ihren Buchungswert voll verrechnen können
                            return FULL_DISCOUNT_OK;
                        }
                    }

                }
            }
        }
        return FULL_DISCOUNT_OK;
    }

    /**
     * Uses up the payable amount, held as a negative remainder, with the discount items in list
     * order. Smaller discounts keep their amount and shrink the remainder; the first one that
     * reaches or goes beyond the remainder is cut to exactly the remainder; every later one is
     * cancelled. Trace: subtotal 10.00 with discounts -4.00, -8.00 and -3.00 starts at -10, goes
     * to -6 after the first, the second becomes -6.00 with a remainder of 0, and the third is
     * cancelled.
     */
    private void changeFullDiscountItems(double subtotal, List<Productorderitem> fullDiscountItems, List<Productorderitem> productorderItems) {
        double overpaymentValue = (-subtotal);

        //Durchlaufen der Rabattpositionen und Verrechnen des Differenzbetrages
        for (Productorderitem fullDiscountItem : fullDiscountItems) {

            // Exact comparison holds because the remainder becomes zero only through the
            // assignment at the end of the loop; the subtraction branch runs only when total is
            // greater, so it leaves the remainder negative.
            if(overpaymentValue == 0) {
                //wurde die Differenz bereits verrechnet, werden alle folgenden Rabattpositionen
                //storniert:
                createBasketLineCancellation(fullDiscountItem, productorderItems);
                continue;
            }

            double total = fullDiscountItem.getTotal();

            // The discount is larger in magnitude than the remainder, so it is rewritten as a
            // single unit priced at exactly the remainder, and its special price is cleared.
            if(total < overpaymentValue) {
                fullDiscountItem.setTotal(overpaymentValue);
                fullDiscountItem.setUnitprice(overpaymentValue);
                fullDiscountItem.setPrice(overpaymentValue);
                fullDiscountItem.setQuantity(1.0);
                fullDiscountItem.setSpecialprice(null);
            } else if(total > overpaymentValue) {
                overpaymentValue -= total;
                continue;
            }

            // Reached after a cut or when the amounts are exactly equal; every discount item after
            // this one is cancelled.
            overpaymentValue = 0;
        }
    }

    /**
     * Cancels any item, not only discounts. It builds a counter-item for the item's full quantity
     * and cashdesk with origin basket-line cancellation, and marks the original as cancelled with
     * the same origin. It appends the counter-item to the given list, so that list must be
     * modifiable.
     */
    public void createBasketLineCancellation(Productorderitem fullDiscountItem, List<Productorderitem> productorderItems) {
        Productorderitem cancelOrderItem = cancellationHelper.createCancelOrderitem(fullDiscountItem, fullDiscountItem.getQuantity(), fullDiscountItem.getCashdesk_id(), Productorderitem.CancellationOrigin.BASKET_LINE_CANCELLATION);
        fullDiscountItem.setIs_canceled(true);
        fullDiscountItem.setCancellationOrigin(Productorderitem.CancellationOrigin.BASKET_LINE_CANCELLATION.getId());
        productorderItems.add(cancelOrderItem);
    }

    /**
     * True for both multipurpose-voucher redemption and purchase; a null type yields false before
     * the Long is unboxed.
     */
    private boolean isMultipurposeVoucherBusinesscasetype(Productorderitem productorderitem) {
        Long businesscasetype_id = productorderitem.getBusinesscasetype_id();
        return (businesscasetype_id != null && (businesscasetype_id == Businesscasetype.MEHRZWECKGUTSCHEINEINLOESUNG.getId()
                || businesscasetype_id == Businesscasetype.MEHRZWECKGUTSCHEINKAUF.getId()));
    }

    /**
     * @param productorder der Produktorder, dessen Positionen verteilt werden
     * @return true, wenn es Rabattpositionen ohne Vat-Info gab und die Verteilung durchgeführt wurde,
     * ansonsten false
     */
    public boolean distributeFullDiscountItems(Productorder productorder) throws PosCalculationException {

        //Voraussetzungen überprüfen
        if(productorder == null) {
            return false;
        }

        List<Productorderitem> productorderItems = productorder.getOrderItems();
        if(productorderItems == null || productorderItems.isEmpty()) {
            return false;
        }

        List<Productorderitem> fullDiscountItems = new ArrayList<>();
        List<Productorderitem> taxableItems = new ArrayList<>();
        List<Productorderitem> multipurposeVoucherItems = new ArrayList<>();
        Map<Integer, Long> vatvalueIdForUstid = new HashMap<>();
        // Sorts each item into exactly one of three lists. Voucher items are checked first, so a
        // voucher item is never treated as a discount.
        for (Productorderitem productorderitem : productorderItems) {

            if(isMultipurposeVoucherBusinesscasetype(productorderitem)) {
                multipurposeVoucherItems.add(productorderitem);
                continue;
            }

            //Rabattartikel ohne Vat-Bezug werden getrennt von den Vat-Artikeln gesammelt
            if(isFullDiscountItem(productorderitem)) {
                fullDiscountItems.add(productorderitem);
            } else {
                //Gleichzeitig ordnen wir die Vat-Ids den Ust-Ids zu,
                //da sie für die verteilten Rabattpositionen benötigt werden:
                Integer ustid = productorderitem.getUstid();
                Long vatvalue_id = productorderitem.getVatvalue_id();
                // The first VAT value id seen for a tax id is kept; later items with the same tax
                // id and a different id don't overwrite it.
                if(ustid != null && vatvalue_id != null && !vatvalueIdForUstid.containsKey(ustid)) {
                    vatvalueIdForUstid.put(ustid, vatvalue_id);
                }

                taxableItems.add(productorderitem);
            }
        }

        if(!fullDiscountItems.isEmpty()) {

            //Liste für Ausgabe wird vorbereitet und alle Artikel außer den Artikeln ohne
            //Vat-Info hinzugefügt
            List<Productorderitem> productorderItemsToReturn = new ArrayList<>(taxableItems);
            productorderItemsToReturn.addAll(multipurposeVoucherItems);

            //wir führen die Verteilung nur durch, wenn es regulär versteuerte Positionen gibt
            if(!taxableItems.isEmpty()) {

                //Warenwertsummen pro Vat ermitteln
                SubtotalsPerVatDefinition subtotalsPerVatDefinition = posCalculator.calculateSubtotalsPerVatDefinition(taxableItems);
                // With all-zero taxable amounts there is no ratio to split by, so each discount is
                // only copied into one discount item, which still carries the original's empty or
                // zero VAT rate.
                if(subtotalsPerVatDefinition.getTotal() == 0) {
                    //zwar gibt es Positionen, aber alle enthalten nur 0-Beträge. Also
                    //folgt keine Verteilung

                    for (Productorderitem fullDiscountItem : fullDiscountItems) {
                        Productorderitem productorderItemToReturn = createDistributedDiscountItem(productorder, fullDiscountItem);
                        productorderItemsToReturn.add(productorderItemToReturn);
                    }
                } else {
                    //Verteilung der Rabattartikel ohne Vat-Info auf die regulären Vats

                    for (Productorderitem fullDiscountItem : fullDiscountItems) {
                        // Each discount becomes one item per VAT definition with a nonzero share.
                        List<Productorderitem> distributedDiscountItems = distributeFullDiscountItem(productorder, fullDiscountItem, subtotalsPerVatDefinition, vatvalueIdForUstid);
                        productorderItemsToReturn.addAll(distributedDiscountItems);
                    }
                }
            } else {
                //wenn es keine regulär versteuerten Artikel gibt, folgt keine Verteilung
                for (Productorderitem fullDiscountItem : fullDiscountItems) {
                    Productorderitem productorderItemToReturn = createDistributedDiscountItem(productorder, fullDiscountItem);
                    productorderItemsToReturn.add(productorderItemToReturn);
                }
            }

            // The order's VAT amount is recomputed by the calculator over the rebuilt item list.
            productorder.setOrderItems(productorderItemsToReturn);
            Double vatamountSum = posCalculator.calculateVatamountSum(productorder);
            productorder.setVatamount(vatamountSum);
            // True whenever full-discount items existed, even when they were only copied and not
            // distributed.
            return true;
        }
        return false;
    }

    /**
     * Splits one discount total across the VAT definitions of the taxable subtotals via the
     * calculator and builds one item per share. The receipt text falls back to "Rabatt" when the
     * original has none. Items follow the iteration order of the map's values.
     */
    private List<Productorderitem> distributeFullDiscountItem(Productorder productorder,
                                                              Productorderitem fullDiscountItem,
                                                              SubtotalsPerVatDefinition subtotalsPerVatDefinition,
                                                              Map<Integer, Long> vatvalueIdForUstid) {
        double originTotalValue = fullDiscountItem.getTotal();
        String fullDiscountItemReceipttext = fullDiscountItem.getReceipttext();
        if(fullDiscountItemReceipttext == null) {
            fullDiscountItemReceipttext = "Rabatt";
        }

        List<Productorderitem> productorderItems = new ArrayList<>();
        Map<?, DistributedAmountPerVatDefinition> verteilungProVat
                = posCalculator.calculateDistributionPerVatDefinition(subtotalsPerVatDefinition, originTotalValue);
        for (DistributedAmountPerVatDefinition distributedAmountPerVatDefinition : verteilungProVat.values()) {

            //Anteile mit Betrag 0 werden nicht ausgewiesen
            if(distributedAmountPerVatDefinition.getAmount() != 0) {
                Productorderitem productorderItemToReturn = createDistributedDiscountItem(productorder, fullDiscountItem, vatvalueIdForUstid, distributedAmountPerVatDefinition, fullDiscountItemReceipttext);
                productorderItems.add(productorderItemToReturn);
            }
        }
        return productorderItems;
    }

    /**
     * Builds one per-VAT share of a discount as a RABATT copy of the original. Quantity is 1 and
     * the unit price equals the share; both are negated for a cancelling item, so quantity times
     * unit price always equals the total. E.g. a share of 5.00 on a cancelling item gives quantity
     * -1, unit price -5.00, and price and total 5.00.
     */
    private Productorderitem createDistributedDiscountItem(Productorder productorder, Productorderitem fullDiscountItem, Map<Integer, Long> vatvalueIdForUstid, DistributedAmountPerVatDefinition distributedAmountPerVatDefinition, String fullDiscountItemReceipttext) {
        VatDefinition vatDefinition = distributedAmountPerVatDefinition.getVatDefinition();
        Integer ustid = vatDefinition.getId();
        Double vatpercentage = vatDefinition.getPercentage();

        //Vat-bezogener Wert des Artikelbetrages (kann positiv oder negativ sein)
        double vatRelatedTotalValue = distributedAmountPerVatDefinition.getAmount();

        //Menge und Einzelpreis werden bei Stornopositionen negiert
        double _quantity = 1;
        double _unitprice = vatRelatedTotalValue;
        if(fullDiscountItem.isIs_cancelingitem()) {
            _quantity *= -1;
            _unitprice *= -1;
        }
        double _price = vatRelatedTotalValue;
        // E.g. "Rabatt (19,0 % USt)" for a share at 19 percent.
        String receipttext = fullDiscountItemReceipttext + " (" + percentageFormatter.format(vatpercentage) + " USt)";

        Productorderitem productorderItemToReturn = copyProductorderitem(fullDiscountItem);
        productorderItemToReturn.setBusinesscasetype_id(Businesscasetype.RABATT.getId());
        productorderItemToReturn.setCashdesk_id(productorder.getCashdesk_id());
        productorderItemToReturn.setQuantity(_quantity);
        productorderItemToReturn.setTotal(vatRelatedTotalValue);
        productorderItemToReturn.setPrice(_price);
        productorderItemToReturn.setUnitprice(_unitprice);
        // VAT amount and rate come from the calculator's share, so the new item no longer counts
        // as a full-discount item unless its rate is 0.
        productorderItemToReturn.setVatamount(distributedAmountPerVatDefinition.getVatamount());
        productorderItemToReturn.setUstid(ustid);
        // Null when no taxable item supplied a VAT value id for this tax id.
        productorderItemToReturn.setVatvalue_id(vatvalueIdForUstid.get(ustid));
        productorderItemToReturn.setVatvalue(vatpercentage);
        productorderItemToReturn.setReceipttext(receipttext);
        return productorderItemToReturn;
    }

    /**
     * Copies the discount as a RABATT item and keeps its total. Quantity is 1 and the unit price
     * equals the total, both negated for a cancelling item. The VAT fields stay as copied from the
     * original.
     */
    private Productorderitem createDistributedDiscountItem(Productorder productorder, Productorderitem fullDiscountItem) {
        double total = fullDiscountItem.getTotal();

        //Menge und Einzelpreis werden bei Stornopositionen negiert
        double _quantity = 1;
        double _unitprice = total;
        if(fullDiscountItem.isIs_cancelingitem()) {
            _quantity *= -1;
            _unitprice *= -1;
        }
        double _price = total;

        Productorderitem productorderItemToReturn = copyProductorderitem(fullDiscountItem);
        productorderItemToReturn.setBusinesscasetype_id(Businesscasetype.RABATT.getId());
        productorderItemToReturn.setCashdesk_id(productorder.getCashdesk_id());
        productorderItemToReturn.setQuantity(_quantity);
        productorderItemToReturn.setTotal(total);
        productorderItemToReturn.setPrice(_price);
        productorderItemToReturn.setUnitprice(_unitprice);
        return productorderItemToReturn;
    }

    /**
     * A full-discount item is a RABATT item whose VAT rate is null or 0; both the type id and the
     * rate are null-checked before they are unboxed.
     */
    private boolean isFullDiscountItem(Productorderitem productorderitem) {
        Long businesscasetypeId = productorderitem.getBusinesscasetype_id();
        if(businesscasetypeId != null && businesscasetypeId == Businesscasetype.RABATT.getId()) {
            Double vatvalue = productorderitem.getVatvalue();
            return vatvalue == null || vatvalue == 0;
        }
        return false;
    }

    /**
     * erstellt ein BigDecimal mit zwei Nachkommastellen auf kaufmännische Art gerundet.
     */
    private BigDecimal toBigDecimal(double value) {
        // E.g. 4.126 becomes 4.13.
        return posCalculator.createBigDecimal(value).setScale(2, RoundingMode.HALF_UP);
    }

}
