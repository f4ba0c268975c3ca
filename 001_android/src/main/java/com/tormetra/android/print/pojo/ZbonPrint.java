package com.tormetra.android.print.pojo;

/**
 * An X or Z report of a cashbook as printed and shown: its title and its text.
 */
public class ZbonPrint {

    private final boolean xbon;

    private final String title;

    private final String text;

    public ZbonPrint(boolean xbon, String title, String text) {
        this.xbon = xbon;
        this.title = title;
        this.text = text;
    }

    public boolean isXbon() {
        return xbon;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
