/*
 * Builds and maintains a scrollable list of conversation rows and lets the user remove them.
 * addOrUpdateItem turns each ImListVO into display text: badge label, member count, name prefix,
 * draft, send-status icon and @ tip. It then inserts or replaces the row in imListVoList, sorts,
 * and refreshes ConversationAdapter on the UI thread. A long press offers removal, and
 * RemoveItemTask runs deleteConversation off the UI thread. deleteConversation clears local
 * caches, tells the server, and rewrites a JSON file of ImMsgVO records through loadMsgList and
 * saveMsgList. Several paths branch on whether the running instance is a MessageFragment or a
 * WorkDiscussListFragment, and rounded icons are decoded lazily and kept in fields until
 * onDestroy.
 */
package com.garsadex.pocket.IM.activity.refact;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.ImListVO.ImType;
import com.garsadex.pocket.IM.activity.ImMsgVO;
import com.garsadex.pocket.IM.activity.discuss.WorkDiscussListFragment;
import com.garsadex.pocket.IM.activity.message.ImItemComparator;
import com.garsadex.pocket.IM.activity.message.MsgItemVo;
import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.IM.ChatNavigator.ChatSourceType;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.dao.IMGroupChatMessageDao;
import com.garsadex.pocket.IM.handler.ChatMessageSender;
import com.garsadex.pocket.IM.handler.MessageCacheService;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.MainTabs;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.emoji.EmojiReplyParser;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.expenses.wedgit.ImageAvatarView;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.fragment.MessageFragment;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.uin.common.HeaderWatchedFreeListView;
import com.garsadex.pocket.uin.common.ImageCacheFragment;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.StorageUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fragment base for conversation screens; listView, adapter and imListVoList are dereferenced
 * without null checks in most methods, so they must be set before data arrives or rows are
 * pressed.
 */
public class AbsMsgFragment extends ImageCacheFragment implements AdapterView.OnItemLongClickListener {

	public static final String TAG = "AbsMsgFragment";

	/**
	 * Per-row cache of child views stored as the row's tag; a field stays null when the inflated
	 * layout lacks that view, e.g. avatarView exists only for view type 0 and headView only for
	 * types 1 to 3.
	 */
	public static class ViewHolder {

		// 头像
		public ImageView headView;

		// 图标,未读条数
		public TextView iconTextView;

		/**
		 * Multi-member avatar, filled only for view type 0 rows (IM groups).
		 */
		public ImageAvatarView avatarView;

		// 标题
		public TextView chatNameView;

		// 最后时间
		public TextView lastTimeView;

		// 最近的聊天内容
		public TextView lastContentView;

		// 草稿标记
		public TextView draftTagView;

		// 聊天人数，如果是一对一聊天可能就不需要显示
		public TextView chatNumView;

		// 是否是讨论组
		public boolean isDiscuss;
	}

	/**
	 * List whose header rows shift positions; onItemLongClick subtracts getHeaderViewsCount()
	 * before asking the adapter.
	 */
	protected HeaderWatchedFreeListView listView;

	/**
	 * Shown list adapter; notifyListChanged calls it, so it must be non-null before any update.
	 */
	protected ConversationAdapter adapter;

	/**
	 * Backing rows; membership and replacement use ImListVO equality through contains, indexOf,
	 * set and remove.
	 */
	protected List<ImListVO> imListVoList;

	// 根布局
	protected View rootView;

	// 工作流
	private Bitmap workflowIcon;

	// 提醒
	private Bitmap notifyIcon;

	// 任务
	private Bitmap taskIcon;

	// 费用
	private Bitmap expenseIcon;

	// 默认群组图标
	private Bitmap defaultGroupIcon;

	// 讨论组
	private Bitmap discussIcon;

	/**
	 * Options for lazily decoding the round icons in bindAvatar; created in onActivityCreated, so
	 * decoding relies on that callback having run.
	 */
	private BitmapFactory.Options decodeOptions;

	// 圆角半径
	private int cornerRadius;

