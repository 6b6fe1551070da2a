/*
 * Turns message text into styled text where each [e]name[/e] tag is shown as an emoji drawable,
 * and turns such text back into plain form. buildEmojiSpans first runs the text through the
 * application's common cache encoder, then places an ImageSpan over every tag that has a matching
 * drawable. spansToEmojiNames renders spans that way and swaps each emoji span for the entry that
 * the image name keys in record map 0. toEmojiMarkup and buildEmojiSpansFromCodes start from raw
 * code points instead, producing the tags first.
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
import com.garsadex.procuratorate.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiMessageParser {

	// 在spannabled string buidler中展开emoji表情
	public static SpannableStringBuilder buildEmojiSpans(String msgContent, Context context, boolean outside) {
		// The reluctant group stops at the first closing tag, so "[e]a[/e][e]b[/e]" yields two
		// matches rather than one.
		Pattern matchpattern = Pattern.compile("\\[e\\](.*?)\\[/e\\]");

		Resources resources = context.getResources();

		// Matching runs on this encoded string, so span offsets refer to it, not to msgContent.
		String encodedMsgContent = MoaApplication.getInstance2().getCommonCache().encodeCodePoints(msgContent);

		Matcher matcher = matchpattern.matcher(encodedMsgContent);
		SpannableStringBuilder builder = new SpannableStringBuilder(encodedMsgContent);
		while (matcher.find()) {
			String name = matcher.group();
			try {
				// "[e]x[/e]" becomes the resource name "emoji_x". That name is used both for the
				// drawable lookup and as the span source that spansToEmojiNames reads back.
				name = "emoji_" + name.substring(name.indexOf("]") + 1, name.lastIndexOf("["));
				int resid = resources.getIdentifier(name, "drawable", AppConstants2.PACKAGE_NAME);
				// A tag with no drawable of that name gets no span and stays in the text as
				// literal characters.
				if (resid != 0) {
					Drawable imageView;
					try {
						imageView = resources.getDrawable(resid);
					} catch (OutOfMemoryError e) {
						AppLogger.error("EmojiCommonUtils", e);
						// If decoding a drawable runs out of memory, only that tag is skipped, and
						// later tags are still processed.
						continue;
					}
					if (outside) {
						imageView.setBounds(0, 0, context.getResources().getDimensionPixelOffset(
								R.dimen.express_width_outside), context.getResources()
								.getDimensionPixelOffset(R.dimen.express_width_outside));
					} else {
						// Drawables shorter than 90 intrinsic pixels are drawn at the small
						// dimension, and the rest at the normal one.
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
					// The span covers the whole tag, brackets included, so the tag's characters
					// are drawn as the image.
					builder.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return builder;
	}

	public static String spansToEmojiNames(CharSequence msg, Context context) {
		// A single space is returned when any exception occurs inside the try block.
		String res = " ";
		try {
			HashMap<String, String> map = MoaApplication.getInstance2().getRecordMaps().get(0);
			SpannableStringBuilder ssb = buildEmojiSpans(msg.toString(), context, false);
			ImageSpan[] spans = ssb.getSpans(0, msg.length(), ImageSpan.class);
			for (int i = 0; i < spans.length; i++) {
				ImageSpan span = spans[i];
				String image = span.getSource();
				// The positions are read from the builder just before each replace, so the length
				// changes from earlier replacements are taken into account.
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

	public static String toEmojiMarkup(String rawText) {
		if (TextUtils.isEmpty(rawText)) {
			return "";
		}

		HashMap<String, String> map = MoaApplication.getInstance2().getRecordMaps().get(1);

		StringBuilder md5Content = new StringBuilder();
		int[] codePoints = EmojiCodeTable.toCodePoints(rawText);

		for (int i = 0; i < codePoints.length; i++) {
			String codePoint = "" + codePoints[i];

			// 189以下的都是正常字符序列，直接保存
			if (Integer.parseInt(codePoint) < 189) {
				md5Content.append(Character.toChars(codePoints[i]));
				continue;
			}

			if (map.containsKey(codePoint)) {
				md5Content.append("[e]" + map.get(codePoint) + "[/e]");
			} else {
				md5Content.append(Character.toChars(codePoints[i]));
			}
		}
		return md5Content.toString();
	}

	private static String lookupEmojiName(String filename, HashMap<String, String> map) {
		// Drops everything up to the first underscore, so "emoji_x" gives "x". A name without an
		// underscore is used whole, because indexOf returns -1 and the substring starts at 0.
		filename = filename.substring(filename.indexOf("_") + 1);
		return map.get(filename);
	}

	public static SpannableStringBuilder buildEmojiSpansFromCodes(String rawText, Context context, boolean outside) {
		// The markup produced here passes through the common cache encoder again inside
		// buildEmojiSpans.
		String emojiMarkup = toEmojiMarkup(rawText);
		return buildEmojiSpans(emojiMarkup, context, outside);
	}
}
