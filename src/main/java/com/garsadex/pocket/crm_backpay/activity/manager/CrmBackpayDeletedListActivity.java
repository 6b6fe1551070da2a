/*
 * Shows a paged list of deleted payment-collection records and lets the user open or restore each
 * one. Pull-down and refreshData reload from the start with a null anchor, while pull-up passes
 * the last shown line as the anchor for the next page of pageSize lines. Both go through
 * loadDeletedLines, which fetches on a background task and merges the result on the UI thread.
 * Choosing Restore stores the line in restoreLine and starts a restore screen with request code
 * 101; on RESULT_OK, onActivityResult drops that line from the adapter and loads more. Subclasses
 * change the record type, texts, row filling and navigation through the protected hooks.
 */
package com.garsadex.pocket.crm_backpay.activity.manager;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_backpay.service.BackpayService;
import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.crm_backpay.vo.CrmBpDeletedLineVo;
import com.garsadex.pocket.crm_backpay.vo.CrmBpDeletedListVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 回款删除记录Activity
 * 
 * 
 */
public class CrmBackpayDeletedListActivity extends BaseListActivity<CrmBpDeletedLineVo> {

	private static final String TAG = CrmBackpayDeletedListActivity.class.getSimpleName();

	/**
	 * Number of lines asked for in each page request.
	 */
	private int pageSize = 15;

	/**
	 * 加载更多时的起始记录
	 */
	private CrmBpDeletedLineVo filterLine = null;

	/**
	 * 刷新
	 */
	private int MODE_REFRESH = 0;
	/**
	 * 加载更多
	 */
	private int MODE_LOAD_MORE = 1;

	/**
	 * Server-side total from the last successful load with data, shown in the title by
	 * updateTitleCount; a failed load or a load with no data keeps the old value.
	 */
	private int deletedCount = 0;

	/**
	 * Set by openRestore before the restore screen starts, so onActivityResult knows which row to
	 * remove once the restore succeeds.
	 */
	protected CrmBpDeletedLineVo restoreLine;

