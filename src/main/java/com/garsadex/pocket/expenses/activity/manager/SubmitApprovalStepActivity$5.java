package com.garsadex.pocket.expenses.activity.manager;

import android.view.View;

import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;

/**
 * Dialog button that only dismisses the dialog and keeps the page open.
 */
class SubmitApprovalStepActivity$5
  implements View.OnClickListener
{
  MoaAlertDialog.Builder val$dialog;

  @Override
  public void onClick(View paramView)
  {
    this.val$dialog.dismiss();
  }
}
