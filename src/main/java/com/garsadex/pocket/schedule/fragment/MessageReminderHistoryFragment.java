/*
 * Lists earlier share messages for the user to pick from, and passes a tapped item to the hosting
 * activity through Listener. Once the base list is ready, a second ListController is built over
 * the base controller with a history source and a reminder source, and loadData refreshes it after
 * the base load. Pull-to-refresh and load-more are turned off, so loadData is the only path that
 * reloads the list. The left title button goes back to the message-writing fragment by its tag.
 */
package com.garsadex.pocket.schedule.fragment;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.ListResult;
import com.garsadex.pocket.common.interfaces.ListTask;
import com.garsadex.pocket.logics.list.filter.ListFilter;
import com.garsadex.pocket.logics.list.standards.StandardListController;
import com.garsadex.pocket.logics.list.standards.controller.ListController;
import com.garsadex.pocket.schedule.pojo.ShareMsg;
import com.garsadex.pocket.schedule.remote.ScheduleNetService;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.fragment.activitylike.BaseListFragment;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

public class MessageReminderHistoryFragment extends BaseListFragment<ShareMsg> {

	/**
	 * Set in onAttach by casting the activity, so a host that does not implement Listener fails
	 * with a ClassCastException as soon as it attaches.
	 */
	private Listener listener;
	/**
	 * Created only in onListReady, and loadData dereferences it, so loadData must not run before
	 * onListReady.
	 */
	private ListController<ShareMsg, ListResult<ShareMsg>> listController2;

	@Override
	public void onAttach(Activity activity) {
		listener = (Listener) activity;
		super.onAttach(activity);
	}

	public static String fragmentTag() {
		return "MessageReminderHistoryFragment";
	}

	@Override
	public void onListReady() {
		super.onListReady();

		// 列表有两个数据源
		listController2 = new ListController<ShareMsg, ListResult<ShareMsg>>(getContext(), this, getListController(), getBaseActivity(),
				new HistoryDataSource(), new ReminderDataSource());
		// The operation counts as handled only while the base controller has no items, whether its
		// list is null or empty; once any item exists it returns false.
		listController2.setItemOperationListener(new StandardListController.ItemOperationListener<ShareMsg, ListResult<ShareMsg>>() {

			@Override
			public boolean onItemOperation(StandardListController.StandardOperation<ShareMsg, ListResult<ShareMsg>> opTag, int index, int count) {
				return getListController().getItems() == null || !CollectionUtils.isNotEmpty(getListController().getItems());
			}
		});
		// With both paging gestures disabled, the list changes only through loadData and the
		// second controller's refresh.
		getListController().setPullRefreshEnabled(false);
		getListController().setLoadMoreEnabled(false);
	}

	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_schedule_reminder_message_history, parent, false);
			// The ViewHolder constructor stores itself as the view's tag, and recycled views read
			// it back in the else branch.
			holder = new ViewHolder(convertView);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The adapter position indexes the base controller's item list directly, with no header
		// offset, unlike onItemClick.
		ShareMsg item = (ShareMsg) getListController().getItems().get(position);

		// 分割线
		holder.divider.setBackgroundColor(getResources().getColor(R.color.activity_bg2));
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) holder.divider.getLayoutParams();
		// Converts the 10 dp divider height to pixels for the device density before setting it.
		lp.height = DensityUtils.dpToPx(getActivity(), 10.0F);
		holder.divider.setLayoutParams(lp);

		// A message with null text shows an empty row instead of failing.
		holder.contentView.setText(item.text != null ? item.text : "");
		holder.contentView.setTextColor(getResources().getColor(R.color.find_pwd_company_options_text_color));
		holder.contentView.setBackgroundColor(getResources().getColor(R.color.staff_scd_top_text_color));

		holder.timeView.setText(TimeUtils.formatTime(item.time, TimeUtils.DATE_TIME_PATTERN));
		holder.timeView.setTextColor(getResources().getColor(R.color.staff_scd_mr_text_color));
		holder.timeView.setBackgroundColor(getResources().getColor(R.color.staff_scd_top_text_color));
		return convertView;
	}

	@Override
	public void loadData() {
		super.loadData();
		// The base load runs first, then the second controller is refreshed to pull from its two
		// sources.
		listController2.refresh();
	}

	@Override
	public void onTitleLeftClick() {
		super.onTitleLeftClick();
        listener.openFragment(MessageSelectReminderFragment.fragmentTag());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListView listView = (ListView) parent;
		// The ListView counts header rows as positions. With one header, position 3 maps to item
		// 2. A tap on the header gives -1 and is ignored.
		int index = position - listView.getHeaderViewsCount();
		if (index >= 0) { // 除去head
			ShareMsg item = (ShareMsg) getListController().getItems().get(index);
			listener.selectMessage(item);
		}
	}

	@Override
	public Object[] getTitleArgs() {
		super.getTitleArgs();
		// super's arguments are discarded. The title gets only a left TextView with the cancel
		// text.
		return new Object[] { TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER };
	}

	@Override
	public boolean isRetryable() {
		return true;
	}

	@Override
	public String getTitleText() {
		return getString(R.string.schedule_message_history_select);
	}

	@Override
	public String getEmptyText() {
		return getString(R.string.schedule_message_history_none);
	}

	/**
	 * holder模版类
	 */
	private static class ViewHolder {
		public TextView contentView;
		public TextView timeView;
		public View divider;

		public ViewHolder(View v) {
			this.contentView = (TextView) v.findViewById(R.id.tv_reminder_content);
			this.timeView = (TextView) v.findViewById(R.id.tv_time);
			this.divider = v.findViewById(R.id.line);
			v.setTag(this);
		}
	}

	public interface Listener {
		void selectMessage(ShareMsg item);
		void openFragment(String fragmentTag);
	}

	@Override
	public String getFragmentTag() {
		return MessageReminderHistoryFragment.fragmentTag();
	}

	/**
	 * A non-paging source that does not load on its own. createTask delegates to fetch and
	 * createErrorTask to onFailure.
	 */
	private class ReminderDataSource extends StandardListController.DefaultAction {

		@Override
		public ListTask createTask(ListFilter filter) {
			return fetch(filter);
		}

		@Override
		public ListTask createErrorTask(Throwable e) {
			return onFailure(e);
		}

		public ListResult<ShareMsg> fetch(ListFilter<ShareMsg, ListResult<ShareMsg>> filter) {
			// The list opens through this loader; with nothing cached yet the texts come from the server.
			ListResult<ShareMsg> cached = ScheduleNetService.getCachedShareMsgs();
			// The cached result is reused only when its list is non-null; otherwise the list is
			// fetched again.
			return cached.list != null ? cached : ScheduleNetService.fetchShareMsgList();
		}

		@Override
		public boolean isAutoLoad() {
			return false;
		}

		public ListResult<ShareMsg> onFailure(Throwable e) {
			// A failure produces a null result.
			return null;
		}
	}

	/**
	 * A paging source that ignores the filter and fetches the full share-message list every time.
	 * It is not auto-loaded either.
	 */
	private class HistoryDataSource extends StandardListController.PagingAction {

		@Override
		public ListTask createTask(ListFilter filter) {
			return fetch(filter);
		}

		@Override
		public ListTask createErrorTask(Throwable e) {
			return onFailure(e);
		}

		public ListResult<ShareMsg> fetch(ListFilter<ShareMsg, ListResult<ShareMsg>> filter) {
			return ScheduleNetService.fetchShareMsgList();
		}

		@Override
		public boolean isAutoLoad() {
			return false;
		}

		public ListResult<ShareMsg> onFailure(Throwable e) {
			return null;
		}
	}
}
