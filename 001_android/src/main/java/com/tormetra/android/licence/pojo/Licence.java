package com.tormetra.android.licence.pojo;

/**
 * The licence as the wibase screens show it: its name and the customer's name.
 */
public class Licence {

    private String name;

    private String customer;

    public Licence(String name, String customer) {
        this.name = name;
        this.customer = customer;
    }

    public String getName() {
        return name;
    }

    public String getCustomer() {
        return customer;
    }
}
