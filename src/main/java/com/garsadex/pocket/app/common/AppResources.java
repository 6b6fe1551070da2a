/*
 * Maps numeric app codes to localized display names, descriptions and launcher icon resources.
 * Each table is a sparse array keyed by a packed int: the low 16 bits hold the app code and the
 * high 16 bits hold a sub code, so plain apps use sub code 0. Every string is loaded from
 * resources through MoaApplication.getInstance2() while the class initializes. Java runs static
 * field initializers and static blocks in the order they appear, so each block sees the string
 * constants declared above it already set. The getters return null for unknown names or
 * descriptions, and a default icon for unknown icons.
 */
package com.garsadex.pocket.app.common;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.procuratorate.R;

/**
 * 
 * 应用资料
 * 
 */
public class AppResources {
	/**
	 * Evaluated once, when the class is first used, so the application instance must already exist
	 * and later locale changes are not picked up.
	 */
	public static final String notifyAppName = MoaApplication.getInstance2().getString(R.string.app_name_notify);
	public static final String workflowAppName = MoaApplication.getInstance2().getString(R.string.app_name_workflow);
	public static final String attendanceAppName = MoaApplication.getInstance2().getString(R.string.app_name_work_attendance);
	public static final String legworkAppName = MoaApplication.getInstance2().getString(R.string.app_name_legwork);
	public static final String workReportAppName = MoaApplication.getInstance2().getString(R.string.app_name_work_report);
	public static final String taskAppName = MoaApplication.getInstance2().getString(R.string.app_name_task);
	public static final String salesOppAppName = MoaApplication.getInstance2().getString(R.string.app_name_sales_opp);
	public static final String customerAppName = MoaApplication.getInstance2().getString(R.string.app_name_customer);
	public static final String cloudAppName = MoaApplication.getInstance2().getString(R.string.app_name_cloud);
	public static final String reimbursementAppName = MoaApplication.getInstance2().getString(R.string.app_name_reimbursement);
	public static final String planWorkAppName = MoaApplication.getInstance2().getString(R.string.app_name_planwork);
	public static final String scheduleAppName = MoaApplication.getInstance2().getString(R.string.app_name_schedule);
	public static final String crmOrderAppName = MoaApplication.getInstance2().getString(R.string.app_name_crm_order);
	public static final String crmBackpayAppName = MoaApplication.getInstance2().getString(R.string.app_name_crm_backpay);
	public static final String crmContractAppName = MoaApplication.getInstance2().getString(R.string.app_name_crm_contract);
	public static final String crmProductAppName = MoaApplication.getInstance2().getString(R.string.app_name_crm_product);
	public static final String crmAnalysisAppName = MoaApplication.getInstance2().getString(R.string.app_name_crm_analysis);
	public static final String momentAppName = MoaApplication.getInstance2().getString(R.string.app_name_moment);
	public static final String customerSeaAppName = MoaApplication.getInstance2().getString(R.string.app_name_customer_sea);
	public static final String workTrackAppName = MoaApplication.getInstance2().getString(R.string.app_name_work_track);
	public static final String crmDailyReportAppName = MoaApplication.getInstance2().getString(R.string.app_name_crm_daily_report);

	/**
	 * Key is packCode(appCode, subAppCode) and value is the display name; only sub code 0 entries
	 * are added.
	 */
	private static final SparseArray<String> appNames = new SparseArray<String>();

	static {
		// With sub code 0 the packed key equals the app code itself, e.g. packCode(1) is 1.
		appNames.put(packCode((short) 1), notifyAppName);// 通知公告
		appNames.put(packCode((short) 6), workflowAppName);// 审批（办公审批）
		appNames.put(packCode((short) 17), attendanceAppName);// 考勤（工作考勤）
		appNames.put(packCode((short) 55), legworkAppName);// 外勤（工作考勤）
		appNames.put(packCode((short) 57), workReportAppName);// 汇报（工作汇报）
		appNames.put(packCode((short) 52), taskAppName);// 任务（工作任务）
		appNames.put(packCode((short) 64), salesOppAppName);// 销售机会（销售管理）
		appNames.put(packCode((short) 54), customerAppName);// 客户（客户关系）
		appNames.put(packCode((short) 66), cloudAppName);// 云文件（云存储）
		appNames.put(packCode((short) 28), reimbursementAppName);// 报销（费用管理）
		appNames.put(packCode((short) 80), planWorkAppName);// 计划表（计划工作）
		appNames.put(packCode((short) 67), scheduleAppName);// 日程（个人日程）
		appNames.put(packCode((short) 81), crmOrderAppName);// 订单
		appNames.put(packCode((short) 82), crmBackpayAppName);// 回款
		appNames.put(packCode((short) 83), crmContractAppName);// 合同（销售管理）
		appNames.put(packCode((short) 84), crmProductAppName);// 产品（销售管理）
		appNames.put(packCode((short) 85), crmAnalysisAppName);// 统计分析（销售管理）
		appNames.put(packCode((short) 86), customerSeaAppName);// 客户公海
		// Code 69 gets a name and an icon, but it has no entry in appDescs, so getAppDesc(69)
		// returns null.
		appNames.put(packCode((short) 69), momentAppName);// 朋友圈
		
		appNames.put(packCode((short) 87), workTrackAppName);// 工作轨迹
		// For every new app, the name, description and icon tables each need a put under the same
		// code.
		appNames.put(packCode((short) 152), crmDailyReportAppName);// crm日报
		
		// 业务用增加字串的步骤：三处添加包名对应名称、桌面应用图标、应用图片

	}

