/*
 * Provides a screen for creating a vote, editing one loaded by server id, or viewing a bound vote
 * read-only, and passes the outcome back to the calling activity through setResult. onCreate reads
 * the intent extras first, then builds the views, then fills the forms: view setup depends on the
 * bound flag, and the forms need the views to exist. Loading runs on a worker thread and
 * submitting goes through VoteService callbacks, and most of their results become Messages that
 * MessageHandler handles on the main thread. The vote field, the isModified flag and submitState
 * are shared by the listeners, the background work and that handler.
 */
package com.garsadex.pocket.notify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.notify.dao.VoteDao2;
import com.garsadex.pocket.notify.pojo.Vote;
import com.garsadex.pocket.notify.pojo.VoteItem;
import com.garsadex.pocket.notify.pojo.VoteType;
import com.garsadex.pocket.notify.reply.VoteService;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.DateTimeWheelDialog;
import com.garsadex.pocket.uin.widget.IsolatedFormButton;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.WheelDialog;
import com.garsadex.pocket.utils.KeyboardUtils;
import com.garsadex.pocket.utils.CalendarUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements OnClickListener itself, so the add-item area, type form, expire form and delete
 * button all go through one onClick that dispatches by view id.
 */
public class NotifyAddVoteActivity extends BaseFragmentActivity implements OnClickListener {

	/**
	 * 修改投票后返回结果
	 */
	private static final int MSG_WHAT_UPDATE_VOTE_LIST = 771;
	/**
	 * 删除投票
	 */
	private static final int MSG_WHAT_DELETE_VOTE = 772;
	/**
	 * 请求失败
	 */
	private static final int MSG_WHAT_GET_VOTE_FAILED = 773;
	/**
	 * 新建成功
	 */
	private static final int MSG_WHAT_SUBMIT_SUCCESS = 769;

	/**
	 * Sent once the vote has been read from the local DAO or fetched from the server, so that the
	 * forms are filled on the main thread.
	 */
	private static final int MSG_WHAT_REFRESH_ITEMS = 770;
	
	/**
	 * Set while a submit or delete is in progress, so that a repeated tap cannot start a second
	 * request.
	 */
	private static final int STATE_FINISH = 1026;
	private static final int STATE_BEFORE_FINISH = 1025;
	
	/**
	 * Default mode. Any value other than MODE_EDIT falls into the "new vote" branch of
	 * updateItemViews.
	 */
	private static final int MODE_OPEN = 513;
	private static final int MODE_EDIT = 514;
	
	/**
	 * 完成日期距离今天的时间段
	 */
	private static final int expireDateSpace = MoaApplication.getInstance2().getResources().getInteger(R.integer.notice_expire_date_space);
	/**
	 * 最大选项数
	 */
	private static final int maxItemCount = MoaApplication.getInstance2().getResources().getInteger(R.integer.notice_add_vote_item_max_count);
	/**
	 * 最小选项数
	 */
	private static final int minItemCount = MoaApplication.getInstance2().getResources().getInteger(R.integer.notice_add_vote_item_min_count);

	/**
	 * 标题栏
	 */
	private TitleBar titleBar;
	
	private LinearLayout itemContainer;
	
	private LinearLayout addItemArea;
	
	private TextEditableForm descForm;
	
	private TextImageNormalForm typeForm;
	
	private TextImageNormalForm expireForm;
	
	private IsolatedFormButton deleteButton;
	
	/**
	 * Field of the item row most recently added or clicked. onAddItemClicked uses it to decide
	 * where the soft keyboard opens.
	 */
	private EditText currentEditText;
	
	/**
	 * 投票类型选择对话框
	 */
	private MoaSelectDialog typeDialog;
	
	private ScrollView scrollView;
	
	/**
	 * Filled from a worker thread by loadVote or from the fetchVote callback, then read by
	 * MessageHandler when MSG_WHAT_REFRESH_ITEMS arrives.
	 */
	private Vote vote;
	
