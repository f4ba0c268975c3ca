/*
 * Assembles a ReceiptPrint for one stored Productorder by reading the order's location, layout,
 * booth, principal, cashdesk, cashbook, items, payments and packing units through the injected
 * DAOs. getReceiptPrint drives the whole build, while setCarrier, toReceiptitemPrint, toReceiptTax
 * and vatShortDescription each fill one part of the print. The helpers share no state but the DAOs
 * and one PosCalculator. Money arithmetic goes through BigDecimal values made by PosCalculator and
 * is turned back into double only when set on the print.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.android.pos.dao.CashbookDao;
import com.tormetra.android.pos.dao.CashdeskDao;
import com.tormetra.android.pos.dao.PackingunitDao;
import com.tormetra.android.pos.dao.PaymenttypeDao;
import com.tormetra.android.pos.dao.PrincipalDao;
import com.tormetra.android.pos.dao.ProductorderDao;
import com.tormetra.android.pos.dao.ReceiptLayoutDao;
import com.tormetra.android.print.pojo.PaymentPrint;
import com.tormetra.android.print.pojo.ReceiptPrint;
import com.tormetra.android.print.pojo.ReceiptSecurityData;
import com.tormetra.android.print.pojo.ReceiptTax;
import com.tormetra.android.print.pojo.ReceiptTaxItem;
import com.tormetra.android.print.pojo.ReceiptitemPrint;
import com.tormetra.base.pojo.Address;
import com.tormetra.base.pojo.Booth;
import com.tormetra.base.pojo.Cashbook;
import com.tormetra.base.pojo.Customer;
import com.tormetra.base.pojo.Location;
import com.tormetra.base.pojo.Packingunit;
import com.tormetra.base.pojo.Paymenttype;
import com.tormetra.base.pojo.Principal;
import com.tormetra.base.pojo.Productorder;
import com.tormetra.base.pojo.ProductorderPaymenttype;
import com.tormetra.base.pojo.Productorderitem;
import com.tormetra.base.pojo.Receiptlayout;
import com.tormetra.pos.calc.PosCalculator;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Builds the print of a stored order's receipt: the texts of its location's receipt layout, the
 * carrier (the customer of the booth's principal), the cashdesk number, whether its cashbook ran
 * in practice mode, the item lines, the payments and the VAT summary per VAT key.
 */
@Singleton
public class ReceiptPrintRepository {

    private final ProductorderDao productorderDao;
    private final ReceiptLayoutDao receiptLayoutDao;
    private final CashdeskDao cashdeskDao;
    private final CashbookDao cashbookDao;
    private final BoothDao boothDao;
    private final PrincipalDao principalDao;
    private final PackingunitDao packingunitDao;
    private final PaymenttypeDao paymenttypeDao;
    /**
     * One calculator serves all calls; here it is used only to turn doubles into BigDecimal before
     * adding or subtracting.
     */
    private final PosCalculator posCalculator = new PosCalculator();

    @Inject
    public ReceiptPrintRepository(ProductorderDao productorderDao, ReceiptLayoutDao receiptLayoutDao, CashdeskDao cashdeskDao,
                                  CashbookDao cashbookDao, BoothDao boothDao, PrincipalDao principalDao,
                                  PackingunitDao packingunitDao, PaymenttypeDao paymenttypeDao) {
        this.productorderDao = productorderDao;
        this.receiptLayoutDao = receiptLayoutDao;
        this.cashdeskDao = cashdeskDao;
        this.cashbookDao = cashbookDao;
        this.boothDao = boothDao;
        this.principalDao = principalDao;
        this.packingunitDao = packingunitDao;
        this.paymenttypeDao = paymenttypeDao;
    }

