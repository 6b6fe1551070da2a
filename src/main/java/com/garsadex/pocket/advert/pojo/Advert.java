/*
 * Advert record that ORMLite stores in table t_advert and that Android can pass between components
 * as a Parcelable. writeToParcel writes the parent BaseModel fields first and then this class's
 * fields, and the Parcel constructor reads them back in that same order. CREATOR is how the
 * platform rebuilds instances from a Parcel. The attachments list is carried in the parcel, while
 * the jsonAttrs column is stored only in the database.
 */
package com.garsadex.pocket.advert.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.annotation.EntityField;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.BaseModel;

import java.util.List;

/**
 * 广告
 */
@DatabaseTable(tableName = "t_advert")
public class Advert extends BaseModel implements Parcelable {

    /**
     * 商品ID
     */
    @DatabaseField(columnName = "product_id")
    public long productID;

    /**
     * 商品名
     */
    @DatabaseField(columnName = "product_name")
    public String productName;

    /**
     * 最后修改时间
     */
    @DatabaseField(columnName = "last_time")
    public long lastTime;

    /**
     * 网页链接
     */
    @DatabaseField(columnName = "url")
    public String url;

    /**
     * 应用id
     */
    @DatabaseField(columnName = "appid")
    public long appID;

    /**
     * 广告附件
     */
    @EntityField(type = 2)
    public List<Attachment> attachments;

    /**
     * Text column kept alongside attachments; writeToParcel does not write it, so an Advert
     * rebuilt from a Parcel has this field null.
     */
    @DatabaseField(columnName = "json_attachment")
    public String jsonAttrs;

    /**
     * 是否被关闭
     */
    @DatabaseField(columnName = "is_closed")
    public int is_closed = 0;

    /**
     * A no-argument constructor is what ORMLite uses to create rows it reads from the table.
     */
    public Advert() {
        
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass fields must come first because the Parcel constructor calls super(in)
        // before it reads anything else.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.productID);
        dest.writeString(this.productName);
        dest.writeLong(this.lastTime);
        dest.writeString(this.url);
        dest.writeLong(this.appID);
        dest.writeTypedList(this.attachments);
        dest.writeInt(this.is_closed);
    }

    /**
     * Reads the values in exactly the order writeToParcel wrote them; any change to one method's
     * order must be made in the other too.
     */
    protected Advert(Parcel in) {
        super(in);
        this.productID = in.readLong();
        this.productName = in.readString();
        this.lastTime = in.readLong();
        this.url = in.readString();
        this.appID = in.readLong();
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        this.attachments = in.createTypedArrayList(Attachment.CREATOR);
        this.is_closed = in.readInt();
    }

    public static final Parcelable.Creator<Advert> CREATOR = new Parcelable.Creator<Advert>() {
        public Advert createFromParcel(Parcel source) {
            return new Advert(source);
        }

        public Advert[] newArray(int size) {
            return new Advert[size];
        }
    };
}
