/*
 * Carries a product search hit, made of a CrmProductLineVo and an integer product type, on top of
 * BaseContactVo's fields. writeToParcel writes the parent fields, then the product, then the type,
 * and the Parcel constructor reached through CREATOR reads them back in the same order.
 */
package com.garsadex.pocket.search.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.roster.vo.BaseContactVo;

/**
 * 产品线vo
 * <p/>
 */
public class SearchProductLineVo extends BaseContactVo implements Parcelable {
    public CrmProductLineVo product;
    public int productType;

    public SearchProductLineVo() {
        super();
    }

    /**
     * A round trip changes the type: writing productType 3 reads back as 1, and only 16 comes back
     * unchanged.
     */
    protected SearchProductLineVo(Parcel in) {
        super(in);
        product = in.readParcelable(CrmProductLineVo.class.getClassLoader());
        productType = in.readInt();
        // any type other than 16 falls back to 1
        if (productType != 16) {
            productType = 1;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
         dest.writeParcelable(product, flags);
        dest.writeInt(productType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchProductLineVo> CREATOR = new Creator() {
        public SearchProductLineVo create(Parcel in) {
            return new SearchProductLineVo(in);
        }

        public SearchProductLineVo[] createArray(int size) {
            return new SearchProductLineVo[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };
}
