/*
 * Converts a print-side receipt model into the receipts API model and builds resend requests for
 * the same service. toReceipt is the entry point: it copies the header fields, then hands off to
 * private converters for items, payments with their provider slips, tax totals and TSE data, each
 * mapping one source object to one target object. Item conversion adds extra text rows for weight,
 * tare, discount and rounding, with amounts negated where they reduce the price. Epoch
 * milliseconds become UTC offset date-times through one helper shared by toReceipt and
 * getResendRequest.
 */
package com.tormetra.android.pos.print;

import com.tormetra.android.print.PrinterStringBuilder;
import com.tormetra.android.print.pojo.PaymentPrint;
import com.tormetra.android.print.pojo.PaymentProviderReceipt;
import com.tormetra.android.print.pojo.PaymentProviderReceiptLine;
import com.tormetra.android.print.pojo.ReceiptPrint;
import com.tormetra.android.print.pojo.ReceiptSecurityData;
import com.tormetra.android.print.pojo.ReceiptTaxItem;
import com.tormetra.android.print.pojo.ReceiptitemPrint;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.pos.calc.PosCalculator;
import com.tormetra.receipts.model.Payment;
import com.tormetra.receipts.model.ProviderReceipt;
import com.tormetra.receipts.model.ProviderReceiptLine;
import com.tormetra.receipts.model.Receipt;
import com.tormetra.receipts.model.ReceiptItem;
import com.tormetra.receipts.model.ReceiptItemRow;
import com.tormetra.receipts.model.ReceiptItemWeighing;
import com.tormetra.receipts.model.ReceiptTax;
import com.tormetra.receipts.model.ResendRequest;
import com.tormetra.receipts.model.TseData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.Instant;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneId;

public class OnlineReceiptAPIHelper {

	/**
	 * Used only to turn the order total into a BigDecimal for the receipt total.
	 */
	private final PosCalculator posCalc = new PosCalculator();
	/**
	 * Formats the weight and tare strings shown in the weighing rows of an item.
	 */
	private final PrinterStringBuilder printerStringBuilder = new PrinterStringBuilder();

	/**
	 * Returns null for a null input. Otherwise every field is set from the source, and nested
	 * lists stay null when the source list is null.
	 */
	public Receipt toReceipt(ReceiptPrint receiptPrint) {
		if(receiptPrint != null) {
			final Receipt receipt = new Receipt();
			// Only a non-null product order type id equal to 4 marks the receipt as canceled; a
			// null id counts as not canceled.
			receipt.setCanceled(receiptPrint.getProductorderTypeId() != null && receiptPrint.getProductorderTypeId() == 4);
			receipt.setReceiptId(receiptPrint.getReceiptId());
			receipt.setHeader(receiptPrint.getHeader());
			receipt.setCarrierName(receiptPrint.getCustomername());
			receipt.setCarrierAddress(receiptPrint.getCustomeraddress());
			receipt.setTaxNumber(receiptPrint.getTaxnumber());
			receipt.setReceiptDate(toOffsetDateTime(receiptPrint.getReceiptDate()));
			receipt.setReceiptTotal(posCalc.createBigDecimal(receiptPrint.getOrderTotal()));
			receipt.setReceiptNumber(receiptPrint.getReceiptnumber());
			receipt.setPractisemode(receiptPrint.isPractisemodeReceipt());
			receipt.setCashDeskNumber((long) receiptPrint.getCashdeskNumber());
			receipt.setChange(receiptPrint.getChange());
			receipt.setFooter(receiptPrint.getFooter());
			receipt.setLocation(receiptPrint.getLocationName());
			// The currency comes from the Germany locale, so it is always the euro code EUR,
			// whatever the device locale is.
			receipt.setReceiptCurrency(Currency.getInstance(Locale.GERMANY).getCurrencyCode());
			receipt.setItems(toReceiptItems(receiptPrint.getReceiptitemPrints()));
			receipt.setPayments(toPayments(receiptPrint.getPaymentPrints()));
			receipt.setReceiptTax(toReceiptTax(receiptPrint.getReceiptTax()));
			receipt.setTseData(toTseData(receiptPrint.getReceiptSecurityData()));
			// The missed flag is copied only together with a non-null coin count, so both stay
			// unset when there are no coins.
			final Integer loyaltyCoins = receiptPrint.getLoyaltyCoins();
			if(loyaltyCoins != null) {
				receipt.setLoyaltyCoins(loyaltyCoins);
				receipt.setLoyaltyCoinsMissed(receiptPrint.isLoyaltyCoinsMissed());
			}
			return receipt;
		}
		return null;
	}

