/*
 * Static helpers that build an Intent for each contract screen, put that screen's extras on it
 * under string keys, and start it from the caller's Activity or Context. Most of them start the
 * screen with startActivity and expect nothing back. startOrderCustomerSelect and
 * startCustomerSearch use startActivityForResult, so the caller gets the choice back in
 * onActivityResult under the request code it passed. The class holds no state apart from two
 * public extra-key fields, and the key strings written here must match the ones the opened screens
 * read.
 */
package com.garsadex.pocket.crm_contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.garsadex.pocket.crm_contract.activity.CrmContractCreateActivity;
import com.garsadex.pocket.crm_contract.activity.CrmContractDetailActivity;
import com.garsadex.pocket.crm_contract.activity.CrmContractEditActivity;
import com.garsadex.pocket.crm_contract.activity.CrmContractMainListActivity;
import com.garsadex.pocket.crm_contract.activity.CrmContractMyLookListActivity;
import com.garsadex.pocket.crm_contract.activity.CrmContrastInOrderListActivity;
import com.garsadex.pocket.crm_contract.activity.OrderCustomerSelectActivity;
import com.garsadex.pocket.crm_contract.activity.manager.CrmContractManagerActivity;
import com.garsadex.pocket.crm_contract.vo.CrmContractDetailVo;
import com.garsadex.pocket.crm_contract.vo.OrderCustomerLineVo;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.customer.activity.CustomerSearchActivity;
import com.garsadex.pocket.customer.dao.CustomerListType;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.mine.activity.UnModifyHintActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

/**
 * 合同相关页面的跳转工具类
 */
public class ContractNavigator {

