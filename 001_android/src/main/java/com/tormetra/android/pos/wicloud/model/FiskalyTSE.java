/*
 * Plain data holder that Gson fills by reflection from the "tse" object of the TSE configuration
 * answer. The fields have only getters and must match the JSON keys exactly. Each field stays null
 * when its key is missing from the answer.
 */
package com.tormetra.android.pos.wicloud.model;

/**
 * The fiskaly TSS a cashdesk signs with, as wicloud keeps it: TSS and client ids (UUID text), the
 * TSS serial number, certificate and public key, and its signature and timestamp algorithms.
 */
public class FiskalyTSE {

    private String tssId;

    private String clientId;

    private String serialNumber;

    private String certificate;

    private String publicKey;

    private String sigAlgo;

    private String sigTimestampAlgo;

    public String getTssId() {
        return tssId;
    }

    public String getClientId() {
        return clientId;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getSigAlgo() {
        return sigAlgo;
    }

    public String getSigTimestampAlgo() {
        return sigTimestampAlgo;
    }
}
