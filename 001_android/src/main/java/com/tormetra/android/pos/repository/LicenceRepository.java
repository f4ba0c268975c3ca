/*
 * Reads the device's licence and its settings through the shared KMP LicenseManager and answers
 * feature questions for the point of sale. It reports which modules are licensed, whether services
 * are switched on, and which service URLs and tokens to use. Every call reads the licence manager
 * afresh; nothing is cached here. Boolean settings count as on only when the setting is exactly
 * TRUE, so a missing setting reads as off. Several service checks also require the matching module
 * licence.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.licence.pojo.Licence;
import com.tormetra.android.pos.data.LicenceMapper;

import de.tormetra.kmp.core.license.data.LicenseManagerExtKt;
import de.tormetra.kmp.core.license.domain.LicenseManager;
import de.tormetra.kmp.core.license.domain.model.License;
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore;

import java.time.Instant;
import java.time.ZoneOffset;

import javax.inject.Singleton;

import kotlinx.datetime.LocalDateTime;

@Singleton
public class LicenceRepository {

    /**
     * The base module name is used only through isBaseLicenseActive, while the other module names
     * are public for callers of isModuleLicensed.
     */
    private final static String MODULE_BASE = "wicash";
    public final static String MODULE_DELIVERY = "wicash_delivery";
    public final static String MODULE_PREORDER = "wicash_preorder";
    public final static String MODULE_TIMEKEEPING = "wicash_timekeeping";
    public final static String MODULE_WEIGHING = "wicash_weighing";
    public final static String MODULE_ONLINE_RECEIPT = "online_receipt";
    public final static String MODULE_PAYMENT_TERMINAL = "payment_terminal";
    public final static String MODULE_SIGNAGE = "wicash_signage";
    public final static String MODULE_LOYALTY_CARD = "wicash_loyalty_card";

    /**
     * The local key and the cloud key below are two separate settings for the same feature;
     * isShiftChangeV2Active reads both.
     */
    private static final String IS_SHIFT_CHANGE_V2_ACTIVE = "IS_SHIFT_CHANGE_V2_ACTIVE";

    private static final String IS_SHIFT_CHANGE_V2_ACTIVE_WICLOUD = "is_shift_change_v2_active";
    private static final String LS_RECEIPT_SERVICE_ACTIVE = "receipt_service_active";
    private static final String LS_RECEIPT_SERVICE_URL = "receipt_service_url";
    private static final String  SUMUP_SERVICE_ACTIVE = "wisumup_service_active";
    private static final String WICLOUD_ACTIVE = "wicloud_active";
    private static final String WICLOUD_URL = "wicloud_url";
    private static final String WICLOUD_V2_URL = "wicloud_v2_url";
    /**
     * Taken once from the WiKMPUiCore singleton when this repository is created.
     */
    private final LicenseManager licenseManager = WiKMPUiCore.INSTANCE.getLicenseManager();

    /**
     * Returns null when no licence can be read; otherwise maps the KMP License to the app's
     * Licence type.
     */
    public Licence getLicence() {
        License license = LicenseManagerExtKt.readLicense(licenseManager);
        Licence licence = null;
        if(license != null) {
            licence = LicenceMapper.INSTANCE.mapToLicence(license);
        }
        return licence;
    }

    public boolean isWicloudActive() {
        return Boolean.TRUE.equals(LicenseManagerExtKt.getSettingBoolean(licenseManager,WICLOUD_ACTIVE));
    }

    public String getWicloudServiceUrl() {
        String setting = LicenseManagerExtKt.getSettingString(licenseManager,WICLOUD_URL);
        return ensureEndingSlash(setting);
    }

    public String getWicloudServiceUrlV2() {
        String setting = LicenseManagerExtKt.getSettingString(licenseManager,WICLOUD_V2_URL);
        return ensureEndingSlash(setting);
    }

    private String ensureEndingSlash(String url) {
        if(url != null) {
            url = url.trim();
            if(!url.endsWith("/")) {
                url += "/";
            }
        }
        return url;
    }

    /**
     * Requires both the online receipt module licence and the service setting; either one alone
     * yields false.
     */
    public boolean isReceiptServiceActive() {
        return isModuleLicensed(MODULE_ONLINE_RECEIPT) && Boolean.TRUE.equals(LicenseManagerExtKt.getSettingBoolean(licenseManager,LS_RECEIPT_SERVICE_ACTIVE));
    }

    public String getReceiptServiceToken() {
            return LicenseManagerExtKt.getSettingString(licenseManager,"receipt_service_token");
    }

    public String getSumupServiceURL() {
        String setting = LicenseManagerExtKt.getSettingString(licenseManager,"wisumup_service_url");
        return ensureEndingSlash(setting);
    }

    public String getSumupServiceToken() {
        return LicenseManagerExtKt.getSettingString(licenseManager,"wisumup_service_token");
    }

    /**
     * Like the receipt check, the payment terminal module must be licensed and the service setting
     * must be TRUE.
     */
    public boolean isSumupServiceActive() {
        return isModuleLicensed(MODULE_PAYMENT_TERMINAL) && Boolean.TRUE.equals(LicenseManagerExtKt.getSettingBoolean(licenseManager,SUMUP_SERVICE_ACTIVE));
    }

    /**
     * Active if either the cloud setting or the local setting is TRUE.
     */
    public boolean isShiftChangeV2Active() {
        boolean activeInWicloud = Boolean.TRUE.equals(LicenseManagerExtKt.getSettingBoolean(licenseManager,IS_SHIFT_CHANGE_V2_ACTIVE_WICLOUD));
        boolean activeLocal = Boolean.TRUE.equals(LicenseManagerExtKt.getSettingBoolean(licenseManager,IS_SHIFT_CHANGE_V2_ACTIVE));
        return activeInWicloud || activeLocal;
    }

    public boolean isLoyaltycardActive() {
        return isModuleLicensed(MODULE_LOYALTY_CARD);
    }

    public boolean isModuleLicensed(String module) {
        return LicenseManagerExtKt.isModuleLicensed(licenseManager, module);
    }

    public String getReceiptServiceUrl() {
        String setting = LicenseManagerExtKt.getSettingString(licenseManager,LS_RECEIPT_SERVICE_URL);
        return ensureEndingSlash(setting);
    }

    public String getDataByLawServiceURL() {
        return  LicenseManagerExtKt.getSettingString(licenseManager,"databylaw_service_url");
    }

    public String getDataByLawServiceToken() {
        return LicenseManagerExtKt.getSettingString(licenseManager,"databylaw_service_token");
    }

    public boolean isDataByLawServiceActive() {
        return Boolean.TRUE.equals(LicenseManagerExtKt.getSettingBoolean(licenseManager,"databylaw_service_active"));
    }

    public String getSyncURL() {
        return LicenseManagerExtKt.getSettingString(licenseManager,"sync_url");
    }

    public String getSyncToken() {
        return LicenseManagerExtKt.getSettingString(licenseManager,"sync_auth");
    }

    /**
     * Reads the date-time as UTC and returns epoch milliseconds, so 1970-01-01T00:00:01 gives
     * 1000.
     */
    private static long localDateTimeToLong(LocalDateTime localDateTime) {
        Instant instant = localDateTime.getValue$kotlinx_datetime().toInstant(ZoneOffset.UTC);
        return instant.toEpochMilli();
    }

    public boolean isBaseLicenseActive() {
        return isModuleLicensed(MODULE_BASE);
    }

    public boolean isWeighingModuleLicensed() {
        return isModuleLicensed(MODULE_WEIGHING);
    }

    public void fetchLicense() {
        LicenseManagerExtKt.fetchLicense(licenseManager);
    }

    /**
     * Reads the licence again and returns its device id, or null when no licence can be read.
     */
    public String getWicloudDeviceId(){
        License license = LicenseManagerExtKt.readLicense(licenseManager);
        return license != null ? license.getDeviceId() : null;
    }
}
