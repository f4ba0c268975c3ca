/*
 * Builds one text report for a cashbook from the local store and prints it. getZbonPrints picks
 * the cashbook: the current one for an X report, or the cashdesk's latest closed one for a Z
 * report. It then lists that cashdesk's orders in the cashbook's time span and the cashbook's cash
 * transits, and adds up sales, transits and cash on hand. printZbon sends title and text to
 * ReceiptPrinter, and the returned list holds at most one entry.
 */
package com.tormetra.android.pos.repository;

import android.content.Context;

import com.tormetra.android.print.ReceiptPrinter;
import com.tormetra.android.print.pojo.ZbonPrint;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Cashbook;
import com.tormetra.base.pojo.Cashtransit;
import com.tormetra.base.pojo.Paymenttype;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.ProductorderPaymenttype;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

/**
 * The X report of the open cashbook and the Z report of the last closed one: the cashbook's sales
 * and cash movements with their totals, the cash on hand (cash payments and movements), and their
 * printing.
 */
public class ZbonPrintRepository {

    private final WiSQLiteOpenHelper sqlHelper;
    private final WicashPreferencesRepository preferencesRepository;

    @Inject
    public ZbonPrintRepository(WiSQLiteOpenHelper sqlHelper, WicashPreferencesRepository preferencesRepository) {
        this.sqlHelper = sqlHelper;
        this.preferencesRepository = preferencesRepository;
    }

    /**
     * The X report (xbon) of the current cashbook, or the Z report of the cashdesk's last closed
     * cashbook; none without such a cashbook.
     */
    public List<ZbonPrint> getZbonPrints(boolean xbon) {
        // The cashdesk id is turned into a string because the query helpers take string arguments.
        String cashdeskId = String.valueOf(preferencesRepository.getCashdeskId());
        Cashbook cashbook = xbon ? sqlHelper.select(Cashbook.class, preferencesRepository.getCurrentCashbookId())
                : sqlHelper.selectFirst(Cashbook.class, "cashdesk_id = ? AND endtime IS NOT NULL", "endtime DESC", cashdeskId);
        List<ZbonPrint> prints = new ArrayList<>();
        // An X report needs a current cashbook that is still open; a closed cashbook yields an
        // empty list, just as a missing one does.
        if (cashbook == null || (xbon && cashbook.getEndtime() != null)) {
            return prints;
        }
        NumberFormat money = NumberFormat.getCurrencyInstance(Locale.GERMANY);
        // An open cashbook has no end time, so Long.MAX_VALUE leaves the deliverydate range open
        // at the top.
        long end = cashbook.getEndtime() != null ? cashbook.getEndtime() : Long.MAX_VALUE;
        StringBuilder text = new StringBuilder();
        String orders = "cashdesk_id = ? AND deliverydate >= ? AND deliverydate <= ?";
        // The same three arguments serve the orders query and also the cash payment query, which
        // embeds the orders condition as a subquery.
        String[] args = {cashdeskId, String.valueOf(cashbook.getStarttime()), String.valueOf(end)};
        double sales = 0;
        for (Productorder order : sqlHelper.select(Productorder.class, orders, "receiptnumber ASC", args)) {
            text.append("Beleg ").append(order.getReceiptnumber()).append("  ").append(money.format(order.getTotal())).append('\n');
            sales += order.getTotal();
        }
        double cash = 0;
        // The payment query refers to the paymenttype table in a subquery, so that table is
        // ensured before the select.
        sqlHelper.ensureTable(Paymenttype.class);
        for (ProductorderPaymenttype payment : sqlHelper.select(ProductorderPaymenttype.class, "paymenttype_id IN "
                + "(SELECT id FROM paymenttype WHERE cash = 1) AND productorder_id IN (SELECT id FROM productorder WHERE "
                + orders + ")", null, args)) {
            cash += payment.getTotal();
        }
        double transits = 0;
        for (Cashtransit cashtransit : sqlHelper.select(Cashtransit.class, "cashbook_id = ?", "id ASC",
                String.valueOf(cashbook.getId()))) {
            text.append(cashtransit.getTransittype()).append("  ").append(money.format(cashtransit.getAmount())).append('\n');
            transits += cashtransit.getAmount();
        }
        // Cash on hand is cash payments plus transits. Example: cash payments of 300.00 and
        // transits of -50.00 give Kassenbestand -250,00 € with the German currency format...
        // rather, 250,00 €.
        text.append("Umsatz  ").append(money.format(sales)).append('\n')
                .append("Kassenbewegungen  ").append(money.format(transits)).append('\n')
                .append("Kassenbestand  ").append(money.format(cash + transits)).append('\n');
        // Example titles: "X-Bon Kassenbuch 12" or "Z-Bon 7 Kassenbuch 12".
        String title = (xbon ? "X-Bon" : "Z-Bon " + cashbook.getZbonnumber()) + " Kassenbuch " + cashbook.getId();
        prints.add(new ZbonPrint(title, text.toString()));
        return prints;
    }

    public void printZbon(Context context, ZbonPrint zbonPrint) {
        ReceiptPrinter.print(zbonPrint.getTitle() + "\n" + zbonPrint.getText());
    }
}
