/*
 * Fields have no setters or initial values, so both read null until something fills them.
 */
package de.tormetra.mobile.wicloud.client.v2.models;

/**
 * An error wicloud answered a request with.
 */
public class WicloudError {

    private String errCode;

    private String errMsg;

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }
}
