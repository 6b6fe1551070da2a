/*
 * Keeps a mixed list of member contacts and groups, shows them in the base list through filters
 * built from their server ids, and returns them to the caller. parseIntentExtras fills both lists
 * from "contact_member" and "group_member" on a fresh start, and @SaveInstance keeps them across
 * recreation. New picks arrive in handleIntent, which either closes the page with an all-members
 * flag or appends the chooser's contacts and pending groups and applies the filters again.
 * Deleting a row removes its object from the matching list. Leaving by back or by the left button
 * returns the rows on screen, split by type.
 */
package com.garsadex.pocket.custmsea.activity.manager;

import android.content.Intent;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.cloud.activity.FilterGroupAndContactListActivity;
import com.garsadex.pocket.cloud.vo.CloudItemVo;
import com.garsadex.pocket.common.annotation.CollectionItemType;
import com.garsadex.pocket.common.annotation.CollectionType;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.roster.activity.chooser.Choosers;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户公海,成員activity
 */
public class CustmMembersActivity extends FilterGroupAndContactListActivity {

    private static final String TAG = CustmMembersActivity.class.getSimpleName();

    /**
     * The annotations give ArrayList of Contact, and below ArrayList of Group, as the concrete
     * types used when saving the instance.
     */
    @CollectionType(type = ArrayList.class, itemType = @CollectionItemType(type = Contact.class))
    @SaveInstance
    protected List<Contact> contactMembers = new ArrayList<Contact>();
    @CollectionType(type = ArrayList.class, itemType = @CollectionItemType(type = Group.class))
    @SaveInstance
    protected List<Group> groupMembers = new ArrayList<Group>();

    @Override
    protected Intent parseIntentExtras(final Intent intent) {
        // After a restore both lists come from saved state, not from the intent.
        if (isRestored()) {
            return super.parseIntentExtras(intent);
        }

        contactMembers = intent.getParcelableArrayListExtra("contact_member");
        groupMembers = intent.getParcelableArrayListExtra("group_member");

        // Missing extras become empty lists, so the later remove, addAll and server-id calls never
        // get null.
        if (contactMembers == null) {
            contactMembers = new ArrayList<Contact>();
        }
        if (groupMembers == null) {
            groupMembers = new ArrayList<Group>();
        }
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onTitleShown() {
        super.onTitleShown();
        // Hides the first two right-hand title items.
        titleBar.hideRightItem(0);
        titleBar.hideRightItem(1);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.custmsea_members);
    }

    @Override
    protected void onItemDelete(int position) {
        super.onItemDelete(position);
        CloudItemVo item = getItem2(position);
        if (item != null && item.getData() != null) {
            // Type 1 marks a contact, and any other type is treated as a group.
            if (item.getType() == 1) {
                contactMembers.remove(item.getData());
            } else {
                groupMembers.remove(item.getData());
            }
            updateSectionIndex(position);
            notifyDataChanged();
        }
    }

    @Override
    protected void refreshData() {
        // The base list is filtered to exactly these group and contact server ids.
        updateFilters(VoHelper.getGroupServerIds(groupMembers), VoHelper.getServerIds(contactMembers));
    }

    @Override
    protected Choosers.ChooserParams createChooser(List<Group> selectedGroups, List<Contact> selectedContacts) {
        Choosers.ChooserParams param = Choosers.ChooserFactory.create(this, this.getSearchKeyword(),
                selectedContacts, selectedGroups);
        // The chooser allows several picks and needs no confirmation step.
        param.singleChoice = false;
        param.confirmRequired = false;
        return param;
    }

    /**
     * Set on each chooser result, and true only when that result chose all members.
     */
    protected boolean isAllMembers;

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // The base class handles the intent first. An intent without the flag defaults to 0 and is
        // ignored here.
        if (intent.getIntExtra("has_choose_type", 0) == 1) {
            // 选择成员
            isAllMembers = MoaApplication.getInstance2().isAllMembersChosen();
            // When all members were chosen both lists are cleared and the page closes with only
            // "extra_is_all"; no contact or group lists are sent back.
            if (isAllMembers) {
                contactMembers.clear();
                groupMembers.clear();
                Intent data = new Intent();
                data.putExtra("extra_is_all", true);
                setResult(RESULT_OK, data);
                finish();
            } else {
                // The chooser's selected contacts are appended as they are; contacts already in
                // the list are not skipped.
                if (CollectionUtils.isNotEmpty(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts())) {
                    contactMembers.addAll(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts());
                }
                if (CollectionUtils.isNotEmpty(MoaApplication.getInstance2().getPendingGroups())) {
                    groupMembers.addAll(MoaApplication.getInstance2().getPendingGroups());
                }
                // Uses the same filter rebuild as refreshData, so the new picks show at once.
                updateFilters(VoHelper.getGroupServerIds(groupMembers), VoHelper.getServerIds(contactMembers));
            }
        }
    }

    @Override
    protected void onLeftButtonClick() {
        Intent data = new Intent();
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        ArrayList<Group> groups = new ArrayList<Group>();
        // The result is built from the rows on screen, not from contactMembers or groupMembers.
        // Type 1 rows go to contacts, type 2 rows go to groups, and other types are dropped. For
        // example, rows of types 1, 2 and 1 give two contacts and one group.
        if (CollectionUtils.isNotEmpty(getDataList())) {
            for (CloudItemVo vo : getDataList()) {
                if (vo.getType() == 1) {
                    contacts.add((Contact) vo.getData());
                }
                if (vo.getType() == 2) {
                    groups.add((Group) vo.getData());
                }
            }
        }
        data.putParcelableArrayListExtra("extra_data_contact", contacts);
        data.putParcelableArrayListExtra("extra_data_group", groups);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back acts like the left button, so leaving always returns RESULT_OK with the current
        // rows.
        onLeftButtonClick();
    }

    @Override
    protected String getSearchKeyword() {
        // This string resource is the keyword passed to the chooser factory in createChooser.
        return getString(R.string.custmsea_members_select);
    }
}
