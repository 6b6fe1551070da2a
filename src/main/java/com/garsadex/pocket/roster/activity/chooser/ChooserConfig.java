/*
 * Wraps a given ContactSelection and exposes its chosen contacts. Its two nested holders only
 * re-export the selection-mode constants under the ChoiceMode and ChooseMode names; their private
 * constructors mean they are never instantiated.
 */
package com.garsadex.pocket.roster.activity.chooser;

import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;

/** A view of the shared chooser selection, with the mode constants under the names callers use. */
public class ChooserConfig {

    /** 单选/多选 */
    public static final class ChoiceMode {
        public static final com.garsadex.pocket.roster.activity.chooser.mode.ChoiceMode SINGLE_CHOICE =
                com.garsadex.pocket.roster.activity.chooser.mode.ChoiceMode.SINGLE_CHOICE;
        public static final com.garsadex.pocket.roster.activity.chooser.mode.ChoiceMode MUTI_CHOICE =
                com.garsadex.pocket.roster.activity.chooser.mode.ChoiceMode.MUTI_CHOICE;

        private ChoiceMode() {
        }
    }

    /** 列表样式 */
    public static final class ChooseMode {
        public static final com.garsadex.pocket.roster.activity.chooser.mode.ChooseMode TYPE_DEFAULT =
                com.garsadex.pocket.roster.activity.chooser.mode.ChooseMode.TYPE_DEFAULT;
        /**
         * This has the same name as ChoiceMode.MUTI_CHOICE but the mode.ChooseMode type, so the
         * two constants cannot be used in place of each other.
         */
        public static final com.garsadex.pocket.roster.activity.chooser.mode.ChooseMode MUTI_CHOICE =
                com.garsadex.pocket.roster.activity.chooser.mode.ChooseMode.MUTI_CHOICE;

        private ChooseMode() {
        }
    }

    private final ContactSelection selection;

    /**
     * The constructor does not check for null, so a null selection fails only when
     * getSelectedContacts is called.
     */
    public ChooserConfig(ContactSelection selection) {
        this.selection = selection;
    }

    /** The live list of chosen contacts. */
    public List<Contact> getSelectedContacts() {
        return selection.getSelected();
    }
}