    /**
     * 跳转到合同主页面
     *
     * @param activity
     */
    public static void startContractMainList(Activity activity) {
        // A null activity makes the call do nothing instead of throwing; startContrastInOrderList
        // and startContractManager have the same guard, and the other methods here do not.
        if (activity != null) {
            Intent intent = new Intent(activity, CrmContractMainListActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 根据权限跳转到合同-我查阅列表
     *
     * @param activity
     */
    public static void startContractLookByPermission(Activity activity, int level, Contact contact) {
        // Only levels 0, 1 and 2 are handled; any other level falls to default and opens nothing.
        // Levels 1 and 2 open the same list, so the list screen is not told which of the two
        // applied.
        switch (level) {
            // 0 表示无查看权限，显示提示页
            case 0:
                Intent intent = new Intent(activity, UnModifyHintActivity.class);
                // Title and button text are turned into strings here, while the content goes in as
                // the raw resource id under key_content_id, so the hint page has to resolve that
                // one itself.
                intent.putExtra("key_title", activity.getString(R.string.apply_no_contract_look_title));
                intent.putExtra("key_content_id", R.string.apply_no_contract_look_hint);
                intent.putExtra("key_btn", activity.getString(R.string.apply_no_order_look_permission));
                intent.putExtra("contact_action", 15);
                activity.startActivity(intent);
                break;
            case 1:
            case 2:
                activity.startActivity(new Intent(activity, CrmContractMyLookListActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * 跳转到订单下的合同列表
     *
     * @param activity
     * @param vo       订单对象
     * @param isEdit   是否显示添加图标
     */
    public static void startContrastInOrderList(Activity activity, CrmOrderLineVo vo, boolean isEdit) {
        if (activity != null) {
            Intent intent = new Intent(activity, CrmContrastInOrderListActivity.class);
            // The whole order object goes into the extras, not only its id. IS_SHOW_ADD_PIC tells
            // the list whether to show its add icon.
            intent.putExtra("extra_data", vo);
            intent.putExtra("IS_SHOW_ADD_PIC", isEdit);
            activity.startActivity(intent);
        }
    }

    /**
     * 跳转到合同管理页面
     *
     * @param activity
     */
    public static void startContractManager(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent(activity, CrmContractManagerActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 跳转到合同详情主页面
     *
     * @param context
     * @param contractId         合同ID
     * @param isUpdateAttachment 是否加载订单
     */
    public static void startContractDetail(Context context, long contractId, boolean isUpdateAttachment) {
        Intent intent = new Intent(context, CrmContractDetailActivity.class);
        intent.putExtra("extra_contract_id", contractId);
        intent.putExtra("extra_load_order", isUpdateAttachment);
        context.startActivity(intent);
    }

    /**
     * 跳转到合同详情主页面
     *
     * @param context
     * @param contractId 合同ID
     */
    public static void startContractDetail(Context context, long contractId) {
        // Sets extra_load_order to false. For example, startContractDetail(ctx, 42) sends contract
        // id 42 with the flag false.
        startContractDetail(context, contractId, false);
    }

    /**
     * 关联订单跳转到新建合同页面
     *
     * @param activity           当前 Activity
     * @param orderId            订单 ID
     * @param customerId         订单关联的客户ID
     * @param customerOwnerId    客户所属人ID
     * @param orderName          客户名称
     */
    public static void startContractCreateFromOrder(Activity activity, long orderId, long customerId, long customerOwnerId, String orderName) {
        // Fills the create screen from an order: order id, customer id and owner id, plus
        // orderName, which the parameter doc calls the customer name and which is stored under
        // extra_customer_name.
        Intent intent = new Intent(activity, CrmContractCreateActivity.class);
        intent.putExtra("extra_order_id", orderId);
        intent.putExtra("extra_customer_id", customerId);
        intent.putExtra("extra_owner_id", customerOwnerId);
        intent.putExtra("extra_customer_name", orderName);
        activity.startActivity(intent);
    }

    /**
     * 跳转到新建合同页面
     */
    public static void startContractCreate(Activity activity) {
        // Puts no extras, so the create screen starts empty, unlike the two methods that fill it
        // in.
        activity.startActivity(new Intent(activity, CrmContractCreateActivity.class));
    }

    /**
     * 跳转到新建合同页面,初始化默认客户
     */
    public static void startContractCreateForCustomer(Activity activity, CustomerLineVo vo) {
        Intent intent = new Intent(activity, CrmContractCreateActivity.class);
        // Only the id and the name are taken from the customer line; the third constructor
        // argument is fixed at 0L.
        intent.putExtra("extra_default_customer", new OrderCustomerLineVo(vo.customerId, vo.customerName, 0L));
        activity.startActivity(intent);
    }

    /**
     * Opens the edit screen with the full detail object under extra_contract_entity and with the
     * extra_load_order flag, the same flag key that startContractDetail uses.
     */
    public static void startContractEdit(Activity activity, CrmContractDetailVo vo, boolean isUpdateAttachment) {
        Intent intent = new Intent(activity, CrmContractEditActivity.class);
        intent.putExtra("extra_load_order", isUpdateAttachment);
        intent.putExtra("extra_contract_entity", vo);
        activity.startActivity(intent);
    }

    /**
     * startOrderCustomerSelect writes the title and order status under these two keys. The fields
     * are public and not final, so reassigning one changes the key written from then on.
     */
    public static String extraTitle = "extra_title";
    public static String extraOrderStatus = "extra_order_status";

    /**
     * 跳转到订单客户选择界面
     *
     * @param activity   上下文
     * @param requestCode requestCode
     * @param title      标题
     * @param orderStatus 订单状态
     */
    public static void startOrderCustomerSelect(Activity activity, int requestCode, @Nullable String title, int orderStatus) {
        Intent intent = new Intent(activity, OrderCustomerSelectActivity.class);
        // A null title is still put as an extra, so the receiver finds the key present with a null
        // value.
        intent.putExtra(extraTitle, title);
        intent.putExtra(extraOrderStatus, orderStatus);
        // The chosen customer comes back through the caller's onActivityResult with this
        // requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到搜索客户界面
     * @param activity
     * @param reqCode
     * @param orderStatus 订单状态
     */
    public static void startCustomerSearch(Activity activity, int reqCode, int orderStatus) {
        Intent intent = new Intent(activity, CustomerSearchActivity.class);
        // Only orderStatus 0 maps to CRM_CONTRACT; any other value, for example 1 or -1, searches
        // as CRM_BP. What is sent is the enum constant's name string, not the enum itself.
        String searchType = (orderStatus == 0) ? CustomerListType.CRM_CONTRACT.name() : CustomerListType.CRM_BP.name();
        intent.putExtra("key_search_type", searchType);
        activity.startActivityForResult(intent, reqCode);
    }
}