	/**
	 * A null list yields null rather than an empty list, and a null element becomes a null entry
	 * because toPayment returns null for it.
	 */
	private List<Payment> toPayments(List<PaymentPrint> paymentPrints) {
		if(paymentPrints != null) {
			final List<Payment> payments = new ArrayList<>();
			for (PaymentPrint paymentPrint : paymentPrints) {
				payments.add(toPayment(paymentPrint));
			}
			return payments;
		}
		return null;
	}

	private Payment toPayment(PaymentPrint paymentPrint) {
		if(paymentPrint != null) {
			final Payment payment = new Payment();
			payment.setType(paymentPrint.getPaymenttypeLabel());
			payment.setAmount(paymentPrint.getPaymenttypeValue());
			payment.setProvider(paymentPrint.getProvider());
			payment.setProviderReceipturl(paymentPrint.getProviderReceipturl());
			payment.setProviderTransaction(paymentPrint.getProviderTransaction());
			// Customer and merchant slips are converted separately, and either may be null.
			payment.setProviderCustomerReceipt(toProviderReceipt(paymentPrint.getProviderCustomerReceipt()));
			payment.setProviderMerchantReceipt(toProviderReceipt(paymentPrint.getProviderMerchantReceipt()));
			return payment;
		}
		return null;
	}

	/**
	 * Copies only the text of each line and keeps the line order. getLines is iterated directly,
	 * so the source receipt must return a non-null list.
	 */
	private ProviderReceipt toProviderReceipt(PaymentProviderReceipt paymentProviderReceipt) {
		if(paymentProviderReceipt != null) {
			final ProviderReceipt providerReceipt = new ProviderReceipt();
			for (PaymentProviderReceiptLine paymentProviderReceiptLine : paymentProviderReceipt.getLines()) {
				ProviderReceiptLine providerReceiptLine = new ProviderReceiptLine();
				providerReceiptLine.setText(paymentProviderReceiptLine.getText());
				providerReceipt.addLinesItem(providerReceiptLine);
			}
			return providerReceipt;
		}
		return null;
	}

	/**
	 * Produces one output item per input item in source order; a null input list gives null.
	 */
	private List<ReceiptItem> toReceiptItems(List<ReceiptitemPrint> receiptitemPrints) {
		if(receiptitemPrints != null) {
			final List<ReceiptItem> receiptItems = new ArrayList<>();
			for (ReceiptitemPrint receiptitemPrint : receiptitemPrints) {
				final ReceiptItem receiptItem = toReceiptItem(receiptitemPrint);
				receiptItems.add(receiptItem);
			}
			return receiptItems;
		}
		return null;
	}

