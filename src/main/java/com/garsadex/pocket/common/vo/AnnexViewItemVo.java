/*
 * Builds display items for attachments, each with a download status and progress read from
 * DownloadManager by hashCode, the file key parsed from the attachment's JSON value.
 * AnnexConverter builds items from Attachment, RichAttachment, a JSON string or raw fields. Each
 * item gets a new random UUID id, and equals and hashCode compare only that id, so two items for
 * the same file are still distinct. Items pass between components as Parcelables, so writeToParcel
 * and CREATOR must stay in step.
 */
package com.garsadex.pocket.common.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.RichAttachment;
import com.garsadex.pocket.download.service.DownloadManager;
import com.garsadex.pocket.utils.FileUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * [附件的ViewItem，用于显示]<br/>
 * 
 */
public class AnnexViewItemVo implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(size);
		dest.writeString(hashCode);

		// Enums are Serializable, so status round-trips through the parcel, including a null
		// status.
		dest.writeSerializable(status);
		dest.writeInt(progress);
		dest.writeLong(current);
		dest.writeLong(totle);
		dest.writeString(value);
	}

	public static final Parcelable.Creator<AnnexViewItemVo> CREATOR = new Parcelable.Creator<AnnexViewItemVo>() {

		@Override
		public AnnexViewItemVo createFromParcel(Parcel source) {
			// Fields are read in exactly the order writeToParcel wrote them, so a new field must
			// be added at the same position in both.
			AnnexViewItemVo vo = new AnnexViewItemVo();
			vo.id = source.readString();
			vo.name = source.readString();
			vo.size = source.readString();
			vo.hashCode = source.readString();
			vo.status = (Status) source.readSerializable();

			vo.progress = source.readInt();
			vo.current = source.readLong();
			vo.totle = source.readLong();
			vo.value = source.readString();
			return vo;
		}

		@Override
		public AnnexViewItemVo[] newArray(int size) {
			return new AnnexViewItemVo[size];
		}
	};

	public AnnexViewItemVo() {
		super();
	}

	public static class AnnexConverter {
		/**
		 * A null source gives null, not an item with empty fields.
		 */
		public static AnnexViewItemVo fromAttachment(Attachment source) {
			return source == null ? null : new AnnexViewItemVo(source);
		}

		public static List<AnnexViewItemVo> fromAttachments(List<Attachment> source) {
			return fromAttachmentList(source, true);
		}

		public static List<AnnexViewItemVo> fromAttachmentList(List<Attachment> source,
				boolean filterType) {
			List<AnnexViewItemVo> results = new ArrayList<AnnexViewItemVo>();
			if (source != null) {
				for (Attachment attachment : source) {
					// With filterType, only non-null attachments whose attachInfo, turned into a
					// String, equals "file" are kept. Without it, every element is converted.
					if (!filterType || (attachment != null && (new String(attachment.attachInfo))
							.equals("file")))
						results.add(new AnnexViewItemVo(attachment));
				}
			}
			return results;
		}

		/**
		 * [richattachment转换成annex] <br/>
		 * 
		 * @param source
		 * @return
		 */
		public static List<AnnexViewItemVo> fromRichAttachments(List<RichAttachment> source,
				boolean filterType) {
			List<AnnexViewItemVo> results = new ArrayList<AnnexViewItemVo>();
			if (source != null) {
				for (RichAttachment attachment : source) {
					// Same rule as fromAttachmentList, but typeInfo is compared as it is.
					if (!filterType || (attachment != null && (attachment.typeInfo)
							.equals("file")))
						results.add(new AnnexViewItemVo(attachment));
				}
			}
			return results;
		}

		/**
		 * size holds the text formatted for display, and totle keeps the raw number. Status is
		 * left null until initStatus or updateStatus runs.
		 */
		public static AnnexViewItemVo create(String hashCode, String name, long size) {
			AnnexViewItemVo vo = new AnnexViewItemVo();
			// 附件显示的唯一标识
			vo.id = UUID.randomUUID().toString();
			vo.hashCode = hashCode;
			vo.name = name;
			vo.size = FileUtils2.formatSize(size);
			vo.totle = size;
			return vo;
		}

		/**
		 * Returns null when the JSON is malformed (the exception is printed) or parses to null.
		 * Otherwise value keeps the original JSON.
		 */
		public static AnnexViewItemVo fromJsonValue(String jsonValue, String name) {
			AnnexViewItemVo vo = null;
			try {
				ImJsonParser.FileHashEntity hashEntity = new Gson().fromJson(jsonValue, ImJsonParser.FileHashEntity.class);
				if (hashEntity != null) {
					vo = create(hashEntity.fileKey, name, hashEntity.size);
					vo.value = jsonValue;
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			return vo;
		}
	}

	/**
	 * A malformed JSON value is ignored here, leaving hashCode null. A positive attachSize wins
	 * over the parsed size. If neither exists, size stays null and totle stays 0. Status is not
	 * set, so callers use initStatus.
	 */
	private AnnexViewItemVo(Attachment attach) {
		MoaApplication.getInstance2();
		String value = new String(attach.attachValue);
		this.value = value;
		ImJsonParser.FileHashEntity hashEntity = null;
		try {
			hashEntity = new Gson().fromJson(value, ImJsonParser.FileHashEntity.class);
		} catch (JsonSyntaxException e) {
		}
		// 附件显示的唯一标识
		this.id = UUID.randomUUID().toString();
		if (hashEntity != null)
			this.hashCode = hashEntity.fileKey;
		if (!TextUtils.isEmpty(attach.attachName)) {
			this.name = attach.attachName;
		} else {
			this.name = "";
		}

		if (attach.attachSize > 0) {
			this.size = FileUtils2.formatSize(attach.attachSize);
			this.totle = attach.attachSize;
		} else if (hashEntity != null) {
			this.size = FileUtils2.formatSize(hashEntity.size);
			this.totle = hashEntity.size;
		}
	}

	/**
	 * Checks run in this order, so a file the manager reports as both downloading and failed
	 * becomes DOWNLOADING.
	 */
	public void initStatus() {
		DownloadManager manager = DownloadManager
				.getInstance(MoaApplication.getInstance2());
		if (manager.isDownloading(hashCode)) {
			status = Status.DOWNLOADING;
		} else if (manager.isFailure(hashCode)) {
			status = Status.FAIL;
		} else if (manager.isPausing(hashCode)) {
			status = Status.PAUSE;
		} else {
			status = Status.DEFAULT;
		}
	}

	/**
	 * Unlike the Attachment constructor, this one sets status right away. It falls back to the
	 * parsed size when attach.size is not positive.
	 */
	public AnnexViewItemVo(RichAttachment attach) {
		DownloadManager manager = DownloadManager.getInstance(MoaApplication
				.getInstance2());

		value = new String(attach.value);

		ImJsonParser.FileHashEntity hashEntity = new Gson().fromJson(value, ImJsonParser.FileHashEntity.class);
		// 附件显示的唯一标识
		this.id = UUID.randomUUID().toString();
		this.hashCode = hashEntity.fileKey;
		if (!TextUtils.isEmpty(attach.name)) {
			this.name = attach.name;
		} else {
			this.name = "";
		}

		if (manager.isDownloading(hashCode)) {
			status = Status.DOWNLOADING;
		} else if (manager.isFailure(hashCode)) {
			status = Status.FAIL;
		} else if (manager.isPausing(hashCode)) {
			status = Status.PAUSE;
		} else {
			status = Status.DEFAULT;
		}
		if (attach.size > 0) {
			this.size = FileUtils2.formatSize(attach.size);
			this.totle = attach.size;
		} else {
			this.size = FileUtils2.formatSize(hashEntity.size);
			this.totle = hashEntity.size;
		}
	}

	public void updateStatus() {
		DownloadManager manager = DownloadManager
				.getInstance(MoaApplication.getInstance2());
		if (manager.isDownloading(hashCode)) {
			status = Status.DOWNLOADING;
		} else if (manager.isFailure(hashCode)) {
			status = Status.FAIL;
		} else if (manager.isPausing(hashCode)) {
			status = Status.PAUSE;
		} else {
			status = Status.DEFAULT;
		}
		// The manager's progress is scaled by 100 and truncated, for example 0.456 becomes 45.
		progress = (int) (manager.getTaskProgress(hashCode) * 100.0);
	}

	/**
	 * SUCCESS and ACTIVE are not assigned anywhere in this class.
	 */
	public enum Status {

		DEFAULT,

		DOWNLOADING,

		FAIL,

		SUCCESS,

		ACTIVE,

		PAUSE
	}

	public String id;

	public String hashCode;

	public String name;

	public String value;

	public String size;

	public Status status;

	public int progress;

	public long current;

	/**
	 * Raw file size, taken from the attachment or from the parsed JSON.
	 */
	public long totle;

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;

		AnnexViewItemVo that = (AnnexViewItemVo) o;

		// Only id takes part in equality, which matches hashCode below.
		if (id != null ? !id.equals(that.id) : that.id != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : 0;
	}
}
