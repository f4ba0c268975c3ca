/*
 * Reads individual settings from name-value rows through the shared SQLite helper, one query per
 * call and nothing cached. Each getter turns the stored string into its own type and falls back to
 * a default when the row is missing.
 */
package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Settings;

import javax.inject.Inject;

/**
 * Reads the shop's settings, each a row of the settings table by name.
 */
public class SettingsDao {

    /**
     * The row names that the getters look up in the name column.
     */
    private static final String SELLER_COUNTS_CASH = "sellercountscash";
    private static final String CAPTURE_EXCHANGE_MONEY = "captureexchangemoney";
    private static final String CURRENCY_ISO_CODE = "currencyisocode";

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public SettingsDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * How the seller counts the cash at the end (1: the whole cash); 0 while it is not set.
     */
    public long getSellerCountsCash() {
        Settings settings = sqlHelper.selectFirst(Settings.class, "name = ?", null, SELLER_COUNTS_CASH);
        // The value is trimmed before parsing, so " 1 " gives 1. A non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        return settings != null && settings.getValue() != null ? Long.parseLong(settings.getValue().trim()) : 0L;
    }

    /**
     * Whether the exchange money is asked for when a cashbook starts ("1"); false while it is not
     * set.
     */
    public Boolean getCaptureExchangeMoney() {
        Settings settings = sqlHelper.selectFirst(Settings.class, "name = ?", null, CAPTURE_EXCHANGE_MONEY);
        // Only a value that is exactly "1" after trimming counts as true. "true", "yes" or "2"
        // give false.
        return settings != null && "1".equals(settings.getValue() != null ? settings.getValue().trim() : null);
    }

    /**
     * The shop's currency; "EUR" while it is not set.
     */
    public String getCurrencyIsoCode() {
        Settings settings = sqlHelper.selectFirst(Settings.class, "name = ?", null, CURRENCY_ISO_CODE);
        // The fallback applies only when the row is missing. An existing row's value is returned
        // untrimmed, whatever it holds.
        return settings != null ? settings.getValue() : "EUR";
    }
}
