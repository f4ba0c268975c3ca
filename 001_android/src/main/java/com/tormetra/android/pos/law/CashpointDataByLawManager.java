/*
 * Builds and tracks the till's DSFinV-K cashpoint closings in its SQLite database. build turns a
 * closed cashbook, and the orders of its cashdesk that began between its start and end time, into
 * JSON tables and totals. store then writes that closing unsynced, with a DfkaSummary copied field
 * by field under the same id. The other methods filter, count and load these rows, mark them
 * synced once the server takes them, and mark them unsynced again when checkForResync learns the
 * server lacks them. One instance is kept for each WiSQLiteOpenHelper, and a different helper
 * replaces it.
 */
package com.tormetra.android.pos.law;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tormetra.android.pos.dao.CashbookDao;
import com.tormetra.android.pos.dao.PrincipalDao;
import com.tormetra.android.pos.fiscalisation.de.error.TseTransactionError;
import com.tormetra.android.pos.law.dfka.DfkaRow;
import com.tormetra.android.pos.law.dfka.DfkaSummary;
import com.tormetra.android.pos.law.dfka.DfkaTaxonomieV2Data;
import com.tormetra.android.pos.law.dfka.pojo.UnrecoveredCashpointClosing;
import com.tormetra.android.pos.law.wicash.WicashCashpointClosingDataRepository;
import com.tormetra.android.pos.util.WicashDatetimeUtils;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Address;
import com.tormetra.base.pojo.Cashbook;
import com.tormetra.base.pojo.Country;
import com.tormetra.base.pojo.Customer;
import com.tormetra.base.pojo.Paymenttype;
import com.tormetra.base.pojo.Paymenttypebylaw;
import com.tormetra.base.pojo.Principal;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.ProductorderPaymenttype;
import com.tormetra.base.pojo.Productorderitem;
import com.tormetra.base.pojo.Vattype;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the till's DSFinV-K data: builds the cashpoint closing of a closed cashbook from its
 * orders (a DfkaTaxonomieV2Data with the DSFinV-K tables as JSON, and its DfkaSummary under the
 * same id), and tracks which closings, summaries and TSE transaction errors the data-by-law
 * server has.
 */
public class CashpointDataByLawManager {

    /** Layout of the closings built now. Up to version 2 training receipts counted in the totals. */
    public static final int CURRENT_VERSION = 3;

    /**
     * Holds the instance built for the helper of the last getInstance call that needed a new one.
     */
    private static CashpointDataByLawManager instance;

    private final WiSQLiteOpenHelper sqlHelper;