	/**
	 * These constants are declared above the appDescs block so they are already assigned when that
	 * block stores them; moving them below it would store nulls.
	 */
	public static final String noticeDesc = MoaApplication.getInstance2().getString(R.string.app_desc_notice);
	public static final String workflowDesc = MoaApplication.getInstance2().getString(R.string.app_desc_workflow);
	public static final String attendanceDesc = MoaApplication.getInstance2().getString(R.string.app_desc_attendence);
	public static final String legworkDesc = MoaApplication.getInstance2().getString(R.string.app_desc_legwork);
	public static final String workReportDesc = MoaApplication.getInstance2().getString(R.string.app_desc_work_report);
	public static final String taskDesc = MoaApplication.getInstance2().getString(R.string.app_desc_task);
	public static final String salesOppDesc = MoaApplication.getInstance2().getString(R.string.app_desc_sales_opp);
	public static final String customerDesc = MoaApplication.getInstance2().getString(R.string.app_desc_customer);
	public static final String cloudDesc = MoaApplication.getInstance2().getString(R.string.app_desc_cloud);
	public static final String reimbursementDesc = MoaApplication.getInstance2().getString(R.string.app_desc_reimbursement);
	public static final String planWorkDesc = MoaApplication.getInstance2().getString(R.string.app_desc_planwork);
	public static final String scheduleDesc = MoaApplication.getInstance2().getString(R.string.app_desc_schedule);
	public static final String crmOrderDesc = MoaApplication.getInstance2().getString(R.string.app_desc_crm_order);
	public static final String crmBackpayDesc = MoaApplication.getInstance2().getString(R.string.app_desc_crm_backpay);
	public static final String crmContractDesc = MoaApplication.getInstance2().getString(R.string.app_desc_crm_contract);
	public static final String crmProductDesc = MoaApplication.getInstance2().getString(R.string.app_desc_crm_product);
	public static final String crmAnalysisDesc = MoaApplication.getInstance2().getString(R.string.app_desc_crm_analysis);
	public static final String customerSeaDesc = MoaApplication.getInstance2().getString(R.string.app_desc_custm_sea);
	public static final String workTrackDesc = MoaApplication.getInstance2().getString(R.string.app_desc_work_track);
	public static final String crmDailyReportDesc = MoaApplication.getInstance2().getString(R.string.app_desc_crm_daily_report);

	/**
	 * Same key scheme as appNames, with one description per app at sub code 0.
	 */
	private static final SparseArray<String> appDescs;

	static {
		appDescs = new SparseArray<String>();

		appDescs.put(packCode((short) 1), noticeDesc);// 通知公告
		appDescs.put(packCode((short) 6), workflowDesc);// 审批（办公审批）
		appDescs.put(packCode((short) 17), attendanceDesc);// 考勤（工作考勤）
		appDescs.put(packCode((short) 55), legworkDesc);// 外勤（工作考勤）
		appDescs.put(packCode((short) 57), workReportDesc);// 汇报（工作汇报）
		appDescs.put(packCode((short) 52), taskDesc);// 任务（工作任务）
		appDescs.put(packCode((short) 64), salesOppDesc);// 销售机会（销售管理）
		appDescs.put(packCode((short) 54), customerDesc);// 客户（客户关系）
		appDescs.put(packCode((short) 66), cloudDesc);// 云文件（云存储）
		appDescs.put(packCode((short) 28), reimbursementDesc);// 报销（费用管理）
		appDescs.put(packCode((short) 80), planWorkDesc);// 计划表（计划工作）
		appDescs.put(packCode((short) 67), scheduleDesc);// 日程（个人日程）
		appDescs.put(packCode((short) 81), crmOrderDesc);// 订单
		appDescs.put(packCode((short) 82), crmBackpayDesc);// 回款
		appDescs.put(packCode((short) 83), crmContractDesc);// 合同（销售管理）
		appDescs.put(packCode((short) 84), crmProductDesc);// 产品（销售管理）
		appDescs.put(packCode((short) 85), crmAnalysisDesc);// 统计分析（销售管理）
		appDescs.put(packCode((short) 86), customerSeaDesc);// 客户公海
		appDescs.put(packCode((short) 87), workTrackDesc);// 工作轨迹
		appDescs.put(packCode((short) 152), crmDailyReportDesc);// crm日报
	}

