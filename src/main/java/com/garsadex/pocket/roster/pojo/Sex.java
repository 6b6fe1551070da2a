package com.garsadex.pocket.roster.pojo;

/**
 * Gender of a contact.
 */
public enum Sex {
    /*** 女*/
    FEMALE,
    /*** 男*/
    MALE;
}
