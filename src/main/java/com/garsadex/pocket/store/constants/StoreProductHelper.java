/*
 * Holds per-product-type rules for the store's order and detail screens: how a unit price is
 * worded, how a total is computed before coupon formatting, and which controller drives a product
 * detail screen. Each method switches on Product.getFunction() or a given ProductType, groups the
 * types that share a rule, and falls back to a default branch for the rest. buildPriceText and
 * calculatePrice both format money through StoreFormatUtils, and buildPriceText uses formatUnit
 * for the quantity part.
 */
package com.garsadex.pocket.store.constants;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.pocket.store.activity.BaseStoreDetailActivity;
import com.garsadex.pocket.store.activity.controller.AdvancedCloudServiceController;
import com.garsadex.pocket.store.activity.controller.BirthdayBlessController;
import com.garsadex.pocket.store.activity.controller.ExpensesExportController;
import com.garsadex.pocket.store.activity.controller.MissionExportController;
import com.garsadex.pocket.store.activity.controller.NotifyRemindStoreController;
import com.garsadex.pocket.store.activity.controller.PlainStoreController;
import com.garsadex.pocket.store.activity.controller.SmsSendController;
import com.garsadex.pocket.store.activity.controller.StartUpController;
import com.garsadex.pocket.store.activity.controller.WebAppStoreController;
import com.garsadex.pocket.store.activity.controller.WorkReportBindDataController;
import com.garsadex.pocket.store.activity.controller.WorkflowHwSignController;
import com.garsadex.pocket.store.activity.controller.WorkflowSignApprovalController;
import com.garsadex.pocket.store.activity.controller.WrkAttBindPhoneController;
import com.garsadex.pocket.store.activity.controller.base.BaseStoreController;
import com.garsadex.pocket.store.activity.controller.base.EnterpriseServiceController;
import com.garsadex.pocket.store.activity.controller.base.StaffStoreController;
import com.garsadex.pocket.store.activity.controller.base.StoreItemController;
import com.garsadex.pocket.store.activity.order.SubmitOrderActivity;
import com.garsadex.pocket.store.dialog.StoreFormatUtils;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.Coupon;
import com.garsadex.pocket.store.entity.PersonInfo;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class StoreProductHelper {

    // ============= 价格的组装 ===========

    public static String buildPriceText(SubmitOrderActivity activity, int unitStringId, Product product, String unit, int unitCount) {
        String totalPriceString = "";
        if (activity == null || product == null) {
            return totalPriceString;
        }
        ProductType productType = product.getFunction();
        switch (productType) {
            case MASS_TEXT:
                totalPriceString = activity.getString(R.string.price_unit_num,
                        StoreFormatUtils.formatMoney(product.price), formatUnit(activity, unit, unitCount));
                break;

            // Has no body of its own and falls through to the shared staff pricing below.
            case CUSTOMER_DAILY_REPORT:

            case STORE_LEGWORK_MAP:
            case NEARBY_CUSTOMER:
            case CUSTOMER_FOLLOWUP_TIME:
                if (unitStringId == R.string.price_unit_year) {
                    totalPriceString = activity.getString(R.string.staff_price_unit_year,
                            StoreFormatUtils.formatMoney(product.price), formatUnit(activity, unit, unitCount));
                } else {
                    totalPriceString = activity.getString(R.string.staff_price_unit_month,
                            StoreFormatUtils.formatMoney(product.price), formatUnit(activity, unit, unitCount));
                }
                break;
            case WORK_REPORT_REMIND:
                totalPriceString = StoreFormatUtils.formatMoney(product.price)
                        + StoreTextHelper.getPriceSuffix(product, activity);
                break;
            default:
                totalPriceString = activity.getString(unitStringId,
                        StoreFormatUtils.formatMoney(product.price), formatUnit(activity, unit, unitCount));
                break;
        }
        return totalPriceString;
    }

    // 根据购买相关信息, 获取总价格
    public static String calculatePrice(Product product, int unitCount, int year,
                                        Coupon coupon, ArrayList<PersonInfo> mPersons) {
        if (product == null) {
            return "0";
        }
        //群发短信：单价*数量（条）*时长
        if (product.getFunction() == ProductType.MASS_TEXT) {
            // Example: price 5, unitCount 100 and year 2 give 1000 before the coupon is applied.
            long totalPrice = product.price * unitCount * year;
            return StoreFormatUtils.formatCouponPrice(totalPrice, coupon);
        }

        // The per-person branch is taken for the three staff types, or for any product when
        // mPersons is non-empty. Example: 3 persons, unitCount 12 and price 10 give 360.
        if (product != null && (product.getFunction() == ProductType.CUSTOMER_DAILY_REPORT || product.getFunction() == ProductType.NEARBY_CUSTOMER || product.getFunction() == ProductType.CUSTOMER_FOLLOWUP_TIME) ||
                (mPersons != null && mPersons.size() > 0)) {

            long totalPrice = mPersons.size() * unitCount * product.price;
            return StoreFormatUtils.formatCouponPrice(totalPrice, coupon);
        } else {
            // This total ignores year; for example, unitCount 6 at price 10 gives 60.
            long totalPrice = unitCount * product.price;
            return StoreFormatUtils.formatCouponPrice(totalPrice, coupon);
        }
    }

    /**
     * Builds the quantity text that follows the price. With unit code "1" or "2", a count of 1
     * gives an empty string. Code "2" with any other count appends store_ge, so 3 gives "3"
     * followed by that string. Code "1" with other counts, or any other code with any count, gives
     * just the number. Without a unit, a count of 1 gives an empty string and other counts give
     * the bare number, so 4 gives "4". Any exception inside gives an empty string.
     */
    private static String formatUnit(Context context, String unit, int unitCount) {
        String unitText = "";
        if (!TextUtils.isEmpty(unit)) {
            try {
                unitText = unitText + unitCount;
                if ("2".equals(unit)) {
                    if (unitCount == 1) {
                        unitText = "";
                    } else {
                        unitText = unitText + context.getString(R.string.store_ge);
                    }
                } else if ("1".equals(unit)) {
                    if (unitCount == 1) {
                        unitText = "";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                unitText = "";
            }
        } else {
            if (unitCount != 1) {
                unitText = unitText + unitCount;
            }
        }
        return unitText;
    }

    // ======= StoreItemController 相关 =========

    public static StoreItemController createController(ProductType productType, Product product, BaseStoreDetailActivity activity) {

        BaseStoreController controller = null;
        switch (productType) {
            // 群发短信
            case MASS_TEXT:
                controller = new SmsSendController(product, activity);
                break;
            // 共用一个 StaffStoreController
            case CUSTOMER_DAILY_REPORT:
            case STORE_LEGWORK_MAP:
            case NEARBY_CUSTOMER:
            case CUSTOMER_FOLLOWUP_TIME:
            case WORK_REPORT_REMIND:
                controller = new StaffStoreController(product, activity);
                break;
            // ------------- 企业专业版 共用一个Controller -----------------
            case STORE_CUSTOMER_MAP: // 客户地图
            case CUSTOMER_PHOTO_AND_ATTACHMENT: // 客户附件
            case VIP_SERVICE: // VIP专属服务
            case LEG_WORK_EXPORT: // 外勤跟踪记录
            case GLOBALSEARCH://全文搜索
            case WORK_REPORT_EXPORT:  // 企业专业版-工作报告高级导出
            case PHOTO_TIME_MARK:     // 拍照打水印
            case FILE_SIZE_UNlIMIT:   // 附件无限制
            case PLAN_WORK: // 团队排班
            case CUSTOMER_EXPORT: // 企业专业版， 客户导出
            case CUSTOMER_ANALYZE: // 企业专业版， 客户分析
            case CRM_ORDER_ANALYZE: // 企业专业版， 销售订单分析
            case CRM_BP_ANALYZE: //企业专业版， 退货订单分析
            case CRM_PRODUCT_ANALYZE: //企业专业版， 商品分析
            case CRM_ORDER_BP_EXPORT: //企业专业版， 高级导出
            case CUSTOMER_FOLLOWUP_TIME_COMP: //企业专业版， 追客记录
            case CUSTOMER: //企业专业版， 客户
            case SALESOPP: //企业专业版， 销售机会
            case ORDERANDMORE: //企业专业版， 订单
            case CUSTMSEA: //企业专业版， 客户公海
            case WORKTRACK: //企业专业版， 工作计划
            case NEARBY_CUSTOMER_COMP: //企业专业版， 附近客户
            case CUSTOMER_UNLIMIT: //企业专业版， 客户限量
            case ORDER_UNLIMIT: //企业专业版， 订单限量
            case SALEOPP_UNLIMIT://企业专业版， 机会限量
                controller = new EnterpriseServiceController(product, activity);
                break;
            // ------------- 以下独立一个----------------
            // 启动开屏
            case STARTUP_SREEN:
                controller = new StartUpController(product, activity);
                break;
            // 工作报告
            case WORK_REPORT_AGGREGATION:
                controller = new WorkReportBindDataController(product, activity);
                break;
            case IM_RECORD_ROAM:
                controller = new PlainStoreController(product, activity);
                break;
            //web应用
            case WEB_APP:
                controller = new WebAppStoreController(product, activity);
                break;
            case HAPPY_BIRTHDAY:
                controller = new BirthdayBlessController(product, activity);
                break;
            case WORKFLOW_SIGN_APPROVE:
                controller = new WorkflowSignApprovalController(product, activity);
                break;
            case WRKATT_BIND_PHONE:
                controller = new WrkAttBindPhoneController(product, activity);
                break;
            case NOTIFY_REMIND:
                controller = new NotifyRemindStoreController(product, activity);
                break;
            case MISSION_EXPORT:
                controller =  new MissionExportController(product, activity);
                break;
            case EXPENSES_EXPORT:
                controller= new ExpensesExportController(product, activity);
                break;
            case ADVANCED_CLOUD:
                controller= new AdvancedCloudServiceController(product, activity);
                break;
            case WORKFLOW_HWSIGN:
                controller= new WorkflowHwSignController(product, activity);
                break;
            // The default builds the same controller as the enterprise group above, so listing a
            // type there or leaving it out gives the same result.
            default:
                controller = new EnterpriseServiceController(product, activity);
                break;
        }
        return controller;
    }

}
