package com.garsadex.pocket.uin.common;

import android.widget.BaseAdapter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of the contact search screen: a filterable list of phone-book contacts. The search box
 * text goes to getFilter(); getDisplayedContacts gives the contacts in the shown order and getSelectedContacts hands
 * back the contacts the screen returns to its caller.
 */
public abstract class SearchContactAdapter extends BaseAdapter implements Filterable {

    /** The contacts in the order shown. */
    public abstract List<ContactListActivity.SimpleContact> getDisplayedContacts();

    /** The contacts to hand back to the caller (see ContactInviteAdapter). */
    public abstract ArrayList<ContactListActivity.SimpleContact> getSelectedContacts();
}