	/**
	 * Rows are appended in a fixed order: total weight, tare, discount, rounding. The source item
	 * is read without a check, so it must be non-null.
	 */
	private ReceiptItem toReceiptItem(ReceiptitemPrint receiptitemPrint) {
		final ReceiptItem receiptItem = new ReceiptItem();
		receiptItem.setName(receiptitemPrint.getItemName());
		receiptItem.setPrice(receiptitemPrint.getItemPrice());
		receiptItem.setItemUnitPrice(receiptitemPrint.getItemUnitPrice());
		receiptItem.setQuantity(receiptitemPrint.getItemQuantity());
		receiptItem.setItemSpecialPrice(receiptitemPrint.getItemSpecialPrice());
		receiptItem.setPackingunitName(receiptitemPrint.getPackingunitName());
		receiptItem.setVatShortDescription(receiptitemPrint.getVatShortDescription());
		final Double itemTare = receiptitemPrint.getItemTare();
		// Weight and tare rows are added only for tared items. Both carry the value 0, so they add
		// text but no amount.
		if (itemTare != null) {
			receiptItem.addRowsItem(getTotalWeightRowItem(receiptitemPrint.getItemQuantity(), itemTare));
			receiptItem.addRowsItem(getTareRowItem(itemTare));
		}
		// Both text and value must be present. The helper called next checks again and would
		// return null otherwise, and this guard keeps that null out of the row list.
		if (receiptitemPrint.getItemDiscountText() != null && receiptitemPrint.getItemDiscountvalue() != null) {
			receiptItem.addRowsItem(getDiscountRowItem(receiptitemPrint));
		}
		if (receiptitemPrint.getItemRoundingtext() != null && receiptitemPrint.getItemRoundingvalue() != null) {
			receiptItem.addRowsItem(getRoundingvalueRowItem(receiptitemPrint));
		}
		if (receiptitemPrint.getWeighingresult() != null) {
			final ReceiptItemWeighing itemWeighing = new ReceiptItemWeighing();
			// The weighing unit price reuses the item unit price rather than a separate weighing
			// field.
			itemWeighing.setWeighingUnitPrice(receiptitemPrint.getItemUnitPrice());
			itemWeighing.setWeighing(receiptitemPrint.getWeighingWeight());
			itemWeighing.setWeighingPrice(receiptitemPrint.getWeighingPrice());
			receiptItem.setWeighing(itemWeighing);
		}
		return receiptItem;
	}

	/**
	 * Negates the rounding amount, so a rounding value of 0.02 becomes a row value of -0.02. The
	 * row is labelled with the word Rundung followed by the source text.
	 */
	private ReceiptItemRow getRoundingvalueRowItem(ReceiptitemPrint receiptitemPrint) {
		final Double itemRoundingvalue = receiptitemPrint.getItemRoundingvalue();
		final String itemRoundingtext = receiptitemPrint.getItemRoundingtext();
		if (itemRoundingvalue != null && itemRoundingtext != null) {
			final ReceiptItemRow receiptItemRow = new ReceiptItemRow();
			receiptItemRow.setText(String.format("Rundung %s", itemRoundingtext));
			receiptItemRow.setValue(-itemRoundingvalue);
			return receiptItemRow;
		}
		return null;
	}

	/**
	 * Negates the discount, so a discount value of 1.5 shows as -1.5. The text comes unchanged
	 * from the source item.
	 */
	private ReceiptItemRow getDiscountRowItem(ReceiptitemPrint receiptitemPrint) {
		final Double itemDiscountvalue = receiptitemPrint.getItemDiscountvalue();
		if (itemDiscountvalue != null) {
			final ReceiptItemRow receiptItemRow = new ReceiptItemRow();
			receiptItemRow.setText(receiptitemPrint.getItemDiscountText());
			receiptItemRow.setValue(-itemDiscountvalue);
			return receiptItemRow;
		}
		return null;
	}

	/**
	 * The printer string builder builds the weight text from the quantity and the tare. The row
	 * value 0 keeps the row out of any amount.
	 */
	private ReceiptItemRow getTotalWeightRowItem(double quantity, double tare) {
		final ReceiptItemRow totalWeightRow = new ReceiptItemRow();
		totalWeightRow.setText(String.format("   Gesamtgewicht: %s", printerStringBuilder.getStringTotalWeight(quantity, tare)));
		totalWeightRow.setValue((double) 0);
		return totalWeightRow;
	}

	private ReceiptItemRow getTareRowItem(double tare) {
		final ReceiptItemRow tareRow = new ReceiptItemRow();
		tareRow.setText(String.format("   Tara: %s", printerStringBuilder.getStringTare(tare)));
		tareRow.setValue((double) 0);
		return tareRow;
	}

