/*
 * Read-only holder of one refusal. objectId is boxed and may be null.
 */
package com.tormetra.databylaw.dto.v1;

/**
 * A record the server refused: code 1 it has it already, code 2 a version conflict.
 */
public class Error {

    private int code;
    private Long objectId;

    public int getCode() {
        return code;
    }

    public Long getObjectId() {
        return objectId;
    }
}
