package com.tormetra.android.print;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Builds the texts of receipt lines as they are printed, here the weights of weighed items in kg
 * with three decimals and a German decimal comma (e.g. "0,532 kg").
 */
public class PrinterStringBuilder {

    /**
     * The gross weight of a weighed item: its net quantity plus the tare.
     */
    public String getStringTotalWeight(double quantity, double tare) {
        return formatWeight(quantity + tare);
    }

    public String getStringTare(double tare) {
        return formatWeight(tare);
    }

    private String formatWeight(double weight) {
        return new DecimalFormat("0.000 'kg'", DecimalFormatSymbols.getInstance(Locale.GERMANY)).format(weight);
    }
}
