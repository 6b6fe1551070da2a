/*
 * Edits a list of follower contacts and hands the outcome to a FollowmenCallback taken from the
 * intent, which decides whether to allow and how to save. readExtras loads the followers, drops
 * those without a name, and snapshots both the contacts and their serverIds. MemberLayout displays
 * the list, and contacts picked in the roster chooser come back through onNewIntent and are
 * appended. The right title button runs validateSelection, which rebuilds currentServerIds and
 * asks canSubmit. If that passes, submitChanges diffs the ids against the originals and calls
 * onChanged. Left title and back ask for confirmation before discarding a changed list.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.MemberLayout;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ShowFollowmenActivity extends BaseImageCacheActivity implements View.OnClickListener {

    private static final String TAG = ShowFollowmenActivity.class.getSimpleName();

    private MemberLayout memberLayout;
    /**
     * Working list given to MemberLayout; applyChosenContacts appends to it and then refreshes the
     * layout.
     */
    private List<Contact> contacts = new ArrayList<Contact>(); // 当前的联系人
    /**
     * Snapshot used only by onExitRequested, whose List.equals compares elements in order. A
     * reordered list therefore counts as changed.
     */
    private List<Contact> originalContacts = new ArrayList<Contact>(); // 原始的联系人

    private String title;
    private Serializable extraId;
    private TitleBar titleBar;

    /**
     * Null when the extra is missing; validateSelection then returns false, so nothing can be
     * submitted.
     */
    private FollowmenCallback action;

    /**
     * Captured once in readExtras and used as the baseline for the added and removed diffs.
     */
    private ArrayList<Long> originalServerIds = new ArrayList<Long>();
    /**
     * Rebuilt by validateSelection and read by submitChanges, so validation must run before
     * submitting.
     */
    private ArrayList<Long> currentServerIds = new ArrayList<Long>();

    private MoaAlertDialog quitDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_followmen);
        readExtras();
        initMemberLayout();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The member layout's click lock is reset each time the activity starts again.
        memberLayout.resetClickLock();
    }

    private void removeInvalidContacts(List<Contact> cs) {
        if (cs != null) {
            ListIterator<Contact> iterator = cs.listIterator();
            while (iterator.hasNext()) {
                Contact c = iterator.next();
                // Null entries and contacts without a name are dropped. ListIterator.remove allows
                // removal during the loop without a ConcurrentModificationException.
                if (c == null || c.name == null) {
                    iterator.remove();
                }
            }
        }
    }

    private void readExtras() {
        Intent intent = getIntent();

        action = (FollowmenCallback) intent.getSerializableExtra("extra_action");
        extraId = intent.getSerializableExtra("extra_id");

        ArrayList<Contact> list = intent.getParcelableArrayListExtra("extra_followers");
        // With no followers extra, both lists and the id baseline stay empty.
        if (list != null) {
            removeInvalidContacts(list);
            List<Long> oids = new ArrayList<Long>();
            for (Contact c : list) {
                oids.add(c.serverId);
            }

            contacts.addAll(list);
            originalContacts.addAll(list);
            originalServerIds.addAll(oids);
        }

        // A missing title falls back to the default followers title; a title that is present is
        // used as given.
        if (intent.hasExtra("extra_title")) {
            title = intent.getStringExtra("extra_title");
        } else {
            title = getString(R.string.title_followmen);
        }
    }

    private void initMemberLayout() {
        memberLayout = (MemberLayout) findViewById(R.id.ml_followmen);
        memberLayout.setChooseContactTitle(getString(R.string.select_follows_title));
        memberLayout.setCanSelfDelete(true);
        memberLayout.setActivity(this);
        // Tag 15 is the only extension tag that applyChosenContacts accepts, so chooser results
        // for other tags are not appended.
        memberLayout.setExtensionTag(15);
        memberLayout.setImageWorker(imageCache);

        memberLayout.setItemManager(new MemberLayout.ItemManager() {

            @Override
            public boolean shouldShowDeleteItem(List<Contact> items) {
                // The delete item appears only while at least one member exists; the add item is
                // always shown.
                return items.size() > 0;
            }

            @Override
            public boolean shouldShowAddItem(List<Contact> items) {
                return true;
            }
        });

        memberLayout.setContacts(contacts);

        titleBar = TitleBar.create(this, this,
                this, this, R.string.title_null,
                this, TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER,
                TextView.class, R.string.title_finish
                );
        titleBar.setCenterTextValue(title);
    }

    private boolean validateSelection() {
        currentServerIds.clear();
        for (Contact c : contacts) {
            currentServerIds.add(c.serverId);
        }

        // Submission is allowed only if a callback exists and it accepts the current ids.
        return action != null ? action.canSubmit(this, currentServerIds) : false;
    }

    private void submitChanges() {
        if (action != null) {
            // Example: original ids [1,2,3] and current [2,3,4] give added [4] and removed [1].
            ArrayList<Long> addIds = newlyAdded(currentServerIds);
            ArrayList<Long> removedIds = removedIds(currentServerIds);

            action.onChanged(this, originalServerIds, currentServerIds, addIds, removedIds, extraId);
        }
    }


    private ArrayList<Long> newlyAdded(List<Long> cServerIds) {
        ArrayList<Long> list = new ArrayList<Long>();
        // contains uses Long.equals, so ids match by value; each check is a linear scan.
        for (Long id : cServerIds) {
            if (!originalServerIds.contains(id)) {
                list.add(id);
            }
        }

        return list;
    }

    private ArrayList<Long> removedIds(List<Long> cServerIds) {
        ArrayList<Long> list = new ArrayList<Long>();
        for (Long id : originalServerIds) {
            if (!cServerIds.contains(id)) {
                list.add(id);
            }
        }

        return list;
    }

    protected void applyChosenContacts(Intent intent) {
        // Only choose type 1 reads the chooser selection, and only for tag 15. Any other intent
        // leaves the list untouched.
        int type = intent.getIntExtra("has_choose_type", 0);
        if (type == 1) {
            List<Contact> chosen = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
            int tag = intent.getIntExtra("extension_tag", -1);

            switch (tag) {
                case 15:
                    // No duplicate check: choosing a contact already in the list adds it again.
                    contacts.addAll(chosen);
                    memberLayout.refresh();
                    break;
                default:
                    break;
            }
        }

        // The shared chooser selection is cleared on every new intent, whether or not it was
        // applied.
        MoaApplication.getInstance2().getRosterChooser().clear();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applyChosenContacts(intent);
    }


    private void onExitRequested() {
        if (!contacts.equals(originalContacts)) {
            // The dialog is built once and reused on later exit attempts.
            if (quitDialog == null) {
                quitDialog = new MoaAlertDialog.Builder(ShowFollowmenActivity.this).setMessage(getString(R.string.quit_modify))
                                                                                   .setPositiveText(getString(R.string.yes))
                                                                                   .setNegativeText(getString(R.string.no))
                                                                                   .setPositiveListener(new View.OnClickListener() {

                                                                                       @Override
                                                                                       public void onClick(View view) {
                                                                                           finish();
                                                                                       }
                                                                                   }).create();
            }

            quitDialog.showDialog();
        } else {
            // An unchanged list closes immediately without asking.
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                onExitRequested();
                break;

            case R.id.view_title_right:
                if (validateSelection()) {
                    // The activity does not finish itself after submitting; the callback receives
                    // it and decides.
                    submitChanges();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same unsaved-changes check as the left title button.
        onExitRequested();
    }

    /**
     * Extends Serializable so an implementation can travel as the "extra_action" intent extra.
     */
    public interface FollowmenCallback extends Serializable {
        public boolean canSubmit(BaseFragmentActivity activity, ArrayList<Long> serverIds);

        public void onChanged(BaseFragmentActivity activity, ArrayList<Long> originalIds, ArrayList<Long> currentIds, ArrayList<Long> addIds, ArrayList<Long> removedIds, Serializable serilizable);
    }
}
