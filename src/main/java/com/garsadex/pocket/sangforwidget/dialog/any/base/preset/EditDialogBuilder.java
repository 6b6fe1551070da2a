/*
 * Default-style builder that places a message field, a spacer and a SelectFormPart between the
 * title and the two buttons; wcb chooses the close button. build and finish both go through
 * finishSelf to DefaultDialogBuilder.finish, so each returns this builder typed as
 * EditDialogBuilder.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.base.preset;

import android.content.Context;

import com.garsadex.pocket.sangforwidget.dialog.any.base.BaseDialogBuilder;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.MessagePart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.SelectFormPart;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.SpacePart;
import com.garsadex.procuratorate.R;

public class EditDialogBuilder extends DefaultDialogBuilder {

    private MessagePart  fieldPart;

    private SelectFormPart editTextPart;

    public EditDialogBuilder(Context context, boolean wcb) {
        super(context, wcb);

        this.fieldPart = new MessagePart(context);
        this.editTextPart = new SelectFormPart(context);

        SpacePart space = new SpacePart(context);
        // The spacer height comes from a dimension resource converted to whole pixels, so the gap
        // between the message and the edit field is set by resources rather than in code.
        space.setHeight(context.getResources().getDimensionPixelSize(R.dimen.app_dialog_space_between_message_and_edit_text));
        this.withParts(fieldPart, space, editTextPart);
    }

    @Override
    public BaseDialogBuilder build() {
        return finishSelf();
    }

    @Override
    public DefaultDialogBuilder finish() {
        return finishSelf();
    }

    public EditDialogBuilder finishSelf() {
        return (EditDialogBuilder) super.finish();
    }

    public MessagePart getFieldPart() {
        return fieldPart;
    }

    public SelectFormPart getEditTextPart() {
        return editTextPart;
    }
}