    private CashpointDataByLawManager(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * Synchronized, so two threads cannot both see null and build separate instances. The helper
     * is compared by identity, so a different helper object always gets a new instance.
     */
    public static synchronized CashpointDataByLawManager getInstance(WiSQLiteOpenHelper sqlHelper) {
        if (instance == null || instance.sqlHelper != sqlHelper) {
            instance = new CashpointDataByLawManager(sqlHelper);
        }
        return instance;
    }

    /** Gives cashbooks opened without the principal's company data (name, tax numbers) that data. */
    public void updateMetaData() {
        PrincipalDao principalDao = new PrincipalDao(sqlHelper);
        CashbookDao cashbookDao = new CashbookDao(sqlHelper);
        // Only cashbooks whose principalname is still null are visited, lowest id first. Once
        // filled they no longer match, so a second run leaves them alone.
        for (Cashbook cashbook : sqlHelper.select(Cashbook.class, "principalname IS NULL", "id ASC")) {
            Principal principal = principalDao.getObjectById(cashbook.getPrincipal_id());
            // A missing principal, or one without a customer, leaves the cashbook unchanged, so
            // the next call tries it again.
            if (principal != null && principal.getCustomer() != null) {
                cashbook.setTaxnumber(principal.getCustomer().getTaxnumber());
                cashbook.setTaxregistration(principal.getCustomer().getTaxregistration());
                cashbook.setPrincipalname(principal.getCustomer().getName());
                cashbookDao.save(cashbook, true, true);
            }
        }
    }

    /** Keeps only the latest closing of each cashbook, and the summaries of those kept. */
    public void deleteDuplicatedTaxonomieData() {
        // The order matters. Closings are pruned first, and the summary delete then keys on the
        // ids that are left, because a summary shares its closing's id.
        String closings = sqlHelper.ensureTable(DfkaTaxonomieV2Data.class);
        // For each cashbook_id the highest id survives: if cashbook 2 has closings 4 and 9, only 9
        // is kept.
        sqlHelper.delete(DfkaTaxonomieV2Data.class, "id NOT IN (SELECT MAX(id) FROM " + closings + " GROUP BY cashbook_id)");
        // Removes the summaries of the closings just deleted, and any summary that has no closing
        // under its id.
        sqlHelper.delete(DfkaSummary.class, "id NOT IN (SELECT id FROM " + closings + ")");
    }

    /** Closed cashbooks with orders of their cashdesk in their time but no closing yet. */
    public List<Cashbook> getClosedCashbooksWithOrphanedTransactions() {
        String cashbooks = sqlHelper.ensureTable(Cashbook.class);
        // A cashbook matches when it has an endtime, no closing refers to it, and at least one
        // order of its cashdesk began between its starttime and endtime (BETWEEN includes both
        // ends). The cashbook table name qualifies the outer columns inside the correlated
        // subquery.
        return sqlHelper.select(Cashbook.class, "endtime IS NOT NULL AND id NOT IN (SELECT cashbook_id FROM "
                + sqlHelper.ensureTable(DfkaTaxonomieV2Data.class) + ") AND EXISTS (SELECT 1 FROM "
                + sqlHelper.ensureTable(Productorder.class) + " o WHERE o.cashdesk_id = " + cashbooks + ".cashdesk_id AND o.orderbegin BETWEEN "
                + cashbooks + ".starttime AND " + cashbooks + ".endtime)", "starttime ASC");
    }

    /** Builds and stores the closing of the repository's cashbook. */
    public void save(WicashCashpointClosingDataRepository repository) {
        // Builds into a fresh closing object; recover instead rebuilds an existing one.
        store(build(new DfkaTaxonomieV2Data(), repository));
    }

    /** Practise-mode closings built in an older layout, each with its cashbook. */
    public List<UnrecoveredCashpointClosing<CashpointClosingDataByLaw>> getUnrecoveredPractisemodeCashpointClosings() {
        List<UnrecoveredCashpointClosing<CashpointClosingDataByLaw>> unrecovered = new ArrayList<>();
        // Version is compared with CURRENT_VERSION, so raising that constant makes every older
        // practise-mode closing due again, while closings already at the current version are
        // skipped.
        for (DfkaTaxonomieV2Data closing : sqlHelper.select(DfkaTaxonomieV2Data.class, "practisemode = 1 AND version < ?",
                "id ASC", String.valueOf(CURRENT_VERSION))) {
            // A closing whose cashbook no longer exists is left out, because rebuilding it needs
            // the cashbook.
            Cashbook cashbook = sqlHelper.select(Cashbook.class, closing.getCashbook_id());
            if (cashbook != null) {
                unrecovered.add(new UnrecoveredCashpointClosing<>(closing, cashbook));
            }
        }
        return unrecovered;
    }

    /** Builds the closing again in the current layout from the repository's cashbook, to be sent again. */
    public void recover(CashpointClosingDataByLaw closing, WicashCashpointClosingDataRepository repository) {
        // The cast needs a DfkaTaxonomieV2Data, the type that
        // getUnrecoveredPractisemodeCashpointClosings hands out. build never sets the id, so the
        // rebuilt closing and its summary are written under their old id.
        store(build((DfkaTaxonomieV2Data) closing, repository));
    }

    public List<TseTransactionError> getUnsyncedTseTransactionErrors() {
        // These are the errors still waiting for upload, oldest id first.
        return sqlHelper.select(TseTransactionError.class, "synced = 0", "id ASC");
    }

    public void markTseTransactionErrorsAsSyncedOrUnsynced(boolean synced, List<TseTransactionError> errors) {
        // Works because TseTransactionError rows are DfkaRows. Each row object gets the flag and
        // is written back.
        markAsSyncedOrUnsynced(synced, errors);
    }

    public void markTseTransactionErrorsAsSyncedOrUnsyncedByIds(boolean synced, List<Long> ids) {
        // Touches only the error table, unlike markAsSyncedOrUnsyncedByIds, which updates closings
        // and summaries.
        markByIds(TseTransactionError.class, synced, ids);
    }

    /** The server holds the closings of the cashbooks ids since utcLastSync: others sent since then are sent again. */
    public void checkForResync(List<Long> ids, long utcLastSync) {
        List<Long> resync = new ArrayList<>();
        // Only summaries already marked synced and created at or after utcLastSync are checked;
        // older ones are left as they are.
        for (DfkaSummary summary : sqlHelper.select(DfkaSummary.class, "synced = 1 AND created >= ?", "id ASC",
                String.valueOf(utcLastSync))) {
            // ids holds cashbook ids, so the summary's cashbook_id is tested, but its own row id
            // is collected. With ids [5], a synced summary of cashbook 7 is reset.
            if (!ids.contains(summary.getCashbook_id())) {
                resync.add(summary.getId());
            }
        }
        // Resets the summary and the closing that shares its id, so the next upload sends both
        // again.
        markAsSyncedOrUnsyncedByIds(false, resync);
    }

    public long getSummaryCount(Boolean valid, Long from, Long to, Boolean synced) {
        // Any null filter is left out, so passing null for all four counts every summary.
        return count(DfkaSummary.class, valid, from, to, synced);
    }

    public List<DfkaSummary> loadSummaries(Boolean valid, Long from, Long to, Boolean synced, Integer limit) {
        return load(DfkaSummary.class, valid, from, to, synced, limit);
    }

    public long getCashpointClosingCount(Boolean valid, Long from, Long to, Boolean synced) {
        return count(DfkaTaxonomieV2Data.class, valid, from, to, synced);
    }

    /** The receipts, abortions and training receipts of the closings. */
    public long getTransactionCount(Boolean valid, Long from, Long to) {
        long count = 0;
        // Adds up the stored counts instead of counting rows, with no synced filter and no limit,
        // so every closing in the valid and time range adds all of its orders.
        for (DfkaSummary summary : load(DfkaSummary.class, valid, from, to, null, null)) {
            count += summary.getTransactioncount();
        }
        return count;
    }

    public List<DfkaTaxonomieV2Data> loadCashpointClosings(Boolean onlyValid, Long from, Long to, Boolean synced, Integer limit) {
        // onlyValid is the valid filter as it stands: true selects valid closings, false selects
        // invalid ones only, and null selects both.
        return load(DfkaTaxonomieV2Data.class, onlyValid, from, to, synced, limit);
    }

    /** Rows are closings, summaries or TSE transaction errors, each written to its own table. */
    public void markAsSyncedOrUnsynced(boolean synced, List<? extends DfkaRow> rows) {
        for (DfkaRow row : rows) {
            // The objects passed in change in place too, so callers holding them see the new flag.
            row.setSynced(synced);
            sqlHelper.update(row);
        }
    }

    /** A closing and its summary share their id, so both are marked. */
    public void markAsSyncedOrUnsyncedByIds(boolean synced, List<Long> ids) {
        markByIds(DfkaTaxonomieV2Data.class, synced, ids);
        markByIds(DfkaSummary.class, synced, ids);
    }

    private void markByIds(Class<?> type, boolean synced, List<Long> ids) {
        String table = sqlHelper.ensureTable(type);
        for (Long id : ids) {
            // One UPDATE per id. The flag is stored as 1 or 0, matching the synced = 1 and synced
            // = 0 queries, and an id without a row changes nothing.
            sqlHelper.getWritableDatabase().execSQL("UPDATE " + table + " SET synced = ? WHERE id = ?", new Object[]{synced ? 1 : 0, id});
        }
    }

    private long count(Class<?> type, Boolean valid, Long from, Long to, Boolean synced) {
        List<String> args = new ArrayList<>();
        // where fills args in the order of its placeholders, so it has to run before args is
        // turned into the array.
        return sqlHelper.count(type, where(args, valid, from, to, synced), args.toArray(new String[0]));
    }

    private <T> List<T> load(Class<T> type, Boolean valid, Long from, Long to, Boolean synced, Integer limit) {
        List<String> args = new ArrayList<>();
        String where = where(args, valid, from, to, synced);
        String[] values = args.toArray(new String[0]);
        // A null limit loads every match. Both paths order by id, so a limited load takes the
        // lowest ids first.
        return limit == null ? sqlHelper.select(type, where, "id ASC", values) : sqlHelper.select(type, where, "id ASC", limit, values);
    }

    /** Null filters are left out; from and to bound the cashbook's start. */
    private static String where(List<String> args, Boolean valid, Long from, Long to, Boolean synced) {
        // Starting from an always-true term lets every filter begin with AND, and a call with all
        // filters null yields no restriction.
        StringBuilder where = new StringBuilder("1 = 1");
        // The order of this array fixes the order of the arguments: valid, from, to, synced.
        Object[][] filters = {{"valid = ?", valid}, {"starttime >= ?", from}, {"starttime <= ?", to}, {"synced = ?", synced}};
        for (Object[] filter : filters) {
            if (filter[1] != null) {
                where.append(" AND ").append(filter[0]);
                // Booleans become "1" or "0", and numbers become their decimal text. For example,
                // valid = true and from = 1000 give "1 = 1 AND valid = ? AND starttime >= ?" with
                // the arguments ["1", "1000"].
                args.add(filter[1] instanceof Boolean ? ((Boolean) filter[1] ? "1" : "0") : String.valueOf(filter[1]));
            }
        }
        return where.toString();
    }

    /** Writes the closing unsynced, and its summary under its id. */
    private void store(DfkaTaxonomieV2Data closing) {
        // Set before writing, so every newly built or rebuilt closing is queued for upload.
        closing.setSynced(false);
        sqlHelper.update(closing);
        DfkaSummary summary = new DfkaSummary();
        try {
            // Reads each DfkaSummary column straight from the closing. This works because
            // DfkaTaxonomieV2Data extends DfkaSummary, so the summary gets the same id, totals and
            // flags, without the version and blob.
            for (Field field : WiSQLiteOpenHelper.columns(DfkaSummary.class)) {
                field.set(summary, field.get(closing));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        sqlHelper.update(summary);
    }

    /**
     * Fills the closing with the DSFinV-K tables of the cashbook and its orders. Training
     * receipts (practise mode) and aborted receipts are listed but not counted in the totals.
     */
    private DfkaTaxonomieV2Data build(DfkaTaxonomieV2Data closing, WicashCashpointClosingDataRepository repository) {
        Cashbook cashbook = repository.getCashbook();
        // This key is copied into every row: the cashdesk serial number, the end time as offset
        // date-time text, and the Z number. Any of them may be null, and a null serial number
        // makes the closing invalid below.
        String[] z = {repository.getCashdeskSerialnumber(), time(cashbook.getEndtime()), cashbook.getZbonnumber() != null ? String.valueOf(cashbook.getZbonnumber()) : null};
        JsonObject tables = new JsonObject();
        // TreeMaps keep the output sorted by VAT key and payment type id, so the rows come out in
        // a fixed order.
        Map<Integer, double[]> perUstid = new TreeMap<>();
        Map<Long, Double> perPaymenttype = new TreeMap<>();
        // Uses the same cashdesk and inclusive time window as
        // getClosedCashbooksWithOrphanedTransactions, ordered by receipt number.
        List<Productorder> orders = sqlHelper.select(Productorder.class, "cashdesk_id = ? AND orderbegin BETWEEN ? AND ?",
                "receiptnumber ASC", String.valueOf(cashbook.getCashdesk_id()), String.valueOf(cashbook.getStarttime()),
                String.valueOf(cashbook.getEndtime()));
        for (Productorder order : orders) {
            // Practise mode takes precedence over abortion, so every order of a practise-mode
            // cashbook is a training receipt, even an aborted one.
            String type = cashbook.isPractisemode() ? "AVTraining" : order.isReceiptAbortion() ? "AVBelegabbruch" : "Beleg";
            boolean counted = type.equals("Beleg");
            row(tables, "transactions", z, "BON_ID", order.getId(), "BON_NR", order.getReceiptnumber(), "BON_TYP", type,
                    "BON_START", time(order.getOrderbegin()), "BON_ENDE", time(order.getDeliverydate()), "UMS_BRUTTO", amount(order.getTotal()));
            String orderId = String.valueOf(order.getId());
            for (Productorderitem item : sqlHelper.select(Productorderitem.class, "productorder_id = ?", "id ASC", orderId)) {
                row(tables, "lines", z, "BON_ID", order.getId(), "ARTIKELTEXT", item.getReceipttext(), "MENGE", item.getQuantity(),
                        "UST_SCHLUESSEL", item.getUstid(), "POS_BRUTTO", amount(item.getTotal()));
                if (counted) {
                    // Items without a VAT key are summed under key 0. sums[0] collects the gross
                    // amount and sums[1] the VAT: items of 11.90 with 1.90 VAT and 5.00 with 0.80
                    // VAT under key 1 give [16.90, 2.70].
                    double[] sums = perUstid.computeIfAbsent(item.getUstid() != null ? item.getUstid() : 0, k -> new double[2]);
                    sums[0] += value(item.getTotal());
                    sums[1] += value(item.getVatamount());
                }
            }
            for (ProductorderPaymenttype payment : sqlHelper.select(ProductorderPaymenttype.class, "productorder_id = ?", "id ASC", orderId)) {
                if (counted) {
                    // Payments of one type add up across all counted orders: cash payments of
                    // 10.00 and 5.50 give 15.50.
                    perPaymenttype.merge(payment.getPaymenttype_id(), value(payment.getTotal()), Double::sum);
                }
            }
        }
        for (Map.Entry<Integer, double[]> sums : perUstid.entrySet()) {
            double[] s = sums.getValue();
            // Net is gross minus VAT, taken from the sums above: [16.90, 2.70] gives a Z_UMS_NETTO
            // of 14.20.
            row(tables, "businesscases", z, "GV_TYP", "Umsatz", "UST_SCHLUESSEL", sums.getKey(), "Z_UMS_BRUTTO", amount(s[0]),
                    "Z_UMS_NETTO", amount(s[0] - s[1]), "Z_UST", amount(s[1]));
        }
        double total = 0, cash = 0;
        for (Map.Entry<Long, Double> sum : perPaymenttype.entrySet()) {
            Paymenttype paymenttype = repository.getPaymenttypeById(sum.getKey());
            Paymenttypebylaw byLaw = repository.getPaymenttypebylawForBooth(sum.getKey());
            boolean isCash = paymenttype != null && paymenttype.isCash();
            // The legal payment description wins. Without it, the type's cash flag picks Bar or
            // Unbar, and a payment type that is not found counts as Unbar.
            row(tables, "payment", z, "ZAHLART_TYP", byLaw != null ? byLaw.getDescription() : isCash ? "Bar" : "Unbar",
                    "ZAHLART_NAME", paymenttype != null ? paymenttype.getDescription() : null, "Z_ZAHLART_BETRAG", amount(sum.getValue()));
            total += sum.getValue();
            // total covers every counted payment and cash only the cash types. Both go into the
            // closing row, and total is also kept as the stored total.
            cash += isCash ? sum.getValue() : 0;
        }
        Country country = repository.getBoothCountry();
        // Without a booth country, the VAT types are asked for country id 0.
        for (Vattype vattype : repository.getVattypes(country != null ? country.getId() : 0)) {
            row(tables, "vat", z, "UST_SCHLUESSEL", vattype.getUstid(), "UST_SATZ", vattype.getUstvalue(), "UST_BESCHR", vattype.getDescription());
        }
        Customer company = repository.getPrincipalCustomer();
        // Without a billing address a new Address is used, so the reads below need no null checks,
        // and whatever it leaves unset fails the validity check.
        Address address = company != null && company.getBillingaddress() != null ? company.getBillingaddress() : new Address();
        String[] companyData = {cashbook.getPrincipalname(), address.getStreet(), address.getPostalcode(), address.getCity()};
        // The booking day is the date part of the cashbook's start, in the offset that
        // WicashDatetimeUtils gives it.
        row(tables, "cashpointclosing", z, "Z_BUCHUNGSTAG", WicashDatetimeUtils.toOffsetDateTime(cashbook.getStarttime()).toLocalDate().toString(),
                "Z_START_ID", cashbook.getStartreceiptnumber(), "Z_ENDE_ID", cashbook.getEndreceiptnumber(),
                "NAME", companyData[0], "STRASSE", companyData[1], "PLZ", companyData[2], "ORT", companyData[3],
                "STNR", cashbook.getTaxregistration(), "USTID", cashbook.getTaxnumber(), "Z_SE_ZAHLUNGEN", amount(total), "Z_SE_BARZAHLUNGEN", amount(cash));

        // A valid closing needs a serial number, at least one of the two tax numbers, and a
        // non-empty name, street, postal code and city. The JSON is stored either way.
        boolean valid = z[0] != null && (cashbook.getTaxregistration() != null || cashbook.getTaxnumber() != null);
        for (String field : companyData) {
            valid &= field != null && !field.isEmpty();
        }
        closing.setCashbook_id(cashbook.getId());
        closing.setStarttime(cashbook.getStarttime());
        closing.setEndtime(cashbook.getEndtime());
        closing.setPractisemode(cashbook.isPractisemode());
        closing.setValid(valid);
        closing.setCreated(WicashDatetimeUtils.currentTimeMillisUTC());
        // Counts every order, training and aborted ones included, while total counts only the
        // payments of normal receipts.
        closing.setTransactioncount(orders.size());
        closing.setTotal(total);
        closing.setVersion(CURRENT_VERSION);
        // Stored as UTF-8 bytes; DataByLawHelper decodes them with the same charset.
        closing.setBlobdata(tables.toString().getBytes(StandardCharsets.UTF_8));
        return closing;
    }

    /** Adds a row keyed by the closing (Z_KASSE_ID, Z_ERSTELLUNG, Z_NR) with the name/value pairs to the table. */
    private static void row(JsonObject tables, String table, String[] z, Object... pairs) {
        JsonObject row = new JsonObject();
        row.addProperty("Z_KASSE_ID", z[0]);
        row.addProperty("Z_ERSTELLUNG", z[1]);
        row.addProperty("Z_NR", z[2]);
        // pairs alternates name and value. Number values stay JSON numbers, and every other value
        // is cast to String, so only strings and null fit there.
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Number) {
                row.addProperty((String) pairs[i], (Number) pairs[i + 1]);
            } else {
                row.addProperty((String) pairs[i], (String) pairs[i + 1]);
            }
        }
        // A table is created with its first row, so a table with no rows never appears in the
        // JSON.
        if (!tables.has(table)) {
            tables.add(table, new JsonArray());
        }
        tables.getAsJsonArray(table).add(row);
    }

    private static String time(Long timeMs) {
        // A null time gives null, which row writes as a JSON null.
        return timeMs != null ? WicashDatetimeUtils.toOffsetDateTime(timeMs).toString() : null;
    }

    private static double value(Double value) {
        // A null amount counts as zero, both in the sums and in the printed amounts.
        return value != null ? value : 0;
    }

    private static String amount(Double value) {
        // Locale.ROOT keeps a decimal point whatever the device locale is: 1234.5 gives "1234.50",
        // and null gives "0.00".
        return String.format(Locale.ROOT, "%.2f", value(value));
    }
}
