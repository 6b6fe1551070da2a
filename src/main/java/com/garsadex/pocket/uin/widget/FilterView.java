package com.garsadex.pocket.uin.widget;

/**
 * Filter choices: the options a filter offers.
 */
public class FilterView {

    /** One choice of a filter. */
    public static class Option {
        /** Position of the option in its list. */
        public int id;
        /** The text shown. */
        public String text;
        /** The value the filter applies. */
        public int value;
        /** true: choosing it opens a further picker (e.g. choose another member). */
        public boolean custom;

        @Override
        public String toString() {
            return text;
        }
    }
}
