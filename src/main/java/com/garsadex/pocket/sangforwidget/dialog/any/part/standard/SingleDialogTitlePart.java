/*
 * Supplies the single-dialog title layout and its title TextView id, which AbstractTitlePart
 * inflates in createView and fills through setTitle.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.part.standard;

import android.content.Context;

import com.garsadex.procuratorate.R;

public class SingleDialogTitlePart extends AbstractTitlePart {
    public SingleDialogTitlePart(Context ctx) {
        super(ctx);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.view_title_of_single_dialog;
    }

    @Override
    protected int getTitleViewId() {
        return R.id.tv_title_of_single_dialog;
    }
}
