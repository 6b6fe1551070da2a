/*
 * Tracks the ranges of @-mentions in an EditText so they can be exported as positions and deleted
 * as whole units. A TextWatcher attached in the constructor handles every edit: an "@" typed at a
 * word boundary asks the listener to pick a contact, insertMention writes the name and records its
 * range, and later edits shift, drop or delete ranges. The ranges stay ordered by start offset,
 * which the shifting and last-span checks rely on.
 */
package com.garsadex.pocket.IM.activity.refact.at;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 管理at组件的span
 */
public class AtSpanManager {

	private ArrayList<MentionSpan> mentionSpans = new ArrayList<MentionSpan>();

	EditText editText;

	MentionBoundaryChecker boundaryChecker;

	AtTriggerListener listener;

	/**
	 * While true, the next single-character insertion just clears this flag instead of checking
	 * for "@".
	 */
	private boolean enabled = false;

	public AtSpanManager(EditText editText, AtTriggerListener listener) {
		this.editText = editText;
		this.listener = listener;
		attachTextWatcher();
	}

	/**
	 * Start is inclusive and end exclusive, so end minus start is the mention length.
	 */
	class MentionSpan {

		public int start = -1;
		public int end = -1;
		public MentionInfo info;

		public MentionSpan(int start, int end, MentionInfo info) {
			this.start = start;
			this.end = end;
			this.info = info;
		}

		@Override
		public String toString() {
			return "Position{" + info.getText() + ", finish=" + end + ", start=" + start + "}";
		}
	}

	/**
	 * 提及详情
	 */
	public interface MentionInfo {

		String getText();

		long getPid();
	}

	public interface MentionBoundaryChecker {

		boolean accept(CharSequence s, int start, int before, int count);

	}

	public interface AtTriggerListener {

		void onAtRequested();

	}

	private void attachTextWatcher() {
		editText.addTextChangedListener(new TextWatcher() {

			// The character removed by the latest one-character deletion, kept so onTextChanged
			// can tell whether a mention's trailing space went.
			String previousInserted = "";

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				try {
					if (count - after == 1) {
						previousInserted = getCharString(s, start);
					} else if (after - count >= 1) {// 增加字符
						// Growing text: a span containing the character before the cursor stops
						// being tracked, so typing into or right after a mention leaves it as
						// plain text.
						int si = editText.getSelectionStart();
						int index = findSpanIndexBefore(si);
						if (index != -1) {
							MentionSpan span = mentionSpans.remove(index);
						}
					}
				} catch (Exception e) {
					AppLogger.error("", e);
				} catch (Error e) {
					AppLogger.error("", e);
				}
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				try {
					if (count - before == 1) {
						if (!isEnabled()) {
							// Only an "@" at the start of the text or after a character the
							// boundary checker accepts opens the picker.
							if (start == 0 || getBoundaryChecker().accept(s, start, before, count)) {
								String chr = getCharString(s, start);
								if (chr.equals("@")) {
									if (listener != null) {
										listener.onAtRequested();
									}
								}
							}
						} else {
							setEnabled(false);
						}
					} else if (before - count == 1 && previousInserted.equals(" ")) {
						// Deleting the space right after a mention deletes the whole mention.
						// Example: in "@Bob x @Ann", deleting offset 4 moves span [7,11) to
						// [6,10); deleting "@Bob" then re-enters this watcher, whose general step
						// moves it to [2,6), and the return keeps the outer call from shifting it
						// again.
						for (MentionSpan pos : mentionSpans) {
							if (start == pos.end) {
								mentionSpans.indexOf(pos);
								Editable editable = editText.getText();
								mentionSpans.remove(pos);
								if (hasSpanAfter(start)) {
									int nextId = indexOfSpanAfter(start);
									if (count - before > 0) {
										shiftSpans(nextId, count - before);
									} else if (count - before < 0) {
										unshiftSpans(nextId, before - count);
									}
								}

								editable.delete(pos.start, pos.end);
								return;
							}
						}
					} else if (before - count == 1) {
						// Any other one-character deletion inside a mention or at its end removes
						// the rest of that mention too.
						int idx = findSpanAtSelection();
						if (idx != -1) {
							MentionSpan span = mentionSpans.get(idx);
							Editable editable = editText.getText();
							mentionSpans.remove(idx);
							editable.delete(span.start, span.end);
						}
					}

					// Moves the first span starting at or after the edit, and all later ones, by
					// count - before; typing 3 characters at 2 moves [5,9) to [8,12).
					if (hasSpanAfter(start)) {
						int nextId = indexOfSpanAfter(start);
						if (count - before > 0) {
							shiftSpans(nextId, count - before);
						} else if (count - before < 0) {
							unshiftSpans(nextId, before - count);
						}
					}
				} catch (Exception e) {
					// A failure leaves ranges that may not match the text, so tracking is dropped.
					AppLogger.error("", e);
					mentionSpans.clear();
				} catch (Error e) {
					AppLogger.error("", e);
					mentionSpans.clear();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				onSpansChanged();
			}
		});
	}

