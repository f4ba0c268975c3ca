/*
 * Plain bean linking a booth and a shift with the time span the shift covers. booth_id and
 * shift_id are boxed and may be null, while the times are primitive longs that read 0 when unset.
 */
package com.tormetra.base.pojo;

/**
 * A shift worked at a booth, from its start to its end; a booth counts as active in the time its
 * shifts cover.
 */
public class BoothShiftMobile {

    private long id;

    private Long booth_id;

    private Long shift_id;

    /**
     * Start and end of the shift (ms UTC).
     */
    private long starttime;

    /**
     * Same unit as starttime, so a one-hour shift has endtime - starttime = 3600000.
     */
    private long endtime;

    public BoothShiftMobile() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getBooth_id() {
        return booth_id;
    }

    public void setBooth_id(Long booth_id) {
        this.booth_id = booth_id;
    }

    public Long getShift_id() {
        return shift_id;
    }

    public void setShift_id(Long shift_id) {
        this.shift_id = shift_id;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }
}
