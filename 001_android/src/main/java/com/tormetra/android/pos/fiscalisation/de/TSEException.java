/*
 * Checked exception that keeps the TSE it came from, so a handler can tell which device failed.
 */
package com.tormetra.android.pos.fiscalisation.de;

import com.tormetra.base.poji.tse.ITSE;

/**
 * A TSE failed or gave no answer.
 */
public class TSEException extends Exception {

    /**
     * transient, so Java serialization leaves it out and a deserialized copy has no TSE.
     */
    private final transient ITSE tse;

    public TSEException(ITSE tse) {
        this(tse, "Die TSE hat keine gültige Antwort gegeben.");
    }

    protected TSEException(ITSE tse, String message) {
        super(message);
        this.tse = tse;
    }

    public ITSE getTse() {
        return tse;
    }
}
