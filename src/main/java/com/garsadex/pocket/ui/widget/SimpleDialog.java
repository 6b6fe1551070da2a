/*
 * Plain Dialog with a DismissListener that closes whatever dialog its field holds. That field must
 * be set before a click arrives.
 */
package com.garsadex.pocket.ui.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

public class SimpleDialog extends Dialog{
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	protected SimpleDialog() {
		super(null);
	}

	static class DismissListener implements android.view.View.OnClickListener {
	   SimpleDialog dialog;

	   @Override
	   public void onClick(View view) {
	      dialog.dismiss();
	   }
	}
}
