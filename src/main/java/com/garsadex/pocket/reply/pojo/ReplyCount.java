/*
 * Stores one row of t_reply_count: the count of replies of one kind for the record subSid inside
 * one module. The row can also travel through an Android Parcel. After the BaseModel part,
 * writeToParcel and the Parcel constructor must handle the same fields in the same order. CREATOR
 * routes unparceling through that constructor.
 */
package com.garsadex.pocket.reply.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.pojo.Reply.ReplyKind;
import com.garsadex.pocket.reply.pojo.Reply.ReplyModule;

/**
 * Describe: 回复的统计记录
 * 统计记录哪些子模块中的哪个记录存在多少条回复的记录
 */
@DatabaseTable(tableName = "t_reply_count")
public class ReplyCount extends BaseModel {

    /**子模块的记录的serverId*/
    @DatabaseField(columnName = "sub_sid")
    public long subSid;

    /**子模块中的记录的回复的数量*/
    @DatabaseField(columnName = "count")
    public int count;

    /**子模块的标识*/
    @DatabaseField(columnName = "module",dataType = DataType.ENUM_INTEGER)
    public ReplyModule module;

    /**子模块的类型 回复或者点赞*/
    @DatabaseField(columnName = "type",dataType = DataType.ENUM_INTEGER)
    public ReplyKind type;

    /** 预留字段 */
    @DatabaseField(columnName = "reserved")
    public String reserved;

    public ReplyCount() {
    }

    /**
     * Sets the four counted fields; reserved stays null.
     */
    public ReplyCount(long subSid, int count, ReplyModule module, ReplyKind type) {
        this.subSid = subSid;
        this.count = count;
        this.module = module;
        this.type = type;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(subSid);
        dest.writeInt(count);
        // Enums travel by name rather than ordinal, so reordering the enums does not break
        // parcels; a null enum is written as a null string.
        dest.writeString(module != null ? module.name() : null);
        dest.writeString(type != null ? type.name() : null);
        dest.writeString(reserved);
    }

    public ReplyCount(Parcel source) {
        super(source);
        subSid = source.readLong();
        count = source.readInt();
        // The string is read before valueOf can fail, so an unknown name only leaves module null
        // and is logged, while the reads after it stay aligned; the type block below works the
        // same way.
        try {
            String moduleStr = source.readString();
            if (moduleStr != null) {
                module = ReplyModule.valueOf(moduleStr);
            }
        } catch (Exception e) {
            AppLogger.error("ReplyCount", Log.getStackTraceString(e));
        }

        try {
            String typeStr = source.readString();
            if (typeStr != null) {
                type = ReplyKind.valueOf(typeStr);
            }
        } catch (Exception e) {
            AppLogger.error("ReplyCount", Log.getStackTraceString(e));
        }
        reserved = source.readString();
    }

    /**
     * Android looks up this field by name to rebuild ReplyCount objects; each method delegates to
     * the Parcel constructor or allocates a plain array.
     */
    public static final Parcelable.Creator<ReplyCount> CREATOR = new Parcelable.Creator<ReplyCount>() {
        public ReplyCount readReplyCount(Parcel source) {
            return new ReplyCount(source);
        }

        public ReplyCount[] newReplyCountArray(int size) {
            return new ReplyCount[size];
        }

        @Override
        public ReplyCount createFromParcel(Parcel source) {
            return readReplyCount(source);
        }

        @Override
        public ReplyCount[] newArray(int size) {
            return newReplyCountArray(size);
        }
    };
}
