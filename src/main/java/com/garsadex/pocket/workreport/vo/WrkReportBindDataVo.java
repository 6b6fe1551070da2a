/*
 * Holds the per-report counts of new customers, visits, talks, sales opportunities, follow-ups,
 * orders and newBpCount recorded at submit time, parcelable in one fixed field order.
 * hasAnyNewData checks these counts against a WrkGetReportBindDataParamContoller selection to
 * decide whether any selected count is positive.
 */
package com.garsadex.pocket.workreport.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workreport.service.model.WrkGetReportBindDataParamContoller;

import java.util.ArrayList;
import java.util.List;

/**
 * 提交报告时需要绑定的数据的VO
 */
public class WrkReportBindDataVo implements Parcelable {

    public long serverId;//提交或编辑是到的服务器id
    public long newCustomerCount;//提交报告时新建客户数量
    public long newCusvisCount;//提交报告时拜访客户数量
    public long newCustalkCount;//提交报告时新建客户沟通数量
    public long newSaleOppCount;//提交报告时新建商机数量
    public long newSalefollowCount;//提交报告时商机跟进数量
    public long newOrderCount;// 提交或编辑时的订单数量
    public long newBpCount;// 提交或编辑时的触点数量


    /**
     * Leaves every count at zero, so hasAnyNewData returns false until fields are set.
     */
    public WrkReportBindDataVo() {
    }

    /**
     * Reads the eight longs in the same order writeToParcel writes them; both sides must change
     * together.
     */
    protected WrkReportBindDataVo(Parcel in) {
        serverId = in.readLong();
        newCustomerCount = in.readLong();
        newCusvisCount = in.readLong();
        newCustalkCount = in.readLong();
        newSaleOppCount = in.readLong();
        newSalefollowCount = in.readLong();
        newOrderCount = in.readLong();
        newBpCount = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(serverId);
        dest.writeLong(newCustomerCount);
        dest.writeLong(newCusvisCount);
        dest.writeLong(newCustalkCount);
        dest.writeLong(newSaleOppCount);
        dest.writeLong(newSalefollowCount);
        dest.writeLong(newOrderCount);
        dest.writeLong(newBpCount);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Lets Android rebuild instances through the protected Parcel constructor.
     */
    public static final Creator<WrkReportBindDataVo> CREATOR = new Creator<WrkReportBindDataVo>() {
        @Override
        public WrkReportBindDataVo createFromParcel(Parcel in) {
            return new WrkReportBindDataVo(in);
        }

        @Override
        public WrkReportBindDataVo[] newArray(int size) {
            return new WrkReportBindDataVo[size];
        }
    };

    /**
     * 需要显示绑定数据卡片
     */
    public boolean hasAnyNewData(WrkGetReportBindDataParamContoller paramContoller){
        // Stays false for a null selection and when no selected count is positive.
        boolean hasNewData = false;
        if (paramContoller != null ) {
            // With the all flag set, any of six counts at 1 or more gives true; newSalefollowCount
            // is not among them.
            if (paramContoller.allSelected) {
                hasNewData= newCustomerCount >= 1 || newCusvisCount >= 1 || newCustalkCount >= 1
                        || newSaleOppCount >= 1|| newOrderCount >= 1 || newBpCount >=1;
            } else {
                // Otherwise collects the counts whose flags are set; salefollowCountSelected is
                // not read here, so newSalefollowCount never affects the result.
                List<Long> data = new ArrayList<Long>();
                if (paramContoller.customerCountSelected) {
                    data.add(newCustomerCount);
                }

                if (paramContoller.cusvisCountSelected) {
                    data.add(newCusvisCount);
                }

                if (paramContoller.custalkCountSelected) {
                    data.add(newCustalkCount);
                }

                if (paramContoller.saleOppCountSelected) {
                    data.add(newSaleOppCount);
                }

                if (paramContoller.orderCountSelected) {
                    data.add(newOrderCount);
                }

                if (paramContoller.bpCountSelected) {
                    data.add(newBpCount);
                }

                if (CollectionUtils.isNotEmpty(data)) {
                    for (long i : data) {
                        // Once a positive count is seen the flag stays true; for example, selected
                        // counts 0, 3, 0 give true, while 0, 0 give false.
                        hasNewData = i > 0 ? true : hasNewData;
                    }
                }
            }
        }
        return hasNewData;
    }

    @Override
    public String toString(){
        // Prints serverId and all seven counts.
        StringBuilder res = new StringBuilder();
        res.append("WrkReportBindDataVo{");
        res.append("serverId=").append(serverId);
        res.append(", newCustomerCount=").append(newCustomerCount);
        res.append(", newCusvisCount=").append(newCusvisCount);
        res.append(", newCustalkCount=").append(newCustalkCount);
        res.append(", newSaleOppCount=").append(newSaleOppCount);
        res.append(", newSalefollowcount=").append(newSalefollowCount);
        res.append(", newOrderCount=").append(newOrderCount);
        res.append(", newBpcount=").append(newBpCount);
        res.append("}");
        return res.toString();
    }
}
