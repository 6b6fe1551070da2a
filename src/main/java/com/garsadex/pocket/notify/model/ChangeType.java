/*
 * Names three kinds of change: insertion, update and deletion.
 */
package com.garsadex.pocket.notify.model;

/**
 * 变化类型
 */
public enum ChangeType {
    INSERT, UPDATE, DELETE;
}
