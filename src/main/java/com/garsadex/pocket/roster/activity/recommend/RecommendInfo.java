/*
 * Recommendation content: a version, a short brief, a full text in bried_all, share links and
 * explanation entries. It is either converted from a protobuf message, with links and explanations
 * delegated to the batch converters of RecommendUrlInfo and RecommendExplainInfo, or built from
 * local resources through the default builders of those same classes.
 */
package com.garsadex.pocket.roster.activity.recommend;

import android.content.res.Resources;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.protobuf.PB_RecommendInfo;
import com.garsadex.procuratorate.R;

import java.util.List;

public class RecommendInfo {

    private int version;

    private String brief;

    private List<RecommendUrlInfo> urlInfo;

    private List<RecommendExplainInfo> explainInfo;

    public String bried_all;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public List<RecommendUrlInfo> getUrlInfo() {
        return urlInfo;
    }

    public void setUrlInfo(List<RecommendUrlInfo> urlInfo) {
        this.urlInfo = urlInfo;
    }

    public List<RecommendExplainInfo> getExplainInfo() {
        return explainInfo;
    }

    public void setExplainInfo(List<RecommendExplainInfo> list) {
        this.explainInfo = list;
    }

    /**
     * The batch converters return empty lists for null protobuf fields, so urlInfo and explainInfo
     * are non-null after this conversion.
     */
    public static RecommendInfo convertPBRecommendInfo(PB_RecommendInfo info) {
        RecommendInfo recommendInfo = new RecommendInfo();

        recommendInfo.setVersion(info.version);
        recommendInfo.setBrief(info.brief);
        recommendInfo.bried_all = info.brief_all;

        recommendInfo.setUrlInfo(RecommendUrlInfo.convertPBRecommendUrlInfoBatch(info.urls));
        recommendInfo.setExplainInfo(RecommendExplainInfo.convertPbExplainInfoBatch(info.explains));

        return recommendInfo;
    }

    /**
     * Returns null when resources are unavailable, so callers must check the result. Version -1
     * marks the locally built info. The link list comes back empty when there is no current
     * contact, because buildDefaultUrlInfos needs one.
     */
    public static RecommendInfo buildDefaultRecommendInfo() {
        Resources resources = MoaApplication.getInstance2().getResources();
        if (resources == null) {
            return null;
        } else {
            RecommendInfo recommendInfo = new RecommendInfo();

            recommendInfo.setVersion(-1);
            recommendInfo.setBrief(resources.getString(R.string.default_bill));
            recommendInfo.bried_all = resources.getString(R.string.recommend_rule);
            recommendInfo.setUrlInfo(RecommendUrlInfo.buildDefaultUrlInfos());
            recommendInfo.setExplainInfo(RecommendExplainInfo.buildDefaultExplain());

            return recommendInfo;

        }
    }
}
