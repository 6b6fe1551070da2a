/*
 * Holds what a contract detail screen shows and passes it between components as a Parcelable.
 * fromPb builds it from a server PB_Contract. It takes the custom field values from the converted
 * CrmContract and parses the attachments into pictures; the caller supplies the order row.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.garsadex.pocket.crm_contract.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.crm_contract.pojo.CrmContractProperty;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.protobuf.order.PB_Contract;

import java.util.ArrayList;
import java.util.List;

/**
 * Detail of one contract: the contract, its custom field values, its pictures and its order.
 */
public class CrmContractDetailVo implements Parcelable {

    public CrmContract contract;

    public List<CrmContractProperty> properties;

    public List<ImJsonParser.ImPictureOrFile> pictures;

    public CrmOrderLineVo orderLine;

    public CrmContractDetailVo() {
    }

    public static CrmContractDetailVo fromPb(PB_Contract pb, CrmOrderLineVo orderLine) {
        if (pb == null) {
            // A null message gives a null detail instead of an empty one.
            return null;
        }
        CrmContractDetailVo vo = new CrmContractDetailVo();
        vo.contract = CrmContract.fromPb(pb);
        // properties refers to the very list held by contract.properties, so changes through
        // either field are seen by the other.
        vo.properties = vo.contract.properties;
        // Pictures come from the message's attachment field, not from the converted contract.
        vo.pictures = AttachmentConverter.parsePbAttachmentList(pb.picture);
        vo.orderLine = orderLine;
        return vo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Read back in the same order by the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(contract, flags);
        // writeList writes each element with its type; the reader needs CrmContractProperty's
        // class loader to rebuild them.
        dest.writeList(properties);
        dest.writeTypedList(pictures);
        dest.writeParcelable(orderLine, flags);
    }

    protected CrmContractDetailVo(Parcel in) {
        contract = in.readParcelable(CrmContract.class.getClassLoader());
        // readList adds into an existing list, so a fresh one is made first; a null list written
        // here is read back as an empty list.
        properties = new ArrayList<CrmContractProperty>();
        in.readList(properties, CrmContractProperty.class.getClassLoader());
        // createTypedArrayList returns null when a null list was written, unlike properties above.
        pictures = in.createTypedArrayList(ImJsonParser.ImPictureOrFile.CREATOR);
        orderLine = in.readParcelable(CrmOrderLineVo.class.getClassLoader());
    }

    public static final Parcelable.Creator<CrmContractDetailVo> CREATOR = new Parcelable.Creator<CrmContractDetailVo>() {
        @Override
        public CrmContractDetailVo createFromParcel(Parcel source) {
            return new CrmContractDetailVo(source);
        }

        @Override
        public CrmContractDetailVo[] newArray(int size) {
            return new CrmContractDetailVo[size];
        }
    };
}
