/*
 * Starts each screen of the order module by building an explicit Intent for the target activity,
 * storing arguments as extras under the key constants declared here or under string literals, and
 * starting it. Methods that end in ForResult, plus startModify, startSelectWithState and
 * startApprovalStepSettings, use startActivityForResult, so the caller gets the outcome in its own
 * onActivityResult under the request code it passed. CrmOrderLaunchParams bundles the three
 * arguments that startInfo reads. Only some methods (startMainList, startSelectForResult,
 * startManager, startAnalysisMain, startTrendAnalysis) return quietly on a null Activity; the rest
 * call it directly and need a non-null one.
 */
package com.garsadex.pocket.crm_order;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.pocket.crm_order.activity.CrmOrderAnalysisListActivity;
import com.garsadex.pocket.crm_order.activity.CrmOrderAnalysisMainActivity;
import com.garsadex.pocket.crm_order.activity.CrmOrderCreateActivity;
import com.garsadex.pocket.crm_order.activity.CrmOrderDetailsActivity;
import com.garsadex.pocket.crm_order.activity.CrmOrderInfoActivity;
import com.garsadex.pocket.crm_order.activity.CrmOrderMainListActivity;
import com.garsadex.pocket.crm_order.activity.CrmOrderModifyActivity;
import com.garsadex.pocket.crm_order.activity.CrmOrderMyLookListActivity;
import com.garsadex.pocket.crm_order.activity.CrmOrderSelectActivity;
import com.garsadex.pocket.crm_order.activity.CrmOrderTrendAnalysisActivity;
import com.garsadex.pocket.crm_order.activity.manager.CrmOrderApprovalStepSettingsActivity;
import com.garsadex.pocket.crm_order.activity.manager.CrmOrderInfoSettingActivity;
import com.garsadex.pocket.crm_order.activity.manager.CrmOrderManagerActivity;
import com.garsadex.pocket.crm_order.activity.manager.CrmPermissionRecordActivity;
import com.garsadex.pocket.crm_order.req.CrmOrderAnalyReq;
import com.garsadex.pocket.crm_order.vo.CrmOrderInfoVo;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.mine.activity.UnModifyHintActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * @description: 订单模块 launcher
 * @see 1.{@link #startDetails(Activity, CrmOrderInfoVo, long)}
 * @see 2.{@link #startInfo(Activity, CrmOrderLaunchParams)}
 * @see 3.{@link #startModify(Activity, long, Class, int)}
 */
public class CrmOrderLauncher {

    /**
     * 创建那界面返回前是从哪个页面创建
     */
    public static final String EXTRA_RETURN_TO_ACTIVITY = "extra_return_to_activity";

    /**
     * Shared by startModify, startInfo and startDetails, so all three screens get the order's
     * server id under the same key.
     */
    private static final String EXTRA_ORDER_SID = "extra_order_sid";
    private static final String EXTRA_FROM_TAG = "extra_from_tag";

    /**
     * Unlike most keys here it has no "extra_" prefix; only startSelectForResult writes it.
     */
    private static final String EXTRA_CUSTOMER_ID = "customer_id";

    /**
     * 数据权限等级
     */
    private static final String KEY_PERMISSION = "key_permission";

    /**
     * 无权限提示页 标题
     */
    private static final String KEY_TITLE = "key_title";
    /**
     * 无权限提示页 提示内容
     */
    private static final String KEY_CONTENT_ID = "key_content_id";
    /**
     * 无权限提示页 按钮文字
     */
    private static final String KEY_BTN = "key_btn";
    /**
     * 无权限提示页 调用的action
     */
    private static final String CONTACT_ACTION = "contact_action";

    /**
     * Carries the 1-or-2 value that startAnalysisMain derives from its type argument.
     */
    private static final String EXTRA_ACTIVITY_TYPE = "extra_activity_type";


    /**
     * Both approval keys are written only by startApprovalStepSettings: the option type as an int
     * and the showEnd flag as a boolean.
     */
    private static final String TYPE_APPROVAL_STEP_SETTING = "type_approval_step_setting";
    private static final String TYPE_APPROVAL_HAS_MORE = "type_approval_has_more";


    //订单统计 数量
    public static final String EXTRA_COUNT = "EXTRA_COUNT";


    /**
     * Mutable holder with public fields and no constructor logic; any field the caller leaves
     * unset reaches startInfo as null or 0. The instance passed to startInfo must itself be
     * non-null, since all three fields are read from it.
     */
    public static class CrmOrderLaunchParams {
        /** 订单信息 */
        public CrmOrderLineVo order;
        /** 订单服务器id */
        public long orderSid;
        /** 是从哪个界面来的 */
        public int fromTag;
    }


    /**
     * @description: 列表界面
     */
    public static void startMainList(Activity activity) {
        // A null Activity ends the call without starting anything and without reporting it.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CrmOrderMainListActivity.class);
        activity.startActivity(intent);
    }

    /**
     * @description: 创建订单界面
     */
    public static void startCreate(Activity activity) {
        // No null check here, so the caller must pass a live Activity.
        Intent intent = new Intent(activity, CrmOrderCreateActivity.class);
        activity.startActivity(intent);
    }

    /**
     * @description: 创建订单界面
     */
    public static void startCreateFromCustomer(Activity activity,
                                               CustomerLineVo customerLineVo,
                                               Class<?> returnToActivity) {
        Intent intent = new Intent(activity, CrmOrderCreateActivity.class);
        // The customer is stored under a literal key rather than a constant, so the reading screen
        // must use the same spelling.
        intent.putExtra("extra_custm_vo", customerLineVo);
        // The Class object goes in through the Serializable overload of putExtra, because Class
        // implements Serializable; null is accepted and stored as a null extra.
        intent.putExtra(EXTRA_RETURN_TO_ACTIVITY, returnToActivity);
        activity.startActivity(intent);
    }

    /**
     * @description: 修改订单界面
     */
    public static void startModifyForResult(Activity activity, long orderSid, int requestCode) {
        // Passes a null return target, so the modify screen receives EXTRA_RETURN_TO_ACTIVITY with
        // a null value rather than no extra at all.
        startModify(activity, orderSid, null, requestCode);
    }

    /**
     * @description: 修改订单界面
     */
    public static void startModify(Activity activity, long orderSid, Class<?> retunToAcitity, int requestCode) {
        Intent intent = new Intent(activity, CrmOrderModifyActivity.class);
        intent.putExtra(EXTRA_ORDER_SID, orderSid);
        intent.putExtra(EXTRA_RETURN_TO_ACTIVITY, retunToAcitity);
        // The result comes back to the calling Activity's onActivityResult, tagged with
        // requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @description: 点击查看我的订单权限检查
     */
    public static void startLookPermissionCheck(Activity activity, int permission, Contact mSelectContact) {
        // Only the values 0, 1 and 2 launch anything. 0 opens the hint screen, 1 and 2 open the
        // same list screen, and any other value falls through the switch with no screen shown. The
        // contact argument is never read here.
        switch (permission) {
            case 0:
                // Title and button text are resolved to strings here, but the content goes in as
                // the raw resource id (an int), so the two kinds of value must be read with
                // different getters.
                Intent intent = new Intent(activity, UnModifyHintActivity.class);
                intent.putExtra(KEY_TITLE, activity.getString(R.string.apply_no_order_look_title));
                intent.putExtra(KEY_CONTENT_ID, R.string.apply_no_order_look_hint);
                intent.putExtra(KEY_BTN, activity.getString(R.string.apply_no_order_look_permission));
                intent.putExtra(CONTACT_ACTION, 13);
                activity.startActivity(intent);
                break;
            case 1:
            case 2:
                // Reuses the variable declared under case 0, because a switch body is a single
                // scope; declaring it again here would not compile.
                intent = new Intent(activity, CrmOrderMyLookListActivity.class);
                activity.startActivity(intent);
                break;
        }
    }

    /**
     * @description: 选择订单界面
     */
    public static void startSelectWithState(Activity activity, long customerId, int requestCode, int failedState) {
        // Wraps the single state in a one-element list, e.g. failedState 3 becomes [3], and then
        // delegates.
        ArrayList<Integer> array = new ArrayList<Integer>();
        array.add(failedState);
        startSelectForResult(activity, customerId, requestCode, array);
    }

    /**
     * @description: 选择订单界面
     */
    public static void startSelectForResult(Activity activity, long customerId, int requestCode, ArrayList<Integer> failedStates) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CrmOrderSelectActivity.class);
        intent.putExtra(EXTRA_CUSTOMER_ID, customerId);
        // The list is stored as an Integer ArrayList extra under a literal key; a null list is
        // stored as a null extra.
        intent.putIntegerArrayListExtra("extra_order_state", failedStates);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @description: 进入订单管理界面
     */
    public static void startManager(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CrmOrderManagerActivity.class);
        activity.startActivity(intent);
    }

    /**
     * @description: 进入订单统计
     */
    public static void startAnalysisMain(Activity activity, int type, int headquarters) {
        // A type of 0 maps to 1 and any other value maps to 2, e.g. type 5 gives 2. This runs
        // before the null check, but it only computes a local value.
        int activityType = type == 0 ? 1 : 2;

        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CrmOrderAnalysisMainActivity.class);
        intent.putExtra(EXTRA_ACTIVITY_TYPE, activityType);
        // 数据等级标识
        intent.putExtra(KEY_PERMISSION, headquarters);
        activity.startActivity(intent);
    }

    /**
     * @description: 进入订单趋势分析
     */
    public static void startTrendAnalysis(Activity activity, boolean all, int headquarters, Contact contact) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, CrmOrderTrendAnalysisActivity.class);
        // The flag and the contact sit under literal keys, next to the shared permission key.
        intent.putExtra("extra_key_is_all", all);
        // 数据等级标识
        intent.putExtra(KEY_PERMISSION, headquarters);
        intent.putExtra("extra_key_contact", contact);
        activity.startActivity(intent);
    }


    /**
     * @description: 进入订单统计列表
     */
    public static void startAnalysisList(Activity activity, CrmOrderAnalyReq req, CrmOrderAnalyReq.OrderFilterType type, int count) {
        Intent intent = new Intent(activity, CrmOrderAnalysisListActivity.class);
        // The request and filter type use literal keys, while the count uses the public
        // EXTRA_COUNT constant so other code can refer to the same key.
        intent.putExtra("EXTRA_REQ", req);
        intent.putExtra("EXTRA_REQ_LISTTYPE", type);
        intent.putExtra(EXTRA_COUNT, count);
        activity.startActivity(intent);
    }

    /**
     * @description: 订单详情界面
     */
    public static void startInfo(Activity activity, CrmOrderLaunchParams param) {
        Intent intent = new Intent(activity, CrmOrderInfoActivity.class);
        // startDetails uses the same "extra_order" key but stores a CrmOrderInfoVo there instead
        // of a CrmOrderLineVo, so the reader must expect the type that belongs to its own screen.
        intent.putExtra("extra_order", param.order);
        intent.putExtra(EXTRA_ORDER_SID, param.orderSid);
        intent.putExtra(EXTRA_FROM_TAG, param.fromTag);
        activity.startActivity(intent);
    }

    /**
     * @description: 订单详情界面（列表查看详情）
     */
    public static void startDetails(Activity activity, CrmOrderInfoVo orderVo, long orderSid) {
        Intent intent = new Intent(activity, CrmOrderDetailsActivity.class);
        intent.putExtra("extra_order", orderVo);
        intent.putExtra(EXTRA_ORDER_SID, orderSid);
        activity.startActivity(intent);
    }

    /**
     * @description: 跳转到权限记录界面
     */
    public static void startPermissionRecord(Activity activity) {
        // Carries no extras and uses a plain startActivity.
        Intent intent = new Intent(activity, CrmPermissionRecordActivity.class);
        activity.startActivity(intent);
    }

    /**
     * @description: 订单信息字段设置
     */
    public static void startInfoSettingForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, CrmOrderInfoSettingActivity.class);
        // Nothing is passed in; the outcome comes back to the caller through requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * @description: 进入审批流程的步骤设置
     */
    public static void startApprovalStepSettings(Activity activity, int optionType, boolean showEnd, int code) {
        Intent intent = new Intent(activity, CrmOrderApprovalStepSettingsActivity.class);
        // The last argument, code, is the request code for the result, not an extra.
        intent.putExtra(TYPE_APPROVAL_STEP_SETTING, optionType);
        intent.putExtra(TYPE_APPROVAL_HAS_MORE, showEnd);
        activity.startActivityForResult(intent, code);
    }
}
