/*
 * Holds a booth's till settings; only the stock-warning mode can be read back, the two ids have no
 * accessors.
 */
package com.tormetra.base.pojo;

/**
 * The till settings of a booth.
 */
public class Boothconfig {

    private long id;

    private long booth_id;

    /**
     * Products without stock: null or 0 sells them, 1 warns first, 2 refuses them.
     */
    private Integer stockwarning;

    public Integer getStockwarning() {
        return stockwarning;
    }
}
