/*
 * Click listener that dismisses the DeprecatedDialog stored in its package-visible dialog field,
 * which must be set before any click.
 */
package com.garsadex.pocket.sangforwidget.dialog;

import android.view.View;

/**
 * 关闭窗口监听器
 */
class DeprecatedDialogDismissListener implements View.OnClickListener {
    DeprecatedDialog dialog;

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
