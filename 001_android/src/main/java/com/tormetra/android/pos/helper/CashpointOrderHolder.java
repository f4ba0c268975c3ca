/*
 * Holds till state in one lazily created instance that lives as long as the process. Every screen
 * that calls getInstance reads and changes the same fields. The values persist until someone sets
 * them again.
 */
package com.tormetra.android.pos.helper;

/**
 * What the till keeps about the sale in progress beside the basket: whether a payment type was
 * chosen, the product clicked while the paid basket was still shown, the preorder taken up, and
 * the user who sells.
 */
public class CashpointOrderHolder {

    private static CashpointOrderHolder instance;

    private boolean paymenttypeSet;

    private Long pendingNewProductviewgroupitemId;

    private Long activeUserId;

    private Long pendingPreorderId;

    /**
     * Synchronized so that two threads cannot each create an instance; the fields themselves are
     * not guarded.
     */
    public static synchronized CashpointOrderHolder getInstance() {
        if (instance == null) {
            instance = new CashpointOrderHolder();
        }
        return instance;
    }

    public boolean isPaymenttypeSet() {
        return paymenttypeSet;
    }

    public void setPaymenttypeSet(boolean paymenttypeSet) {
        this.paymenttypeSet = paymenttypeSet;
    }

    public Long getPendingNewProductviewgroupitemId() {
        return pendingNewProductviewgroupitemId;
    }

    public void setPendingNewProductviewgroupitemId(Long pendingNewProductviewgroupitemId) {
        this.pendingNewProductviewgroupitemId = pendingNewProductviewgroupitemId;
    }

    public Long getActiveUserId() {
        return activeUserId;
    }

    public void setActiveUserId(Long activeUserId) {
        this.activeUserId = activeUserId;
    }

    /**
     * The preorder taken up from the order history, for the till's basket.
     */
    public Long getPendingPreorderId() {
        return pendingPreorderId;
    }

    public void setPendingPreorderId(Long pendingPreorderId) {
        this.pendingPreorderId = pendingPreorderId;
    }
}
