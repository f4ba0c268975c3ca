/*
 * Four String fields, each null until its setter runs; rksvDatetime stays text and is never parsed
 * here, so its format is whatever the caller passes.
 */
package com.tormetra.receipts.model;

/**
 * The security data of a receipt: the TSE QR code, or the Austrian RKSV signature fields.
 */
public class TseData {

    private String qrCodeString;
    private String rksvNumber;
    private String rksvCashregisterId;
    private String rksvDatetime;

    public void setQrCodeString(String qrCodeString) {
        this.qrCodeString = qrCodeString;
    }

    public void setRksvNumber(String rksvNumber) {
        this.rksvNumber = rksvNumber;
    }

    public void setRksvCashregisterId(String rksvCashregisterId) {
        this.rksvCashregisterId = rksvCashregisterId;
    }

    public void setRksvDatetime(String rksvDatetime) {
        this.rksvDatetime = rksvDatetime;
    }
}
