/*
 * Immutable value of four fields set once by the constructor and read through getters; nothing is
 * checked, and startDate, a zone-less LocalDateTime, must already be in UTC.
 */
package de.tormetra.mobile.wicloud.client.v2.models;

import kotlinx.datetime.LocalDateTime;

/**
 * A TSE (technical security system) used by a cashdesk, as reported to wicloud for the
 * tax-office submission: its BSI certification id, since when it is used (UTC), its serial and
 * its kind.
 */
public class ExternalTSSInput {

    private final String bsiCertificationId;

    private final LocalDateTime startDate;

    private final String serialNumber;

    private final TSSType type;

    /**
     * Argument order follows the fields: certification id, start date, serial, kind; the two
     * Strings share a type, so the compiler cannot catch them being swapped.
     */
    public ExternalTSSInput(String bsiCertificationId, LocalDateTime startDate, String serialNumber, TSSType type) {
        this.bsiCertificationId = bsiCertificationId;
        this.startDate = startDate;
        this.serialNumber = serialNumber;
        this.type = type;
    }

    public String getBsiCertificationId() {
        return bsiCertificationId;
    }

    public LocalDateTime getStartDate() {
        return startDate;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public TSSType getType() {
        return type;
    }
}
