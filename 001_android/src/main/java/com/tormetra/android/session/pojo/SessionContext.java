/*
 * Plain row object for the session table, read and written by WibaseMultiSessionController. All
 * fields are primitive longs, so unset values are 0.
 */
package com.tormetra.android.session.pojo;

/**
 * One logged-in user's session, kept in the database while it is active: whose it is and since
 * when (epoch millis).
 */
public class SessionContext {

    /**
     * Row id, also the tie-breaker when two sessions share a start time.
     */
    private long id;

    private long userid;

    private long sessionStart;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public long getSessionStart() {
        return sessionStart;
    }

    public void setSessionStart(long sessionStart) {
        this.sessionStart = sessionStart;
    }
}
