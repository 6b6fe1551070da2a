/*
 * Two-button dialog base whose constructor passes null to TwoButtonDialog.
 */
package com.garsadex.pocket.store.widget;

import com.garsadex.pocket.sangforwidget.dialog.TwoButtonDialog;

public class StoreBaseDialog extends TwoButtonDialog {

    protected StoreBaseDialog() {
        super(null);
    }
}
