/*
 * Base for dialog parts that keeps the constructor's Context for subclasses to use.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.part;

import android.content.Context;

public abstract class AbstractDialogPart implements DialogPart {
    protected Context context;

    public AbstractDialogPart(Context ctx) {
        context = ctx;
    }
}
