/*
 * Turns the JSON payloads of IM chat messages into small value objects and builds display text for
 * some message kinds. Most nested classes have a static parse or convert method that runs Gson
 * over the raw string, logs any failure and returns null, so callers must check for null.
 * parseContentType maps a message type string to an IMContentType. The get…Text and get…Title
 * helpers read IMChatContent.text and format localized resource strings, returning an empty or
 * default string when the payload cannot be read. ImText converts between tagged @-mention text
 * and a list of mention positions. The file entities write their fields to a Parcel in a fixed
 * order that their Parcel constructors read back.
 */
package com.garsadex.pocket.IM.activity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.IM.activity.refact.msgtype.ImAttachmentUtils;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.config.MoaClient;
import com.garsadex.pocket.common.emoji.EmojiJsonLoader;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.entity.BuyPro;
import com.garsadex.pocket.store.entity.ProUserCnt;
import com.garsadex.pocket.storefunction.birthdaybless.vo.BirthInfoVo;
import com.garsadex.pocket.storefunction.birthdaybless.vo.BirthdayBlessGroup;
import com.garsadex.pocket.storefunction.birthdaybless.vo.BirthdayContact;
import com.garsadex.pocket.subscribe.func.cda.CdaIntentData;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.common.TaskType;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds only nested types and static helpers; an instance has no state.
 */
public class ImJsonParser {
	private static final String TAG = "ImJsonParser";

	public ImJsonParser() {
	}

	/**
	 * Text message payload, filled by Gson from the message JSON; atText carries the same text
	 * with each mention wrapped in the tag pair below, and atPids lists the mentioned ids in tag
	 * order.
	 */
	public static class ImText {
		/**
		 * The opening and closing mention tags are 10 and 11 characters long;
		 * getAtContactPosArrayList relies on these lengths to shift positions back to the untagged
		 * text.
		 */
		public static final String AT_TAG_PRE = "[atPerson]";
		public static final String AT_TAG_POST = "[/atPerson]";
		/**
		 * Raw text as stored in JSON; getText returns it with emoji markup applied, so the field
		 * and the getter can differ.
		 */
		private String text;
		public String function;
		public String productID;
		/**
		 * Read by isTextCard straight from the JSON string, not from this field.
		 */
		public String subTypeInfo;

		public String getText() {
			return EmojiJsonLoader.toEmojiMarkup(text);
		}

		public void setText(String text) {
			this.text = text;
		}

		public List<Long> atPids;
		public String atText;

		/**
		 * Returns null when Gson throws; the exception is logged and not rethrown.
		 */
		public static ImText parse(String jsonString) {
			Gson gson = new Gson();
			ImText act = null;
			try {
				act = gson.fromJson(jsonString, ImText.class);
			} catch (Exception ex) {
				AppLogger.logException("exception", ex);
			}

			return act;
		}

		/**
		 * 返回卡片类型的文本消息的subTypeInfo，不是卡片时返回空串
		 */
		public static String isTextCard(String jsonString) {
			if (TextUtils.isEmpty(jsonString)) {
				return "";
			}
			try {
				JSONObject obj = new JSONObject(jsonString);
				// Only product, coupon and proUserCnt count as cards; any other value, a missing
				// key, text that is not a JSON object or any parse error gives the empty string.
				if (obj.has("subTypeInfo")) {
					String subType = obj.getString("subTypeInfo");
					if ("product".equals(subType)) {
						return "product";
					}
					if ("coupon".equals(subType)) {
						return "coupon";
					}
					if ("proUserCnt".equals(subType)) {
						return "proUserCnt";
					}
				}
			} catch (Exception e) {
			}
			return "";
		}

		/**
		 * Returns one position per mention, with start and length counted in the text after all
		 * tags are removed, paired in order with atPids; returns an empty list when the tag count
		 * and the pid count differ or when anything throws.
		 */
		public ArrayList<ImAtContactPos> getAtContactPosArrayList() {

			ArrayList<ImAtContactPos> mArrayList = new ArrayList<ImAtContactPos>();
			// Both the pid list and the tagged text are needed; if either is missing the result is
			// an empty list, not null.
			if (CollectionUtils.isNotEmpty(atPids) && !TextUtils.isEmpty(atText)) {
				try {
					// The lazy [\S\s]*? stops at the nearest closing tag and also matches across
					// line breaks, so each pair of tags counts as one mention.
					Matcher m = Pattern.compile("\\[atPerson\\][\\S\\s]*?\\[/atPerson\\]").matcher(atText);
					// 每个已匹配的@标记使后续位置偏移前后标签的总长度
					int tagLength = AT_TAG_PRE.length() + AT_TAG_POST.length();
					// j counts the matches found so far; each earlier match has removed 21 tag
					// characters from the positions that follow it.
					int j = 0;
					while (m.find()) {
						ImAtContactPos imAtContactPos = new ImAtContactPos();
						// Example: in "hi [atPerson]Tom[/atPerson] and [atPerson]Ann[/atPerson]"
						// the first match spans 3..27, giving start 3 and end 27-21=6; the second
						// spans 32..56, giving start 32-21=11 and end 56-42=14, which matches "hi
						// Tom and Ann".
						int start = m.start() - tagLength * j;
						int end = m.end() - (j + 1) * tagLength;
						int length = end - start;
						// There are more tags than pids, or a pid is null, so the whole result is
						// discarded instead of returning a partial list.
						if (j >= atPids.size() || atPids.get(j) == null) {
							AppLogger.error(TAG, "getAtContactPosArrayList 异常");
							return new ArrayList<ImAtContactPos>();

						}
						long pid = atPids.get(j);
						imAtContactPos.start = start;
						imAtContactPos.length = length;
						imAtContactPos.pid = pid;
						mArrayList.add(imAtContactPos);
						j++;
					}
					// Covers the opposite case, where there are fewer tags than pids; a partial
					// pairing is never returned.
					if (mArrayList.size() != atPids.size()) {
						AppLogger.error(TAG, "getAtContactPosArrayList 异常,最终size不同");
						mArrayList = new ArrayList<ImAtContactPos>();
					}
				} catch (Exception | Error e) {
					AppLogger.logException(TAG, e);
					mArrayList.clear();
				}

			}
			return mArrayList;
		}

