/*
 * Keeps the till's basket as one Productorder held in LiveData: each change mutates that object
 * and sets it again so observers redraw. Paying starts at onFinishBuyBtn. A cash sale, or a card
 * sale once onHandlePaymentDone is called, reaches saveOrder. On a single background thread,
 * saveOrder reserves the coupons, prepares the order, signs it at the TSE when one is used, stores
 * and prints it, and then starts a new basket on the main thread. Outcomes the screen must show
 * leave as LiveData events. A TSE transaction started but not finished stays in pendingOrder and
 * pendingTransaction for doRecovery.
 */
package com.tormetra.android.pos.viewmodel;

import android.content.Context;

import androidx.core.util.Pair;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.fiscalisation.de.TSE;
import com.tormetra.android.pos.fiscalisation.de.TransactionRequest;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.FiskalyCloudTSE;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.FiskalyTransaction;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.FiskalyTransactionRequest;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.TxResponse;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.TxState;
import com.tormetra.android.pos.helper.CashpointOrderHolder;
import com.tormetra.android.pos.helper.PosWarningBus;
import com.tormetra.android.pos.helper.ProductorderHelper;
import com.tormetra.android.pos.model.BasketWarning;
import com.tormetra.android.pos.model.SaveOrderError;
import com.tormetra.android.pos.payment.IPaymentServiceProvider;
import com.tormetra.android.pos.payment.PSPCheckoutParams;
import com.tormetra.android.pos.payment.PSPLoginParams;
import com.tormetra.android.pos.payment.PaymentServiceProviderFactory;
import com.tormetra.android.pos.pojo.BasketItem;
import com.tormetra.android.pos.repository.CouponRepository;
import com.tormetra.android.pos.repository.PaymentServiceProviderRepository;
import com.tormetra.android.pos.repository.PriceRepository;
import com.tormetra.android.pos.repository.ProductorderRepository;
import com.tormetra.android.pos.repository.ReceiptPrintRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.pos.scale.WeighingResult;
import com.tormetra.android.pos.wicloud.model.coupon.Coupon;
import com.tormetra.android.pos.wicloud.model.coupon.CouponOrigin;
import com.tormetra.android.pos.wicloud.model.coupon.FailedCoupon;
import com.tormetra.android.pos.wicloud.model.coupon.ReserveCouponsResult;
import com.tormetra.android.pos.wicloud.model.loyaltycard.CustomerCard;
import com.tormetra.android.print.PrinterStringBuilder;
import com.tormetra.android.print.ReceiptPrinter;
import com.tormetra.android.print.pojo.ReceiptPrint;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Packingunit;
import com.tormetra.base.pojo.Paymentserviceprovider;
import com.tormetra.base.pojo.Paymenttype;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.Productordercoupon;
import com.tormetra.base.pojo.Productorderitem;
import com.tormetra.base.pojo.Productviewgroupitem;
import com.tormetra.base.pojo.Vattype;
import com.tormetra.base.pojo.system.Businesscasetype;
import com.tormetra.pos.calc.PosCalculator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Provider;

import dagger.hilt.android.lifecycle.HiltViewModel;

/**
 * The basket of the till: its lines, the chosen payment type, and paying and saving the sale
 * (signed by the TSE when one is used, then printed).
 */
@HiltViewModel
public class BasketViewModel extends ViewModel {

    private static final String LOGTAG = BasketViewModel.class.getName();

    /**
     * Hears the confirmation that the card payment of a sale that could not be saved is undone.
     */
    public interface OnHandleRefundRollbackCallback {
        /**
         * saveOrder passes an implementation that shows the basket anew, with the unsaved sale
         * still in it.
         */
        void onRefundRollback();
    }

