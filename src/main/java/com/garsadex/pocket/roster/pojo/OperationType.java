/*
 * Lists four contact operation kinds as plain enum constants.
 */
package com.garsadex.pocket.roster.pojo;

/**
 * 联系操作类型
 */

public enum OperationType {
    EMAIL, IM, PHONE, MESSAGE;
}
