/*
 * Supplies a TSE with the location and cashdesk serial from WicashPreferencesRepository and the
 * device uid from the default shared preferences. Each value is read at call time, so a changed
 * setting shows at once.
 */
package com.tormetra.android.pos.fiscalisation.de;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.pos.util.WiposUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import dagger.hilt.android.qualifiers.ApplicationContext;

/**
 * What a TSE needs to know about the cashdesk it signs for: the location, the device and the
 * cashdesk serial, as this device's settings hold them.
 */
@Singleton
public class TSEService {

    private final Context context;

    private final WicashPreferencesRepository preferencesRepository;

    @Inject
    public TSEService(@ApplicationContext Context context, WicashPreferencesRepository preferencesRepository) {
        this.context = context;
        this.preferencesRepository = preferencesRepository;
    }

    public long getCurrentLocationId() {
        return preferencesRepository.getLocationId();
    }

    /**
     * The device uid this device got at its registration with the sync server; null before.
     */
    public String getWiUUID() {
        // Read straight from the default SharedPreferences under DEVICEUID, not through the
        // preferences repository.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(WiposUtils.SharedPreferenceKeys.DEVICEUID, null);
    }

    public String getCashdeskSerial() {
        return preferencesRepository.getCashdeskSerialnumber();
    }
}
