/*
 * Validates the master data a cash register needs under the German DSFinV-K rules named in its
 * dialog text, and produces German error messages. checkWithDialog first asks isGermanPrincipal
 * whether the booth's principal has a German billing country. Only then does it run check, and if
 * any messages come back, it shows them all in one info dialog and returns false. check walks the
 * booth, the principal's customer, the booth address and country, an optional shop-in-shop
 * customer and the VAT types. Private helpers each return their own list, so an empty result means
 * everything passed.
 */
package com.tormetra.android.pos.law.wicash;

import android.content.Context;

import com.tormetra.android.common.gui.Dialog;
import com.tormetra.android.common.gui.InfoDialogListener;
import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.repository.BoothRepository;
import com.tormetra.android.pos.repository.CustomerRepository;
import com.tormetra.android.pos.repository.PrincipalRepository;
import com.tormetra.android.pos.repository.VatRepository;
import com.tormetra.android.pos.repository.WicashPreferencesRepository;
import com.tormetra.base.pojo.Address;
import com.tormetra.base.pojo.Booth;
import com.tormetra.base.pojo.Country;
import com.tormetra.base.pojo.Customer;
import com.tormetra.base.pojo.Principal;
import com.tormetra.base.pojo.Vattype;

import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class WicashDfkaDataChecker {

    private static final String LOGTAG = WicashDfkaDataChecker.class.getCanonicalName();

    private final PrincipalRepository principalRepository;
    private final BoothRepository boothRepository;
    private final WicashPreferencesRepository preferencesRepository;
    private final CustomerRepository customerRepository;
    private final VatRepository vatRepository;

    /**
     * Allows only digits, slashes and whitespace, of any length; the 10-or-11 digit length rule is
     * applied in checkTaxregistration after slashes and spaces are removed.
     */
    private static final String TAXREGISTRATION_GERMANY_REGEX = "[0-9/\\s]*";
    /**
     * Nine digits with an optional uppercase DE prefix. String.matches requires the whole string
     * to match, so DE123456789 and 123456789 pass, but de123456789 and DE 123456789 fail.
     */
    private static final String TAXNUMBER_GERMANY_REGEX = "(DE)?[0-9]{9}";

    @Inject
    public WicashDfkaDataChecker(PrincipalRepository principalRepository,
                                 BoothRepository boothRepository,
                                 WicashPreferencesRepository preferencesRepository,
                                 CustomerRepository customerRepository,
                                 VatRepository vatRepository) {
        this.principalRepository = principalRepository;
        this.boothRepository = boothRepository;
        this.preferencesRepository = preferencesRepository;
        this.customerRepository = customerRepository;
        this.vatRepository = vatRepository;
    }

    public boolean checkWithDialog(Context context, InfoDialogListener dialogListener) {
        // Passing a null booth makes isGermanPrincipal use the booth id stored in preferences,
        // while check loads the booth by the location id stored in preferences.
        return checkWithDialog(context, null, dialogListener);
    }

    private boolean isGermanPrincipal(Booth booth, Context context) {
        boolean result = false;
        long boothId = resolveBoothId(booth, context);
        String countryisoabbreviation = null;
        Principal principal = principalRepository.getPrincipalByBoothId(boothId);
        if(principal != null && principal.getCustomer() != null &&
                principal.getCustomer().getBillingaddress() != null &&
                principal.getCustomer().getBillingaddress().getCountry() != null){
            countryisoabbreviation = principal.getCustomer().getBillingaddress().getCountry().getIsoabbreviation();
        }
        if(countryisoabbreviation == null){
            countryisoabbreviation = "UNKNOWN";
        }
        // Compares against the three-letter code from Locale.GERMANY, which is DEU, so a stored
        // two-letter code such as DE does not count. If any link of principal, customer, billing
        // address or country is missing, the value is UNKNOWN and the result is false.
        if((countryisoabbreviation.equals((Locale.GERMANY).getISO3Country()))){
            result = true;
        }
        return result;
    }

    private long resolveBoothId(Booth booth, Context context) {
        long result = 0;
        // A null booth falls back to the booth id kept in preferences.
        if(booth == null){
            result = preferencesRepository.getBoothId();
        }else{
            result = booth.getId();
        }
        return result;
    }

    public boolean checkWithDialog(Context context, Booth booth, InfoDialogListener dialogListener) {
        boolean result = true;
        // Non-German principals skip all checks, and the method returns true.
        if(isGermanPrincipal(booth, context)) {
            WiLog.d("[DFKAChecker]", "checkWithDialog: Perform Check");
            List<String> errors = check(booth);
            if (!errors.isEmpty()) {
                result = false;
                // Each message goes on its own line starting with "- ", between a fixed German
                // introduction and a closing request to fix the data.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Durch die Einführung der digitalen Schnittstelle für elektronische Kassensysteme (DSFinV-K) ist die Angabe bestimmer Daten unerläßlich!\nDie Prüfung der bestehenden Daten ergab dabei Fehler:\n\n");
                for (String error : errors) {
                    stringBuilder.append("- ").append(error).append("\n");
                }
                stringBuilder.append("\nBeheben Sie bitte die angezeigten Probleme (in wishop), sonst kann keine Kassennutzung erfolgen!");
                Dialog.info(context, "Fehlende Angaben zur Kassennutzung", stringBuilder.toString(), dialogListener);
            }
        }
        return result;
    }

    public List<String> check(Booth booth) {

        List<String> errors = new ArrayList<String>();

        // BOOTH
        if (booth == null) {
            // Without a given booth, the booth is loaded by the location id from preferences,
            // including its address and country.
            booth = boothRepository.getBoothWithAddressAndCountryByLocationId(preferencesRepository.getLocationId());
        }

        if(booth == null){

            errors.add("kein aktiver Stand");

        }else{

            // PRINCIPAL
            Principal principal = principalRepository.getPrincipalById(booth.getPrincipal_id());
            // Here the principal is loaded by the booth's principal_id, while isGermanPrincipal
            // loads it by booth id, so the two decisions rest on separate lookups.
            if(principal == null){
                errors.add("kein Mandant zum Stand '"+booth.getName()+"' (ID =  "+ booth.getId()+") gefunden");
            }else{
                errors.addAll(checkPrincipal(principal));
            }

            // BOOTH ADDRESS
            Address boothAddress = booth.getAddress();
            // The booth object may come without its address loaded, so a second lookup by
            // address_id is tried before reporting the address missing.
            if(boothAddress == null){
                boothAddress = boothRepository.getAddressById(booth.getAddress_id());
            }
            if(boothAddress == null){
                errors.add("Die Adresse des Standes ist nicht gesetzt!");
            }else{
                if(isNullOrEmpty(boothAddress.getStreet())){
                    errors.add("Die Strasse der Adresse des Standes ist nicht gesetzt!");
                }
                if(isNullOrEmpty(boothAddress.getPostalcode())){
                    errors.add("Die PLZ der Adresse des Standes ist nicht gesetzt!");
                }
                if(isNullOrEmpty(boothAddress.getCity())){
                    errors.add("Der Ort der Adresse des Standes ist nicht gesetzt!");
                }

                // BOOTH ADDRESS COUNTRY
                Country boothCountry = boothAddress.getCountry();
                // Same fallback as for the address: the country is looked up by country_id when
                // the address does not carry it.
                if(boothCountry == null){
                    boothCountry = boothRepository.getCountryById(boothAddress.getCountry_id());
                }
                if(boothCountry == null){
                    errors.add("Das Land der Adresse des Standes ist nicht gesetzt!");
                }else if(isNullOrEmpty(boothCountry.getIsoabbreviation())){
                    errors.add("Der Ländercode der Adresse des Standes ist nicht gesetzt!");
                }
            }

            // SHOP IN SHOP CUSTOMER
            if(booth.getCustomer_id() != null && booth.getCustomer_id() != 0){
                // Reached only when customer_id is neither null nor 0, both of which mean no
                // shop-in-shop customer; a set id that finds no customer is itself reported.
                Customer shopInShopCustomer = customerRepository.getCustomerById(booth.getCustomer_id());
                if(shopInShopCustomer != null) {
                    errors.addAll(checkCustomer("ShopInShop-", shopInShopCustomer));
                }else{
                    errors.add("ShopInShop-Kunde mit ID: "+booth.getCustomer_id()+" nicht gefunden");
                }
            }
        }

        // VATTYPE
        List<Vattype> vattypes = vatRepository.getVattypesByCountryId(38L);
        // VAT types are loaded for country id 38 regardless of the booth's country, and this check
        // runs even when no booth was found.
        if (vattypes == null || vattypes.isEmpty()) {
            errors.add("keine Steuersätze (vattype) vorhanden");
        } else {
            for(Vattype vattype : vattypes) {
                errors.addAll(checkVattype(vattype));
            }
        }

        return errors;
    }

    private List<String> checkPrincipal(Principal principal) {
        List<String> errors = new ArrayList<String>();
        Customer customer =  principal.getCustomer();
        if(customer == null){
            errors.add("keine Kundendaten für den Mandanten mit der ID "+ principal.getId()+" gefunden");
        }else{
            errors.addAll(checkCustomer("", customer));
        }
        return errors;
    }

    private List<String> checkCustomer(String customerPrefix, Customer customer) {
        // Identifies the customer in every message, for example 'Shop' (ID = 5), with an empty
        // name shown as ''.
        String containerId = "'"+(customer.getName() != null ? customer.getName() : "")+"' (ID = "+ customer.getId()+")";
        String errorPrefix = customerPrefix+"Kunde "+containerId+": ";

        List<String> errors = new ArrayList<String>();
        // The taxregistration value, held in taxnumber, goes to checkTaxregistration and is
        // reported as Steuernummer. The taxnumber value, held in customernumber, goes to
        // checkTaxnumber and is reported as Ust-Id-Nr.
        String taxnumber = customer.getTaxregistration();
        String customernumber = customer.getTaxnumber();
        // This message carries no errorPrefix, so it does not say which customer it concerns.
        if(isNullOrEmpty(customer.getName())){
            errors.add("Kundenname fehlt");
        }
        if(isNullOrEmpty(taxnumber)){
            errors.add(errorPrefix+"Steuernummer fehlt");
        }else{
            // Trimmed before validation, so leading or trailing spaces do not make a value
            // invalid.
            if(!checkTaxregistration(taxnumber.trim())){
                errors.add(errorPrefix+"Steuernummer ist invalide");
            }
        }
        if(isNullOrEmpty(customernumber)){
            errors.add(errorPrefix+"Ust-Id-Nr. fehlt");
        }else{
            if(!checkTaxnumber(customernumber.trim())){
                errors.add(errorPrefix+"Ust-Id-Nr. ist invalide");
            }
        }
        Address billingaddress = customer.getBillingaddress();
        if(billingaddress == null){
            errors.add(errorPrefix+"Rechnungsadresse fehlt");
        }else{
            errors.addAll(checkAddress(errorPrefix+"Rechnungsadresse -> ", billingaddress));
        }
        return errors;
    }

    private boolean checkTaxregistration(String taxregistration) {
        boolean result = false;
        if(taxregistration.matches(TAXREGISTRATION_GERMANY_REGEX)) {
            // After the character check, slashes and spaces are stripped and the remaining length
            // must be 10 or 11. For example, 12/345/67890 becomes 1234567890, length 10, and
            // passes, while 123 456 789 becomes 9 digits and fails.
            taxregistration = taxregistration.replace("/", "").replace(" ", "");
            int length = taxregistration.length();
            boolean correctlength = (length == 10) || ( length == 11);
            if(correctlength) {
                result = true;
            }else{
                result = false;
            }
        }else{
            result = false;
        }
        return result;
    }

    private boolean checkTaxnumber(String taxnumber) {
        return taxnumber.matches(TAXNUMBER_GERMANY_REGEX);
    }

    private List<String> checkAddress(String containerPrefix, Address address) {
        List<String> errors = new ArrayList<String>();
        if(isNullOrEmpty(address.getPostalcode())){
            errors.add(containerPrefix+"PLZ fehlt");
        }
        if(isNullOrEmpty(address.getCity())){
            errors.add(containerPrefix+"Ort fehlt");
        }
        if(isNullOrEmpty(address.getStreet())){
            errors.add(containerPrefix+"Straße fehlt");
        }
        // Unlike the booth address, the customer's address gets no fallback lookup by country id;
        // a country not loaded on the object is reported as missing.
        Country country = address.getCountry();
        if(country == null){
            errors.add(containerPrefix+"Land fehlt");
        }else{
            errors.addAll(checkCountry(containerPrefix, country));
        }
        return errors;
    }

    private List<String> checkCountry(String errorPrefix, Country country) {
        List<String> errors = new ArrayList<String>();
        // A null description appears as 'null' in the message text.
        String containerId = "'"+(country.getDescription())+"' (ID = "+ country.getId()+")";
        if(isNullOrEmpty(country.getIsoabbreviation())){
            errors.add(errorPrefix+"'isoabbreviation' für Land "+containerId+" fehlt");
        }
        String abbreviation = country.getAbbreviation();
        if(isNullOrEmpty(abbreviation)){
            errors.add(errorPrefix+"'abbreviation' für Land "+containerId+" fehlt");
        }else{
            if(!isValidCountryAbbreviation(abbreviation)){
                errors.add(errorPrefix+"'abbreviation' ("+abbreviation+") für Land "+containerId+" ist ungültig");
            }
        }
        return errors;
    }

    private boolean isValidCountryAbbreviation(String abbreviation) {
        try {
            // Currency.getInstance throws IllegalArgumentException for a locale whose country code
            // the JDK does not support; for example, DE resolves to EUR and passes. Any code that
            // does not throw counts as valid.
            Currency.getInstance(new Locale("",abbreviation));
            return true;
        }catch(IllegalArgumentException e){
            WiLog.e(LOGTAG, "checkCountryAbbreviation", e);
            WiLog.e(e);
            return false;
        }
    }

    private List<String> checkVattype(Vattype vattype) {
        List<String> errors = new ArrayList<String>();
        if(isNullOrEmpty(vattype.getDescription())){
            errors.add("vattype mit ID '"+vattype.getId()+"': 'description' fehlt");
        }
        if(vattype.getUstid() == null){
            errors.add("vattype mit ID '"+vattype.getId()+"': 'ustid' fehlt");
        }
        // 0 ist auch ein Wert, hier also keine Prüfung auf 0!
        if(vattype.getUstvalue() == null){
            errors.add("vattype mit ID '"+vattype.getId()+"': 'ustvalue' fehlt");
        }
        // country_id is compared with 0, so an unset value of 0 counts as missing.
        if(vattype.getCountry_id() == 0){
            errors.add("vattype mit ID '"+vattype.getId()+"': 'country_id' fehlt");
        }
        return errors;
    }

    private boolean isNullOrEmpty(String value){
        // Whitespace-only strings count as empty, so a blank field is reported the same as a
        // missing one.
        return value == null || value.trim().isEmpty();
    }
}
