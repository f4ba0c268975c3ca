/*
 * Both parts are fixed at construction, so the outcome of one send cannot be altered afterwards.
 */
package com.tormetra.android.pos.pojo;

import com.tormetra.base.pojo.Tseusing;

/**
 * A TSE usage sent (or meant to be sent) to wicloud, with the hint or error text that came of
 * it; the text is null when wicloud took it without complaint.
 */
public class AddTseUsingWrapper {

    private final Tseusing tseusing;

    private final String message;

    public AddTseUsingWrapper(Tseusing tseusing, String message) {
        this.tseusing = tseusing;
        this.message = message;
    }

    public Tseusing getTseusing() {
        return tseusing;
    }

    public String getMessage() {
        return message;
    }
}
