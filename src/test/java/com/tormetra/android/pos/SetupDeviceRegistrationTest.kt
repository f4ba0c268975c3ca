/*
 * Runs the setup screen's registration form against a wicloud stub that accepts one token, behind
 * a licence whose extras point at that stub. register types into the token field and presses the
 * button. The tests then watch the stub's device list, the registration preference and the next
 * started activity. An accepted token leads to the permission screen, while a refused token, an
 * empty field and an unreachable server each register nothing.
 */
package com.tormetra.android.pos

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tormetra.android.pos.repository.WicashPreferencesRepository
import com.tormetra.android.pos.view.activities.RequestPermissionActivity
import com.tormetra.android.pos.wicloud.utils.WicloudKeyHelper
import com.tormetra.android.security.AndroidEnctyptionHelper
import com.tormetra.stubs.LicenceServerStub
import com.tormetra.stubs.wicloud.WicloudStub
import de.tormetra.kmp.core.license.domain.model.Customer
import de.tormetra.kmp.core.license.domain.model.License
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore
import java.security.interfaces.RSAPublicKey
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Registering the device at wicloud through the setup screen's token field. */
@RunWith(RobolectricTestRunner::class)
class SetupDeviceRegistrationTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var licenceServer: LicenceServerStub
    private lateinit var wicloud: WicloudStub

    @Before
    fun storeLicencePointingAtWicloud() {
        licenceServer = LicenceServerStub(0)
        WiKMPUiCore.licenseStorage.setServerUrl(licenceServer.url())
        wicloud = WicloudStub.start(0)
        // Only this token is accepted, so any other token is refused with wicloud's own message.
        wicloud.addRegistrationToken("GOOD-TOKEN")
        WiKMPUiCore.licenseStorage.save(License(
            "kiosk", "dev-1", "p-1", Customer("c-1", "Kiosk am See", "de_DE"), listOf("wicash"),
            mapOf("sync_url" to "http://127.0.0.1:9/", "sync_auth" to "token", "wicloud_v2_url" to wicloud.baseUrl)))
    }

    @After
    fun stopServers() {
        wicloud.stop()
        licenceServer.close()
    }

    private fun register(token: String) {
        compose.onNodeWithText("Registrierungstoken").performTextInput(token)
        compose.onNodeWithText("Registrieren").performClick()
    }

    private fun nextStarted(scenario: ActivityScenario<SetupDeviceActivity>): String? {
        var name: String? = null
        scenario.onActivity { name = shadowOf(it).nextStartedActivity?.component?.className }
        return name
    }

    @Test
    fun goodTokenRegistersTheDeviceWithItsKeyAndGoesOn() {
        ActivityScenario.launch(SetupDeviceActivity::class.java).use { scenario ->
            compose.waitForIdle()
            compose.onNodeWithText("Lizenz ungültig").assertDoesNotExist()
            register("GOOD-TOKEN")

            compose.waitUntil(10_000) { wicloud.devices.isNotEmpty() }
            // The registered device must carry this device's public key, so the modulus of its
            // JSON web key must equal the one the stub stored.
            val key = WicloudKeyHelper().getPublicKeyAsJSONWebKeyInput(AndroidEnctyptionHelper.getPublicKey() as RSAPublicKey)
            assertEquals(key.n, wicloud.devices.single().modulus)
            var started: String? = null
            // nextStarted consumes what it reads, so the first non-null name is kept across polls
            // instead of being read again.
            compose.waitUntil(10_000) {
                started = started ?: nextStarted(scenario)
                started != null
            }
            assertEquals(RequestPermissionActivity::class.java.name, started)
            assertTrue(WicashPreferencesRepository(context).isRegisteredAtWicloud2())
        }
    }

    @Test
    fun wrongOrEmptyTokenShowsWicloudsErrorAndLeavesTheDeviceUnregistered() {
        ActivityScenario.launch(SetupDeviceActivity::class.java).use { scenario ->
            register("WRONG-TOKEN")
            compose.waitUntil(10_000) {
                compose.onAllNodesWithText("Unbekannter Registrierungstoken").fetchSemanticsNodes().isNotEmpty()
            }

            // After the refusal the field still holds the wrong token, so it is found by that text
            // and emptied. Pressing register with nothing entered then gives the missing-token
            // message.
            compose.onNodeWithText("WRONG-TOKEN").performTextClearance()
            compose.onNodeWithText("Registrieren").performClick()
            compose.waitUntil(10_000) {
                compose.onAllNodesWithText("Kein Registrierungstoken angegeben").fetchSemanticsNodes().isNotEmpty()
            }

            // Unreachable wicloud: the failure shows instead of the progress.
            wicloud.stop()
            // The field is empty again, so the good token is its only input. With the server
            // stopped, the connection failure text must show and the progress text must be gone.
            compose.onNodeWithText("Registrierungstoken").performTextInput("GOOD-TOKEN")
            compose.onNodeWithText("Registrieren").performClick()
            compose.waitUntil(10_000) {
                compose.onAllNodesWithText("Failed to connect", substring = true).fetchSemanticsNodes().isNotEmpty()
            }
            compose.onNodeWithText("Gerät wird registriert").assertDoesNotExist()

            // None of the three attempts registered a device, set the registration flag or left
            // the setup screen.
            assertTrue(wicloud.devices.isEmpty())
            assertFalse(WicashPreferencesRepository(context).isRegisteredAtWicloud2())
            assertEquals(null, nextStarted(scenario))
        }
    }
}
