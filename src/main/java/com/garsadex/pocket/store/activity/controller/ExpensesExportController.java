/*
 * Manages which staff members a store service row applies to. loadContactSummary fetches the saved
 * member range, keeps it in selectedContacts and selectedId, and writes either the all-members
 * label or a head count into the form. A click opens the contact chooser seeded with that list.
 * The chosen result arrives through handleIntent, which submits it with the stored selectedId and
 * refreshes both list and label. A list holding exactly one contact whose serverId is 1 is treated
 * throughout as the whole-staff choice.
 */
package com.garsadex.pocket.store.activity.controller;

import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.store.activity.BaseStoreDetailActivity;
import com.garsadex.pocket.store.activity.controller.base.EnterpriseServiceController;
import com.garsadex.pocket.store.dialog.StoreContactHelper;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class ExpensesExportController extends EnterpriseServiceController implements View.OnClickListener {

    /**
     * True when selectedContacts is the single whole-staff entry; recomputed after every load and
     * before every chooser launch.
     */
    boolean allSelected = false;

    private List<Contact> selectedContacts = new ArrayList<Contact>();

    /**
     * Id delivered with the loaded range and passed back on submit; it keeps the field default of
     * 0 until a load completes.
     */
    private long selectedId;

    public ExpensesExportController(Product product, BaseStoreDetailActivity activity) {
        super(product, activity);
    }

    @Override
    public void onFormReady(TextImageNormalForm iform) {
        iform.setName(R.string.expenses_export_staff);
        iform.setValue(R.string.notify_all_persons);
        iform.setOnClickListener(this);
    }

    @Override
    public void onFormBound(TextImageNormalForm iform, ServerItemInfo info, boolean ignoreOnsale) {
        loadContactSummary(iform);
    }

    @Override
    protected boolean showsSecondItem() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (selectedContacts.size() == 1 && selectedContacts.get(0).serverId == 1L) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        BaseStoreDetailActivity.startContactChooser(activity, activity.getString(R.string.expenses_export_staff_select),
                allSelected, selectedContacts);
    }

    void loadContactSummary(final TextImageNormalForm iform) {
        iform.setVisibility(View.VISIBLE);
        // 加载已设置的人员范围
        StoreContactHelper.loadContacts(activity, 2, new StoreContactHelper.ContactCallback() {
            public void onResult(long acl_id, List<Contact> contacts) {
                selectedId = acl_id;
                // A null list keeps the previous selection rather than clearing it. Example: three
                // contacts give the label "3" followed by the person_title string.
                if (contacts != null) {
                    selectedContacts.clear();
                    selectedContacts.addAll(contacts);
                }
                int count = selectedContacts == null ? 0 : selectedContacts.size();
                if (count == 1 && selectedContacts.get(0).serverId == 1) {
                    iform.setValue(activity.getString(R.string.all_member));
                } else {
                    iform.setValue(count + activity.getString(R.string.person_title));
                }
                if (selectedContacts.size() == 1 && selectedContacts.get(0).serverId == 1) {
                    allSelected = true;
                } else {
                    allSelected = false;
                }
            }
        });
    }

    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
        pickContacts(intent);
    }

    public void pickContacts(Intent data) {
        StoreContactHelper.submitChosenContacts(data, activity, selectedId, 2,
                new StoreContactHelper.SelectionCallback() {

                    public void onSelected(List<Long> records, List<Contact> contacts) {
                        int count = records == null ? 0 : records.size();
                        // The count comes from records, not contacts; a single record of 1
                        // replaces the list with one synthetic Contact of serverId 1, so the
                        // whole-staff check in onClick recognises it on the next click.
                        if (count == 1 && records.get(0).longValue() == 1L) {
                            selectedContacts.clear();
                            Contact c = new Contact();
                            c.serverId = 1L;
                            selectedContacts.add(c);
                            periodForm.setValue(activity.getString(R.string.all_member));
                        } else {
                            selectedContacts.clear();
                            if (contacts != null) {
                                selectedContacts.addAll(contacts);
                            }
                            periodForm.setValue(count + activity.getString(R.string.person_title));
                        }
                    }

                });
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
