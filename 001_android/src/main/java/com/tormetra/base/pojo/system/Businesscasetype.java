/*
 * Maps the business case types the code names to their ids in the system table. Only these five
 * are listed, so the numbering has gaps.
 */
package com.tormetra.base.pojo.system;

/**
 * Business case types of a position (DSFinV-K GV_TYP); the ids are those of the system table, in
 * the DSFinV-K order (1 = Anfangsbestand, 2 = Umsatz, ...).
 */
public enum Businesscasetype {
    PFAND(3),
    PFANDRUECKZAHLUNG(4),
    RABATT(5),
    MEHRZWECKGUTSCHEINKAUF(13),
    MEHRZWECKGUTSCHEINEINLOESUNG(14);

    /**
     * The system-table id, fixed per constant and compared against stored ids through getId.
     */
    private final long id;

    Businesscasetype(long id) {
        this.id = id;
    }

    /**
     * Primitive, so that {@code Long == getId()} compares values.
     */
    public long getId() {
        return id;
    }
}
