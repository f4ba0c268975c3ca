/*
 * Reads and writes product orders and their child rows through the shared SQLite helper. An order
 * is stored as one productorder row plus item and payment rows that point to it by
 * productorder_id. For this reason, saving inserts the order first, and deleting removes the
 * children before the order. Queries on orders with an online receipt reference share one filter
 * string, so counting and paging select the same set. Coupon rows are kept in their own table and
 * are read, saved and deleted one by one.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Cashbook;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.ProductorderPaymenttype;
import com.tormetra.base.pojo.Productordercoupon;
import com.tormetra.base.pojo.Productorderitem;

import java.util.List;

import javax.inject.Inject;

/**
 * Reads the productorder table with the orders' items and payments.
 */
public class ProductorderDao {

    /**
     * Orders with an online receipt reference completed within bounds; takes from and to.
     */
    private static final String WITH_RECEIPTREF_BETWEEN = "receiptref IS NOT NULL AND receiptref <> '' AND deliverydate BETWEEN ? AND ?";

    /**
     * Every query and write of this class goes through this helper.
     */
    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public ProductorderDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * The order with the highest receipt number that the cashbook's cashdesk began from the
     * cashbook's start on, and before the start of the following cashbook if there is one; null
     * when there is no such order.
     */
    public Productorder getLastProductorderForCashbookCorrection(Cashbook cashbook, Cashbook followingCashbook) {
        // Without a following cashbook, there is no upper bound, and every later order of the
        // cashdesk counts.
        if (followingCashbook == null) {
            return sqlHelper.selectFirst(Productorder.class, "cashdesk_id = ? AND orderbegin >= ?", "receiptnumber DESC",
                    String.valueOf(cashbook.getCashdesk_id()), String.valueOf(cashbook.getStarttime()));
        }
        // The lower bound is inclusive and the upper one is strict. For example, with starts at
        // 1000 and 2000, an order begun at 2000 belongs to the following cashbook.
        return sqlHelper.selectFirst(Productorder.class, "cashdesk_id = ? AND orderbegin >= ? AND orderbegin < ?",
                "receiptnumber DESC", String.valueOf(cashbook.getCashdesk_id()), String.valueOf(cashbook.getStarttime()),
                String.valueOf(followingCashbook.getStarttime()));
    }

    /**
     * Uses the same filter as the paging query below, so the count matches what paging from before
     * the first delivery date would return in total.
     */
    public long countProductordersWithReceiptrefBetween(long from, long to) {
        return sqlHelper.count(Productorder.class, WITH_RECEIPTREF_BETWEEN, String.valueOf(from), String.valueOf(to));
    }

    /**
     * The next orders with a receipt reference completed within from and to, after the delivery
     * date afterDeliverydate, in order of delivery date: limit of them (fewer at the end), and when
     * the limit falls among orders of the same delivery date the rest of those too, so that paging
     * on after the last delivery date skips none.
     */
    public List<Productorder> getProductordersWithReceiptrefBetween(long from, long to, long afterDeliverydate, int limit) {
        // The id ASC tie-break makes the order stable among equal delivery dates, which the
        // follow-up query relies on.
        List<Productorder> productorders = sqlHelper.select(Productorder.class, WITH_RECEIPTREF_BETWEEN + " AND deliverydate > ?",
                "deliverydate ASC, id ASC", limit, String.valueOf(from), String.valueOf(to), String.valueOf(afterDeliverydate));
        // A shorter list means the rows ran out, so nothing on the last delivery date can have
        // been cut off.
        if (productorders.size() == limit) {
            Productorder last = productorders.get(limit - 1);
            // This second query has no limit and can add any number of rows. For example, with
            // limit 3 and delivery dates 10, 20, 20, 20, 30, the first query gives 10, 20, 20, and
            // this one adds the last 20, so the next call with after 20 starts cleanly at 30.
            productorders.addAll(sqlHelper.select(Productorder.class, WITH_RECEIPTREF_BETWEEN + " AND deliverydate = ? AND id > ?",
                    "id ASC", String.valueOf(from), String.valueOf(to), String.valueOf(last.getDeliverydate()),
                    String.valueOf(last.getId())));
        }
        return productorders;
    }

    /**
     * The order's items in the order they were booked.
     */
    public List<Productorderitem> getProductorderitems(long productorderId) {
        // id ASC gives booking order only because ids grow with each insert.
        return sqlHelper.select(Productorderitem.class, "productorder_id = ?", "id ASC", String.valueOf(productorderId));
    }

    /**
     * The order's payments in the order they were made.
     */
    public List<ProductorderPaymenttype> getProductorderPaymenttypes(long productorderId) {
        return sqlHelper.select(ProductorderPaymenttype.class, "productorder_id = ?", "id ASC", String.valueOf(productorderId));
    }

    public Productorder getProductorder(long id) {
        return sqlHelper.select(Productorder.class, id);
    }

    /**
     * The orders whose coupons still wait for wicloud, oldest first.
     */
    public List<Productordercoupon> getProductordercoupons() {
        // Reads every coupon row, with no filter.
        return sqlHelper.select(Productordercoupon.class, null, "id ASC");
    }

    public void saveProductordercoupon(Productordercoupon productordercoupon) {
        sqlHelper.update(productordercoupon);
    }

    public void deleteProductordercoupon(Productordercoupon productordercoupon) {
        // Deletes by the coupon's id alone, so the object must already have been saved.
        sqlHelper.delete(Productordercoupon.class, productordercoupon.getId());
    }

    /**
     * Stores a new order with its items and payments (a preorder has none), each under the
     * order's new id.
     */
    public void saveProductorder(Productorder productorder) {
        // The insert comes first so the order has an id before its children are linked to it.
        sqlHelper.insert(productorder);
        // The item list is iterated without a null check, so it must not be null; an empty list
        // stores no items.
        for (Productorderitem productorderitem : productorder.getOrderItems()) {
            productorderitem.setProductorder_id(productorder.getId());
            sqlHelper.insert(productorderitem);
        }
        // Payments may be null, and then none are stored.
        if (productorder.getProductorderpayments() != null) {
            for (ProductorderPaymenttype payment : productorder.getProductorderpayments()) {
                payment.setProductorder_id(productorder.getId());
                sqlHelper.insert(payment);
            }
        }
    }

    /**
     * The orders of the cashdesk delivered since then, and its open preorders, newest first.
     */
    public List<Productorder> getProductordersSince(long cashdeskId, long since) {
        // Preorders are included whatever their delivery date. id DESC puts the most recently
        // stored first.
        return sqlHelper.select(Productorder.class, "cashdesk_id = ? AND (deliverydate >= ? OR preorder = 1)", "id DESC",
                String.valueOf(cashdeskId), String.valueOf(since));
    }

    /**
     * Removes the order with its items and payments.
     */
    public void deleteProductorder(long id) {
        // Children go first, so no item or payment row is left pointing at a missing order between
        // the steps.
        sqlHelper.delete(Productorderitem.class, "productorder_id = ?", String.valueOf(id));
        sqlHelper.delete(ProductorderPaymenttype.class, "productorder_id = ?", String.valueOf(id));
        sqlHelper.delete(Productorder.class, id);
    }

    public void updateProductorder(Productorder productorder) {
        sqlHelper.update(productorder);
    }
}
