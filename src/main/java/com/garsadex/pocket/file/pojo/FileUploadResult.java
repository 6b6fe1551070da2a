/*
 * Carries an upload target (file hash, token, sysType, host, port and ssl flag) across Android
 * Parcels. writeToParcel and the Parcel constructor must handle the six fields in the same order,
 * because a Parcel stores no field names. CREATOR is the entry point Android uses to rebuild
 * instances and arrays.
 */
package com.garsadex.pocket.file.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文件上传结果
 *
 */
public class FileUploadResult implements Parcelable {

    public static final Creator<FileUploadResult> CREATOR = new Creator<FileUploadResult>() {
        public FileUploadResult createFromParcel(Parcel in) {
            return new FileUploadResult(in);
        }

        public FileUploadResult[] newArray(int size) {
            return new FileUploadResult[size];
        }
    };

    //文件的hash
    public String hash;

    //上传签名
    public String token;

    public int sysType;

    //上传目的主机
    public String uploadHost;

    //上传站点tcp端口号
    public int uploadPort = 80;

    //使用ssl加密
    public int ssl = 0;

    public FileUploadResult() {

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so a new field must be
     * added at the same position in both methods.
     */
    protected FileUploadResult(Parcel in) {
        hash = in.readString();
        token = in.readString();
        sysType = in.readInt();
        uploadHost = in.readString();
        uploadPort = in.readInt();
        ssl = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hash);
        dest.writeString(token);
        dest.writeInt(sysType);
        dest.writeString(uploadHost);
        dest.writeInt(uploadPort);
        dest.writeInt(ssl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "FileUploadResult{" +
                "hash='" + hash + '\'' +
                ", token='" + token + '\'' +
                ", sysType=" + sysType +
                ", uploadHost='" + uploadHost + '\'' +
                ", uploadPort=" + uploadPort +
                ", ssl=" + ssl +
                '}';
    }
}
