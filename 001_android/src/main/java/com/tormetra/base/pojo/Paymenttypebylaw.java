/*
 * Maps a payment type to its legal payment kind for one country; only the description can be read
 * back.
 */
package com.tormetra.base.pojo;

/**
 * The DSFinV-K payment kind (ZAHLART_TYP, e.g. "Bar", "Unbar", "ECKarte") a payment type counts
 * as in a country.
 */
public class Paymenttypebylaw {

    private long id;
    private long country_id;
    private long paymenttype_id;
    private String description;

    public String getDescription() {
        return description;
    }
}
