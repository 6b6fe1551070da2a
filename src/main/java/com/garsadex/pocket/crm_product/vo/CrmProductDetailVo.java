/*
 * Product detail built from a product line, adding extended properties and attachments parsed from
 * the product's JSON fields. fromLine fills it for display, toPb turns it back into a protobuf
 * product from the line's product, class and unit, and findProduct picks a product from a protobuf
 * list by id. In a Parcel, the line, property list and attachment list are written and read in the
 * same order.
 */
package com.garsadex.pocket.crm_product.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.crm_product.pojo.CrmProduct;
import com.garsadex.pocket.crm_product.pojo.CrmProduct2;
import com.garsadex.pocket.protobuf.product.PB_Product;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品详情
 */
public class CrmProductDetailVo implements Parcelable {
    public CrmProductLineVo line;

    public List<CrmProduct2> props;

    public List<ImJsonParser.ImPictureOrFile> atts;

    public static CrmProductDetailVo fromLine(CrmProductLineVo line) {
        if (line == null) {
            return null;
        }

        CrmProductDetailVo vo = new CrmProductDetailVo();
        vo.line = line;
        // line.product must be non-null, since its JSON fields are read directly.
        vo.props = GsonUtils.parseJsonArray(line.product.jsonProps, CrmProduct2[].class);

        List<Attachment> attachments = GsonUtils.parseJsonArray(line.product.jsonAtts, Attachment[].class);
        vo.atts = AttachmentConverter.parseAttachmentList(attachments, new Gson());

        return vo;
    }


    /**
     * Returns the first product whose pdid equals productId, but only when it has both a name and
     * a price. If that first match lacks either, null is returned without checking later entries.
     * Example: entries with pdid 5 and no price, then pdid 5 complete, give null for id 5.
     */
    public static PB_Product findProduct(List<PB_Product> products, long productId) {
        if (CollectionUtils.isNotEmpty(products)) {
            for (PB_Product product : products) {
                if (product != null && product.pdid != null && product.pdid.equals(productId)) {
                    if (product.pdname != null && product.price != null) {
                        return product;
                    }
                    return null;
                }
            }
        }

        return null;
    }

    public static PB_Product toPb(CrmProductDetailVo productDetailVo) {
        // Returns null when the detail, its line, or the line's product is absent.
        if (productDetailVo == null || productDetailVo.line == null || productDetailVo.line.product == null) {
            return null;
        }

        CrmProduct crmProduct = productDetailVo.line.product;


        PB_Product pb = new PB_Product();
        pb.pdname = crmProduct.pdName;
        pb.price = crmProduct.price;
        pb.status = crmProduct.status;
        pb.desc = crmProduct.desc;

        // class_id and unit_id are set only when the line has a class or unit object; otherwise
        // they stay unset on the protobuf.
        if (productDetailVo.line.productClass != null) {
            pb.class_id = productDetailVo.line.productClass.id;
        }

        if (productDetailVo.line.unit != null) {
            pb.unit_id = productDetailVo.line.unit.id;
        }

        pb.props = CrmProduct2.toPbList(productDetailVo.props);
        pb.atts = AttachmentConverter.toPbAttachmentList(productDetailVo.atts);
        return pb;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.line, flags);
        // props uses generic list writing and atts typed list writing; the constructor reads them
        // back with the matching calls in the same order.
        dest.writeList(this.props);
        dest.writeTypedList(this.atts);
    }

    public CrmProductDetailVo() {
    }

    protected CrmProductDetailVo(Parcel in) {
        this.line = in.readParcelable(CrmProductLineVo.class.getClassLoader());
        this.props = new ArrayList<>();
        in.readList(this.props, CrmProduct2.class.getClassLoader());
        this.atts = in.createTypedArrayList(ImJsonParser.ImPictureOrFile.CREATOR);
    }

    public static final Parcelable.Creator<CrmProductDetailVo> CREATOR = new Parcelable.Creator<CrmProductDetailVo>() {
        @Override
        public CrmProductDetailVo createFromParcel(Parcel source) {
            return new CrmProductDetailVo(source);
        }

        @Override
        public CrmProductDetailVo[] newArray(int size) {
            return new CrmProductDetailVo[size];
        }
    };
}