	// 工作讨论组标题
	private static final String workDiscussTitle = MoaApplication.getInstance2().getString(
			R.string.work_discuss);

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Pixel radius for the work-discussion icons; the message-page discussion icon uses the
		// overload without a radius.
		cornerRadius = activity.getResources().getDimensionPixelSize(R.dimen.discuss_icon_cornor);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.new_message_main, container, false);
		listView = (HeaderWatchedFreeListView) rootView.findViewById(android.R.id.list);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A transparent cache color hint stops ListView from painting a solid color behind rows
		// while scrolling.
		listView.setCacheColorHint(getResources().getColor(android.R.color.transparent));
		listView.setSelector(R.drawable.list_selector);
		listView.setOnItemLongClickListener(this);
		decodeOptions = new BitmapFactory.Options();
		// RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, so the decoded icons are
		// opaque before rounding.
		decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only icons that were actually built are recycled, and the isRecycled check avoids
		// recycling the same bitmap twice.
		if (workflowIcon != null && !workflowIcon.isRecycled()) {
			workflowIcon.recycle();
		}
		if (notifyIcon != null && !notifyIcon.isRecycled()) {
			notifyIcon.recycle();
		}
		if (defaultGroupIcon != null && !defaultGroupIcon.isRecycled()) {
			defaultGroupIcon.recycle();
		}
		if (discussIcon != null && !discussIcon.isRecycled()) {
			discussIcon.recycle();
		}
	}

	/**
	 * null、空串或只有空白字符
	 */
	protected static boolean isBlank(String s) {
		// Example: null, "" and "  " all return true because trim() leaves a zero-length string; "
		// a " returns false.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Adapter changes must be signalled on the UI thread, so the call is posted there and any
	 * thread may call this; once detached (no activity) nothing happens.
	 */
	public void notifyListChanged() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	// 根据id->imDetail 创建，或更新item
	public void addOrUpdateItem(ImListVO imListVo) {
		// Detached fragments, null input and hidden rows never reach the list.
		if (getActivity() == null || imListVo == null || imListVo.hidden) {
			return;
		}
		// Keeps the discussion's real subtitle so it can prefix the last message after the visible
		// title is replaced.
		String privousContent = null;
		if (imListVo.imType == ImListVO.ImType.DISCUSSGROUP) {
			// Subtitles may carry rich-text markup; stripping it here keeps both the title and the
			// saved prefix plain.
			imListVo.subtitle = RichTextCodec.toPlainText(imListVo.subtitle);
			if (this instanceof MessageFragment) {
				// 如果是消息fragment，保存原标题，标题显示“工作讨论组”
				privousContent = imListVo.subtitle;
				if (privousContent == null) {
					privousContent = "";
				}
				// On the message page every discussion shows the same fixed title and is marked as
				// a MESSAGE kind entry.
				imListVo.subtitle = workDiscussTitle;
				imListVo.listKind = ImListVO.ImListKind.MESSAGE;
			}
		}
		try {
			// The preview line is plain text of lastContent with emoji spans; on OutOfMemoryError
			// an empty builder keeps later insert calls working.
			imListVo.richTitle = EmojiReplyParser.buildEmojiSpans(RichTextCodec.toPlainText(imListVo.lastContent), getActivity(),
					true);
		} catch (OutOfMemoryError e) {
			imListVo.richTitle = new SpannableStringBuilder();
		}

		// 处理 数量
		if (imListVo.badgeCount == 0) {
			imListVo.extraOne = "";
		} else if (imListVo.badgeCount > 99) {
			imListVo.extraOne = "99+";
		} else {
			imListVo.extraOne = imListVo.badgeCount + "";
		}

		// Only IM groups show a member count, e.g. memberCount 8 gives "(8)".
		if (imListVo.group != null && imListVo.group.type == GroupType.IM_GROUP) {
			imListVo.extraTwo = "(" + imListVo.group.memberCount + ")";
		} else {
			imListVo.extraTwo = "";
		}

		// 讨论组，最后一条消息前插入原标题
		if (imListVo.imType == ImListVO.ImType.DISCUSSGROUP && this instanceof MessageFragment) {
			imListVo.richTitle.insert(0, privousContent + ":");
		}
		// 圈子 且 会话内容中未包含人物名字，插入人物名字
		else if (imListVo.group != null && !isBlank(imListVo.title)
				&& !MoaApplication.getInstance2().getCurrentContact().getName().equals(imListVo.title)
				&& imListVo.richTitle.toString().indexOf(imListVo.title) < 0) {
			imListVo.richTitle.insert(0, imListVo.title + ":");
		}

		// 如果已经有这个id，保留之前的@标记
		if (imListVoList.contains(imListVo)) {
			int preIndex = imListVoList.indexOf(imListVo);
			ImListVO preVO = imListVoList.get(preIndex);
			if (preVO != null && preVO.mentioned) {
				imListVo.mentioned = true;
			}
		}
		// 如果有草稿，并且没有@标记，显示草稿
		if (imListVo.selected && !isBlank(imListVo.remark) && !imListVo.mentioned) {
			imListVo.richTitle = EmojiReplyParser.buildEmojiSpans(imListVo.remark, getActivity(), true);
		}

		// 根据发送状态显示图标
		if (imListVo.sendStatus != null && !imListVo.selected) {
			switch (imListVo.sendStatus) {
			case FAILURE:
				imListVo.extraCount = R.drawable.msg_send_fail;
				break;
			case SENDING:
				imListVo.extraCount = R.drawable.msg_sending;
				break;
			case SUCCESS:
				imListVo.extraCount = 0;
				break;
			}
		} else {
			// 否则不显示图标
			imListVo.extraCount = 0;
		}
		// 时间显示
		imListVo.extraText = TimeUtils.formatTime(imListVo.lastTime, true);
		// 对于有@的情况作出处理
		if (imListVo.mentioned == true && (imListVo.badgeCount > 0 || imListVo.muted)) {
			String atTipString = "[" + getString(R.string.at_tips) + "]";
			imListVo.richTitle.insert(0, atTipString);// 先插入@提示
			imListVo.richTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#FF7F00")), 0, atTipString.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		}
		// 更新，否则插入
		if (!imListVoList.contains(imListVo)) {
			imListVoList.add(imListVo);
		} else {
			int preIndex = imListVoList.indexOf(imListVo);
			imListVoList.set(preIndex, imListVo);
		}
		// 重新排序
		Collections.sort(imListVoList, new ImItemComparator());
		// 通知更新
		notifyListChanged();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning true consumes the press; header rows are ignored, and a row at list position 3
		// with one header maps to adapter item 2.
		if(getActivity() == null){
			return false;
		}
		if (position < listView.getHeaderViewsCount()) {
			return true;
		}
		// Only one option is offered, so selection index 0 is the removal case handled below.
		String[] options = { getResources().getString(R.string.remove), };
		// 隐藏键盘
		KeyboardUtils2.hideKeyboard(getActivity());
		Object object = adapter.getItem(position - listView.getHeaderViewsCount());
		if (object instanceof ImListVO) {
			final ImListVO vo = (ImListVO) object;
			MoaSelectDialog.OnItemSelectListener removeListener = new MoaSelectDialog.OnItemSelectListener() {
				@Override
				public void onItemSelected(int position, String item) {
					switch (position) {
					case 0:
						new RemoveItemTask().execute(vo);
						break;
					}
				}
			};
			// Dialog title by kind: subscription and report rows use the subtitle, contact rows
			// the contact name, IM groups a generic group-chat label, and other groups their own
			// name; a row with neither contact nor group gets no dialog.
			if (vo.imType == ImListVO.ImType.SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST
					|| vo.imType == ImListVO.ImType.SUBSCRIPTION_NUMBER
					|| vo.imType == ImListVO.ImType.REPORT_IN_MESSAGE_MAIN_LIST || vo.imType == ImListVO.ImType.REPORT) {
				ConfirmDialog.show(getActivity(), vo.subtitle, options, removeListener);
			} else {
				if (vo.contact != null) {
					ConfirmDialog.show(getActivity(), vo.contact.getName(), options, removeListener);
				} else if (vo.group != null) {
					if (vo.group.type == GroupType.IM_GROUP) {
						ConfirmDialog.show(getActivity(), getString(R.string.group_chat), options, removeListener);
					} else {
						ConfirmDialog.show(getActivity(), vo.group.getName(), options, removeListener);
					}
				}
			}
		} else {
			AppLogger.info(TAG, "onItemLongClick the object:" + object + " is not ImListVo type");
		}
		return true;
	}

	/**
	 * Hook called on the UI thread after a row has been removed and the list refreshed; it does
	 * nothing here.
	 */
	public void onItemsRemoved() {

	}

	/**
	 * doInBackground runs the deletion off the UI thread, publishProgress(0) shows a progress
	 * dialog through onProgressUpdate on the UI thread, and onPostExecute dismisses it and drops
	 * the row.
	 */
	public class RemoveItemTask extends AsyncTask<ImListVO, Integer, ImListVO> {

		@Override
		protected ImListVO doInBackground(ImListVO... params) {
			return removeInBackground(params);
		}

		@Override
		protected void onPostExecute(ImListVO result) {
			onItemRemoved(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			showRemoveProgress(values);
		}

		protected ImListVO removeInBackground(ImListVO... params) {
			ImListVO vo = null;
			// Exactly one row is handled; with zero or several arguments nothing is deleted and
			// null is returned, so onItemRemoved only dismisses the dialog.
			if ((params.length > 0) && (params.length == 1)) {
				publishProgress(0);
				vo = params[0];
				AppLogger.info(TAG, "remove item async :" + vo);
				deleteConversation(vo);
			}
			return vo;
		}

		protected void onItemRemoved(ImListVO vo) {
			super.onPostExecute(vo);
			ProgressDialogUtils.dismissProgress();
			if (null != vo) {
				// Removal uses ImListVO equality, and the list changes only on the UI thread,
				// after the background deletion has finished.
				imListVoList.remove(vo);
				notifyListChanged();
				onItemsRemoved();
			}
		}

		protected void showRemoveProgress(Integer... values) {
			super.onProgressUpdate(values);
			ProgressDialogUtils.createProgress(getActivity(), R.string.deleting_1);
		}

	}

	// 删除会话：清理本地缓存，通知服务端，并更新保存的消息列表
	public void deleteConversation(ImListVO curVo) {
		List<ImMsgVO> tipMsgList = loadMsgList();
		ImListVO.ImType type = curVo.imType;
		if (type == null) {
			saveMsgList(tipMsgList);
			return;
		}
		switch (type) {
		case USER:
			ImMsgVO imMsgVO = null;
			// Contact rows clear local cache, ask the server to drop the session, then upsert an
			// ImMsgVO record; curVo.contact must be non-null, and lastMsgSid is set from
			// unreadCount.
			new MessageCacheService().deleteCacheByVo(curVo);
			// 通知服务端
			List<Long> contactIds = new ArrayList<Long>();
			contactIds.add(curVo.sid);
			new ChatMessageSender().requestSessions(contactIds, null, 1);
			// 记录到消息列表
			imMsgVO = new ImMsgVO();
			imMsgVO.imType = ImListVO.ImType.USER;
			imMsgVO.lastMsgSid = curVo.unreadCount;
			imMsgVO.serverId = curVo.contact.serverId;
			// Upsert by ImMsgVO equality: an equal record is overwritten at its index, otherwise
			// the new one is appended.
			if (!tipMsgList.contains(imMsgVO)) {
				tipMsgList.add(imMsgVO);
			} else {
				int preIndex = tipMsgList.indexOf(imMsgVO);
				tipMsgList.set(preIndex, imMsgVO);
			}
			break;
		case DISCUSSGROUP:
			// The work-discussion list removes the group's cache; other screens remove by the row.
			if (this instanceof WorkDiscussListFragment) {
				// 本地
				new MessageCacheService().deleteGroupCache(curVo.group);
			} else {
				// 本地
				new MessageCacheService().deleteCacheByVo(curVo);
			}
			// 发送清理会话的请求
			try {
				Set<Long> serverIds = new HashSet<Long>();
				// 在消息页中移除时，需要获取到所有讨论组的标识
				if (this instanceof MessageFragment) {
					GroupChatMessageDaoImpl dao = GroupChatMessageDaoImpl.instance;
					List<IMGroupChatMessage> imGroupChatMessage = (new GroupChatMessageDaoImpl()).listAll();
					for (IMGroupChatMessage onemessage : imGroupChatMessage) {
						serverIds.add(onemessage.groupServerId);
					}
					new ChatMessageSender().requestSessions(null, serverIds, 1);
					// 删除数据库数据
					int deleteCount = dao.deleteByIds(serverIds);
					if (deleteCount <= 0) {
						// 删失败
						AppLogger.info(TAG, "delete group msg failed , group SId = " + curVo.group.serverId);
					}
				} else {
					// 从讨论组列表移除的部分
					serverIds.add(curVo.group.serverId);
					List<Long> groupIds = new ArrayList<Long>();
					groupIds.add(curVo.sid);
					new ChatMessageSender().requestSessions(null, groupIds, 1);

					// 删除数据库数据
					int deleteCount = GroupChatMessageDaoImpl.instance.deleteByIds(serverIds);
					if (deleteCount <= 0) {
						// 删失败
						AppLogger.info(TAG, "delete group msg failed , group SId = " + curVo.group.serverId);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			break;

		// Subscription and report rows in the main list touch only the local cache, with no server
		// request.
		case SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST:
		case REPORT_IN_MESSAGE_MAIN_LIST:
			// 不用发送请求给服务端，但是更新本地会话缓存
			new MessageCacheService().deleteCacheByVo(curVo);
			break;

		case SUBSCRIPTION_NUMBER:
		case REPORT:
			// 不用发送请求给服务端
			new MessageCacheService().deleteAndNotify(curVo, true);
			break;
		// Group-like rows clear cache and notify the server, then store a record typed GROUP
		// whatever the row's actual group kind.
		case GROUP:
		case PRIVATE_TEAM:
		case PUBLIC_TEAM:
		case IM_GROUP:
			new MessageCacheService().deleteCacheByVo(curVo);
			// 通知服务端
			List<Long> groupIds = new ArrayList<Long>();
			groupIds.add(curVo.sid);
			new ChatMessageSender().requestSessions(null, groupIds, 1);

			try {
				// 记录到消息列表
				ImMsgVO imMsgVO1 = null;
				Group group = curVo.group;
				imMsgVO1 = new ImMsgVO();
				imMsgVO1.imType = ImListVO.ImType.GROUP;
				imMsgVO1.lastMsgSid = curVo.unreadCount;
				imMsgVO1.serverId = curVo.group.serverId;
				Group tempGroup = (new GroupService2()).getGroup(group.serverId);
				// If the group is gone or marked deleted, its stored messages are deleted and its
				// record is dropped from the file; otherwise the record is upserted.
				if (tempGroup == null || tempGroup.isDelete == IsDelete.YES) {
					GroupChatMessageDaoImpl dao = GroupChatMessageDaoImpl.instance;
					dao.deleteByToServerId(group.serverId);
				}
				if (tempGroup == null || tempGroup.isDelete == IsDelete.YES) {
					// 群组已不存在，从列表中移除
					tipMsgList.remove(imMsgVO1);
				} else {
					if (!tipMsgList.contains(imMsgVO1)) {
						tipMsgList.add(imMsgVO1);
					} else {
						int preIndex = tipMsgList.indexOf(imMsgVO1);
						tipMsgList.set(preIndex, imMsgVO1);
					}
				}
			} catch (SQLException e1) {
				// A lookup or delete failure is logged and the record list is saved as it stands
				// at that point.
				AppLogger.info(TAG, Log.getStackTraceString(e1));
			}
			break;
		default:
			break;
		}
		// 保存到文件
		saveMsgList(tipMsgList);
	}

	// 保存到文件
	public void saveMsgList(List<ImMsgVO> tipMsgList) {
		// Errors are logged and never thrown, so a failed save leaves the old file content; the
		// file is created when missing before writing.
		try {
			File f = new File(StoragePaths.getMsgListFilePath());
			if (!f.exists())
				f.createNewFile();
			AppLogger.info(TAG, "save has moved json:" + new Gson().toJson(tipMsgList));
			// getBytes() uses the platform default charset, matching new String(bytes) in
			// loadMsgList, so both sides must keep the same encoding.
			FileUtils2.writeBytes(new Gson().toJson(tipMsgList).getBytes(), f);
		} catch (OutOfMemoryError e) {
			AppLogger.info(TAG, Log.getStackTraceString(e));
		} catch (IOException e) {
			AppLogger.info(TAG, Log.getStackTraceString(e));
		} catch (IllegalStateException e) {
			AppLogger.info(TAG, Log.getStackTraceString(e));
		} catch (JsonSyntaxException e) {
			AppLogger.info(TAG, Log.getStackTraceString(e));
		}
	}

	// 从本地文件读取之前的记录
	public List<ImMsgVO> loadMsgList() {
		// Never returns null: unmounted storage, a missing or empty file, malformed JSON, a JSON
		// null, or OutOfMemoryError all yield an empty list.
		List<ImMsgVO> temp = null;
		try {
			if (StorageUtils.isExternalStorageMounted()) {
				File f = new File(StoragePaths.getMsgListFilePath());
				byte[] bytes;
				boolean fileExists = f == null ? false : f.exists();
				if (fileExists) {
					if ((bytes = FileUtils2.readBytes(f)) != null && bytes.length > 0) {
						String content = new String(bytes);
						if (!TextUtils.isEmpty(content)) {
							try {
								temp = new Gson().fromJson(content, new TypeToken<List<ImMsgVO>>() {}.getType());
							} catch (JsonSyntaxException e1) {
								temp = new ArrayList<ImMsgVO>();
							}
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			AppLogger.logException("exception",e);
		} catch (IllegalStateException e) {
			AppLogger.logException("exception",e);
		}
		if (temp == null) {
			temp = new ArrayList<ImMsgVO>();
		}
		return temp;
	}

	// 打开会话窗口
	public void openChat(final ImListVO listVo, final int unreadCount) {
		// A contact takes precedence over a group when both are set.
		Contact contact = listVo.contact;
		Group group = listVo.group;
		if (contact != null) {
			new ChatNavigator().openUnreadContactChat(getActivity(), unreadCount, contact);
		} else {
			if (group != null) {
				// Authentication and customer groups first set the main tab selection to MESSAGE,
				// then open like any other group.
				if (GroupType.AUTHENTICATION == group.type || GroupType.CUSTOMER == group.type) {
					MainTabs.selectedTab = MainTabs.Tab.MESSAGE;
				}
			}
			new ChatNavigator().openUnreadGroupChat(getActivity(), unreadCount, group);
		}
	}

	// 从群聊标题中去掉当前用户的名字
	private void stripNamePrefix(ImListVO imListVo) {
		// Removes the current user's name from an IM group title and applies only the first
		// pattern that changes it: "Me、Bob、Ann" gives "Bob、Ann", "Bob、Me" gives "Bob", "Me" gives
		// "". subtitle must be non-null for IM groups.
		if ((imListVo.imType == ImListVO.ImType.IM_GROUP) && !TextUtils.isEmpty(AppSession.getCurrentContactName())) {
			String needChangeSubtitle = imListVo.subtitle.replace(AppSession.getCurrentContactName() + "、", "");

			if (!imListVo.subtitle.equals(needChangeSubtitle)) {
				imListVo.subtitle = needChangeSubtitle;
			} else {
				needChangeSubtitle = imListVo.subtitle.replace("、" + AppSession.getCurrentContactName(), "");
				if (!imListVo.subtitle.equals(needChangeSubtitle)) {
					imListVo.subtitle = needChangeSubtitle;
				} else {
					needChangeSubtitle = imListVo.subtitle.replace(AppSession.getCurrentContactName(), "");
					if (!imListVo.subtitle.equals(needChangeSubtitle)) {
						imListVo.subtitle = needChangeSubtitle;
					}
				}
			}
		}
	}

	/**
	 * Holds the list it was given by reference, so later changes to that list appear after
	 * notifyDataSetChanged.
	 */
	public class ConversationAdapter extends BaseAdapter {
		private List<ImListVO> items;

		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int index) {
			// Out-of-range indexes are logged and return null instead of throwing, and getView's
			// instanceof check then skips binding.
			Object obj = null;
			if (items.size() == 0 || index >= items.size() || index < 0) {
				AppLogger.info("error", "msg getView error, invalidate index");
			} else {
				obj = items.get(index);
			}
			return obj;
		}

		// 统计未读消息总数
		public int getUnreadCount() {
			// Sums badgeCount of every row except user tips, e.g. badges 3, 0 and 5 plus a tips
			// row of 2 give 8.
			int count = 0;
			for (int index = 0; index < items.size(); index++) {
				Object item = items.get(index);
				if (item instanceof ImListVO) {
					ImListVO vo = (ImListVO) item;
					if (vo.imType != ImListVO.ImType.USER_TIPS) {
						count += vo.badgeCount;
					}
				} else if (item instanceof MsgItemVo) {
					count += ((MsgItemVo) item).unreadCount;
				}
			}
			return count;
		}

		@Override
		public long getItemId(int i) {
			// Every row reports id 0, so callers cannot tell rows apart by id.
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Types: 0 IM group with multi-avatar; 2 message-page discussion plus subscription,
			// report and tips rows; 3 discussion rows on other screens; 1 everything else,
			// including a null type.
			ImListVO aListItem = items.get(position);
			int viewType;
			if (aListItem.imType != null && aListItem.imType == ImListVO.ImType.IM_GROUP) {
				viewType = 0;
			} else if (aListItem.imType != null && aListItem.imType == ImListVO.ImType.DISCUSSGROUP) {
				if (AbsMsgFragment.this instanceof MessageFragment) {
					viewType = 2;
				} else {
					viewType = 3;
				}
			} else if (aListItem.imType != null && (aListItem.imType == ImListVO.ImType.SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST
					|| aListItem.imType == ImListVO.ImType.REPORT_IN_MESSAGE_MAIN_LIST
					|| aListItem.imType == ImListVO.ImType.USER_TIPS)) { // 订阅号、报表和提示使用样式2
				viewType = 2;
			} else {
				viewType = 1;
			}
			return viewType;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover the range 0 to 3 returned above, or ListView's view recycling would
			// receive an unknown type.
			return 4;
		}

		public ConversationAdapter(List<ImListVO> items) {
			this.items = items;
			inflater = LayoutInflater.from(getActivity());
		}

		@Override
		public View getView(int position, View conView, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			int viewType = getItemViewType(position);
			View layoutView = null;
			// A new row is inflated for its type; a recycled row of the same type already carries
			// its ViewHolder as tag.
			if (conView == null) {
				viewHolder = new ViewHolder();
				switch (viewType) {
				case 0:
					conView = inflater.inflate(R.layout.item_msg_muti_avatar, viewGroup, false);
					viewHolder.avatarView = (ImageAvatarView) conView.findViewById(R.id.img_head_avatar);
					break;
				case 1:
					conView = inflater.inflate(R.layout.item_msg_main, viewGroup, false);
					viewHolder.headView = (ImageView) conView.findViewById(R.id.img_head);
					break;
				case 2:
					conView = inflater.inflate(R.layout.item_msg_main, viewGroup, false);
					//找到显示数字的视图,设置大小为18dp
					View numView = conView.findViewById(R.id.txt_icon);
					// Type 2 rows fix the badge view at an 18dp square; the size is applied only
					// when layout params exist.
					int necessarySize = (int)DensityUtils.dpToPx(getResources() , 18);
					if(numView.getLayoutParams() != null){
						numView.getLayoutParams().width = necessarySize;
						numView.getLayoutParams().height = necessarySize;
					}
					
					viewHolder.headView = (ImageView) conView.findViewById(R.id.img_head);
					break;
				case 3:
					conView = inflater.inflate(R.layout.item_each_discuss, viewGroup, false);
					viewHolder.headView = (ImageView) conView.findViewById(R.id.img_head);
					break;
				}
				// The shared views are looked up after the type switch, so a view missing from a
				// layout leaves its field null.
				viewHolder.iconTextView = (TextView) conView.findViewById(R.id.txt_icon);
				viewHolder.chatNameView = (TextView) conView.findViewById(R.id.txt_chat_name);
				viewHolder.lastTimeView = (TextView) conView.findViewById(R.id.txt_chat_last_time);
				viewHolder.lastContentView = (TextView) conView.findViewById(R.id.txt_chat_last_content);
				viewHolder.draftTagView = (TextView) conView.findViewById(R.id.txt_draft_tag);
				viewHolder.chatNumView = (TextView) conView.findViewById(R.id.txt_chat_num);
				conView.setTag(viewHolder);
				layoutView = conView;
			} else {
				viewHolder = (ViewHolder) conView.getTag();
				layoutView = conView;
			}
			if (getItem(position) instanceof ImListVO) {
				ImListVO vo = items.get(position);
				bindAvatar(vo, viewHolder, position, layoutView, viewGroup);
				// Badge visibility is decided in steps: first by whether extraOne is blank, then
				// on the message page type 2 rows are shown only when muted, and their badge text
				// is not set.
				viewHolder.iconTextView.setVisibility(isBlank(vo.extraOne) ? View.GONE : View.VISIBLE);
				// 消息页中样式2的条目不显示数字
				if(!(getItemViewType(position) == 2 && AbsMsgFragment.this instanceof MessageFragment)){
					viewHolder.iconTextView.setText(vo.extraOne);
				}
				
				if (AbsMsgFragment.this instanceof MessageFragment && getItemViewType(position) == 2) {
					viewHolder.iconTextView.setVisibility(vo.muted ? View.VISIBLE : View.INVISIBLE);
				}
				// 订阅号&报表 显示免打扰标志
				if(AbsMsgFragment.this instanceof MessageFragment
						&& (vo.imType == ImType.SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST || vo.imType == ImType.REPORT_IN_MESSAGE_MAIN_LIST)) {
				    viewHolder.iconTextView.setVisibility(vo.muted ? View.VISIBLE : View.INVISIBLE);
				}
				
				viewHolder.chatNumView.setText(vo.extraTwo);
				// Same condition as the draft swap in addOrUpdateItem, so the tag appears exactly
				// when the preview holds the draft.
				viewHolder.draftTagView.setVisibility(vo.selected && !isBlank(vo.remark)&& !vo.mentioned ? View.VISIBLE : View.GONE);
				viewHolder.lastContentView.setText(vo.richTitle);
				// extraCount is a drawable resource id, or 0 for no icon.
				viewHolder.lastContentView.setCompoundDrawablesWithIntrinsicBounds(vo.extraCount, 0, 0, 0);
				Contact c = vo.contact;
				// Public-type contacts get a distinct title color; every other row, including rows
				// without a contact, uses the default.
				if (c != null && c.pidType == PidType.PUBLIC) {
					viewHolder.chatNameView.setTextColor(Color.parseColor("#4f6186"));
				} else {
					viewHolder.chatNameView.setTextColor(Color.parseColor("#333333"));
				}
				// Changes the row's subtitle in place before it is shown, so the stripped title
				// persists in the list.
				stripNamePrefix(vo);
				viewHolder.chatNameView.setText(vo.subtitle);
				// Tips rows use their own time format; other rows use the same formatting as
				// extraText.
				if (vo.imType == ImListVO.ImType.USER_TIPS) {
					viewHolder.lastTimeView.setText(TimeUtils.formatTipsTime(vo.lastTime));
				} else {
					viewHolder.lastTimeView.setText(TimeUtils.formatTime(vo.lastTime, true));
				}
				// Set on every bind because holders are reused across rows.
				if (vo.imType == ImType.DISCUSSGROUP) {
					viewHolder.isDiscuss = true;
				} else {
					viewHolder.isDiscuss = false;
				}
			}
			return layoutView;
		}

		// 绑定头像
		public void bindAvatar(ImListVO imListVo, ViewHolder viewHolder, int position, View conView, ViewGroup viewGroup) {
			// A null type leaves the avatar untouched, so a recycled row keeps whatever image it
			// last showed.
			ImType type = imListVo.imType;
			if (type == null) {
				return;
			}
			switch (imListVo.imType) {
			case GROUP:
			case IM_GROUP:
				if (viewHolder.headView != null) {
					viewHolder.headView.setTag(position);
				}
				Group group = imListVo.group;
				// avatarView exists only in view type 0 rows, which are rows whose imType is
				// IM_GROUP.
				if (group != null && group.type == GroupType.IM_GROUP) {
					viewHolder.avatarView.setImageWorker(primaryFetcher);
					viewHolder.avatarView.setDpWidth(55);
					viewHolder.avatarView.setContacts(imListVo.members);
				}
				break;
			case PUBLIC_TEAM:
			case PRIVATE_TEAM:
				if (imListVo.group != null) {
					// Team rows load a small group thumbnail through secondaryFetcher, and only
					// when a group is attached.
					PictureInfo sourceInfo = PictureInfo.newGroupSmall(imListVo.group.thumbLabel);
					secondaryFetcher.displayImageInView(sourceInfo, null, viewHolder.headView, position, conView, viewGroup,
							imListVo.group.thumbLabel);
				}
				break;
			case DISCUSSGROUP:
				if (viewHolder.headView != null) {
					viewHolder.headView.setTag(position);
				}

				Bitmap image = null;
				// 讨论组的icon
				if (AbsMsgFragment.this instanceof MessageFragment) {
					if (discussIcon == null) {
						image = FragmentUtils.decodeResource(getResources(), R.drawable.discuss, decodeOptions);
						if (image != null) {
							discussIcon = BitmapUtils.getRoundedCornerBitmap(image);
						}
					}
					image = discussIcon;
					if (image != null && viewHolder.headView != null) {
						viewHolder.headView.setImageBitmap(image);
					}
				} else if (AbsMsgFragment.this instanceof WorkDiscussListFragment) {
					if (imListVo.chatType == ChatSourceType.NOTIFICATION) {
						if (notifyIcon == null) {
							image = FragmentUtils.decodeResource(getResources(), R.drawable.v2__apps_ic__notify, decodeOptions);
							if (image != null) {
								notifyIcon = BitmapUtils.getRoundedCornerBitmap(image, cornerRadius);
								// The source bitmap is recycled only when rounding returned a new
								// bitmap; if the same object came back, recycling it would destroy
								// the cached icon.
								if (!BitmapUtils.isEqual(image, notifyIcon)) {
									if (!image.isRecycled()) {
										image.recycle();
									}
								}
							}
						}
						image = notifyIcon;

					} else if (imListVo.chatType == ChatSourceType.WORKFLOW) {
						if (workflowIcon == null) {
							image = FragmentUtils.decodeResource(getResources(), R.drawable.v2__apps_ic__workflow, decodeOptions);
							if (image != null) {
								workflowIcon = BitmapUtils.getRoundedCornerBitmap(image, cornerRadius);
								if (!BitmapUtils.isEqual(image, workflowIcon)) {
									if (!image.isRecycled()) {
										image.recycle();
									}
								}
							}
						}
						image = workflowIcon;

					} else if (imListVo.chatType == ChatSourceType.MISSION) {
						if (taskIcon == null) {
							image = FragmentUtils.decodeResource(getResources(), R.drawable.app_icon_task, decodeOptions);
							if (image != null) {
								taskIcon = BitmapUtils.getRoundedCornerBitmap(image, cornerRadius);
								if (!BitmapUtils.isEqual(image, taskIcon)) {
									if (!image.isRecycled()) {
										image.recycle();
									}
								}
							}
						}
						image = taskIcon;

					} else if (imListVo.chatType == ChatSourceType.EXPENSES) {
						if (expenseIcon == null) {
							image = FragmentUtils.decodeResource(getResources(), R.drawable.v2__apps_ic__expense, decodeOptions);
							if (image != null) {
								expenseIcon = BitmapUtils.getRoundedCornerBitmap(image, cornerRadius);
								if (!BitmapUtils.isEqual(image, expenseIcon)) {
									if (!image.isRecycled()) {
										image.recycle();
									}
								}
							}
						}
						image = expenseIcon;

					} else {
						if (defaultGroupIcon == null) {
							image = FragmentUtils.decodeResource(getResources(), R.drawable.ic_group_default_small, decodeOptions);
							if (image != null) {
								defaultGroupIcon = BitmapUtils.getRoundedCornerBitmap(image, cornerRadius);
								if (!BitmapUtils.isEqual(image, defaultGroupIcon)) {
									if (!image.isRecycled()) {
										image.recycle();
									}
								}
							}
						}
						image = defaultGroupIcon;
					}
					// On screens other than these two, discussion rows get no image here.
					if (image != null && viewHolder.headView != null) {
						viewHolder.headView.setImageBitmap(image);
					}
				}
				break;
			case USER:
			case SUBSCRIPTION_NUMBER:
			case REPORT:
			case USER_TIPS:
				// Contact-based rows need a contact and a headView (view types 1 or 2); the row
				// position is stored as the image view's tag before the fetch.
				viewHolder.headView.setTag(position);
				Contact c = imListVo.contact;
				PictureInfo sourceInfo = PictureInfo.newContactSmall(c.getThumbLabel());
				primaryFetcher.displayImageInView(sourceInfo, c.name, viewHolder.headView, position, conView, viewGroup, c.thumbLabel);
				break;
			// Main-list subscription and report rows use fixed drawables instead of a fetched
			// avatar.
			case SUBSCRIPTION_NUMBER_IN_MESSAGE_MAIN_LIST:
				viewHolder.headView.setImageResource(R.drawable.subscrition_msg);
				break;
			case REPORT_IN_MESSAGE_MAIN_LIST:
				viewHolder.headView.setImageResource(R.drawable.report_msg);
			}
		}
	}

	// 对于有@的情况作出处理
	public void clearAtTipsFor(long contactServerId, long groupServerId, long msgServerId) {
		// A zero message id, or both ids zero, makes the call a no-op; imListVoList may be null
		// here without error.
		if (imListVoList == null || msgServerId == 0 || (contactServerId == 0 && groupServerId == 0)) {
			AppLogger.info(TAG, "mImListVoList = " + imListVoList + ", contactServerId = " + contactServerId
					+ ", groupServerId = " + groupServerId);
			return;
		}
		// Rows without a positive sid are skipped; the first matching row is handled and the
		// method returns at once.
		for (ImListVO vo : imListVoList) {
			if (vo != null) {
				if (vo.sid <= 0) {
					continue;
				}
				// Contact rows update their unread count whenever the sid matches, regardless of
				// sender.
				if (vo.imType == ImType.USER) {
					if (vo.sid == contactServerId) {
						new MessageCacheService().updateUnreadCount(vo, msgServerId);
						notifyListChanged();
						return;
					}
				} else if (groupServerId > 0 && (vo.imType == ImType.GROUP || vo.imType == ImType.PRIVATE_TEAM
						|| vo.imType == ImType.PUBLIC_TEAM || vo.imType == ImType.IM_GROUP || vo.imType == ImType.DISCUSSGROUP)) {
					if (vo.sid == groupServerId) {
						long accountServerId = AppSession.getCurrentServerId();
						// 请求中的联系人是自己
						if (contactServerId == accountServerId) {
							new MessageCacheService().updateUnreadCount(vo, msgServerId);
							boolean hasAtTip = false;
							String atTipString = "[" + getString(R.string.at_tips) + "]";
							if (vo.mentioned && !TextUtils.isEmpty(vo.richTitle.toString())) {
								hasAtTip = vo.richTitle.toString().startsWith(atTipString);
								if (hasAtTip) {
									// 移除@字样

									if (vo.badgeCount == 0) {
										vo.richTitle.replace(0, atTipString.length(), "");
									}
								}
							}
							notifyListChanged();
							return;
						}
					}
				}
			}
		}
	}
}
