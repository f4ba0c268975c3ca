/*
 * A bean for one receipt: its header values, its payments and its items, plus TSE signing data and
 * a preorder flag. orderItems and reservedCouponIds start as empty lists, so callers can add to
 * them without a null check, while productorderpayments stays null until set.
 * getGroupedItemsByVoucherid is the only logic; it walks orderItems and groups the items that
 * redeem a voucher of one origin by voucher id. Boxed fields such as deliverydate, total,
 * receiptref and the TSE values stay null until the order has got that far.
 */
package com.tormetra.base.pojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A receipt (order) booked at a cashdesk: its receipt number, when it was begun and completed,
 * its total and its online receipt reference.
 */
public class Productorder {

    private long id;

    /**
     * Primitive, so an order not yet numbered reads 0.
     */
    private long receiptnumber;

    /**
     * Boxed, so an order may have no cashdesk.
     */
    private Long cashdesk_id;

    /**
     * When the order was begun (ms UTC).
     */
    private long orderbegin;

    /**
     * The location the order was made at.
     */
    private Long location_id;

    /**
     * The kind of receipt (4 = cancellation).
     */
    private Long productordertype_id;

    /**
     * When the order was completed (ms UTC).
     */
    private Long deliverydate;

    /**
     * Boxed, so it is null until worked out; vatamount is the VAT part of it, e.g. a total of
     * 11.90 at 19% contains 1.90.
     */
    private Double total;

    /**
     * The cash the customer handed over, if any.
     */
    private Double given;

    /**
     * The order's reference at the online receipt service (the receipt id the customer fetches
     * the receipt by); null when the order has no online receipt.
     */
    private String receiptref;

    private Long creator_person_id;

    /**
     * DSFinV-K transaction type (Transactiontype id).
     */
    private Long transactiontype_id;

    /**
     * The VAT contained in total.
     */
    private Double vatamount;

    /**
     * The version of the calculation the amounts were worked out with.
     */
    private int calcversion;

    /**
     * Counts of the order's items and payments, kept apart from the lists; nothing here updates
     * them when orderItems or productorderpayments change.
     */
    private Long orderitemcount;

    private Long paymentitemcount;

    /**
     * The receipt was aborted (DSFinV-K "AVBelegabbruch"): all its positions get cancelled.
     */
    private boolean receiptAbortion;

    /**
     * Null until set, unlike orderItems.
     */
    private List<ProductorderPaymenttype> productorderpayments;
    /**
     * The order's items; not stored.
     */
    private List<Productorderitem> orderItems = new ArrayList<>();

    /**
     * The ids of the coupons already reserved for this order at wicloud; not stored.
     */
    private List<String> reservedCouponIds = new ArrayList<>();

    public Productorder() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getReceiptnumber() {
        return receiptnumber;
    }

    public void setReceiptnumber(long receiptnumber) {
        this.receiptnumber = receiptnumber;
    }

    public Long getCashdesk_id() {
        return cashdesk_id;
    }

    public void setCashdesk_id(Long cashdesk_id) {
        this.cashdesk_id = cashdesk_id;
    }

    public long getOrderbegin() {
        return orderbegin;
    }

    public void setOrderbegin(long orderbegin) {
        this.orderbegin = orderbegin;
    }

    public Long getLocation_id() {
        return location_id;
    }

    public void setLocation_id(Long location_id) {
        this.location_id = location_id;
    }

    public Long getProductordertype_id() {
        return productordertype_id;
    }

    public void setProductordertype_id(Long productordertype_id) {
        this.productordertype_id = productordertype_id;
    }

    public Long getDeliverydate() {
        return deliverydate;
    }

    public void setDeliverydate(Long deliverydate) {
        this.deliverydate = deliverydate;
    }

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    public Double getGiven() {
        return given;
    }

    public void setGiven(Double given) {
        // The change due is given minus total: 20.00 handed over on 11.90 leaves 8.10. This class
        // does not work it out.
        this.given = given;
    }

    public String getReceiptref() {
        return receiptref;
    }

    public void setReceiptref(String receiptref) {
        this.receiptref = receiptref;
    }

    public void setCreator_person_id(Long creator_person_id) {
        this.creator_person_id = creator_person_id;
    }

    public Long getTransactiontype_id() {
        return transactiontype_id;
    }

