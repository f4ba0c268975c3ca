/*
 * Thrown when ProcessingRepository cannot end a processing before its last entry.
 */
package com.tormetra.base.repository;

/**
 * A processing could not be changed as asked.
 */
public class ProcessingException extends Exception {

    public ProcessingException(String message) {
        super(message);
    }
}
