/*
 * Holds a unit id and class id with optional unit and class objects, and serves as a base for
 * product view objects. Subclasses write these four fields first in their own parcel data and read
 * them back through the protected Parcel constructor.
 */
package com.garsadex.pocket.crm_product.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.crm_product.pojo.CrmProductClass;
import com.garsadex.pocket.crm_product.pojo.CrmProductUnit;

public class BaseUnitClassVo implements Parcelable {

    public long unitId;

    public long classId;

    public CrmProductUnit unit;

    public CrmProductClass productClass;
    public BaseUnitClassVo(){}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the protected constructor's reads: unitId, classId, unit,
        // productClass.
        dest.writeLong(this.unitId);
        dest.writeLong(this.classId);
        dest.writeParcelable(this.unit, flags);
        dest.writeParcelable(this.productClass, flags);
    }

    protected BaseUnitClassVo(Parcel in) {
        this.unitId = in.readLong();
        this.classId = in.readLong();
        this.unit = in.readParcelable(CrmProductUnit.class.getClassLoader());
        this.productClass = in.readParcelable(CrmProductClass.class.getClassLoader());
    }
}
