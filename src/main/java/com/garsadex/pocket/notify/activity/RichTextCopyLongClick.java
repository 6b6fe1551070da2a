/*
 * Handles a long press on a rich text view with a one-item operation dialog; its copy choice goes
 * to RichTextCopySelectListener, which reaches the activity through this object.
 */
package com.garsadex.pocket.notify.activity;

import android.view.View;

import com.garsadex.pocket.notify.richtext.NotifyRichTextView;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.widget.ComRichTextView;
import com.garsadex.procuratorate.R;

/**
 * 长按复制文本的处理函数
 * 
 */

class RichTextCopyLongClick extends ComRichTextView.LongClickCallback {

	final NotifyContentActivity activity;

	RichTextCopyLongClick(NotifyContentActivity fragment, NotifyRichTextView richTextView) {
		// LongClickCallback is inner to ComRichTextView, so the view supplies its enclosing
		// instance.
		richTextView.super();
		this.activity = fragment;
	}

	@Override
	public boolean onLongClick(View view) {
		MoaSelectDialog dialog = new MoaSelectDialog(activity, R.string.operation, new int[] { R.string.copy }, new RichTextCopySelectListener(
				this));
		dialog.show();
		return true;
	}

}
