/*
 * Drives ProcessService, built through its generated Dagger factory, on the app database to check
 * timekeeping. A login clocks a person in under an active process, and a second login closes the
 * open time record. Ending a record writes a protocol entry, and continuing work places a pause
 * and new work around a fresh record. Without the timekeeping module, the open sessions serve as
 * time records. Each test saves its own licence first, because the wicash_timekeeping module
 * decides which path the service takes; records and protocol entries are then read back to check
 * events and times.
 */
package com.tormetra.android.pos.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.tormetra.android.common.util.DatetimeUtils;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.session.WibaseMultiSessionController;
import com.tormetra.android.session.pojo.SessionContext;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.SyncApp;
import com.tormetra.base.pojo.Person;
import com.tormetra.base.pojo.simple.ProcessingtypeActivation;
import com.tormetra.base.pojo.simple.SimpleProcessing;
import com.tormetra.base.pojo.simple.Timerecordprotocol;
import com.tormetra.base.pojo.simple.TimerecordRaw;

import de.tormetra.kmp.core.license.domain.model.Customer;
import de.tormetra.kmp.core.license.domain.model.License;
import de.tormetra.kmp.core.shared.ui.WiKMPUiCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** Timekeeping through ProcessService as Dagger builds it, on the app's database. */
@RunWith(RobolectricTestRunner.class)
public class ProcessServiceTest {

    private Context context;
    private WiSQLiteOpenHelper sqlHelper;
    private ProcessService service;

    @Before
    public void setUp() {
        context = ApplicationProvider.getApplicationContext();
        sqlHelper = SyncApp.getSqlHelper(context);
        // newInstance is the Dagger factory's static constructor, so the service gets exactly the
        // context, licence repository and SQLite helper that the test holds.
        service = ProcessService_Factory.newInstance(context, new LicenceRepository(), sqlHelper);
    }

    @After
    public void tearDown() {
        // Closes the shared helper after each test.
        sqlHelper.close();
    }

    @Test
    public void loginClocksInAndTheDayEnds() {
        licence("wicash", "wicash_timekeeping");

        // No Person row is stored for id 5, yet the record still carries that id, as the
        // assertions below show.
        service.onLoginSuccess(context, 5);

        SimpleProcessing process = service.getActiveProcess(context);
        assertEquals(4, process.getProcessingtype_id());
        assertEquals(List.of(4L), types(process.getProcessingtypeActivations()));
        TimerecordRaw record = process.getTimerecordRaws().get(0);
        assertEquals(5, record.getPerson_id());
        assertNull(record.getStop());
        // The open record has exactly one protocol entry: event 6 at its start time.
        assertEquals(List.of(List.of(6L, record.getStart())), protocol(record));
        assertEquals(1, service.getActiveSessionTimerecords(context).size());

        service.endActiveProcess(context);
        assertNull(service.getActiveProcess(context));
    }

    @Test
    public void aSecondLoginClosesTheOpenRecordAndEndingOneIsProtocolled() {
        licence("wicash", "wicash_timekeeping");
        service.onLoginSuccess(context, 5);
        // The second login for the same person stops the first record and opens another, so two
        // records exist and only the last one is open.
        service.onLoginSuccess(context, 5);

        List<TimerecordRaw> records = service.getActiveProcess(context).getTimerecordRaws();
        assertEquals(2, records.size());
        assertNotNull(records.get(0).getStop());
        assertNull(records.get(1).getStop());

        long t = DatetimeUtils.currentTimeMillisUTC();
        // The arguments are person, stop time, protocol event and event time. The record gets stop
        // t and an event 7 entry at t, after the event 6 written at login.
        service.endLastTimerecord(context, 5, t, 7L, t);
        TimerecordRaw ended = service.getActiveProcess(context).getTimerecordRaws().get(1);
        assertEquals(Long.valueOf(t), ended.getStop());
        assertEquals(List.of(List.of(6L, ended.getStart()), List.of(7L, t)), protocol(ended));
    }

