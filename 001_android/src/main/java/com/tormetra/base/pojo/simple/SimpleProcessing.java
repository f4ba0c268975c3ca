/*
 * Represents one working day of the till as a flat record of who opened it, with which type, and
 * when it started and stopped. Callers fill the two lists after loading, so either may be null.
 * The type in force at a time comes from the activations, while processingtype_id keeps only the
 * type the day was opened with.
 */
package com.tormetra.base.pojo.simple;

import java.util.List;

/**
 * A processing: the working day of the till, opened by the first login of the day with its
 * processing type and ended when the day is closed (stop stays null while it is active). The
 * activations of processing types and the time records loaded onto it are not stored with it.
 */
public class SimpleProcessing {

    private long id;

    /** The type the processing was opened with. */
    private long processingtype_id;

    /** The person whose login opened it. */
    private long person_id;

    private long start;

    private Long stop;

    /**
     * The setter keeps the passed list itself, not a copy, so later changes to that list show
     * through this object.
     */
    private List<ProcessingtypeActivation> processingtypeActivations;

    private List<TimerecordRaw> timerecordRaws;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    /**
     * Returns the held list, not a copy; changes made by the caller alter this processing.
     */
    public List<ProcessingtypeActivation> getProcessingtypeActivations() {
        return processingtypeActivations;
    }

    public void setProcessingtypeActivations(List<ProcessingtypeActivation> processingtypeActivations) {
        this.processingtypeActivations = processingtypeActivations;
    }

    public List<TimerecordRaw> getTimerecordRaws() {
        return timerecordRaws;
    }

    public void setTimerecordRaws(List<TimerecordRaw> timerecordRaws) {
        this.timerecordRaws = timerecordRaws;
    }
}
