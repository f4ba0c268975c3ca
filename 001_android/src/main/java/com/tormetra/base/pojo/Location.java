/*
 * A plain bean for a place of business: its id, its name and the id of the principal it belongs
 * to.
 */
package com.tormetra.base.pojo;

/**
 * A place of business of the principal; the booth and the stock belong to it.
 */
public class Location {

    private long id;

    private String name;

    /**
     * Primitive, so an unset principal reads 0.
     */
    private long principal_id;

    public Location() {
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

    public long getPrincipal_id() {
        return principal_id;
    }

    public void setPrincipal_id(long principal_id) {
        this.principal_id = principal_id;
    }
}
