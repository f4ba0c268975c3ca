package com.tormetra.base.pojo;

/**
 * A container that customers fill themselves, known by its barcode and weighed with its tare.
 */
public class Selfpicker {

    private Long id;

    private Double tare;

    private String barcode;

    public Selfpicker() {
    }

    public Selfpicker(String barcode, Double tare) {
        this.barcode = barcode;
        this.tare = tare;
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
