/*
 * Keeps an advert's attachment list and its jsonAttrs string in step using Gson: serialize before
 * a write, parse after a read.
 */
package com.garsadex.pocket.advert.dao;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.advert.pojo.Advert;
import com.garsadex.pocket.common.pojo.Attachment;

import java.util.List;

/**
 * Advert的json串辅助类
 */
public class AdvertJsonHelper {
	public static void serializeAttrs(Advert advert) {
		if (advert == null)
			return;

		Gson gson = new Gson();
		// 附件的json串化
		if (advert.attachments != null) {
			// A null list clears jsonAttrs, so an update also drops previously stored attachments.
			advert.jsonAttrs = gson.toJson(advert.attachments);
		} else {
			advert.jsonAttrs = null;
		}
	}

	public static void parseAttrs(Advert advert) {
		if (advert == null)
			return;

		Gson gson = new Gson();

		// 附件
		if (!TextUtils.isEmpty(advert.jsonAttrs)) {
			// Malformed JSON is only printed; attachments keep whatever value they already had.
			try {
				advert.attachments = gson.fromJson(advert.jsonAttrs, new TypeToken<List<Attachment>>() {
				}.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
	}
}
