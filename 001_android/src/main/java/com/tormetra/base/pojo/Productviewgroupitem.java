/*
 * Places one packing unit on a tab: productviewgroup_id points to the Productviewgroup,
 * packingunit_id to the unit sold, and sortorder orders the buttons within the tab. The
 * Packingunit object itself is attached in memory after loading and is not a column.
 */
package com.tormetra.base.pojo;

/**
 * A product button in a product view group: the packing unit it sells.
 */
public class Productviewgroupitem {

    private long id;

    private long productviewgroup_id;

    /**
     * The id the attached packingunit should match; setPackingunit neither checks nor updates it.
     */
    private long packingunit_id;

    private String name;

    private int sortorder;

    public Productviewgroupitem() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProductviewgroup_id() {
        return productviewgroup_id;
    }

    public void setProductviewgroup_id(long productviewgroup_id) {
        this.productviewgroup_id = productviewgroup_id;
    }

    public long getPackingunit_id() {
        return packingunit_id;
    }

    public void setPackingunit_id(long packingunit_id) {
        this.packingunit_id = packingunit_id;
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

    /**
     * Not stored; the repository sets it from packingunit_id.
     */
    private transient Packingunit packingunit;

    public Packingunit getPackingunit() {
        return packingunit;
    }

    public void setPackingunit(Packingunit packingunit) {
        this.packingunit = packingunit;
    }
}
