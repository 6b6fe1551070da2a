/*
 * Static helpers that open expense and purchase screens by building explicit Intents with
 * string-keyed extras that the target activities read. Six start the activity directly from the
 * given context, five of them skipping the call when the context is null; the analysis and
 * purchase-list openers hand the intent to AppRouter.startActivityWithSource instead. Purchase
 * detail and edit pass a PurchaseLineVo as a Parcelable inside a Bundle.
 */
package com.garsadex.pocket.expenses;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.expenses.activity.BaseExpensesActivity;
import com.garsadex.pocket.expenses.activity.ExpensesAnalysisActivity;
import com.garsadex.pocket.expenses.activity.ExpensesApprovalActivity;
import com.garsadex.pocket.expenses.activity.ExpensesMainActivity;
import com.garsadex.pocket.expenses.activity.manager.ExpeneseApprovalStepActivity;
import com.garsadex.pocket.expenses.activity.purchase.PurchaseCreateActivity;
import com.garsadex.pocket.expenses.activity.purchase.PurchaseDetailActivity;
import com.garsadex.pocket.expenses.activity.purchase.PurchaseListActivity;
import com.garsadex.pocket.expenses.vo.PurchaseLineVo;

public class ExpenseNavigator {

    /**
     * Takes any Context and has no null check, so a null context throws while the Intent is built;
     * the server id, notify flag and entry key go in as three extras.
     */
    public static void openExpenseApproval(Context context, String apromalServerId, boolean isFromNotify, String key) {
        Intent intent = new Intent(context, ExpensesApprovalActivity.class);
        intent.putExtra("extra_expense_serverid", apromalServerId);
        intent.putExtra("extra_show_discuss_icon", isFromNotify);
        intent.putExtra("extra_enter_from", key);
        context.startActivity(intent);
    }

    public static void openApprovalSteps(Activity context) {
        if (context != null) {
            context.startActivity(new Intent(context, ExpeneseApprovalStepActivity.class));
        }
    }

    public static void openExpensesAnalysis(Activity context, long createTime, int eType) {
        Intent intent = new Intent(context, ExpensesAnalysisActivity.class);
        intent.putExtra("expenses_type", eType);
        // Written as a long, so the receiver must read it with getLongExtra; reading it as an int
        // returns the default instead.
        intent.putExtra("expenses_sid", // Long
                createTime);

        AppRouter.startActivityWithSource(context, intent);
    }

    public static void openPurchaseList(Activity context, String type, long id) {
        Intent intent = new Intent(context, PurchaseListActivity.class);
        intent.putExtra("title", type);
        // Same long-typed rule as expenses_sid applies here; title carries the type string.
        intent.putExtra("analysis_id",
                id // long
        );

        AppRouter.startActivityWithSource(context, intent);
    }

    public static void openExpensesMain(Activity context) {
        if (context != null) {
            context.startActivity(new Intent(context, ExpensesMainActivity.class));
        }
    }

    public static void openPurchaseDetail(Activity context, PurchaseLineVo purchaseLineVo) {
        if (context != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // The line object travels as a Parcelable under purchase_data, the key
            // PurchaseDetailActivity must read it from.
            bundle.putParcelable("purchase_data", purchaseLineVo);
            intent.putExtras(bundle);
            intent.setClass(context, PurchaseDetailActivity.class);
            context.startActivity(intent);
        }
    }

    public static void openPurchaseCreate(Activity context) {
        if (context != null) {
            context.startActivity(new Intent(context, PurchaseCreateActivity.class));
        }
    }

    public static void openPurchaseEdit(Activity context, PurchaseLineVo linePurcahse) {
        if (context != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Edit mode is signalled by the EDIT constant's name as a string, so renaming that
            // constant changes the value the screen receives; openPurchaseCreate sends no extras
            // at all.
            bundle.putString("extra_create_or_edit_mode", BaseExpensesActivity.EditAction.EDIT.name());
            bundle.putParcelable("extra_edit_mode_data", linePurcahse);
            intent.putExtras(bundle);
            intent.setClass(context, PurchaseCreateActivity.class);
            context.startActivity(intent);
        }
    }
}
