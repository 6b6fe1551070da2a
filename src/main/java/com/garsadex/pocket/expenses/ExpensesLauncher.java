package com.garsadex.pocket.expenses;

import android.app.Activity;

/**
 * Entry of the expenses app from the app list.
 */
public class ExpensesLauncher {

    public static void openList(Activity activity) {
        ExpenseNavigator.openExpensesMain(activity);
    }
}
