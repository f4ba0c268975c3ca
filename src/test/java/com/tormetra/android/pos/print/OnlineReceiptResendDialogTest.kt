/*
 * Opens the resend dialog over the settings activity under Robolectric, with a licence server stub
 * and a receipt service stub started in setUp and stopped in tearDown. The test stores a shop
 * whose licence points at the receipt service, with one order delivered before the first of
 * January and one a minute ago. It then shows the dialog with a listener that enqueues the posting
 * worker from the chosen date. Finally it checks the default date, the millis the listener
 * received, the counts shown when sending ends, and that only the newer receipt reached the
 * service.
 */
package com.tormetra.android.pos.print

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.tormetra.android.pos.print.onlinereceipt.PostOnlineReceiptsSinceWorker
import com.tormetra.android.pos.view.activities.SettingActivity
import com.tormetra.base.SyncApp
import com.tormetra.stubs.LicenceServerStub
import com.tormetra.stubs.receipts.ReceiptServiceStub
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore
import java.time.LocalDate
import java.time.ZoneId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The resend dialog over an activity: its default date, and sending with the progress it shows. */
@RunWith(RobolectricTestRunner::class)
class OnlineReceiptResendDialogTest {

    /**
     * An empty rule sets no content of its own; it finds the composition that the launched
     * activity and the dialog create.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val context: Context = ApplicationProvider.getApplicationContext()
    private lateinit var licenceServer: LicenceServerStub
    private lateinit var service: ReceiptServiceStub

    @Before
    fun setUp() {
        licenceServer = LicenceServerStub(0)
        // The shared licence storage is pointed at the stub before the activity starts, so licence
        // lookups made by the app go to the stub.
        WiKMPUiCore.licenseStorage.setServerUrl(licenceServer.url())
        // The service is started with the same token that the test later stores in the licence, so
        // its posts are accepted. The worker test shows that a different token makes every receipt
        // fail.
        service = ReceiptServiceStub.start(0, "geheim")
        // The test WorkManager takes the application's own configuration. PRESERVE_EXECUTORS keeps
        // that configuration's executors, so the worker runs asynchronously, and the test has to
        // wait for the completion text instead of running to the end at once.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
            (context as Configuration.Provider).workManagerConfiguration,
            WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS)
    }

    @After
    fun tearDown() {
        service.stop()
        licenceServer.close()
    }

    @Test
    fun sendingFromTheFirstOfJanuaryStartsTheWorkAndShowsItsCounts() {
        // This is the first of January of the current year, taken at the start of the day in the
        // system default zone. It is the value the dialog is expected to hand to the listener.
        val firstOfYear = LocalDate.now().withDayOfYear(1)
        val firstOfYearMillis = firstOfYear.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
        val shop = OnlineReceiptShop(SyncApp.getSqlHelper(context))
        shop.storeLicence(service.url, "geheim")
        // Order 1 is delivered one day (86,400,000 ms) before the first of January, so it lies
        // outside the range. Order 2, a minute old, lies inside it, so only "r-2" should be
        // posted.
        shop.storeOrder(1, firstOfYearMillis - 86_400_000, "r-1")
        shop.storeOrder(2, System.currentTimeMillis() - 60_000, "r-2")
        var startedFrom: Long? = null
        // A listener like the till's (CashpointActivityTest runs that one): it enqueues the worker
        // from the chosen date.
        val listener = OnlineReceiptResendDialog.OnStartListener { selectedDateMillis ->
            startedFrom = selectedDateMillis
            // The input data carries the chosen millis under the worker's timestamp key. The
            // request's id is returned as the listener's result, which hands it back to the
            // dialog.
            val request = OneTimeWorkRequest.Builder(PostOnlineReceiptsSinceWorker::class.java)
                .setInputData(workDataOf(PostOnlineReceiptsSinceWorker.EXTRA_TIMESTAMP_FROM to selectedDateMillis)).build()
            WorkManager.getInstance(context).enqueue(request)
            request.id
        }

        // use closes the scenario when the block ends, even if an assertion fails.
        ActivityScenario.launch(SettingActivity::class.java).use { scenario ->
            scenario.onActivity { OnlineReceiptResendDialog.show(it, listener) }

            compose.onNodeWithText("Onlinebons erneut senden").assertExists()
            // The default date is shown as day.month.year for the first of January of the current
            // year.
            compose.onNodeWithText("01.01.${firstOfYear.year}").assertExists()
            compose.onNodeWithText("Online-Bons senden").performClick()
            // The wait allows up to 10 seconds, because the work runs on the configuration's own
            // executors.
            compose.waitUntil(10_000) { compose.onAllNodesWithText("Versand abgeschlossen").fetchSemanticsNodes().isNotEmpty() }

            assertEquals(firstOfYearMillis, startedFrom)
            compose.onNodeWithText("1 von 1 Onlinebons verarbeitet").assertExists()
            compose.onNodeWithText("Gesendet: 1 | Fehlgeschlagen: 0").assertExists()
            // service.receipts holds the JSON the stub accepted, and each receiptId carries the
            // order's receiptref.
            assertEquals(listOf("r-2"), service.receipts.map { it["receiptId"].asString })
        }
    }
}
