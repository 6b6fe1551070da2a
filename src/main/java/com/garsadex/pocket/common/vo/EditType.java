package com.garsadex.pocket.common.vo;

/**
 * Edit mode of a member list: adding members or deleting them.
 */
public enum EditType {
    TYPE_ADD, TYPE_DEL
}
