/*
 * Shows the field-visit list: sent and unsent visits in a ListView, with drafts drawn as header
 * rows above them. loadLegWorks asks LegWorkRepository for a page and receives a local result and
 * a network result, routed to onLocalLoaded and onRemoteLoaded on the UI thread. Both rebuild the
 * shared legWorks list that the adapter displays. Uploads go through sendLegWork, which registers
 * a one-shot FileNetService callback per local id and then refreshes one row or reloads the list.
 * Reply and view counts are fetched on the single-thread executor2 and merged into legWorks by
 * server id.
 */
package com.garsadex.pocket.legwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.acl.activity.LegWrkPermissionActivity;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.util.FastClickUtils;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.legwork.LegWorkNavigator;
import com.garsadex.pocket.legwork.dto.LegWorkGroups;
import com.garsadex.pocket.legwork.PromoSmsHelper.SendResult;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.permission2.LocationModeCache;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.legwork.pojo.LocationMode;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.look.model.PersonLookInfo;
import com.garsadex.pocket.comment.model.CommentData;
import com.garsadex.pocket.comment.model.CommentTarget;
import com.garsadex.pocket.report.read.ReportReadMarker;
import com.garsadex.pocket.reply.callback2.ReplyService;
import com.garsadex.pocket.reply.data.ReplyCount;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.sangforwidget.dialog.LoadingDialog;
import com.garsadex.pocket.uin.widget.banner.AdvertBanner;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.service.NotifyStatus;
import com.garsadex.pocket.utils.filenet.service.ObjectKey;
import com.garsadex.pocket.utils.filenet.service.NotifyListener.NotifyPayload;
import com.garsadex.pocket.utils.task.TaskCallback;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LegWrkMainListActivity extends BaseLegWrkListActivity implements AdapterView.OnItemClickListener
{
	/**
	 * Kept so that a second tap on the first header row can cancel the previous permission lookup,
	 * and so that finish() can cancel it.
	 */
	private CustomerService.PermissionLoadTask permissionTask;

	private LegWrkListAdapter adapter;

	/**
	 * True from onCreate until the end of the first onResume; that first load is not treated as a
	 * pull refresh.
	 */
	private boolean firstEnter;
	/** 网络加载进行中，期间不显示空列表提示 */
	private boolean loading;

	/**
	 * The rows the adapter shows; items are matched by localId for send results and by serverId
	 * for counts and SMS events.
	 */
	private List<LegWorkVo> legWorks;

	/**
	 * Copy of the drafts last passed to renderDrafts; stays null until renderDrafts has run once.
	 */
	private List<LegWorkVo> draftList;

	private View unreadView;

	private LinearLayout draftContainer;

	private LayoutInflater inflater;

	private LoadingDialog progressDialog2;

	/**
	 * Single-thread executor for the privilege check and the count loading; finish() shuts it
	 * down, after which both callers skip their work.
	 */
	private ExecutorService executor2;

	/**
	 * One ObjectKey per local id, reused so that repeated sends of the same record register under
	 * the same key.
	 */
	private List<ObjectKey> sendTaskList;

	/**
	 * Static hand-off set from outside this instance; onResume takes it, moves it from the drafts
	 * to the top of the list, starts its upload and clears it.
	 */
	private static LegWorkVo sendingVo;

	/**
	 * Set when a new visit is started or a created one is inserted; the next successful local load
	 * selects row 0 and clears it.
	 */
	private boolean scrollToTopPending = false;

	public static void setSendingVo(LegWorkVo sendingVo)
	{
		Log.i("LegWrkMainListActivity", "set sendingvo:" + sendingVo);
		LegWrkMainListActivity.sendingVo = sendingVo;
	}

	/** 刚创建成功的外勤：下次回到列表时放在最前面，不再发送 */
	private static LegWorkVo pendingLegwork;

	public static void setPendingLegwork(LegWorkVo created)
	{
		Log.i("LegWrkMainListActivity", "set pending legwork:" + created);
		LegWrkMainListActivity.pendingLegwork = created;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppLogger.info("LegWrkMainListActivity", "进入客户拜访主列表。");
		EventBus.getDefault().register(this);
		sendTaskList = new ArrayList<ObjectKey>();
		inflater = LayoutInflater.from(this);
		// The scan header is added before the draft container, so the drafts sit below it in the
		// header area.
		if (autoLoad)
		{
			addScanHeader();
		}
		addDraftContainer();
		legWorks = new ArrayList<LegWorkVo>();
		// Created before updateTitleBar below, which submits the privilege check to this executor.
		executor2 = Executors.newSingleThreadExecutor();
		adapter = new LegWrkListAdapter(this, legWorks);
		adapter.setImageWorker(imageWorker);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		updateTitleBar();

		pullListView.setPullRefreshEnabled(true);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// A pull-down reloads from the top and turns paging back on, because an empty
				// remote page turns pull-up loading off.
				stopPlayback();
				loadLegWorks(0, true);
				pullListView.setPullLoadEnabled(true);
				pullListView.setLastUpdateTime(System.currentTimeMillis());
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// The workTime of the last row is the paging cursor. With an empty list it stays
				// 0, and loadLegWorks then treats the pull-up as a reload from the top.
				long preLwTime = 0;
				if (CollectionUtils.isNotEmpty(legWorks))
				{
					preLwTime = legWorks.get(legWorks.size() - 1).workTime;
				}
				loadLegWorks(preLwTime, true);
			}

		});
		firstEnter = true;

		AdvertBanner.showListAdvert(this, pullListView.getRefreshableView(), adapter, "legwork");
	}

	@Override
	public String getPageName()
	{
		return getString(R.string.umengpage_legwrk_list);
	}

	/**
	 * 绑定草稿数据
	 */
	public void renderDrafts(List<LegWorkVo> drafts)
	{
		// Copies the input so onResume can later remove an entry from draftList without touching
		// the caller's list.
		draftList = new ArrayList<LegWorkVo>();
		draftList.addAll(drafts);
		draftContainer.removeAllViews();
		AppLogger.info("LegWrkMainListActivity", "绑定草稿：" + drafts);
		for (int i = 0; i < drafts.size(); i++)
		{
			final LegWorkVo lwv = drafts.get(i);
			// A draft whose location mode has a non-zero locationTime uses the sign-out layout;
			// any other draft uses the plain draft layout.
			if (lwv.locationMode != null && lwv.locationMode.locationTime != 0)
			{
				View draftlayout = inflater.inflate(R.layout.item_draft_layout_sign_out, listView.getHeaderContainer(),
						false);
				// The third argument is true for every draft except the final one, and the fourth
				// only for the first. With three drafts the pairs are (true,true), (true,false),
				// (false,false).
				bindSignOutItem(lwv, draftlayout, i != drafts.size() - 1, i == 0);
				draftContainer.addView(draftlayout);
			}
			else
			{
				View draftlayout = inflater.inflate(R.layout.item_draft_layout, listView.getHeaderContainer(),
						false);
				bindDraftItem(lwv, draftlayout, i != drafts.size() - 1, i == 0);
				draftContainer.addView(draftlayout);
			}
		}
	}

	/**
	 * 绑定草稿项
	 */
	public void bindDraftItem(final LegWorkVo item, View iconlayout, boolean isLast, boolean isfirst)
	{
		// The whole row reopens the draft in mode 0 with request code 11; onActivityResult reloads
		// the list when that screen returns RESULT_OK.
		iconlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				AppRouter.LegworkIntents.startLegworkFromDraft(LegWrkMainListActivity.this, item.localId, 0, 11);
			}
		});
		TextView txtPositionTxt = (TextView) iconlayout.findViewById(R.id.txt_position_txt);
		ImageView imgLine = (ImageView) iconlayout.findViewById(R.id.img_line);
		ImageView imgLineNotMargin = (ImageView) iconlayout.findViewById(R.id.img_line_not_margin);

		txtPositionTxt.setText(TimeUtils.formatTime(item.workTime) + "  "
				+ (item.startPosition != null ? item.startPosition.mapaddr : ""));

		// The third argument picks between the two separator images, so exactly one of them is
		// visible.
		imgLine.setVisibility(isLast ? View.VISIBLE : View.INVISIBLE);
		imgLineNotMargin.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);

		ImageView imgTopDivider = (ImageView) iconlayout.findViewById(R.id.top_divider);
		imgTopDivider.setVisibility(isfirst ? View.VISIBLE : View.GONE);

		ImageView imgTopLine = (ImageView) iconlayout.findViewById(R.id.img_line1);
		imgTopLine.setVisibility(isfirst ? View.VISIBLE : View.GONE);
	}

	/**
	 * 绑定草稿项
	 */
	public void bindSignOutItem(final LegWorkVo item, View iconlayout, boolean isLast, boolean isfirst)
	{
		// The row consumes taps itself, so only the sign-out button, which reopens the draft in
		// mode 1, starts navigation.
		iconlayout.setClickable(true);
		TextView tvSignOut = (TextView) iconlayout.findViewById(R.id.btn_sign_out);
		tvSignOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				AppRouter.LegworkIntents.startLegworkFromDraft(LegWrkMainListActivity.this, item.localId, 1, 11);
			}
		});
		TextView txtPositionTxt = (TextView) iconlayout.findViewById(R.id.txt_position_txt);
		ImageView imgLine = (ImageView) iconlayout.findViewById(R.id.img_line);
		ImageView imgCustomerDrawable = (ImageView) iconlayout.findViewById(R.id.img_customer_drawable);
		ImageView imgLineNotMargin = (ImageView) iconlayout.findViewById(R.id.img_line_not_margin);
		TextView txtCustomer = (TextView) iconlayout.findViewById(R.id.txt_customer);
		TextView txtTagTxt = (TextView) iconlayout.findViewById(R.id.txt_tag_txt);
		txtCustomer.setText(item.customerName);
		txtPositionTxt.setText(TimeUtils.formatTime(item.workTime) + "  "
				+ (item.startPosition != null ? item.startPosition.mapaddr : ""));

		imgLine.setVisibility(isLast ? View.VISIBLE : View.INVISIBLE);
		imgLineNotMargin.setVisibility(isLast ? View.INVISIBLE : View.VISIBLE);

		ImageView imgTopDivider = (ImageView) iconlayout.findViewById(R.id.top_divider);
		imgTopDivider.setVisibility(isfirst ? View.VISIBLE : View.GONE);

		ImageView imgTopLine = (ImageView) iconlayout.findViewById(R.id.img_line1);
		imgTopLine.setVisibility(isfirst ? View.VISIBLE : View.GONE);

		// A customer id of -1 means no customer is shown: the name and its icon are hidden and the
		// tag text moves under the position text so no gap is left.
		if (item.customerId == -1L)
		{
			txtCustomer.setVisibility(View.GONE);
			imgCustomerDrawable.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txtTagTxt.getLayoutParams();
			params.addRule(RelativeLayout.BELOW, R.id.txt_position_txt);
			params.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_position_txt);
			txtTagTxt.setLayoutParams(params);
		}
	}

	@Override
	public void onModeLoaded()
	{
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	public void sendLegWork(long localId, boolean resend)
	{
		// Reuses the key registered earlier for this local id. The id is narrowed to int when a
		// new key is stored, and the lookup compares against that stored value.
		ObjectKey key = null;
		for (ObjectKey ok : sendTaskList)
		{
			if (ok.id == localId)
			{
				key = ok;
				break;
			}
		}

		if (key == null)
		{
			key = new ObjectKey();
			key.id = (int) localId;
			key.type = ObjectKey.ObjectType.LEGWORK_CREATE;
			sendTaskList.add(key);
		}

		AppLogger.info("LegWrkMainListActivity", "发送中拜访注册回调 localId:" + localId + " resend:" + resend);
		final ObjectKey fkey = key;
		// The callback unregisters itself before doing anything else, so it handles at most one
		// notification per registration, and a new send registers again.
		FileNetService.getInstance().register(key, new TaskCallback() {

			@Override
			public void onResult(Object arg)
			{
				FileNetService.getInstance().unregister(fkey, this);
				AppLogger.info("LegWrkMainListActivity", "发送中拜访状态改变 发生回调。 arg:" + arg);
				// Notifications that are not a NotifyPayload are dropped after the unregister.
				if (arg != null && arg instanceof NotifyPayload)
				{
					NotifyPayload payload = (NotifyPayload) arg;
					// 处理服务器返回的错误码
					if (payload.status == NotifyStatus.FAILED)
					{
						Object errorcode = payload.data;
						if (errorcode instanceof Integer)
						{
							if (((Integer) errorcode).intValue() == ErrorCodes.MERR_LEGWORK_COROUTINE_FAILED)
							{
								AppLogger.info("LegWrkMainListActivity", "errorcode MERR_LEGWORK_COROUTINE_FAILED");
							}
							if (((Integer) errorcode).intValue() == ErrorCodes.MERR_LEGWORK_PERMISSION_DENY)
							{
								AppLogger.info("LegWrkMainListActivity", "errorcode MERR_LEGWORK_PERMISSION_DENY");
							}
							if (((Integer) errorcode).intValue() == ErrorCodes.MERR_LEGWORK_NOT_SUPPORTED)
							{
								AppLogger.info("LegWrkMainListActivity", "errorcode MERR_LEGWORK_NOT_SUPPORTED");
							}
							if (((Integer) errorcode).intValue() == ErrorCodes.MERR_LEGWORK_RECORD_NOT_EXIST)
							{
								AppLogger.info("LegWrkMainListActivity", "errorcode MERR_LEGWORK_RECORD_NOT_EXIST");
							}else if(((Integer) errorcode).intValue() == ErrorCodes.MERR_LEGWORK_RECORD_ALREALY_EXIST){
								AppLogger.info("LegWrkMainListActivity", " errorcode MERR_LEGWORK_RECORD_ALREALY_EXIST remove data! localId:" + localId);
								LegWorkRepository.deleteByLocalId((int) localId, new RequestSingleCallbackImpl() {
									@Override
									public void onResult(Callback.CallbackInfo<?> callbackInfo)
									{
										if(callbackInfo.error){
											AppLogger.info("LegWrkMainListActivity", "delete local legwork error:"+callbackInfo.errorCode);
										}else{
											loadLegWorks(0, true);
										}
									}
								});
								return;
							}
						}
					}
					// A resend from the adapter reloads the whole list; a first send only updates
					// its own row from the stored record.
					if (resend)
					{
						loadLegWorks(0, true);
					}
					else
					{
						refreshSingleItem(localId, payload);
					}
				}
			}
		});
	}

	/**
	 * 刷新单个拜访数据
	 */
	public void refreshSingleItem(long localId, NotifyPayload payload)
	{
		AppLogger.info("LegWrkMainListActivity", "刷新单条数据,本地id：" + localId);
		// Reads the stored record to obtain the server id assigned on success, then patches the
		// matching row in legWorks.
		LegWorkRepository.queryByLocalId((int) localId, new RequestSingleCallbackImpl() {
			@Override
			public void onResult(Callback.CallbackInfo<?> callbackInfo)
			{
				if (callbackInfo.error)
				{
					Log.e("LegWrkMainListActivity", "query localId:" + localId + " error");
				}
				else
				{
					try
					{
						LegWork lw = (LegWork) callbackInfo.data;
						if (lw != null)
						{
							AppLogger.info("LegWrkMainListActivity", "刷新单条数据,查询结果 服务器id：" + lw.serverId);
							for (LegWorkVo lwv : legWorks)
							{
								if (lwv.localId == localId)
								{
									NotifyStatus status = payload.status;
									// SUCCESS copies the server id and marks the row sent; FAILED
									// marks it failed; any other status leaves the row as it was.
									switch (status)
									{

										case SUCCESS:
											lwv.serverId = lw.serverId;
											lwv.sendStatus = SendStatus.SUCCESS;
											break;
										case FAILED:
											lwv.sendStatus = SendStatus.FAILURE;
											break;
									}
									// Stops at the first row with this local id.
									break;
								}
							}
							// Only runs when the stored record was found; otherwise the row stays
							// as it was.
							adapter.notifyDataSetChanged();
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

				}
			}
		});
	}

	/**
	 * 加载拜访报告列表
	 */
	public void loadLegWorks(final long preLwTime, final boolean isPullRefresh)
	{
		// The page size is at least 10 and grows to the current list length, so a reload from the
		// top brings back as many rows as are shown. With 4 rows it asks for 10; with 25 it asks
		// for 25.
		int count = 0;
		if (CollectionUtils.isNotEmpty(legWorks))
		{
			count = legWorks.size();
		}

		AppLogger.info("LegWrkMainListActivity", "客户拜访主列表开始加载数据 preLwTime:" + preLwTime + " isPullRefresh:"
				+ isPullRefresh);

		LegWorkRepository.loadLegWorks(preLwTime, count <= 10 ? 10 : count, new SendingListener() {

			@Override
			public <T> void deliver(final SendingListener.SendingInfo<T> sendInfo)
			{
				// Each delivery is moved to the UI thread, because both handlers change legWorks,
				// the adapter and views.
				runOnUiThread(new Runnable() {

					@Override
					public void run()
					{
						if (sendInfo.channel == SendingListener.SendingChannel.LOCALE)
						{
							onLocalLoaded(sendInfo, preLwTime, isPullRefresh);
						}
						else
						{
							onRemoteLoaded(sendInfo, preLwTime, isPullRefresh);
						}
					}
				});
			}
		}, isPullRefresh);
	}

	/**
	 * 加载评论信息
	 */
	public List<ReplyCount> loadReplies(List<LegWorkVo> todos)
	{
		// Collects one server id per visit and asks ReplyService for their reply counts.
		List<Long> targetIds = new ArrayList<Long>();
		for (LegWorkVo cv : todos)
		{
			targetIds.add(cv.serverId);
		}
		// The list returned below is the same one the callback fills, so its contents are those
		// delivered to the callback by the time the caller reads it.
		final List<ReplyCount> replies = new ArrayList<ReplyCount>();
		ReplyService.loadReplyCounts(Reply.ReplyModule.LEGWORK, targetIds, new Callback() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void deliver(Callback.CallbackInfo<T> callbackInfo)
			{
				if (!callbackInfo.error)
				{
					List<T> tempreplies = callbackInfo.dataList;
					AppLogger.info("LegWrkMainListActivity", "加载评论数成功:" + callbackInfo.errorCode);
					replies.addAll((List<ReplyCount>) tempreplies);
				}
				else
				{
					AppLogger.info("LegWrkMainListActivity", "加载评论数失败:" + callbackInfo.errorCode);
				}
			}
		});
		return replies;
	}

	/**
	 * 加载阅读信息
	 */
	public List<PersonLookInfo> loadViewCounts(List<LegWorkVo> todos)
	{
		// Builds one read-lookup request per visit, with the creator's server id when a creator is
		// present.
		List<CommentData> reportReads = new ArrayList<CommentData>();
		for (LegWorkVo cv : todos)
		{
			CommentData rr = new CommentData();
			if (cv.creator != null)
			{
				rr.creatorServerId = cv.creator.serverId;
			}
			rr.target = CommentTarget.LEGWORK;
			rr.targetId = cv.serverId;
			reportReads.add(rr);
		}

		final List<PersonLookInfo> personLookInfos = new ArrayList<PersonLookInfo>();

		// As in loadReplies, the returned list is the one the callback appends to; a null data
		// list on success adds nothing.
		ReportReadMarker.loadLookCounts(reportReads, new Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void deliver(Callback.CallbackInfo<T> callbackInfo)
			{
				if (callbackInfo.error)
				{
					AppLogger.info("LegWrkMainListActivity", "加载客户拜访看过数量失败:" + callbackInfo.errorCode);
				}
				else
				{
					List<T> tempList = callbackInfo.dataList;
					AppLogger.info("LegWrkMainListActivity", "加载看过数量完成:" + tempList);
					if (tempList == null)
					{
						tempList = new ArrayList<T>();
					}
					personLookInfos.addAll((List<PersonLookInfo>) tempList);
				}
			}
		});
		return personLookInfos;
	}

	/**
	 * 设置看过数量
	 */
	public void applyCounts(final List<LegWorkVo> comments)
	{
		// Skipped once finish() has shut the executor down. Exceptions from execute, such as a
		// rejected task, are caught and logged below.
		if (!executor2.isTerminated() && !executor2.isShutdown())
		{
			try
			{
				executor2.execute(new Runnable() {
					@Override
					public void run()
					{
						AppLogger.info("LegWrkMainListActivity", "开始加载评论拜访数量:" + String.valueOf(comments));
						final List<PersonLookInfo> infos = loadViewCounts(comments);
						final List<ReplyCount> replies = loadReplies(comments);
						runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								// Counts are merged into every row of legWorks, not only the rows
								// passed in. Each matched info or reply is removed from its list,
								// so it is applied to one row only, and a row takes only its first
								// match.
								for (LegWorkVo cv : legWorks)
								{
									Iterator<PersonLookInfo> it = infos.iterator();
									while (it.hasNext())
									{
										PersonLookInfo pli = it.next();
										if (cv.serverId == pli.serverId)
										{
											cv.extraIds = pli.lookPids;
											it.remove();
											break;
										}
									}
									Iterator<ReplyCount> replyIt = replies.iterator();
									while (replyIt.hasNext())
									{
										ReplyCount reply = replyIt.next();
										if (reply.targetId == cv.serverId)
										{
											cv.replyCount = reply.count;
											replyIt.remove();
											break;
										}
									}
								}
								adapter.notifyDataSetChanged();
							}
						});
					}
				});
			}
			catch (Exception e)
			{
				AppLogger.info("LegWrkMainListActivity",
						"获取评论看过数崩溃  isTerminated:" + executor2.isTerminated() + " isShutdown:"
								+ executor2.isShutdown() + Log.getStackTraceString(e));
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume()
	{
		if (!firstEnter)
		{
			AppLogger.info("LegWrkMainListActivity", "再次进入了 客户拜访界面。");
		}
		// A visit that was just created is put first unless an equal entry is already present, and
		// the next local load scrolls to it.
		if (pendingLegwork != null)
		{
			if (!legWorks.contains(pendingLegwork))
			{
				legWorks.add(0, pendingLegwork);
				adapter.notifyDataSetChanged();
			}
			scrollToTopPending = true;
			pendingLegwork = null;
		}
		// Any exception in this block, including draftList still being null because no drafts were
		// ever rendered, falls back to a full reload.
		if (sendingVo != null)
		{
			try
			{
				// 找到对应草稿，删除，然后添加到发送中队列
				for (LegWorkVo drat : draftList)
				{
					if (drat.localId == sendingVo.localId)
					{
						draftList.remove(drat);
						break;
					}
				}
				renderDrafts(draftList);

				// The row is shown immediately as the first item while its upload is started;
				// sendLegWork then patches the row through refreshSingleItem.
				legWorks.add(0, sendingVo);
				adapter.notifyDataSetChanged();
				sendLegWork(sendingVo.localId, false);
				sendingVo = null;
			}
			catch (Exception e)
			{
				loadLegWorks(0, !firstEnter);
			}
		}
		else
		{
			// The first visit passes false, so an empty local result can show the blocking
			// progress dialog; later visits pass true and do not.
			loadLegWorks(0, firstEnter ? false : true);
		}
		firstEnter = false;
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		AppLogger.info("LegWrkMainListActivity", "离开了 客户拜访界面。");
		adapter.notifyDataSetChanged();
	}

	public void showLoading()
	{
		try
		{
			if (!isFinishing())
			{
				// Both dialog helpers close the current dialog first, so progressDialog2 only ever
				// refers to the last dialog shown.
				dismissDialog3();
				progressDialog2 = LoadingDialog.showBlockingRes(this, R.string.loading);
			}
		}
		catch (Exception e)
		{
		}
		catch (Error e)
		{
		}
	}

	/**
	 * 显示加载中的progressDialog
	 */
	public void showProgressDialog()
	{
		try
		{
			if (!isFinishing())
			{
				dismissDialog3();
				progressDialog2 = new LoadingDialog(this);
				progressDialog2.setMessage("");
				progressDialog2.show();
			}
		}
		catch (Exception e)
		{
		}
		catch (Error e)
		{

		}
	}

	/**
	 * dismis掉progressdialog
	 */
	public void dismissDialog3()
	{
		try
		{
			if (progressDialog2 != null && progressDialog2.isShowing())
			{
				progressDialog2.dismiss();
			}
		}
		catch (Exception r)
		{
			AppLogger.info("LegWrkMainListActivity", "dismissDialog exception:" + r);
		}
		catch (Error r)
		{
			AppLogger.info("LegWrkMainListActivity", "dismissDialog error:" + r);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Balances the register call made in onCreate.
		if (EventBus.getDefault().isRegistered(this))
		{
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Runs on the main thread. It marks the row with the same server id as SMS-sent only when the
	 * send succeeded, and refreshes the list in either case.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBus(SendResult sendResult)
	{
		try
		{
			if (sendResult.success)
			{
				for (LegWorkVo lgvo : legWorks)
				{
					if (lgvo.serverId == sendResult.serverId)
					{
						lgvo.smsSent = true;
						break;
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		catch (Error e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 加载完本地数据的回调
	 */
	public void onLocalLoaded(SendingListener.SendingInfo<?> info, final long preLwTime, final boolean isPullRefresh)
	{
		if (!isFinishing())
		{
			if (!info.error)
			{
				// The result carries three lists: pending (loaded rows), history (local unsent or
				// sending rows) and current (drafts shown as headers).
				LegWorkGroups context = (LegWorkGroups) info.data;
				// 正常化数据
				normalizeData(context);

				// A cursor of 0 replaces the whole list; any other cursor appends a page.
				if (preLwTime == 0)
				{
					if (draftContainer != null)
					{
						// 清空草稿
						draftContainer.removeAllViews();
					}

					legWorks.clear();
					// History ends up in front of pending: history [h1,h2] and pending [p1] give
					// [h1,h2,p1].
					legWorks.addAll(context.pending);
					legWorks.addAll(0, context.history);
					AppLogger.info("LegWrkMainListActivity", "拜访主列表本地数据回调 未成功数据:" + context.history.toString());
					if (context.current.size() > 0)
					{
						// On API level 11 and below the adapter is detached while the draft
						// headers are rebuilt, then attached again.
						if (Build.VERSION.SDK_INT > 11)
						{
							renderDrafts(context.current);
						}else{
							listView.setAdapter(null);
							renderDrafts(context.current);
							listView.setAdapter(adapter);
						}
					}
					AppLogger.info("LegWrkMainListActivity", "拜访主列表本地数据回调:" + context.pending.toString()
							+ " prelwTime:" + preLwTime);
					// An empty local result on a non-pull load sets loading and shows the dialog,
					// so the empty-list text waits for the network result.
					if (!CollectionUtils.isNotEmpty(legWorks) && !isPullRefresh)
					{
						loading = true;
						showProgressDialog();
					}
					if (!loading)
					{
						if (CollectionUtils.isNotEmpty(legWorks) || CollectionUtils.isNotEmpty(context.current))
						{
							noDataText.setVisibility(View.GONE);
						}
						else
						{
							noDataText.setVisibility(View.VISIBLE);
						}
					}
				}
				else
				{
					// Paging appends only rows not already in the list, using the rows' equals.
					for (LegWorkVo lwv : context.pending)
					{
						if (!legWorks.contains(lwv))
						{
							legWorks.add(lwv);
						}
					}
				}
				adapter.notifyDataSetChanged();

				// Consumes the scroll request set by onResume or the create button; if
				// setSelection throws, the flag stays set and the next load tries again.
				if (scrollToTopPending)
				{
					try
					{
						listView.setSelection(0);
						scrollToTopPending = false;
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					catch (Error e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				if (!isFinishing())
				{
					new ErrorMessages().showErrorToast(this, info.errorCode);
				}
				pullListView.onPullDownRefreshComplete();
			}
		}
	}

	/**
	 * 加载完网络数据的回调
	 */
	public void onRemoteLoaded(SendingListener.SendingInfo<?> info, final long preLwTime, final boolean isPullRefresh)
	{
		// Both pull animations are ended whatever the result, since either kind of pull can lead
		// here.
		pullListView.onPullUpRefreshComplete();
		pullListView.onPullDownRefreshComplete();
		// Only a non-pull load with loading set can have opened the dialog through onLocalLoaded,
		// so only that case closes it.
		if (loading && !isPullRefresh)
		{
			dismissDialog3();
		}
		if (info.error)
		{
			if (!isFinishing())
			{
				new ErrorMessages().showErrorToast(this, info.errorCode);
			}
			AppLogger.info("LegWrkMainListActivity", "拜访主列表网络回调 数据加载失败:" + info.errorCode);
			// loading means the list was empty when the load started, so a failure offers a retry
			// text. Clicking it hides both texts and reloads from the top as a non-pull load.
			if (loading)
			{
				nullFreshText.setVisibility(View.VISIBLE);
				nullFreshText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v)
					{
						nullFreshText.setVisibility(View.GONE);
						noDataText.setVisibility(View.GONE);
						loadLegWorks(0, false);
					}
				});
			}
			pullListView.onPullUpRefreshComplete();
		}
		else
		{
			nullFreshText.setVisibility(View.GONE);
			LegWorkGroups context = (LegWorkGroups) info.data;
			// 正常化数据
			normalizeData(context);
			if (preLwTime == 0)
			{
				if (draftContainer != null)
				{
					draftContainer.removeAllViews();
				}
				// Same merge as the local result: history rows in front of pending rows, drafts
				// rendered into the header container.
				legWorks.clear();
				legWorks.addAll(context.pending);
				AppLogger.info("LegWrkMainListActivity",
						"拜访主列表网络数据回调 :" + context.pending.toString() + " prelwTime:" + preLwTime);

				legWorks.addAll(0, context.history);

				AppLogger.info("LegWrkMainListActivity", "拜访主列表网络数据回调 未成功数据:" + context.history.toString());
				// 绑定草稿
				if (context.current.size() > 0)
				{
					if (Build.VERSION.SDK_INT > 11)
					{
						renderDrafts(context.current);
					}else{
						listView.setAdapter(null);
						renderDrafts(context.current);
						listView.setAdapter(adapter);
					}
				}
				if (CollectionUtils.isNotEmpty(legWorks) || CollectionUtils.isNotEmpty(context.current))
				{
					noDataText.setVisibility(View.GONE);
				}
				else
				{
					noDataText.setVisibility(View.VISIBLE);
				}

				// 将正在发送中的进入发送列表。
				for (LegWorkVo lvv : context.history)
				{
					if (lvv.sendStatus == SendStatus.SENDING)
					{
						sendLegWork(lvv.localId, false);
					}
				}
			}
			else
			{
				for (LegWorkVo lwv : context.pending)
				{
					if (!legWorks.contains(lwv))
					{
						legWorks.add(lwv);
					}
				}
				// An empty page means there is nothing older, so pull-up loading is turned off
				// until the next pull-down.
				if (!CollectionUtils.isNotEmpty(context.pending))
				{
					pullListView.setPullLoadEnabled(false);
				}
			}

			// Counts are requested only for the rows in this result, but are merged into every row
			// with a matching server id.
			applyCounts(context.pending);
			adapter.notifyDataSetChanged();
			// Cleared only on success; after a failure, the next remote result still treats the
			// load as one that began with an empty list.
			loading = false;
		}

	}

	/**
	 * 正常化LegWorkGroups数据，避免null指针
	 */
	public void normalizeData(LegWorkGroups rawData)
	{
		// Replaces each null list with an empty one, so the load handlers can call size, addAll
		// and iterate without null checks.
		if (rawData.pending == null)
		{
			rawData.pending = new ArrayList<LegWorkVo>();
		}
		if (rawData.history == null)
		{
			rawData.history = new ArrayList<LegWorkVo>();
		}
		if (rawData.current == null)
		{
			rawData.current = new ArrayList<LegWorkVo>();
		}
	}

	/**
	 * 添加查看
	 */
	public void addScanHeader()
	{
		View scanHeader = inflater.inflate(R.layout.header_wrkreport, listView.getHeaderContainer(), false);
		TextView txtScan = (TextView) scanHeader.findViewById(R.id.contents_arrow_layout).findViewById(
				R.id.txt_content);
		txtScan.setText(R.string.legwrk_could_scan);
		unreadView = scanHeader.findViewById(R.id.unread_layout);
		// The unread entry starts hidden. Its click is ignored during rapid repeat taps; otherwise
		// it opens the unread comment list for the legwork module.
		unreadView.setVisibility(View.GONE);
		unreadView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				if (!FastClickUtils.isFastClick())
				{
					AppRouter.ReplyIntents.startUnreadCommentList(LegWrkMainListActivity.this,
							Reply.ReplyModule.LEGWORK);
				}
			}
		});
		listView.appendHeader(scanHeader);
	}

	/**
	 * 创建草稿容器
	 */
	public void addDraftContainer()
	{
		// A plain vertical container inside the header area, so renderDrafts can replace all draft
		// rows without touching the list adapter.
		draftContainer = new LinearLayout(this);
		draftContainer.setOrientation(LinearLayout.VERTICAL);
		listView.appendHeader(draftContainer);
	}

	@Override
	public void initTitleBar()
	{
		this.titleBar = TitleBar.create(this, this, this, this, R.string.leg_wrk, this, ImageButton.class,
				R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.title_add,
				TextView.class, R.string.manager);
		// The manager item, right item 1, starts hidden; updateTitleBar shows it only after the
		// privilege check succeeds.
		this.titleBar.hideRightItem(1);
	}

	/**
	 * 更新titlebar，管理员才能显示管理
	 */
	public void updateTitleBar()
	{
		titleBar.setCenterTextValue(AppCenterService.getAppName((short) 55));
		titleBar.hideRightItem(1);
		titleBar.setRightItemResource(1, R.string.manager);
		View v = titleBar.getRightView(1);
		if (v instanceof TextView)
		{
			((TextView) v).setTextColor(Color.parseColor("#9D5F5F"));
		}
		// The privilege check runs on executor2 and its result is applied to the title bar on the
		// UI thread. If the executor is already shut down, the item simply stays hidden.
		if (!executor2.isShutdown())
		{
			executor2.execute(new Runnable() {
				@Override
				public void run()
				{
					final boolean isManager = PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_LEGWORK);
					AppLogger.info("LegWrkMainListActivity", "查询是否显示管理员:" + isManager
							+ "  类型：ManagePrivilegeType.PRVLG_MNG_LEGWORK");
					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							if (isManager)
							{
								titleBar.showRightItem(1);
							}
							else
							{
								titleBar.hideRightItem(1);
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Position 0 is the first header row, which starts a permission lookup instead of opening
		// a visit.
		if (position == 0)
		{
			if (!FastClickUtils.isFastClick())
			{
				// A lookup still in progress is cancelled, so only the latest tap delivers a
				// result.
				if (permissionTask != null && !permissionTask.isCancelled())
				{
					permissionTask.cancel(true);
					permissionTask = null;
				}
				// 判断权限
				permissionTask = CustomerService.loadPermission(new CustomerService.PermissionCallback() {

					@Override
					public void startSyncNetPermissionCallback()
					{
						showLoading();
					}

					@Override
					public void endSyncNetPermissionCallback()
					{
						dismissDialog3();
					}

					@Override
					public <T> void deliver(com.garsadex.pocket.common.callback.Callback.CallbackInfo<T> callbackInfo)
					{
						if (callbackInfo.error)
						{
							AppLogger.info("LegWrkMainListActivity",
									"loadPermissionToEnterCopy callback error:" + callbackInfo.errorCode);
						}
						else
						{
							CustomerService.PermissionResult result = (CustomerService.PermissionResult) callbackInfo.data;
							// A user with the manage privilege and result code 0 is sent to the
							// admin notice screen. Otherwise the copy-to screen opens, but only
							// when the result carries data.
							if (PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_LEGWORK) && result.code == 0)
							{
								AppRouter.PermissionIntents.startUnModifyAdmin(LegWrkMainListActivity.this,
										getString(R.string.admin_legwrk_not_permission_hit),
										getString(R.string.apply_no_leg_wrk_look_record_title));
							}
							else if (result.data != null)
							{
								AppRouter.PermissionIntents.startLegWrkCopyTo(LegWrkMainListActivity.this, result.code,
										result.data);
							}
						}
					}
				}, LegWorkPermission.PermissionType.PERMISSION_LEG_WRK);
			}
		}
		else
		{
			// Converts a list position to a legWorks index. With two header rows, position 3
			// becomes index 1; header and out-of-range positions are ignored.
			position = position - listView.getHeaderViewsCount();
			if (position >= 0 && position <= legWorks.size() - 1)
			{
				LegWorkVo lwv = legWorks.get(position);
				if (lwv.dataType != null)
				{
					switch (lwv.dataType)
					{
						case NORMAL:
							// Only normal rows that were sent successfully have a server id to
							// open; unsent or failed rows do nothing on tap.
							if (lwv.sendStatus == SendStatus.SUCCESS)
							{
								LegWorkNavigator.openDetail(this, lwv.serverId);
							}
							break;
						default:
							break;
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				// Request code 11 is the one used when a draft is reopened; 10 is handled the same
				// way, and both reload the list from the top.
				case 10:
				case 11:
					Log.i("LegWrkMainListActivity", "onactivityResult call");
					if (data != null)
					{
						data.getIntExtra("extra_legwrk_id", 0);
					}

					loadLegWorks(0, true);
					break;
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.view_title_left:
				finish();
				break;
			case R.id.view_title_right:
				/**
				 * 启动创建拜访
				 */
				LocationMode lm = new LocationModeCache().getLocationMode();
				String lmMsg = "locationMode is null";
				if (lm != null)
				{
					lmMsg = "定位次数:" + lm.locationTime;
				}
				AppLogger.info("LegWrkMainListActivity", lmMsg);
				// A cached location mode with a non-zero locationTime opens the location screen;
				// otherwise a new visit is started directly.
				if (lm != null && lm.locationTime != 0)
				{
					Intent intent = new Intent(this, LegwrkLocationActivity.class);
					startActivity(intent);
				}
				else
				{
					AppRouter.LegworkIntents.startNewLegwork(this);
				}
				// Set here so that the list scrolls to the top when this screen's next local load
				// completes.
				scrollToTopPending = true;

				break;
			case R.id.view_title_right2:
				/**
				 * 权限管理
				 */

				Intent permissionIntent = new Intent(this, LegWrkPermissionActivity.class);
				permissionIntent.putExtra("permission_type",
						LegWorkPermission.PermissionType.PERMISSION_LEG_WRK);
				permissionIntent.putExtra("permission_manager_title",
						getString(R.string.leg_wrk_manager_title));
				startActivity(permissionIntent);
				break;
		}
	}

	public class LegWrkListAdapter extends BaseLegwrkListAdapter<LegWorkVo>
	{

		public LegWrkListAdapter(Activity context, List<LegWorkVo> data)
		{
			super(context, data);
		}

		@Override
		public LegWorkVo getLegWork(int position)
		{
			return items.get(position);
		}

		@Override
		public void onClickCallback(int position)
		{
		}

		@Override
		public void onRecordClick(LegWorkVo item)
		{
			// Passing resend=true makes the send callback reload the whole list instead of
			// patching one row; the row is shown as SENDING right away.
			sendLegWork(item.localId, true);
			item.sendStatus = SendStatus.SENDING;
			if (items.indexOf(item) != -1)
			{
				items.set(items.indexOf(item), item);
			}
			notifyDataSetChanged();
		}

		@Override
		public void deleteLegWork(LegWorkVo item)
		{
			// Removes the row from the adapter's items and redraws the list.
			items.remove(item);
			adapter.notifyDataSetChanged();
		}

		@Override
		public int getRecordLength(int pos)
		{
			return -1;
		}
	}

	@Override
	public void finish()
	{
		super.finish();
		try
		{
			Log.i("LegWrkMainListActivity", "shutdown now");
			// shutdownNow interrupts a running count or privilege task. Later calls to applyCounts
			// and updateTitleBar see the shutdown and skip their work.
			executor2.shutdownNow();
		}
		catch (Exception e)
		{
			executor2.shutdown();
		}
		// Cancels a permission lookup still in progress, so its callbacks do not open screens
		// after the activity is finishing.
		if (permissionTask != null && !permissionTask.isCancelled())
		{
			permissionTask.cancel(true);
			permissionTask = null;
		}
	}

}
