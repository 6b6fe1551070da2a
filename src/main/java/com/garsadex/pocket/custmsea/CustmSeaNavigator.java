/*
 * Static helpers that open the customer-sea screens. Each one builds an explicit Intent for its
 * target activity, copies its arguments into string-keyed extras, and starts the target from the
 * calling activity. Several helpers start the target for a result only when given a nonzero
 * request code, so the caller's onActivityResult fires only in that case. loadAndOpenEdit first
 * fetches the latest sea record in a background task. If the calling page is still alive and the
 * fetch succeeded with data, it hands the record to openEdit. The other helpers do no loading and
 * keep no state between calls.
 */
package com.garsadex.pocket.custmsea;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.custmsea.activity.CustmSeaChooserActivity;
import com.garsadex.pocket.custmsea.activity.CustmseaDetailsActivity;
import com.garsadex.pocket.custmsea.activity.CustomerSeaSelectActivity;
import com.garsadex.pocket.custmsea.activity.CustomerTransferActivity;
import com.garsadex.pocket.custmsea.activity.manager.CustmSeaAddRemindActivity;
import com.garsadex.pocket.custmsea.activity.manager.CustmSeaCreateActivity;
import com.garsadex.pocket.custmsea.activity.manager.CustmSeaEditActivity;
import com.garsadex.pocket.custmsea.activity.manager.CustmSeaMangerActivity;
import com.garsadex.pocket.custmsea.activity.manager.CustmSeaSelectTypeActivity;
import com.garsadex.pocket.custmsea.activity.manager.CustmSeaSetRecRulesActivity;
import com.garsadex.pocket.custmsea.listener.CustomerSeaSelectListener;
import com.garsadex.pocket.custmsea.vo.CustmSeaInfoVo;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.List;

/**
 * 客户公海 页面跳转
 **/
public class CustmSeaNavigator {


    /**
     * 打开客户公海详情
     *
     * @param from_app 是否是APP内部跳转
     */
    public static void openDetails(Activity prev, boolean from_app) {
        // A null caller makes the call a no-op, since there is no context to build the Intent from
        // or to start the activity with.
        if (prev == null) {
            return;
        }
        // No sea id is put here, unlike openDetailsById, so the details page receives only the
        // extra_from_app flag.
        Intent intent = new Intent(prev, CustmseaDetailsActivity.class);
        intent.putExtra("extra_from_app", from_app);
        prev.startActivity(intent);
    }

    /**
     * 打开客户公海详情
     *
     * @param from_app 是否是APP内部跳转
     */
    public static void openDetailsById(Activity prev, long custmSeaId, boolean from_app) {
        // prev is used directly to build the Intent and start the page, so the caller must pass a
        // non-null activity; the id travels as a long extra under extra_custmsea_sid.
        Intent intent = new Intent(prev, CustmseaDetailsActivity.class);
        intent.putExtra("extra_custmsea_sid", custmSeaId);
        intent.putExtra("extra_from_app", from_app);
        prev.startActivity(intent);
    }

    /***
     * 打开公海管理
     */
    public static void openManager(Activity prev) {
        if (prev == null) {
            return;
        }

        // here not have requestCode ,so cant chek return value
        Intent intent = new Intent(prev, CustmSeaMangerActivity.class);
        prev.startActivity(intent);
    }

    /***
     * 打开选择 客户公海类型页面
     */
    public static void openSelectType(Activity prev, int requestCode, boolean is_scale_anim, boolean is_select_model, int init_data) {
        if (prev == null) {
            return;
        }
        Intent intent = new Intent(prev, CustmSeaSelectTypeActivity.class);
        intent.putExtra("is_scale_anim", is_scale_anim);
        intent.putExtra("is_select_model", is_select_model);
        // init_data here is an int, not the CustmSeaInfoVo that openEdit sends under the same key;
        // the two go to different activities.
        intent.putExtra("init_data", init_data);

        // A request code of 0 means the caller wants no result. For example, openSelectType(a, 0,
        // ...) calls startActivity, while a code of 5 calls startActivityForResult, and the result
        // later reaches a's onActivityResult with requestCode 5.
        if (requestCode != 0) {
            prev.startActivityForResult(intent, requestCode);
        } else {
            prev.startActivity(intent);
        }
    }

