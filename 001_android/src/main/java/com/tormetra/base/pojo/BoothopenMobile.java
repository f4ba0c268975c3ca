/*
 * A plain bean for one opening-hours entry, tying a booth, a location and a server plan id to a
 * weekday-of-month value through public getters and setters. Every field is a primitive, so a new
 * instance reads 0 for each id until it is set, and nothing checks that the ids point at existing
 * rows.
 */
package com.tormetra.base.pojo;

/**
 * The opening-hours entry of a booth at a location for one weekday of the month, as the server
 * keeps it (server_id: the id of the opening-hours plan on the server).
 */
public class BoothopenMobile {

    private long id;

    private long booth_id;

    private long location_id;

    private long server_id;

    private int monthweekday;

    /**
     * Leaves every field at 0; values arrive only through the setters.
     */
    public BoothopenMobile() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getBooth_id() {
        return booth_id;
    }

    public void setBooth_id(long booth_id) {
        this.booth_id = booth_id;
    }

    public long getLocation_id() {
        return location_id;
    }

    public void setLocation_id(long location_id) {
        this.location_id = location_id;
    }

    public long getServer_id() {
        return server_id;
    }

    public void setServer_id(long server_id) {
        this.server_id = server_id;
    }

    public int getMonthweekday() {
        return monthweekday;
    }

    public void setMonthweekday(int monthweekday) {
        this.monthweekday = monthweekday;
    }
}