	/**
	 * Holds drawable resource ids; unlike the string tables it also has grid variants under
	 * nonzero sub codes.
	 */
	private static final SparseIntArray appIcons;
	static {
		appIcons = new SparseIntArray();

		appIcons.put(packCode((short) 1), R.drawable.v2__apps_ic__notify);// 通知公告
		appIcons.put(packCode((short) 6), R.drawable.v2__apps_ic__workflow);// 审批（办公审批）
		appIcons.put(packCode((short) 17), R.drawable.v2__apps_ic__workattendence);// 考勤（工作考勤）
		appIcons.put(packCode((short) 55), R.drawable.v2__apps_ic__legwork);// 外勤（工作考勤）
		appIcons.put(packCode((short) 57), R.drawable.v2__apps_ic__workreport);// 汇报（工作汇报）
		appIcons.put(packCode((short) 52), R.drawable.v2__apps_ic__task);// 任务（工作任务）
		appIcons.put(packCode((short) 64), R.drawable.v2__apps_ic__salesopp);// 销售机会（销售管理）
		appIcons.put(packCode((short) 54), R.drawable.v2__apps_ic__customer);// 客户（客户关系）
		appIcons.put(packCode((short) 66), R.drawable.v2__apps_ic__cloud);// 云文件（云存储）
		appIcons.put(packCode((short) 28), R.drawable.v2__apps_ic__expense);// 报销（费用管理）
		appIcons.put(packCode((short) 80), R.drawable.v2__apps_ic__plan_work);// 计划表（计划工作）
		appIcons.put(packCode((short) 67), R.drawable.v2__apps_ic__schedule);// 日程（个人日程）
		appIcons.put(packCode((short) 81), R.drawable.v2__apps_ic__crm_order);// 订单
		appIcons.put(packCode((short) 82), R.drawable.v2__apps_ic__crm_bp);// 回款
		appIcons.put(packCode((short) 83), R.drawable.v2__apps_ic__crm_contract);// 合同（销售管理）
		appIcons.put(packCode((short) 84), R.drawable.v2__apps_ic__crm_product);// 产品（销售管理）
		appIcons.put(packCode((short) 85), R.drawable.v3__apps_ic__crm_analysis);// 统计分析（销售管理）
		appIcons.put(packCode((short) 86), R.drawable.v3__apps_ic_custm_sea);// 客户公海
		appIcons.put(packCode((short) 69), R.drawable.v2__apps_ic__moment);// 朋友圈
		appIcons.put(packCode((short) 87), R.drawable.v3__app__wrktrack);// 工作轨迹
		appIcons.put(packCode((short) 152), R.drawable.v3__app__daily_report);// crm日报
		// 通用grid
		appIcons.put(packCode((short) 85, (short) 1), R.drawable.v3__apps_ic__monthly_analysis);// 统计分析grid
		// Sub code 2 of app 85 packs to 2 << 16 | 85 = 131157.
		appIcons.put(packCode((short) 85, (short) 2), R.drawable.v3__app__crm_analysis_grid_prelogo);// 统计分析grid
		appIcons.put(packCode((short) 85, (short) 3), R.drawable.v3__app__monthly_analysis_grid_prelogo);// 统计分析grid
		// Packs to 1 << 16 | 152 = 65688, a separate key from plain app 152.
		appIcons.put(packCode((short) 152, (short) 1), R.drawable.v3__app__crm_daily_report_grid_prelogo);// crm日报grid
	}

	// 高16位为子应用码，低16位为应用码
	private static int packCode(short appCode, short modelCode) {
		// For example, packCode(85, 1) = 65536 | 85 = 65621. All codes used here are positive and
		// below 32768, so the app code stays in the low half.
		return modelCode << 16 | appCode;
	}

	/**
	 * Shortcut for the top-level entry of an app, i.e. sub code 0.
	 */
	private static int packCode(short appCode) {
		return packCode(appCode, (short) 0);
	}

	public static String getAppName(short appCode) {
		return getAppName(appCode, (short) 0);
	}

	/**
	 * Only sub code 0 has names, so a nonzero subAppCode returns null.
	 */
	public static String getAppName(short appCode, short subAppCode) {
		return appNames.get(packCode(appCode, subAppCode));
	}

	/**
	 * Takes a ready key rather than a short and does no packing; for a top-level app the plain
	 * code matches the stored key because packCode(x, 0) equals x.
	 */
	public static String getAppDesc(int appCode) {
		return appDescs.get(appCode);
	}

	public static int getAppIcon(short appCode) {
		return getAppIcon(appCode, (short) 0);
	}

	public static int getAppIcon(short appCode, short subAppCode) {
		// SparseIntArray.get returns 0 for a missing key, and 0 is never a valid Android resource
		// id, so 0 reliably means no icon is registered.
		int resId = appIcons.get(packCode(appCode, subAppCode));
		if (resId == 0)
			return R.drawable.v2__apps_ic__default;
		return resId;
	}

}
