package com.garsadex.pocket.common.pojo;

/**
 * 配置项的enum定义<br>
 * 需要定义配置项请在此处添加enum
 * 
 */
public enum ConfigureModule {
	/**
	 * 定义工作考勤的使用权限
	 */
	PERMISSION_WORKATTENDANCE_MODULE,
	/**
	 * 公告
	 */
	PERMISSION_NOTIFY_MODULE,
	/**
	 * 工作汇报中CRM模块的权限
	 */
	PERMISSION_WRK_CUS_REPORT_MODULE,
	/**
	 * 集合项获取时间
	 */
	COLLECTION_GET_LIST_TIME,
	/**
	 * 客户属性
	 */
	CUSTOMER_ATTR,
	/**
	 * 客户类型
	 */
	CUSTOMER_TYPE,
	/**
	 * 客户跟进记录页数
	 */
	CUSTOMER_CUS_RECORD_COUNT,
	/**
	 * 机会跟进记录页数
	 */
	SALES_OPP_COM_RECORD_COUNT,
	/**
	 * 工作考勤错误
	 */
	WORK_ATTENDANCE_ERR_CODE,
	/**
	 * 推荐联系人
	 */
	RECOMMEND_CACHE,
	/**
	 * 请求loader刷新的时间
	 */
	PUSH_TIME,
	/**
	 * 销售机会阶段
	 */
	SALES_OPP_STAGES,
	/**
	 * web应用缓存
	 */
	WEB_APP,
	/**
	 * Keys without a doc comment have a use that is set only by whoever reads or writes their
	 * configuration.
	 */
	SYNC_APP_CENTER,
	/**
	 * 公告草稿箱
	 */
	NOTIFY_DRAFT,
	/**
	 * 工作汇报的审批人缓存
	 */
	WRKREPORT_FORM_MODEL,
	/**
	 * 域名信息缓存
	 */
	DOMAIN_SETTING,
	/**
	 * 客户标签缓存
	 */
	CUSTOMER_LABEL,
	/**
	 * 我的位置图钉类型
	 */
	LOCATION_MODE,
	/**
	 * 工作汇报的审批人的权限
	 */
	WRKREPORT_FORM_MODEL_PERMISSION,
	/**
	 * 重发标记
	 */
	RESEND_MESSAGE,
	/**
	 * 管理权限设置
	 */
	MANAGE_PRIVILEGE,
	/**
	 * crm列表显示报价单
	 */
	CUSTOMER_SALES_NUMBER,
	/**
	 * crm列表显示日程安排
	 */
	CUSTOMER_SCHEDULE_NUMBER,
	/**
	 * crm列表是否开启附近的客户
	 */
	CUSTOMER_NEAR_NUMBER,
	/**
	 * Order has no stored meaning because values are saved by name; new keys may go anywhere, but
	 * existing names must stay as they are.
	 */
	TASK_RULE,
	/**
	 * 动态最新回复时间分割点
	 */
	REPLY_DIVIDER,
	// 分组
	MOMENT_CATEGORIES,
	// 黑名单
	MOMENT_BLACK_CHECK,

	/**
	 * 客户自定义属性
	 */
	CUSTOMER_PROPERTY,
	// 联系人订阅已读时间点
	CCR_SUBSCRIBE_READ_POINT,
	// 公海客户订阅已读时间点
	SCR_SUBSCRIBE_READ_POINT,
	/**
	 * h5白名单
	 */
	H5_WHITE_LIST,
	/**
	 * 采购费用
	 */
	PURCHASE_TYPE,
	// 审批通过配置
	EXPENSE_APPROVAL,
	/**
	 * 是否是出纳（一个boolean值）
	 */
	IS_CASHIER,
	REIM_REORD_COUNT,
	/**
	 * 新首页总开关
	 */
	HOME_PAGE_2,
	/**
	 * VIP助理总开关
	 */
	VIP_ASSISTANT,
	/**
	 * 报销总开关用来限制一整个报销模块(只限制自己的)
	 */
	EXPENSE_GLOBAL_VERSION_SELF,
	/**
	 * 报销总开关用来限制一整个报销模块(只限制待审批记录的)
	 */
	EXPENSE_GLOBAL_VERSION_APPROVAL_ING,
	/**
	 * 复访开启状态
	 */
	SWITCH_OF_REVISIT,
	/**
	 * 必须到场的客户 开启状态
	 */
	SWITCH_OF_LEG_CUSTOMER_VEREIST,
	/**
	 * 工作排班_今日考勤接口_考勤显示格式
	 */
	PW_TODAY_BASE,
	/** 工作排班_今日考勤接口 */
	PW_TODAY_SHIFT,
	/** 工作排班_今日考勤接口 */
	PW_TODAY_CLOCK,
	/** 工作排班_未来排班 */
	PW_FUTURE_SHIFT,
	/** 工作排班_未来排班 */
	PW_FUTURE_PW_DATA,
	/** 是否导出外勤数据 */
	DC_LEGWORK_EXPORT,
	/** 是否开启启动界面 */
	DC_STARTUP_SREEN,
	/** 启动界面图片信息 */
	APP_START_IMAGE,
	/** 是否开了群发短信 */
	DC_MASSTEXT,
	/** 是否开启全局搜索 */
	GLOBAL_SEARCH_STATUS,
	/** 是否开启导出下属汇报 */
	DC_WORKREPORT_EXPORT,
	
