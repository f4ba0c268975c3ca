/*
 * Describes one tab of product buttons. Callers sort tabs on the plain int sortorder, and id ties
 * the tab to its Productviewgroupitem entries through their productviewgroup_id.
 */
package com.tormetra.base.pojo;

/**
 * A group (tab) of product buttons on the till's product grid.
 */
public class Productviewgroup {

    private long id;

    private String name;

    private int sortorder;

    public Productviewgroup() {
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

    public int getSortorder() {
        return sortorder;
    }

    public void setSortorder(int sortorder) {
        this.sortorder = sortorder;
    }
}
