package com.garsadex.pocket.ui.widget;

import android.app.Dialog;
import android.os.Bundle;

public class SimpleDialog extends Dialog{
	
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	protected SimpleDialog() {
		super(null);
	}

}
