/*
 * Holds the one LicenseStorage and LicenseManager of the process; init must run before either is
 * read, or lateinit throws.
 */
package de.tormetra.kmp.core.shared.ui

import android.content.Context
import de.tormetra.kmp.core.license.data.LicenseService
import de.tormetra.kmp.core.license.data.LicenseStorage
import de.tormetra.kmp.core.license.domain.LicenseManager

/**
 * The shared KMP core: set up once by the app at start.
 */
object WiKMPUiCore {

    lateinit var licenseStorage: LicenseStorage
        private set

    lateinit var licenseManager: LicenseManager
        private set

    fun init(context: Context, licenseServerUrl: String) {
        // The application context keeps no activity alive through the storage.
        licenseStorage = LicenseStorage(context.applicationContext, licenseServerUrl)
        licenseManager = LicenseManager(licenseStorage, LicenseService())
    }
}
