/*
 * Copies licence and device-registration data into the app preferences and, separately, fetches a
 * remote device id once and caches it there. setCustomerInfos runs synchronously and logs and
 * swallows any error. setWicloudDeviceIdInPrefs returns at once and writes the preference later,
 * from an asynchronous callback. Both methods use the same injected preferences repository.
 */
package com.tormetra.android.pos.util;

import android.content.Context;

import com.tormetra.android.licence.pojo.Licence;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.pos.wicloud.di.WicloudApiServiceFactory;
import com.tormetra.android.synclog.SyncUtils;
import com.tormetra.android.synclog.pojo.DeviceRegistration;
import com.tormetra.base.SyncApp;

import io.sentry.android.core.SentryLogcatAdapter;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class PrefUtils {

    private static final String TAG = "PrefUtils";

    private final Context context;
    private final WicloudApiServiceFactory wicloudApiServiceFactory;
    private final WicashPreferencesRepository preferencesRepository;
    private final LicenceRepository licenceRepository;

    @Inject
    public PrefUtils(Context context,
                     WicloudApiServiceFactory wicloudApiServiceFactory,
                     WicashPreferencesRepository preferencesRepository,
                     LicenceRepository licenceRepository) {
        this.context = context;
        this.wicloudApiServiceFactory = wicloudApiServiceFactory;
        this.preferencesRepository = preferencesRepository;
        this.licenceRepository = licenceRepository;
    }

    /**
     * Stores the customer and the customer tag (the licence name) only when a licence exists, then
     * the device id and UID only when a registration exists. Both steps share one try block, so an
     * exception in the licence step skips the device step too.
     */
    public void setCustomerInfos() {

        try {
            Licence licence = licenceRepository.getLicence();
            if(licence != null) {
                preferencesRepository.setCustomer(licence.getCustomer());
                preferencesRepository.setCustomerTag(licence.getName());
            }

            DeviceRegistration deviceRegistration = SyncUtils.getDeviceRegistration(SyncApp.getSqlHelper(context));
            if (deviceRegistration != null) {
                preferencesRepository.setDeviceId(deviceRegistration.getDevice_id());
                preferencesRepository.setDeviceUID(deviceRegistration.getUid());
            }
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "Error setting customer infos", e);
        }
    }

    /**
     * A stored id, even one from an earlier run, ends the method at once, so the remote call
     * repeats only until a first success. If the fetch fails or yields no id, nothing is stored
     * and the next call tries again. The future is not returned, so callers cannot wait for the
     * write.
     */
    public void setWicloudDeviceIdInPrefs() {
        if(preferencesRepository.getWicloud2DeviceID() != null) {
            return;
        }

        wicloudApiServiceFactory.getWicloudApiService()
                .getDevice()
                .thenApply(device -> {
                    if (device != null && device.getId() != null) {
                        preferencesRepository.setWicloud2DeviceID(device.getId());
                        return device.getId();
                    }

                    return null;
                })
                .exceptionally(e -> {
                    SentryLogcatAdapter.e(TAG, "Error fetching Wicloud device ID", e);
                    return null;
                });
    }
}
