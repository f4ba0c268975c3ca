/*
 * Checks how ProductorderRepository bounds, counts and pages the orders that carry a receiptref,
 * on the app database. Six orders are stored with delivery dates 1000, 2000 and 3000. Two of those
 * at 2000 have no usable receiptref (one null, one empty). The counts and pages thus show which
 * rows qualify and where a page boundary falls inside one delivery date.
 */
package com.tormetra.android.pos.repository;

import static org.junit.Assert.assertEquals;

import androidx.test.core.app.ApplicationProvider;

import com.tormetra.android.pos.dao.ProductorderDao;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.SyncApp;
import com.tormetra.base.pojo.Productorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The orders with an online receipt as the resend worker pages through them.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductorderRepositoryTest {

    /**
     * The helper is the app's shared one, so the ProductorderDao reads exactly the rows that store
     * writes.
     */
    private final WiSQLiteOpenHelper helper = SyncApp.getSqlHelper(ApplicationProvider.getApplicationContext());
    private final ProductorderRepository repository = new ProductorderRepository(new ProductorderDao(helper));

    private void store(long receiptnumber, long deliverydate, String receiptref) {
        Productorder order = new Productorder();
        order.setReceiptnumber(receiptnumber);
        order.setDeliverydate(deliverydate);
        order.setReceiptref(receiptref);
        helper.insert(order);
    }

    private List<Long> receiptnumbers(List<Productorder> orders) {
        List<Long> numbers = new ArrayList<>();
        for (Productorder order : orders) {
            numbers.add(order.getReceiptnumber());
        }
        return numbers;
    }

    @Test
    public void boundsCountOnlyOrdersWithReceiptrefAndAPageEndsAfterItsLastDeliveryDate() {
        store(1, 1000, "r-1");
        store(2, 2000, "r-2");
        store(3, 2000, "r-3");
        store(4, 2000, null);
        store(5, 2000, "");
        store(6, 3000, "r-6");

        // Both bounds are inclusive, and null or empty receiptrefs are not counted: 1000 to 2000
        // holds orders 1, 2 and 3, and 1500 to 3000 holds orders 2, 3 and 6.
        assertEquals(3, repository.countProductordersWithReceiptrefBetween(1000, 2000));
        assertEquals(3, repository.countProductordersWithReceiptrefBetween(1500, 3000));

        // The limit of 2 falls among the orders of 2000: the page takes them all, so paging on
        // after 2000 skips none.
        assertEquals(List.of(1L, 2L, 3L), receiptnumbers(repository.getProductordersWithReceiptrefBetween(0, 5000, -1, 2)));
        // Paging on after 2000 returns only order 6, which has the one date left.
        assertEquals(List.of(6L), receiptnumbers(repository.getProductordersWithReceiptrefBetween(0, 5000, 2000, 2)));
        // The upper bound still applies to later pages: after 2000 but no later than 2500 leaves
        // nothing.
        assertEquals(List.of(), receiptnumbers(repository.getProductordersWithReceiptrefBetween(0, 2500, 2000, 2)));
    }
}
