/*
 * Names one shift by id and label; the class only holds the two values.
 */
package com.tormetra.base.pojo;

/**
 * A shift (Schicht) the booths are staffed in, e.g. "Frühschicht".
 */
public class Shift {

    private long id;

    private String name;

    public Shift() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
