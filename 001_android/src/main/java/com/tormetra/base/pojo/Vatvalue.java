/*
 * Holds one dated rate of a VAT type, linked by vattype_id. A rate applies from validfrom onward,
 * and a null validto means open-ended. A rate valid at time t therefore has validfrom <= t and a
 * validto that is null or not yet reached at t.
 */
package com.tormetra.base.pojo;

/**
 * The rate of a VAT type in percent over a period of time.
 */
public class Vatvalue {

    private long id;

    private long vattype_id;

    /**
     * In percent, for example 19.0 for 19 %, not the fraction 0.19.
     */
    private Double value;

    /**
     * Ms UTC.
     */
    private long validfrom;

    /**
     * Ms UTC; null while it is still valid.
     */
    private Long validto;

    public Vatvalue() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getVattype_id() {
        return vattype_id;
    }

    public void setVattype_id(long vattype_id) {
        this.vattype_id = vattype_id;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public long getValidfrom() {
        return validfrom;
    }

    public void setValidfrom(long validfrom) {
        this.validfrom = validfrom;
    }

    public Long getValidto() {
        return validto;
    }

    public void setValidto(Long validto) {
        this.validto = validto;
    }
}
