/*
 * Shows one task's details, its subtasks and a switchable comment and history area. Each load
 * reads the task from the local store in the background, then refreshTask fetches a list from the
 * server whose first element is the main task and whose other elements are its subtasks.
 * applyTaskList splits that list: ViewManager draws the header, the subtasks are sorted by
 * TaskComparator, and refreshBottomPanel swaps the bottom actions by status, role and the current
 * TaskRule. Two broadcast receivers, registered in onCreate and removed in onDestroy, push
 * subtask-list and rule changes into the same paths. Comments and history share one fragment,
 * which shows whichever adapter onSwitched binds.
 */
package com.garsadex.pocket.task.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog.OnItemSelectListener;
import com.garsadex.pocket.task.activity.MissionHistoryActivity.MissionHistoryAdapter;
import com.garsadex.pocket.task.activity.SubMissionListAdapter.SubMissionViewHolder;
import com.garsadex.pocket.task.data.ContactInfo;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.pojo.Task.TaskStatue;
import com.garsadex.pocket.task.pojo.TaskRule;
import com.garsadex.pocket.task.service.TaskService;
import com.garsadex.pocket.task.vo.TaskVo;
import com.garsadex.pocket.task.wedgit.CompleteMissionItem;
import com.garsadex.pocket.task.wedgit.MissionActionItems;
import com.garsadex.pocket.ui.common.AnnexView;
import com.garsadex.pocket.ui.common.ContactTextView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.AlertPopup;
import com.garsadex.pocket.uin.common.BaseCommentFragment.CommentActionListener;
import com.garsadex.pocket.uin.common.BaseCommentFragment.CommentStateListener;
import com.garsadex.pocket.uin.common.FloatingCommentActivity;
import com.garsadex.pocket.uin.common.FloatingCommentFragment.ContactListener;
import com.garsadex.pocket.uin.common.FloatingCommentFragment.PositionListener;
import com.garsadex.pocket.uin.common.ListRefreshListener;
import com.garsadex.pocket.uin.widget.FakeListView;
import com.garsadex.pocket.uin.widget.FakeListView.ItemClickListener;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.uin.widget.ReplySwitchBar;
import com.garsadex.pocket.uin.widget.ReplySwitchBar.OnSwitchListener;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 任务详情页面
 */
