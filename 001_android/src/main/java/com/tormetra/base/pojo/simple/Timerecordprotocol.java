/*
 * Data holder for one protocol row. TimerecordRepository.protocolEvent builds it and links it to a
 * time record that has a non-zero id.
 */
package com.tormetra.base.pojo.simple;

/**
 * A protocol row of a time record: which event (a protocol value, such as a login) happened to it
 * and when.
 */
public class Timerecordprotocol {

    private long id;

    /**
     * The id of the TimerecordRaw the event belongs to. protocolEvent never sets it to 0.
     */
    private long timerecordraw_id;

    /**
     * event and time are stored exactly as passed to protocolEvent; neither is read from the clock
     * here.
     */
    private long event;

    private long time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimerecordraw_id() {
        return timerecordraw_id;
    }

    public void setTimerecordraw_id(long timerecordraw_id) {
        this.timerecordraw_id = timerecordraw_id;
    }

    public long getEvent() {
        return event;
    }

    public void setEvent(long event) {
        this.event = event;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
