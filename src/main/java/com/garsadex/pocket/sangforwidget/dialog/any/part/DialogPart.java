/*
 * Contract for one section of a dialog: it builds its own view and is handed an AppDialog through
 * three callbacks.
 */
package com.garsadex.pocket.sangforwidget.dialog.any.part;

import com.garsadex.pocket.sangforwidget.dialog.AppDialog;
import com.garsadex.pocket.uin.common.ViewCreator;

public interface DialogPart extends ViewCreator {
    void onAttach(AppDialog dialog);

    void onShow(AppDialog dialog);

    void onHide(AppDialog dialog);
}
