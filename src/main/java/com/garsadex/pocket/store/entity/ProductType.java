package com.garsadex.pocket.store.entity;

/**
 * Functions are compared by identity in StoreTextHelper's suffix lists, so a new constant gets no
 * unit suffix until it is added to one of those lists.
 */
public enum ProductType {
	UNKNOWN,//未知
	
	//APP商品功能列表
	WORK_REPORT_EXPORT,//工作报告导出
	LEG_WORK_EXPORT,//外勤轨迹导出
	STARTUP_SREEN,//启动画面
	CUSTOMER_DAILY_REPORT,//客户每日提醒
	MASS_TEXT,//群发短信
	NEARBY_CUSTOMER,//附近的客户功能
	CUSTOMER_FOLLOWUP_TIME,//客户时效提醒
	GLOBALSEARCH,//全局搜索
	EXPENSES_EXPORT,//报销单导出
	WRKATT_BIND_PHONE,//考勤绑定手机号
	WORKFLOW_SIGN_APPROVE,//审批签名功能
	WORK_REPORT_AGGREGATION,//工作报告汇总
	CUSTOMER_PHOTO_AND_ATTACHMENT,//客户照片和附件
	FILE_SIZE_UNlIMIT,//文件空间不限制
	HAPPY_BIRTHDAY,//生日祝福功能
	IM_RECORD_ROAM,//聊天记录漫游
	STORE_CUSTOMER_MAP,//客户坐标匹配地址功能
	STORE_LEGWORK_MAP,//外勤坐标匹配地址功能
	PHOTO_TIME_MARK,//拍照添加时间水印
	MISSION_EXPORT,//任务概况导出功能
	WORK_REPORT_REMIND,//日报提醒功能
	WEB_APP,//微应用
	NOTIFY_REMIND,
	VIP_SERVICE,//VIP高级服务
	ADVANCED_CLOUD,//高级云服务
    WORKFLOW_HWSIGN,
    PLAN_WORK,//工作计划
    CUSTOMER_EXPORT,//客户导出
    CUSTOMER_ANALYZE,//客户统计分析
    CRM_ORDER_ANALYZE,//销售订单统计分析
    CRM_BP_ANALYZE,//销售中的商业机会统计分析
    CRM_PRODUCT_ANALYZE,//销售中的产品统计分析
    CRM_ORDER_BP_EXPORT,// 销售订单/商机导出
    CUSTOMER_FOLLOWUP_TIME_COMP,
  //业务功能的类型
	CUSTOMER,//客户
	SALESOPP,//商机
	ORDERANDMORE,//订单
	CUSTMSEA, //客户公海
	WORKTRACK, //工作自动跟踪
	NEARBY_CUSTOMER_COMP,
	CUSTOMER_UNLIMIT, //客户管理 不限制数量
	ORDER_UNLIMIT,//订单管理 不限制数量
	SALEOPP_UNLIMIT// 商机不限制数量
}
