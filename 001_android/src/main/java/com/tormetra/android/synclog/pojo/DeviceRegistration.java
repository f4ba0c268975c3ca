package com.tormetra.android.synclog.pojo;

/**
 * This device's registration at the sync server: its uid, the device id and the running number
 * (numerical order) the server gave it, and the phone number sent along when registering.
 */
public class DeviceRegistration {

    private long id;

    private String uid;

    private Long device_id;

    /**
     * The device's running number at the customer; it becomes the cashdesk number.
     */
    private Long numericalorder;

    private String callnumber;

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

    public Long getDevice_id() {
        return device_id;
    }

    public void setDevice_id(Long device_id) {
        this.device_id = device_id;
    }

    public Long getNumericalorder() {
        return numericalorder;
    }

    public void setNumericalorder(Long numericalorder) {
        this.numericalorder = numericalorder;
    }

    public String getCallnumber() {
        return callnumber;
    }

    public void setCallnumber(String callnumber) {
        this.callnumber = callnumber;
    }

    public boolean isRegister() {
        return register;
    }

    public void setRegister(boolean register) {
        this.register = register;
    }
}
