/*
 * Shows the birthday blessings as a list and lets the user add, edit, delete and save them. Each
 * row shows a checkbox, an edit button and the text, with every '#' coloured red. Loading,
 * changes, saving and leaving all go to BirthdayBlessPresenter, which reports back through the
 * BirthdayBlessView callbacks below. Add and edit open the edit screen through
 * BirthdayBlessEditNavigator. Its result comes back in onActivityResult as OPTION 1 for add or 2
 * for edit. The presenter's cached data is kept in the bundle under "DATA_CACHE" so a recreated
 * screen can refill it.
 */
package com.garsadex.pocket.storefunction.birthdaybless.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.storefunction.birthdaybless.BirthdayBlessEditNavigator;
import com.garsadex.pocket.storefunction.birthdaybless.BirthdayBlessPresenter;
import com.garsadex.pocket.storefunction.birthdaybless.vo.BirthdayBlessVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class BirthdayBlessSettingActivity extends BaseListActivity<BirthdayBlessVo> implements BirthdayBlessPresenter.BirthdayBlessView {
	/**
	 * Assigned only in onShowLoading, so refreshData, save, exit and the instance-state methods
	 * rely on that having run first.
	 */
	BirthdayBlessPresenter presenter;
	View footerView;
	MoaAlertDialog alertDialog;
	MoaSelectDialog selectDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onShowLoading() {
		super.onShowLoading();

		// The null check keeps one presenter, and its cached list, across repeated loading calls.
		if (presenter == null) {
			presenter = new BirthdayBlessPresenter(this);
		}
	}

	@Override
	public void onResume2() {
		super.onResume2();

		initViews();

		// The finish button stays hidden until onBlessListLoaded shows it, or until onBlessDeleted
		// finds rows left.
		titleBar.hideRightItem(0);
		// Clearing the divider drawable and then setting only a height leaves a blank gap of
		// bless_divider_height between rows.
		getListView().setDivider(null);
		getListView().setDividerHeight(getResources().getDimensionPixelSize(R.dimen.bless_divider_height));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.add_content:
			// Id -1 with empty content opens the editor in add mode, since BlessEditActivity
			// treats a negative id as a new blessing.
			BirthdayBlessEditNavigator.startEdit(this, -1, "");
			break;
		}
	}

	@Override
	protected void refreshData() {
		// A restored screen skips the reload because onRestoreInstanceState has already handed the
		// cached data to the presenter.
		if (!isRestored()) {
			presenter.loadBlessList(ApplicationUtils.getDid());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// The cache is written only when it is non-empty, so restore then reads null for
		// "DATA_CACHE".
		if (null != outState && !TextUtils.isEmpty(presenter.getCacheData())) {
			outState.putString("DATA_CACHE", presenter.getCacheData());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			String cache = savedInstanceState.getString("DATA_CACHE");
			presenter.restoreCache(cache);
		}
	}

	@Override
	public Object[] getTitleArgs() {
		// The left item is the cancel text, which leads to onLeftButtonClick. The right item is
		// the finish text, which leads to onRightButtonClick and save.
		return new Object[] { TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.title_finish };
	}

	@Override
	public String getTitleText() {
		return getString(R.string.bless_setting_title);
	}

	@Override
	protected void onRightButtonClick() {
		super.onRightButtonClick();

		presenter.save();
	}

	@Override
	protected void onLeftButtonClick() {
		// Cancel and back both go through presenter.exit, which answers with onExit and says
		// whether to confirm first.
		presenter.exit();
	}

	@Override
	public void onBackPressed() {
		presenter.exit();
	}

	@Override
	protected boolean isPullLoadEnabled() {
		return false;
	}

	@Override
	protected boolean isPullRefreshEnabled() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			// A missing OPTION counts as add (1), and any value other than 1 or 2 is ignored. The
			// id is only used for edit, where the editor returns the row position it was given.
			int option = data.getIntExtra("OPTION", 1);
			String content = data.getStringExtra("content");

			int id = data.getIntExtra("id", -1);

			if (option == 1) {
				presenter.addBless(content);
			} else if (option == 2) {
				presenter.editBless(id, content);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		// Subtracting the header rows turns the adapter position into a data index. For example,
		// with one header, the first blessing (adapter position 1) is passed as 0.
		final int position2 = position - ((ListView) parent).getHeaderViewsCount();

		presenter.onItemClicked(position2);
	}

	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {

		if (convertView == null) {
			convertView = inflateView(R.layout.item_bless_layout, null, false);

			// The ViewHolder constructor stores itself as the view's tag, so the new object is
			// reached through getTag below.
			new ViewHolder(convertView, BirthdayBlessSettingActivity.this);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// Recycled views are reused for other rows, so the position is reset on every bind. The
		// edit button's click then opens the menu for the row shown now.
		holder.setPosition(position);

		BirthdayBlessVo vo = getItem2(position);
		// The checkbox is set from isvalid on every bind, so a recycled row never keeps the
		// previous row's state.
		if (vo.getBirthBless().isvalid)
			holder.checkBox.setChecked(true);
		else
			holder.checkBox.setChecked(false);

		if (vo.getBirthBless().isedit)
			holder.editView.setVisibility(View.VISIBLE);
		else
			holder.editView.setVisibility(View.GONE);

		String content = vo.getBlessWord();
		char[] chars = content.toCharArray();
		List<Integer> list = new ArrayList<Integer>();

		// mark every '#' placeholder in red
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '#') {
				list.add(i);
			}
		}

		SpannableString spr = new SpannableString(content);
		for (int index : list) {
			spr.setSpan(new ForegroundColorSpan(getResources().getColor(com.jalnenix.pullrefresh.R.color.red)), index, index + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		holder.contentText.setText(spr);

		return convertView;
	}

	/**
	 * 删除祝福语dialog
	 */
	public void showDeleteDialog(final int position) {
		// The dialog is kept in a field so both listeners can dismiss it and clear the reference.
		this.alertDialog = new MoaAlertDialog.Builder(this).setNegativeText(getString(R.string.no)).setPositiveText(getString(R.string.yes)).setMessage(getString(R.string.bless_delete_warning)).setNegativeListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

				alertDialog = null;
			}
		}).setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The presenter reports the removal back through onBlessDeleted, which updates the
				// list and the finish button.
				presenter.deleteBless(position);

				alertDialog.dismiss();
				alertDialog = null;
			}
		}).create();

		alertDialog.show();
	}

	public void initViews() {
		TextView topStaticTip = (TextView) inflateView(R.layout.top_static_tip, null, false);
		topStaticTip.setText(R.string.bless_setting_tip);
		addViewOnFrame(topStaticTip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));

		//footer
		footerView = inflateView(R.layout.bottom_form_layout, null, false);

		TextView contentTx = (TextView) footerView.findViewById(R.id.add_content);
		contentTx.setText(R.string.add_tip);
		contentTx.setOnClickListener(this);

		// Scrolling stays off until onBlessListLoaded turns it on.
		setScrollEnabled(false);
		addViewOnBottom(footerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	private void showItemMenu(final int position) {
		// The order of options matches the switch below: 0 is edit, 1 is delete and 2 is cancel.
		String[] options = { getString(R.string.bless_edit), getString(R.string.bless_delete), getString(R.string.cancel) };

		this.selectDialog = new MoaSelectDialog(this, "", options, new MoaSelectDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(int position2, String item) {
				// position is the list row captured from showItemMenu, while position2 is the
				// chosen menu index.
				BirthdayBlessVo vo = getItem2(position);

				switch (position2) {
				case 0:
					// The row position is passed as the id, so the editor returns it and
					// onActivityResult calls editBless with it.
					BirthdayBlessEditNavigator.startEdit(BirthdayBlessSettingActivity.this, position, vo.getBlessWord());
					break;
				case 1:
					showDeleteDialog(position);
					break;
				case 2:
					break;
				}

				// The menu is dismissed after every choice, including cancel. For delete, the
				// confirmation dialog has already been opened above.
				selectDialog.getDialog().dismiss();
				selectDialog = null;
			}
		}, new MoaSelectDialog.Option[0]);
		selectDialog.setCancelable(true);
		selectDialog.show();
	}

	@Override
	public void showLoading(int messageRes) {
		// A message resource of zero or less shows the plain loading view with no text.
		if (messageRes <= 0) {
			showLoadingView();
		} else {
			super.showLoading(messageRes);
		}
	}

	@Override
	public void onBlessListLoaded(List<BirthdayBlessVo> list) {
		showRefreshView();
		// A loaded list enables the finish button, hides the progress view and allows scrolling.
		titleBar.showRightItem(0);
		setProgressVisible(false);

		setDataAndRefresh(list, true);
		setScrollEnabled(true);
	}

	@Override
	public void onBlessListEmpty() {
		showRefreshView();

		// An empty list leaves nothing to save, so the finish button is hidden and scrolling is
		// turned off.
		titleBar.hideRightItem(0);
		postLoadingState(true);
		setScrollEnabled(false);
	}

	@Override
	public void onLoadError(int errorInfo) {
		showRefreshView();
		new ErrorMessages().showErrorToast(this, errorInfo);

		setProgressVisible(true);
		setScrollEnabled(false);
	}

	@Override
	public void onExit(boolean showDialog) {
		// With no confirmation needed the screen closes at once. Otherwise a yes/no dialog asks
		// first, and only yes finishes.
		if (!showDialog) {
			finish();
		} else {
			this.alertDialog = new MoaAlertDialog.Builder(this).setNegativeText(getString(R.string.no)).setPositiveText(getString(R.string.yes)).setMessage(getString(R.string.cancle_set_promot)).setNegativeListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					alertDialog = null;
				}
			}).setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();

					alertDialog.dismiss();
					alertDialog = null;
				}
			}).create();

			alertDialog.show();
		}
	}

	@Override
	public void refreshBlessList(List<BirthdayBlessVo> list) {
		setDataAndRefresh(list, true);
	}

	@Override
	public void onBlessDeleted(List<Integer> list) {
		// Only the first index in the reported list is removed from the adapter data.
		removeItemAt(list.get(0));
		notifyDataChanged();

		// The finish button is shown only while at least one row remains.
		if (getDataList() != null && getDataList().size() > 0) {
			titleBar.showRightItem(0);
		} else {
			titleBar.hideRightItem(0);
		}
	}

	@Override
	public void onSaveSuccess() {
		showRefreshView();
		finish();
	}

	@Override
	public void onSaveError(int errorInfo) {
		showRefreshView();
		new ErrorMessages().showErrorToast(this, errorInfo);
	}

	/**
	 * Holds the row's views and its current position. It handles clicks on the edit button by
	 * asking the activity for the item menu.
	 */
	public static class ViewHolder implements View.OnClickListener {
		public TextView contentText;
		public CheckBox checkBox;
		public View editView;
		public int position;

		public BirthdayBlessSettingActivity activity;

		public ViewHolder(View convertView, BirthdayBlessSettingActivity activity) {
			this.contentText = (TextView) convertView.findViewById(R.id.contentTx);
			this.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			this.editView = convertView.findViewById(R.id.editView);
			this.activity = activity;

			this.editView.setOnClickListener(this);
			convertView.setTag(this);
		}

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Opens the edit/delete/cancel menu for the row this holder was last bound to.
			activity.showItemMenu(position);
		}
	}

	@Override
	public boolean isActive() {
		if (this != null && !isFinishing())
			return true;
		else
			return false;
	}

	@Override
	public void onNoBlessSelected() {
		showToast(R.string.promto_to_select_bless);
	}

}
