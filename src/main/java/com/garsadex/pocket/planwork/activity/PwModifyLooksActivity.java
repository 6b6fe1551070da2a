/*
 * Edits who can see a plan: the plan id and the current viewers come from the launching intent,
 * and each change is sent to PlanworkFormApi.setPlanLooks before the local list changes. Removals
 * are wired per contact through deleteClickListener, and additions in handleIntent read the
 * app-wide roster chooser's selection. Both callbacks touch the adapter only on success and only
 * while the activity is alive. On finish, the adapter's current contacts are returned as
 * extra_persons.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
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
 * 修改可见人
 *
 */

public class PwModifyLooksActivity extends BasePrivilegeActivity {

    /**
     * Server id of the plan being edited. It is -1 when the intent carries none, and in that case
     * the contact list is never shown.
     */
    private long planId;

    @Override
    public void loadData() {
        titleBar.setCenterItemResource(R.string.planwork_detail_modify_looks_title);
        planId = getIntent().getLongExtra("extra_server_id", -1);

        ArrayList<Contact> persons = getIntent().getParcelableArrayListExtra("extra_persons");


        // A missing id only shows a toast. The headline is hidden and the passed contacts are
        // shown only when an id is present.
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
        AppRouter.MiscIntents.startChooserFromParam(this, ChooserFactory.create(this,
                this.getString(R.string.planwork_detail_choose_looks_title), adapter.getItems(), false));

    }

    @Override
    public void handleContact(final Contact contact) {
        // Builds the delete listener for this contact. A click sends code 2 (this class uses 2 for
        // removal and 1 for adding) with the contact's serverId, or an empty id list if the
        // contact is null.
        deleteClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(R.string.privilege_manage_removing);

                List<Long> serverIds = new ArrayList<>();
                if (contact != null) {
                    serverIds.add(contact.serverId);
                }

                PlanworkFormApi.setPlanLooks(planId, 2, serverIds, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // The result is applied on the UI thread and skipped once the activity is
                        // no longer alive. On success the list is refreshed and the contact is
                        // removed from the adapter.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!CollectionUtils.isActivityAlive(PwModifyLooksActivity.this)) {
                                    return;
                                }

                                if (info.error) {
                                    new ErrorMessages().showError(PwModifyLooksActivity.this, info.errorCode);
                                } else {
                                    PwModifyLooksActivity.this.onRefresh();
                                    PwModifyLooksActivity.this.adapter.removeItem(contact);
                                }
                            }
                        });
                    }
                });
            }
        };
    }

    @Override
    public void handleIntent(Intent data) {

        // The selection is read from the app-wide roster chooser, not from the data intent. Null
        // contacts are skipped, so an empty or null selection still sends a request, just with no
        // ids.
        List<Contact> selected = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();

        showProgress(R.string.submitting);
        List<Long> serverIds = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(selected)) {
            for (Contact c : selected) {
                if (c != null) {
                    serverIds.add(c.serverId);
                }
            }
        }

        PlanworkFormApi.setPlanLooks(planId, 1, serverIds, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!CollectionUtils.isActivityAlive(PwModifyLooksActivity.this)) {
                            return;
                        }

                        if (info.error) {
                            new ErrorMessages().showError(PwModifyLooksActivity.this, info.errorCode);
                        } else {
                            PwModifyLooksActivity.this.onRefresh();
                            PwModifyLooksActivity.this.adapter.addItems(selected);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void finish() {
        // The result is RESULT_OK on every exit and carries a copy of the adapter's contacts at
        // this moment. setResult runs before super.finish so that the caller receives it.
        Intent data = new Intent();

        List<Contact> list = adapter.getItems();
        ArrayList<Contact> persons = new ArrayList<>();
        if (CollectionUtils.isNotEmpty(list)) {
            for (Contact c : list) {
                persons.add(c);
            }
        }
        data.putParcelableArrayListExtra("extra_persons", persons);

        setResult(RESULT_OK, data);

        super.finish();
    }
}
