/*
 * An attachment whose value and info are byte arrays, with three ways to move it: Parcel, Java
 * serialization and a fastjson JSONObject. The Parcel form carries every field except the two
 * string mirrors. Java serialization writes the default fields, then writes attachId, attachName,
 * attachType, attachSize and byteSize by hand. The JSON form carries the string mirrors instead of
 * the byte arrays. toJson fills the mirrors from the bytes, and jsonConvertByte turns them back
 * into bytes.
 */
package com.garsadex.pocket.common.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;

import java.io.Serializable;

/**
 * 附件
 *
 */
public class Attachment implements Parcelable, Serializable {

    public static final int ATTACH_TYPE_FILE = 10000;                    // 文件
    public static final int ATTACH_TYPE_TEXT = 10001;                    // 文本
    public static final int ATTACH_TYPE_APP_VISIBLE_FILE = 20000;        // 文件（APP可见）
    public static final int ATTACH_TYPE_APP_VISIBLE_TEXT = 20001;        // 文本（APP可见）
    public static final int ATTACH_TYPE_WEB_VISIBLE_FILE = 30000;        // 文件（WEB可见）
    public static final int ATTACH_TYPE_WEB_VISIBLE_TEXT = 30001;        // 文本（WEB可见）

    // 附件ID
    public transient long attachId;

    // 附件名称
    public String attachName;

    // 附件类型
    public int attachType;

    // 附件数据大小
    public long attachSize;

    // 附件值数组
    public byte[] attachValue;

    /**
     * Set by toJson and read back by jsonConvertByte; otherwise it is not kept in step with
     * attachValue.
     */
    public String attachValueStr;

    // 附件值数组大小
    public transient long byteSize;

    // 附件信息
    public byte[] attachInfo;

    public String attachInfoStr;

    public Attachment() {
    }

    /**
     * Only ATTACH_TYPE_TEXT fills any fields: info becomes the bytes of attachInfo, and value is
     * wrapped in an ImText that Gson serializes. For any other type every field keeps its default,
     * and the name and size arguments are not stored.
     */
    public Attachment(int type,String info,String value,long size,String name){
        if (type == ATTACH_TYPE_TEXT){//如果是文字内容
            this.attachType = type;
            this.attachInfo = info.getBytes();
            ImJsonParser.ImText t = new ImJsonParser.ImText();
            t.setText(value);
            this.attachValue = new Gson().toJson(t).getBytes();
        }
    }

    public Attachment(Parcel in) {
        attachId = in.readLong();
        attachName = in.readString();
        attachType = in.readInt();
        attachSize = in.readLong();
        // A length of zero means no bytes follow, so an empty array comes back as null, the same
        // as a null one.
        int len = in.readInt();
        if (len > 0) {
            attachValue = new byte[len];
            in.readByteArray(attachValue);
        }
        len = in.readInt();
        if (len > 0) {
            attachInfo = new byte[len];
            in.readByteArray(attachInfo);
        }
        byteSize = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(attachId);
        dest.writeString(attachName);
        dest.writeInt(attachType);
        dest.writeLong(attachSize);
        // The length goes first so the reader can tell whether any bytes follow; this order must
        // match the Parcel constructor.
        dest.writeInt(attachValue == null ? 0 : attachValue.length);
        if (attachValue != null && attachValue.length > 0) {
            dest.writeByteArray(attachValue);
        }
        dest.writeInt(attachInfo == null ? 0 : attachInfo.length);
        if (attachInfo != null && attachInfo.length > 0) {
            dest.writeByteArray(attachInfo);
        }
        dest.writeLong(byteSize);
    }

    public static final Parcelable.Creator<Attachment> CREATOR = new Parcelable.Creator<Attachment>() {
        public Attachment createFromParcel(Parcel source) {
            return new Attachment(source);
        }

        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        // When the other object is not an Attachment or either value is null, equality falls back
        // to identity.
        if (o == null || !(o instanceof Attachment)) {
            return super.equals(o);
        }
        Attachment comp = (Attachment) o;
        if (attachValue == null || comp.attachValue == null) {
            return super.equals(o);
        }
        try {
            // Values are compared as strings decoded with the default charset, so two attachments
            // with equal value bytes are equal whatever their ids or names.
            String src = new String(attachValue);
            String dest = new String(comp.attachValue);
            return src.equals(dest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.equals(o);
    }


    /**
     * 序列化的时候需要将 attachValueStr 和 attachInfoStr 设置值
     * 根据 byte 数组设值
     */
    public JSONObject toJson() {
        try {
            if(attachValue != null) {
                attachValueStr = new String(attachValue);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if(attachInfo != null) {
                attachInfoStr = new String(attachInfo);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject json = new JSONObject();
        json.put("attachId",attachId);
        json.put("attachName",attachName);
        json.put("attachType",attachType);
        json.put("attachSize",attachSize);
        json.put("attachValueStr",attachValueStr);
        json.put("attachInfoStr",attachInfoStr);
        json.put("byteSize",byteSize);
        return json;
    }

    /**
     * 反序列化的时候需要将 attachValueStr 和 attachInfoStr 设置值
     * 需要进行一次转换
     */
    public void jsonConvertByte(){
        // A null or empty string leaves the existing byte array untouched.
        if (!TextUtils.isEmpty(attachValueStr)) {
            this.attachValue = attachValueStr.getBytes();
        }
        if (!TextUtils.isEmpty(attachInfoStr)) {
            this.attachInfo = attachInfoStr.getBytes();
        }
    }


    private static final long serialVersionUID = -5860253237682997279L;

    /**
     * Fields must be read in exactly the order writeObject writes them after the default fields.
     */
    private void readObject(java.io.ObjectInputStream s)
            throws java.io.IOException, ClassNotFoundException {
        s.defaultReadObject();
        attachId = s.readLong();
        attachName = s.readUTF();
        attachType = s.readInt();
        attachSize = s.readLong();
        byteSize = s.readLong();
    }

    private void writeObject(java.io.ObjectOutputStream s)
            throws java.io.IOException {
        s.defaultWriteObject();

        s.writeLong(attachId);
        // A null name is replaced on the object itself because writeUTF cannot take null, so after
        // serialization the name is the empty string. writeUTF also throws if the encoded name
        // exceeds 65535 bytes.
        if (attachName == null) {
            attachName = "";
        }
        s.writeUTF(attachName);
        s.writeInt(attachType);
        s.writeLong(attachSize);
        s.writeLong(byteSize);
    }
}
