/*
 * Plain bean for the registration row. Boxed fields stay null until set, and primitives default to
 * 0 or false. Only setCallnumber changes what it is given. SyncUtils reads this object as row 1,
 * and SyncApp.clean deletes it so that the next sync registers anew.
 */
package com.tormetra.android.synclog.pojo;

/**
 * This device's registration at the sync server (row 1): its uid, the device id and the running
 * number (numerical order) the server gave it, the app and version it registered with, the phone
 * number sent along, and the server's last answer.
 */
public class DeviceRegistration {

    /**
     * SyncUtils reads the registration by id 1.
     */
    private long id;

    private String uid;

    /**
     * Boxed, so it stays null until a value is set.
     */
    private Long device_id;

    /**
     * The device's running number at the customer; it becomes the cashdesk number.
     */
    private Long numericalorder;

    /**
     * The phone number given when asked for it: null while never asked, empty when asked and none
     * was given.
     */
    private String callnumber;

    private String appnamespace;

    private String appversion;

    /**
     * Boxed, so it may be null.
     */
    private Long location_id;

    /**
     * The sync server's answer to the last registration: 0 registered, 5 a phone number may be
     * sent, 6 a phone number must be sent, 2 refused.
     */
    private long resultcode;

    /**
     * True while the registration still has to be sent to the sync server.
     */
    private boolean register;

    public DeviceRegistration() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * May return null, and unboxing that into a long throws a NullPointerException.
     */
    public Long getDevice_id() {
        return device_id;
    }

    public void setDevice_id(Long device_id) {
        this.device_id = device_id;
    }

    /**
     * May return null, like getDevice_id, so check before unboxing.
     */
    public Long getNumericalorder() {
        return numericalorder;
    }

    public void setNumericalorder(Long numericalorder) {
        this.numericalorder = numericalorder;
    }

    /**
     * Because the setter turns null into "", this returns null only while setCallnumber has never
     * been called on the object.
     */
    public String getCallnumber() {
        return callnumber;
    }

    /**
     * Null (no number to be had) is kept as empty, so that the number is not asked for again.
     */
    public void setCallnumber(String callnumber) {
        this.callnumber = callnumber != null ? callnumber : "";
    }

    public String getAppnamespace() {
        return appnamespace;
    }

    public void setAppnamespace(String appnamespace) {
        this.appnamespace = appnamespace;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public Long getLocation_id() {
        return location_id;
    }

    public void setLocation_id(Long location_id) {
        this.location_id = location_id;
    }

    public long getResultcode() {
        return resultcode;
    }

    public void setResultcode(long resultcode) {
        this.resultcode = resultcode;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }
}
