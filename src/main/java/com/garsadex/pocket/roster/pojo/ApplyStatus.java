/*
 * States of an Apply record; Apply stores them by name, with NO as the default.
 */
package com.garsadex.pocket.roster.pojo;

/**
 * 请求状态
 */
public enum ApplyStatus {
    /**
     * Renaming a constant breaks rows that already hold its old name.
     */
    NO, ACCEPT, REJECT;
}
