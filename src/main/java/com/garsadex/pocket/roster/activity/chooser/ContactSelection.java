/*
 * Holds one process-wide set of chosen contacts, plus a choice mode, a current contact and a map
 * of loaded values, all reached through the lazily built instance from getInstance. Every list
 * getter returns the same live list, so callers that change it change the selection itself. In
 * SINGLE_CHOICE mode add, addAll and toggle empty the list before adding. reset empties the list
 * in place and drops the instance, so the next getInstance call builds a fresh object, while
 * earlier references keep the old one.
 */
package com.garsadex.pocket.roster.activity.chooser;

import com.garsadex.pocket.roster.activity.chooser.mode.ChoiceMode;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactSelection {
    private List<Contact> selected;
    /**
     * Starts as multi-choice, and reset puts it back to that.
     */
    private ChoiceMode selectionMode = ChoiceMode.MUTI_CHOICE;
    private Contact currentContact;
    /**
     * Filled by putAll, read by getCached and emptied only by clearAll; clear and setSelected
     * leave it as it is.
     */
    private final Map<Object, Object> cache = new HashMap<Object, Object>();

    /**
     * Built on the first getInstance call and set back to null by reset.
     */
    private static ContactSelection instance = null;

    private ContactSelection(ArrayList<Contact> selectedContracts) {
        selected = selectedContracts;
    }

    public static ContactSelection getInstance() {
        if (instance == null) {
            ArrayList<Contact> selectedContracts = new ArrayList<Contact>();
            instance = new ContactSelection(selectedContracts);
        }
        return instance;
    }

    /**
     * @return the selectionMode
     */
    public ChoiceMode getSelectionMode() {
        return selectionMode;
    }

    /**
     * @param selectionMode the selectionMode to set
     */
    public void setSelectionMode(ChoiceMode selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void clear() {
        selected.clear();
    }

    public void addAll(List<Contact> contacts) {
        // In single-choice mode the list is emptied first but then gets every given contact, so it
        // can hold more than one afterwards; unlike add, nothing is checked for duplicates, so in
        // multi-choice mode adding [A] to [A] gives [A, A].
        if (selectionMode == ChoiceMode.SINGLE_CHOICE) {
            selected.clear();
        }
        selected.addAll(contacts);
    }

    public void add(Contact contact) {
        // The duplicate check runs before the single-choice clear, so adding a contact that is
        // already chosen leaves the list untouched instead of emptying it.
        if (!selected.contains(contact)) {
            if (selectionMode == ChoiceMode.SINGLE_CHOICE) {
                selected.clear();
            }
            selected.add(contact);
        }
    }

    public void remove(Contact contact) {
        selected.remove(contact);
    }

    public void reset() {
        // The list is cleared in place, so any list obtained earlier from a getter is empty too;
        // the mode is reset only when it is not null, so a null mode stays null.
        if (selected != null) {
            selected.clear();
        }
        if (selectionMode != null) {
            selectionMode = ChoiceMode.MUTI_CHOICE;
        }
        instance = null;
    }

    public List<Contact> getSelected() {
        return selected;
    }

    public boolean contains(Contact contact) {
        return selected.contains(contact);
    }

    public void toggle(Contact contact) {
        if (contains(contact)) {
            remove(contact);
        } else {
            if (selectionMode == ChoiceMode.SINGLE_CHOICE) {
                selected.clear();
            }
            add(contact);
        }
    }

    /** Live list of the chosen contacts, under the names the callers use. */
    public List<Contact> getSelectedContacts() {
        return selected;
    }

    public List<Contact> getChosenContacts() {
        return selected;
    }

    public List<Contact> getContacts() {
        return selected;
    }

    public List<Contact> getContactList() {
        return selected;
    }

    public List<Contact> getCachedContacts() {
        return selected;
    }

    /** Replaces the chosen contacts with the given ones; null just empties the list. */
    public void setSelected(List<Contact> contacts) {
        // If the caller passes the live list itself, clearing would empty the source before addAll
        // and lose every entry, so that case returns unchanged.
        if (contacts == selected) {
            return;
        }
        selected.clear();
        if (contacts != null) {
            selected.addAll(contacts);
        }
    }

    /** Empties the chosen contacts, the current contact and the cached values. */
    public void clearAll() {
        // Unlike reset, this keeps the choice mode and keeps this object as the shared instance.
        clear();
        currentContact = null;
        cache.clear();
    }

    public List<Contact> getChosen() {
        return selected;
    }

    public ChoiceMode getMode() {
        return selectionMode;
    }

    public ChoiceMode getChoiceMode() {
        return selectionMode;
    }

    public void setChoiceMode(ChoiceMode choiceMode) {
        this.selectionMode = choiceMode;
    }

    /** The contact the chooser was opened for (e.g. the peer of a single chat). */
    public Contact getCurrentContact() {
        return currentContact;
    }

    public void setCurrentContact(Contact contact) {
        this.currentContact = contact;
    }

    /** Values loaded at start-up (group id to member count), kept with the selection. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void putAll(Map values) {
        // A null map is ignored; entries with keys already present overwrite the old values.
        if (values != null) {
            cache.putAll(values);
        }
    }

    public Object getCached(Object key) {
        return cache.get(key);
    }
}
