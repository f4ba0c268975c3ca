/*
 * Holds the header and footer text printed around the receipts of one location, joined by
 * location_id. Both strings stay null until set, and the class only stores them without
 * formatting.
 */
package com.tormetra.base.pojo;

/**
 * The receipt layout of a location: the texts printed above and below its receipts.
 */
public class Receiptlayout {

    private long id;

    private long location_id;

    private String header;

    private String footer;

    public Receiptlayout() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getLocation_id() {
        return location_id;
    }

    public void setLocation_id(long location_id) {
        this.location_id = location_id;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