	/**
	 * 客户日常工作报告
	 */
	DC_CUSTOMER_DAILY_REPORT,
	
	//自定义stroestatus
	CUSTOM_NB_STORE_SRATUS,
	
	//addstore界面是否可以附近修改status
	CUSTM_STORE_STATUS_NEARBY,
	
	//addstore界面是否显示status更改目期
	CUSTM_STORE_STATUS_FOLLOWUP_TIME,
	
	//工作汇报类型修改新增表字段
	WORKREPORT_BINDDATA,
	
	/**
	 * This name is spelled differently from WORKREPORT_BINDDATA above and is a separate key; keep
	 * its spelling, since stored rows match it by name.
	 */
	WORKREPORE_BINDDATA_PATA,
	
	CUSTOMER_PHOTOANDATTACHMENT,
	
	// 是否开启考勤补签（智能考勤绑定模式）
	DC_ATTENDANCE_BINDING,
	// 审批是否有签名功能的参数
	DC_SIGNATURE_APPROVAL,
	/** 消费记录导出 */
	DC_EXPENSES_EXPORT,
	/** 客户定位限制范围 */
	CUSTOMER_MAP,
	// web应用默认图标版本
	DC_WEB_APP_CONFIG,
	// 企信提醒通知
	DC_NOTIFY_REMIND,
	MISSION_EXPORT,
	// 是否开启IM记录漫游
	IM_RECORD_ROAM,
	// 生日化
	DC_HAPPY_BIRTHDAY,
	// 附件上传下载大小不限制
	DC_File_SIZE_UNLIMIT,
	// 照片打时间水印
	DC_PHOTO_TIMEMARK,
	// vip专属服务
	DC_VIP_SERVICE,
	/** 外勤地图数量显示 */
	LEGWORK_MAP,
	/**
	 * Most DC_ keys mark a feature switch and PARA_ keys hold the parameters of the DC_ switch of
	 * the same suffix, as their comments show.
	 */
	DC_WORK_REPORT_REMIND,
	DC_PROFESSION,
	DC_ADVANCED_CLOUD,
	// DC_ADVANCED_CLOUD 的参数
	PARA_DC_ADVANCED_CLOUD,
	DC_WORKFLOW_HWSIGN,
	// DC_WORKFLOW_HWSIGN 的参数
	PARA_DC_WORKFLOW_HWSIGN,
	DC_PLAN_WORK,
    // 是否有客户迁移的服务（客户移动调出，和客户同事调出）
    DC_CUSTOMER_EXPORT,
    // 是否有(CRM)客户分析
    DC_CUSTOMER_ANALYZE,
    // 是否有(进销存)进销存分析BP
    DC_CRM_ORDER_ANALYZE,
    // 是否有(CRM)客户分析-行业分析
    DC_CRM_BP_ANALYZE,
    // 是否有(CRM)客户分析-产品分析
    DC_CRM_PRODUCT_ANALYZE,
    // 是否有(CRM)客户分析-bp导出
    DC_CRM_ORDER_BP_EXPORT,
    // 是否有(CRM)客户分析-跟进时间分析
    DC_CUSTOMER_FOLLOWUP_TIME_COMP,
    // B2C价值版可以导入客户
    DC_CUSTOMER,
    // 是否开启(B2C价值版)-CRM-销售机会三种状态
    DC_SALESOPP,
    // 报价详情添加三个状态, 发货单，回款单，退货单
    DC_ORDERANDMORE,
    // B2C价值版添加线索池
    DC_CUSTMSEA,
    // 精准的外勤统计
    DC_WORKTRACK,
    // 附近客户在租赁版和自助版显示
	DC_NEARBY_CUSTOMER_COMP,
    // 无限量客户数
	DC_CUSTOMER_UNLIMIT,
	// 报价不限制
    DC_ORDER_UNLIMIT,
    // 销售机会无限制
    DC_SALEOPP_UNLIMIT,
	// 量贩期，常客, 中长期
	CLOUD_ORDER_BY_TYPE,
	// 汇报抄送 小红点
	WRK_REPORT_RECVED_DIVIDER,
	CRM_ANALYSIS_DATA;
}
