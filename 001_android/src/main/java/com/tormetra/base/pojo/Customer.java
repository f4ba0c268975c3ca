/*
 * A plain bean for a customer row. Its billing address is linked by billingaddress_id and, once a
 * DAO has attached it, also held as an Address object. Because billingaddress_id is a boxed Long,
 * a customer can have no billing address, and billingaddress then stays null as well. The two tax
 * strings are kept as given, with no check in this class.
 */
package com.tormetra.base.pojo;

/**
 * A customer of the sync server: the principal's own company with its tax numbers and billing
 * address, or a shop-in-shop customer of a booth.
 */
public class Customer {

    private long id;

    private String name;

    /**
     * The USt-IdNr., as WicashDfkaDataChecker checks it.
     */
    private String taxnumber;

    /**
     * The Steuernummer, as WicashDfkaDataChecker checks it.
     */
    private String taxregistration;

    private Long billingaddress_id;

    /**
     * Not stored; CustomerDao attaches the address of billingaddress_id with its country.
     */
    private Address billingaddress;

    public Customer() {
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

    public String getTaxnumber() {
        return taxnumber;
    }

    public void setTaxnumber(String taxnumber) {
        this.taxnumber = taxnumber;
    }

    public String getTaxregistration() {
        return taxregistration;
    }

    public void setTaxregistration(String taxregistration) {
        this.taxregistration = taxregistration;
    }

    public Long getBillingaddress_id() {
        return billingaddress_id;
    }

    /**
     * Does not load or clear the attached billingaddress; keep the two in step.
     */
    public void setBillingaddress_id(Long billingaddress_id) {
        this.billingaddress_id = billingaddress_id;
    }

    public Address getBillingaddress() {
        return billingaddress;
    }

    /**
     * Does not change billingaddress_id; update it too when replacing the address.
     */
    public void setBillingaddress(Address billingaddress) {
        this.billingaddress = billingaddress;
    }
}
