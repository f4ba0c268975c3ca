/*
 * A plain bean for a staff member: the names, the user name, the stored password hash and salt,
 * and a locale string. It neither hashes nor compares passwords, and nothing here ties the hash to
 * the salt, so a caller that changes one must change the other.
 */
package com.tormetra.base.pojo;

/**
 * A member of staff with the login data: user name, password hash with its salt (none until a
 * first password is set), and the locale the till starts in.
 */
public class Person {

    private long id;

    private String firstname;

    private String lastname;

    private String username;

    private String passwordhash;

    private String passwordsalt;

    private String locale;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPasswordhash() {
        return passwordhash;
    }

    public void setPasswordhash(String passwordhash) {
        this.passwordhash = passwordhash;
    }

    public String getPasswordsalt() {
        return passwordsalt;
    }

    /**
     * Set together with setPasswordhash; a hash checked against a different salt no longer
     * matches.
     */
    public void setPasswordsalt(String passwordsalt) {
        this.passwordsalt = passwordsalt;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * A plain string with no format check here.
     */
    public void setLocale(String locale) {
        this.locale = locale;
    }
}
