package com.tormetra.base.poji.tse;

/**
 * A TSE's answer to a signed transaction step.
 */
public interface ITransactionResponse {
}
