/*
 * Describes a unit of measure by its full name and its abbreviation. Productorderitem keeps its
 * own unitabbreviation string, so changing a Unit does not change the text held by existing lines.
 */
package com.tormetra.base.pojo;

/**
 * A unit of measure (Stück, kg, l).
 */
public class Unit {

    private long id;

    private String name;

    private String abbreviation;

    public Unit() {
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

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }
}