	/**
	 * Server id of the vote to load in edit mode; -1 when the intent omits it, and only values
	 * above 0 trigger loading.
	 */
	private long voteId;
	
	/**
	 * Chosen deadline in epoch milliseconds. expireForm's tag holds the same value as a Long, and
	 * that tag is what gets checked and returned.
	 */
	private long expireTime;
	
	/** 当前日期所在天的起始时间 */
	private long todayStart;
	/** 当前日期所在天的结束时间 */
	private long todayEnd;

	/** 日期显示格式 */
	private String dayMonthFormat;
	
	private String[] weekNames;
	/** 投票类型名称列表 */
	private String[] voteTypeNames;
	
	/** 编辑模式 */
	private int editMode = MODE_OPEN;
	
	/** 提交状态 （点击提交后不允许再次点击） */
	private int submitState = STATE_BEFORE_FINISH;
	/** 选项数量计数器 */
	private int itemCounter = 0;
	/** 是否为已绑定的投票 */
	private boolean isBindVote = false;
	
	private VoteService voteService = new VoteService();
	/** 主线程的消息处理器 */
	private Handler messageHandler = new MessageHandler();
	
	/**
	 * 数据是否已更改
	 */
	private boolean isModified = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_add_vote);
		
		voteTypeNames = getResources().getStringArray(R.array.vote_type_arrays);
		
		readIntent();
		initViews();
		initForms();
	}

	
	@Override
	public void finish() {
		// With unsaved changes a yes/no dialog appears. The "yes" listener calls super.finish
		// directly, so closing does not bring this prompt back.
		if(isModified) {
			final MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.ButtonStyle.TWO);
			dialog.setMessage(getString(R.string.notice_vote_question_quit_modify));
			dialog.setPositiveText(getString(R.string.yes));
			dialog.setNegativeText(getString(R.string.no));
			dialog.setPositiveListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NotifyAddVoteActivity.super.finish();
					dialog.dismissDialog();
				}
			});
			dialog.setNegativeListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismissDialog();
				}
			});
			dialog.showDialog();
		} else {
			super.finish();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * 读传入的参数
	 */
	private void readIntent() {
		Bundle bundle = getIntent().getExtras();
		
		if (bundle != null) {
			// 编辑状态
			int editState = bundle.getInt("editState");
			if (editState != 0) {
				this.editMode = editState;
			}
			isBindVote = bundle.getBoolean("bind_vote");
			
			voteId = bundle.getLong("voteId", -1l);
			
			// A missing or zero expire extra falls back to defaultExpireTime, the end of the day
			// three days ahead.
			expireTime = bundle.getLong("expire");
			if(expireTime == 0) {
				expireTime = defaultExpireTime();
			}
		}
	}

	private void initForms() {
		// In edit mode the title watcher is only attached in MSG_WHAT_REFRESH_ITEMS after the
		// loaded subject is set, so filling the form does not mark it modified. A new vote gets
		// the watcher at once and defaults to single choice.
		if(editMode == MODE_EDIT) {
			if(voteId > 0) {
				loadVote();
			}
		} else {
			setVoteType(VoteType.SINGLE);
			descForm.addTextChangedListener(new DescTextWatcher());
		}
		// Both the displayed text and the tag are set. submitVote treats a null tag as "no
		// deadline chosen".
		expireForm.setValue(TimeUtils.formatTime(expireTime));
		expireForm.setTag(expireTime);
	}
	
	/*
	 * ================================================================
	 * 投票内容获取
	 * ================================================================
	 */
	public void loadVote(){
	    // Reads the local DAO off the main thread. A missing row or an SQLException falls back to
	    // fetchVote from this same worker thread, and both paths end in a Message to the
	    // main-thread handler.
	    Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    VoteDao2 voteDao = new VoteDao2();
                    Vote vote = voteDao.queryByServerId(voteId);
                    if (vote == null) {
                        fetchVote();
                    } else {
                        NotifyAddVoteActivity.this.vote = vote;
                        Message msg = Message.obtain();
                        msg.what = MSG_WHAT_REFRESH_ITEMS;
                        messageHandler.sendMessage(msg);
                    }
                } catch (SQLException e) {
                    fetchVote();
                    e.printStackTrace();
                }
            }
        });
	    thread.start();
	    
	}
	
	public void fetchVote() {
		// A failure forwards info.errorCode in the "errorDetail" bundle key. A success stores
		// info.data, cast to Vote, in the shared field before the refresh message is sent.
		voteService.getVoteInfo (voteId, new Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (info.error) {
					Message msg = Message.obtain();
					msg.what = MSG_WHAT_GET_VOTE_FAILED;
					Bundle bundle = new Bundle();
					bundle.putInt("errorDetail", info.errorCode);
					msg.setData(bundle);
					messageHandler.sendMessage(msg);
				} else {
					vote = (Vote) info.data;
					Message msg = Message.obtain();
					msg.what = MSG_WHAT_REFRESH_ITEMS;
					messageHandler.sendMessage(msg);
				}
			}
		});
	}
	
	/*
	 * ================================================================
	 * 视图初始化和控制
	 * ================================================================
	 */
	
	private void initViews() {
		initTitleBar();

		itemContainer = (LinearLayout) findViewById(R.id.linear_notice_add_vote_content);
		addItemArea = (LinearLayout) findViewById(R.id.linear_add_vote);
		scrollView = (ScrollView)findViewById(R.id.sv);
		
		typeForm = (TextImageNormalForm) findViewById(R.id.form_type);
		expireForm = (TextImageNormalForm) findViewById(R.id.form_expire);
		deleteButton =  (IsolatedFormButton) findViewById(R.id.form_btn_delete);
		descForm = (TextEditableForm) findViewById(R.id.form_desc);
		descForm.setName(R.string.sign_title);
		descForm.applyEditStyle();
		descForm.showTopDivider(true);
		descForm.showBottomDivider(true);
		descForm.setBottomDividerIndent(true);
		descForm.setHint(R.string.notice_add_vote_title_hint);
		typeForm.setName(R.string.notice_add_vote_type);
		typeForm.applySelectStyle();
		typeForm.showBottomDivider(true);
		typeForm.setBottomDividerIndent(true);
		expireForm.setName(R.string.notice_add_vote_expire);
		expireForm.applySelectStyle();
		expireForm.showBottomDivider(true);
		
		deleteButton.showTopDivider(true);
		deleteButton.showBottomDivider(true);
		
		deleteButton.setOnClickListener(this);
		
		typeForm.setOnClickListener(this);
		expireForm.setOnClickListener(this);
		
		addItemArea.setOnClickListener(this);
		
		// A bound vote uses the "delete all" label, which matches the confirmation dialog shown by
		// deleteVote in that case.
		if(isBindVote) {
			deleteButton.setText(R.string.notice_add_vote_delete_all);
		} else {
			deleteButton.setText(R.string.delete);
		}
		
		// Runs before any item rows exist, so here it only sets the title item, the add area, the
		// delete button and the form states for the current mode.
		updateItemViews();
	}

	private void initTitleBar() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch(v.getId()) {
				case R.id.view_title_left:
					finish();
					break;
				case R.id.view_title_right:
					submitVote();
					break;
				}
			}
		};
		
		// A bound vote gets an image back button and a hidden right item; otherwise a text cancel
		// button is shown and the right "finish" item triggers submitVote.
		if(isBindVote) {
			titleBar = TitleBar
					.create(this, this, this, this, 
							R.string.vote_title, listener, 
							ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, 
							TextView.class, R.string.finish);
		} else {
			titleBar = TitleBar
					.create(this, this, this, this, 
							R.string.vote_title, listener, 
							TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, 
							TextView.class, R.string.finish);
		}
		
		if(isBindVote) {
			titleBar.hideRightItem(0);
		} else {
			titleBar.showRightItem(0);
		}
	}
	
	private void updateItemViews() {
		// Three layouts are possible. A bound vote is read-only: no delete icons, index labels
		// shown, no adding, no type change. Edit mode keeps the delete button and can add items.
		// New-vote mode hides the delete button and relabels the right title item. It is called
		// again after each row removal.
		if(isBindVote) {// 查看状态
			for (int i = 0; i < itemContainer.getChildCount(); i++) {
				View itemView = itemContainer.getChildAt(i);
				ImageView imgvi_delete_item = (ImageView) itemView.findViewById(R.id.imgvi_delete_item);
				TextView txt_item_index = (TextView) itemView.findViewById(R.id.txt_item_index);
				EditText content = (EditText) itemView.findViewById(R.id.editTxt_vote_item_description);
				setItemIndexVisibility(imgvi_delete_item, txt_item_index, false);
				setItemEditable(content, false);
			}
			
			typeForm.setOnClickListener(null);
			typeForm.setClickable(false);
			
			titleBar.hideRightItem(0);
			
			addItemArea.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			
			titleBar.showLeftItem(0);
			
			descForm.setEnabled(false);
			descForm.getEditText().setFocusable(false);
			expireForm.setClickable(false);
			
		} else if (MODE_EDIT == this.editMode) { //编辑状态
			descForm.setEnabled(true);
			for (int i = 0; i < itemContainer.getChildCount(); i++) {
				View itemView = itemContainer.getChildAt(i);
				ImageView imgvi_delete_item = (ImageView) itemView.findViewById(R.id.imgvi_delete_item);
				TextView txt_item_index = (TextView) itemView.findViewById(R.id.txt_item_index);
				EditText content = (EditText) itemView.findViewById(R.id.editTxt_vote_item_description);
				setItemIndexVisibility(imgvi_delete_item, txt_item_index, true);
				setItemEditable(content, true);
			}
			
			typeForm.setOnClickListener(this);
			typeForm.setClickable(true);
			expireForm.setClickable(true);
			
			addItemArea.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			
		} else { //新建状态
			descForm.setEnabled(true);
			for (int i = 0; i < itemContainer.getChildCount(); i++) {
				View itemView = itemContainer.getChildAt(i);
				ImageView imgvi_delete_item = (ImageView) itemView.findViewById(R.id.imgvi_delete_item);
				TextView txt_item_index = (TextView) itemView.findViewById(R.id.txt_item_index);
				EditText content = (EditText) itemView.findViewById(R.id.editTxt_vote_item_description);
				setItemIndexVisibility(imgvi_delete_item, txt_item_index, true);
				setItemEditable(content, true);
			}
			
			typeForm.setOnClickListener(this);
			typeForm.setClickable(true);
			expireForm.setClickable(true);
			
			titleBar.setRightItemResource(0, R.string.notice_add_vote_ok);
			addItemArea.setVisibility(View.VISIBLE);
			
			deleteButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The delete icon and the index label share a slot: editable rows show the icon, read-only
	 * rows show the label.
	 */
	private void setItemIndexVisibility(final ImageView imgvi_delete_item, final TextView txt_item_index, boolean isEditMode) {
		if (isEditMode) {
			imgvi_delete_item.setVisibility(View.VISIBLE);
			txt_item_index.setVisibility(View.GONE);
		} else {
			imgvi_delete_item.setVisibility(View.GONE);
			txt_item_index.setVisibility(View.VISIBLE);
		}
	}
	
	private void setItemEditable(final EditText itemText, boolean isEdit) {
		itemText.setFocusable(isEdit);
		itemText.setFocusableInTouchMode(isEdit);
		itemText.setCursorVisible(isEdit);
		
		// Every call adds a click listener whatever isEdit is, so clicking any row records its
		// field as currentEditText.
		itemText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currentEditText = (EditText)v;
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.linear_add_vote:
			onAddItemClicked();
			break;
		case R.id.form_type:
			showTypeDialog();
			break;
		case R.id.form_expire:
			showExpireDialog();
			break;
		case R.id.form_btn_delete:
			deleteVote();
			break;
		}
	}

	private void onAddItemClicked() {
		// Blocks adding beyond the resource-defined maximum. For example, with a maximum of 10 and
		// 10 rows present, a toast shows the limit instead.
		if(itemContainer.getChildCount() >= maxItemCount) {
			showMessage3(getString(R.string.notice_add_vote_item_dialog_max_count) + maxItemCount);
		} else {
			addItem("");
			// Delayed by 200 ms so the scroll to the bottom and the keyboard request happen after
			// the new row has been laid out. addItem has just pointed currentEditText at that
			// row's field.
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
					KeyboardUtils.showKeyboard(NotifyAddVoteActivity.this, currentEditText);
				}
			}, 200);
		}
		
	}
	
	private void showTypeDialog() {
		// Built lazily on first use and reused afterwards. A selection maps the row position to a
		// VoteType and marks the form modified.
		if(typeDialog == null) {
			typeDialog = new MoaSelectDialog(this, R.string.notice_add_vote_type, voteTypeNames, new MoaSelectDialog.OnItemSelectListener() {
				@Override
				public void onItemSelected(int position, String selectName) {
					setVoteType(typeFromIndex(position));
					isModified = true;
				}
			}, new MoaSelectDialog.SelectItem[0]);
			typeDialog.setAutoDismiss(true);
		}
		typeDialog.showDialog();
	}
	
	/**
	 * 完成时间选择对话框
	 */
	private void showExpireDialog() {
		if(weekNames == null) {
			weekNames = getResources().getStringArray(R.array.sign_week_arrays);
		}
		
		// The selectable range runs from the start of today to the start of the day
		// expireDateSpace days ahead. When expireTime is 0, the wheel starts at today.
		Calendar minCalendar = CalendarUtils.dayStart(0);
		Calendar maxCalendar = CalendarUtils.dayStart(expireDateSpace);
		Calendar selectedCalendar = this.expireTime == 0 ? CalendarUtils.dayOffset(0) : CalendarUtils.toCalendar(this.expireTime);

		todayStart = minCalendar.getTimeInMillis();
		todayEnd = CalendarUtils.dayEnd(0).getTimeInMillis();
		
		DateTimeWheelDialog dialog = new DateTimeWheelDialog(this, minCalendar, maxCalendar, selectedCalendar,
				new int[] { Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE },
				new int[] { 2, 1, 1 }, new DateTimeWheelDialog.WheelTextFormatter() {

					@Override
					public String format2(int index, Calendar calendar, boolean isMinCalendar, int fieldValue) {
						String result = null;
						long time = calendar.getTimeInMillis();
						switch (fieldValue) {
						case Calendar.DAY_OF_MONTH:
							// A day row falling inside [todayStart, todayEnd) shows the "today"
							// string. Other days show the day-month format plus a weekday name;
							// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes
							// weekNames from 0.
							if (time >= todayStart && time < todayEnd) {
								result = getString(R.string.today);
							} else {
								result = TimeUtils.formatTime(calendar.getTimeInMillis(), 
														dayMonthFormat == null ? (dayMonthFormat = getString(R.string.date_format_day_month)) : dayMonthFormat, 
														TimeUtils.getLocale()) + "  " + weekNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
							}
							break;
						case Calendar.HOUR_OF_DAY:
						case Calendar.MINUTE:
							// The hour and minute wheels show the row index itself as their text.
							result = String.valueOf(index);
							break;
						}
						return result;
					}

				}, true);

		dialog.setTitle(R.string.notice_expire_dialog_label);

		dialog.setConfirmListener(new WheelDialog.ConfirmListener() {
			@Override
			public boolean confirm(Context context, WheelDialog dialog, int... selectedIndex) {
				Calendar calendar = ((DateTimeWheelDialog) dialog).getSelectedDate();
				// Seconds and milliseconds are cleared before the comparison. For example, with
				// the time now at 10:30, picking 09:00 today is below the current time, so a toast
				// appears and false rejects the choice.
				TimeUtils.clearFields(calendar, new int[]{Calendar.SECOND, Calendar.MILLISECOND});
				long expire = calendar.getTimeInMillis();
				if (expire < ApplicationUtils.getCurrentTime()) {
					showCenterToastById(R.string.notice_new_tip_end_date_too_early);
					return false;
				}
				
				expireTime = expire;
				expireForm.setValue(TimeUtils.formatTime(expire));
				expireForm.setTag(expire);
				
				isModified = true;
				return true;
			}
		});

		dialog.show();
	}
	
	/*
	 * ================================================================
	 * 投票的创建提交
	 * ================================================================
	 */

	private boolean submitVote() {
		// Checks run in a fixed order and only the first failure is shown: title, type tag, expire
		// tag, then empty item text, then the minimum item count.
		boolean isChecked = false;
		if(TextUtils.isEmpty(this.descForm.getValueTrim())) {
			showMessage3(getString(R.string.notify_vote_empty_title));
		} else if(this.typeForm.getTag() == null) { //类型
			showMessage3(getString(R.string.notice_add_vote_item_dialog_choose_type));
		} else if(this.expireForm.getTag() == null) { //过期
			showMessage3(getString(R.string.notice_expire_tip_empty));
		} else { //选项
			isChecked = true;
			for (int i = 0; i < itemContainer.getChildCount(); i++) {
				EditText content = (EditText) itemContainer.getChildAt(i).findViewById(R.id.editTxt_vote_item_description);
				String itemText = content.getText().toString().trim();
				if(TextUtils.isEmpty(itemText)) {//检查选项是否为空
					showMessage3(getString(R.string.notice_add_vote_item_dialog_empty_content));
					isChecked = false;
					break;
				}
			}
			if(isChecked && itemContainer.getChildCount() < minItemCount) {
				showMessage3(getString(R.string.notice_add_vote_item_dialog_min_count, minItemCount));
				isChecked = false;
			}
		}
		
		// submitState blocks a second submit until the callback resets it; failed validation
		// leaves it unchanged and returns false.
		if(isChecked && submitState != STATE_FINISH) {
			submitState = STATE_FINISH;
			Vote vote = new Vote();
			VoteType type = (VoteType) typeForm.getTag();
			
			List<VoteItem> items = new ArrayList<VoteItem>();
			// Item subIds follow the row order starting at 0. Validation trims the text, but the
			// stored description is the untrimmed field text.
			for (int i = 0; i < itemContainer.getChildCount(); i++) {
				EditText content = (EditText) itemContainer.getChildAt(i).findViewById(R.id.editTxt_vote_item_description);
				VoteItem item = new VoteItem();
				item.subId = i;
				item.itemDesc = content.getText().toString();
				items.add(item);
			}
			//默认添加一条“弃权”选项
			VoteItem item = new VoteItem();
			// The abstain option always comes last, with subId equal to the number of user items.
			// For example, three user items get subIds 0, 1 and 2, and abstain gets 3.
			item.subId = items.size();
			item.itemDesc = getString(R.string.walve_vote);
			items.add(item);
			
			vote.subject = String.valueOf(descForm.getValueTrim());
			vote.type = type;
			vote.items = items;

			// 显示加载
			showProgress(R.string.notice_add_vote_loading_tip);
			voteService.insertVote(vote, new Callback() {
				@SuppressWarnings("unchecked")
				@Override
				public <T> void deliver(CallbackInfo<T> info) {
					if (info.error) {
						// With no network, a loading-style message is shown directly instead of
						// going through the handler. Either way, submitState is reset below so the
						// user can retry.
						if (!NetChangeReciver.isNetworkAvailable()) {
							showLoadingResource(R.string.network_is_not_currently_available);
						} else {
							Message msg = Message.obtain();
							msg.what = MSG_WHAT_GET_VOTE_FAILED;
							Bundle bundle = new Bundle();
							bundle.putInt("errorDetail", info.errorCode);
							msg.setData(bundle);
							messageHandler.sendMessage(msg);
						}
					} else {
						// A successful insert delivers the new server id as a Long, and
						// MSG_WHAT_SUBMIT_SUCCESS returns it to the caller.
						long voteId = (Long) info.data;
						Message msg = Message.obtain();
						msg.what = MSG_WHAT_SUBMIT_SUCCESS;
						Bundle bundle = new Bundle();
						bundle.putLong("voteId", voteId);
						msg.setData(bundle);
						messageHandler.sendMessage(msg);
					}
					submitState = STATE_BEFORE_FINISH;
				}
			});
		} else {
			isChecked = false;
		}
		
		return isChecked;
		
	}
	
	// ====================================================
	// 删除整个投票
	// ====================================================
	private void deleteVote() {
		if(!isFinishing()) {
			// No service call is made here. An unbound vote finishes right away with an isDelete
			// result, while a bound vote first asks for confirmation, and submitState stops a
			// repeated "yes" from sending a second message.
			if(!isBindVote) {
				submitState = STATE_FINISH;
				Message msg = Message.obtain();
				msg.what = MSG_WHAT_DELETE_VOTE;
				messageHandler.sendMessage(msg);
			} else {
				final MoaAlertDialog dialog = new MoaAlertDialog(this);
				dialog.setPositiveText(getString(R.string.yes));
				dialog.setNegativeText(getString(R.string.no));
				dialog.setMessage(getString(R.string.notice_add_vote_delete_all_dialog_content));
				dialog.setPositiveListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(submitState != STATE_FINISH) {
							submitState = STATE_FINISH;
							Message msg = Message.obtain();
							msg.what = MSG_WHAT_DELETE_VOTE;
							messageHandler.sendMessage(msg);
							dialog.dismissDialog();
						}
					}
				});
				dialog.showDialog();
			}
		}
	}

	/**
	 * 显示一条提示
	 * @param message
	 */
	private void showMessage3(String message) {
		// Skips the toast while the activity is finishing.
		if(!isFinishing()) {
			showCenterToast(message);
		}
	}

	/**
	 * 添加一个投票选项
	 */
	private void addItem(String content) {
		// Inflated without a parent, then appended. The container becomes visible when its first
		// row is added.
		final View itemView = getLayoutInflater().inflate(R.layout.item_vote_edit, null);
		if (itemContainer.getChildCount() == 0) {
			itemContainer.setVisibility(View.VISIBLE);
		}
		final ImageView imgvi_delete_item = (ImageView) itemView.findViewById(R.id.imgvi_delete_item);
		final TextView txt_item_index = (TextView) itemView.findViewById(R.id.txt_item_index);
		final EditText editText = (EditText) itemView.findViewById(R.id.editTxt_vote_item_description);
		// Each row is tagged with an ever-increasing counter that deleting rows never reduces. For
		// example, add three rows, delete the second, then add one: the new row is tagged 4.
		itemView.setTag(nextItemIndex());
		// The text is set before the watcher is attached, so rows restored from a loaded vote do
		// not set isModified.
		editText.setText(content);
		
		itemContainer.addView(itemView);
		imgvi_delete_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the row and calling updateItemViews reapplies the current mode to the
				// rows that remain.
				itemContainer.removeView(itemView);
				updateItemViews();
			}
		});
		
		editText.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		editText.addTextChangedListener(new ItemTextWatcher());
		setItemIndexVisibility(imgvi_delete_item, txt_item_index, !isBindVote);
		//限制编辑内容
		setItemEditable(editText, isBindVote ? false : true);
		currentEditText = editText;
	}
	
	/**
	 *  根据类型设置当前投票类型
	 */
	private void setVoteType(VoteType type) {
		String name = null;
		// Type names are read by position: index 0 for single choice, index 1 for multiple choice,
		// and any other type falls back to index 0. The tag keeps the VoteType that submitVote
		// reads.
		switch(type) {
		case SINGLE:
			name = voteTypeNames[0];
			break;
		case MULTIPLE:
			name = voteTypeNames[1];
			break;
		default:
			name = voteTypeNames[0];
			break;
		}
		
		typeForm.setTag(type);
		typeForm.setValue(name);
	}
	
	/**
	 * 从一个类型选择项的下标获取投票类型
	 */
	private VoteType typeFromIndex(int index) {
		VoteType type;
		// Inverse of setVoteType's position mapping; any position other than 0 or 1 falls back to
		// single choice.
		switch(index) {
		case 0:
			type = VoteType.SINGLE;
			break;
		case 1:
			type = VoteType.MULTIPLE;
			break;
		default:
			type = VoteType.SINGLE;
			break;
		}
		
		return type;
	}
	
	/**
	 * 获取序号
	 * @return
	 */
	private int nextItemIndex() {
		// Pre-increment, so the first row gets 1.
		return ++itemCounter;
	}
	
	/**
	 * 获取默认的完成时间
	 * @return
	 */
	private long defaultExpireTime() {
		return CalendarUtils.dayEnd(3).getTimeInMillis();
	}
	
	/*
	 * ==============================================================
	 * 回调类
	 * ==============================================================
	 */
	
	private class ItemTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any edit to an item row marks the screen modified, which makes finish ask for
			// confirmation.
			isModified = true;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	private class DescTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any title edit marks the screen modified, like ItemTextWatcher does for item rows.
			isModified = true;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}
	
	/**
     * 消息回调
     */
    private class MessageHandler extends Handler {
        /**
         * Created as a field initializer with the no-argument Handler constructor, so it is bound
         * to the thread that builds the activity, and every message it receives runs on that
         * thread.
         */
        public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case MSG_WHAT_REFRESH_ITEMS:
				setVoteType(vote.type);
				descForm.setValue(String.valueOf(vote.subject));
				// Places the cursor at the end of the restored title; the watcher is attached only
				// after that, so loading does not count as a change.
				descForm.setSelection(descForm.getValue().length());
				descForm.addTextChangedListener(new DescTextWatcher());
				// Rows are rebuilt in subId order from 0 up to size minus 2. The item with the
				// highest subId, which is where submitVote puts the abstain option, is left out.
				// The inner loop scans the whole list for each index, so the stored order does not
				// matter.
				for (int i = 0; i < vote.items.size() - 1; i++) {
					for (VoteItem item : vote.items) {
						if (item.subId == i) {
							addItem(item.itemDesc);
						}
					}
				}
				break;
			case MSG_WHAT_SUBMIT_SUCCESS:
				onRefresh();
				if (bundle != null) {
					long voteId = bundle.getLong("voteId");
					Intent data = new Intent();
					// 放入voteId
					data.putExtra("voteId", voteId);
					// Returns both the new id and the chosen deadline. super.finish skips the
					// unsaved-changes prompt.
					data.putExtra("expire", (Long)expireForm.getTag());
					setResult(RESULT_OK, data);
					NotifyAddVoteActivity.super.finish();
				}
				break;
			case MSG_WHAT_UPDATE_VOTE_LIST:
				onRefresh();
				Intent data = new Intent();
				data.putExtra("expire", (Long)expireForm.getTag());
				setResult(RESULT_OK, data);
				break;
			case MSG_WHAT_GET_VOTE_FAILED:
				if (bundle != null) {
					// The error code is logged and then mapped to a user-facing message by
					// ErrorMessages.
					int errorDetail = bundle.getInt("errorDetail");
					Log.i("errorDetail", String.valueOf(errorDetail));
					ErrorMessages errorMessages = new ErrorMessages();
					errorMessages.showError(NotifyAddVoteActivity.this, errorDetail);
				}
				break;
			case MSG_WHAT_DELETE_VOTE:
				Intent intent = new Intent();
				// The caller receives RESULT_OK with isDelete=true and no vote id.
				intent.putExtra("isDelete", true);
				setResult(RESULT_OK, intent);
				NotifyAddVoteActivity.super.finish();
				break;
			default:
				break;
			}
		}
    }

	

}
