/*
 * Keeps a person's id and locale so later screens need not hold the whole Person.
 */
package com.tormetra.android.session.pojo;

import com.tormetra.base.pojo.Person;

/**
 * A logged-in user as the screens after the login see it: the person's id and locale.
 */
public class SimpleUser {

    private final long id;

    private final String locale;

    /**
     * Both values are copied here, so later changes to the Person do not show in this object.
     */
    public SimpleUser(Person person) {
        this.id = person.getId();
        this.locale = person.getLocale();
    }

    public long getId() {
        return id;
    }

    public String getLocale() {
        return locale;
    }
}