public class MissionDetailsActivity extends FloatingCommentActivity implements View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener,
		OnCheckedChangeListener, OnItemSelectListener,
		CommentStateListener,
		CommentActionListener,
		ContactListener, PositionListener, ListRefreshListener, ItemClickListener, OnSwitchListener {
	/** TAG. */
	private static final String TAG = MissionDetailsActivity.class.getSimpleName();

	//	------------------------  各种标题 -------------------------
	/** 标题栏. */
	protected TitleBar titleBar;

	//	------------------------  子任务列表 -------------------------
	/** 子任务列表. */
	protected FakeListView taskListView;
	/** 子任务数据. */
	protected List<TaskVo> taskList = new ArrayList<TaskVo>();
	/** 子任务列表适配器. */
	protected SubMissionListAdapter taskAdapter;
	/** 是否为新建页面吧. */
	private boolean justCreated;
	/**
	 * True between onPause and onResume; applyTaskList reads it so the "task does not exist" toast
	 * is not shown while the screen is in the background.
	 */
	private boolean paused;

	//	------------------------  View 管理者-------------------------
	/** 数据界面管理者. */
	private ViewManager viewManager;

    // 浮动评论窗口
    private AlertPopup floatingView;

	//	------------------------  基础信息 -------------------------
	private View basicView;
	private View detailsRoot;
	/**
	 * Built on the first long click and reused after that; its single item, at position 0, copies
	 * the details text.
	 */
	private MoaSelectDialog optionDialog;
	/** 数据是否已加载. */
	private boolean dataLoaded;

	//	------------------------  完成和未完成 -------------------------
	private MoaAlertDialog completeDialog;
	/**
	 * Created lazily and reused; it asks for confirmation before a finished task is set back to in
	 * progress.
	 */
	private MoaAlertDialog uncompleteDialog;
	/**
	 * Created lazily and reused; it warns that subtasks are still open, and confirming still
	 * submits completion.
	 */
	private MoaAlertDialog subMissionDialog;

	/**
	 * Holds only the most recently started loader, because each loadTaskDetail call replaces it.
	 * finish cancels this one.
	 */
	private BackgroundTask<Long, Void, TaskVo> taskLoader;

	//	------------------------  数据成员 --------------------------
	/** 任务vo. */
	private TaskVo currentTask;
	/** 任务id. */
	private long taskSid;
	/** 创建者contact id. */
	private long creatorId;
	/** 负责人contact id. */
	private long principalId;
	/** 创建者联系人. */
	private Contact creatorContact;
	/** 来源页面. */
	private Class fromClass;
	/** 回退到的class. */
	private Class returnClass;
	/** 时间偏移量. */
	private long serverTimeOffset;

	/**
	 * Tab bar placed in the fragment's floating view: item 0 is comments and item 1 is history.
	 * onCommentCountChanged rewrites the text of item 0.
	 */
	private ReplySwitchBar replyBar;
	private int dottingColor;
	/**
	 * Created in createBottomView; refreshBottomPanel clears it and adds the one panel that fits
	 * the current status.
	 */
	private FrameLayout bottomContainer;
	//	------------------------  Tab : 评论、历史 -------------------------
	/** 当前所在的Tab. */
	private int currentTab;
	/** 是否已加载历史信息. */
	private boolean historyLoaded;
	/** 是否需要刷新评论列表. */
	private boolean needsReplyRefresh;
	/** 负责人和成员. */
	private ArrayList<SimpleContact> members = new ArrayList<SimpleContact>();

	/**
	 * 数据界面管理者
	 */
	private class ViewManager implements FlexiblePictureLayout.OnPictureClickListener {
		/**
		 * Shared by the creator head image and the picture grid, so both load images the same way.
		 */
		private ImageWorker imageWorker;

		private BaseFragmentActivity activity;
		View rootView;
		RelativeLayout completeBar;

		// 发起人 头像 名字 时间
		ImageView headImage;
		ContactTextView nameText;
		TextView publishedText;

		// 详情
		TextView detailsText;

		// 任务负责人
		TextView principalText;

		// 任务成员
		TextView membersText;

		// 截止日期
		TextView deadlineText;

		// 优先级
		TextView priorityText;
		/**
		 * Holds the priority label text, while priorityText only gets the coloured background.
		 */
		TextView priorityTypeText;

		// 多图
		FlexiblePictureLayout pictureLayout;

		// 分隔空间
		View borderView;

		// 附件
		AnnexView annexView;

		/**
		 * Mirrors the visibility of the complete bar and is read by bindDeadline, so the complete
		 * bar must be set before the deadline is bound.
		 */
		private boolean completed;

		/**
		 * The head tag holds the creator's server id as a Long. For a null contact the tag is the
		 * int -1, which autoboxes to Integer, fails the instanceof Long test and opens nothing.
		 */
		private View.OnClickListener headClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				switch (id) {
					case R.id.iv_person_head:
						Object obj = v.getTag();
						if (obj != null && obj instanceof Long) {
							RosterNavigator.openPersonDetail((Context) activity, (Long) obj);
						}
						break;
					default:
						break;
				}
			}
		};

		/**
		 * Looks up every header view once from root, which must be the inflated
		 * view_mission_details_basic layout. The picture grid reports taps back to this object.
		 */
		ViewManager(BaseFragmentActivity activity, View root, ImageWorker imageWorker) {
			this.imageWorker = imageWorker;
			this.activity = activity;
			this.rootView = root;

			completeBar = (RelativeLayout) rootView.findViewById(R.id.rl_complete_bar);
			headImage = (ImageView) rootView.findViewById(R.id.iv_person_head);
			nameText = (ContactTextView) rootView.findViewById(R.id.tv_person_name);
			publishedText = (TextView) rootView.findViewById(R.id.tv_published_time);
			detailsText = (TextView) rootView.findViewById(R.id.tv_details);
			principalText = (TextView) rootView.findViewById(R.id.tv_person_responsible);
			membersText = (TextView) rootView.findViewById(R.id.tv_members);
			deadlineText = (TextView) rootView.findViewById(R.id.tv_deadline);
			priorityText = (TextView) rootView.findViewById(R.id.tv_priority);
			priorityTypeText = (TextView) rootView.findViewById(R.id.tv_priority_txt);
			pictureLayout = (FlexiblePictureLayout) rootView.findViewById(R.id.gl_photo_container);
			pictureLayout.setImageWorker(imageWorker);
			pictureLayout.setOnPictureClicListener(this);
			borderView = rootView.findViewById(R.id.view_border);
			annexView = (AnnexView) rootView.findViewById(R.id.attach_view);
		}

		/**
		 * Also records the flag returned by isCompleted, which keeps the bar and the overdue check
		 * in step.
		 */
		void setCompleteBarVisible(boolean visible) {
			completeBar.setVisibility(visible ? View.VISIBLE : View.GONE);
			this.completed = visible;
		}

		boolean isCompleted() {
			return completed;
		}

		/**
		 * A null or deleted contact gets the default image. Otherwise the small thumbnail is built
		 * from the contact's thumb label, and the contact's name is passed to displayImage.
		 */
		void bindHead(Contact contact, ImageWorker worker) {
			if (contact == null || contact.isDelete() == IsDelete.YES) {
				worker.setDefaultImage(headImage);
			} else {
				String headUrl = contact.getThumbLabel();
				PictureInfo pictureInfo = PictureInfo.newContactSmall(headUrl);
				worker.displayImage(pictureInfo, contact.name, headImage);
			}
			if (contact != null) {
				headImage.setTag(contact.serverId);
			} else {
				// -1 is stored as an Integer, so headClickListener ignores taps on a head that has
				// no contact.
				headImage.setTag(-1);
			}
			headImage.setOnClickListener(headClickListener);
		}

		/**
		 * Both patterns and a reference "now" are passed to TimeUtils.formatTime. The reference is
		 * the device clock plus serverTimeOffset, so the output follows server time.
		 */
		void bindPublishTime(long cTimeLong) {
			if (publishedText.getVisibility() != View.VISIBLE) {
				publishedText.setVisibility(View.VISIBLE);
			}
			String timeStr = TimeUtils.formatTime(
					cTimeLong,
					getString(R.string.published_on_M_d_HH_mm),
					getString(R.string.published_on_yyyy_M_d_HH_mm),
					TimeUtils.getTimeZone(),
					System.currentTimeMillis() + serverTimeOffset);
			publishedText.setText(timeStr);
		}

		void setDetails(String text) {
			detailsText.setText(text);
		}

		CharSequence getDetails() {
			return detailsText.getText();
		}

		/**
		 * Only the first principal is shown. A null or deleted first principal shows the null_str
		 * placeholder, and an empty or null list hides the line.
		 */
		void bindPrincipal(List<SimpleContact> principals) {
			if (principals != null && principals.size() > 0) {
				if (principalText.getVisibility() != View.VISIBLE) {
					principalText.setVisibility(View.VISIBLE);
				}
				SimpleContact firstPrincipal = principals.get(0);
				String personName;
				if (firstPrincipal != null && firstPrincipal.isDelete != IsDelete.YES) {
					personName = firstPrincipal.name;
					principalText.setText(activity.getString(
							R.string.mission_template_principal, personName));
				} else {
					String nullStr = getString(R.string.null_str);
					principalText.setText(activity.getString(
							R.string.mission_template_principal, nullStr));
				}
			} else {
				if (principalText.getVisibility() != View.GONE) {
					principalText.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Deleted members are skipped and the current user is held back to lead the list. Example
		 * with [A, B, me]: A gets "、 " because the next index is not the last one. B is followed
		 * by the last element, which is the current user, so it gets no separator. The text
		 * becomes "A、 B", and then "me、 A、 B".
		 */
		void bindMembers(List<SimpleContact> members) {
			if (members == null || members.size() <= 0) {
				if (membersText.getVisibility() != View.GONE) {
					membersText.setVisibility(View.GONE);
				}
				return;
			}

			StringBuilder memberNames = new StringBuilder();
			long userId = ApplicationUtils.getServerId();
			int nameCount = 0;
			int selfId = -1;
			for (int i = 0; i < members.size(); i++) {
				SimpleContact s = members.get(i);
				if (s.isDelete != IsDelete.YES) {
					if (s.serverId != userId) {
						memberNames.append(s.name);
						nameCount++;
						if (nameCount < members.size()) {
							if (i + 1 == members.size() - 1) {
								SimpleContact next = members.get(i + 1);
								if (next.serverId != userId) {
									memberNames.append("、 ");
								}
							} else {
								memberNames.append("、 ");
							}
						}
					} else {
						selfId = i;
					}
				}
			}
			String name = memberNames.toString();
			// 当前用户排在最前
			if (selfId != -1) {
				String selfName = members.get(selfId).name;
				String preffix = nameCount > 0 ? (selfName + "、 ") : selfName;
				name = preffix + name;
			}

			// The text is empty when every member is deleted; the line is then hidden rather than
			// shown with an empty template.
			if (name.length() <= 0) {
				if (membersText.getVisibility() != View.GONE) {
					membersText.setVisibility(View.GONE);
				}
			} else {
				membersText.setText(activity.getString(R.string.mission_template_members, name));
				if (membersText.getVisibility() != View.VISIBLE) {
					membersText.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * A non-positive deadline hides the line. The grey span covers only the date characters.
		 * Example: a 4-character label plus a space puts the date at index 5, so a 10-character
		 * date is coloured over 5..15.
		 */
		void bindDeadline(final long deadline) {
			if (deadline > 0) {
				if (deadlineText.getVisibility() != View.VISIBLE) {
					deadlineText.setVisibility(View.VISIBLE);
				}
				String deadlineStr = TimeUtils.formatTime(deadline,
						getString(R.string.time_format_yyyy_M_d_Chinese), TimeUtils.getTimeZone());
				SpannableStringBuilder wholeBuilder = new SpannableStringBuilder(activity.getString(R.string.mission_template_deadline) + " ");
				int deadlineStart = wholeBuilder.length();
				int deadlineLen = deadlineStr.length();
				wholeBuilder.append(deadlineStr);
				// 截止日当天结束后仍未完成则标记为过期
				if (!isCompleted() && (System.currentTimeMillis() + serverTimeOffset) > (24 * 60 * 60 * 1000L + deadline)) {
					wholeBuilder.append(getString(R.string.mission_template_past));
					ForegroundColorSpan span = new ForegroundColorSpan(grayColor);
					wholeBuilder.setSpan(span, deadlineStart, deadlineStart + deadlineLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				} else {
					ForegroundColorSpan span = new ForegroundColorSpan(grayColor);
					wholeBuilder.setSpan(span, deadlineStart, deadlineStart + deadlineLen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				}
				deadlineText.setText(wholeBuilder);
			} else {
				if (deadlineText.getVisibility() != View.GONE) {
					deadlineText.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Any value other than PRIORITY_NORMAL or PRIORITY_HIGH leaves the previous text and
		 * background unchanged.
		 */
		void bindPriority(int priority) {
			if (priority == Task.PRIORITY_NORMAL) {
				priorityTypeText.setText(R.string.task_general);
				priorityText.setBackgroundResource(R.drawable.priority_gray_bg);
			} else if (priority == Task.PRIORITY_HIGH) {
				priorityTypeText.setText(R.string.task_priority);
				priorityText.setBackgroundResource(R.drawable.priority_org_bg);
			}
		}

		/**
		 * The grid is emptied before it is refilled, so binding again never duplicates pictures. A
		 * single picture is drawn at its free size instead of in the grid.
		 */
		void bindPictures(List<ImPictureOrFile> pictures) {
			if (pictures == null || pictures.size() <= 0) {
				pictureLayout.setVisibility(View.GONE);
				pictureLayout.removeAll();
				return;
			}
			pictureLayout.removeAll();
			pictureLayout.setVisibility(View.VISIBLE);
			pictureLayout.setImageSizeFree(pictures.size() == 1);
			for (ImPictureOrFile picture : pictures) {
				pictureLayout.add(picture);
			}
		}

		/**
		 * Empty or null attachments only hide the view; the previous annex content is not cleared.
		 */
		void bindAnnex(List<AnnexViewItemVo> files) {
			if (files != null && files.size() > 0) {
				annexView.setAnnex(files);
				annexView.setVisibility(View.VISIBLE);
			} else {
				annexView.setVisibility(View.GONE);
			}
		}

		/**
		 * task must be non-null, because its fields are read unconditionally after the creator
		 * block. When useCreator is false the name and head are left as they were. The header
		 * contact is built from task.creator, with lable copied into thumbLabel.
		 */
		void bindTask(TaskVo task, Contact creator, boolean useCreator) {
			Contact creatorContact = null;
			if (useCreator) {
				if (task != null && task.creator != null) {
					creatorContact = new Contact();
					creatorContact.serverId = task.creator.serverId;
					creatorContact.name = task.creator.name;
					creatorContact.thumbLabel = task.creator.lable;
					creatorContact.isDelete = task.creator.isDelete;
				}
				nameText.setContent(creatorContact);
				bindHead(creatorContact, imageWorker);
			}
			bindPublishTime(task.createdTime);
			setDetails(task.taskContent);
			bindPrincipal(task.headPersons);
			bindMembers(task.memberPersons);
			// This must run before bindDeadline, because the overdue check reads the completed
			// flag that this call sets.
			setCompleteBarVisible(task.taskStatue == TaskStatue.TS_FINISHED);
			bindDeadline(task.deadTime);
			bindPriority(task.priority);
			bindPictures(task.pictureAttachments);
			bindAnnex(task.annexAttachments);
		}

		void setBorderVisible(boolean visible) {
			borderView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onClick(int position, String content, List<String> picList) {
			// The picture list is copied into an ArrayList for the viewer, which opens at the
			// tapped position.
			AppRouter.MiscIntents.startImageShow(activity, new ArrayList<String>(picList), true, position);
		}
	}

	// ---------------- 刷新子任务列表 ----------------

	/** 子任务状态变化广播. */
	private BroadcastReceiver replyReceiver = new BroadcastReceiver() {
		// Ignores broadcasts for other tasks. It passes false so the creator header is not rebound
		// and no contact lookup starts. The payload uses the same shape as the server list: main
		// task first, then subtasks.
		@Override
		public void onReceive(Context context, Intent intent) {
			long sid = intent.getLongExtra(BroadcastActions.EXTRA_TASK_SID, 0);
			if (sid == taskSid) {
				List<TaskVo> taskList = intent.getParcelableArrayListExtra(BroadcastActions.EXTRA_TASK_VO);
				applyTaskList(taskList, false);
			}
		}
	};

	// ---------------- 刷新报备规则 ----------------

	/** 任务规则变化广播. */
	private BroadcastReceiver ruleReceiver = new BroadcastReceiver() {
		// The bottom panel is rebuilt only when isRuleChanged reports a different rule value.
		@Override
		public void onReceive(Context context, Intent intent) {
			TaskRule newRule = intent.getParcelableExtra(BroadcastActions.EXTRA_TASK_RULE);
			boolean ruleChanged = isRuleChanged(newRule, currentRule);
			if (ruleChanged) {
				currentRule = newRule;
				refreshBottomPanel();
			}
		}
	};

	private TaskRule currentRule;

	/**
	 * Rules count as equal when both are null, or when both are non-null with the same taskRule.
	 * Example: null versus a rule with taskRule 0 counts as changed.
	 */
	private boolean isRuleChanged(TaskRule newRule, TaskRule oldRule) {
		return !((newRule == null && oldRule == null)
				|| (newRule != null && oldRule != null && newRule.taskRule == oldRule.taskRule));
	}

	//	------------------------  设置子任务完成状态 -------------------------

	private OnClickListener checkClickListener = new OnClickListener() {
		// The view holder's position indexes straight into taskList. After the status flips, the
		// list is sorted again so the row moves into its group. A newly checked task gets finishId
		// 0, which puts it at the top of the finished group.
		@Override
		public void onClick(View v) {
			if (v instanceof CheckBox) {
				CheckBox checkBox = (CheckBox) v;
				Object holder = v.getTag();
				if (holder instanceof SubMissionViewHolder) {
					SubMissionViewHolder oldHolder = (SubMissionViewHolder) holder;
					boolean isFinished = checkBox.isChecked();
					if (isFinished) {
						TaskService.startTask(taskList.get(oldHolder.position).serverId);
						taskList.get(oldHolder.position).finishId = 0;
					} else {
						TaskService.cancelTask(taskList.get(oldHolder.position).serverId);
					}
					taskList.get(oldHolder.position).taskStatue = isFinished ? TaskStatue.TS_FINISHED : TaskStatue.TS_HANDING;
					Collections.sort(taskList, taskComparator);
					refreshList();
				}
			}
		}
	};

	// ---------------- 生命周期 ----------------

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so serverTimeOffset and dottingColor are already set when
		// the superclass runs.
		initDefaults();

		super.onCreate(savedInstanceState);

		// Receivers are registered before loading, so updates that arrive during the first load
		// are not missed.
		registerReceivers();
		loadTaskDetail(true);
		loadTaskRule();
		justCreated = true;
	}

	@Override
	protected void initFragment(){
		// The title bar is created before setupLists, because the bottom panel later shows or
		// hides its right item.
		super.initFragment();
		initTitleBar();
		setupLists();
	}

	@Override
	protected int getBottomHeight() {
		// Total bottom height is the mission action block plus the comment input bar.
		Resources res = getResources();
		int viewHeight = res.getDimensionPixelSize(R.dimen.mission_bottom_block_height);
		int inputBarHeight = res.getDimensionPixelSize(R.dimen.notify_content_comment_bar_height);
		return viewHeight + inputBarHeight;
	}

	/**
	 * Returns an empty container; refreshBottomPanel fills it once a task has been loaded.
	 */
	@Override
	protected View createBottomView() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		bottomContainer = new FrameLayout(this);
		bottomContainer.setId(R.id.mission_bottom_id);
		return bottomContainer;
	}

	@Override
	protected int getBottomBlockHeight() {
		return getResources().getDimensionPixelSize(R.dimen.mission_bottom_block_height);
	}

	@Override
	protected Reply.ReplyModule getReplyModule() {
		return Reply.ReplyModule.TASK;
	}

	@Override
	protected View createContentView() {
		// Inflated without a parent. taskListView is captured here so setupLists can add the
		// header and the adapter to it.
		View rootView = LayoutInflater.from(this).inflate(R.layout.view_mission_with_submission, null);
		taskListView = (FakeListView) rootView.findViewById(R.id.flv_list);
		return rootView;
	}

	@Override
	protected boolean useDefaultBottomBar() {
		return false;
	}

	@Override
	protected long getEntityServerId() {
		return taskSid;
	}

	/**
	 * The server offset corrects "now" in every time comparison on this screen and in the subtask
	 * adapter.
	 */
	private void initDefaults(){
		serverTimeOffset = ApplicationUtils.getServerTimeOffset();
		dottingColor = getResources().getColor(R.color.public_dotting_color);
	}

	@Override
	public boolean onLongClick(View v) {
		// Returns false, so the long press is not reported as consumed.
		if (optionDialog == null) {
			optionDialog = new MoaSelectDialog(this, R.string.operation,
					new int[] {R.string.copy}, this);
		}
		optionDialog.show();
		return false;
	}

	// ---------------- MoaSelectDialog listener ----------------

	@Override
	public void onItemSelected(int position, String title) {
		if (position == 0) {
			if (viewManager != null) {
				// Only the details text is copied, not the other header fields.
				ClipboardUtils.copy(viewManager.getDetails());
			}
		}
	}

	/** 浮动窗口*/
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch first removes the floating popup from the window manager. If removal throws,
        // the error is logged and the field keeps its value.
        if (null != floatingView) {
            try {
                getWindowManager().removeView(floatingView.getView());
                floatingView = null;
            } catch (Exception e) {
                AppLogger.error(TAG, Log.getStackTraceString(e));
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    	@Override
	protected void onStart() {
		super.onStart();
		// On a later start, the task is read again from the local store only when resumeRefresh is
		// set. Both flags are cleared after every start.
		if (!justCreated && resumeRefresh) {
			loadTaskDetail(false);
		}
		if (!justCreated) {
			if (pendingReload) {
			}
		}
		justCreated = false;
		resumeRefresh = false;
		pendingReload = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceivers in onCreate.
		unregisterReceivers();
	}

	@Override
	protected void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void finish() {
		// Cancels the latest load so it does not keep working for an activity that is closing.
		if (taskLoader != null) {
			taskLoader.cancel(true);
		}

		super.finish();
	}

	@Override
	public String getCommentKey() {
		return getString(R.string.umengpage_mission_detail);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
	}

    @Override
    public void onCommentCountChanged(int unReadcount) {
        // Item 0 shows the unread count when it is above zero, and the plain comment label
        // otherwise.
        if (replyBar != null) {
            if (unReadcount > 0) {
                String buttonName = getString(R.string.comment_count, unReadcount);
                replyBar.setItemText(buttonName, 0);
            } else {
                String buttonName = getString(R.string.comment);
                replyBar.setItemText(buttonName, 0);
            }
        }
    }

	private boolean pendingReload;
	private boolean resumeRefresh;

	// ---------------- 广播 ----------------

	private void registerReceivers() {
		// Both receivers are registered on each call and removed in unregisterReceivers, so this
		// must run only once per instance.
		if (replyReceiver != null) {
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(BroadcastActions.UNFINISH_TASK_CHANGE);
			registerReceiver(replyReceiver, iFilter);
		}

		if (ruleReceiver != null) {
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(BroadcastActions.TASK_RULE_CHANGE);
			registerReceiver(ruleReceiver, iFilter);
		}

	}

	private void unregisterReceivers() {
		if (replyReceiver != null) {
			unregisterReceiver(replyReceiver);
		}

		if (ruleReceiver != null) {
			unregisterReceiver(ruleReceiver);
		}
	}

	/**
	 * 检查intent数据
	 */
	@Override
	protected void handleIntent(Intent intent) {
		// A missing or non-positive task id shows a toast and closes the screen. fromClass and
		// returnClass are read later only by exitPage.
		taskSid = intent.getLongExtra("extra_task_sid", 0);
		if (taskSid <= 0) {
			showToastById(R.string.mission_not_exist);
			finish();
			return;
		}
		fromClass = (Class) intent.getSerializableExtra("extra_from_what");
		returnClass = (Class) intent.getSerializableExtra("extra_return_to");
	}

	private int grayColor = Color.GRAY;

	// ---------------- 初始化页面 ----------------

	/** 初始化评论栏、历史栏和子任务列表. */
	private void setupLists() {
		// The history adapter must exist before the tab bar can switch to it. The cover bar copies
		// the tab bar and is pinned at the top, and show/hideCoverBar toggle it.
		// fragment.initialize is called only after every listener and view has been set.
		historyAdapter = new MissionHistoryAdapter(this, historyItems);
		historyAdapter.setImageLoader(imageCache);
		final View replyBarView = LayoutInflater.from(this).inflate(R.layout.view_mission_reply_bar, null);
		replyBar = (ReplySwitchBar) replyBarView.findViewById(R.id.rsb_bar);
		replyBar.addItem(R.string.comment);
		replyBar.addItem(R.string.mission_history);
		replyBar.setOnSwitchListener(this);
		coverBar = LayoutInflater.from(this).inflate(R.layout.view_mission_reply_bar, topLayout, false);
		coverBar.setVisibility(View.GONE);
		addTopView(coverBar, (FrameLayout.LayoutParams) null);
		coverReplyBar = (ReplySwitchBar) coverBar.findViewById(R.id.rsb_bar);
		coverReplyBar.addItem(R.string.comment);
		coverReplyBar.addItem(R.string.mission_history);
		replyBar.setCover(coverReplyBar);
		fragment.setFloatingView(replyBarView);
		fragment.setFloatingManager(this);
		fragment.setCommentActionListener(this);
		fragment.setContactListener(this);
		fragment.setCommentStateListener(this);
		fragment.setPositionListener(this);
		fragment.initialize();

		// The details header is one inflated view, kept under both field names.
		detailsRoot = basicView = LayoutInflater.from(this).inflate(R.layout.view_mission_details_basic, null);
		basicView.findViewById(R.id.ll_content).setOnLongClickListener(this);
		viewManager = new ViewManager(this, basicView, imageCache);
		// The header is added before the adapter is set.
		taskListView.addHeaderView(basicView);

		taskAdapter = new SubMissionListAdapter(this, taskList);
		taskAdapter.setTimeOffset(serverTimeOffset);
		taskAdapter.setClickListener(checkClickListener);
		taskAdapter.setTouchListener(this);
		taskListView.setAdapter(taskAdapter);
		// This needs viewManager, which is created above, because refreshList toggles the border
		// through it.
		refreshList();

		taskListView.setOnItemClickListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes only ACTION_DOWN, and only when isActionAllowed() is false, which blocks the
		// subtask checkbox taps that follow.
		return event.getAction() == MotionEvent.ACTION_DOWN ? !isActionAllowed() : false;
	}

	/**
	 * An empty or null list counts as having no unfinished subtasks.
	 */
	private boolean hasUnfinishedSubTasks() {
		if (taskList != null && taskList.size() > 0) {
			for (TaskVo task : taskList) {
				if (task.taskStatue != TaskStatue.TS_FINISHED) {
					return true;

				}
			}
		}
		return false;
	}

	private void showUncompletedDialog() {
		if (subMissionDialog == null) {
			subMissionDialog = new MoaAlertDialog.Builder(this)
					.setMessage(getString(R.string.mission_sub_mission_uncompleted_prompt))
					.setPositiveText(getString(R.string.ok))
					.setNegativeText(getString(R.string.cancel))
					.setPositiveListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							submitComplete();
						}
					})
					.create();
		}
		subMissionDialog.show();
	}

	/**
	 * Returns null, so the reply opened from the bottom panel has no target contact.
	 */
	private Contact getReplyTarget() {
		return null;
	}

	/** item监听器模式. */
	MissionActionItems.OnActionItemClickListener bottomActionListener = new MissionActionItems.OnActionItemClickListener() {
		@Override
		public void onItemClick(final int index) {
			switch (index) {
				case 0:
					List<Long> memberIds = getOtherMemberIds();
					startCreateReply(taskSid, creatorId, getReplyTarget(), memberIds != null ? new ArrayList<Long>(memberIds) : null, getString(R.string.reply_create_hint));
					break;
				case 1:
					if (currentTask.taskStatue != TaskStatue.TS_FINISHED) {
						addSubMission();
					} else {
						showUncompleteDialog();
					}
					break;
				case 2:
					if (currentTask.taskStatue != TaskStatue.TS_FINISHED) {
						if (hasUnfinishedSubTasks()) {
							showUncompletedDialog();
						} else {
							showCompleteDialog();
						}
					}
					break;
				default:
					break;
			}

		}
	};

	/**
	 * Finished task: item 1 is reopen, and the title setting is hidden. Open task: creators get
	 * the settings icon, while principals and others get invite. For anyone who is neither creator
	 * nor principal, the status item is disabled unless a rule is loaded with taskRule 0; a null
	 * rule counts as restrictive. Exceptions are printed and swallowed.
	 */
	private void refreshBottomPanel() {
		final TaskVo vo = currentTask;
		try {
			if (vo != null) {
				if (currentTask.taskStatue == TaskStatue.TS_FINISHED) {
					titleBar.hideRightItem(0);
					View completeView = LayoutInflater.from(this).inflate(R.layout.view_mission_bottom_complete, bottomContainer, false);
					MissionActionItems ui = new MissionActionItems(completeView);
					ui.setItemContent(R.string.mission_uncomplete_mission, R.drawable.uncomplete_mission, 1);
					ui.setOnItemClickListener(bottomActionListener);
					if (!isCreator() && !isPrincipal()) {
						if (currentRule == null || currentRule.taskRule != 0) {
							ui.setItemEnabled(false, 1);
						}
					}
					bottomContainer.removeAllViews();
					bottomContainer.addView(completeView);
				} else {
					View unfinishView = LayoutInflater.from(this).inflate(R.layout.view_mission_bottom_creator, bottomContainer, false);
					CompleteMissionItem ui = new CompleteMissionItem(unfinishView);
					ui.setOnItemClickListener(bottomActionListener);
					if (isCreator()) {
						titleBar.setRightItemResource(0, R.drawable.title_setting);
					} else if (isPrincipal()) {
						titleBar.setRightItemResource(0, R.drawable.invite_member);
					} else {
						if (currentRule == null || currentRule.taskRule != 0) {
							ui.setItemEnabled(false, 2);
						}
						titleBar.setRightItemResource(0, R.drawable.invite_member);
					}
					titleBar.showRightItem(0);
					bottomContainer.removeAllViews();
					bottomContainer.addView(unfinishView);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first principal's id is passed to the fragment, because the loop breaks after one
	 * element.
	 */
	private void loadMembers(TaskVo task) {
		if (task != null && task.headPersons != null && task.headPersons.size() > 0) {
			List<Long> headIds = new ArrayList<Long>();
			for (SimpleContact temp : task.headPersons) {
				headIds.add(temp.serverId);
				break;
			}
			fragment.setRelatedIds(headIds);
		}
	}

	/**
	 * members is rebuilt as principals followed by ordinary members. principalId comes from the
	 * first principal. queryFresh also fetches contacts that have no label.
	 */
	private void bindTask(TaskVo task, boolean queryFresh) {
		members.clear();
		if (task.headPersons != null && task.headPersons.size() > 0) {
			members.addAll(task.headPersons);
			principalId = task.headPersons.get(0).serverId;
		}
		loadMembers(task);
		if (task.memberPersons != null) {
			members.addAll(task.memberPersons);
		}

		if (queryFresh) {
			loadMissingContacts();
		}
	}

	/** 加载不存在的联系人. */
	private void loadMissingContacts() {
		if (members == null) {
			return;
		}
		Set<Long> oldContactIds = new HashSet<Long>();
		for (SimpleContact contact : members) {
			if (contact.serverId > 0 && (contact.lable == null || contact.lable.equals(""))) {
				oldContactIds.add(contact.serverId);
			}
		}

		if (oldContactIds.size() > 0) {
			ContactService.loadContacts(oldContactIds, new Callback() {

				@Override
				public <T> void deliver(CallbackInfo<T> callbackInfo) {
					if (!isFinishing() && !callbackInfo.error) {
						final List<T> newDataList = callbackInfo.dataList;
						if (newDataList != null) {
							final List<SimpleContact> converted = SimpleContact.SimpleContactConverter.fromContactList((List<Contact>) newDataList);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (!isFinishing()) {
										if (members.size() > 0) {
											for (SimpleContact _contact : converted) {
												int index = members.indexOf(_contact);
												if (index != -1) {
													members.set(index, _contact);
												}
											}
											TaskService.setTaskContacts(taskSid, members);
										}
									}
								}
							});
						}
					}
				}
			});
		}
	}

	/**
	 * 提交任务完成
	 */
	private void submitComplete() {
		// Checks isFinishing before posting and again inside the runnable, because the activity
		// can close between the two. On success the local status and the complete bar change right
		// away, without waiting for a reload.
		showProgress(R.string.submitting);
		TaskService.finishTask(taskSid, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> callbackInfo) {
				if (!isFinishing()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing() && !isActivityDestroyed()) {
								onRefresh();

								if (callbackInfo.error) {
									Toast.makeText(MissionDetailsActivity.this, R.string.action_fail, Toast.LENGTH_SHORT).show();
									new ErrorMessages().showErrorToast(MissionDetailsActivity.this, callbackInfo.errorCode);
								} else {
									currentTask.taskStatue = TaskStatue.TS_FINISHED;
									viewManager.setCompleteBarVisible(true);
									bottomContainer.removeAllViews();
									try {
										refreshBottomPanel();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Created lazily and reused; confirming submits completion.
	 */
	private void showCompleteDialog() {
		if (completeDialog == null) {
			completeDialog = new MoaAlertDialog.Builder(this)
					.setMessage(getString(R.string.mission_complete_alert))
					.setPositiveText(getString(R.string.yes))
					.setNegativeText(getString(R.string.no))
					.setPositiveListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							submitComplete();
						}
					})
					.create();
		}
		completeDialog.show();
	}

	// ---------------- 未完成 ----------------

	private void showUncompleteDialog() {
		// Confirming sends updateTaskStatus. On success the task goes back to TS_HANDING and the
		// complete bar is hidden.
		if (uncompleteDialog == null) {
			uncompleteDialog = new MoaAlertDialog.Builder(this)
					.setMessage(getString(R.string.mission_uncomplete_alert))
					.setPositiveText(getString(R.string.yes))
					.setNegativeText(getString(R.string.no))
					.setPositiveListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showProgress(R.string.submitting);
							TaskService.updateTaskStatus(taskSid, new Callback() {
								@Override
								public <T> void deliver(CallbackInfo<T> callbackInfo) {
									if (!isFinishing()) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (!isFinishing() && !isActivityDestroyed()) {
													onRefresh();

													if (callbackInfo.error) {
														new ErrorMessages().showErrorToast(MissionDetailsActivity.this, callbackInfo.errorCode);
													} else {
														currentTask.taskStatue = TaskStatue.TS_HANDING;
														viewManager.setCompleteBarVisible(false);
														refreshBottomPanel();
													}
												}
											}
										});
									}
								}
							});
						}
					})
					.create();
		}
		uncompleteDialog.show();
	}

	/** 添加子任务. */
	private void addSubMission() {
		// A task may hold at most 100 subtasks; at 100 or more, only the limit toast is shown.
		if (taskList.size() >= 100) {
			showCenterToastById(R.string.mission_sub_mission_max_count);
		} else {
			AppRouter.MissionIntents.startMissionSubCreate(this,members,currentTask.serverId, REQ_SUB_TASK_CREATE);
		}
	}

	/**
	 * Roles are checked in order, so a user who is both creator and principal opens the editor as
	 * CREATOR.
	 */
	private void openEditor() {
		AppRouter.MissionIntents.MissionRole role;

		if (isCreator()) {
			role = AppRouter.MissionIntents.MissionRole.CREATOR;
		} else if (isPrincipal()) {
			role = AppRouter.MissionIntents.MissionRole.PRINCIPAL;
		} else {
			role = AppRouter.MissionIntents.MissionRole.MEMBER;
		}
		AppRouter.MissionIntents.startMissionSetting(this, currentTask, role, returnClass, REQ_TASK_EDIT);
	}

	/**
	 * 初始化标题栏.
	 */
	private void initTitleBar() {
		// The right item starts hidden until refreshBottomPanel picks its icon from the user's
		// role.
		final TitleBar titleBar = TitleBar.create(this, this, this, this, R.string.mission_details, this,
				ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
				ImageButton.class, com.jalnenix.pullrefresh.R.drawable.null_drawable);
		this.titleBar = titleBar;
		titleBar.hideRightItem(0);
	}

	/**
	 * When opened from MissionCreateActivity, the list named by returnClass is started first. The
	 * main list gets the task only if the user is a participant. ActivityUtils.onActivityFinish
	 * runs after finish, and only in that case.
	 */
	private void exitPage() {
		if (fromClass == MissionCreateActivity.class) {
			if (returnClass != null) {
				if (returnClass == MissionMineReleaseListActvity.class) {
					AppRouter.MissionIntents.startMissionMineRelease(this, null, currentTask);
				} else if (returnClass == MissionMainListActvity.class) {
					AppRouter.MissionIntents.startMissionMainList(this, null, isParticipant() ? currentTask : null);
				}
			}
		}
		finish();
		if (fromClass == MissionCreateActivity.class) {
			ActivityUtils.onActivityFinish(this);
		}
	}

	private void onTitleRightClick(View v) {
		openEditor();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// The title bar's left view exits the page through exitPage and the right view opens the
		// settings editor.
		int id = v.getId();
		switch (id) {
			case R.id.view_title_left:
				exitPage();
				break;
			case R.id.view_title_right:
				onTitleRightClick(v);
				break;
			default:
				break;
		}
	}

	// ---------------- 返回，跳转界面 ----------------

	@Override
	public void onBackPressed() {
		exitPage();
	}

	/**
	 * Request codes used to route onActivityResult; each is distinct.
	 */
	private static final int REQ_TASK_EDIT = 1002;
	private static final int REQ_SUB_TASK_CREATE = 1001;
	private static final int REQ_SUB_TASK_EDIT = 1003;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results with a known code are handled here; everything else goes to the
		// superclass.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case REQ_TASK_EDIT:
					refreshReply(data);
					break;
				case REQ_SUB_TASK_CREATE:
					onSubTaskCreated(data);
					break;
				case REQ_SUB_TASK_EDIT:
					onSubTaskResult(data);
					break;
				default:
					super.onActivityResult(requestCode, resultCode, data);
					break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Rereads the task from the local store, and reloads history from the first page when the
	 * history tab is showing.
	 */
	private void refreshReply(Intent data) {
		loadTaskDetail(false);
		if (currentTab == 1) {
			loadHistory(0);
		}
	}

	// ---------------- 子任务回调 ----------------

	private void onSubTaskResult(Intent data) {
		// The edited subtask is matched by TaskVo equality. A deleted one is removed, and an
		// edited one replaces its old entry in place, keeping its position.
		if (data != null) {
			TaskVo task = data.getParcelableExtra("extra_taskvo_just_edited");
			boolean deleted = data.getBooleanExtra("extra_task_deleted", false);
			if (deleted) {
				taskList.remove(task);
			} else {
				int index = taskList.indexOf(task);
				if (index >= 0) {
					taskList.set(index, task);
				}
			}
			refreshList();
		}
	}

	/**
	 * Adds the new subtask at the top, unless it is null or the list already contains an equal
	 * task.
	 */
	private void onSubTaskCreated(Intent intent) {
		if (intent != null) {
			TaskVo newTask = intent.getParcelableExtra("extra_taskvo_just_created");
			boolean repeat = newTask != null && taskList.contains(newTask);

			if (newTask != null && !repeat) {
				taskList.add(0, newTask);
				refreshList();
			}
		}
	}

	/**
	 * The border under the header shows only when there is at least one subtask.
	 */
	protected void refreshList() {
		viewManager.setBorderVisible(taskList.size() > 0);
		taskAdapter.notifyDataSetChanged();
	}

	/**
	 * (当前用户)是否为创建者
	 */
	protected boolean isCreator() {
		// creatorId stays 0 until a task loads, so before that this returns false.
		long uid = ApplicationUtils.getServerId();
		return creatorId > 0 && creatorId == uid;
	}

	/**
	 * (当前用户)是否为负责人
	 */
	protected boolean isPrincipal() {
		long uid = ApplicationUtils.getServerId();
		return principalId > 0 && principalId == uid;
	}

	/**
	 * (当前用户)是否为成员
	 */
	protected boolean isMember() {
		// Scans only memberPersons; principals are checked separately by isPrincipal.
		if (currentTask != null && currentTask.memberPersons != null && currentTask.memberPersons.size() > 0) {
			long uid = ApplicationUtils.getServerId();
			for (SimpleContact contact : currentTask.memberPersons) {
				if (contact.serverId == uid) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 判断当前用户是否为主要参与者.
	 */
	protected boolean isParticipant() {
		return isPrincipal() || isMember();
	}

	/**
	 * Null or empty input keeps the previously known ids.
	 */
	private void updateCreatorAndPrincipal(SimpleContact creator, List<SimpleContact> principal) {
		if (creator != null) {
			this.creatorId = creator.serverId;
		}
		if (principal != null && principal.size() > 0) {
			principalId = principal.get(0).serverId;
		}
	}

	/**
	 * Results are applied on the UI thread, and the panel is rebuilt only when the rule changed.
	 * Errors keep the current rule.
	 */
	private void loadTaskRule() {
		TaskService.loadTaskRule(new CompletionCallback() {

			@Override
			public void onComplete() {
			}

			@Override
			public <T> void deliver(CallbackInfo<T> callbackInfo) {
				if (!isFinishing() && !isActivityDestroyed() && !callbackInfo.error) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TaskRule newRule = (TaskRule) callbackInfo.data;
							if (isRuleChanged(newRule, currentRule)) {
								currentRule = newRule;
								refreshBottomPanel();
							}
						}
					});
				}
			}
		});
	}

	/** 加载任务. */
	private void loadTaskDetail(final boolean first) {
		// The background step reads the local TaskVo and the creator's contact. The creatorContact
		// field is written on that thread and read in onPostExecute. On the first load the
		// fragment is set up and a server refresh starts even when there is no local copy. If the
		// server then returns nothing, applyTaskList closes the screen.
		taskLoader = new BackgroundTask<Long, Void, TaskVo>() {
			@Override
			protected TaskVo doInBackground(Long... params) {
				TaskVo task = TaskService.getTaskVo(params[0]);
				if (task != null && task.creator != null) {
					creatorContact = ContactService.getContact(task.creator.serverId);
				}
				return task;
			}

			@Override
			protected void onPostExecute(TaskVo taskVo) {
				if (taskVo != null) {
					currentTask = taskVo;
					viewManager.bindTask(taskVo, creatorContact, true);
					bindTask(currentTask, false);
					updateCreatorAndPrincipal(taskVo.creator, taskVo.headPersons);
					refreshBottomPanel();
					dataLoaded = true;
				}
				if (first) {
					fragment.setReplyModule(Reply.ReplyModule.TASK);
					fragment.setCreatorId(creatorId);
					fragment.setCommentEnabled(true);
					fragment.bindEntity(taskSid, false);
					replyBar.setCurrentItem(0);
					refreshComments(false);
				}
			}
		};
		taskLoader.execute(taskSid);
	}

	/** 从服务器刷新任务及子任务. */
	private void refreshComments(boolean checkLastReply) {
		// The server result goes through applyTaskList with full rebinding. needsReplyRefresh, set
		// by onPullRefresh, ends the pull animation. On success it also reloads comments when tab
		// 0 is showing.
		TaskService.refreshTask(taskSid, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> callbackInfo) {
				if (!isFinishing() && !isActivityDestroyed()) {
					onRefresh();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (callbackInfo.error) {
								if (needsReplyRefresh) {
									fragment.finishRefresh();
								}
								new ErrorMessages().showErrorToast(MissionDetailsActivity.this, callbackInfo.errorCode);
							} else {
								List newTaskList = callbackInfo.dataList;
								applyTaskList(newTaskList, true);
								if (needsReplyRefresh) {
									needsReplyRefresh = false;
									fragment.finishRefresh();
									if (currentTab == 0) {
										fragment.reloadComments(taskSid);
									}
								}
							}
						}
					});
				}
			}
		}, true);
	}

	/**
	 * 应用data数据.
	 * 
	 */

	private void applyTaskList(List<TaskVo> newTaskList, boolean useHeadCache) {
		// Requires a non-null first element, which is treated as the main task. Example: [main,
		// s1, s2] sets currentTask to main and taskList to [s1, s2], then sorts. A null or empty
		// list closes the screen.
		if (newTaskList != null && newTaskList.size() > 0 && newTaskList.get(0) != null) {
			currentTask = newTaskList.get(0);
			viewManager.bindTask(currentTask, creatorContact, useHeadCache);
			bindTask(currentTask, useHeadCache);
			TaskVo mainTask = newTaskList.get(0);
			updateCreatorAndPrincipal(mainTask.creator, mainTask.headPersons);
			refreshBottomPanel();
			// The passed list itself is changed here: the main task is removed so that only
			// subtasks are copied into taskList.
			newTaskList.remove(0);
			taskList.clear();
			taskList.addAll(newTaskList);
			Collections.sort(taskList, taskComparator);
			refreshList();

			if (currentTask != null && currentTask.creator != null) {
				Set<Long> creatorIds = new HashSet<Long>();
				creatorIds.add(currentTask.creator.serverId);
				// The freshly loaded creator is only stored here; it is shown the next time the
				// header is bound with useCreator true.
				ContactService.loadContacts(creatorIds, new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> callbackInfo) {
						if (callbackInfo.error) {
							new ErrorMessages().showErrorToast(MissionDetailsActivity.this, callbackInfo.errorCode);
						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									List dataList = callbackInfo.dataList;
									if (dataList.size() > 0 && dataList.get(0) != null) {
										creatorContact = (Contact) dataList.get(0);
									}
								}
							});
						}
					}
				});
			}
		} else {
			if (!paused) {
				showToastById(R.string.mission_not_exist);
			}
			finish();
		}
	}

	// ---------------- 子任务列表回调 ----------------

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Updates only the in-memory status; it does not sort or call TaskService.
		Object holder = button.getTag();
		if (holder instanceof SubMissionViewHolder) {
			SubMissionViewHolder oldHolder = (SubMissionViewHolder) holder;
			taskList.get(oldHolder.position).taskStatue = isChecked ? TaskStatue.TS_FINISHED : TaskStatue.TS_HANDING;
		}
	}

	/** 未完成的在前；已完成的按完成顺序倒序；未完成的按创建时间排序. */
	private class TaskComparator implements Comparator {
		/**
		 * Null tasks sort last. Example: finished tasks with finishId 5 and 9 order as 9, then 5.
		 * A finished task with finishId 0 comes before both. Open tasks created at 100 and 200
		 * order as 100, then 200, and all open tasks come before all finished ones.
		 */
		@Override
		public int compare(Object lhs, Object rhs) {
			return compareTasks((TaskVo) lhs, (TaskVo) rhs);
		}

		public int compareTasks(TaskVo lhs, TaskVo rhs) {
			if (lhs == null && rhs == null) {
				return 0;
			} else if (lhs == null && rhs != null) {
				return 1;
			} else if (lhs != null && rhs == null) {
				return -1;
			}

			if (lhs.taskStatue == TaskStatue.TS_FINISHED && rhs.taskStatue != TaskStatue.TS_FINISHED) {
				return 1;
			} else if (lhs.taskStatue != TaskStatue.TS_FINISHED && rhs.taskStatue == TaskStatue.TS_FINISHED) {
				return -1;
			} else if (lhs.taskStatue == TaskStatue.TS_FINISHED && rhs.taskStatue == TaskStatue.TS_FINISHED) {
				if (lhs.finishId == 0 && rhs.finishId != 0) {
					return -1;
				} else if (lhs.finishId != 0 && rhs.finishId == 0) {
					return 1;
				} else {
					if (lhs.finishId < rhs.finishId) {
						return 1;
					} else if (lhs.finishId > rhs.finishId) {
						return -1;
					} else {
						return 0;
					}
				}
			}

			if (lhs.createdTime < rhs.createdTime) {
				return -1;
			} else if (lhs.createdTime > rhs.createdTime) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	private Comparator<TaskVo> taskComparator = new TaskComparator();

	@Override
	public void onItemClick(FakeListView listView, View convertView, int position, long id) {
		// The subtask editor gets principals followed by members, so it can offer every
		// participant.
		TaskVo taskVo = (TaskVo) taskAdapter.getItem(position);

		ArrayList<SimpleContact> allMembers = new ArrayList<SimpleContact>();
		if (currentTask != null) {
			if (currentTask.headPersons != null) {
				allMembers.addAll(currentTask.headPersons);
			}
			if (currentTask.memberPersons != null) {
				allMembers.addAll(currentTask.memberPersons);
			}
		}
		AppRouter.MissionIntents.startMissionSubEdit(this, taskVo, allMembers, REQ_SUB_TASK_EDIT);
	}

	// ---------------- 评论、历史 ----------------

	private MissionHistoryAdapter historyAdapter;
	private List<ContactInfo> historyItems = new ArrayList<ContactInfo>();

	@Override
	public void onSwitched(int index, int oldIndex) {
		// Selecting the tab that is already current does nothing. Each tab loads on its first
		// visit and afterwards just rebinds its adapter to the shared fragment.
		if (index != oldIndex) {
			currentTab = index;
			switch (index) {
				case 0:
					if (!fragment.isCommentLoaded()) {
						fragment.loadComments();
					} else {
						fragment.bindAdapter(fragment.getCommentAdapter());
					}
					break;
				case 1:
					if (!historyLoaded) {
						loadHistory(0);
					} else {
						fragment.bindAdapter(historyAdapter);
					}
					break;
				default:
					break;
			}
		}
	}

	private void loadHistory(final long fromId) {
		// Pages of 10 are handled on the UI thread. fromId 0 clears the list and binds the history
		// adapter. Any non-empty page sets hasMore, so an empty page ends paging. Errors leave
		// everything unchanged.
		TaskService.queryTaskGroups(taskSid, fromId, 10, new Callback() {
			public void handleResult(CallbackInfo<?> callbackInfo) {
				if (!callbackInfo.error) {
					List<?> list = callbackInfo.dataList;
					if (fromId == 0) {
						historyItems.clear();
					}
					historyItems.addAll((List<ContactInfo>) list);
					historyAdapter.notifyDataSetChanged();
					fragment.setHasMore(list.size() > 0);
					historyLoaded = true;
					if (fromId == 0) {
						fragment.bindAdapter(historyAdapter);
					}
				}
			}

			@Override
			public <T> void deliver(CallbackInfo<T> callbackInfo) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleResult(callbackInfo);
					}
				});
			}
		});
	}

	@Override
	public void onPullRefresh() {
		// needsReplyRefresh makes refreshComments finish the pull animation and reload comments.
		// History reloads from the start only when its tab is showing.
		needsReplyRefresh = true;
		refreshComments(true);
		loadTaskRule();
		if (currentTab != 0) {
			if (currentTab == 1) {
				loadHistory(0);
			}
		}
	}

	@Override
	public void onLoadMore() {
		if (currentTab == 1) {
			// The cursor is the contactId of the last loaded history item, or 0 when nothing is
			// loaded yet.
			loadHistory(historyItems.size() > 0 ? historyItems.get(historyItems.size() - 1).contactId : 0);
		}
	}

	// ---------------- 浮动评论框相关 ----------------

	private View coverBar;
	private ReplySwitchBar coverReplyBar;

	@Override
	public void showCoverBar() {
		// The cover bar copies the tab bar at the top, so the tabs stay visible after the original
		// scrolls away.
		if (coverBar != null && coverBar.getVisibility() != View.VISIBLE) {
			coverBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideCoverBar() {
		if (coverBar != null && coverBar.getVisibility() != View.GONE) {
			coverBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns null when members is empty. Otherwise it returns every member id except the current
	 * user's. Example: with members [me, 7, 9] and user id me, it returns [7, 9].
	 */
	private List<Long> getOtherMemberIds() {
		if (members == null || members.size() <= 0) {
			return null;
		}
		long userId = ApplicationUtils.getServerId();
		List<Long> contactIds = new ArrayList<Long>();
		for (SimpleContact contact : members) {
			if (contact.serverId != userId) {
				contactIds.add(contact.serverId);
			}
		}
		return contactIds;
	}

	@Override
	public void onContactSelected(Contact contact) {
		List<Long> memberIds = getOtherMemberIds();
		AppRouter.ReplyIntents.startCreateReply(
				MissionDetailsActivity.this,
				Reply.ReplyModule.TASK,
				taskSid,
				creatorId,
				contact,
				memberIds != null ? new ArrayList<Long>(memberIds) : null,
				null,
				50000);
	}

	@Override
	public void refreshReplyList() {
		// Switches the shared fragment back to the comment adapter.
		fragment.bindAdapter(fragment.getCommentAdapter());
	}
}
