/*
 * Stand-in for the receipt printer, a device: it takes each print job as the text the app's own
 * print code renders (PrinterStringBuilder for receipts, ZbonPrintRepository for X and Z reports)
 * and keeps it, in order, for a test or try to read.
 */
package com.tormetra.android.print;

import java.util.ArrayList;
import java.util.List;

public final class ReceiptPrinter {

    private static final List<String> JOBS = new ArrayList<>();

    private ReceiptPrinter() {
    }

    public static synchronized void print(String text) {
        JOBS.add(text);
    }

    /** The texts printed so far, oldest first. */
    public static synchronized List<String> getJobs() {
        return new ArrayList<>(JOBS);
    }

    public static synchronized void clear() {
        JOBS.clear();
    }
}
