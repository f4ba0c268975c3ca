/*
 * Reads the product grid's items from the local SQLite store through WiSQLiteOpenHelper and
 * attaches to each one the Packingunit row its packingunit_id points to. Every public lookup (by
 * id, as the full list or by barcode) passes its result through withPackingunit, so callers get
 * items with the unit filled in, or null.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Packingunit;
import com.tormetra.base.pojo.Productviewgroupitem;

import java.util.List;

import javax.inject.Inject;

/**
 * The till's product grid: its items, each with its packing unit.
 */
public class ProductviewRepository {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public ProductviewRepository(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * Fills the item's packing unit in place and returns the same object, so it serves both as a
     * mapper and inside forEach; a null item passes through unchanged.
     */
    private Productviewgroupitem withPackingunit(Productviewgroupitem item) {
        if (item != null) {
            item.setPackingunit(sqlHelper.select(Packingunit.class, item.getPackingunit_id()));
        }
        return item;
    }

    public Productviewgroupitem getProductviewgroupitemById(long id) {
        return withPackingunit(sqlHelper.select(Productviewgroupitem.class, id));
    }

    /**
     * The items of all groups, by group and place in the group.
     */
    public List<Productviewgroupitem> getProductviewgroupitems() {
        List<Productviewgroupitem> items = sqlHelper.select(Productviewgroupitem.class, null,
                "productviewgroup_id ASC, sortorder ASC");
        // forEach drops the returned item, so this relies on withPackingunit changing each list
        // element in place.
        items.forEach(this::withPackingunit);
        return items;
    }

    /**
     * The first item whose packing unit carries this barcode (GTIN); null if none.
     */
    public Productviewgroupitem getProductviewgroupitemByBarcode(String barcode) {
        Packingunit packingunit = sqlHelper.selectFirst(Packingunit.class, "gtin = ?", null, barcode);
        // Two queries: first the packing unit by GTIN, then the lowest-id item that uses it; when
        // several items share one unit, the one with the smallest id wins.
        return packingunit == null ? null : withPackingunit(sqlHelper.selectFirst(Productviewgroupitem.class,
                "packingunit_id = ?", "id ASC", String.valueOf(packingunit.getId())));
    }
}
