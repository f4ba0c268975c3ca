/*
 * Holds one receipt line: its name, prices, quantity, packing unit and VAT label, plus the
 * optional tare, discount, rounding and weighing values. Boxed fields may be null, while the
 * primitive quantity is always present. getReceiptText prints only quantity, name and itemPrice.
 * PrinterStringBuilder's weight methods take quantity and tare as plain doubles passed in by the
 * caller.
 */
package com.tormetra.android.print.pojo;

/**
 * One item line of a receipt print; tare, discount, rounding and weighing are null where they do
 * not apply.
 */
public class ReceiptitemPrint {

    private String itemName;
    /**
     * The amount printed at the end of the item line, in the two-decimal money format.
     */
    private Double itemPrice;
    private Double itemUnitPrice;
    /**
     * Primitive, so it is never null and is 0 when unset. It can be fractional, since the item
     * line prints up to three decimals: 0.532 prints "0,532".
     */
    private double itemQuantity;
    private Double itemSpecialPrice;
    private String packingunitName;
    private String vatShortDescription;
    /**
     * getStringTare and getStringTotalWeight take a primitive double, so unboxing a null tare for
     * them throws; callers check it first.
     */
    private Double itemTare;
    /**
     * Discount and rounding each come as a text and a value pair, and each field is set
     * independently of the others.
     */
    private String itemDiscountText;
    private Double itemDiscountvalue;
    private String itemRoundingtext;
    private Double itemRoundingvalue;
    /**
     * Weighing data are a text plus two boxed numbers, stored unchanged.
     */
    private String weighingresult;
    private Double weighingWeight;
    private Double weighingPrice;

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public Double getItemPrice() {
        return itemPrice;
    }

    public void setItemPrice(Double itemPrice) {
        this.itemPrice = itemPrice;
    }

    public Double getItemUnitPrice() {
        return itemUnitPrice;
    }

    public void setItemUnitPrice(Double itemUnitPrice) {
        this.itemUnitPrice = itemUnitPrice;
    }

    public double getItemQuantity() {
        return itemQuantity;
    }

    public void setItemQuantity(double itemQuantity) {
        this.itemQuantity = itemQuantity;
    }

    public Double getItemSpecialPrice() {
        return itemSpecialPrice;
    }

    public void setItemSpecialPrice(Double itemSpecialPrice) {
        this.itemSpecialPrice = itemSpecialPrice;
    }

    public String getPackingunitName() {
        return packingunitName;
    }

    public void setPackingunitName(String packingunitName) {
        this.packingunitName = packingunitName;
    }

    public String getVatShortDescription() {
        return vatShortDescription;
    }

    public void setVatShortDescription(String vatShortDescription) {
        this.vatShortDescription = vatShortDescription;
    }

    public Double getItemTare() {
        return itemTare;
    }

    public void setItemTare(Double itemTare) {
        this.itemTare = itemTare;
    }

    public String getItemDiscountText() {
        return itemDiscountText;
    }

    public void setItemDiscountText(String itemDiscountText) {
        this.itemDiscountText = itemDiscountText;
    }

    public Double getItemDiscountvalue() {
        return itemDiscountvalue;
    }

    public void setItemDiscountvalue(Double itemDiscountvalue) {
        this.itemDiscountvalue = itemDiscountvalue;
    }

    public String getItemRoundingtext() {
        return itemRoundingtext;
    }

    public void setItemRoundingtext(String itemRoundingtext) {
        this.itemRoundingtext = itemRoundingtext;
    }

    public Double getItemRoundingvalue() {
        return itemRoundingvalue;
    }

    public void setItemRoundingvalue(Double itemRoundingvalue) {
        this.itemRoundingvalue = itemRoundingvalue;
    }

    public String getWeighingresult() {
        return weighingresult;
    }

    public void setWeighingresult(String weighingresult) {
        this.weighingresult = weighingresult;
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
}
