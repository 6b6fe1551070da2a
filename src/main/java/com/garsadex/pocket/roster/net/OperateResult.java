package com.garsadex.pocket.roster.net;

/** 批量操作中一项的结果：对象 id 与结果码（小于 0 为失败）。 */
public class OperateResult {
    public long id;
    public int code;
}
