/*
 * Shows the contacts picked as managers, lets the user add more through the roster chooser or
 * delete rows, and returns the final list to the caller. readExtras takes the starting list from
 * "member_info" only on a fresh start. loadData gives that list to the adapter and posts a refresh
 * that hides the headline and shows the list. openMemberChooser passes the current rows to the
 * chooser, and its result comes back in handleIntent, which puts the new picks in front of the
 * existing rows through collectSelectedMembers. finishWithResult returns the adapter's rows and
 * their count.
 */
package com.garsadex.pocket.custmsea.activity.manager;

import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.activity.chooser.ChooserHelper;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.uin.common.BaseSideBarActivity;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户公海设置管理员页面
 */
public class CustmManagerActivity extends BaseSideBarActivity {

    public static final String TAG = CustmManagerActivity.class.getSimpleName();
    /**
     * Replaced by the "member_info" extra on a fresh start, so it becomes null when that extra is
     * absent, and loadData then does nothing.
     */
    protected ArrayList<Contact> members = new ArrayList<Contact>();

    public void hideHeadline() {
        headlineView.setVisibility(View.GONE);
    }

    @Override
    protected Intent readExtras(final Intent intent) {
        // On recreation the extra is not read again, so members keeps its empty initial list and
        // loadData leaves the adapter as it is.
        if (isRecreated()) {
            return super.readExtras(intent);
        }

        this.members = intent.getParcelableArrayListExtra("member_info");
        return super.readExtras(intent);
    }

    @Override
    public void loadData() {
        if (members != null) {
            if (!isRecreated()) {
                adapter.setContacts(members);
            }
            // The refresh, hiding the headline and showing the list are given to
            // ActivityUtils.postSafely rather than run inline; this happens even when members is
            // empty.
            ActivityUtils.postSafely(this, new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                    hideHeadline();
                    showContacts(true, adapter.getData());
                }
            });
        }
    }

    @Override
    public void onContactSelected(final Contact c) {
        if (c != null) {
            // Selecting a contact only installs a delete handler. The handler finds the row from
            // the clicked view's tag, not from the selected contact.
            deleteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.getData() != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (v.getTag() != null) {
                                    // The tag must be an Integer adapter position. With a null tag
                                    // nothing is removed, but onRefresh still runs.
                                    int pos = (Integer) v.getTag();
                                    adapter.removeContact(pos);
                                    // 如果全部都被删除了,就显示indexer
                                    if (adapter.getData().size() == 0) {
                                        showContacts(true, adapter.getData());
                                    }
                                }
                                onRefresh();
                            }
                        });
                    }

                }
            };
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // Only an intent flagged with has_choose_type 1 is merged. Any other intent, including
        // null, is only logged as a failure.
        if (intent != null && intent.getIntExtra("has_choose_type", -1) == 1) {
            // When all members were chosen, the chooser's selected contacts are skipped and only
            // the current list is shown again.
            boolean isAll = MoaApplication.getInstance2().isAllMembersChosen();
            List<Contact> contactList = new ArrayList<Contact>();
            if (!isAll) {
                // This local list hides the members field, and the field is not changed here.
                List<Contact> members = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
                if (members != null) {
                    for (Contact contact : members) {
                        // Each chosen contact gets its spelling and acronym fields filled before
                        // it joins the list.
                        ModelUtil.fillSpellAndAcronym(contact);
                    }
                    contactList.addAll(members);
                }
            }

            // The chooser state is reset only after its selections have been copied into
            // contactList, so the reset cannot lose them.
            ChooserParamHolder.resetAll();
            collectSelectedMembers(isAll, contactList);
        } else {
            AppLogger.error("add member failure", "add member failure");
        }
    }

    /**
     * The adapter's current rows are appended after the new contacts, so new picks come first. For
     * example, two picks and three existing rows show five rows. Duplicates are not filtered, and
     * the side bar index is then refreshed.
     */
    protected void collectSelectedMembers(boolean isAll, List<Contact> contact) {
        contact.addAll(adapter.getData());
        showContacts(true, contact);
        sideBar.refresh();
    }

    @Override
    protected void finishWithResult() {
        Intent data = new Intent();
        // With a null adapter the result is RESULT_OK with no extras at all.
        if (adapter != null) {
            data.putExtra("num_code_select_person", adapter.getData().size());
            // The raw cast needs getData to return an ArrayList at runtime; any other List type
            // throws ClassCastException.
            data.putParcelableArrayListExtra("code_select_person", (ArrayList) adapter.getData());
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected int getEmptyTextResId() {
        return R.string.noperson;
    }

    @Override
    protected boolean canSelectMembers() {
        // Returning false makes the chooser multi-choice, because openMemberChooser copies this
        // value into singleChoice.
        return false;
    }

    @Override
    public void openMemberChooser() {
        ChooserParamHolder.resetAll();

        ChooserHelper.ChooserParams params = new ChooserHelper.ChooserParams(this, 0, getString(R.string.custmsea_managers_select));
        params.enableSearch = true;
        params.confirmRequired = true;
        params.singleChoice = canSelectMembers();
        params.selectionType = ContactCheckState.TYPE_DISABLE;
        // The current rows go to the chooser as contactList, together with
        // ContactCheckState.TYPE_DISABLE as the selection type.
        params.contactList = adapter.getData();

        AppRouter.MiscIntents.startChooserFromParam(this, params);
    }
}
