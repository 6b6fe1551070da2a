/*
 * Shows a notice's statistics: how many people read it, how they answered its question and, when
 * it carries a vote, how the vote went. loadData reads the notice from the local database by the
 * id passed in the intent. It then asks FavoriteManager for read and answer counts and, if the
 * notice lists ids, asks VoteService for vote counts. Both callbacks pack their results into a
 * Bundle and post it to AnalysisHandler, which fills the rows and calls finishRefresh.
 * finishRefresh ends the pull-to-refresh only once every request of the load has reported or one
 * has failed, then clears the shared flags for the next load. Tapping a row opens
 * NotifyAnalysisDetailActivity with extras that pick the list to show.
 */
package com.garsadex.pocket.notify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.notify.dao.NotificationDao;
import com.garsadex.pocket.notify.dao.NotificationDaoImpl;
import com.garsadex.pocket.notify.net.GetVoteCountRsp;
import com.garsadex.pocket.notify.net.GetVoteCountRsp.VoteItemResult;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.pojo.Vote;
import com.garsadex.pocket.notify.pojo.VoteItem;
import com.garsadex.pocket.notify.pojo.VoteType;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.notify.reply.VoteService;
import com.garsadex.pocket.notify.util.PercentCalc;
import com.garsadex.pocket.protobuf.PB_VoteInfoType;
import com.garsadex.pocket.statistics.net.OprtStatsReport;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.OrangeClassifyTitle;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.ToastUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.jalnenix.pullrefresh.ui.PullToRefreshScrollView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 公告分析页面
 * */
public class NotifyAnalysisActivity extends BaseFragmentActivity implements OnClickListener {
	// 公告id
	private long noticeId;
	// 公告对象
	private Notification notification;
	
	private NotificationDao notificationDao = new NotificationDaoImpl();
	// 消息处理
	private AnalysisHandler handler = new AnalysisHandler();
	/**
	 * Set true by the callbacks when their request succeeds and reset by finishRefresh, so
	 * together they mark when a load is complete.
	 */
	private boolean readStatsLoaded = false;
	private boolean voteStatsLoaded = false;
	/**
	 * Message codes posted to AnalysisHandler: failure, read and answer counts, vote counts.
	 */
	private static final int MSG_WHAT_SET_LOAD_FAIL = 0x0101;
	private static final int MSG_WHAT_SET_READ_DATA = 0x0102;
	private static final int MSG_WHAT_SET_VOTE_DATA = 0x0103;

	/**
	 * Bundle keys that carry callback results to AnalysisHandler; the sender and the handler must
	 * use the same key for each value.
	 */
	private static final String KEY_ERROR_DETAIL = "key_error_detail";
	private static final String KEY_READ_NUM = "key_read_num";
	private static final String KEY_UN_READ_NUM = "key_un_read_num";
	private static final String KEY_ANSWER_NUM = "key_answer_num";
	private static final String KEY_UN_ANSWER_NUM = "key_un_answer_num";
	private static final String KEY_WALVE_ANSWER_NUM = "key_walve_answer_num";
	private static final String KEY_VOTE_TOTAL_COUNT = "key_vote_total_count";
	private static final String KEY_HAS_VOTE_COUNT = "key_has_vote_count";
	private static final String KEY_VOTE_ITEM_LIST = "key_vote_item_list";
	private static final String KEY_QUERY_VOTE = "key_query_vote";
	
	// 背景滚动视图
	private PullToRefreshScrollView pullRefreshView;
	
	// 部件
	private OrangeClassifyTitle readAnalysisTitle, questionTitle, voteTitle;
	private TextImageNormalForm hasReadItem;
	private TextImageNormalForm unReadItem;
	private TextImageNormalForm questionItem;
	private TextImageNormalForm hasAnswerItem;
	private TextImageNormalForm unAnswerItem;
	private TextImageNormalForm walveAnswerItem;
	private TextImageNormalForm voteTitleItem;
	private TextImageNormalForm unVoteItem;
	// 投票项布局
	private LinearLayout voteItemContainer;
	// 各模块布局
	private LinearLayout questionModule, voteModule, readModule;
	// 未获取到数据时显示
	private TextView loadHintText;
	
