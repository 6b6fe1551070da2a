/*
 * Holds one chat message's payload and moves it three ways: through an Android Parcel, through
 * Java externalization, and into the IM package's IMChatContent. The parcel form carries the text,
 * paths, fromIm, thumbnail, voice and video bytes, the content type by name and the ContentUser.
 * The external form carries only the ids, sizes, strings, voice time, content type and
 * ContentUser, so every byte array stays unset. Each writer and its reader must list fields in the
 * same order, since neither stream carries field names.
 */
package com.garsadex.pocket.model.pojo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.List;

// 消息内容
public class IMChatContent implements Parcelable, Externalizable {

    /**
     * Must stay fixed: a stream written under a different value fails to read with
     * InvalidClassException.
     */
    private static final long serialVersionUID = -2310998360545322443L;

    public long contentId; // 消息内容id
    public long contentSize; // 消息内容size
    public String text; // 文字内容
    public String systemContent; // 系统提醒的内容
    /**
     * Written by neither the parcel nor the external form; it crosses over only in
     * model_IMChatContentTo_im_ImChatContent, mapped through modelToIm_SystemMsgType.
     */
    public transient SystemMsgType2 systemMsgType; // 系统信息类型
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
    /**
     * Written by name in the parcel and as an enum object in the external form; a null value stays
     * null in both.
     */
    public IMContentType contentType; // 消息内容类别
    public ContentUser contentUser; // im传送过来的用户数据

	/**
	 * The parcel carries it, but readExternal does not, so after externalization it is 1 from this
	 * initializer: the public constructor runs before readExternal.
	 */
	public transient int fromIm = 1;
    public transient List<Long> pids;
    public transient List<String> names;
    public transient int width;
    public transient int height;
    public transient int progress;
    public transient Bitmap thumbBitmap;

    public String attachHashCode;
	
    /**
     * Default serialization writes nothing for this class, since its only field is transient; the
     * bytes follow as raw stream data.
     */
    public static class ContentUser implements Serializable {

        private static final long serialVersionUID = -3278833791657144575L;

        public transient byte[] bytes;

        // 序列化到本地的方法
        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            // The raw bytes carry no length, so read until the end of this object's custom data.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            bytes = buffer.toByteArray();
        }

