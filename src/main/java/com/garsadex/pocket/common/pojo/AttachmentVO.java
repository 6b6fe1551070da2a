/*
 * Gathers the parts of one message (text, pictures and a voice clip) from a list of attachments,
 * and can pass them through a Parcel. Both factory methods walk the list, read each item's type
 * name and parse its value with the matching ImJsonParser type. They differ only in where the name
 * and value come from. The Parcel constructor reads text, pictures and voice in the order
 * writeToParcel writes them.
 */
package com.garsadex.pocket.common.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImText;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImVoiceOrMedia;
import com.garsadex.pocket.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * desc : 一条消息的内容，可能包含多个附件
 */
public class AttachmentVO  implements Parcelable{
    /**
     * 文本内容
     */
    public String text;
    /**
     * 图片内容
     */
    public List<ImJsonParser.ImPictureOrFile> pictures;
    /**
     * 音频
     */
    public ImJsonParser.ImVoiceOrMedia voice;

    public AttachmentVO() {

    }

    /**
     * Returns null for a null or empty list. Otherwise it returns an object even if no item
     * matched, in which case every field is null.
     */
    public static AttachmentVO fromAttachments(List<Attachment> attachments) {
        if(attachments != null &&!attachments.isEmpty()){
            AttachmentVO vo = new AttachmentVO();
            for (Attachment item : attachments) {
                if (item != null && item.attachInfo != null) {
                    // attachInfo is decoded with the default charset and compared exactly, so a
                    // different case or extra spaces cause the item to be skipped.
                    String typeName = new String(item.attachInfo);
                    if (typeName.equals("text")) {
                        ImText text = ImText.parse(new String(item.attachValue));
                        // A later text item replaces an earlier one; a null parse result keeps the
                        // earlier text.
                        if (text != null)
                            vo.text = text.getText();
                    } else if (typeName.equals("picture")) {
                        // Pictures are appended in list order, and whatever parse returns is
                        // added, null included.
                        ImPictureOrFile picture = ImPictureOrFile.parse(new String(item.attachValue));
                        if (vo.pictures == null) {
                            vo.pictures = new ArrayList<>();
                        }
                        vo.pictures.add(picture);
                    } else if (typeName.equals("voice")) {
                        // A later voice item replaces an earlier one, even when it parses to null.
                        vo.voice = ImVoiceOrMedia.parse(new String(item.attachValue));
                    }
                }
            }
            return vo;
        }else{
            AppLogger.info("AttachmentVO", "attachments is null");
        }

        return null;

    }

    /**
     * Same rules as fromAttachments, but the type name is already a String in typeInfo and the
     * value comes from value.
     */
    public static AttachmentVO fromRichAttachments(List<RichAttachment> attachments) {
        if(attachments != null &&!attachments.isEmpty()){
            AttachmentVO vo = new AttachmentVO();
            for (RichAttachment item : attachments) {
                if (item != null && item.typeInfo != null) {
                    String typeName = item.typeInfo;
                    if (typeName.equals("text")) {
                        ImText text = ImText.parse(new String(item.value));
                        if (text != null)
                            vo.text = text.getText();
                    } else if (typeName.equals("picture")) {
                        ImPictureOrFile picture = ImPictureOrFile.parse(new String(item.value));
                        if (vo.pictures == null) {
                            vo.pictures = new ArrayList<>();
                        }
                        vo.pictures.add(picture);
                    } else if (typeName.equals("voice")) {
                        vo.voice = ImVoiceOrMedia.parse(new String(item.value));
                    }
                }
            }
            return vo;
        }else{
            AppLogger.info("AttachmentVO", "attachments is null");
        }

        return null;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        // pictures may be null; createTypedArrayList then returns null on the read side.
        dest.writeTypedList(this.pictures);
        dest.writeParcelable(this.voice, flags);
    }

    protected AttachmentVO(Parcel in) {
        this.text = in.readString();
        this.pictures = in.createTypedArrayList(ImPictureOrFile.CREATOR);
        this.voice = in.readParcelable(ImVoiceOrMedia.class.getClassLoader());
    }

    public static final Creator<AttachmentVO> CREATOR = new Creator<AttachmentVO>() {
        @Override
        public AttachmentVO createFromParcel(Parcel source) {
            return new AttachmentVO(source);
        }

        @Override
        public AttachmentVO[] newArray(int size) {
            return new AttachmentVO[size];
        }
    };
}