	/**
	 * The tax object is read without a null check, so it must be present. Each gross sum is taken
	 * from the source brutto sum.
	 */
	private ReceiptTax toReceiptTax(com.tormetra.android.print.pojo.ReceiptTax receiptTaxPojo) {
		final ReceiptTax receiptTax = new ReceiptTax();
		receiptTax.setGrossSum(receiptTaxPojo.getBruttoSum());
		receiptTax.setNetSum(receiptTaxPojo.getNetSum());
		receiptTax.setTaxSum(receiptTaxPojo.getTaxSum());
		receiptTax.setReceiptTaxItems(toReceiptTaxItems(receiptTaxPojo.getReceiptTaxItems()));
		return receiptTax;
	}

	/**
	 * A null list gives null. Otherwise each tax rate entry maps one to one, in source order.
	 */
	private List<com.tormetra.receipts.model.ReceiptTaxItem> toReceiptTaxItems(List<ReceiptTaxItem> receiptTaxItemsPojos) {
		if(receiptTaxItemsPojos != null) {
			final List<com.tormetra.receipts.model.ReceiptTaxItem> receiptTaxItems = new ArrayList<>();
			for (ReceiptTaxItem receiptTaxItemPojo : receiptTaxItemsPojos) {
				final com.tormetra.receipts.model.ReceiptTaxItem receiptTaxItem = toReceiptTaxItem(receiptTaxItemPojo);
				receiptTaxItems.add(receiptTaxItem);
			}
			return receiptTaxItems;
		}
		return null;
	}

	private com.tormetra.receipts.model.ReceiptTaxItem toReceiptTaxItem(ReceiptTaxItem receiptTaxItemPojo) {
		final com.tormetra.receipts.model.ReceiptTaxItem receiptTaxItem = new com.tormetra.receipts.model.ReceiptTaxItem();
		receiptTaxItem.setGrossSum(receiptTaxItemPojo.getBruttoSum());
		receiptTaxItem.setNetSum(receiptTaxItemPojo.getNetSum());
		receiptTaxItem.setTaxRate(receiptTaxItemPojo.getTaxrate());
		receiptTaxItem.setTaxSum(receiptTaxItemPojo.getTaxSum());
		receiptTaxItem.setVatShortDescription(receiptTaxItemPojo.getVatShortDescription());
		return receiptTaxItem;
	}

	/**
	 * Copies the QR code string and the RKSV number, cash register id and timestamp; a null input
	 * gives null.
	 */
	private TseData toTseData(ReceiptSecurityData receiptSecurityDataPrint) {
		if(receiptSecurityDataPrint != null) {
			final TseData tseData = new TseData();
			tseData.setQrCodeString(receiptSecurityDataPrint.getQrCode());
			tseData.setRksvNumber(receiptSecurityDataPrint.getRksvNumber());
			tseData.setRksvCashregisterId(receiptSecurityDataPrint.getRksvCashregisterId());
			tseData.setRksvDatetime(receiptSecurityDataPrint.getRksvDatetime());
			return tseData;
		}
		return null;
	}

	/**
	 * Reads the value as milliseconds since the epoch and fixes the zone to UTC, so the offset is
	 * always zero. For example, 3600000 gives one hour after the epoch at offset +00:00. Null
	 * gives null.
	 */
	private OffsetDateTime toOffsetDateTime(Long millis) {
		if (millis == null) {
			return null;
		}
		final TimeZone tz = TimeZone.getTimeZone("UTC");
		final Calendar c = Calendar.getInstance(tz);
		c.setTimeInMillis(millis);
		final Instant instant = DateTimeUtils.toInstant(c);
		final ZoneId zone = DateTimeUtils.toZoneId(tz);
		return OffsetDateTime.ofInstant(instant, zone);
	}

	/**
	 * The product order must be non-null because it is read directly. Its delivery date becomes
	 * the request date, converted to UTC as in toReceipt.
	 */
	public ResendRequest getResendRequest(String email, Productorder productorder, Long cashDeskNumber) {
		final ResendRequest resendRequest = new ResendRequest();
		resendRequest.setEmail(email);
		resendRequest.setReceiptNumber(productorder.getReceiptnumber());
		resendRequest.setCashDeskNumber(cashDeskNumber);
		resendRequest.setDate(toOffsetDateTime(productorder.getDeliverydate()));
		resendRequest.setTotal(productorder.getTotal());
		return resendRequest;
	}

}