		/**
		 * Inverse of getAtContactPosArrayList: it wraps each range of contentStr in the mention
		 * tags and stores the pids in list order. The positions must be ascending, must not
		 * overlap and must lie inside contentStr. Example: "hi Tom" with start 3 and length 3
		 * becomes "hi [atPerson]Tom[/atPerson]".
		 */
		public void setAtContactPosArrayList(ArrayList<ImAtContactPos> arrayList, String contentStr) {
			try {
				if (CollectionUtils.isNotEmpty(arrayList) && !TextUtils.isEmpty(contentStr)) {

					// The result is built in local buffers, so if a bad position makes subSequence
					// throw, atPids and atText keep their earlier values.
					List<Long> _atPids = new ArrayList<Long>();
					StringBuffer newAtText = new StringBuffer();
					int startSite = 0;
					StringBuffer oldAtText = new StringBuffer(contentStr);
					for (int i = 0; i < arrayList.size(); i++) {
						ImAtContactPos imAtContactPos = arrayList.get(i);
						_atPids.add(imAtContactPos.pid);
						// Copies the plain text between the end of the previous mention and this
						// one; startSite then moves past the mention.
						newAtText.append(oldAtText.subSequence(startSite, imAtContactPos.start));
						startSite = imAtContactPos.start + imAtContactPos.length;
						newAtText.append(AT_TAG_PRE + oldAtText.subSequence(imAtContactPos.start, startSite) + AT_TAG_POST);
					}

					// Appends whatever follows the last mention, which may be empty.
					newAtText.append(oldAtText.subSequence(startSite, oldAtText.length()));

					atPids = _atPids;
					atText = newAtText.toString();

				}
			} catch (Exception | Error e) {
				AppLogger.logException(TAG, e);
			}

		}

	}

	/**
	 * One mention inside untagged text: start is a character offset, length is the name length and
	 * pid is the mentioned id; the JSON keys match the field names.
	 */
	public static class ImAtContactPos implements Serializable {
		private static final long serialVersionUID = -469452692958424466L;

		@SerializedName("start")
		public int start;

		@SerializedName("length")
		public int length;

		@SerializedName("pid")
		public long pid;
	}

	/**
	 * Base for file-like payloads; the Parcel field order here comes first in the Parcel of every
	 * subclass.
	 */
	public static class FileHashEntity implements Parcelable {
		/**
		 * Content hash of the file; ImPictureOrFile.setProperty fills it from a native hash of the
		 * local path.
		 */
		public String fileKey;
		public long size;
		public int flag;
		public String name;

		public FileHashEntity() {
			super();
		}

		public String getFileKey() {
			return fileKey;
		}

		public void setFileKey(String fileKey) {
			this.fileKey = fileKey;
		}

		public long getSize() {
			return size;
		}

		public void setSize(long size) {
			this.size = size;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(fileKey);
			dest.writeLong(size);
			dest.writeInt(flag);
			dest.writeString(name);
		}

		/**
		 * Creates base instances only; each subclass has its own CREATOR so that its extra fields
		 * are read.
		 */
		public static final Parcelable.Creator<FileHashEntity> CREATOR = new Parcelable.Creator<FileHashEntity>() {
			@Override
			public FileHashEntity createFromParcel(Parcel source) {
				return new FileHashEntity(source);
			}

			@Override
			public FileHashEntity[] newArray(int size) {
				return new FileHashEntity[size];
			}
		};

		/**
		 * Reads the fields back in the same order writeToParcel wrote them; subclasses call this
		 * first and then read their own fields.
		 */
		public FileHashEntity(Parcel in) {
			fileKey = in.readString();
			size = in.readLong();
			flag = in.readInt();
			name = in.readString();
		}

	}

	/**
	 * Voice or video payload: length and buffer are added to the base file fields.
	 */
	public static class ImVoiceOrMedia extends FileHashEntity {
		private int length;
		private String buffer;

		public int getLength() {
			return length;
		}

		public void setLength(int length) {
			this.length = length;
		}

		public String getBuffer() {
			return buffer;
		}

		public void setBuffer(String buffer) {
			this.buffer = buffer;
		}

		/**
		 * Returns null when Gson throws; the exception is logged.
		 */
		public static ImVoiceOrMedia parse(String jsonString) {
			Gson gson = new Gson();
			ImVoiceOrMedia act = null;
			try {
				act = gson.fromJson(jsonString, ImVoiceOrMedia.class);
			} catch (Exception ex) {
				AppLogger.logException("exception", ex);
			}

			return act;
		}

		public ImVoiceOrMedia() {
			super();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(buffer);
			dest.writeInt(length);
		}

		public ImVoiceOrMedia(Parcel in) {
			super(in);
			buffer = in.readString();
			length = in.readInt();
		}
	}

	/**
	 * 图片或文件
	 * 
	 */
	public static class ImPictureOrFile extends FileHashEntity implements Parcelable {
		/**
		 * Kept out of toString and equals; only toStringWithWatermark and the Parcel carry it.
		 */
		public String watermark;
		public int height;
		public int width;
		/**
		 * x, y, w and h appear in the JSON from toString only when they are greater than zero, so
		 * zero and a missing value look the same.
		 */
		public int x;
		public int y;
		public int w;
		public int h;

		public ImPictureOrFile() {
			super();
		}

		/**
		 * Logs the stack trace together with the raw JSON, and returns null on failure.
		 */
		public static ImPictureOrFile parse(String jsonString) {
			Gson gson = new Gson();
			ImPictureOrFile act = null;
			try {
				act = gson.fromJson(jsonString, ImPictureOrFile.class);
			} catch (Exception e) {
				AppLogger.error(TAG, Log.getStackTraceString(e) + jsonString);
			}

			return act;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		/**
		 * Fills fileKey, size and the pixel size from a local image path; an empty path leaves
		 * everything as it was.
		 */
		public void setProperty(String imagePath) {
			if (TextUtils.isEmpty(imagePath)) {
				return;
			}

			// The hash is requested even when the file does not exist; size is only set when it
			// does, and height and width only when BitmapUtils reports a size.
			this.fileKey = MoaClient.getInstance().getJni().getFileHash(imagePath);
			File image = new File(imagePath);
			if (image.exists()) {
				this.size = image.length();
			}

			BitmapUtils.PictureSize picSize = BitmapUtils.getImageSize(imagePath);
			if (picSize != null) {
				this.height = picSize.height;
				this.width = picSize.width;
			}

		}

		/**
		 * Builds the JSON by hand: height, width, fileKey (an empty string when null) and size
		 * always appear, and the optional integers only when positive. Example: height 10, width
		 * 20, key "k", size 5, flag 0 gives {"height":10,"width":20,"fileKey":"k","size":5}. name
		 * and watermark are never written.
		 */
		public String toString() {
			StringBuilder sb = new StringBuilder("");

			sb.append("{").append(String.format("\"height\":%d,\"width\":%d,\"fileKey\":\"%s\",\"size\":%d",

			this.height, this.width, null == this.fileKey ? "" : this.fileKey, this.size));

			if (flag > 0) {
				sb.append(String.format(",\"flag\":%d", flag));
			}
			if (x > 0) {
				sb.append(String.format(",\"x\":%d", x));
			}
			if (y > 0) {
				sb.append(String.format(",\"y\":%d", y));
			}
			if (w > 0) {
				sb.append(String.format(",\"w\":%d", w));
			}
			if (h > 0) {
				sb.append(String.format(",\"h\":%d", h));
			}

			sb.append("}");

			return sb.toString();
		}

		/**
		 * 水印不再包含在tostring内
		 */
		public String toStringWithWatermark() {
			// Inserts the watermark as the last member by replacing the closing brace of the
			// toString output; when the watermark is empty the plain toString result is returned.
			String json = this.toString();
			if (!TextUtils.isEmpty(watermark)) {
				json = json.replace("}", String.format(",\"watermark\":\"%s\"}", watermark));
			}
			return json;
		}

		/**
		 * Two pictures are equal when their toString output matches, so name and watermark are
		 * ignored; for any other type of object the Object identity check applies.
		 */
		@Override
		public boolean equals(Object o) {
			boolean equal = false;
			if (o instanceof ImPictureOrFile) {
				equal = this.toString().equals(o.toString());
			} else {
				equal = super.equals(o);
			}
			return equal;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * After the base fields: height, width, watermark, then x, y, w, h; the Parcel constructor
		 * reads them back in this order.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(height);
			dest.writeInt(width);
			dest.writeString(watermark);

			dest.writeInt(x);
			dest.writeInt(y);
			dest.writeInt(w);
			dest.writeInt(h);
		}

		public static final Parcelable.Creator<ImPictureOrFile> CREATOR = new Parcelable.Creator<ImPictureOrFile>() {
			@Override
			public ImPictureOrFile createFromParcel(Parcel source) {
				return new ImPictureOrFile(source);
			}

			@Override
			public ImPictureOrFile[] newArray(int size) {
				return new ImPictureOrFile[size];
			}
		};

		/**
		 * The read order must match writeToParcel exactly, or every later field gets a shifted
		 * value.
		 */
		public ImPictureOrFile(Parcel in) {
			super(in);
			height = in.readInt();
			width = in.readInt();
			watermark = in.readString();
			x = in.readInt();
			y = in.readInt();
			w = in.readInt();
			h = in.readInt();
		}

		/**
		 * Copies every field into a new instance; the strings are shared, which is harmless
		 * because strings cannot change.
		 */
		public ImPictureOrFile cloneSelf() {
			ImPictureOrFile other = new ImPictureOrFile();

			other.w = w;
			other.h = h;
			other.x = x;
			other.y = y;

			other.watermark = watermark;

			other.width = width;
			other.height = height;
			other.flag = flag;
			other.fileKey = fileKey;
			other.size = size;
			other.name = name;

			return other;
		}
	}

