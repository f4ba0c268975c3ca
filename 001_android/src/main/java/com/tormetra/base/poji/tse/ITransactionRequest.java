package com.tormetra.base.poji.tse;

/**
 * What a TSE is asked to sign for a transaction.
 */
public interface ITransactionRequest {
}
