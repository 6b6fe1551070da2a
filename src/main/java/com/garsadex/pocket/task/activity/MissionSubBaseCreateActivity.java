/*
 * Base screen for creating or editing a sub-mission, built on the picture-enabled mission create
 * screen. onCreate reads the preset staff list and parent server id from the intent, then hides
 * the members block and shows the principal form, whose value is the first selected contact.
 * Contacts that have a server id but no thumbnail label are fetched, swapped into selectedContacts
 * on the UI thread, and the principal view is refreshed.
 */
package com.garsadex.pocket.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 创建/编辑任务的子任务的基类activity
 */
public class MissionSubBaseCreateActivity extends MissionWithPicCreateActivity {
    /**
     * Read from extra_parent_sid, and 0 when the extra is absent.
     */
    protected long parentServerId;
    /**
     * Set from extra_contact_selected in applyPrincipal before the base class handles the same
     * result.
     */
    protected Contact selectedContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read first so that selectedContacts is filled before bindMemberLayout
        // looks for missing thumbnails.
        readIntentExtras();
        bindMemberLayout();
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (priorityForm != null) {
            priorityForm.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getDetailsHint() {
        return R.string.mission_enter_sub_details;
    }

    @Override
    protected void submit() {
        super.submit();
    }

    @Override
    protected boolean shouldRefreshOnStart() {
        return false;
    }

    @Override
    protected void refreshPrincipal() {
        // Shows only the first selected contact's name. A hidden form is made visible once, with
        // an indented top divider.
        if (selectedContacts != null && selectedContacts.size() > 0) {
            principalForm.setValue(selectedContacts.get(0).getName());
        } else {
            principalForm.clearValue();
        }
        if (principalForm.getVisibility() != View.VISIBLE) {
            principalForm.setVisibility(View.VISIBLE);
            principalForm.setTopDividerIndent(true);
        }
    }

    @Override
    protected boolean needsPrincipal() {
        return false;
    }

    /**
     * 参与人的控件调整
     */
    protected void bindMemberLayout() {
        findViewById(R.id.ll_members).setVisibility(View.GONE);
        principalForm.setName(R.string.mission_principals);
        principalForm.setVisibility(View.VISIBLE);
        loadContactThumbnails();
    }

    protected void readIntentExtras() {
        Intent intent = getIntent();
        ArrayList<SimpleContact> parcelableArrayListExtra = intent.getParcelableArrayListExtra("extra_staff");
        if (parcelableArrayListExtra != null) {
            selectedContacts.addAll(SimpleContact.SimpleContactConverter.toContactList(parcelableArrayListExtra));
        }
        parentServerId = intent.getLongExtra("extra_parent_sid", 0);
    }

    private void loadContactThumbnails() {
        if (selectedContacts != null) {
            Set<Long> serverIds = new HashSet<Long>();
            for (Contact contact : selectedContacts) {
                // Only contacts that have a server id and a null or empty thumbLabel are fetched;
                // the set keeps repeated ids out.
                if (contact.serverId > 0 && (contact.thumbLabel == null || contact.thumbLabel.equals(""))) {
                    serverIds.add(contact.serverId);
                }
            }

            if (serverIds.size() > 0) {
                ContactService.loadContacts(serverIds, new Callback() {
                    @Override
                    public <T> void deliver(Callback.CallbackInfo<T> info) {
                        // Results that arrive after the screen starts finishing, or that report an
                        // error, are dropped; the list update then runs on the UI thread.
                        if (isFinishing() || info.error) {
                            return;
                        }
                        final List<T> contacts = info.dataList;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (contacts.size() > 0) {
                                    for (Contact contact : (List<Contact>) contacts) {
                                        // indexOf finds the entry by Contact.equals and replaces
                                        // it with the loaded contact; loaded contacts with no
                                        // match are ignored.
                                        int index = selectedContacts.indexOf(contact);
                                        if (index != -1) {
                                            selectedContacts.set(index, contact);
                                        }
                                    }
                                    refreshPrincipalsView();
                                }
                            }
                        });
                    }
                });
            }
        }

    }

    @Override
    protected void applyPrincipal(Intent data) {
        selectedContact = (Contact) data.getParcelableExtra("extra_contact_selected");
        super.applyPrincipal(data);
    }

    protected void refreshPrincipalsView() {
        refreshPrincipal();
    }
}