	/**
	 * Coordinates are kept as strings just as they appear in the JSON.
	 */
	public static class ImLocation {
		private String longitude;
		private String latitude;
		private String address;

		public String getLongitude() {
			return longitude;
		}

		public void setLongitude(String longitude) {
			this.longitude = longitude;
		}

		public String getLatitude() {
			return latitude;
		}

		public void setLatitude(String latitude) {
			this.latitude = latitude;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}
	}

	public static class CBEntity {
		private String format;
		private int width;
		private int height;

		public String getFormat() {
			return format;
		}

		public void setFormat(String format) {
			this.format = format;
		}

		public int getWidth() {
			return width;
		}

		public void setWidth(int width) {
			this.width = width;
		}

		public int getHeight() {
			return height;
		}

		public void setHeight(int height) {
			this.height = height;
		}

	}

	public static class ImContactVO {

		private long pid;
		private String name;

		public long getPid() {
			return pid;
		}

		public void setPid(long pid) {
			this.pid = pid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	/**
	 * Group message payload: type plus the member list; gname is public and read directly.
	 */
	public static class ImGroup {
		private int type;

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		private List<ImContactVO> infos;
		public String gname;

		public List<ImContactVO> getInfos() {
			return infos;
		}

		public void setInfos(List<ImContactVO> infos) {
			this.infos = infos;
		}

	}

	/**
	 * Note payload read by parseNote, which uses Gson on these private fields.
	 */
	public static class ImNoteVO implements Serializable {

		private static final long serialVersionUID = -6974719189602193323L;

		private long gid;
		private String content;
		private int picNum;
		private ImPictureOrFile picture;
		private long sid;
		private ImLocation location;

		public long getGid() {
			return gid;
		}

		public void setGid(long gid) {
			this.gid = gid;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public int getPicNum() {
			return picNum;
		}

		public void setPicNum(int picNum) {
			this.picNum = picNum;
		}

		public ImPictureOrFile getPicture() {
			return picture;
		}

		public void setPicture(ImPictureOrFile picture) {
			this.picture = picture;
		}

		public ImLocation getLocation() {
			return location;
		}

		public void setLocation(ImLocation location) {
			this.location = location;
		}

		public long getSid() {
			return sid;
		}

		public void setSid(long sid) {
			this.sid = sid;
		}

	}

	/**
	 * 回复通知的VO
	 * 
	 * 
	 */
	public static class ImNotifyReply {
		/**
		 * sid
		 */
		public long sid;
		/**
		 * 标题
		 */
		public String title;

		/**
		 * 内容
		 */
		public ImNotifyContent content;

	}

	/**
	 * 回复通知的内容
	 * 
	 * 
	 */
	public static class ImNotifyContent {
		/**
		 * 被回复者
		 */
		public ImNotifyReplyTarget replyTo;
		/**
		 * 回复的文本内容
		 */
		public String text;
	}

	/**
	 * 回复通知的回复者
	 * 
	 * 
	 */
	public static class ImNotifyReplyTarget {
		/**
		 * 被回复者的名字
		 */
		public String name;
		/**
		 * 被回复者的sid
		 */
		public String sid;
	}

	/**
	 * 通用回复
	 * 
	 * 
	 */
	public static class ImCommonReply {
		/**
		 * Only wrkReport and legwork have their own description in getReplyDscString; any other
		 * value gets the unknown-reply text.
		 */
		public String type;// - "wrkReport":工作报告 - "legwork":外勤
		public String sid;// ：健值
		public ImNotifyContent content;// 详见回复

		/**
		 * 根据type的不同返回不同的字符串
		 */
		public static String getReplyDscString(Resources resources, ImCommonReply notifyReply) {
			// The unknown text is the default, so a null type also ends up with it; notifyReply
			// itself must not be null.
			String content = resources.getString(R.string.unknow_reply);
			if ("wrkReport".equals(notifyReply.type)) {
				content = resources.getString(R.string.wrkreport_reply);
			} else if ("legwork".equals(notifyReply.type)) {
				content = resources.getString(R.string.legwrk_reply);
			}
			return content;
		}

		/**
		 * Returns null when Gson throws; the exception is logged.
		 */
		public static ImCommonReply parseJson(String jsonStr) {
			Gson gson = new Gson();
			ImCommonReply reply = null;
			try {
				reply = gson.fromJson(jsonStr, ImCommonReply.class);
			} catch (Exception e) {
				AppLogger.logException("exception", e);
			}
			return reply;
		}
	}

	/**
	 * 外勤回复
	 * 
	 * 
	 */
	public static class ImLegWrk {
		/**
		 * 外勤Id
		 */
		public long legWorkSid;
		/**
		 * 注释
		 */
		public String content;

		/**
		 * Only JsonSyntaxException is caught here; any other runtime exception from Gson reaches
		 * the caller.
		 */
		public static ImLegWrk parseJson(String jsonStr) {
			Gson gson = new Gson();
			ImLegWrk reply = null;
			try {
				reply = gson.fromJson(jsonStr, ImLegWrk.class);
			} catch (JsonSyntaxException e) {
				AppLogger.logException("exception", e);
			}
			return reply;
		}
	}

	/**
	 * 报告回复的
	 * 
	 * 
	 */
	public static class ImWrkReport {
		/**
		 * 报告sid
		 */
		public long workReportSid;
		/**
		 * 注释
		 */
		public String content;

		/**
		 * Same shape as ImLegWrk.parseJson: syntax errors are logged and give null, and other
		 * exceptions pass through.
		 */
		public static ImWrkReport parseJson(String jsonStr) {
			Gson gson = new Gson();
			ImWrkReport reply = null;
			try {
				reply = gson.fromJson(jsonStr, ImWrkReport.class);
			} catch (JsonSyntaxException e) {
				AppLogger.logException("exception", e);
			}
			return reply;
		}
	}

	/**
	 * 外勤日志对象
	 * 
	 * 
	 */
	public static class LegworkLogEntity {
		public String address;// 外勤发生时所在的位置
		public double distance;// 外勤发生时位置与签到位置的距离
		public double latitude;// 外勤发生时的纬度
		public double longtitude;// 外勤发生时的经度

		/**
		 * The longitude argument is stored in the field longtitude, and since Gson uses field
		 * names, the JSON key in toJson and parseJson is "longtitude".
		 */
		public LegworkLogEntity(String address, double distance, double latitude, double longitude) {
			this.address = address;
			this.distance = distance;
			this.latitude = latitude;
			this.longtitude = longitude;
		}

		/**
		 * Gson does not need this constructor to read the fields; syntax errors give null.
		 */
		public static LegworkLogEntity parseJson(String json) {
			Gson gson = new Gson();
			LegworkLogEntity action = null;
			try {
				action = gson.fromJson(json, LegworkLogEntity.class);
			} catch (JsonSyntaxException e) {
				AppLogger.logException("exception", e);
			}
			return action;
		}

		/**
		 * Output from this method can be read back by parseJson because both use the same field
		 * names.
		 */
		public String toJson() {
			Gson gson = new Gson();
			return gson.toJson(this);
		}

	}

	/**
	 * 组织通知 实体
	 */
	public static class ImTips {
		private String content;

		private String title;

		private String url;

		private ImPictureOrFile picture;

		/**
		 * A syntax error is only logged at info level with the raw JSON, and the result is null.
		 */
		public static ImTips parseJson(String tipsJson) {
			Gson gson = new Gson();
			ImTips action = null;
			try {

				action = gson.fromJson(tipsJson, ImTips.class);
			} catch (JsonSyntaxException e) {
				Log.i(TAG, "parseJson error:" + tipsJson);
			}
			return action;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public ImPictureOrFile getPicture() {
			return picture;
		}

		public void setPicture(ImPictureOrFile picture) {
			this.picture = picture;
		}

	}

	/**
	 * 销售提醒 实体
	 */
	public static class ImSalesRemind {
		public int year;
		public String text;

	}

	/**
	 * 云盘 实体
	 */
	public static class ImCloud {
		public long cloudDiskSid;
		public String file;
		public String content;
	}

	/**
	 * 新版日程 实体
	 */
	public static class ImSchedule {
		public long sid;
		public String content;
	}

	/**
	 * 新文案的 审批实体
	 * 
	 */
	public static class ImProcessEntity implements Serializable {

		private static final long serialVersionUID = 1L;

		private String opType;// 操作类型
		public boolean reimburseUpdate;
		private String uniqueId;
		private String taskType;// enum{todo copyto submit}
		private long timeMills; // 处理或发现流程的时间
		private WorkflowEntity jpersonalTrans;// 表示办公自动化推过来的文档
		private String type; // 总类型标签

		public ImProcessEntity() {
		}

		public ImProcessEntity(String pro) {

		}

		/**
		 * 通过json字符串解析对象
		 * 
		 * @param jsonStr
		 * @return entitiy process
		 */
		public static ImProcessEntity parseJson(String jsonStr) {
			// Reads a fixed shape: a root "type", and inside "workflow" the keys opType, uniqueId,
			// taskType, timeMills and jpersonalTrans. If any required key is missing, the null
			// from get() throws, and the whole result becomes null.
			ImProcessEntity proEntity = null;
			try {
				proEntity = new ImProcessEntity();
				JsonParser parser = new JsonParser();
				JsonObject rootObject = parser.parse(jsonStr).getAsJsonObject();// 将json字符串格式化

				proEntity.setType(rootObject.get("type").getAsString());
				JsonObject workflowObject = rootObject.getAsJsonObject("workflow");
				proEntity.setOpType(workflowObject.get("opType").getAsString());
				proEntity.setUniqueId(workflowObject.get("uniqueId").getAsString());
				proEntity.setTaskType(workflowObject.get("taskType").getAsString());
				proEntity.setTimeMills(workflowObject.get("timeMills").getAsLong());
				// jpersonalTrans is read as a string value that itself holds JSON, so it is parsed
				// a second time below into a WorkflowEntity.
				String jpersonTransStr = workflowObject.get("jpersonalTrans").getAsString();
				// reimburseUpdate is optional; when absent the field stays false.
				if (workflowObject.get("reimburseUpdate") != null) {
					proEntity.reimburseUpdate = workflowObject.get("reimburseUpdate")
							.getAsBoolean();
				}
				// This must run after setTaskType, because setJpersonalTrans copies taskType into
				// the entity and does nothing while taskType is still empty.
				proEntity.setJpersonalTrans(new Gson().fromJson(jpersonTransStr,
						WorkflowEntity.class));

			} catch (Exception e) {
				// Any failure, including a missing key or a bad nested JSON string, discards the
				// partly filled entity.
				proEntity = null;
				AppLogger.error(TAG, "流程解析失败:" + Log.getStackTraceString(e));
			}
			return proEntity;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getOpType() {
			return opType;
		}

		public void setOpType(String opType) {
			this.opType = opType;
		}

		public String getUniqueId() {
			return uniqueId;
		}

		public void setUniqueId(String uniqueId) {
			this.uniqueId = uniqueId;
		}

		public String getTaskType() {
			return taskType;
		}

		public void setTaskType(String taskType) {
			this.taskType = taskType;
		}

		public long getTimeMills() {
			return timeMills;
		}

		public void setTimeMills(long timeMills) {
			this.timeMills = timeMills;
		}

		public WorkflowEntity getJpersonalTrans() {
			return jpersonalTrans;
		}

		/**
		 * When taskType names a TaskType constant, it is written into the entity before storing
		 * it; a name that matches no constant leaves the entity's taskType unchanged.
		 */
		public void setJpersonalTrans(WorkflowEntity jpersonalTrans) {
			// 预先设置下
			if (!TextUtils.isEmpty(taskType)) {
				try {
					jpersonalTrans.taskType = TaskType.valueOf(taskType);
				} catch (IllegalArgumentException iae) {

				}

			}
			this.jpersonalTrans = jpersonalTrans;
		}

		public String getShowString(Context context) {
			if (jpersonalTrans == null) {
				AppLogger.error(TAG, "getShowString entity is null");
				return "";
			}

			String type = jpersonalTrans.type;
			String submitUserName = jpersonalTrans.submitUserName;

			// Null or empty values become the empty string, so the format arguments are never
			// null.
			type = TextUtils.isEmpty(type) ? "" : type;
			submitUserName = TextUtils.isEmpty(submitUserName) ? "" : submitUserName;
			if (jpersonalTrans.taskType != null) {
				switch (jpersonalTrans.taskType) {
				case copyto: // 收到抄送文档
					return context.getResources().getString(R.string.workflow_copyto,
							submitUserName, type);
				case submit: // 审批通知
					// Only state "3" counts as passed; any other or null state takes the
					// not-passed text, and reimburseUpdate picks the edited-and-passed variant.
					if ("3".equals(jpersonalTrans.currentState)) {
						if (reimburseUpdate) {
							return context.getResources().getString(
									R.string.workflow_has_edited_pass, type);
						}
						return context
								.getResources()
								.getString(R.string.workflow_has_pass, type);

					} else {
						return context.getResources().getString(
								R.string.workflow_not_pass, type);
					}
				case todo: // 待处理文档
					return context.getResources().getString(
							R.string.workflow_should_handle, submitUserName, type);
				}

			}
			return "";
		}

	}

	public static class ImLink {
		public String url;
		public String name;
	}

	public static class ImGuide {
		public String title;
		public List<ImLink> content;
		public ImPictureOrFile picture;

		/**
		 * A syntax error is swallowed without logging and the result is null.
		 */
		public static ImGuide parse(String jsonString) {
			Gson gson = new Gson();
			ImGuide act = null;
			try {
				act = gson.fromJson(jsonString, ImGuide.class);
			} catch (JsonSyntaxException e) {
			}

			return act;
		}
	}

	/**
	 * Syntax errors are logged and give null; the result has the fields of ImCustomer below.
	 */
	public static ImCustomer parseCustomer(String jsonStr) {
		Gson gson = new Gson();
		ImCustomer customer = null;
		try {
			customer = gson.fromJson(jsonStr, ImCustomer.class);
		} catch (JsonSyntaxException e) {
			AppLogger.logException("exception", e);
		}
		return customer;
	}

	/**
	 * Syntax errors are swallowed without logging, and the result is null.
	 */
	public static ImNoteVO parseNote(String jsonStr) {
		ImNoteVO note = null;
		try {
			note = new Gson().fromJson(jsonStr, ImNoteVO.class);
		} catch (JsonSyntaxException e) {
		}
		return note;
	}

	/**
	 * Same as parseNote: a syntax error gives null without a log entry.
	 */
	public static ImNotifyReply parseNotifyReply(String jsonStr) {
		ImNotifyReply reply = null;
		try {
			reply = new Gson().fromJson(jsonStr, ImNotifyReply.class);
		} catch (JsonSyntaxException e) {
		}
		return reply;
	}

	/**
	 * 根据消息类型字符串得到内容类型
	 */
	public static IMContentType parseContentType(String type) {
		// Matching is exact and case-sensitive; null or empty gives UNKNOW, and a string not
		// listed here is passed on to ImAttachmentUtils.parseContentType at the end.
		if (TextUtils.isEmpty(type)) {
			return IMContentType.UNKNOW;
		} else if (type.equals("picture")) {
			return IMContentType.PICTURE;
		} else if (type.equals("voice")) {
			return IMContentType.VOICE;
		} else if (type.equals("media")) {
			return IMContentType.VIDEO;
		} else if (type.equals("file")) {
			return IMContentType.FILE;
		} else if (type.equals("location")) {
			return IMContentType.LOCATION;
		} else if (type.equals("link")) {
			return IMContentType.CT_USER_LINK;
		} else if (type.equals("text")) {
			return IMContentType.TXT;
		} else if (type.equals("card")) {
			return IMContentType.CT_USER_CARD;
		} else if (type.equals("signin")) {
			return IMContentType.CT_USER_SIGN;
		} else if (type.equals("notice")) {
			return IMContentType.CT_USER_NOTICE;
		} else if (type.equals("group")) {
			return IMContentType.GROUP;
		} else if (type.equals("note")) {
			return IMContentType.NOTE;
		} else if (type.equals("workAttendance")) {
			return IMContentType.CT_WORKATTENDANCE;
		} else if (type.equals("notify")) {
			return IMContentType.NOTIFY_REPLY;
		} else if (type.equals("process")) {
			return IMContentType.PROCESS;
		} else if (type.equals("appAccess")) {
			return IMContentType.THIRD_APP_AUDIT;
		} else if (type.equals("photoImport")) {
			return IMContentType.PHOTOINPUT;
		} else if (type.equals("tips")) {
			return IMContentType.TIPS;
		} else if (type.equals("customer")) {
			return IMContentType.CUSTOMER;
		} else if (type.equals("legWork")) {
			return IMContentType.LEGWRK;
		} else if (type.equals("guideList")) {
			return IMContentType.GUIDELIST;
		} else if (type.equals("customerAddFollower")) {
			return IMContentType.CUSFOLLOW;
		} else if (type.equals("workReport")) {
			return IMContentType.WRKREPORT;
		} else if (type.equals("commonReply")) {
			return IMContentType.COMMON_REPLY;
		} else if (type.equals("task")) {
			return IMContentType.TASK;
		} else if (type.equals("statistics")) {
			return IMContentType.STATISTICS;
		} else if (type.equals("salesChanceAddFollower")) {
			return IMContentType.SALES_ADD;
		} else if (type.equals("salesChanceDelFollower")) {
			return IMContentType.TXT;
		} else if (type.equals("scSrvTargetReminder")) {
			return IMContentType.SALES_REMIND;
		} else if (type.equals("cloudDisk")) {
			return IMContentType.CLOUD_DISK;
		} else if (type.equals("customerRemind")) {
			return IMContentType.SCHEDULE;
		} else if (type.equals("communication")) {
			return IMContentType.COM_RECORD;
		} else if (type.equals("customerAnalysis")) {
			return IMContentType.CA;
		} else if (type.equals("receipt")) {
			return IMContentType.RECEIPT;
		} else if (type.equals("delete")) {
			return IMContentType.DELETE;
		} else if (type.equals("reimburse")) {
			return IMContentType.REIMBURSE;
		} else if (type.equals("day_bless")) {
			return IMContentType.DAY_BLESS;
		} else if (type.equals("day_reminder")) {
			return IMContentType.DAY_REMINDER;
		} else if (type.equals("month_reminder")) {
			return IMContentType.MONTH_REMINDER;
		} else if (type.equals("birthbless")) {
			return IMContentType.HAPPY_BIRTHDAY;
		} else if (type.equals("birthday_bless")) {
			return IMContentType.BIRTHDAY_BLESS;
		} else if (type.equals("buyPro")) {
			return IMContentType.BUY_PRO;
		} else if (type.equals("buyProPsa")) {
			return IMContentType.BUY_PRO_SA;
		} else if (type.equals("planWork")) {
			return IMContentType.PLAN_WORK;
		} else if (type.equals("crm_contract")) {
			return IMContentType.CRM_CONTRACT;
		} else if (type.equals("public_sea")) {
			return IMContentType.PUBLIC_SEA;
		} else if (type.equals("workTrack")) {
			return IMContentType.WORK_TRACK;
		} else if (type.equals("productDetail")) {
			return IMContentType.CRM_PRODUCT;
		} else if (type.equals("newRemind")) {
			return IMContentType.SCHEDULE_REMIND;
		} else if (type.equals("proUserCnt")) {
			return IMContentType.BUY_PRO_USER_CNT;
		}
		// Any type string not matched above is resolved by ImAttachmentUtils, which decides the
		// result for everything else.
		return ImAttachmentUtils.parseContentType(type);
	}

	/**
	 * Every exception, not only syntax errors, is logged and turns into null.
	 */
	public static ImSchedule parseSchedule(String jsonStr) {
		ImSchedule schedule;
		try {
			schedule = new Gson().fromJson(jsonStr, ImSchedule.class);
		} catch (Exception e) {
			AppLogger.logException("exception", e);
			schedule = null;
		}
		return schedule;
	}

	/***
	 * 获取文本消息内容字段, 兼容结构化文本
	 * 
	 */
	public static String getJsonTextField(IMChatContent chatcontent) {
		// If text is a JSON object, its "text" value is returned, or "" when the key is absent; if
		// parsing throws, for example for plain text, the raw text is returned, or "" when it is
		// null. Example: {"text":"hi"} gives hi, and hello gives hello.
		if (chatcontent == null) {
			return "";
		}
		String text = chatcontent.text;
		String fallback = "";

		try {
			JSONObject obj = new JSONObject(text);

			if (obj.has("text")) {
				fallback = obj.getString("text");
			}

		} catch (Exception e) {
			AppLogger.logException("exception", e);
			// Parsing plain text throws here on purpose, so this branch is the normal path for
			// unstructured messages.
			fallback = text == null ? "" : text;
		}
		return fallback;
	}

	/**
	 * 获取结构化文本消息的text字段
	 */
	public static String getJsonTextFallback(IMChatContent chatcontent) {
		// Same steps and results as getJsonTextField, including the raw-text return for content
		// that is not JSON.
		if (chatcontent == null) {
			return "";
		}
		String text = chatcontent.text;
		String fallback = "";

		try {
			JSONObject obj = new JSONObject(text);

			if (obj.has("text")) {
				fallback = obj.getString("text");
			}

		} catch (Exception e) {
			AppLogger.logException("exception", e);
			fallback = text == null ? "" : text;
		}
		return fallback;
	}

	/**
	 * 生日祝福
	 */
	public static String getBirthdayBlessText(Resources resources, IMChatContent chatcontent) {
		if (chatcontent == null) {
			return "";
		}
		String fallback = "";

		try {
			// Any failure in parsing or in reading the current contact is logged, and the result
			// stays the empty string.
			BirthInfoVo vo = BirthInfoVo.parseBirthInfo(chatcontent.text);
			// With no name in the payload, the greeting uses the current contact's name.
			if (TextUtils.isEmpty(vo.pname)) {
				vo.pname = AppSession.getCurrentContact().name;
			}
			fallback = resources.getString(R.string.msg_happy_birthday_to_you, vo.pname);
		} catch (Exception e) {
			AppLogger.logException("exception", e);
		}
		return fallback;
	}

	/**
	 * 生日提醒
	 */
	public static String getBirthdayTodayText(Resources resources, IMChatContent chatcontent) {
		if (chatcontent == null) {
			return "";
		}
		String text = chatcontent.text;
		String fallback = "";

		try {
			// If parsing throws or yields an unusable object, the exception is caught and the
			// result is the empty string.
			BirthdayContact vo = BirthdayContact.fromJson2(text);
			fallback = resources.getString(R.string.last_msg_today_is_someone_bir, vo.pname);
		} catch (Exception e) {
			AppLogger.logException("exception", e);
		}
		return fallback;
	}

	/**
	 * 月生日提醒
	 */
	public static String getMonthRemindText(Resources resources, IMChatContent chatcontent) {
		if (chatcontent == null) {
			return "";
		}
		String text = chatcontent.text;
		String fallback = "";

		try {
			Gson gson = new Gson();
			// Gson may return null here; the count then stays 0, but getChineseMonth on a null vo
			// throws, and the result becomes the empty string.
			BirthdayBlessGroup vo = gson.fromJson(text, BirthdayBlessGroup.class);
			int contactCnt = 0;
			if (vo != null && vo.contacts != null) {
				contactCnt = vo.contacts.size();
			}
			// The contact count is passed as a string argument, for example "3" for three
			// contacts.
			fallback = resources.getString(R.string.msg_month_remind_birthday,
					vo.getChineseMonth(resources), "" + contactCnt);
		} catch (Exception ex) {
			AppLogger.logException("exception", ex);
		}

		return fallback;
	}

	/**
	 * 祝福提示
	 */
	public static String getBlessHintText(Resources resources, IMChatContent chatcontent) {
		// The hint does not depend on the message; chatcontent is not read.
		return resources.getString(R.string.im_bless_msg_hint);
	}

	/**
	 * 购买专业版消息标题，取不到时用默认标题
	 */
	public static String getBuyProTitle(Resources resources, IMChatContent chatcontent) {
		// Returns the default title for null content, for a parse failure and for an empty title.
		if (chatcontent == null) {
			return resources.getString(R.string.store_professional_im_title);
		}
		String text = chatcontent.text;

		try {
			// A null parse result makes pro.title throw, which is caught, and the default title is
			// returned.
			ImBuyPro pro = new Gson().fromJson(text, ImBuyPro.class);
			if (!TextUtils.isEmpty(pro.title)) {
				return pro.title;
			}
		} catch (Exception e) {
			AppLogger.logException("exception", e);
		}
		return resources.getString(R.string.store_professional_im_title);
	}

	/**
	 * 购买专业版(SA)消息内容，取不到时用默认标题
	 */
	public static String getBuyProSaTitle(Resources resources, IMChatContent chatcontent) {
		if (chatcontent == null) {
			return resources.getString(R.string.store_professional_buypro_sa_im_title);
		}
		String text = chatcontent.text;

		try {
			// Despite the method name, the content field is used as the title; the default is
			// returned when it is empty or parsing fails.
			ImBuyProSa sa = new Gson().fromJson(text, ImBuyProSa.class);
			if (!TextUtils.isEmpty(sa.content)) {
				return sa.content;
			}
		} catch (Exception e) {
			AppLogger.logException("exception", e);
		}
		return resources.getString(R.string.store_professional_buypro_sa_im_title);
	}

	public static class ImPublicSea {
		/**
		 * text is a nested object here, not a plain string.
		 */
		public Content text;

		public class Content {
			public int type;
			public String content;
			public long id;
		}

		/**
		 * Any exception is logged and gives null.
		 */
		public static ImPublicSea convert(String json) {
			Gson gson = new Gson();
			ImPublicSea content;
			try {
				content = gson.fromJson(json, ImPublicSea.class);
			} catch (Exception e) {
				AppLogger.logException("exception", e);
				content = null;
			}

			return content;
		}
	}

	public static class ImWorkTrack {
		/**
		 * The two type values this payload uses.
		 */
		public static final String TYPE_BASE = "base";
		public static final String TYPE_REALTIME = "realTime";

		@SerializedName("type")
		public String type;
		@SerializedName("content")
		public String content;

		/**
		 * Any exception is logged and gives null.
		 */
		public static ImWorkTrack convert(String json) {
			Gson gson = new Gson();
			ImWorkTrack content;
			try {
				content = gson.fromJson(json, ImWorkTrack.class);
			} catch (Exception e) {
				AppLogger.logException("exception", e);
				content = null;
			}

			return content;
		}
	}

	public static class ImCrmContract {
		public Long sid;
		public String content;

		/**
		 * Any exception is logged and gives null.
		 */
		public static ImCrmContract convert(String json) {
			Gson gson = new Gson();
			ImCrmContract contract;
			try {
				contract = gson.fromJson(json, ImCrmContract.class);
			} catch (Exception e) {
				AppLogger.logException("exception", e);
				contract = null;
			}

			return contract;
		}

		@Override
		public String toString() {
			// Plain readable form of the fields; it is not JSON.
			return "{sid=" + sid + ",content=" + content + "}";
		}
	}

	public static class ImCrmProduct {
		public Long pSid;
		public String content;

		public static ImCrmProduct convert(String json) {
			Gson gson = new Gson();
			ImCrmProduct product;
			try {
				product = gson.fromJson(json, ImCrmProduct.class);
			} catch (Exception e) {
				AppLogger.logException("exception", e);
				product = null;
			}

			return product;
		}

		@Override
		public String toString() {
			// The label reads sid, but the value printed is pSid.
			return "{sid=" + pSid + ",content=" + content + "}";
		}
	}

	public static class ImPlanwork {
		public String content;

		/**
		 * Any exception is logged and gives null.
		 */
		public static ImPlanwork convert(String json) {
			Gson gson = new Gson();
			ImPlanwork planwork;
			try {
				planwork = gson.fromJson(json, ImPlanwork.class);
			} catch (Exception e) {
				AppLogger.logException("exception", e);
				planwork = null;
			}

			return planwork;
		}
	}

	public static class ImReimburse {
		public String processInstId;
		public String type;
		public long time;
		public String describe;

		/**
		 * Any exception is logged and gives null.
		 */
		public static ImReimburse convert(String json) {
			Gson gson = new Gson();
			ImReimburse reimburse;
			try {
				reimburse = gson.fromJson(json, ImReimburse.class);
			} catch (Exception e) {
				AppLogger.logException("exception", e);
				reimburse = null;
			}

			return reimburse;
		}
	}

	public static class ImStatistics {

		/**
		 * 每日签到统计
		 */
		public static final String TYPE_DAILY_STATISTICS = "dailyMonthStatistics";
		/**
		 * 外勤日统计
		 */
		public static final String TYPE_LEGWRK_DAY_STATISTICS = "customervisitsDayStatistics";
		/**
		 * 外勤月统计
		 */
		public static final String TYPE_LEGWRK_MONTH_STATISTICS = "customervisitsMonthStatistics";

		/**
		 * 日报提交统计
		 */
		public static final String TYPE_WRKRPT_DAILY_STATISTICS = "dailySubmittedStatistics";
		/**
		 * 周报提交统计
		 */
		public static final String TYPE_WRKRPT_WEEKLY_STATISTICS = "weeklySubmittedStatistics";
		/**
		 * 月报提交统计
		 */
		public static final String TYPE_WRKRPT_MONTHLY_STATISTICS = "monthlySubmittedStatistics";

		/**
		 * 周工作计划统计
		 */
		public static final String TYPE_PW_STATISTICS_WEEK_REPORT = "pwPersonalWeekStatement";
		/**
		 * 月工作计划统计
		 */
		public static final String TYPE_PW_STATISTICS_MONTH_REPORT = "pwPersonalMonthStatement";

		/**
		 * 考勤月统计
		 */
		public static final String TYPE_WA_STATISTICS = "waPersonalMonthStatement";

		public long beginDate;

		public long endDate;

		public long planWorkSid;

		public long waSid;

		/**
		 * 统计日期
		 */
		public long date;
		/**
		 * 统计部门id
		 */
		public long departmentSid;
		/**
		 * 存放部门名称
		 */
		public String departmentName;
		/**
		 * 统计人ID
		 */
		public long personSid;

		/**
		 * 被统计人的pid (一人或者多人)
		 */
		public List<Long> personSids;

		/**
		 * 被统计人的名字
		 */
		public String personsName;

		/**
		 * 内容
		 */
		public String content;

		/**
		 * 报告是否提交
		 */
		public boolean isSubmitted;

		public String type;
	}

	/**
	 * Customer card payload read by parseCustomer; the fields match the JSON keys.
	 */
	public static class ImCustomer {
		/**
		 * 客户sid
		 */
		public long customerSid;
		/**
		 * 客户名称
		 */
		public String customerName;
		/**
		 * 联系人sid
		 */
		public long contactSid;
		/**
		 * 联系人姓名
		 */
		public String contactName;

		/**
		 * 联系人职务
		 */
		public String contactPost;

		/**
		 * 联系人电话
		 */
		public String mobilephone;

		public ImCustomer() {
		}

	}

	public static class ImCusAna {

		public String content;

		public String sourceType; // "newSalesChance"：新增商机数；"newCustomer"：新增客户数；
									// "salesChanceFollowUp"：商机跟进记录数；
									// "customerFollowUp"：客户跟进记录数

		public String timeType;// "customerDayStatistics"：日统计；"customerWeekStatistics"：周统计；
								// "customersMonthStatistics"：月统计

		public long date;// 统计日期的时间戳

		public long departmentSid;

		public String departmentName;

		public long personSid;

		/**
		 * Builds an analysis message from the intent data: the period picks timeType and a date
		 * text, the type picks sourceType and a phrase, and the two texts are joined into content.
		 * The current user and the given department are filled in.
		 */
		public static ImCusAna convertCdaIntentData(CdaIntentData data, String departmentName,
				long departmentSid) {
			MoaApplication app = MoaApplication.getInstance2();
			Resources resources = app.getResources();
			ImCusAna imCusAna = new ImCusAna();
			StringBuilder contentSB = new StringBuilder();

			// Period 1 is a day, 2 a week and 3 a month; any other value leaves timeType null and
			// adds no date text. The year is shown only when startTime is not in the current year.
			switch (data.period) {
			case 1:
				imCusAna.timeType = "customerDayStatistics";
				contentSB.append(TimeUtils.formatTime(
						data.startTime,
						TimeUtils.isThisYear(data.startTime) ? resources
								.getString(R.string.date_format_day_month) : resources
								.getString(R.string.date_format_day_month_year)));
				break;
			case 2:
				imCusAna.timeType = "customerWeekStatistics";

				// With Monday as the first day of the week, setting DAY_OF_WEEK to Monday moves
				// the calendar to the Monday of startTime's week, and that Monday is formatted.
				Calendar dayCal = Calendar.getInstance();
				dayCal.setFirstDayOfWeek(Calendar.MONDAY);
				dayCal.setTimeInMillis(data.startTime);
				dayCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
				contentSB.append(TimeUtils.formatWeek(dayCal.getTimeInMillis()));
				break;
			case 3:
				imCusAna.timeType = "customersMonthStatistics";
				contentSB.append(TimeUtils
						.formatTime(data.startTime, TimeUtils.isThisYear(data.startTime) ? resources
								.getString(R.string.date_format_month) : resources
								.getString(R.string.date_format_month_year)));
				break;
			}
			// Types 1 to 4 map to newCustomer, customerFollowUp, newSalesChance and
			// salesChanceFollowUp; revertCusAna uses the same numbers in reverse.
			switch (data.type) {
			case 1:
				imCusAna.sourceType = "newCustomer";
				contentSB.append(resources.getString(R.string.newly_cus_his));
				break;
			case 2:
				imCusAna.sourceType = "customerFollowUp";
				contentSB.append(resources.getString(R.string.newly_cus_record_his));
				break;
			case 3:
				imCusAna.sourceType = "newSalesChance";
				contentSB.append(resources.getString(R.string.newly_salesopp_his));
				break;
			case 4:
				imCusAna.sourceType = "salesChanceFollowUp";
				contentSB.append(resources.getString(R.string.newly_salesopp_record_his));
				break;
			}

			imCusAna.content = contentSB.toString();

			imCusAna.departmentSid = departmentSid;
			imCusAna.personSid = MoaApplication.getInstance2().getCurrentUserId();
			imCusAna.departmentName = departmentName;
			// date keeps the raw startTime, not the Monday computed for weekly messages.
			imCusAna.date = data.startTime;

			return imCusAna;
		}

		/**
		 * Inverse of convertCdaIntentData; an unknown sourceType or timeType falls back to 1.
		 * Example: newSalesChance with customerWeekStatistics gives type 3 and period 2.
		 */
		public static CdaIntentData revertCusAna(ImCusAna ana) {
			CdaIntentData data = null;
			int type = 1;
			if ("newCustomer".equals(ana.sourceType)) {
				type = 1;
			} else if ("newSalesChance".equals(ana.sourceType)) {
				type = 3;
			} else if ("salesChanceFollowUp".equals(ana.sourceType)) {
				type = 4;
			} else if ("customerFollowUp".equals(ana.sourceType)) {
				type = 2;
			}

			int period = 1;
			if ("customerDayStatistics".equals(ana.timeType)) {
				period = 1;
			} else if ("customerWeekStatistics".equals(ana.timeType)) {
				period = 2;
			} else if ("customersMonthStatistics".equals(ana.timeType)) {
				period = 3;
			}

			data = CdaIntentData.createForRange(type, period, ana.date);

			return data;
		}
	}

	/**
	 * The SA purchase payload; getBuyProSaTitle reads its content field.
	 */
	public static class ImBuyProSa {
		public BuyPro buyProPsa;
		public String content;

		public static ImBuyProSa parse(String jsonString) {
			Gson gson = new Gson();
			ImBuyProSa act = null;
			try {
				act = gson.fromJson(jsonString, ImBuyProSa.class);
			} catch (Exception ex) {
				AppLogger.logException("exception", ex);
			}

			return act;
		}

	}

	public static class ImBuyPro {
		public String title;
		public String picture;
		public ImPictureOrFile pictureInfo;
		public BuyPro buyPro;
		public String content;

		class Picture {
			public long size;
			public ImPictureOrFile value;
			public long type;
			public String typeInfo;
		}

		/**
		 * Parses in two steps: the outer object first, then its picture string as a second JSON
		 * document into pictureInfo. If the outer result is null, the dereference throws, and the
		 * method returns null.
		 */
		public static ImBuyPro parse(String jsonString) {
			Gson gson = new Gson();
			ImBuyPro act = null;
			try {
				act = gson.fromJson(jsonString, ImBuyPro.class);
				// A null or empty picture string just leaves pictureInfo null.
				act.pictureInfo = gson.fromJson(act.picture, ImPictureOrFile.class);
			} catch (Exception ex) {
				AppLogger.logException("exception", ex);
				act = null;
			}

			return act;
		}

	}

	public static class ImProUserCnt {
		public String title;
		public String picture;
		public ImPictureOrFile pictureInfo;
		public ProUserCnt proUserCnt;
		public String content;
		public String subTypeInfo;

		class Picture {
			public long size;
			public ImPictureOrFile value;
			public long type;
			public String typeInfo;
		}

		/**
		 * Same two-step parse as ImBuyPro.parse; any failure, including a null outer result, gives
		 * null.
		 */
		public static ImProUserCnt parse(String jsonString) {
			Gson gson = new Gson();
			ImProUserCnt act = null;
			try {
				act = gson.fromJson(jsonString, ImProUserCnt.class);
				act.pictureInfo = gson.fromJson(act.picture, ImPictureOrFile.class);
			} catch (Exception ex) {
				AppLogger.logException("exception", ex);
				act = null;
			}

			return act;
		}

	}

	public static class ThirdAppAudit {
		public String url;// 跳转序列
		public String content;// 通知内容
		public String tag;

		/**
		 * On failure only the raw JSON is logged, without a stack trace, and the result is null.
		 */
		public static ThirdAppAudit parse(String json) {
			Gson gson = new Gson();
			ThirdAppAudit ta;
			try {
				ta = gson.fromJson(json, ThirdAppAudit.class);
			} catch (Exception e) {
				AppLogger.error("exception", "error json = " + json);
				ta = null;
			}
			return ta;
		}
	}

	public static class ImReceipt {
		public String orderID;
		public String content;

		/**
		 * Same as ThirdAppAudit.parse: the raw JSON is logged and the result is null.
		 */
		public static ImReceipt convert(String json) {
			Gson gson = new Gson();
			ImReceipt receipt;
			try {
				receipt = gson.fromJson(json, ImReceipt.class);
			} catch (Exception e) {
				AppLogger.error("exception", "error json = " + json);
				receipt = null;
			}

			return receipt;
		}

	}

}
