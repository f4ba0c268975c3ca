package com.tormetra.base.pojo;

/**
 * One item line of an order (table productorderitem): what was sold, how many at which price, its
 * VAT, and tare, discount, rounding and weighing where they apply.
 */
public class Productorderitem {

    private long id;

    private long productorder_id;

    /**
     * The text printed on the receipt.
     */
    private String receipttext;

    private long packingunit_id;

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

    private Double roundingvalue;

    private Double roundingfactor;

    private Double weighingUnitprice;

    private Double weighingWeight;

    private Double weighingPrice;

    /**
     * The id and code of the voucher (coupon) the item redeems, with its origin (ordinal of
     * CouponOrigin); null for other items.
     */
    private String voucherid;

    private String vouchercode;

    private Integer voucherOrigin;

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
}
