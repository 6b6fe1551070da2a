package com.garsadex.pocket.ui.widget;

import android.app.Dialog;
import android.widget.TextView;

import java.util.List;

/**
 *@deprecated 
 */
@Deprecated
public class OptionsDialog extends Dialog {
	
	List<TextView> optionViews;
	
	/**
	 * -1 means no option currently shows a check mark.
	 */
	int selectedIndex;
	
	OnOptionSelectListener listener;

	protected OptionsDialog() {
		super(null);
	}
	
	public interface OnOptionSelectListener {
		public void onOptionSelected(int index, String option);
	}

}
