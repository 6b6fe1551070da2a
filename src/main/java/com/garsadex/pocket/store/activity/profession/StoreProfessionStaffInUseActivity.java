/*
 * Shows the contacts who have access to one store product and lets the user add or remove them.
 * Every change sends the product's full list of contact server ids to
 * ProfessionStoreService.updateProfessionPara. readExtras stores the product. loadData then fills
 * the shared adapter from queryProfessionParas, or reuses the adapter's contents after a restore.
 * handleIntent takes a roster-chooser result and hands it to submitStaffChange, which sends the
 * current ids plus the picked ones. onContactSelected arms deleteClickListener, which sends the
 * current ids minus the selected contact. The adapter is the only local record of who has access,
 * and both edit paths read it as the starting list.
 */
package com.garsadex.pocket.store.activity.profession;

import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ProfessionStorePara;
import com.garsadex.pocket.store.service.ProfessionStoreService;
import com.garsadex.pocket.uin.common.BaseSideBarActivity;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class StoreProfessionStaffInUseActivity extends BaseSideBarActivity {

    public static final String simpleClassName = StoreProfessionStaffInUseActivity.class.getSimpleName();

    /**
     * Called each time a non-empty contact list is shown, so the base class's headline view is
     * hidden while the list is visible.
     */
    public void hideHeadline() {
        headlineView.setVisibility(View.GONE);
    }

    /**
     * Comes from the launching intent; loadData shows the empty state when it is null, and both
     * update paths read its function name as the product key.
     */
    private Product product;

    @Override
    protected Intent readExtras(Intent intent) {
        product = intent.getParcelableExtra("product_info");
        return super.readExtras(intent);
    }

    @Override
    public void loadData() {
        // After a restore the adapter still holds the last loaded contacts, so they are shown
        // again without a network query.
        if (isRestored()) {
            ActivityUtils.runOnUiThread(this, new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                    hideHeadline();
                    showContacts(true, adapter.getContacts());
                }
            });
        } else {
            showError("");
            if (product != null) {
                // The query takes a list of names, but only this product's function name goes in,
                // so at most one para is expected back.
                final List<String> names = new ArrayList<String>();
                names.add(product.getFunctionName());
                // The query runs in doInBackground, and its result is cast back to CallbackInfo in
                // onPostExecute.
                new BackgroundTask2() {
                    @Override
                    protected Object doInBackground(Object[] ps) {
                        return loadStaff(ps);
                    }

                    @Override
                    protected void onPostExecute(Object result) {
                        onStaffLoaded((Callback.CallbackInfo<ProfessionStorePara>) result);
                    }

                    protected Callback.CallbackInfo<ProfessionStorePara> loadStaff(Object... ps) {
                        Callback.CallbackInfo<ProfessionStorePara> info = ProfessionStoreService.queryProfessionParas(names);
                        if (info == null) {
                            return null;
                        }
                        return info;
                    }

                    protected void onStaffLoaded(Callback.CallbackInfo<ProfessionStorePara> info) {
                        // The activity may have closed while the query ran, so the result is
                        // dropped rather than touching views.
                        if (isFinishing() || isActivityDestroyed()) {
                            return;
                        }
                        // A null result and a flagged error both lead to the same empty state as
                        // an empty data list.
                        if (info == null || info.error) {
                            ActivityUtils.runOnUiThread(StoreProfessionStaffInUseActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    onRefresh();
                                    showContacts(false, null);
                                }
                            });
                            super.onPostExecute(info);
                            return;
                        }
                        onRefresh();
                        final List<ProfessionStorePara> dataList = info.dataList;
                        if (CollectionUtils.isNotEmpty(dataList)) {
                            // Only the first para is read, because the request named a single
                            // product.
                            List<Contact> contacts = dataList.get(0).contacts;
                            // The adapter is filled before the UI runnable runs, so getContacts
                            // inside it returns this list. Later, submitStaffChange and the delete
                            // listener treat this list as current membership.
                            adapter.setContacts(contacts);
                            ActivityUtils.runOnUiThread(StoreProfessionStaffInUseActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    onRefresh();
                                    hideHeadline();
                                    showContacts(true, adapter.getContacts());
                                }
                            });

                        } else {
                            ActivityUtils.runOnUiThread(StoreProfessionStaffInUseActivity.this, new Runnable() {
                                @Override
                                public void run() {
                                    onRefresh();
                                    showContacts(false, null);
                                }
                            });
                            super.onPostExecute(info);
                            return;
                        }
                    }
                }.execute();
            } else {
                // With no product in the intent there is nothing to query, so the empty state is
                // shown at once.
                ActivityUtils.runOnUiThread(StoreProfessionStaffInUseActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        onRefresh();
                        showContacts(false, null);
                    }
                });
            }
        }
    }


    /**
     * When all is true, the single id StorePermissionHelper.defaultId is sent in place of
     * individual ids. Otherwise the current adapter ids come first and the picked ids are appended
     * without removing duplicates: current [11, 12] plus picked [13] sends [11, 12, 13].
     */
    private void submitStaffChange(boolean all, final List<Contact> contacts) {
        // When offline, no request is made and only a toast is shown.
        if (!NetChangeReciver.isNetworkAvailable()) {
            showCenterToastById(R.string.network_is_not_currently_available);
        } else {
            showProgressMessage("");
            List<Long> serverIds = new ArrayList<Long>();
            if (all) {
                serverIds.add(StorePermissionHelper.defaultId);
            } else {
                // Returns without sending anything when nothing was picked or the adapter holds no
                // list.
                if (!CollectionUtils.isNotEmpty(contacts)) return;
                List<Contact> currentContacts = adapter.getContacts();
                if (currentContacts == null) return;
                for (Contact contact : currentContacts) {
                    serverIds.add(contact.serverId);
                }
                for (Contact contact : contacts) {
                    serverIds.add(contact.serverId);
                }
            }
            // Every update carries status 1, with the product's function name as the key, whether
            // contacts are being added or removed.
            ProfessionStorePara para = new ProfessionStorePara();
            para.productName = product.getFunctionName();
            para.pids = serverIds;
            para.status = 1;
            ProfessionStoreService.updateProfessionPara(para, new ResultCallback<ProfessionStorePara>() {
                @Override
                public void onSuccess(ProfessionStorePara attributes, List<ProfessionStorePara> attributeses) {
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // For a partial add, the list shown is the newly picked contacts
                            // followed by the adapter's current ones. In the all-members case, the
                            // screen returns RESULT_OK with "is_all_selected" and closes.
                            if (!all) {
                                contacts.addAll(adapter.getContacts());
                                showContacts(true, contacts);
                                onRefresh();
                            } else {
                                Intent intent = new Intent();
                                if (adapter != null) {
                                    intent.putExtra("is_all_selected", true);
                                }
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                    });

                }

                @Override
                public void onError(int error) {
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }
                    // The failure is shown through the loading message, using the localized text
                    // for the error code.
                    updateLoadingMessage(getLocalizedString(error));
                }
            });
        }
    }

    @Override
    public void onContactSelected(final Contact selected) {
        if (selected != null) {
            deleteClickListener = new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final List<Contact> contacts = adapter.getContacts();
                    if (contacts != null) {
                        if (!NetChangeReciver.isNetworkAvailable()) {
                            showCenterToastById(R.string.network_is_not_currently_available);
                        } else {
                            showProgress(R.string.privilege_manage_removing);
                            // The request lists every current id except the selected one: current
                            // [11, 12, 13] with 12 selected sends [11, 13].
                            List<Long> serverIds = new ArrayList<Long>();
                            for (Contact contact : contacts) {
                                if (contact.serverId != selected.serverId) {
                                    serverIds.add(contact.serverId);
                                }
                            }
                            ProfessionStorePara para = new ProfessionStorePara();
                            para.productName = product.getFunctionName();
                            para.pids = serverIds;
                            para.status = 1;
                            ProfessionStoreService.updateProfessionPara(para, new ResultCallback<ProfessionStorePara>() {
                                @Override
                                public void onSuccess(ProfessionStorePara attributes, List<ProfessionStorePara> attributeses) {
                                    if (isFinishing() || isActivityDestroyed()) {
                                        return;
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The clicked view's tag holds the row's adapter
                                            // position. The row is removed locally only after the
                                            // server accepted the new list, and an emptied list is
                                            // redrawn through showContacts.
                                            if (view.getTag() != null) {
                                                int position = (Integer) view.getTag();
                                                adapter.removeContact(position);
                                                if (adapter.getContacts().size() == 0) {
                                                    showContacts(true, adapter.getContacts());
                                                }
                                            }
                                            onRefresh();
                                        }
                                    });
                                }

                                @Override
                                public void onError(int error) {
                                    if (isFinishing() || isActivityDestroyed()) {
                                        return;
                                    }
                                    updateLoadingMessage(getLocalizedString(error));
                                }
                            });
                        }
                    }
                }
            };
        }
    }

    @Override
    public void handleIntent(Intent data) {
        // The chooser result is acted on only when "has_choose_type" is 1; any other or missing
        // value is just logged.
        if (data != null && data.getIntExtra("has_choose_type", -1) == 1) {
            // When the application reports that all members were chosen, the contacts list stays
            // empty and submitStaffChange sends defaultId.
            boolean isAllRoster = MoaApplication.getInstance2().isAllMembersChosen();
            List<Contact> contacts = new ArrayList<Contact>();
            if (!isAllRoster) {
                List<Contact> selectedContacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
                if (selectedContacts != null) {
                    for (Contact contact : selectedContacts) {
                        // Each picked contact goes through ModelUtil.initContact before it is
                        // copied into the list sent on.
                        ModelUtil.initContact(contact);
                    }
                    contacts.addAll(selectedContacts);
                }
            }
            // The chooser's shared state is reset only after its selection has been copied out,
            // and before the request is sent.
            ChooserParamHolder.resetAll();
            submitStaffChange(isAllRoster, contacts);
        } else {
            AppLogger.error("add member failure", "add member failure");
        }
    }
}
