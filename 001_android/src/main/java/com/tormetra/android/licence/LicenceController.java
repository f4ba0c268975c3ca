package com.tormetra.android.licence;

import android.content.Context;

import com.tormetra.android.licence.pojo.Licence;
import com.tormetra.android.pos.helper.WicashLicenceValidator;
import com.tormetra.android.pos.repository.LicenceRepository;

/**
 * The wibase screens' name for the licence: the one LicenceRepository reads from the KMP licence
 * manager.
 */
public final class LicenceController {

    private LicenceController() {
    }

    public static Licence getLicence(Context context) {
        return new LicenceRepository().getLicence();
    }

    /**
     * Fetches the licence and checks it as the setup screen does.
     */
    public static boolean checkLicence(Context context) {
        return new WicashLicenceValidator(new LicenceRepository()).isLicenceValid();
    }
}
