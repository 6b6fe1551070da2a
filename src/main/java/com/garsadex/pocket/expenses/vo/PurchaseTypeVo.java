/*
 * Holds one purchase type for display: server id, value text, color and picture. It converts from
 * PurchaseType and back, mapping a server id of 0 to null on the way back. It parcels its fields
 * in a fixed order and clones deeply so that a copy never shares its picture. equals compares
 * color, value and the picture's string form, not serverId.
 */
package com.garsadex.pocket.expenses.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.expenses.pojo.PurchaseType;

import java.util.ArrayList;
import java.util.List;

/**
 * 报销费用类型
 */
public class PurchaseTypeVo implements Parcelable, Cloneable {
    public long serverId;
    public String value;
    public String color;
    public ImJsonParser.ImPictureOrFile picture;

    /**
     * Delegates to cloneDeep, which catches CloneNotSupportedException itself, so this override
     * never actually throws it.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return cloneDeep();
    }

    @Override
    public String toString() {
        return "PurchaseTypeVo{" +
                "color=" + color +
                ", serverId=" + serverId +
                ", picture=" + picture +
                '}';
    }

    /**
     * True only when color and value are non-null and equal and both pictures are non-null with
     * equal toString output; serverId is ignored, so two types with different ids but the same
     * color, value and picture are equal.
     */
    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o == null) {
        } else {
            PurchaseTypeVo oCake = (PurchaseTypeVo) o;
            if (color != null && color.equals(oCake.color)

                    && value != null && value.equals(oCake.value)

                    && picture != null && oCake.picture != null
                    && picture.toString().equals(oCake.picture.toString())) {
                ret = true;
            }
        }
        return ret;
    }

    public PurchaseTypeVo() {
    }

    public PurchaseTypeVo(PurchaseType purchaseType) {
        // A null boxed serverId leaves 0, which toPurchaseType maps back to null.
        if (purchaseType.serverId != null) {
            this.serverId = purchaseType.serverId;
        }
        this.value = purchaseType.value;
        this.color = purchaseType.color;
        this.picture = VoHelper.parsePicture(purchaseType.picture);
    }

    public static class PurchaseTypeFactory {
        public static PurchaseTypeVo fromPurchaseType(PurchaseType purchaseType) {
            PurchaseTypeVo puVo = new PurchaseTypeVo();
            PurchaseTypeVo ret;
            if (purchaseType == null) {
                ret = null;
            } else {
                ret = new PurchaseTypeVo(purchaseType);
            }
            return ret;
        }

        public static PurchaseType toPurchaseType(PurchaseTypeVo vo) {
            PurchaseType ret = null;
            if (vo != null) {
                PurchaseType purchaseType = new PurchaseType();
                // A server id of 0 means there is none and becomes null, the reverse of the
                // constructor's null-to-0 step.
                purchaseType.serverId = vo.serverId == 0 ? null : vo.serverId;
                purchaseType.color = vo.color;
                purchaseType.value = vo.value;
                purchaseType.picture = VoHelper.toAttachment(vo.picture);
                ret = purchaseType;
            }
            return ret;
        }

        /**
         * A null list gives an empty list; a null element throws.
         */
        public static List<PurchaseType> toPurchaseTypes(List<PurchaseTypeVo> vos) {
            List<PurchaseType> ret;
            if (vos == null) {
                ret = new ArrayList<PurchaseType>();
            } else {
                ret = new ArrayList<PurchaseType>();
                int i = 0;
                for (PurchaseTypeVo vo : vos) {
                    PurchaseType purchaseType = new PurchaseType();
                    purchaseType.serverId = vo.serverId == 0 ? null : vo.serverId;
                    purchaseType.color = vo.color;
                    purchaseType.value = vo.value;
                    purchaseType.picture = VoHelper.toAttachment(vo.picture);
                    // sortId takes the zero-based list position, so the order of vos becomes the
                    // stored sort order.
                    purchaseType.sortId = i;
                    ret.add(purchaseType);
                    i++;
                }
            }
            return ret;
        }
    }

    /*************************************************************
     * Parcelable
     *************************************************************/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor below.
        dest.writeLong(serverId);
        dest.writeString(value);
        dest.writeString(color);
        dest.writeParcelable(picture, flags);
    }

    protected PurchaseTypeVo(Parcel in) {
        serverId = in.readLong();
        value = in.readString();
        color = in.readString();
        picture = in.readParcelable(ImJsonParser.ImPictureOrFile.class.getClassLoader());
    }

    public static final Creator<PurchaseTypeVo> CREATOR = new Creator<PurchaseTypeVo>() {
        @Override
        public PurchaseTypeVo createFromParcel(Parcel source) {
            return new PurchaseTypeVo(source);
        }

        @Override
        public PurchaseTypeVo[] newArray(int size) {
            return new PurchaseTypeVo[size];
        }
    };

    /**
     * 深度克隆
     */
    public PurchaseTypeVo cloneDeep() {
        PurchaseTypeVo ret = null;
        try {
            ret = (PurchaseTypeVo) super.clone();
            if (ret instanceof PurchaseTypeVo && ret != null) {
                ret.picture = ret.picture == null ? null : ret.picture.cloneSelf();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
