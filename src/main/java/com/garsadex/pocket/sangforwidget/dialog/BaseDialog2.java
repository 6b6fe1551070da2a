/*
 * Bare Dialog subclass with a protected no-argument constructor that passes a null context.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.app.Dialog;

public class BaseDialog2 extends Dialog {

    protected BaseDialog2() {
        super(null);
    }
}
