/*
 * Fixes the layout version passed to DataByLawHelper at 3; everything else is inherited.
 */
package com.tormetra.android.pos.law.v3;

import com.tormetra.android.pos.law.DataByLawHelper;

/**
 * Cashpoint closings stored in layout version 3.
 */
public class DataByLawHelperV3 extends DataByLawHelper {

    public DataByLawHelperV3() {
        super(3);
    }
}
