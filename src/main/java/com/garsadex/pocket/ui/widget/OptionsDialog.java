/*
 * Dialog whose option TextViews carry their own index as a tag, handled by OptionClickListener. A
 * tap on the last view only dismisses. Any other tap reports its index and text to the listener,
 * clears the previous selection's compound drawables, records the new index and dismisses. If
 * ActivityNotFoundException is thrown along the way, the rest of the block is skipped and the
 * dialog stays open.
 */
package com.garsadex.pocket.ui.widget;

import android.app.Dialog;
import android.widget.TextView;

import java.util.List;
import android.content.ActivityNotFoundException;
import android.view.View;

/**
 *@deprecated 
 */
@Deprecated
public class OptionsDialog extends Dialog {
	
	List<TextView> optionViews;
	
	int selectedIndex;
	
	OnOptionSelectListener listener;

	protected OptionsDialog() {
		super(null);
	}
	
	public interface OnOptionSelectListener {
		public void onOptionSelected(int index, String option);
	}

	static class OptionClickListener implements android.view.View.OnClickListener {
	   OptionsDialog dialog;

	   @Override
	   public void onClick(View v) {
	      // Each tag must hold the decimal index into optionViews, for example "2" for the third
	      // view.
	      int index = Integer.parseInt(v.getTag().toString());
	      if(index == dialog.optionViews.size() - 1) {
	         dialog.dismiss();
	      } else {
	         try {
	            if(dialog.listener != null) {
	               dialog.listener.onOptionSelected(index, dialog.optionViews.get(index).getText().toString());
	            }

	            // -1 is treated as no earlier selection, so nothing is cleared on the first pick.
	            if(dialog.selectedIndex != -1) {
	               dialog.optionViews.get(dialog.selectedIndex).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
	            }

	            dialog.selectedIndex = index;
	            dialog.dismiss();
	         } catch (ActivityNotFoundException e) {
	         }

	      }
	   }
	}
}
