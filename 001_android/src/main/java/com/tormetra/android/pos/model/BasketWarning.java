/*
 * Both values are set once in the constructor and only read afterwards.
 */
package com.tormetra.android.pos.model;

/**
 * A warning the till shows while a basket is edited (e.g. a product out of stock). The id names
 * the kind of warning, so that the user can switch that kind off for the day.
 */
public class BasketWarning {

    /**
     * The class defines no equals, so warnings of one kind must be matched by comparing this id,
     * not the objects.
     */
    private final String id;

    private final String defaultMessage;

    public BasketWarning(String id, String defaultMessage) {
        this.id = id;
        this.defaultMessage = defaultMessage;
    }

    public String getId() {
        return id;
    }

    public String getDefaultMessage() {
        return defaultMessage;
    }
}
