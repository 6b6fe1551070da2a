package com.garsadex.pocket.protobuf;

import com.squareup.wire.ProtoEnum;

/**
 * Tags run from 1 to 13 in order, and each tag value must stay the same on client and server.
 */
public enum PB_SubscriptionType {
	@ProtoEnum(1) CUSTOMER_FOLLOW_RECORD,//客户跟踪记录
	@ProtoEnum(2) SALECHANCE_FOLLOW_RECORD,//销售机会跟踪记录
	@ProtoEnum(3) CUSTOMER_ANALYSIS_DAILY,//客户统计日报
	@ProtoEnum(4) BUSINESS_CONSULTING,//商机汇总
	@ProtoEnum(5) SALARY_NOTIFY,//工资条通知
	@ProtoEnum(6) BIRTH_BLESS,//生日祝福通知
	@ProtoEnum(7) WORKREPORT_NOTIFY,//日志通知
	@ProtoEnum(8) SMALL_ASSISTANT,//小秘书
	@ProtoEnum(9) MOA_TEAM,//MOA团队
	@ProtoEnum(10) COMMENTS_RECEIVED,//收到评论
	@ProtoEnum(11) WORKATTENDANCE_ANALYSIS_DAILY,//考勤日报
	@ProtoEnum(12) LEGWORK_ANALYSIS_DAILY,//外勤日报
	@ProtoEnum(13) WORKREPORT_ANALYSIS_DAILY//工作日报
}
