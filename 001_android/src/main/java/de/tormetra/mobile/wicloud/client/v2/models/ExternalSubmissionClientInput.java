/*
 * Immutable value: the constructor sets all six fields once and only getters follow, so an
 * instance never changes after it is made. No argument is checked, so any may be null as passed.
 * kotlinx LocalDateTime carries no zone or offset, so callers convert times to UTC before building
 * one.
 */
package de.tormetra.mobile.wicloud.client.v2.models;

import kotlinx.datetime.LocalDateTime;

/**
 * A recording system (cashdesk) as reported to wicloud for the tax-office submission: its
 * serial, when it was acquired and put into service, its kind, when it was taken out of service
 * (null while in use) and the software version. Dates are UTC.
 */
public class ExternalSubmissionClientInput {

    private final String serialNumber;

    private final LocalDateTime acquisitionDate;

    private final LocalDateTime commissioningDate;

    private final SubmissionClientType type;

    private final LocalDateTime decommissioningDate;

    private final String softwareVersion;

    /**
     * Arguments are taken in field order; the three dates share one type, so the compiler cannot
     * catch them being swapped.
     */
    public ExternalSubmissionClientInput(String serialNumber, LocalDateTime acquisitionDate,
                                         LocalDateTime commissioningDate, SubmissionClientType type,
                                         LocalDateTime decommissioningDate, String softwareVersion) {
        this.serialNumber = serialNumber;
        this.acquisitionDate = acquisitionDate;
        this.commissioningDate = commissioningDate;
        this.type = type;
        this.decommissioningDate = decommissioningDate;
        this.softwareVersion = softwareVersion;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public LocalDateTime getAcquisitionDate() {
        return acquisitionDate;
    }

    public LocalDateTime getCommissioningDate() {
        return commissioningDate;
    }

    public SubmissionClientType getType() {
        return type;
    }

    public LocalDateTime getDecommissioningDate() {
        return decommissioningDate;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }
}
