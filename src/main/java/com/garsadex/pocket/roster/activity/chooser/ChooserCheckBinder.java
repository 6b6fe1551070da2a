/*
 * Sets each checkbox in a chooser list from the holder's state. Groups follow only the
 * selected-group set. For contacts, exclusion is checked first, then a preset contact's
 * selectionType, then the current choice. isDisabled applies the same exclusion and preset rules
 * without a view, so a click handler can refuse changes that bind shows as locked.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.view.View;
import android.widget.CheckBox;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

/**
 * 选人列表里复选框的状态：已选、预先选中（按 selectionType 显示为勾选且不可改、不勾选且不可改或隐藏）、被排除。
 */
public final class ChooserCheckBinder {

    private ChooserCheckBinder() {
    }

    private static boolean isPreset(ChooserParamHolder holder, Contact contact) {
        // A contact is preset when it is in the cached contacts, which ChooserParams.apply fills
        // from contactList.
        return holder.getCachedContacts().contains(contact);
    }

    /** 被排除（排除名单或排除自己）的人 */
    public static boolean isExcluded(ChooserParamHolder holder, Object item) {
        // Only contacts can be excluded; groups, other objects and a null holder all give false.
        if (holder == null || !(item instanceof Contact)) {
            return false;
        }
        Contact c = (Contact) item;
        // When excludeSelf is on, the signed-in user is excluded whether or not they appear in the
        // excluded ids.
        if (holder.isExcludeSelf() && c.serverId == MoaApplication.getInstance2().getCurrentUserId()) {
            return true;
        }
        // The id is compared as a decimal string, the same form ChooserArgs writes into the set.
        return holder.getExcludedIds() != null && holder.getExcludedIds().contains(String.valueOf(c.serverId));
    }

    /** 不能改动选择状态的人 */
    public static boolean isDisabled(ChooserParamHolder holder, Contact contact) {
        if (holder == null || contact == null) {
            return false;
        }
        if (isExcluded(holder, contact)) {
            return true;
        }
        // Only the two disable types lock a preset contact; a preset contact under TYPE_HIDE or
        // any other type still counts as changeable here.
        ContactCheckState state = holder.getSelectionType();
        return isPreset(holder, contact)
                && (state == ContactCheckState.TYPE_DISABLE || state == ContactCheckState.TYPE_UNCHECK_DISABLE);
    }

    public static void bind(ChooserParamHolder holder, CheckBox checkBox, Object item) {
        if (checkBox == null || holder == null) {
            return;
        }
        // The checkbox may be recycled, so visibility and enabled state are reset first and each
        // branch changes only what it needs.
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setEnabled(true);
        if (item instanceof Group) {
            // Groups skip the exclusion and preset checks; only membership in the selected groups
            // decides their state.
            checkBox.setChecked(holder.getSelectedGroups().contains(item));
            return;
        }
        if (!(item instanceof Contact)) {
            checkBox.setChecked(false);
            return;
        }
        Contact contact = (Contact) item;
        // Exclusion is checked before presets, so a contact that is both preset and excluded
        // always shows unchecked and disabled.
        if (isExcluded(holder, contact)) {
            checkBox.setChecked(false);
            checkBox.setEnabled(false);
            return;
        }
        if (isPreset(holder, contact)) {
            switch (holder.getSelectionType()) {
                case TYPE_DISABLE:
                    checkBox.setChecked(true);
                    checkBox.setEnabled(false);
                    return;
                case TYPE_UNCHECK_DISABLE:
                    checkBox.setChecked(false);
                    checkBox.setEnabled(false);
                    return;
                case TYPE_HIDE:
                    // INVISIBLE keeps the box's space, so the row layout does not shift for hidden
                    // presets.
                    checkBox.setVisibility(View.INVISIBLE);
                    return;
                default:
                    break;
            }
        }
        // Contacts that are not preset, or are preset under another type, show their current
        // choice state.
        checkBox.setChecked(holder.getChoiceMode().contains(contact));
    }
}
