/*
 * Carries the launch settings of the contact and group chooser from the calling screen to the
 * chooser screens. A Builder fills one holder, build() checks it, and the holder travels as a
 * Parcelable in an intent or in fragment arguments. Only the plain fields are parceled. The
 * selection, the favorites, the visible and pending lists, the callbacks, the title styling and
 * the work-attendance entity are read and written straight through to the application singleton,
 * so every holder in the process shares them. Constructing a Builder calls resetAll(), which wipes
 * that shared state. writeToParcel and the CREATOR must therefore keep the same field order.
 */
package com.garsadex.pocket.roster.activity.chooser;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.ActionCallback;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.roster.activity.chooser.mode.ChoiceMode;
import com.garsadex.pocket.roster.activity.chooser.mode.ChooseMode;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.uin.common.GroupAttendanceModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** 选择器初始化参数保存器 */
public class ChooserParamHolder implements Parcelable {
    /**
     * Raw Creator whose createFromParcel hands off to readFromParcel.
     */
    @SuppressWarnings("rawtypes")
    public static final Creator<ChooserParamHolder> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return readFromParcel(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return newHolders(i);
        }

        /** @return materialized param holder */
        public ChooserParamHolder readFromParcel(Parcel source) {
            ChooserParamHolder retHold = new ChooserParamHolder();
            // The choose type travels as the ordinal written by writeToParcel, so reordering the
            // ChooserType constants changes what an already written parcel decodes to.
            retHold.setChooseType(ChooserType.fromOrdinal(source.readInt()));
            // Read back with valueOf, so the string that writeToParcel produced with toString must
            // equal the constant's name.
            retHold.setSelectionType(ContactCheckState.valueOf(source.readString()));
            // Booleans are parceled as 1 or 0, and any value other than 1 reads back as false.
            retHold.setEnabled(source.readInt() == 1);
            retHold.setMaxNum(source.readInt());
            retHold.setActivityClassName(source.readString());
            retHold.setActivityPackageName(source.readString());
            // The Group class loader lets the parcel find Group's Parcelable creator, and a group
            // written as null by writeParcelable reads back as null.
            retHold.setSelectedGroup((Group) source.readParcelable(Group.class.getClassLoader()));
            retHold.setConfirmRequired(source.readInt() == 1);
            retHold.setLimit(source.readInt());
            retHold.setAllowSearch(source.readInt() == 1);
            retHold.setShowAll(source.readInt() == 1);
            retHold.setTitle(source.readString());
            retHold.setExcludeSelf(source.readInt() == 1);
            retHold.setSourceTag(source.readString());
            retHold.setIncludeAll(source.readInt() == 1);
            retHold.setTimestamp(source.readLong());
            retHold.setLockSelection(source.readInt() == 1);
            // From here on the public fields are assigned directly, because most of them have no
            // setter on the holder.
            retHold.enableSearch = source.readInt() == 1;
            retHold.enableSort = source.readInt() == 1;
            retHold.enableFilter = source.readInt() == 1;
            retHold.enableMultiCheck = source.readInt() == 1;
            retHold.enableCreate = source.readInt() == 1;
            retHold.requestCode = source.readInt();
            retHold.maxSelectCount = source.readInt();
            retHold.extraData = source.readString();
            // writeToParcel writes an empty string for a missing permission type, so an empty or
            // null string maps back to null instead of reaching valueOf.
            String permisName = source.readString();
            retHold.permissionType = TextUtils.isEmpty(permisName) ? null : LegWorkPermission.PermissionType
                    .valueOf(permisName);
            // Like selectionType, the list style is written with toString and parsed with valueOf.
            retHold.listStyle = ChooseMode.valueOf(source.readString());
            retHold.pageIndex = source.readInt();
            retHold.allowEmpty = source.readInt() == 1;
            retHold.openedFromShare = source.readInt() == 1;
            // Extras written as null come back as null, so readers must go through extrasOrEmpty.
            retHold.extras = source.readBundle();
            retHold.fragmentTag = source.readString();
            retHold.showHeaderView = source.readInt() == 1;
            retHold.footerText = source.readString();
            // createStringArrayList builds fresh lists that replace the empty ones the constructor
            // created.
            retHold.selectedIds = source.createStringArrayList();
            retHold.excludedIds = source.createStringArrayList();
            retHold.multiChoice = source.readInt() == 1;
            retHold.emptyHint = source.readString();
            retHold.finishOnSelect = source.readInt() == 1;
            retHold.singleChoice = source.readInt() == 1;
            return retHold;
        }

