/*
 * Immutable pair of report title and report text, both fixed in the constructor and only read
 * afterwards.
 */
package com.tormetra.android.print.pojo;

/**
 * An X or Z report of a cashbook as printed and shown: its title and its text.
 */
public class ZbonPrint {

    private final String title;

    private final String text;

    public ZbonPrint(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
