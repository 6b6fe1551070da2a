/*
 * Shows the same contact list as its parent, but a tap runs a ContactAction from the intent
 * instead of returning a result. The action gets the activity, the full contact list, the tapped
 * contact and an extra Serializable value. readExtras loads the action and the extra after the
 * parent's extras, so both are ready before the list is built. This class does not finish the
 * activity after a tap.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.roster.pojo.Contact;

import java.io.Serializable;
import java.util.List;

/**
 * 带有操作的联系人列表
 */
public class ListContactsWithActionActivity extends ListContactsActivity {

    /**
     * Must be Serializable to travel in the intent. perform is called from the item-click handler
     * on the UI thread.
     */
    public static interface ContactAction extends Serializable {
        void perform(BaseFragmentActivity fragmentActivity, List<Contact> contacts, Contact target, Serializable extra);
    }

    private ContactAction action;
    private Serializable extra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void readExtras() {
        super.readExtras();
        Intent intent = getIntent();
        // Read under "extra_action" and "extra_extra"; either may be null when absent.
        action = (ContactAction) intent.getSerializableExtra("extra_action");
        extra = intent.getSerializableExtra("extra_extra");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int pos = position - ((ListView) parent).getHeaderViewsCount();
        // Header rows and positions past the last row are filtered out.
        if (pos >= 0 && pos < adapter.getCount()) {
            Contact selected = (Contact) adapter.getItem(pos);
            // With no action, a tap does nothing.
            if (action != null) action.perform(this, contacts, selected, extra);
        }
    }
}
