/*
 * Runs the settings activity under Robolectric. Before any activity is launched, the @Before
 * method stores a licence that points at a local LicenceServerStub and a SyncConf row that holds
 * the device uid. Each test then launches the activity and either reads preference summaries
 * through the settings fragment or clicks rows found by their visible text, as a user would. The
 * update tests first put an APK file and an UpdateLifecyleStatus row in place, so that the version
 * row offers the update. Answering the offer must then either start the installer or remove both
 * the file and the status.
 */
package com.tormetra.android.pos.view.activities

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tormetra.android.pos.repository.WicashPreferencesRepository
import com.tormetra.android.synclog.SyncConf
import com.tormetra.android.update.DatabaseController
import com.tormetra.android.update.pojo.UpdateLifecyleStatus
import com.tormetra.android.wiegen.connect.R
import com.tormetra.base.SyncApp
import com.tormetra.stubs.LicenceServerStub
import de.tormetra.kmp.core.license.domain.model.Customer
import de.tormetra.kmp.core.license.domain.model.License
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** The settings screen: version, licence name, device uid, and the offer of a downloaded update. */
@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    /**
     * Created fresh before each test and closed after it. Its url becomes the licence storage's
     * server url, so the licence code talks to this local server rather than a remote one.
     */
    private lateinit var licenceServer: LicenceServerStub

    @Before
    fun storeLicenceAndDeviceUid() {
        licenceServer = LicenceServerStub(0)
        WiKMPUiCore.licenseStorage.setServerUrl(licenceServer.url())
        // The first License argument, "kiosk", is the value the licence row later shows as its
        // summary.
        WiKMPUiCore.licenseStorage.save(License(
            "kiosk", "dev-1", "p-1", Customer("c-1", "Kiosk am See", "de_DE"), listOf("wicash"), emptyMap()))
        // Stored with id 1 so that there is one configuration row. The device uid row reads its
        // deviceuid, which the first test expects as "uid-4711".
        val conf = SyncConf()
        conf.id = 1
        conf.deviceuid = "uid-4711"
        SyncApp.getSqlHelper(app()).insert(conf)
    }

    @After
    fun stopLicenceServer() = licenceServer.close()

    private fun app() = ApplicationProvider.getApplicationContext<Context>()

    /** A downloaded APK of version code 2 (the app is 1) in the app's files dir. */
    private fun storeDownloadedUpdate(): File {
        val apk = File(app().filesDir, "update.apk").apply { writeText("apk") }
        val status = UpdateLifecyleStatus()
        status.filepath = apk.absolutePath
        status.newVersion = "1.1"
        status.newVersionCode = 2L
        SyncApp.getSqlHelper(app()).insert(status)
        return apk
    }

    private fun fragment(activity: SettingActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.settings_container) as PreferenceFragmentCompat

    /**
     * onActivity runs its block on the main thread before returning, so the captured value is set
     * when it is returned. The !! throws if no preference has that key, while a preference without
     * a summary gives null.
     */
    private fun summary(scenario: ActivityScenario<SettingActivity>, key: String): String? {
        var summary: String? = null
        scenario.onActivity { summary = fragment(it).findPreference<Preference>(key)!!.summary?.toString() }
        return summary
    }

    /** Clicks the version row as the user does and answers the update dialog. */
    private fun answerUpdateOffer(scenario: ActivityScenario<SettingActivity>, button: Int) {
        // The click only queues the dialog. Idling the main looper afterwards lets it show, so
        // that getLatestDialog finds it.
        scenario.onActivity { activity ->
            rowWithText(fragment(activity).listView, "Version")!!.performClick()
        }
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(button).performClick()
        // Idles again so the button's handler runs before the caller checks files, the database or
        // started activities.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Looks only at the list's direct children. A RecyclerView has children only for rows that are
     * laid out, so a row scrolled off screen is not found and the caller's !! throws.
     */
    private fun rowWithText(list: ViewGroup, text: String): View? = (0 until list.childCount)
        .map { list.getChildAt(it) }
        .firstOrNull { row -> texts(row).contains(text) }

    /**
     * Collects the text of every TextView in the row, at any depth, so a row matches on its title
     * or its summary.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun showsVersionLicenceNameAndDeviceUid() {
        ActivityScenario.launch(SettingActivity::class.java).use { scenario ->
            assertEquals("1.0", summary(scenario, "pref_version"))
            assertEquals("kiosk", summary(scenario, "pref_licence"))
            assertEquals("uid-4711", summary(scenario, "pref_deviceuid"))
        }
    }

    /**
     * The taller screen lets the switch rows further down the list be laid out, so that
     * rowWithText can find and click them.
     */
    @Test
    @Config(qualifiers = "h800dp")
    fun switchesTurnTheTseAndThePractiseModeOn() {
        ActivityScenario.launch(SettingActivity::class.java).use { scenario ->
            scenario.onActivity { activity ->
                rowWithText(fragment(activity).listView, "TSE verwenden")!!.performClick()
                rowWithText(fragment(activity).listView, "Trainingsmodus")!!.performClick()
            }
            // A click toggles a switch, so both flags reading true means both clicks reached their
            // switches. Each switch starts off in a fresh test.
            val preferences = WicashPreferencesRepository(app())
            assertTrue(preferences.isTSEUsed && preferences.isPractisemode)
        }
    }

    @Test
    fun yesOnTheUpdateOfferStartsThePackageInstallerWithTheApk() {
        storeDownloadedUpdate()
        ActivityScenario.launch(SettingActivity::class.java).use { scenario ->
            assertEquals("1.0 (UPDATE! Version: 1.1)", summary(scenario, "pref_version"))

            // The status row says version code 2 while the app is 1, which is why the summary
            // above carries the update note and why the click opens the dialog.
            answerUpdateOffer(scenario, DialogInterface.BUTTON_POSITIVE)

            var started: Intent? = null
            // nextStartedActivity takes the next recorded intent off the queue, so it is read once
            // and kept in a local.
            scenario.onActivity { started = shadowOf(it).nextStartedActivity }
            assertEquals(Intent.ACTION_VIEW, started!!.action)
            assertEquals("application/vnd.android.package-archive", started!!.type)
            // The APK is handed over as a content URI from the app's FileProvider path for update
            // files, not as a file path.
            assertEquals("content://com.tormetra.android.wiegen.connect.fileprovider/update_files/update.apk",
                started!!.data.toString())
            // The installer needs this grant to read the content URI.
            assertTrue(started!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        }
    }

    @Test
    fun noOnTheUpdateOfferDeletesTheApkAndClearsTheStatus() {
        val apk = storeDownloadedUpdate()
        ActivityScenario.launch(SettingActivity::class.java).use { scenario ->
            answerUpdateOffer(scenario, DialogInterface.BUTTON_NEGATIVE)

            assertFalse(apk.exists())
            // The status row stays in place with its fields cleared, so both checks below expect
            // null rather than a missing row.
            val status = DatabaseController.getUpdatelifecycleStatus(SyncApp.getSqlHelper(app()))
            assertNull(status.filepath)
            assertNull(status.newVersionCode)
            assertEquals("1.0", summary(scenario, "pref_version"))
            // A "no" answer must not start any activity, so the queue of started intents is empty.
            scenario.onActivity { assertNull(shadowOf(it).nextStartedActivity) }
        }
    }

    @Test
    fun updateOfNoNewerVersionIsNotOffered() {
        storeDownloadedUpdate()
        val helper = SyncApp.getSqlHelper(app())
        val status = DatabaseController.getUpdatelifecycleStatus(helper)
        // Lowering the code to 1 makes it equal to the app's own code. A version that is not newer
        // is neither shown in the summary nor offered.
        status.newVersionCode = 1L
        helper.update(status)

        ActivityScenario.launch(SettingActivity::class.java).use { scenario ->
            assertEquals("1.0", summary(scenario, "pref_version"))
        }
    }
}
