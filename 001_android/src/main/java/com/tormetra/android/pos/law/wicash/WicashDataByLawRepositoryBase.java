/*
 * Resolves, around one current cashbook, the records needed for data-by-law output: cashdesk,
 * principal, booth with address and country, agency customers and VAT types. Lookups go through
 * the injected DAOs. Results derived from the cashbook are cached lazily in protected fields,
 * where null means not loaded yet. Callers set the cashbook first; reload re-reads it, and
 * clearCache drops the derived caches so the next getters query again. Subclasses see the DAOs and
 * caches directly.
 */
package com.tormetra.android.pos.law.wicash;

import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.android.pos.dao.CashbookDao;
import com.tormetra.android.pos.dao.CashdeskDao;
import com.tormetra.android.pos.dao.CustomerDao;
import com.tormetra.android.pos.dao.PaymenttypeDao;
import com.tormetra.android.pos.dao.PrincipalDao;
import com.tormetra.android.pos.dao.TseUsageDao;
import com.tormetra.android.pos.dao.VatvalueDao;
import com.tormetra.android.pos.pojo.Tse;
import com.tormetra.base.pojo.Address;
import com.tormetra.base.pojo.Booth;
import com.tormetra.base.pojo.Cashbook;
import com.tormetra.base.pojo.Cashdesk;
import com.tormetra.base.pojo.Country;
import com.tormetra.base.pojo.Customer;
import com.tormetra.base.pojo.Paymenttype;
import com.tormetra.base.pojo.Paymenttypebylaw;
import com.tormetra.base.pojo.Principal;
import com.tormetra.base.pojo.Tseusing;
import com.tormetra.base.pojo.Vattype;

import java.util.ArrayList;
import java.util.List;

public abstract class WicashDataByLawRepositoryBase implements WicashDataByLawRepository {

    /**
     * Root for the cashdesk, principal, booth and vattype lookups; while it is null, those getters
     * return null.
     */
    protected Cashbook cashbook;
    private String softwareBrand;
    private String softwareVersion;
    protected Cashdesk cashdesk;
    protected Principal principal;
    /**
     * For these cached lookups, null means not loaded, so a DAO result of null is queried again on
     * every call.
     */
    protected List<Customer> agencyCustomers;
    protected Booth booth;
    protected List<Vattype> vattypes;

    protected CashdeskDao cashdeskDao;
    protected CashbookDao cashbookDao;
    protected PrincipalDao principalDao;
    protected CustomerDao customerDao;
    protected TseUsageDao tseUsageDao;
    protected BoothDao boothDao;
    protected PaymenttypeDao paymenttypeDao;
    protected VatvalueDao vatvalueDao;

    public WicashDataByLawRepositoryBase(CashdeskDao cashdeskDao, CashbookDao cashbookDao, PrincipalDao principalDao, CustomerDao customerDao, TseUsageDao tseUsageDao, BoothDao boothDao, PaymenttypeDao paymenttypeDao, VatvalueDao vatvalueDao) {
        this.cashdeskDao = cashdeskDao;
        this.cashbookDao = cashbookDao;
        this.principalDao = principalDao;
        this.customerDao = customerDao;
        this.tseUsageDao = tseUsageDao;
        this.boothDao = boothDao;
        this.paymenttypeDao = paymenttypeDao;
        this.vatvalueDao = vatvalueDao;
    }

    public Cashbook getCashbook() {
        return cashbook;
    }

    /**
     * Replacing the cashbook leaves the cached cashdesk, principal, booth and vattypes of the
     * previous one in place. Call clearCache or reload afterwards so the getters resolve against
     * the new cashbook.
     */
    public void setCashbook(Cashbook cashbook) {
        this.cashbook = cashbook;
    }

    public Cashdesk getCashdesk() {
        // Cached once found, until clearCache. A null result is not kept, so the next call
        // queries again.
        if(cashdesk == null){
            Cashbook cashbook = getCashbook();
            cashdesk = (cashbook != null) ? cashdeskDao.getObjectById(cashbook.getCashdesk_id()) : null;
        }
        return cashdesk;
    }

    public Long getCashdesknumber(){
        Cashdesk cashdesk = getCashdesk();
        return (cashdesk != null) ? cashdesk.getCashdesknumber() : null;
    }

    public String getCashdeskSerialnumber(){
        Cashdesk cashdesk = getCashdesk();
        return (cashdesk != null) ? cashdesk.getCashdeskserial() : null;
    }

    public Principal getPrincipal() {
        // Reads the cashbook field directly, while getCashdesk and getBooth go through
        // getCashbook. An override of getCashbook therefore changes those two lookups but not this
        // one.
        if(principal == null){
            principal = (cashbook != null) ? principalDao.getObjectById(cashbook.getPrincipal_id()) : null;
        }
        return principal;
    }

    public Customer getPrincipalCustomer(){
        Principal principal = getPrincipal();
        return (principal != null) ? principal.getCustomer() : null;
    }

