/*
 * Copies each stored summary's id, cashbook, times, total, count and practise flag into a
 * SummaryDto, one for each summary and in list order.
 */
package com.tormetra.android.pos.law;

import android.content.Context;

import com.tormetra.android.pos.law.dfka.DfkaSummary;
import com.tormetra.databylaw.dto.v1.SummaryDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the stored closing summaries into records for the data-by-law server.
 */
public class SummaryDataHelper {

    public List<SummaryDto> toSummaryDtoList(List<DfkaSummary> summaries, Context context) {
        List<SummaryDto> dtos = new ArrayList<>();
        for (DfkaSummary summary : summaries) {
            SummaryDto dto = new SummaryDto();
            // The summary's id is the one its closing also carries, so the summary record and the
            // closing record sent by DataByLawHelper have the same client object id.
            dto.setClientObjectId(summary.getId());
            dto.setCashbookId(summary.getCashbook_id());
            dto.setStarttime(summary.getStarttime());
            dto.setEndtime(summary.getEndtime());
            dto.setTotal(summary.getTotal());
            dto.setTransactioncount(summary.getTransactioncount());
            dto.setPractisemode(summary.isPractisemode());
            dtos.add(dto);
        }
        return dtos;
    }
}