    private final ProductorderRepository productorderRepository;
    private final PriceRepository priceRepository;
    private final ProductorderHelper productorderHelper;
    private final WiSQLiteOpenHelper sqlHelper;
    private final WicashPreferencesRepository preferencesRepository;
    private final PaymentServiceProviderRepository paymentServiceProviderRepository;
    private final ReceiptPrintRepository receiptPrintRepository;
    private final Provider<FiskalyCloudTSE> tseProvider;
    private final PosWarningBus posWarningBus;
    private final CouponRepository couponRepository;
    /**
     * Used only by calculate, to build the line's unit price.
     */
    private final PosCalculator posCalculator = new PosCalculator();
    /**
     * One thread runs saveOrder and doRecovery work in the order it was queued, so a recovery
     * never overlaps a save.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Chosen once, from the provider active when the view model is built.
     */
    private final IPaymentServiceProvider paymentServiceProvider;
    /** A sale whose transaction the TSE could not finish, kept for the recovery. */
    private Productorder pendingOrder;
    /**
     * Non-null from the moment the TSE accepted the start of a transaction until it was finished;
     * saveOrder's error branch reads it to decide on recovery.
     */
    private FiskalyTransaction pendingTransaction;
    /** The voucher product a code is asked for, and the loyalty card of the basket. */
    private Long voucherPackingunitId;
    /**
     * Null until applyLoyaltyCard sets it; useCoins needs it set.
     */
    private CustomerCard customerCard;
    /** The cash handed over as typed before [Bezahlen]; null when nothing was typed. */
    private Double given;

    /**
     * Methods change the held order in place and call setValue with it again, which is what tells
     * observers about the change.
     */
    private final MutableLiveData<Productorder> basket = new MutableLiveData<>();
    /**
     * -1 means no line is selected; otherwise the value is an index into the order's items.
     */
    private final MutableLiveData<Integer> selectedPosition = new MutableLiveData<>(-1);
    private final MutableLiveData<Long> paymenttypeId = new MutableLiveData<>();
    private final MutableLiveData<Productorder> lastSavedOrder = new MutableLiveData<>();
    /**
     * One-shot signals for the screen: dialogs to show, provider steps to run and failures to
     * report. Those set from the save thread use postValue.
     */
    private final MutableLiveData<SaveOrderError> onSavedOrderFailed = new MutableLiveData<>();
    private final MutableLiveData<PSPLoginParams> onPspLogin = new MutableLiveData<>();
    private final MutableLiveData<PSPCheckoutParams> onPspCheckout = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showCouponDialog = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showingCancelSaveDialog = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showingSaveDialog = new MutableLiveData<>();
    private final MutableLiveData<List<Long>> showSelfpickerGroupsDialog = new MutableLiveData<>();
    private final MutableLiveData<CustomerCard> shouldApplyCustomerCardDialog = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showVoucherCodeDialog = new MutableLiveData<>();
    private final MutableLiveData<Pair<Boolean, Coupon>> showSinglePurposeVoucherSelectItemDialog = new MutableLiveData<>();
    private final MutableLiveData<Integer> loyaltyCardMessageResId = new MutableLiveData<>();
    private final MutableLiveData<List<FailedCoupon>> onReserveCouponsFailed = new MutableLiveData<>();
    private final MutableLiveData<String> showRecoveryNeededDialog = new MutableLiveData<>();
    private final MutableLiveData<String> showRecoverySuccessDialog = new MutableLiveData<>();
    private final MutableLiveData<OnHandleRefundRollbackCallback> showHandleRefundRollbackDialog = new MutableLiveData<>();
    private final MutableLiveData<Boolean> showNoProductFoundDialog = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isCancelPaymentAllowed = new MutableLiveData<>();
    private final MutableLiveData<BasketWarning> showPosWarning = new MutableLiveData<>();

    @Inject
    public BasketViewModel(ProductorderRepository productorderRepository, PriceRepository priceRepository,
                           ProductorderHelper productorderHelper, WiSQLiteOpenHelper sqlHelper,
                           WicashPreferencesRepository preferencesRepository,
                           PaymentServiceProviderRepository paymentServiceProviderRepository,
                           PaymentServiceProviderFactory paymentServiceProviderFactory,
                           ReceiptPrintRepository receiptPrintRepository, Provider<FiskalyCloudTSE> tseProvider,
                           PosWarningBus posWarningBus, CouponRepository couponRepository) {
        this.productorderRepository = productorderRepository;
        this.priceRepository = priceRepository;
        this.productorderHelper = productorderHelper;
        this.sqlHelper = sqlHelper;
        this.preferencesRepository = preferencesRepository;
        this.paymentServiceProviderRepository = paymentServiceProviderRepository;
        this.receiptPrintRepository = receiptPrintRepository;
        this.tseProvider = tseProvider;
        this.posWarningBus = posWarningBus;
        this.couponRepository = couponRepository;
        // Runs once per view model, before any sale of it is stored.
        couponRepository.sendUnfinishedCoupons();
        // getActivePaymentserviceprovider returns an empty provider record when none is active, so
        // the factory is never given null.
        paymentServiceProvider = paymentServiceProviderFactory.create(getActivePaymentserviceprovider());
        // The bus may call from any thread, so the warning is posted; onCleared removes the
        // listener.
        posWarningBus.registerListener(showPosWarning::postValue);
        // The cash type with the lowest id is the default. Without one the id stays null, and
        // onFinishBuyBtn does nothing until a type is chosen.
        Paymenttype cash = sqlHelper.selectFirst(Paymenttype.class, "cash = 1", "id ASC");
        paymenttypeId.setValue(cash != null ? cash.getId() : null);
        // Runs last so the basket holds an order before anything reads it.
        newBasket();
    }