    /**
     * The receipt print of the order; null when the order's location has no receipt layout, as
     * there is no receipt to print or send without one. A sale signed by the TSE carries its
     * transaction number, signature counter and signature as security data. The print is the same for paper and online receipts;
     * online tells which one it is asked for.
     */
    public ReceiptPrint getReceiptPrint(Productorder productorder, boolean online) {
        // The location decides everything tied to it: layout, location name and carrier. A missing
        // location id ends the build with null before any other DAO is asked.
        Long locationId = productorder.getLocation_id();
        Receiptlayout receiptlayout = locationId != null ? receiptLayoutDao.getReceiptLayoutByLocationId(locationId) : null;
        if (receiptlayout == null) {
            return null;
        }
        ReceiptPrint receiptPrint = new ReceiptPrint();
        Long productordertypeId = productorder.getProductordertype_id();
        // The Long type id is narrowed to int, and a null id stays null instead of being unboxed.
        receiptPrint.setProductorderTypeId(productordertypeId != null ? productordertypeId.intValue() : null);
        receiptPrint.setReceiptId(productorder.getReceiptref());
        receiptPrint.setHeader(receiptlayout.getHeader());
        receiptPrint.setFooter(receiptlayout.getFooter());
        // locationId is non-null here, because a null id has already returned above.
        Location location = boothDao.getLocationById(locationId);
        receiptPrint.setLocationName(location != null ? location.getName() : null);
        setCarrier(receiptPrint, boothDao.getBoothByLocationId(locationId));

        receiptPrint.setReceiptnumber(productorder.getReceiptnumber());
        receiptPrint.setCashdeskNumber(cashdeskDao.getObjectById(productorder.getCashdesk_id()).getCashdesknumber());
        receiptPrint.setReceiptDate(productorder.getDeliverydate());
        // The practice-mode flag comes from the cashbook that was open at the order's cashdesk on
        // its delivery date, not from the device's current setting. If no cashbook is found, the
        // receipt counts as not in practice mode.
        Cashbook cashbook = cashbookDao.getCashbookOfCashdeskAt(productorder.getCashdesk_id(), productorder.getDeliverydate());
        receiptPrint.setPractisemodeReceipt(cashbook != null && cashbook.isPractisemode());
        receiptPrint.setOrderTotal(productorder.getTotal());
        // Change is only computed when a given amount is stored. Example: given 50.00 and total
        // 42.30 give change 7.70, with the subtraction done on BigDecimal.
        if (productorder.getGiven() != null) {
            receiptPrint.setChange(posCalculator.createBigDecimal(productorder.getGiven())
                    .subtract(posCalculator.createBigDecimal(productorder.getTotal())).doubleValue());
        }

        // Items are loaded once and used twice, for the item lines and for the VAT summary, so
        // both describe the same set of items.
        List<Productorderitem> productorderitems = productorderDao.getProductorderitems(productorder.getId());
        List<ReceiptitemPrint> receiptitemPrints = new ArrayList<>();
        for (Productorderitem productorderitem : productorderitems) {
            receiptitemPrints.add(toReceiptitemPrint(productorderitem));
        }
        receiptPrint.setReceiptitemPrints(receiptitemPrints);
        receiptPrint.setReceiptTax(toReceiptTax(productorderitems));

        List<PaymentPrint> paymentPrints = new ArrayList<>();
        // One payment line per stored payment of the order, in the DAO's order. An unknown payment
        // type leaves the label null but the amount is still set.
        for (ProductorderPaymenttype productorderPaymenttype : productorderDao.getProductorderPaymenttypes(productorder.getId())) {
            PaymentPrint paymentPrint = new PaymentPrint();
            Paymenttype paymenttype = paymenttypeDao.getObjectById(productorderPaymenttype.getPaymenttype_id());
            paymentPrint.setPaymenttypeLabel(paymenttype != null ? paymenttype.getDescription() : null);
            paymentPrint.setPaymenttypeValue(productorderPaymenttype.getTotal());
            paymentPrints.add(paymentPrint);
        }
        receiptPrint.setPaymentPrints(paymentPrints);
        // Security data exists only when the order has a TSE signature. The QR text joins
        // transaction number, signature counter and signature with semicolons, e.g. 1523;3048
        // followed by ; and the signature.
        if (productorder.getTseSignature() != null) {
            ReceiptSecurityData securityData = new ReceiptSecurityData();
            securityData.setQrCode(productorder.getTseTransactionnumber() + ";" + productorder.getTseSignaturecounter()
                    + ";" + productorder.getTseSignature());
            receiptPrint.setReceiptSecurityData(securityData);
        }
        return receiptPrint;
    }

    /**
     * Name, billing address ("street, postal code city") and Steuernummer of the customer of the
     * booth's principal; left unset where one of them is unknown.
     */
    private void setCarrier(ReceiptPrint receiptPrint, Booth booth) {
        // Each link in the chain from booth to principal to customer may be missing. The chain
        // stops at the first missing link and leaves every carrier field unset.
        Principal principal = booth != null ? principalDao.getObjectById(booth.getPrincipal_id()) : null;
        Customer customer = principal != null ? principal.getCustomer() : null;
        if (customer == null) {
            return;
        }
        receiptPrint.setCustomername(customer.getName());
        receiptPrint.setTaxnumber(customer.getTaxnumber());
        // The address is only looked up when the customer has a billing address id. Example:
        // street Marktweg 3, postal code 12345, city Neustadt give "Marktweg 3, 12345 Neustadt".
        Address address = customer.getBillingaddress_id() != null ? boothDao.getAddressById(customer.getBillingaddress_id()) : null;
        if (address != null) {
            receiptPrint.setCustomeraddress(address.getStreet() + ", " + address.getPostalcode() + " " + address.getCity());
        }
    }

