/*
 * Checks LicenceRepository and WicashLicenceValidator against a LicenceServerStub started on a
 * free port. The first test shows that a licence already in storage survives a fetch the stub does
 * not serve, and that the stored wicloud URL is normalised. The second shows that a licence is
 * valid only with both sync settings and the wicash module. Each test points the shared licence
 * storage at its own stub and saves the licence that the repository or validator then reads.
 */
package com.tormetra.android.pos.repository

import com.tormetra.android.pos.helper.WicashLicenceValidator
import com.tormetra.stubs.LicenceServerStub
import de.tormetra.kmp.core.license.domain.model.Customer
import de.tormetra.kmp.core.license.domain.model.License
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LicenceRepositoryTest {

    /**
     * Only the modules and settings vary between the tests; name, ids and customer stay fixed.
     */
    private fun license(modules: List<String>, settings: Map<String, String>) =
        License("kiosk", "dev-1", "p-1", Customer("c-1", "Kiosk am See", "de_DE"), modules, settings)

    @Test
    fun refusedFetchKeepsTheLicenceKeptBefore() {
        LicenceServerStub(0).use { server ->
            WiKMPUiCore.licenseStorage.setServerUrl(server.url())
            WiKMPUiCore.licenseStorage.save(license(listOf("wicash"), mapOf("wicloud_v2_url" to " http://w/api ")))
            val repository = LicenceRepository()

            // The fetch reaches the stub exactly once, as the request count shows, yet the licence
            // read afterwards is still the stored one.
            repository.fetchLicense()

            assertEquals(1, server.requestCount())
            assertEquals("kiosk", repository.licence.name)
            assertEquals("http://w/api/", repository.wicloudServiceUrlV2)
        }
    }

    @Test
    fun validatorNeedsSyncUrlSyncTokenAndTheBaseModule() {
        LicenceServerStub(0).use { server ->
            WiKMPUiCore.licenseStorage.setServerUrl(server.url())
            val validator = WicashLicenceValidator(LicenceRepository())
            // Both sync_url and sync_auth are needed: the same map minus sync_auth makes the
            // licence invalid.
            val sync = mapOf("sync_url" to "http://s/", "sync_auth" to "t")

            WiKMPUiCore.licenseStorage.save(license(listOf("wicash"), sync))
            assertTrue(validator.isLicenceValid)
            WiKMPUiCore.licenseStorage.save(license(listOf("wicash"), sync - "sync_auth"))
            assertFalse(validator.isLicenceValid)
            // With the sync settings complete but only the online_receipt module, the licence is
            // still invalid, because wicash is required.
            WiKMPUiCore.licenseStorage.save(license(listOf("online_receipt"), sync))
            assertFalse(validator.isLicenceValid)
        }
    }
}
