/*
 * The id reads null until it has been filled.
 */
package de.tormetra.mobile.wicloud.client.v2.models.device;

/**
 * This device as wicloud knows it: the id wicloud gave it at registration.
 */
public class Device {

    private String id;

    public String getId() {
        return id;
    }
}
