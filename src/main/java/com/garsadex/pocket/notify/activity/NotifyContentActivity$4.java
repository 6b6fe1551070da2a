/*
 * Long-press handler for the notice's rich text view in NotifyContentActivity: it opens a select
 * dialog with a single copy option, passes the choice to NotifyContentActivity$4$1, and returns
 * true so the long press counts as handled.
 */
package com.garsadex.pocket.notify.activity;

import android.view.View;

import com.garsadex.pocket.notify.richtext.NotifyRichTextView;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.widget.ComRichTextView;
import com.garsadex.procuratorate.R;

class NotifyContentActivity$4 extends ComRichTextView.LongClickCallback {
    /** synthetic field */
    final NotifyContentActivity this$0;

    NotifyContentActivity$4(NotifyContentActivity this$0, NotifyRichTextView richTextView) {
        richTextView.super();
        this.this$0 = this$0;
    }

    @Override
    public boolean onLongClick(View v) {
        MoaSelectDialog copyDialog = new MoaSelectDialog(this.this$0, R.string.operation, new int[] { R.string.copy }, new NotifyContentActivity$4$1(this));
        copyDialog.show();
        return true;
    }
}
