/*
 * Base of the signed records. Each subclass chooses the text signText returns, and the signature,
 * public key, creation time and hash version are kept alongside it for the server.
 */
package com.tormetra.databylaw.dto.v1;

/**
 * A record for the data-by-law server that carries the device's signature over its content.
 */
public abstract class SignedDto {

    private String signature;
    private String publickey;
    private long signatureCreated;
    private int signatureHashversion;

    /** The text the signature is made over, in the layout of the current hash version. */
    public abstract String signText();

    /** Version of the signed text's layout. */
    public int getCurrentHashversion() {
        return 1;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPublickey() {
        return publickey;
    }

    public void setPublickey(String publickey) {
        this.publickey = publickey;
    }

    public long getSignatureCreated() {
        return signatureCreated;
    }

    public void setSignatureCreated(long signatureCreated) {
        this.signatureCreated = signatureCreated;
    }

    public int getSignatureHashversion() {
        return signatureHashversion;
    }

    public void setSignatureHashversion(int signatureHashversion) {
        this.signatureHashversion = signatureHashversion;
    }
}
