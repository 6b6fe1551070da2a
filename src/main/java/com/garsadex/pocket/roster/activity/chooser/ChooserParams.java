/*
 * Parameter object that callers fill through public fields, several of which are aliases for the
 * same setting under different names. apply() folds the aliases together and pushes the result
 * into the holder's settings and extras. writeToParcel calls apply() first, so parcelling always
 * carries the fields' current values. The constructor calls resetAll, so creating new params
 * discards whatever chooser state came before.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.app.Activity;
import android.os.Parcel;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.List;

/**
 * 以公开字段填写的选人参数；打包（启动选人界面）时把字段写入 {@link ChooserParamHolder} 的设置。
 */
public class ChooserParams extends ChooserParamHolder {

    /** 选人方式 */
    public static final class ChooseMode {
        public static final com.garsadex.pocket.roster.activity.chooser.mode.ChoiceMode SINGLE_CHOICE =
                com.garsadex.pocket.roster.activity.chooser.mode.ChoiceMode.SINGLE_CHOICE;
        public static final com.garsadex.pocket.roster.activity.chooser.mode.ChoiceMode MUTI_CHOICE =
                com.garsadex.pocket.roster.activity.chooser.mode.ChoiceMode.MUTI_CHOICE;

        private ChooseMode() {
        }
    }

    public boolean singleChoice;
    public boolean confirmRequired;
    public ContactCheckState selectionType = ContactCheckState.TYPE_NONE;
    /** 已选的人 */
    public List<Contact> contactList;
    /** 已选的部门 */
    public List<Group> groupList;
    public boolean canSelectSelf = true;
    public boolean showGroupTab = true;
    /** 已选全体成员 */
    public boolean allSelected;
    /** 只能选人，不能选部门 */
    public boolean contactOnly;
    /** 顶部提示的背景色，0 为默认 */
    public int topTipBgColor;
    /** 同 topTipBgColor */
    public int tipBackgroundColor;
    /** 顶部提示的文字颜色，0 为默认 */
    public int tipTextColor;
    /** 下列为同一设置在部分调用方里的名字 */
    public boolean singleSelect;
    public boolean multiSelect;
    public boolean showSelf = true;
    public boolean allowSelf = true;
    public boolean showGroups = true;
    /** 选定后直接返回发起的界面（不发 ChooserEvent） */
    public boolean returnResult;
    /** 已选的人（可直接 add） */
    public List<Contact> selectedContacts = new java.util.ArrayList<Contact>();
    /** 同 groupList */
    public List<Group> groups;
    /** 选择器类型的序号，-1 为沿用构造时的类型 */
    public int chooseType = -1;

    /**
     * 清空上一次的选择状态，记下发起选择的界面。
     *
     * @param type 选择器类型的序号（{@link ChooserType}）
     */
    public ChooserParams(Activity activity, int type, String title) {
        // resetAll runs first, so the earlier state is cleared before this request's type, caller
        // and title are set.
        resetAll();
        setChooseType(ChooserType.fromOrdinal(type));
        // With a null activity, no calling screen is recorded.
        if (activity != null) {
            setActivityClassName(activity.getClass().getName());
            setActivityPackageName(activity.getPackageName());
        }
        setTitle(title);
    }

    /** 把公开字段写入设置 */
    public void apply() {
        if (chooseType >= 0) {
            setChooseType(ChooserType.fromOrdinal(chooseType));
        }
        // For example, singleSelect true with multiSelect false gives single choice. With both
        // true the result is multi-select, unless singleChoice is itself set.
        setSingleChoice(singleChoice || (singleSelect && !multiSelect));
        // The groups alias is used only when groupList is unset, so groupList wins if both are
        // given.
        if (groups != null && groupList == null) {
            groupList = groups;
        }
        // Contacts in selectedContacts are added to contactList when equals finds no match there.
        // For example, [A] with selectedContacts [A, B] becomes [A, B]. This changes the caller's
        // own contactList. If contactList is null it becomes the selectedContacts object itself.
        if (!selectedContacts.isEmpty()) {
            if (contactList == null) {
                contactList = selectedContacts;
            } else if (contactList != selectedContacts) {
                for (Contact c : selectedContacts) {
                    if (!contactList.contains(c)) {
                        contactList.add(c);
                    }
                }
            }
        }
        // A zero topTipBgColor falls back to the tipBackgroundColor alias.
        if (topTipBgColor == 0) {
            topTipBgColor = tipBackgroundColor;
        }
        setConfirmRequired(confirmRequired);
        // A null selectionType is treated as TYPE_NONE.
        setSelectionType(selectionType == null ? ContactCheckState.TYPE_NONE : selectionType);
        // The identity check avoids resetting the holder to the list it already holds.
        if (contactList != null && contactList != getCachedContacts()) {
            setCachedContacts(contactList);
        }
        // The identity check matters here: if groupList were the holder's own list, clear() would
        // empty it before addAll, losing every group.
        if (groupList != null && groupList != getSelectedGroups()) {
            getSelectedGroups().clear();
            getSelectedGroups().addAll(groupList);
        }
        // Self is excluded when any one of the three flags is false; for example, showSelf false
        // alone gives excludeSelf true.
        setExcludeSelf(!(canSelectSelf && showSelf && allowSelf));
        if (extras == null) {
            extras = new android.os.Bundle();
        }
        // Groups are shown only when both group flags are true and contactOnly is false.
        extras.putBoolean(EXTRA_SHOW_GROUPS, showGroupTab && showGroups && !contactOnly);
        // These two flags are always written as opposites.
        extras.putBoolean(EXTRA_RETURN_RESULT, returnResult);
        extras.putBoolean(EXTRA_POST_EVENT, !returnResult);
        // With zero the key is left out of the bundle, so the default color stays in effect.
        if (tipTextColor != 0) {
            extras.putInt(EXTRA_TIP_TEXT_COLOR, tipTextColor);
        }
        // This only ever sets the app-wide flag to true; a false allSelected does not clear a true
        // value set earlier.
        if (allSelected) {
            MoaApplication.getInstance2().setAllMembersChosen(true);
        }
        if (topTipBgColor != 0) {
            setTitleColor(topTipBgColor);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // apply() has to run before super writes, or changes made to the public fields would not
        // reach the parcel.
        apply();
        super.writeToParcel(dest, flags);
    }
}
