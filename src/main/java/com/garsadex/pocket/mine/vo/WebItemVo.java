/*
 * Represents one home page content item with its position, sort order, title, text and images, and
 * moves it between a Parcel, JSON field names and the PB_DcHomePageItem protocol message. Sorting
 * uses orderId, while equality looks only at title, content and images. WebItemConverter maps
 * lists and single items in both directions. position is not part of the protocol mapping: it
 * stays 0 after fromPb, is dropped by toPb, and can be set through setPosition.
 */
package com.garsadex.pocket.mine.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.protobuf.PB_DcHomePageItem;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页内容项
 */
public class WebItemVo implements Parcelable, Comparable {

    /**
     * 在web中的位置
     */
    @SerializedName("position")
    public int position;


    /**
     * item 的排序值
     */
    @SerializedName("orderId")
    public long orderId;

    /**
     * ltem 的标题
     */
    @SerializedName("title")
    public String title;

    /**
     * item 的内容
     */
    @SerializedName("content")
    public String content;

    /**
     * item 的图片列表
     */
    @SerializedName("imageList")
    public List<ImJsonParser.ImPictureOrFile> imageList;

    public WebItemVo() {
    }

    protected WebItemVo(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; reordering either side
        // breaks unparceling.
        position = in.readInt();
        orderId = in.readLong();
        title = in.readString();
        content = in.readString();
        imageList = in.createTypedArrayList(ImJsonParser.ImPictureOrFile.CREATOR);
    }

    public static final Creator<WebItemVo> CREATOR = new Creator<WebItemVo>() {
        @Override
        public WebItemVo createFromParcel(Parcel in) {
            return new WebItemVo(in);
        }

        @Override
        public WebItemVo[] newArray(int size) {
            return new WebItemVo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeLong(orderId);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeTypedList(imageList);
    }

    /**
     * Returns this so the call can be chained, for example after fromPb.
     */
    public WebItemVo setPosition(int position) {
        this.position = position;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        // An object that is not a WebItemVo falls back to Object's identity check, so the result
        // is false.
        if (o == null || !(o instanceof WebItemVo)) {
            result = super.equals(o);
        } else {
            // position and orderId are ignored, so two items that differ only in ordering are
            // equal.
            WebItemVo anotherVo = (WebItemVo) o;
            result = !StringUtils.isDifferent(title, anotherVo.title) && !StringUtils.isDifferent(content, anotherVo.content) && !CollectionUtils.isDifferent(imageList, anotherVo.imageList);
        }
        return result;
    }

    @Override
    public int compareTo(Object another) {
        // The argument must be a WebItemVo, or the cast throws ClassCastException. Explicit
        // comparisons avoid the overflow that subtracting two longs into an int could cause;
        // orderId 3 against 5 gives -1, so items sort in ascending order.
        long anotherOrderId = ((WebItemVo) another).orderId;
        if (orderId < anotherOrderId) {
            return -1;
        } else if (orderId == anotherOrderId) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * 数据转换
     */
    public static class WebItemConverter {

        /**
         * 协议转换为VO 列表
         */
        public static List<WebItemVo> toVoList(List<PB_DcHomePageItem> items) {
            // Always returns a list, empty for null or empty input, and drops null elements.
            List<WebItemVo> voList = new ArrayList<WebItemVo>();
            if (items != null && !items.isEmpty()) {
                for (PB_DcHomePageItem item : items) {
                    WebItemVo vo = fromPb(item);
                    if (vo != null) {
                        voList.add(vo);
                    }
                }
            }
            return voList;
        }

        /**
         * 协议转成VO
         */
        public static WebItemVo fromPb(PB_DcHomePageItem item) {
            if (item == null) {
                return null;
            }
            WebItemVo webItemVo = new WebItemVo();
            // A null order_id leaves orderId at 0.
            if (item.order_id != null) {
                webItemVo.orderId = item.order_id;
            }
            webItemVo.title = item.title;
            webItemVo.content = item.content;
            webItemVo.imageList = AttachmentConverter.parsePbAttachmentList(item.atts);

            return webItemVo;
        }

        /**
         * VO转协议
         */
        public static PB_DcHomePageItem toPb(WebItemVo vo) {
            if (vo == null) {
                return null;
            }
            PB_DcHomePageItem item = new PB_DcHomePageItem();
            // orderId is always written, boxed, even when it is 0; position is not carried over.
            item.order_id = vo.orderId;
            item.title = vo.title;
            item.content = vo.content;
            item.atts = AttachmentConverter.toPbAttachmentList(vo.imageList);
            return item;
        }
    }
}
