/*
 * Default-style builder with one InputPart between the title and the two buttons; wcb chooses the
 * close button. By default, a touch outside the dialog does not cancel it. finishSelf returns the
 * built builder typed as SingleContentDialogBuilder.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.base.preset;

import android.content.Context;

import com.garsadex.pocket.sangforwidget.dialog.AppDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.base.BaseDialogBuilder;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.InputPart;

public class SingleContentDialogBuilder extends DefaultDialogBuilder {

    private InputPart contentPart;

    public SingleContentDialogBuilder(Context context, boolean wcb) {
        super(context, wcb);

        this.contentPart = new InputPart(context);

        this.withParts(contentPart);
    }

    @Override
    protected void configure(AppDialog dialog) {
        // The base build assigns the dialog field before calling configure, so the null-checked
        // setter below reaches the new dialog. Callers can still call
        // setCanceledOnTouchOutside(true) after build.
        super.configure(dialog);

        // 默认情况下，点击对话框外部不能取消
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public BaseDialogBuilder build() {
        return finishSelf();
    }

    @Override
    public DefaultDialogBuilder finish() {
        return finishSelf();
    }

    public SingleContentDialogBuilder finishSelf() {
        return (SingleContentDialogBuilder) super.finish();
    }

    public InputPart getContentPart() {
        return contentPart;
    }

}
