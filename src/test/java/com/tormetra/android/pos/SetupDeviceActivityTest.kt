/*
 * Launches SetupDeviceActivity under Robolectric against a licence server started for each test,
 * and checks which way the setup screen goes. A missing licence leads to a dialog, a licensed
 * registered device leads to the permission screen, and a stored cashdesk that yields no serial
 * leads to its own dialog. The compose rule is empty because ActivityScenario launches the
 * activity itself, so the rule only finds nodes and waits for idle. nextStarted consumes the next
 * started activity from the shadow, so a later call sees only starts made after it.
 */
package com.tormetra.android.pos

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tormetra.android.pos.repository.WicashPreferencesRepository
import com.tormetra.android.pos.view.activities.RequestPermissionActivity
import com.tormetra.android.pos.view.activities.SettingActivity
import com.tormetra.base.SyncApp
import com.tormetra.base.pojo.Cashdesk
import com.tormetra.stubs.LicenceServerStub
import de.tormetra.kmp.core.license.domain.model.Customer
import de.tormetra.kmp.core.license.domain.model.License
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SetupDeviceActivityTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var licenceServer: LicenceServerStub

    @Before
    fun pointAtLicenceServer() {
        licenceServer = LicenceServerStub(0)
        // Only the server URL is set here, and each test decides whether a licence is saved; the
        // first test leaves it out.
        WiKMPUiCore.licenseStorage.setServerUrl(licenceServer.url())
    }

    @After
    fun stopLicenceServer() = licenceServer.close()

    private fun storeLicence() = WiKMPUiCore.licenseStorage.save(License(
        "kiosk", "dev-1", "p-1", Customer("c-1", "Kiosk am See", "de_DE"), listOf("wicash"),
        mapOf("sync_url" to "http://127.0.0.1:9/", "sync_auth" to "token")))

    private fun nextStarted(scenario: ActivityScenario<SetupDeviceActivity>): String? {
        var name: String? = null
        // onActivity runs the block before it returns, so name is already set when it is returned,
        // and it is null when nothing was started.
        scenario.onActivity { name = shadowOf(it).nextStartedActivity?.component?.className }
        return name
    }

    @Test
    fun registeredDeviceWithoutLicenceShowsLicenceDialogWhoseRetryIsRefusedAndSettingsOpen() {
        WicashPreferencesRepository(context).setIsRegisteredAtWicloud2(true)
        ActivityScenario.launch(SetupDeviceActivity::class.java).use { scenario ->
            compose.waitForIdle()
            compose.onNodeWithText("Lizenz ungültig").assertExists()
            // The request count is taken before the retry, so the wait below can tell a new
            // licence request from the first one.
            val asked = licenceServer.requestCount()

            compose.onNodeWithText("Erneut versuchen").performClick()
            // The retry has up to five seconds to reach the server. Afterwards the dialog must
            // still be shown, now carrying the device-id text.
            compose.waitUntil(5_000) { licenceServer.requestCount() > asked }
            compose.waitForIdle()
            compose.onNodeWithText("Lizenz ungültig").assertExists()
            compose.onNodeWithText("Keine Geräte-ID verfügbar", substring = true).assertExists()

            compose.onNodeWithText("Einstellungen öffnen").performClick()
            assertEquals(SettingActivity::class.java.name, nextStarted(scenario))
        }
    }

    @Test
    fun licensedRegisteredDeviceGoesOnToPermissions() {
        storeLicence()
        WicashPreferencesRepository(context).setIsRegisteredAtWicloud2(true)

        ActivityScenario.launch(SetupDeviceActivity::class.java).use { scenario ->
            compose.waitForIdle()
            compose.onNodeWithText("Lizenz ungültig").assertDoesNotExist()
            // The start is consumed here, so the null after recreation counts only starts made by
            // the new instance.
            assertEquals(RequestPermissionActivity::class.java.name, nextStarted(scenario))
            // Once only: a recreated setup screen does not start it again.
            scenario.recreate()
            compose.waitForIdle()
            assertEquals(null, nextStarted(scenario))
        }
    }

    @Test
    fun storedCashdeskWhoseSerialCannotBeSetShowsInvalidSerialDialog() {
        storeLicence()
        val preferences = WicashPreferencesRepository(context)
        preferences.setCustomerTag("kiosk")
        // Cashdesk number 0 is outside the serial's range, so no serial can be built.
        val cashdesk = Cashdesk()
        // The cashdesk is stored and then made the device's own through its id, so the screen
        // finds it at launch.
        SyncApp.getSqlHelper(context).insert(cashdesk)
        preferences.setCashdeskId(cashdesk.id)

        ActivityScenario.launch(SetupDeviceActivity::class.java).use {
            compose.onNodeWithText("Invalide Kassenseriennummer", substring = true).assertExists()
        }
    }
}
