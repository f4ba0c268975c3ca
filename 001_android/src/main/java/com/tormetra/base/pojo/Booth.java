/*
 * Plain bean for a booth row. location_id, principal_id and address_id are primitive links that
 * read 0 when unset, and customer_id is nullable. location and address are objects attached only
 * when a query loads them.
 */
package com.tormetra.base.pojo;

/**
 * A point of sale (Stand, Filiale) at a location, with its address.
 */
public class Booth {

    private long id;

    private String name;

    private long location_id;

    private long principal_id;

    private long address_id;

    /**
     * The shop-in-shop customer the booth sells for; null when it sells for the principal.
     */
    private Long customer_id;

    /**
     * Not stored; BoothDao attaches the location of location_id where its query says so.
     */
    private Location location;

    /**
     * Not stored; BoothDao attaches the address of address_id where its query says so.
     */
    private Address address;

    public Booth() {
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

    public long getLocation_id() {
        return location_id;
    }

    public void setLocation_id(long location_id) {
        this.location_id = location_id;
    }

    public long getPrincipal_id() {
        return principal_id;
    }

    public void setPrincipal_id(long principal_id) {
        this.principal_id = principal_id;
    }

    public long getAddress_id() {
        return address_id;
    }

    public void setAddress_id(long address_id) {
        this.address_id = address_id;
    }

    /**
     * Check for null before unboxing, because a booth that sells for the principal has no
     * customer.
     */
    public Long getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(Long customer_id) {
        this.customer_id = customer_id;
    }

    /**
     * Null unless a query attached it, even when location_id is set.
     */
    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Null unless a query attached it, even when address_id is set.
     */
    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }
}