    public void setTransactiontype_id(Long transactiontype_id) {
        this.transactiontype_id = transactiontype_id;
    }

    public Double getVatamount() {
        return vatamount;
    }

    public void setVatamount(Double vatamount) {
        this.vatamount = vatamount;
    }

    /**
     * There is no getter; the value is only written through this class.
     */
    public void setCalcversion(int calcversion) {
        this.calcversion = calcversion;
    }

    public Long getOrderitemcount() {
        return orderitemcount;
    }

    public void setOrderitemcount(Long orderitemcount) {
        this.orderitemcount = orderitemcount;
    }

    public void setPaymentitemcount(Long paymentitemcount) {
        this.paymentitemcount = paymentitemcount;
    }

    public boolean isReceiptAbortion() {
        return receiptAbortion;
    }

    public void setReceiptAbortion(boolean receiptAbortion) {
        this.receiptAbortion = receiptAbortion;
    }

    public List<Productorderitem> getOrderItems() {
        return orderItems;
    }

    /**
     * The same list as getOrderItems (both names are called).
     */
    public List<Productorderitem> getOrderitemList() {
        return orderItems;
    }

    /**
     * Replaces the list that both getOrderItems and getOrderitemList return; passing null makes
     * getGroupedItemsByVoucherid throw a NullPointerException.
     */
    public void setOrderItems(List<Productorderitem> orderItems) {
        this.orderItems = orderItems;
    }

    public List<ProductorderPaymenttype> getProductorderpayments() {
        return productorderpayments;
    }

    public void setProductorderpayments(List<ProductorderPaymenttype> productorderpayments) {
        this.productorderpayments = productorderpayments;
    }

    public List<String> getReservedCouponIds() {
        return reservedCouponIds;
    }

    /**
     * Replaces the default empty list; the list stays non-null unless a caller passes null.
     */
    public void setReservedCouponIds(List<String> reservedCouponIds) {
        this.reservedCouponIds = reservedCouponIds;
    }

    /**
     * The items that redeem a voucher of the origin (ordinal of CouponOrigin), by voucher id in
     * the order of the items.
     */
    public Map<String, List<Productorderitem>> getGroupedItemsByVoucherid(int voucherOrigin) {
        // LinkedHashMap keeps the voucher ids in the order in which each first appears among the
        // items.
        Map<String, List<Productorderitem>> grouped = new LinkedHashMap<>();
        for (Productorderitem item : orderItems) {
            // Items without a voucher id or origin are skipped; the null check on the origin also
            // guards its unboxing in the == comparison with the int. For example, items A(v1),
            // B(v2), C(v1) of the origin give {v1: [A, C], v2: [B]}.
            if (item.getVoucherid() != null && item.getVoucherOrigin() != null && item.getVoucherOrigin() == voucherOrigin) {
                // computeIfAbsent creates the list on the first item of a voucher id and appends
                // the later items to it.
                grouped.computeIfAbsent(item.getVoucherid(), id -> new ArrayList<>()).add(item);
            }
        }
        // An empty map when no item matches; the method never returns null.
        return grouped;
    }

    /**
     * The TSE transaction the sale was signed in, with its signature counter and signature; null
     * without a TSE.
     */
    private Long tseTransactionnumber;

    private Long tseSignaturecounter;

    private String tseSignature;

    public Long getTseTransactionnumber() {
        return tseTransactionnumber;
    }

    /**
     * Left null for a sale without a TSE; set it together with the signature counter and the
     * signature.
     */
    public void setTseTransactionnumber(Long tseTransactionnumber) {
        this.tseTransactionnumber = tseTransactionnumber;
    }

    public Long getTseSignaturecounter() {
        return tseSignaturecounter;
    }

    public void setTseSignaturecounter(Long tseSignaturecounter) {
        this.tseSignaturecounter = tseSignaturecounter;
    }

    public String getTseSignature() {
        return tseSignature;
    }

    public void setTseSignature(String tseSignature) {
        this.tseSignature = tseSignature;
    }

    /**
     * A preorder: kept open and unpaid until it is taken up in the till.
     */
    private boolean preorder;

    public boolean isPreorder() {
        return preorder;
    }

    public void setPreorder(boolean preorder) {
        this.preorder = preorder;
    }
}
