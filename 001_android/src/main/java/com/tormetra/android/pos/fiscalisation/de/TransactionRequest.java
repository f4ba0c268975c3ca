/*
 * Holds what one TSE step signs, in final fields set once in the constructor.
 * TSE.createEndTransactionRequest builds one, and FiskalyTransactionRequest wraps it and forwards
 * its process data, type and operation.
 */
package com.tormetra.android.pos.fiscalisation.de;

import com.tormetra.base.poji.tse.ITransactionRequest;

/**
 * What a TSE signs for one transaction step: the receipt transaction number, the DSFinV-K process
 * data and type, and the business operation it stands for.
 */
public class TransactionRequest implements ITransactionRequest {

    private final String transactionNumber;

    private final byte[] processData;

    private final String processType;

    private final String operation;

    public TransactionRequest(String transactionNumber, byte[] processData, String processType, String operation) {
        this.transactionNumber = transactionNumber;
        // The array is kept as passed, and getProcessData returns that same array, so any later
        // change to it shows through the getter.
        this.processData = processData;
        this.processType = processType;
        this.operation = operation;
    }

    public String getTransactionNumber() {
        return transactionNumber;
    }

    public byte[] getProcessData() {
        return processData;
    }

    public String getProcessType() {
        return processType;
    }

    public String getOperation() {
        return operation;
    }
}
