package com.tormetra.base.pojo;

/**
 * A container that customers fill themselves, weighed with its tare.
 */
public class Selfpicker {

    private Long id;

    private Double tare;

    public Long getId() {
        return id;
    }

    public Double getTare() {
        return tare;
    }
}
