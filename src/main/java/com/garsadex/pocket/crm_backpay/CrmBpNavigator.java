/*
 * Static helpers that open the backpay and refund screens, packing their arguments into Intent
 * extras under string keys. Most methods do nothing when origin is null. The two permission-based
 * list openers use origin without a check. Edit screens and payment-method pickers are started for
 * a result, so the caller receives it in onActivityResult under the given request code. The
 * detail-with-permit variants also record whether the detail screen should check permissions. When
 * opened from a push, they reuse an existing detail screen.
 */
package com.garsadex.pocket.crm_backpay;

import android.app.Activity;
import android.content.Intent;

import com.garsadex.pocket.crm_backpay.activity.CrmBpChoosePayMethodActivity;
import com.garsadex.pocket.crm_backpay.activity.CrmBpCreateActivity;
import com.garsadex.pocket.crm_backpay.activity.CrmBpDetailActivity;
import com.garsadex.pocket.crm_backpay.activity.CrmBpEditActivity;
import com.garsadex.pocket.crm_backpay.activity.CrmBpMainListActivity;
import com.garsadex.pocket.crm_backpay.activity.CrmBpMyLookListActivity;
import com.garsadex.pocket.crm_backpay.activity.CrmReFundMyLookListActivity;
import com.garsadex.pocket.crm_backpay.activity.analysis.CrmBpAnalysisBpListActivity;
import com.garsadex.pocket.crm_backpay.activity.analysis.CrmBpAnalysisCustomerListActivity;
import com.garsadex.pocket.crm_backpay.activity.analysis.CrmBpAnalysisMainActivity;
import com.garsadex.pocket.crm_backpay.activity.analysis.CrmBpAnalysisOrderListActivity;
import com.garsadex.pocket.crm_backpay.activity.analysis.CrmBpAnalysisTrendActivity;
import com.garsadex.pocket.crm_backpay.activity.manager.CrmBackpayManagerActivity;
import com.garsadex.pocket.crm_backpay.activity.refund.CrmRefundChoosePayMethodActivity;
import com.garsadex.pocket.crm_backpay.activity.refund.CrmRefundDetailActivity;
import com.garsadex.pocket.crm_backpay.activity.refund.CrmRefundEditActivity;
import com.garsadex.pocket.crm_backpay.activity.refund.CrmRefundNewCreateActivity;
import com.garsadex.pocket.crm_backpay.pojo.CrmBpPayWay;
import com.garsadex.pocket.crm_backpay.service.CrmBpLineReq;
import com.garsadex.pocket.crm_backpay.vo.CrmBpDetailVo;
import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.mine.activity.UnModifyHintActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

public class CrmBpNavigator {

    public static void openBpMainList(Activity origin){
        if(origin != null){
            Intent it = new Intent(origin, CrmBpMainListActivity.class);
            origin.startActivity(it);
        }
    }

    /**
     * permissionType 0 opens a hint screen, 1 or 2 open the list, and any other value opens
     * nothing. Origin is used without a null check, so it must be non-null.
     */
    public static void openBpMyLook(Activity origin, int permissionType, Contact contact){
        Intent it = null;
        switch(permissionType){
            case 0://无权限
                // The hint screen gets a title string, the content as a resource id rather than
                // text, and a button label.
                it = new Intent(origin, UnModifyHintActivity.class);
                it.putExtra("key_title", origin.getString(R.string.apply_no_backpay_look_title));
                it.putExtra("key_content_id", R.string.apply_no_bp_look_hint);
                it.putExtra("key_btn", origin.getString(R.string.apply_no_order_look_permission));
                // The refund variant sends the same keys with action code 16 instead of 14.
                it.putExtra("contact_action", 14);
                origin.startActivity(it);
                break;

            case 1:
            case 2:
                it = new Intent(origin, CrmBpMyLookListActivity.class);
                origin.startActivity(it);
                break;

            default:
                break;
        }

    }

    /**
     * Same branching as openBpMyLook, using the refund titles and list screen.
     */
    public static void openRefundMyLook(Activity origin, int permissionType, Contact contact){
        Intent it = null;
        switch(permissionType){
            case 0://无权限
                it = new Intent(origin, UnModifyHintActivity.class);
                it.putExtra("key_title", origin.getString(R.string.apply_no_refund_look_title));
                it.putExtra("key_content_id", R.string.apply_no_refund_look_hint);
                it.putExtra("key_btn", origin.getString(R.string.apply_no_order_look_permission));
                it.putExtra("contact_action", 16);
                origin.startActivity(it);
                break;

            case 1:
            case 2:
                it = new Intent(origin, CrmReFundMyLookListActivity.class);
                origin.startActivity(it);
                break;

            default:
                break;
        }

    }

