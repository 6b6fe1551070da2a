package com.garsadex.pocket.roster.activity.chooser;

import com.garsadex.pocket.roster.activity.chooser.mode.ChoiceMode;
import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;

/** The shared chooser selection as some callers see it; backed by {@link ContactSelection}. */
public class ChooserData {

    public List<Contact> getSelectedContacts() {
        return ContactSelection.getInstance().getSelected();
    }

    public void setChooseMode(ChoiceMode mode) {
        ContactSelection.getInstance().setSelectionMode(mode);
    }

    /** Empties the selection and drops the shared instance. */
    public void reset() {
        ContactSelection.getInstance().reset();
    }
}
