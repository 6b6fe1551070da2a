/*
 * Carries one clock exception (type, outside type, reason, position and attachments), built from
 * PB_PwClockException or from a Parcel. fromPb fills only type, outside type and attachments.
 * PwClockInfoVo.fromPb later sets position from the clock's location.
 */
package com.garsadex.pocket.planwork.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.protobuf.PB_PwClockException;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡异常说明: 异常类型, 外勤类型, 说明与附件.
 */
public class PwClockExceptionVo implements Parcelable {

	public int type; // 异常类型 (PB_PwClockExceptionType), 2 为外勤
	public int outsideType; // 外勤类型: 0 外出, 1 出差, 10 其它
	public String reason;
	public PwPosition position;
	public List<ImPictureOrFile> attachments = new ArrayList<ImPictureOrFile>();
	/**
	 * This is the same list object as attachments, so an addition through either field shows in
	 * both.
	 */
	public List<ImPictureOrFile> pictures = attachments; // 说明附带的图片, 与附件同一列表

	public PwClockExceptionVo() {
	}

	public static PwClockExceptionVo fromPb(PB_PwClockException pb) {
		if (pb == null) return null;
		PwClockExceptionVo vo = new PwClockExceptionVo();
		vo.type = pb.exception_type != null ? pb.exception_type : 0;
		vo.outsideType = pb.out_type != null ? pb.out_type : 0;
		// A null result from the converter leaves the attachment list empty.
		List<ImPictureOrFile> files = AttachmentConverter.parsePbAttachmentList(pb.attachment);
		if (files != null) vo.attachments.addAll(files);
		return vo;
	}

	/**
	 * Reads in the order writeToParcel writes: type, outsideType, reason, position, attachments.
	 */
	protected PwClockExceptionVo(Parcel in) {
		type = in.readInt();
		outsideType = in.readInt();
		reason = in.readString();
		position = in.readParcelable(PwPosition.class.getClassLoader());
		// Attachments are appended to the field's own list, so pictures still refers to the same
		// data.
		in.readTypedList(attachments, ImPictureOrFile.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeInt(outsideType);
		dest.writeString(reason);
		dest.writeParcelable(position, flags);
		dest.writeTypedList(attachments);
	}

	public static final Creator<PwClockExceptionVo> CREATOR = new Creator<PwClockExceptionVo>() {
		public PwClockExceptionVo createFromParcel(Parcel source) {
			return new PwClockExceptionVo(source);
		}

		public PwClockExceptionVo[] newArray(int size) {
			return new PwClockExceptionVo[size];
		}
	};

	@Override
	public String toString() {
		return "PwClockExceptionVo{type=" + type + ", outsideType=" + outsideType + ", reason=" + reason + "}";
	}
}
