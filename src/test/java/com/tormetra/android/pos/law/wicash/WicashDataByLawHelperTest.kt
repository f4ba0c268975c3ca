/*
 * Tests WicashDataByLawHelper end to end against a synced database. Closed cashbooks and their
 * orders become DSFinV-K closings, which are signed and sent with summaries and TSE transaction
 * errors to a DataByLawServerStub. The same closings are also exported as CSV files, sent through
 * a WorkManager worker, or rebuilt from old practise-mode records. setUp saves a licence pointing
 * at both local stubs, syncs, creates signing keys and a cashdesk, then wires the helper and the
 * CashpointDataByLawManager the tests ask for unsynced data. The cashbook and order builders
 * insert rows directly, so each test fixes the amounts and VAT keys a closing must add up to.
 */
package com.tormetra.android.pos.law.wicash

import android.content.Context
import android.content.DialogInterface
import android.os.Environment
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.tormetra.android.pos.di.AppModule
import com.tormetra.android.pos.fiscalisation.de.error.TseTransactionError
import com.tormetra.android.pos.law.CashpointDataByLawManager
import com.tormetra.android.pos.law.dfka.DfkaTaxonomieV2Data
import com.tormetra.android.pos.law.server.DataByLawWorker
import com.tormetra.android.pos.repository.WicashPreferencesRepository
import com.tormetra.android.security.AndroidEnctyptionHelper
import com.tormetra.android.synclog.SyncService
import com.tormetra.android.wiegen.connect.R
import com.tormetra.base.SyncApp
import com.tormetra.base.pojo.Cashbook
import com.tormetra.base.pojo.Cashdesk
import com.tormetra.base.pojo.Productorder
import com.tormetra.base.pojo.ProductorderPaymenttype
import com.tormetra.base.pojo.Productorderitem
import com.tormetra.stubs.databylaw.DataByLawServerStub
import com.tormetra.stubs.sync.SyncServerStub
import de.tormetra.kmp.core.license.domain.model.Customer
import de.tormetra.kmp.core.license.domain.model.License
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore
import java.io.File
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * DSFinV-K on the synced shop: closings of closed cashbooks prepared and sent with the summaries
 * and TSE errors to the data-by-law server (stand-in), exported as files, practise closings recovered.
 */
@RunWith(RobolectricTestRunner::class)
class WicashDataByLawHelperTest {

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val hour = 3_600_000L
    /**
     * The start is a whole hour in epoch milliseconds, so the export timestamps are predictable.
     */
    private val start = 1_740_816_000_000L // 2025-03-01 08:00 UTC
    /**
     * Both stubs start on free ports when the test object is built and are stopped in tearDown.
     */
    private val syncServer = SyncServerStub.start(0)
    /**
     * The stub accepts "geheim" as token, and licence writes the same value into the licence;
     * refusedTokenSendsNothingAndLeavesAllUnsynced uses another one.
     */
    private val server = DataByLawServerStub.start(0, "geheim")
    /**
     * lazy defers getSqlHelper until first use in setUp, which comes after the licence is saved
     * and SyncApp is initialised.
     */
    private val sqlHelper by lazy { SyncApp.getSqlHelper(context) }
    private lateinit var helper: WicashDataByLawHelper
    private lateinit var manager: CashpointDataByLawManager
    /**
     * Set in setUp from the inserted cashdesk; it is the default cashdesk of the cashbook and
     * order builders.
     */
    private var cashdeskId = 0L

