package com.tormetra.base.pojo;

/**
 * A receipt (order) booked at a cashdesk: its receipt number and when it was begun.
 */
public class Productorder {

    private long id;

    private long receiptnumber;

    private Long cashdesk_id;

    /**
     * When the order was begun (ms UTC).
     */
    private long orderbegin;

    public Productorder() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getReceiptnumber() {
        return receiptnumber;
    }

    public void setReceiptnumber(long receiptnumber) {
        this.receiptnumber = receiptnumber;
    }

    public Long getCashdesk_id() {
        return cashdesk_id;
    }

    public void setCashdesk_id(Long cashdesk_id) {
        this.cashdesk_id = cashdesk_id;
    }

    public long getOrderbegin() {
        return orderbegin;
    }

    public void setOrderbegin(long orderbegin) {
        this.orderbegin = orderbegin;
    }
}
