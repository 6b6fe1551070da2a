/*
 * Maps one row of t_crm_configure, a type and a text content, through ORMLite and carries it
 * across Parcels. Fields are read and written in the same order: BaseModel's fields, then type,
 * then content. Changing one side without the other misreads every following value.
 */
package com.garsadex.pocket.common.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;

/**
 * crm 配置
 */
@DatabaseTable(tableName = "t_crm_configure")
public class CrmConfigure extends BaseModel implements Parcelable {

    @DatabaseField(columnName = "type")
    public int type;

    @DatabaseField(columnName = "content")
    public String content;

    public static final Creator<CrmConfigure> CREATOR = new Creator<CrmConfigure>() {

        @Override
        public CrmConfigure createFromParcel(Parcel source) {
            return new CrmConfigure(source);
        }

        @Override
        public CrmConfigure[] newArray(int size) {
            return new CrmConfigure[size];
        }
    };

    /**
     * ORMLite needs a no-argument constructor to build objects when reading rows.
     */
    public CrmConfigure() {

    }

    private CrmConfigure(Parcel source) {
        super(source);
        type = source.readInt();
        content = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(type);
        dest.writeString(content);
    }

}
