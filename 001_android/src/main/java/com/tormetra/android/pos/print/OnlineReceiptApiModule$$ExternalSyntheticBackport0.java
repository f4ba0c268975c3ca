/*
 * Declares an empty public final class with no fields or methods.
 */
package com.tormetra.android.pos.print;

public final class OnlineReceiptApiModule$$ExternalSyntheticBackport0 {}
