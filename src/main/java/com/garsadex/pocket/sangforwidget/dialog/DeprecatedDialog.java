/*
 * Deprecated bare Dialog subclass with a protected no-argument constructor that passes a null
 * context.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.app.Dialog;

@Deprecated
public class DeprecatedDialog extends Dialog {

    protected DeprecatedDialog() {
        super(null);
    }

}
