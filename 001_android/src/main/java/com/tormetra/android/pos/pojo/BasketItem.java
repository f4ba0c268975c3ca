/*
 * A mutable carrier with a no-argument constructor and plain accessors: values are set one by one
 * while the line is built, and nothing here is checked or derived. Keeping the fields consistent,
 * e.g. a weighing result matching the quantity, is up to the code that fills it. Boxed fields
 * start as null, the two booleans as false and packingunitId as 0.
 */
package com.tormetra.android.pos.pojo;

import com.tormetra.android.pos.scale.WeighingResult;
import com.tormetra.base.pojo.Packingunit;

/**
 * One line of the till's basket before it becomes an order position.
 */
public class BasketItem {

    /**
     * Boxed, so null until set; unboxing it into a long before then throws.
     */
    private Long cashdeskId;

    /**
     * Primitive, so an item never given a packing unit reports id 0, not null.
     */
    private long packingunitId;

    /**
     * Null until set; arithmetic on it unboxes, and throws while it is null.
     */
    private Double quantity;

    /**
     * The regular unit price.
     */
    private Double price;

    /**
     * A price typed in at the till; null when none.
     */
    private Double manualPrice;

    /**
     * The name shown in the basket.
     */
    private String basketItemLabel;

    /**
     * The text printed on the receipt.
     */
    private String receiptItemLabel;

    private String gtin;

    private Double quantityFactor;

    private String unitAbbr;

    private Double tare;

    /**
     * An Integer, so zero and "not set" stay distinct.
     */
    private Integer pieceCountForWeighing;

    /**
     * Null when the line was not weighed.
     */
    private WeighingResult weighingResult;

    /**
     * The two packing units are independent references; nothing here makes them equal to each
     * other or to packingunitId.
     */
    private Packingunit inventoryPackingunit;

    private Packingunit calculationPackingunit;

    private Long businessCaseTypeId;

    private Long agencyCustomerId;

    private Long selfPickerId;

    /**
     * The voucher fields are independent of belongsToVoucher; nothing here sets one from the
     * other.
     */
    private String voucherid;

    private String vouchercode;

    private Integer voucherOrigin;

    /**
     * False by default, like roundingItem.
     */
    private boolean belongsToVoucher;

    private boolean roundingItem;

    /**
     * Leaves every field at its default, so the item is filled entirely through the setters.
     */
    public BasketItem() {
    }

    public Long getCashdeskId() {
        return cashdeskId;
    }

    public void setCashdeskId(Long cashdeskId) {
        this.cashdeskId = cashdeskId;
    }

    public long getPackingunitId() {
        return packingunitId;
    }

    /**
     * Changes only the id; both Packingunit references keep what they held.
     */
    public void setPackingunitId(long packingunitId) {
        this.packingunitId = packingunitId;
    }

    /**
     * Returns the stored value, null included; callers that unbox it must check first.
     */
    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    /**
     * Null until set, like the other boxed values.
     */
    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    /**
     * Choosing between this and price is left to the caller.
     */
    public Double getManualPrice() {
        return manualPrice;
    }

    public void setManualPrice(Double manualPrice) {
        this.manualPrice = manualPrice;
    }

    public String getBasketItemLabel() {
        return basketItemLabel;
    }

    public void setBasketItemLabel(String basketItemLabel) {
        this.basketItemLabel = basketItemLabel;
    }

    public String getReceiptItemLabel() {
        return receiptItemLabel;
    }

    public void setReceiptItemLabel(String receiptItemLabel) {
        this.receiptItemLabel = receiptItemLabel;
    }

    public String getGtin() {
        return gtin;
    }

    public void setGtin(String gtin) {
        this.gtin = gtin;
    }

    public Double getQuantityFactor() {
        return quantityFactor;
    }

    public void setQuantityFactor(Double quantityFactor) {
        this.quantityFactor = quantityFactor;
    }

    public String getUnitAbbr() {
        return unitAbbr;
    }

    public void setUnitAbbr(String unitAbbr) {
        this.unitAbbr = unitAbbr;
    }

    public Double getTare() {
        return tare;
    }

    public void setTare(Double tare) {
        this.tare = tare;
    }

    public Integer getPieceCountForWeighing() {
        return pieceCountForWeighing;
    }

    public void setPieceCountForWeighing(Integer pieceCountForWeighing) {
        this.pieceCountForWeighing = pieceCountForWeighing;
    }

    public WeighingResult getWeighingResult() {
        return weighingResult;
    }

    /**
     * Replaces only the reference; quantity is not updated from it.
     */
    public void setWeighingResult(WeighingResult weighingResult) {
        this.weighingResult = weighingResult;
    }

    public Packingunit getInventoryPackingunit() {
        return inventoryPackingunit;
    }

    public void setInventoryPackingunit(Packingunit inventoryPackingunit) {
        this.inventoryPackingunit = inventoryPackingunit;
    }

    public Packingunit getCalculationPackingunit() {
        return calculationPackingunit;
    }

    public void setCalculationPackingunit(Packingunit calculationPackingunit) {
        this.calculationPackingunit = calculationPackingunit;
    }

    public Long getBusinessCaseTypeId() {
        return businessCaseTypeId;
    }

    public void setBusinessCaseTypeId(Long businessCaseTypeId) {
        this.businessCaseTypeId = businessCaseTypeId;
    }

    public Long getAgencyCustomerId() {
        return agencyCustomerId;
    }

    public void setAgencyCustomerId(Long agencyCustomerId) {
        this.agencyCustomerId = agencyCustomerId;
    }

    public Long getSelfPickerId() {
        return selfPickerId;
    }

    public void setSelfPickerId(Long selfPickerId) {
        this.selfPickerId = selfPickerId;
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

    /**
     * Only the flag changes; voucher id, code and origin stay as they are.
     */
    public void setBelongsToVoucher(boolean belongsToVoucher) {
        this.belongsToVoucher = belongsToVoucher;
    }

    public boolean isRoundingItem() {
        return roundingItem;
    }

    public void setRoundingItem(boolean roundingItem) {
        this.roundingItem = roundingItem;
    }
}
