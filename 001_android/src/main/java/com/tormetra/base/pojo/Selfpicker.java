/*
 * Represents a self-fill container found by its barcode, whose tare is the container's own weight.
 * Barcode and tare come only from the two-argument constructor and have no setters. Only
 * productviewgroupitem_id can change afterwards.
 */
package com.tormetra.base.pojo;

/**
 * A container that customers fill themselves, known by its barcode and weighed with its tare.
 */
public class Selfpicker {

    /**
     * Boxed and never assigned in this class, so it is null for an object built by either
     * constructor here.
     */
    private Long id;

    private Double tare;

    private String barcode;

    /**
     * The product last weighed in it; null before.
     */
    private Long productviewgroupitem_id;

    public Selfpicker() {
    }

    public Selfpicker(String barcode, Double tare) {
        this.barcode = barcode;
        this.tare = tare;
    }

    public Long getProductviewgroupitem_id() {
        return productviewgroupitem_id;
    }

    public void setProductviewgroupitem_id(Long productviewgroupitem_id) {
        this.productviewgroupitem_id = productviewgroupitem_id;
    }

    public String getBarcode() {
        return barcode;
    }

    public Long getId() {
        return id;
    }

    public Double getTare() {
        return tare;
    }
}
