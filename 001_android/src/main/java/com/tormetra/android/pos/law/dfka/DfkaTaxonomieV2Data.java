/*
 * A closing row: the summary fields plus the layout version and the DSFinV-K tables as UTF-8 JSON
 * bytes. It serves as CashpointClosingDataByLaw for recovery.
 */
package com.tormetra.android.pos.law.dfka;

import com.tormetra.android.pos.law.CashpointClosingDataByLaw;

/**
 * A DSFinV-K cashpoint closing: its tables as JSON (blobdata, {"table": [rows]}) in the layout
 * of its version, with the totals kept beside it.
 */
public class DfkaTaxonomieV2Data extends DfkaSummary implements CashpointClosingDataByLaw {

    /**
     * A practise-mode closing below CURRENT_VERSION is picked up for recovery and rebuilt.
     */
    private int version;
    private byte[] blobdata;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public byte[] getBlobdata() {
        return blobdata;
    }

    public void setBlobdata(byte[] blobdata) {
        this.blobdata = blobdata;
    }
}
