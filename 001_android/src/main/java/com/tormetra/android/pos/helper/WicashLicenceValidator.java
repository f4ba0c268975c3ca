/*
 * Decides whether the licence is valid. It first asks the repository to fetch the licence, then
 * reads the sync URL, the sync token and the base-licence flag. It reports valid only when the URL
 * and token are both non-empty and the base licence is active.
 */
package com.tormetra.android.pos.helper;

import com.tormetra.android.pos.repository.LicenceRepository;

import de.tormetra.kmp.core.domain.licence.LicenceValidator;

import javax.inject.Singleton;

@Singleton
public class WicashLicenceValidator implements LicenceValidator {

    private final LicenceRepository licenceRepository;

    public WicashLicenceValidator(LicenceRepository licenceRepository) {
        this.licenceRepository = licenceRepository;
    }

    @Override
    public boolean isLicenceValid() {
        licenceRepository.fetchLicense();
        String syncURL = licenceRepository.getSyncURL();
        String syncToken = licenceRepository.getSyncToken();
        boolean baseLicenseActive = licenceRepository.isBaseLicenseActive();
        return (syncURL != null && !syncURL.isEmpty() &&
                syncToken != null && !syncToken.isEmpty() &&
                baseLicenseActive);
    }
}