    /***
     * 打开添加提醒页面
     */
    public static void openAddRemind(Activity prev, int requestCode, boolean is_scale_anim) {
        if (prev == null) {
            return;
        }
        Intent intent = new Intent(prev, CustmSeaAddRemindActivity.class);
        intent.putExtra("is_scale_anim", is_scale_anim);

        // The request-code rule is the same as in openSelectType: 0 starts the page without
        // expecting a result.
        if (requestCode != 0) {
            prev.startActivityForResult(intent, requestCode);
        } else {
            prev.startActivity(intent);
        }
    }


    /***
     * 打开规则设置页面
     */
    public static void openSetRecRules(Activity prev, int requestCode) {
        if (prev == null) {
            return;
        }
        Intent intent = new Intent(prev, CustmSeaSetRecRulesActivity.class);
        // Only a nonzero code registers the caller for a result from the rules page.
        if (requestCode != 0) {
            prev.startActivityForResult(intent, requestCode);
        } else {
            prev.startActivity(intent);
        }
    }


    /***
     * 打开创建客户公海页面
     */
    public static void openCreate(Activity prev, int custom_sea_type) {
        if (prev == null) {
            return;
        }
        Intent intent = new Intent(prev, CustmSeaCreateActivity.class);
        // custom_sea_type is forwarded as the int extra custmsea_type, and its value is not
        // checked here.
        intent.putExtra("custmsea_type", custom_sea_type);
        prev.startActivity(intent);
    }

    /***
     * 打开编辑客户公海页面
     */
    public static void openEdit(Activity prev, CustmSeaInfoVo init_data, boolean is_hide_delete, Class submit_fail_return_class) {
        if (prev == null) {
            return;
        }

        Intent intent = new Intent(prev, CustmSeaEditActivity.class);
        // init_data is put as an extra, so CustmSeaInfoVo must be a type an Intent can carry; the
        // Class object in submit_fail_return_class goes in as a Serializable extra.
        intent.putExtra("init_data", init_data);
        intent.putExtra("is_hide_delete", is_hide_delete);
        intent.putExtra("submit_fail_return_class", submit_fail_return_class);
        prev.startActivity(intent);
    }


