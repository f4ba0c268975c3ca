/*
 * Holds the fiscal security strings of one receipt exactly as set, with no parsing or checks.
 * PrinterStringBuilder prints only qrCode, prefixed with "TSE ".
 */
package com.tormetra.android.print.pojo;

/**
 * The security data printed on a receipt: the TSE QR code, or the Austrian RKSV signature fields.
 */
public class ReceiptSecurityData {

    private String qrCode;
    /**
     * The three RKSV fields are separate strings, the datetime included, so their format is
     * whatever the caller stored.
     */
    private String rksvNumber;
    private String rksvCashregisterId;
    private String rksvDatetime;

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }

    public String getRksvNumber() {
        return rksvNumber;
    }

    public void setRksvNumber(String rksvNumber) {
        this.rksvNumber = rksvNumber;
    }

    public String getRksvCashregisterId() {
        return rksvCashregisterId;
    }

    public void setRksvCashregisterId(String rksvCashregisterId) {
        this.rksvCashregisterId = rksvCashregisterId;
    }

    public String getRksvDatetime() {
        return rksvDatetime;
    }

    public void setRksvDatetime(String rksvDatetime) {
        this.rksvDatetime = rksvDatetime;
    }
}
