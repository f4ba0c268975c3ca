/*
 * Holds the four fields of fiskaly's error body as Gson reads them. toString prints all four
 * fields, showing a missing field as null. setCode is the only setter, so the code can be changed
 * after reading.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * The error body fiskaly answers a refused call with:
 * {"status_code": 400, "error": "Bad Request", "code": "E_...", "message": "..."}.
 */
public class FiskalyApiError {

    @SerializedName("status_code")
    private BigDecimal statusCode;

    @SerializedName("error")
    private String error;

    @SerializedName("code")
    private String code;

    @SerializedName("message")
    private String message;

    public BigDecimal getStatusCode() {
        return statusCode;
    }

    public String getError() {
        return error;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "{statusCode=" + statusCode + ", error=" + error + ", code=" + code + ", message=" + message + "}";
    }
}
