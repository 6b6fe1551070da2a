package com.garsadex.pocket.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.cloud.CloudManger;
import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.crm_contract.ContractNavigator;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.custmsea.CustmSeaNavigator;
import com.garsadex.pocket.expenses.ExpenseNavigator;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.MainIntentManager;
import com.garsadex.pocket.moment.activity.MomentMainActivity;
import com.garsadex.pocket.notify.activity.NotifyContentListActivity;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.roster.activity.recommend.RecommendActivity;
import com.garsadex.pocket.salesopp.activity.SalesOppActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceActivity;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 解析 sangforpocket:// 链接中的模块，并跳转到对应模块
 */
public class UriJumpHandler {

    /**
     * Returns true only when a module was found; the jump itself is deferred to jumpPending.
     */
    public boolean handleUri(Uri uri) {
        String module = parseModule(uri);
        if (TextUtils.isEmpty(module)) {
            return false;
        } else {
            AppSession.lock = module;
            return true;
        }
    }


    public static String parseModule(Uri uri) {
        String mod = null;
        if (uri == null) {
            return mod;
        }

        String tmpScheme = uri.getScheme() + "://";
        if (!"sangforpocket://".equals(tmpScheme)) {
            return mod;
        }

        String tmpString = uri.getScheme() + "://" + uri.getAuthority();

        // The whole string is used, query included, and split only on "/", so a segment such as
        // "mod=workflow&page=new" or "mod=appstore?tag=3&id=a|b" survives intact for jumpTo.
        String urlTmp = uri.toString().replace(tmpString, "");
        if (TextUtils.isEmpty(urlTmp)) {
            return mod;
        }

        String[] split = urlTmp.split("/");
        for (String str : split) {
            if (TextUtils.isEmpty(str)) {
                continue;
            }
            if (str.startsWith("mod=")) {
                // The first segment starting with "mod=" wins; replace removes every "mod=" in it,
                // not only the prefix.
                return str.replace("mod=", "");
            }
        }
        return mod;
    }

    /**
     * Clears the pending module after jumping, so each captured URI is handled once; with nothing
     * pending, jumpTo returns at once.
     */
    public void jumpPending(BaseFragmentActivity activity) {
        jumpTo(activity, AppSession.lock);
        AppSession.lock = null;
    }

    /**
     * Values are compared with equals against string literals, so only String values can match; an
     * unknown module does nothing.
     */
    public static void jumpTo(Activity activity, Object jumpto) {
        if (jumpto == null) {
            return;
        }
        AppLogger.info("jumpTo", "jumpto = " + jumpto + ", " + jumpto.equals("workflow&page=new"));
        // 消息通知
        if (jumpto.equals("notify")) {
            Intent i = new Intent(activity, NotifyContentListActivity.class);
            activity.startActivity(i);
        } else if ((jumpto.equals("payment"))) {
            CrmBpNavigator.openBpMainList(activity);
        } else if ((jumpto.equals("planWork"))) {
            PwNavigator.openMain(activity);
        } else if ((jumpto.equals("salesOrder"))) {
            CrmOrderLauncher.startMainList(activity);
        } else if ((jumpto.equals("rembursement"))) {
            ExpenseNavigator.openExpensesMain(activity);
        } else if ((jumpto.equals("contract"))) {
            ContractNavigator.startContractMainList(activity);
        } else if ((jumpto.equals("product"))) {
            CrmProductNavigator.openProductList(activity);
        } else if ((jumpto.equals("customerSeas"))) {
            CustmSeaNavigator.openDetails(activity, false);
        } else if (jumpto.equals("workTrack")) {
            WorkTrackNavigator.openMain(activity);
        } else if ((jumpto.equals("workattendance"))) {
            Intent intent = new Intent(activity, WorkAttendanceActivity.class);
            intent.putExtra("back_to_from", true);
            activity.startActivity(intent);
        } else if ((jumpto.equals("workflow"))) {
            AppRouter.workflowIntents.startWorkflowMain(activity, true);
        } else if((jumpto.equals("workflow&page=new"))){
            com.garsadex.pocket.workflow.ApprovalPersonPicker.openPicker(activity);
        } else if ((jumpto.equals("task"))) {
            AppRouter.missionIntents.startMissionMainList(activity);
        } else if ((jumpto.equals("legwork"))) {
            AppRouter.legworkIntents.startLegWrkMainList(activity);
        } else if ((jumpto.equals("customer"))) {
            AppRouter.customerIntents.startCustomerList((Context) activity);
        } else if ((jumpto.equals("salesopp"))) {
            activity.startActivity(new Intent(activity, SalesOppActivity.class));
        } else if ((jumpto.equals("cloud"))) {
            CloudManger.open(activity);
        } else if ((jumpto.equals("moment"))) {
            activity.startActivity(new Intent(activity, MomentMainActivity.class));
        } else if ((jumpto.equals("friend"))) {// add friend
            activity.startActivity(new Intent(activity, RecommendActivity.class));
        } else if ((jumpto.equals("roster"))) {
            // "roster" and "app" both reopen the main screen through MainIntentManager and differ
            // only in the index passed.
            new MainIntentManager().startAtIndex(activity, 1, null);
        } else if ((jumpto.equals("app"))) {
            new MainIntentManager().startAtIndex(activity, 2, null);
        } else if (jumpto.equals("workreport")) {
            AppRouter.workReportIntents.startWrkReportMainList(activity, false);
        } else if (jumpto instanceof String && ((String) jumpto).startsWith("asbuypro")) {
            AppRouter.storeIntents.startProfessionalSubmitOrder(activity, null, true);
        } else if (jumpto instanceof String && ((String) jumpto).startsWith("appstore?")) {

            String value = ((String) jumpto).substring("appstore?".length());

            // URL解码
            try {
                // Decoding comes before the split on "&", so an encoded "%26" also acts as a
                // separator. If decoding fails, the raw text is used.
                value = URLDecoder.decode(value, "utf-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                AppLogger.info("JumpToHelp", Log.getStackTraceString(e));
            }

            String[] params = value.split("&");

            // Stays -1000 when no tag is given or it does not parse as a short (outside
            // -32768..32767, or not a number).
            short itemTag = -1000;
            ArrayList<String> itemIdList = new ArrayList<String>();
            for (String param : params) {
                if (param.startsWith("tag=")) {
                    String tmp = param.substring("tag=".length());
                    try {
                        itemTag = Short.parseShort(tmp);
                    } catch (Exception e) {
                        AppLogger.info("JumpToHelp", Log.getStackTraceString(e));
                    }

                } else if (param.startsWith("id=")) {
                    String tmp = param.substring("id=".length());
                    // Example: "tag=3&id=a|b" yields itemTag 3 and ids ["a", "b"]; a repeated
                    // "id=" parameter appends to the same list.
                    String[] ids = tmp.split("\\|");
                    if (ids != null) {
                        Collections.addAll(itemIdList, ids);
                    }
                }
            }
            // Called even when no id or tag was parsed, with an empty list or the -1000 default.
            AppRouter.storeIntents.startRecommendService(activity, itemIdList, itemTag);
        }
    }
}
