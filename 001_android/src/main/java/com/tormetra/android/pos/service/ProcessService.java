/*
 * Coordinates a user's daily processing record and, when the timekeeping module is licensed, its
 * time records. On login it opens or reuses today's processing and replaces any open time record
 * with a new one. Continuing work logs processing-type activations around a newly started record,
 * and callers can also end the active process or the last time record. Repositories and the
 * session controller are built on first use and then cached in fields, so later calls share them.
 * Most public methods ask the licence repository again on each call. ProcessingException and
 * TimerecordException are caught and logged, not rethrown.
 */
package com.tormetra.android.pos.service;

import android.content.Context;

import com.tormetra.android.common.util.DatetimeUtils;
import com.tormetra.android.log.WiLog;
import com.tormetra.android.pos.repository.LicenceRepository;
import com.tormetra.android.session.WibaseMultiSessionController;
import com.tormetra.android.session.pojo.SessionContext;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.SyncApp;
import com.tormetra.base.dao.ProcessingDAO;
import com.tormetra.base.dao.TimerecordDAO;
import com.tormetra.base.pojo.simple.SimpleProcessing;
import com.tormetra.base.pojo.simple.TimerecordRaw;
import com.tormetra.base.repository.ProcessingException;
import com.tormetra.base.repository.ProcessingRepository;
import com.tormetra.base.repository.TimerecordException;
import com.tormetra.base.repository.TimerecordRepository;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Marked for one shared instance in its injection scope, which matters because the lazily built
 * repositories below live in instance fields.
 */
@Singleton
public class ProcessService {

    private static final String LOGTAG = ProcessService.class.getName();

    private final Context context;
    private final LicenceRepository licenceRepository;
    private final WiSQLiteOpenHelper sqlHelper;
    /**
     * Null until getProcessingRepo first runs, then kept for the life of this object; the other
     * two lazy fields below follow the same pattern.
     */
    private ProcessingRepository processingRepo;
    /**
     * Holds its own ProcessingDAO object, separate from the one inside processingRepo.
     */
    private TimerecordRepository timerecordRepo;
    private WibaseMultiSessionController sessionController;

    @Inject
    public ProcessService(Context context,
                          LicenceRepository licenceRepository,
                          WiSQLiteOpenHelper sqlHelper) {
        this.context = context;
        this.licenceRepository = licenceRepository;
        this.sqlHelper = sqlHelper;
    }

    /**
     * The context argument only matters on the first call; once processingRepo is set it is
     * returned unchanged, whatever context is passed later.
     */
    private ProcessingRepository getProcessingRepo(Context context) {
        if (processingRepo == null) {
            processingRepo = new ProcessingRepository(
                    new ProcessingDAO(getSqlHelper(context)));
        }
        return processingRepo;
    }

    private TimerecordRepository getTimerecordRepo(Context context) {
        if (timerecordRepo == null) {
            // One helper is fetched and handed to both DAOs, so both are built on the same object.
            WiSQLiteOpenHelper sqlHelper = getSqlHelper(context);
            timerecordRepo = new TimerecordRepository(
                    new ProcessingDAO(sqlHelper),
                    new TimerecordDAO(sqlHelper));
        }
        return timerecordRepo;
    }

    private WibaseMultiSessionController getSessionController(Context context) {
        if (sessionController == null) {
            sessionController = WibaseMultiSessionController.getInstance(getSqlHelper(context));
        }
        return sessionController;
    }

    /**
     * Fetches the helper from SyncApp with the given context on every call; the lazy getters above
     * cache what they build from it.
     */
    private WiSQLiteOpenHelper getSqlHelper(Context context) {
        return SyncApp.getSqlHelper(context);
    }

    public boolean isTimekeepingActive() {
        // Asked anew on every call, so a licence change takes effect at the next call without
        // rebuilding this service.
        return licenceRepository.isModuleLicensed("wicash_timekeeping");
    }

    public List<TimerecordRaw> getActiveSessionTimerecords(Context context) {
        // Licensed path: the records come from the process as loaded by getActiveProcess, and a
        // non-null but empty list is returned as is, without the error log below.
        if (isTimekeepingActive()) {
            SimpleProcessing process = getActiveProcess(context);
            if (process != null) {
                List<TimerecordRaw> timerecordRaws = process.getTimerecordRaws();
                if (timerecordRaws != null) {
                    return timerecordRaws;
                }
            }
        } else {
            // Unlicensed path: one TimerecordRaw is made per active session context, filled only
            // with its session start and user id.
            List<SessionContext> sCtxList = getSessionController(context).getActiveContexts();
            if (sCtxList != null && !sCtxList.isEmpty()) {
                List<TimerecordRaw> list = new ArrayList<>();
                for (SessionContext sessionContext : sCtxList) {
                    TimerecordRaw t = new TimerecordRaw();
                    t.setStart(sessionContext.getSessionStart());
                    t.setPerson_id(sessionContext.getUserid());
                    list.add(t);
                }
                return list;
            }
        }
        // Reached when the licensed path finds no process or no list, or the unlicensed path finds
        // no contexts. The exception is only logged, never thrown, and the caller gets an empty
        // list.
        RuntimeException e = new RuntimeException(getClass().getSimpleName() + ".getActiveSessionTimecords: NO DATASET FOUND!");
        WiLog.e(LOGTAG, "getActiveSessionTimecords", e);
        WiLog.e(e);
        return new ArrayList<>();
    }

