/*
 * Preset builder whose dialog has one InputPart between the single-style title and button. The
 * close button is always on, because the one-argument parent constructor passes true. build,
 * finish and finishSelf all end in the parent's finish, so each returns this builder typed as
 * ContentDialogBuilder.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.base.preset;

import android.content.Context;

import com.garsadex.pocket.sangforwidget.dialog.any.base.BaseDialogBuilder;
import com.garsadex.pocket.sangforwidget.dialog.any.part.standard.InputPart;

public class ContentDialogBuilder extends PartsDialogBuilder {

    private InputPart contentPart;

    public ContentDialogBuilder(Context context) {
        super(context);

        this.contentPart = new InputPart(context);

        this.withParts(contentPart);
    }

    @Override
    public BaseDialogBuilder build() {
        return finish();
    }

  @Override
    public PartsDialogBuilder finish() {
        return finishSelf();
    }

    public ContentDialogBuilder finishSelf() {
        return (ContentDialogBuilder) super.finish();
    }

    public InputPart getContentPart() {
        return contentPart;
    }

}
