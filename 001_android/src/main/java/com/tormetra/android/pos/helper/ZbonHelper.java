/*
 * Flattens a report title so it fits one line of a list; the class holds no state.
 */
package com.tormetra.android.pos.helper;

import com.tormetra.android.print.pojo.ZbonPrint;

import javax.inject.Inject;

/**
 * Texts about X and Z reports.
 */
public class ZbonHelper {

    @Inject
    public ZbonHelper() {
    }

    /**
     * The report's title on one line, as the chooser of several reports lists it.
     */
    public String getCompactTitle(ZbonPrint zbonPrint) {
        // Each line break becomes one space, so the title "X\nReport" is listed as "X Report".
        return zbonPrint.getTitle().replace('\n', ' ');
    }
}
