/*
 * Inserts, through the given database helper, the rows that the online receipt tests share, and
 * lets those tests add orders and a licence. The constructor inserts each row before the rows that
 * point to it, because each insert returns the id used as the next row's foreign key. The
 * location, cashdesk and cash payment type ids are kept for storeOrder. storeLicence writes a
 * licence with the online receipt module and the service url and token into the shared licence
 * storage. storeOrder adds one order with one item and one cash payment, both linked by the
 * order's id.
 */
package com.tormetra.android.pos.print

import com.tormetra.android.pos.repository.LicenceRepository
import com.tormetra.android.sqlite.WiSQLiteOpenHelper
import com.tormetra.base.pojo.Address
import com.tormetra.base.pojo.Booth
import com.tormetra.base.pojo.Cashdesk
import com.tormetra.base.pojo.Customer
import com.tormetra.base.pojo.Location
import com.tormetra.base.pojo.Paymenttype
import com.tormetra.base.pojo.Principal
import com.tormetra.base.pojo.Productorder
import com.tormetra.base.pojo.ProductorderPaymenttype
import com.tormetra.base.pojo.Productorderitem
import com.tormetra.base.pojo.Receiptlayout
import de.tormetra.kmp.core.license.domain.model.License
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore

/**
 * For the online receipt tests: a shop stored in the app's database (a location with its receipt
 * layout, booth, principal and carrier, a second location without layout, cashdesk 3, payment type
 * "Bar"), its cash sales, and the licence for the online receipt service.
 */
class OnlineReceiptShop(private val helper: WiSQLiteOpenHelper) {

    /**
     * This location has the booth and the receipt layout, and it is the default location for
     * storeOrder.
     */
    val locationId: Long
    /**
     * No receipt layout is stored for this location, and the worker test counts orders here as
     * failed.
     */
    val locationWithoutLayoutId: Long
    private val cashdeskId: Long
    private val cashId: Long

    init {
        // The billing address is inserted first so that its id can go on the customer. The worker
        // test expects it as the carrier address "Seestraße 1, 12345 Seedorf".
        val billing = Address().apply { street = "Seestraße 1"; postalcode = "12345"; city = "Seedorf" }
        val customer = Customer().apply { name = "Kiosk am See GmbH"; taxnumber = "12/345/67890" }
        customer.billingaddress_id = helper.insert(billing)
        val principal = Principal().apply { name = "Kiosk am See"; customer_id = helper.insert(customer) }
        val principalId = helper.insert(principal)
        locationId = helper.insert(Location().apply { name = "Markt am See" })
        locationWithoutLayoutId = helper.insert(Location().apply { name = "Lager" })
        helper.insert(Booth().apply { name = "Stand 1"; location_id = locationId; principal_id = principalId })
        // The worker test expects this header on the posted receipt, the customer's name as the
        // carrier name, and the location's name as the location.
        helper.insert(Receiptlayout().apply { location_id = locationId; header = "Kiosk am See"; footer = "Danke!" })
        // Cashdesk number 3 comes back as cashDeskNumber in the posted receipt.
        cashdeskId = helper.insert(Cashdesk().apply { cashdesknumber = 3L })
        cashId = helper.insert(Paymenttype().apply { description = "Bar"; isCash = true })
    }

    /**
     * The properties switch the receipt service on and carry its url and token. The token has to
     * match the one the stub was started with, or every post is refused.
     */
    fun storeLicence(url: String, token: String) = WiKMPUiCore.licenseStorage.save(License(
        "kiosk", "dev-1", "p-1", de.tormetra.kmp.core.license.domain.model.Customer("c-1", "Kiosk am See", "de_DE"),
        listOf("wicash", LicenceRepository.MODULE_ONLINE_RECEIPT),
        mapOf("receipt_service_active" to "true", "receipt_service_url" to url, "receipt_service_token" to token)))

    /** A cash sale of 2 × Kaffee at 2,50 (VAT key 1, 19 %), paid with 10,00. */
    fun storeOrder(receiptnumber: Long, deliverydate: Long, receiptref: String?, location: Long = locationId): Productorder {
        val order = Productorder().apply {
            this.receiptnumber = receiptnumber; cashdesk_id = cashdeskId; location_id = location
            // Each order begins one minute before its delivery. Its total of 5.0 with 10.0 given
            // gives the change of 5.0 that the worker test expects.
            productordertype_id = 1L; orderbegin = deliverydate - 60_000; this.deliverydate = deliverydate
            total = 5.0; given = 10.0; this.receiptref = receiptref
        }
        // The item and payment inserts below read order.id, so they rely on this insert having set
        // it.
        helper.insert(order)
        helper.insert(Productorderitem().apply {
            productorder_id = order.id; receipttext = "Kaffee"; quantity = 2.0; unitprice = 2.5; total = 5.0
            // A tax amount of 0.8 out of a gross 5.0 leaves the net 4.2 that the worker test
            // expects in receiptTax.
            ustid = 1; vatvalue = 19.0; vatamount = 0.8
        })
        helper.insert(ProductorderPaymenttype().apply {
            productorder_id = order.id; paymenttype_id = cashId; total = 5.0; given = 10.0
        })
        return order
    }
}
