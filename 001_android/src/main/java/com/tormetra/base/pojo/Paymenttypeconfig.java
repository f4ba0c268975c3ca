/*
 * Links a payment type to a booth with a sort position that orders its button among the booth's
 * payment types. All four fields are primitives, so an unset id or position reads 0.
 */
package com.tormetra.base.pojo;

/**
 * A payment type offered at a booth, in its button order.
 */
public class Paymenttypeconfig {

    private long id;

    private long paymenttype_id;

    private long booth_id;

    private int sortorder;

    public Paymenttypeconfig() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPaymenttype_id() {
        return paymenttype_id;
    }

    public void setPaymenttype_id(long paymenttype_id) {
        this.paymenttype_id = paymenttype_id;
    }

    public long getBooth_id() {
        return booth_id;
    }

    public void setBooth_id(long booth_id) {
        this.booth_id = booth_id;
    }

    public int getSortorder() {
        return sortorder;
    }

    public void setSortorder(int sortorder) {
        this.sortorder = sortorder;
    }
}
