/*
 * Request parameters for a paged load that can travel in a Parcel, for example inside a loader
 * Bundle. Fields are written as startId, count, isPullRefresh, a type tag with its data, then
 * endId. The Parcel constructor reads them in that same order, so changing one side requires
 * changing the other.
 */
package com.garsadex.pocket.common.loader;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.subscribe.vo.SubscribeLineRspVo;

/**
 * 加载请求参数;
 */
public class LoaderRequest<T> implements Parcelable {


    public long startId;
    public long endId;
    public T data;
    public int count;
    public boolean isPullRefresh;

    public LoaderRequest() {
    }

    @Override
    public String toString() {
        return "startId:" + startId + " count:" + count + " isPullRefresh:" + isPullRefresh;
    }

    protected LoaderRequest(Parcel in) {
        startId = in.readLong();
        count = in.readInt();
        isPullRefresh = in.readByte() != 0;
        // Tag 1 means a SubscribeLineRspVo and 2 a long array; any other tag leaves data null.
        int type = in.readInt();
        switch (type) {
            case 1:
                data = (T) in.readParcelable(SubscribeLineRspVo.class.getClassLoader());
                break;
            case 2:
                // readLongArray requires the written length to equal this array's length, so
                // long[] data must hold exactly two values to read back.
                long[] ids = new long[2];
                in.readLongArray(ids);
                data = (T) ids;
                break;
            default:
                break;
        }
        endId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startId);
        dest.writeInt(count);
        dest.writeByte((byte) (isPullRefresh ? 1 : 0));
        writeData(dest, flags);
        dest.writeLong(endId);
    }

    /**
     * Data that is neither type is written as tag 0 and comes back as null.
     */
    public void writeData(Parcel dest, int flags) {
        if (data instanceof SubscribeLineRspVo) {
            dest.writeInt(1);
            dest.writeParcelable((Parcelable) data, flags);
        } else if (data instanceof long[]) {
            dest.writeInt(2);
            dest.writeLongArray((long[]) data);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Parcelable.Creator<LoaderRequest> CREATOR = new Parcelable.Creator<LoaderRequest>() {
        public LoaderRequest createFromParcel(Parcel source) {
            return new LoaderRequest(source);
        }

        public LoaderRequest[] newArray(int size) {
            return new LoaderRequest[size];
        }
    };
}
