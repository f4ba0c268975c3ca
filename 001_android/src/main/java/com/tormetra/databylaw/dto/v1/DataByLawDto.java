/*
 * Carries one closing to the server, with signature fields inherited from SignedDto. signText
 * joins the local id, cashbook id, version and data with "|" in that order.
 */
package com.tormetra.databylaw.dto.v1;

/**
 * A DSFinV-K cashpoint closing (clientObjectId: its local id) with its tables as JSON (data).
 */
public class DataByLawDto extends SignedDto {

    private long clientObjectId;
    private long cashbookId;
    private long cashdeskId;
    private int version;
    private boolean valid;
    private boolean practisemode;
    private String data;

    @Override
    public String signText() {
        // cashdeskId, valid and practisemode are not part of the signed text, so changing them
        // does not affect the signature. For example, id 7, cashbook 2, version 1 and data {} give
        // "7|2|1|{}", and a null data gives "null" at the end.
        return clientObjectId + "|" + cashbookId + "|" + version + "|" + data;
    }

    public void setClientObjectId(long clientObjectId) {
        this.clientObjectId = clientObjectId;
    }

    public void setCashbookId(long cashbookId) {
        this.cashbookId = cashbookId;
    }

    public void setCashdeskId(long cashdeskId) {
        this.cashdeskId = cashdeskId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setPractisemode(boolean practisemode) {
        this.practisemode = practisemode;
    }

    public void setData(String data) {
        this.data = data;
    }
}
