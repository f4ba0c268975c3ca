/*
 * A plain bean for a sellable product row. It links a unit and a VAT type by id and carries the
 * flags that decide how the till takes the product: scale for weighed goods, manualprice for a
 * typed-in price, manualtare with taredefault for a chosen container, and recordstockincashdesk
 * for stock checks. Those last flags and businesscasetype_id have getters but no setters, so they
 * can be read but not changed through this class.
 */
package com.tormetra.base.pojo;

/**
 * A product as it is sold (Verpackungseinheit): its unit, its VAT type, its barcode and how it
 * is entered at the till.
 */
public class Packingunit {

    private long id;

    private String name;

    private long unit_id;

    /**
     * Primitive ids, so an unset unit or VAT type reads 0.
     */
    private long vattype_id;

    /**
     * The barcode (GTIN/EAN); null when it has none.
     */
    private String gtin;

    /**
     * Weighed on the scale.
     */
    private boolean scale;

    /**
     * The price is typed in at the till.
     */
    private boolean manualprice;

    public Packingunit() {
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

    public long getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(long unit_id) {
        this.unit_id = unit_id;
    }

    public long getVattype_id() {
        return vattype_id;
    }

    public void setVattype_id(long vattype_id) {
        this.vattype_id = vattype_id;
    }

    public String getGtin() {
        return gtin;
    }

    public void setGtin(String gtin) {
        this.gtin = gtin;
    }

    public boolean isScale() {
        return scale;
    }

    public void setScale(boolean scale) {
        this.scale = scale;
    }

    public boolean isManualprice() {
        return manualprice;
    }

    public void setManualprice(boolean manualprice) {
        this.manualprice = manualprice;
    }

    /**
     * Whether its stock is kept in the cashdesk's location, so that selling it is checked
     * against the stock.
     */
    private boolean recordstockincashdesk;

    /**
     * Weighed in a container whose tare the cashier chooses (self-picker).
     */
    private boolean manualtare;

    /**
     * Boxed, so a packing unit without a default tare holds null rather than 0.
     */
    private Double taredefault;

    /**
     * 0 for a packing unit without a business case type.
     */
    private long businesscasetype_id;

    public boolean isRecordstockincashdesk() {
        return recordstockincashdesk;
    }

    public boolean isManualtare() {
        return manualtare;
    }

    public Double getTaredefault() {
        return taredefault;
    }

    public long getBusinesscasetype_id() {
        return businesscasetype_id;
    }
}