    /**
     * Copies one order item into a print line. The discount, rounding and weighing blocks are
     * filled only when their source values are present and stay null otherwise.
     */
    private ReceiptitemPrint toReceiptitemPrint(Productorderitem productorderitem) {
        ReceiptitemPrint receiptitemPrint = new ReceiptitemPrint();
        receiptitemPrint.setItemName(productorderitem.getReceipttext());
        receiptitemPrint.setItemQuantity(productorderitem.getQuantity());
        receiptitemPrint.setItemUnitPrice(productorderitem.getUnitprice());
        receiptitemPrint.setItemSpecialPrice(productorderitem.getSpecialprice());
        receiptitemPrint.setItemPrice(productorderitem.getTotal());
        Packingunit packingunit = packingunitDao.getObjectById(productorderitem.getPackingunit_id());
        receiptitemPrint.setPackingunitName(packingunit != null ? packingunit.getName() : null);
        receiptitemPrint.setVatShortDescription(vatShortDescription(productorderitem.getUstid()));
        receiptitemPrint.setItemTare(productorderitem.getTare());
        if (productorderitem.getDiscountvalue() != null) {
            // The discount label is fixed German text and is set only together with the value.
            receiptitemPrint.setItemDiscountText("Rabatt");
            receiptitemPrint.setItemDiscountvalue(productorderitem.getDiscountvalue());
        }
        // Rounding needs both a value and a factor. The factor is shown with two decimals and a
        // German decimal comma, e.g. 0.05 becomes 0,05.
        if (productorderitem.getRoundingvalue() != null && productorderitem.getRoundingfactor() != null) {
            receiptitemPrint.setItemRoundingtext(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.GERMANY))
                    .format(productorderitem.getRoundingfactor()));
            receiptitemPrint.setItemRoundingvalue(productorderitem.getRoundingvalue());
        }
        if (productorderitem.getWeighingWeight() != null) {
            // The weight text has three decimals, a German decimal comma and the literal unit kg,
            // e.g. 0.5 becomes 0,500 kg and 1.25 becomes 1,250 kg.
            receiptitemPrint.setWeighingresult(new DecimalFormat("0.000 'kg'", DecimalFormatSymbols.getInstance(Locale.GERMANY))
                    .format(productorderitem.getWeighingWeight()));
            receiptitemPrint.setWeighingWeight(productorderitem.getWeighingWeight());
            receiptitemPrint.setWeighingPrice(productorderitem.getWeighingPrice());
        }
        return receiptitemPrint;
    }

    /**
     * Gross (the items' totals), tax (their VAT amounts) and net sums per VAT key in key order, and
     * over all of them.
     */
    private ReceiptTax toReceiptTax(List<Productorderitem> productorderitems) {
        // The TreeMap keeps VAT keys ascending, so summary lines come out in letter order A, B, C.
        // nullsLast lets items without a VAT key form their own group at the end; a plain
        // natural-order TreeMap would throw on a null key.
        Map<Integer, List<Productorderitem>> itemsByUstid = new TreeMap<>(Comparator.nullsLast(Comparator.<Integer>naturalOrder()));
        for (Productorderitem productorderitem : productorderitems) {
            itemsByUstid.computeIfAbsent(productorderitem.getUstid(), ustid -> new ArrayList<>()).add(productorderitem);
        }
        BigDecimal bruttoSum = BigDecimal.ZERO;
        BigDecimal taxSum = BigDecimal.ZERO;
        List<ReceiptTaxItem> receiptTaxItems = new ArrayList<>();
        for (Map.Entry<Integer, List<Productorderitem>> entry : itemsByUstid.entrySet()) {
            // Per key, gross is the sum of item totals and tax the sum of stored VAT amounts,
            // while net is derived as gross minus tax rather than read from the items. Example:
            // totals 11.90 and 5.95 with VAT 1.90 and 0.95 give gross 17.85, tax 2.85 and net
            // 15.00.
            BigDecimal brutto = BigDecimal.ZERO;
            BigDecimal tax = BigDecimal.ZERO;
            for (Productorderitem productorderitem : entry.getValue()) {
                brutto = brutto.add(posCalculator.createBigDecimal(productorderitem.getTotal()));
                tax = tax.add(posCalculator.createBigDecimal(productorderitem.getVatamount()));
            }
            ReceiptTaxItem receiptTaxItem = new ReceiptTaxItem();
            receiptTaxItem.setVatShortDescription(vatShortDescription(entry.getKey()));
            // The group's rate is taken from its first item. Every group has at least one item,
            // because a group is only created when an item is added to it.
            receiptTaxItem.setTaxrate(entry.getValue().get(0).getVatvalue());
            receiptTaxItem.setBruttoSum(brutto.doubleValue());
            receiptTaxItem.setTaxSum(tax.doubleValue());
            receiptTaxItem.setNetSum(brutto.subtract(tax).doubleValue());
            receiptTaxItems.add(receiptTaxItem);
            // The overall sums add up the BigDecimal group sums, not the doubles stored per group.
            bruttoSum = bruttoSum.add(brutto);
            taxSum = taxSum.add(tax);
        }
        ReceiptTax receiptTax = new ReceiptTax();
        receiptTax.setBruttoSum(bruttoSum.doubleValue());
        receiptTax.setTaxSum(taxSum.doubleValue());
        receiptTax.setNetSum(bruttoSum.subtract(taxSum).doubleValue());
        receiptTax.setReceiptTaxItems(receiptTaxItems);
        return receiptTax;
    }

    /**
     * The letter that marks a VAT key on the receipt: A for key 1 (19 %), B for key 2 (7 %), and so
     * on.
     */
    private static String vatShortDescription(Integer ustid) {
        // Character arithmetic: key 3 gives 'A' + 3 - 1, which is 'C'. A null key, as for the
        // nullsLast group, gets no letter.
        return ustid != null ? String.valueOf((char) ('A' + ustid - 1)) : null;
    }
}
