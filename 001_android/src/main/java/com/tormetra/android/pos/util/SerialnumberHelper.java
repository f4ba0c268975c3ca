/*
 * Builds and checks cashdesk serial numbers of the form wi-<tag>-<five-digit number>. The first
 * overload takes the tag from preferences and the number from a device registration, then
 * delegates to the second. The second checks the range and the tag, fills the template, pads the
 * number and finally runs isValid over the whole result.
 */
package com.tormetra.android.pos.util;

import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.android.synclog.pojo.DeviceRegistration;

public class SerialnumberHelper {

    /**
     * The registration's numerical order is converted with longValue, so a null order throws
     * NullPointerException before any check.
     */
    public String buildCashdeskSerialnumber(WicashPreferencesRepository wicashPreferencesRepository, DeviceRegistration deviceRegistration) {
        return buildCashdeskSerialnumber(wicashPreferencesRepository.getCustomerTag(), deviceRegistration.getNumericalorder().longValue());
    }

    public String buildCashdeskSerialnumber(String customerTag, long cashdeskNumber) throws IllegalArgumentException {
        WiLog.d("cashdesknumber", String.valueOf(cashdeskNumber));
        // The range check runs first, so a number of 0 combined with an empty tag reports the
        // number error.
        if(cashdeskNumber <= 0 || cashdeskNumber > 99999){
            throw new IllegalArgumentException("cashdesknumber must be between 1 and 99999");
        }
        if(customerTag == null || customerTag.isEmpty()){
            throw new IllegalArgumentException("customername must be set");
        }
        // Example: tag "abc" and number 42 give "wi-abc-00042".
        String serialnumber = "wi-<KK>-<CD_NUMBER>";
        serialnumber = serialnumber.replace("<KK>", customerTag);
        serialnumber = serialnumber.replace("<CD_NUMBER>", addLeadingZeros(String.valueOf(cashdeskNumber), 5));

        // Runs after substitution, so the tag's characters are checked too. A tag "ab_c" fails,
        // because underscore is not in the allowed set.
        if(!isValid(serialnumber)){
            throw new IllegalArgumentException("serial contains invalid characters. Only allowed: a-z, A-Z, 0-9, space, apostrophe, (, ), +, -, comma, dot, =");
        }

        return serialnumber;
    }

    /**
     * Needs at least one character, so an empty string returns false.
     */
    public boolean isValid(String serialnumber){
        return serialnumber.matches("^[a-zA-Z0-9 '()+\\-,.=]+$"); //allowed: a-z A-Z 0-9 space '()+-,.=
    }

    /**
     * Text that is already as long as length or longer comes back unchanged, e.g. "123456" with
     * length 5.
     */
    private String addLeadingZeros(String text, int length) {
        if (text != null && length > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            int leadingZerosNeeded = length - text.length();
            if (leadingZerosNeeded > 0) {
                for (int i = 0; i < leadingZerosNeeded; i++) {
                    stringBuilder.append("0");
                }
            }
            stringBuilder.append(text);
            return stringBuilder.toString();
        }
        return text;
    }

}
