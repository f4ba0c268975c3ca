/*
 * Runs CashpointActivity under Robolectric against a synced shop. setUp starts a sync server stub
 * and saves a licence with its URL and token. It then syncs, sets up the cashdesk from the device
 * registration, stores booth and location, and logs a user in. Each test launches the till,
 * confirms the settings dialog and enters 50 as exchange money. It then drives sales, dialogs and
 * menu entries by clicking views found by their text and idling the main looper, and checks
 * database rows, printed receipt jobs and the requests seen by the stubs. Helpers wrap a test with
 * the stubs it needs and stop them afterwards.
 */
package com.tormetra.android.pos.view.activities

import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.preference.PreferenceManager
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.tormetra.android.pos.data.network.Remote
import com.tormetra.android.pos.cashdesk.SearchProductGridFragment
import com.tormetra.android.pos.di.TillEntryPoint
import com.tormetra.android.pos.helper.PosWarningBus
import com.tormetra.android.pos.model.BasketWarning
import com.tormetra.android.pos.repository.LicenceRepository
import com.tormetra.android.pos.repository.WicashPreferencesRepository
import com.tormetra.android.pos.repository.ZbonPrintRepository
import com.tormetra.android.pos.view.fragments.CashPointFragment
import com.tormetra.android.pos.view.fragments.XBonFragment
import com.tormetra.android.pos.view.fragments.dialog.OnlineReceiptDialogFragment
import com.tormetra.android.pos.view.fragments.enteramount.EnterAmountFragment
import com.tormetra.android.pos.wicloud.utils.WicloudKeyHelper
import com.tormetra.android.print.ReceiptPrinter
import com.tormetra.android.scale.Scale
import com.tormetra.android.security.AndroidEnctyptionHelper
import com.tormetra.android.session.WibaseMultiSessionController
import com.tormetra.android.sqlite.WiSQLiteOpenHelper
import com.tormetra.android.synclog.SyncService
import com.tormetra.android.synclog.SyncUtils
import com.tormetra.base.SyncApp
import com.tormetra.base.pojo.Boothconfig
import com.tormetra.base.pojo.Cashbook
import com.tormetra.base.pojo.CashdeskCountingProtocol
import com.tormetra.base.pojo.Cashdesknumberstate
import com.tormetra.base.pojo.Goodsissue
import com.tormetra.base.pojo.LocationStock
import com.tormetra.base.pojo.Cashtransit
import com.tormetra.base.pojo.Packingunit
import com.tormetra.base.pojo.Paymentserviceprovider
import com.tormetra.base.pojo.Productorder
import com.tormetra.base.pojo.ProductorderPaymenttype
import com.tormetra.base.pojo.Productorderitem
import com.tormetra.base.pojo.Selfpicker
import com.tormetra.stubs.fiskaly.FiskalyStub
import com.tormetra.stubs.receipts.ReceiptServiceStub
import com.tormetra.stubs.sumup.SumUpSdk
import com.tormetra.stubs.sync.SyncServerStub
import com.tormetra.stubs.wicloud.WicloudStub
import dagger.hilt.android.EntryPointAccessors
import de.tormetra.kmp.core.license.domain.model.Customer
import de.tormetra.kmp.core.license.domain.model.License
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore
import java.security.interfaces.RSAPublicKey
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The till (J7-J9) on the synced shop, with the cashdesk the login sets up and Anna logged in. */
@RunWith(RobolectricTestRunner::class)
class CashpointActivityTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var syncServer: SyncServerStub
    private lateinit var db: WiSQLiteOpenHelper
    /**
     * JUnit builds a new instance per test, so entries that withWicloud or withReceiptService add
     * stay within that test, and storeLicence saves them anew.
     */
    private val settings = mutableMapOf<String, String>()
    private val modules = mutableListOf("wicash")

    /**
     * Needed by the resend test, whose screen is Compose and is reached through this rule's node
     * queries.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun setUpTill() {
        syncServer = SyncServerStub.start(0)
        settings += mapOf("sync_url" to syncServer.baseUrl, "sync_auth" to syncServer.syncAuth)
        // The licence with the sync URL and token is saved before the app is initialised and
        // synced, so the sync below finds the server.
        storeLicence()
        SyncApp.init(app)
        // PRESERVE_EXECUTORS keeps the configuration's own executors instead of the test helper's
        // synchronous one.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, (app as Configuration.Provider).workManagerConfiguration,
            WorkManagerTestInitHelper.ExecutorsMode.PRESERVE_EXECUTORS)
        db = SyncApp.getSqlHelper(app)
        // Registers this device for wicash at the sync stub. The sync after it must succeed, since
        // the rest of the setup reads the synced rows.
        SyncService.checkDeviceRegistration(db, "wicash", 1, null, false)
        assertTrue(SyncService.sync(app, true))
        val preferences = WicashPreferencesRepository(app)
        preferences.customerTag = "kiosk"
        val till = EntryPointAccessors.fromApplication(app, TillEntryPoint::class.java)
        val registration = SyncUtils.getDeviceRegistration(db)
        // The cashdesk is created for the registered device, and the result must be a success
        // before booth and location are stored for it.
        assertTrue(till.cashdeskRepository().initCashDesk(registration).isSuccess)
        preferences.setBoothAndLocation(till.boothDao().getBoothByLocationId(registration.location_id).id, registration.location_id)
        // The session opened here supplies the password that later dialogs in the tests accept.
        WibaseMultiSessionController.getInstance(db).createContextByCredentials("anna", "kasse123")
        // Cleared so that single() on the print jobs sees only what this test prints.
        ReceiptPrinter.clear()
    }

    /**
     * Only the sync stub is stopped here; the other stubs are stopped by the helpers that start
     * them.
     */
    @After
    fun tearDown() = syncServer.stop()

    private fun storeLicence() = WiKMPUiCore.licenseStorage.save(License("kiosk", null, null,
        Customer("c-1", "Kiosk am See GmbH", "de_DE"), modules, settings))

    /**
     * Waits up to 20 seconds for the condition. Each round runs the tasks queued on the main
     * looper, where the till's UI callbacks land, then sleeps so background threads can progress.
     * Running out of time fails the test.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("not reached in time", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /**
     * Any dialog type other than AlertDialog fails the cast.
     */
    private fun alert() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * findViewsWithText matches any text containing the query regardless of case, so the list is
     * narrowed to the one view whose text is exactly this; none or several fail the test. The
     * looper is idled afterwards so the click's effect is visible to the next step.
     */
    private fun click(activity: CashpointActivity, text: String) {
        val views = ArrayList<View>()
        activity.window.decorView.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT)
        views.single { (it as TextView).text.toString() == text }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Launches the till, confirms its settings and enters the exchange money the shop asks for. */
    private fun openTill(scenario: ActivityScenario<CashpointActivity>): CashpointActivity {
        lateinit var activity: CashpointActivity
        scenario.onActivity { activity = it }
        return openTill(activity)
    }

    /**
     * The first dialog is the settings question, and its positive button leads to the exchange
     * money entry. That field gets 50 before confirming, and the till counts as ready once the
     * cash point fragment has its view.
     */
    private fun openTill(activity: CashpointActivity): CashpointActivity {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag(EnterAmountFragment.FRAGTAG) != null }
        val exchange = activity.supportFragmentManager.findFragmentByTag(EnterAmountFragment.FRAGTAG) as DialogFragment
        exchange.requireDialog().findViewById<EditText>(android.R.id.edit)!!.setText("50")
        (exchange.requireDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentByTag(CashPointFragment.FRAGTAG)?.view != null }
        return activity
    }

    /**
     * Rings up one coffee and, with the numpad's 3 as the quantity, three pretzels. It then types
     * the given amount digit by digit and pays, waiting until both the order row and the printed
     * receipt exist.
     */
    private fun sellKaffeeAndThreeBrezeln(activity: CashpointActivity, given: String = ""): Productorder {
        click(activity, "Kaffee")
        click(activity, "3")
        click(activity, "Brezel")
        // A given amount of "10" is entered as the keys 1 and 0; an empty string leaves the given
        // amount untyped.
        given.forEach { click(activity, it.toString()) }
        click(activity, "Bezahlen")
        idleUntil { db.select(Productorder::class.java).isNotEmpty() && ReceiptPrinter.getJobs().isNotEmpty() }
        return db.select(Productorder::class.java).single()
    }

    @Test
    fun opensWithExchangeMoneyAndSellsForCashWithReceipt() {
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            val cashbook = db.select(Cashbook::class.java).single()
            // The exchange money is stored as a cash transit of that type.
            assertEquals(50.0, db.select(Cashtransit::class.java).single { it.transittype == Cashtransit.Transittype.EXCHANGE_MONEY }.amount!!, 0.0)

            val order = sellKaffeeAndThreeBrezeln(activity, "10")

            // 2,80 for the coffee plus 3 × 1,20 for the pretzels makes 6,40.
            assertEquals(6.40, order.total!!, 0.001)
            // Paid with 10: the order and its single cash payment both record 10 as given, and the
            // receipt shows 10 − 6,40 = 3,60 change.
            assertEquals(10.0 to 10.0, order.given to db.select(ProductorderPaymenttype::class.java).single().given)
            // VAT is taken out of the gross totals per rate: 2.80 × 19/119 ≈ 0.447 and 3.60 ×
            // 7/107 ≈ 0.236, together 0.69.
            assertEquals(0.69, order.vatamount!!, 0.001)
            // The first sale of the new cashbook gets receipt number 1.
            assertEquals(1L, order.receiptnumber)
            val items = db.select(Productorderitem::class.java)
            assertEquals(listOf(19.0 to 2.80, 7.0 to 3.60), items.map { it.vatvalue to it.total })
            val receipt = ReceiptPrinter.getJobs().single()
            assertTrue(receipt, receipt.contains("3 x Brezel  3,60") && receipt.contains("SUMME EUR  6,40")
                    && receipt.contains("Gegeben  10,00\nRückgeld  3,60"))
            // The sale falls inside the cashbook opened with the till.
            assertTrue(cashbook.starttime <= order.deliverydate!!)
            // After the sale the basket is emptied for the next one.
            idleUntil { activity.basketLines() == 0 }
        }
    }

    /** Runs the block with wicloud's stand-in, this device registered there. */
    private fun withWicloud(block: (WicloudStub) -> Unit) {
        // Port 0 gives a free port. The stub's URL goes into the licence as wicloud_v2_url, and
        // the licence is saved again before the device registers, so the till reaches this stub.
        // The stub is stopped even when the block fails.
        val wicloud = WicloudStub.start(0)
        try {
            settings["wicloud_v2_url"] = wicloud.baseUrl
            storeLicence()
            wicloud.addRegistrationToken("TOKEN")
            AndroidEnctyptionHelper.createNewKeys(app)
            val key = WicloudKeyHelper().getPublicKeyAsJSONWebKeyInput(AndroidEnctyptionHelper.getPublicKey() as RSAPublicKey)
            // Registration runs to its end before the block: an error fails the test, and an
            // exception is rethrown.
            runBlocking { Remote(LicenceRepository(), app).registerDevice("TOKEN", key, {}, { fail(it.message) }, { throw it }) }
            block(wicloud)
        } finally {
            wicloud.stop()
        }
    }

    /** Runs the block with a TSE at the fiskaly stand-in that wicloud's stand-in hands out for the cashdesk. */
    private fun withTse(block: (FiskalyStub, FiskalyStub.Tss) -> Unit) = withWicloud { wicloud ->
        val fiskaly = FiskalyStub.start(0)
        try {
            // The TSE is created under the cashdesk serial the till uses. The wicloud stub hands
            // out its data for that serial, together with the access for the TSE stub.
            val serial = WicashPreferencesRepository(app).cashdeskSerialnumber
            val tss = fiskaly.createTss(serial)
            wicloud.addFiskalyTse(serial, tss.id, tss.clientId, tss.serialNumber, tss.certificate, tss.publicKey,
                FiskalyStub.SIGNATURE_ALGORITHM, FiskalyStub.TIMESTAMP_FORMAT)
            wicloud.setFiskalyServiceAuth(fiskaly.baseUrl, fiskaly.issueRefreshToken())
            // commit writes synchronously, so the till reads the switched-on TSE when it is
            // launched inside the block.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_tse_used", true).commit()
            block(fiskaly, tss)
        } finally {
            fiskaly.stop()
        }
    }

    /**
     * Returns the title of the latest dialog, or null when that dialog is not an AlertDialog or
     * has no title view, so it can serve in polling conditions without throwing.
     */
    private fun title() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    @Test
    fun saleIsSignedByTheFiskalyTse() = withTse { _, tss ->
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val order = sellKaffeeAndThreeBrezeln(openTill(scenario))

            // The sale opened and finished exactly one transaction at the TSE stub.
            val transaction = tss.transactions.single()
            // The process data carries the totals of the two VAT rates, 2.80 and 3.60, among its
            // amount slots, then their sum 6.40 and the cash payment.
            assertEquals("Beleg^2.80_3.60_0.00_0.00_0.00^6.40:Bar", transaction.processData)
            assertEquals("FINISHED", transaction.state)
            assertTrue(order.tseSignature!!.isNotEmpty())
            // The receipt prints the TSE transaction number stored on the order.
            assertTrue(ReceiptPrinter.getJobs().single().contains("TSE " + order.tseTransactionnumber))
        }
    }

    @Test
    fun saleWhoseTransactionTheTseCouldNotFinishIsRecoveredByTryingAgain() = withTse { fiskaly, tss ->
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            // Only the next finish request fails, so the sale cannot be finished but the retry
            // can.
            fiskaly.failNextFinish()
            click(activity, "Kaffee")
            click(activity, "Bezahlen")
            // The failed finish leaves the sale unfinished, and the till asks what to do.
            idleUntil { title() == "Der Verkauf konnte nicht abgeschlossen werden" }
            // Nothing is stored while the transaction is unfinished.
            assertTrue(db.select(Productorder::class.java).isEmpty())

            // In this dialog the negative button retries. The same transaction is then finished
            // rather than a second one opened, as the single transaction shows.
            alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            idleUntil { title() == "Verkauf wiederhergestellt" }
            assertEquals("FINISHED", tss.transactions.single().state)
            assertTrue(db.select(Productorder::class.java).single().tseSignature!!.isNotEmpty())
            // Confirming the recovery message clears the basket.
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil { activity.basketLines() == 0 }
        }
    }

    @Test
    fun transactionLeftOpenWhenTheRecoveryIsGivenUpIsCancelledWhenTheTillStartsAgain() = withTse { fiskaly, tss ->
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            fiskaly.failNextFinish()
            click(activity, "Kaffee")
            click(activity, "Bezahlen")
            idleUntil { title() == "Der Verkauf konnte nicht abgeschlossen werden" }
            // The positive button gives up: no order is stored, and the transaction stays ACTIVE
            // at the TSE stub.
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("ACTIVE"), tss.transactions.map { it.state })
        }
        // The next day: the cashbook was closed, and the till starts a new one.
        db.update(db.select(Cashbook::class.java).single().apply { endtime = System.currentTimeMillis() })
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            openTill(scenario)
            // Opening the till on a new cashbook cancels the transaction left open, which the same
            // stub still holds.
            assertEquals(listOf("CANCELLED"), tss.transactions.map { it.state })
        }
    }

    @Test
    fun productWithoutStockIsAskedForOrRefused() {
        // Packing unit 1 is set to have its stock tracked at the cashdesk. No stock row is stored
        // for it.
        db.update(db.select(Packingunit::class.java, 1L).apply { set("recordstockincashdesk", true) })
        // With stockwarning 1 the till only warns and lets the product be added; with 2 it refuses
        // it.
        val boothconfig = Boothconfig().apply { set("booth_id", 1L); set("stockwarning", 1) }
        db.insert(boothconfig)
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            click(activity, "Kaffee")
            assertEquals("Warnung", alert().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, activity.basketLines())

            // The change is written to the same row and read on the next tap: now an error, and
            // the basket keeps its one line.
            db.update(boothconfig.apply { set("stockwarning", 2) })
            click(activity, "Kaffee")
            assertEquals("Fehler", alert().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
            assertEquals(1, activity.basketLines())
        }
    }

    /** Sets a field the synced data would carry, which the app only reads. */
    private fun Any.set(field: String, value: Any) =
        javaClass.getDeclaredField(field).apply { isAccessible = true }.set(this, value)

    /**
     * Reads a declared field by reflection. getDeclaredField looks only at the object's own class,
     * so a field declared in a superclass fails with NoSuchFieldException; set above works the
     * same way.
     */
    private fun Any.get(field: String) = javaClass.getDeclaredField(field).apply { isAccessible = true }.get(this)

    /**
     * Each basket line is a TextView, and their texts are joined one per line for startsWith and
     * contains checks.
     */
    private fun CashpointActivity.basketText() =
        findViewById<ViewGroup>(com.tormetra.android.wiegen.connect.R.id.basket_lines)!!.children.joinToString("\n") { (it as TextView).text }

    private fun CashpointActivity.basketLines() =
        findViewById<android.view.ViewGroup>(com.tormetra.android.wiegen.connect.R.id.basket_lines)!!.childCount

    @Test
    fun numpadOkSetsTheQuantityOfTheSelectedLine() {
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            click(activity, "Kaffee")
            click(activity, "Brezel")
            // Tapping the first line, the coffee, selects it, so the typed 2 and OK set its
            // quantity: 2 × 2,80 = 5,60.
            activity.findViewById<ViewGroup>(com.tormetra.android.wiegen.connect.R.id.basket_lines)!!.getChildAt(0).performClick()
            click(activity, "2")
            click(activity, "OK")
            assertTrue(activity.basketText(), activity.basketText().startsWith("2 x Kaffee  5,60"))
        }
    }

    @Test
    fun productTappedAtTheNewBasketCheckGoesIntoTheNewBasketOnceTheSaleIsFinished() {
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            click(activity, "Kaffee")
            // Bar pays the basket at once. Tapping a product before that sale is done asks whether
            // to start a new sale.
            click(activity, "Bar")
            click(activity, "Brezel")
            assertEquals("Neuer Verkauf?", title())
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil { activity.basketText().startsWith("1 x Brezel") }
            assertEquals(1, activity.basketLines())
            // Only the coffee sale is stored, at 2,80; the pretzel waits in the new basket.
            assertEquals(2.80, db.select(Productorder::class.java).single().total!!, 0.001)
        }
    }

    @Test
    fun scannerKeysAddTheProductOfTheBarcodeOrShowTheBarcodeError() {
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            fun scan(code: String) {
                // Each digit is sent as KEYCODE_0 plus the digit, and Enter ends the code; the
                // looper is then idled so the lookup's result shows.
                code.forEach { activity.dispatchKeyEvent(KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (it - '0'), 0)) }
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
                shadowOf(Looper.getMainLooper()).idle()
            }
            // A key that types no character (volume) is not taken for the scanner's.
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP))
            scan("4008501011009")
            // The scanned barcode's product is added as one line.
            assertEquals(1, activity.basketLines())

            // A code without a product shows the barcode error and leaves the basket as it was.
            scan("123")
            assertEquals("Fehler beim Scan des Barcodes", alert().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
            assertEquals(1, activity.basketLines())
        }
    }

    @Test
    fun manualPriceProductTakesThePriceTypedInButNoEmptyOne() {
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            // A product with a manual price opens the amount entry instead of going into the
            // basket.
            click(activity, "Eis")
            val entry = activity.supportFragmentManager.findFragmentByTag(EnterAmountFragment.FRAGTAG) as DialogFragment
            val field = entry.requireDialog().findViewById<EditText>(android.R.id.edit)!!
            val ok = (entry.requireDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)
            // Confirming with an empty field keeps the dialog open and sets the field error.
            ok.performClick()
            assertEquals("Bitte geben Sie einen Betrag größer 0 ein.", field.error)

            // The amount is typed with a decimal comma.
            field.setText("2,50")
            ok.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(1, activity.basketLines())
            assertTrue(activity.basketText().contains("1 x Eis  2,50"))
        }
    }

    @Test
    fun searchFindsAProductAndIsClosed() {
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            click(activity, "Suche")
            // The search grid is a child fragment of the cash point fragment.
            val search = activity.supportFragmentManager.findFragmentByTag(CashPointFragment.FRAGTAG)!!
                .childFragmentManager.findFragmentByTag(SearchProductGridFragment.FRAGTAG)!!
            (search.requireView() as ViewGroup).getChildAt(1).let { (it as EditText).setText("brez") }
            ((search.requireView() as ViewGroup).getChildAt(2) as ViewGroup).getChildAt(0).performClick()
            // In the search layout, index 1 holds the query field and index 2 the results group.
            // Typing the lowercase part 'brez' and tapping the first result adds the pretzel.
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(activity.basketText().contains("1 x Brezel"))

            click(activity, "Suche schließen")
            // Closing may still be in progress when the check runs, so a fragment being removed
            // counts as closed too.
            assertTrue(search.isRemoving || !search.isAdded)
        }
    }

    @Test
    fun posWarningShowsUntilSilencedForToday() {
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            openTill(scenario)
            // The warning is posted on the shared bus, not through the activity, and the till
            // shows it as a dialog.
            PosWarningBus.getInstance().postWarning(BasketWarning("w-1", "Alkohol: Alter prüfen"))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("Achtung!", alert().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
            // The negative button silences this warning, which sets its preference to false.
            alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(WicashPreferencesRepository(app).getWarningPreferenceById("w-1"))
        }
    }

    /**
     * Opens the menu and picks an entry by position. The tests use 0 for cash in and out, 1
     * counting, 2 goods issue, 3 X report, 4 a report view behind the password, 5 email receipt, 6
     * resend, 7 preorder, 8 history and 9 loyalty card, so they depend on this order.
     */
    private fun menu(activity: CashpointActivity, entry: Int) {
        click(activity, "Menü")
        alert().listView.performItemClick(null, entry, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Fills the amount entry dialog, and the note field when one is given, then presses the chosen
     * button: positive puts money in, neutral takes it out.
     */
    private fun enter(activity: CashpointActivity, amount: String, button: Int = DialogInterface.BUTTON_POSITIVE, note: String? = null) {
        val dialog = activity.supportFragmentManager.findFragmentByTag(EnterAmountFragment.FRAGTAG) as DialogFragment
        dialog.requireDialog().findViewById<EditText>(android.R.id.edit)!!.setText(amount)
        note?.let { dialog.requireDialog().findViewById<EditText>(android.R.id.text1)!!.setText(it) }
        (dialog.requireDialog() as AlertDialog).getButton(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Fails when the latest dialog has no message view.
     */
    private fun message() = alert().findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun cashPutInAndTakenOutIsSavedWithItsMessage() {
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            menu(activity, 0)
            // An empty amount is refused with an error on the field, and the dialog stays open.
            enter(activity, "")
            assertEquals("Bitte geben Sie einen Betrag größer 0 ein.", (activity.supportFragmentManager
                .findFragmentByTag(EnterAmountFragment.FRAGTAG) as DialogFragment).requireDialog().findViewById<EditText>(android.R.id.edit)!!.error)
            enter(activity, "20")
            // The amount is shown with a no-break space before the euro sign.
            assertEquals("20,00\u00a0€ wurden in die Kasse eingelegt.", message())
            menu(activity, 0)
            enter(activity, "5", DialogInterface.BUTTON_NEUTRAL)
            assertEquals("5,00\u00a0€ wurden aus der Kasse entnommen.", message())
            // The cash transits in order: the exchange money, the 20 put in, and the 5 taken out,
            // stored as -5.
            assertEquals(listOf(50.0, 20.0, -5.0), db.select(Cashtransit::class.java).map { it.amount })
        }
    }

    @Test
    fun countingProtocolIsPresetWithTheExpectedCashAndSavedWithItsNote() {
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            sellKaffeeAndThreeBrezeln(activity)
            menu(activity, 1)
            val dialog = activity.supportFragmentManager.findFragmentByTag(EnterAmountFragment.FRAGTAG) as DialogFragment
            // The expected cash is preset: 50 exchange money plus the 6,40 cash sale makes 56,40.
            assertEquals("56,40", dialog.requireDialog().findViewById<EditText>(android.R.id.edit)!!.text.toString())
            enter(activity, "56,40", note = "Tresor")
            val protocol = db.select(CashdeskCountingProtocol::class.java).single()
            // value and note are read through the reflective get above.
            assertEquals(listOf(56.4, "Tresor"), listOf("value", "note").map { protocol.get(it) })
        }
    }

    @Test
    fun goodsIssueReducesTheStockAndIsSaved() {
        // Stock of 10 for packing unit 1 at location 1.
        db.insert(LocationStock().apply { setLocation_id(1); setPackingunit_id(1); quantity = 10.0 })
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            menu(activity, 2)
            alert().findViewById<EditText>(android.R.id.edit)!!.setText("2")
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Issuing 2 brings the stock from 10 down to 8 and stores one goods issue for the
            // packing unit.
            assertEquals(8.0, db.select(LocationStock::class.java).single().quantity, 0.0)
            assertEquals(1L, db.select(Goodsissue::class.java).single().get("packingunit_id"))
            assertEquals("Die Warenentnahme wurde erfolgreich gespeichert", message())
        }
    }

    @Test
    fun xReportBehindThePasswordIsPrintedAndShown() {
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            sellKaffeeAndThreeBrezeln(activity)
            // The sale's receipt is cleared so that the single print job checked below is the
            // report.
            ReceiptPrinter.clear()
            menu(activity, 3)
            val password = alert().findViewById<EditText>(android.R.id.edit)!!
            password.setText("falsch")
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // A wrong password only sets the field error, and nothing is printed.
            assertEquals("Falsches Passwort", password.error)
            password.setText("kasse123")
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val report = ReceiptPrinter.getJobs().single()
            // The X report lists the receipt with its 6,40, the exchange money, and cash on hand
            // of 50 + 6,40 = 56,40.
            assertTrue(report, report.startsWith("X-Bon") && report.contains("Beleg 1  6,40") && report.contains("EXCHANGE_MONEY  50,00")
                    && report.contains("Kassenbestand  56,40"))

            menu(activity, 4)
            alert().findViewById<EditText>(android.R.id.edit)!!.setText("kasse123")
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            click(activity, "Zurück zur Kasse")
            // Leaving the report starts the till activity again.
            assertEquals(CashpointActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun lastZReportShowsFromTheSettingsDialog() {
        val cashdesk = WicashPreferencesRepository(app).cashdeskId
        // Stores a closed cashbook for this cashdesk, with start and end set and Z report number
        // 4. The settings dialog's neutral button then shows that last report.
        db.insert(Cashbook().apply { cashdesk_id = cashdesk; starttime = 1L; endtime = 2L; zbonnumber = 4L })
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            scenario.onActivity {
                val zbon = it.supportFragmentManager.findFragmentByTag(XBonFragment.FRAGTAG)!!
                assertTrue(((zbon.requireView() as ViewGroup).getChildAt(0) as TextView).text.startsWith("Z-Bon 4"))
                click(it, "Schließen")
                // Closing detaches the report fragment.
                assertTrue(zbon.isDetached)
            }
        }
    }

    /** Runs the block behind a licence for online receipts at the receipt service's stand-in. */
    private fun withReceiptService(block: (ReceiptServiceStub, CashpointActivity, Productorder) -> Unit) {
        // The stub is started with the token that the licence below carries as
        // receipt_service_token.
        val service = ReceiptServiceStub.start(0, "geheim")
        try {
            // The online receipt module and the receipt service settings are added, and the
            // licence is saved again before the till launches, so this run offers online receipts.
            modules += LicenceRepository.MODULE_ONLINE_RECEIPT
            settings += mapOf("receipt_service_active" to "true", "receipt_service_url" to service.url, "receipt_service_token" to "geheim")
            storeLicence()
            ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
                val activity = openTill(scenario)
                // The block starts after one sale, together with the online receipt dialog that
                // the sale brings up.
                block(service, activity, sellKaffeeAndThreeBrezeln(activity))
            }
        } finally {
            service.stop()
        }
    }

    private fun receiptDialog(activity: CashpointActivity): DialogFragment {
        // The dialog is added asynchronously after the sale, so the helper waits for it.
        idleUntil { activity.supportFragmentManager.findFragmentByTag(OnlineReceiptDialogFragment.FRAGTAG)?.isAdded == true }
        return activity.supportFragmentManager.findFragmentByTag(OnlineReceiptDialogFragment.FRAGTAG) as DialogFragment
    }

    private fun sendEmail(activity: CashpointActivity, email: String) {
        val dialog = receiptDialog(activity).requireDialog() as AlertDialog
        dialog.findViewById<EditText>(android.R.id.edit)!!.setText(email)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun saleReceiptIsSentByEmailButNotToAnEmptyAddress() = withReceiptService { service, activity, order ->
        sendEmail(activity, "")
        // An empty address is not saved, and the message says so.
        assertEquals("Die E-Mail-Adresse konnte nicht gespeichert werden", message())
        // Entry 5 opens the email dialog again for the same sale.
        menu(activity, 5)
        sendEmail(activity, "anna@example.org")
        // Other dialogs may be shown on top, so every shown dialog is searched for the success
        // message.
        idleUntil { ShadowDialog.getShownDialogs().any { (it as? AlertDialog)?.findViewById<TextView>(android.R.id.message)
            ?.text?.startsWith("Die E-Mail-Adresse wurde erfolgreich eingetragen") == true } }
        // The stub received one email pair: the address and the sale's receiptref.
        assertEquals(listOf("anna@example.org", order.receiptref), service.emails.single().toList())
    }

    @Test
    fun cashSaveFailingTwiceLeavesOneReceiptDialogForTheEmailReceipt() = withReceiptService { service, activity, _ ->
        sendEmail(activity, "anna@example.org")
        idleUntil { title() == "E-Mail erfolgreich eingetragen" }
        // The trigger aborts every insert into cashtransit, so each cash put-in fails to save.
        db.writableDatabase.execSQL("CREATE TRIGGER voll BEFORE INSERT ON cashtransit BEGIN SELECT RAISE(ABORT, 'voll'); END")
        // Both failures must still leave the email dialog working afterwards.
        repeat(2) {
            menu(activity, 0)
            enter(activity, "20")
            assertEquals("Fehler beim Speichern", title())
        }
        menu(activity, 5)
        sendEmail(activity, "bob@example.org")
        // The second address reaches the service, so the email receipt still works after both
        // failures.
        idleUntil { service.emails.size == 2 }
    }

    @Test
    fun resendFromTheTillPostsTheReceiptsSinceTheChosenDate() = withReceiptService { service, activity, order ->
        receiptDialog(activity).dismiss()
        // Entry 6 opens the Compose screen for resending online receipts.
        menu(activity, 6)
        compose.onNodeWithText("Online-Bons senden").performClick()
        // Sending runs in the background; the wait ends when the finished text appears, within 10
        // seconds.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Versand abgeschlossen").fetchSemanticsNodes().isNotEmpty() }
        // The service received exactly the one sale, identified by its receiptref.
        assertEquals(listOf(order.receiptref), service.receipts.map { it["receiptId"].asString })
    }

    @Test
    fun dsfinvkUploadIsScheduledHourlyByTheTill() {
        ActivityScenario.launch(CashpointActivity::class.java).use {
            // The till enqueues unique periodic work under this name. Launching is enough, and the
            // work may already be running.
            val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("databylaw").get().single()
            assertTrue(work.state.toString(), work.state in listOf(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING))
            // 3,600,000 ms is one hour.
            assertEquals(3_600_000L, work.periodicityInfo!!.repeatIntervalMillis)
        }
    }

    /**
     * Finds the single history line whose text contains the given text, without regard to case, as
     * findViewsWithText matches.
     */
    private fun historyLine(history: ProductorderHistoryActivity, startsWith: String): TextView {
        val views = ArrayList<View>()
        history.window.decorView.findViewsWithText(views, startsWith, View.FIND_VIEWS_WITH_TEXT)
        return views.single() as TextView
    }

    @Test
    fun preorderIsKeptUnpaidTakenUpFromTheHistoryAndPaid() {
        // Built with Robolectric's controller rather than ActivityScenario, so the test can later
        // hand the same activity a new intent.
        val till = Robolectric.buildActivity(CashpointActivity::class.java).setup()
        val activity = openTill(till.get())
        // Entry 7 switches to preorder, and the confirming dialog is accepted.
        menu(activity, 7)
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        click(activity, "Kaffee")
        click(activity, "Bezahlen")
        val preorder = db.select(Productorder::class.java).single()
        // The preorder is stored without any payment, and the basket is emptied.
        assertTrue(preorder.isPreorder && db.select(ProductorderPaymenttype::class.java).isEmpty())
        assertEquals(0, activity.basketLines())

        menu(activity, 8)
        // Entry 8 started the history activity, which is built from that intent.
        val history = Robolectric.buildActivity(ProductorderHistoryActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        historyLine(history.get(), "Vorbestellung").performClick()
        history.pause().stop().destroy()
        // Picking the preorder ends the history and starts the till with from_preorder set; the
        // application's shadow holds that intent.
        val tillIntent = shadowOf(app).nextStartedActivity
        assertTrue(tillIntent.getBooleanExtra("from_preorder", false))
        // The intent reaches the existing till through onNewIntent, which loads the preorder's
        // line into the basket.
        till.pause().newIntent(tillIntent).resume()
        idleUntil { activity.basketLines() == 1 }
        click(activity, "Bezahlen")
        idleUntil { db.select(ProductorderPaymenttype::class.java).isNotEmpty() }
        val sale = db.select(Productorder::class.java).single()
        // Paying turns the same row into a sale. There is still one order, no longer a preorder,
        // with receipt number 1 (so the preorder used up no receipt number) and 2,80 for the
        // coffee.
        assertTrue(!sale.isPreorder && sale.receiptnumber == 1L && sale.total == 2.8)
        till.pause().stop().destroy()
    }


    @Test
    fun staffLoginDeletesASaleButAWrongPasswordDoesNot() {
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            sellKaffeeAndThreeBrezeln(openTill(scenario))
            ActivityScenario.launch(ProductorderHistoryActivity::class.java).use { history ->
                history.onActivity { historyLine(it, "Beleg 1").performLongClick() }
                // A long click on the receipt's history line asks for a staff login.
                shadowOf(Looper.getMainLooper()).idle()
                fun login(password: String) {
                    alert().findViewById<EditText>(android.R.id.text1)!!.setText("anna")
                    alert().findViewById<EditText>(android.R.id.text2)!!.setText(password)
                    alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                    shadowOf(Looper.getMainLooper()).idle()
                }
                // The wrong password sets an error on the password field and leaves the order in
                // place.
                login("falsch")
                assertEquals("Benutzername oder Passwort falsch", alert().findViewById<EditText>(android.R.id.text2)!!.error)
                assertEquals(1, db.select(Productorder::class.java).size)
                login("kasse123")
                // The right password deletes the order and closes the dialog.
                assertTrue(db.select(Productorder::class.java).isEmpty() && !alert().isShowing)
            }
        }
    }

    @Test
    fun cardSaleConfirmedAtTheTerminalIsSavedWithItsCardPaymentAndNoLeavesItUnpaid() {
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            click(activity, "Kaffee")
            // EC-Karte selects card payment at an external terminal, and paying asks whether the
            // terminal took it.
            click(activity, "EC-Karte")
            click(activity, "Bezahlen")
            assertEquals("Wurde die EC-Zahlung am externen Gerät erfolgreich durchgeführt?",
                alert().findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
            // No: the card payment counts as not made.
            alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals("Die Kartenzahlung wurde nicht durchgeführt.", message())
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // Nothing is stored, and the basket stays for another try.
            assertTrue(db.select(Productorder::class.java).isEmpty())
            assertEquals(1, activity.basketLines())

            click(activity, "Bezahlen")
            // Yes this time: the sale is stored with its card payment.
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil { db.select(ProductorderPaymenttype::class.java).isNotEmpty() }
            assertEquals(2L, db.select(ProductorderPaymenttype::class.java).single().paymenttype_id)
            // The X report's cash on hand is the exchange money: a card sale is no cash.
            val report = ZbonPrintRepository(db, WicashPreferencesRepository(app)).getZbonPrints(true).single().text
            // The turnover includes the card sale's 2,80.
            assertTrue(report, report.contains("Umsatz  2,80") && report.contains("Kassenbestand  50,00"))
        }
    }

    @Test
    fun cardSaleThatCouldNotBeSavedAsksToCancelTheCardPaymentAndStaysUnpaid() = withTse { fiskaly, _ ->
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            // With the TSE stub stopped, the card sale cannot be saved after the terminal
            // confirmed it.
            fiskaly.stop()
            click(activity, "Kaffee")
            click(activity, "EC-Karte")
            click(activity, "Bezahlen")
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The till then asks for the card payment to be cancelled at the terminal. Confirming
            // leaves the sale unpaid and keeps the basket.
            idleUntil { title() == "EC-Storno nötig" }
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(db.select(Productorder::class.java).isEmpty())
            assertEquals(1, activity.basketLines())
        }
    }

    @Test
    fun sumUpLogsInAndPaysOnlyAsTheTestSays() {
        // An active payment provider row with this tag sends card payments to the provider's SDK,
        // whose stub starts logged out.
        db.insert(Paymentserviceprovider().apply { set("tag", "sumup"); set("active", true) })
        SumUpSdk.setLoggedIn(false)
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            click(activity, "Kaffee")
            click(activity, "3")
            click(activity, "Brezel")
            click(activity, "EC-Karte")
            // Presses pay and checks which SDK activity was started for a result. It then feeds
            // that activity the given result and returns its intent so the extras can be checked.
            fun pay(action: String, resultCode: Int, data: Intent? = null): Intent {
                click(activity, "Bezahlen")
                val started = shadowOf(activity).nextStartedActivityForResult
                assertEquals(action, started.intent.action)
                shadowOf(activity).receiveResult(started.intent, resultCode, data)
                shadowOf(Looper.getMainLooper()).idle()
                return started.intent
            }
            // While logged out, paying first starts the login, and cancelling it shows the login
            // failure.
            pay(SumUpSdk.ACTION_LOGIN, Activity.RESULT_CANCELED)
            assertEquals("SumUp-Login fehlgeschlagen", message())
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

            SumUpSdk.setLoggedIn(true)
            // SumUp is handed the total as the till sums it (2,80 + 3,60 as doubles: 6.3999999999999995).
            assertEquals(6.4, pay(SumUpSdk.ACTION_CHECKOUT, Activity.RESULT_CANCELED).getDoubleExtra("total", 0.0), 0.0)
            assertEquals("Die Kartenzahlung mit SumUp wurde abgebrochen.", message())
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // A cancelled checkout stores nothing.
            assertTrue(db.select(Productorder::class.java).isEmpty())

            // A failed transaction, not a cancelled one, comes through the payment provider's error broadcast.
            pay(SumUpSdk.ACTION_CHECKOUT, Activity.RESULT_CANCELED,
                Intent().putExtra(SumUpSdk.EXTRA_RESULT_CODE, SumUpSdk.ERROR_TRANSACTION_FAILED))
            // The failed transaction ends in the save error, with the provider's reason in the
            // message.
            assertEquals("Fehler beim Speichern des Verkaufes!", title())
            assertTrue(message(), message().startsWith("\nGrund: SumUp. Die Zahlung ist fehlgeschlagen"))
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

            // A successful checkout stores the sale with payment type 2, as the terminal sale
            // does.
            pay(SumUpSdk.ACTION_CHECKOUT, Activity.RESULT_OK)
            idleUntil { db.select(ProductorderPaymenttype::class.java).isNotEmpty() }
            assertEquals(2L, db.select(ProductorderPaymenttype::class.java).single().paymenttype_id)
        }
        // The SDK stub's login state is static, so it is reset for the tests that follow.
        SumUpSdk.setLoggedIn(false)
    }

    @Test
    fun voucherCodeKnownAtWicloudTakesItsValueOffAndIsUsedWithTheSaleButAnUnknownOneIsRefused() = withWicloud { wicloud ->
        wicloud.addCoupon(JsonParser.parseString("""{"id": "c-1", "couponCode": "SOMMER", "name": "Sommer", "value": 1.0}""").asJsonObject)
        // The stub knows coupon c-1 under the code SOMMER, with a value of 1.0.
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            click(activity, "Kaffee")
            click(activity, "Gutschein")
            val code = alert().findViewById<EditText>(android.R.id.edit)!!
            for (entered in listOf("WINTER", "SOMMER")) {
                code.setText(entered)
                // The error is cleared before each attempt so that the wait below sees only this
                // attempt's outcome: an error, or the voucher's line in the basket.
                code.error = null
                alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                idleUntil { code.error != null || activity.basketLines() == 2 }
                if (entered == "WINTER") assertEquals("Der Gutschein-Code WINTER ist unbekannt oder bereits eingelöst!", code.error.toString())
            }
            click(activity, "Bezahlen")
            idleUntil { db.select(Productorder::class.java).isNotEmpty() && wicloud.getCoupon("c-1")!!.get("used").asBoolean }
            // The voucher's 1,00 comes off the 2,80 coffee, leaving 1,80, and the stub marks the
            // coupon used with the sale.
            assertEquals(1.80, db.select(Productorder::class.java).single().total!!, 0.001)
        }
    }

    @Test
    fun scannedLoyaltyCardBuysACouponWithItsPointsThatTakesItsValueOffAtTheProductChosen() = withWicloud { wicloud ->
        wicloud.addLoyaltyCard("4711", "kunde@example.de", 120)
        // Each of the two templates, costing 100 and 200 coins, applies to the same two sales
        // units, which have different VAT types.
        wicloud.addCurrency("pts", "PTS")
        val products = """[{"id": "su-1", "externalId": "1", "vatTypeCountryISOCode": "DEU", "vatTypeUstId": "1"},
            {"id": "su-3", "externalId": "3", "vatTypeCountryISOCode": "DEU", "vatTypeUstId": "2"}]"""
        for ((id, coins) in listOf("Kaffee oder Brezel gratis" to 100, "Kuchen gratis" to 200)) {
            wicloud.addCouponTemplate(JsonParser.parseString("""{"id": "$id", "name": "$id", "value": 1.2, "coinsValue": $coins, "purposeSalesUnits": $products}""").asJsonObject)
        }
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            click(activity, "Kaffee")
            menu(activity, 9)
            alert().findViewById<EditText>(android.R.id.edit)!!.setText("4711")
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // The card's 120 points buy the 100-coin template but not the 200-coin one, so only
            // one template is listed.
            idleUntil { title() == "Bonuskarte 4711: 120 Punkte" && alert().listView.count == 1 }
            alert().listView.performItemClick(null, 0, 0)
            idleUntil { title()?.startsWith("Für welches Produkt") == true }
            // Both sales units of the template are offered as the product the value comes off.
            assertEquals(2, alert().listView.count)
            // The second product is chosen, and the coupon becomes a second basket line.
            alert().listView.performItemClick(null, 1, 1)
            idleUntil { activity.basketLines() == 2 }
            // Buying the coupon spent 100 of the 120 coins.
            assertEquals(20, wicloud.getLoyaltyCardCoins("4711"))
            click(activity, "Bezahlen")
            idleUntil { ReceiptPrinter.getJobs().isNotEmpty() }
            val receipt = ReceiptPrinter.getJobs().single()
            // The coupon's -1,20 is booked at 7 %: 1.20 × 7/107 ≈ 0.079, printed -0,08. The
            // coffee's 2,80 at 19 % gives 2.80 × 19/119 ≈ 0.447, printed 0,45.
            assertTrue(receipt, receipt.contains("MwSt 7,00 %  -0,08 von -1,20") && receipt.contains("MwSt 19,00 %  0,45 von 2,80"))
        }
    }

    @Test
    fun weighedProductIsPricedByTheScaleLessItsTare() {
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            // The scale stub reports 1.25 for the next weighing.
            Scale.putWeight(1.25)
            click(activity, "Äpfel")
            // The 0.05 tare comes off, so 1.25 − 0.05 = 1.2 is the quantity priced.
            assertTrue(activity.basketText(), activity.basketText().startsWith("1,2 x Äpfel  3,59"))
            click(activity, "Bezahlen")
            idleUntil { db.select(Productorderitem::class.java).isNotEmpty() }
            val item = db.select(Productorderitem::class.java).single()
            // The item keeps its tare, net weight and total.
            assertEquals(listOf(0.05, 1.2, 3.59), listOf(item.tare, item.weighingWeight, item.total))
        }
    }

    @Test
    fun manualTareProductIsWeighedInASelfPickerContainerCreatedByItsBarcodeWhichScannedBringsItBack() {
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            val activity = openTill(scenario)
            // A product weighed with a manual tare first asks whether to create a container. The
            // next dialog takes the container's barcode in text1 and its tare, 0,1, in text2.
            click(activity, "Oliven")
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            alert().findViewById<EditText>(android.R.id.text1)!!.setText("4711")
            alert().findViewById<EditText>(android.R.id.text2)!!.setText("0,1")
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()

            // 0.35 on the scale less the container's 0.1 tare gives 0.25 of olives once the
            // container is picked from the list.
            Scale.putWeight(0.35)
            click(activity, "Oliven")
            alert().listView.performItemClick(null, 0, 0)
            shadowOf(Looper.getMainLooper()).idle()
            assertTrue(activity.basketText(), activity.basketText().startsWith("0,25 x Oliven  4,98"))

            // Scanned again, the container brings its product to the scale; an empty one asks for it.
            Scale.putWeight(0.6)
            // A container with barcode 815 and tare 0.1 that holds no product.
            db.insert(Selfpicker("815", 0.1))
            // Scanning 4711 adds its olives at 0.6 − 0.1 = 0.5, twice the 0.25 line above: 9,95.
            // Scanning 815 opens a question instead, so the last line stays the same.
            for (barcode in listOf("4711", "815")) {
                barcode.forEach { activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (it - '0'))) }
                activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
                shadowOf(Looper.getMainLooper()).idle()
                assertTrue(activity.basketText(), activity.basketText().endsWith("0,5 x Oliven  9,95\u00a0€"))
            }
            // The empty container asks which product it holds, and picking the first one adds the
            // third line.
            assertEquals("Produkt im Behälter 815", title())
            alert().listView.performItemClick(null, 0, 0)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(3, activity.basketLines())
        }
    }

    @Test
    fun noInTheSettingsDialogLeadsToTheTimeRecording() {
        ActivityScenario.launch(CashpointActivity::class.java).use { scenario ->
            alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
            // Answering no to the settings question and then confirming the next dialog leads to
            // the time recording.
            shadowOf(Looper.getMainLooper()).idle()
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            scenario.onActivity {
                assertEquals(TimerecordActivity::class.java.name, shadowOf(it).nextStartedActivity.component!!.className)
            }
            // No cashbook is opened on this path.
            assertTrue(db.select(Cashbook::class.java).isEmpty())
        }
    }

    @Test
    fun brokenNumberStateIsRepairedThenTheSettingsAreAsked() {
        val numberstate = db.select(Cashdesknumberstate::class.java, WicashPreferencesRepository(app).cashdesknumberstateId)
        // Receipt number 7 is recorded even though no receipt exists, so the till has a number
        // state to repair when it starts.
        numberstate.lastreceiptnumber = 7
        db.update(numberstate)
        ActivityScenario.launch(CashpointActivity::class.java).use {
            // The repair is confirmed and reports success.
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            val titles = ShadowDialog.getShownDialogs().map { (it as AlertDialog).findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() }
            assertTrue(titles.toString(), titles.contains("Erfolgreich"))
            // Exactly one dialog with the custom title view was shown: the settings question that
            // follows the repair.
            assertEquals(1, ShadowDialog.getShownDialogs().count { (it as AlertDialog).findViewById<TextView>(com.tormetra.android.wiegen.connect.R.id.custom_title_text) != null })
        }
    }
}
