/*
 * Gives the app its booth, shift, opening-hour, address and country lookups through one injected
 * singleton that passes each call to the matching DAO. Most methods forward their arguments
 * unchanged. The ones that depend on the current year or the present moment first compute
 * millisecond bounds with WicashDatetimeUtils and pass those bounds to the DAO. The booth name
 * lookup reads the booth id from the preferences repository, and the shift lookup regroups the
 * DAO's flat list into a map keyed by booth id.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.android.pos.dao.OpeningHoursDao;
import com.tormetra.android.pos.dao.ShiftDao;
import com.tormetra.android.pos.util.WicashDatetimeUtils;
import com.tormetra.base.pojo.Address;
import com.tormetra.base.pojo.Booth;
import com.tormetra.base.pojo.BoothShiftMobile;
import com.tormetra.base.pojo.BoothopenMobile;
import com.tormetra.base.pojo.Country;
import com.tormetra.base.pojo.Shift;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class BoothRepository {

    private final BoothDao boothDao;
    private final ShiftDao shiftDao;
    private final OpeningHoursDao openingHoursDao;
    private final WicashPreferencesRepository preferencesRepository;

    @Inject
    public BoothRepository(
            BoothDao boothDao,
            ShiftDao shiftDao,
            OpeningHoursDao openingHoursDao,
            WicashPreferencesRepository preferencesRepository
    ) {
        this.boothDao = boothDao;
        this.shiftDao = shiftDao;
        this.openingHoursDao = openingHoursDao;
        this.preferencesRepository = preferencesRepository;
    }

    public List<Shift> getShifts() {
        return shiftDao.getShifts();
    }

    public BoothopenMobile getOpeningHoursFor(long boothId, long location_id, long serverId, int monthWeekday) {
        return openingHoursDao.getOpeningHoursFor(boothId, location_id, serverId, monthWeekday);
    }

    public List<Booth> getBoothAsList(){
        return boothDao.getBoothsWithLocation();
    }

    public List<Booth> getActiveBoothAsList() {
        // Passes the last millisecond of the current year together with the present UTC time; how
        // the DAO query uses the two bounds to filter booths is decided there.
        final Long lastMsOfCurrentYear = WicashDatetimeUtils.getLastMsOfCurrentYear();
        final Long currentMsUTC = WicashDatetimeUtils.currentTimeMillisUTC();
        return boothDao.getActiveBoothsWithLocation(lastMsOfCurrentYear, currentMsUTC);
    }

    /**
     * Both bounds come from the current year, so the result changes when the year turns.
     */
    public List<Booth> getActiveBoothFromCurrentYear() {
        Long firstMsOfCurrentYear = WicashDatetimeUtils.getFirstMsOfCurrentYear();
        Long lastMsOfCurrentYear = WicashDatetimeUtils.getLastMsOfCurrentYear();
        return boothDao.getBoothFromThisYear(firstMsOfCurrentYear, lastMsOfCurrentYear);
    }

    public Booth getBoothByLocationId(long location_id) {
        return boothDao.getBoothByLocationId(location_id);
    }

    public Booth getBoothWithAddressAndCountryByLocationId(long location_id) {
        return boothDao.getBoothWithAddressAndCountryByLocationId(location_id);
    }
    public Booth getBooth(long id){
        return boothDao.getBooth(id);
    }

    /**
     * Returns null when the booth id stored in the preferences matches no booth.
     */
    public String getBoothName(){
        Booth booth = getBooth(preferencesRepository.getBoothId());
        if(booth != null){
            return booth.getName();
        }

        return null;
    }

    public Map<Long, List<BoothShiftMobile>> getBoothShiftMobileLookup (){

        // Fetches the booth shifts of the current year and groups them by booth id. A booth with
        // no shift in that range gets no key, so callers must handle a missing entry.
        return boothDao.getBoothShiftBetween(
            WicashDatetimeUtils.getFirstMsOfCurrentYear(), WicashDatetimeUtils.getLastMsOfCurrentYear())
            .stream()
            .collect(Collectors.groupingBy(boothshift -> boothshift.getBooth_id()));

    }

    public Address getAddressById(long id) {
        return boothDao.getAddressById(id);
    }

    public Country getCountryById(long id) {
        return boothDao.getCountryById(id);
    }
}
