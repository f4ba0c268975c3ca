/*
 * Reads persons from the database and copies the fields the till needs (names, username, password
 * hash and salt) into a PersonMobile. The X-report lookup combines that copy with the active user
 * id held by CashpointOrderHolder.
 */
package com.tormetra.android.pos.repository;

import com.tormetra.android.pos.helper.CashpointOrderHolder;
import com.tormetra.android.sqlite.WiSQLiteOpenHelper;
import com.tormetra.base.pojo.Person;
import com.tormetra.base.pojo.PersonMobile;

import javax.inject.Inject;

/**
 * The staff as the till sees them.
 */
public class PersonMobileRepository {

    private final WiSQLiteOpenHelper sqlHelper;

    @Inject
    public PersonMobileRepository(WiSQLiteOpenHelper sqlHelper) {
        this.sqlHelper = sqlHelper;
    }

    /**
     * The person with this id; null if unknown.
     */
    public PersonMobile getPersonById(long id) {
        // An unknown id ends the lookup here, before any copy is made.
        Person person = sqlHelper.select(Person.class, id);
        if (person == null) {
            return null;
        }
        // Only these six fields are copied; any other field keeps PersonMobile's default.
        PersonMobile personMobile = new PersonMobile();
        personMobile.setId(person.getId());
        personMobile.setFirstname(person.getFirstname());
        personMobile.setLastname(person.getLastname());
        personMobile.setUsername(person.getUsername());
        personMobile.setPasswordhash(person.getPasswordhash());
        personMobile.setPasswordsalt(person.getPasswordsalt());
        return personMobile;
    }

    /**
     * The logged-in user whose password the X report asks for; null when that user has no
     * password, so that no password is asked.
     */
    public PersonMobile getUserForXBonAuthentication() {
        // With no active user, the id is null and null comes back without a database read.
        Long userId = CashpointOrderHolder.getInstance().getActiveUserId();
        PersonMobile person = userId != null ? getPersonById(userId) : null;
        // An unknown user and a user without a hash both give null, so a caller cannot tell the
        // two apart.
        return person != null && person.getPasswordhash() != null ? person : null;
    }
}
