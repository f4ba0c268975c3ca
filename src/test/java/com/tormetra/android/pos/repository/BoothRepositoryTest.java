/*
 * Tests BoothRepository against the app database, using its booth, shift and opening hours DAOs
 * and the preferences repository. setUp inserts country 38, address 1 in that country, location 1,
 * and three booths whose address id equals their own id and whose location ids are 1, 2 and 3.
 * That makes booth 1 the only booth with both a stored address and a stored location. The tests
 * store a booth id in the default shared preferences, add booth shifts around now and the first
 * millisecond of the year, and check the name lookup, the shift grouping, the active booths, and
 * the lookup of a booth with its address by location.
 */
package com.tormetra.android.pos.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.preference.PreferenceManager;
import androidx.test.core.app.ApplicationProvider;

import com.tormetra.android.pos.dao.BoothDao;
import com.tormetra.android.pos.dao.OpeningHoursDao;
import com.tormetra.android.pos.dao.ShiftDao;
import com.tormetra.android.pos.util.WicashDatetimeUtils;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.SyncApp;
import com.tormetra.base.pojo.Address;
import com.tormetra.base.pojo.Booth;
import com.tormetra.base.pojo.BoothShiftMobile;
import com.tormetra.base.pojo.Country;
import com.tormetra.base.pojo.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Booth lookups over the booths, locations, addresses and booth shifts as the sync stores them. */
@RunWith(RobolectricTestRunner.class)
public class BoothRepositoryTest {

    private static final long HOUR = 3600_000L;

    private Context context;
    private WiSQLiteOpenHelper sqlHelper;
    private BoothRepository booths;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        sqlHelper = SyncApp.getSqlHelper(context);
        // The repository and all its DAOs share the one helper that setUp fills.
        booths = new BoothRepository(new BoothDao(sqlHelper), new ShiftDao(sqlHelper), new OpeningHoursDao(sqlHelper),
                new WicashPreferencesRepository(context));
        Country country = new Country();
        country.setId(38);
        country.setIsoabbreviation("DEU");
        sqlHelper.insert(country);
        Address address = new Address();
        address.setId(1);
        address.setCity("Starnberg");
        address.setCountry_id(38);
        sqlHelper.insert(address);
        Location location = new Location();
        location.setId(1);
        location.setName("Seepromenade");
        sqlHelper.insert(location);
        booth(1, "Kiosk am See", 1);
        booth(2, "Eiswagen", 2);
        booth(3, "Biergarten", 3);
    }

    @After
    public void tearDown() {
        // The helper is closed after each test.
        sqlHelper.close();
    }

    @Test
    public void boothNameComesFromTheStoredBoothId() {
        storeBoothId(2);
        assertEquals("Eiswagen", booths.getBoothName());

        // No booth has id 9, so the name lookup gives null instead of failing.
        storeBoothId(9);
        assertNull(booths.getBoothName());
    }

    @Test
    public void shiftLookupGroupsThisYearsShiftsByBooth() {
        long now = System.currentTimeMillis();
        long firstOfYear = WicashDatetimeUtils.getFirstMsOfCurrentYear();
        // Booth 1 has a shift around now and one at the first millisecond of the year, and booth 2
        // has only the latter. Booth 3's shift ends an hour before the year, which keeps booth 3
        // out of the lookup and leaves two keys.
        shift(1, now - HOUR, now + HOUR);
        shift(1, firstOfYear, firstOfYear + 1);
        shift(2, firstOfYear, firstOfYear + 1);
        shift(3, firstOfYear - 2 * HOUR, firstOfYear - HOUR);

        Map<Long, List<BoothShiftMobile>> lookup = booths.getBoothShiftMobileLookup();

        assertEquals(2, lookup.size());
        assertEquals(2, lookup.get(1L).size());
        assertEquals(1, lookup.get(2L).size());
        // Active: a shift from now to the end of the year; this year: any shift in the year.
        List<Booth> active = booths.getActiveBoothAsList();
        // Only booth 1's shift reaches from now onward, and that booth's location 1 is stored with
        // its name.
        assertEquals(1, active.size());
        assertEquals("Seepromenade", active.get(0).getLocation().getName());
        // Booths 1 and 2 both have a shift inside this year.
        assertEquals(2, booths.getActiveBoothFromCurrentYear().size());
    }

    @Test
    public void boothOfALocationComesWithAddressAndCountry() {
        // Location 1 belongs to booth 1, whose address 1 links to country 38.
        Booth booth = booths.getBoothWithAddressAndCountryByLocationId(1);

        assertEquals("Starnberg", booth.getAddress().getCity());
        assertEquals("DEU", booth.getAddress().getCountry().getIsoabbreviation());
        // Booth 2's address id 2 has no row, so its address is null. Location 7 has no booth at
        // all, so the whole lookup is null.
        assertNull(booths.getBoothWithAddressAndCountryByLocationId(2).getAddress());
        assertNull(booths.getBoothWithAddressAndCountryByLocationId(7));
    }

    private void booth(long id, String name, long locationId) {
        Booth booth = new Booth();
        booth.setId(id);
        booth.setName(name);
        booth.setLocation_id(locationId);
        // Each booth's address id equals its own id, which is why only booth 1 finds address 1.
        booth.setAddress_id(id);
        sqlHelper.insert(booth);
    }

    private void shift(long boothId, long start, long end) {
        BoothShiftMobile shift = new BoothShiftMobile();
        shift.setBooth_id(boothId);
        shift.setStarttime(start);
        shift.setEndtime(end);
        sqlHelper.insert(shift);
    }

    private void storeBoothId(long boothId) {
        // commit writes synchronously, so the repository reads the new id right away.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("booth_id", boothId).commit();
    }
}
