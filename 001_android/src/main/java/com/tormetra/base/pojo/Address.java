/*
 * Plain bean for an address row. country_id is the stored link, while country is an object filled
 * in only when a query attaches it, so country can be null even when country_id is set.
 */
package com.tormetra.base.pojo;

/**
 * A postal address.
 */
public class Address {

    private long id;

    private String street;

    private String postalcode;

    private String city;

    /**
     * A primitive long, so an address with no country set reads as 0.
     */
    private long country_id;

    /**
     * Not stored; BoothDao attaches the country of country_id where its query says so.
     */
    private Country country;

    public Address() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostalcode() {
        return postalcode;
    }

    public void setPostalcode(String postalcode) {
        this.postalcode = postalcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getCountry_id() {
        return country_id;
    }

    public void setCountry_id(long country_id) {
        this.country_id = country_id;
    }

    /**
     * Null unless attached; use country_id when only the link is needed.
     */
    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }
}
