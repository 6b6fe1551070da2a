/*
 * Default-style builder whose extra parts are, top to bottom, a message field, a spacer and an
 * input field; wcb chooses the close button. build and finish both route to finishSelf. finishSelf
 * reaches the base build through DefaultDialogBuilder.finish and returns this builder with its own
 * type, for chained access to getFieldPart and getContentPart.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.base.preset;

import android.content.Context;

import com.garsadex.pocket.sangforwidget.dialog.any.base.BaseDialogBuilder;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.InputPart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.MessagePart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.SpacePart;

public class DualContentDialogBuilder extends DefaultDialogBuilder {

    private MessagePart fieldPart;
    private InputPart   contentPart;

    public DualContentDialogBuilder(Context context, boolean wcb) {
        super(context, wcb);

        this.fieldPart = new MessagePart(context);
        this.contentPart = new InputPart(context);
        this.withParts(fieldPart, new SpacePart(context), contentPart);
    }

    @Override
    public BaseDialogBuilder build() {
        return finishSelf();
    }

  @Override
    public DefaultDialogBuilder finish() {
        return finishSelf();
    }

    public DualContentDialogBuilder finishSelf() {
        return (DualContentDialogBuilder) super.finish();
    }

    public MessagePart getFieldPart() {
        return fieldPart;
    }

    public InputPart getContentPart() {
        return contentPart;
    }

}
