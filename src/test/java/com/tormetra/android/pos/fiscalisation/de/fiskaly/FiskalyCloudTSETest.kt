/*
 * Builds FiskalyCloudTSE the way the app wires it, against a wicloud stub and a fiskaly stub
 * started for each test. Setup registers the device at wicloud so that later calls have a device
 * session. It also creates a TSS at fiskaly for client serial kiosk-00003 and gives wicloud that
 * TSS's data and the fiskaly service auth. On the TSE, setup() loads the TSS from wicloud and
 * ping() obtains fiskaly access; start and sell then push transactions through the shared
 * controller. Further tests cover the tar export, reports to wicloud and which errors reach
 * Sentry.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.tormetra.android.pos.data.network.Remote
import com.tormetra.android.pos.dao.CashbookDao
import com.tormetra.android.pos.dao.CashdeskDao
import com.tormetra.android.pos.dao.CashdesknumberstateDao
import com.tormetra.android.pos.dao.TseUsageDao
import com.tormetra.android.pos.di.AppModule
import com.tormetra.android.pos.fiscalisation.de.TSE
import com.tormetra.android.pos.fiscalisation.de.TSEService
import com.tormetra.android.pos.fiscalisation.de.TransactionRequest
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.FiskalyApiController
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.TxResponse
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.TxState
import com.tormetra.android.pos.repository.CashdesknumberstateRepository
import com.tormetra.android.pos.repository.LicenceRepository
import com.tormetra.android.pos.repository.TseUsageRepository
import com.tormetra.android.pos.repository.WicashPreferencesRepository
import com.tormetra.android.pos.wicloud.di.WicloudApiServiceFactory
import com.tormetra.android.pos.wicloud.utils.WicloudKeyHelper
import com.tormetra.android.security.AndroidEnctyptionHelper
import com.tormetra.base.SyncApp
import com.tormetra.base.pojo.Cashdesk
import com.tormetra.base.pojo.Productorder
import com.tormetra.base.pojo.TSEType
import com.tormetra.base.pojo.Tseusing
import com.tormetra.stubs.fiskaly.FiskalyStub
import com.tormetra.stubs.wicloud.WicloudStub
import de.tormetra.kmp.core.license.domain.model.Customer
import de.tormetra.kmp.core.license.domain.model.License
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore
import io.sentry.Sentry
import io.sentry.Sentry.OptionsConfiguration
import io.sentry.SentryOptions
import java.io.File
import java.security.interfaces.RSAPublicKey
import java.util.UUID
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java9.util.concurrent.CompletableFuture
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The fiskaly cloud TSE as the app builds it: TSS data from the wicloud stand-in (behind a stored
 * licence and a registered device session), signing at the fiskaly stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class FiskalyCloudTSETest {

    private lateinit var context: Context
    private lateinit var wicloud: WicloudStub
    private lateinit var fiskaly: FiskalyStub
    private lateinit var tss: FiskalyStub.Tss
    private lateinit var preferences: WicashPreferencesRepository
    private lateinit var controller: FiskalyApiController
    private lateinit var tse: FiskalyCloudTSE

    @Before
    fun setUp() {
        context = ApplicationProvider.getApplicationContext()
        wicloud = WicloudStub.start(0)
        fiskaly = FiskalyStub.start(0)
        WiKMPUiCore.licenseStorage.save(
            License("kiosk", null, null, Customer("1", "Kiosk am See GmbH", "de_DE"), listOf("wicash"),
                mapOf("wicloud_v2_url" to wicloud.baseUrl))
        )
        wicloud.addRegistrationToken("TOKEN")
        AndroidEnctyptionHelper.createNewKeys(context)
        val key = WicloudKeyHelper().getPublicKeyAsJSONWebKeyInput(AndroidEnctyptionHelper.getPublicKey() as RSAPublicKey)
        // runBlocking waits until registration finishes before the TSE is built. An empty success
        // callback is enough, and a failure or exception fails setup.
        runBlocking { Remote(LicenceRepository(), context).registerDevice("TOKEN", key, {}, { fail(it.message) }, { throw it }) }

        preferences = WicashPreferencesRepository(context)
        // One serial links three things: the cashdesk serial in preferences, the TSS client at
        // fiskaly and the key of wicloud's TSE entry. The tar entry names later carry it as well.
        preferences.cashdeskSerialnumber = "kiosk-00003"
        tss = fiskaly.createTss("kiosk-00003")
        wicloud.addFiskalyTse("kiosk-00003", tss.id, tss.clientId, tss.serialNumber, tss.certificate, tss.publicKey,
            FiskalyStub.SIGNATURE_ALGORITHM, FiskalyStub.TIMESTAMP_FORMAT)
        wicloud.setFiskalyServiceAuth(fiskaly.baseUrl, fiskaly.issueRefreshToken())
        // The controller is kept in a field so that tests can upsert transactions on the same
        // instance the TSE uses.
        controller = FiskalyApiController(FiskalyHelper())
        tse = FiskalyCloudTSE(TSEService(context, preferences), FiskalyHelper(), controller,
            WicloudApiServiceFactory(context, LicenceRepository()))
    }

    @After
    fun tearDown() {
        wicloud.stop()
        fiskaly.stop()
    }

    @Test
    fun setUpPingAndSignASale() {
        // setup() must run before the getters below read the TSS id, serial and signature
        // algorithm, and ping() must run before any transaction.
        tse.setup().await()
        assertEquals(UUID.fromString(tss.id), tse.tssId)
        assertEquals(tss.serialNumber, tse.serial.await())
        assertEquals(FiskalyStub.SIGNATURE_ALGORITHM, tse.signatureAlgorithm.await())
        tse.ping().await()

        val signed = sell(17)

        assertEquals(TxState.FINISHED, signed.state)
        // Starting the transaction takes signature 1 and finishing it takes signature 2, hence
        // counter 2. An order with no lines gives zero in every amount of the process data.
        assertEquals(2L, signed.signature.counter)
        assertFalse(signed.signature.value.isEmpty())
        assertEquals("Beleg^0.00_0.00_0.00_0.00_0.00^", tss.transactions.single().processData)
    }

    @Test
    fun openTransactionsAreClosedAsCancelled() {
        tse.setup().await()
        tse.ping().await()
        val first = start("20")
        start("21")
        sell(22)

        val open = tse.openedTransactionIDs.await()
        assertEquals(2, open.size)
        // Transactions 20 and 21 stay open, and the first one started comes last in the list.
        // Closing each open transaction cancels it.
        assertEquals(first.txNumber.toString(), open.last())
        open.forEach { tse.closeOpenedTransactionByID("0", it).await() }

        assertTrue(tse.openedTransactionIDs.await().isEmpty())
        // The stub keeps transactions in start order, so both cancelled ones come before the
        // finished sale, and the first carries the cancellation process data.
        assertEquals(listOf("CANCELLED", "CANCELLED", "FINISHED"), tss.transactions.map { it.state })
        assertEquals("AVBelegabbruch^0.00_0.00_0.00_0.00_0.00^", tss.transactions.first().processData)
    }

    @Test
    fun tarExportHoldsEverySignedStep() {
        tse.setup().await()
        tse.ping().await()
        sell(17)
        val target = File(context.cacheDir, "export.tar")

        assertEquals(target, tse.exportTAR(target, null).await())

        // The entries are the start log with Sig-1, then the finish log with Sig-2, both for
        // transaction 1 of client kiosk-00003, and last the TSS's public key file.
        val names = tarNames(target.readBytes())
        assertEquals(3, names.size)
        assertTrue(names[0], names[0].matches(Regex("Unixt_\\d+_Sig-1_Log-Tra_No-1_Start_Client-kiosk-00003\\.log")))
        assertTrue(names[1], names[1].matches(Regex("Unixt_\\d+_Sig-2_Log-Tra_No-1_Finish_Client-kiosk-00003\\.log")))
        assertEquals(tss.serialNumber + "_PublicKey.pem", names[2])
    }

    @Test
    fun tseUsageIsReportedToWicloud() {
        tse.setup().await()
        val sqlHelper = SyncApp.getSqlHelper(context)
        // A cashdesk and its TSE usage row are stored and linked before reporting. The usage takes
        // its type, serial and BSI certification id from the TSE after setup.
        val cashdesk = Cashdesk()
        cashdesk.cashdeskserial = "kiosk-00003"
        cashdesk.synclogInserted = 1_700_000_000_000L
        sqlHelper.insert(cashdesk)
        preferences.cashdeskId = cashdesk.id
        val usage = Tseusing()
        usage.cashdesk_id = cashdesk.id
        usage.type = tse.type.getName()
        usage.serial = tse.serial.await()
        usage.bsiCertificationId = tse.bsiCertificationId.await()
        usage.starttimeraw = 1_700_000_100_000L
        sqlHelper.insert(usage)
        val licence = LicenceRepository()

        // AppModule builds the repository over DAOs sharing this SQL helper, so it reads the rows
        // inserted above. The single result under true is the usage that wicloud accepted.
        val results = AppModule().providesCashdeskRepository(CashdeskDao(sqlHelper), CashbookDao(sqlHelper),
            WicloudApiServiceFactory(context, licence), preferences, licence,
            TseUsageRepository(TseUsageDao(sqlHelper)), CashdesknumberstateRepository(CashdesknumberstateDao(sqlHelper)))
            .sendActiveExternalTSSData(true).await()

        assertEquals(1, results[true]!!.size)
        val reported = wicloud.tseUsings.single()
        assertEquals(tss.serialNumber, reported.getAsJsonObject("tss").get("serialNumber").asString)
        assertEquals("cloud", reported.getAsJsonObject("tss").get("type").asString)
        assertEquals("kiosk-00003", reported.getAsJsonObject("submissionClient").get("serialNumber").asString)
        assertTrue(sqlHelper.select(Tseusing::class.java, usage.id).isSendToWicloud)
        sqlHelper.close()
    }

    @Test
    fun cashdeskIsReportedForSubmissionAndRefusedWithoutSession() {
        val sqlHelper = SyncApp.getSqlHelper(context)
        val cashdesk = Cashdesk()
        cashdesk.cashdeskserial = "kiosk-00003"
        cashdesk.cashdesknumber = 3L
        sqlHelper.insert(cashdesk)
        preferences.updateCashdeskPreferences(cashdesk)
        preferences.setWicloud2CustomerID("c-1")
        val licence = LicenceRepository()
        val cashdesks = AppModule().providesCashdeskRepository(CashdeskDao(sqlHelper), CashbookDao(sqlHelper),
            WicloudApiServiceFactory(context, licence), preferences, licence,
            TseUsageRepository(TseUsageDao(sqlHelper)), CashdesknumberstateRepository(CashdesknumberstateDao(sqlHelper)))

        cashdesks.reportCashdeskForSubmission().get(10, TimeUnit.SECONDS)
        // State 1 follows an accepted report, and wicloud then holds the cashdesk under its serial
        // with number 3.
        assertEquals(1, cashdesks.getById(cashdesk.id).reportToWicloudState)
        assertEquals("3", wicloud.getCashdesk("kiosk-00003").get("cashdesknumber").asString)

        // Clearing these preferences drops the device session, so the second report is refused,
        // giving state -1 and the refusal text on the row.
        context.getSharedPreferences("wicloud_v2", Context.MODE_PRIVATE).edit().clear().commit()
        cashdesks.reportCashdeskForSubmission().get(10, TimeUnit.SECONDS)
        assertEquals(-1, cashdesks.getById(cashdesk.id).reportToWicloudState)
        assertEquals("Keine gültige Gerätesitzung", cashdesks.getById(cashdesk.id).reportToWicloudError)
        sqlHelper.close()
    }

    @Test
    fun fiskalyErrorsEndInFiskalyApiExceptionReportedOnlyForTheLimit() {
        val reported = mutableListOf<String?>()
        // Sentry is initialised only to see what would be reported. beforeSend records each
        // event's throwable message and returns null, which drops the event, and the finally block
        // closes Sentry again.
        Sentry.init(OptionsConfiguration<SentryOptions> { options ->
            options.dsn = "http://key@127.0.0.1:9/1"
            options.setBeforeSend { event, _ -> reported.add(event.throwable?.message); null }
        })
        try {
            tse.setup().await()
            // Without ping there is no access token.
            assertEquals("E_UNAUTHORIZED", failure { start("1") }.error.code)

            tse.ping().await()
            // A transaction must start ACTIVE at revision 1: an upsert to FINISHED at revision 2 is refused.
            val order = Productorder().apply { receiptnumber = 2 }
            val refused = failure {
                controller.upsertTransaction(tse.createEndTransactionRequest(false, order) as FiskalyTransactionRequest,
                    FiskalyTransaction(tse)).await()
            }
            assertEquals("E_TX_UPSERT", refused.error.code)
            assertEquals(400, refused.error.statusCode.toInt())

            // No transaction is active at this point, because the first start failed and the
            // upsert was refused. With a limit of 1, start 3 therefore succeeds and start 4 hits
            // the limit.
            fiskaly.setMaxActiveTransactions(1)
            start("3")
            val limit = failure { start("4") }
            assertEquals("E_TX_LIMIT_REACHED", limit.error.code)
            assertTrue(limit.tse === tse)
        } finally {
            Sentry.close()
        }
        // Only the limit error reached the hook; the unauthorized and upsert errors were not
        // reported.
        assertEquals(listOf("Bad Request: Die TSS hat schon 1 offene Transaktionen"), reported)
    }

    private fun start(number: String): FiskalyTransaction {
        // Each start takes a new transaction from the TSE and upserts it as an ACTIVE receipt at
        // revision 1 under the TSE's client and TSS ids.
        val transaction = tse.createTransaction().await() as FiskalyTransaction
        val request = FiskalyTransactionRequest(TransactionRequest(number, null, TSE.PROCESS_TYPE_RECEIPT, "Receipt"),
            1, TxState.ACTIVE, tse.clientId, tse.tssId)
        controller.upsertTransaction(request, transaction).await()
        return transaction
    }

    private fun sell(receiptnumber: Long): TxResponse {
        // The receipt number serves as both the start's number and the order's, and the finish
        // request goes out on the same transaction object.
        val transaction = start(receiptnumber.toString())
        val order = Productorder().apply { this.receiptnumber = receiptnumber }
        return controller.upsertTransaction(tse.createEndTransactionRequest(false, order) as FiskalyTransactionRequest,
            transaction).await()
    }

    private fun failure(call: () -> Unit): FiskalyApiException {
        try {
            call()
        } catch (e: ExecutionException) {
            return e.cause as FiskalyApiException
        }
        throw AssertionError("no error")
    }

    /**
     * Every future gets fifteen seconds, so a stuck call fails with a timeout instead of hanging
     * the test.
     */
    private fun <T> CompletableFuture<T>.await(): T = get(15, TimeUnit.SECONDS)

    /** The entry names of a tar file, in order. */
    private fun tarNames(tar: ByteArray): List<String> {
        val names = mutableListOf<String>()
        var offset = 0
        // Tar headers are 512-byte blocks with a NUL-padded name in the first 100 bytes and an
        // octal size at byte 124, followed by data padded to whole blocks. A header whose first
        // byte is zero ends the archive. For example, a 1000-byte entry moves the offset by 512
        // plus 1024, which is 1536.
        while (offset + 512 <= tar.size && tar[offset] != 0.toByte()) {
            names.add(String(tar, offset, 100, Charsets.US_ASCII).trimEnd('\u0000'))
            val size = String(tar, offset + 124, 11, Charsets.US_ASCII).toLong(8).toInt()
            offset += 512 + (size + 511) / 512 * 512
        }
        return names
    }
}
