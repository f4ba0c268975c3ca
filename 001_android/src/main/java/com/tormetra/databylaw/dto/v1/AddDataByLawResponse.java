package com.tormetra.databylaw.dto.v1;

/**
 * The server's answer to cashpoint closings sent.
 */
public class AddDataByLawResponse extends AddResponse {
}
