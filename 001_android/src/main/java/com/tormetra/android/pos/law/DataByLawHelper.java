/*
 * Turns stored closings into what leaves the device, stamped with one layout version.
 * toDataByLawDto wraps a closing's JSON and flags in a record for the server, and sign signs that
 * record with the device's public key. exportDsfinvk merges the tables of many closings into one
 * CSV file per table. Subclasses only fix the version number.
 */
package com.tormetra.android.pos.law;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tormetra.android.pos.law.dfka.DfkaTaxonomieV2Data;
import com.tormetra.android.pos.law.server.MobileDataByLawSignHelper;
import com.tormetra.android.pos.repository.CashbookRepository;
import com.tormetra.android.security.AndroidEnctyptionHelper;
import com.tormetra.base.pojo.Cashbook;
import com.tormetra.databylaw.dto.v1.DataByLawDto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;

/**
 * Turns the stored cashpoint closings of one layout version into what leaves the device: signed
 * records for the data-by-law server, and the DSFinV-K CSV files.
 */
public abstract class DataByLawHelper {

    /**
     * Put into every record and into the export folder name; it is not read from the closings
     * themselves.
     */
    private final int version;
    private final MobileDataByLawSignHelper signHelper = new MobileDataByLawSignHelper();
    private final AndroidEnctyptionHelper encryptionHelper = new AndroidEnctyptionHelper();

    protected DataByLawHelper(int version) {
        this.version = version;
    }

    public DataByLawDto toDataByLawDto(Context context, DfkaTaxonomieV2Data data, CashbookRepository cashbookRepository) {
        DataByLawDto dto = new DataByLawDto();
        dto.setClientObjectId(data.getId());
        dto.setCashbookId(data.getCashbook_id());
        // The cashdesk id stays unset when the cashbook is no longer found.
        Cashbook cashbook = cashbookRepository.getCashbookById(data.getCashbook_id());
        if (cashbook != null) {
            dto.setCashdeskId(cashbook.getCashdesk_id());
        }
        dto.setVersion(version);
        dto.setValid(data.isValid());
        dto.setPractisemode(data.isPractisemode());
        // Decodes the blob as UTF-8, the charset CashpointDataByLawManager used to write it.
        dto.setData(new String(data.getBlobdata(), StandardCharsets.UTF_8));
        return dto;
    }

    public void sign(DataByLawDto dto) throws IOException {
        try {
            signHelper.sign(AndroidEnctyptionHelper.getPublicKey(), encryptionHelper, dto);
        } catch (Exception e) {
            throw new IOException("DSFinV-K-Daten nicht signiert: " + e.getMessage(), e);
        }
    }

    /**
     * Writes the closings' tables as DSFinV-K CSV files (";" separated, with a header line) into
     * a new folder "DSFinV-K_V{version}_{ms}" in dir.
     */
    public void exportDsfinvk(File dir, List<DfkaTaxonomieV2Data> closings) throws IOException {
        // There is one buffer per table across all closings, so each table becomes one file
        // holding the rows of every closing in list order. Tables keep the order in which they
        // were first seen.
        Map<String, StringBuilder> files = new LinkedHashMap<>();
        for (DfkaTaxonomieV2Data closing : closings) {
            String json = new String(closing.getBlobdata(), StandardCharsets.UTF_8);
            for (Map.Entry<String, JsonElement> table : JsonParser.parseString(json).getAsJsonObject().entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    StringBuilder csv = files.get(table.getKey());
                    if (csv == null) {
                        // The first row seen of a table fixes its header from that row's keys.
                        // Later rows append their values in their own key order, so all rows of a
                        // table have to share that key order, as row in the manager ensures.
                        csv = new StringBuilder(String.join(";", row.getAsJsonObject().keySet())).append("\r\n");
                        files.put(table.getKey(), csv);
                    }
                    String separator = "";
                    for (JsonElement value : row.getAsJsonObject().asMap().values()) {
                        csv.append(separator).append(csvValue(value));
                        separator = ";";
                    }
                    csv.append("\r\n");
                }
            }
        }
        // The millisecond time stamp gives each export a new folder. If mkdirs returns false, the
        // export stops before any file is written.
        File exportDir = new File(dir, "DSFinV-K_V" + version + "_" + System.currentTimeMillis());
        if (!exportDir.mkdirs()) {
            throw new IOException("Verzeichnis nicht angelegt: " + exportDir);
        }
        for (Map.Entry<String, StringBuilder> file : files.entrySet()) {
            // try-with-resources closes each file even when writing fails.
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(exportDir, file.getKey() + ".csv")), StandardCharsets.UTF_8)) {
                writer.write(file.getValue().toString());
            }
        }
    }

    private static String csvValue(JsonElement value) {
        if (value.isJsonNull()) {
            // A JSON null becomes an empty field.
            return "";
        }
        String text = value.getAsString();
        // Strings are quoted with inner quotes doubled, and numbers stay bare. The amount text
        // "12.50" is written quoted, a quantity 2 is written as 2, and a"b becomes "a""b".
        return value.getAsJsonPrimitive().isString() ? "\"" + text.replace("\"", "\"\"") + "\"" : text;
    }
}