    public void onLoginSuccess(Context context, long userId) {
        // Runs whether or not timekeeping is licensed, so a processing for today exists for the
        // user after every successful login.
        SimpleProcessing proc = getProcessingRepo(context).getOrCreateSimpleProcessingForToday(userId,
                4L);

        if (isTimekeepingActive()) {
            TimerecordRepository repo = getTimerecordRepo(context);

            // close any time record still open for this user before starting a new one
            endLastTimerecord(repo, proc, userId, DatetimeUtils.currentTimeMillisUTC(), null, null);

            // A fresh timestamp read after the close; it also serves as the protocol time stored
            // with the start event.
            long start = DatetimeUtils.currentTimeMillisUTC();
            // The process is reloaded through getActiveProcess instead of reusing proc. The new
            // record is therefore started against whatever processing is currently last active,
            // with its time records attached.
            startTimerecord(repo, getActiveProcess(context), userId, start, 6L, start);
        }
    }

    public SimpleProcessing getActiveProcess(Context context) {
        ProcessingRepository processRepo = getProcessingRepo(context);
        // May be null when no processing is active; then null is returned on both paths.
        SimpleProcessing process = processRepo.getLastActiveSimpleProcessing();
        // Activations and time records are attached only when licensed; otherwise the caller gets
        // the bare processing.
        if (isTimekeepingActive() && process != null) {
            TimerecordRepository timerecordRepository = getTimerecordRepo(context);
            process.setProcessingtypeActivations(processRepo.getProcessingtypeActivations(process.getId()));
            List<TimerecordRaw> timerecordRaws = timerecordRepository.getTimerecordRaws(process, 4L);
            process.setTimerecordRaws(timerecordRaws);
        }
        return process;
    }

    public void endActiveProcess(Context context) {
        try {
            // Not gated by the licence check. A ProcessingException is logged and dropped, so the
            // caller cannot tell whether the process ended.
            getProcessingRepo(context).maybeEndLastActiveSimpleProcessing();
        } catch (ProcessingException ex) {
            WiLog.e(LOGTAG, "endActiveProcess", ex);
            WiLog.e(ex);
        }
    }

    public void endLastTimerecord(Context context, long loginModuleId, long timeLong, Long protocolValue, Long protocolLong) {
        if (isTimekeepingActive()) {
            ProcessingRepository processingRepo = getProcessingRepo(context);
            // proc may be null here and is passed on unchecked to the private overload.
            SimpleProcessing proc = processingRepo.getLastActiveSimpleProcessing();
            TimerecordRepository timerecordRepository = getTimerecordRepo(context);
            endLastTimerecord(timerecordRepository, proc, loginModuleId, timeLong, protocolValue, protocolLong);
        }
    }

    private void endLastTimerecord(TimerecordRepository repository, SimpleProcessing proc, long loginModuleId, long timeLong, Long protocolValue, Long protocolLong) {
        try {
            // Only the last incomplete record for this id is closed; when none is found, nothing
            // is written.
            TimerecordRaw timerecordRaw = repository.getLastIncompleteTimerecordRaw(loginModuleId);
            if (timerecordRaw != null) {
                repository.endTimerecordRaw(proc, timerecordRaw, timeLong);
                // The protocol event is written only when both protocol values are given.
                // onLoginSuccess passes two nulls, so the close done on login records no event.
                if (protocolValue != null && protocolLong != null) {
                    repository.protocolEvent(timerecordRaw, protocolValue, protocolLong);
                }
            }
        } catch (TimerecordException ex) {
            // Logged with an extra flag and swallowed, so the caller is not told that the record
            // may still be open.
            WiLog.e(LOGTAG, "endLastTimerecord", ex, true);
        }
    }

    public void onContinuesWork(Context context, long loginModuleId, long timeLong) {
        if (isTimekeepingActive()) {
            TimerecordRepository timerecordRepo = getTimerecordRepo(context);

            //Protocol pause from last time record
            SimpleProcessing simpleProcessing = getActiveProcess(context);
            // Example with timeLong 1000: type 2 is activated at 1001, the new record starts at
            // 1002 with protocol value 8 and protocol time 1002, and type 4 is activated at 1003.
            if (simpleProcessing != null) {
                // each step gets its own millisecond offset so the entries stay in order
                activateProcessingtype(context, simpleProcessing.getId(), 2L, timeLong + 1);

                //Start continues work
                timeLong += 2;
                // The process is loaded a second time, after the first activation, and the record
                // starts against that reloaded object. Both activations keep using the id from
                // simpleProcessing.
                startTimerecord(timerecordRepo, getActiveProcess(context), loginModuleId, timeLong, 8L, timeLong);

                // timeLong += 1 both raises the value and passes it, so this activation gets 1003
                // in the example above.
                activateProcessingtype(context, simpleProcessing.getId(), 4L, timeLong += 1);
            } else {
                // With no active process nothing is written: neither the activations nor a time
                // record.
                WiLog.e(LOGTAG, "onContinuesWork: ACTIVE PROCESS IS NULL!");
            }
        }
    }

    private void startTimerecord(TimerecordRepository repository, SimpleProcessing proc, long loginModuleId, long timeLong, long protocolValue, long protocolLong) {
        try {
            // If starting the record throws, the protocol event is skipped; an exception from the
            // event itself is caught the same way.
            TimerecordRaw timerecordRaw = repository.startTimecordRaw(proc, loginModuleId, timeLong);
            repository.protocolEvent(timerecordRaw, protocolValue, protocolLong);
        } catch (TimerecordException ex) {
            WiLog.e(LOGTAG, "startTimerecord", ex);
            WiLog.e(ex);
        }
    }

    private void activateProcessingtype(Context context, long processingId, long processingtypeId, long timeLong) {
        // Does no licence check of its own; in the code shown it is only reached from the licensed
        // branch of onContinuesWork.
        getProcessingRepo(context).activateProcessingtype(processingId, processingtypeId, timeLong);
    }

}