    public String getSoftwareBrand() {
        return softwareBrand;
    }

    public void setSoftwareBrand(String softwareBrand) {
        this.softwareBrand = softwareBrand;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public Tse getTse(String tseSerial){
        return tseUsageDao.getTseBySerial(tseSerial);
    }

    public Tseusing getTseusing(String tseSerial){
        return tseUsageDao.getTseusingBySerial(tseSerial);
    }

    public Booth getBooth() {
        if(booth == null){
            Cashbook cashbook = getCashbook();
            // The DAO loads the booth together with its address and country. getBoothAddress and
            // getBoothCountry then only navigate this cached object and make no further queries.
            booth = (cashbook != null) ? boothDao.getBoothWithAddressAndCountryByLocationId(cashbook.getLocation_id()) : null;
        }
        return booth;
    }

    public Address getBoothAddress(){
        Booth booth = getBooth();
        return (booth != null) ? booth.getAddress() : null;
    }

    public Country getBoothCountry(){
        Address boothAddress = getBoothAddress();
        return (boothAddress != null) ? boothAddress.getCountry() : null;
    }

    public List<Customer> getAgencyCustomers() {
        // Does not depend on the cashbook, so this cache survives setCashbook but is still dropped
        // by clearCache.
        if(agencyCustomers == null){
            agencyCustomers = customerDao.getAgencyCustomers();
        }
        return agencyCustomers;
    }

    public Customer getCustomerById(long id){
        return customerDao.getObjectById(id);
    }

    @Override
    public Paymenttype getPaymenttypeById(long id) {
        return paymenttypeDao.getObjectById(id);
    }

    @Override
    public Paymenttypebylaw getPaymenttypeByLaw(String description) {
        return paymenttypeDao.getPaymenttypeByLawByDescription(description);
    }

    @Override
    public Paymenttypebylaw getPaymenttypebylawForBooth(long paymenttypeId) {
        // Null when the booth, its address or its country is missing; otherwise the DAO's
        // per-country mapping for the given payment type id.
        Paymenttypebylaw paymenttypebylaw = null;
        Country boothCountry = getBoothCountry();
        if(boothCountry != null) {
            paymenttypebylaw = paymenttypeDao.getPaymenttypeByLaw(boothCountry.getId(), paymenttypeId);
        }
        return paymenttypebylaw;
    }

    public List<Vattype> getVattypes(long countryId){
        // The cache ignores countryId: once filled, the same list is returned for every countryId
        // until clearCache runs. The cache stays null while the principal or cashbook is missing,
        // so the query is retried on the next call.
        if(vattypes == null) {
            Principal principal = getPrincipal();
            Cashbook cashbook = getCashbook();
            if (principal != null && cashbook != null) {
                vattypes = getValidVattypes(countryId, principal.getId(), cashbook.getStarttime());
            }
        }
        return vattypes;
    }

    /* filter all vattypes valid for given point in time to avoid multiple entries with same ustid */
    private List<Vattype> getValidVattypes(long countryId, long principalId, long dateMillis) {
        // ustids records each ustid already kept, so only the first vattype per ustid in DAO order
        // survives. For example, ustids 7, 19, 7, 0 yield three entries, with the second 7
        // dropped. A null ustid is deduplicated like any other value.
        List<Integer> ustids = new ArrayList<>();
        List<Vattype> vattypes = new ArrayList<>();
        List<Vattype> allVattypes = vatvalueDao.getVattypes(countryId, principalId, dateMillis);
        for (Vattype vatvalue : allVattypes) {
            Integer ustid = vatvalue.getUstid();
            if(!ustids.contains(ustid)) {
                ustids.add(ustid);
                vattypes.add(vatvalue);
            }
        }
        return vattypes;
    }

    public Vattype getVattypeByVatvalueId(Long vatvalueId) {
        // A null id returns null without a query, which also makes the two wrappers below return
        // null.
        if(vatvalueId != null) {
            return vatvalueDao.getVattypeByVatvalueId(vatvalueId);
        }else{
            return null;
        }
    }

    @Deprecated()
    public Long getVattypeIdByVatvalueId(Long vatvalueId) {
        Vattype vatvalue = getVattypeByVatvalueId(vatvalueId);
        return (vatvalue != null) ? vatvalue.getId() : null;
    }

    public Integer getVattypeUstIdByVatvalueId(Long vatvalueId) {
        Vattype vatvalue = getVattypeByVatvalueId(vatvalueId);
        return (vatvalue != null) ? vatvalue.getUstid() : null;
    }

    protected void reload(){
        // Re-reads the current cashbook by id so changed values are picked up, then clears the
        // derived caches so they are rebuilt from the fresh record. With no cashbook set, it stays
        // null.
        cashbook = (cashbook != null) ? cashbookDao.getCashbook(cashbook.getId()) : null;
        clearCache();
    }

    protected void clearCache(){
        cashdesk = null;
        principal = null;
        booth = null;
        agencyCustomers = null;
        vattypes = null;
    }
}