    private void newBasket() {
        Productorder productorder = new Productorder();
        // The start time is taken when the basket opens, not when it is paid.
        productorder.setOrderbegin(System.currentTimeMillis());
        selectedPosition.setValue(-1);
        // Clears the shared flag that setPaymenttype raised. paymenttypeId itself is kept, so the
        // last chosen type carries into the next sale.
        CashpointOrderHolder.getInstance().setPaymenttypeSet(false);
        given = null;
        // setValue needs the main thread, which is why saveOrder posts this method to the main
        // looper.
        basket.setValue(productorder);
    }

    public LiveData<Productorder> getBasket() {
        return basket;
    }

    public LiveData<Integer> getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * The payment types the basket can be paid in.
     */
    public List<Paymenttype> getPaymenttypes() {
        return sqlHelper.select(Paymenttype.class, null, "id ASC");
    }

    public LiveData<Long> getPaymenttypeId() {
        return paymenttypeId;
    }

    /**
     * The last sale saved, for the e-mail receipt.
     */
    public LiveData<Productorder> getLastSavedOrder() {
        return lastSavedOrder;
    }

    public Productorder getProductorder() {
        return basket.getValue();
    }

    /**
     * Adds a line of the product: its price now (or the manual price) times the quantity, with
     * its VAT rate.
     */
    public void addProduct(Productviewgroupitem productviewgroupitem, double quantity, Double manualPrice, Double tare,
                           Long selfpickerId, WeighingResult weighingResult) {
        addItem(productviewgroupitem.getPackingunit(), productviewgroupitem.getName(), quantity, manualPrice, tare,
                selfpickerId, weighingResult, null);
    }

    private void addItem(Packingunit packingunit, String label, double quantity, Double manualPrice, Double tare,
                         Long selfpickerId, WeighingResult weighingResult, Coupon coupon) {
        BasketItem basketItem = new BasketItem();
        basketItem.setCashdeskId(preferencesRepository.getCashdeskId());
        basketItem.setPackingunitId(packingunit.getId());
        basketItem.setQuantity(quantity);
        // The list price is read now; a manual price is kept beside it rather than replacing it.
        basketItem.setPrice(priceRepository.getUnitprice(packingunit.getId()));
        basketItem.setManualPrice(manualPrice);
        basketItem.setBasketItemLabel(label);
        basketItem.setReceiptItemLabel(packingunit.getName());
        basketItem.setGtin(packingunit.getGtin());
        basketItem.setTare(tare);
        basketItem.setSelfPickerId(selfpickerId);
        basketItem.setWeighingResult(weighingResult);
        // 0 counts as no business case type and is stored as null.
        basketItem.setBusinessCaseTypeId(packingunit.getBusinesscasetype_id() != 0 ? packingunit.getBusinesscasetype_id() : null);
        if (coupon != null) {
            basketItem.setVoucherid(coupon.getId());
            basketItem.setVouchercode(coupon.getCouponCode());
            // The origin is stored as the enum's ordinal, so reordering CouponOrigin would change
            // stored values.
            basketItem.setVoucherOrigin(CouponOrigin.COUPON_SERVICE.ordinal());
        }
        Productorderitem productorderitem = productorderHelper.createProductorderitemFromBasketItem(basketItem);
        // Without a VAT type the line gets no rate, and calculate then leaves its VAT amount
        // unset.
        Vattype vattype = sqlHelper.select(Vattype.class, packingunit.getVattype_id());
        if (vattype != null) {
            productorderitem.setUstid(vattype.getUstid());
            productorderitem.setVatvalue(vattype.getUstvalue());
        }
        Productorder productorder = basket.getValue();
        productorder.getOrderItems().add(productorderitem);
        calculate(productorderitem);
        // The new line, the last in the list, becomes the selected one.
        selectedPosition.setValue(productorder.getOrderItems().size() - 1);
        basket.setValue(productorder);
    }

