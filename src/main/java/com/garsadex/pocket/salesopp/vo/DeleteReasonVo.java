package com.garsadex.pocket.salesopp.vo;

/**
 * 修改记录中附带的理由：删除、改地址、改定位等；改定位时带新位置
 */
public class DeleteReasonVo {

    /** 理由文字 */
    public String reason;

    /** 新的定位（原始 json 或地址） */
    public String location;
}
