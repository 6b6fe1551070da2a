/*
 * Default-style builder with a double-style title, one MessagePart and a double-button bar; wcb
 * chooses the close button. build and finish both reach DefaultDialogBuilder.finish through
 * finishSelf and return this builder typed as FieldDialogBuilder.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.base.preset;

import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.DoubleButtonPart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.AbstractTitlePart;
import android.content.Context;

import com.garsadex.pocket.sangforwidget.dialog.any.base.BaseDialogBuilder;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.MessagePart;

public class FieldDialogBuilder extends DefaultDialogBuilder {

    private MessagePart fieldPart;

    public FieldDialogBuilder(Context context, boolean wcb) {
        super(context, wcb);

        this.fieldPart = new MessagePart(context);

        this.withParts(fieldPart);
    }


    @Override
    public BaseDialogBuilder build() {
        return finishSelf();
    }

  @Override
    public DefaultDialogBuilder finish() {
        return finishSelf();
    }

    public FieldDialogBuilder finishSelf() {
        return (FieldDialogBuilder) super.finish();
    }

    public MessagePart getFieldPart() {
        return fieldPart;
    }

    /**
     * Returns the same MessagePart instance as getFieldPart.
     */
    public MessagePart getContentPart() {
        return fieldPart;
    }
}
