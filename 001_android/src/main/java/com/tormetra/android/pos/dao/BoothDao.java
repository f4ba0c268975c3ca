package com.tormetra.android.pos.dao;

import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Address;
import com.tormetra.base.pojo.Booth;
import com.tormetra.base.pojo.BoothShiftMobile;
import com.tormetra.base.pojo.Country;
import com.tormetra.base.pojo.Location;

import java.util.List;

import javax.inject.Inject;

/**
 * Reads the booths with their locations, addresses and countries, and the booths' shifts (table
 * boothshiftmobile), which tell in which time a booth is active.
 */
public class BoothDao {

    /**
     * A shift that starts before the end of a time and ends after its start; takes end and start.
     */
    private static final String SHIFT_IN_TIME = "starttime <= ? AND endtime >= ?";

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public BoothDao(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * All booths by name, each with its location attached.
     */
    public List<Booth> getBoothsWithLocation() {
        return withLocation(sqlHelper.select(Booth.class, null, "name ASC"));
    }

    /**
     * The booths, by name and with their locations, that have a shift in the time from nowMs to
     * lastMsOfYear.
     */
    public List<Booth> getActiveBoothsWithLocation(Long lastMsOfYear, Long nowMs) {
        return withLocation(getBoothsWithShiftBetween(nowMs, lastMsOfYear));
    }

    /**
     * The booths, by name, that have a shift in the time from firstMs to lastMs.
     */
    public List<Booth> getBoothFromThisYear(Long firstMs, Long lastMs) {
        return getBoothsWithShiftBetween(firstMs, lastMs);
    }

    /**
     * The first booth of the location; null if it has none.
     */
    public Booth getBoothByLocationId(long locationId) {
        return sqlHelper.selectFirst(Booth.class, "location_id = ?", "id ASC", String.valueOf(locationId));
    }

    /**
     * As getBoothByLocationId, with the booth's address and the address's country attached
     * (null where unknown).
     */
    public Booth getBoothWithAddressAndCountryByLocationId(long locationId) {
        Booth booth = getBoothByLocationId(locationId);
        if (booth != null) {
            Address address = getAddressById(booth.getAddress_id());
            if (address != null) {
                address.setCountry(getCountryById(address.getCountry_id()));
            }
            booth.setAddress(address);
        }
        return booth;
    }

    /**
     * Null when no booth has this id.
     */
    public Booth getBooth(long id) {
        return sqlHelper.select(Booth.class, id);
    }

    /**
     * The booths' shifts that cover some of the time from from to to, earliest first.
     */
    public List<BoothShiftMobile> getBoothShiftBetween(Long from, Long to) {
        return sqlHelper.select(BoothShiftMobile.class, SHIFT_IN_TIME, "starttime ASC",
                String.valueOf(to), String.valueOf(from));
    }

    public Address getAddressById(long id) {
        return sqlHelper.select(Address.class, id);
    }

    public Location getLocationById(long id) {
        return sqlHelper.select(Location.class, id);
    }

    public Country getCountryById(long id) {
        return sqlHelper.select(Country.class, id);
    }

    private List<Booth> getBoothsWithShiftBetween(Long from, Long to) {
        String shiftTable = sqlHelper.ensureTable(BoothShiftMobile.class);
        return sqlHelper.select(Booth.class,
                "id IN (SELECT booth_id FROM " + shiftTable + " WHERE " + SHIFT_IN_TIME + ")", "name ASC",
                String.valueOf(to), String.valueOf(from));
    }

    private List<Booth> withLocation(List<Booth> booths) {
        for (Booth booth : booths) {
            booth.setLocation(sqlHelper.select(Location.class, booth.getLocation_id()));
        }
        return booths;
    }
}