        public ChooserParamHolder[] newHolders(int arraySize) {
            return null;// isn't need to implement
        }
    };

    /** Keys of the settings kept in {@link #extras}. */
    public static final String EXTRA_MODE = "chooser_mode";
    public static final String EXTRA_FROM_TYPE = "chooser_from_type";
    public static final String EXTRA_REQUEST_TYPE = "chooser_request_type";
    public static final String EXTRA_EVENT_TYPE = "chooser_event_type";
    /**
     * The Builder sets this key through setExtensionTag, as an int.
     */
    public static final String EXTRA_EXTENSION_TAG = "extension_tag";
    public static final String EXTRA_GROUP_ID = "chooser_group_id";
    public static final String EXTRA_OPEN_CONTACT_SID = "chooser_open_contact_sid";
    /**
     * The Builder stores this key as a long through setLayer, so it must be read with getLong,
     * since a getInt on it returns the default.
     */
    public static final String EXTRA_LAYER = "chooser_layer";
    public static final String EXTRA_FILTER_FLAGS = "chooser_filter_flags";
    public static final String EXTRA_SHOW_GROUPS = "chooser_show_groups";
    public static final String EXTRA_SHOW_DEPARTMENTS = "chooser_show_departments";
    public static final String EXTRA_DEPART_ONLY = "chooser_depart_only";
    public static final String EXTRA_SHOW_CUSTOMERS = "chooser_show_customers";
    public static final String EXTRA_SHOW_LABELS = "chooser_show_labels";
    public static final String EXTRA_SHOW_NONE_OPTION = "chooser_show_none_option";
    public static final String EXTRA_NONE_OPTION_TEXT = "chooser_none_option_text";
    public static final String EXTRA_FLOW_CHOOSE = "chooser_flow_choose";
    public static final String EXTRA_EDIT_MODE = "chooser_edit_mode";
    public static final String EXTRA_RETURN_RESULT = "chooser_return_result";
    public static final String EXTRA_EXCLUDE_SELECTED = "chooser_exclude_selected";
    /**
     * Read and written on the holder itself through isLandscape/setLandscape and
     * isRecentEnabled/setRecentEnabled; the Builder offers no setter for either key.
     */
    public static final String EXTRA_LANDSCAPE = "chooser_landscape";
    public static final String EXTRA_RECENT_ENABLED = "chooser_recent_enabled";
    /**
     * In this class the back-to-home, domain-limit and right-text keys are only read, through
     * isBackToHome, isDomainLimitEnabled and getRightButtonText, so setting them means putting
     * them into extras directly.
     */
    public static final String EXTRA_BACK_TO_HOME = "chooser_back_to_home";
    public static final String EXTRA_DOMAIN_LIMIT = "chooser_domain_limit";
    public static final String EXTRA_RIGHT_TEXT = "chooser_right_text";
    /** 确定时发 ChooserEvent（由订阅方处理并关闭选人界面），而不是返回发起的界面 */
    public static final String EXTRA_POST_EVENT = "chooser_post_event";
    public static final String EXTRA_TIP_TEXT_COLOR = "chooser_tip_text_color";

    /** 是否单选，默认为false */
    private boolean singleChoice = false;

    /** 选中状态 */
    private ContactCheckState selectionType = ContactCheckState.TYPE_NONE;

    /** 是否可用 */
    private boolean enabled = true;

    /** 是否需要确认 */
    private boolean confirmRequired = false;

    /** 选择器标题 */
    private String title;

    /** 选择器选择上限 */
    private int limit = -1;

    /** 选择器空项显示文案 */
    private String emptyHint = "";

    /** 是否允许搜索 */
    private boolean allowSearch = false;

    /** 是否显示全部 */
    private boolean showAll = true;

    /** 是否显示头卡视图 */
    private boolean showHeaderView = true;

    /** 是否多选 */
    private boolean multiChoice = false;

    /** 选择器类型 */
    private ChooserType chooseType;

    /** 当前选中的组 */
    private Group selectedGroup;

    /** 最大选择数量 */
    private int maxNum;

    /** 启动选择器的activity类名 */
    private String activityClassName;

    /** 启动选择器的activity包名 */
    private String activityPackageName;

    /** 是否排除自己 */
    private boolean excludeSelf = false;

    /** 是否包含全部 */
    private boolean includeAll = false;

    /** 是否锁定选择，默认为false */
    private boolean lockSelection = false;

    /**
     * Parceled as a long and set through Builder.setTimestamp.
     */
    private long timestamp;

    private String sourceTag;

    /** 选择器列表样式 */
    public ChooseMode listStyle = ChooseMode.TYPE_DEFAULT;

    /** 附加数据 */
    public String extraData;

    /** 启动选择器的request code */
    public int requestCode = -1;

    /** 附加参数 */
    public Bundle extras;

    /** 该选择器是否开启/显示搜索栏（默认不显示） */
    public boolean enableSearch = false;

    /** 是否允许创建（默认不允许） */
    public boolean enableCreate = false;

    /** 该选择器是否开启筛选（默认不开启） */
    public boolean enableFilter = false;

    /** 该选择器是否多选（默认只能单选） */
    public boolean enableMultiCheck = false;

    /** 最多可以选择的个数（默认为0） */
    public int maxSelectCount = 0;

    /** 是否允许空选择 */
    public boolean allowEmpty = false;

    /** 该选择器是否开启排序（默认不开启） */
    public boolean enableSort = false;

    /** 分页页码，默认为-1 */
    public int pageIndex = -1;

    /** 是否在分享场景下启动选择器 */
    public boolean openedFromShare = false;

    /**
     * Set by Builder.setAutoFinish or the holder's own setAutoFinish, and parceled as 1 or 0.
     */
    public boolean finishOnSelect = false;

    /** 外勤权限类型 */
    public LegWorkPermission.PermissionType permissionType;

    /**
     * No setter in this class fills fragmentTag or footerText, so only direct assignment or a
     * parcel round trip gives them a value.
     */
    public String fragmentTag;

    public String footerText;
    /**
     * The constructor starts selectedIds and excludedIds as empty lists, so
     * Builder.setExcludeContacts can clear and fill excludedIds without a null check; passing null
     * to setExcludedIds removes that guarantee.
     */
    private List<String> selectedIds;
    private List<String> excludedIds;

    /**
     * The callback interfaces are Serializable, but they are kept in the application's chooser
     * cache rather than parceled. They reach the chooser screen only within the same process, and
     * resetAll or clearCallbacks drops them.
     */
    public interface ClickListener extends Serializable {
        public void onClick(BaseFragmentActivity aty);
    }

    /**
     * Every holder returns the same listener, so setting it through one holder replaces it for all
     * of them.
     */
    public ClickListener getClickListener() {
        return MoaApplication.getInstance2().getChooserCache().getClickListener();
    }

    public void setClickListener(ClickListener listener) {
        MoaApplication.getInstance2().getChooserCache().setClickListener(listener);
    }

    public interface ChooseCallback extends Serializable {
        public void onConfirm(BaseFragmentActivity aty);

        public void onConfirmWithResult(BaseFragmentActivity aty, ActionCallback<Object> callback);
    }

    /**
     * The confirm callback is stored as the cache's first callback, and the item handler below as
     * its third.
     */
    public ChooseCallback getChooseCallback() {
        return MoaApplication.getInstance2().getChooserCache().getFirstCallback();
    }

    public void setChooseCallback(ChooseCallback chooseCallback) {
        MoaApplication.getInstance2().getChooserCache().setFirstCallback(chooseCallback);
    }

    public interface ItemClickHandler extends Serializable {
        /** 消费事件 **/
        boolean onItemIntercept(Activity context, AdapterView<?> adapterView, View view, int position, long id,
                ListView listView, List<Object> sourceList);

        void onItemChosen(Activity context, AdapterView<?> adapterView, View view, int position, long id,
                ListView listView, List<Object> sourceList);

        public void onResult(Context context, Object result);
    }

    public ItemClickHandler getItemClickHandler() {
        return MoaApplication.getInstance2().getChooserCache().getThirdCallback();
    }

    public void setItemClickHandler(ItemClickHandler itemClickHandler) {
        MoaApplication.getInstance2().getChooserCache().setThirdCallback(itemClickHandler);
    }

    public String getFragmentTag() {
        return fragmentTag;
    }

    public boolean isOpenedFromShare() {
        return openedFromShare;
    }

    /** The chooser parameter Builder under the name most callers use. */
    public static class ChooserParamBuilder extends Builder {
    }

    /**
     * Wraps one holder, and every setter returns this so the calls can be chained.
     */
    public static class Builder {
        ChooserParamHolder holder;

        /**
         * resetAll runs first, so starting a Builder discards the previous chooser's selection,
         * pending lists, favorites, callbacks and title styling. The new holder's parceled fields
         * start at their declared defaults.
         */
        public Builder() {
            resetAll();
            holder = new ChooserParamHolder();
        }

        public Builder setSingleChoice(boolean singleChoice) {
            this.holder.setSingleChoice(singleChoice);
            return this;
        }

        public Builder setChooseType(ChooserType chooseType) {
            this.holder.setChooseType(chooseType);
            return this;
        }

        public Builder setSelectionType(ContactCheckState selectionType) {
            this.holder.setSelectionType(selectionType);
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.holder.setEnabled(enabled);
            return this;
        }

        public Builder setMaxNum(int maxNum) {
            this.holder.setMaxNum(maxNum);
            return this;
        }

        /**
         * Records only the launching activity's class and package names, which are parceled. The
         * holder's own setActivity instead stores the live activity in the application.
         */
        public Builder setActivity(Activity activity) {
            this.holder.setActivityClassName(activity.getClass().getName());
            this.holder.setActivityPackageName(activity.getPackageName());
            return this;
        }

        public Builder setRequestCode(int requestCode) {
            this.holder.requestCode = requestCode;
            return this;
        }

        public Builder setMaxSelectCount(int maxCount) {
            this.holder.maxSelectCount = maxCount;
            return this;
        }

        public Builder setActivityClassAndPackage(String activityClassName, String activityPackageName) {
            this.holder.setActivityClassName(activityClassName);
            this.holder.setActivityPackageName(activityPackageName);
            return this;
        }

        /**
         * None of these values lands in the holder: each goes to the application's chooser
         * selector, so they are not parceled and clearChooserSelector wipes them.
         */
        public Builder setTitleStyle(int titleSize, int titleColor, int titleResId, CharSequence titleText) {
            this.holder.setTitleText(titleText);
            this.holder.setTitleResId(titleResId);
            this.holder.setTitleSize(titleSize);
            this.holder.setTitleColor(titleColor);
            return this;
        }

        public Builder setConfirmRequired(boolean confirmRequired) {
            this.holder.setConfirmRequired(confirmRequired);
            return this;
        }

        public Builder setShowAll(boolean showAll) {
            this.holder.setShowAll(showAll);
            return this;
        }

        /**
         * Stored as the application's user info, and validate() requires it when the choose type
         * is work attendance.
         */
        public Builder setWaEntity(GroupAttendanceModel waEntity) {
            this.holder.setWaEntity(waEntity);
            return this;
        }

        public Builder setSelectedGroup(Group selectedGroup) {
            this.holder.setSelectedGroup(selectedGroup);
            return this;
        }

        public Builder setLimit(int limit) {
            this.holder.setLimit(limit);
            return this;
        }

        public Builder setEmptyHint(String emptyHint) {
            this.holder.setEmptyHint(emptyHint);
            return this;
        }

        public Builder setLockSelection(boolean lockSelection) {
            this.holder.setLockSelection(lockSelection);
            return this;
        }

        /**
         * Sets the shared selection mode, not the singleChoice field. Single choice also turns
         * allowSearch on, while multi choice leaves allowSearch as it was, so setChoiceMode(true)
         * followed by setChoiceMode(false) keeps search allowed.
         */
        public Builder setChoiceMode(boolean singleCheck) {
            if (singleCheck) {
                this.holder.getChoiceMode().setSelectionMode(ChoiceMode.SINGLE_CHOICE);
                this.setAllowSearch(true);
            } else {
                this.holder.getChoiceMode().setSelectionMode(ChoiceMode.MUTI_CHOICE);
            }
            return this;
        }

        public Builder setAllowSearch(boolean allowSearch) {
            this.holder.setAllowSearch(allowSearch);
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.holder.setTimestamp(timestamp);
            return this;
        }

        /**
         * The elements are copied into the shared pending list after it is cleared, so later
         * changes to the caller's list object are not seen.
         */
        public Builder setCachedContacts(List<Contact> cachedList) {
            this.holder.setCachedContacts(cachedList);
            return this;
        }

        public Builder setExtraData(String extraData) {
            this.holder.extraData = extraData;
            return this;
        }

        public Builder setPermissionType(LegWorkPermission.PermissionType permissionType) {
            this.holder.setPermissionType(permissionType);
            return this;
        }

        /**
         * Replaces the shared visible groups in the same clear-then-copy way as the cached
         * contacts.
         */
        public Builder setCachedGroups(List<Group> cachedList) {
            this.holder.setCachedGroups(cachedList);
            return this;
        }

        public Builder setTitle(String title) {
            this.holder.setTitle(title);
            return this;
        }

        public Builder setSourceTag(String tag) {
            this.holder.setSourceTag(tag);
            return this;
        }

        /**
         * The style must not be null, because writeToParcel calls toString on it.
         */
        public Builder setListStyle(ChooseMode listStyle) {
            this.holder.listStyle = listStyle;
            return this;
        }

        public Builder setEnableSearch(boolean enable) {
            this.holder.enableSearch = enable;
            return this;
        }

        public Builder setEnableCreate(boolean enable) {
            this.holder.enableCreate = enable;
            return this;
        }

        public Builder setEnableFilter(boolean enable) {
            this.holder.enableMultiCheck = enable;
            return this;
        }

        public Builder setPageIndex(int pageIndex) {
            this.holder.pageIndex = pageIndex;
            return this;
        }

        /**
         * Keeps three flags in step: multiChoice, enableMultiCheck and, negated, singleChoice. For
         * example, setMultiChoice(true) gives true, true and false. It does not touch the shared
         * selection mode that setChoiceMode sets.
         */
        public Builder setMultiChoice(boolean multiChoice) {
            this.holder.setMultiChoice(multiChoice);
            this.holder.enableMultiCheck = multiChoice;
            return setSingleChoice(!multiChoice);
        }

        /** Contacts shown as already chosen when the chooser opens. */
        public Builder setSelectedContacts(List<Contact> contacts) {
            // A null list becomes an empty one, so the shared pending contacts are simply cleared.
            return setCachedContacts(contacts == null ? new ArrayList<Contact>() : contacts);
        }

        /** Contacts that can not be chosen: kept by server id. */
        public Builder setExcludeContacts(List<Contact> contacts) {
            // Clearing first makes repeated calls replace the list rather than append to it. Ids
            // are stored as String.valueOf(serverId), so a numeric id 1024 becomes "1024".
            this.holder.getExcludedIds().clear();
            if (contacts != null) {
                for (Contact contact : contacts) {
                    this.holder.getExcludedIds().add(String.valueOf(contact.serverId));
                }
            }
            // A null list leaves excludedIds empty.
            return this;
        }

        public Builder setExcludeSelf(boolean excludeSelf) {
            this.holder.setExcludeSelf(excludeSelf);
            return this;
        }

        public Builder setShowSelf(boolean showSelf) {
            // setShowSelf, setIncludeSelf and setCanChooseSelf all write the inverse into
            // excludeSelf, so whichever of them runs last wins.
            return setExcludeSelf(!showSelf);
        }

        public Builder setIncludeSelf(boolean includeSelf) {
            return setExcludeSelf(!includeSelf);
        }

        public Builder setCanChooseSelf(boolean canChoose) {
            return setExcludeSelf(!canChoose);
        }

        public Builder setShowSearch(boolean show) {
            // Turns on both the public enableSearch flag and the private allowSearch flag.
            this.holder.enableSearch = show;
            return setAllowSearch(show);
        }

        public Builder setShowSelected(boolean show) {
            // Selected items are shown through the header view flag.
            this.holder.setShowHeaderView(show);
            return this;
        }

        public Builder setAutoFinish(boolean autoFinish) {
            this.holder.finishOnSelect = autoFinish;
            return this;
        }

        public Builder setMustChoose(boolean mustChoose) {
            // Stored inverted, so mustChoose true leaves allowEmpty false.
            this.holder.allowEmpty = !mustChoose;
            return this;
        }

        /** The settings below have no field of their own: they travel in the holder's extras. */
        Builder putExtra(String key, int value) {
            extras().putInt(key, value);
            return this;
        }

        Builder putExtra(String key, long value) {
            extras().putLong(key, value);
            return this;
        }

        Builder putExtra(String key, boolean value) {
            extras().putBoolean(key, value);
            return this;
        }

        Builder putExtra(String key, String value) {
            extras().putString(key, value);
            return this;
        }

        /**
         * Creates the bundle on first use, so a holder with no extra settings parcels a null
         * bundle.
         */
        private Bundle extras() {
            if (this.holder.extras == null) {
                this.holder.extras = new Bundle();
            }
            return this.holder.extras;
        }

        /**
         * The value types matter to readers: mode, from type, request type, event type, extension
         * tag, group id, contact sid and filter flags are ints; the layer is a long; the show,
         * flow, edit, return and exclude flags are booleans; the none-option text is a string.
         */
        public Builder setMode(int mode) {
            return putExtra(EXTRA_MODE, mode);
        }

        public Builder setFromType(int type) {
            return putExtra(EXTRA_FROM_TYPE, type);
        }

        public Builder setRequestType(int type) {
            return putExtra(EXTRA_REQUEST_TYPE, type);
        }

        public Builder setEventType(int type) {
            return putExtra(EXTRA_EVENT_TYPE, type);
        }

        /** Handed back in the result intent as "extension_tag". */
        public Builder setExtensionTag(int tag) {
            return putExtra(EXTRA_EXTENSION_TAG, tag);
        }

        public Builder setGroupId(int groupId) {
            return putExtra(EXTRA_GROUP_ID, groupId);
        }

        public Builder setOpenContactSid(int sid) {
            return putExtra(EXTRA_OPEN_CONTACT_SID, sid);
        }

        public Builder setLayer(long layer) {
            return putExtra(EXTRA_LAYER, layer);
        }

        public Builder setFilterFlags(int flags) {
            return putExtra(EXTRA_FILTER_FLAGS, flags);
        }

        public Builder setShowGroups(boolean show) {
            return putExtra(EXTRA_SHOW_GROUPS, show);
        }

        public Builder setShowDepartment(boolean show) {
            return putExtra(EXTRA_SHOW_DEPARTMENTS, show);
        }

        public Builder setDepartOnly(boolean departOnly) {
            return putExtra(EXTRA_DEPART_ONLY, departOnly);
        }

        public Builder setShowCustomers(boolean show) {
            return putExtra(EXTRA_SHOW_CUSTOMERS, show);
        }

        public Builder setShowLabels(boolean show) {
            return putExtra(EXTRA_SHOW_LABELS, show);
        }

        public Builder setShowNoneOption(boolean show) {
            return putExtra(EXTRA_SHOW_NONE_OPTION, show);
        }

        public Builder setNoneOptionText(String text) {
            return putExtra(EXTRA_NONE_OPTION_TEXT, text);
        }

        /**
         * Unlike the neighbouring flags, this one goes to the includeAll field rather than to
         * extras.
         */
        public Builder setAllowAll(boolean allow) {
            this.holder.setIncludeAll(allow);
            return this;
        }

        public Builder setIsFlowChoose(boolean flowChoose) {
            return putExtra(EXTRA_FLOW_CHOOSE, flowChoose);
        }

        public Builder setEditMode(boolean editMode) {
            return putExtra(EXTRA_EDIT_MODE, editMode);
        }

        public Builder setReturnResult(boolean returnResult) {
            return putExtra(EXTRA_RETURN_RESULT, returnResult);
        }

        public Builder setExcludeSelected(boolean exclude) {
            return putExtra(EXTRA_EXCLUDE_SELECTED, exclude);
        }

        /** The holder being built, without the checks of build(). */
        public ChooserParamHolder getParam() {
            return this.holder;
        }

        /**
         * build always runs validate, which can throw IllegalStateException for work-attendance
         * choosers; getParam skips that check.
         */
        public ChooserParamHolder build() {
            validate();
            return this.holder;
        }

        /**
         * For TYPE_CHOOSE_WORKATTENDANCE the work-attendance entity must already be set. Its
         * groups are then moved to the end of the shared pending groups, with removeAll first so
         * they are not doubled: pending [A, B] with entity groups [B, C] becomes [A] and then [A,
         * B, C]. Other choose types pass unchanged, and the method returns true whenever it does
         * not throw.
         */
        public boolean validate() {
            if (this.holder.chooseType == ChooserType.TYPE_CHOOSE_WORKATTENDANCE) {
                if (this.holder.getWaEntity() == null) {
                    throw new IllegalStateException("the wachooserentity can not be null!");
                }
                this.holder.getSelectedGroups().removeAll(this.holder.getWaEntity().groups);
                this.holder.getSelectedGroups().addAll(this.holder.getWaEntity().groups);
            }
            return true;
        }
    }

    /** 默认构造函数 */
    public ChooserParamHolder() {
        this.selectedIds = new ArrayList<String>();
        this.excludedIds = new ArrayList<String>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The contact and group lists are the application's favorites, which clearLists empties.
     */
    public List<Contact> getContactList() {
        return MoaApplication.getInstance2().getFavoriteContacts();
    }

    public void setContactList(List<Contact> contactList) {
        MoaApplication.getInstance2().setFavoriteContacts(contactList);
    }

    public List<Group> getGroupList() {
        return MoaApplication.getInstance2().getFavoriteGroups();
    }

    public void setGroupList(List<Group> groupList) {
        MoaApplication.getInstance2().setFavoriteGroups(groupList);
    }

    /**
     * The selection lives in the application's roster chooser, so every holder shares one
     * selection and resetAll resets it.
     */
    public ContactSelection getChoiceMode() {
        return MoaApplication.getInstance2().getRosterChooser();
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLimit() {
        return this.limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getEmptyHint() {
        return this.emptyHint;
    }

    public void setEmptyHint(String emptyHint) {
        this.emptyHint = emptyHint;
    }

    public boolean isSingleChoice() {
        return this.singleChoice;
    }

    public void setSingleChoice(boolean singleChoice) {
        this.singleChoice = singleChoice;
    }

    public boolean isConfirmRequired() {
        return this.confirmRequired;
    }

    public void setConfirmRequired(boolean confirmRequired) {
        this.confirmRequired = confirmRequired;
    }

    /**
     * @return the chooseType
     */
    public ChooserType getChooseType() {
        return chooseType;
    }

    /**
     * @param chooseType the chooseType to set
     */
    public void setChooseType(ChooserType chooseType) {
        this.chooseType = chooseType;
    }

    public Group getSelectedGroup() {
        return this.selectedGroup;
    }

    public void setSelectedGroup(Group selected) {
        this.selectedGroup = selected;
    }

    public ContactCheckState getSelectionType() {
        return this.selectionType;
    }

    public void setSelectionType(ContactCheckState selectionType) {
        this.selectionType = selectionType;
    }

    public int getMaxNum() {
        return this.maxNum;
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isAllowSearch() {
        return this.allowSearch;
    }

    public void setAllowSearch(boolean allowSearch) {
        this.allowSearch = allowSearch;
    }

    public boolean isShowAll() {
        return this.showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public boolean isShowHeaderView() {
        return showHeaderView;
    }

    public void setShowHeaderView(boolean hasHeader) {
        this.showHeaderView = hasHeader;
    }

    /**
     * Returns the live shared list, so changes made through it are seen by every holder and by
     * validate().
     */
    public List<Group> getCachedGroups() {
        return com.garsadex.pocket.MoaApplication.getInstance2().getVisibleGroups();
    }

    public void setCachedGroups(List<Group> cachedGroups) {
        com.garsadex.pocket.MoaApplication.getInstance2().getVisibleGroups().clear();
        com.garsadex.pocket.MoaApplication.getInstance2().getVisibleGroups().addAll(cachedGroups);
    }

    public List<Group> getSelectedGroups() {
        return com.garsadex.pocket.MoaApplication.getInstance2().getPendingGroups();
    }

    /** 选中或取消选中该组 */
    public void toggleSelectedGroup(Group group) {
        // Membership is decided by contains and remove, that is by Group.equals: toggling G on [A,
        // G] gives [A], and toggling G again gives [A, G].
        List<Group> list = MoaApplication.getInstance2().getPendingGroups();
        if (list.contains(group)) {
            list.remove(group);
        } else {
            list.add(group);
        }
    }

    /**
     * A shared flag that resetAll sets back to false.
     */
    public boolean isAllMembersChosen() {
        return MoaApplication.getInstance2().isAllMembersChosen();
    }

    public void setAllMembersChosen(boolean allMembersChosen) {
        MoaApplication.getInstance2().setAllMembersChosen(allMembersChosen);
    }

    public List<Contact> getCachedContacts() {
        return com.garsadex.pocket.MoaApplication.getInstance2().getPendingContacts();
    }

    public void setCachedContacts(List<Contact> cachedContacts) {
        com.garsadex.pocket.MoaApplication.getInstance2().getPendingContacts().clear();
        com.garsadex.pocket.MoaApplication.getInstance2().getPendingContacts().addAll(cachedContacts);
    }

    public String getActivityClassName() {
        return activityClassName;
    }

    public void setActivityClassName(String activityClassName) {
        this.activityClassName = activityClassName;
    }

    public String getActivityPackageName() {
        return activityPackageName;
    }

    public void setActivityPackageName(String activityPackageName) {
        this.activityPackageName = activityPackageName;
    }

    public boolean isMultiChoice() {
        return multiChoice;
    }

    public void setMultiChoice(boolean multiChoice) {
        this.multiChoice = multiChoice;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setExcludeSelf(boolean excludeSelf) {
        this.excludeSelf = excludeSelf;
    }

    public boolean isExcludeSelf() {
        return excludeSelf;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setSourceTag(String excludeMyGroupTag) {
        this.sourceTag = excludeMyGroupTag;
    }

    public boolean isIncludeAll() {
        return includeAll;
    }

    public void setIncludeAll(boolean includeAll) {
        this.includeAll = includeAll;
    }

    public void setLockSelection(boolean lockSelection) {
        this.lockSelection = lockSelection;
    }

    public boolean isLockSelection() {
        return this.lockSelection;
    }

    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    public List<String> getExcludedIds() {
        return excludedIds;
    }

    public void setExcludedIds(List<String> excludedIds) {
        this.excludedIds = excludedIds;
    }

    public void setPermissionType(LegWorkPermission.PermissionType permissionType) {
        this.permissionType = permissionType;
    }

    /**
     * Unlike Builder.setActivity, this stores the live activity as the application's top activity,
     * which finishActivity later uses.
     */
    public void setActivity(Activity activity) {
        MoaApplication.getInstance2().setTopActivity(activity);
    }

    /** 关闭记录的activity */
    public void finishActivity() {
        // Finishes the activity only if one is recorded and not already finishing, then always
        // clears the reference, so a second call does nothing.
        if (null != MoaApplication.getInstance2().getTopActivity()
                && !MoaApplication.getInstance2().getTopActivity().isFinishing()) {
            MoaApplication.getInstance2().getTopActivity().finish();
        }
        setActivity(null);
    }

    /** 重置 */
    public static void resetAll() {
        // Resets every piece of application-wide chooser state: selection, cached and pending
        // lists, all-members-chosen flag, title styling, favourites and callbacks.
        MoaApplication.getInstance2().getRosterChooser().reset();
        MoaApplication.getInstance2().getVisibleGroups().clear();
        MoaApplication.getInstance2().getPendingContacts().clear();
        MoaApplication.getInstance2().getPendingGroups().clear();
        MoaApplication.getInstance2().setAllMembersChosen(false);
        clearAll();
    }

    /**
     * Unlike resetAll, this leaves the selection, the visible and pending lists and the
     * all-members flag untouched.
     */
    public static void clearAll() {
        clearChooserSelector();
        clearLists();
        clearCallbacks();
    }

    /** 清理选择器标题设置 */
    public static void clearChooserSelector() {
        MoaApplication.getInstance2().getChooserSelector().clear();
    }

    /** 清理选中选项集合 */
    public static void clearLists() {
        MoaApplication.getInstance2().getFavoriteContacts().clear();
        MoaApplication.getInstance2().getFavoriteGroups().clear();
    }

    /** 清理回调接口 */
    public static void clearCallbacks() {
        MoaApplication.getInstance2().getChooserCache().clearAll();
    }

    /**
     * Reads fall back to Bundle.EMPTY when there are no extras, so the getters return their
     * defaults (false or null) without creating a bundle; writes go through ensureExtras instead.
     */
    private Bundle extrasOrEmpty() {
        return extras == null ? Bundle.EMPTY : extras;
    }

    private Bundle ensureExtras() {
        if (extras == null) {
            extras = new Bundle();
        }
        return extras;
    }

    public String getRightButtonText() {
        return extrasOrEmpty().getString(EXTRA_RIGHT_TEXT);
    }

    /**
     * Wraps the shared selection, so the config reflects whatever the current chooser selection
     * is.
     */
    public ChooserConfig getChooserConfig() {
        return new ChooserConfig(getChoiceMode());
    }

    public boolean isRecentEnabled() {
        return extrasOrEmpty().getBoolean(EXTRA_RECENT_ENABLED, false);
    }

    public void setRecentEnabled(boolean enabled) {
        ensureExtras().putBoolean(EXTRA_RECENT_ENABLED, enabled);
    }

    public boolean isLandscape() {
        return extrasOrEmpty().getBoolean(EXTRA_LANDSCAPE, false);
    }

    public void setLandscape(boolean landscape) {
        ensureExtras().putBoolean(EXTRA_LANDSCAPE, landscape);
    }

    public boolean isBackToHome() {
        return extrasOrEmpty().getBoolean(EXTRA_BACK_TO_HOME, false);
    }

    public boolean isDomainLimitEnabled() {
        return extrasOrEmpty().getBoolean(EXTRA_DOMAIN_LIMIT, false);
    }

    public void setAutoFinish(boolean autoFinish) {
        this.finishOnSelect = autoFinish;
    }

    public String getFooterText() {
        return this.footerText;
    }

    /**
     * The work-attendance entity is stored as the application's user info rather than in the
     * holder, so it is not parceled.
     */
    public GroupAttendanceModel getWaEntity() {
        return MoaApplication.getInstance2().getUserInfo();
    }

    public void setWaEntity(GroupAttendanceModel waEntity) {
        MoaApplication.getInstance2().setUserInfo(waEntity);
    }

    public int getTitleColor() {
        return MoaApplication.getInstance2().getChooserSelector().getTitleColor();
    }

    public void setTitleColor(int titleColor) {
        MoaApplication.getInstance2().getChooserSelector().setTextColor(titleColor);
    }

    public int getTitleSize() {
        return MoaApplication.getInstance2().getChooserSelector().getTitleSize();
    }

    public void setTitleSize(int titleSize) {
        MoaApplication.getInstance2().getChooserSelector().setVisibility(titleSize);
    }

    public int getTitleResId() {
        return MoaApplication.getInstance2().getChooserSelector().getTitleResId();
    }

    public void setTitleResId(int titleResId) {
        MoaApplication.getInstance2().getChooserSelector().setBackgroundColor(titleResId);
    }

    public CharSequence getTitleText() {
        return MoaApplication.getInstance2().getChooserSelector().getTitleText();
    }

    public void setTitleText(CharSequence titleText) {
        MoaApplication.getInstance2().getChooserSelector().setText(titleText);
    }

    /**
     * Writes in the same order readFromParcel reads. chooseType, selectionType and listStyle must
     * be non-null, because their ordinal or toString is called. Nothing kept in the application
     * singleton is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(chooseType.ordinal());
        dest.writeString(selectionType.toString());
        dest.writeInt(enabled ? 1 : 0);
        dest.writeInt(maxNum);
        dest.writeString(activityClassName);
        dest.writeString(activityPackageName);
        dest.writeParcelable(selectedGroup, flags);
        dest.writeInt(confirmRequired ? 1 : 0);
        dest.writeInt(limit);
        dest.writeInt(allowSearch ? 1 : 0);
        dest.writeInt(showAll ? 1 : 0);
        dest.writeString(title);
        dest.writeInt(excludeSelf ? 1 : 0);
        dest.writeString(sourceTag);
        dest.writeInt(includeAll ? 1 : 0);
        dest.writeLong(timestamp);
        dest.writeInt(lockSelection ? 1 : 0);
        dest.writeInt(enableSearch ? 1 : 0);
        dest.writeInt(enableSort ? 1 : 0);
        dest.writeInt(enableFilter ? 1 : 0);
        dest.writeInt(enableMultiCheck ? 1 : 0);
        dest.writeInt(enableCreate ? 1 : 0);
        dest.writeInt(requestCode);
        dest.writeInt(maxSelectCount);
        dest.writeString(extraData);
        // A missing permission type is written as an empty string, which readFromParcel turns back
        // into null.
        dest.writeString(permissionType == null ? "" : permissionType.name());
        dest.writeString(listStyle.toString());
        dest.writeInt(pageIndex);
        dest.writeInt(allowEmpty ? 1 : 0);
        dest.writeInt(openedFromShare ? 1 : 0);
        dest.writeBundle(extras);
        dest.writeString(fragmentTag);
        dest.writeInt(showHeaderView ? 1 : 0);
        dest.writeString(footerText);
        // The two id lists follow the header flag and footer text, matching the
        // createStringArrayList calls on the read side.
        dest.writeStringList(selectedIds);
        dest.writeStringList(excludedIds);
        dest.writeInt(multiChoice ? 1 : 0);
        dest.writeString(emptyHint);
        dest.writeInt(finishOnSelect ? 1 : 0);
        dest.writeInt(singleChoice ? 1 : 0);
    }
}
