/*
 * Builds a dialog from a double-style title, caller-supplied extra parts and a double-button bar,
 * optionally with the close-button decorator. Subclasses set their parts in the constructor
 * through withParts and expose them through getters. The title and button parts are created only
 * inside createDialog, so their getters return null until build has run, and a second build
 * replaces them with new instances.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.base.preset;

import android.content.Context;

import com.garsadex.pocket.sangforwidget.dialog.AppDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.CloseButtonDecorator;
import com.garsadex.pocket.sangforwidget.dialog.any.base.BaseDialogBuilder;
import com.garsadex.pocket.sangforwidget.dialog.any.part.DialogPart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.AbstractTitlePart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.DoubleButtonPart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.DoubleDialogTitlePart;

public class DefaultDialogBuilder extends BaseDialogBuilder {

    private AbstractTitlePart titlePart;

    private DoubleButtonPart buttonPart;

    private DialogPart[] extraParts;

    private boolean withCloseButton;

    public DefaultDialogBuilder(Context context, boolean withCloseButton) {
        super(context);
        this.withCloseButton = withCloseButton;
    }

    public DefaultDialogBuilder withParts(DialogPart... parts) {
        // Replaces any earlier array instead of appending, and is read only when createDialog
        // runs, so it must be called before build.
        this.extraParts = parts;
        return this;
    }

    @Override
    protected AppDialog createDialog() {

        AppDialog.AppDialogBuilder ab = new AppDialog.AppDialogBuilder(context);

        this.titlePart = new DoubleDialogTitlePart(context);

        this.buttonPart = new DoubleButtonPart(context);

        // 加上标题控件
        ab.add(titlePart);

        // 再加上其它扩展零件
        if (this.extraParts != null) {
            for (DialogPart part : extraParts) {
                ab.add(part);
            }
        }

        // 最后加上按钮控件
        ab.add(buttonPart);

        if (withCloseButton) {
            // 装饰关闭按钮
            ab.add(new CloseButtonDecorator(context));
        }
        // Parts are added in this order: title, extras in array order, buttons, then the decorator
        // if requested.
        return ab.build();
    }

    @Override
    public BaseDialogBuilder build() {
        return finish();
    }

    public DefaultDialogBuilder finish() {
        // Calls the base build directly, because build is overridden to call finish and calling
        // build here would loop. The cast holds because the base build returns this.
        return (DefaultDialogBuilder) super.build();
    }

    // ///////////////////////////////////////////////////////////
    // 获取零件
    // ///////////////////////////////////////////////////////////
    public AbstractTitlePart getTitlePart() {
        return titlePart;
    }

    public DoubleButtonPart getButtonPart() {
        return buttonPart;
    }
    
}
