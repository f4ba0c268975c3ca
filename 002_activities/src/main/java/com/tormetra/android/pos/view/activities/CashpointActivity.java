/*
 * Runs the cash register screen. onCreate checks base data when a TSE is used, gets the
 * activity-scoped view models, initialises the current payment provider, wires every LiveData
 * observer, and then either shows the cashpoint fragment (when a cashbook is open) or checks the
 * counter hash and cash settings. After that the class mostly routes events: LiveData emissions
 * open dialogs and fragments, and callbacks from fragments and dialogs are passed on to
 * DataManager or the view models. Payment results arrive through onActivityResult,
 * onPaymentCheckoutDone or the terminal-confirmation dialog, and all of them end in
 * handleCheckoutResponse. Key events from a keyboard-style barcode scanner are buffered until
 * Enter, and three broadcast receivers are live only between onResume and onPause.
 */
package com.tormetra.android.pos.view.activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.common.util.concurrent.HandlerExecutor;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.tormetra.android.common.gui.Dialog;
import com.tormetra.android.common.gui.YesNoDialogListener;
import com.tormetra.android.common.util.ContextUtils;
import com.tormetra.android.common.util.DatetimeUtils;
import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.DataManager;
import com.tormetra.android.pos.cashdesk.SearchProductGridFragment;
import com.tormetra.android.pos.dao.SettingsDao;
import com.tormetra.android.pos.helper.CashpointOrderHolder;
import com.tormetra.android.pos.helper.WiposDialogHelper;
import com.tormetra.android.pos.helper.ZbonHelper;
import com.tormetra.android.pos.law.wicash.WicashDfkaDataChecker;
import com.tormetra.android.pos.model.BasketWarning;
import com.tormetra.android.pos.model.SaveOrderError;
import com.tormetra.android.pos.payment.IPaymentCheckoutDoneCallback;
import com.tormetra.android.pos.payment.IPaymentServiceProvider;
import com.tormetra.android.pos.payment.PSPCheckoutParams;
import com.tormetra.android.pos.payment.PSPCheckoutResponse;
import com.tormetra.android.pos.payment.PSPInitParams;
import com.tormetra.android.pos.payment.PSPLoginParams;
import com.tormetra.android.pos.payment.PaymentServiceProviderFactory;
import com.tormetra.android.pos.pojo.BarcodeError;
import com.tormetra.android.pos.pojo.SelfpickerScan;
import com.tormetra.android.pos.print.OnlinereceiptRepository;
import com.tormetra.android.pos.repository.BoothRepository;
import com.tormetra.android.pos.repository.BoothconfigRepository;
import com.tormetra.android.pos.repository.CashbookRepository;
import com.tormetra.android.pos.repository.CashdeskRepository;
import com.tormetra.android.pos.repository.CustomerRepository;
import com.tormetra.android.pos.repository.GoodsissueRepository;
import com.tormetra.android.pos.repository.LocationRepository;
import com.tormetra.android.pos.repository.LocationStockRepository;
import com.tormetra.android.pos.repository.PaymentServiceProviderRepository;
import com.tormetra.android.pos.repository.PersonMobileRepository;
import com.tormetra.android.pos.repository.PrincipalRepository;
import com.tormetra.android.pos.repository.ProductorderRepository;
import com.tormetra.android.pos.repository.ProductviewRepository;
import com.tormetra.android.pos.repository.VatRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.pos.repository.ZbonPrintRepository;
import com.tormetra.android.pos.scale.ScaleResult;
import com.tormetra.android.pos.util.WiposUtils;
import com.tormetra.android.pos.view.fragments.BasketFragment;
import com.tormetra.android.pos.view.fragments.CashPointFragment;
import com.tormetra.android.pos.view.fragments.LoginFragment;
import com.tormetra.android.pos.view.fragments.NewBasketCheckFragment;
import com.tormetra.android.pos.view.fragments.ProductorderCashpointFragment;
import com.tormetra.android.pos.view.fragments.SelectSelfpickerProductFragment;
import com.tormetra.android.pos.view.fragments.XBonFragment;
import com.tormetra.android.pos.view.fragments.dialog.AddVouchercodeDialog;
import com.tormetra.android.pos.view.fragments.dialog.CheckPasswordDialogFragement;
import com.tormetra.android.pos.view.fragments.dialog.CreateGoodsissueDialogFragment;
import com.tormetra.android.pos.view.fragments.dialog.LoyaltyCardCouponDialog;
import com.tormetra.android.pos.view.fragments.dialog.LoyaltyCardScanDialog;
import com.tormetra.android.pos.view.fragments.dialog.NewSelfPickerDialog;
import com.tormetra.android.pos.view.fragments.dialog.OnlineReceiptDialogFragment;
import com.tormetra.android.pos.view.fragments.dialog.SelectSelfPickerDialog;
import com.tormetra.android.pos.view.fragments.enteramount.CashtransitEnterAmountFragment;
import com.tormetra.android.pos.view.fragments.enteramount.CountingProtocolEnterAmountFragment;
import com.tormetra.android.pos.view.fragments.enteramount.EnterAmountFragment;
import com.tormetra.android.pos.view.fragments.enteramount.ManualPriceEnterAmountFragment;
import com.tormetra.android.pos.view.fragments.enteramount.ProductEnterAmountFragment;
import com.tormetra.android.pos.viewmodel.AddVoucherCodeDialogViewModel;
import com.tormetra.android.pos.viewmodel.BasketViewModel;
import com.tormetra.android.pos.viewmodel.CashpointActivityViewModel;
import com.tormetra.android.pos.viewmodel.LoyaltyCardActivityViewModel;
import com.tormetra.android.pos.viewmodel.OnlineReceiptDialogViewModel;
import com.tormetra.android.pos.viewmodel.ProductorderScaleResultViewModel;
import com.tormetra.android.pos.voucher.SelectBasketItemForVoucherDialogViewModel;
import com.tormetra.android.pos.voucher.SelectProductForMultiproductVoucherDialog;
import com.tormetra.android.pos.voucher.SelectProductForMultiproductVoucherFragment;
import com.tormetra.android.pos.wicloud.model.coupon.Coupon;
import com.tormetra.android.pos.wicloud.model.coupon.FailedCoupon;
import com.tormetra.android.pos.wicloud.model.loyaltycard.CustomerCard;
import com.tormetra.android.print.pojo.ZbonPrint;
import com.tormetra.android.wiegen.connect.R;
import com.tormetra.base.pojo.Booth;
import com.tormetra.base.pojo.Cashdesk;
import com.tormetra.base.pojo.Cashtransit;
import com.tormetra.base.pojo.Goodsissue;
import com.tormetra.base.pojo.Location;
import com.tormetra.base.pojo.Packingunit;
import com.tormetra.base.pojo.Paymentserviceprovider;
import com.tormetra.base.pojo.PersonMobile;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.Productorderitem;
import com.tormetra.base.pojo.Productviewgroupitem;
import com.tormetra.base.pojo.Selfpicker;
import com.tormetra.base.pojo.system.Businesscasetype;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;

