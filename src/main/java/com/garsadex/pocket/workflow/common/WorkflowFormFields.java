/*
 * Builds the default form definitions for workflow templates as Gson JsonArrays, one method per
 * template kind. Each method returns a fresh array whose order is the order fields were added. The
 * earlier methods spell each field out as a JsonObject with a localized label, id, xtype,
 * allowBlank, leaf, deleteAble and sometimes an atts object holding max. The later ones add
 * objects returned by static factories in the manager package. Labels come from the Context given
 * to the constructor, which must be non-null before any method runs.
 */
package com.garsadex.pocket.workflow.common;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garsadex.pocket.workflow.manager.ArticleFields;
import com.garsadex.pocket.workflow.manager.LeaveOfficeFields;
import com.garsadex.pocket.workflow.manager.RegularWorkFields;
import com.garsadex.pocket.workflow.manager.UseCarFields;
import com.garsadex.pocket.workflow.manager.UseSealFields;
import com.garsadex.pocket.workflow.manager.WorkflowExtraFormFields;
import com.garsadex.procuratorate.R;

/**
 * Holds no state beyond context, so methods can be called in any order and any number of times.
 */
public class WorkflowFormFields {

	/**
	 * Used only to resolve label strings through getString.
	 */
	protected Context context;

	public WorkflowFormFields(Context context) {
		this.context = context;
	}