	/**
	 * Receives the vote statistics result. On error it posts the error code; on success it marks
	 * the vote stats loaded and, when the response is not null, posts the totals, the per-item
	 * results and the vote itself.
	 */
	private Callback voteCountCallback = new Callback() {

		@Override
		public <T> void deliver(CallbackInfo<T> callbackInfo) {
			if(callbackInfo.error) {
				Message msg = Message.obtain();
				msg.what = MSG_WHAT_SET_LOAD_FAIL;
				Bundle args = new Bundle();
				args.putInt(KEY_ERROR_DETAIL, callbackInfo.errorCode);
				msg.setData(args);
				handler.sendMessage(msg);
			} else {
				voteStatsLoaded = true;
				GetVoteCountRsp rsp = (GetVoteCountRsp)callbackInfo.data;
				if(rsp != null) {
					Message msg = Message.obtain();
					msg.what = MSG_WHAT_SET_VOTE_DATA;
					
					Bundle args = new Bundle();
					args.putInt(KEY_VOTE_TOTAL_COUNT, rsp.totalVotes);
					args.putInt(KEY_HAS_VOTE_COUNT, rsp.myVotes);
					// The items list is stored through a cast, so it must be an ArrayList whose
					// elements are Parcelable for the Bundle to hold it.
					args.putParcelableArrayList(KEY_VOTE_ITEM_LIST, (ArrayList<? extends Parcelable>) rsp.items);
					args.putParcelable(KEY_QUERY_VOTE, rsp.vote);
					msg.setData(args);
					handler.sendMessage(msg);
				}
			}
		}
	};
	// 数据加载失败
	private boolean loadFailed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_analysis);
		
		// The notice id must be read before loadData. initRefreshView must run before initViews
		// because the ids that initViews looks up live in the content it attaches to the scroll
		// view.
		readIntentExtras();
		
		initRefreshView();
		initViews();
		bindListeners();
		showError("");
		loadData();
	}
	
	/**
	 * 获取部件
	 * */
	private void initRefreshView() {
		pullRefreshView = (PullToRefreshScrollView) findViewById(R.id.pullrefresh_container);
		// Only pull-down refresh is enabled; pulling up does nothing.
		pullRefreshView.setPullRefreshEnabled(true);
		pullRefreshView.setPullLoadEnabled(false);
		// The content is inflated without a parent and then added as the single child of the
		// scroll view.
		View contentView = LayoutInflater.from(this).inflate(R.layout.view_refresh_notify_analysis, null);
		// 滚动视图
        ScrollView refreshableView = pullRefreshView.getRefreshableView();
        refreshableView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshableView.addView(contentView);
	}
	
	/**
	 * 获取intent传递过来的参数
	 * */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				// If the extra is missing, noticeId stays 0 and loadData looks up id 0.
				noticeId = bundle.getLong("key_notice_id");
			}
		}
	}
	
	/**
	 * 初始化界面
	 * */
	private void initViews() {
		TitleBar.create(this, this, this, this,
	               R.string.notice_analysis_center_title, new OnClickListener() {
			        @Override
			        public void onClick(View v) {
			            switch (v.getId()) {
			                case R.id.view_title_left:
			                	// The left title button closes the page; other title clicks are
			                	// ignored.
			                	NotifyAnalysisActivity.this.finish();
			                    break;
			                default:
			                    break;
			            }
			        }
			    }, ImageButton.class, R.drawable.new_back_btn);
		
		voteItemContainer = (LinearLayout) findViewById(R.id.ll_vote_item_container);
		questionModule = (LinearLayout) findViewById(R.id.ll_question_module);
		voteModule = (LinearLayout) findViewById(R.id.ll_vote_module);
		readModule = (LinearLayout) findViewById(R.id.ll_read_module);
		
		readAnalysisTitle = (OrangeClassifyTitle) findViewById(R.id.form_title_read_analysis);
		questionTitle = (OrangeClassifyTitle) findViewById(R.id.form_title_question);
		voteTitle = (OrangeClassifyTitle) findViewById(R.id.form_title_vote);
		hasReadItem = (TextImageNormalForm) findViewById(R.id.form_item_has_read);
		unReadItem = (TextImageNormalForm) findViewById(R.id.form_item_un_read);
		questionItem = (TextImageNormalForm) findViewById(R.id.form_item_question_title);
		hasAnswerItem = (TextImageNormalForm) findViewById(R.id.form_item_has_answer);
		unAnswerItem = (TextImageNormalForm) findViewById(R.id.form_item_un_answer);
		walveAnswerItem = (TextImageNormalForm) findViewById(R.id.form_item_walve_answer);
		voteTitleItem = (TextImageNormalForm) findViewById(R.id.form_item_vote_title);
		unVoteItem = (TextImageNormalForm) findViewById(R.id.form_item_un_vote);
		loadHintText = (TextView) findViewById(R.id.txt_touch_to_load);
	}
	
	/**
	 * 绑定监听器
	 * */
	private void bindListeners() {
		hasReadItem.setOnClickListener(this);
		unReadItem.setOnClickListener(this);
		hasAnswerItem.setOnClickListener(this);
		unAnswerItem.setOnClickListener(this);
		voteTitleItem.setOnClickListener(this);
		
		pullRefreshView.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Each pull-down reruns the full load, which re-queries the notice and both
				// statistics.
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				
			}
			
		});
		
		loadHintText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the hint shown after a failure retries the load.
				NotifyAnalysisActivity.this.showError("");
				NotifyAnalysisActivity.this.loadData();
			}
			
		});
	}
	
	/**
	 * 加载已读未读统计
	 * */
	private void loadReadStats() {
		// Requests the read and answer counts for noticeId; results are posted to the handler
		// rather than applied here.
		FavoriteManager manager = new FavoriteManager();
		manager.queryReadStatistics(noticeId, new Callback() {

			@Override
			public <T> void deliver(CallbackInfo<T> callbackInfo) {
				if(callbackInfo.error) {
					Message msg = Message.obtain();
					msg.what = MSG_WHAT_SET_LOAD_FAIL;
					Bundle args = new Bundle();
					args.putInt(KEY_ERROR_DETAIL, callbackInfo.errorCode);
					msg.setData(args);
					handler.sendMessage(msg);
				} else {
					readStatsLoaded = true;
					OprtStatsReport rsp = (OprtStatsReport)callbackInfo.data;
					if(rsp != null) {
						Message msg = Message.obtain();
						msg.what = MSG_WHAT_SET_READ_DATA;
						
						Bundle args = new Bundle();
						// Fields are carried under these keys as follows: shareCount becomes the
						// unread number, rankCount the answered number, downloadCount the
						// unanswered number and viewCount the avoided-answer number.
						args.putInt(KEY_READ_NUM, rsp.readCount);
						args.putInt(KEY_UN_READ_NUM, rsp.shareCount);
						args.putInt(KEY_ANSWER_NUM, rsp.rankCount);
						args.putInt(KEY_UN_ANSWER_NUM, rsp.downloadCount);
						args.putInt(KEY_WALVE_ANSWER_NUM, rsp.viewCount);
						msg.setData(args);
						handler.sendMessage(msg);
					}
				}
			}
		});
	}
	
	/**
	 * 加载投票统计
	 * */
	private void loadVoteStats() {
		// Only a notice with at least one id gets a vote request, and only the first id is
		// queried. finishRefresh uses the same check to decide whether to wait for vote data.
		if(CollectionUtils.isNotEmpty(notification.getNoticeIds())) {
			VoteService service = new VoteService();
			service.queryStatistics(notification.getNoticeIds().get(0), voteCountCallback);
		}
	}
	
	/**
	 * 加载数据
	 * */
	private void loadData() {
		// Every section starts hidden and is shown again only by the handler once its data
		// arrives.
		loadHintText.setVisibility(View.GONE);
		voteModule.setVisibility(View.GONE);
		readModule.setVisibility(View.GONE);
		questionModule.setVisibility(View.GONE);
		// If the query throws, notification keeps whatever it held before, so on a first load it
		// stays null and the error branch below runs.
		try {
			notification = notificationDao.queryById(noticeId);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if(notification == null) {
			// Without a notice nothing else can load, so the retry hint is shown and the refresh
			// indicator is stopped here, because no handler message will reach finishRefresh.
			ToastUtils.show(this, R.string.data_error);
			loadHintText.setVisibility(View.VISIBLE);
			pullRefreshView.onPullDownRefreshComplete();
		} else {
			// Both requests start together, and their results may arrive in either order.
			loadReadStats();
			loadVoteStats();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Rows reach here only while they hold this listener; the handler and updateUnVoteItem
		// remove it from rows whose count is zero.
		switch(v.getId()) {
			case R.id.form_item_un_answer:
				openQuestionDetail(NotifyAnalysisDetailActivity.AnswerType.UN_ANSWER);
				break;
			case R.id.form_item_has_answer:
				openQuestionDetail(NotifyAnalysisDetailActivity.AnswerType.ANSWER);
				break;
			case R.id.form_item_walve_answer:
				openQuestionDetail(NotifyAnalysisDetailActivity.AnswerType.WALVE_ANSWER);
				break;
			case R.id.form_item_un_vote:
				// The unvoted list names no option, so the sub id is -1 and the description is
				// empty.
				openVoteDetail(PB_VoteInfoType.UNVOTED, -1, "");
				break;
			case R.id.form_item_vote_title:
				startActivity(new Intent(this, NotifyVoteAnalysisActivity.class).putExtra("key_notice_id", noticeId));
				break;
			case R.id.form_item_has_read:
				openReadDetail(true);
				break;
			case R.id.form_item_un_read:
				openReadDetail(false);
				break;
		}
	}
	
	/**
	 * 打开投票详情页面
	 * */
	private void openVoteDetail(PB_VoteInfoType voteType, int subId, String subDesc) {
		// Opens the detail page only when the notice's first id is positive; otherwise the tap
		// does nothing. That id is sent as the vote id, and noticeId is sent separately as the
		// notify id.
		Intent intent = new Intent(NotifyAnalysisActivity.this, NotifyAnalysisDetailActivity.class);
		List<Long> ids = notification.getNoticeIds();
		if(ids != null && ids.size() > 0 && ids.get(0) > 0) {
			intent.putExtra("EXTRA_DETAIL_TYPE", NotifyAnalysisDetailActivity.DetailType.VOTE);
			intent.putExtra("EXTRA_VOTE_ID", ids.get(0));
			intent.putExtra("EXTRA_VOTE_TYPE", voteType.toString());
			intent.putExtra("EXTRA_VOTE_SUB_ID", subId);
			intent.putExtra("EXTRA_VOTE_SUB_DESC", subDesc);
			intent.putExtra("EXTRA_NOTIFY_ID", noticeId);
			startActivity(intent);
		}
	}
	
	/**
	 * 打开已读/未读详情页面
	 * */
	private void openReadDetail(boolean isRead) {
		// Opens the read or the unread list, chosen by isRead.
		Intent intent = new Intent(NotifyAnalysisActivity.this, NotifyAnalysisDetailActivity.class);
		intent.putExtra("EXTRA_DETAIL_TYPE", NotifyAnalysisDetailActivity.DetailType.READ);
		intent.putExtra("EXTRA_IS_READ", isRead);
		intent.putExtra("EXTRA_NOTIFY_ID", noticeId);
		startActivity(intent);
	}
	
	/**
	 * 打开问题答案详情
	 * */
	private void openQuestionDetail(NotifyAnalysisDetailActivity.AnswerType answerType) {
		Intent intent = new Intent(NotifyAnalysisActivity.this, NotifyAnalysisDetailActivity.class);
		intent.putExtra("EXTRA_DETAIL_TYPE", NotifyAnalysisDetailActivity.DetailType.QUESTION);
		intent.putExtra("EXTRA_QUESTION_TYPE", answerType);
		intent.putExtra("EXTRA_NOTIFY_ID", noticeId);
		startActivity(intent);
	}
	
	/**
	 * 下拉刷新完成的处理
	 * */
	private void finishRefresh() {
		// Completes a load when read stats are in and either vote stats are in or the notice has
		// no ids, or when a request failed. Example: for a notice with one id whose read stats
		// arrived first, this call does nothing, and the later vote message completes the load.
		// onRefresh runs here only after a successful load, because the failure branch in the
		// handler already calls it.
		if((readStatsLoaded && CollectionUtils.isNotEmpty(notification.getNoticeIds()) && voteStatsLoaded)
				|| (readStatsLoaded && !CollectionUtils.isNotEmpty(notification.getNoticeIds()))
				|| loadFailed) {
			pullRefreshView.setLastUpdatedLabel(TimeUtils.formatDateTime(System.currentTimeMillis(),
	                false));
			pullRefreshView.onPullDownRefreshComplete();
			if(!loadFailed) {
				onRefresh();
			}
			// Resetting the flags lets the next refresh count its own responses from scratch.
			readStatsLoaded = false;
			voteStatsLoaded = false;
			loadFailed = false;
		}
	}
	
	/**
	 * 更新未投票项
	 * */
	private void updateUnVoteItem(int hasVoteCount, int totalCount) {
		// The unvoted count is total minus voted, floored at 0. With 4 of 10 voted it is 6; with
		// 12 reported against 10 it is 0, which also makes the row inert below.
		int unCount = totalCount - hasVoteCount;
		if(unCount < 0) {
			unCount = 0;
		}
		// Any negative percent is shown as 0.
		int percent = PercentCalc.calcPercent(unCount, totalCount);
		if(percent < 0) {
			percent = 0;
		}
		unVoteItem.setValue(getString(R.string.notice_analysis_format, unCount, percent));
		if(unCount != 0) {
			unVoteItem.setOnClickListener(this);
			unVoteItem.setEditable(true);
		} else {
			unVoteItem.setOnClickListener(null);
			unVoteItem.setEditable(false);
		}
	}
	
	/**
	 * 投票数累加
	 * */
	private int sumVoteCount(List<VoteItemResult> items) {
		int sum = 0;
		if(CollectionUtils.isNotEmpty(items)) {
			// The loop stops before the last item, so the sum covers all items but the last:
			// counts 3, 1 and 2 sum to 4.
			for(int i = 0; i < items.size() - 1; i++) {
				sum += items.get(i).count;
			}
		}
		return sum;
	}
	
	/**
	 * 查找投票项
	 * */
	private VoteItemResult findVoteItemResult(List<VoteItemResult> items, int subId) {
		// Returns the first result whose itemId matches subId, or null for a null list or no
		// match.
		if(items != null) {
			for(VoteItemResult item : items) {
				if(item.itemId == subId) {
					return item;
				}
			}
		}
		return null;
	}
	
	/**
	 * 在TextImageForm中显示投票项
	 * */
	private View buildVoteItemView(final VoteItem item, List<VoteItemResult> items, boolean isLast, int totalCount) {
		// Builds one row for a vote option, or returns null to leave the row out. The last
		// option's percent is its count over totalCount, and the row is dropped when that count is
		// 0. Each other option's percent is over the sum of all counts but the last. Example with
		// counts 3, 1 and 2 and a total of 10: the first row shows 3 with the percent of 3 in 4,
		// and the last row shows 2 with the percent of 2 in 10.
		TextImageNormalForm form = new TextImageNormalForm(this);
		form.showBottomDivider(true);
		form.setBottomDividerIndent(true);
		form.setName(item.itemDesc);
		
		
		final VoteItemResult itemResult = findVoteItemResult(items, item.subId);
		if(itemResult != null) {
			int percent = 0;
			if(isLast) {
				if(itemResult.count == 0) {
					return null;
				}
				percent = PercentCalc.calcPercent(itemResult.count, totalCount);
				form.setValue(getString(R.string.notice_analysis_format, itemResult.count, percent));
			} else {
				// 这里需要 累加前n - 1项的数值
				percent = PercentCalc.calcPercent(itemResult.count, sumVoteCount(items));
				form.setValue(getString(R.string.notice_analysis_vote_format, itemResult.count, percent));
			}
			// 如果票数为0，直接显示
			if((itemResult.count == 0 && isLast) || !isCreator()) {
				form.setOnClickListener(null);
				form.setEditable(false);
				form.setValue(getString(R.string.notice_analysis_format, 0, 0));
			} else {
				form.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the voters of this option, identified by its item id and text.
						openVoteDetail(PB_VoteInfoType.VOTED, itemResult.itemId, itemResult.text);
					}
					
				});
				form.setEditable(true);
			}
		} else {
			// An option with no matching result shows zeros, and only the last such option is also
			// made inert.
			if(isLast) {
				form.setOnClickListener(null);
				form.setEditable(false);
				form.setValue(getString(R.string.notice_analysis_format, 0, 0));
			} else {
				form.setValue(getString(R.string.notice_analysis_vote_format, 0, 0));
			}
		}
		return form;
	}
	
	/**
	 * 当前用户是否为创建者
	 */
	private boolean isCreator() {
    	// Returns false when no current user id is known; a null creator id simply fails the
    	// comparison.
    	String creatorId = notification.getCreatedBy();
    	final String currentId = MoaApplication.getInstance2().getCurrentUserIdString();
    	return currentId != null && currentId.equals(creatorId);
    }
	
	/**
	 * The handler is created with the activity, so messages from the callbacks are handled on the
	 * thread that created it, where the views may be changed.
	 */
	private class AnalysisHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			Bundle args = msg.getData();
			switch(msg.what) {
				// 加载失败
				case MSG_WHAT_SET_LOAD_FAIL:
					// Marks the load as failed so that finishRefresh ends the refresh at once,
					// then shows the retry hint.
					if(args != null) {
						Log.i(KEY_ERROR_DETAIL, "" + args.getInt(KEY_ERROR_DETAIL));
						loadFailed = true;
						onRefresh();
					}
					finishRefresh();
					loadHintText.setVisibility(View.VISIBLE);
					break;
				// 设置数据
				case MSG_WHAT_SET_READ_DATA:
					if(args != null) {
						
						// 显示问题部分
						if(TextUtils.isEmpty(notification.getQuestion())) {
							questionModule.setVisibility(View.GONE);
						} else {
							questionModule.setVisibility(View.VISIBLE);
							questionItem.setName(notification.getQuestion());
						}
						// 判断控制是否需要显示已读未读部分
						if(!isCreator()) {
							readModule.setVisibility(View.GONE);
						} else {
							readModule.setVisibility(View.VISIBLE);
						}
						
						int readNum = args.getInt(KEY_READ_NUM);
						int unReadNum = args.getInt(KEY_UN_READ_NUM);
						// Both percents are taken against the sum of the two numbers: with 3 read
						// and 7 unread, each is measured as a share of 10.
						int totalNum = readNum + unReadNum;
						// 计算已读所占百分比
						int readPercent = PercentCalc.calcPercent(readNum, totalNum);
						// 计算未读所占百分比
						int unReadPercent = PercentCalc.calcPercent(unReadNum, totalNum);
						
						int answerNum = args.getInt(KEY_ANSWER_NUM);
						int unAnswerNum = args.getInt(KEY_UN_ANSWER_NUM);
						int walveAnswerNum = args.getInt(KEY_WALVE_ANSWER_NUM);
						// Answer percents use the sum of answered, unanswered and avoided counts:
						// with 2, 5 and 3, each is measured against 10.
						int totalAnswerNum = answerNum + unAnswerNum + walveAnswerNum;
						// 计算已答所占百分比
						int answerPercent = PercentCalc.calcPercent(answerNum, totalAnswerNum);
						// 计算未答所占百分比
						int unAnswerPercent = PercentCalc.calcPercent(unAnswerNum, totalAnswerNum);
						// 回避答案
						int walvAnswerPercent = PercentCalc.calcPercent(walveAnswerNum, totalAnswerNum);
						
						
						hasReadItem.setValue(getString(R.string.notice_analysis_format, readNum, readPercent));
						unReadItem.setValue(getString(R.string.notice_analysis_format, unReadNum, unReadPercent));
						hasAnswerItem.setValue(getString(R.string.notice_analysis_format, answerNum, answerPercent));
						unAnswerItem.setValue(getString(R.string.notice_analysis_format, unAnswerNum, unAnswerPercent));
						walveAnswerItem.setValue(getString(R.string.notice_analysis_format, walveAnswerNum, walvAnswerPercent));
						
						// 如果已读人数为0，不可点击，否则可点击
						if(readNum == 0) {
							hasReadItem.setOnClickListener(null);
							hasReadItem.setEditable(false);
						} else {
							hasReadItem.setOnClickListener(NotifyAnalysisActivity.this);
							hasReadItem.setEditable(true);
						}
						// 如果未读人数为0，不可点击，否则可点击
						if(unReadNum == 0) {
							unReadItem.setOnClickListener(null);
							unReadItem.setEditable(false);
						} else {
							unReadItem.setOnClickListener(NotifyAnalysisActivity.this);
							unReadItem.setEditable(true);
						}
						// 如果已答人数为0，不可点击， 否则可点击
						if(answerNum == 0) {
							hasAnswerItem.setOnClickListener(null);
							hasAnswerItem.setEditable(false);
						} else {
							hasAnswerItem.setOnClickListener(NotifyAnalysisActivity.this);
							hasAnswerItem.setEditable(true);
						}
						// 如果未答人数为0，不可点击， 否则可点击
						if(unAnswerNum == 0) {
							unAnswerItem.setOnClickListener(null);
							unAnswerItem.setEditable(false);
						} else {
							unAnswerItem.setOnClickListener(NotifyAnalysisActivity.this);
							unAnswerItem.setEditable(true);
						}
						
						// 回避答案人数为0，直接隐藏
						if(walveAnswerNum == 0) {
							hasAnswerItem.setBottomDividerIndent(false);
							walveAnswerItem.setVisibility(View.GONE);
							walveAnswerItem.setOnClickListener(null);
						} else {
							hasAnswerItem.setBottomDividerIndent(true);
							walveAnswerItem.setVisibility(View.VISIBLE);
							walveAnswerItem.setOnClickListener(NotifyAnalysisActivity.this);
						}
					}
					finishRefresh();
					break;
				// 投票数据
				case MSG_WHAT_SET_VOTE_DATA:
					if(args != null) {
						
						// The vote module is shown only when the notice's first id is positive,
						// the same check openVoteDetail makes.
						List<Long> ids = notification.getNoticeIds();
						if(ids != null && ids.size() > 0 && ids.get(0) > 0) {
							voteModule.setVisibility(View.VISIBLE);
						} else {
							voteModule.setVisibility(View.GONE);
						}
						
						int totalCount = args.getInt(KEY_VOTE_TOTAL_COUNT);
						int voteCount = args.getInt(KEY_HAS_VOTE_COUNT);
						ArrayList<VoteItemResult> voteItemResults = args.getParcelableArrayList(KEY_VOTE_ITEM_LIST);
						Vote voteInfo = args.getParcelable(KEY_QUERY_VOTE);
						// Without the vote object nothing can be drawn, so the module is hidden
						// again.
						if(voteInfo != null) {
							voteTitleItem.setValue(voteInfo.getTitle());
							if(voteInfo.getType() == VoteType.SINGLE) {
								voteTitle.setText(R.string.vote_analysis_single);
							} else {
								voteTitle.setText(R.string.vote_analysis_mutiply);
							}
							updateUnVoteItem(voteCount, totalCount);
							List<VoteItem> itemList = voteInfo.items;
							if(itemList != null) {
								// Old option rows are cleared first; otherwise each refresh would
								// add a second set.
								voteItemContainer.removeAllViews();
								for(int i = 0; i < itemList.size(); i++) {
									VoteItem item = itemList.get(i);
									View itemView = 
											buildVoteItemView(item, voteItemResults, i == itemList.size() - 1, totalCount);
									if(itemView != null) {
										voteItemContainer.addView(itemView);
									}
								}
							}
						} else {
							voteModule.setVisibility(View.GONE);
						}
					}
					finishRefresh();
					break;
			}
		}
		
		
	}
}
