/*
 * Pairs the templates decoded from a query reply with the reply's deleted-id list, as built by
 * TemplateApi.onGetTemplatesResponse.
 */
package com.garsadex.pocket.common.business.template;

import java.util.List;

/**
 * 查询模板请求的响应
 */
public class TemplateQueryResult {
    public List<ComTemplate> comTemplates;
    /**
     * 已删除的模板ID集合
     */
    public List<Long> delIds;

    public TemplateQueryResult(List<ComTemplate> comTemplates, List<Long> delIds) {
        this.comTemplates = comTemplates;
        this.delIds = delIds;
    }


    @Override
    public String toString() {
        return "ComTemplateGetsRsp{" +
                "comTemplates=" + comTemplates +
                ", delIds=" + delIds +
                '}';
    }
}
