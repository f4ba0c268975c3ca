package com.tormetra.android.pos.repository;

import com.tormetra.android.pos.dao.ProductorderDao;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.Productordercoupon;

import java.util.List;

import javax.inject.Inject;

/**
 * The orders (productorder): those with an online receipt for resending them, and those whose
 * coupons still wait for wicloud.
 * <p>
 * Hilt builds it from this constructor for now. The app's own provider,
 * AppModule.providesProductorderRepository with its 23 arguments (committed factory
 * AppModule_ProvidesProductorderRepositoryFactory), stays excluded from the build until the till's
 * parts it takes are written (the till, CashpointActivity, is still excluded).
 */
public class ProductorderRepository {

    private final ProductorderDao productorderDao;

    @Inject
    public ProductorderRepository(ProductorderDao productorderDao) {
        this.productorderDao = productorderDao;
    }

    /**
     * How many orders with an online receipt reference were completed from from to to (ms UTC,
     * both included).
     */
    public int countProductordersWithReceiptrefBetween(long from, long to) {
        return (int) productorderDao.countProductordersWithReceiptrefBetween(from, to);
    }

    /**
     * One page of those orders: the next ones after the delivery date afterDeliverydate, by
     * delivery date (see ProductorderDao.getProductordersWithReceiptrefBetween).
     */
    public List<Productorder> getProductordersWithReceiptrefBetween(long from, long to, long afterDeliverydate, int limit) {
        return productorderDao.getProductordersWithReceiptrefBetween(from, to, afterDeliverydate, limit);
    }

    /**
     * The stored coupon rows, each with its order and the order's items.
     */
    public List<Productordercoupon> getProductordercouponsWithItems() {
        List<Productordercoupon> productordercoupons = productorderDao.getProductordercoupons();
        for (Productordercoupon productordercoupon : productordercoupons) {
            Productorder order = productorderDao.getProductorder(productordercoupon.getProductorder_id());
            if (order != null) {
                order.setOrderItems(productorderDao.getProductorderitems(order.getId()));
            }
            productordercoupon.setProductorder(order);
        }
        return productordercoupons;
    }

    public void deleteProductordercoupon(Productordercoupon productordercoupon) {
        productorderDao.deleteProductordercoupon(productordercoupon);
    }

    public void saveProductordercoupon(Productordercoupon productordercoupon) {
        productorderDao.saveProductordercoupon(productordercoupon);
    }
}
