/*
 * Holds one payment line of an order as a plain bean: the order and payment type it links by id,
 * the amount booked and the amount given, and a cash flag kept only in memory. Callers fill it
 * through setters; nothing here checks or derives a value.
 */
package com.tormetra.base.pojo;

/**
 * One payment of an order (table productorderpaymenttype): the payment type and the amount paid
 * with it.
 */
public class ProductorderPaymenttype {

    private long id;

    private long productorder_id;

    private long paymenttype_id;

    /**
     * total and given are boxed, so null means not set, and unboxing a null throws a
     * NullPointerException; callers check before computing with them.
     */
    private Double total;

    private Double given;

    public ProductorderPaymenttype() {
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

    public long getPaymenttype_id() {
        return paymenttype_id;
    }

    public void setPaymenttype_id(long paymenttype_id) {
        this.paymenttype_id = paymenttype_id;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getGiven() {
        return given;
    }

    public void setGiven(Double given) {
        this.given = given;
    }

    /**
     * Not stored: whether the payment type is cash, for the TSE's process data.
     */
    private transient boolean cash;

    /**
     * Because the field is transient, Java serialization skips it and it is false on every new or
     * deserialized object, so callers must set it again after loading.
     */
    public boolean isCash() {
        return cash;
    }

    public void setCash(boolean cash) {
        this.cash = cash;
    }
}
