/*
 * Holds an id and a serial in private fields, both unset at construction.
 */
package com.tormetra.android.pos.pojo;

/**
 * A TSE known to the till, by its serial.
 */
public class Tse {

    private long id;
    private String serial;
}
