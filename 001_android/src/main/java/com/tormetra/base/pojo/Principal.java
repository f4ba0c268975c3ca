/*
 * A plain bean for the business that runs the shop. Its customer record is linked by customer_id
 * and, once a DAO has attached it, also held as a Customer object. The two are not kept in step
 * here, so setting one leaves the other as it was.
 */
package com.tormetra.base.pojo;

/**
 * The business that runs the shop (the principal) and the customer record holding its tax data.
 */
public class Principal {

    private long id;

    private String name;

    /**
     * Primitive, so a principal without a linked customer reads 0.
     */
    private long customer_id;

    /**
     * Not stored; PrincipalDao attaches the customer of customer_id.
     */
    private Customer customer;

    public Principal() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(long customer_id) {
        this.customer_id = customer_id;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
