/*
 * Holds the home page's list of web items, passes it between Android components as a Parcelable,
 * and converts it to the PB_DcHomePage protocol object. Only items is written to and read from the
 * parcel, each element through WebItemVo's own parcel code, so index is back at -1 on an
 * unparceled copy.
 */
package com.garsadex.pocket.mine.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.protobuf.PB_DcHomePage;
import com.garsadex.pocket.protobuf.PB_DcHomePageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页内容
 */
public class HomepageVo implements Parcelable {

    /**
     * 首页内容
     */
    public List<WebItemVo> items;

    public int index = -1;

    public HomepageVo() {
    }

    protected HomepageVo(Parcel in) {
        // Must read the same single typed list that writeToParcel writes.
        items = in.createTypedArrayList(WebItemVo.CREATOR);
    }

    public static final Creator<HomepageVo> CREATOR = new Creator<HomepageVo>() {
        @Override
        public HomepageVo createFromParcel(Parcel in) {
            return new HomepageVo(in);
        }

        @Override
        public HomepageVo[] newArray(int size) {
            return new HomepageVo[size];
        }
    };

    public HomepageVo(List<WebItemVo> items) {
        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(items);
    }

    /**
     * 数据转换
     */
    public static class HomepageVoConverter {
        /**
         * Always returns a new PB object. hp_items is assigned only when the VO has at least one
         * item, and null results from the item converter, such as those for null list elements,
         * are skipped.
         */
        public static PB_DcHomePage toPb(HomepageVo vo) {
            PB_DcHomePage pb = new PB_DcHomePage();
            if (vo != null && vo.items != null && !vo.items.isEmpty()) {
                pb.hp_items = new ArrayList<PB_DcHomePageItem>();
                for (WebItemVo webItemVo : vo.items) {
                    PB_DcHomePageItem item = WebItemVo.WebItemConverter.toPb(webItemVo);
                    if(item != null){
                        pb.hp_items.add(item);
                    }
                }
            }
            return pb;
        }
    }
}
