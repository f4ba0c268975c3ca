/*
 * Clocks persons in and out. startTimecordRaw checks the processing against its stored state and
 * refuses a second open record, endTimerecordRaw sets the stop, and protocolEvent logs events
 * against a stored record. Records are written through TimerecordDAO, while processings are only
 * read, through ProcessingDAO. A record must be stored with an id before events can be protocolled
 * for it. Refusals come as TimerecordException with a German message.
 */
package com.tormetra.base.repository;

import com.tormetra.base.dao.ProcessingDAO;
import com.tormetra.base.dao.TimerecordDAO;
import com.tormetra.base.pojo.simple.SimpleProcessing;
import com.tormetra.base.pojo.simple.Timerecordprotocol;
import com.tormetra.base.pojo.simple.TimerecordRaw;

import java.util.List;

/**
 * Timekeeping: a person's time records within the active processing, started and ended as they
 * log in and out, each event written to the record's protocol. A person has at most one record
 * without stop at a time.
 */
public class TimerecordRepository {

    private final ProcessingDAO processingDAO;
    private final TimerecordDAO timerecordDAO;

    public TimerecordRepository(ProcessingDAO processingDAO, TimerecordDAO timerecordDAO) {
        this.processingDAO = processingDAO;
        this.timerecordDAO = timerecordDAO;
    }

    /**
     * All records of the processing kept under this processing type, ended ones included.
     */
    public List<TimerecordRaw> getTimerecordRaws(SimpleProcessing processing, long processingtypeId) {
        // The processing's id is read directly, so a null processing throws NullPointerException
        // here.
        return timerecordDAO.getTimerecordRaws(processing.getId(), processingtypeId);
    }

    /**
     * The person's open record, of whatever processing; null if the person is not clocked in.
     */
    public TimerecordRaw getLastIncompleteTimerecordRaw(long personId) {
        // startTimecordRaw uses the same lookup to refuse a second open record.
        return timerecordDAO.getLastIncompleteTimerecordRaw(personId);
    }

    /**
     * Stops the record at the given time. The record keeps the processing it was started in, even
     * when that is not the processing given, which is the one active now.
     */
    public void endTimerecordRaw(SimpleProcessing processing, TimerecordRaw timerecordRaw, long time)
            throws TimerecordException {
        // A stop is written once; a second call would overwrite the first stop, so it is refused.
        if (timerecordRaw.getStop() != null) {
            throw new TimerecordException("Zeiteintrag " + timerecordRaw.getId() + " ist bereits beendet");
        }
        // A stop equal to the start is allowed and gives a zero-length record; only an earlier
        // time is refused.
        if (time < timerecordRaw.getStart()) {
            throw new TimerecordException("Zeiteintrag " + timerecordRaw.getId() + " kann nicht vor seinem Beginn enden");
        }
        timerecordRaw.setStop(time);
        timerecordDAO.save(timerecordRaw);
    }

    /**
     * Writes the event with its time to the record's protocol; the record must be stored.
     */
    public void protocolEvent(TimerecordRaw timerecordRaw, long event, long time) throws TimerecordException {
        // An id of 0 marks a record that was never saved, and a protocol row for it would point to
        // no record.
        if (timerecordRaw == null || timerecordRaw.getId() == 0) {
            throw new TimerecordException("Protokoll ohne gespeicherten Zeiteintrag");
        }
        Timerecordprotocol protocol = new Timerecordprotocol();
        protocol.setTimerecordraw_id(timerecordRaw.getId());
        protocol.setEvent(event);
        protocol.setTime(time);
        timerecordDAO.insert(protocol);
    }

    /**
     * Starts a record for the person at the given time in the processing, under the processing's
     * type. The processing must still be active and the person not clocked in already.
     */
    public TimerecordRaw startTimecordRaw(SimpleProcessing processing, long personId, long time)
            throws TimerecordException {
        // The processing is reloaded by id, so one that was ended after the caller fetched it
        // fails the stop check. A null processing gives null here and gets the same refusal.
        SimpleProcessing stored = processing != null ? processingDAO.getObjectById(processing.getId()) : null;
        if (stored == null || stored.getStop() != null) {
            throw new TimerecordException("Kein aktiver Vorgang für den Zeiteintrag");
        }
        // Looks for an open record of the person in any processing, so a person still clocked in
        // under an older processing is refused too.
        if (timerecordDAO.getLastIncompleteTimerecordRaw(personId) != null) {
            throw new TimerecordException("Für Person " + personId + " läuft bereits ein Zeiteintrag");
        }
        TimerecordRaw timerecordRaw = new TimerecordRaw();
        // The ids come from the stored copy, not from the passed object, so the record takes the
        // processing's type as it is stored now.
        timerecordRaw.setProcessing_id(stored.getId());
        timerecordRaw.setProcessingtype_id(stored.getProcessingtype_id());
        timerecordRaw.setPerson_id(personId);
        timerecordRaw.setStart(time);
        // The record is returned as saved, so it can be passed on to protocolEvent and
        // endTimerecordRaw.
        timerecordDAO.save(timerecordRaw);
        return timerecordRaw;
    }
}
