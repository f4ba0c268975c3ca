/*
 * Wraps a string supplier and calls it on every getToken, so no token is cached.
 */
package com.tormetra.android.pos.print;

import java.util.function.Supplier;

public class TokenWrapper {
	private final Supplier<String> tokenSupplier;

	public TokenWrapper(Supplier<String> tokenSupplier) {
		this.tokenSupplier = tokenSupplier;
	}

	public String getToken() {
		return tokenSupplier.get();
	}
}
