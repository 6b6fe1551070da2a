/*
 * Holds one timer rule (id, type, limit, on flag) as a Gson-mapped, Parcelable object and converts
 * it to and from PB_CustmTimerRule. The list helpers wrap fromPb and toPb, drop null entries, and
 * return null rather than an empty list for null or empty input. The two enabled-only helpers skip
 * rules whose flag is off. CustmSea stores lists of these rules as JSON, so the SerializedName
 * keys define that stored format.
 */
package com.garsadex.pocket.custmsea.proto;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.protobuf.publicsea.PB_CustmTimerRule;

import java.util.ArrayList;
import java.util.List;

public class CSTimerRule implements Parcelable {

    @SerializedName("id")
    public int id;

    @SerializedName("type")
    public int type;

    @SerializedName("limit")
    public long limit;

    /**
     * The JSON key stays "on" even though the field is named enabled; changing a key stops
     * previously stored JSON from mapping back.
     */
    @SerializedName("on")
    public boolean enabled;

    /**
     * Example: null or an empty list gives null, and a list of one rule plus a null gives a
     * one-element list.
     */
    public static List<CSTimerRule> fromPbList(List<PB_CustmTimerRule> protoRules) {
        List<CSTimerRule> dtoRules = null;
        if (protoRules != null && protoRules.size() > 0) {
            dtoRules = new ArrayList<CSTimerRule>();
            for (PB_CustmTimerRule protoItem : protoRules) {
                CSTimerRule dtoItem = fromPb(protoItem);
                if (dtoItem != null) {
                    dtoRules.add(dtoItem);
                }
            }
        }
        return dtoRules;
    }

    public static List<PB_CustmTimerRule> toPbList(List<CSTimerRule> dtoRules) {
        List<PB_CustmTimerRule> protoRules = null;
        if (dtoRules != null && dtoRules.size() > 0) {
            protoRules = new ArrayList<PB_CustmTimerRule>();
            for (CSTimerRule dtoItem : dtoRules) {
                PB_CustmTimerRule protoItem = toPb(dtoItem);
                if (protoItem != null) {
                    protoRules.add(protoItem);
                }
            }
        }
        return protoRules;
    }

    /**
     * If every rule is disabled or null, the result is an empty list, not null; only null or empty
     * input gives null.
     */
    public static List<PB_CustmTimerRule> toPbEnabledList(List<CSTimerRule> dtoRules){
        List<PB_CustmTimerRule> protoRules = null;
        if (dtoRules != null && dtoRules.size() > 0) {
            protoRules = new ArrayList<PB_CustmTimerRule>();
            for (CSTimerRule dtoItem : dtoRules) {
                if (dtoItem == null || !dtoItem.enabled) {
                    continue;
                }
                PB_CustmTimerRule protoItem = toPb(dtoItem);
                if (protoItem != null) {
                    protoRules.add(protoItem);
                }
            }
        }
        return protoRules;
    }

    /**
     * The kept rules are the same instances as in the input list, not copies.
     */
    public static List<CSTimerRule> filterEnabled(List<CSTimerRule> dtoRules) {
        List<CSTimerRule> enabledRules = null;
        if (dtoRules != null && dtoRules.size() > 0) {
            enabledRules = new ArrayList<CSTimerRule>();
            for (CSTimerRule item : dtoRules) {
                if (item != null && item.enabled) {
                    enabledRules.add(item);
                }
            }
        }
        return enabledRules;
    }

    /**
     * Proto fields left unset (null) keep the Java defaults of 0 and false instead of throwing on
     * unboxing.
     */
    public static CSTimerRule fromPb(PB_CustmTimerRule protoItem) {
        CSTimerRule rule = null;
        if (protoItem == null) {
            return null;
        }
        rule = new CSTimerRule();
        if (protoItem.id != null) {
            rule.id = protoItem.id;
        }
        if (protoItem.type != null) {
            rule.type = protoItem.type;
        }
        if (protoItem.limit != null) {
            rule.limit = protoItem.limit;
        }
        if (protoItem.on != null) {
            rule.enabled = protoItem.on;
        }
        return rule;
    }

    /**
     * All four fields are always set, so a zero id or limit is sent as an explicit value rather
     * than left unset.
     */
    public static PB_CustmTimerRule toPb(CSTimerRule dto) {
        PB_CustmTimerRule protoItem = null;
        if (dto == null) {
            return null;
        }
        protoItem = new PB_CustmTimerRule();
        protoItem.id = dto.id;
        protoItem.type = dto.type;
        protoItem.limit = dto.limit;
        protoItem.on = dto.enabled;
        return protoItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly, or fields
        // are read into the wrong slots.
        dest.writeInt(this.id);
        dest.writeInt(this.type);
        dest.writeLong(this.limit);
        // The boolean travels as a byte; the reader treats any non-zero byte as true.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
    }

    public CSTimerRule() {
    }

    protected CSTimerRule(Parcel in) {
        this.id = in.readInt();
        this.type = in.readInt();
        this.limit = in.readLong();
        this.enabled = in.readByte() != 0;
    }

    public static final Creator<CSTimerRule> CREATOR = new Creator<CSTimerRule>() {
        @Override
        public CSTimerRule createFromParcel(Parcel source) {
            return new CSTimerRule(source);
        }

        @Override
        public CSTimerRule[] newArray(int size) {
            return new CSTimerRule[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CSTimerRule that = (CSTimerRule) o;

        if (id != that.id) return false;
        if (type != that.type) return false;
        if (limit != that.limit) return false;
        return enabled == that.enabled;

    }

    @Override
    public int hashCode() {
        // Mixes the same four fields that equals compares, so equal rules get equal hashes; the
        // long limit is folded by XOR-ing its high and low 32 bits.
        int result = id;
        result = 31 * result + type;
        result = 31 * result + (int) (limit ^ (limit >>> 32));
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }
}
