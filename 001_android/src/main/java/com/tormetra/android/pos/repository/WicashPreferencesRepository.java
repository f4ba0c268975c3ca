/*
 * Reads and writes single values in the default SharedPreferences of the application context, each
 * under a fixed string key declared at the top, and one singleton instance wraps that one
 * SharedPreferences object. Every setter writes with apply(), which changes the in-memory values
 * at once and saves to disk in the background, so a read right after a set sees the new value.
 * updateCashdeskPreferences and setBoothAndLocation write several keys in one edit so they are
 * saved together. Getters fall back to 0, false or null when a key was never written, with one
 * boolean defaulting to true.
 */
package com.tormetra.android.pos.repository;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.tormetra.base.pojo.Cashdesk;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.hilt.android.qualifiers.ApplicationContext;

/**
 * The POS settings and state kept in the app's default shared preferences: which cashdesk,
 * number state, cashbook, booth and location this device works with, its serial, the customer
 * taken from the licence, the wicloud registration and the switched-off POS warnings. The keys
 * that WiposUtils.SharedPreferenceKeys names are used with the same values.
 */
@Singleton
public class WicashPreferencesRepository {

    /**
     * These strings are the stored key names. Changing one makes values saved under the old name
     * unreachable, and any other reader of the same preferences using that name would stop
     * matching.
     */
    private static final String CASHDESK_ID = "cash_desk_id";
    private static final String CASHDESK_NUMBERSTATE_ID = "cash_desk_numberstate_id";
    private static final String CASHDESK_NUMBER = "cashdesk_number";
    /**
     * This class only reads this key and TSE_USED; it has no setter for either.
     */
    private static final String CASHDESK_PRACTISEMODE = "pref_cashdesk_practisemode";
    private static final String CURRENT_CASHBOOK_ID = "current_cash_book_id";
    private static final String LOCATION_ID = "locationID";
    private static final String DEVICEUID = "deviceuid";
    private static final String BOOTH_ID = "booth_id";
    private static final String TSE_USED = "pref_tse_used";
    private static final String CORRECT_OLD_PRACTISE_CASHBOOKS = "correct_old_practise_cashbooks";
    private static final String CASHDESK_SERIALNUMBER = "cashdesk_serialnumber";
    private static final String CUSTOMER_TAG = "customer_tag";
    private static final String CUSTOMER = "customer";
    private static final String CUSTOMER_LOCALE = "customer_locale";
    private static final String LICENCE_PRINCIPAL = "licence_principal";
    private static final String WICLOUD2_CUSTOMER_ID = "wicloud2_customer_id";
    private static final String WICLOUD2_DEVICE_ID = "wicloud2_device_id";
    private static final String REGISTERED_AT_WICLOUD2 = "registered_at_wicloud2";
    /**
     * DEVICE_ID and DEVICEUID are separate keys: DEVICE_ID holds a long and DEVICEUID a string.
     */
    private static final String DEVICE_ID = "device_id";
    /**
     * Followed by the warning id; holds the day (yyyy-MM-dd) the warning was switched off for.
     */
    private static final String WARNING_OFF_PREFIX = "pos_warning_off_";

    private final SharedPreferences preferences;

