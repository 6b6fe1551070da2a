/*
 * Edits a plan's members through PlanworkFormApi.setPlanMembers and keeps a members list, which is
 * what finish hands back to the caller. The plan id and the starting members come from the intent.
 * Additions come from the app-wide roster chooser's selection and removals from a per-contact
 * delete listener, and each one changes the adapter and members only after the server reports
 * success. A removal is refused while the adapter holds one entry or fewer.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.notify.activity.BasePrivilegeActivity;
import com.garsadex.pocket.planwork.service.PlanworkFormApi;
import com.garsadex.pocket.roster.activity.chooser.ChooserFactory;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改成员
 *
 */

public class PwModifyMembersActivity extends BasePrivilegeActivity {

    private long planId;
    /**
     * Result list returned by finish. It is seeded from the intent and updated on each successful
     * add or removal, with new selections placed at the front.
     */
    private List<Contact> members = new ArrayList<>();

    @Override
    public void loadData() {
        titleBar.setCenterItemResource(R.string.planwork_detail_modify_member_title);
        planId = getIntent().getLongExtra("extra_server_id", -1);

        // A missing extra leaves members empty. Separately, a -1 plan id still stops the list from
        // being shown.
        ArrayList<Contact> persons = getIntent().getParcelableArrayListExtra("extra_persons");
        if (persons != null) {
            members.addAll(persons);
        }

        if (planId == -1) {
            showCenterToastById(R.string.error_exist_and_retry);
        } else {
            hideEmptyView();
            showContacts(true, persons);
        }
    }

    public void hideEmptyView() {
        headlineView.setVisibility(View.GONE);
    }

    @Override
    public void startMemberChooser() {
        // The chooser gets an empty extras bundle and the contacts currently in the adapter.
        AppRouter.MiscIntents.startChooserFromParam(this, ChooserFactory.createWithExtras(this,
                this.getString(R.string.planwork_core_choose_persons_title), new Bundle(), true, adapter.getItems()));
    }

    @Override
    public void handleContact(final Contact contact) {
        deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps at least one member: with a count of 1, the click only shows a toast and
                // no request is sent.
                if (PwModifyMembersActivity.this.adapter.getCount() <= 1) {
                    showCenterToastById(R.string.merr_planwork_last_one);
                    return;
                }

                showProgress(R.string.privilege_manage_removing);

                List<Long> serverIds = new ArrayList<>();
                serverIds.add(contact.serverId);

                // Code 2 is used for removal here and code 1 for adding, with a single contact
                // serverId per removal request.
                PlanworkFormApi.setPlanMembers(planId, 2, serverIds, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // Applied on the UI thread and dropped if the activity is gone. On success
                        // the contact leaves both the adapter and members, so finish returns the
                        // same set the screen showed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!CollectionUtils.isActivityAlive(PwModifyMembersActivity.this)) {
                                    return;
                                }

                                if (info.error) {
                                    new ErrorMessages().showError(PwModifyMembersActivity.this, info.errorCode);
                                } else {
                                    PwModifyMembersActivity.this.onRefresh();
                                    PwModifyMembersActivity.this.adapter.removeItem(contact);
                                    PwModifyMembersActivity.this.members.remove(contact);
                                }
                            }
                        });
                    }
                });
            }
        };
    }

    /**
     * Returns the string shown when there are no members.
     */
    @Override
    protected int getEmptyTextRes() {
        return R.string.planwork_detail_modify_member_no_member;
    }

    @Override
    public void handleIntent(Intent data) {

        // The selection comes from the shared roster chooser rather than the data intent, and it
        // is read once so the same list is both sent and later added.
        List<Contact> selected = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();

        showProgress(R.string.submitting);
        List<Long> serverIds = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(selected)) {
            for (Contact c : selected) {
                serverIds.add(c.serverId);
            }
        }

        PlanworkFormApi.setPlanMembers(planId, 1, serverIds, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!CollectionUtils.isActivityAlive(PwModifyMembersActivity.this)) {
                            return;
                        }

                        if (info.error) {
                            new ErrorMessages().showError(PwModifyMembersActivity.this, info.errorCode);
                        } else {
                            PwModifyMembersActivity.this.onRefresh();

                            // A null selection changes nothing. Otherwise the list container is
                            // shown and the retry view hidden, the contacts go into the adapter,
                            // and they are prepended to members; for example, members [A] plus
                            // selection [B, C] becomes [B, C, A].
                            if (selected != null) {
                                dataContainer.setVisibility(View.VISIBLE);
                                tryLoadView.setVisibility(View.GONE);
                                adapter.addItems(selected);
                                members.addAll(0, selected);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        Intent data = new Intent();

        // The returned contacts come from members, not the adapter, so the latest additions come
        // first. The result is RESULT_OK on every exit, set before super.finish so the caller
        // receives it.
        ArrayList<Contact> persons = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(members)) {
            for (Contact c : members) {
                persons.add(c);
            }
        }
        data.putParcelableArrayListExtra("extra_persons", persons);

        setResult(RESULT_OK, data);

        super.finish();
    }
}
