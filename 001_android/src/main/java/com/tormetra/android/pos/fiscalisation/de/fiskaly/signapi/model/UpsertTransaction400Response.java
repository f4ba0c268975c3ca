/*
 * Only holds the error codes; the controller reads a refused upsert's body into FiskalyApiError,
 * whose code can be compared with CodeEnum values.
 */
package com.tormetra.android.pos.fiscalisation.de.fiskaly.signapi.model;

/**
 * fiskaly's answer (status 400) to an upsert it refused; the body is read as a FiskalyApiError.
 */
public class UpsertTransaction400Response {

    /**
     * The error codes of a refused upsert: the upsert itself was not allowed, or the TSS holds as
     * many open transactions as it may.
     */
    public enum CodeEnum {
        TX_UPSERT("E_TX_UPSERT"),
        TX_LIMIT_REACHED("E_TX_LIMIT_REACHED");

        private final String value;

        CodeEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
