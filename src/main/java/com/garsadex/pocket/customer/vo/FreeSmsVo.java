package com.garsadex.pocket.customer.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 免费短信实体类
 *
 */
public class FreeSmsVo implements Parcelable {
    /**
     * L10N:0
     */
    public String phone;

    /**
     * L10N:0
     */
    public String content;

    /** Link added to the message (e.g. to the customer's page). */
    public String url;

    /** Name of the customer the message is addressed to (as asked for in the request). */
    public String receiver;

    public FreeSmsVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phone);
        dest.writeString(this.content);
        dest.writeString(this.url);
        dest.writeString(this.receiver);
    }

    /**
     * Reads phone and then content, the same order writeToParcel writes them.
     */
    protected FreeSmsVo(Parcel in) {
        this.phone = in.readString();
        this.content = in.readString();
        this.url = in.readString();
        this.receiver = in.readString();
    }

    public static final Parcelable.Creator<FreeSmsVo> CREATOR = new Parcelable.Creator<FreeSmsVo>() {
        @Override
        public FreeSmsVo createFromParcel(Parcel source) {
            return new FreeSmsVo(source);
        }

        @Override
        public FreeSmsVo[] newArray(int size) {
            return new FreeSmsVo[size];
        }
    };
}
