/*
 * Describes a VAT type of one country by country_id, its ustid key and one rate in ustvalue. The
 * rate here is a single value; the dated rates are kept in Vatvalue rows linked by vattype_id.
 */
package com.tormetra.base.pojo;

/**
 * A VAT type of a country (e.g. "Regelsatz", "ermäßigt"): its DSFinV-K id (ustid) and its
 * current rate in percent.
 */
public class Vattype {

    private long id;

    private String description;

    /**
     * Boxed, so null when the type has no key; Productorderitem.ustid holds the same kind of key.
     */
    private Integer ustid;

    private Double ustvalue;

    private long country_id;

    public Vattype() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getUstid() {
        return ustid;
    }

    public void setUstid(Integer ustid) {
        this.ustid = ustid;
    }

    public Double getUstvalue() {
        return ustvalue;
    }

    public void setUstvalue(Double ustvalue) {
        this.ustvalue = ustvalue;
    }

    public long getCountry_id() {
        return country_id;
    }

    public void setCountry_id(long country_id) {
        this.country_id = country_id;
    }
}
