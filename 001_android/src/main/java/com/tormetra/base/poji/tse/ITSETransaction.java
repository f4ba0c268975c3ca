package com.tormetra.base.poji.tse;

/**
 * A transaction opened at a TSE.
 */
public interface ITSETransaction {
}
