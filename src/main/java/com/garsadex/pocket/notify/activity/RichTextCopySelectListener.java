package com.garsadex.pocket.notify.activity;

import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.utils.ClipboardUtils;

/**
 * 选中“复制”时把富文本内容复制到剪贴板
 */

class RichTextCopySelectListener implements MoaSelectDialog.OnSelectListener {

	final RichTextCopyLongClick owner;

	RichTextCopySelectListener(RichTextCopyLongClick onLongClickLisner) {
		this.owner = onLongClickLisner;
	}

	@Override
	public void onItemSelected(int which, String name) {
		// Index 0 is the only option the dialog offers, "copy"; any other index does nothing.
		if (which == 0) {
			// The view text is decoded to plain text first, so the clipboard receives the
			// converted form rather than the raw view text.
			String content = RichTextCodec.toPlainText(owner.activity.richTextView.getText().toString());
			ClipboardUtils.copy(content);
		}
	}

}