    /**
     * Here extra_activity_type carries the analysis type and extra_permission the permission type.
     */
    public static void openBpAnalysisMain(Activity origin, int analysisType, int permissionType){
        if(origin != null){
            Intent it = new Intent(origin, CrmBpAnalysisMainActivity.class);
            it.putExtra("extra_activity_type", analysisType);
            it.putExtra("extra_permission", permissionType);
            origin.startActivity(it);
        }
    }


    public static void openBpAnalysisCustomerList(Activity origin, int permissionType, CrmBpLineReq line, int lineNum){
        if(origin != null){
            Intent it = new Intent(origin, CrmBpAnalysisCustomerListActivity.class);
            // In this method and the two list openers below, the permission type goes under
            // extra_activity_type, the key that openBpAnalysisMain uses for the analysis type.
            it.putExtra("extra_activity_type", permissionType);
            it.putExtra("extra_num", lineNum);
            // putExtra only accepts this object because CrmBpLineReq is Parcelable or
            // Serializable; the same holds for the other model objects passed in this class.
            it.putExtra("extra_data", line);
            origin.startActivity(it);
        }
    }

    /**
     * Same extras as the customer list, only the target screen differs.
     */
    public static void openBpAnalysisBpList(Activity origin, int permissionType, CrmBpLineReq line, int lineNum){
        if(origin != null){
            Intent it = new Intent(origin, CrmBpAnalysisBpListActivity.class);
            it.putExtra("extra_activity_type", permissionType);
            it.putExtra("extra_num", lineNum);
            it.putExtra("extra_data", line);
            origin.startActivity(it);
        }
    }

    /**
     * Same extras as the customer list, only the target screen differs.
     */
    public static void openBpAnalysisOrderList(Activity origin, int permissionType, CrmBpLineReq line, int lineNum){
        if(origin != null){
            Intent it = new Intent(origin, CrmBpAnalysisOrderListActivity.class);
            it.putExtra("extra_activity_type", permissionType);
            it.putExtra("extra_num", lineNum);
            it.putExtra("extra_data", line);
            origin.startActivity(it);
        }
    }

    /**
     * The keys are swapped relative to their names: permissionType goes under extra_activity_type
     * and trendType under extra_permission. contact is stored under extra_contract with no null
     * check.
     */
    public static void openBpAnalysisTrend(Activity origin, int permissionType, int trendType, Contact contact){
        if(origin != null){
            Intent it = new Intent(origin, CrmBpAnalysisTrendActivity.class);
            it.putExtra("extra_activity_type", permissionType);
            it.putExtra("extra_permission", trendType);
            it.putExtra("extra_contract", contact);
            origin.startActivity(it);
        }
    }

    /**
     * 打开管理页面
     * @param origin
     */
    public static void openBackpayManager(Activity origin){
        if(origin != null){
            Intent it = new Intent(origin, CrmBackpayManagerActivity.class);
            origin.startActivity(it);
        }
    }

    /**
     * 进入创建回款页面
     * @param origin
     * @param order
     * @param custom
     */
    public static void openBpCreate(Activity origin,  CrmOrder order, boolean flag, CustomerLineVo custom){
        // The order and customer extras are added only when non-null, so the create screen finds
        // them absent rather than null. action_has_order is always set from flag.
        if(origin != null){
            Intent it = new Intent(origin, CrmBpCreateActivity.class);
            if (order != null) {
                it.putExtra("action_order", order);
            }
            it.putExtra("action_has_order", flag);

            if (custom != null) {
                it.putExtra("action_custom", custom);
            }
            origin.startActivity(it);
        }
    }

    /**
     * 打开编辑回款界面
     * @param origin
     * @param flag
     * @param detailVo
     */
    public static void openBpEdit(Activity origin, boolean flag, CrmBpDetailVo detailVo,  long b2bOrderId, int type, int requestCode){
        // The edit screen is started for a result. The id is stored under crm_bp_id, the same key
        // the detail screens use for the payment id, and detailVo is added even when null.
        if(origin != null){

            Intent it = new Intent(origin, CrmBpEditActivity.class);
            it.putExtra("action_has_order", flag);
            it.putExtra("CrmBpDetailVo", detailVo);
            it.putExtra("crm_bp_id", b2bOrderId);
            it.putExtra("form_type", type);

            origin.startActivityForResult(it, requestCode);

        }
    }

    /**
     * 打开回款详情界面
     * @param origin
     * @param paymentId
     * @param isFromOrder
     * @param isDeleteEnable
     */
    public static void openBpDetail(Activity origin, long paymentId, boolean isFromOrder, boolean isDeleteEnable){
        // Unlike openBpDetailWithPermit, this leaves crm_bp_has_check_permit unset, so the detail
        // screen sees the extra as absent.
        if(origin != null){
            Intent it = new Intent(origin, CrmBpDetailActivity.class);

            it.putExtra("crm_bp_id", paymentId);
            it.putExtra("action_has_order", isFromOrder);
            it.putExtra("crm_bp_is_delete", isDeleteEnable);

            origin.startActivity(it);

        }
    }


