/*
 * Shows the vote statistics of one notification. It reads the notice id from the launching intent,
 * loads the notification from the local DAO, and asks VoteService for the counts of that
 * notification's first vote. The service callback packs the response into a Message for
 * VoteHandler, which runs on the thread that created it in onCreate. VoteHandler fills the title,
 * the not-voted summary and one row per vote item. The loading and hasError flags are shared by
 * requestVoteCount, the callback and onRefreshDone, and once a query is pending no other is sent
 * until onRefreshDone clears loading.
 */
package com.garsadex.pocket.notify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.notify.dao.NotificationDao;
import com.garsadex.pocket.notify.dao.NotificationDaoImpl;
import com.garsadex.pocket.notify.net.GetVoteCountRsp;
import com.garsadex.pocket.notify.net.GetVoteCountRsp.VoteItemResult;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.pojo.Vote;
import com.garsadex.pocket.notify.pojo.VoteItem;
import com.garsadex.pocket.notify.pojo.VoteType;
import com.garsadex.pocket.notify.reply.VoteService;
import com.garsadex.pocket.notify.util.PercentCalc;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;
import com.jalnenix.pullrefresh.ui.PullToRefreshScrollView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotifyVoteAnalysisActivity extends BaseFragmentActivity {
	// view module
	private PullToRefreshScrollView refreshContainer;
	private TextView loadingText;
	private LinearLayout itemContainer;
	private LinearLayout voteModule;
	private TextImageNormalForm voteTitleForm;
	private TextImageNormalForm unVoteForm;

	private NotificationDao noticeService;
	private Notification notification;

	// params
	private long noticeId;

	// utils
	private VoteHandler handler;

	/**
	 * True while a statistics query is pending; requestVoteCount sends nothing while it is set,
	 * and only onRefreshDone clears it.
	 */
	private boolean loading = false;

	/**
	 * Touches no views: it hands either the error code, or the totals, per-item results and Vote,
	 * to handler as a Bundle. A null response posts nothing.
	 */
	private Callback voteCallback = new Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public <T> void deliver(CallbackInfo<T> info) {
			if (info.error) {
				Message msg = Message.obtain();
				msg.what = VoteHandler.MSG_RESPONSE_ERROR;
				Bundle data = new Bundle();
				data.putInt(VoteHandler.KEY_ERROR_DEATEL, info.errorCode);
				msg.setData(data);
				handler.sendMessage(msg);
			} else {
				loading = true;
				GetVoteCountRsp rsp = (GetVoteCountRsp) info.data;
				if (rsp != null) {
					Message msg = Message.obtain();
					msg.what = VoteHandler.MSG_GET_VOTE_RESPONSE;
					Bundle data = new Bundle();
					data.putInt(VoteHandler.KEY_VOTE_TOTAL_COUNT, rsp.totalVotes);
					data.putInt(VoteHandler.KEY_HAS_VOTE_COUNT, rsp.myVotes);
					// The cast needs rsp.items to be an ArrayList of Parcelable results, the only
					// type putParcelableArrayList accepts.
					data.putParcelableArrayList(VoteHandler.KEY_VOTE_ITEM_LIST, (ArrayList<? extends Parcelable>) rsp.items);
					data.putParcelable(VoteHandler.KEY_QUERY_VOTE, rsp.vote);
					msg.setData(data);
					handler.sendMessage(msg);
				}

			}
		}
	};

	// flags
	private boolean hasError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_vote_analysis);
		noticeService = new NotificationDaoImpl();
		handler = new VoteHandler();
		readIntentExtras();
		initRefreshView();
		initViews();
		bindListeners();
		// Passes an empty message to showError before the first load, as the retry click does.
		showError("");
		loadData();
	}

	private void initRefreshView() {
		refreshContainer = (PullToRefreshScrollView) findViewById(R.id.pullrefresh_container);
		// Only pull-down refresh is on; pull-up loading is turned off.
		refreshContainer.setPullRefreshEnabled(true);
		refreshContainer.setPullLoadEnabled(false);

		// The vote views are inflated separately and placed inside the refreshable ScrollView.
		View contentView = LayoutInflater.from(this).inflate(R.layout.view_refresh_notify_vote_analysis, null);

		ScrollView scrollView = refreshContainer.getRefreshableView();
		scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		scrollView.addView(contentView);
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// noticeId stays 0 when the intent, its extras or this key is missing, since
				// Bundle.getLong defaults to 0.
				this.noticeId = bundle.getLong("key_notice_id");
			}
		}
	}

	private void initViews() {
		TitleBar.create(this, this, this, this, R.string.notice_vote_analysis_center_title, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The left title button closes the screen; other ids are ignored.
				switch (v.getId()) {
				case R.id.view_title_left:
					finish();
					break;
				}

			}
		}, ImageButton.class, R.drawable.new_back_btn);

		loadingText = (TextView) findViewById(R.id.txt_touch_to_load);
		itemContainer = (LinearLayout) findViewById(R.id.ll_vote_item_container);
		voteModule = (LinearLayout) findViewById(R.id.ll_vote_module);
		voteTitleForm = (TextImageNormalForm) findViewById(R.id.form_item_vote_title);
		unVoteForm = (TextImageNormalForm) findViewById(R.id.form_item_un_vote);
	}

	private void bindListeners() {
		refreshContainer.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// not used

			}
		});
		
		loadingText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Retry: clears the error display and reloads from the local notification.
				showError("");
				loadData();
			}
		});
	}

	private void requestVoteCount() {
		// Queries only the first vote id. If a query is pending or the notification has no vote
		// ids, nothing is sent and loading keeps its value.
		if (!loading && CollectionUtils.isNotEmpty(notification.getVoteIds())) {
			loading = true;
			VoteService service = new VoteService();
			service.queryStatistics(notification.getVoteIds().get(0), voteCallback);
		}
	}

	private void loadData() {
		// Both views start hidden; the handler shows the vote module again on a response, and the
		// failure branches below show the retry text.
		loadingText.setVisibility(View.GONE);
		voteModule.setVisibility(View.GONE);
		try {
			notification = noticeService.queryById(noticeId);
			// A missing row and a SQLException are handled alike: onRefresh, a toast, the retry
			// text, and a return before any network request.
			if (notification == null) {
				onRefresh();
				showCenterToastById(R.string.data_error);
				loadingText.setVisibility(View.VISIBLE);
				return;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			onRefresh();
			showCenterToastById(R.string.data_error);
			loadingText.setVisibility(View.VISIBLE);
			return;
		}
		requestVoteCount();
	}

	private void onRefreshDone() {
		// Stamps the pull-refresh header with the current time and ends the pull-down animation on
		// both success and error.
		refreshContainer.setLastUpdatedLabel(TimeUtils.formatTime(System.currentTimeMillis(), false));
		refreshContainer.onPullDownRefreshComplete();
		// The error branch of VoteHandler has already called onRefresh, so it is called here only
		// when hasError is false.
		if (!hasError) {
			onRefresh();
		}
		// Resetting both flags lets the next loadData send a new query and start with no error.
		loading = false;
		hasError = false;
	}

	/**
	 * Created in onCreate without a Looper argument, so it is bound to that thread's Looper and
	 * every view update below runs there.
	 */
	private class VoteHandler extends Handler {
		public static final int MSG_RESPONSE_ERROR = 257;
		public static final int MSG_GET_VOTE_RESPONSE = 259;
		public static final String KEY_VOTE_TOTAL_COUNT = "key_vote_total_count";
		public static final String KEY_HAS_VOTE_COUNT = "key_has_vote_count";
		public static final String KEY_VOTE_ITEM_LIST = "key_vote_item_list";
		public static final String KEY_QUERY_VOTE = "key_query_vote";
		public static final String KEY_ERROR_DEATEL = "key_error_detail";

		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			// Logs the error code and sets hasError so onRefreshDone skips its own onRefresh; the
			// retry text is shown after onRefreshDone has reset the flags.
			case MSG_RESPONSE_ERROR:
				if (data != null) {
					Log.i(KEY_ERROR_DEATEL, "" + data.getInt(KEY_ERROR_DEATEL));
					hasError = true;
					onRefresh();
				}
				onRefreshDone();
				loadingText.setVisibility(View.VISIBLE);
				break;
			case MSG_GET_VOTE_RESPONSE:
				if (data != null) {
					// The module is shown only when the first vote id is positive, whatever the
					// response holds.
					if (notification.getVoteIds() != null && notification.getVoteIds().size() > 0 && notification.getVoteIds().get(0) > 0) {
						voteModule.setVisibility(View.VISIBLE);
					} else {
						voteModule.setVisibility(View.GONE);
					}
					int voteCount = data.getInt(KEY_VOTE_TOTAL_COUNT);
					int hasVote = data.getInt(KEY_HAS_VOTE_COUNT);
					ArrayList<VoteItemResult> voteItemResult = data.getParcelableArrayList(KEY_VOTE_ITEM_LIST);

					// A response without a Vote hides the module and draws no rows.
					Vote queryVoteRsp = (Vote) data.getParcelable(KEY_QUERY_VOTE);
					if (queryVoteRsp != null) {
						// The title gets a single-choice or multiple-choice suffix from the vote
						// type.
						if (queryVoteRsp.getType() == VoteType.SINGLE) {
							voteTitleForm.setValue(queryVoteRsp.getTitle() + getString(R.string.vote_single));
						} else {
							voteTitleForm.setValue(queryVoteRsp.getTitle() + getString(R.string.vote_mutiply));
						}
						updateAnalysis(hasVote, voteCount);
						List<VoteItem> items = queryVoteRsp.items;
						if (items != null) {
							// Old rows are removed first, so each refresh rebuilds the list
							// instead of appending to it.
							itemContainer.removeAllViews();
							for (int index = 0; index < items.size(); index++) {
								// Rows follow the order of the Vote's items. The last one is
								// flagged so buildItemView measures it against the total, and a
								// null view is skipped.
								View voteView = buildItemView(items.get(index), voteItemResult, queryVoteRsp, index == items.size() - 1, voteCount);
								if (voteView != null) {
									itemContainer.addView(voteView);
								}
							}
						}
					} else {
						voteModule.setVisibility(View.GONE);
					}
				}
				onRefreshDone();
				break;
			}
		}
	}
	
	private void updateAnalysis(int hasVoted, int total) {
		// Not voted is total minus voted, floored at 0. For example, total 20 and voted 15 give 5,
		// and calcPercent(5, 20) supplies the percentage, also floored at 0.
		int unVote = total - hasVoted;
		if (unVote < 0) {
			unVote = 0;
		}
		int percent = PercentCalc.calcPercent(unVote, total);
		if (percent < 0) {
			percent = 0;
		}
		unVoteForm.setValue(getString(R.string.notice_analysis_format, unVote, percent));
	}
	
	/**
	 * Adds the counts of every result except the last by list position, not by which item is
	 * flagged last. Null, empty and single-entry lists give 0; counts 3, 5, 2 give 8.
	 */
	private int sumVotesExceptLast(List<VoteItemResult> voteItemResult) {
		int count = 0;
		if (CollectionUtils.isNotEmpty(voteItemResult)) {
			for (int index = 0; index < voteItemResult.size() - 1; index++) {
				count += voteItemResult.get(index).count;
			}
		}
		return count;
	}
	
	/**
	 * Linear search returning the first result whose itemId equals subId, or null when the list is
	 * null or has no match.
	 */
	private VoteItemResult findVoteResult(List<VoteItemResult> voteItems, int subId) {
		VoteItemResult result = null;
		if (voteItems != null) {
			for (VoteItemResult item : voteItems) {
				if (item.itemId == subId) {
					result = item;
					break;
				}
			}
		}
		return result;
	}

	private View buildItemView(VoteItem item, List<VoteItemResult> voteItemResult, Vote vote, boolean last, int totalCount) {
		TextImageNormalForm itemView = new TextImageNormalForm(this);
		itemView.setName(item.itemDesc);
		itemView.setArrowVisible(false);
		itemView.setBottomDividerIndent(true);
		itemView.showBottomDivider(true);
		// Results are matched by id, so item order and result order need not agree.
		VoteItemResult itemResult = findVoteResult(voteItemResult, item.subId);

		// the last item is measured against the total count and hidden when empty,
		// the others against the votes of all items but the last
		if (itemResult != null) {
			// Example: results listed 3, 5, 2 with a total of 12. The first row shows
			// calcPercent(3, 8), the second calcPercent(5, 8) and the last calcPercent(2, 12).
			if (last) {
				if (itemResult.count == 0) {
					// Returning null makes the handler skip this row.
					itemView = null;
				} else {
					int percent = PercentCalc.calcPercent(itemResult.count, totalCount);
					itemView.setValue(getString(R.string.notice_analysis_format, itemResult.count, percent));
				}
			} else {
				int sumCount = sumVotesExceptLast(voteItemResult);
				int percent = PercentCalc.calcPercent(itemResult.count, sumCount);
				itemView.setValue(getString(R.string.notice_analysis_vote_format, itemResult.count, percent));
			}
		} else {
			// Without a matching result the row still appears with zero count and zero percent,
			// even for the last item; only a last item whose result count is 0 is hidden.
			if (last) {
				itemView.setValue(getString(R.string.notice_analysis_format, 0, 0));
			} else {
				itemView.setValue(getString(R.string.notice_analysis_vote_format, 0, 0));
			}
		}

		return itemView;
	}

}
