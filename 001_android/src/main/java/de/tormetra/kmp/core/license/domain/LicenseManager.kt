/*
 * Joins LicenseStorage and LicenseService; both suspend functions move their work to the IO
 * dispatcher, so callers may start them from the main thread.
 */
package de.tormetra.kmp.core.license.domain

import android.util.Log
import de.tormetra.kmp.core.license.data.LicenseService
import de.tormetra.kmp.core.license.data.LicenseStorage
import de.tormetra.kmp.core.license.domain.model.License
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Keeps the licence the licence server last gave. A fetch that fails keeps the licence kept
 * before, so a till goes on working offline.
 */
class LicenseManager(
    private val storage: LicenseStorage,
    private val service: LicenseService,
) {

    suspend fun readLicense(): License? = withContext(Dispatchers.IO) { storage.load() }

    /**
     * Asks the licence server for this device's licence and keeps it. Returns the licence kept
     * afterwards, the earlier one when the server refused or could not be reached.
     */
    suspend fun fetchLicense(): License? = withContext(Dispatchers.IO) {
        try {
            // Saved only when fetch returns; any exception, a refusal or a parse error alike,
            // skips the save and leaves the kept licence as it was.
            storage.save(service.fetch(storage.serverUrl(), storage.deviceId()))
        } catch (e: Exception) {
            Log.w("LicenseManager", "Lizenzabruf fehlgeschlagen: ${e.message}")
        }
        // Read after the save, which apply makes visible at once, so this is the new licence or
        // the earlier one, or null if none was ever kept.
        storage.load()
    }
}
