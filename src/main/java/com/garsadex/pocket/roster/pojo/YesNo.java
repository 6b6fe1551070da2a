/*
 * A two-valued flag enum with the constants YES and NO.
 */
package com.garsadex.pocket.roster.pojo;

public enum YesNo {

    YES,
    NO
}
