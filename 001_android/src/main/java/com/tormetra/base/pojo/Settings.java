/*
 * Stores one shop setting as a name and value pair of strings. Callers look a setting up by name
 * and parse value themselves, since there is no typed accessor here.
 */
package com.tormetra.base.pojo;

/**
 * One setting of the shop as a name and its value (e.g. sellercountscash = 1: the seller counts
 * the whole cash at the end).
 */
public class Settings {

    private long id;

    private String name;

    private String value;

    public Settings() {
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

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
