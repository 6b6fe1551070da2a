/*
 * Reminder states, stored by ordinal in Remind.status, so reordering the constants changes what
 * saved rows mean.
 */
package com.garsadex.pocket.remind.pojo;

public enum RemindStatus {

    /** 未开始*/
    NOT_START(),

    /** 已完成 */
    COMPLETED(),

    /** 已过期 */
    EXPIRED();

}
