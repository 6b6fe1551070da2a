/*
 * Supplies the rows of a notification list view from an in-memory list of NotificationLine
 * entries. The mutator methods find entries by server id or by local notification id, change or
 * reorder them, and then call notifyDataSetChanged so the view redraws. getView inflates a row or
 * reuses one, then hands it to bindView. bindView shows or hides the counts and markers, sets the
 * texts, and shows either a send time or a sending/failed label with an icon sized in the
 * constructor.
 */
package com.garsadex.pocket.notify.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.ContactViewUtils;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.notify.model.NotificationLine;
import com.garsadex.pocket.notify.net.VoteCounts;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 通知详情的适配器
 * 
 */
public class NotifyContentAdapter extends BaseAdapter {
	private static final String TAG = NotifyContentAdapter.class.getSimpleName();

	/**
	 * 列表项数据.
	 */
	protected List<NotificationLine> items = new ArrayList<NotificationLine>();

	private Context context;
	/**
	 * 
	 * layoutInflater
	 */
	private LayoutInflater inflater;
	/**
	 * Passed to ContactViewUtils.displayContact to load each row's creator head image.
	 */
	private ImageWorker imageFetcher;
	// 发送中的图标
	private Drawable sendingDrawable;
	// 发送失败的图标
	private Drawable sendFailDrawable;

	/**
	 * 通知详情的构造方法
	 * 
	 * @param context
	 */
	public NotifyContentAdapter(Context context, ImageWorker fetcher) {
		this.context = context;
		this.imageFetcher = fetcher;
		inflater = LayoutInflater.from(context);
		sendingDrawable = context.getResources().getDrawable(R.drawable.msg_sending);
		sendFailDrawable = context.getResources().getDrawable(R.drawable.msg_send_fail);
		// setCompoundDrawables draws a drawable using its own bounds, so both status icons are
		// sized here once to a square the size of the time text.
		sendingDrawable.setBounds(0, 0, (int) context.getResources().getDimension(
				R.dimen.im_chat_content_time_text_size), (int) context.getResources().getDimension(
				R.dimen.im_chat_content_time_text_size));
		sendFailDrawable.setBounds(0, 0, (int) context.getResources().getDimension(
				R.dimen.im_chat_content_time_text_size), (int) context.getResources().getDimension(
				R.dimen.im_chat_content_time_text_size));
	}

