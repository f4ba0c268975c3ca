/*
 * Holds one item line with its price figures, VAT short description, extra rows and weighing;
 * every field is null until set. Rows come in only through addRowsItem, which builds the list on
 * first use.
 */
package com.tormetra.receipts.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One item line of a receipt, with the extra rows printed under it (weight, tare, discount,
 * rounding) and its weighing.
 */
public class ReceiptItem {

    private String name;
    private Double price;
    private Double itemUnitPrice;
    private Double quantity;
    private Double itemSpecialPrice;
    private String packingunitName;
    private String vatShortDescription;
    private List<ReceiptItemRow> rows;
    private ReceiptItemWeighing weighing;

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public void setItemUnitPrice(Double itemUnitPrice) {
        this.itemUnitPrice = itemUnitPrice;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public void setItemSpecialPrice(Double itemSpecialPrice) {
        this.itemSpecialPrice = itemSpecialPrice;
    }

    public void setPackingunitName(String packingunitName) {
        this.packingunitName = packingunitName;
    }

    public void setVatShortDescription(String vatShortDescription) {
        this.vatShortDescription = vatShortDescription;
    }

    public void setWeighing(ReceiptItemWeighing weighing) {
        this.weighing = weighing;
    }

    /**
     * Creates the list on the first call, so rows stays null for an item without rows; appends in
     * call order, duplicates and null included, and returns this for chaining, e.g.
     * addRowsItem(a).addRowsItem(b) leaves rows [a, b].
     */
    public ReceiptItem addRowsItem(ReceiptItemRow item) {
        if (this.rows == null) {
            this.rows = new ArrayList<>();
        }
        this.rows.add(item);
        return this;
    }
}