        /**
         * The raw write adds no length prefix. readObject finds the size by reading to the end of
         * this object's custom data, so anything written after the bytes would be read back as
         * part of them.
         */
        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.write(bytes);
        }
    }

    // 系统信息类型
    public enum SystemMsgType2 {
        // 更改组长
        CHANGE_GROUP_OWNER,
        // 删除群好友
        DEL_GROUP_MEMBERS,
        // 增加群好友
        ADD_GROUP_MEMBERS,
        // 销毁群
        DESTROY_GROUP
    }

    public IMChatContent() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Each byte array is sized from
     * the int written before it, because Parcel.readByteArray needs an array of the written
     * length.
     */
    public IMChatContent(Parcel in) {
        contentId = in.readLong();
        contentSize = in.readLong();
        text = in.readString();
        systemContent = in.readString();
        thumbPicturePath = in.readString();
        originalPicturePath = in.readString();
        fromIm = in.readInt();
        thumbPictureBytes = new byte[in.readInt()];
        in.readByteArray(thumbPictureBytes);
        voice = in.readString();
        voiceTime = in.readLong();
        voiceBytes = new byte[in.readInt()];
        in.readByteArray(voiceBytes);
        video = in.readString();
        videoBytes = new byte[in.readInt()];
        in.readByteArray(videoBytes);
        location = in.readString();
        String ctName = in.readString();
        // An empty or null name gives a null type; a name that IMContentType lacks makes valueOf
        // throw IllegalArgumentException.
        if (TextUtils.isEmpty(ctName)) {
            contentType = null;
        } else {
            contentType = IMContentType.valueOf(ctName);
        }
        contentUser = (ContentUser) in.readSerializable();

        this.attachHashCode = in.readString();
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
        dest.writeString(thumbPicturePath);
        dest.writeString(originalPicturePath);
        dest.writeInt(fromIm);
        // A null array is written as length 0 and replaced in this object by an empty array, so
        // the reader allocates a zero-length array to match. After parceling, these fields are
        // never null on the writing side either.
        if (thumbPictureBytes != null) {
            dest.writeInt(thumbPictureBytes.length);
        } else {
            dest.writeInt(0);
            thumbPictureBytes = new byte[0];
        }
        dest.writeByteArray(thumbPictureBytes);
        dest.writeString(voice);
        dest.writeLong(voiceTime);
        if (voiceBytes != null) {
            dest.writeInt(voiceBytes.length);
        } else {
            dest.writeInt(0);
            voiceBytes = new byte[0];
        }
        dest.writeByteArray(voiceBytes);
        dest.writeString(video);
        if (videoBytes != null) {
            dest.writeInt(videoBytes.length);
        } else {
            dest.writeInt(0);
            videoBytes = new byte[0];
        }
        dest.writeByteArray(videoBytes);
        dest.writeString(location);
        // Sent by name so the reader can rebuild it with valueOf; null is written as a null
        // string, which the reader maps back to null.
        dest.writeString(contentType == null ? null : contentType.name());
        dest.writeSerializable(contentUser);
        dest.writeString(this.attachHashCode);
    }

    public static final Parcelable.Creator<IMChatContent> CREATOR = new Parcelable.Creator() {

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
     * Mirrors writeExternal field for field. The byte arrays, systemMsgType and the other
     * transient fields are not in this stream and keep the values the constructor gave them.
     */
    @Override
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        contentId = in.readLong();
        contentSize = in.readLong();
        text = (String) in.readObject();
        systemContent = (String) in.readObject();
        thumbPicturePath = (String) in.readObject();
        originalPicturePath = (String) in.readObject();
        voice = (String) in.readObject();
        voiceTime = in.readLong();
        video = (String) in.readObject();
        location = (String) in.readObject();
        contentType = (IMContentType) in.readObject();
        contentUser = (ContentUser) in.readObject();
        this.attachHashCode = (String) in.readObject();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeLong(contentId);
        out.writeLong(contentSize);
        out.writeObject(text);
        out.writeObject(systemContent);
        out.writeObject(thumbPicturePath);
        out.writeObject(originalPicturePath);
        out.writeObject(voice);
        out.writeLong(voiceTime);
        out.writeObject(video);
        out.writeObject(location);
        out.writeObject(contentType == null ? null : contentType);
        out.writeObject(contentUser);
        out.writeObject(this.attachHashCode);
    }

    /**
     * With pids [7, 9], names ["x"] and contentType TXT, this returns "TXT ; pids = 7,9, ; names =
     * x,". Each entry keeps a trailing comma, and a null contentType prints as "null".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (pids != null) for (Long id : pids) sb.append(id.longValue()).append(",");
        StringBuilder sbName = new StringBuilder();
        if (names != null) for (String id : names) sbName.append(id).append(",");
        return (contentType != null ? contentType.name() : null) + " ; pids = "
                + sb.toString() + " ; names = " + sbName.toString();
    }

    /**
     * Builds an IM-package copy from the argument cc, not from this. Arrays, lists and the bitmap
     * are assigned by reference, so both objects point to the same instances. The content type is
     * matched by constant name, so a name missing from the IM enum makes valueOf throw
     * IllegalArgumentException.
     */
    public com.garsadex.pocket.IM.pojo.IMChatContent model_IMChatContentTo_im_ImChatContent(IMChatContent cc) {
        com.garsadex.pocket.IM.pojo.IMChatContent pIMChatContent = new com.garsadex.pocket.IM.pojo.IMChatContent();
        pIMChatContent.contentId = cc.contentId;
        pIMChatContent.contentSize = cc.contentSize;
        pIMChatContent.text = cc.text;
        pIMChatContent.systemContent = cc.systemContent;
        pIMChatContent.systemMsgType = modelToIm_SystemMsgType(cc.systemMsgType);
        pIMChatContent.pids = cc.pids;
        pIMChatContent.names = cc.names;
        pIMChatContent.attachHashCode = cc.attachHashCode;

        pIMChatContent.thumbBitmap = cc.thumbBitmap;
        pIMChatContent.thumbPicturePath = cc.thumbPicturePath;
        pIMChatContent.thumbPictureBytes = cc.thumbPictureBytes;
        pIMChatContent.originalPicturePath = cc.originalPicturePath;
        pIMChatContent.originalPictureBytes = cc.originalPictureBytes;

        pIMChatContent.voice = cc.voice;
        pIMChatContent.voiceBytes = cc.voiceBytes;
        pIMChatContent.voiceTime = cc.voiceTime;

        pIMChatContent.video = cc.video;
        pIMChatContent.videoBytes = cc.videoBytes;

        pIMChatContent.location = cc.location;
        pIMChatContent.contentUser = modelToIm_ContentUser(cc.contentUser);

        pIMChatContent.contentType = cc.contentType == null ? null : com.garsadex.pocket.IM.pojo.IMContentType.valueOf(cc.contentType.name());

        pIMChatContent.fromIm = cc.fromIm;
        pIMChatContent.width = cc.width;
        pIMChatContent.height = cc.height;
        pIMChatContent.progress = cc.progress;

        return pIMChatContent;
    }

    /**
     * Maps each constant to the IM ChatContentType of the same name; null input gives null.
     */
    private com.garsadex.pocket.IM.pojo.IMChatContent.ChatContentType modelToIm_SystemMsgType(SystemMsgType2 typeEnum) {
        com.garsadex.pocket.IM.pojo.IMChatContent.ChatContentType rlt = null;
        if (typeEnum != null) {
            switch (typeEnum) {
                case CHANGE_GROUP_OWNER:
                    rlt = com.garsadex.pocket.IM.pojo.IMChatContent.ChatContentType.CHANGE_GROUP_OWNER;
                    break;
                case DEL_GROUP_MEMBERS:
                    rlt = com.garsadex.pocket.IM.pojo.IMChatContent.ChatContentType.DEL_GROUP_MEMBERS;
                    break;
                case ADD_GROUP_MEMBERS:
                    rlt = com.garsadex.pocket.IM.pojo.IMChatContent.ChatContentType.ADD_GROUP_MEMBERS;
                    break;
                case DESTROY_GROUP:
                    rlt = com.garsadex.pocket.IM.pojo.IMChatContent.ChatContentType.DESTROY_GROUP;
                    break;
            }
        }
        return rlt;
    }

    /**
     * Passes the raw bytes to setData on a new ContentUserData; a null user gives null.
     */
    private com.garsadex.pocket.IM.pojo.IMChatContent.ContentUserData modelToIm_ContentUser(ContentUser user) {
        com.garsadex.pocket.IM.pojo.IMChatContent.ContentUserData rlt = null;
        if (user != null) {
            rlt = new com.garsadex.pocket.IM.pojo.IMChatContent.ContentUserData();
            rlt.setData(user.bytes);
        }
        return rlt;
    }
}
