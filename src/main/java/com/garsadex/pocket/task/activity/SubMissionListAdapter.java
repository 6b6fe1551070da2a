/*
 * Binds sub-tasks to rows, each with a completion checkbox, the task text, an optional tag holding
 * the first head person's name and the deadline, and an optional picture strip. Click, touch and
 * checked-change listeners are attached once, when a row is inflated, so their setters must be
 * called before rows are created. Each checkbox carries its row's holder as a tag, so a listener
 * can read the holder's position, which is refreshed on every bind. After its first draw, each
 * checkbox's touch area is widened by a TouchDelegate on its parent. setTimeOffset shifts the
 * clock used in the deadline comparison.
 */
package com.garsadex.pocket.task.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.task.pojo.SimpleContact;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.vo.TaskVo;
import com.garsadex.pocket.uin.common.RoundRectSpans;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class SubMissionListAdapter extends BaseAdapter{
	/**
	 * 提示文字的颜色
	 */
	private int hintColor = Color.parseColor("#999999");
	/**
	 * 常规文字的颜色
	 */
	private int textColor = Color.parseColor("#000000");
	/**
	 * 截止时间的颜色
	 */
	
	private int midGrayColor = Color.parseColor("#666666");
	
	
	private List<TaskVo> tasks;
	
	private LayoutInflater inflater;
	
	/**
	 * checkbox点击事件
	 */
	private View.OnClickListener clickListener;
	
	private CompoundButton.OnCheckedChangeListener checkedChangeListener;
	private View.OnTouchListener touchListener;
	private Context context;
	
	private ImageWorker imageWorker;
	
	/**
	 * Added to System.currentTimeMillis in the deadline comparison in getView; it defaults to 0.
	 */
	private long timeOffset;
	private int dottingColor;
	
	public SubMissionListAdapter(Context context, List<TaskVo> tasks) {
		this.tasks = tasks;
		inflater = LayoutInflater.from(context);
		this.context = context;
		Resources res = context.getResources();
		dottingColor = res.getColor(R.color.public_dotting_color);
		// Every row's picture layout shares this one image fetcher.
		imageWorker = new ImageWorker2(context).imageFetcher;
	}
	
	
	
	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	public void setTouchListener(View.OnTouchListener touchListener) {
		this.touchListener = touchListener;
	}
	
	/**
	 * 设置时间偏移, 计算未完成任务是否过期时加到本地当前时间上
	 * @param timeOffset 时间偏移
	 */
	public void setTimeOffset(long timeOffset){
		this.timeOffset = timeOffset;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final SubMissionViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sub_mission, null, false);
			holder = new SubMissionViewHolder();
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_completed);
			holder.details = (TextView) convertView.findViewById(R.id.tv_details);
			holder.pictureLayout = (FlexiblePictureLayout) convertView.findViewById(R.id.fpl);
			holder.pictureLayout.setImageWorker(imageWorker);
			holder.pictureLayout.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {
				
				@Override
				public void onClick(int selectedIndex, String imgLabel,
						List<String> imgList) {
					// The picture list is copied into a new ArrayList before being handed to the
					// image viewer.
					ArrayList<String> intentList = new ArrayList<String>(imgList);
					IntentManager.MiscIntents.startImageShow(context, intentList, true, selectedIndex);
				}
			});
			holder.alphaContainer=convertView.findViewById(R.id.rl_part_alpha_change);
			// Listeners are read only here, at inflation, so a row created before a setter call
			// keeps the old listener, or null.
			holder.checkBox.setOnClickListener(clickListener);
			holder.checkBox.setOnCheckedChangeListener(checkedChangeListener);
			holder.checkBox.setOnTouchListener(touchListener);
			//当checkBox被画出来后,修改checkBox的touch范围
			holder.checkBox.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				
				@Override
				public boolean onPreDraw() {
					// The listener removes itself, so the touch area is set once per row, on its
					// first draw.
					holder.checkBox.getViewTreeObserver().removeOnPreDrawListener(this);
					int ll = holder.checkBox.getLeft();
					int rr = holder.checkBox.getRight();
					ViewGroup group = (ViewGroup) holder.checkBox.getParent();
					int extraTouch = context.getResources().getDimensionPixelSize(R.dimen.mission_cb_extra_touch_length);
					if (group != null) {
						// Widens the hit area horizontally by extraTouch on each side and
						// stretches it to the parent's full height. For example, a checkbox at
						// left 20 and right 70 with extraTouch 16 gets a rect from 4 to 86.
						Rect rect = new Rect(ll - extraTouch, 0, rr+ extraTouch, group.getHeight());
						TouchDelegate expandTouchDelegator = new TouchDelegate(rect, holder.checkBox);
						group.setTouchDelegate(expandTouchDelegator);
					}
					return true;
				}
			});
			// Lets the checkbox listeners reach the holder, and through it the current position.
			holder.checkBox.setTag(holder);
			convertView.setTag(holder);
		}else {
			holder = (SubMissionViewHolder) convertView.getTag();
		}
		// Updated on every bind because recycled rows move between positions.
		holder.position = position;
		TaskVo taskVo = (TaskVo) getItem(position);
		boolean isComplete = taskVo.taskStatue == Task.TaskStatue.TS_FINISHED;
		holder.checkBox.setChecked(isComplete);
		// setText replaces the previous bind's text, so the deadline span appended below does not
		// pile up on recycled rows.
		holder.details.setText(taskVo.taskContent);

		if (isComplete) {
			// The text color changes only when the completion state flips. A new holder starts
			// with wasChecked false, so a fresh unfinished row keeps its layout's color.
			if (!holder.wasChecked) {// 如果本来是没完成的,然后改成完成的,则更新颜色
				holder.details.setTextColor(hintColor);
			}
			holder.wasChecked = true;
		} else {
			if (holder.wasChecked) {// 如果本来是完成的,然后改成没完成的,则更新颜色
				holder.details.setTextColor(textColor);
			}
			holder.wasChecked = false;
		}

		// 截止时间
		int headerLen = 0;
		String rawDeadLine = null;
		SimpleContact header = null;
		// The first head person is used. A deleted person contributes an empty name, but headerLen
		// still counts the separator space.
		if (taskVo.headPersons != null && taskVo.headPersons.size() > 0 && (header = taskVo.headPersons.get(0)) != null) {// 有负责人
			if (header != null && header.isDelete != IsDelete.YES) {
				rawDeadLine = header.name;
			} else {
				rawDeadLine = "";
			}

			// headerLen is the name's length plus the space that follows it. For example, a
			// two-character name gives 3, and the text becomes "xx 05-12" when there is a
			// deadline.
			headerLen = rawDeadLine.length() + 1;
		}

		if (taskVo.deadTime > 0) {// 有截止时间
			// With no head person, the date stands alone; otherwise a space separates the name and
			// the date, so a deleted head person gives " 05-12" with headerLen 1.
			if (rawDeadLine == null) {
				rawDeadLine = "";
			} else {
				rawDeadLine += " ";
			}

			rawDeadLine += TimeUtils.formatTime(taskVo.deadTime, TimeUtils.isThisYear(taskVo.deadTime) ? "MM-dd" : "yyyy-MM-dd");

		}

		// Empty when there is neither a head person nor a deadline, or when only a deleted head
		// person is present with no deadline; the tag is then skipped.
		if (!TextUtils.isEmpty(rawDeadLine)) {
			SpannableString ms = new SpannableString(rawDeadLine);
			ImageSpan deadlineSpan = null;
			// Finished tasks get a single hint-colored span, and tasks with no deadline a single
			// mid-gray span.
			if (isComplete || taskVo.deadTime == 0) {
				deadlineSpan = RoundRectSpans.createColoredSpan(context, rawDeadLine, isComplete ? hintColor : midGrayColor);
			} else {// 未完成的任务是否过期
				// The deadline is compared against deadTime plus 86400000 minus 28800000, which is
				// 57600000 ms after deadTime, using the local clock shifted by timeOffset.
				if (System.currentTimeMillis() + timeOffset <= taskVo.deadTime + 86400000 - 28800000) {// 还没过期
					deadlineSpan = RoundRectSpans.createDefaultSpan(context, rawDeadLine, new int[] { midGrayColor }, new int[] { headerLen });
				} else {// 已经过期
					deadlineSpan = RoundRectSpans.createDefaultSpan(context, rawDeadLine, new int[] { midGrayColor }, new int[] { headerLen });
				}
			}
			// The whole name-and-date string becomes one image span, appended after the task text.
			ms.setSpan(deadlineSpan, 0, ms.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.details.append(ms);
		}
		
		if (taskVo.pictureAttachments != null && taskVo.pictureAttachments.size() > 0) {
			// Pictures left from a recycled row are cleared before this task's pictures are added.
			// When there are none, the layout is only hidden.
			holder.pictureLayout.removeAll();
			for (ImJsonParser.ImPictureOrFile pic : taskVo.pictureAttachments) {
				holder.pictureLayout.add(pic);
			}
			holder.pictureLayout.setVisibility(View.VISIBLE);
		} else {
			holder.pictureLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Public because listeners outside the adapter read it from the checkbox tag.
	 */
	public class SubMissionViewHolder {
		public CheckBox checkBox;
		public TextView details;
		public FlexiblePictureLayout pictureLayout;
		/**
		 * 当前页面想要设置响应点击事件的(除了checkBox之外的)根布局
		 */
		public View alphaContainer;
		/**
		 * 是否 被checkbox选择了
		 */
		public boolean wasChecked;
		/**
		 * item的位置
		 */
		public int position;
	}
}
