/*
 * Local, persisted copy of a customer public sea. It is an ORMLite table row whose scalar fields
 * mirror PB_CustmPublicSea, and whose gids, pids, managers, autorecyclings and reminders lists are
 * kept as JSON strings. fromPb fills every field, including BaseModel's creation time, creator and
 * version. toPb sends back only the id, name, type, acquire limit, time limit and version. Parcel
 * serialisation writes BaseModel's state first and then these fields. Equality and hashing depend
 * only on the server id.
 */
package com.garsadex.pocket.custmsea.proto;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmPublicSea;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "t_sustm_sea")
public class CustmSea extends BaseModel {
    /**
     * The column names form the stored table schema; renaming one means existing rows no longer
     * map to the field.
     */
    @DatabaseField(columnName = "server_id")
    public long sId;
    @DatabaseField(columnName = "name")
    public String name;
    @DatabaseField(columnName = "type")
    public int type;
    @DatabaseField(columnName = "max_aquire")
    public int maxAquire;
    @DatabaseField(columnName = "limit_time")
    public long limitTime;
    @DatabaseField(columnName = "alreay_get")
    public int alreayGet;

    @DatabaseField(columnName = "json_gids")
    public String jsonGids;
    @DatabaseField(columnName = "json_pids")
    public String jsonPids;
    @DatabaseField(columnName = "json_managers")
    public String jsonManagers;
    @DatabaseField(columnName = "json_autorecyclings")
    public String jsonAutorecyclings;
    @DatabaseField(columnName = "json_reminders")
    public String jsonReminders;

    /**
     * Returns null for null or empty input and omits null entries, in the same way as
     * CSTimerRule.fromPbList.
     */
    public static List<CustmSea> fromPbList(List<PB_CustmPublicSea> pbSeas) {
        List<CustmSea> seas = null;
        if (pbSeas != null && pbSeas.size() > 0) {
            seas = new ArrayList<CustmSea>();
            for (PB_CustmPublicSea protoItem : pbSeas) {
                CustmSea dtoItem = fromPb(protoItem);
                if (dtoItem != null) {
                    seas.add(dtoItem);
                }
            }
        }
        return seas;
    }

    /**
     * A null message gives null. Unset numeric fields stay 0, but name is copied directly and may
     * be null.
     */
    public static CustmSea fromPb(PB_CustmPublicSea pbSea) {
        CustmSea sea = null;
        if (pbSea == null) {
            return null;
        }
        sea = new CustmSea();
        if (pbSea.id != null) {
            sea.sId = pbSea.id;
        }
        sea.name = pbSea.name;
        if (pbSea.type != null) {
            sea.type = pbSea.type;
        }
        if (pbSea.max_aquire != null) {
            sea.maxAquire = pbSea.max_aquire;
        }
        if (pbSea.limit_time != null) {
            sea.limitTime = pbSea.limit_time;
        }
        if (pbSea.alreay_get != null) {
            sea.alreayGet = pbSea.alreay_get;
        }

        if (pbSea.gids != null) {
            sea.jsonGids = GsonUtils.toJson(pbSea.gids);
        }
        if (pbSea.pids != null) {
            sea.jsonPids = GsonUtils.toJson(pbSea.pids);
        }
        if (pbSea.managers != null) {
            sea.jsonManagers = GsonUtils.toJson(pbSea.managers);
        }
        if (pbSea.autorecyclings != null) {
            // Timer rules pass through CSTimerRule first, so the JSON uses its id/type/limit/on
            // keys; an empty proto list becomes null before serialisation.
            sea.jsonAutorecyclings = GsonUtils.toJson(CSTimerRule.fromPbList(pbSea.autorecyclings));
        }
        if (pbSea.reminders != null) {
            sea.jsonReminders = GsonUtils.toJson(CSTimerRule.fromPbList(pbSea.reminders));
        }

        if (pbSea.create_time != null) {
            sea.createdTime = pbSea.create_time;
        }
        if (pbSea.create_pid != null) {
            // The creator id is stored as its decimal text through toString.
            sea.createdBy = pbSea.create_pid.toString();
        }
        if (pbSea.version != null) {
            sea.version = pbSea.version;
        }
        return sea;
    }

    public static PB_CustmPublicSea toPb(CustmSea dto) {
        PB_CustmPublicSea pbSea = null;
        if (dto == null) {
            return null;
        }
        pbSea = new PB_CustmPublicSea();
        // A zero sId leaves the message id unset instead of sending 0; version is handled the same
        // way below.
        if (dto.sId != 0) {
            pbSea.id = dto.sId;
        }
        pbSea.name = dto.name;
        // type, max_aquire and limit_time are always sent, even when they are zero.
        pbSea.type = dto.type;
        pbSea.max_aquire = dto.maxAquire;
        pbSea.limit_time = dto.limitTime;

        if (dto.version != 0) {
            pbSea.version = dto.version;
        }

        return pbSea;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass writes its fields first, and the Parcel constructor reads them first with
        // super(in); the field order below must match the reads exactly.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.sId);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeInt(this.maxAquire);
        dest.writeLong(this.limitTime);
        dest.writeInt(this.alreayGet);

        // These JSON strings may be null, and Parcel.writeString/readString carry null through
        // unchanged.
        dest.writeString(this.jsonGids);
        dest.writeString(this.jsonPids);
        dest.writeString(this.jsonManagers);
        dest.writeString(this.jsonAutorecyclings);
        dest.writeString(this.jsonReminders);
    }

    public CustmSea() {
    }

    protected CustmSea(Parcel in) {
        super(in);
        this.sId = in.readLong();
        this.name = in.readString();
        this.type = in.readInt();
        this.maxAquire = in.readInt();
        this.limitTime = in.readLong();
        this.alreayGet = in.readInt();

        this.jsonGids = in.readString();
        this.jsonPids = in.readString();
        this.jsonManagers = in.readString();
        this.jsonAutorecyclings = in.readString();
        this.jsonReminders = in.readString();
    }

    public static final Parcelable.Creator<CustmSea> CREATOR = new Parcelable.Creator<CustmSea>() {
        @Override
        public CustmSea createFromParcel(Parcel source) {
            return new CustmSea(source);
        }

        @Override
        public CustmSea[] newArray(int size) {
            return new CustmSea[size];
        }
    };

    /**
     * Only sId is compared, so two seas with the same server id are equal even if every other
     * field differs, and all seas with sId 0 are equal to each other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CustmSea custmSea = (CustmSea) o;

        return sId == custmSea.sId;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit sId into an int by XOR-ing its halves, which stays consistent with
        // equals.
        return (int) (sId ^ (sId >>> 32));
    }
}