@AndroidEntryPoint(WiposBaseActivity.class)
public class CashpointActivity extends Hilt_CashpointActivity implements
		CashPointFragment.CashPointFragmentListener,
		LoginFragment.LoginFragmentListener,
		NewBasketCheckFragment.NewBasketCheckFragmentListener,
		SelectSelfPickerDialog.SelectSelfPickerDialogListener,
		XBonFragment.XBonFragmentListener,
		CreateGoodsissueDialogFragment.CreateGoodsissueDialogFragmentListener,
		CheckPasswordDialogFragement.CheckPasswordDialogListener,
		ProductEnterAmountFragment.ProductEnterAmountFragmentListener,
		CashtransitEnterAmountFragment.CashtransitEnterAmountFragmentListener,
		ManualPriceEnterAmountFragment.ManualPriceEnterAmountFragmentListener,
		LoyaltyCardScanDialog.Listener,
		SearchProductGridFragment.SearchProductGridListener,
		CountingProtocolEnterAmountFragment.CountingProtocolEnterAmountFragmentListener,
		IPaymentCheckoutDoneCallback,
		SelectProductForMultiproductVoucherFragment.SelectProductForMultipurposeVoucherFragmentListener,
		LoyaltyCardCouponDialog.LoyaltyCardCouponDialogListener {

	/**
	 * Uses the fully qualified class name as the log tag for every WiLog call in this class.
	 */
	private static final String LOGTAG = CashpointActivity.class.getName();

	/**
	 * Cached so that repeated showCashpointFragment calls reuse one ProductorderCashpointFragment
	 * instance and only replace its arguments.
	 */
	private CashPointFragment cashpointFragment;
	/**
	 * Each of these view models is obtained with ViewModelProvider(this), so it is scoped to the
	 * activity, survives configuration changes, and is the same instance any fragment gets when it
	 * asks this activity for the same class.
	 */
	private CashpointActivityViewModel cashpointActivityViewModel;
	private LoyaltyCardActivityViewModel loyaltyCardActivityViewModel;
	private BasketViewModel basketViewModel;
	private AddVoucherCodeDialogViewModel voucherDialogViewModel;
	private SelectBasketItemForVoucherDialogViewModel selectBasketItemForVoucherDialogViewModel;
	/**
	 * Created lazily on the first showOnlineReceiptDialogFragment call; it stays null until a
	 * receipt dialog has been shown, which is why its users check for null.
	 */
	private OnlineReceiptDialogViewModel onlineReceiptDialogViewModel;
	private ProductorderScaleResultViewModel productorderScaleResultViewModel;
	/**
	 * Progress dialog for cancelling a sale; it is replaced by whatever showOrHideProgressDialog
	 * returns each time the cancel-save flag changes.
	 */
	private ProgressDialog cancelOrderSaveDialog;

	/**
	 * Reused between shows; hideOnlineReceiptDialogFragment fills it from the FragmentManager by
	 * tag if it is still null.
	 */
	private OnlineReceiptDialogFragment onlineReceiptDialogFragment;

	private ProgressDialog startCashdeskDialog;
	private ProgressDialog startCashbookSpinner;
	/**
	 * Shown while the TSE starts, driven by getShowTSEWaitSpinner.
	 */
	private ProgressDialog waitForTSEDialog;

	/**
	 * Holds the last X/Z-bon fragment put into the container, so onCloseView can detach that exact
	 * instance.
	 */
	private XBonFragment xBonFragment;

	/**
	 * Set to this at the end of onCreate, and only when checkBaseData passes. It is the Context
	 * handed to the view model and DataManager calls that take one.
	 */
	Context context;

	/**
	 * Intent extra keys read in onCreate to prefill the basket with a scanned customer card or a
	 * coupon.
	 */
	public static final String EXTRA_CUSTOMERCARD = "CUSTOMERCARD";
	public static final String EXTRA_COUPON = "COUPON";

	/**
	 * Field-injected collaborators; none of them may be used before super.onCreate has returned.
	 */
	@Inject ProductorderRepository productorderRepository;
	@Inject ProductviewRepository productviewRepository;
	@Inject PersonMobileRepository personMobileRepository;
	@Inject DataManager dataManager;
	@Inject CashbookRepository cashbookRepository;
	@Inject CashdeskRepository cashdeskRepository;
	@Inject BoothRepository boothRepository;
	@Inject CustomerRepository customerRepository;
	@Inject VatRepository vatRepository;
	@Inject PrincipalRepository principalRepository;
	@Inject LocationRepository locationRepository;
	@Inject WicashPreferencesRepository preferencesRepository;
	@Inject ZbonPrintRepository zbonPrintRepository;
	@Inject ZbonHelper zbonHelper;
	@Inject BoothconfigRepository boothconfigRepository;
	@Inject LocationStockRepository locationStockRepository;
	@Inject PaymentServiceProviderRepository paymentServiceProviderRepository;
	@Inject PaymentServiceProviderFactory paymentServiceProviderFactory;
	@Inject SettingsDao settingsDao;
	@Inject GoodsissueRepository goodsissueRepository;
	@Inject OnlinereceiptRepository onlinereceiptRepository;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// The base onCreate must run first so that injection and base setup are done before any
		// repository is used.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashpoint);
		onCreateDrawer();
		setTitle("Kasse");

		// When the TSE base-data check fails, nothing below runs: view models, observers and
		// context stay null, and the checker's dialog finishes the activity through the callback
		// passed in checkBaseData.
		if(checkBaseData()) {

			// ViewModelProvider(this) returns the existing instances after a recreation, so basket
			// and cashpoint state carry over a rotation.
			cashpointActivityViewModel = new ViewModelProvider(this).get(CashpointActivityViewModel.class);
			loyaltyCardActivityViewModel = new ViewModelProvider(this).get(LoyaltyCardActivityViewModel.class);
			basketViewModel = new ViewModelProvider(this).get(BasketViewModel.class);
			voucherDialogViewModel = new ViewModelProvider(this).get(AddVoucherCodeDialogViewModel.class);
			selectBasketItemForVoucherDialogViewModel = new ViewModelProvider(this).get(SelectBasketItemForVoucherDialogViewModel.class);
			productorderScaleResultViewModel = new ViewModelProvider(this).get(ProductorderScaleResultViewModel.class);

			// The payment provider is given this activity before any observer can request a login
			// or checkout from it.
			basketViewModel.getCurrentPaymentserviceproviderImpl().init(new PSPInitParams(this));

			// Observers are attached only after every view model they read is assigned.
			attachObservers();

			// With an open cashbook the register goes straight to selling; otherwise the counter
			// state must be verified and the cash settings confirmed first.
			if (cashpointActivityViewModel.hasOpenCashbook()) {
				// show cash point fragment
				if (getSupportFragmentManager().findFragmentByTag(CashPointFragment.FRAGTAG) == null) {
					showCashpointFragment();
				}

				// prefill basket with data from intent (customercard or coupon)
				Intent intent = getIntent();
				// A missing extra yields null, so the basket view model receives null when the
				// activity was started without a card or coupon.
				basketViewModel.setInitCustomerCard((CustomerCard)intent.getSerializableExtra(CashpointActivity.EXTRA_CUSTOMERCARD));
				basketViewModel.setInitCoupon((Coupon) intent.getSerializableExtra(CashpointActivity.EXTRA_COUPON));
			} else {
				// check number hash
				Pair<Boolean, String> result = cashpointActivityViewModel.checkNumberstateHash();
				if (result.first) {
					// show cash settings dialog
					validateCashSettings();
				} else {
					// The "reparieren" (repair) button starts the repair; its outcome comes back
					// through getRepairNumberstateSuccessful and is shown by
					// onRepairNumberstateSuccessful.
					Dialog.info(this, "Fehler im Kassenzählerstand", result.second, "reparieren", () -> {
						cashpointActivityViewModel.repairCashdesknumberstate();
					});
				}
			}

			context = this;
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent replaces the stored intent, so showCashpointFragment reads the from_preorder
		// flag from the new intent and not from the one that first started the activity.
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent.hasExtra("from_preorder")) {
			showCashpointFragment();
			// basketViewModel is null when onCreate stopped at the base-data check, hence the
			// guard before refreshing.
			if (basketViewModel != null) {
				basketViewModel.onRefreshBasket(false, this);
			}
		}
	}

	private boolean checkBaseData() {
		// The DFKA data check runs only for TSE setups; without a TSE the base data counts as
		// valid.
		if (preferencesRepository.isTSEUsed()) {
			WicashDfkaDataChecker checker = new WicashDfkaDataChecker(principalRepository, boothRepository, preferencesRepository, customerRepository, vatRepository);
			// checkWithDialog returns the check result, and its dialog calls finish() when the
			// user dismisses it.
			return checker.checkWithDialog(this, () -> finish());
		} else {
			return true;
		}
	}

	/**
	 * Every observer uses the activity as its lifecycle owner, so emissions arrive only while the
	 * activity is at least started and the observers are removed on destroy. Two of these
	 * registrations are later replaced by showCreateCashtransitErrorDialog.
	 */
	private void attachObservers() {
		cashpointActivityViewModel.getShowTSEWaitSpinner().observe(this, value -> onTseWaitSpinnerChanged(value));
		cashpointActivityViewModel.getShowSaveSpinner().observe(this, value -> onSaveSpinnerChanged(value));
		cashpointActivityViewModel.getShowStartCashbookSpinner().observe(this, value -> onStartCashbookSpinnerChanged(value));
		cashpointActivityViewModel.getShowAddExchangeMoneyDialog().observe(this, value -> onShowAddExchangeMoneyDialogChanged(value));
		cashpointActivityViewModel.getShowCashpointFragment().observe(this, value -> onShowCashpointFragmentChanged(value));
		cashpointActivityViewModel.getShowCreateSelfpickerByBarcode().observe(this, value -> showNewSelfPickerDialog(value));
		cashpointActivityViewModel.getShowCreateCashbookErrorDialog().observe(this, value -> onShowCreateCashbookErrorDialogChanged(value));
		basketViewModel.getOnSavedOrderFailed().observe(this, value -> onSavedOrderFailed(value));
		basketViewModel.getOnPspLogin().observe(this, value -> onPspLoginRequested(value));
		basketViewModel.getOnPspCheckout().observe(this, value -> onPspCheckoutRequested(value));
		cashpointActivityViewModel.getShowCreateCashtransitDialog().observe(this, value -> onShowCreateCashtransitDialogChanged(value));
		cashpointActivityViewModel.getShowAfterCreateCashtransitDialogError().observe(this, value -> onShowAfterCreateCashtransitDialogErrorChanged(value));
		cashpointActivityViewModel.getShowAfterCreateCashtransitDialogSuccess().observe(this, value -> onShowAfterCreateCashtransitDialogSuccessChanged(value));
		cashpointActivityViewModel.getShowLoyaltyCardScanDialog().observe(this, value -> onShowLoyaltyCardScanDialogChanged(value));
		basketViewModel.getShowCouponDialog().observe(this, value -> onShowCouponDialogChanged(value));
		cashpointActivityViewModel.getShowOnlineReceiptDialog().observe(this, value -> onShowOnlineReceiptDialogChanged(value));
		cashpointActivityViewModel.getShowOnlineReceiptErrorDialog().observe(this, value -> onShowOnlineReceiptErrorDialogChanged(value));
		cashpointActivityViewModel.getShowBarcodeError().observe(this, value -> handleBarcodeError(value));
		cashpointActivityViewModel.getOnSelfpickerScan().observe(this, value -> onSelfpickerScanned(value));
		cashpointActivityViewModel.getShowSelectSelfpickerProductDialog().observe(this, value -> onShowSelectSelfpickerProductDialogChanged(value));
		basketViewModel.getShowingCancelSaveDialog().observe(this, value -> onShowingCancelSaveDialogChanged(value));
		basketViewModel.getShowingSaveDialog().observe(this, value -> onShowingSaveDialogChanged(value));
		basketViewModel.getShowSelfpickerGroupsDialog().observe(this, value -> handleSelfpickerGroupsDialog(value));
		productorderScaleResultViewModel.getScaleResult().observe(this, value -> onScaleResultReceived(value));
		basketViewModel.getShouldApplyCustomerCardDialog().observe(this, value -> onShouldApplyCustomerCardDialog(value));
		basketViewModel.getShowVoucherCodeDialog().observe(this, value -> handleShowVouchercodeDialog(value));
		basketViewModel.getShowSinglePurposeVoucherSelectItemDialog().observe(this, value -> handleShowSinglePurposeVoucherSelectProductDialog(value));
		voucherDialogViewModel.getOnVouchercode().observe(this, value -> onValidVoucherCodeEntered(value));
		basketViewModel.getLoyaltyCardMessageResId().observe(this, value -> showLoyaltyCardMessage(value));
		selectBasketItemForVoucherDialogViewModel.getOnAddVoucher().observe(this, value -> onAddVoucherConfirmed(value));
		basketViewModel.getOnReserveCouponsFailed().observe(this, value -> onReserveCouponsFailed(value));
		cashpointActivityViewModel.getOnBtScan().observe(this, value -> onBtScanned(value));
		cashpointActivityViewModel.getValidateCashSettings().observe(this, value -> onValidateCashSettings(value));
		cashpointActivityViewModel.getShowCreateSafebagDialog().observe(this, value -> onShowCreateSafebagDialogChanged(value));
		basketViewModel.getShowRecoveryNeededDialog().observe(this, value -> onShowRecoveryNeededDialog(value));
		basketViewModel.getShowRecoverySuccessDialog().observe(this, value -> onShowRecoverySuccessDialog(value));
		basketViewModel.getShowHandleRefundRollbackDialog().observe(this, value -> onShowHandleRefundRollbackDialog(value));
		basketViewModel.getShowNoProductFoundDialog().observe(this, value -> onShowNoProductFoundDialogChanged(value));
		cashpointActivityViewModel.getRepairNumberstateSuccessful().observe(this, value -> onRepairNumberstateSuccessful(value));
		basketViewModel.getIsCancelPaymentAllowed().observe(this, value -> onIsCancelPaymentAllowedChanged(value));
		basketViewModel.getShowPosWarning().observe(this, value -> onShowPosWarning(value));
		// Every basket update goes through onBasketChanged, which is where an item chosen at the
		// new-basket check is added once the basket has been emptied.
		basketViewModel.getBasket().observe(this, value -> onBasketChanged(value));
	}

	private void onTseWaitSpinnerChanged(Boolean value) {
		// showOrHideProgressDialog receives the current reference and returns the one to keep, so
		// the same dialog can be dismissed when the flag turns false.
		waitForTSEDialog = showOrHideProgressDialog(value, waitForTSEDialog, "TSE startet", "Bitte Warten. Dies kann bis zu 2 Minuten dauern.", false, null);
	}

	private void onSaveSpinnerChanged(Boolean value) {
		// saveDialog is shared by this handler, the sale-save handler and the receipt wait
		// spinner; whichever fired last owns the reference that onIsCancelPaymentAllowedChanged
		// updates.
		saveDialog = showOrHideProgressDialog(value, saveDialog, "Speichern", "Ihre Aktion wird gespeichert. Bitte Warten", false, null);
	}

	private void onStartCashbookSpinnerChanged(Boolean value) {
		startCashbookSpinner = showOrHideProgressDialog(value, startCashbookSpinner, "Kasse wird gestartet", "Bitte Warten", false, null);
	}

	private void onShowAddExchangeMoneyDialogChanged(Boolean value) {
		if (value) {
			// The tag is passed into the amount dialog and comes back through saveExchangeMoney,
			// so the view model can tell this start-of-cashbook deposit apart from other
			// exchange-money entries.
			showAddExchangeMoneyDialog("exchange_money_start_cashbook");
		}
	}

	private void onShowCashpointFragmentChanged(Boolean value) {
		if (value) {
			showCashpointFragment();
		}
	}

	private void onShowCreateCashbookErrorDialogChanged(Boolean value) {
		// Shows the error on every emission, whatever the boolean value.
		Dialog.info(this, "Die Initialisierung der Kasse ist fehlgeschlagen.", "Fehler beim Erzeugen/Abrufen des Kassenbuches.");
	}

	private void onSavedOrderFailed(SaveOrderError error) {
		Dialog.info(this, "Fehler beim Speichern des Verkaufes!", error.getErrorText(), () -> {
			// The SaveOrderError decides the outcome: flush the order, or close the save dialog
			// and reload the basket so the cashier can try again.
			if (error.isFlushOrder()) {
				basketViewModel.flushOrder(this);
			} else {
				basketViewModel.hideSaveDialog();
				basketViewModel.onRefreshBasket(false, this);
			}
		});
	}

	private void onPspLoginRequested(PSPLoginParams value) {
		// A params object that already carries an activity has been handled, so a second delivery
		// of the same LiveData value does not start another login.
		if (value.getActivity() == null) {
			value.setActivity(this);
			basketViewModel.getCurrentPaymentserviceproviderImpl().login(value);
		}
	}

	private void onPspCheckoutRequested(PSPCheckoutParams params) {
		IPaymentServiceProvider paymentServiceProvider = basketViewModel.getCurrentPaymentserviceproviderImpl();
		// The "default" provider has no device link; the cashier confirms on screen whether the
		// card payment on the external terminal succeeded, and a response is built by hand from
		// that answer.
		if (paymentServiceProvider.getServiceProviderTag().equals("default")) {
			MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
			alert.setTitle("Wurde die EC-Zahlung am externen Gerät erfolgreich durchgeführt?");
			alert.setCancelable(false);
			alert.setPositiveButton("Ja", (dialog, which) -> {
				// "Ja" (yes) builds the response with result code 0 and the active provider id and
				// order; the provider's onCheckoutDone interprets those codes.
				PSPCheckoutResponse response = new PSPCheckoutResponse(null,
						0,
						0,
						basketViewModel.getActivePaymentserviceprovider().getId(),
						basketViewModel.getProductorder());

				// The hand-built response is processed first, and only then is checkout called on
				// the provider with this activity attached.
				handleCheckoutResponse(paymentServiceProvider, response);
				params.setActivity(this);
				paymentServiceProvider.checkout(params);
			});

			alert.setNegativeButton("Nein", (dialog, which) -> {
				dialog.dismiss();
				// "Nein" (no) builds the same response with result code -1, so
				// handleCheckoutResponse takes the provider's outcome for that code.
				PSPCheckoutResponse response = new PSPCheckoutResponse(null,
						0,
						-1,
						basketViewModel.getActivePaymentserviceprovider().getId(),
						basketViewModel.getProductorder());
				handleCheckoutResponse(paymentServiceProvider, response);
			});

			alert.show();
		} else {
			// Providers other than "default" run their own checkout and report back through
			// onActivityResult or onPaymentCheckoutDone.
			params.setActivity(this);
			paymentServiceProvider.checkout(params);
		}
	}

	private void onShowCreateCashtransitDialogChanged(Boolean value) {
		if (value) {
			// The last argument is the capture-exchange-money setting; the fragment is tagged so
			// the false branch below can find and dismiss it.
			CashtransitEnterAmountFragment.newInstance(getString(R.string.cash_withdrawal_management), getString(R.string.please_enter_value_for_positive_amount), null, null, false, true, settingsDao.getCaptureExchangeMoney())
					.show(getSupportFragmentManager(), CashtransitEnterAmountFragment.FRAGTAG);
		} else {
			// A dismiss request when the dialog is not showing is ignored by the null check.
			CashtransitEnterAmountFragment fragment = (CashtransitEnterAmountFragment) getSupportFragmentManager().findFragmentByTag(CashtransitEnterAmountFragment.FRAGTAG);
			if (fragment != null) {
				fragment.dismiss();
			}
		}
	}

	private void onShowAfterCreateCashtransitDialogErrorChanged(Boolean value) {
		if (value) {
			showCreateCashtransitErrorDialog();
		}
	}

	private void onShowAfterCreateCashtransitDialogSuccessChanged(Pair<Boolean, Cashtransit> value) {
		// first is the show flag and second the saved cash transit whose details go into the
		// success message.
		if (value.first) {
			showCreateCashtransitSuccessDialog(value.second);
		}
	}

	private void onShowLoyaltyCardScanDialogChanged(Boolean value) {
		if (value) {
			// The scan dialog is found by the same FRAGTAG when the flag turns false.
			new LoyaltyCardScanDialog().show(getSupportFragmentManager(), LoyaltyCardScanDialog.FRAGTAG);
		} else {
			LoyaltyCardScanDialog fragment = (LoyaltyCardScanDialog) getSupportFragmentManager().findFragmentByTag(LoyaltyCardScanDialog.FRAGTAG);
			if (fragment != null) {
				fragment.dismiss();
			}
		}
	}

	private void onShowCouponDialogChanged(Boolean value) {
		if (value) {
			new LoyaltyCardCouponDialog().show(getSupportFragmentManager(), LoyaltyCardCouponDialog.FRAGTAG);
		}
	}

	private void onShowOnlineReceiptDialogChanged(Productorder value) {
		// The view model emits null to close the receipt dialog and a Productorder to open it for
		// that order.
		if (value == null) {
			hideOnlineReceiptDialogFragment();
		} else {
			showOnlineReceiptDialogFragment(value);
		}
	}

	private void onShowOnlineReceiptErrorDialogChanged(Boolean value) {
		if (value) {
			Dialog.info(this, getString(R.string.receipt), getString(R.string.receiptlayout_error));
		}
	}

	private void onSelfpickerScanned(SelfpickerScan value) {
		// A scanned selfpicker goes straight into the scale flow with an empty amount text and no
		// preset selfpicker amount.
		onSelfPickerSelected(value.getSelfpicker(), value.getProductviewgroupitem().getId(), "", null);
	}

	private void onShowSelectSelfpickerProductDialogChanged(SelfpickerScan value) {
		// The scan is handed to a dialog where the cashier picks which product the selfpicker
		// holds.
		SelectSelfpickerProductFragment.newInstance(value).show(getSupportFragmentManager(), "select_selfpicker_product_dialog");
	}

	private void onShowingCancelSaveDialogChanged(Boolean value) {
		cancelOrderSaveDialog = showOrHideProgressDialog(value, cancelOrderSaveDialog, "Verkauf wird abgebrochen", "Bitte Warten...", false, null);
	}

	private void onShowingSaveDialogChanged(Boolean value) {
		// This dialog offers a cancel action that calls cancelPayment; whether that button is
		// visible is set by onIsCancelPaymentAllowedChanged.
		saveDialog = showOrHideProgressDialog(value, saveDialog, "Verkauf wird gespeichert", "Bitte Warten...", false, () -> basketViewModel.cancelPayment());
	}

	private void onScaleResultReceived(ScaleResult value) {
		// The scale amount becomes text via String.valueOf, so a weight of 1.25 is passed as
		// "1.25", together with tare, selfpicker id, pack count and weighing result.
		dataManager.proceedOnCashpointGridItemClicked(
				this,
				getSupportFragmentManager(),
				false,
				value.getProductviewgroupitem(),
				String.valueOf(value.getAmount()),
				null,
				value.getTareValue(),
				value.getSelfpickerId(),
				value.getPackCount(),
				value.getWeighingResult());
	}

	private void onShouldApplyCustomerCardDialog(CustomerCard value) {
		// "Yes" applies the card through the basket view model; "no" leaves the basket unchanged.
		Dialog.yesNo(this, "Bonuskarte verwenden?", "Soll die zuvor gescannte bzw. gewählte Bonuskarte auf den Warenkorb angewendet werden?", new YesNoDialogListener() {
			@Override
			public void onYes() {
				basketViewModel.applyLoyaltyCard(value, context);
			}

			@Override
			public void onNo() {
			}
		});
	}

	private void onAddVoucherConfirmed(Pair<Integer, Coupon> value) {
		basketViewModel.onSelectBasketItemForVoucherDialogOk(value, context);
	}

	private void onBtScanned(Productviewgroupitem value) {
		// A bluetooth scan is handled like a grid tap with the finish-buy flag false, which skips
		// the new-basket check but still goes through the stock and scale checks.
		onCashPointGridItemClicked(false, "", false, value);
	}

	private void onValidateCashSettings(Boolean value) {
		validateCashSettings();
	}

	private void onShowCreateSafebagDialogChanged(Pair<Boolean, Double> value) {
		// first triggers the dialog and second is passed as its last argument, alongside the
		// "remove_money" and "create_cashdeskCountingprotocol" keys.
		if (value.first) {
			CountingProtocolEnterAmountFragment.newInstance(this,
							"remove_money",
							null,
							"create_cashdeskCountingprotocol",
							getString(R.string.end_of_day),
							getString(R.string.please_enter_the_safebag_count_as_well_as_the_id),
							false,
							value.second)
					.show(getSupportFragmentManager(), CountingProtocolEnterAmountFragment.FRAGTAG);
		}
	}

	private void onShowNoProductFoundDialogChanged(Boolean value) {
		if (value) {
			Dialog.info(this, "Fehler", "Es existiert kein Produkt in der Kassenansicht auf welches der Coupon angewendet werden kann.").show();
		}
	}

	private void onRepairNumberstateSuccessful(Pair<Boolean, String> value) {
		// first picks the title, "Erfolgreich" (successful) or "Fehlgeschlagen" (failed); second
		// is the detail text from the repair.
		Dialog.info(this, value.first ? "Erfolgreich" : "Fehlgeschlagen", value.second).show();
	}

	private void onIsCancelPaymentAllowedChanged(Boolean value) {
		// With no save dialog on screen there is no cancel button to update.
		if (saveDialog != null) {
			updateProgressDialogCancelButtonVisibility(saveDialog, value);
		}
	}

	private void onShowPosWarning(BasketWarning value) {
		// The warning appears only when it has a message and the stored preference for its id is
		// still true.
		if (value != null && value.getDefaultMessage() != null && preferencesRepository.getWarningPreferenceById(value.getId())) {
			new AlertDialog.Builder(context)
					.setTitle("Achtung!")
					.setMessage(value.getDefaultMessage())
					.setPositiveButton("OK", (dialog, which) -> {

					})
					.setNegativeButton("Heute nicht mehr anzeigen", (dialog, which) -> {
					// "Heute nicht mehr anzeigen" (don't show again today) stores false for this
					// warning id, so later warnings with that id are suppressed while the
					// preference stays false.
					preferencesRepository.setWarningPreferenceById(value.getId(), false);
					}
					)
					.setCancelable(true)
					.show()
					.getButton(DialogInterface.BUTTON_NEGATIVE)
					.setTextColor(Color.GRAY);
		}
	}

	private void onShowRecoveryNeededDialog(String value) {
		// The recovery spinner is hidden before asking, so the question is not covered by it.
		showOrHideRecoveryDialog(false);

		// The yes button is labelled with the abort text and abandons the recovery; the no button
		// is labelled with the try-again text and shows the spinner again before running
		// doRecovery.
		Dialog.yesNo(this, getString(R.string.cash_transaction_cannot_be_completed), getString(R.string.cash_needs_be_recalled_and_checked), getString(R.string.abort), getString(R.string.and_try_again), new YesNoDialogListener() {
			@Override
			public void onYes() {
				basketViewModel.abortRecovery(value, context);
			}

			@Override
			public void onNo() {
				showOrHideRecoveryDialog(true);
				basketViewModel.doRecovery(CashpointActivity.this, value);
			}
		});
	}

	private void onShowRecoverySuccessDialog(String value) {
		showOrHideRecoveryDialog(false);
		// After the user confirms, the view model is told so it can finish the recovered
		// transaction identified by value.
		Dialog.info(this, getString(R.string.cash_wiregistered), getString(R.string.please_complete_the_process), () -> basketViewModel.recoverySuccessConfirmed(CashpointActivity.this, value));
	}

	private void onShowHandleRefundRollbackDialog(BasketViewModel.OnHandleRefundRollbackCallback value) {
		// The callback object from the view model is run when the user confirms that the card
		// payment must be reversed.
		Dialog.info(this,
				"EC-Storno nötig",
				"Beim Speichern des Verkaufs mit EC-Zahlung ist ein Fehler aufgetreten. Die EC-Zahlung muss daher storniert werden.",
				value::onRefundRollback);
	}

	/**
	 * Builds both the code list for removal and a display string; for failed codes A1 and B2 the
	 * text reads "A1, B2". An empty list gives an empty string.
	 */
	private void onReserveCouponsFailed(List<FailedCoupon> value) {
		List<String> couponCodes = new ArrayList<>();
		String couponCodesString = "";
		boolean first = true;
		for (FailedCoupon coupon : value) {
			String couponCode = coupon.getCoupon().getCouponCode();
			couponCodes.add(couponCode);
			if (!first) {
				couponCodesString += ", ";
			}
			couponCodesString += couponCode;
			first = false;
		}

		// "Yes" removes the failed vouchers from the basket; "no" closes the save dialog and
		// re-enables the finish-buy button so the sale can be retried.
		Dialog.yesNo(this, "Gutscheine - Fehler / keine Verbindung",
				"Die Reservierung der Gutscheine mit den Nummern " + couponCodesString + " ist fehlgeschlagen! Bitte prüfen Sie die Internet-Verbindung!\n\n" +
						"Sollen diese Gutscheine aus dem Warenkorb entfernt werden?",
				new YesNoDialogListener() {
					@Override
					public void onYes() {
						basketViewModel.removeVouchersByCode(couponCodes, context);
					}

					@Override
					public void onNo() {
						basketViewModel.hideSaveDialog();
						basketViewModel.setFinishBuyBtnEnabledValue(true);
					}
				}
		);
	}

	private void onValidVoucherCodeEntered(String value) {
		// The code dialog is closed before the code is handed to the basket view model, so a
		// dialog opened by that handling is not closed by mistake.
		handleShowVouchercodeDialog(false);
		basketViewModel.onHandleVoucherCode(value, context);
	}

	private void handleShowSinglePurposeVoucherSelectProductDialog(Pair<Boolean, Coupon> value) {
		if (value.first) {
			// The "SelectProductDialog" tag must match the lookup in the dismiss branch.
			SelectProductForMultiproductVoucherDialog.newInstance(value.second).show(getSupportFragmentManager(), "SelectProductDialog");
		} else {
			SelectProductForMultiproductVoucherDialog fragment = (SelectProductForMultiproductVoucherDialog) getSupportFragmentManager().findFragmentByTag("SelectProductDialog");
			if (fragment != null) {
				fragment.dismiss();
			}
		}
	}

	private void showLoyaltyCardMessage(Integer value) {
		// value is a string resource id; Toast.makeText resolves it to text.
		Toast.makeText(this, value, Toast.LENGTH_LONG).show();
	}

	private void handleShowVouchercodeDialog(boolean show) {
		if (show) {
			// The "AddVoucherCodeDialog" tag is what the dismiss branch and
			// onValidVoucherCodeEntered use to find the dialog.
			new AddVouchercodeDialog().show(getSupportFragmentManager(), "AddVoucherCodeDialog");
		} else {
			AddVouchercodeDialog fragment = (AddVouchercodeDialog) getSupportFragmentManager().findFragmentByTag("AddVoucherCodeDialog");
			if (fragment != null) {
				fragment.dismiss();
			}
		}
	}

	private void handleSelfpickerGroupsDialog(List<Long> groupIds) {
		String message = basketViewModel.getSelfpickerGroupNotCompletedMessage(groupIds);

		// A null message from the view model means there is nothing to ask about, and no dialog
		// opens.
		if (message != null) {
			Dialog.yesNo(this, "Nicht alle Behälter der Gruppe verkauft.", message, new YesNoDialogListener() {
				@Override
				public void onYes() {
					// "Yes" deletes the active selfpickers of the listed groups; "no" keeps them.
					basketViewModel.deleteActiveSelfpickerByGroupId(groupIds);
				}

				@Override
				public void onNo() {
				}
			});
		}

	}

	private void handleBarcodeError(BarcodeError error) {
		if (error != null) {
			StringBuilder builder = new StringBuilder();
			// A resource id of 0 means there is no resource text. Example: id 0 with additional
			// text "X" shows just "X"; a nonzero id shows its text, a newline, then "X".
			if (error.getErrorResId() != 0) {
				builder.append(getString(error.getErrorResId()));
				builder.append("\n");
			}
			builder.append(error.getAdditionalText());

			Dialog.info(this, "Fehler beim Scan des Barcodes", builder.toString()).show();
		}
	}

	private void showCreateCashtransitSuccessDialog(Cashtransit cashtransit) {
		// The message text is built by the view model from the saved cash transit.
		String message = cashpointActivityViewModel.getCashtransitSuccessMessage(cashtransit);
		Dialog.info(this, getString(R.string.cashtransit_saved), message);
	}

	private void showCreateCashtransitErrorDialog() {
		// Shows a retry hint and then swaps the handlers of both receipt LiveData streams for the
		// cashtransit variants below.
		Dialog.info(this, "Fehler beim Speichern", "Beim Speichern der Aktion ist ein Fehler aufgetreten. Bitte versuchen Sie es erneut");
		// These observers take the place of the earlier ones, so each receipt event opens one dialog.
		cashpointActivityViewModel.getShowOnlineReceiptDialog().removeObservers(this);
		cashpointActivityViewModel.getShowOnlineReceiptDialog().observe(this, value -> onCashtransitErrorReceiptChanged(value));
		cashpointActivityViewModel.getShowOnlineReceiptErrorDialog().removeObservers(this);
		cashpointActivityViewModel.getShowOnlineReceiptErrorDialog().observe(this, value -> onCashtransitErrorReceiptErrorChanged(value));
	}

	private void onCashtransitErrorReceiptChanged(Productorder productorder) {
		// Mirrors onShowOnlineReceiptDialogChanged: null closes the receipt dialog, and an order
		// opens it.
		if (productorder == null) {
			hideOnlineReceiptDialogFragment();
		} else {
			showOnlineReceiptDialogFragment(productorder);
		}
	}

	private void onCashtransitErrorReceiptErrorChanged(Boolean value) {
		// The receipt view model exists only after a receipt dialog was shown, so its spinner is
		// hidden only in that case.
		if (onlineReceiptDialogViewModel != null) {
			onlineReceiptDialogViewModel.hideWaitSpinner();
		}

		if (value) {
			Dialog.info(this, getString(R.string.receipt), getString(R.string.receiptlayout_error));
		}
	}

	private void showOnlineReceiptDialogFragment(Productorder productorder) {
		// The fragment instance is kept and shown again on later calls instead of being rebuilt.
		if (onlineReceiptDialogFragment == null) {
			onlineReceiptDialogFragment = OnlineReceiptDialogFragment.newInstance();
		}

		onlineReceiptDialogFragment.show(getSupportFragmentManager(), OnlineReceiptDialogFragment.FRAGTAG);

		// The receipt view model and its four observers are set up on the first show only; the
		// null check keeps later shows from adding duplicate observers.
		if (onlineReceiptDialogViewModel == null) {
			onlineReceiptDialogViewModel = new ViewModelProvider(this).get(OnlineReceiptDialogViewModel.class);
			onlineReceiptDialogViewModel.getShowNoReceiptLayoutErrorDialog().observe(this, value -> onNoReceiptLayoutErrorChanged(value));
			onlineReceiptDialogViewModel.getEmailError().observe(this, value -> onEmailErrorChanged(value));
			onlineReceiptDialogViewModel.getShowWaitSpinner().observe(this, value -> onReceiptWaitSpinnerChanged(value));
			onlineReceiptDialogViewModel.getEmailResponse().observe(this, value -> onEmailResponseChanged(value));
		}

		// init is called after show, on every call, so the dialog's view model always holds the
		// order that was passed most recently.
		onlineReceiptDialogViewModel.init(productorder);
	}

	private void onNoReceiptLayoutErrorChanged(Boolean value) {
		// Once the user acknowledges the missing receipt layout, the receipt dialog is closed,
		// since it cannot produce a receipt.
		Dialog.info(this, getApplication().getString(R.string.receiptlayout_empty_title), getApplication().getString(R.string.receiptlayout_empty), () -> hideOnlineReceiptDialogFragment());
	}

	private void onEmailErrorChanged(Integer value) {
		// Any email error ends the wait spinner, but only receipt_email_error shows a dialog.
		onlineReceiptDialogViewModel.hideWaitSpinner();

		if (value == R.string.receipt_email_error) {
			Dialog.info(this, "E-Mail eintragen fehlgeschlagen", "Die E-Mail-Adresse konnte nicht gespeichert werden").show();
		}
	}

	private void onReceiptWaitSpinnerChanged(Boolean value) {
		// Reuses saveDialog for the sending spinner, so a later save spinner takes over this
		// reference.
		saveDialog = showOrHideProgressDialog(value, saveDialog, "Bon wird gesendet", "Bitte warten", false, null);
	}

	private void onEmailResponseChanged(String value) {
		onlineReceiptDialogViewModel.hideWaitSpinner();
		// The receipt dialog is removed through the cashpoint view model, so its null emission
		// closes the fragment.
		cashpointActivityViewModel.removeOnlineReceiptDialog();

		// The confirmation appears only for a non-empty response.
		if (value != null && !value.isEmpty()) {
			Dialog.info(this, "E-Mail erfolgreich eingetragen", "Die E-Mail-Adresse wurde erfolgreich eingetragen und der Kassenbon wird schnellstmöglich versandt.").show();
		}
	}

	private void hideOnlineReceiptDialogFragment() {
		if (onlineReceiptDialogFragment == null) {
			// Falls back to a lookup by tag when the field is empty, for example when the
			// FragmentManager restored the fragment after a recreation.
			onlineReceiptDialogFragment = (OnlineReceiptDialogFragment) getSupportFragmentManager().findFragmentByTag(OnlineReceiptDialogFragment.FRAGTAG);
		}

		if (onlineReceiptDialogFragment != null) {
			onlineReceiptDialogFragment.dismiss();
		}
	}

	private void validateCashSettings(){
		// Takes the booth from the stored booth id, runs the DFKA check on it, and shows the
		// non-cancelable confirmation dialog that must be answered before a cashbook can start.
		Booth booth = boothRepository.getBooth(preferencesRepository.getBoothId());
		List<String> errors = performDfkaCheck(booth);
		AlertDialog dialog = buildCashSettingsDialog(preferencesRepository.isPractisemode(), errors);
		showCashSettingsDialog(dialog);
	}
	private List<String> performDfkaCheck(Booth booth) {
		// Without a TSE the list stays empty and no checker is created.
		boolean tseUsed = preferencesRepository.isTSEUsed();
		WicashDfkaDataChecker checker = null;
		List<String> errors = new ArrayList<>();
		if(tseUsed) {
			checker = new WicashDfkaDataChecker(principalRepository, boothRepository, preferencesRepository, customerRepository, vatRepository);
			errors = checker.check(booth);
		}
		return errors;
	}

	private AlertDialog buildCashSettingsDialog(boolean isPracticeMode, List<String> dfkaErrors) {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
		// The dialog cannot be dismissed with back; the cashier must pick one of the buttons set
		// below.
		builder.setCancelable(false);
		builder.setCustomTitle(createDialogTitle(isPracticeMode));
		builder.setView(createDialogContent(isPracticeMode, dfkaErrors));
		setupDialogButtons(builder, isPracticeMode);
		return builder.create();
	}

	private View createDialogTitle(boolean isPracticeMode) {
		View titleView = LayoutInflater.from(this).inflate(R.layout.custom_title, null);
		TextView titleTextView = titleView.findViewById(R.id.custom_title_text);
		// The title text shows the training-mode variant when practise mode is on.
		if (isPracticeMode) {
			titleTextView.setText(R.string.are_these_the_following_parameters_used_by_your_cash_register_training_mode);
		} else {
			titleTextView.setText(getString(R.string.are_the_following_parameters_for_your_cash_register_used));
		}
		return titleView;
	}

	private View createDialogContent(boolean isPracticeMode, List<String> dfkaErrors) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.is_cash_data_right_view, null);
		populateDialogContent(contentView, isPracticeMode);
		// The DFKA section is filled only when a TSE is used; the errors passed in are empty
		// otherwise.
		setupDfkaCheckUI(contentView, preferencesRepository.isTSEUsed(), dfkaErrors);
		return contentView;
	}

	private void populateDialogContent(View view, boolean isPracticeMode) {
		TextView tvDate = view.findViewById(R.id.currentTV);
		TextView tvLocation = view.findViewById(R.id.locationTV);
		TextView tvCashdeskNumber = view.findViewById(R.id.cashdeskNumberTV);
		TextView tvMode = view.findViewById(R.id.modeTV);
		TextView tvVersion = view.findViewById(R.id.versionTV);
		TextView tvSerialnumber = view.findViewById(R.id.serialNumberTV);
		LinearLayout layoutHintSerialnumberFalse = view.findViewById(R.id.hint_serialnumber_false_layout);

		// Only the instant of cal is used, so the time zone shown comes from the formatter
		// returned by WiposUtils.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("DE"));
		Location location = locationRepository.getLocationById(preferencesRepository.getLocationId());
		Cashdesk cashdesk = cashdeskRepository.getById(preferencesRepository.getCashdeskId());
		String version = ContextUtils.getVersionName(this);
		String serialnumber = preferencesRepository.getCashdeskSerialnumber();

		// The hint about a wrong serial number is made visible only when the repository rejects
		// it; otherwise it keeps the visibility set in the layout.
		if(!cashdeskRepository.isSerialValid(serialnumber)){
			layoutHintSerialnumberFalse.setVisibility(View.VISIBLE);
		}

		tvDate.setText(WiposUtils.getDateTimeFormatter().format(cal.getTimeInMillis()));
		tvLocation.setText(location.getName());
		// The cash desk number is converted to text with String.valueOf before it is shown.
		tvCashdeskNumber.setText(String.valueOf(cashdesk.getCashdesknumber()));
		tvVersion.setText(version);
		tvSerialnumber.setText(serialnumber);
		if (isPracticeMode) {
			tvMode.setText(R.string.practise_mode);
		} else {
			tvMode.setText(R.string.transaction_mode);
		}
	}

	private void setupDialogButtons(MaterialAlertDialogBuilder builder, boolean isPracticeMode) {
		// "Ja" (yes) hands the practise-mode flag to the view model, which continues opening the
		// cashbook in that mode.
		builder.setPositiveButton("Ja", (dialog, which) -> cashpointActivityViewModel.handlePositivDialogBtnClick(isPracticeMode));

		builder.setNegativeButton("Nein", (dialog, which) -> {
			// "Nein" (no) blocks the cashbook: after the user acknowledges the notice, they are
			// sent to TimerecordActivity.
			Dialog.info(this, "Kassenbuch kann nicht geöffnet werden", "Bitte korrigieren Sie die falschen Einstellungen. Wenden Sie sich dazu ggf. an Ihren Betrieb", () -> {
				navigateToActivity(TimerecordActivity.class);
			}).show();
			dialog.dismiss();
		});

		// The third button appears only when the setting to show the Z-bon in the application is
		// on.
		if (cashpointActivityViewModel.getShowZBonInApplication()) {
			builder.setNeutralButton("Letzten Z-Bon anzeigen.", (dialog, which) -> {
				showLastZBon();
				dialog.dismiss();
			});
		}
	}

	private void showLastZBon() {
		// Reaches showLastZBonReceiver through a broadcast; the extras ask for a button on the bon
		// view whose action closes that view.
		Intent intent = new Intent();
		intent.setAction("SHOW_LAST_Z_BON");
		intent.putExtra("x_bon_view_show_button", true);
		intent.putExtra("x_bon_view_btn_action", "action_close_view");
		sendBroadcast(intent);
	}

	private void showCashSettingsDialog(AlertDialog dialog) {
		// The dialog is already non-cancelable; this also stops taps outside the dialog from
		// closing it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Set dialog width to 60% of screen width
		int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.6);
		// The width is set after show(), since the window applies its own layout when shown.
		// Example: a 1080 px wide screen gives 648 px.
		dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void setupDfkaCheckUI(View view, boolean isTSEUsed, List<String> dfkaChecks) {
		// Without a TSE the DFKA section keeps its layout visibility, so nothing is filled in.
		if(!isTSEUsed) {
			return;
		}

	    LinearLayout dfkaLayout = view.findViewById(R.id.dfkaLayout);
	    dfkaLayout.setVisibility(View.VISIBLE);

	    TextView tvDfkaResult = view.findViewById(R.id.dfkaResultTV);
		LinearLayout dfkaInvalidDetails = view.findViewById(R.id.dfkacheckInvalidDetails);

	    // An empty error list means the data is consistent: the result shows in black and the
	    // details block is hidden.
	    if(dfkaChecks.isEmpty()) {
	        tvDfkaResult.setText(R.string.dfka_check_consistent);
	        tvDfkaResult.setTextColor(getColor(android.R.color.black));

			dfkaInvalidDetails.setVisibility(View.GONE);
	    } else {
	        StringBuilder result = new StringBuilder();

			// Prefixes "UNGÜLTIG" (invalid), then one error per line, shown in the error colour
			// with the details block visible.
			result.append("UNGÜLTIG \n");
	        for(String error : dfkaChecks) {
	            result.append(error).append("\n");
	        }

	        tvDfkaResult.setTextColor(getColor(R.color.errorText));
	        tvDfkaResult.setText(result.toString());
			dfkaInvalidDetails.setVisibility(View.VISIBLE);
		}
	}

	private void showAddExchangeMoneyDialog(String tag) {
		// Tagged with EnterAmountFragment.FRAGTAG, so dismissEnterAmountFragment can also close
		// this dialog.
		CashtransitEnterAmountFragment.newInstance(getString(R.string.exchange_money), getString(R.string.please_enter_amount_for_exchange_money_to_add), tag, Cashtransit.Transittype.EXCHANGE_MONEY, false, false, settingsDao.getCaptureExchangeMoney()).show(getSupportFragmentManager(), EnterAmountFragment.FRAGTAG);
	}

	@Override
	protected void onDestroy() {
		// DataManager is closed before the base teardown runs.
		dataManager.close();
		super.onDestroy();
	}

	private void showCashpointFragment() {
		Bundle basketBundle = new Bundle();
		// The basket fragment mode tells the fragment it runs on the register screen;
		// from_preorder is copied only when the current intent carries it.
		basketBundle.putInt("basket_fragmentmode", BasketFragment.FRAGMENTMODE.CASHPOINT);

		if (getIntent().hasExtra("from_preorder")) {
			basketBundle.putBoolean("from_preorder", true);
		}

		// The cached fragment receives new arguments before it is put into the container.
		if (cashpointFragment == null) {
			cashpointFragment = ProductorderCashpointFragment.newInstance();
		}
		cashpointFragment.setArguments(basketBundle);
		// Replacing the container content takes the place of any X/Z-bon fragment shown there by
		// viewZbon.
		getSupportFragmentManager().beginTransaction().replace(R.id.cash_point_container, cashpointFragment, CashPointFragment.FRAGTAG).commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// RECEIVER_NOT_EXPORTED restricts these receivers to broadcasts from this app. Each
		// registration here is matched by an unregister in onPause, and the pair must stay
		// balanced.
		ContextCompat.registerReceiver(this, showCashpointFragmentReceiver, new IntentFilter("show_cashpoint_fragment"), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, pspLoginErrorReceiver, new IntentFilter("psp_error"), ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(this, showLastZBonReceiver, new IntentFilter("SHOW_LAST_Z_BON"), ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onPause() {
		super.onPause();
		// The three unregisters must match the registrations in onResume.
		unregisterReceiver(showCashpointFragmentReceiver);
		unregisterReceiver(pspLoginErrorReceiver);
		unregisterReceiver(showLastZBonReceiver);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBasketItemClick(boolean isEditFragmentVisible, int pos) {
		// Basket taps are handled by DataManager, which gets the stored context.
		dataManager.onBasketItemClick(isEditFragmentVisible, pos, context);
	}

	@Override
	public void numPadEnter(Double amount) {
		dataManager.numpadEnter(amount);
	}

	@Override
	public void onCashPointGridItemClicked(boolean isFinishBuyBtnVisible, String numpadText, boolean isPreorder, Productviewgroupitem productviewgroupitem) {
		// While the finish-buy button is visible and a payment type is chosen, a tapped product is
		// not added; the cashier is first asked whether to finish the current sale.
		if (isFinishBuyBtnVisible && CashpointOrderHolder.getInstance().isPaymenttypeSet()) {
			showNewBasketCheckDialog(productviewgroupitem.getId());
		} else {
			handleOnItemClick(productviewgroupitem.getPackingunit(), numpadText, productviewgroupitem, isPreorder);
		}
	}

	private void showStockWarningHintDialog(final YesNoDialogListener listener) {
		Dialog.yesNo(this, "Warnung", "Es ist kein Bestand im System verbucht! Produkt trotzdem in den Warenkorb legen?", listener);
	}

	private void showStockWarningErrorDialog() {
		Dialog.info(this, "Fehler", "Das Produkt kann nicht in den Warenkorb gelegt werden, weil kein Bestand im System verbucht ist!",
				() -> {});
	}

	private void handleOnItemClick(Packingunit packingunit, String numpadText, Productviewgroupitem productviewgroupitem, boolean isPreorder) {
		// The stock warning setting decides: null or 0 turns checks off, 1 warns and lets the
		// cashier go on, and any other nonzero value blocks the item.
		Integer stockwarning = boothconfigRepository.getCurrentBoothConfig(true).getStockwarning();
		// Deposit and deposit-refund packing units skip the stock check even when they are out of
		// stock.
		if (isStockWarningSettingActive(stockwarning) && !isPackingunitInStock(packingunit) && !isDeposit(packingunit)) {
			//Warning or error
			if (stockwarning == 1) {
				showStockWarningHintDialog(new YesNoDialogListener() {
					@Override
					public void onYes() {
						handleScaling(numpadText, packingunit, productviewgroupitem, isPreorder);
					}

					@Override
					public void onNo() {
					}
				});
			} else {
				showStockWarningErrorDialog();
			}
		} else {
			handleScaling(numpadText, packingunit, productviewgroupitem, isPreorder);
		}
	}

	private boolean isPackingunitInStock(Packingunit packingunit) {
		// A packing unit that does not record stock at the cash desk counts as in stock without a
		// repository lookup.
		return !packingunit.isRecordstockincashdesk() || locationStockRepository.isInStock(packingunit.getId());
	}

	private boolean isStockWarningSettingActive(Integer stockwarning) {
		// A null setting counts as off, so a missing booth config value never triggers a warning.
		return stockwarning != null ? stockwarning != 0 : false;
	}

	private boolean isDeposit(Packingunit packingunit) {
		// Compares the business case type id with the ids of the deposit and deposit-refund types.
		return packingunit.getBusinesscasetype_id() == Businesscasetype.PFAND.getId() ||
				packingunit.getBusinesscasetype_id() == Businesscasetype.PFANDRUECKZAHLUNG.getId();
	}

	private void handleScaling(String numpadText, Packingunit packingunit, Productviewgroupitem productviewgroupitem, boolean isPreorder) {
		// Numpad input that starts with a comma, such as ",5", is rejected before any product flow
		// starts.
		if (numpadText.startsWith(",")) {
			Dialog.info(this, "Ungültige Eingabe.", "Es ist keine Eingabe erlaubt, die mit einem Komma beginnt.");
		} else {
			// Manual-tare units first ask for a selfpicker; scale units go to the scale flow with
			// their default tare; everything else is a piece product.
			if (packingunit.isManualtare()) {
				showSelectSelfPickerFragment(cashpointActivityViewModel.getCurrentSelfpickerCount(), productviewgroupitem.getId(), numpadText, null);
			} else {
				if (packingunit.isScale()) {
					dataManager.onScaleProductSelected(this, getSupportFragmentManager(), isPreorder, productviewgroupitem, numpadText, packingunit.getTaredefault(), null);
				} else {
					onPieceProductSelected(isPreorder, productviewgroupitem, numpadText);
				}
			}
		}
	}

	/**
	 * The dialog reports back through onSelfPickerSelected or showNewSelfPickerDialog.
	 */
	private void showSelectSelfPickerFragment(long selfpickerCount, long productviewgroupitemId, String numpadText, Double tareDefault) {
		SelectSelfPickerDialog.newInstance(selfpickerCount, productviewgroupitemId, numpadText, tareDefault).show(getSupportFragmentManager(), SelectSelfPickerDialog.FRAGTAG);
	}

	private void showNewBasketCheckDialog(long productviewgroupitemId) {
		// The first broadcast carries the tapped item's id to the new-basket check dialog; the
		// second asks for the finish-buy button to be hidden.
		Intent intent = new Intent();
		intent.setAction("show_new_basket_check_dialog");
		intent.putExtra("productviewgroupitem_id", productviewgroupitemId);
		this.sendBroadcast(intent);

		intent = new Intent();
		intent.setAction("hide_finish_buy_btn");
		this.sendBroadcast(intent);
	}

	private void onPieceProductSelected(boolean isPreorder, Productviewgroupitem productviewgroupitem, String amountText) {
		Packingunit packingunit = productviewgroupitem.getPackingunit();
		// An empty amount means one piece, so "" becomes "1".
		String input = amountText.isEmpty() ? "1" : amountText;
		if (packingunit.isManualprice()) {
			// Discount and multi-purpose voucher redemption units are flagged as vouchers for the
			// manual price dialog.
			boolean isVoucher = packingunit.getBusinesscasetype_id() == Businesscasetype.RABATT.getId() ||
					packingunit.getBusinesscasetype_id() == Businesscasetype.MEHRZWECKGUTSCHEINEINLOESUNG.getId();
			ManualPriceEnterAmountFragment.newInstance(getString(R.string.product_cost),
					packingunit,
					productviewgroupitem,
					input,
					WiposUtils.getCurrencySymbol(),
					isPreorder,
					isVoucher,
					null,
					null).show(getSupportFragmentManager(), EnterAmountFragment.FRAGTAG);
		} else {
			// Products with a fixed price go straight into the basket through DataManager, with no
			// extra dialog.
			dataManager.proceedOnCashpointGridItemClicked(this, getSupportFragmentManager(), isPreorder, productviewgroupitem, input, null, null, null, null, null);
		}
	}

	@Override
	public void showNewPreorderDialog() {
		WiposDialogHelper.showNewPreorderDialog(getSupportFragmentManager());
	}

	@Override
	public void onOK(String username, String password, DialogInterface dialogInterface, boolean isDelete, Long orderId) {
		dataManager.onLoginFragmentOk(username, password, dialogInterface, isDelete, orderId);
	}

	@Override
	public void handleTransferConfirmation(Long id, Long orderId, DialogInterface dialog, String username, String password, boolean skip, boolean transfer, String msg) {
		// The login fragment is dismissed only when handleTransferConfirmation returns false.
		boolean success = dataManager.handleTransferConfirmation(id, orderId, dialog, username, password, skip, transfer, msg);
		LoginFragment loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(LoginFragment.FRAGTAG);
		if (loginFragment != null && !success) {
			loginFragment.dismiss();
		}
	}

	@Override
	public void onEmployeeCardScanned(String cardId, DialogInterface dialogInterface, boolean isDelete, Long orderId) {
		dataManager.onLoginFragmentCardScanned(cardId, dialogInterface, isDelete, orderId);
	}

	@Override
	public PersonMobile getPersonMobile(long cardId) {
		// Looks up the person with the scanned card id in the repository.
		return personMobileRepository.getPersonById(cardId);
	}

	@Override
	public void putCashIntoCashdesk(double amount) {
		cashpointActivityViewModel.putCashIntoCashdesk(amount);
	}

	@Override
	public void removeCashFromCashdesk(double amount, boolean safebag) {
		cashpointActivityViewModel.removeCashFromCashdesk(amount, safebag);
	}

	@Override
	public void onManualPriceEnterAmountFragmentPositivBtnClicked(Double manualPrice, Productviewgroupitem item, String amountText, Double selfpickerAmount, Long productorderitemId, Long manualPriceVoucherId, Long customerCardId) {
		// The manual price from the dialog replaces the product price when DataManager adds the
		// item.
		dataManager.proceedOnCashpointGridItemClicked(this, getSupportFragmentManager(), false, item, amountText, manualPrice, selfpickerAmount, productorderitemId, null, null);
	}

	private void dismissEnterAmountFragment() {
		// Closes whichever enter-amount dialog is tagged with EnterAmountFragment.FRAGTAG,
		// including the exchange-money and manual-price dialogs.
		EnterAmountFragment fragment = (EnterAmountFragment) getSupportFragmentManager().findFragmentByTag(EnterAmountFragment.FRAGTAG);
		if (fragment != null) {
			fragment.dismiss();
		}
	}

	@Override
	public void onProductEnterAmountPositivBtnClicked(Double amount, Double selfpickerAmount, Long productorderItemId, boolean isPreorder, Double packCount, Productviewgroupitem productviewgroupitem) {
		// Packing units that need a voucher code open the code dialog with the entered amount, and
		// the amount dialog is closed, instead of adding the item directly.
		if (basketViewModel.isVouchercodeDialogNeeded(productviewgroupitem.getPackingunit_id())) {
			basketViewModel.showVoucherDialog(amount, productviewgroupitem.getPackingunit_id());
			dismissEnterAmountFragment();
		} else {
			// Otherwise the amount is passed on as text, so 2.0 becomes "2.0", together with the
			// selfpicker amount, item id and pack count.
			dataManager.proceedOnCashpointGridItemClicked(this, getSupportFragmentManager(), isPreorder, productviewgroupitem, String.valueOf(amount), null, selfpickerAmount, productorderItemId, packCount, null);
		}
	}

	@Override
	public void showProductorderHistoryFragment(Bundle bundle) {
		// The caller's bundle is passed on unchanged as extras of the history activity.
		startActivity(new Intent(this, ProductorderHistoryActivity.class).putExtras(bundle));
	}

	@Override
	public void removeBasketItem(int pos, boolean isFromProductorderHistory) {
		dataManager.removeBasketItem(pos, isFromProductorderHistory, context);
	}

	@Override
	public void onFinishPreorderBtn() {
	}

	/**
	 * The product tapped at the new-basket check goes into the new basket once the sale is saved.
	 */
	private void onBasketChanged(Productorder basket) {
		// The pending id is cleared before the item is added, so a later empty basket does not add
		// it a second time.
		Long pendingId = CashpointOrderHolder.getInstance().getPendingNewProductviewgroupitemId();
		if (pendingId != null && basket.getOrderItems().isEmpty()) {
			CashpointOrderHolder.getInstance().setPendingNewProductviewgroupitemId(null);
			onCashPointGridItemClicked(false, "", false, productviewRepository.getProductviewgroupitemById(pendingId));
		}
	}

	@Override
	public void newBasketCheck(boolean finishBuy, long productviewgroupitemId) {
		// finish buy
		if (finishBuy) {
			// The item id is parked before the sale is finished; onBasketChanged adds it when the
			// emptied basket is emitted.
			CashpointOrderHolder.getInstance().setPendingNewProductviewgroupitemId(productviewgroupitemId);
			// Returns the same activity-scoped instance as basketViewModel.
			BasketViewModel model = new ViewModelProvider(this).get(BasketViewModel.class);
			model.finishBuy(context);
		}
		// dont finish buy
		else {
			// Without finishing, the tap is replayed against the current basket using the basket
			// fragment's live finish-buy visibility and numpad text.
			CashPointFragment cashPointFragment = (CashPointFragment) getSupportFragmentManager().findFragmentByTag(CashPointFragment.FRAGTAG);
			if (cashPointFragment != null) {
				BasketFragment cashpointBasketFragment = cashPointFragment.getCashpointBasketFragment();

				Productviewgroupitem productviewgroupitem = productviewRepository.getProductviewgroupitemById(productviewgroupitemId);
				onCashPointGridItemClicked(cashpointBasketFragment.isFinishBuyBtnVisible(), cashpointBasketFragment.getNumpadTextAsString(), false, productviewgroupitem);
			}
		}

		// The check dialog is closed in both branches.
		NewBasketCheckFragment fragment = (NewBasketCheckFragment) getSupportFragmentManager().findFragmentByTag(NewBasketCheckFragment.FRAGTAG);
		if (fragment != null) {
			fragment.dismiss();
		}
	}

	@Override
	public void removeDiscount(Productorderitem item) {
		dataManager.removeDiscount(item, context);
	}

	@Override
	public void onSkipBtn(boolean isPreorder, Long productorderItemId) {
	}

	@Override
	public void showNewSelfPickerDialog(String barcode) {
		// The view model may reset the box number before a new selfpicker is registered for the
		// scanned barcode.
		cashpointActivityViewModel.maybeResetBoxnumber();
		NewSelfPickerDialog.newInstance(barcode).show(getSupportFragmentManager(), NewSelfPickerDialog.FRAGTAG);
	}

	@Override
	public void onSelfPickerSelected(Selfpicker selfpicker, long productviewgroupitemId, String amountText, Double selfpickerAmount) {
		// The item is looked up by id and passed to the scale flow with the selfpicker's tare and
		// id; selfpickerAmount is not used here.
		dataManager.onScaleProductSelected(this, getSupportFragmentManager(), false, productviewRepository.getProductviewgroupitemById(productviewgroupitemId), amountText, selfpicker.getTare(), selfpicker.getId());
	}

	private void handleSumupResponse(IPaymentServiceProvider paymentServiceProvider, int requestCode, Intent data, int resultCode, Paymentserviceprovider paymentserviceprovider) {
		switch (requestCode) {
			// SumUp login
			case 1:
				if (paymentServiceProvider.isLoggedin()) {
					// After a successful login the finish-buy flow is started again so the payment
					// can go ahead; a failed login ends as a save failure without flushing the
					// order.
					basketViewModel.onFinishBuyBtn(false, context);
				} else {
					basketViewModel.onSaveOrderFailed("SumUp-Login fehlgeschlagen", false);
				}
				break;
			// SumUp payment
			case 2:
				// The result intent and codes are wrapped with the active provider id and the
				// current order, and then take the shared checkout path.
				PSPCheckoutResponse response = new PSPCheckoutResponse(data, requestCode, resultCode, paymentserviceprovider.getId(), basketViewModel.getProductorder());
				handleCheckoutResponse(paymentServiceProvider, response);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Paymentserviceprovider paymentserviceprovider = basketViewModel.getActivePaymentserviceprovider();
		IPaymentServiceProvider paymentServiceProvider = basketViewModel.getCurrentPaymentserviceproviderImpl();

		// Only the provider tagged "sumup" reacts to activity results here; other providers report
		// through onPaymentCheckoutDone.
		if (paymentServiceProvider.getServiceProviderTag().equals("sumup")) {
			handleSumupResponse(paymentServiceProvider, requestCode, data, resultCode, paymentserviceprovider);
		}
	}

	public void onPaymentCheckoutDone(IPaymentServiceProvider psp, PSPCheckoutResponse response) {
		// Provider id and order are filled in from the basket view model before handling, so every
		// response reaches handleCheckoutResponse with both set.
		response.setPaymentServiceProviderId(basketViewModel.getActivePaymentserviceprovider().getId());
		response.setProductorder(basketViewModel.getProductorder());
		handleCheckoutResponse(psp, response);
	}

	private void handleCheckoutResponse(IPaymentServiceProvider paymentServiceProvider, PSPCheckoutResponse response) {
		// The cancel-payment button is disabled first, so the cashier cannot cancel while a result
		// is being processed.
		basketViewModel.disableCancelPaymentButton();

		// The outcome is checked in order: success finishes the sale; a needed or failed recovery
		// starts recovery with the transaction id; a retry-login restarts the non-cash payment;
		// anything else reports the provider's error text.
		boolean success = paymentServiceProvider.onCheckoutDone(response);
		if (success) {
			basketViewModel.onHandlePaymentDone(response.getProductorder(), context);
		} else if (response.isRecoveryNeeded() || response.isRecoveryFailed()) {
			basketViewModel.handleRecovery(response.getTransactionId());
		} else if (response.isRetryLogin()) {
			WiLog.d(LOGTAG, "SumUpPaymentServiceProvider.onCheckoutDone.data.ERROR.doRetry");
			basketViewModel.handleNonCashPayment(response.getProductorder());
		} else {
			basketViewModel.onSaveOrderFailed(response.getErrorMessage(this), false);
		}
	}

	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		super.onPointerCaptureChanged(hasCapture);
	}

	@Override
	public void showPasswordDialog(boolean isCreateCashtransit, boolean isPrint, String tag, String amountText) {
		FragmentManager fm = getSupportFragmentManager();
		// When no user needs to authenticate for the X-bon, the password step is skipped and the
		// tag goes straight to onPasswordValid; only the tag is carried into the password dialog.
		PersonMobile person = personMobileRepository.getUserForXBonAuthentication();
		if (person == null) {
			onPasswordValid(tag, null);
		} else {
			CheckPasswordDialogFragement.newInstance(person, tag, null).show(fm, "check_dialog_fragment");
		}
	}

	@Override
	public void onPasswordValid(String tag, Bundle bundle) {
		try {
			// "print" prints the X-bon, and "show" displays it with a back-to-cashdesk action; any
			// other tag does nothing. A null tag throws inside the try and is only logged.
			if (tag.equals("print")) {
				getAndPrintZbon(true);
			} else if (tag.equals("show")) {
				getAndViewZbon(true, true, "action_back_to_cashdesk");
			}
		} catch (Exception e) {
			WiLog.e(LOGTAG, "onPasswordValid", e);
		}
	}

	public void getAndPrintZbon(boolean xbon) {
		// xbon true selects X-bons and false Z-bons, for both the query and the dialog texts.
		String xZbon = xbon ? "X-Bon" : "Z-Bon";
		try {
			final List<ZbonPrint> zbonPrints = zbonPrintRepository.getZbonPrints(xbon);
			int numPrints = zbonPrints.size();

			if (numPrints == 0) {
				Dialog.info(this, xZbon + " Fehler", "Es konnte kein " + xZbon + " erstellt werden.");
			} else if (numPrints == 1) {
				ZbonPrint zbonPrint = zbonPrints.get(0);
				zbonPrintRepository.printZbon(this, zbonPrint);
			} else {
				// Two to ten bons are each printed; more than ten are refused. Example: 12 bons
				// show an error ending in "(12)".
				if (numPrints <= 10) {
					for (ZbonPrint zbonPrint : zbonPrints) {
						zbonPrintRepository.printZbon(this, zbonPrint);
					}
				} else {
					Dialog.info(this, xZbon + " Fehler", "Es wurden zu viele " + xZbon + "s erstellt (" + numPrints + ").");
				}
			}
		} catch (Exception e) {
			// Any failure while loading or printing is logged and reported in one generic dialog.
			WiLog.e(LOGTAG, "getAndPrintZbon", e, true);
			Dialog.info(this, xZbon + " Fehler", "Fehler bei der Erstellung / beim Drucken von " + xZbon + "s");
		}
	}

	public void getAndViewZbon(boolean xbon, boolean showButton, final String buttonText) {
		String xZbon = xbon ? "X-Bon" : "Z-Bon";
		try {
			final List<ZbonPrint> zbonPrints = zbonPrintRepository.getZbonPrints(xbon);
			int numPrints = zbonPrints.size();

			if (numPrints == 0) {
				Dialog.info(this, xZbon + " Fehler", "Es konnte kein " + xZbon + " erstellt werden.");
			} else if (numPrints == 1) {
				ZbonPrint zbonPrint = zbonPrints.get(0);
				viewZbon(zbonPrint, xbon, showButton, buttonText);
			} else {
				// With two to ten bons the cashier picks one; each title starts with its position,
				// e.g. "1. ", so titles stay distinct and the map finds the chosen bon from its
				// title.
				if (numPrints <= 10) {
					Map<String, ZbonPrint> titles = new HashMap<>();
					String[] names = new String[numPrints];
					for (int i = 0; i < zbonPrints.size(); i++) {
						ZbonPrint zbonPrint = zbonPrints.get(i);
						String title = (i + 1) + ". " + zbonHelper.getCompactTitle(zbonPrint);
						titles.put(title, zbonPrint);
						names[i] = title;
					}
					Dialog.singleChoice(this, "Mehrere " + xZbon + "s verhanden. Bitte wählen:", names, which -> {
						// The choice callback gives the selected title string, which is mapped
						// back to its ZbonPrint.
						viewZbon(titles.get(which), xbon, showButton, buttonText);
					});
				} else {
					Dialog.info(this, xZbon + " Fehler", "Es wurden zu viele " + xZbon + "s erstellt (" + numPrints + ").");
				}
			}
		} catch (Exception e) {
			WiLog.e(LOGTAG, "getAndPrintZbon", e, true);
			Dialog.info(this, xZbon + " Fehler", "Fehler bei der Erstellung / bei der Anzeige von " + xZbon + "s");
		}
	}

	/**
	 * Collects characters from a bluetooth barcode scanner that types like a keyboard. Every
	 * key-down event with action 0 that types a character is consumed here and never reaches the
	 * focused view, except key code 59, Enter and Delete. Each one adds getUnicodeChar() to
	 * btScannerInput. Enter sends the buffer, upper-cased with Locale.ROOT so the result does not
	 * depend on the device locale, and then clears it. Key-up events, Delete and keys that type no
	 * character (Back, volume) go to the normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Collect characters from a bluetooth barcode scanner until enter is pressed
		if (event.getAction() == 0 && event.getUnicodeChar() != 0 && event.getKeyCode() != 59 && event.getKeyCode() != KeyEvent.KEYCODE_ENTER && event.getKeyCode() != KeyEvent.KEYCODE_DEL) {
			btScannerInput += (char) event.getUnicodeChar();
			WiLog.i(LOGTAG, "BT-Scanner read char: " + btScannerInput);

			return true;
		} else if (event.getAction() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			WiLog.i(LOGTAG, "BT-SCANNER EVENT TRIGGERD " + btScannerInput.toUpperCase(Locale.ROOT));
			// The scan result comes back through getOnBtScan and onBtScanned, where it is handled
			// like a product tap.
			cashpointActivityViewModel.onBtScan(btScannerInput.toUpperCase(Locale.ROOT));
			btScannerInput = "";
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void viewZbon(ZbonPrint zbonPrint, boolean isXBon, boolean showButton, String buttonText) {
		// A null bon shows an error instead of an empty view.
		if (zbonPrint != null) {
			FragmentManager fm = getSupportFragmentManager();
			xBonFragment = XBonFragment.newInstance(zbonPrint, showButton, buttonText);
			// The bon view takes the place of the cashpoint fragment in the shared container;
			// onBackToCashdesk or onCloseView leave it again.
			fm.beginTransaction().replace(R.id.cash_point_container, xBonFragment, XBonFragment.FRAGTAG).commit();
		} else {
			String xZbon = isXBon ? "X-Bon" : "Z-Bon";
			Dialog.info(this, xZbon + " Fehler", "Der " + xZbon + " konnte nicht generiert werden.");
		}
	}

	@Override
	public void onBackToCashdesk() {
		// DataManager starts this activity again; with singleTop-style delivery that would arrive
		// in onNewIntent.
		dataManager.startCashpointActivity(this);
	}

	@Override
	public void onCloseView() {
		FragmentManager fm = getSupportFragmentManager();
		// Detaches only the last bon fragment; the cashpoint fragment is not put back here.
		if (xBonFragment != null) {
			fm.beginTransaction().detach(xBonFragment).commit();
		}
	}

	@Override
	public void saveExchangeMoney(final double amount, final String tag, final boolean b) {
		// thenApplyAsync posts the save to a handler on the main looper, so it runs after the
		// current callback returns and not inside it.
		CompletableFuture.completedFuture(null)
				.thenApplyAsync(result -> {
					cashpointActivityViewModel.saveExchangeMoney(amount, tag);
					return null;
				}, new HandlerExecutor(getApplication().getMainLooper()));
	}

	public void dismissStartCashdeskDialog() {
		// Nothing happens when no start dialog is held.
		if (startCashdeskDialog != null) {
			startCashdeskDialog.dismiss();
		}
	}

	@Override
	public void saveCreateGoodsissueBtnClicked(long packingunitId, long discountId, double amount) {
		// The goods issue is stamped with the current UTC time, the configured location and the
		// active user.
		Goodsissue goodsissue = new Goodsissue();

		goodsissue.setPackingunit_id(packingunitId);
		goodsissue.setDiscount_id(discountId);
		goodsissue.setQuantity(amount);
		goodsissue.setIssuedate(DatetimeUtils.currentTimeMillisUTC());
		goodsissue.setLocation_id(preferencesRepository.getLocationId());
		goodsissue.setCreator_person_id(CashpointOrderHolder.getInstance().getActiveUserId());

		try {
			// Stock is reduced, with base-unit conversion, before the issue is saved; if either
			// step throws, the error is only logged and no success dialog is shown.
			locationStockRepository.reduceStockWithBaseunitConversion(packingunitId, amount, null, null, goodsissue.getLocation_id());
			goodsissueRepository.saveGoodsissue(goodsissue);

			Dialog.info(this, getString(R.string.goods_withdrawal), "Die Warenentnahme wurde erfolgreich gespeichert");
		} catch (Exception e) {
			WiLog.e(e);
		}
	}

	private String decodeSumupErrorMsg(int errorCode) {
		String toReturn = "";
		// errorCode is a string resource id, and 0 yields an empty string. Three ids get an
		// argument through String.format; any other id is looked up as is.
		if (errorCode != 0) {
			if (errorCode == R.string.error_transaction_failed_expired) {
				toReturn = String.format(getString(R.string.error_transaction_failed_expired), "unauthorized");
			} else if (errorCode == R.string.error_transaction_failed_error) {
				toReturn = String.format(getString(R.string.error_transaction_failed_error), "expired");
			} else if (errorCode == R.string.error_transaction_failed_other_error) {
				toReturn = String.format(getString(R.string.error_transaction_failed_other_error), "error");
			} else {
				toReturn = getString(errorCode);
			}
		}
		return toReturn;
	}

	/**
	 * receiver for error in psp
	 */
	BroadcastReceiver pspLoginErrorReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Fetches the shared BasketViewModel and closes its save dialog before the error is
			// reported.
			BasketViewModel model = new ViewModelProvider(CashpointActivity.this).get(BasketViewModel.class);
			model.setShowSaveDialog(false);

			// Both extras are string resource ids; the origin and the decoded message are joined
			// into the reason text, e.g. "\nGrund: <origin>. <message>" ("Grund" means reason).
			String errorOrigin = context.getString(intent.getIntExtra("error_origin", 0));
			int error_message = intent.getIntExtra("error_message", 0);

			String message = decodeSumupErrorMsg(error_message);

			WiLog.e(LOGTAG, message);
			dataManager.onSaveOrderFailed(CashpointActivity.this, "\nGrund: " + errorOrigin + ". " + message);
		}
	};

	private final BroadcastReceiver showCashpointFragmentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The cashpoint fragment is shown and the start dialog closed, once the cash desk
			// start is broadcast as done.
			CashpointActivity.this.showCashpointFragment();
			CashpointActivity.this.dismissStartCashdeskDialog();
		}
	};

	private final BroadcastReceiver showLastZBonReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				try {
					// A missing show-button extra defaults to false, and the last Z-bon is loaded
					// with those view options.
					boolean show_button = intent.getBooleanExtra("x_bon_view_show_button", false);
					String view_btn_action = intent.getStringExtra("x_bon_view_btn_action");
					CashpointActivity.this.getAndViewZbon(false, show_button, view_btn_action);
				} catch (Exception e) {
					// Failures while loading the bon are logged and not shown to the cashier.
					WiLog.e(LOGTAG, "viewXbon", e, true);
				}
			}
		}
	};

	/**
	 * Buffer for scanner characters, filled in dispatchKeyEvent and emptied only after Enter sends
	 * it.
	 */
	private String btScannerInput = "";

	public void onApplyCoupon(Coupon coupon) {
		// The coupon is handed to the basket view model as a voucher, using the stored context.
		basketViewModel.onHandleVoucher(coupon, context);
	}

	public void showCouponDialog() {
		// Sets the flag that onShowCouponDialogChanged observes, which opens the coupon dialog.
		basketViewModel.setShowCouponDialog(true);
	}

	@Override
	public void onCardRequested(CustomerCard card) {
		// The card is applied to the basket and also marked as the active card in the loyalty view
		// model.
		basketViewModel.applyLoyaltyCard(card, context);
		loyaltyCardActivityViewModel.applyActiveCard(card);
	}

	public void onCloseSearchView() {
		cashpointActivityViewModel.hideSearchFragment();
	}

	@Override
	public void onCashcountingPositivBtnClicked(Double value, String note) {
		// The counting protocol is created first, and then any open enter-amount dialog is closed.
		cashpointActivityViewModel.createCountingProtocol(value, note);
		dismissEnterAmountFragment();
	}

	public void useCoins(int coins) {
		// Hands the coin count to the basket view model.
		basketViewModel.useCoins(coins);
	}

	@Override
	public void onUseCouponButtonClicked(Coupon coupon) {
		// The coupon is applied first, and then its coin value is deducted.
		onApplyCoupon(coupon);
		useCoins(coupon.getCoinsValue());
	}

	@Override
	public void onProductSelected(Productviewgroupitem item, Coupon coupon) {
		// The chosen product and the coupon go to the basket view model, which applies the voucher
		// to that item.
		basketViewModel.onVoucherProductSelected(coupon, item, context);
	}
}
