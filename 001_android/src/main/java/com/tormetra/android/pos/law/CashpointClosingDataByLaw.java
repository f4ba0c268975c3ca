/*
 * Lets recovery code pass a stored closing around without its storage type.
 */
package com.tormetra.android.pos.law;

/**
 * A stored DSFinV-K cashpoint closing, as the manager hands it out for recovery.
 */
public interface CashpointClosingDataByLaw {

    long getCashbook_id();
}
