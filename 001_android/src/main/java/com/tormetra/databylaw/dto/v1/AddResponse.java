/*
 * Holds the records the server refused. hasErrors treats a missing list and an empty one alike, as
 * no refusals.
 */
package com.tormetra.databylaw.dto.v1;

import java.util.List;

/**
 * The server's answer to records sent: the records it refused, each with its reason.
 */
public class AddResponse {

    private List<Error> errors;

    public boolean hasErrors() {
        return errors != null && !errors.isEmpty();
    }

    public List<Error> getErrors() {
        return errors;
    }
}
