/*
 * Two list styles for the chooser; ListStyle re-exports both values under constants of the same
 * names.
 */
package com.garsadex.pocket.roster.activity.chooser.mode;

/**
 * 选择器列表样式：默认样式或多选样式。
 */
public enum ChooseMode {
    TYPE_DEFAULT, MUTI_CHOICE
}
