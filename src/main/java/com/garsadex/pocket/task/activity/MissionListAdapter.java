/*
 * Binds a list of tasks to rows, using one row layout for finished tasks and another for
 * unfinished ones, and chooses between them through getItemViewType. Each row shows the task's
 * plain text, a priority background, a deadline line and a sub-task count. Unfinished rows also
 * get the creator's avatar, which opens that person's detail screen when tapped, plus a divider
 * when the next task is finished. The deadline text comes from three helpers. isOverdue picks
 * between setDeadlineText and getOverdueDays, and all three compare calendar days and years taken
 * from ApplicationUtils.getCurrentTime. setImageWorker must be called before any unfinished row
 * whose task has a creator is bound.
 */
package com.garsadex.pocket.task.activity;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.task.vo.MissionListVo;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.Calendar;
import java.util.List;

/**
 * 任务列表界面的适配器
 * 已完成与未完成两种类型的列表使用不同的item布局
 */
public class MissionListAdapter extends BaseListAdapter<MissionListVo> {
	private ImageWorker imageWorker;

	public MissionListAdapter(Context c, List<MissionListVo> t) {
		super(c, t);
	}
	

	/**
	 * Two types: 0 for unfinished rows and 1 for finished rows, so that a recycled view always
	 * matches the layout of the row it is reused for.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	
	public void setImageWorker(ImageWorker imageWorker) {
		this.imageWorker = imageWorker;
	}
	
	@Override
	public int getItemViewType(int position) {
		boolean isFinished = isFinished(position);
		return isFinished ? 1 : 0;
	}
	
	/**
	 * Reads items2 directly, so position must be a valid index.
	 */
	public boolean isFinished(int position) {
		return items2.get(position).taskStatue == Task.TaskStatue.TS_FINISHED;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MissionViewHolder holder;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored in the view's tag.
		if(convertView == null) {
			holder = new MissionViewHolder();
			switch (getItemViewType(position)) {
			case 0:
				convertView = inflater.inflate(R.layout.item_mission_list_uncomplete, parent, false);
				holder.deadline = (TextView) convertView.findViewById(R.id.txt_sub_1);
				holder.subCount = (TextView) convertView.findViewById(R.id.txt_sub_2);
				break;
			case 1:
				convertView = inflater.inflate(R.layout.item_mission_list_complete, parent, false);
				holder.deadline = (TextView) convertView.findViewById(R.id.txt_sub_1);
				holder.subCount = (TextView) convertView.findViewById(R.id.txt_sub_2);
				break;

			default:
				break;
			}
			// These views are looked up by the same ids in both layouts, so they are resolved
			// after the switch.
			holder.priority = (TextView) convertView.findViewById(R.id.tv_priority);
			holder.head = (ImageView) convertView.findViewById(R.id.img_head);
			holder.content = (TextView) convertView.findViewById(R.id.txt_mission_content);
			holder.tag = (ImageView) convertView.findViewById(R.id.img_tag);
			holder.line = (ImageView) convertView.findViewById(R.id.img_line);
			holder.lineNoMargin = (ImageView) convertView.findViewById(R.id.img_line_not_margin);
			convertView.setTag(holder);
		}else {
			holder = (MissionViewHolder) convertView.getTag();
		}
		final MissionListVo item = items2.get(position);
		// Content is cut to two lines with a trailing ellipsis, and rich text is reduced to plain
		// text first.
		holder.content.setMaxLines(2);
		holder.content.setEllipsize(TextUtils.TruncateAt.END);
		holder.content.setText(RichTextCodec.toPlainText(item.taskContent));
		
		/*
		 * 优先级
		 */
		if(item.priority == Task.PRIORITY_NORMAL){
			holder.priority.setBackgroundResource(R.drawable.priority_gray_bg);
		}else {
			holder.priority.setBackgroundResource(R.drawable.priority_org_bg);
		}
		
		if(getItemViewType(position) == 0) {
			//未完成
			/**
			 * 为列表中未完成的任务设置头像及其点击事件
			 */
			if(item.creator != null) {
				// imageWorker is used here with no null check, so it must already be set.
				PictureInfo info = PictureInfo.newContactSmall(item.creator.lable);
				imageWorker.displayImage(info, item.creator.name,
						holder.head);
				holder.head.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Contact clickedContact = new Contact();
						clickedContact.name = item.creator.name;
						clickedContact.serverId = item.creator.serverId;
						clickedContact.thumbLabel = item.creator.lable;
						IntentManager.PersonDetailIntents.startPersonDetail(context, clickedContact, true);
					}
					
				});
			}else {
				// A recycled row may still hold another task's avatar and click handler, so both
				// are cleared when there is no creator.
				holder.head.setImageDrawable(null);
				holder.head.setOnClickListener(null);
			}
			holder.lineNoMargin.setVisibility(View.GONE);
			// The no-margin divider appears only on an unfinished row that is followed by a
			// finished one, which marks where the two groups meet; the last row never shows it.
			if(!(position == getCount()-1) && isFinished(position+1)) {
				holder.lineNoMargin.setVisibility(View.VISIBLE);
			}else {
				holder.lineNoMargin.setVisibility(View.GONE);
			}
			// A deadTime of zero or less means the task has no deadline.
			if(item.deadTime <= 0) {
				holder.deadline.setTextColor(Color.parseColor("#999999"));
				holder.deadline.setText(R.string.no_dead_line);
			}else {
				// When isOverdue returns true (deadline is today or later), the formatted date is
				// shown; otherwise the number of days since the deadline is shown.
				if(isOverdue(item)) {
					setDeadlineText(holder, item.deadTime);
					holder.deadline.setTextColor(Color.parseColor("#999999"));
				}else {
					int overdueDays = getOverdueDays(item);
					holder.deadline.setText(context.getResources().getString(R.string.overdue_days, overdueDays+""));
					holder.deadline.setTextColor(Color.parseColor("#999999"));
				}
			}
		
			
		}else {
			//已完成
			holder.head.setImageResource(R.drawable.ico_mission_complete_head);
			// Finished rows always show the date or the no-deadline text and never a day count.
			if(item.deadTime <= 0) {
				holder.deadline.setTextColor(Color.parseColor("#999999"));
				holder.deadline.setText(R.string.no_dead_line);
			}else {
				setDeadlineText(holder, item.deadTime);
				holder.deadline.setTextColor(Color.parseColor("#999999"));
			}
			
			
			holder.lineNoMargin.setVisibility(View.GONE);
		}
		
		/*
		 * 是否显示子任务图标和子任务个数
		 */
		if(item.subTaskCount > 0) {
			holder.tag.setVisibility(View.VISIBLE);
			holder.subCount.setVisibility(View.VISIBLE);
			holder.subCount.setText(context.getString(R.string.number_of_sub_mission, item.subTaskCount+""));
		}else {
			holder.tag.setVisibility(View.GONE);
			holder.subCount.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Formats the deadline with the dead_line pattern when it falls in the current year and with
	 * dead_line_year otherwise, comparing years from ApplicationUtils.getCurrentTime.
	 */
	public void setDeadlineText(MissionViewHolder holder, long time) {
		int today = 0;
		int year = 0;
		String deadlineString = "";
		
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(ApplicationUtils.getCurrentTime());
		today = now.get(Calendar.DAY_OF_YEAR);
		year = now.get(Calendar.YEAR);
		
		Calendar deadline = Calendar.getInstance();
		deadline.setTimeInMillis(time);
		int deadlineToday = deadline.get(Calendar.DAY_OF_YEAR);
		int deadlineYear = deadline.get(Calendar.YEAR);
		
		if(year == deadlineYear) {
			deadlineString = TimeUtils.formatTime(time, getStringRes(R.string.dead_line));
		}else {
			deadlineString = TimeUtils.formatTime(time, getStringRes(R.string.dead_line_year));
		}
		holder.deadline.setText(deadlineString);
	}

	/**
	 * Counts days as day-of-year differences and treats every year as 365 days. For example, today
	 * is day 10 of one year and the deadline is day 360 of the year before: 365 - 360 + 10 = 15. A
	 * deadline in a later year is logged and gives 0.
	 */
	public int getOverdueDays(final MissionListVo item) {
		int overdueDays = 0;
		int today = 0;
		int year = 0;
		
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(ApplicationUtils.getCurrentTime());
		today = now.get(Calendar.DAY_OF_YEAR);
		year = now.get(Calendar.YEAR);
		
		Calendar deadline = Calendar.getInstance();
		deadline.setTimeInMillis(item.deadTime);
		int deadlineToday = deadline.get(Calendar.DAY_OF_YEAR);
		int deadlineYear = deadline.get(Calendar.YEAR);
		
		if(year == deadlineYear) {
			overdueDays = today - deadlineToday;
		}else if(year > deadlineYear){
			int i = year - deadlineYear;
			if(i == 1) {
				overdueDays = 365 - deadlineToday + today;
			}else {
				overdueDays = i*365 - deadlineToday + today;
			}
		}else {
			AppLogger.info("MissionListAdapter", "当前获取的年 小于任务截止年份." + item.deadTime);
		}
		return overdueDays;
	}
	
	/**
	 * Returns true when the deadline is in a later year, or in the same year on today's
	 * day-of-year or later. It returns false when the deadline day or year has already passed.
	 */
	public boolean isOverdue(final MissionListVo item) {
		boolean isOverdue = false;
		int today = 0;
		int year = 0;
		
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(ApplicationUtils.getCurrentTime());
		today = now.get(Calendar.DAY_OF_YEAR);
		year = now.get(Calendar.YEAR);
		
		Calendar deadline = Calendar.getInstance();
		deadline.setTimeInMillis(item.deadTime);
		int deadlineToday = deadline.get(Calendar.DAY_OF_YEAR);
		int deadlineYear = deadline.get(Calendar.YEAR);
		
		if(year == deadlineYear) {
			isOverdue = today > deadlineToday ? false : true;
		}else {
			isOverdue = year >= deadlineYear ? false : true;
		}
		
		return isOverdue;
	}
	
	/**
	 * Caches the row's views so that findViewById runs once per inflated row.
	 */
	private class MissionViewHolder {
		ImageView head;
		TextView content;
		ImageView tag;
		ImageView line;
		TextView subCount;
		TextView deadline;
		ImageView lineNoMargin;
		TextView priority;
	}
	
}