    @Before
    fun setUp() {
        // The licence carries the sync URL and auth that the following sync uses, so it is saved
        // first.
        licence("geheim")
        SyncApp.init(context)
        SyncService.checkDeviceRegistration(sqlHelper, "wicash", 1, null, false)
        // The sync must succeed because it brings the principal's company data, such as name,
        // street and tax numbers, that the closings assert.
        assertTrue(SyncService.sync(context, true))
        // These keys sign the closings; the first test verifies each signature with the public key
        // sent in the record.
        AndroidEnctyptionHelper.createNewKeys(context)
        cashdeskId = sqlHelper.insert(Cashdesk().apply { cashdesknumber = 1L; cashdeskserial = "KASSE-1" })
        // The preferences carry the cashdesk id inserted just above.
        val prefs = WicashPreferencesRepository(context).apply { cashdeskId = this@WicashDataByLawHelperTest.cashdeskId }
        helper = WicashDataByLawHelper(AppModule().providesLicenceRepository(), prefs)
        manager = CashpointDataByLawManager.getInstance(sqlHelper)
    }

    @After
    fun tearDown() {
        server.stop()
        syncServer.stop()
        sqlHelper.close()
    }

    /**
     * The licence turns the data-by-law service on and points it at the stub with the given token.
     */
    private fun licence(token: String) = WiKMPUiCore.licenseStorage.save(License("kiosk", null, null,
        Customer("c-1", "Kiosk am See GmbH", "de_DE"), listOf("wicash"),
        mapOf("sync_url" to syncServer.baseUrl, "sync_auth" to syncServer.syncAuth, "databylaw_service_active" to "true",
            "databylaw_service_url" to server.url, "databylaw_service_token" to token)))

    /** A closed cashbook (Z 7) of the shop's principal, its company data still to be filled in. */
    private fun cashbook(from: Long, practise: Boolean = false, cashdesk: Long = cashdeskId) = Cashbook().apply {
        // An eight-hour cashbook whose zbonnumber 7 appears as Z_NR in the closing.
        cashdesk_id = cashdesk; location_id = 1; principal_id = 1; starttime = from; endtime = from + 8 * hour
        zbonnumber = 7L; isPractisemode = practise
        sqlHelper.insert(this)
    }

    /** A sale of one item with the VAT key and amount, paid in full with the payment type (1 Bar, 2 EC). */
    private fun order(begin: Long, number: Long, total: Double, vat: Double, ustid: Int, paymenttype: Long, cashdesk: Long = cashdeskId) {
        val order = Productorder().apply {
            // deliverydate is one minute after the order begins.
            cashdesk_id = cashdesk; receiptnumber = number; orderbegin = begin; deliverydate = begin + 60_000; this.total = total
        }
        sqlHelper.insert(order)
        sqlHelper.insert(Productorderitem().apply {
            productorder_id = order.id; receipttext = "Kaffee"; quantity = 1.0; this.total = total; this.ustid = ustid; vatamount = vat
        })
        sqlHelper.insert(ProductorderPaymenttype().apply { productorder_id = order.id; paymenttype_id = paymenttype; this.total = total })
    }

    /**
     * A closing's "data" field is itself a JSON string of tables keyed by name, so it is parsed a
     * second time.
     */
    private fun tables(closing: JsonObject) = JsonParser.parseString(closing["data"].asString).asJsonObject
    private fun row(closing: JsonObject, table: String, row: Int = 0) = tables(closing)[table].asJsonArray[row].asJsonObject
    /**
     * Counts the closings not yet synced, without any filter.
     */
    private fun unsynced() = manager.getCashpointClosingCount(null, null, null, false)

