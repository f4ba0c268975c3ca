/*
 * Turns a basket into a stored sale and manages stored orders through the order DAO.
 * prepareProductorder fills in totals, the payment, the receipt number and the time, and saves the
 * advanced number state; saveProductorder stores the order afterwards. Preorders are stored with
 * savePreorder and turned back into baskets with takeUpPreorder. Coupon rows are read together
 * with their orders and items, saved and deleted. Only the long constructor sets the fields beyond
 * the DAO.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.android.pos.dao.CashbookDao;
import com.tormetra.android.pos.dao.CashdeskDao;
import com.tormetra.android.pos.dao.CashdesknumberstateDao;
import com.tormetra.android.pos.dao.CountryDao;
import com.tormetra.android.pos.dao.DiscountDao;
import com.tormetra.android.pos.dao.PaymenttypeDao;
import com.tormetra.android.pos.dao.ProductorderDao;
import com.tormetra.android.pos.dao.RoundingmodeDao;
import com.tormetra.android.pos.dao.SettingsDao;
import com.tormetra.android.pos.dao.TSETransactionDataDao;
import com.tormetra.android.pos.dao.VatvalueDao;
import com.tormetra.android.pos.helper.CashpointOrderHolder;
import com.tormetra.android.pos.helper.PaymentHelper;
import com.tormetra.android.pos.helper.PosWarningBus;
import com.tormetra.android.pos.helper.ProductorderHelper;
import com.tormetra.base.pojo.Cashdesknumberstate;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.ProductorderPaymenttype;
import com.tormetra.base.pojo.Productordercoupon;
import com.tormetra.base.pojo.Productorderitem;
import com.tormetra.base.pojo.system.Transactiontype;
import com.tormetra.pos.calc.PosCalculator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The orders (productorder): the till's sales as they are saved, those with an online receipt for
 * resending them, and those whose coupons still wait for wicloud. The app builds it through
 * AppModule.providesProductorderRepository.
 */
public class ProductorderRepository {

    private final ProductorderDao productorderDao;
    /**
     * These fields are not final and are set only by the long constructor, so they stay null after
     * the one-argument constructor.
     */
    private WicashPreferencesRepository preferencesRepository;
    private PosCalculator posCalculator;
    private CashdesknumberstateDao cashdesknumberstateDao;
    private PaymenttypeDao paymenttypeDao;
    private LicenceRepository licenceRepository;

    /**
     * Leaves every other field null. prepareProductorder, total and savePreorder then throw a
     * NullPointerException; the methods that use only the DAO still work.
     */
    public ProductorderRepository(ProductorderDao productorderDao) {
        this.productorderDao = productorderDao;
    }

    /**
     * Of its many arguments, only five are kept besides the DAO; the rest are accepted for
     * injection and dropped.
     */
    public ProductorderRepository(ProductorderDao productorderDao, WicashPreferencesRepository preferencesRepository,
                                  SettingsDao settingsDao, PackingunitRepository packingunitRepository,
                                  RoundingmodeDao roundingmodeDao, DiscountDao discountDao, PosCalculator posCalculator,
                                  VatvalueDao vatvalueDao, CountryDao countryDao, CashbookDao cashbookDao,
                                  CashdeskDao cashdeskDao, CashdesknumberstateDao cashdesknumberstateDao, BoothDao boothDao,
                                  PaymentHelper paymentHelper, TSETransactionDataDao tseTransactionDataDao,
                                  LicenceRepository licenceRepository, ProductorderHelper productorderHelper,
                                  OfferRepository offerRepository, PriceRepository priceRepository,
                                  PaymenttypeDao paymenttypeDao, FiskalyATRepository fiskalyATRepository,
                                  ProductviewRepository productviewRepository, PosWarningBus posWarningBus) {
        this(productorderDao);
        this.preferencesRepository = preferencesRepository;
        this.posCalculator = posCalculator;
        this.cashdesknumberstateDao = cashdesknumberstateDao;
        this.paymenttypeDao = paymenttypeDao;
        this.licenceRepository = licenceRepository;
    }

