/*
 * A dialog for picking a leave duration from a wheel and reporting the choice to a listener.
 */
package com.garsadex.pocket.workflow.widget;

import android.app.Dialog;
import android.view.View;

import com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 选择请假时数
 *
 */
public class LeaveDayLimitDialog extends Dialog implements
		View.OnClickListener {
	private WheelView wheelView;
	private OnLeaveDayClickListener clickListener;
	private List<LeaveDayOption> options;

	@Override
	public void onClick(View v) {
		// Both buttons dismiss first. Cancel reports null, while OK reports the option at the
		// wheel's current index, so options must line up with the wheel items.
		switch (v.getId()) {
		case R.id.txt_cancel:
			dismiss();
			if (clickListener != null) {
				clickListener.onClick(null);
			}
			break;
		case R.id.txt_ok:
			dismiss();
			if (clickListener != null) {
				LeaveDayOption option = options.get(wheelView.getCurrentItem());
				clickListener.onClick(option);
			}
			break;
		}
	}

	protected LeaveDayLimitDialog() {
		super(null);
	}

	public static class LeaveDayOption {
		public String label;

		@Override
		public String toString() {
			// The label is the text used wherever an option is converted to a string.
			return label;
		}
	}

	public interface OnLeaveDayClickListener {
		void onClick(LeaveDayOption leaveDayOption);
	}
}
