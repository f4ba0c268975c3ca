/*
 * Fixes the layout version passed to DataByLawHelper at 1; everything else is inherited.
 */
package com.tormetra.android.pos.law.v1;

import com.tormetra.android.pos.law.DataByLawHelper;

/**
 * Cashpoint closings stored in layout version 1.
 */
public class DataByLawHelperV1 extends DataByLawHelper {

    public DataByLawHelperV1() {
        super(1);
    }
}
