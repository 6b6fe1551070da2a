/*
 * Parts-style builder (single-style title and single button) whose only extra part is one
 * MessagePart; wcb chooses the close button. build and finish both end in
 * PartsDialogBuilder.finish through finishSelf, returning this builder with its own type.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.base.preset;

import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.SingleButtonPart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.AbstractTitlePart;
import android.content.Context;

import com.garsadex.pocket.sangforwidget.dialog.any.base.BaseDialogBuilder;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.MessagePart;

public class ExtendedFieldDialogBuilder extends PartsDialogBuilder {
    
    private MessagePart fieldPart;

    public ExtendedFieldDialogBuilder(Context context, boolean wcb) {
        super(context, wcb);

        this.fieldPart = new MessagePart(context);

        this.withParts(fieldPart);
    }

    @Override
    public BaseDialogBuilder build() {
        return finish();
    }

    @Override
    public PartsDialogBuilder finish() {
    	return finishSelf();
    }

    public ExtendedFieldDialogBuilder finishSelf() {
        return (ExtendedFieldDialogBuilder) super.finish();
    }

	public MessagePart getFieldPart() {
		return fieldPart;
	}

    /**
     * Returns the same MessagePart instance as getFieldPart.
     */
    public MessagePart getContentView() {
        return fieldPart;
    }
}