    /**
     * Completes the paid basket as a receipt of the current cashbook and stores it with one
     * payment of its total in the payment type: the next receipt number of the cashdesk's number
     * state (its practice-mode count in practice mode), total and VAT from the items, the time of
     * delivery, the logged-in user, and a new receipt id when online receipts are licensed. given
     * is the cash the customer handed over, null for exact; a card payment takes none.
     */
    public Productorder prepareProductorder(Productorder productorder, long paymenttypeId, Double given) {
        // The total and VAT are set before the payment is built, because the payment copies the
        // order's total.
        productorder.setTotal(total(productorder));
        productorder.setVatamount(posCalculator.calculateVatamountSum(productorder));
        productorder.setCashdesk_id(preferencesRepository.getCashdeskId());
        productorder.setLocation_id(preferencesRepository.getLocationId());
        productorder.setCreator_person_id(CashpointOrderHolder.getInstance().getActiveUserId());
        // Every prepared order is typed BELEG with calcversion 3 and exactly one payment, which is
        // why paymentitemcount is fixed at 1.
        productorder.setTransactiontype_id(Transactiontype.BELEG.getId());
        productorder.setCalcversion(3);
        // getOrderItems must not be null. An empty basket gives an item count of 0 and a total of
        // 0.
        productorder.setOrderitemcount((long) productorder.getOrderItems().size());
        productorder.setPaymentitemcount(1L);

        ProductorderPaymenttype payment = new ProductorderPaymenttype();
        payment.setPaymenttype_id(paymenttypeId);
        payment.setTotal(productorder.getTotal());
        // The payment type must exist, or a null from the DAO throws here, before the number state
        // is touched.
        payment.setCash(paymenttypeDao.getObjectById(paymenttypeId).isCash());
        // Worked cases: a total of 12.50 paid in cash with given 20 stores 20; cash with given
        // null stores 12.50; a non-cash type stores null whatever was given.
        productorder.setGiven(!payment.isCash() ? null : given != null ? given : productorder.getTotal());
        payment.setGiven(productorder.getGiven());
        List<ProductorderPaymenttype> payments = new ArrayList<>();
        payments.add(payment);
        productorder.setProductorderpayments(payments);

        // The number state under the id from preferences must exist, or the increment below
        // throws.
        Cashdesknumberstate numberstate = cashdesknumberstateDao.getObjectById(preferencesRepository.getCashdesknumberstateId());
        // Practice and normal sales count separately. With lastreceiptnumber 41, a normal sale
        // gets 42 and the practice count is left as it was.
        if (preferencesRepository.isPractisemode()) {
            numberstate.setLastpractisemodereceiptnumber(numberstate.getLastpractisemodereceiptnumber() + 1);
            productorder.setReceiptnumber(numberstate.getLastpractisemodereceiptnumber());
        } else {
            numberstate.setLastreceiptnumber(numberstate.getLastreceiptnumber() + 1);
            productorder.setReceiptnumber(numberstate.getLastreceiptnumber());
        }
        // The advanced count is hashed and saved here, before the order itself is stored, so the
        // number is used up even if the order is never saved.
        cashdesknumberstateDao.hashAndSave(numberstate, true);
        // The delivery time is the moment of preparation, in milliseconds since the epoch.
        productorder.setDeliverydate(System.currentTimeMillis());
        if (licenceRepository.isReceiptServiceActive()) {
            // The reference is a random UUID string. Without the licence, receiptref is left as it
            // was.
            productorder.setReceiptref(UUID.randomUUID().toString());
        }
        return productorder;
    }

    /**
     * Sums in BigDecimal through the calculator and converts to double only once at the end; an
     * order without items gives 0.0.
     */
    public double total(Productorder productorder) {
        BigDecimal total = BigDecimal.ZERO;
        for (Productorderitem productorderitem : productorder.getOrderItems()) {
            total = total.add(posCalculator.createBigDecimal(productorderitem.getTotal()));
        }
        return total.doubleValue();
    }

    /**
     * Stores the basket as a preorder of the cashdesk with its total, open and unpaid.
     */
    public void savePreorder(Productorder productorder) {
        // Unlike prepareProductorder, this sets no receipt number, payment, VAT or location; only
        // the cashdesk and the total are filled in before the same save.
        productorder.setCashdesk_id(preferencesRepository.getCashdeskId());
        productorder.setTotal(total(productorder));
        saveProductorder(productorder);
    }

    /**
     * The open preorder as a new basket with its items; the stored preorder is removed.
     */
    public Productorder takeUpPreorder(long preorderId) {
        // The preorder must exist. A null here loads the items but then throws at getId, before
        // anything is deleted.
        Productorder preorder = productorderDao.getProductorder(preorderId);
        Productorder productorder = new Productorder();
        for (Productorderitem productorderitem : productorderDao.getProductorderitems(preorderId)) {
            // Ids are reset to 0 so the items no longer carry the ids of the preorder's stored
            // rows.
            productorderitem.setId(0);
            productorder.getOrderItems().add(productorderitem);
        }
        // The stored preorder is deleted only after its items are copied; the new basket exists
        // only in memory until it is saved again.
        productorderDao.deleteProductorder(preorder.getId());
        return productorder;
    }

    /**
     * The sales and open preorders of the current cashbook's cashdesk since it started, newest
     * first.
     */
    public List<Productorder> getProductordersSince(long cashdeskId, long since) {
        return productorderDao.getProductordersSince(cashdeskId, since);
    }

    /**
     * Stores the prepared order with its items and payments.
     */
    public void saveProductorder(Productorder productorder) {
        productorderDao.saveProductorder(productorder);
    }

    /**
     * How many orders with an online receipt reference were completed from from to to (ms UTC,
     * both included).
     */
    public int countProductordersWithReceiptrefBetween(long from, long to) {
        // The DAO's count is narrowed to int by a cast, so a count above Integer.MAX_VALUE would
        // wrap.
        return (int) productorderDao.countProductordersWithReceiptrefBetween(from, to);
    }

    /**
     * One page of those orders: the next ones after the delivery date afterDeliverydate, by
     * delivery date (see ProductorderDao.getProductordersWithReceiptrefBetween).
     */
    public List<Productorder> getProductordersWithReceiptrefBetween(long from, long to, long afterDeliverydate, int limit) {
        // A caller walks every page by feeding back the last delivery date it received, until a
        // page comes back shorter than limit.
        return productorderDao.getProductordersWithReceiptrefBetween(from, to, afterDeliverydate, limit);
    }

    /**
     * The stored coupon rows, each with its order and the order's items.
     */
    public List<Productordercoupon> getProductordercouponsWithItems() {
        // Runs one order query and one item query per coupon row.
        List<Productordercoupon> productordercoupons = productorderDao.getProductordercoupons();
        for (Productordercoupon productordercoupon : productordercoupons) {
            Productorder order = productorderDao.getProductorder(productordercoupon.getProductorder_id());
            // A coupon whose order no longer exists is kept, with a null order rather than being
            // skipped.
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
