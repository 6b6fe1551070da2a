/*
 * Wraps a FieldDialogBuilder and exposes its title, message and button parts, along with show and
 * dismiss. Call init() before taking any part, since init runs the builder's finishSelf; each
 * getter only forwards to the builder.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.impl.common;

import android.content.Context;

import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.FieldDialogBuilder;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.AbstractTitlePart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.DoubleButtonPart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.MessagePart;

/**
 * 常用的零件对话框：标题、一段消息、两个按钮，可带关闭按钮。init() 之后才有零件。
 */
public class CommonAnyDialog {

    private final FieldDialogBuilder builder;

    public CommonAnyDialog(Context context, boolean withCloseButton) {
        // withCloseButton is passed to the builder unchanged.
        builder = new FieldDialogBuilder(context, withCloseButton);
    }

    /** Builds the dialog and its parts. */
    public CommonAnyDialog init() {
        // Returns this so calls can chain, for example new CommonAnyDialog(context,
        // true).init().getButtonPart().
        builder.finishSelf();
        return this;
    }

    public AbstractTitlePart getTitlePart() {
        return builder.getTitlePart();
    }

    public MessagePart getFieldPart() {
        return builder.getFieldPart();
    }

    public DoubleButtonPart getButtonPart() {
        return builder.getButtonPart();
    }

    public void show() {
        builder.show();
    }

    public void dismiss() {
        builder.dismiss();
    }
}
