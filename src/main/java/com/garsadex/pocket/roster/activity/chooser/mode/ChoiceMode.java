/*
 * Two values that say whether the chooser lets the user pick one person or several.
 */
package com.garsadex.pocket.roster.activity.chooser.mode;

/**
 * 选人方式：单选或多选。
 */
public enum ChoiceMode {
    SINGLE_CHOICE, MUTI_CHOICE
}