	/**
	 * Finds the first entry whose server id equals id and sets its flagged, sequence, version and
	 * hidden values, which bindView reads for the read marker, the comment count, the second count
	 * and the favorite marker; an unknown id changes nothing.
	 */
	public void updateItemState(long id, boolean showOpInfo, int readCount, int like, boolean favorite) {
		for (NotificationLine item : items) {
			if (item.getServerId() == id) {
				item.setFlagged(showOpInfo);
				item.setSequence(readCount);
				item.setVersion(like);
				item.setHidden(favorite);
				notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 更新item状态
	 * 
	 * @param item
	 */
	public void refreshItemFlag(NotificationLine item) {
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			// Only the hidden flag is copied from the given item, and only into the first entry
			// with the same server id.
			if (items.get(i).getServerId() == item.getServerId()) {
				items.get(i).setHidden(item.isHidden());
				notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * 更新item的发送状态
	 * 
	 * @param serverId
	 * @param status
	 */
	public void updateSendStatus(long serverId, SendStatus status) {
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			// The match is on each entry's notification id, compared against the serverId
			// argument.
			if (items.get(i).getNotificationId() == serverId) {
				items.get(i).setSendStatus(status);
				notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * 接收消息发送成功的处理
	 * 
	 * @param notificationId
	 * @param messageStatus
	 */
	public void updateSendStatusAndTime(int notificationId, long notificationServerId, SendStatus messageStatus) {
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			// The entry is found by its local notification id, and the returned server id is then
			// stored on it, so later server-id lookups such as removeItemById and updateItemState
			// can find it.
			if (items.get(i).getNotificationId() == notificationId) {
				items.get(i).setSendStatus(messageStatus);
				items.get(i).setServerId(notificationServerId);
				notifyDataSetChanged();
				return;
			}
		}
	}

	public void setItems(List<NotificationLine> newItems) {
		// The list is cleared and refilled rather than replaced, so a list obtained earlier from
		// getItems stays the live one.
		this.items.clear();
		this.items.addAll(newItems);
		notifyDataSetChanged();
	}

	public void appendItems(List<NotificationLine> moreItems) {
		this.items.addAll(moreItems);
		notifyDataSetChanged();
	}

	/**
	 * 加到列表最前面
	 */
	public void prependItems(List<NotificationLine> newItems) {
		this.items.addAll(0, newItems);
		notifyDataSetChanged();
	}

	/**
	 * 加一项到列表最前面
	 */
	public void prependItem(NotificationLine item) {
		this.items.add(0, item);
		notifyDataSetChanged();
	}

	/**
	 * 具体的列表项应该判断一下，replaceFrom是否在合理的取值范围之内。
	 * 
	 * @param replaceFrom
	 * @param replacer
	 */
	public void replaceItemsFrom(int replaceFrom, List<NotificationLine> replacer) {
		// Keeps the first replaceFrom existing entries and then appends replacer. For example,
		// [a,b,c,d] with replaceFrom 2 and [x,y] becomes [a,b,x,y]. A replaceFrom of 0 or below
		// keeps nothing, and one past the end keeps every entry.
		List<NotificationLine> newItems = new ArrayList<NotificationLine>();

		for (int i = 0; i < replaceFrom; i++) {
			if (i < items.size()) {
				newItems.add(items.get(i));
			}
		}
		for (int i = 0; i < replacer.size(); i++) {
			newItems.add(replacer.get(i));
		}
		// Unlike the other mutators, this swaps in a new list object, so a list returned earlier
		// by getItems no longer reflects the adapter.
		this.items = newItems;
		notifyDataSetChanged();

	}

	/**
	 * 把item放到列表最前面。
	 */
	public void moveItemToTop(NotificationLine item) {
		if (items == null) {
			return;
		}
		// 如果原来在list中，先remove掉.
		for (int i = 0; i < items.size(); i++) {
			// Drops the first entry with the same notification id and then puts the given item at
			// the front. For example, moving b in [a,b,c] gives [b,a,c]; an item not yet in the
			// list is simply prepended.
			if (items.get(i).getNotificationId() == item.getNotificationId()) {
				items.remove(i);
				break;
			}
		}
		items.add(0, item);
		notifyDataSetChanged();
	}

	public void replaceItem(NotificationLine item) {
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			// The given object takes the matched entry's place; if no notification id matches,
			// nothing changes and the view is not refreshed.
			if (items.get(i).getNotificationId() == item.getNotificationId()) {
				items.set(i, item);
				notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * 应用计数的更新
	 * 
	 * @param requestParam
	 */
	public void applyStatusUpdates(List<VoteCounts> requestParam) {
		if (CollectionUtils.isNotEmpty(items)) {
			for (VoteCounts vc : requestParam) {
				// For each count update, scans from the end and writes totalCount to sequence and
				// optionCount to version on the last entry whose server id equals voteId. When
				// items is empty, no updates apply and no refresh happens.
				for (int i = items.size() - 1; i >= 0; i--) {
					NotificationLine notification = items.get(i);
					if (vc.voteId == notification.getServerId()) {
						notification.setSequence(vc.totalCount);
						notification.setVersion(vc.optionCount);
						break;
					}

				}
			}
			notifyDataSetChanged();
		}
	}

	public void removeItem(NotificationLine item) {
		if (items == null) {
			return;
		}
		// Removal relies on NotificationLine equality, not on any id.
		items.remove(item);
		notifyDataSetChanged();
	}

	public void removeItemById(long notificationId) {
		if (items == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			// Removes only the first entry whose server id matches.
			if (items.get(i).getServerId() == notificationId) {
				items.remove(i);
				notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * 返回最后一项的ID
	 * 
	 * @return 如果有项目，返回最后一个项目的id；如果没有项目则返回 -1.
	 */
	public long getLastItemId() {
		// Returns -1 for an empty list.
		if (items == null || items.size() == 0) {
			return -1L;
		}

		// The value returned is the server id of the last item.
		return items.get(items.size() - 1).getServerId();
	}

	public List<NotificationLine> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are server ids, so unsent entries with server id 0 share an id.
		return items.get(position).getServerId();
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = convertView;
		// Views and their holder are only created when no row is being recycled; a recycled row
		// brings its holder back through the tag.
		if (view == null) {
			view = inflater.inflate(R.layout.item_notify_content_list, null);
			holder.commentText = (TextView) view.findViewById(R.id.notify_item_comment);
			holder.headImage = (ImageView) view.findViewById(R.id.notify_item_head);
			holder.summaryText = (TextView) view.findViewById(R.id.notify_item_summary);
			holder.titleText = (TextView) view.findViewById(R.id.notify_item_title);
			holder.praiseText = (TextView) view.findViewById(R.id.notify_item_praise);
			holder.sendTimeText = (TextView) view.findViewById(R.id.notify_item_send_time);
			holder.readTag = (ImageView) view.findViewById(R.id.notify_read_tag);
			holder.statusText = (TextView) view.findViewById(R.id.notify_item_status);
			holder.favoriteTag = (ImageView) view.findViewById(R.id.imgview_favorite_tag);
			holder.commentLine = (ImageView) view.findViewById(R.id.notify_comment_line);
			holder.statusLayout = (LinearLayout) view.findViewById(R.id.notify_status);
			view.setTag(holder);
		}
		holder = (ViewHolder) view.getTag();
		NotificationLine msg = items.get(position);
		if (msg != null) {
			holder.headImage.setTag(msg.getCreatorId()); // 存下 ContactId

			bindView(holder, msg, position, view, parent);
		}
		return view;

	}

	/**
	 * 绑定每一项
	 * 
	 * @param holder
	 * @param msg
	 * @param position
	 * @param view
	 * @param parent
	 */
	private void bindView(ViewHolder holder, NotificationLine msg, int position, View view, ViewGroup parent) {
		if (holder != null && msg != null) {

			// 绑定评论数
			boolean isShowOpInfo = false;
			// A sequence of 0 or less hides the comment text.
			if (msg.getSequence() > 0) {
				holder.commentText.setVisibility(View.VISIBLE);
				holder.commentText.setText(context.getString(R.string.notice_comment_format, msg.getSequence()));
				isShowOpInfo = true;
			} else {
				holder.commentText.setVisibility(View.GONE);
			}

			// 绑定已读数
			if (msg.getVersion() > 0) {
				holder.praiseText.setVisibility(View.VISIBLE);
				holder.praiseText.setText(context.getString(R.string.notice_read_format, msg.getVersion()));
				isShowOpInfo = true;
			} else {
				holder.praiseText.setVisibility(View.GONE);
			}

			// The separator line shows when at least one of the two counts is above zero.
			if (isShowOpInfo) {
				holder.commentLine.setVisibility(View.VISIBLE);
			} else {
				holder.commentLine.setVisibility(View.GONE);
			}
			Contact contact = msg.getCreator();
			ContactViewUtils.displayContact(view, parent, holder.headImage, imageFetcher, position, null, contact,
					msg.getCreatorId());

			// 绑定已阅标志
			if (msg.getServerId() != 0 && !msg.isFlagged()) {
				// The read marker shows only for entries that have a nonzero server id and are not
				// flagged.
				holder.readTag.setVisibility(View.VISIBLE);
			} else {
				holder.readTag.setVisibility(View.GONE);
			}

			// 收藏标识显示
			if (msg.isHidden()) {
				holder.favoriteTag.setVisibility(View.VISIBLE);
			} else {
				holder.favoriteTag.setVisibility(View.GONE);
			}
			// 设置描述
			holder.summaryText.setText(msg.getPlainText());
			// 设置标题
			holder.titleText.setText(msg.getContent());
			// 设置时间
			holder.statusLayout.setVisibility(View.VISIBLE);
			// Entries that are not status aware always show their time. The scheduled time is
			// preferred over the entry date.
			if (!msg.isStatusAware()) {
				holder.statusLayout.setVisibility(View.VISIBLE);
				Date sendTime = msg.getScheduledTime() != null ? msg.getScheduledTime() : msg.getDate();
				holder.sendTimeText.setText(TimeUtils.formatTime(sendTime.getTime(), true));
				holder.statusText.setVisibility(View.INVISIBLE);
			} else if (msg.getSendStatus() == null || msg.getSendStatus() == SendStatus.SUCCESS) {
				holder.statusLayout.setVisibility(View.VISIBLE);
				Date sendTime = msg.getScheduledTime() != null ? msg.getScheduledTime() : msg.getDate();
				holder.sendTimeText.setText(TimeUtils.formatTime(sendTime.getTime(), true));
				holder.statusText.setVisibility(View.INVISIBLE);
			} else {
				// 正在发送或失败
				holder.statusLayout.setVisibility(View.INVISIBLE);
				holder.statusText.setVisibility(View.VISIBLE);
				// Clears any icon left on a recycled row before the switch sets the icon for the
				// current status.
				holder.statusText.setCompoundDrawables(null, null, null, null);
				holder.statusText.setCompoundDrawablePadding(5);
				// FAILURE and SENDING each set their own icon, text and color; any other status
				// leaves the label with no icon and its previous text and color.
				switch (msg.getSendStatus()) {
					case SUCCESS:
						// 布局内容：无
						holder.statusText.setText("");
						holder.statusText.setTextColor(context.getResources().getColor(com.jalnenix.pullrefresh.R.color.black));
						holder.statusText.setVisibility(View.GONE);
						break;
					case FAILURE:
						// 布局内容：失败
						holder.statusText.setCompoundDrawables(sendFailDrawable, null, null, null);
						holder.statusText.setText(context.getString(R.string.send_fail));
						holder.statusText.setTextColor(context.getResources().getColor(R.color.send_fail));
						holder.statusText.setVisibility(View.VISIBLE);
						break;
					case SENDING:
						// 布局内容：发送中
						holder.statusText.setCompoundDrawables(sendingDrawable, null, null, null);
						holder.statusText.setText(context.getString(R.string.send_now));
						holder.statusText.setTextColor(context.getResources().getColor(R.color.sending));
						holder.statusText.setVisibility(View.VISIBLE);
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Holds the row's child views, found once at inflation and stored as the row's tag so recycled
	 * rows skip findViewById.
	 */
	class ViewHolder {
		ImageView headImage;
		TextView summaryText;
		TextView titleText;
		TextView praiseText;
		TextView commentText;
		TextView statusText;
		TextView sendTimeText;
		ImageView readTag;
		ImageView favoriteTag;
		ImageView commentLine;
		LinearLayout statusLayout;
	}
}
