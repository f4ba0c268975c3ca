/*
 * Three kinds: cloud, SD card, or other.
 */
package de.tormetra.mobile.wicloud.client.v2.models;

/**
 * Kind of technical security system (TSE) as wicloud names it.
 */
public enum TSSType {
    cloud,
    sdCard,
    other
}
