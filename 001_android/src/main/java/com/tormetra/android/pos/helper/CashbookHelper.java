/*
 * Builds new cashbook records and answers state questions about existing ones: whether logout is
 * allowed, whether a cashbook is a leftover practice-mode one, and whether it is still open and
 * uncorrected. For numeric fields these checks treat null and 0 alike as not set.
 */
package com.tormetra.android.pos.helper;

import com.tormetra.android.pos.util.WicashDatetimeUtils;
import com.tormetra.base.pojo.Cashbook;
import com.tormetra.base.pojo.Principal;

public class CashbookHelper {
    private static final String LOGTAG = CashbookHelper.class.getName();


    /**
     * The start time is the current UTC time in millis. Principal data is copied only when
     * present, so a null principal or customer leaves the principal id and the tax and name fields
     * unset.
     */
    public Cashbook createNewCashBook(long cashdeskId, boolean practisemode, long locationId, String currencyIsoCode,
                                      Principal principal, long shiftId) {

        Cashbook cashbook = new Cashbook();
        cashbook.setCashdesk_id(cashdeskId);
        // A null start receipt number makes isCashbookInStateForLogout return true for a freshly
        // created cashbook.
        cashbook.setStartreceiptnumber(null);
        cashbook.setStarttime(WicashDatetimeUtils.currentTimeMillisUTC());
        cashbook.setPractisemode(practisemode);
        cashbook.setLocation_id(locationId);
        cashbook.setCurrencyisocode(currencyIsoCode);
        cashbook.setAppversion("8.0.11(3033)");

        if (principal != null) {
            cashbook.setPrincipal_id(principal.getId());
            if (principal.getCustomer() != null) {
                cashbook.setTaxnumber(principal.getCustomer().getTaxnumber());
                cashbook.setTaxregistration(principal.getCustomer().getTaxregistration());
                cashbook.setPrincipalname(principal.getCustomer().getName());
            }
        }

        cashbook.setShift_id(shiftId);

        return cashbook;
    }

    /*
     * Abmelden ist möglich, wenn kein Kassenbuch existiert, es noch keine Startbelegnummer hat
     * oder bereits eine Endbelegnummer gesetzt ist.
     */
    public boolean isCashbookInStateForLogout(Cashbook cashbook) {
        return cashbook == null || cashbook.getStartreceiptnumber() == null || cashbook.getEndreceiptnumber() != null;
    }

    public boolean isOldPractisemodeCashbook(Cashbook cashbook) {
        // True only for a practice-mode cashbook whose zbonnumber is null or 0.
        return cashbook != null && cashbook.isPractisemode() && (cashbook.getZbonnumber()==null || cashbook.getZbonnumber() == 0);
    }

    public boolean isOpenAndUncorrectedCashbook(Cashbook cashbook) {
        // Open means no end time and no end receipt number, with 0 counted as missing. An empty
        // correction text counts as no correction.
        return cashbook != null
                && (cashbook.getEndtime() == null || cashbook.getEndtime() == 0)
                && (cashbook.getEndreceiptnumber() == null || cashbook.getEndreceiptnumber() == 0)
                && (cashbook.getCorrectionText() == null || cashbook.getCorrectionText().isEmpty());
    }
}
