/*
 * Failed-TSE-transaction data in DfkaRow form: the transaction and TSE serial, an error number and
 * text, and the cashdesk and time of its correction.
 */
package com.tormetra.android.pos.fiscalisation.de.error;

import com.tormetra.android.pos.law.dfka.DfkaRow;

/**
 * A failed TSE transaction and its correction, kept for the data-by-law server.
 */
public class TseTransactionError extends DfkaRow {

    /**
     * Boxed types, so each field can stay null until it is known, such as correctedat before a
     * correction.
     */
    private Long transactionnumber;
    private String serialnumber;
    private Integer errornumber;
    private String errordescription;
    private Long correction_cashdesk_id;
    private Long correctedat;

    public Long getTransactionnumber() {
        return transactionnumber;
    }

    public void setTransactionnumber(Long transactionnumber) {
        this.transactionnumber = transactionnumber;
    }

    /**
     * serialnumber, errornumber and correction_cashdesk_id have no setter here; this class's own
     * code only reads them.
     */
    public String getSerialnumber() {
        return serialnumber;
    }

    public Integer getErrornumber() {
        return errornumber;
    }

    public String getErrordescription() {
        return errordescription;
    }

    public void setErrordescription(String errordescription) {
        this.errordescription = errordescription;
    }

    public Long getCorrection_cashdesk_id() {
        return correction_cashdesk_id;
    }

    public Long getCorrectedat() {
        return correctedat;
    }

    public void setCorrectedat(Long correctedat) {
        this.correctedat = correctedat;
    }
}
