/*
 * Builds a spend breakdown from an AnalyzeResponse: a total, an analysis id, and a list of items.
 * The list has one item per analyze entry and, when assistance money exists, one more item at the
 * end marked as other. Each item's percent is its amount divided by the total, times 100. Each
 * entry's consume type JSON string is parsed with GsonUtils and turned into a PurchaseTypeVo
 * through ExpenseConverter and the PurchaseTypeVo factory.
 */
package com.garsadex.pocket.expenses.vo;

import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.expenses.json.ConsumeTypeDetailJson;
import com.garsadex.pocket.expenses.net.response.AnalyzeResponse;
import com.garsadex.pocket.expenses.pojo.PurchaseType;
import com.garsadex.pocket.expenses.service.ExpenseConverter;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 费用来源分析
 */
public class PurchaseAnalysisVo {

    /** 分析消耗, 总金额 */
    public double sum;
    /** 分析id */
    public long analysisId;
    /** 分析详情 */
    public List<AnalysisItem> items = new ArrayList<AnalysisItem>();

    public static class AnalysisFactory {
        /**
         * A null response returns null. Boxed fields that are null leave sum and analysisId at 0.
         */
        public static PurchaseAnalysisVo fromResult(AnalyzeResponse rsp) {
            PurchaseAnalysisVo ret;
            if (rsp == null) {
                ret = null;
            } else {
                ret = new PurchaseAnalysisVo();

                if (rsp.totalAmount != null) {
                    ret.sum = rsp.totalAmount;
                }
                if (rsp.reimAnalyzeId != null) {
                    ret.analysisId = rsp.reimAnalyzeId;
                }

                // A null or empty analyzeList adds no items, but the other item below can still be
                // added.
                if (CollectionUtils.isNotEmpty(rsp.analyzeList)) {
                    AnalysisItem analysisItem;
                    for (AnalyzeResponse.AnalyzeItem item : rsp.analyzeList) {
                        analysisItem = new AnalysisItem();
                        if (item.amount != null) {
                            analysisItem.sum = item.amount;
                            if (rsp.totalAmount != null) {
                                // Percent is computed only when both amounts exist. Example: 25 of
                                // a 200 total gives 12.5. A zero total gives Infinity or NaN under
                                // double division, not an exception.
                                analysisItem.percent = analysisItem.sum / ret.sum * 100;
                            }
                        }
                        // A null consumeType leaves purchaseType null for this item.
                        if (item.consumeType != null) {
                            PurchaseType purchaseType = ExpenseConverter.toPurchaseType(GsonUtils.parseJson(item.consumeType, ConsumeTypeDetailJson.class));
                            analysisItem.purchaseType = PurchaseTypeVo.PurchaseTypeFactory.fromPurchaseType(purchaseType);
                        }
                        ret.items.add(analysisItem);
                    }
                }
                // Assistance must be above 0.001, so zero and tiny values add nothing. The other
                // item divides by ret.sum, which is still 0 when totalAmount was null.
                if (rsp.totalAssistance != null && rsp.totalAssistance > 0.001) {
                    AnalysisItem analysisItem = new AnalysisItem();
                    analysisItem.other = true;
                    analysisItem.sum = rsp.totalAssistance;
                    analysisItem.percent = analysisItem.sum / ret.sum * 100;
                    // The other item gets an empty PurchaseTypeVo instead of null.
                    analysisItem.purchaseType = new PurchaseTypeVo();
                    ret.items.add(analysisItem);
                }

            }

            return ret;
        }
    }

    public static class AnalysisItem {
        /** 是否为其他项 */
        public boolean other = false;
        /**
         * A value on a 0 to 100 scale; it stays 0 when the entry amount or the response total is
         * missing.
         */
        public double percent;
        public PurchaseTypeVo purchaseType;
        public double sum;

        @Override
        public String toString() {
            return "ItemInfo{" +
                    "percent=" + percent +
                    ", purchaseType=" + purchaseType +
                    ", sum=" + sum +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "PurchaseeAnalysisVo{" +
                "analyzisId=" + analysisId +
                ", sum=" + sum +
                ", items=" + items +
                '}';
    }
}
