/*
 * EditText that converts emoji on copy and paste: copied text goes to the clipboard with its emoji
 * spans turned into emoji names, and pasted text is turned into emoji markup and then spans before
 * being appended. Any other menu action goes to EditText, with a toast if it throws.
 */
package com.garsadex.pocket.ui.common;

import android.content.Context;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.Toast;

import com.garsadex.pocket.common.emoji.EmojiJsonLoader;
import com.garsadex.pocket.common.emoji.EmojiReplyParser;
import com.garsadex.procuratorate.R;

/**
 * 聊天输入的etname 聊天需要特殊处理,为了可以进行拷贝粘贴功能
 *
 */
public class ChatEditText extends EditText {

	/** log */
	public static final String TAG = "ChatEditText";

	public ChatEditText(Context context) {
		super(context);
	}

	public ChatEditText(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);

	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {

		return super.onCreateInputConnection(outAttrs);
	}

	@Override
	public boolean onTextContextMenuItem(int id) {

		// Copy reports true only when the clipboard text is set; paste reports true whenever no
		// exception is thrown, even with an empty clipboard.
		boolean consume = false;
		switch (id) {
		case android.R.id.copy:

			ClipboardManager cmcopy = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			try {
				// Selection start can exceed end with a backwards selection, so the bounds are
				// ordered before taking the subsequence.
				int textBegin = Math.min(getSelectionStart(), getSelectionEnd());
				int textEnd = Math.max(getSelectionStart(), getSelectionEnd());
				CharSequence content = getText().subSequence(textBegin, textEnd);
				String simpleContent = content.toString();
				String realEmojiContent = EmojiReplyParser.spansToEmojiNames(simpleContent, getContext());
				cmcopy.setText(realEmojiContent);
				consume = true;
			} catch (Exception e) {

			}

			break;

		case android.R.id.paste:

			try {
				ClipboardManager cmpaste = (ClipboardManager) getContext().getSystemService(
						Context.CLIPBOARD_SERVICE);
				if (cmpaste.getText() != null) {
					CharSequence content = cmpaste.getText();
					String simpleReply = content.toString();
					// Pasted text is appended at the end of the field rather than at the cursor.
					append(EmojiReplyParser.buildEmojiSpans(EmojiJsonLoader.toEmojiMarkup(simpleReply), getContext(), false));
				}
				consume = true;
			} catch (Exception e) {

			}

			break;

		default:
			try {
				consume = super.onTextContextMenuItem(id);
			} catch (Exception e) {
				// A failure in the default path is shown as a toast and reported as handled.
				Toast.makeText(getContext(), R.string.copy_or_paste_fail, Toast.LENGTH_SHORT).show();
				consume = true;
			}
			break;
		}
		return consume;
	}
}
