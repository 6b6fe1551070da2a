/*
 * Closes the activity's option dialog on every click, whatever mode holds; activity must be set
 * before a click.
 */
package com.garsadex.pocket.workflow.manager.optionsetting;

import android.view.View;

class DismissClickListener implements View.OnClickListener
{
    AccountOptionSettingActivity activity;
    int mode;

    @Override
    public void onClick(View v)
    {
        if (mode == 0)
        {
        }
        activity.optionDialog.dismiss();
    }
}
