/*
 * Data holder for a voucher kept by the till. It is created with the no-argument constructor and
 * filled one field at a time through its setters.
 */
package com.tormetra.base.pojo.voucher;

/**
 * A voucher as the till keeps it: voucherid and vouchercode are the coupon's id and code at its
 * origin (ordinal of CouponOrigin).
 */
public class Voucher {

    private long id;

    private String voucherid;

    private String vouchercode;

    private String name;

    /**
     * Boxed, so it can hold null, unlike a primitive double.
     */
    private Double value;

    /**
     * Holds an ordinal of CouponOrigin, so reordering that enum's constants would change what the
     * stored values mean.
     */
    private int origin;

    public Voucher() {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }
}
