/*
 * Describes one order line as a flat bean that mirrors its table: the ids of the order, the
 * packing unit and the rules that priced it, the booked amounts, weighing values, voucher data and
 * cancellation flags. Nearly every member only reads or writes its field. The two Packingunit
 * setters also copy the unit's id into the matching id field. isAlreadyInBasket, required by
 * OrderItem, tells basket code whether this line still sells a given packing unit. No amount is
 * computed here: total, vatamount and the rest hold whatever callers set.
 */
package com.tormetra.base.pojo;

import com.tormetra.base.poji.OrderItem;

/**
 * One item line of an order (table productorderitem): what was sold, how many at which price, its
 * VAT, and tare, discount, rounding and weighing where they apply.
 */
public class Productorderitem implements OrderItem {

    /**
     * Why a position was cancelled.
     */
    public enum CancellationOrigin {
        /**
         * The stored value is the id 1 from getId, kept in cancellationOrigin, so it does not
         * depend on the constant's position in the enum.
         */
        BASKET_LINE_CANCELLATION(1);

        private final int id;

        CancellationOrigin(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    private long id;

    /**
     * Links the line to its order by id only; no Productorder object is held here.
     */
    private long productorder_id;

    /**
     * The text printed on the receipt.
     */
    private String receipttext;

    /**
     * The packing unit the line sells; isAlreadyInBasket compares its argument with this id. It is
     * separate from the inventory and calculation packing unit ids below.
     */
    private long packingunit_id;

    /**
     * Like the other amounts, a boxed Double: null means not set, and unboxing a null in
     * arithmetic throws a NullPointerException, so callers check before computing with it.
     */
    private Double quantity;

    private Double unitprice;

    /**
     * A price entered by hand instead of the regular one.
     */
    private Double specialprice;

    /**
     * The line's amount (gross).
     */
    private Double total;

    /**
     * The VAT key (USt-Schlüssel of DSFinV-K: 1 = 19 %, 2 = 7 %, ...).
     */
    private Integer ustid;

    /**
     * The VAT rate in percent.
     */
    private Double vatvalue;

    /**
     * The VAT contained in total.
     */
    private Double vatamount;

    private Double tare;

    private Double discountvalue;

    /**
     * The rounding values sit beside roundingmode_id; this class applies no rounding, so changing
     * them does not alter total.
     */
    private Double roundingvalue;

    private Double roundingfactor;

    /**
     * The scale's unit price, weight and price are held apart from unitprice, quantity and total;
     * nothing here derives one set from the other, so callers fill both.
     */
    private Double weighingUnitprice;

    private Double weighingWeight;

    private Double weighingPrice;

    /**
     * Boxed, so a line may carry no cashdesk.
     */
    private Long cashdesk_id;

    /**
     * The regular unit price; unitprice is the one charged (e.g. an offer price).
     */
    private Double price;

    private String productname;

    private String gtin;

    private Double quantityfactor;

    private String unitabbreviation;

    private Integer piececountforweighing;

    /**
     * Ids of the offer, selling rule, discount, VAT value and rounding mode behind the line. Each
     * is boxed, so null means none applied, and none is checked against the amounts.
     */
    private Long offer_id;

    private Long sellingrule_id;

    private Long discount_id;

    private Long vatvalue_id;

    private Long roundingmode_id;

    private boolean roundingItem;

    /**
     * DSFinV-K business case type (Businesscasetype id); null for a plain sale.
     */
    private Long businesscasetype_id;

    /**
     * Boxed like the ids above: null when the line has no agency customer or self-pick container.
     */
    private Long agency_customer_id;

    private Long selfpicker_id;

    /**
     * The id and code of the voucher (coupon) the item redeems, with its origin (ordinal of
     * CouponOrigin); null for other items.
     */
    private String voucherid;

    private String vouchercode;

    private Integer voucherOrigin;

    /**
     * Independent of voucherid: nothing here keeps the flag in step with the voucher fields, so
     * callers set them together.
     */
    private boolean belongsToVoucher;

    /**
     * The packing unit stock is kept in; offers match on it.
     */
    private Packingunit inventoryPackingunit;

    /**
     * Kept beside the object so the id is there even when no object is loaded.
     * setInventoryPackingunit fills it from the unit, while setInventoryPackingunit_id changes
     * only the id, so after that call the object and the id may name different units.
     */
    private long inventoryPackingunit_id;

    private Packingunit calculationPackingunit;

    /**
     * Follows the same rules as inventoryPackingunit_id, driven by setCalculationPackingunit.
     */
    private long calculationPackingunit_id;

    /**
     * Marks a line that has been cancelled; is_cancelingitem marks a line that cancels another. A
     * line with either flag is no longer active for isAlreadyInBasket.
     */
    private boolean is_canceled;

    private boolean is_cancelingitem;

    /**
     * The id of the position a cancelling position (or copy) was made from.
     */
    private Long cancellationOriginItemId;

    /**
     * CancellationOrigin id of a cancelled position.
     */
    private Integer cancellationOrigin;

    public Productorderitem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProductorder_id() {
        return productorder_id;
    }

    public void setProductorder_id(long productorder_id) {
        this.productorder_id = productorder_id;
    }

    public String getReceipttext() {
        return receipttext;
    }

    public void setReceipttext(String receipttext) {
        this.receipttext = receipttext;
    }

    public long getPackingunit_id() {
        return packingunit_id;
    }

    public void setPackingunit_id(long packingunit_id) {
        this.packingunit_id = packingunit_id;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Double getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(Double unitprice) {
        this.unitprice = unitprice;
    }

    public Double getSpecialprice() {
        return specialprice;
    }

    public void setSpecialprice(Double specialprice) {
        this.specialprice = specialprice;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Integer getUstid() {
        return ustid;
    }

    public void setUstid(Integer ustid) {
        this.ustid = ustid;
    }

    public Double getVatvalue() {
        return vatvalue;
    }

    public void setVatvalue(Double vatvalue) {
        this.vatvalue = vatvalue;
    }

    public Double getVatamount() {
        return vatamount;
    }

    public void setVatamount(Double vatamount) {
        this.vatamount = vatamount;
    }

    public Double getTare() {
        return tare;
    }

    public void setTare(Double tare) {
        this.tare = tare;
    }

    public Double getDiscountvalue() {
        return discountvalue;
    }

    public void setDiscountvalue(Double discountvalue) {
        this.discountvalue = discountvalue;
    }

    public Double getRoundingvalue() {
        return roundingvalue;
    }

    public void setRoundingvalue(Double roundingvalue) {
        this.roundingvalue = roundingvalue;
    }

    public Double getRoundingfactor() {
        return roundingfactor;
    }

    public void setRoundingfactor(Double roundingfactor) {
        this.roundingfactor = roundingfactor;
    }

    public Double getWeighingUnitprice() {
        return weighingUnitprice;
    }

    public void setWeighingUnitprice(Double weighingUnitprice) {
        this.weighingUnitprice = weighingUnitprice;
    }

    public Double getWeighingWeight() {
        return weighingWeight;
    }

    public void setWeighingWeight(Double weighingWeight) {
        this.weighingWeight = weighingWeight;
    }

    public Double getWeighingPrice() {
        return weighingPrice;
    }

    public void setWeighingPrice(Double weighingPrice) {
        this.weighingPrice = weighingPrice;
    }

    public Long getCashdesk_id() {
        return cashdesk_id;
    }

    public void setCashdesk_id(Long cashdesk_id) {
        this.cashdesk_id = cashdesk_id;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public void setGtin(String gtin) {
        this.gtin = gtin;
    }

    public void setQuantityfactor(Double quantityfactor) {
        this.quantityfactor = quantityfactor;
    }

    public void setUnitabbreviation(String unitabbreviation) {
        this.unitabbreviation = unitabbreviation;
    }

    public Integer getPiececountforweighing() {
        return piececountforweighing;
    }

    public void setPiececountforweighing(Integer piececountforweighing) {
        this.piececountforweighing = piececountforweighing;
    }

    public Long getOffer_id() {
        return offer_id;
    }

    public void setOffer_id(Long offer_id) {
        this.offer_id = offer_id;
    }

    public Long getSellingrule_id() {
        return sellingrule_id;
    }

    public void setSellingrule_id(Long sellingrule_id) {
        this.sellingrule_id = sellingrule_id;
    }

    public Long getDiscount_id() {
        return discount_id;
    }

    public void setDiscount_id(Long discount_id) {
        this.discount_id = discount_id;
    }

    public Long getVatvalue_id() {
        return vatvalue_id;
    }

    public void setVatvalue_id(Long vatvalue_id) {
        this.vatvalue_id = vatvalue_id;
    }

    public Long getRoundingmode_id() {
        return roundingmode_id;
    }

    public void setRoundingmode_id(Long roundingmode_id) {
        this.roundingmode_id = roundingmode_id;
    }

    public void setRoundingItem(boolean roundingItem) {
        this.roundingItem = roundingItem;
    }

    public Long getBusinesscasetype_id() {
        return businesscasetype_id;
    }

    public void setBusinesscasetype_id(Long businesscasetype_id) {
        this.businesscasetype_id = businesscasetype_id;
    }

    public Long getAgency_customer_id() {
        return agency_customer_id;
    }

    public void setAgency_customer_id(Long agency_customer_id) {
        this.agency_customer_id = agency_customer_id;
    }

    public Long getSelfpicker_id() {
        return selfpicker_id;
    }

    public void setSelfpicker_id(Long selfpicker_id) {
        this.selfpicker_id = selfpicker_id;
    }

    public String getVoucherid() {
        return voucherid;
    }

    public void setVoucherid(String voucherid) {
        this.voucherid = voucherid;
    }

    public String getVouchercode() {
        return vouchercode;
    }

    public void setVouchercode(String vouchercode) {
        this.vouchercode = vouchercode;
    }

    public Integer getVoucherOrigin() {
        return voucherOrigin;
    }

    public void setVoucherOrigin(Integer voucherOrigin) {
        this.voucherOrigin = voucherOrigin;
    }

    public boolean isBelongsToVoucher() {
        return belongsToVoucher;
    }

    public void setBelongsToVoucher(boolean belongsToVoucher) {
        this.belongsToVoucher = belongsToVoucher;
    }

    public Packingunit getInventoryPackingunit() {
        return inventoryPackingunit;
    }

    /**
     * Also takes the packing unit's id.
     */
    public void setInventoryPackingunit(Packingunit inventoryPackingunit) {
        this.inventoryPackingunit = inventoryPackingunit;
        // A null unit clears the object but keeps the previous id, so getInventoryPackingunit_id
        // still returns the old unit's id until it is set again.
        if (inventoryPackingunit != null) {
            inventoryPackingunit_id = inventoryPackingunit.getId();
        }
    }

    public long getInventoryPackingunit_id() {
        return inventoryPackingunit_id;
    }

    public void setInventoryPackingunit_id(long inventoryPackingunit_id) {
        this.inventoryPackingunit_id = inventoryPackingunit_id;
    }

    public Packingunit getCalculationPackingunit() {
        return calculationPackingunit;
    }

    /**
     * Also takes the packing unit's id.
     */
    public void setCalculationPackingunit(Packingunit calculationPackingunit) {
        this.calculationPackingunit = calculationPackingunit;
        // As above: a null unit leaves calculationPackingunit_id unchanged.
        if (calculationPackingunit != null) {
            calculationPackingunit_id = calculationPackingunit.getId();
        }
    }

    public long getCalculationPackingunit_id() {
        return calculationPackingunit_id;
    }

    public void setCalculationPackingunit_id(long calculationPackingunit_id) {
        this.calculationPackingunit_id = calculationPackingunit_id;
    }

    public boolean isIs_canceled() {
        return is_canceled;
    }

    /**
     * The same flag as isIs_canceled (both names are called).
     */
    public boolean is_canceled() {
        return is_canceled;
    }

    /**
     * Only sets the flag; it does not set cancellationOrigin or the origin item id, and it touches
     * no other line.
     */
    public void setIs_canceled(boolean is_canceled) {
        this.is_canceled = is_canceled;
    }

    public boolean isIs_cancelingitem() {
        return is_cancelingitem;
    }

    public void setIs_cancelingitem(boolean is_cancelingitem) {
        this.is_cancelingitem = is_cancelingitem;
    }

    public void setCancellationOriginItemId(Long cancellationOriginItemId) {
        this.cancellationOriginItemId = cancellationOriginItemId;
    }

    public void setCancellationOrigin(Integer cancellationOrigin) {
        this.cancellationOrigin = cancellationOrigin;
    }

    @Override
    public boolean isAlreadyInBasket(long packingunitId) {
        // For example, a line for packing unit 7 returns true for 7 and false for 8. It also
        // returns false for 7 once is_canceled or is_cancelingitem is true, so cancelled and
        // cancelling lines never match.
        return packingunit_id == packingunitId && !is_canceled && !is_cancelingitem;
    }
}
