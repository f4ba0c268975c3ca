/*
 * A plain bean for a country row with a display name and two code fields. Nothing checks the
 * length or case of the codes, so callers relying on the three-letter or two-letter form must keep
 * the values in that shape.
 */
package com.tormetra.base.pojo;

/**
 * A country with its codes: isoabbreviation is the three-letter code ("DEU"), abbreviation the
 * two-letter one ("DE").
 */
public class Country {

    private long id;

    private String description;

    private String isoabbreviation;

    private String abbreviation;

    public Country() {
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

    public String getIsoabbreviation() {
        return isoabbreviation;
    }

    public void setIsoabbreviation(String isoabbreviation) {
        this.isoabbreviation = isoabbreviation;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }
}
