/*
 * A single constant, the tablet app cashdesk kind.
 */
package de.tormetra.mobile.wicloud.client.v2.models;

/**
 * Kind of recording system (Aufzeichnungssystem) reported for the tax-office submission.
 */
public enum SubmissionClientType {
    TABLET_APP_CASHDESK
}
