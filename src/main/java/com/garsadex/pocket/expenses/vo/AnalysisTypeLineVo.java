/*
 * Holds one line of an expense analysis: an amount and a booking time on top of the contact base.
 * The factory builds these lines from an analysis detail response, and sort reorders a caller's
 * list of them. The factory maps each non-null response detail to a line, putting 0 in place of
 * missing ids, and then calls VoHelper.fillContacts once on the finished list. sort chooses
 * between time and amount, both descending, from an integer holder.
 */
package com.garsadex.pocket.expenses.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.expenses.net.response.AnalyzeDetailListResponse;
import com.garsadex.pocket.expenses.filter.IntHolder;
import com.garsadex.pocket.roster.vo.BaseContactVo;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按报销小项分析
 */
public class AnalysisTypeLineVo extends BaseContactVo implements Parcelable {
    /*
     * 报销金额
     */
    public double sum;
    /*
     * 出账时间
     */
    public long time;

    public AnalysisTypeLineVo() {

    }

    public AnalysisTypeLineVo(long id, long creatId) {
        super(id, creatId);
    }

    /**
     * Reads the superclass fields first, then time, then sum. This order must match writeToParcel,
     * or the long and double slots are read into the wrong fields.
     */
    protected AnalysisTypeLineVo(Parcel in) {
        super(in);
        this.time = in.readLong();
        this.sum = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.time);
        dest.writeDouble(this.sum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AnalysisTypeLineVo> CREATOR = new Creator<AnalysisTypeLineVo>() {
        public AnalysisTypeLineVo createFromParcel(Parcel source) {
            return new AnalysisTypeLineVo(source);
        }

        public AnalysisTypeLineVo[] newArray(int size) {
            return new AnalysisTypeLineVo[size];
        }
    };

    @Override
    public String toString() {
        return "AnalysisTypeLineVo{" +
                "sum=" + sum +
                ", time=" + time +
                "} " + super.toString();
    }

    public static class AnalysisTypeLineFactory {
        /**
         * 从响应构建VO
         */
        public static List<AnalysisTypeLineVo> fromResponse(AnalyzeDetailListResponse rsp) {
            // Returns a new list in every case. The list is empty when the response or its detail
            // list is null or empty; otherwise it has one line per non-null detail, in response
            // order.
            List<AnalysisTypeLineVo> result = null;
            if (rsp != null && CollectionUtils.isNotEmpty(rsp.analyzeDetails)) {
                result = new ArrayList<AnalysisTypeLineVo>();
                for (AnalyzeDetailListResponse.AnalyzeDetail item : rsp.analyzeDetails) {
                    if (item != null) {
                        // A null detailId or pid becomes 0 and the line is still added. A null
                        // amount or date leaves sum or time at its default of 0.
                        AnalysisTypeLineVo analysisTypeLineVo = new AnalysisTypeLineVo(
                                item.detailId == null ? 0 : item.detailId,
                                item.pid == null ? 0 : item.pid);
                        if (item.amount != null ) {
                            analysisTypeLineVo.sum = item.amount;
                        }
                        if (item.date != null) {
                            analysisTypeLineVo.time = item.date;
                        }
                        result.add(analysisTypeLineVo);
                    }
                }
                // Runs once over the whole finished list, after every line is built, not once per
                // item.
                VoHelper.fillContacts(result);
            } else {
                result = new ArrayList<AnalysisTypeLineVo>();;
            }
            return result;
        }

     }



    /**
     * Sorts datas in place. orderWay.value 1 orders by time, newest first; 2 orders by sum,
     * largest first; any other value leaves the list as it is. Equal keys compare as 0, and
     * Collections.sort is stable, so ties keep their earlier order. Example: times 100, 300, 200
     * with value 1 become 300, 200, 100.
     */
    public static void sort(List<AnalysisTypeLineVo> datas, IntHolder orderWay) {
        if (orderWay.value == 1) {  //按时间降序排序
            Collections.sort(datas, new Comparator<AnalysisTypeLineVo>() {
                @Override
                public int compare(@NonNull AnalysisTypeLineVo lhs, @NonNull AnalysisTypeLineVo rhs) {
                    int result = 0;
                    if (lhs == rhs) {
                        result = 0;
                    } else {
                        // The larger time returns -1, which places it ahead of the smaller one and
                        // gives descending order.
                        if (lhs.time > rhs.time) {
                            result = -1;
                        } else if (lhs.time < rhs.time) {
                            result = 1;
                        }else {
                            result = 0;
                        }
                    }
                    return result;
                }
            });
        } else if (orderWay.value == 2) {  //按金额降序排序
            Collections.sort(datas, new Comparator<AnalysisTypeLineVo>() {
                @Override
                public int compare(@NonNull AnalysisTypeLineVo lhs, @NonNull AnalysisTypeLineVo rhs) {
                    int result = 0;
                    if (lhs == rhs) {
                        result = 0;
                    } else {
                        // Same descending rule as the time comparator, applied to the double sum.
                        // Example: sums 20.5 and 80.0 sort as 80.0, 20.5.
                        if (lhs.sum > rhs.sum) {
                            result = -1;
                        } else if (lhs.sum < rhs.sum) {
                            result = 1;
                        }else {
                            result = 0;
                        }
                    }
                    return result;
                }
            });
        }

    }
}
