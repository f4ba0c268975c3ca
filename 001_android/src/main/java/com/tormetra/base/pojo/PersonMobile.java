package com.tormetra.base.pojo;

/**
 * A member of staff as the till sees one: the person's id, names and login data.
 */
public class PersonMobile extends Person {
}
