/*
 * Builds a dialog from a single-style title, caller-supplied extra parts and a single-button bar,
 * plus the close-button decorator. The one-argument constructor enables the decorator, and the
 * two-argument one can turn it off. Subclasses register their parts in their constructors through
 * withParts and reach the result through typed finish methods. Title and button parts are created
 * inside createDialog, so getMessagePart and getButtonsPart return null before build and fresh
 * instances after every build.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.base.preset;

import android.content.Context;

import com.garsadex.pocket.sangforwidget.dialog.AppDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.CloseButtonDecorator;
import com.garsadex.pocket.sangforwidget.dialog.any.base.BaseDialogBuilder;
import com.garsadex.pocket.sangforwidget.dialog.any.part.DialogPart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.AbstractTitlePart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.SingleButtonPart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.SingleDialogTitlePart;

public class PartsDialogBuilder extends BaseDialogBuilder {

    private SingleDialogTitlePart messagePart;

    private SingleButtonPart buttonsPart;

    private DialogPart[] extraParts;

    private boolean withCloseButton;

    public PartsDialogBuilder(Context context) {
        this(context, true);
    }

    public PartsDialogBuilder(Context context, boolean withCloseButton) {
        super(context);
        this.withCloseButton = withCloseButton;
    }

    @Override
    public BaseDialogBuilder build() {
        return finish();
    }

    @Override
    protected AppDialog createDialog() {

        this.messagePart = new SingleDialogTitlePart(context);

        this.buttonsPart = new SingleButtonPart(context);

        AppDialog.AppDialogBuilder ab = new AppDialog.AppDialogBuilder(context);

        // 加上标题控件
        ab.add(messagePart);

        // 再加上其它扩展零件
        if (this.extraParts != null) {
            for (DialogPart part : extraParts) {
                ab.add(part);
            }
        }

        // 加上按钮控件
        ab.add(buttonsPart);

        if (withCloseButton) {
            // 装饰关闭按钮
            ab.add(new CloseButtonDecorator(context));
        }
        return ab.build();
    }

    public PartsDialogBuilder finish() {
        // Calls the base build directly, because build is overridden to call finish; calling build
        // here would recurse without end.
        return (PartsDialogBuilder) super.build();
    }

    // ///////////////////////////////////////////////////////////
    // 设置与获取零件
    // ///////////////////////////////////////////////////////////
    public PartsDialogBuilder withParts(DialogPart... parts) {
        // Replaces rather than appends, and is read only in createDialog, so parts given after
        // build do not reach the current dialog.
        this.extraParts = parts;
        return this;
    }

    public AbstractTitlePart getMessagePart() {
        return messagePart;
    }

    public SingleButtonPart getButtonsPart() {
        return buttonsPart;
    }

}
