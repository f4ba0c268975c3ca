/*
 * Wraps LicenseManager's suspend calls in runBlocking, which blocks the calling thread until the
 * IO work finishes; inside each block the call resolves to the member function, since members win
 * over extensions, so nothing recurses.
 */
package de.tormetra.kmp.core.license.data

import de.tormetra.kmp.core.license.domain.LicenseManager
import de.tormetra.kmp.core.license.domain.model.License
import kotlinx.coroutines.runBlocking

/*
 * Blocking access to the licence manager for Java callers.
 */

fun LicenseManager.readLicense(): License? = runBlocking { readLicense() }

fun LicenseManager.fetchLicense(): License? = runBlocking { fetchLicense() }

/**
 * Reads the kept licence only, never the server; null when no licence is kept or the key is
 * absent.
 */
fun LicenseManager.getSettingString(key: String): String? = runBlocking { readLicense() }?.settings?.get(key)

/** Null when the setting is missing; otherwise whether it reads "true". */
fun LicenseManager.getSettingBoolean(key: String): Boolean? = getSettingString(key)?.trim()?.equals("true", ignoreCase = true)

/**
 * False also when no licence is kept; module names match case-sensitively.
 */
fun LicenseManager.isModuleLicensed(module: String): Boolean =
    runBlocking { readLicense() }?.modules?.contains(module) == true