	private String getCharString(CharSequence s, int index) {
		String chr = "";
		if (s.length() > 0 && index >= 0) {
			chr = s.subSequence(index, index + 1).toString();
		}
		return chr;
	}

	/**
	 * 寻找当前选择位置 的span
	 */
	public int findSpanAtSelection() {
		// End is inclusive here: for span [3,8), cursor positions 3 through 8 all match.
		int start = editText.getSelectionStart();
		int idx = -1;
		for (int i = 0; i < mentionSpans.size(); i++) {
			MentionSpan pos = mentionSpans.get(i);
			if (start >= pos.start && start <= pos.end) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	/***
	 * 在 selection之前的span
	 */
	public int findSpanIndexBefore(int start) {
		// Tests the character before start with end exclusive: for [3,8), start 4 through 8 match
		// and 3 does not.
		start = start - 1;
		int idx = -1;
		for (int i = 0; i < mentionSpans.size(); i++) {
			MentionSpan pos = mentionSpans.get(i);
			if (start >= pos.start && start < pos.end) {
				idx = i;
				break;
			}
		}
		return idx;
	}

	private void shiftSpans(int start, int count) {
		for (int i = 0; i < mentionSpans.size(); i++) {
			if (i >= start) {
				MentionSpan pos = mentionSpans.get(i);
				pos.start += count;
				pos.end += count;
			}
		}
	}

	private void unshiftSpans(int start, int count) {
		for (int i = 0; i < mentionSpans.size(); i++) {
			if (i >= start) {
				MentionSpan pos = mentionSpans.get(i);
				pos.start -= count;
				pos.end -= count;
			}
		}
	}

	/**
	 * With the list ordered by start, the last span alone tells whether any span begins at or
	 * after position.
	 */
	private boolean hasSpanAfter(int position) {
		if (CollectionUtils.isNotEmpty(mentionSpans)) {
			MentionSpan last = mentionSpans.get(mentionSpans.size() - 1);
			if (last != null && position <= last.start) {
				return true;
			}
		}
		return false;
	}

	private int indexOfSpanAfter(int selectionStart) {
		if (CollectionUtils.isNotEmpty(mentionSpans)) {
			for (int i = 0; i < mentionSpans.size(); i++) {
				MentionSpan span = mentionSpans.get(i);
				if (selectionStart <= span.start) {
					return i;
				}
			}
		}
		// No span follows: size + 1 makes the shift loops skip everything and insertMention
		// append.
		return mentionSpans.size() + 1;
	}

	private void onSpansChanged() {

	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public MentionBoundaryChecker getBoundaryChecker() {
		if (boundaryChecker == null) {
			boundaryChecker = new MentionBoundaryChecker() {

				@Override
				public boolean accept(CharSequence s, int start, int before, int count) {
					if (start > 0) {
						char before_ = s.charAt(start - 1);
						// Rejects an @ preceded by an ASCII digit or letter, so "hi @" passes and
						// "abc@" fails.
						if (!(before_ >= '0' && before_ <= '9') && !(before_ >= 'a' && before_ <= 'z') && !(before_ >= 'A' && before_ <= 'Z')) {
							return true;
						}
					} else {
						return true;
					}
					return false;
				}
			};
		}
		return boundaryChecker;
	}

	/**
	 * 插入at
	 */
	public void insertMention(MentionInfo info, boolean includeAt) {
		// Inserts only while the resulting text stays within 2000 characters.
		if (editText.getText().toString().length() + info.getText().length() + 1 <= 2000) {// 保证输入不错误
			try {
				int start = editText.getSelectionStart();
				// The index is taken before the insert; the insert itself fires the watcher, which
				// shifts later spans, and the new span is added afterwards so it is not shifted.
				int idx = indexOfSpanAfter(start);
				editText.getText().insert(start, info.getText() + " ");
				// Without includeAt the range takes in an "@" just before the cursor, and it ends
				// before the added space: "hi @" at cursor 4 with "Bob" gives "hi @Bob " and
				// [3,7).
				MentionSpan pos = new MentionSpan(includeAt ? start : start - 1, start + info.getText().length(), info);
				if (idx >= 0 && idx <= mentionSpans.size() - 1) {
					mentionSpans.add(idx, pos);
				} else {
					mentionSpans.add(pos);
				}
				onSpansChanged();
			} catch (Exception e) {
				AppLogger.error("", e);
			} catch (Error e) {
				AppLogger.error("", e);
			}
		}
	}

	public void clearSpans() {
		if (CollectionUtils.isNotEmpty(mentionSpans)) {
			mentionSpans.clear();
		}
	}

	public ArrayList<ImJsonParser.ImAtContactPos> getMentions() {
		ArrayList<ImJsonParser.ImAtContactPos> at = new ArrayList<ImJsonParser.ImAtContactPos>();
		if (CollectionUtils.isNotEmpty(mentionSpans)) {
			for (MentionSpan pos : mentionSpans) {
				if (pos != null && pos.info != null) {
					ImJsonParser.ImAtContactPos detail = new ImJsonParser.ImAtContactPos();
					detail.start = pos.start;
					detail.length = pos.end - pos.start;
					if (pos.info != null) {
						detail.pid = pos.info.getPid();
					}
					at.add(detail);
				}
			}
		}
		return at;
	}

	/**
	 * 根据detail，创建spans
	 */
	public List<MentionSpan> createSpans(final String text, List<ImJsonParser.ImAtContactPos> dets) {
		// Names are read lazily from text, dropping one character at each end: "@Bob x" with start
		// 0 and length 5 gives "Bob"; out-of-range positions give an empty name.
		List<MentionSpan> spans = new ArrayList<MentionSpan>();
		if (CollectionUtils.isNotEmpty(dets)) {
			for (final ImJsonParser.ImAtContactPos det : dets) {
				if (det != null) {
					final int start = det.start;
					final int end = det.start + det.length;

					MentionInfo info = new MentionInfo() {

						@Override
						public String getText() {
							String r = "";
							if (TextUtils.isEmpty(text)) {
								r = "";
							} else {
								if (start + 1 < text.length() && end - 1 > 0 && end - 1 <= text.length()) {
									try {
										r = text.substring(start + 1, end - 1);
									} catch (Exception e) {
										AppLogger.error("", e);
										r = "";
									} catch (Error e) {
										AppLogger.error("", e);
										r = "";
									}
								} else {
									r = "";
								}
							}
							return r;
						}

						@Override
						public long getPid() {
							return det.pid;
						}
					};

					MentionSpan span = new MentionSpan(start, end, info);
					spans.add(span);
				}
			}

		}
		return spans;
	}

	/**
	 * Rebuilt spans are appended after existing ones in the given order, without any shifting.
	 */
	public void appendMentions(String text, List<ImJsonParser.ImAtContactPos> dets) {
		List<MentionSpan> poses = createSpans(text, dets);
		if (CollectionUtils.isNotEmpty(poses)) {
			for (int i = 0; i < poses.size(); i++) {
				MentionSpan pos = poses.get(i);
				if (pos != null) {
					mentionSpans.add(pos);
				}
			}
			onSpansChanged();
		}
	}

}
