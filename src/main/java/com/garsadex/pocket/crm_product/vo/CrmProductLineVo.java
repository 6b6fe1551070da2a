/*
 * Product line entry that wraps a CrmProduct with its sales figure and inherited unit and class
 * ids. Protobuf records are first converted by CrmProduct.fromProto and then follow the same
 * fromProduct path as stored products. Equality is by product server id.
 */
package com.garsadex.pocket.crm_product.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.crm_product.pojo.CrmProduct;
import com.garsadex.pocket.protobuf.product.PB_Product;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class CrmProductLineVo extends BaseUnitClassVo {

    /**
     * 产生的新销量
     */

    public double newSales;

    public CrmProduct product;

    public static List<CrmProductLineVo> fromProducts(List<CrmProduct> products) {
        List<CrmProductLineVo> voList = null;
        // Null or empty input returns null, not an empty list.
        if (!CollectionUtils.isNotEmpty(products)) {
            return voList;
        }

        voList = new ArrayList<>();

        for (CrmProduct p : products) {
            CrmProductLineVo vo = fromProduct(p);
            if (vo != null) {
                voList.add(vo);
            }
        }

        return voList;
    }

    public static List<CrmProductLineVo> fromPbList(List<PB_Product> pbList) {
        List<CrmProductLineVo> lineVos = null;
        // Null or empty input returns null; records that convert to null are dropped.
        if (!CollectionUtils.isNotEmpty(pbList)) {
            return lineVos;
        }

        lineVos = new ArrayList<>();


        for (PB_Product pb : pbList) {
            CrmProductLineVo lineVo = fromPb(pb);
            if (lineVo != null) {
                lineVos.add(lineVo);
            }
        }

        return lineVos;
    }

    public static CrmProductLineVo fromPb(PB_Product pb) {
        CrmProduct product = CrmProduct.fromProto(pb);
        return fromProduct(product);
    }

    public static CrmProductLineVo fromProduct(CrmProduct product) {
        if (product == null) {
            return null;
        }

        CrmProductLineVo vo = new CrmProductLineVo();
        vo.product = product;

        // A value of -1 in product.newSales leaves newSales at its default 0 instead of copying
        // it.
        if (product.newSales != -1) {
            vo.newSales = product.newSales;
        }

        // Unit and class ids are copied from the product, while the inherited unit and
        // productClass objects stay null.
        vo.unitId = product.unitId;
        vo.classId = product.classId;
        return vo;
    }

    public CrmProductLineVo() {
    }

    /**
     * Builds a placeholder with only the product server id set, enough for equals to match a full
     * entry with the same id.
     */
    public CrmProductLineVo(long productServerId) {
        this.product = new CrmProduct();
        this.product.serverId = productServerId;
    }

    @Override
    public boolean equals(Object o) {
        // Two entries are equal only when both have a product and their server ids match; other
        // types fall back to the inherited equals.
        if (o != null && o instanceof CrmProductLineVo) {
            return this.product != null && ((CrmProductLineVo) o).product != null
                    && this.product.serverId == ((CrmProductLineVo) o).product.serverId;
        }
        return super.equals(o);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields must be written first, because the Parcel constructor calls super(in) before
        // reading product and newSales.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.product, flags);
        dest.writeDouble(this.newSales);
    }

    protected CrmProductLineVo(Parcel in) {
        super(in);
        this.product = in.readParcelable(CrmProduct.class.getClassLoader());
        this.newSales = in.readDouble();
    }

    public static final Parcelable.Creator<CrmProductLineVo> CREATOR = new Parcelable.Creator<CrmProductLineVo>() {
        @Override
        public CrmProductLineVo createFromParcel(Parcel source) {
            return new CrmProductLineVo(source);
        }

        @Override
        public CrmProductLineVo[] newArray(int size) {
            return new CrmProductLineVo[size];
        }
    };
}
