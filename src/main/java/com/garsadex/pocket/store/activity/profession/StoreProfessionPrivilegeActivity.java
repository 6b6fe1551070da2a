/*
 * Manages which contacts hold the store management privilege (PRVLG_MNG_STORE), on top of the
 * member list provided by BasePrivilegeAdminActivity. loadPrivilegeInfo fetches the current
 * AssignInfo, caches it in privilegeInfo and fills the list with its admins. updateMembers sends
 * the complete recomputed admin and assistant id lists to PrivilegeChecker.updateAssign, and it
 * changes the adapter only after the server accepts them. Additions arrive through handleIntent
 * from the shared roster chooser; removals go through the delete listener armed in
 * onMemberRemoved.
 */
package com.garsadex.pocket.store.activity.profession;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.vo.AssignInfo;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.activity.BasePrivilegeAdminActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>产品中心管理权限</p>
 */
public class StoreProfessionPrivilegeActivity extends BasePrivilegeAdminActivity {
    private AssignInfo privilegeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupDescription();
    }

    @Override
    public void onMemberRemoved(final Contact contact) {
        // Nothing is removed here: the method only arms deleteClickListener, so a later tap on it
        // sends a removal request for this single contact.
        deleteClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<Contact> contacts = new ArrayList<Contact>();
                contacts.add(contact);
                updateMembers(contacts, false);

            }
        };
    }

    @Override
    public void loadPrivilegeInfo() {
        showLoading(R.string.load_data);
        // Each branch runs on the UI thread after onRefresh. An error passes false to
        // updateContactView, while a success without data passes true with no contacts.
        PrivilegeChecker.loadAssignInfo(PrivilegeType.PRVLG_MNG_STORE, new Callback() {

            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (isActivityDestroyed()) {
                            AppLogger.info("StoreProfessionPrivilegeActivity", "activity 被销毁");
                            return;
                        }
                        onRefresh();

                        if (info == null) {
                            AppLogger.info("StoreProfessionPrivilegeActivity", "info 为空");
                        } else if (info.error) {
                            AppLogger.info("StoreProfessionPrivilegeActivity", "load error:" + info.errorCode);
                            updateContactView(false, null);
                        } else if (info.data != null) {
                            // Kept for updateMembers, which reads its assistants; updateMembers
                            // does nothing until this load succeeds.
                            privilegeInfo = ((AssignInfo) info.data);
                            collectAdmins(privilegeInfo.admins);
                            updateContactView(true, privilegeInfo.admins);
                        } else {
                            updateContactView(true, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Colours the first occurrence of one string resource inside another. For the description
     * "Only admins" with the highlight "admins", indices 5 to 11 get the public_color_dotting
     * colour; if the highlight is absent, plain text is shown.
     */
    public void setupDescription() {
        String description = getString(R.string.store_professional_permission);
        Spannable cs = new SpannableString(description);

        String otherDefined =getString(R.string.store_professional_permission_color);
        if (description.contains(otherDefined)) {
            int start = description.indexOf(otherDefined);
            int end = start + otherDefined.length();
            cs.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.public_color_dotting)), start,
                       end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        headlineView.setText(cs);
    }

    @Override
    public void handleIntent(Intent intent) {

        // Members are added only when the result carries has_choose_type == 1, but the roster
        // chooser's selection is cleared in every case.
        if (intent.getIntExtra("has_choose_type", 0) == 1) {
            List<Contact> selectedContacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
            List<Contact> add = new ArrayList<Contact>();
            // The selection is copied into a list owned here, because the chooser is cleared right
            // after.
            add.addAll(selectedContacts);
            updateMembers(add, true);
        }
        MoaApplication.getInstance2().getRosterChooser().clear();
    }

    public void updateMembers(final List<Contact> contacts, final boolean add) {
        if (privilegeInfo == null) {
            return;
        }
        showProgressMessage(add ? getString(R.string.privilege_manage_adding) : getString(R.string.privilege_manage_removing));

        // The request carries complete target sets rather than changes: the adapter's current
        // admins plus or minus the contacts, and the cached assistants.
        List<Long> newAdminIds = toServerIds(adapter.getContacts());
        List<Long> newAssistantIds = toServerIds(privilegeInfo.assistants);
        if (add) {
            newAdminIds.addAll(toServerIds(contacts));
        } else {
            final Contact contact = contacts.get(0);
            // Removing a contact who is also an assistant swaps them for the current user in the
            // assistant list. For example, assistants [A, B] minus A become [B, current user].
            if (privilegeInfo.assistants.contains(contact)) {
                newAssistantIds.remove(contact.serverId);
                newAssistantIds.add(MoaApplication.getInstance2().getCurrentUserId());
            }
            newAdminIds.remove(contact.serverId);
        }
        // The adapter changes only after a reply without error; on error a toast appears and the
        // list stays as it was.
        PrivilegeChecker.updateAssign(PrivilegeType.PRVLG_MNG_STORE, newAdminIds, newAssistantIds, new Callback() {

            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                if (isActivityDestroyed()) {
                    return;
                }
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        onRefresh();

                        if (info.error) {
                            AppLogger.info("StoreProfessionPrivilegeActivity", "commitData error:" + info.errorCode);
                            showToast(new ErrorMessages().getErrorMessage(StoreProfessionPrivilegeActivity.this, info.errorCode));
                        } else {
                            if (add) {
                                adapter.addContacts(contacts);
                            } else {
                                Contact contact = contacts.get(0);
                                adapter.removeContact(contact);
                                // Only a removal redraws the contact view from the adapter; an
                                // addition relies on addContacts alone.
                                updateContactView(true, adapter.getContacts());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Maps contacts to their serverIds and skips null entries. An input that CollectionUtils does
     * not report as non-empty yields a new empty list, which callers may still add to or remove
     * from.
     */
    private List<Long> toServerIds(List<Contact> fromIds) {
        List<Long> toIds = new ArrayList<Long>();
        if (!CollectionUtils.isNotEmpty(fromIds)) {
            return toIds;
        }
        for (Contact st : fromIds) {
            if (st != null) {
                toIds.add(st.serverId);
            }
        }
        return toIds;
    }
}
