package com.garsadex.pocket.expenses.activity.manager;

import android.view.View;

import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;

/**
 * Dialog button that closes the page and then dismisses the dialog.
 */
class SubmitApprovalStepActivity$4
  implements View.OnClickListener
{
  MoaAlertDialog.Builder val$dialog;
  SubmitApprovalStepActivity val$activity;

  @Override
  public void onClick(View paramView)
  {
    this.val$activity.finish();
    this.val$dialog.dismiss();
  }
}
