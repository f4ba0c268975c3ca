/*
 * Drives the login screen of a licensed new device under Robolectric, with a licence server and a
 * sync server started fresh for each test. Setup saves a licence whose extras carry the sync
 * server's URL and auth, and that is how the screen reaches the server. runGateUntil then runs
 * each sync service the screen starts and pumps the main looper until the expected state appears.
 * One test follows a successful sync through to the till, and the other follows a failing sync
 * through its error dialog, its retry and a recreated screen.
 */
package com.tormetra.android.login.view

import android.app.Application
import android.app.ProgressDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tormetra.android.core.wibase.R
import com.tormetra.android.pos.repository.WicashPreferencesRepository
import com.tormetra.android.pos.view.activities.CashpointActivity
import com.tormetra.android.session.WibaseMultiSessionController
import com.tormetra.android.synclog.SyncService
import com.tormetra.base.SyncApp
import com.tormetra.base.pojo.Person
import com.tormetra.base.pojo.Productviewgroupitem
import com.tormetra.stubs.LicenceServerStub
import com.tormetra.stubs.sync.SyncServerStub
import de.tormetra.kmp.core.license.domain.model.Customer
import de.tormetra.kmp.core.license.domain.model.License
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The login start gate (J5) as a new device runs it behind the licence: the initial sync against
 * the sync server's stand-in, then the login (J6) against the synced persons.
 */
@RunWith(RobolectricTestRunner::class)
class LoginGateTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var licenceServer: LicenceServerStub
    private lateinit var syncServer: SyncServerStub

    @Before
    fun storeLicence() {
        // Both servers are created with 0 and their addresses are read back from them afterwards,
        // so no test depends on a fixed port.
        licenceServer = LicenceServerStub(0)
        syncServer = SyncServerStub.start(0)
        WiKMPUiCore.licenseStorage.setServerUrl(licenceServer.url())
        WiKMPUiCore.licenseStorage.save(License("kiosk", "dev-1", "p-1", Customer("c-1", "Kiosk am See", "de_DE"),
            listOf("wicash"), mapOf("sync_url" to syncServer.baseUrl, "sync_auth" to syncServer.syncAuth)))
    }

    @After
    fun stopServers() {
        syncServer.stop()
        licenceServer.close()
    }

    /** Runs the sync services the gate starts, until the condition holds. */
    private fun runGateUntil(condition: () -> Boolean) {
        // Robolectric records started services without running them, so each pass takes the next
        // recorded intent, builds SyncService for it and calls create and then startCommand with
        // flags 0 and start id 1. Idling delivers what gets posted back to the main thread, and
        // the short sleep lets network work on other threads progress. Once 30 seconds pass
        // without the condition holding, the assertion fails the test.
        val deadline = System.currentTimeMillis() + 30_000
        while (!condition()) {
            assertTrue("gate did not get there in time", System.currentTimeMillis() < deadline)
            shadowOf(app).nextStartedService?.let {
                Robolectric.buildService(SyncService::class.java, it).create().startCommand(0, 1)
            }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
    }

    private fun login(activity: LoginByCredentialsActivity, user: String, password: String) {
        activity.findViewById<EditText>(R.id.username)!!.setText(user)
        activity.findViewById<EditText>(R.id.password)!!.setText(password)
        activity.findViewById<View>(R.id.buttonLogin)!!.performClick()
        // Idling runs the work the click posts to the main thread, so the caller's checks see its
        // outcome.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun newDeviceSyncsTheShopSetsUpItsCashdeskThenLogsInToTheTill() {
        ActivityScenario.launch(LoginByCredentialsActivity::class.java).use { scenario ->
            lateinit var activity: LoginByCredentialsActivity
            // onActivity runs on the main thread before it returns, so the lateinit is set before
            // the wait reads it. The assertions below take an existing login button as the sign
            // that the gate is through.
            scenario.onActivity { activity = it }
            runGateUntil { activity.findViewById<View>(R.id.buttonLogin) != null }

            val db = SyncApp.getSqlHelper(app)
            // Exactly one device is registered at the sync server, and both persons and product
            // view group items have reached the local database.
            assertEquals(1, syncServer.devices.size)
            assertTrue(db.select(Person::class.java).any { it.username == "anna" })
            assertTrue(db.select(Productviewgroupitem::class.java).isNotEmpty())

            val preferences = WicashPreferencesRepository(app)
            // The login stored the licence's customer tag, which the cashdesk serial takes, and the sync's device uid.
            assertEquals("wi-kiosk-00001", preferences.cashdeskSerialnumber)
            assertEquals(syncServer.devices.single().uid, PreferenceManager.getDefaultSharedPreferences(app).getString("deviceuid", null))
            assertEquals(1L to 1L, preferences.boothId to preferences.locationId)

            // The credentials match a synced person, and success shows as an active session
            // context and CashpointActivity as the next started activity.
            login(activity, "anna", "kasse123")
            assertTrue(WibaseMultiSessionController.getInstance(db).hasActiveContext())
            assertEquals(CashpointActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun syncServerDownShowsTheErrorDialogAndTryAgainSyncsAgain() {
        // The sync server is stopped before launch, so the first sync fails and the gate ends in
        // an AlertDialog.
        syncServer.stop()
        ActivityScenario.launch(LoginByCredentialsActivity::class.java).use { scenario ->
            runGateUntil { ShadowDialog.getLatestDialog() is AlertDialog }
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)

            // The positive button triggers the retry. Peeking leaves the new SyncService intent
            // queued, so the final runGateUntil still runs it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(SyncService::class.java.name, shadowOf(app).peekNextStartedService()?.component?.className)
            // Leaving and coming back while the retry waits starts no second wait; a recreated
            // screen waits in its own, the old one's receiver and spinner are gone.
            scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
            assertEquals(1, ShadowDialog.getShownDialogs().count { it is ProgressDialog && it.isShowing })
            scenario.recreate()
            assertEquals(1, ShadowDialog.getShownDialogs().count { it is ProgressDialog && it.isShowing })
            // One showing spinner and one sync_done receiver remain after both the lifecycle round
            // trip and the recreation.
            assertEquals(1, shadowOf(app).registeredReceivers.count { it.intentFilter.hasAction("com.tormetra.android.synclog.sync_done") })
            // The retry syncs again, fails again and asks again.
            runGateUntil { ShadowDialog.getLatestDialog().let { it is AlertDialog && it !== dialog } }
        }
    }
}
