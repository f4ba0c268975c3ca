/*
 * Checks WiposUtils' formatting rules: the buyer salutation, the weight formats with a decimal
 * comma, and the cashdesk serial number with its limits.
 */
package com.tormetra.android.pos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The POS formatting rules: salutation, weight, cashdesk serial. */
@RunWith(RobolectricTestRunner.class)
public class WiposUtilsTest {

    @Test
    public void buyerSalutationIsHerrOnlyForOne() {
        Context context = ApplicationProvider.getApplicationContext();
        // Only 1 gives Herr; both 2 and 0 give Frau.
        assertEquals("Herr", WiposUtils.getBuyerSalutation(context, 1));
        assertEquals("Frau", WiposUtils.getBuyerSalutation(context, 2));
        assertEquals("Frau", WiposUtils.getBuyerSalutation(context, 0));
    }

    @Test
    public void weightsAndSerialsFollowTheGermanFormats() {
        // Three decimals with a comma: 1234.5 becomes 1234,500, and the kg format adds the unit to
        // 0,250.
        assertEquals("1234,500", WiposUtils.getWeightFormatter().format(1234.5));
        assertEquals("0,250 kg", WiposUtils.getWeightFormatteKG().format(0.25));
        // The serial pads the number to five digits after the tag, so 7 becomes 00007;
        // removeLeadingZeros turns that back into 7.
        assertEquals("wi-kiosk-00007", WiposUtils.getCashdeskSerialnumber("kiosk", 7));
        assertEquals("7", WiposUtils.removeLeadingZeros("00007"));
        // 100000 needs six digits and is refused, as is an empty tag.
        assertThrows(IllegalArgumentException.class, () -> WiposUtils.getCashdeskSerialnumber("kiosk", 100000));
        assertThrows(IllegalArgumentException.class, () -> WiposUtils.getCashdeskSerialnumber("", 7));
    }
}