    public static void openBpDetailWithPermit(Activity origin, long paymentId, boolean isFromOrder, boolean isDeleteEnable, boolean isFromPush){
        if(origin != null){
            Intent it = new Intent(origin, CrmBpDetailActivity.class);
            // With SINGLE_TOP and CLEAR_TOP, if a detail screen is already in the task, the
            // screens above it are closed and that instance receives this Intent through
            // onNewIntent instead of a new one being created.
            if(isFromPush){
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.putExtra("crm_bp_has_check_permit", false);//推送进来的不用校验了
            } else {
                // Opened from inside the app, the flag is true.
                it.putExtra("crm_bp_has_check_permit", true);
            }

            it.putExtra("crm_bp_id", paymentId);
            it.putExtra("action_has_order", isFromOrder);
            it.putExtra("crm_bp_is_delete", isDeleteEnable);

            origin.startActivity(it);

        }
    }

    /**
     * 进入创建退款页面
     * @param origin
     * @param order
     * @param custom
     */
    public static void openRefundCreate(Activity origin,  CrmOrder order, boolean flag, CustomerLineVo custom){
        // Mirrors openBpCreate with the same extra keys, but opens the refund create screen.
        if(origin != null){
            Intent it = new Intent(origin, CrmRefundNewCreateActivity.class);
            if (order != null) {
                it.putExtra("action_order", order);
            }
            it.putExtra("action_has_order", flag);

            if (custom != null) {
                it.putExtra("action_custom", custom);
            }
            origin.startActivity(it);
        }
    }

    /**
     * 打开编辑退款界面
     * @param origin
     * @param flag
     * @param detailVo
     */
    public static void openRefundEdit(Activity origin, boolean flag, CrmBpDetailVo detailVo,  long b2bOrderId, int type, int requestCode){
        // Mirrors openBpEdit with the same keys and a result request, but opens the refund edit
        // screen.
        if(origin != null){

            Intent it = new Intent(origin, CrmRefundEditActivity.class);
            it.putExtra("action_has_order", flag);
            it.putExtra("CrmBpDetailVo", detailVo);
            it.putExtra("crm_bp_id", b2bOrderId);
            it.putExtra("form_type", type);

            origin.startActivityForResult(it, requestCode);

        }
    }

    /**
     * 打开退款详情界面
     * @param origin
     * @param paymentId
     * @param isFromOrder
     * @param isDeleteEnable
     */
    public static void openRefundDetail(Activity origin, long paymentId, boolean isFromOrder, boolean isDeleteEnable){
        // Same extras as openBpDetail; crm_bp_has_check_permit is likewise left unset.
        if(origin != null){
            Intent it = new Intent(origin, CrmRefundDetailActivity.class);

            it.putExtra("crm_bp_id", paymentId);
            it.putExtra("action_has_order", isFromOrder);
            it.putExtra("crm_bp_is_delete", isDeleteEnable);

            origin.startActivity(it);

        }
    }


    /**
     * Same flags and permit extra as openBpDetailWithPermit, targeting the refund detail screen.
     */
    public static void openRefundDetailWithPermit(Activity origin, long paymentId, boolean isFromOrder, boolean isDeleteEnable, boolean isFromPush){
        if(origin != null){
            Intent it = new Intent(origin, CrmRefundDetailActivity.class);
            if(isFromPush){
                it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                it.putExtra("crm_bp_has_check_permit", false);//推送进来的不用校验了
            } else {
                it.putExtra("crm_bp_has_check_permit", true);
            }

            it.putExtra("crm_bp_id", paymentId);
            it.putExtra("action_has_order", isFromOrder);
            it.putExtra("crm_bp_is_delete", isDeleteEnable);

            origin.startActivity(it);

        }
    }

    /**
     * The current payment way is passed only when non-null, so the picker opens with no preset
     * otherwise. The result comes back to origin's onActivityResult under requestCode.
     */
    public static void openBpChoosePayMethod(Activity origin, CrmBpPayWay way,  int requestCode){
        if(origin != null){
            Intent it = new Intent(origin, CrmBpChoosePayMethodActivity.class);
            if(way != null){
                it.putExtra("pay_way", way);
            }
            origin.startActivityForResult(it, requestCode);
        }
    }

    /**
     * Refund counterpart of openBpChoosePayMethod, using the same pay_way key and result flow.
     */
    public static void openRefundChoosePayMethod(Activity origin, CrmBpPayWay way,  int requestCode){
        if(origin != null){
            Intent it = new Intent(origin, CrmRefundChoosePayMethodActivity.class);
            if(way != null){
                it.putExtra("pay_way", way);
            }
            origin.startActivityForResult(it, requestCode);
        }
    }
}
