/*
 * Handles the choice made in NotifyContentActivity's long-press menu: picking the first item
 * copies the rich text view's content, converted to plain text, to the clipboard, and other
 * positions do nothing.
 */
package com.garsadex.pocket.notify.activity;

import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.utils.ClipboardUtils;

class NotifyContentActivity$4$1 implements MoaSelectDialog.OnItemSelectListener {
    /** synthetic field */
    final NotifyContentActivity$4 this$1;

    NotifyContentActivity$4$1(NotifyContentActivity$4 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onItemSelected(int position, String itemValue) {
        if (0 == position) ClipboardUtils.copyText((CharSequence) RichTextCodec.toPlainText(this.this$1.this$0.richContentView.getText().toString()));
    }
}