    /**
     * Unit price and total of a line, and the VAT the gross total holds.
     */
    private void calculate(Productorderitem productorderitem) {
        // A special price, when set, wins over the list price; with neither, the unit price is 0.
        Double price = productorderitem.getSpecialprice() != null ? productorderitem.getSpecialprice() : productorderitem.getPrice();
        BigDecimal unitprice = posCalculator.createBigDecimal(price != null ? price : 0d);
        // A weighed line costs what the scale worked out.
        BigDecimal total = productorderitem.getWeighingPrice() != null ? BigDecimal.valueOf(productorderitem.getWeighingPrice())
                : unitprice.multiply(BigDecimal.valueOf(productorderitem.getQuantity())).setScale(2, RoundingMode.HALF_UP);
        // Example: a unit price of 2.49 and a quantity of 1.5 give 3.735, rounded half up to a
        // total of 3.74.
        productorderitem.setUnitprice(unitprice.doubleValue());
        productorderitem.setTotal(total.doubleValue());
        if (productorderitem.getVatvalue() != null) {
            BigDecimal rate = BigDecimal.valueOf(productorderitem.getVatvalue());
            // The total is gross, so the VAT it holds is total × rate / (100 + rate). At 19 per
            // cent, 3.74 × 19 / 119 = 0.597…, rounded to 0.60.
            productorderitem.setVatamount(total.multiply(rate).divide(rate.add(BigDecimal.valueOf(100)), 2, RoundingMode.HALF_UP).doubleValue());
        }
    }

    public void selectItem(int position) {
        selectedPosition.setValue(position);
    }

    public void setSelectedQuantity(Double quantity) {
        Integer position = selectedPosition.getValue();
        List<Productorderitem> items = basket.getValue().getOrderItems();
        // A null quantity, no selection (-1) or a stale position is ignored.
        if (quantity != null && position != null && position >= 0 && position < items.size()) {
            items.get(position).setQuantity(quantity);
            calculate(items.get(position));
            basket.setValue(basket.getValue());
        }
    }

