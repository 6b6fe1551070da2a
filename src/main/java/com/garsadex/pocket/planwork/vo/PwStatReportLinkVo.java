package com.garsadex.pocket.planwork.vo;

public class PwStatReportLinkVo {
}