    @Inject
    public WicashPreferencesRepository(@ApplicationContext Context context) {
        // The application context keeps this singleton from holding an Activity, and the default
        // preferences file is shared app-wide.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * 0 while no cashdesk is set up.
     */
    public long getCashdeskId() {
        return preferences.getLong(CASHDESK_ID, 0L);
    }

    public void setCashdeskId(long cashdeskId) {
        // Only the id is written here; number state, number and serial keep their old values,
        // unlike in updateCashdeskPreferences.
        preferences.edit().putLong(CASHDESK_ID, cashdeskId).apply();
    }

    public long getCashdesknumberstateId() {
        return preferences.getLong(CASHDESK_NUMBERSTATE_ID, 0L);
    }

    public void setCashdesknumberstateId(long cashdesknumberstateId) {
        preferences.edit().putLong(CASHDESK_NUMBERSTATE_ID, cashdesknumberstateId).apply();
    }

    public long getCashdesknumber() {
        return preferences.getLong(CASHDESK_NUMBER, 0L);
    }

    /**
     * Stores id, number state, number and serial of the cashdesk this device now works with.
     */
    public void updateCashdeskPreferences(Cashdesk cashdesk) {
        // All four values go through one editor and one apply, so they are saved as a group rather
        // than key by key.
        preferences.edit()
                .putLong(CASHDESK_ID, cashdesk.getId())
                .putLong(CASHDESK_NUMBERSTATE_ID, cashdesk.getCashdesknumberstate_id())
                .putLong(CASHDESK_NUMBER, cashdesk.getCashdesknumber())
                .putString(CASHDESK_SERIALNUMBER, cashdesk.getCashdeskserial())
                .apply();
    }

    /**
     * Null while no serial is stored.
     */
    public String getCashdeskSerialnumber() {
        return preferences.getString(CASHDESK_SERIALNUMBER, null);
    }

    public void setCashdeskSerialnumber(String cashdeskSerialnumber) {
        preferences.edit().putString(CASHDESK_SERIALNUMBER, cashdeskSerialnumber).apply();
    }

    public long getCurrentCashbookId() {
        return preferences.getLong(CURRENT_CASHBOOK_ID, 0L);
    }

    public void setCurrentCashbookId(long currentCashbookId) {
        preferences.edit().putLong(CURRENT_CASHBOOK_ID, currentCashbookId).apply();
    }

    public long getBoothId() {
        return preferences.getLong(BOOTH_ID, 0L);
    }

    /**
     * The booth and location the device works at.
     */
    public void setBoothAndLocation(long boothId, long locationId) {
        // Booth and location are written in one edit so they are saved together.
        preferences.edit().putLong(BOOTH_ID, boothId).putLong(LOCATION_ID, locationId).apply();
    }

    public long getLocationId() {
        return preferences.getLong(LOCATION_ID, 0L);
    }

    public boolean isPractisemode() {
        return preferences.getBoolean(CASHDESK_PRACTISEMODE, false);
    }

    public boolean isTSEUsed() {
        return preferences.getBoolean(TSE_USED, false);
    }

    /**
     * True until the one-time correction of old practice-mode cashbooks has run.
     */
    public boolean isCorrectOldPractiseCashbooks() {
        // Unlike every other boolean here the default is true, so a device that never wrote this
        // key reports the correction as still pending.
        return preferences.getBoolean(CORRECT_OLD_PRACTISE_CASHBOOKS, true);
    }

    public void setCorrectOldPractiseCashbooks(boolean correctOldPractiseCashbooks) {
        preferences.edit().putBoolean(CORRECT_OLD_PRACTISE_CASHBOOKS, correctOldPractiseCashbooks).apply();
    }

    /**
     * The licence name, which goes into the cashdesk serial.
     */
    public String getCustomerTag() {
        return preferences.getString(CUSTOMER_TAG, null);
    }

    public void setCustomerTag(String customerTag) {
        preferences.edit().putString(CUSTOMER_TAG, customerTag).apply();
    }

    /**
     * setCustomer, setCustomerLocale and setLicencePrincipal have no getter in this class; their
     * values are only stored.
     */
    public void setCustomer(String customer) {
        preferences.edit().putString(CUSTOMER, customer).apply();
    }

    public void setCustomerLocale(String customerLocale) {
        preferences.edit().putString(CUSTOMER_LOCALE, customerLocale).apply();
    }

    public void setLicencePrincipal(String licencePrincipal) {
        preferences.edit().putString(LICENCE_PRINCIPAL, licencePrincipal).apply();
    }

    public String getWicloud2CustomerID() {
        return preferences.getString(WICLOUD2_CUSTOMER_ID, null);
    }

    public void setWicloud2CustomerID(String wicloud2CustomerID) {
        preferences.edit().putString(WICLOUD2_CUSTOMER_ID, wicloud2CustomerID).apply();
    }

    /**
     * Null while wicloud has not told this device its id.
     */
    public String getWicloud2DeviceID() {
        return preferences.getString(WICLOUD2_DEVICE_ID, null);
    }

    public void setWicloud2DeviceID(String wicloud2DeviceID) {
        preferences.edit().putString(WICLOUD2_DEVICE_ID, wicloud2DeviceID).apply();
    }

    public boolean isRegisteredAtWicloud2() {
        return preferences.getBoolean(REGISTERED_AT_WICLOUD2, false);
    }

    public void setIsRegisteredAtWicloud2(boolean registeredAtWicloud2) {
        preferences.edit().putBoolean(REGISTERED_AT_WICLOUD2, registeredAtWicloud2).apply();
    }

    /**
     * The device id from the sync server's device registration; null removes it.
     */
    public void setDeviceId(Long deviceId) {
        // A null Long cannot be put as a long, so null removes the key instead, and afterwards the
        // key reads as absent.
        if (deviceId != null) {
            preferences.edit().putLong(DEVICE_ID, deviceId).apply();
        } else {
            preferences.edit().remove(DEVICE_ID).apply();
        }
    }

    public void setDeviceUID(String deviceUID) {
        preferences.edit().putString(DEVICEUID, deviceUID).apply();
    }

    /**
     * True when the warning is to be shown: it was not switched off for today.
     */
    public boolean getWarningPreferenceById(String warningId) {
        // The stored day is compared as text with today's date. A day stored earlier no longer
        // matches, so the warning shows again the next day without the key being removed. A
        // missing key gives null, which never equals today, so it also means show.
        return !today().equals(preferences.getString(WARNING_OFF_PREFIX + warningId, null));
    }

    /**
     * False switches the warning off for the rest of today, true switches it on again.
     */
    public void setWarningPreferenceById(String warningId, boolean show) {
        // Switching back on removes the key rather than storing a flag, so a shown warning leaves
        // no entry behind.
        if (show) {
            preferences.edit().remove(WARNING_OFF_PREFIX + warningId).apply();
        } else {
            preferences.edit().putString(WARNING_OFF_PREFIX + warningId, today()).apply();
        }
    }

    private static String today() {
        // SimpleDateFormat uses the device's default time zone, so the stored day rolls over at
        // local midnight. The fixed all-digit pattern keeps the text comparable between calls.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY).format(new Date());
    }
}
