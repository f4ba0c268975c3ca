/*
 * Serializable because it is held inside Coupon's purpose sales units when a coupon is put into a
 * bundle.
 */
package com.tormetra.android.pos.wicloud.model.coupon;

import java.io.Serializable;

/**
 * A product a coupon template is for: externalId is the local packing unit id, with the VAT type
 * (country ISO code and DSFinV-K ust id) wicloud knows it by.
 */
public class SalesUnit implements Serializable {

    private String id;

    private String externalId;

    private String vatTypeCountryISOCode;

    private String vatTypeUstId;

    public String getId() {
        return id;
    }

    public String getVatTypeCountryISOCode() {
        return vatTypeCountryISOCode;
    }

    public String getVatTypeUstId() {
        return vatTypeUstId;
    }

    public Long getExternalIdAsLong() {
        // Long.valueOf throws NumberFormatException for text that is not a number, such as "12a".
        // "42" gives 42, which the voucher dialog then matches against packingunit_id.
        return externalId == null ? null : Long.valueOf(externalId);
    }
}
