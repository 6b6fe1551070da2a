/*
 * Holds one question-and-answer pair of the recommendation explanation and builds lists of them,
 * either from protobuf messages or from two parallel string-array resources. Both list builders
 * return a new list, empty rather than null when there is nothing to convert.
 */
package com.garsadex.pocket.roster.activity.recommend;

import android.content.res.Resources;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.protobuf.PB_RecommendExplainInfo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendExplainInfo {
    
    private String ask;
    
    private String answer;

    public String getAsk() {
        return ask;
    }

    public void setAsk(String ask) {
        this.ask = ask;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
    
    /**
     * Copies ask and answer straight from the protobuf message, so a null info throws a
     * NullPointerException here.
     */
    public static RecommendExplainInfo convertPBExplainInfo(PB_RecommendExplainInfo info){
        RecommendExplainInfo explainInfo = new RecommendExplainInfo();
        
        explainInfo.setAnswer(info.answer);
        explainInfo.setAsk(info.ask);
        
        return explainInfo;
    }
    
    /**
     * A null input list yields an empty result; otherwise the output keeps the input's order and
     * size.
     */
    public static List<RecommendExplainInfo> convertPbExplainInfoBatch(List<PB_RecommendExplainInfo> infoList){
        List<RecommendExplainInfo> list = new ArrayList<RecommendExplainInfo>();
        
        if(infoList != null){
            for(PB_RecommendExplainInfo info:infoList){
                list.add(convertPBExplainInfo(info));
            }
        }
        
        return list;
    }
    
    /**
     * Returns an empty list when resources are unavailable; otherwise the two arrays are paired by
     * index, so ask[0] goes with answer[0].
     */
    public static List<RecommendExplainInfo> buildDefaultExplain(){
        Resources resources = MoaApplication.getInstance2().getResources();
        List<RecommendExplainInfo> list = new ArrayList<RecommendExplainInfo>();
        
        if(resources != null){
            String[] ask = resources.getStringArray(R.array.recommend_explain_ask);
            String[] answer = resources.getStringArray(R.array.recommend_explain_answer);
            
            // The ask array sets the count. With 5 asks and 4 answers, reading answer[4] throws,
            // the catch drops that entry, and 4 pairs come back. Extra answers beyond the asks are
            // ignored.
            for(int i = 0;i < ask.length;i++){
                try {
                    RecommendExplainInfo explainInfo = new RecommendExplainInfo();
                    explainInfo.setAsk(ask[i]);
                    explainInfo.setAnswer(answer[i]);
                    list.add(explainInfo);
                } catch (Exception e) {
                }
            }
        }
        
        return list;
    }
}
