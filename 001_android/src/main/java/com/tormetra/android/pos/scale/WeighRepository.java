/*
 * Wraps the scale call for the till: weigh passes the unit price and tare to Scale.weigh and
 * returns its result unchanged. The constructor takes the preferences, basket, DAOs and licence
 * repository but stores none of them, so weigh depends on no state of this object.
 */
package com.tormetra.android.pos.scale;

import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.android.pos.dao.PersonDao;
import com.tormetra.android.pos.dao.ReceiptLayoutDao;
import com.tormetra.android.pos.dao.SettingsDao;
import com.tormetra.android.pos.repository.BasketRepository;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.scale.Scale;

/**
 * Weighing at the scale (built by AppModule.providesWeighRepository).
 */
public class WeighRepository {

    public WeighRepository(WicashPreferencesRepository preferencesRepository, BasketRepository basketRepository,
                           PersonDao personDao, BoothDao boothDao, SettingsDao settingsDao,
                           ReceiptLayoutDao receiptLayoutDao, LicenceRepository licenceRepository) {
    }

    /**
     * Weighs what lies on the scale at the unit price (per kg), less the tare (none when null).
     */
    public WeighingResult weigh(double unitPrice, Double tare) {
        // The argument passed is a plain double, 0 for a null tare, so no null reaches
        // Scale.weigh.
        return Scale.weigh(unitPrice, tare != null ? tare : 0d);
    }
}
