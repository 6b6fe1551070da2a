package com.garsadex.pocket.customer.net;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The server's answer on whether the company may send mass SMS now: the check result
 * (PB_DsSendCheckResult), the messages left, the daily window in which sending is allowed, the
 * signature added to each message and the length billed as one message.
 */
public class DomainSmsPrerequisiteRsp implements Parcelable {
    public int checkResult;
    public int remainSendCount;
    public long sendBeginTime;
    public long sendEndTime;
    public String sign;
    public int billBorder;

    public DomainSmsPrerequisiteRsp() {
    }

    protected DomainSmsPrerequisiteRsp(Parcel in) {
        checkResult = in.readInt();
        remainSendCount = in.readInt();
        sendBeginTime = in.readLong();
        sendEndTime = in.readLong();
        sign = in.readString();
        billBorder = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(checkResult);
        dest.writeInt(remainSendCount);
        dest.writeLong(sendBeginTime);
        dest.writeLong(sendEndTime);
        dest.writeString(sign);
        dest.writeInt(billBorder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DomainSmsPrerequisiteRsp> CREATOR = new Creator<DomainSmsPrerequisiteRsp>() {
        @Override
        public DomainSmsPrerequisiteRsp createFromParcel(Parcel source) {
            return new DomainSmsPrerequisiteRsp(source);
        }

        @Override
        public DomainSmsPrerequisiteRsp[] newArray(int size) {
            return new DomainSmsPrerequisiteRsp[size];
        }
    };
}
