package com.tormetra.databylaw.dto.v1;

/**
 * The server's answer to TSE transaction errors sent.
 */
public class TsetransactionerrorAddResponse extends AddResponse {
}
