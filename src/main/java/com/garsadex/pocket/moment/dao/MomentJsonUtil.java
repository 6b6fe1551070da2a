/*
 * Converts a moment's attachments, categories, map position and its gids and pids lists to and
 * from JSON strings with Gson. This lets the DAO store them as text columns and rebuild them after
 * reading.
 */
package com.garsadex.pocket.moment.dao;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.moment.pojo.Moment;
import com.garsadex.pocket.moment.pojo.MomentCategory;

import java.util.List;

public class MomentJsonUtil {

	/**
	 * Only non-null fields are written; a null field leaves its JSON string as it was rather than
	 * clearing it.
	 */
	public static void toJsonFields(Moment val) {
		if (null == val) {
			return;
		}
		
		Gson gson = new Gson();
		if (val.attachmentList != null) {
			val.jsonAttrs = gson.toJson(val.attachmentList);
		}
		
		if (val.categories != null) {
			val.jsonCategories = gson.toJson(val.categories);
		}

		if (val.mapPosition != null) {
			val.jsonMapPosition = gson.toJson(val.mapPosition);
		}
		
		if (val.gids != null) {
			val.jsonGids = gson.toJson(val.gids);
		}
		
		if (val.pids != null) {
			val.jsonPids = gson.toJson(val.pids);
		}

	}
	
	/**
	 * Null or empty JSON strings are skipped. Malformed JSON is printed and leaves that field
	 * unchanged, while the remaining fields are still decoded. TypeToken keeps the element types,
	 * so gids and pids come back as lists of Long.
	 */
	public static void fromJsonFields(Moment val) {
		if (null == val) {
			return;
		}
		
		Gson gson = new Gson();
		if (!TextUtils.isEmpty(val.jsonAttrs)) {
			try {
				val.attachmentList = (List<Attachment>) gson.fromJson(
						val.jsonAttrs, new TypeToken<List<Attachment>>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		
		if (!TextUtils.isEmpty(val.jsonCategories)) {
			try {
				val.categories = (List<MomentCategory>) gson.fromJson(
						val.jsonCategories, new TypeToken<List<MomentCategory>>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		
		if (!TextUtils.isEmpty(val.jsonMapPosition)) {
			try {
				val.mapPosition = (MapPosition) gson.fromJson(
						val.jsonMapPosition, MapPosition.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		
		if (!TextUtils.isEmpty(val.jsonGids)) {
			try {
				val.gids = (List<Long>) gson.fromJson(
						val.jsonGids, new TypeToken<List<Long>>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		
		if (!TextUtils.isEmpty(val.jsonPids)) {
			try {
				val.pids = (List<Long>) gson.fromJson(
						val.jsonPids, new TypeToken<List<Long>>() {
						}.getType());
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}
		
	}

}
