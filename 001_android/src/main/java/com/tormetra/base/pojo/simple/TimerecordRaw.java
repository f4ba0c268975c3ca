/*
 * Plain data holder for one clocked stretch of work. TimerecordRepository fills it when a person
 * clocks in, sets its stop when they clock out, and saves it through TimerecordDAO.
 */
package com.tormetra.base.pojo.simple;

/**
 * One stretch of a person's working time within a processing, as clocked: from its start until
 * its stop (null while the person is still at work). Times are epoch millis.
 */
public class TimerecordRaw {

    /**
     * TimerecordRepository.protocolEvent treats an id of 0 as a record that was never stored and
     * refuses it.
     */
    private long id;

    private long processing_id;

    /**
     * startTimecordRaw copies this from the stored processing at start, and getTimerecordRaws
     * filters records by it.
     */
    private long processingtype_id;

    private long person_id;

    private long start;

    /**
     * Boxed, so null can mark an open record. endTimerecordRaw refuses a record whose stop is
     * already set.
     */
    private Long stop;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProcessing_id() {
        return processing_id;
    }

    public void setProcessing_id(long processing_id) {
        this.processing_id = processing_id;
    }

    public long getProcessingtype_id() {
        return processingtype_id;
    }

    public void setProcessingtype_id(long processingtype_id) {
        this.processingtype_id = processingtype_id;
    }

    public long getPerson_id() {
        return person_id;
    }

    public void setPerson_id(long person_id) {
        this.person_id = person_id;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public Long getStop() {
        return stop;
    }

    public void setStop(Long stop) {
        this.stop = stop;
    }
}
