/*
 * A chooser click listener whose onClick does nothing; it also implements Serializable, so it can
 * be used wherever a Serializable is required.
 */
package com.garsadex.pocket.workflow.interfaces;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;

import java.io.Serializable;

public class MyDeleteClickListener implements ChooserParamHolder.ClickListener, Serializable {
    @Override
    public void onClick(BaseFragmentActivity ac) {
    }
}
