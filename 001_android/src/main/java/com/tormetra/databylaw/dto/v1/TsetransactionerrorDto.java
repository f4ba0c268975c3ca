/*
 * Carries one TSE transaction error to the server, with signature fields inherited from SignedDto.
 * signText joins all seven fields with "|" in the order they are declared.
 */
package com.tormetra.databylaw.dto.v1;

import org.threeten.bp.OffsetDateTime;

/**
 * A TSE transaction error of the till (clientObjectId: its local id).
 */
public class TsetransactionerrorDto extends SignedDto {

    private long clientObjectId;
    /**
     * The boxed fields may be null, unlike clientObjectId.
     */
    private Long transactionnumber;
    private String serialnumber;
    private Integer errornumber;
    private String errordescription;
    private Long correction_cashdesk_id;
    private OffsetDateTime correctedat;

    @Override
    public String signText() {
        // Null fields print as "null", so an uncorrected error ends in "|null|null". correctedat
        // prints through OffsetDateTime.toString, so its text, offset included, is part of what is
        // signed.
        return clientObjectId + "|" + transactionnumber + "|" + serialnumber + "|" + errornumber + "|"
                + errordescription + "|" + correction_cashdesk_id + "|" + correctedat;
    }

    public void setClientObjectId(long clientObjectId) {
        this.clientObjectId = clientObjectId;
    }

    public void setTransactionnumber(Long transactionnumber) {
        this.transactionnumber = transactionnumber;
    }

    public void setSerialnumber(String serialnumber) {
        this.serialnumber = serialnumber;
    }

    public void setErrornumber(Integer errornumber) {
        this.errornumber = errornumber;
    }

    public void setErrordescription(String errordescription) {
        this.errordescription = errordescription;
    }

    public void setCorrection_cashdesk_id(Long correction_cashdesk_id) {
        this.correction_cashdesk_id = correction_cashdesk_id;
    }

    public void setCorrectedat(OffsetDateTime correctedat) {
        this.correctedat = correctedat;
    }
}
