/*
 * Read-only holder of the server's answer, with getters and no setters. cashbookIds may be null,
 * and sinceUtc is 0 until it is set.
 */
package com.tormetra.databylaw.dto.v1;

import java.util.List;

/**
 * The cashbooks of a cashdesk the server holds closings of, complete since sinceUtc (ms).
 */
public class CashbookIdsResponse {

    private boolean success;
    private List<Long> cashbookIds;
    private long sinceUtc;

    public boolean isSuccess() {
        return success;
    }

    public List<Long> getCashbookIds() {
        return cashbookIds;
    }

    public long getSinceUtc() {
        return sinceUtc;
    }
}
