/*
 * Carries customer-list query settings between Android components as a Parcelable and turns them,
 * together with paging state, into a PB_CustmModuleGetListReq. Only permitType, sortType,
 * position, filterType and listType cross the Parcel, so an unparceled copy has pageSize back at
 * 20 and condition null. toRequest uses the last shown item as the paging cursor and lists the ids
 * and versions of the items held locally.
 */
package com.garsadex.pocket.customer.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.protobuf.PB_CustmModuleGetListReq;
import com.garsadex.pocket.protobuf.PB_MapPostion;

import java.util.ArrayList;
import java.util.List;

public class CustmListReqParam implements Parcelable {
    // permit_type
    public int permitType;
    // sort_type
    public int sortType;
    // current_pos
    public Postion position;
    // 最大页面大小, 没有给数量大小，则默认=20
    public int pageSize = 20;
    // 本地查询的范围：0 跟进的，1 抄送给我的，其他 两者都有（见 CustomerDaoImpl.queryPage）
    public int filterType;
    // 列表种类，2 为“选择全部”样式（见 CustmBaseChooseActivity）
    public int listType;
    // 查询条件（如搜索关键字）；本地数据库无法按条件查询，有条件时只从网络取（见 CustomerLineService），不随 Parcel 传递
    public String condition;

    public CustmListReqParam() {
    }

    /**
     * Reads must follow the exact order of writeToParcel; adding a field means changing both
     * methods together.
     */
    protected CustmListReqParam(Parcel in) {
        permitType = in.readInt();
        sortType = in.readInt();
        // position may be null; writeParcelable records that, and this read then returns null.
        position = in.readParcelable(Postion.class.getClassLoader());
        filterType = in.readInt();
        listType = in.readInt();
    }

    public static final Creator<CustmListReqParam> CREATOR = new Creator<CustmListReqParam>() {

        @Override
        public CustmListReqParam createFromParcel(Parcel source) {
            return new CustmListReqParam(source);
        }

        @Override
        public CustmListReqParam[] newArray(int size) {
            return new CustmListReqParam[size];
        }
    };

    /**
     * A null param gives a null request; pageSize, filterType, listType and condition are not
     * copied into the request.
     */
    public static PB_CustmModuleGetListReq toRequest(
        CustmListReqParam param,
        CustomerLineVo lastItem,
        List<CustomerLineVo> localItems) {
        if (param == null) {
            return null;
        }
        PB_CustmModuleGetListReq req = new PB_CustmModuleGetListReq();
        req.permit_type = param.permitType;
        req.sort_type = param.sortType;
        if (param.position != null) {
            req.current_pos = param.position.toMapPostion();
        }
        // Without lastItem neither last_custmid nor sort_key is set; with it, the request carries
        // the last server id plus a sort key chosen by sortType.
        if (lastItem != null) {
            req.last_custmid = lastItem.serverId;
            // 按排序类型选择分页用的排序键
            if (param.sortType == 4) {
                // sortType 4 pages by sortTime, 5 by distance truncated to long (12.9 becomes 12),
                // and any other value by createdTime.
                req.sort_key = lastItem.sortTime;
            } else if (param.sortType == 5) {
                req.sort_key = (long) lastItem.distance;
            } else {
                req.sort_key = lastItem.createdTime;
            }
        }
        // A null localItems leaves locals unset, while an empty list sends an empty locals list;
        // null items are skipped.
        if (localItems != null) {
            req.locals = new ArrayList<>();
            for (CustomerLineVo item : localItems) {
                if (item == null) {
                    continue;
                }
                PB_CustmModuleGetListReq.PB_Local pbLocal = new PB_CustmModuleGetListReq.PB_Local();
                pbLocal.cid = item.serverId;
                // Each local entry pairs the server id with the cached version cast to long.
                pbLocal.ver = (long) item.version;
                req.locals.add(pbLocal);
            }
        }
        return req;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(permitType);
        dest.writeInt(sortType);
        dest.writeParcelable(position, flags);
        dest.writeInt(filterType);
        dest.writeInt(listType);
    }

    /**
     * Parcelable map position; its fields are written and read in the order address, longitude,
     * latitude.
     */
    public static class Postion implements Parcelable {
        public String address;
        public double longitude;
        public double latitude;

        public Postion() {
        }

        protected Postion(Parcel in) {
            address = in.readString();
            longitude = in.readDouble();
            latitude = in.readDouble();
        }

        public static final Creator<Postion> CREATOR = new Creator<Postion>() {

            @Override
            public Postion createFromParcel(Parcel source) {
                return new Postion(source);
            }

            @Override
            public Postion[] newArray(int size) {
                return new Postion[size];
            }
        };

        // 转换为protoubuf类型
        private PB_MapPostion toMapPostion() {
            // Private, yet toRequest can call it because an outer class may use its nested class's
            // private members; latitude goes to lat and longitude to lon.
            PB_MapPostion pbpos = new PB_MapPostion();
            pbpos.lat = latitude;
            pbpos.lon = longitude;
            pbpos.mapaddr = address;
            return pbpos;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(address);
            dest.writeDouble(longitude);
            dest.writeDouble(latitude);
        }
    }
}
