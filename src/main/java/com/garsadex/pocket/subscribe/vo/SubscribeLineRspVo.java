/*
 * Holds the subscribed and unsubscribed rows for the list page, and it is parcelable. The factory
 * converts each Subscribe list to rows and drops any row whose id is not in
 * SubscribeIds.subscribeIds. It then sorts subscribed rows newest subscription first and
 * unsubscribed rows by ascending sortId.
 */
package com.garsadex.pocket.subscribe.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.subscribe.model.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 列表页的数据结构
 */
public class SubscribeLineRspVo implements Parcelable {
    public List<SubscribeLineVo> subscribes;
    public List<SubscribeLineVo> unsubscribes;

    /**
     * Starts with empty lists; build replaces both with the lists it creates.
     */
    public SubscribeLineRspVo() {
        subscribes = new ArrayList<SubscribeLineVo>();
        unsubscribes = new ArrayList<SubscribeLineVo>();
    }

    protected SubscribeLineRspVo(Parcel in) {
        subscribes = in.createTypedArrayList(SubscribeLineVo.CREATOR);
        unsubscribes = in.createTypedArrayList(SubscribeLineVo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(subscribes);
        dest.writeTypedList(unsubscribes);
    }

    @Override
    public String toString() {
        return "[subscribes:" + subscribes + "  unsubscribes:" + unsubscribes + " ]";
    }

    public static class SubscribeLineRspFactory {
        /**
         * A null or empty input list gives an empty row list, because fromSubscribeList returns an
         * empty list for it.
         */
        public static SubscribeLineRspVo build(List<Subscribe> subscribes, List<Subscribe> unsubscribes) {
            SubscribeLineRspVo rspVo = new SubscribeLineRspVo();
            rspVo.subscribes = SubscribeLineVo.SubscribeLineFactory.fromSubscribeList(subscribes);
            SubscribeLineVo.SubscribeLineFactory.filterByIdSet(rspVo.subscribes);
            // Filtering comes before sorting, so the sort only orders rows that remain.
            Collections.sort(rspVo.subscribes, new SubscribeLineVo.SubscribeTimeComparator());

            rspVo.unsubscribes = SubscribeLineVo.SubscribeLineFactory.fromSubscribeList(unsubscribes);
            SubscribeLineVo.SubscribeLineFactory.filterByIdSet(rspVo.unsubscribes);
            Collections.sort(rspVo.unsubscribes, new SubscribeLineVo.SubscribeIdComparator());

            return rspVo;
        }
    }

    public static final Creator<SubscribeLineRspVo> CREATOR = new Creator<SubscribeLineRspVo>() {
        @Override
        public SubscribeLineRspVo createFromParcel(Parcel in) {
            return new SubscribeLineRspVo(in);
        }

        @Override
        public SubscribeLineRspVo[] newArray(int size) {
            return new SubscribeLineRspVo[size];
        }
    };
}
