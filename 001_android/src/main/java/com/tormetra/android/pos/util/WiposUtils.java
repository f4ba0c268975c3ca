/*
 * Collects static helpers for formatting money, weights and dates, a salutation lookup, cashdesk
 * serial numbers and leading-zero handling, plus constant strings used as an action name and as
 * preference keys. Nothing holds state. Each formatter method returns a new formatter object, and
 * the serial number method builds its result from its arguments alone, using the private padding
 * helper.
 */
package com.tormetra.android.pos.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;

import com.tormetra.android.pos.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class WiposUtils {


	private static final String LOGTAG = WiposUtils.class.getCanonicalName();

	/**
	 * The value is a plain action string, so any code that sends or listens for it must use
	 * exactly this text.
	 */
	public static class IntentFilter {
		public static final String PRICECATEGORY_CHANGED = "pricecategory_changed";
	}

	/**
	 * Keys under which settings are stored. Changing a value here makes data saved under the old
	 * key unreachable.
	 */
	public static class SharedPreferenceKeys {

		public static final String CASHDESK_NUMBERSTATE_ID = "cash_desk_numberstate_id";
		public static final String CASHDESK_NUMBER = "cashdesk_number";
		public static final String CASHDESK_ID = "cash_desk_id";
		public static final String CASHDESK_PRACTISEMODE = "pref_cashdesk_practisemode";
		public static final String CURRENT_CASHBOOK_ID = "current_cash_book_id";
		public static final String PRICECATEGORY_ID = "pricecategory_id";
		public static final String LOCATION_ID = "locationID";
		public static final String SIGN_CREATOR_ID = "sign_creator_id";
		public static final String LAST_CHECK_OFF_HOURS_TRANSFER_TIME = "lst_chck_transfers_time";
		public static final String CHECK_TRANSFERS_FOR_DAILYCLOSING = "pref_check_transfers_for_dailyclosing";
		public static final String ISO_COUNTRY_CODE = "pref_iso_country_code_abbr";
		public static final String DEVICEUID = "deviceuid";

		public static final String PRINTER = "pref_receipt_printer";
		public static final String RECEIPT_PRINT_MODE = "pref_receipt_print_mode";
		public static final String COMPACT_WEIGHING_RECEIPT = "pref_compact_weighing_receipt";
		public static final String PREORDER_PRINT_MODE = "pref_preorder_print_mode";
		public static final String DETAIL_Z_BON = "pref_detail_z_bon";
		public static final String WEIGHING = "pref_weighing";
		public static final String WEIGHING_STATUS = "pref_weighing_status";
		public static final String WEIGHING_TYPEPLATE = "pref_weighing_typeplate";

        public static final String SESSIONS = "pref_clear_sessions";

		public static final String EXPORT_DB = "pref_export_db";
		public static final String IMPORT_DB = "pref_import_db";

		public static final String RESET_KEYPAIR = "pref_reset_keypair";
		public static final String REPAIR_DATA = "pref_repair_data";
		public static final String CLEAN_DATA = "pref_clean_data";
		public static final String RESET_STOCK = "pref_reset_stock";

		public static final String CAMERA = "pref_camera";
		public static final String SHOW_PAYMENT_CANCEL_BTN = "pref_show_payment_cancelBtn";

        public static final String LAST_SELFPICKER_BOXNUMBER = "pref_last_selfpicker_boxnumber";
        public static final String LAST_SELFPICKER_RESETTIME = "pref_last_selfpicker_resettime";

        public static final String ADMIN = "pref_cat_admin";
	}


	/**
	 * Uses the device default locale at the time of the call for the symbol and the decimal style.
	 */
	public static NumberFormat getCurrencyFormatter(Configuration config) {
		return NumberFormat.getCurrencyInstance(Locale.getDefault());
	}

	/**
	 * Reads the currency symbol of the default locale. If that throws, it falls back to '¤', the
	 * generic currency sign.
	 */
	public static String getCurrencySymbol() {
		String result = "";
		try {
			result = new DecimalFormatSymbols().getCurrencySymbol();
		} catch (Exception e) {
			result = "" + '¤';
		}
		return result;
	}

	/**
	 * The pattern "#0.000" with German symbols always gives three decimals and a comma, without
	 * grouping: 1.5 becomes "1,500" and 1234.5 becomes "1234,500".
	 */
	public static NumberFormat getWeightFormatter() {
		NumberFormat weightFormat = new DecimalFormat("#0.000");
		DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.GERMAN);
		((DecimalFormat)weightFormat).setDecimalFormatSymbols(decimalFormatSymbols);
		return weightFormat;
	}
	/**
	 * Same as getWeightFormatter with a literal " kg" suffix, so 0.25 becomes "0,250 kg".
	 */
	public static NumberFormat getWeightFormatteKG() {
		NumberFormat weightFormat = new DecimalFormat("#0.000 kg");
		DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.GERMAN);
		((DecimalFormat)weightFormat).setDecimalFormatSymbols(decimalFormatSymbols);
		return weightFormat;
	}

	/**
	 * Returns a new SimpleDateFormat per call, because instances of that class are not thread-safe
	 * and must not be shared between threads.
	 */
	@SuppressLint("SimpleDateFormat")
	public static DateFormat getWorkingTimeFormatter() {
		return new SimpleDateFormat("HH:mm", Locale.GERMANY);
	}

	/**
	 * Set to UTC, so a moment near midnight may show a different day than in local time. The time
	 * formatters in this class keep the default zone.
	 */
	@SuppressLint("SimpleDateFormat")
	public static DateFormat getDateFormatter() {
		DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat;
	}
	/**
	 * Day and month with a trailing dot, e.g. "05.03.", also in UTC.
	 */
	@SuppressLint("SimpleDateFormat")
	public static DateFormat getDateFormatterWithoutYear() {
		DateFormat dateFormatWoYear = new SimpleDateFormat("dd.MM.", Locale.GERMANY);
		dateFormatWoYear.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormatWoYear;
	}

	@SuppressLint("SimpleDateFormat")
	public static DateFormat getDateTimeFormatter() {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY);
	}

	@SuppressLint("SimpleDateFormat")
	public static DateFormat getDateTimeWithSecondsFormatter() {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMANY);
	}

	@SuppressLint("SimpleDateFormat")
	public static DateFormat getTimeFormatter() {
		return new SimpleDateFormat("HH:mm:ss", Locale.GERMANY);
	}

	/**
	 * Only id 1 gives the male text. Every other id, including 0 or negatives, gives the female
	 * text.
	 */
	public static String getBuyerSalutation(Context context, long id) {
		String ret;
		// 1 = male buyer
		if(id == 1L) {
			ret = context.getResources().getString(R.string.salutation_male);
		}
		else {
			ret = context.getResources().getString(R.string.salutation_female);
		}
		return ret;
	}

	/**
	 *
	 * @param cashdeskNumber must be between 1 and 99999
	 * @return serialnumber in format wi-<CUSTOMERNAME>-<CASHDESKNUMBER (5 characters)>
	 */
	@Deprecated
	public synchronized static String getCashdeskSerialnumber(String customerTag, long cashdeskNumber) throws IllegalArgumentException {
		// Same rules and output as SerialnumberHelper.buildCashdeskSerialnumber, e.g. "abc" and 7
		// give "wi-abc-00007", but with no character check on the result.
		if(cashdeskNumber <= 0 || cashdeskNumber > 99999){
			throw new IllegalArgumentException("cashdesknumber must be between 1 and 99999");
		}
		if(customerTag == null || customerTag.isEmpty()){
			throw new IllegalArgumentException("customername must be set");
		}
		String serialnumber = "wi-<KK>-<CD_NUMBER>";
		serialnumber = serialnumber.replace("<KK>", customerTag);
		serialnumber = serialnumber.replace("<CD_NUMBER>", addLeadingZeros(String.valueOf(cashdeskNumber), 5));
		return serialnumber;
	}

	/**
	 * Pads with zeros up to the given length. Longer text is returned unchanged, and null or a
	 * length of 0 or less returns the text as is.
	 */
	private synchronized static String addLeadingZeros(String text, int length) {
		if (text != null && length > 0) {
			StringBuilder stringBuilder = new StringBuilder();
			int leadingZerosNeeded = length - text.length();
			if (leadingZerosNeeded > 0) {
				for (int i = 0; i < leadingZerosNeeded; i++) {
					stringBuilder.append("0");
				}
			}
			stringBuilder.append(text);
			return stringBuilder.toString();
		}
		return text;
	}

	/**
	 * Drops one zero per recursive call until the first character is not '0': "0070" becomes "70",
	 * "000" becomes the empty string, and null is returned as null.
	 */
	public synchronized static String removeLeadingZeros(String numberString) {
		if(numberString != null && numberString.startsWith("0")) {
			return removeLeadingZeros(numberString.substring(1));
		}

		return numberString;
	}


}