    public void removeItem(int position) {
        List<Productorderitem> items = basket.getValue().getOrderItems();
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            // The last remaining line becomes selected; an emptied basket gives -1, no selection.
            selectedPosition.setValue(items.size() - 1);
            basket.setValue(basket.getValue());
        }
    }

    /**
     * The line goes back to its own price.
     */
    public void removeDiscount(Productorderitem productorderitem) {
        productorderitem.setSpecialprice(null);
        productorderitem.setDiscountvalue(null);
        calculate(productorderitem);
        basket.setValue(basket.getValue());
    }

    public void setPaymenttype(long id) {
        paymenttypeId.setValue(id);
        // Marks in the shared order holder that the cashier picked a type; newBasket clears it
        // again.
        CashpointOrderHolder.getInstance().setPaymenttypeSet(true);
    }

    /**
     * Pays the basket in the chosen payment type: cash is saved at once, any other goes to the
     * card payment provider first, after its login where it needs one.
     */
    public void onFinishBuyBtn(boolean isPreorder, Context context) {
        Productorder productorder = basket.getValue();
        // An empty basket or no payment type leaves everything unchanged.
        if (productorder.getOrderItems().isEmpty() || paymenttypeId.getValue() == null) {
            return;
        }
        // A preorder is saved without payment, and the till moves on to a fresh basket.
        if (productorder.isPreorder()) {
            productorderRepository.savePreorder(productorder);
            newBasket();
            return;
        }
        // The row is read again on every press, so its current cash flag decides the route.
        Paymenttype paymenttype = sqlHelper.select(Paymenttype.class, paymenttypeId.getValue());
        if (paymenttype.isCash()) {
            saveOrder(productorder);
        } else if (!paymentServiceProvider.isLoggedin()) {
            // The login's result pays on through onFinishBuyBtn.
            onPspLogin.setValue(new PSPLoginParams());
        } else {
            // The total is set on the order first so the checkout carries the amount;
            // onHandlePaymentDone is the call that then saves the order.
            productorder.setTotal(productorderRepository.total(productorder));
            onPspCheckout.setValue(new PSPCheckoutParams(productorder));
        }
    }

    public void setGiven(Double given) {
        // Kept until newBasket clears it; saveOrder hands it to prepareProductorder.
        this.given = given;
    }

    public void finishBuy(Context context) {
        // Pays the basket as a sale, the same way as the pay button.
        onFinishBuyBtn(false, context);
    }

    public void onHandlePaymentDone(Productorder productorder, Context context) {
        saveOrder(productorder);
    }

    /**
     * Numbers, signs (with a TSE), stores and prints the sale in the background, then starts a
     * new basket; a failure keeps the basket and tells why, a transaction the TSE could not
     * finish asks for the recovery, and a card payment to be cancelled asks for that.
     */
    private void saveOrder(Productorder productorder) {
        // Shown on the calling main thread before any background work starts.
        showingSaveDialog.setValue(true);
        // Read now, so a type chosen while the save runs does not change this sale; the pay path
        // has already ruled out null.
        long paymenttype = paymenttypeId.getValue();
        // Every step below blocks on its future with get(), which is why it runs on the executor
        // and not on the main thread.
        executor.execute(() -> {
            try {
                // The order's coupons are reserved at wicloud first; failed ones are asked to be removed.
                ReserveCouponsResult reserved = couponRepository.reserveCoupons(productorder).get();
                // With any coupon failing, nothing is prepared or stored and the basket stays as
                // it is.
                if (!reserved.getFailedCoupons().isEmpty()) {
                    showingSaveDialog.postValue(false);
                    onReserveCouponsFailed.postValue(reserved.getFailedCoupons());
                    return;
                }
                // Only reached when every coupon was reserved; the ids go onto the order before it
                // is prepared.
                productorder.getReservedCouponIds().addAll(reserved.getReservedCouponIds());
                productorderRepository.prepareProductorder(productorder, paymenttype, given);
                // Signing comes before store, so the saved order already carries the TSE number,
                // counter and signature.
                if (preferencesRepository.isTSEUsed()) {
                    sign(productorder);
                }
                store(productorder);
                // newBasket uses setValue, so it is posted to the main looper.
                new android.os.Handler(android.os.Looper.getMainLooper()).post(this::newBasket);
            } catch (Exception e) {
                WiLog.e(LOGTAG, "saveOrder", e);
                showingSaveDialog.postValue(false);
                // pendingTransaction is set only between the TSE start and finish, so this branch
                // means the start succeeded and the finish failed.
                if (pendingTransaction != null) {
                    showRecoveryNeededDialog.postValue(pendingTransaction.getTxNumber().toString());
                } else if (!sqlHelper.select(Paymenttype.class, paymenttype).isCash()) {
                    // The card was charged for a sale that is not saved; it stays unpaid in the basket.
                    showHandleRefundRollbackDialog.postValue(() -> onRefreshBasket(false, null));
                } else {
                    // Built as onSaveOrderFailed would build it with flushOrder false; the basket
                    // is left as it was.
                    onSavedOrderFailed.postValue(new SaveOrderError(e.getMessage(), false));
                }
            }
        });
    }

    private void store(Productorder productorder) {
        // The order is saved before coupons are used and the receipt printed, so the sale is
        // stored even if a later step throws.
        productorderRepository.saveProductorder(productorder);
        // useCoupons is not waited for. When it fails, a USE_NEEDED record with the order's id and
        // the error text is saved instead.
        couponRepository.useCoupons(productorder).exceptionally(e -> {
            // Kept to be used later by sendUnfinishedCoupons.
            Productordercoupon productordercoupon = new Productordercoupon();
            productordercoupon.setProductorder_id(productorder.getId());
            productordercoupon.setState(Productordercoupon.State.USE_NEEDED.getId());
            productordercoupon.setLasterror(couponRepository.getErrorMessage(e));
            productorderRepository.saveProductordercoupon(productordercoupon);
            return null;
        });
        ReceiptPrint receiptPrint = receiptPrintRepository.getReceiptPrint(productorder, false);
        // No receipt is printed when the repository returns none.
        if (receiptPrint != null) {
            ReceiptPrinter.print(new PrinterStringBuilder().getReceiptText(receiptPrint));
        }
        // Posted because store runs on the executor, from saveOrder or doRecovery.
        lastSavedOrder.postValue(productorder);
        showingSaveDialog.postValue(false);
    }

    /**
     * Opens the sale's transaction at the TSE and finishes it; until it is finished it is kept
     * for the recovery.
     */
    private void sign(Productorder productorder) throws Exception {
        FiskalyCloudTSE tse = tseProvider.get();
        // A null TSS id means the TSE was not set up yet; setup and ping are awaited before any
        // transaction.
        if (tse.getTssId() == null) {
            // The till was opened on a cashbook already open, without starting the TSE.
            tse.setup().get();
            tse.ping().get();
        }
        // The cast takes the TSE's generic transaction as the concrete type the API controller
        // needs.
        FiskalyTransaction transaction = (FiskalyTransaction) tse.createTransaction().get();
        // Upserts the transaction as ACTIVE, built from the order's receipt number and the receipt
        // process type.
        tse.getFiskalyApiController().upsertTransaction(new FiskalyTransactionRequest(
                new TransactionRequest(String.valueOf(productorder.getReceiptnumber()), null, TSE.PROCESS_TYPE_RECEIPT,
                        "Receipt"), 1, TxState.ACTIVE, tse.getClientId(), tse.getTssId()), transaction).get();
        // Recorded only after the start was accepted, so a failure before this leaves nothing for
        // recovery.
        pendingOrder = productorder;
        pendingTransaction = transaction;
        finish(productorder, transaction);
        // Cleared only when finish returned; if finish throws, both stay set for doRecovery.
        pendingTransaction = null;
    }

    /**
     * Finishes the transaction with the sale's process data; the order keeps the transaction
     * number, signature counter and signature.
     */
    private void finish(Productorder productorder, FiskalyTransaction transaction) throws Exception {
        FiskalyCloudTSE tse = tseProvider.get();
        // The end request is built by the TSE from the order's data.
        TxResponse response = tse.getFiskalyApiController().upsertTransaction(
                (FiskalyTransactionRequest) tse.createEndTransactionRequest(false, productorder), transaction).get();
        // The order is changed only after the TSE answered, so a failed finish leaves these fields
        // as they were.
        productorder.setTseTransactionnumber(response.getNumber());
        productorder.setTseSignaturecounter(response.getSignature().getCounter());
        productorder.setTseSignature(response.getSignature().getValue());
    }

    public void flushOrder(Context context) {
        showingSaveDialog.setValue(false);
        // Drops the current basket without saving it.
        newBasket();
    }

    public void hideSaveDialog() {
        showingSaveDialog.setValue(false);
    }

    public void setShowSaveDialog(boolean show) {
        showingSaveDialog.setValue(show);
    }

    /**
     * Starts a preorder: the basket is kept open and unpaid when it is finished.
     */
    public void startPreorder() {
        // onFinishBuyBtn sees the flag and saves the basket as a preorder instead of taking
        // payment.
        basket.getValue().setPreorder(true);
        basket.setValue(basket.getValue());
    }

    /**
     * Shows the basket anew; a preorder taken up from the order history becomes the basket, to be
     * paid as a sale.
     */
    public void onRefreshBasket(boolean b, Context context) {
        // A preorder id left in the shared holder is cleared before the order is loaded, so it is
        // taken up only once.
        Long preorderId = CashpointOrderHolder.getInstance().getPendingPreorderId();
        if (preorderId != null) {
            CashpointOrderHolder.getInstance().setPendingPreorderId(null);
            Productorder productorder = productorderRepository.takeUpPreorder(preorderId);
            // The taken-up order starts anew, with its begin time set to now.
            productorder.setOrderbegin(System.currentTimeMillis());
            basket.setValue(productorder);
        } else {
            // Re-sets the same order so observers redraw.
            basket.setValue(basket.getValue());
        }
    }

    public void onSaveOrderFailed(String message, boolean flushOrder) {
        // Uses setValue, so callers must be on the main thread.
        onSavedOrderFailed.setValue(new SaveOrderError(message, flushOrder));
    }

    public IPaymentServiceProvider getCurrentPaymentserviceproviderImpl() {
        return paymentServiceProvider;
    }

    public Paymentserviceprovider getActivePaymentserviceprovider() {
        Paymentserviceprovider active = paymentServiceProviderRepository.getActivePaymentserviceprovider();
        // An empty record stands in for no active provider, so callers get a non-null value.
        return active != null ? active : new Paymentserviceprovider();
    }

    public void cancelPayment() {
        showingSaveDialog.setValue(false);
    }

    public void disableCancelPaymentButton() {
        isCancelPaymentAllowed.setValue(false);
    }

    public void handleNonCashPayment(Productorder productorder) {
        onPspCheckout.setValue(new PSPCheckoutParams(productorder));
    }

    public void handleRecovery(String transactionId) {
        showRecoveryNeededDialog.setValue(transactionId);
    }

    /**
     * The sale stays unpaid in the basket; its transaction stays open at the TSE.
     */
    public void abortRecovery(String transactionId, Context context) {
        // Only the transaction reference is dropped, so a later failed save no longer takes the
        // recovery branch; pendingOrder is kept.
        pendingTransaction = null;
    }

    /**
     * Tries again to finish the sale's transaction, then stores and prints the sale.
     */
    public void doRecovery(Context context, String transactionId) {
        // Queued behind any save still running, so it finishes the transaction that save left
        // open.
        executor.execute(() -> {
            try {
                finish(pendingOrder, pendingTransaction);
                // Cleared as soon as the TSE finished the transaction, before the sale is stored
                // and printed.
                pendingTransaction = null;
                store(pendingOrder);
                // The basket is replaced only when the cashier confirms, through
                // recoverySuccessConfirmed.
                showRecoverySuccessDialog.postValue(transactionId);
            } catch (Exception e) {
                WiLog.e(LOGTAG, "doRecovery", e);
                // Any failure asks for the recovery again, with the same transaction id.
                showRecoveryNeededDialog.postValue(transactionId);
            }
        });
    }

    public void recoverySuccessConfirmed(Context context, String transactionId) {
        newBasket();
    }

    public void setInitCustomerCard(CustomerCard customerCard) {
        // A null card is ignored; otherwise the cashier is asked whether to apply it.
        if (customerCard != null) {
            shouldApplyCustomerCardDialog.setValue(customerCard);
        }
    }

    public void setInitCoupon(Coupon coupon) {
        // A null coupon is ignored; otherwise it is handled like a voucher found by code.
        if (coupon != null) {
            onHandleVoucher(coupon, null);
        }
    }

    /**
     * The card goes with the basket; its coupons are offered.
     */
    public void applyLoyaltyCard(CustomerCard customerCard, Context context) {
        this.customerCard = customerCard;
        // Opening the coupon dialog is the only other effect; nothing in the basket changes yet.
        showCouponDialog.setValue(true);
    }

    public CustomerCard getCustomerCard() {
        return customerCard;
    }

    public void onSelectBasketItemForVoucherDialogOk(Pair<Integer, Coupon> value, Context context) {
    }

    public void removeVouchersByCode(List<String> couponCodes, Context context) {
        // Lines whose voucher code is not in the list stay. The selection then moves to the last
        // line, or to -1 when none is left.
        basket.getValue().getOrderItems().removeIf(item -> couponCodes.contains(item.getVouchercode()));
        selectedPosition.setValue(basket.getValue().getOrderItems().size() - 1);
        basket.setValue(basket.getValue());
    }

    public void setFinishBuyBtnEnabledValue(boolean enabled) {
    }

    public void onHandleVoucherCode(String code, Context context) {
        // onHandleVoucher calls setValue, so the found coupon is handed to the main looper; the
        // lookup itself may complete on another thread.
        couponRepository.getCouponByCode(code).thenAccept(coupon ->
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> onHandleVoucher(coupon, context)));
    }

    public String getSelfpickerGroupNotCompletedMessage(List<Long> groupIds) {
        return null;
    }

    public void deleteActiveSelfpickerByGroupId(List<Long> groupIds) {
    }

    /**
     * A discount product without a price typed in is redeemed by a voucher code.
     */
    public boolean isVouchercodeDialogNeeded(long packingunitId) {
        Packingunit packingunit = sqlHelper.select(Packingunit.class, packingunitId);
        // An unknown packing unit needs no dialog.
        return packingunit != null && packingunit.getBusinesscasetype_id() == Businesscasetype.RABATT.getId()
                && !packingunit.isManualprice();
    }

    public void showVoucherDialog(Double amount, long packingunitId) {
        // Remembered so that onHandleVoucher books the coupon on this voucher product.
        voucherPackingunitId = packingunitId;
        showVoucherCodeDialog.setValue(true);
    }

    /**
     * The coupon becomes a line of the voucher product that takes its value off the total; a
     * coupon for named products first asks which of them it is for.
     */
    public void onHandleVoucher(Coupon coupon, Context context) {
        // A coupon naming sales units waits for the cashier's choice, which arrives at
        // onVoucherProductSelected.
        if (coupon.getPurposeSalesUnits() != null && !coupon.getPurposeSalesUnits().isEmpty()) {
            showSinglePurposeVoucherSelectItemDialog.setValue(new Pair<>(true, coupon));
            return;
        }
        // Without a remembered voucher product, the discount packing unit without a manual price
        // that has the lowest id is used.
        Packingunit packingunit = voucherPackingunitId != null ? sqlHelper.select(Packingunit.class, voucherPackingunitId)
                : sqlHelper.selectFirst(Packingunit.class, "businesscasetype_id = ? AND manualprice = 0", "id ASC",
                String.valueOf(Businesscasetype.RABATT.getId()));
        if (packingunit == null) {
            // No fitting product: the cashier is told, and the coupon is not booked.
            showNoProductFoundDialog.setValue(true);
            return;
        }
        addVoucherItem(packingunit, coupon);
    }

    private void addVoucherItem(Packingunit packingunit, Coupon coupon) {
        // The coupon's value becomes a negative manual price on one unit: a coupon of 10 gives
        // -10, and a coupon without a value gives 0.
        addItem(packingunit, packingunit.getName() + " " + coupon.getCouponCode(), 1, coupon.getValue() != null ? -coupon.getValue() : 0d,
                null, null, null, coupon);
    }

    public void setShowCouponDialog(boolean show) {
        showCouponDialog.setValue(show);
    }

    public void useCoins(int coins) {
        // Deducts from the card's current count; applyLoyaltyCard must have set the card first.
        customerCard.setCoins(customerCard.getCoins() - coins);
    }

    /**
     * The coupon's value comes off at the chosen product's packing unit and VAT rate.
     */
    public void onVoucherProductSelected(Coupon coupon, Productviewgroupitem productviewgroupitem, Context context) {
        // False closes the item-choice dialog that onHandleVoucher opened.
        showSinglePurposeVoucherSelectItemDialog.setValue(new Pair<>(false, coupon));
        // The line uses the chosen product's packing unit, so that product's VAT rate applies to
        // the coupon line.
        addVoucherItem(sqlHelper.select(Packingunit.class, productviewgroupitem.getPackingunit_id()), coupon);
    }

    public LiveData<SaveOrderError> getOnSavedOrderFailed() {
        return onSavedOrderFailed;
    }

    public LiveData<PSPLoginParams> getOnPspLogin() {
        return onPspLogin;
    }

    public LiveData<PSPCheckoutParams> getOnPspCheckout() {
        return onPspCheckout;
    }

    public LiveData<Boolean> getShowCouponDialog() {
        return showCouponDialog;
    }

    public LiveData<Boolean> getShowingCancelSaveDialog() {
        return showingCancelSaveDialog;
    }

    public LiveData<Boolean> getShowingSaveDialog() {
        return showingSaveDialog;
    }

    public LiveData<List<Long>> getShowSelfpickerGroupsDialog() {
        return showSelfpickerGroupsDialog;
    }

    public LiveData<CustomerCard> getShouldApplyCustomerCardDialog() {
        return shouldApplyCustomerCardDialog;
    }

    public LiveData<Boolean> getShowVoucherCodeDialog() {
        return showVoucherCodeDialog;
    }

    public LiveData<Pair<Boolean, Coupon>> getShowSinglePurposeVoucherSelectItemDialog() {
        return showSinglePurposeVoucherSelectItemDialog;
    }

    public LiveData<Integer> getLoyaltyCardMessageResId() {
        return loyaltyCardMessageResId;
    }

    public LiveData<List<FailedCoupon>> getOnReserveCouponsFailed() {
        return onReserveCouponsFailed;
    }

    public LiveData<String> getShowRecoveryNeededDialog() {
        return showRecoveryNeededDialog;
    }

    public LiveData<String> getShowRecoverySuccessDialog() {
        return showRecoverySuccessDialog;
    }

    public LiveData<OnHandleRefundRollbackCallback> getShowHandleRefundRollbackDialog() {
        return showHandleRefundRollbackDialog;
    }

    public LiveData<Boolean> getShowNoProductFoundDialog() {
        return showNoProductFoundDialog;
    }

    public LiveData<Boolean> getIsCancelPaymentAllowed() {
        return isCancelPaymentAllowed;
    }

    public LiveData<BasketWarning> getShowPosWarning() {
        return showPosWarning;
    }

    @Override
    protected void onCleared() {
        // Detaches the warning listener so the bus no longer holds this view model.
        posWarningBus.unregisterListener();
        // shutdown lets queued saves and recoveries finish but accepts no new work.
        executor.shutdown();
    }
}
