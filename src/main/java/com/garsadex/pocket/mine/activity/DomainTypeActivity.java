/*
 * Lets the user change the organization type among four form items. The type DomainService
 * currently reports marks the item whose name matches it as selected and disables that item.
 * Tapping a different item opens a confirmation dialog naming the old and new types, and
 * confirming calls setOrganizationType. Success leaves the page, and failure shows the server's
 * error as a toast.
 */
package com.garsadex.pocket.mine.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.FieldDialogBuilder;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workreport.wedgit.FormItem;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class DomainTypeActivity extends BaseFragmentActivity implements OnClickListener {

	/**
	 * Items are matched to types by their getName() text, not by their position in this list.
	 */
	private List<FormItem> formItems = new ArrayList<FormItem>();
	// 记录原组织类型
	private String currentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_domain_type);
		TitleBar.create(this, this, this, this, R.string.domain_type_title, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
		initViews();
		currentType = DomainService.getDomainType();
		selectCurrentType(currentType);
	}

	private void initViews() {
		formItems.add((FormItem) findViewById(R.id.type_comp));
		formItems.add((FormItem) findViewById(R.id.type_unit));
		formItems.add((FormItem) findViewById(R.id.type_team));
		formItems.add((FormItem) findViewById(R.id.type_school));
		for (FormItem item : formItems) {
			item.setOnClickListener(this);
		}
	}

	private void selectCurrentType(String type) {
		for (FormItem item : formItems) {
			// Stops at the first matching name; if no item matches, nothing is marked and every
			// item stays clickable.
			if (type.equals(item.getName())) {
				item.setSelectVis(true);
				// 选中的item设置disable,用于区别可点击的itemView
				item.setEnabled(false);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.view_title_left) {
			onBackPressed();
		} else if (v instanceof FormItem) {
			String type = ((FormItem) v).getName();
			// Tapping the item that already holds the current type does nothing.
			if (!currentType.equals(type)) {
				confirmTypeChange(currentType, type);
			}
		}
	}

	/**
	 * 确认修改界面
	 * @param oldType
	 * @param newType
	 */
	private void confirmTypeChange(String oldType, String newType) {
		// The format string takes the old type first and the new type second.
		String msg = String.format(getString(R.string.domain_type_dialog_msg), oldType, newType);
		FieldDialogBuilder dialog = new FieldDialogBuilder(this, false).finishSelf();
		dialog.getTitlePart().setTitle(getString(R.string.domain_type_dialog_title));
		dialog.getFieldPart().setText(msg);
		dialog.getButtonPart().setPositiveHighlight(true);
		dialog.getButtonPart().setRightClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the commit starts, so its progress indicator
				// takes over the screen.
				dialog.dismiss();
				commitType(newType);
			}
		});
		dialog.show();
	}

	/**
	 * sync type
	 * @param type
	 */
	private void commitType(String type) {
		showProgress(R.string.commiting);
		DomainService.setOrganizationType(type, new Callback() {

			@Override
			public <T> void deliver(final CallbackInfo<T> callbackinfo) {
				// The result is dropped if the activity is closing or destroyed, so no UI work
				// touches a dead window.
				if(isFinishing() || isActivityDestroyed()) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// onRefresh runs on both outcomes, before either the error toast or the
						// return.
						onRefresh();
						if(callbackinfo.error) {
							showCenterToast(new ErrorMessages().getErrorMessage(DomainTypeActivity.this, callbackinfo.errorCode));
						} else {
							// On success the page closes without updating currentType, since it is
							// re-read on the next onCreate.
							onBackPressed();
						}
					}
				});
			}
		});
	}
}
