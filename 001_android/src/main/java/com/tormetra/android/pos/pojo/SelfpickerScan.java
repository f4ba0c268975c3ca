/*
 * The scanned container and its product are fixed at construction and only read afterwards, so a
 * scan result can be passed around unchanged. Nothing here checks that the product belongs to the
 * container.
 */
package com.tormetra.android.pos.pojo;

import com.tormetra.base.pojo.Productviewgroupitem;
import com.tormetra.base.pojo.Selfpicker;

/**
 * A scanned self-picker container and the product it holds.
 */
public class SelfpickerScan {

    private final Selfpicker selfpicker;

    private final Productviewgroupitem productviewgroupitem;

    public SelfpickerScan(Selfpicker selfpicker, Productviewgroupitem productviewgroupitem) {
        this.selfpicker = selfpicker;
        this.productviewgroupitem = productviewgroupitem;
    }

    public Selfpicker getSelfpicker() {
        return selfpicker;
    }

    public Productviewgroupitem getProductviewgroupitem() {
        return productviewgroupitem;
    }
}
