package com.garsadex.pocket.IM.pojo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garsadex.pocket.IM.activity.ImJsonParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条消息中的一段内容(文字、图片、语音、位置、卡片等)
 */
public class IMChatContent implements Parcelable, Serializable {

    private static final long serialVersionUID = 5021746102295318853L;

    public static final Creator<IMChatContent> CREATOR = new Creator<IMChatContent>() {

        @Override
        public IMChatContent createFromParcel(Parcel source) {
            return new IMChatContent(source);
        }

        @Override
        public IMChatContent[] newArray(int size) {
            return new IMChatContent[size];
        }
    };

    /**
     * 群系统消息的类别
     */
    public enum ChatContentType {
        CHANGE_GROUP_OWNER,
        DEL_GROUP_MEMBERS,
        ADD_GROUP_MEMBERS,
        DESTROY_GROUP,
        IM_GROUPT_TO_GROUP
    }

    /**
     * im传送过来的用户数据(CT_BB)，原样保存
     */
    public static class ContentUserData implements Serializable {

        private static final long serialVersionUID = -6520377839905171412L;

        private byte[] data;

        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }
    }

    public long contentId; // 消息内容id
    public long contentSize; // 消息内容size
    public String text; // 文字内容
    public String systemContent; // 系统提醒的内容
    public ChatContentType systemMsgType; // 系统信息类型
    public String thumbPicturePath; // 缩略图地址
    public transient byte[] thumbPictureBytes; // 缩略图byte[]数据
    public String originalPicturePath; // 原图地址
    public transient byte[] originalPictureBytes; // 原图byte[]数据
    public String voice; // 声音
    public transient byte[] voiceBytes; // 声音byte[]数据
    public long voiceTime; // 声音长度
    public String video; // 视频
    public transient byte[] videoBytes; // 视频byte[]数据
    public String location; // 地理位置
    public IMContentType contentType; // 消息内容类别
    public ContentUserData contentUser; // im传送过来的用户数据
    public String attachHashCode;
    /**
     * 群改名等系统消息里的新名称
     */
    public String newName;
    public List<Long> pids;
    public List<String> names;
    public int width;
    public int height;

    public transient int fromIm = 1;
    public transient int progress;
    public transient Bitmap thumbBitmap;
    /**
     * 文字里@到的联系人及位置
     */
    public transient ArrayList<ImJsonParser.ImAtContactPos> atContactPosArrayList;

    public IMChatContent() {
    }

    protected IMChatContent(Parcel in) {
        contentId = in.readLong();
        contentSize = in.readLong();
        text = in.readString();
        systemContent = in.readString();
        String st = in.readString();
        systemMsgType = TextUtils.isEmpty(st) ? null : ChatContentType.valueOf(st);
        thumbPicturePath = in.readString();
        thumbPictureBytes = in.createByteArray();
        originalPicturePath = in.readString();
        voice = in.readString();
        voiceBytes = in.createByteArray();
        voiceTime = in.readLong();
        video = in.readString();
        location = in.readString();
        String ct = in.readString();
        contentType = TextUtils.isEmpty(ct) ? null : IMContentType.valueOf(ct);
        contentUser = (ContentUserData) in.readSerializable();
        attachHashCode = in.readString();
        newName = in.readString();
        width = in.readInt();
        height = in.readInt();
        fromIm = in.readInt();
        long[] p = in.createLongArray();
        if (p != null) {
            pids = new ArrayList<Long>(p.length);
            for (long l : p) {
                pids.add(l);
            }
        }
        names = in.createStringArrayList();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(contentId);
        dest.writeLong(contentSize);
        dest.writeString(text);
        dest.writeString(systemContent);
        dest.writeString(systemMsgType == null ? null : systemMsgType.name());
        dest.writeString(thumbPicturePath);
        dest.writeByteArray(thumbPictureBytes);
        dest.writeString(originalPicturePath);
        dest.writeString(voice);
        dest.writeByteArray(voiceBytes);
        dest.writeLong(voiceTime);
        dest.writeString(video);
        dest.writeString(location);
        dest.writeString(contentType == null ? null : contentType.name());
        dest.writeSerializable(contentUser);
        dest.writeString(attachHashCode);
        dest.writeString(newName);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(fromIm);
        long[] p = null;
        if (pids != null) {
            p = new long[pids.size()];
            for (int i = 0; i < p.length; i++) {
                Long l = pids.get(i);
                p[i] = l == null ? 0 : l;
            }
        }
        dest.writeLongArray(p);
        dest.writeStringList(names);
    }
}
