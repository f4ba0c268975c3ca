/*
 * Has no fields or methods; its injectable constructor only lets it be passed to
 * ProductorderRepository.
 */
package com.tormetra.android.pos.repository;

import javax.inject.Inject;

/**
 * The Austrian fiskaly signing data; the till only hands it on.
 */
public class FiskalyATRepository {

    @Inject
    public FiskalyATRepository() {
    }
}
