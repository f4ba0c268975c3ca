/*
 * Converts stored TSE transaction error records into DTOs and signs each one before returning them
 * as a list in input order. The conversion copies fields one to one and turns the correction time
 * into an offset date-time. Signing then fills the signature fields. If signing fails, the DTO
 * still goes into the list, carrying error markers in place of a real signature, so one bad
 * signature does not fail the batch.
 */
package com.tormetra.android.pos.fiscalisation.de.error;

import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.law.server.MobileDataByLawSignHelper;
import com.tormetra.android.pos.util.WicashDatetimeUtils;
import com.tormetra.android.security.AndroidEnctyptionHelper;
import com.tormetra.databylaw.dto.v1.TsetransactionerrorDto;
import com.tormetra.sign.exception.SignatureException;

import java.util.ArrayList;
import java.util.List;

public class TseTransactionErrorHelper {

    private MobileDataByLawSignHelper signHelper = new MobileDataByLawSignHelper();
    private AndroidEnctyptionHelper encryptionHelper = new AndroidEnctyptionHelper();

    public List<TsetransactionerrorDto> toDtoList(List<TseTransactionError> tseTransactionErrors) throws SignatureException {
        List<TsetransactionerrorDto> dtos = new ArrayList<>();
        // Each DTO is signed right after it is built. Because sign catches every Exception itself,
        // a failing signature does not break this loop.
        for(TseTransactionError error : tseTransactionErrors) {
            TsetransactionerrorDto dto = toDto(error);
            sign(dto);
            dtos.add(dto);
        }
        return dtos;
    }

    private TsetransactionerrorDto toDto(TseTransactionError error) {
        TsetransactionerrorDto dto = new TsetransactionerrorDto();
        dto.setClientObjectId(error.getId());
        dto.setTransactionnumber(error.getTransactionnumber());
        dto.setSerialnumber(error.getSerialnumber());
        dto.setErrornumber(error.getErrornumber());
        dto.setErrordescription(error.getErrordescription());
        dto.setCorrection_cashdesk_id(error.getCorrection_cashdesk_id());
        dto.setCorrectedat(WicashDatetimeUtils.toOffsetDateTime(error.getCorrectedat()));
        return dto;
    }

    public void sign(TsetransactionerrorDto dto) {
        try {
            signHelper.sign(AndroidEnctyptionHelper.getPublicKey(), encryptionHelper, dto);
            // The sign call can return without throwing yet leave the signature null. In that case
            // a marker text is stored, so a DTO never leaves here with a null signature.
            if(dto.getSignature() == null) {
                dto.setSignature("SIGN_ERROR: empty signature");
            }
        } catch (Exception e) {
            WiLog.e(TseTransactionErrorHelper.class.getSimpleName(), "sign", e, false);
            if(dto.getPublickey() == null) {
                dto.setPublickey("SIGN_ERROR");
            }
            if(dto.getSignatureCreated() == 0) {
                dto.setSignatureCreated(WicashDatetimeUtils.currentTimeMillisUTC());
            }
            if(dto.getSignatureHashversion() == 0) {
                dto.setSignatureHashversion(dto.getCurrentHashversion());
            }
            dto.setSignature("SIGN_ERROR: " + e.getMessage());
        }
    }
}
