/*
 * Finds or opens the day's processing, records its type activations and ends it. All of this goes
 * through ProcessingDAO, which is the class's only state. getOrCreateSimpleProcessingForToday
 * saves a new processing before activating its type, because the activation uses the processing's
 * id. maybeEndLastActiveSimpleProcessing reads the activations back to find the latest entry, so
 * an activation written with a time later than the current clock blocks the end.
 */
package com.tormetra.base.repository;

import com.tormetra.android.common.util.DatetimeUtils;
import com.tormetra.base.dao.ProcessingDAO;
import com.tormetra.base.pojo.simple.ProcessingtypeActivation;
import com.tormetra.base.pojo.simple.SimpleProcessing;

import java.util.Calendar;
import java.util.List;

/**
 * The processings of the till: one per working day and type, opened by the day's first login,
 * with the processing types it runs through (activations) until it is ended.
 */
public class ProcessingRepository {

    private final ProcessingDAO processingDAO;

    public ProcessingRepository(ProcessingDAO processingDAO) {
        this.processingDAO = processingDAO;
    }

    /**
     * Today's active processing of this type (today in the device's time zone). If there is none,
     * it is opened now for the user, and its type is activated at its start.
     */
    public SimpleProcessing getOrCreateSimpleProcessingForToday(long userId, long processingtypeId) {
        // A single clock reading serves as the day's reference and as the start and activation
        // time, so all three agree exactly.
        long now = DatetimeUtils.currentTimeMillisUTC();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        // These four calls truncate to midnight. Calendar.getInstance uses the device's default
        // time zone, so a reading of 14:30 local time gives from = 00:00:00.000 of that local day.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long from = day.getTimeInMillis();
        // Next midnight minus 1 ms gives the inclusive upper bound 23:59:59.999. Adding a calendar
        // day rather than 24 hours keeps the bound right on daylight-saving days that have 23 or
        // 25 hours.
        day.add(Calendar.DAY_OF_MONTH, 1);
        SimpleProcessing processing = processingDAO.getActiveProcessing(processingtypeId, from,
                day.getTimeInMillis() - 1);
        // No active processing of this type was found in today's range, so a new one starts now.
        if (processing == null) {
            processing = new SimpleProcessing();
            processing.setProcessingtype_id(processingtypeId);
            processing.setPerson_id(userId);
            processing.setStart(now);
            // The processing is saved first, so that it has the id the activation below refers to.
            processingDAO.save(processing);
            activateProcessingtype(processing.getId(), processingtypeId, now);
        }
        return processing;
    }

    public SimpleProcessing getLastActiveSimpleProcessing() {
        return processingDAO.getLastActiveProcessing();
    }

    public List<ProcessingtypeActivation> getProcessingtypeActivations(long processingId) {
        return processingDAO.getProcessingtypeActivations(processingId);
    }

    /**
     * Ends the last active processing now, if there is one. It cannot end before its start or its
     * last activation (a clock set back): then it stays active and a ProcessingException is thrown.
     */
    public void maybeEndLastActiveSimpleProcessing() throws ProcessingException {
        // Only the last active processing is ended; without one, nothing happens.
        SimpleProcessing processing = processingDAO.getLastActiveProcessing();
        if (processing == null) {
            return;
        }
        long now = DatetimeUtils.currentTimeMillisUTC();
        // The latest entry is the start or the latest activation time, whichever is later. For
        // example, a start at 08:00 with activations at 08:00 and 12:00 gives 12:00.
        long last = processing.getStart();
        for (ProcessingtypeActivation activation : getProcessingtypeActivations(processing.getId())) {
            last = Math.max(last, activation.getActivated());
        }
        // A clock that now reads 11:59 would give a stop before that entry, so the method throws
        // before saving and the processing stays active.
        if (now < last) {
            throw new ProcessingException("Vorgang " + processing.getId()
                    + " kann nicht vor seinem letzten Eintrag enden");
        }
        processing.setStop(now);
        processingDAO.save(processing);
    }

    /**
     * From the given time on, the processing runs in this processing type.
     */
    public void activateProcessingtype(long processingId, long processingtypeId, long time) {
        // Appends a new activation row and keeps earlier ones, so the list records every type
        // change with its time.
        ProcessingtypeActivation activation = new ProcessingtypeActivation();
        activation.setProcessing_id(processingId);
        activation.setProcessingtype_id(processingtypeId);
        activation.setActivated(time);
        processingDAO.insert(activation);
    }
}
