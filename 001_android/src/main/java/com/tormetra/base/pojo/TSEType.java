/*
 * Lists the TSE kinds. getName returns name(), so renaming a constant changes the string Tseusing
 * stores.
 */
package com.tormetra.base.pojo;

/**
 * The kinds of TSE (technical security unit) a cashdesk can sign with. The name is what a
 * Tseusing stores as its type.
 */
public enum TSEType {
    CLOUD,
    SD_CARD;

    public String getName() {
        return name();
    }
}