    @Test
    public void continuingWorkActivatesPauseAndWorkAroundANewRecord() {
        licence("wicash", "wicash_timekeeping");
        service.onLoginSuccess(context, 5);
        long t = DatetimeUtils.currentTimeMillisUTC();
        // The person is clocked out at t without a protocol event, so the onContinuesWork below
        // finds no open record.
        service.endLastTimerecord(context, 5, t, null, null);

        // From the given time t, the service spaces its writes one millisecond apart: the pause
        // activation at t + 1, the new record at t + 2 and the work activation at t + 3. This
        // keeps them strictly ordered by time.
        service.onContinuesWork(context, 5, t);

        SimpleProcessing process = service.getActiveProcess(context);
        List<ProcessingtypeActivation> activations = process.getProcessingtypeActivations();
        assertEquals(List.of(4L, 2L, 4L), types(activations));
        assertEquals(t + 1, activations.get(1).getActivated());
        assertEquals(t + 3, activations.get(2).getActivated());
        TimerecordRaw resumed = process.getTimerecordRaws().get(1);
        assertEquals(t + 2, resumed.getStart());
        // The resumed record's only protocol entry is event 8 at its start.
        assertEquals(List.of(List.of(8L, t + 2)), protocol(resumed));

        // clocked in already: no second open record
        service.onContinuesWork(context, 5, t + 10);
        assertEquals(2, service.getActiveProcess(context).getTimerecordRaws().size());
    }

    @Test
    public void withoutTheTimekeepingModuleTheSessionsStandIn() {
        licence("wicash");
        Person person = new Person();
        sqlHelper.insert(person);
        // A session is opened for a stored person. Without the timekeeping module, the service
        // reads such sessions instead of writing time records.
        SessionContext session = WibaseMultiSessionController.getInstance(sqlHelper).createContext(person.getId());

        service.onLoginSuccess(context, person.getId());
        service.onContinuesWork(context, person.getId(), DatetimeUtils.currentTimeMillisUTC());

        SimpleProcessing process = service.getActiveProcess(context);
        // No time records are written at all, only the one processing type activation of the
        // process.
        assertNull(process.getTimerecordRaws());
        assertEquals(0, sqlHelper.count(TimerecordRaw.class, null));
        assertEquals(1, sqlHelper.count(ProcessingtypeActivation.class, null));
        TimerecordRaw fromSession = service.getActiveSessionTimerecords(context).get(0);
        assertEquals(person.getId(), fromSession.getPerson_id());
        // The session stands in as a time record: same person, and its start is the session start.
        assertEquals(session.getSessionStart(), fromSession.getStart());

        // Once all sessions are ended, no time records are reported.
        WibaseMultiSessionController.getInstance(sqlHelper).endAllContexts();
        assertTrue(service.getActiveSessionTimerecords(context).isEmpty());
    }

    @Test
    public void aDayCannotEndBeforeItsLastEntry() {
        licence("wicash", "wicash_timekeeping");
        service.onLoginSuccess(context, 5);
        service.endLastTimerecord(context, 5, DatetimeUtils.currentTimeMillisUTC(), null, null);
        // Work continues an hour from now, so the process's last entry lies in the future.
        service.onContinuesWork(context, 5, DatetimeUtils.currentTimeMillisUTC() + 3_600_000);

        // Ending the process now, before that last entry, is refused, and the process stays
        // active.
        service.endActiveProcess(context);

        assertNotNull(service.getActiveProcess(context));
    }

    /**
     * Replaces the stored licence with one holding just the given modules and no settings.
     */
    private static void licence(String... modules) {
        WiKMPUiCore.INSTANCE.getLicenseStorage().save(new License("Kiosk am See", null, null,
                new Customer("c-1", "Kiosk am See", "de_DE"), List.of(modules), Map.of()));
    }

    private static List<Long> types(List<ProcessingtypeActivation> activations) {
        return activations.stream().map(ProcessingtypeActivation::getProcessingtype_id).toList();
    }

    private List<List<Long>> protocol(TimerecordRaw record) {
        // Orders the record's protocol entries by time with id as the tie-breaker, each as the
        // pair of event and time, so entries with equal times keep a fixed order.
        return sqlHelper.select(Timerecordprotocol.class, "timerecordraw_id = ?", "time, id",
                String.valueOf(record.getId())).stream().map(p -> List.of(p.getEvent(), p.getTime())).toList();
    }
}
