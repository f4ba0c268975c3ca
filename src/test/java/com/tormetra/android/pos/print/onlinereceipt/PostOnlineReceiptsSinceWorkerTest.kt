/*
 * Runs the posting worker through a test WorkManager that uses the application's configuration,
 * against a receipt service stub and the shop from OnlineReceiptShop. postSince enqueues the
 * worker with a start timestamp, polls until the work finishes, and returns the work's output.
 * counts reads the four counters out of that output. One test stores orders on both sides of the
 * start time and checks which receipts were posted and the JSON of the first one. The other stores
 * a wrong token and checks that every receipt counts as failed.
 */
package com.tormetra.android.pos.print.onlinereceipt

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import com.tormetra.android.pos.print.OnlineReceiptShop
import com.tormetra.base.SyncApp
import com.tormetra.stubs.receipts.ReceiptServiceStub
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Posting the online receipts of the orders delivered since a date, through WorkManager and the app's worker factory. */
@RunWith(RobolectricTestRunner::class)
class PostOnlineReceiptsSinceWorkerTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * This is the start of that day in the system default zone, so the hour offsets put orders on
     * either side of it.
     */
    private val since = LocalDate.of(2025, 3, 1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
    private val hour = 3_600_000L
    private lateinit var service: ReceiptServiceStub
    private lateinit var shop: OnlineReceiptShop

    @Before
    fun setUp() {
        service = ReceiptServiceStub.start(0, "geheim")
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
            (context as Configuration.Provider).workManagerConfiguration,
            WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS)
        shop = OnlineReceiptShop(SyncApp.getSqlHelper(context))
    }

    @After
    fun tearDown() = service.stop()

    /** Runs the worker as the resend dialog's listener starts it and returns its output. */
    private fun postSince(from: Long): Data {
        val request = OneTimeWorkRequest.Builder(PostOnlineReceiptsSinceWorker::class.java)
            .setInputData(workDataOf(PostOnlineReceiptsSinceWorker.EXTRA_TIMESTAMP_FROM to from)).build()
        val workManager = WorkManager.getInstance(context)
        workManager.enqueue(request)
        // Each round runs what is queued on the main looper, then blocks on the work info. With up
        // to 1000 rounds and a 10 ms sleep between them, the test gives up after at least about 10
        // seconds.
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            val info = workManager.getWorkInfoById(request.id).get()!!
            if (info.state.isFinished) {
                // The worker is expected to succeed even when receipts fail. The refused-token
                // test relies on this, since its failures show up only in the counts.
                assertEquals(WorkInfo.State.SUCCEEDED, info.state)
                return info.outputData
            }
            Thread.sleep(10)
        }
        // fail throws, so the throw is never reached. It ends the function because fail returns
        // nothing that could serve as Data.
        fail("Der Versand endet nicht")
        throw AssertionError()
    }

    /**
     * The default of -1 marks a missing key, which keeps it apart from a real count of zero.
     */
    private fun counts(out: Data) = listOf("total_count", "processed_count", "sent_count", "failed_count").map { out.getInt(it, -1) }

    @Test
    fun postsTheReceiptsOfOrdersWithReceiptrefDeliveredSinceTheDate() {
        shop.storeLicence(service.url, "geheim")
        // Order 1 lies before the start time and order 3 has no receiptref, so the work covers
        // orders 2, 4 and 5. Of those, order 4 fails, which gives a total of 3, processed 3, sent
        // 2 and failed 1.
        shop.storeOrder(1, since - hour, "r-1")
        val order = shop.storeOrder(2, since + hour, "r-2")
        shop.storeOrder(3, since + 2 * hour, null)
        shop.storeOrder(4, since + 3 * hour, "r-4", location = shop.locationWithoutLayoutId)
        shop.storeOrder(5, since + 4 * hour, "r-5")

        // Order 4's location has no receipt layout, so it has no receipt to send.
        assertEquals(listOf(3, 3, 2, 1), counts(postSince(since)))

        // Receipts are posted in delivery order, so receipts[0] belongs to order 2.
        assertEquals(listOf("r-2", "r-5"), service.receipts.map { it["receiptId"].asString })
        val receipt = service.receipts[0]
        assertEquals(2L, receipt["receiptNumber"].asLong)
        assertEquals(3L, receipt["cashDeskNumber"].asLong)
        // receiptDate is an ISO offset date-time string, and parsed back to millis it has to equal
        // the stored delivery date.
        assertEquals(order.deliverydate, OffsetDateTime.parse(receipt["receiptDate"].asString).toInstant().toEpochMilli())
        assertEquals("Kiosk am See", receipt["header"].asString)
        assertEquals("Kiosk am See GmbH", receipt["carrierName"].asString)
        assertEquals("Seestraße 1, 12345 Seedorf", receipt["carrierAddress"].asString)
        assertEquals("Markt am See", receipt["location"].asString)
        assertEquals(5.0, receipt["receiptTotal"].asDouble, 0.0)
        assertEquals(5.0, receipt["change"].asDouble, 0.0)
        val item = receipt["items"].asJsonArray[0].asJsonObject
        // The price is the line total of 2 × 2.50, and VAT key 1 appears as the short description
        // "A".
        assertEquals(listOf("Kaffee", "2.0", "5.0", "A"),
            listOf(item["name"].asString, item["quantity"].asString, item["price"].asString, item["vatShortDescription"].asString))
        val payment = receipt["payments"].asJsonArray[0].asJsonObject
        assertEquals(listOf("Bar", "5.0"), listOf(payment["type"].asString, payment["amount"].asString))
        val tax = receipt["receiptTax"].asJsonObject
        // The sums are gross 5.0, tax 0.8 and net 5.0 − 0.8 = 4.2.
        assertEquals(listOf(5.0, 4.2, 0.8), listOf("grossSum", "netSum", "taxSum").map { tax[it].asDouble })
    }

    @Test
    fun refusedTokenCountsEveryReceiptAsFailed() {
        // The stub was started with a different token, so it refuses both posts. That gives a
        // total of 2, processed 2, sent 0 and failed 2, and the stub stores nothing.
        shop.storeLicence(service.url, "falsch")
        shop.storeOrder(1, since + hour, "r-1")
        shop.storeOrder(2, since + 2 * hour, "r-2")

        assertEquals(listOf(2, 2, 0, 2), counts(postSince(since)))
        assertTrue(service.receipts.isEmpty())
    }
}