	@Override
	public Object[] getTitleArgs() {
		return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER };
	}

	@Override
	public String getTitleText() {
		return getString(R.string.crmbackpay_deleted);
	}

	/**
	 * Record type sent to BackpayService.getDeletedLines; this class asks for 0 and the refund
	 * subclass for 1.
	 */
	protected int getDeletedType() {
		return 0;
	}

	protected String getEmptyHint() {
		return getString(R.string.crmbackpay_empty);
	}

	@Override
	protected void refreshData() {
		showError("");
		// A null anchor makes the request start from the first page, and the empty hint is
		// re-enabled in case an earlier empty load-more turned it off.
		filterLine = null;
		setEmptyHintEnabled(true);
		loadDeletedLines(MODE_REFRESH, filterLine);
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		getPullListView().setBackgroundColor(0xfcfaf8);
		getPullListView().getRefreshableView().setBackgroundColor(Color.parseColor("#f6f6f6"));
	}

	protected void completeRefresh() {
		getPullListView().onPullUpRefreshComplete();
		getPullListView().onPullDownRefreshComplete();
		getPullListView().setLastUpdateTime(System.currentTimeMillis());
	}

	/**
	 * mode decides whether old rows are cleared before the result is added; line is the anchor
	 * record, null for the first page.
	 */
	private void loadDeletedLines(final int mode, final CrmBpDeletedLineVo line) {
		BackgroundTask2 task = new BackgroundTask2() {

			@Override
			protected Object doInBackground(Object[] params) {
				return loadInBackground(params);
			}

			@Override
			protected void onPostExecute(Object result) {
				onLoaded((OnReturnResultWithCode) result);
			}

			protected OnReturnResultWithCode<CrmBpDeletedListVo> loadInBackground(Object... params) {
				return BackpayService.getDeletedLines(pageSize, line, getDeletedType());
			}

			protected void onLoaded(OnReturnResultWithCode<CrmBpDeletedListVo> result) {
				// The task can finish after the user has left, so a finished or destroyed
				// activity's views are not touched.
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				onRefresh();
				// Ends the pull indicators in both directions, since either gesture may have
				// started this load.
				completeRefresh();
				if (mode == MODE_REFRESH) {
					// Rows are cleared only on refresh, so when loading more the earlier pages
					// stay and the new lines are appended.
					clearData();
				}
				if (result.error) {
					// A failed refresh leaves the list empty and shows the progress area; a failed
					// load-more keeps the rows already shown.
					if (mode == MODE_REFRESH) {
						setProgressVisible(true);
					}
				} else {
					setProgressVisible(false);
					if (result.data != null) {
						deletedCount = result.data.total;
						// A null lines list becomes empty so addAllItems and the size check below
						// work.
						if (result.data.lines == null) {
							result.data.lines = new ArrayList<CrmBpDeletedLineVo>();
						}
						addAllItems(result.data.lines);
						// An empty load-more page turns the empty hint off; a page with lines, or
						// any refresh, turns it back on.
						if (mode == MODE_LOAD_MORE) {
							if (result.data.lines.size() > 0) {
								setEmptyHintEnabled(true);
							} else {
								setEmptyHintEnabled(false);
							}
						} else {
							setEmptyHintEnabled(true);
						}
					}
					adapter.notifyDataSetChanged();
					// The empty text is shown only when nothing is listed after the merge, for
					// example when a refresh returns zero lines.
					if (getCount2() == 0) {
						setStatusText(getEmptyHint());
					}
				}
				updateTitleCount();
			}
		};
		task.execute();
	}

	/**
	 * Appends the total in brackets, so a total of 7 gives the title followed by (7); a total of 0
	 * shows the plain title.
	 */
	private void updateTitleCount() {
		if (titleBar != null) {
			TextView title = (TextView) titleBar.getCenterView();
			if (title != null && deletedCount > 0) {
				title.setText(getTitleText() + "(" + deletedCount + ")");
			} else if (title != null) {
				title.setText(getTitleText());
			}
		}
	}

	@Override
	protected void onPullDownRefresh() {
		filterLine = null;
		setEmptyHintEnabled(true);
		loadDeletedLines(MODE_REFRESH, filterLine);
	}

	@Override
	protected void onPullUpRefresh() {
		// With an empty list the anchor stays as it was (null after a refresh), so loading more
		// asks for the first page.
		if (getCount2() > 0) {
			filterLine = getItem2(getCount2() - 1);
		}
		loadDeletedLines(MODE_LOAD_MORE, filterLine);
	}

	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		ItemViewHolder holder;
		if (convertView == null) {
			holder = new ItemViewHolder();
			convertView = inflater.inflate(R.layout.item_deleted_crmbackpay, parent, false);
			holder.amountView = (TextView) convertView.findViewById(R.id.tv_money);
			holder.customerView = (TextView) convertView.findViewById(R.id.tv_customer_name);
			holder.deleteActionView = (TextView) convertView.findViewById(R.id.tv_delete_action);
			holder.deleteReasonView = (TextView) convertView.findViewById(R.id.tv_delete_reason);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		CrmBpDeletedLineVo line = getItem2(position);
		fillItemViews(line, holder);
		return convertView;
	}

	protected class ItemViewHolder {
		public TextView amountView;
		public TextView customerView;
		public TextView deleteActionView;
		public TextView deleteReasonView;
	}

	/**
	 * Fills one row; with no backpayLine, every field falls back to a label with no value and an
	 * amount of 0.
	 */
	protected void fillItemViews(CrmBpDeletedLineVo line, ItemViewHolder holder) {
		if (line.backpayLine != null) {
			String moneyText = getString(R.string.bp_money) + "  ¥";
			if (line.backpayLine.backpay != null) {
				// The amount is stored in hundredths, so 12345 becomes 123.45 and is formatted
				// with 2 as the digit count; with no backpay, only the label and currency sign
				// show.
				moneyText += MoneyFormatter.format(line.backpayLine.backpay.money / 100d, 2);
			}
			holder.amountView.setText(moneyText);
			String customerText = getString(R.string.customer_text_lable) + ": " + line.backpayLine.customerName;
			// A deleted customer shows the deleted text instead of the stored name.
			if (line.backpayLine.customerDeleted) {
				customerText = getString(R.string.customer_text_lable) + ": " + getString(R.string.has_be_deleted);
			}
			holder.customerView.setText(customerText);

			String deleteActionText = "";
			// Without a deleter, the row shows only the formatted delete time.
			if (line.deleter != null) {
				deleteActionText = line.deleter.name + " " + getString(R.string.deleted_on) + " ";
			}
			deleteActionText += TimeUtils.formatTime(line.deleteTime);

			holder.deleteActionView.setText(deleteActionText);
			holder.deleteReasonView.setText(getString(R.string.reason_for_delete2) + ": " + line.deleteReason);
		} else {
			holder.amountView.setText(getString(R.string.store_order_money) + "  ¥" + 0);
			holder.customerView.setText(getString(R.string.customer_text) + ": ");
			holder.deleteActionView.setText("");
			holder.deleteReasonView.setText(getString(R.string.reason_for_delete2) + ": ");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final CrmBpDeletedLineVo line = (CrmBpDeletedLineVo) parent.getAdapter().getItem(position);
		showItemOptions(line);
	}

	private void showItemOptions(final CrmBpDeletedLineVo line) {
		new MoaSelectDialog(this, R.string.operation, new int[] { R.string.check_detail, R.string.restore },
				new MoaSelectDialog.OnItemSelectListener() {
					@Override
					public void onItemSelected(int which, String selection) {
						// which is the index into the options array: 0 is detail, 1 is restore.
						switch (which) {
						case 0:// 详情
							openDetail(line);
							break;
						case 1:// 还原
							openRestore(line);
							break;
						default:
							break;
						}
					}
				}).show();
	}

	protected void openDetail(CrmBpDeletedLineVo line) {
		// Any exception while following line.backpayLine.backpay, such as a null link, is logged
		// instead of being thrown.
		try {
			CrmBpNavigator.openBpDetail(CrmBackpayDeletedListActivity.this, line.backpayLine.backpay.serverId, true, true);
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.error(TAG, e.toString());
		}
	}

	protected void openRestore(CrmBpDeletedLineVo line) {
		try {
			Intent intent = new Intent(CrmBackpayDeletedListActivity.this, RestoreCrmBackpayActivity.class);
			restoreLine = line;
			intent.putExtra(RestoreCrmBackpayActivity.EXTRA_BACKPAY_ID, line.backpayLine.backpay.serverId);
			// Request code 101 is the one onActivityResult matches to remove restoreLine.
			startActivityForResult(intent, 101);
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.error(TAG, e.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				if (restoreLine != null) {
					adapter.removeItem(restoreLine);
					adapter.notifyDataSetChanged();
					// After the restored row is removed, the next page is loaded from the last
					// remaining row.
					onPullUpRefresh();
				}
				break;
			default:
				break;
			}
		}
	}
}
