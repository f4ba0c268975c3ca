/*
 * Plain carrier of one weighing's three figures as boxed Doubles, each null until its setter runs;
 * BasketViewModel passes the whole object to the basket line it adds through addProduct.
 */
package com.tormetra.android.pos.scale;

/**
 * What the scale reported for one weighing: net weight (kg), the unit price (per kg) and the price.
 */
public class WeighingResult {

    private Double weight;

    private Double unitPrice;

    private Double price;

    public WeighingResult() {
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(Double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }
}
