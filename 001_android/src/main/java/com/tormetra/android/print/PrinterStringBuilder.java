/*
 * Turns a ReceiptPrint and its nested item, payment and tax objects into the text a receipt
 * printer prints, one newline-terminated line per entry, and formats weights in kg. Every number
 * goes through a DecimalFormat with German symbols, so decimals use a comma. Nothing is kept
 * between calls: each call builds its own formats and its own StringBuilder.
 */
package com.tormetra.android.print;

import com.tormetra.android.print.pojo.PaymentPrint;
import com.tormetra.android.print.pojo.ReceiptPrint;
import com.tormetra.android.print.pojo.ReceiptTaxItem;
import com.tormetra.android.print.pojo.ReceiptitemPrint;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Builds the texts of receipts as they are printed: the whole receipt, and the weights of weighed
 * items in kg with three decimals and a German decimal comma (e.g. "0,532 kg").
 */
public class PrinterStringBuilder {

    /**
     * The gross weight of a weighed item: its net quantity plus the tare.
     */
    public String getStringTotalWeight(double quantity, double tare) {
        // The sum is formed before formatting, so it is rounded only once: 0.5 kg net plus 0.25 kg
        // tare prints "0,750 kg".
        return formatWeight(quantity + tare);
    }

    public String getStringTare(double tare) {
        return formatWeight(tare);
    }

    private String formatWeight(double weight) {
        // The pattern forces exactly three decimals and appends the quoted literal, so 12.5
        // becomes "12,500 kg" and 0 becomes "0,000 kg". A new DecimalFormat is built per call
        // because instances are not thread-safe.
        return new DecimalFormat("0.000 'kg'", DecimalFormatSymbols.getInstance(Locale.GERMANY)).format(weight);
    }

    /**
     * The receipt as the printer prints it: header, location, number and cashdesk, one line per
     * item (quantity, name, total), the total, the payments, cash given and change, VAT per rate,
     * the TSE data and the footer.
     */
    public String getReceiptText(ReceiptPrint receiptPrint) {
        // Always two decimals and at least one integer digit: 3.5 prints "3,50" and 0.05 prints
        // "0,05". This one instance formats every amount of this receipt.
        DecimalFormat money = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.GERMANY));
        StringBuilder text = new StringBuilder();
        append(text, receiptPrint.getHeader());
        append(text, receiptPrint.getLocationName());
        // Receipt and cash desk number share one line, e.g. "Beleg 1042 Kasse 3".
        text.append("Beleg ").append(receiptPrint.getReceiptnumber()).append(" Kasse ")
                .append(receiptPrint.getCashdeskNumber()).append('\n');
        if (receiptPrint.isPractisemodeReceipt()) {
            text.append("TRAININGSBELEG\n");
        }
        // The item, payment and tax lists are walked without null checks, so the caller sets all
        // three, empty where there is nothing.
        for (ReceiptitemPrint item : receiptPrint.getReceiptitemPrints()) {
            // Quantity drops trailing zeros and keeps at most three decimals: 2.0 prints "2" and
            // 1.5 prints "1,5". A line therefore reads "2 x Brot  4,60", with itemPrice as the
            // amount.
            text.append(new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.GERMANY)).format(item.getItemQuantity()))
                    .append(" x ").append(item.getItemName()).append("  ").append(money.format(item.getItemPrice())).append('\n');
        }
        text.append("SUMME EUR  ").append(money.format(receiptPrint.getOrderTotal())).append('\n');
        for (PaymentPrint payment : receiptPrint.getPaymentPrints()) {
            text.append(payment.getPaymenttypeLabel()).append("  ").append(money.format(payment.getPaymenttypeValue())).append('\n');
        }
        if (receiptPrint.getChange() != null) {
            // The tendered amount is derived, not stored: a total of 12.30 and change of 7.70
            // print "Gegeben  20,00".
            text.append("Gegeben  ").append(money.format(receiptPrint.getOrderTotal() + receiptPrint.getChange())).append('\n');
            text.append("Rückgeld  ").append(money.format(receiptPrint.getChange())).append('\n');
        }
        // Rate and amounts all use the two-decimal money format: rate 19.0, tax 1.60 of 10.00
        // gross gives "MwSt 19,00 %  1,60 von 10,00".
        for (ReceiptTaxItem tax : receiptPrint.getReceiptTax().getReceiptTaxItems()) {
            text.append("MwSt ").append(money.format(tax.getTaxrate())).append(" %  ").append(money.format(tax.getTaxSum()))
                    .append(" von ").append(money.format(tax.getBruttoSum())).append('\n');
        }
        // Only the QR code text is printed here; the RKSV fields are not used.
        if (receiptPrint.getReceiptSecurityData() != null) {
            append(text, "TSE " + receiptPrint.getReceiptSecurityData().getQrCode());
        }
        append(text, receiptPrint.getFooter());
        return text.toString();
    }

    /**
     * Skips null lines entirely, whereas an empty string still yields an empty line.
     */
    private static void append(StringBuilder text, String line) {
        if (line != null) {
            text.append(line).append('\n');
        }
    }
}
