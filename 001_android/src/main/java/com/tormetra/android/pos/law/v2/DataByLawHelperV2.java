/*
 * Fixes the layout version passed to DataByLawHelper at 2; everything else is inherited.
 */
package com.tormetra.android.pos.law.v2;

import com.tormetra.android.pos.law.DataByLawHelper;

/**
 * Cashpoint closings stored in layout version 2.
 */
public class DataByLawHelperV2 extends DataByLawHelper {

    public DataByLawHelperV2() {
        super(2);
    }
}
