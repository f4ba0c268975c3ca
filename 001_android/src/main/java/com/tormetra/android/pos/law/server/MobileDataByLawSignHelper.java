/*
 * One call to sign turns a dto into a signed record. It checks that both device keys exist, stamps
 * key, time and hash version onto the dto, then signs its signText. A failure after the key check
 * leaves those stamps set without a new signature.
 */
package com.tormetra.android.pos.law.server;

import com.tormetra.android.pos.util.WicashDatetimeUtils;
import com.tormetra.android.security.AndroidEnctyptionHelper;
import com.tormetra.databylaw.dto.v1.SignedDto;
import com.tormetra.sign.exception.SignatureException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

/**
 * Signs data-by-law records with the device's RSA key (SHA256withRSA over the record's signText,
 * signature and X.509 public key in Base64).
 */
public class MobileDataByLawSignHelper {

    public void sign(PublicKey publicKey, AndroidEnctyptionHelper encryptionHelper, SignedDto dto) throws SignatureException {
        try {
            PrivateKey privateKey = encryptionHelper.getPrivateKey();
            if (publicKey == null || privateKey == null) {
                throw new GeneralSecurityException("Kein Geräteschlüssel vorhanden");
            }
            // These three fields are set before signText is read, so any of them that signText
            // includes are covered by the signature.
            dto.setPublickey(Base64.getEncoder().encodeToString(publicKey.getEncoded()));
            dto.setSignatureCreated(WicashDatetimeUtils.currentTimeMillisUTC());
            dto.setSignatureHashversion(dto.getCurrentHashversion());
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            signature.update(dto.signText().getBytes(StandardCharsets.UTF_8));
            dto.setSignature(Base64.getEncoder().encodeToString(signature.sign()));
        } catch (GeneralSecurityException e) {
            // Missing keys, an unknown algorithm and an unusable key all leave as
            // SignatureException, with the original kept as cause.
            throw new SignatureException(e.getMessage(), e);
        }
    }
}
