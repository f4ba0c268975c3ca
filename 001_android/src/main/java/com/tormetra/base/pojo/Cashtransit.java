/*
 * One cash movement of a cashdesk within a cashbook, typed by Transittype and signed by amount.
 * The ids and creation time have setters but no getters, while the type and amount can be read
 * back.
 */
package com.tormetra.base.pojo;

/**
 * Cash put into or taken out of the cashdesk within a cashbook, the exchange money at its start
 * among them.
 */
public class Cashtransit {

    /**
     * EXCHANGE_MONEY is the float put in at the start; DEPOSIT and WITHDRAWAL are the later
     * movements.
     */
    public enum Transittype { EXCHANGE_MONEY, DEPOSIT, WITHDRAWAL }

    private long id;

    private long cashbook_id;

    private long cashdesk_id;

    private Transittype transittype;

    /**
     * Positive for cash put in, negative for cash taken out.
     */
    private Double amount;

    /**
     * Ms UTC.
     */
    private long creationtime;

    public long getId() {
        return id;
    }

    public void setCashbook_id(long cashbook_id) {
        this.cashbook_id = cashbook_id;
    }

    public void setCashdesk_id(long cashdesk_id) {
        this.cashdesk_id = cashdesk_id;
    }

    public Transittype getTransittype() {
        return transittype;
    }

    public void setTransittype(Transittype transittype) {
        this.transittype = transittype;
    }

    public Double getAmount() {
        return amount;
    }

    /**
     * No check ties the sign to the type: taking out 50.00 as a WITHDRAWAL must be stored as -50.0
     * by the caller.
     */
    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setCreationtime(long creationtime) {
        this.creationtime = creationtime;
    }
}