    /**
     * 先加载公海信息，成功后打开编辑页面
     */
    public static void loadAndOpenEdit(final BaseFragmentActivity activity, final CustmSeaInfoVo init_data, final boolean is_hide_delete, final Class submit_fail_return_class) {

        // Returning before any background work starts means a null caller never triggers a fetch.
        if (activity == null) return;

        new BackgroundTask2() {

            @Override
            protected Object doInBackground(Object... params) {
                // Runs off the main thread. The result is expected to be a
                // Callback.CallbackInfo<CustmSeaInfoVo>, which onPostExecute casts below.
                return CustmSeaInfoVo.fetchLatest(init_data);
            }

            @Override
            protected void onPostExecute(Object result) {
                // The unchecked cast relies on fetchLatest returning a CallbackInfo or null; any
                // other type fails here with ClassCastException.
                final Callback.CallbackInfo<CustmSeaInfoVo> resultInfo = (Callback.CallbackInfo<CustmSeaInfoVo>) result;

                // The fetch may finish after the page has closed. Touching the UI or starting an
                // activity then is skipped, and so is super.onPostExecute.
                if (activity.isFinishing() || activity.isActivityDestroyed()) {
                    return;
                }

                // A null result skips both branches and falls through to super.onPostExecute
                // without refreshing the page or opening anything.
                if (resultInfo != null) {
                    if (resultInfo.error) {
                        // Errors are reported after a 2000 ms delay, posted on a Handler created
                        // here. When the network is down, a network-error toast is shown;
                        // otherwise ErrorMessages turns the errorCode into a toast. The activity
                        // is refreshed in both cases.
                        if (!NetChangeReciver.isNetworkAvailable()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.onRefresh();
                                    activity.showCenterToastById(R.string.netwrk_error);
                                }
                            }, 2000);

                        } else {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.onRefresh();
                                    new ErrorMessages().showErrorToast(activity, resultInfo.errorCode);
                                }
                            }, 2000);
                        }
                        // After an error, return here skips super.onPostExecute and does not open
                        // the editor.
                        return;

                    } else {
                        // On success the page is refreshed at once, and the editor opens only when
                        // data is non-null; a successful response with no data just refreshes the
                        // page.
                        activity.onRefresh();
                        if (resultInfo.data != null) {
                            openEdit(activity, resultInfo.data, is_hide_delete, submit_fail_return_class);
                        }
                    }
                }
                // This line is reached only on success or on a null result, and super receives the
                // already-cast result.
                super.onPostExecute(resultInfo);
            }

        }.executeTask();
    }

    /***
     * 打开选择客户公海页
     */
    public static void openSelectCustomerSea(Activity prev, long cus_id, long ignore_custm_sea_id, int requestCode, Serializable serializable) {


        // prev is used directly and must be non-null. The request code is passed unchanged, so
        // unlike openSelectType, a code of 0 still goes through startActivityForResult.
        Intent returnIntent = new Intent(prev, CustomerSeaSelectActivity.class);
        returnIntent.putExtra("extra_key_cus_id", cus_id);
        returnIntent.putExtra("extra_key_ignore_custm_sea_id", ignore_custm_sea_id);

        // The listener is attached only when the object implements CustomerSeaSelectListener. A
        // null value or any other Serializable is dropped without notice, and the page opens
        // without a listener.
        if (serializable instanceof CustomerSeaSelectListener) {
            returnIntent.putExtra("extra_custm_sea_selected_listener", serializable);
        }

        prev.startActivityForResult(returnIntent, requestCode);
    }

    /***
     * 打开客户转公海页
     */
    public static void openCustomerTransfer(Activity prev, long cus_id, long cur_custm_sea_id, int requestCode) {


        // The current sea id goes under extra_key_cur_custm_sea_id, a different key from the
        // extra_key_ignore_custm_sea_id used by openSelectCustomerSea.
        Intent returnIntent = new Intent(prev, CustomerTransferActivity.class);
        returnIntent.putExtra("extra_key_cus_id", cus_id);
        returnIntent.putExtra("extra_key_cur_custm_sea_id", cur_custm_sea_id);
        prev.startActivityForResult(returnIntent, requestCode);
    }


    /**
     * 打开选择页面
     *
     * @param exckudlongIds     - 需要除外的人员id列表
     * @param excludeContactIds - 需要除外的联系人id列表
     */
    public static void openChooser(Activity prev, List<Long> exckudlongIds, List<Long> excludeContactIds, long initSelCustomerId) {
        // Each array stays null when its list is null or empty, so the chooser then receives a
        // null extra rather than an empty array.
        long[] excludeIds = null;
        long[] excludeContactId = null;
        if (CollectionUtils.isNotEmpty(exckudlongIds)) {
            // Each Long is unboxed into the primitive array; for example, [5, 9] becomes long[]{5,
            // 9}. A null element inside the list would throw NullPointerException on unboxing.
            excludeIds = new long[exckudlongIds.size()];
            for (int i = 0; i < exckudlongIds.size(); i++) {
                excludeIds[i] = exckudlongIds.get(i);
            }
        }
        if (CollectionUtils.isNotEmpty(excludeContactIds)) {
            excludeContactId = new long[excludeContactIds.size()];
            for (int i = 0; i < excludeContactIds.size(); i++) {
                excludeContactId[i] = excludeContactIds.get(i);
            }
        }
        Intent intent = new Intent(prev, CustmSeaChooserActivity.class);
        intent.putExtra("key_long_ids", excludeIds);
        intent.putExtra("key_contact_ids", excludeContactId);
        // The caller's class name and package name travel with the Intent, naming the page that
        // opened the chooser.
        intent.putExtra("key_class_name", prev.getClass().getName());
        intent.putExtra("key_package_name", prev.getPackageName());

        // initSelCustomerId is passed as given. The chooser is started without a request code, so
        // no result comes back through onActivityResult.
        intent.putExtra("key_customer_id", initSelCustomerId);
        prev.startActivity(intent);

    }
}
