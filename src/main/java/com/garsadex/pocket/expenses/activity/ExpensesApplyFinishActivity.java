/*
 * An approval screen whose left title button goes back to the submitted-expenses list: CLEAR_TOP
 * with SINGLE_TOP reuses an existing list activity and closes those above it, then this screen
 * finishes with a slide-out.
 */
package com.garsadex.pocket.expenses.activity;

import android.content.Intent;

import com.garsadex.procuratorate.R;

public class ExpensesApplyFinishActivity extends ExpensesApprovalActivity {
    @Override
    protected void onClickLeftTitleBtn() {
        Intent i = new Intent(this, ExpensesSubmitListActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        super.finish();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
