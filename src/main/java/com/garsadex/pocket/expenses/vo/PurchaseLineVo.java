/*
 * Holds one expense item row built from a Purchase, and can convert rows back to Purchase objects,
 * order them and parcel them. The natural order puts items not yet sent successfully before sent
 * ones. Unsent items are ordered by local id, largest first; sent items are ordered by purchase
 * time and then by server id, both descending. Equality matches on a shared non-zero local id or a
 * shared non-zero server id.
 */
package com.garsadex.pocket.expenses.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.expenses.pojo.Purchase;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 报销费用单项费用
 */
public class PurchaseLineVo implements Parcelable, Comparable<PurchaseLineVo> {
    public long createdTime;
    public long purchaseTime;
    public int localId;
    public long serverId;

    public PurchaseTypeVo purchaseType;

    public String info;
    public double sum;
    /**
     * Defaults to SUCCESS, so rows made with the no-argument constructor sort with the sent items.
     */
    public SendStatus sendStatus = SendStatus.SUCCESS;


    public PurchaseLineVo() {
    }

    @Override
    public String toString() {
        return "PurchaseLineVo{" +
                "createdTime=" + createdTime +
                ", purchaseTime=" + purchaseTime +
                ", localId=" + localId +
                ", serverId=" + serverId +
                ", purchaseType=" + purchaseType +
                ", info='" + info + '\'' +
                ", sum=" + sum +
                ", sendStatus=" + sendStatus +
                '}';
    }

    /**
     * Returns -1 when this row goes first. Example: an unsent row against a sent row compares
     * ranks 1 and 2 and returns -1.
     */
    public int compareWith(@NonNull PurchaseLineVo another) {
        int ret = 0;
        if (this == another) {
            ret = 0;
        } else {
            // Any status other than SUCCESS, including null, counts as unsent with rank 1.
            int myStatus = sendStatus == SendStatus.SUCCESS ? 2 : 1;
            int anotherStatus = another.sendStatus == SendStatus.SUCCESS ? 2 : 1;
            if (myStatus != anotherStatus) {
                ret = myStatus < anotherStatus ? -1 : 1;
            } else {
                if (myStatus == 1) {
                    // Among unsent rows the larger localId goes first: local id 9 against 4
                    // returns -1.
                    ret = localId > another.localId ? -1 : 1;
                } else {
                    // Sent rows return 0 only when both purchaseTime and serverId are equal.
                    if (purchaseTime != another.purchaseTime) {
                        ret = purchaseTime > another.purchaseTime ? -1 : 1;
                    } else if (serverId != another.serverId) {
                        ret = serverId > another.serverId ? -1 : 1;
                    } else {
                        ret = 0;
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public int compareTo(@NonNull PurchaseLineVo another) {
        return compareWith(another);
    }

    /**
     * The purchase must be non-null. A null purchaseType in the purchase becomes a null
     * purchaseType here.
     */
    public PurchaseLineVo(Purchase purchase) {
        this.localId = purchase.id;
        this.serverId = purchase.serverId;
        this.createdTime = purchase.createdTime;
        this.purchaseTime = purchase.purchaseDate;
        this.sum = purchase.amount;
        this.info = purchase.description;
        this.sendStatus = purchase.sendStatus;

        this.purchaseType = PurchaseTypeVo.PurchaseTypeFactory.fromPurchaseType(purchase.purchaseType);
    }

    public static class PurchaseLineFactory {

        public static PurchaseLineVo fromPurchase(Purchase purchase) {
            PurchaseLineVo ret;
            if (purchase == null) {
                ret = null;
            } else {
                ret = new PurchaseLineVo(purchase);
            }
            return ret;
        }

        /**
         * A null or empty input gives an empty list; a null element throws when the constructor
         * reads its fields.
         */
        @NonNull
        public static List<PurchaseLineVo> fromPurchases(List<Purchase> purchases) {
            List<PurchaseLineVo> ret;
            if (!CollectionUtils.isNotEmpty(purchases)) {
                ret = new ArrayList<PurchaseLineVo>();
            } else {
                ret = new ArrayList<PurchaseLineVo>();
                for (Purchase purchase : purchases) {
                    ret.add(new PurchaseLineVo(purchase));
                }
            }
            return ret;
        }

        @NonNull
        public static List<Purchase> toPurchases(List<PurchaseLineVo> vos) {
            List<Purchase> ret;
            if (vos == null) {
                ret = new ArrayList<Purchase>();
            } else {
                ret = new ArrayList<Purchase>();
                for (PurchaseLineVo vo : vos) {
                    Purchase purchase = new Purchase();
                    purchase.serverId = vo.serverId;
                    purchase.purchaseType = PurchaseTypeVo.PurchaseTypeFactory.toPurchaseType(vo.purchaseType);
                    purchase.amount = vo.sum;
                    purchase.description = vo.info;

                    ret.add(purchase);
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
        dest.writeInt(localId);
        dest.writeLong(serverId);
        dest.writeLong(createdTime);
        dest.writeLong(purchaseTime);

        dest.writeParcelable(purchaseType, flags);

        dest.writeString(info);
        dest.writeDouble(sum);
        // sendStatus is stored by its ordinal and null is written as -1; reading relies on
        // SendStatus.parse to map the int back, so reordering the enum constants changes what
        // parcels decode to.
        dest.writeInt(sendStatus == null ? -1 : sendStatus.ordinal());
    }

    protected PurchaseLineVo(Parcel in) {
        localId = in.readInt();
        serverId = in.readLong();
        createdTime = in.readLong();
        purchaseTime = in.readLong();
        purchaseType = in.readParcelable(PurchaseTypeVo.class.getClassLoader());
        info = in.readString();
        sum = in.readDouble();
        sendStatus = SendStatus.parse(in.readInt());
    }

    public static final Creator<PurchaseLineVo> CREATOR = new Creator<PurchaseLineVo>() {
        @Override
        public PurchaseLineVo createFromParcel(Parcel source) {
            return new PurchaseLineVo(source);
        }

        @Override
        public PurchaseLineVo[] newArray(int size) {
            return new PurchaseLineVo[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof PurchaseLineVo) {
            // Local ids match and are non-zero, or server ids match and are non-zero. Example:
            // both local ids 0 and both server ids 7 gives true, while two rows with all ids 0 are
            // unequal.
            ret = (localId == ((PurchaseLineVo) o).localId && localId != 0) || (serverId == ((PurchaseLineVo) o).serverId && serverId != 0);
        } else {
            ret = super.equals(o);
        }
        return ret;
    }


}
