/*
 * Reads the emojiJson asset into a string and parses it as one JSON object of name-to-value pairs,
 * building two lookup maps. toEmojiMarkup then rewrites raw text into [e]name[/e] tags using the
 * map that sits at index 1 of the application's record maps. That map is keyed by decimal code
 * point strings, the same key form loadEmojiMaps writes for single code point values.
 */
package com.garsadex.pocket.common.emoji;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class EmojiJsonLoader {

	public static List<HashMap<String, String>> loadEmojiMaps(Context context) {
		String emoJiStr = readEmojiJson(context);
		List<HashMap<String, String>> emojiFileMaps = new ArrayList<HashMap<String, String>>();

		HashMap<String, String> emojiToCodeMaps = new HashMap<String, String>();
		HashMap<String, String> codeToEmojiMaps = new HashMap<String, String>();

		// The result list's order is fixed: index 0 maps name to value, and index 1 maps code key
		// to name.
		emojiFileMaps.add(emojiToCodeMaps);
		emojiFileMaps.add(codeToEmojiMaps);
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(emoJiStr);
			// 把json中数据取出来
			Iterator<String> it = jsonObj.keys();
			while (it.hasNext()) {
				String key = it.next();
				String value = jsonObj.getString(key);
				emojiToCodeMaps.put(key, value);
				
				int[] codes = EmojiCodeTable.toCodePoints(value);
				// A value of one code point U+1F600 gets the key "128512", while two code points
				// 9728 and 65039 get "_9728_65039". An empty value makes codes[0] throw, which the
				// catch below turns into a null result.
				if (codes.length <= 1) {
					String code = "" + codes[0];
					codeToEmojiMaps.put(code, key);
				} else {
					String unicode = "";
					int len = codes.length;
					for (int i = 0; i < len; i++) {
						unicode += "_" + codes[i];
					}
					codeToEmojiMaps.put(unicode, key);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including an unparsable asset, returns null rather than the maps filled
			// so far.
			emojiFileMaps = null;
		}

		return emojiFileMaps;
	}

	public static String toEmojiMarkup(String rawText) {
		if (TextUtils.isEmpty(rawText)) {
			return "";
		}

		HashMap<String, String> map = MoaApplication.getInstance2().getRecordMaps().get(1);

		StringBuilder md5Content = new StringBuilder();
		int[] codePoints = EmojiCodeTable.toCodePoints(rawText);

		for (int i = 0; i < codePoints.length; i++) {
			// Each code point is looked up on its own, so the underscore-joined keys for
			// multi-code-point values never match here.
			String codePoint = "" + codePoints[i];

			// 189以下的都是正常字符序列，直接保存
			if (Integer.parseInt(codePoint) < 189) {
				md5Content.append(Character.toChars(codePoints[i]));
				continue;
			}

			// With "hi" plus U+1F600 mapped to x, 104 and 105 are copied through and 128512 is
			// found under "128512", giving "hi[e]x[/e]".
			if (map.containsKey(codePoint)) {
				md5Content.append("[e]" + map.get(codePoint) + "[/e]");
			} else {
				md5Content.append(Character.toChars(codePoints[i]));
			}
		}
		return md5Content.toString();
	}

	public static String readEmojiJson(Context context) {
		String res = null;
		try {
			InputStream is = context.getAssets().open("emojiJson");
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte buf[] = new byte[128];
			int len = 0;
			// Copies the asset in 128-byte chunks, then decodes the bytes with the platform
			// default charset. If an IOException occurs, null is returned.
			while ((len = is.read(buf, 0, buf.length)) != -1) {
				outputStream.write(buf, 0, len);
			}
			outputStream.flush();
			outputStream.close();
			res = new String(outputStream.toByteArray());
			return res;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return res;
	}
}
