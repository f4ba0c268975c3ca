/*
 * Checked exception for the starts, ends and protocol writes that TimerecordRepository refuses.
 */
package com.tormetra.base.repository;

/**
 * A time record could not be started, ended or protocolled as asked.
 */
public class TimerecordException extends Exception {

    public TimerecordException(String message) {
        super(message);
    }
}
