package com.garsadex.pocket.roster.service;

/** 加入单位申请的同步与审批（同 {@link JoinApplyService}）。 */
public class ApplyService extends JoinApplyService {
}
