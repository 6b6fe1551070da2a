package com.garsadex.pocket.uin.widget;

/**
 * Keeps the form a dialog part shows, so the part can reach it after its view is built.
 */
public class FormHelper {

    private final Forms form;

    public FormHelper(Forms form) {
        this.form = form;
    }

    public Forms getForm() {
        return form;
    }
}
