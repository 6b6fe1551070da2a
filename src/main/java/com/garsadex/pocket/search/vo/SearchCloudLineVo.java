/*
 * Parcelable holder for one cloud-drive search result. On top of the inherited contact fields it
 * carries the item's id, name, attachment, remark, drive line and update time.
 */
package com.garsadex.pocket.search.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.action.MimeTypes;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.roster.vo.BaseContactVo;

public class SearchCloudLineVo extends BaseContactVo implements Parcelable {

    public long cloudId;

    public String name;

    // 对应网盘类型
    public MimeTypes.FileType cloudType;

    // 附件vo
    public AnnexViewItemVo annexViewItem;

    // 备注
    public String remark;

    // 是否关注
    public boolean flagged;

    // 网盘vo
    public CloudLineVo cloudLine;

    public long updateTime;

    public SearchCloudLineVo() {

    }

    /**
     * Fields are read in exactly the order writeToParcel writes them, after the superclass's
     * block. Changing one side without the other shifts every later field.
     */
    protected SearchCloudLineVo(Parcel in) {
        super(in);
        cloudId = in.readLong();
        name = in.readString();
        annexViewItem = in.readParcelable(AnnexViewItemVo.class.getClassLoader());
        remark = in.readString();
        cloudLine = in.readParcelable(CloudLineVo.class.getClassLoader());
        updateTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(cloudId);
        dest.writeString(name);
        dest.writeParcelable(annexViewItem, flags);
        dest.writeString(remark);
        dest.writeParcelable(cloudLine, flags);
        dest.writeLong(updateTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchCloudLineVo> CREATOR = new Creator<SearchCloudLineVo>() {
        @Override
        public SearchCloudLineVo createFromParcel(Parcel in) {
            return new SearchCloudLineVo(in);
        }

        @Override
        public SearchCloudLineVo[] newArray(int size) {
            return new SearchCloudLineVo[size];
        }
    };

    /**
     * Only name and the attachment are printed, followed by the superclass's text.
     */
    @Override
    public String toString() {
        return "SearchCloudLineVo{" +
                "name='" + name + '\'' +
                ", annexViewItemVo=" + annexViewItem +
                "} " + super.toString();
    }
}
