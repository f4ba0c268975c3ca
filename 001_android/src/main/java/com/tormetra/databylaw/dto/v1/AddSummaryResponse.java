package com.tormetra.databylaw.dto.v1;

/**
 * The server's answer to summaries sent.
 */
public class AddSummaryResponse extends AddResponse {
}