    @Test
    fun sendsSignedClosingsSummariesAndTseErrorsAndResendsWhatTheServerLost() {
        val first = cashbook(start)
        // The first cashbook has 5.60 in cash (type 1) and 1.20 by card (type 2), giving
        // Z_SE_ZAHLUNGEN 6.80 and Z_SE_BARZAHLUNGEN 5.60.
        order(start + hour, 1, 5.6, 0.89, 1, 1)
        order(start + 2 * hour, 2, 1.2, 0.08, 2, 2)
        // The second cashbook belongs to a second cashdesk, so its closing carries KASSE-2.
        val second = cashbook(start + 24 * hour, cashdesk = sqlHelper.insert(Cashdesk().apply { cashdesknumber = 2L; cashdeskserial = "KASSE-2" }))
        order(second.starttime + hour, 3, 2.0, 0.32, 1, 1, second.cashdesk_id)
        val error = TseTransactionError().apply { transactionnumber = 17L; errordescription = "Zeitüberschreitung" }
        sqlHelper.insert(error)

        assertTrue(helper.sendToServerIfActive(false, true, context))

        val closings = server.getRecords("closings")
        assertEquals(0L, unsynced())
        val closing = closings.values.single { it["cashbookId"].asLong == first.id }
        val signature = Signature.getInstance("SHA256withRSA")
        signature.initVerify(KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(closing["publickey"].asString))))
        // The signed text is clientObjectId|cashbookId|3|data, where 3 matches the version the
        // recovery test reads from a closing.
        signature.update("${closing["clientObjectId"].asLong}|${first.id}|3|${closing["data"].asString}".toByteArray())
        assertTrue(signature.verify(Base64.getDecoder().decode(closing["signature"].asString)))
        val z = row(closing, "cashpointclosing")
        assertEquals(listOf("KASSE-1", "7", "Kiosk am See GmbH", "Uferweg 12", "143/123/45678", "DE123456789", "6.80", "5.60"),
            listOf("Z_KASSE_ID", "Z_NR", "NAME", "STRASSE", "STNR", "USTID", "Z_SE_ZAHLUNGEN", "Z_SE_BARZAHLUNGEN").map { z[it].asString })
        assertEquals("Unbar", row(closing, "payment", 1)["ZAHLART_TYP"].asString)
        // Net sales of the card order are 1.20 - 0.08 VAT = 1.12.
        assertEquals("1.12", row(closing, "businesscases", 1)["Z_UMS_NETTO"].asString)
        assertEquals(19.0, row(closing, "vat")["UST_SATZ"].asDouble, 0.0)
        assertEquals("KASSE-2", row(closings.values.single { it["cashbookId"].asLong == second.id }, "cashpointclosing")["Z_KASSE_ID"].asString)
        val summary = server.getRecords("summaries")[closing["clientObjectId"].asLong]!!
        assertEquals(listOf(6.8, 2.0), listOf(summary["total"].asDouble, summary["transactioncount"].asDouble))
        // A signature that does not start with SIGN_ERROR shows the TSE error was signed.
        assertFalse(server.getRecords("tsetransactionerrors")[error.id]!!["signature"].asString.startsWith("SIGN_ERROR"))
        assertTrue(manager.unsyncedTseTransactionErrors.isEmpty())

        // Dropping one record on the server while everything is synced locally shows that the next
        // send notices the loss and sends that closing again.
        closings.values.removeIf { it["cashbookId"].asLong == second.id }
        helper.sendToServer(context, false, true)
        assertEquals(2, closings.size)
        assertEquals(0L, unsynced())
    }

    @Test
    fun workerBuiltByWorkManagerSendsTheClosings() {
        cashbook(start)
        order(start + hour, 1, 5.6, 0.89, 1, 1)
        // The app's own WorkManager configuration builds DataByLawWorker; PRESERVE_EXECUTORS keeps
        // real background threads.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, (context as Configuration.Provider).workManagerConfiguration,
            WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS)
        val request = OneTimeWorkRequest.Builder(DataByLawWorker::class.java).build()
        val workManager = WorkManager.getInstance(context)
        workManager.enqueue(request)
        // The worker ends once the upload has started; the upload goes on without it.
        var info: WorkInfo? = null
        // Polls at most about ten seconds, stopping only when the worker has finished and no
        // closing is left unsynced.
        repeat(1000) {
            if (info?.state?.isFinished != true || unsynced() > 0) {
                shadowOf(Looper.getMainLooper()).idle()
                info = workManager.getWorkInfoById(request.id).get()
                Thread.sleep(10)
            }
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info!!.state)
        assertEquals(1, server.getRecords("closings").size)
        assertEquals(0L, unsynced())
    }

    @Test
    fun exportsTheClosingsAsDsfinvkFilesToDownloads() {
        cashbook(start)
        order(start + hour, 1, 5.6, 0.89, 1, 1)
        helper.prepare(context)
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.Theme_Wiandroidposapp)

        // Pressing the positive button starts the export, which runs once the main looper is
        // idled.
        helper.showDialog(controller.setup().get())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The export is a single directory in Downloads that contains transactions.csv.
        val export = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles()!!.single()
        assertTrue(export.name.startsWith("DSFinV-K_V3_"))
        val lines = File(export, "transactions.csv").readLines()
        assertEquals("Z_KASSE_ID;Z_ERSTELLUNG;Z_NR;BON_ID;BON_NR;BON_TYP;BON_START;BON_ENDE;UMS_BRUTTO", lines[0])
        // Text fields are quoted and numbers are not. Z_ERSTELLUNG is the cashbook end (start + 8
        // h), BON_START is the order begin (start + 1 h), and UMS_BRUTTO is 5.60.
        assertTrue(lines[1], lines[1].matches(Regex("\"KASSE-1\";\"2025-03-01T16:00Z\";\"7\";\\d+;1;\"Beleg\";\"2025-03-01T09:00Z\";.*;\"5.60\"")))
    }

    @Test
    fun recoversAnOldPractiseClosingWithoutCountingTrainingReceipts() {
        val practise = cashbook(start, practise = true)
        order(start + hour, 1, 5.6, 0.89, 1, 1)
        // An old closing of version 1, already synced with an empty blob, is what recover must
        // rebuild under the same id.
        val old = DfkaTaxonomieV2Data().apply {
            cashbook_id = practise.id; isPractisemode = true; isSynced = true; version = 1; blobdata = "{}".toByteArray()
        }
        sqlHelper.insert(old)

        helper.recover(context, false, true)

        val closing = server.getRecords("closings")[old.id]!!
        assertEquals(3, closing["version"].asInt)
        // Practise receipts are typed AVTraining, count as 0.00 payments, and produce no payment
        // table.
        assertEquals("AVTraining", row(closing, "transactions")["BON_TYP"].asString)
        assertEquals("0.00", row(closing, "cashpointclosing")["Z_SE_ZAHLUNGEN"].asString)
        assertFalse(tables(closing).has("payment"))
        assertTrue(manager.unrecoveredPractisemodeCashpointClosings.isEmpty())
        assertEquals(0L, unsynced())
    }

    @Test
    fun transferWithNothingToSendOrDeclinedEndsRunning() {
        // With nothing to send, the run ends at once and clears the running flag.
        helper.sendToServer(context, false, true)
        assertFalse(WicashDataByLawHelper.isRunning())

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).apply { get().setTheme(R.style.Theme_Wiandroidposapp) }.setup().get()
        // With an activity and true, a confirmation dialog appears; both confirming and declining
        // must clear the running flag.
        for (button in listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE)) {
            helper.sendToServer(activity, true, true)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(WicashDataByLawHelper.isRunning())
        }
    }

    @Test
    fun refusedTokenSendsNothingAndLeavesAllUnsynced() {
        // The token no longer matches the stub's, so the server refuses everything.
        licence("falsch")
        cashbook(start)
        order(start + hour, 1, 5.6, 0.89, 1, 1)
        sqlHelper.insert(TseTransactionError())

        helper.sendToServer(context, false, true)

        assertTrue(server.getRecords("closings").isEmpty())
        // The closing, its summary and the TSE error each stay unsynced, one apiece.
        assertEquals(listOf(1L, 1L, 1L), listOf(unsynced(), manager.getSummaryCount(null, null, null, false),
            manager.unsyncedTseTransactionErrors.size.toLong()))
        assertFalse(WicashDataByLawHelper.isRunning())
    }
}
