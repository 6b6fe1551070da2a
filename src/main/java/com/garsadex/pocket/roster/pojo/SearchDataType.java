/*
 * Marks whether a search row describes a contact or a group.
 */
package com.garsadex.pocket.roster.pojo;

public enum SearchDataType {

    /** 联系人类型*/
    CONTACT,
    /** 群组类型*/
    GROUP;

}
