/*
 * Holds one picture attachment as a name plus a JSON value string. It converts to and from
 * ImJsonParser.ImPictureOrFile by packing the file's key, dimensions, flag and size into a nested
 * PictureInfo2, which is serialized with GsonUtils.
 */
package com.garsadex.pocket.expenses.json;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.GsonUtils;

public class PictureJson {

	// 图片名
	@SerializedName("name")
	public String name = null;
	// 图片信息 json
	@SerializedName("value")
	public String value = null;
	// 类型信息
	@SerializedName("typeinfo")
	public String typeInfo = "picture";

	public static ImJsonParser.ImPictureOrFile toImageFile(PictureJson json) {
		// A null object, a missing value or a typeInfo other than "picture" yields null, and so
		// does a value that GsonUtils cannot turn into a PictureInfo2.
		if (json == null || json.value == null || !"picture".equals(json.typeInfo)) {
			return null;
		}
		PictureInfo2 info = GsonUtils.parseJson(json.value, PictureInfo2.class);
		if (info == null) {
			return null;
		}
		ImJsonParser.ImPictureOrFile result = new ImJsonParser.ImPictureOrFile();
		// Only key, width, height, flag and size carry over in either direction; length is never
		// copied, so after fromImageFile it stays 0.
		result.fileKey = info.fileKey;
		result.width = info.width;
		result.height = info.height;
		result.flag = info.flag;
		result.size = info.size;

		return result;
	}

	public static PictureJson fromImageFile(ImJsonParser.ImPictureOrFile file, boolean isJpg) {
		if (file == null) {
			return null;
		}
		PictureInfo2 info = new PictureInfo2();
		info.fileKey = file.fileKey;
		info.width = file.width;
		info.height = file.height;
		info.flag = file.flag;
		info.size = file.size;
		PictureJson result = new PictureJson();
		// With isJpg the name becomes fileKey plus ".jpg", so key abc gives abc.jpg; otherwise the
		// name is the bare key, and typeInfo keeps its "picture" default.
		if (isJpg) {
			result.name = file.fileKey + ".jpg";
		} else {
			result.name = file.fileKey;
		}
		result.value = GsonUtils.toJson(info);
		return result;
	}

	/**
	 * 图片元数据
	 */
	static class PictureInfo2 {
		// 图片标志
		@SerializedName(value = "fileKey")
		public String fileKey = "";
		// 图片宽
		@SerializedName(value = "width")
		public int width = 0;
		// 图片高
		@SerializedName(value = "height")
		public int height = 0;
		// 图片压缩标志
		@SerializedName(value = "flag")
		public int flag = 0;
		// 图片大小
		@SerializedName("size")
		public long size = 0;
		// 长度
		@SerializedName("length")
		public long length = 0;
	}
}
