/*
 * Renders reply text with emoji spans, converts those spans back to their mapped entries, and
 * keeps a reply's link ranges aligned while the text length changes. replaceEmojiSpansAdjustLinks
 * walks each emoji span, replaces it, and passes the length difference to shiftLinkRanges, which
 * rewrites the start of every link at or after that point. buildEmojiSpans encodes the text first,
 * while buildEmojiSpansFromText matches tags on the given text as it is. stripEmojiTags swaps each
 * tag for a fixed string resource instead of an image.
 */
package com.garsadex.pocket.common.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiReplyParser {

	public static String spansToEmojiNames(CharSequence msg, Context context) {
		// If any exception occurs, the initial single space is returned.
		String res = " ";
		try {
			HashMap<String, String> map = MoaApplication.getInstance2().getRecordMaps().get(0);
			SpannableStringBuilder ssb = buildEmojiSpans(msg.toString(), context, false);
			ImageSpan[] spans = ssb.getSpans(0, msg.length(), ImageSpan.class);
			for (int i = 0; i < spans.length; i++) {
				ImageSpan span = spans[i];
				String image = span.getSource();
				int start = ssb.getSpanStart(span);
				int end = ssb.getSpanEnd(span);
				if (image.contains("emoji")) {
					String unicode = lookupEmojiName(image, map);
					if (!TextUtils.isEmpty(unicode)) {
						ssb.replace(start, end, unicode);
					} else {
						ssb.replace(start, end, "");
					}
				}
			}
			ssb.clearSpans();
			res = ssb.toString();
		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * 把内容中的表情置换掉，并且处理后面跟的链接
	 */
	public static String replaceEmojiSpansAdjustLinks(CharSequence msg, ArrayList<Reply.ContentJsonData.LinkJsonData> list, Context context) {
		// Unlike spansToEmojiNames, this method has no catch, so lookup or parse exceptions reach
		// the caller.
		HashMap<String, String> map = MoaApplication.getInstance2().getRecordMaps().get(0);
		SpannableStringBuilder ssb = buildEmojiSpans(msg.toString(), context, false);
		ImageSpan[] spans = ssb.getSpans(0, msg.length(), ImageSpan.class);
		for (int i = 0; i < spans.length; i++) {
			ImageSpan span = spans[i];
			String image = span.getSource();
			int start = ssb.getSpanStart(span);
			int end = ssb.getSpanEnd(span);
			if (image.contains("emoji")) {
				String unicode = lookupEmojiName(image, map);
				int delta = -1;
				if (!TextUtils.isEmpty(unicode)) {
					ssb.replace(start, end, unicode);
					// Worked case: a 12-char tag at 5..17 replaced by a 2-char entry gives delta
					// 10, so a link "20,4" becomes "10,4".
					delta = end - start - unicode.length();// 替换成表情字符后的长度差
					shiftLinkRanges(list, end, delta);
				} else {
					ssb.replace(start, end, "");
					// With nothing inserted, the whole tag length is the shift. For the 12-char
					// tag above, "20,4" becomes "8,4".
					shiftLinkRanges(list, end, end - start);// 表情被删除，整段长度都要调整
				}
			}
		}
		ssb.clearSpans();
		return ssb.toString();
	}

	/**
	 * 修改链接范围中的range
	 * 调整换成表情后后面的链接中range的起始位置
	 * 
	 * @param links
	 *            原来内容中的链接列表
	 * @param start
	 *            表情中的偏移量
	 * @param delta
	 *            调整幅度
	 */
	public static void shiftLinkRanges(ArrayList<Reply.ContentJsonData.LinkJsonData> links, int start, int delta) {
		// A null or empty list makes this a no-op. Otherwise each item's range string is rewritten
		// in place.
		if (links == null || links.size() <= 0) {
			return;
		}
		for (int i = 0; i < links.size(); i++) {
			Reply.ContentJsonData.LinkJsonData item = links.get(i);
			// The range has the form "start,length". Entries that do not split into exactly two
			// parts are left untouched, and a non-numeric part makes Integer.valueOf throw
			// NumberFormatException.
			String[] current = item.range.split(",");
			int isearch = -1;
			if (current != null && current.length == 2) {
				isearch = Integer.valueOf(current[0]);
				int range = Integer.valueOf(current[1]);
				// Links starting at or after the given offset move back by delta, and their length
				// is kept. Links that start earlier are not changed.
				if (isearch >= start) {
					item.range = "" + (isearch - delta) + "," + range;
				}
			}
		}
	}

	private static String lookupEmojiName(String filename, HashMap<String, String> map) {
		// "emoji_x" gives "x". With no underscore in the name, the whole name is used as the key.
		filename = filename.substring(filename.indexOf("_") + 1);
		return map.get(filename);
	}

	public static SpannableStringBuilder buildEmojiSpans(String msgContent, Context context, boolean outside) {
		Pattern matchpattern = Pattern.compile("\\[e\\](.*?)\\[/e\\]");

		Resources resources = context.getResources();

		// Tag offsets and span positions come from this encoded string, which can differ in length
		// from msgContent.
		String encodedMsgContent = MoaApplication.getInstance2().getCommonCache().encodeCodePoints(msgContent);

		Matcher matcher = matchpattern.matcher(encodedMsgContent);
		SpannableStringBuilder builder = new SpannableStringBuilder(encodedMsgContent);
		while (matcher.find()) {
			String name = matcher.group();
			try {
				// The span source is set to this "emoji_" name so spansToEmojiNames and
				// replaceEmojiSpansAdjustLinks can recognise the span and recover its key.
				name = "emoji_" + name.substring(name.indexOf("]") + 1, name.lastIndexOf("["));
				int resid = resources.getIdentifier(name, "drawable", AppConstants2.PACKAGE_NAME);
				if (resid != 0) {
					Drawable imageView;
					try {
						imageView = resources.getDrawable(resid);
					} catch (OutOfMemoryError e) {
						AppLogger.error("ParseMsgUtil", e);
						continue;
					}
					if (outside) {
						imageView.setBounds(0, 0, context.getResources().getDimensionPixelOffset(
								R.dimen.express_width_outside), context.getResources()
								.getDimensionPixelOffset(R.dimen.express_width_outside));
					} else {
						// Drawables under 90 intrinsic pixels high use the small dimension, and
						// all others use the normal dimension.
						if (imageView.getIntrinsicHeight() < 90) {
							imageView.setBounds(0, 0, context.getResources().getDimensionPixelOffset(
									R.dimen.express_width_small), context.getResources().getDimensionPixelOffset(
									R.dimen.express_width_small));
						} else {
							imageView.setBounds(0, 0, context.getResources().getDimensionPixelOffset(
									R.dimen.express_width_normal), context.getResources().getDimensionPixelOffset(
									R.dimen.express_width_normal));
						}
					}
					ImageSpan imageSpan = new ImageSpan(imageView, name);
					builder.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return builder;
	}

	public static SpannableStringBuilder buildEmojiSpansFromText(CharSequence msgContent, Context context, boolean outside) {
		Pattern matchpattern = Pattern.compile("\\[e\\](.*?)\\[/e\\]");

		Resources resources = context.getResources();

		// No encoding step runs here, so only tags already present in msgContent are matched.
		Matcher matcher = matchpattern.matcher(msgContent);
		// If msgContent is Spanned, its existing spans are copied into the builder alongside the
		// new image spans.
		SpannableStringBuilder builder = new SpannableStringBuilder(msgContent);
		while (matcher.find()) {
			String name = matcher.group();
			try {
				name = "emoji_" + name.substring(name.indexOf("]") + 1, name.lastIndexOf("["));
				int resid = resources.getIdentifier(name, "drawable", AppConstants2.PACKAGE_NAME);
				if (resid != 0) {
					Drawable imageView;
					try {
						imageView = resources.getDrawable(resid);
					} catch (OutOfMemoryError e) {
						AppLogger.error("ParseMsgUtil", e);
						continue;
					}
					if (outside) {
						imageView.setBounds(0, 0, context.getResources().getDimensionPixelOffset(
								R.dimen.express_width_outside), context.getResources()
								.getDimensionPixelOffset(R.dimen.express_width_outside));
					} else {
						if (imageView.getIntrinsicHeight() < 90) {
							imageView.setBounds(0, 0, context.getResources().getDimensionPixelOffset(
									R.dimen.express_width_small), context.getResources().getDimensionPixelOffset(
									R.dimen.express_width_small));
						} else {
							imageView.setBounds(0, 0, context.getResources().getDimensionPixelOffset(
									R.dimen.express_width_normal), context.getResources().getDimensionPixelOffset(
									R.dimen.express_width_normal));
						}
					}
					ImageSpan imageSpan = new ImageSpan(imageView, name);
					builder.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return builder;
	}

	public static String stripEmojiTags(String content) {
		Resources r = MoaApplication.getInstance2().getResources();
		String strippedBody = content;
		Pattern matchpattern = Pattern.compile("\\[e\\](.*?)\\[/e\\]");
		Matcher m = matchpattern.matcher(strippedBody);
		// Every complete tag becomes the same string resource. Matcher.replaceAll treats a $ or a
		// backslash in that string as a group reference or an escape, and a null content throws
		// NullPointerException.
		strippedBody = m.replaceAll(r.getString(R.string.emoji_express));
		return strippedBody;
	}
}