	/**
	 * 自己定义的模版，请假
	 */
	public JsonArray leaveFields() {
		// Three fields in order: leavetime (timefield), reason (textfield) and photo (photofield);
		// each is a leaf and not deletable, and only photo sets allowBlank to false.
		JsonArray formFields = new JsonArray();

		// 请假时间
		JsonObject formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.leave_time));
		formField.addProperty("id", "leavetime");
		formField.addProperty("xtype", "timefield");
		formField.addProperty("allowBlank", true);
		JsonObject attsObject = new JsonObject();
		// max is added as the string "-1", so the JSON holds a string, while accountFields and
		// expensesFields add the number -1.
		attsObject.addProperty("max", "-1");
		formField.add("atts", attsObject);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		// 请假原因
		formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.apply_reason2));
		formField.addProperty("id", "reason");
		formField.addProperty("xtype", "textfield");
		formField.addProperty("allowBlank", true);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		// 图片
		formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.photo_prove));
		formField.addProperty("id", "photo");
		formField.addProperty("xtype", "photofield");
		formField.addProperty("allowBlank", false);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		// A new array is built on each call, so a caller may change it without affecting later
		// calls.
		return formFields;
	}

	/**
	 * Same reason and photo fields as leaveFields, preceded by a totalday field, with leavetime
	 * switched to xtype timehourarray.
	 */
	public JsonArray leaveFieldsByDay() {
		JsonArray formFields = new JsonArray();
		// 总天数
		JsonObject formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.leave_totalday));
		formField.addProperty("id", "totalday");
		formField.addProperty("xtype", "totaldayfield");
		formField.addProperty("allowBlank", true);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		// 请假时间
		formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.leave_time));
		// The id leavetime matches leaveFields, so both leave templates store the time under one
		// key even though the xtype differs.
		formField.addProperty("id", "leavetime");
		formField.addProperty("xtype", "timehourarray");
		formField.addProperty("allowBlank", true);
		JsonObject attsObject = new JsonObject();
		// The string "10" becomes a JSON string, not a number.
		attsObject.addProperty("max", "10");
		formField.add("atts", attsObject);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		// 请假原因
		formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.apply_reason2));
		formField.addProperty("id", "reason");
		formField.addProperty("xtype", "textfield");
		formField.addProperty("allowBlank", true);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		// 图片
		formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.photo_prove));
		formField.addProperty("id", "photo");
		formField.addProperty("xtype", "photofield");
		formField.addProperty("allowBlank", false);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		return formFields;
	}

	/**
	 * 加班
	 * 
	 * @return
	 */
	public JsonArray overtimeFields() {
		// Three fields in order: totalhours, overtime and reason, with no photo field.
		JsonArray formFields = new JsonArray();
		// 加班共时
		JsonObject formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.over_time_length));
		formField.addProperty("id", "totalhours");
		formField.addProperty("xtype", "totalhoursfield");
		formField.addProperty("allowBlank", true);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		// 加班时间
		formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.overtime));
		formField.addProperty("id", "overtime");
		// Unlike the timehourarray field in leaveFieldsByDay, this one carries no atts object.
		formField.addProperty("xtype", "timehourarray");
		formField.addProperty("allowBlank", true);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		// 申请加班的原因
		formField = new JsonObject();
		// Labelled with R.string.reason, whereas the leave templates use R.string.apply_reason2;
		// both keep the id reason.
		formField.addProperty("label", context.getString(R.string.reason));
		formField.addProperty("id", "reason");
		formField.addProperty("xtype", "textfield");
		formField.addProperty("allowBlank", true);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		return formFields;
	}

	/**
	 * 报销的节点
	 * 
	 * @return
	 */
	public JsonArray accountFields() {
		// Fields amount (amountfield), reason and photo; formField is declared once and reassigned
		// for each field.
		JsonArray formFields = new JsonArray();
		JsonObject formField;

		// 报销金额
		formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.account_amount));
		formField.addProperty("id", "amount");
		formField.addProperty("xtype", "amountfield");
		formField.addProperty("allowBlank", true);
		JsonObject attsObjct = new JsonObject();
		// max goes in as a JSON number here.
		attsObjct.addProperty("max", -1);
		formField.add("atts", attsObjct);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		// 事由
		formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.reason));
		formField.addProperty("id", "reason");
		formField.addProperty("xtype", "textfield");
		formField.addProperty("allowBlank", true);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		// 图片
		formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.photo_prove));
		formField.addProperty("id", "photo");
		formField.addProperty("xtype", "photofield");
		formField.addProperty("allowBlank", false);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);
		return formFields;
	}

	/**
	 * 出差
	 * 
	 * @return
	 */
	public JsonArray travelFields() {
		// Five fields: travelLocations (xtype locations), departureTime and returnTime (both
		// timefieldhour), transport and reason, with no photo field.
		JsonArray formFields = new JsonArray();

		// 出差地点
		JsonObject formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.chuchaididian));
		formField.addProperty("id", "travelLocations");
		formField.addProperty("xtype", "locations");
		formField.addProperty("allowBlank", true);
		JsonObject attsObjct = new JsonObject();
		// max 10 is a JSON number, unlike the string "10" in leaveFieldsByDay.
		attsObjct.addProperty("max", 10);
		formField.add("atts", attsObjct);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		// 出发的时间
		formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.chufashijian));
		formField.addProperty("id", "departureTime");
		// Departure and return share this xtype and differ only by id and label.
		formField.addProperty("xtype", "timefieldhour");
		formField.addProperty("allowBlank", true);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		// 返回时间
		formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.fanhuishijian));
		formField.addProperty("id", "returnTime");
		formField.addProperty("xtype", "timefieldhour");
		formField.addProperty("allowBlank", true);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		// 选择交通工具
		formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.vehicle));
		formField.addProperty("id", "transport");
		formField.addProperty("xtype", "transport");
		formField.addProperty("allowBlank", true);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		// 事由
		formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.reason));
		formField.addProperty("id", "reason");
		formField.addProperty("xtype", "textfield");
		formField.addProperty("allowBlank", true);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		return formFields;
	}

	/**
	 * 费用申请
	 * 
	 * @return
	 */
	public JsonArray expensesFields() {
		// Same structure as accountFields, with the same ids, xtypes and atts; only the amount
		// label string differs.
		JsonArray formFields = new JsonArray();
		JsonObject formField;

		// 申请金额
		formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.expenses_amount));
		formField.addProperty("id", "amount");
		formField.addProperty("xtype", "amountfield");
		formField.addProperty("allowBlank", true);
		JsonObject attsObjct = new JsonObject();
		attsObjct.addProperty("max", -1);
		formField.add("atts", attsObjct);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		// 事由
		formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.reason));
		formField.addProperty("id", "reason");
		formField.addProperty("xtype", "textfield");
		formField.addProperty("allowBlank", true);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);

		// 图片
		formField = new JsonObject();
		formField.addProperty("label", context.getString(R.string.photo_prove));
		formField.addProperty("id", "photo");
		formField.addProperty("xtype", "photofield");
		formField.addProperty("allowBlank", false);
		formField.addProperty("leaf", true);
		formField.addProperty("deleteAble", false);
		formFields.add(formField);
		return formFields;
	}

	/**
	 * 外出模版
	 * 
	 * @return
	 */
	public JsonArray goOutFields() {
		// Four fields in order: departure time, return time, go-out length and reason. Labels are
		// resolved here from context and passed to the WorkflowExtraFormFields factories as
		// strings.
		JsonArray formFields = new JsonArray();

		// 外出时间
		formFields.add(WorkflowExtraFormFields.createDepartureTimeField(context.getString(R.string.goout_time)));
		// 返回时间
		formFields.add(WorkflowExtraFormFields.createReturnTimeField(context.getString(R.string.goout_return_time)));
		// 外出时长
		formFields.add(WorkflowExtraFormFields.createGoOutTimeField(context.getString(R.string.goout_time_length)));
		// 事由
		formFields.add(WorkflowExtraFormFields.createReasonField(context.getString(R.string.reason), true));

		return formFields;
	}

	/**
	 * 日报表
	 * 
	 * @return
	 */
	public JsonArray dailyReportFields() {
		// Report time, a reason field labelled with R.string.reason and photo, all from
		// ArticleFields; the photo factory alone is passed false.
		JsonArray formFields = new JsonArray();

		// 汇报时间
		formFields.add(ArticleFields.createReportTimeField(true));
		// 汇报描述
		formFields.add(ArticleFields.createReasonField(context.getString(R.string.reason), true));
		// 图片
		formFields.add(ArticleFields.createPhotoField(false));

		return formFields;
	}

	/**
	 * 日志
	 * 
	 * @return
	 */
	public JsonArray dailyPlanFields() {
		// Built entirely from UseSealFields factories: time, unseal time, end time, reason and
		// photo, in that order; only photo is passed false.
		JsonArray formFields = new JsonArray();

		// 时间
		formFields.add(UseSealFields.createTimeField(true));
		// 解封时间
		formFields.add(UseSealFields.createUnsealTimeField(true));
		// 结束时间
		formFields.add(UseSealFields.createEndTimeField(true));
		// 事由
		formFields.add(UseSealFields.createReasonField(context.getString(R.string.reason), true));
		// 图片
		formFields.add(UseSealFields.createPhotoField(false));

		return formFields;
	}

	/**
	 * <p>
	 * Title:购置模板
	 * </p>
	 */
	public JsonArray purchaseFields() {
		// RegularWorkFields factories supply model, quantity, purpose, estimated price and photo,
		// with false passed only to photo.
		JsonArray formFields = new JsonArray();

		// 规格型号
		formFields.add(RegularWorkFields.createModelField(true));

		// 数量
		formFields.add(RegularWorkFields.createQuantityField(true));

		// 用途
		formFields.add(RegularWorkFields.createPurposeField(true));

		// 估算价格
		formFields.add(RegularWorkFields.createEstimatedPriceField(true));

		// 图片
		formFields.add(RegularWorkFields.createPhotoField(false));

		return formFields;
	}

	/**
	 * <p>
	 * Title:离职模板
	 * </p>
	 */
	public JsonArray contractFields() {
		// Six LeaveOfficeFields factory fields: the five non-photo ones get true and the photo
		// field false.
		JsonArray formFields = new JsonArray();

		// 离职人员
		formFields.add(LeaveOfficeFields.createLeavingStaffField(true));

		// 离职原因
		formFields.add(LeaveOfficeFields.createLeaveReasonField(true));

		// 协助离职
		formFields.add(LeaveOfficeFields.createAssistField(true));

		// 工作交接
		formFields.add(LeaveOfficeFields.createHandoverField(true));

		// 离职面谈
		formFields.add(LeaveOfficeFields.createExitInterviewField(true));

		// 图片
		formFields.add(LeaveOfficeFields.createPhotoField(false));

		return formFields;
	}

	/**
	 * <p>
	 * Title:维修模板
	 * </p>
	 */
	public JsonArray repairFields() {
		// UseCarFields factories give repair location, appointment time, contact, reason and
		// photo; reason and photo are the same factories getUseCarFields uses.
		JsonArray formFields = new JsonArray();

		// 维修地点
		formFields.add(UseCarFields.createRepairLocationField(true));

		// 预约时间
		formFields.add(UseCarFields.createAppointmentTimeField(true));

		// 联系人
		formFields.add(UseCarFields.createContactField(true));

		// 事由
		formFields.add(UseCarFields.createReasonField(context.getString(R.string.reason), true));

		// 图片
		formFields.add(UseCarFields.createPhotoField(false));

		return formFields;
	}

	/** 领用物品 (新建模板时的默认表单项, 同 OfficeArticleOptionSettingActivity) */
	public JsonArray getOfficeArticleFields() {
		// Article item, reason and photo from ArticleFields; the reason and photo factories are
		// the same ones dailyReportFields calls.
		JsonArray formFields = new JsonArray();
		formFields.add(ArticleFields.articleItem(true));
		formFields.add(ArticleFields.createReasonField(context.getString(R.string.reason), true));
		formFields.add(ArticleFields.createPhotoField(false));
		return formFields;
	}

	/** 用印 (默认: 印章类别、文件必填) */
	public JsonArray getUseSealFields() {
		// Seal type, files and photo receive false, while seal date and reason receive true.
		JsonArray formFields = new JsonArray();
		formFields.add(UseSealFields.sealTypeItem(false));
		formFields.add(UseSealFields.sealDateItem(true));
		formFields.add(UseSealFields.filesItem(false));
		formFields.add(UseSealFields.createReasonField(context.getString(R.string.reason), true));
		formFields.add(UseSealFields.createPhotoField(false));
		return formFields;
	}

	/** 转正 */
	public JsonArray getRegularWorkFields() {
		// Six RegularWorkFields fields with no photo; the closing reason field is passed false,
		// unlike the reason fields of the other templates.
		JsonArray formFields = new JsonArray();
		formFields.add(RegularWorkFields.positionItem(true));
		formFields.add(RegularWorkFields.entryTimeItem(true));
		formFields.add(RegularWorkFields.regularWorkTimeItem(true));
		formFields.add(RegularWorkFields.summaryItem(true));
		formFields.add(RegularWorkFields.opinionItem(true));
		formFields.add(RegularWorkFields.createReasonField(context.getString(R.string.reason), false));
		return formFields;
	}

	/** 离职 */
	public JsonArray getLeaveOfficeFields() {
		// Seven LeaveOfficeFields fields; only createPhotoField is shared with contractFields, the
		// rest come from the *Item factories.
		JsonArray formFields = new JsonArray();
		formFields.add(LeaveOfficeFields.positionItem(true));
		formFields.add(LeaveOfficeFields.entryTimeItem(true));
		formFields.add(LeaveOfficeFields.dimissionTimeItem(true));
		formFields.add(LeaveOfficeFields.handoverPersonItem(true));
		formFields.add(LeaveOfficeFields.leaveReasonItem(true));
		formFields.add(LeaveOfficeFields.handoverMattersItem(true));
		formFields.add(LeaveOfficeFields.createPhotoField(false));
		return formFields;
	}

	/** 用车 */
	public JsonArray getUseCarFields() {
		// Seven UseCarFields fields: car out time, car in time, destination, car message, driver
		// flag, reason and photo, with false passed only to photo.
		JsonArray formFields = new JsonArray();
		formFields.add(UseCarFields.carOutTimeItem(true));
		formFields.add(UseCarFields.carInTimeItem(true));
		formFields.add(UseCarFields.destinationItem(true));
		formFields.add(UseCarFields.carMessageItem(true));
		formFields.add(UseCarFields.isDriverItem(true));
		formFields.add(UseCarFields.createReasonField(context.getString(R.string.reason), true));
		formFields.add(UseCarFields.createPhotoField(false));
		return formFields;
	}
}
