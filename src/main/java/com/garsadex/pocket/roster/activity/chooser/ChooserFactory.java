/*
 * Preset builders for common chooser setups. Each one constructs a ChooserParams, whose
 * constructor clears the earlier selection state, and then sets public fields that apply() turns
 * into settings when the params are parcelled. The builders are stacked: the handler variant
 * builds on createChooserParam; the approver variant and createWithExtras build on the contacts
 * variant; and createCanSeeChooser builds on createRangeChooser. A change to a lower builder
 * therefore reaches the ones above it.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.List;

/**
 * 常用的选人参数。
 */
public final class ChooserFactory {

    private ChooserFactory() {
    }

    /** 单选一个人 */
    public static ChooserParams createChooserParam(Activity activity, String title) {
        // The type travels as an ordinal, which the ChooserParams constructor maps back with
        // ChooserType.fromOrdinal.
        ChooserParams p = new ChooserParams(activity, ChooserType.TYPE_CHOOSE_PERSON_NORMAL.ordinal(), title);
        p.singleChoice = true;
        p.contactOnly = true;
        return p;
    }

    /** 单选一个人，点选时交给 handler */
    public static ChooserParams create(Activity activity, String title, ChooserParamHolder.ItemClickHandler handler) {
        ChooserParams p = createChooserParam(activity, title);
        p.setItemClickHandler(handler);
        return p;
    }

    /** 选人，contacts 为已选的人 */
    public static ChooserParams create(Activity activity, String title, List<Contact> contacts, boolean singleChoice) {
        ChooserParams p = new ChooserParams(activity, ChooserType.TYPE_CHOOSE_PERSON_NORMAL.ordinal(), title);
        p.singleChoice = singleChoice;
        p.contactOnly = true;
        p.contactList = contacts;
        // TYPE_DISABLE makes the already-chosen contacts show checked and locked, following
        // ChooserCheckBinder.bind.
        p.selectionType = ContactCheckState.TYPE_DISABLE;
        return p;
    }

    public static ChooserParams createWithExtras(Activity activity, String title, Bundle extras, boolean singleChoice,
            List<Contact> contacts) {
        ChooserParams p = create(activity, title, contacts, singleChoice);
        // The caller's bundle replaces extras wholesale. This is safe here because the contacts
        // variant sets no extras, but apply() later writes its own keys into this same bundle
        // object.
        p.extras = extras;
        return p;
    }

    /**
     * 选审批人：tip 显示在顶部，contacts 为已选的人，底部按钮 buttonText 点击时调用 listener。
     */
    public static ChooserParams create(Activity activity, String title, String tip, List<Contact> contacts,
            int requestCode, String buttonText, final View.OnClickListener listener) {
        // This builds on the multi-select contacts variant, so the contacts passed in are preset
        // and locked.
        ChooserParams p = create(activity, title, contacts, false);
        p.requestCode = requestCode;
        p.confirmRequired = true;
        p.footerText = buttonText;
        p.setEmptyHint(tip);
        if (listener != null) {
            // The adapter drops the activity argument and calls the View listener with null, so
            // that listener must not rely on its view parameter.
            p.setClickListener(new ChooserParamHolder.ClickListener() {
                @Override
                public void onClick(BaseFragmentActivity aty) {
                    listener.onClick(null);
                }
            });
        }
        return p;
    }

    /** 选人和部门（范围），contacts、groups 为已选的 */
    public static ChooserParams createRangeChooser(Activity activity, String title, List<Contact> contacts,
            List<Group> groups) {
        // The mixed type with singleChoice and contactOnly left false gives a multi-select chooser
        // that can pick both people and departments.
        ChooserParams p = new ChooserParams(activity, ChooserType.TYPE_CHOOSE_MIX.ordinal(), title);
        p.contactList = contacts;
        p.groupList = groups;
        p.confirmRequired = true;
        return p;
    }

    /** 选可查看号码的人和部门，tip 显示在顶部 */
    public static ChooserParams createCanSeeChooser(Activity activity, String title, String tip, List<Contact> contacts,
            List<Group> groups) {
        ChooserParams p = createRangeChooser(activity, title, contacts, groups);
        p.setEmptyHint(tip);
        return p;
    }

    /**
     * 在范围内选人：rangeGroups、rangeContacts 为可选的部门和人（空为不限），chosen、chosenGroups 为已选的，
     * options 放在 extras 的 EXTRA_MODE 里。
     */
    public static ChooserParams createInRange(Activity activity, String title, List<Group> rangeGroups,
            List<Contact> rangeContacts, List<Contact> chosen, List<Group> chosenGroups, int options,
            boolean singleChoice, boolean confirmRequired) {
        ChooserParams p = new ChooserParams(activity, ChooserType.TYPE_CHOOSE_MIX.ordinal(), title);
        // A null or empty range leaves the cached groups as the constructor left them, which the
        // builder's doc treats as no limit.
        if (rangeGroups != null && !rangeGroups.isEmpty()) {
            p.setCachedGroups(rangeGroups);
        }
        if (rangeContacts != null) {
            for (Contact c : rangeContacts) {
                // Range contacts are recorded as bare decimal ids in the selected-id set, not as
                // contact objects.
                p.getSelectedIds().add(String.valueOf(c.serverId));
            }
        }
        p.contactList = chosen;
        p.groupList = chosenGroups;
        p.singleChoice = singleChoice;
        p.confirmRequired = confirmRequired;
        if (p.extras == null) {
            p.extras = new Bundle();
        }
        // options is stored unchanged under EXTRA_MODE; this builder does not interpret it.
        p.extras.putInt(ChooserParamHolder.EXTRA_MODE, options);
        return p;
    }
}
