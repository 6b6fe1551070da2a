/*
 * Handles the confirm button of the activity's amount dialog: it parses the trimmed text as a
 * whole number and, if it is positive, stores it in amountLimit and closes the dialog. Non-numeric
 * text such as "12.5", or a value of 0 or "-3", keeps the dialog open and shows the
 * positive-number toast. activity must be set before the first click.
 */
package com.garsadex.pocket.workflow.manager.optionsetting;

import android.view.View;

import com.garsadex.procuratorate.R;

class AmountConfirmListener implements View.OnClickListener
{
    AccountOptionSettingActivity activity;

    @Override
    public void onClick(View v)
    {
        String amountStr = activity.optionDialog.getContentPart().getEditText().getText().toString().trim();
        long amount = -1;
        try
        {
            amount = Long.parseLong(amountStr);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            activity.showCenterToastById(R.string.input_positive_num);
            return;
        }

        if (amount <= 0)
        {
            activity.showCenterToastById(R.string.input_positive_num);
        }
        else
        {
            activity.amountLimit = amount;
            activity.optionDialog.dismiss();
        }
    }
}
