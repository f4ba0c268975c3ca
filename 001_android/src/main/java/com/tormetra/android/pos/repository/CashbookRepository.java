/*
 * Manages cashbooks for a cash desk: it finds today's open cashbook, creates a new one with the
 * next Z-bon number, and repairs cashbooks that were left open. The cash desk id, the current
 * cashbook id and the correct-old-practice flag come from the preferences repository. Persistence
 * goes through the DAOs, and the state checks go through CashbookHelper.
 * getOrCreateCurrentCashbook reuses today's last cashbook if it has no end time, and creates a new
 * one only otherwise. Corrections fill in missing end receipt numbers and end times, record a
 * German correction text, and save without changing the current-cashbook preference.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.dao.CashbookDao;
import com.tormetra.android.pos.dao.CashdeskDao;
import com.tormetra.android.pos.dao.CashdesknumberstateDao;
import com.tormetra.android.pos.dao.PrincipalDao;
import com.tormetra.android.pos.dao.ProductorderDao;
import com.tormetra.android.pos.dao.SettingsDao;
import com.tormetra.android.pos.helper.CashbookHelper;
import com.tormetra.android.pos.util.WicashDatetimeUtils;
import com.tormetra.base.pojo.Cashbook;
import com.tormetra.base.pojo.Cashdesk;
import com.tormetra.base.pojo.Cashdesknumberstate;
import com.tormetra.base.pojo.Principal;
import com.tormetra.base.pojo.Productorder;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class CashbookRepository {

    private final String LOGTAG = CashbookRepository.class.getName();

    private final CashbookDao cashbookDao;
    private final WicashPreferencesRepository preferencesRepository;
    private final CashbookHelper cashbookHelper;
    private final CashdesknumberstateDao cashdesknumberstateDao;
    private final CashdeskDao cashdeskDao;
    private final ProductorderDao productorderDao;
    private final PrincipalDao principalDao;
    private final SettingsDao settingsDao;

    @Inject
    public CashbookRepository(
            CashbookDao cashbookDao,
            WicashPreferencesRepository preferencesRepository,
            CashbookHelper cashbookHelper,
            CashdesknumberstateDao cashdesknumberstateDao,
            CashdeskDao cashdeskDao,
            ProductorderDao productorderDao,
            PrincipalDao principalDao, SettingsDao settingsDao) {
        this.cashbookDao = cashbookDao;
        this.preferencesRepository = preferencesRepository;
        this.cashbookHelper = cashbookHelper;
        this.cashdesknumberstateDao = cashdesknumberstateDao;
        this.cashdeskDao = cashdeskDao;
        this.productorderDao = productorderDao;
        this.principalDao = principalDao;
        this.settingsDao = settingsDao;
    }

    public Cashbook getCurrentCashbookFromPrefs(){
        // Uses the id stored as current in the preferences, which is the same id that save writes
        // when setAsCurrent is true.
        return cashbookDao.getCashbook(preferencesRepository.getCurrentCashbookId());
    }

    public Cashbook getCashbookById( long cashbookId ) {
        return cashbookDao.getCashbook(cashbookId);
    }

    public Cashbook getLastCashbookByStarttime() {
        return cashbookDao.getLastCashbookByStarttime();
    }

    public boolean hasOpenCashbook() {
        final List<Cashbook> cashbooksOfToday = cashbookDao.getCashbooksOfToday(
                preferencesRepository.getCashdeskId(),
                WicashDatetimeUtils.firstMsOfToday(),
                WicashDatetimeUtils.lastMsOfToday());

        // Open means the last element of today's list, in the order the DAO returns it, has no end
        // time. An earlier open cashbook in the list does not count, and a null or empty list
        // gives false.
        return cashbooksOfToday != null
                && !cashbooksOfToday.isEmpty()
                && cashbooksOfToday.get(cashbooksOfToday.size() - 1).getEndtime() == null;
    }

    public List<Cashbook> getCashbooksFromToday(long cashdeskId){
        final long startOfDay = WicashDatetimeUtils.firstMsOfToday();
        final long endOfDay = WicashDatetimeUtils.lastMsOfToday();
        return cashbookDao.getCashbooksOfToday(cashdeskId, startOfDay, endOfDay);
    }

    /**
     * Returns null, and creates nothing, when the principal id matches no principal. Otherwise
     * today's last cashbook for this desk is reused if its end time is null. Only when there is no
     * such cashbook is a new one built, numbered from the desk's number state, saved as changed
     * and stored as current in the preferences.
     */
    public Cashbook getOrCreateCurrentCashbook(boolean in_practisemode, long cashdesk_id, long location_id, long principal_id, String currencyIsoCode, boolean isLokalChange, long shift_id) {
        final Principal currentPrincipal = principalDao.getObjectById(principal_id);

        if(currentPrincipal != null) {
            final List<Cashbook> cashbooks = getCashbooksFromToday(cashdesk_id);

            if (cashbooks != null && !cashbooks.isEmpty()) {
                final Cashbook lastCashbook = cashbooks.get(cashbooks.size() - 1);
                if (lastCashbook != null && lastCashbook.getEndtime() == null) {
                    return lastCashbook;
                }
            }

            final Cashbook cashbook = cashbookHelper.createNewCashBook(cashdesk_id, in_practisemode, location_id, currencyIsoCode, currentPrincipal, shift_id);
            final Cashdesk cashdesk = cashdeskDao.getObjectById(cashdesk_id);
            final Cashdesknumberstate cashdesknumberstate = cashdesknumberstateDao.getObjectById(cashdesk.getCashdesknumberstate_id());
            // getLastCashbookByStarttime takes no desk or date argument. Its Z-bon number can
            // raise the stored number state before the next number is derived.
            cashbook.setZbonnumber(getNextZbonnumber(cashbookDao.getLastCashbookByStarttime(), cashdesknumberstate));
            save(cashbook, isLokalChange, true, true);
            return cashbook;
        }else{
            return null;
        }
    }

    /**
     * Keeps the number state at least as high as the last cashbook's Z-bon number, saves the
     * raised value, and returns one more than the state. Example: last cashbook 42 and state 40
     * sets the state to 42 and returns 43. Last cashbook 38 and state 40 saves nothing and returns
     * 41.
     */
    private long getNextZbonnumber(Cashbook lastCashbook, Cashdesknumberstate cashdesknumberstate){
        if(lastCashbook != null){
            Long currentZbonumber = lastCashbook.getZbonnumber();
            if (currentZbonumber != null && currentZbonumber > cashdesknumberstate.getLastzbonnumber()) {
                cashdesknumberstate.setLastzbonnumber(currentZbonumber);
                cashdesknumberstateDao.hashAndSave(cashdesknumberstate,true);
            }
        }
        return cashdesknumberstate.getLastzbonnumber() + 1;
    }

    public boolean isCurrentCashbookInStateForLogout() {
        return cashbookHelper.isCashbookInStateForLogout(getCurrentCashbookFromPrefs());
    }

    /**
     * A difference booking needs both full counting and a manager cash amount; a null amount gives
     * false.
     */
    public boolean shouldCreateDifferenceBooking(Long managercash) {
        return isCashCountingFullCounting() && managercash != null;
    }

    /**
     * Full counting is on only when the seller-counts-cash setting equals exactly 1.
     */
    public boolean isCashCountingFullCounting() {return settingsDao.getSellerCountsCash() == 1L;}

    public List<Cashbook> getNotClosedCashbooks(long cashdesknumber_id, long cashdesknumberstate_id) {
        return cashbookDao.getNotClosedCashbooks(cashdesknumber_id, cashdesknumberstate_id);
    }

    /**
     * Reads the old-practice flag once and corrects each open, uncorrected cashbook returned for
     * the number state. The flag is reset to false at the end whether or not anything was
     * corrected, so the old-practice closing runs once per time the flag is set.
     */
    public List<Cashbook> correctOpenCashbooks(long cashdesknumber_id, long cashdesknumberstate_id) {
        boolean didCloseOldPractiseCashbooksToo = preferencesRepository.isCorrectOldPractiseCashbooks();
        List<Cashbook> autoCorrectedCashbooks = new ArrayList<>();

        List<Cashbook> notClosedCashbooks = getNotClosedCashbooks(cashdesknumber_id, cashdesknumberstate_id);
        if(notClosedCashbooks != null) {
            for(Cashbook cashbook : notClosedCashbooks) {
                if(cashbook != null) {
                    // Old practice-mode cashbooks are skipped unless the flag is set, while all
                    // other cashbooks are corrected whenever the helper finds them open and
                    // uncorrected. Each correction has its own try block, so an exception is
                    // logged and the loop moves on; the failed cashbook is left out of the
                    // returned list.
                    if(cashbookHelper.isOldPractisemodeCashbook(cashbook)) {
                        if (didCloseOldPractiseCashbooksToo) {
                            if (cashbookHelper.isOpenAndUncorrectedCashbook(cashbook)) {
                                try {
                                    autoCorrectedCashbooks.add(correctOldOpenPractisemodeCashbook(cashbook));
                                } catch (Exception e) {
                                    WiLog.e(LOGTAG, "correctOpenCashbooks", e, true);
                                }
                            }
                        }
                    } else {
                        if (cashbookHelper.isOpenAndUncorrectedCashbook(cashbook)) {
                            try {
                                autoCorrectedCashbooks.add(correctOpenCashbook(cashbook));
                            } catch (Exception e) {
                                WiLog.e(LOGTAG, "correctOpenCashbooks", e, true);
                            }
                        }
                    }
                }
            }
        }

        // This pass scans today's cashbooks for the desk stored in the preferences and appends any
        // it closes to the same result list.
        if(didCloseOldPractiseCashbooksToo) {
            // Alte Kassenbücher im Übungsmodus für aktuellen Tag schließen
            closeOldPractisemodeCashbooksFromToday(autoCorrectedCashbooks);
        }

        preferencesRepository.setCorrectOldPractiseCashbooks(false);

        return autoCorrectedCashbooks;
    }

    public Cashbook correctOpenCashbook(Cashbook cashbook) {
        StringBuilder sbErro = new StringBuilder("Dieses Kassenbuch wurde automatisch korrigiert. ");

        // Endbonnummer ermitteln
        if(cashbook.getEndreceiptnumber() == null || cashbook.getEndreceiptnumber() == 0) {
            // Endbonnummer wurde nicht gesetzt und wird nun versucht zu ermitteln:
            // 1. Versuch: Endbonnummer muss eins weniger als die Kanbonnummer des Startbons sein, wenn es noch ein Kassenbuch gibt
            //			   und die Startbonnummer dieses Buches gesetzt wurde.
            // 2.Versuch:  Endbonnummer ist identisch mit der letzten Bonnummer des Kassenbuches (wenn es existiert).
            Cashbook timelyFollowingCashbook = cashbookDao.getTimelyFollowingCashbook(cashbook);
            // The end receipt number is filled only when it is null or 0 and the DAO finds a last
            // product order for this cashbook and its timely follower. With a follower, the
            // candidate is accepted only if the follower's start receipt number is exactly one
            // higher. Example: last receipt 120 and follower start 121 sets 120, while a follower
            // start of 125 leaves the field empty and notes the failure. Without a follower, the
            // candidate is taken as it is.
            Productorder lastProductorderForCashbookCorrection = productorderDao.getLastProductorderForCashbookCorrection(cashbook, timelyFollowingCashbook);
            if(lastProductorderForCashbookCorrection != null) {
                long endReceiptNumber = lastProductorderForCashbookCorrection.getReceiptnumber();
                if(timelyFollowingCashbook != null) {
                    if(timelyFollowingCashbook.getStartreceiptnumber() != null && timelyFollowingCashbook.getStartreceiptnumber() == endReceiptNumber + 1) {
                        // Alles okay - dann wird die nun ermittelte Endbonnummer gesetzt
                        cashbook.setEndreceiptnumber(endReceiptNumber);
                        sbErro.append("Die Endbonnummer wurde automatisiert ermittelt und gesetzt. ");
                    } else {
                        sbErro.append("Die Endbonnummer konnte nicht ermittelt werden. ");
                    }
                } else {
                    cashbook.setEndreceiptnumber(endReceiptNumber);
                    sbErro.append("Die Endbonnummer wurde automatisiert ermittelt und gesetzt. ");
                }
            }
        }

        // Endzeit ermitteln
        if(cashbook.getEndtime() == null || cashbook.getEndtime() == 00) {
            // Runs when the end time is null or 0. If the follower starts on a later UTC day, the
            // end is set to the last millisecond of this cashbook's start day. Otherwise the end
            // is one millisecond before the follower starts, so the two never overlap; for
            // example, a follower starting at 14:00 the same day gives an end of 13:59:59.999.
            // Without a follower, the end of the start day is used.
            long startDate = cashbook.getStarttime();
            Cashbook timelyFollowingCashbook = cashbookDao.getTimelyFollowingCashbook(cashbook);
            if(timelyFollowingCashbook != null) {
                long startTimeOfFollowingCashbook = timelyFollowingCashbook.getStarttime();
                if(startDate < getFirstMillisecondOfDay(startTimeOfFollowingCashbook)) {
                    // Kassenbuch liegt an einem anderen Tag als das des Folgekassenbuches
                    // somit wird das Ende der Uhrzeit des Startdatums gesetzt
                    cashbook.setEndtime(getLastMillisecondOfDay(startDate));
                } else {
                    cashbook.setEndtime(startTimeOfFollowingCashbook - 1);
                }
            } else {
                // es gibt kein Folgekassenbuch, die Endzeit wird als die letzte Uhrzeit des Startdatums gesetzt
                cashbook.setEndtime(getLastMillisecondOfDay(startDate));
            }
            sbErro.append("Die Endzeit wurde automatisch ermittelt und gesetzt.");
        }
        // The correction text is set even when neither field needed fixing, and the save leaves
        // the current-cashbook preference unchanged.
        cashbook.setCorrectionText(sbErro.toString());
        save(cashbook, true, true, false);
        return cashbook;
    }

    /**
     * Schließt offene, unkorrigierte alte Kassenbücher im Übungsmodus des aktuellen Tages und
     * nimmt sie in die Liste der automatisch korrigierten Kassenbücher auf.
     */
    private void closeOldPractisemodeCashbooksFromToday(List<Cashbook> autoCorrectedCashbooks) {
        // Only today's cashbooks for the desk in the preferences are scanned. Matching cashbooks
        // get the current UTC time as their end time rather than a derived one.
        List<Cashbook> cashbooksOfToday = getCashbooksFromToday(preferencesRepository.getCashdeskId());

        if(cashbooksOfToday != null) {
            for(Cashbook cashbook : cashbooksOfToday) {
                try {
                    if(cashbookHelper.isOldPractisemodeCashbook(cashbook) && cashbookHelper.isOpenAndUncorrectedCashbook(cashbook)) {
                        cashbook.setEndtime(getNow());
                        // The end receipt number is copied from the number state's last
                        // practice-mode receipt number only when the cashbook has a start receipt
                        // number and the state exists; otherwise it stays as it was.
                        if (cashbook.getStartreceiptnumber() != null) {
                            Cashdesknumberstate cashdesknumberstate = cashdesknumberstateDao.getObjectById(preferencesRepository.getCashdesknumberstateId());
                            if (cashdesknumberstate != null) {
                                cashbook.setEndreceiptnumber(cashdesknumberstate.getLastpractisemodereceiptnumber());
                            }
                        }
                        cashbook.setCorrectionText("Altes Kassenbuch im Übungsmodus des aktuellen Tages automatisch geschlossen (OP8218).");
                        save(cashbook, true, true, false);
                        // Adding to the caller's list is how correctOpenCashbooks reports the
                        // closed cashbook; a failure is logged and skips only this cashbook.
                        autoCorrectedCashbooks.add(cashbook);
                    }
                } catch (Exception e) {
                    WiLog.e(LOGTAG, "closeOldPractisemodeCashbooksFromToday", e, true);
                }
            }
        }
    }

    /**
     * Follows the same steps as correctOpenCashbook with a different leading text. The one
     * difference is that the end receipt candidate is checked against the logical following
     * cashbook; the product order lookup and the end time rule still use the timely follower.
     */
    private Cashbook correctOldOpenPractisemodeCashbook(Cashbook cashbook) {
        StringBuilder sbErro = new StringBuilder("Altes Kassenbuch im Übungsmodus automatisch geschlossen (OP8218). ");

        // Endbonnummer ermitteln
        if(cashbook.getEndreceiptnumber() == null || cashbook.getEndreceiptnumber() == 0) {
            long endReceiptNumber;
            // Endbonnummer wurde nicht gesetzt und wird nun versucht zu ermitteln.
            // Ohne logisches Folgekassenbuch ist die Endbonnummer identisch mit der letzten Bonnummer des Kassenbuches (wenn es existiert).
            Cashbook timelyFollowingCashbook = cashbookDao.getTimelyFollowingCashbook(cashbook);
            Productorder lastProductorderForCashbookCorrection = productorderDao.getLastProductorderForCashbookCorrection(cashbook, timelyFollowingCashbook);
            if(lastProductorderForCashbookCorrection != null) {
                endReceiptNumber = lastProductorderForCashbookCorrection.getReceiptnumber();
                Cashbook logicalFollowingCashbook = cashbookDao.getLogicalFollowingCashbook(cashbook);
                if(logicalFollowingCashbook != null) {
                    // Example: with the candidate at 57, a logical follower starting at 58 sets
                    // 57, and any other start leaves the number unset.
                    if(logicalFollowingCashbook.getStartreceiptnumber() != null && logicalFollowingCashbook.getStartreceiptnumber() == endReceiptNumber + 1) {
                        cashbook.setEndreceiptnumber(endReceiptNumber);
                        sbErro.append("Die Endbonnummer wurde automatisiert ermittelt und gesetzt. ");
                    } else {
                        sbErro.append("Die Endbonnummer konnte nicht ermittelt werden. ");
                    }
                } else {
                    cashbook.setEndreceiptnumber(endReceiptNumber);
                    sbErro.append("Die Endbonnummer wurde automatisiert ermittelt und gesetzt. ");
                }
            }
        }

        // Endzeit ermitteln
        if(cashbook.getEndtime() == null || cashbook.getEndtime() == 00) {
            long startDate = cashbook.getStarttime();
            Cashbook timelyFollowingCashbook = cashbookDao.getTimelyFollowingCashbook(cashbook);
            if(timelyFollowingCashbook != null) {
                long startTimeOfFollowingCashbook = timelyFollowingCashbook.getStarttime();
                if(startDate < getFirstMillisecondOfDay(startTimeOfFollowingCashbook)) {
                    // Kassenbuch liegt an einem anderen Tag als das des Folgekassenbuches
                    // somit wird das Ende der Uhrzeit des Startdatums gesetzt
                    cashbook.setEndtime(getLastMillisecondOfDay(startDate));
                } else {
                    cashbook.setEndtime(startTimeOfFollowingCashbook - 1);
                }
            } else {
                // es gibt kein Folgekassenbuch, die Endzeit wird als die letzte Uhrzeit des Startdatums gesetzt
                cashbook.setEndtime(getLastMillisecondOfDay(startDate));
            }
            sbErro.append("Die Endzeit wurde automatisch ermittelt und gesetzt.");
        }
        cashbook.setCorrectionText(sbErro.toString());
        save(cashbook, true, true, false);
        return cashbook;
    }

    public Cashbook getLastestCashbookByEndtimeRange(long fromDate, long toDate) {
        return cashbookDao.getLastestCashbookByEndtimeRange(fromDate, toDate);
    }

    /**
     * These protected helpers work in UTC and can be overridden in a subclass to change how the
     * corrections compute day bounds and the current time.
     */
    protected long getFirstMillisecondOfDay(long startDate) {
        return WicashDatetimeUtils.getFirstMillisecondOfDayUTC(startDate);
    }

    protected long getLastMillisecondOfDay(long startDate) {
        return WicashDatetimeUtils.getLastMillisecondOfDayUTC(startDate);
    }

    protected long getNow() {
        return WicashDatetimeUtils.currentTimeMillisUTC();
    }

    /**
     * Saves through the DAO with the given local-change and mark-as-changed flags. When asked, it
     * also stores the cashbook's id, read after the save, as the current cashbook in the
     * preferences.
     */
    public void save(Cashbook currentCashbook, boolean isLocalChange, boolean markAsChanged, boolean setAsCurrent) {
        cashbookDao.save(currentCashbook, isLocalChange, markAsChanged);
        if(setAsCurrent)
            preferencesRepository.setCurrentCashbookId(currentCashbook.getId());
    }

    /**
     * Saves the stored cashbook again unchanged with the local-change and mark-as-changed flags;
     * an id with no cashbook does nothing.
     */
    public void releaseForSync(Long id) {
        final Cashbook cashbook = cashbookDao.getCashbook(id);
        if(cashbook != null){
            final boolean isLocalChange = true;
            cashbookDao.save(cashbook, isLocalChange, true);
        }
    }

    /**
     * Does nothing for a null id or an unknown cashbook. It uses the two-argument save, so no
     * mark-as-changed flag is passed.
     */
    public void setWorkflowLogId(Long cashbook_id, long workflowlog_id) {
        if(cashbook_id != null) {
            final Cashbook cashbook = cashbookDao.getCashbook(cashbook_id);
            if(cashbook != null){
                cashbook.setWorkflowlog_id(workflowlog_id);
                final boolean isLocalChange = true;
                cashbookDao.save(cashbook, isLocalChange);
            }
        }
    }

    public Cashbook getFirstCashbook() {
        return cashbookDao.getFirstCashbook();
    }
}
