/*
 * TSEException for a refused fiskaly call, tied to the FiskalyCloudTSE that made it.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly;

import com.tormetra.android.pos.fiscalisation.de.TSEException;
import com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model.FiskalyApiError;

/**
 * fiskaly refused a call: holds the error it answered with, null when the answer could not be
 * read.
 */
public class FiskalyApiException extends TSEException {

    private final FiskalyApiError error;

    public FiskalyApiException(FiskalyCloudTSE tse, FiskalyApiError error) {
        // A present error is appended through its toString after Fiskaly-Fehler:. A null error
        // gives Unbekannter Fehler von Fiskaly, and getError then returns null.
        super(tse, error != null ? "Fiskaly-Fehler: " + error : "Unbekannter Fehler von Fiskaly");
        this.error = error;
    }

    public FiskalyApiError getError() {
        return error;
    }
}
