/*
 * Builds one row of a work-track timeline from a TimelineDetailVo together with its previous and
 * next neighbours, and paints the vertical connector line behind the row's child views. A caller
 * passes the three items, the row index, the row count and whether the last segment has ended to
 * setData. setData clears the state it shares with the other methods (lineStyle, hasPhoneChange,
 * the three child layouts). It then picks a bind routine by count and type: stop, movement,
 * exception, rest, single-day summary or no-data hint. The bind routines fill eventLayout,
 * moveLayout and moveEndLayout with TimelineItem and TextView children, and measure point views to
 * set lineStyle offsets. drawTimelineLines later reads those offsets and the neighbours' types to
 * choose the line's extent and colour. Addresses come from a point's stored position or from an
 * asynchronous AddressResolver lookup.
 */
package com.garsadex.pocket.worktrack.wedgit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.legwork.LegWorkNavigator;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.worktrack.pojo.WtEvent;
import com.garsadex.pocket.worktrack.pojo.WtPoint;
import com.garsadex.pocket.worktrack.vo.TimelineDetailVo;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作历史各个时间段元素项
 */
public class TimelineRow extends LinearLayout {

	/** 线起始位置 */
	private int linePaddingLeft;
	/** 起始线高度 */
	private int lineTopOffset;
	/** 屏幕高度 */
	private int screenHeight;
	/** 屏幕宽度 */
	private int screenWidth;

	// 元素类型：0 停留，1 动线，2/4 异常，5 休息，6 无数据
	/** 前一个元素项 */
	private TimelineDetailVo prevItem;
	/** 当前元素项 */
	private TimelineDetailVo currItem;
	/** 后一个元素项 */
	private TimelineDetailVo nextItem;

	/**
	 * Created in inflateRow and used by createItemView to inflate every TimelineItem, so
	 * inflateRow must run before any bind method. initView calls it last.
	 */
	private LayoutInflater inflater;
	/** 所在行的位置 */
	private int position = 0;
	/** item 一共有几条记录 */
	private int itemCount;
	/** 最后一个 item 是否有终止时间 */
	private boolean hasEnd = false;

	/** 线宽 */
	private int lineWidth;

	/**
	 * Three stroke paints that share the width lineWidth: green solid, gray solid and red dashed.
	 * drawTimelineLines chooses among them by the current item's type and its neighbours' types.
	 */
	private Paint greenPaint, redDashPaint, grayPaint;
	/**
	 * Rebuilt on every draw pass. They are kept as fields only so the paths need not be passed
	 * between statements.
	 */
	private Path topPath, bottomPath;
	/**
	 * Mutable offsets shared between the bind methods, which write them (often from measured view
	 * heights), and drawTimelineLines, which reads topY and bottomOffset. setData restores the
	 * defaults before each bind.
	 */
	private LineStyle lineStyle;

	/************* Sub View ****************/
	private View startLineView, endLineView;
	/**
	 * rootLayout is the inflated row. eventLayout holds the upper entries, moveLayout the middle
	 * block (titles, exception text, hints, rest label) and moveEndLayout the end point entries.
	 * setData empties all three on every call.
	 */
	private LinearLayout rootLayout, eventLayout, moveLayout, moveEndLayout;

	/**
	 * Pairs a TimelineItem view with the info it will be bound to. bindDetailRow and bindStopItems
	 * first collect all entries this way, then set index and count once the final list size is
	 * known.
	 */
	private static class ItemHolder {
		public ItemHolder(TimelineItem lineItem, TimelineItem.TimelineItemInfo info) {
			this.info = info;
			this.item = lineItem;
		}

		TimelineItem.TimelineItemInfo info;
		TimelineItem item;
	}

	/**
	 * 线样式
	 */
	private static class LineStyle {
		/**
		 * Pixel y where the lower line segment starts. The upper segment also ends here when the
		 * previous item is an exception, rest or movement.
		 */
		int topY;
		/**
		 * Distance in pixels above the row's bottom edge where the lower line stops. It applies on
		 * the last row and before a rest row.
		 */
		int bottomOffset;
		boolean topVisible = true;
		boolean bottomVisible = true;
	}

	/**
	 * All three constructors delegate to initView, so a row built from code and a row inflated
	 * from XML end up with the same paints, offsets and child layouts.
	 */
	public TimelineRow(Context context) {
		super(context);
		initView(context);
	}

	public TimelineRow(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TimelineRow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	/**
	 * Reads the line dimensions and builds the three paints, then caches the screen size and
	 * creates the default lineStyle. The row skeleton is inflated last, so the layout fields exist
	 * before setData can be called.
	 */
	private void initView(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setDividerDrawable(new ColorDrawable(getResources().getColor(com.jalnenix.pullrefresh.R.color.white)));
		linePaddingLeft = getDimenPixels(R.dimen.tlrLinePaddingLeft);
		lineTopOffset = getDimenPixels(R.dimen.tlrLineFrontHeight);
		lineWidth = getDimenPixels(R.dimen.tlrLineWidth);
		// The default upper-line end is the front height plus tlrTopSpec. The same sum becomes
		// lineStyle.topY, so by default the upper and lower segments meet.
		lineTopOffset += getDimenPixels(R.dimen.tlrTopSpec);

		// 绿色
		greenPaint = new Paint();
		greenPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		greenPaint.setStyle(Style.STROKE);
		greenPaint.setColor(getResources().getColor(R.color.color_00ba22));
		greenPaint.setStrokeWidth(lineWidth);
		// 灰色
		grayPaint = new Paint();
		grayPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		grayPaint.setStyle(Style.STROKE);
		grayPaint.setColor(getResources().getColor(R.color.activity_bg2));
		grayPaint.setStrokeWidth(lineWidth);
		grayPaint.setStrokeWidth(lineWidth);
		// 红色虚线
		redDashPaint = new Paint();
		redDashPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		redDashPaint.setStyle(Style.STROKE);
		redDashPaint.setColor(getResources().getColor(R.color.color_f44940));
		redDashPaint.setStrokeWidth(lineWidth);
		// 虚线属性：实线与空白的长度交替，第二个参数为偏移量
		int dashWidth1 = getDimenPixels(R.dimen.tlrDashHeight1);
		int dashWidth2 = getDimenPixels(R.dimen.tlrDashHeight2);
		// Dash lengths come from dimension resources, so the dash pattern scales with screen
		// density like the stroke width does.
		DashPathEffect dashPathEffect = new DashPathEffect(new float[] { dashWidth1, dashWidth2 }, 1);
		redDashPaint.setPathEffect(dashPathEffect);

		// The screen size is only used to size the fixed-height blocks in showBlankHint and in
		// bindDetailRow's exception branch.
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		// With a reported height of 0, the 400dp fallback keeps those heights positive. At density
		// 1 the own-user block is 400-206 = 194px, and the moveLayout height becomes 194-70 =
		// 124px.
		if (screenHeight == 0)
			screenHeight = DensityUtils.dpToPx(getContext(), 400);
		// These defaults match the values setData reapplies, so a row drawn before its first
		// setData still has sensible offsets. The bottom offset is 6dp.
		lineStyle = new LineStyle();
		lineStyle.bottomVisible = true;
		lineStyle.topVisible = true;
		lineStyle.topY = lineTopOffset;
		lineStyle.bottomOffset = DensityUtils.dpToPx(getContext(), 6);
		// The field is declared further down the class with a default of false. It is cleared here
		// and in setData, and only a detected phone-change event sets it to true.
		hasPhoneChange = false;

		inflateRow();
	}

	/**
	 * Inflates timeline_row_layout with attachToRoot set to false. It can then be added explicitly
	 * after removeAllViews, which leaves rootLayout as the row's single child.
	 */
	private void inflateRow() {
		inflater = LayoutInflater.from(getContext());
		rootLayout = (LinearLayout) inflater.inflate(R.layout.timeline_row_layout, this, false);
		removeAllViews();
		addView(rootLayout);

		// Both line views are shown, hidden and re-margined by the bind methods, so their layout
		// params carry over between calls unless a bind path resets them.
		startLineView = rootLayout.findViewById(R.id.v_start_line);
		endLineView = rootLayout.findViewById(R.id.v_end_line);

		// 动静事件布局
		eventLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_event_layout);
		moveLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_move_layout);
		moveEndLayout = (LinearLayout) rootLayout.findViewById(R.id.ll_move_end_layout);
	}

	/**
	 * Every call resets the shared state before binding, so repeated calls on the same row do not
	 * keep the previous item's views, heights or line offsets.
	 */
	public void setData(TimelineDetailVo lastItem, TimelineDetailVo currentItem,
			TimelineDetailVo nextItem, int row, int count, boolean hasEnd) {
		this.prevItem = lastItem;
		this.currItem = currentItem;
		this.nextItem = nextItem;
		this.position = row;
		this.itemCount = count;
		this.hasEnd = hasEnd;
		this.hasPhoneChange = false;
		lineStyle.bottomVisible = true;
		lineStyle.topVisible = true;
		lineStyle.topY = lineTopOffset;
		lineStyle.bottomOffset = DensityUtils.dpToPx(getContext(), 6);

		eventLayout.removeAllViews();
		moveLayout.removeAllViews();
		moveEndLayout.removeAllViews();
		moveLayout.setVisibility(View.GONE);
		moveLayout.setMinimumHeight(0);
		// showBlankHint and bindDetailRow give moveLayout a fixed height, and the movement and
		// exception paths give it a minimum height. Both are undone here so that a later bind of
		// another type starts from wrap-content.
		moveLayout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		// The blank-hint and exception paths hide the end line, so it is made visible again before
		// each bind.
		endLineView.setVisibility(View.VISIBLE);

		// With a null current item or a count of zero or less, nothing is bound. invalidate still
		// runs, and drawTimelineLines draws nothing while currItem is null.
		if (currItem != null && count > 0) {
			// 设置左侧线
			if (row == 0) {
				// Only the first row shows the start line view. Later rows rely on the line
				// painted in drawTimelineLines.
				startLineView.setVisibility(View.VISIBLE);
			} else {
				startLineView.setVisibility(View.GONE);
			}
			// 绑定
			if (count == 1 && ((hasEnd && (currentItem.type == 0 || currentItem.type == 2)) || (hasEnd && currentItem.type == 4))) {
				bindDetailRow();
			} else if (count == 1 && currentItem.type == 6) {
				showBlankHint();
			} else {
				if (currentItem.type == 4) {
					// This rewrites the caller's object, so the caller's list also sees type 2
					// from here on. Type 4 survives only on the single ended row handled by
					// bindDetailRow, which is why drawTimelineLines tests for 4 only in that case.
					currentItem.type = 2;
				}
				bindDetailItem();
			}
		}
		// Repaints the connector line, since the bind above may have changed lineStyle or the
		// neighbours that decide its colour.
		invalidate();
	}

	/**
	 * drawTimelineLines skips type 6 entirely, so this row shows no painted line. Only the hint
	 * text in moveLayout appears.
	 */
	private void showBlankHint() {
		lineStyle.topVisible = false;
		lineStyle.topY = DensityUtils.dpToPx(getContext(), 11);
		lineStyle.bottomVisible = false;
		lineStyle.bottomOffset = DensityUtils.dpToPx(getContext(), 11);

		startLineView.setVisibility(View.GONE);
		endLineView.setVisibility(View.GONE);
		moveLayout.setVisibility(View.VISIBLE);
		// 当前用户与其他用户的可用高度不同
		int ownHeight = screenHeight - DensityUtils.dpToPx(getContext(), 206);
		int phoneLayoutHeight = currItem.userId != MoaApplication.getInstance2().getCurrentUserId()
				? screenHeight - DensityUtils.dpToPx(getContext(), 256) : ownHeight;

		// The left indent of 88dp plus margin5dp aligns text in moveLayout to the right of the
		// timeline column. The movement and exception paths use the same indent.
		int x = DensityUtils.dpToPx(getContext(), 88) + getDimenPixels(R.dimen.margin5dp);
		// Subtracts two 35dp slots from the available height. Continuing the example: 594-70 =
		// 524px for the own user and 474px for another user.
		long height = phoneLayoutHeight - DensityUtils.dpToPx(getContext(), 35) * 2;
		moveLayout.getLayoutParams().height = (int) (height);

		TextView titleView = createTitleView();
		titleView.setTextColor(getResources().getColor(R.color.center_screen_tip_text_color));
		titleView.setText(getStringRes(R.string.work_track_blank_hint));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixels(R.dimen.tlrTitleTextSize16));
		titleView.setMinimumHeight(0);
		titleView.setMinHeight(0);

		// createTextView gave the view LinearLayout.LayoutParams, so this cast holds. The margin
		// changed here takes effect when the view is added.
		LinearLayout.LayoutParams titleParams = (LayoutParams) titleView.getLayoutParams();
		titleParams.leftMargin = x;
		moveLayout.addView(titleView);
	}

	/**
	 * Gives the row a 10dp top margin when its current layout params are one of the three handled
	 * kinds. Params of another kind, or no params yet (when instanceof is false), leave the row
	 * unchanged. Only the first row calls this.
	 */
	private void setTopMargin() {
		ViewGroup.LayoutParams shitlp = getLayoutParams();
		if (shitlp instanceof FrameLayout.LayoutParams) {
			((FrameLayout.LayoutParams) shitlp).topMargin = DensityUtils.dpToPx(getContext(), 10);
		} else if (shitlp instanceof RelativeLayout.LayoutParams) {
			((RelativeLayout.LayoutParams) shitlp).topMargin = DensityUtils.dpToPx(getContext(), 10);
		} else if (shitlp instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) shitlp).topMargin = DensityUtils.dpToPx(getContext(), 10);
		}
	}

	/**
	 * Builds the single-row layout. For a stop, it lists a start entry (kind 0) with the stay
	 * duration and the first point's address, then the phone-change and legwork entries, then an
	 * end entry (kind 5). For an exception, it places a start entry, an end entry, and a title
	 * with the reason text in a block sized from the screen height.
	 */
	private void bindDetailRow() {
		if (currItem.type == 0) {
			LinearLayout.LayoutParams startLineParams = (LinearLayout.LayoutParams) startLineView.getLayoutParams();
			startLineView.setLayoutParams(startLineParams);
			startLineView.setVisibility(View.VISIBLE);
			endLineView.setVisibility(View.VISIBLE);
			moveLayout.setVisibility(View.GONE);

			setTopMargin();

			List<ItemHolder> items = new ArrayList<TimelineRow.ItemHolder>();
			// 开始
			String pos = getStringRes(R.string.work_track_start);
			TimelineItem.TimelineItemInfo itemInfo = new TimelineItem.TimelineItemInfo(currItem.type);
			itemInfo.kind = 0;
			itemInfo.text = pos;
			itemInfo.time = TimeUtils.formatTime(currItem.startTime);
			TimelineItem lineItem;
			WtPoint startPoint = null;
			if (currItem.points != null && currItem.points.size() > 0) {
				startPoint = currItem.points.get(0);
			}
			// The duration passed is endTime minus startTime in milliseconds. Example: 09:00 to
			// 10:30 gives 5,400,000 ms.
			String stayTime = getStringRes(R.string.work_track_stay)
					+ TimeUtils.formatDuration(getContext(), (currItem.endTime - currItem.startTime));
			lineItem = createLocationItem(stayTime, startPoint);
			items.add(new ItemHolder(lineItem, itemInfo));
			// 动静事件
			List<ItemHolder> eventItems = buildLegworkItems();
			if (eventItems != null) {
				items.addAll(eventItems);
			}

			// 结束
			itemInfo = new TimelineItem.TimelineItemInfo(currItem.type);
			itemInfo.kind = 5;
			itemInfo.text = getStringRes(R.string.work_track_end);
			itemInfo.time = TimeUtils.formatTime(currItem.endTime);
			// The end entry carries its label and time in the bound info. Its text view stays
			// empty.
			lineItem = createTextItem("");
			items.add(new ItemHolder(lineItem, itemInfo));
			// -------------------------------显示到界面----------
			for (int i = 0; i < items.size(); i++) {
				ItemHolder holder = items.get(i);
				holder.info.detailType = currItem.type;
				holder.info.index = i;
				holder.info.count = items.size();
				holder.item.bind(holder.info);
				eventLayout.addView(holder.item);
			}
		} else if (currItem.type == 2 || currItem.type == 4) {
			// Exception summaries use 11dp for both the upper and the lower offset.
			lineStyle.topVisible = false;
			lineStyle.topY = DensityUtils.dpToPx(getContext(), 11);
			lineStyle.bottomVisible = false;
			lineStyle.bottomOffset = DensityUtils.dpToPx(getContext(), 11);
			startLineView.setVisibility(View.GONE);
			endLineView.setVisibility(View.GONE);
			moveLayout.setVisibility(View.VISIBLE);

			// 当前用户与其他用户的可用高度不同
			int ownHeight = screenHeight - DensityUtils.dpToPx(getContext(), 206);
			int phoneLayoutHeight = currItem.userId != MoaApplication.getInstance2().getCurrentUserId()
					? screenHeight - DensityUtils.dpToPx(getContext(), 256) : ownHeight;

			TimelineItem startLineItem;
			// 开始
			TimelineItem.TimelineItemInfo startInfo = new TimelineItem.TimelineItemInfo(currItem.type);
			startInfo.kind = 3;
			startInfo.text = "";
			startInfo.time = TimeUtils.formatTime(currItem.startTime);
			// A null point means createEventItem adds no address text and no divider. The entry
			// shows only what bind sets from startInfo.
			startLineItem = createEventItem(null, eventLayout, false, false);
			startLineItem.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams lp0 = (LayoutParams) startLineItem.getLayoutParams();
			lp0.topMargin = 0;
			startLineItem.bind(startInfo);
			eventLayout.addView(startLineItem);

			// 结束
			TimelineItem.TimelineItemInfo endInfo = new TimelineItem.TimelineItemInfo(currItem.type);
			endInfo.kind = 3;
			endInfo.text = "";
			endInfo.time = TimeUtils.formatTime(currItem.endTime);
			// The end entry goes into moveEndLayout, below the fixed-height moveLayout. The start
			// and end times therefore sit above and below the exception block.
			TimelineItem endItem = createEventItem(null, moveEndLayout, false, false);
			endItem.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams lp = (LayoutParams) endItem.getLayoutParams();
			lp.topMargin = 0;
			endItem.bind(endInfo);
			moveEndLayout.addView(endItem);

			int x = DensityUtils.dpToPx(getContext(), 88) + getDimenPixels(R.dimen.margin5dp);
			long height = phoneLayoutHeight - DensityUtils.dpToPx(getContext(), 35) * 2;
			moveLayout.getLayoutParams().height = (int) (height);

			TextView titleView = createTitleView();
			titleView.setTextColor(getResources().getColor(R.color.color_f44940));
			titleView.setText(getStringRes(R.string.work_track_exception_title));
			titleView.setMinimumHeight(0);
			titleView.setMinHeight(0);
			LinearLayout.LayoutParams lp1 = (LayoutParams) titleView.getLayoutParams();
			lp1.leftMargin = x;
			moveLayout.addView(titleView);

			// Unlike bindExceptionItems, this path adds the text view even when getExceptionText
			// returns an empty string.
			String exceptionText = getExceptionText(currItem);
			TextView textView = createTextView();
			textView.setTextColor(getResources().getColor(R.color.color_f44940));
			textView.setText(exceptionText);
			textView.setMinHeight(0);
			LinearLayout.LayoutParams lp2 = (LayoutParams) textView.getLayoutParams();
			lp2.topMargin = getDimenPixels(R.dimen.margin5dp);
			lp2.leftMargin = x;
			moveLayout.addView(textView);
		}
	}

	/**
	 * bindRestItem colours moveLayout's background, so it is cleared first. Types with no branch,
	 * such as 6 when count is above 1, are only logged and leave the row empty.
	 */
	private void bindDetailItem() {
		moveLayout.setBackgroundDrawable(null);
		if (currItem.type == 0) {
			adjustStartLine();
			bindStopItems();
		} else if (currItem.type == 1) {
			adjustStartLine();
			bindMoveItems();
		} else if (currItem.type == 2 || currItem.type == 4) {
			if (currItem.type == 4) {
				currItem.type = 2;
			}
			adjustStartLine();
			bindExceptionItems();
		} else if (currItem.type == 5) {
			bindRestItem();
		} else {
			AppLogger.info("WorkTrack", "TimelineRow，数据类型异常：detailItemVo.type=" + currItem.type);
		}
	}

	private void adjustStartLine() {
		LinearLayout.LayoutParams startLineParams = (LinearLayout.LayoutParams) startLineView.getLayoutParams();
		startLineParams.bottomMargin = DensityUtils.dpToPx(getContext(), 5);
		startLineParams.leftMargin = DensityUtils.dpToPx(getContext(), 88);
		if (nextItem != null && nextItem.type == 5) {
			LinearLayout.LayoutParams endLineParams = (LinearLayout.LayoutParams) endLineView.getLayoutParams();
			endLineParams.topMargin = 0;
			endLineParams.leftMargin = 0;
		} else {
			LinearLayout.LayoutParams endLineParams = (LinearLayout.LayoutParams) endLineView.getLayoutParams();
			endLineParams.topMargin = DensityUtils.dpToPx(getContext(), 5);
			endLineParams.leftMargin = DensityUtils.dpToPx(getContext(), 88);
		}

	}

	/**
	 * A rest row is a 70dp gray block with a bold label indented 37dp. Both line views run full
	 * width with zero margins. drawTimelineLines paints nothing for type 5, so the block itself
	 * separates the neighbours.
	 */
	private void bindRestItem() {
		moveLayout.setVisibility(View.VISIBLE);
		moveLayout.setBackgroundColor(getColorValue(R.color.activity_bg2));

		endLineView.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams startLineParams = (LinearLayout.LayoutParams) startLineView.getLayoutParams();
		startLineParams.bottomMargin = 0;
		startLineParams.leftMargin = 0;
		LinearLayout.LayoutParams endLineParams = (LinearLayout.LayoutParams) endLineView.getLayoutParams();
		endLineParams.topMargin = 0;
		endLineParams.leftMargin = 0;
		moveLayout.getLayoutParams().height = DensityUtils.dpToPx(getContext(), 70);

		TextView restTextView = new TextView(getContext());
		int height = DensityUtils.dpToPx(getContext(), 70);
		int size = DensityUtils.dpToPx(getContext(), 14);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		params.leftMargin = DensityUtils.dpToPx(getContext(), 37);
		// The 0.5dp top and bottom margins leave hairline gaps around the label inside the gray
		// block.
		params.topMargin = DensityUtils.dpToPx(getContext(), 0.5f);
		params.bottomMargin = DensityUtils.dpToPx(getContext(), 0.5f);
		restTextView.setGravity(Gravity.CENTER_VERTICAL);
		restTextView.getPaint().setFakeBoldText(true);
		restTextView.setLayoutParams(params);
		restTextView.setMinHeight(height);
		restTextView.setText(getStringRes(R.string.work_track_rest));
		restTextView.setTextColor(getColorValue(R.color.workflow_999999));
		restTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		moveLayout.addView(restTextView);
	}

	/**
	 * The first entry is labelled as a stop, or as the start on row 0, or as the end (kind 4) on
	 * the last ended row. It shows the stay duration and the first point's address. Phone-change
	 * and legwork entries follow, then an end divider entry (kind 7) at least 25dp tall that
	 * carries the end time.
	 */
	private void bindStopItems() {
		List<ItemHolder> items = new ArrayList<TimelineRow.ItemHolder>();
		// 开始
		String pos = getStringRes(R.string.work_track_stop);
		TimelineItem.TimelineItemInfo itemInfo = new TimelineItem.TimelineItemInfo(currItem.type);
		itemInfo.kind = 0;
		if (position == 0) {
			pos = getStringRes(R.string.work_track_start);
			itemInfo.kind = 0;
			setTopMargin();
		}
		// This check runs after the row-0 case, so the end label and kind 4 win when both
		// conditions hold.
		if ((position == itemCount - 1) && hasEnd) {
			pos = getStringRes(R.string.work_track_end);
			itemInfo.kind = 4;
		}
		itemInfo.detailType = currItem.type;
		itemInfo.text = pos;
		TimelineItem lineItem;
		WtPoint startPoint = null;
		// itemInfo.time is set only when the item has points. Otherwise it keeps whatever the
		// TimelineItemInfo constructor gave it.
		if (currItem.points != null && currItem.points.size() > 0) {
			startPoint = currItem.points.get(0);
			itemInfo.time = TimeUtils.formatTime(currItem.startTime);
		}
		String stayTime = getStringRes(R.string.work_track_stay)
				+ TimeUtils.formatDuration(getContext(), (currItem.endTime - currItem.startTime));
		lineItem = createLocationItem(stayTime, startPoint);
		items.add(new ItemHolder(lineItem, itemInfo));
		// 动静事件
		List<ItemHolder> eventItems = buildLegworkItems();
		if (eventItems != null) {
			items.addAll(eventItems);
		}

		// 结束分割线
		itemInfo = new TimelineItem.TimelineItemInfo(currItem.type);
		itemInfo.kind = 7;
		itemInfo.time = TimeUtils.formatTime(currItem.endTime);
		itemInfo.detailType = currItem.type;
		lineItem = createItemView();
		lineItem.setMinimumHeight(DensityUtils.dpToPx(getContext(), 25));
		items.add(new ItemHolder(lineItem, itemInfo));
		// -------------------------------显示到界面----------
		for (int i = 0; i < items.size(); i++) {
			ItemHolder holder = items.get(i);
			holder.info.index = i;
			holder.info.count = items.size();
			holder.info.hasPhoneChange = hasPhoneChange;
			holder.item.bind(holder.info);
			eventLayout.addView(holder.item);
		}
		// 还是休息时间的话，显示字的上下间隔要大于普通的，特殊处理
		if (prevItem != null && prevItem.type == 5) {
			LayoutParams lp = (LayoutParams) items.get(0).item.getLayoutParams();
			lp.topMargin = DensityUtils.dpToPx(getContext(), 5);
		} else if (nextItem != null && nextItem.type == 5) {
			LayoutParams lp = (LayoutParams) items.get(items.size() - 1).item.getLayoutParams();
			lp.bottomMargin = DensityUtils.dpToPx(getContext(), 5);
		}
	}

	/**
	 * Reset in setData and in initView. It becomes true when buildLegworkItems or addLegworkLabels
	 * finds a type-0 event. bindStopItems passes it to every entry it binds.
	 */
	boolean hasPhoneChange = false;

	/**
	 * 创建动静事件View
	 */
	private List<ItemHolder> buildLegworkItems() {
		// Scans the item's events and builds at most one phone-change entry (kind 1) and one
		// legwork entry (kind 2). The two are ordered by their times.
		List<ItemHolder> result = new ArrayList<TimelineRow.ItemHolder>();
		if (currItem.events != null) {
			// 外勤ID
			ArrayList<Long> legworkLink = new ArrayList<Long>();
			long lastPhoneTime = 0;
			WtEvent lastPhoneEvent = null;
			WtEvent lastWorkEvent = null;
			for (int i = 0; i < currItem.events.size(); i++) {
				// Events are read as the keys of currItem.events, by index from 0 to size-1. Null
				// keys are skipped.
				WtEvent event = currItem.events.keyAt(i);
				if (event == null) {
					continue;
				}
				if (event.type == 0) {
					// For type 0 events, lastPhoneTime becomes the maximum time seen.
					// lastPhoneEvent is the last type-0 event in iteration order.
					if (event.time > lastPhoneTime) {
						lastPhoneTime = event.time;
					}
					lastPhoneEvent = event;

				} else if (event.type == 1) {

					// Every type 1 event contributes its lwId, duplicates included. lastWorkEvent
					// is the last one in iteration order, and its time is used below.
					legworkLink.add(event.lwId);
					lastWorkEvent = event;
				}
			}
			long lastWorkTime = lastWorkEvent == null ? 0 : lastWorkEvent.time;
			// 动静列表
			TimelineItem phoneChangeItem = null, legworkItem = null;
			if (lastPhoneEvent != null) {
				hasPhoneChange = true;
				phoneChangeItem = createPhoneChangeItem(TimeUtils.formatTime(lastPhoneTime));
			}
			// legworkLink is never null here. A non-zero size guarantees that lastWorkEvent is
			// set, so reading its time is sound.
			if (legworkLink != null && legworkLink.size() > 0) {
				legworkItem = createLegworkItem(TimeUtils.formatTime(lastWorkEvent.time), legworkLink);
			}
			// Puts the later event last. Example: phone change at 10:00 and legwork at 11:00 gives
			// phone then legwork. A tie, or no legwork (time 0), puts legwork first.
			if (lastWorkTime > lastPhoneTime) {
				if (phoneChangeItem != null) {
					TimelineItem.TimelineItemInfo itemInfo = new TimelineItem.TimelineItemInfo(currItem.type);
					itemInfo.kind = 1;
					result.add(new ItemHolder(phoneChangeItem, itemInfo));
				}
				if (legworkItem != null) {
					TimelineItem.TimelineItemInfo itemInfo = new TimelineItem.TimelineItemInfo(currItem.type);
					itemInfo.kind = 2;
					result.add(new ItemHolder(legworkItem, itemInfo));
				}
			} else {

				if (legworkItem != null) {
					TimelineItem.TimelineItemInfo itemInfo = new TimelineItem.TimelineItemInfo(currItem.type);
					itemInfo.kind = 2;
					result.add(new ItemHolder(legworkItem, itemInfo));
				}
				if (phoneChangeItem != null) {
					TimelineItem.TimelineItemInfo itemInfo = new TimelineItem.TimelineItemInfo(currItem.type);
					itemInfo.kind = 1;
					result.add(new ItemHolder(phoneChangeItem, itemInfo));

				}
			}
		}
		// When events is null the list is empty, so the caller's null check never skips it.
		return result;
	}

	/**
	 * 绑定动线事件
	 */
	private void bindMoveItems() {
		/************* 开始 *****************/
		String pos = "";
		// Only the first row gets a start entry. It appears only when points exist, and is
		// followed by a divider indented 88dp with a 5dp top gap. The top margin is applied on row
		// 0 even without points.
		if (position == 0) {
			pos = getStringRes(R.string.work_track_start);
			WtPoint startPoint = null;
			if (currItem.points != null && currItem.points.size() > 0) {
				startPoint = currItem.points.get(0);
				TimelineItem.TimelineItemInfo itemInfo = new TimelineItem.TimelineItemInfo(currItem.type);
				itemInfo.kind = 0;
				itemInfo.text = pos;
				itemInfo.time = TimeUtils.formatTime(currItem.startTime);
				itemInfo.index = 0;
				itemInfo.count = 1;
				TimelineItem item = createPointItem(startPoint);
				item.bind(itemInfo);
				eventLayout.addView(item);

				View line = createDividerLine(DensityUtils.dpToPx(getContext(), 88), DensityUtils.dpToPx(getContext(), 5));
				eventLayout.addView(line);
			}
			setTopMargin();
		}

		/************* 事件点 *****************/
		// 如果上一个是异常、休息或动线，则显示事件点
		if ((prevItem != null && (prevItem.type == 2))
				|| (prevItem != null && prevItem.type == 5 )
				|| (prevItem != null && prevItem.type == 1)) {
			// Runs when the previous item is an exception, rest or movement. The start line's
			// bottom margin is zeroed so it reaches the event point.
			LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) startLineView.getLayoutParams();
			lineParams.bottomMargin = 0;
			startLineView.setLayoutParams(lineParams);

			WtPoint eventPoint = null;
			if (currItem.points != null && currItem.points.size() > 0) {
				eventPoint = currItem.points.get(0);
			}

			// 事件点显示
			TimelineItem.TimelineItemInfo itemInfo = new TimelineItem.TimelineItemInfo(currItem.type);
			itemInfo.kind = 3;
			itemInfo.detailType = 1;
			itemInfo.text = pos;
			// The time comes from the first point itself rather than from startTime. It is empty
			// when the item has no points.
			itemInfo.time = eventPoint == null ? "" : TimeUtils.formatTime(eventPoint.time);
			itemInfo.index = 0;
			itemInfo.count = 1;

			if (eventPoint == null) {
				// A placeholder point has type -1000. fillAddress shows the null-address text for
				// that type.
				eventPoint = createPlaceholderPoint();
			}
			// showAlways is true, so the address text stays visible even for a placeholder point.
			// Only the divider below it is hidden, by the check further down.
			TimelineItem eventItem = createEventItem(eventPoint, eventLayout, false, true);
			eventItem.setPadding(0, DensityUtils.dpToPx(getContext(), 8), 0, DensityUtils.dpToPx(getContext(), 5));
			eventItem.bind(itemInfo);
			View v = measureView(eventItem);
			// Centres the line start on the measured entry. Example at density 1: a measured
			// height of 60 gives (60-13)/2 = 23 by integer division, plus 10, so topY = 33px.
			lineStyle.topY = (v.getMeasuredHeight() -DensityUtils.dpToPx(getContext(), 13))/2 + DensityUtils.dpToPx(getContext(),10);
			eventLayout.addView(eventItem);

			// line
			View line = createDividerLine(DensityUtils.dpToPx(getContext(), 88), 0);
			eventLayout.addView(line);

			//第一个点没有休息时间，或者左边是休息时间的情况下，点下面的线要设置为不可见
			if (eventPoint.type == -1000
					&& (position == 0 || (prevItem != null && prevItem.type == 5))) {
				line.setVisibility(View.INVISIBLE);
			} else {
				line.setVisibility(View.VISIBLE);
			}
		}
		/************* 中间点 *****************/
		if (itemCount == 1 || (itemCount > 1 && position == (itemCount - 1))) {
			// 结束
			if (hasEnd) {
				pos = getStringRes(R.string.work_track_end);
				WtPoint endPoint = null;
				if (currItem.points != null && currItem.points.size() > 0) {
					endPoint = currItem.points.get(currItem.points.size() - 1);
				} else {
					endPoint = createPlaceholderPoint();
				}
				TimelineItem.TimelineItemInfo itemInfo = new TimelineItem.TimelineItemInfo(currItem.type);
				itemInfo.kind = 6;
				itemInfo.text = pos;
				itemInfo.detailType = 1;
				itemInfo.time = TimeUtils.formatTime(currItem.endTime);
				itemInfo.index = 0;
				itemInfo.count = 1;
				TimelineItem item = createAddressItem(endPoint);
				item.bind(itemInfo);

				View line = createDividerLine(DensityUtils.dpToPx(getContext(), 88), 0);
				moveEndLayout.addView(line);
				LayoutParams lp = (LayoutParams) item.getLayoutParams();
				lp.topMargin = DensityUtils.dpToPx(getContext(), 5);
				// The 8dp top and bottom padding is applied after bind, so it replaces any padding
				// the bind may set.
				item.setPadding(0, DensityUtils.dpToPx(getContext(), 8), 0, DensityUtils.dpToPx(getContext(), 8));
				moveEndLayout.addView(item);
				endLineView.setVisibility(View.VISIBLE);
			} else {
				// 后面还是动线，显示空点
				WtPoint point = null;
				if (currItem.points != null && currItem.points.size() > 0) {
					point = currItem.points.get(currItem.points.size() - 1);
				}
				if (point == null) {
					point = createPlaceholderPoint();
				}
				addEndPoint(1, point);
			}
		} else if (nextItem != null && (nextItem.type == 5)) {
			WtPoint point = null;
			if (currItem.points != null && currItem.points.size() > 0) {
				point = currItem.points.get(currItem.points.size() - 1);
			}
			if (point == null) {
				point = createPlaceholderPoint();
			}
			addEndPoint(1, point);
		}

		// 底部动线总历时
		moveLayout.setVisibility(View.VISIBLE);
		// Same indent as the exception block, so the movement title lines up with exception text
		// in other rows.
		int x = DensityUtils.dpToPx(getContext(), 88) + getDimenPixels(R.dimen.margin5dp);

		// The whole segment duration, shown in the title.
		long segmentDuration = currItem.endTime - currItem.startTime;
		// computeMoveHeight gives 1dp per minute, and margin66dp sets the floor. Example: a
		// 30-minute move gives 31dp, which is raised to margin66dp. A 2-hour move gives 121dp.
		int dimxx = getDimenPixels(R.dimen.margin66dp);
		long height = computeMoveHeight();
		if (height < dimxx) {
			height = dimxx;
		}
		moveLayout.setMinimumHeight((int) (height));

		TextView titleView = createTitleView();
		titleView.setTextColor(getResources().getColor(R.color.color_666));
		titleView.setText(getStringRes(R.string.work_track_move) + " " + TimeUtils.formatDuration(getContext(), segmentDuration)
				+ MoneyFormatter.format(currItem.speed, "/"));
		titleView.setMinHeight(0);
		LinearLayout.LayoutParams tlp = (LayoutParams) titleView.getLayoutParams();
		tlp.leftMargin = x;
		tlp.topMargin = DensityUtils.dpToPx(getContext(), 10);
		moveLayout.addView(titleView);

		// The phone and legwork labels are added after the title, so they appear below it in
		// moveLayout.
		addLegworkLabels(x);
	}

	/**
	 * Performs the same event scan as buildLegworkItems, but adds plain TextViews straight into
	 * moveLayout. Here lastWorkTime is the maximum legwork time. One legwork id shows a time and
	 * label and opens that id's detail. Several ids show a count and open customer selection with
	 * all ids.
	 */
	private void addLegworkLabels(int x) {
		// ========动静事件
		if (currItem.events != null) {
			// 外勤ID
			final ArrayList<Long> legworkIds = new ArrayList<Long>();
			long lastPhoneTime = 0;
			long lastWorkTime = 0;
			WtEvent lastPhoneEvent = null;
			WtEvent lastWorkEvent = null;
			for (int i = 0; i < currItem.events.size(); i++) {
				WtEvent event = currItem.events.keyAt(i);
				if (event == null) {
					continue;
				}
				if (event.type == 0) {
					if (event.time > lastPhoneTime) {
						lastPhoneTime = event.time;
					}
					lastPhoneEvent = event;

				} else if (event.type == 1) {

					legworkIds.add(event.lwId);
					if (event.time > lastWorkTime) {
						lastWorkTime = event.time;
					}
					lastWorkEvent = event;
				}
			}
			// 动静列表
			TextView phoneView = null, workView = null;
			if (lastPhoneEvent != null) {
				hasPhoneChange = true;
				phoneView = createTextView();
				phoneView.setTextColor(getResources().getColor(R.color.color_f44940));
				phoneView.setText(TimeUtils.formatTime(lastPhoneTime) + " " + getStringRes(R.string.work_track_phone_change));
				((LinearLayout.LayoutParams) phoneView.getLayoutParams()).leftMargin = x;
			}
			if (lastWorkEvent != null) {
				workView = createTextView();
				workView.setTextColor(getResources().getColor(R.color.workflow_link_text_color));
				if (legworkIds.size() == 1) {
					workView.setText(TimeUtils.formatTime(lastWorkEvent.time) + " "
							+ getStringRes(R.string.work_track_legwrk));
				} else {
					workView.setText(getFormattedString(R.string.work_track_legwrk_num,
							legworkIds.size()));
				}
				((LinearLayout.LayoutParams) workView.getLayoutParams()).leftMargin = x;
				// The click handler casts getContext() to Activity, so the row has to be created
				// with an Activity context.
				workView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (legworkIds != null && legworkIds.size() == 1) {
							LegWorkNavigator.openDetail((Activity) getContext(), legworkIds.get(0));
						} else {
							LegWorkNavigator.openCustomerSelection(
									(Activity) getContext(),
									legworkIds);
						}
					}
				});

			}
			// The same ordering rule as buildLegworkItems: the later event is added last, and on a
			// tie the legwork label comes first.
			if (lastWorkTime > lastPhoneTime) {
				if (phoneView != null)
					moveLayout.addView(phoneView);

				if (workView != null)
					moveLayout.addView(workView);
			} else {
				if (workView != null)
					moveLayout.addView(workView);

				if (phoneView != null)
					moveLayout.addView(phoneView);
			}
		}
	}

	/**
	 * Converts the segment duration to minutes by integer division, adds 1 and caps the result at
	 * 720, then multiplies by one dp. Example: 5,430,000 ms gives 90 + 1 = 91dp. A reversed range
	 * gives zero or less, which the callers raise to margin66dp.
	 */
	private long computeMoveHeight() {
		// 每分钟 1dp，最多 12 小时
		long height = (currItem.endTime - currItem.startTime) / 1000 / 60 + 1;
		height = height > 12 * 60 ? 12 * 60 : height;
		return height * DensityUtils.dpToPx(getContext(), 1);
	}

	/**
	 * A 0.5dp hairline that spans the width minus leftMargin. Callers pass 88dp so it starts at
	 * the text column.
	 */
	private View createDividerLine(int leftMargin, int topMargin) {
		View line = new View(getContext());
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(getContext(), 0.5f));
		lp.leftMargin = leftMargin;
		lp.topMargin = topMargin;
		line.setLayoutParams(lp);
		line.setBackgroundColor(getResources().getColor(R.color.worktrce_e0e0e0));
		return line;
	}

	/**
	 * 绑定异常事件
	 */
	private void bindExceptionItems() {
		// Builds an exception row: an optional start point, an optional end point, a red title and
		// reason text, and the legwork labels, in a block at least margin66dp tall.
		moveLayout.setVisibility(View.VISIBLE);

		/************* 事件点 *****************/
		LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) startLineView.getLayoutParams();
		lineParams.bottomMargin = 0;
		startLineView.setLayoutParams(lineParams);

		WtPoint eventPoint = null;
		// A start point is added on the first row or after any non-stop item. The first point is
		// used only when its time equals startTime exactly. Otherwise a placeholder is used.
		if (position == 0 || (prevItem != null && prevItem.type != 0)) {
			if (currItem.points != null && currItem.points.size() > 0) {
				eventPoint = currItem.points.get(0);
				if (eventPoint.time != currItem.startTime) {
					eventPoint = null;
				}
			}
			if (eventPoint == null) {
				eventPoint = createPlaceholderPoint();
			}
			addStartPoint(eventPoint);

			// The start line shows only for a real point that does not follow a rest, an exception
			// or a movement. A null prevItem counts as none of those.
			if (eventPoint.type != -1000
					&& (prevItem == null || prevItem.type != 5)
					&& (prevItem == null || prevItem.type != 2) 
					&& (prevItem == null || prevItem.type != 1)) {
				startLineView.setVisibility(View.VISIBLE);
			} else {
				startLineView.setVisibility(View.GONE);
			}
		}
		if (prevItem != null && prevItem.type == 0) {
			// After a stop, the lower line starts at the row's top edge so it continues the stop's
			// line. This overrides any topY set above.
			lineStyle.topY = 0;
		}
		// An end point is added on the last row or before a rest. The last point is used only when
		// its time equals endTime.
		if (position == itemCount - 1 || (nextItem != null && nextItem.type == 5)) {
			eventPoint = null;
			if (currItem.points != null && currItem.points.size() > 0) {
				eventPoint = currItem.points.get(currItem.points.size() - 1);
				if (eventPoint.time != currItem.endTime) {
					eventPoint = null;
				}

			}
			if (eventPoint == null) {
				eventPoint = createPlaceholderPoint();
			}
			addEndPoint(2, eventPoint);
			// A placeholder end point keeps the end line only when a rest follows. A real point
			// always keeps it.
			if (eventPoint.type == -1000) {
				if (nextItem != null && nextItem.type == 5) {
					endLineView.setVisibility(View.VISIBLE);
				} else {
					endLineView.setVisibility(View.GONE);
				}
			} else {
				endLineView.setVisibility(View.VISIBLE);
			}
		}

		int x = DensityUtils.dpToPx(getContext(), 88) + getDimenPixels(R.dimen.margin5dp);

		int dimxx = getDimenPixels(R.dimen.margin66dp);
		long height = 0;
		height = computeMoveHeight() + 0;
		if (height < dimxx) {
			height = dimxx;
		}
		LinearLayout.LayoutParams moveParam = (LayoutParams) moveLayout.getLayoutParams();
		moveLayout.setMinimumHeight((int) (height));
		// ---------------TextView title--------
		TextView titleView = createTitleView();
		titleView.setTextColor(getResources().getColor(R.color.color_f44940));
		titleView.setText(getStringRes(R.string.work_track_exception_title));
		titleView.setMinimumHeight(0);
		titleView.setMinHeight(0);
		// Removes the 3dp extra line spacing that createTextView adds, so the title's height is
		// just its text.
		titleView.setLineSpacing(0, 1.0f);
		LinearLayout.LayoutParams tlp = (LayoutParams) titleView.getLayoutParams();
		tlp.height = LayoutParams.WRAP_CONTENT;
		tlp.topMargin = getDimenPixels(R.dimen.margin10dp);
		tlp.leftMargin = x;
		moveLayout.addView(titleView);

		// -----------TextView content---------
		String exceptionText = getExceptionText(currItem);
		// The reason text is skipped when empty, that is, for segments over 24 hours or an
		// exceptionType with no case.
		if (!TextUtils.isEmpty(exceptionText)) {
			TextView textView = createTextView();
			textView.setTextColor(getResources().getColor(R.color.color_f44940));
			textView.setText(exceptionText);
			textView.setMinHeight(0);
			LinearLayout.LayoutParams lp = (LayoutParams) textView.getLayoutParams();
			lp.topMargin = getDimenPixels(R.dimen.margin5dp);
			lp.leftMargin = x;
			moveLayout.addView(textView);
		}

		addLegworkLabels(x);

	}

	/**
	 * Durations over 86,400,000 ms (24 hours) give no text. Exactly 24 hours still gets text.
	 * Types 0 to 3 insert the formatted duration into their string. Type 4 inserts an empty
	 * string, and any other type returns empty.
	 */
	private String getExceptionText(TimelineDetailVo currentItem) {
		String result = "";
		long exceptionDuration = currentItem.endTime - currentItem.startTime;
		if (exceptionDuration > 24 * 60 * 60 * 1000) {
			result = "";
		} else {

			switch (currentItem.exceptionType) {
			case 2:
				result = getResources().getString(R.string.work_track_exception_close_server,
						"" + TimeUtils.formatDuration(getContext(), exceptionDuration));
				break;
			case 1:
				result = getResources().getString(R.string.work_track_exception_close_upload,
						"" + TimeUtils.formatDuration(getContext(), exceptionDuration));
				break;
			case 0:
				result = getResources().getString(R.string.work_track_exception_nouse_kd,
						"" + TimeUtils.formatDuration(getContext(), exceptionDuration));
				break;
			case 3:
				result = getResources().getString(R.string.work_track_exception_unget,
						"" + TimeUtils.formatDuration(getContext(), exceptionDuration));
				break;
			case 4:
				result = getResources().getString(R.string.work_track_exception_unagree, "");
				break;
			}
		}
		return result;
	}

	/**
	 * 创建空点
	 */
	private WtPoint createPlaceholderPoint() {
		// Only type is set to the -1000 marker. Every check in this class treats that value as "no
		// location".
		WtPoint pp = new WtPoint();
		pp.type = -1000;
		return pp;
	}

	/**
	 * 添加结束点
	 */
	private void addEndPoint(int kind, WtPoint endPoint) {
		// Creates the end entry in moveEndLayout with the end time. A non-null point makes
		// createEventItem add a divider to moveEndLayout first, so the divider sits above the
		// entry. The kind field is 3 whatever argument is passed.
		TimelineItem.TimelineItemInfo itemInfo = new TimelineItem.TimelineItemInfo(currItem.type);
		itemInfo.kind = 3;
		itemInfo.text = "";
		itemInfo.time = TimeUtils.formatTime(currItem.endTime);
		itemInfo.index = 0;
		itemInfo.count = 1;
		TimelineItem item = createEventItem(endPoint, moveEndLayout, endPoint != null, false);
		item.bind(itemInfo);
		((LinearLayout.LayoutParams) item.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
		item.setPadding(0, DensityUtils.dpToPx(getContext(), 8), 0, DensityUtils.dpToPx(getContext(), 5));
		View v = measureView(item);
		// Stops the line at the entry's vertical middle plus 6dp. Example: a measured height of 50
		// gives 25 + 6 = 31px above the row's bottom edge.
		lineStyle.bottomOffset = v.getMeasuredHeight() / 2 + DensityUtils
				.dpToPx(getContext(), 6);
		moveEndLayout.addView(item);
	}

	/**
	 * 添加开始点
	 */
	private void addStartPoint(WtPoint startPoint) {
		// Works like createEventItem, but a placeholder's address is shown only after row 0 when
		// the previous item is not a rest. The same rule shows or hides the divider. topY is taken
		// from the padded entry's measured height.
		TimelineItem.TimelineItemInfo itemInfo = new TimelineItem.TimelineItemInfo(currItem.type);
		itemInfo.kind = 3;
		itemInfo.detailType = 2;
		itemInfo.text = "";
		itemInfo.time = TimeUtils.formatTime(currItem.startTime);
		itemInfo.index = 0;
		itemInfo.count = 1;

		TimelineItem item = createItemView();
		// 添加位置
		LinearLayout propLayout = (LinearLayout) item.findViewById(R.id.ll_event_item_layout);
		if (startPoint != null) {
			TextView view = createTextView();
			view.setTextColor(getResources().getColor(R.color.workflow_666666));
			if (startPoint.type == -1000) {
				if (position > 0 && prevItem != null && prevItem.type != 5) {
					view.setVisibility(View.VISIBLE);
					fillAddress(startPoint, view);
				} else {
					view.setVisibility(View.INVISIBLE);
				}

			} else {
				view.setVisibility(View.VISIBLE);
				fillAddress(startPoint, view);
			}
			propLayout.addView(view);
		}
		item.setPadding(0, DensityUtils.dpToPx(getContext(), 8), 0, DensityUtils.dpToPx(getContext(), 5));
		View v = measureView(item);
		lineStyle.topY = (v.getMeasuredHeight() - DensityUtils.dpToPx(getContext(), 13))/2 + DensityUtils.dpToPx(getContext(),10);
		item.bind(itemInfo);
		eventLayout.addView(item);
		// line
		View line = createDividerLine(DensityUtils.dpToPx(getContext(), 88), 0);
		eventLayout.addView(line);
		if (startPoint != null && startPoint.type == -1000) {
			if (position > 0 && prevItem != null && prevItem.type != 5) {
				line.setVisibility(View.VISIBLE);
			} else {
				line.setVisibility(View.INVISIBLE);
			}
		} else {
			line.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * True at the timeline's edges or next to a rest. These are the places where a placeholder
	 * point hides its address and divider.
	 */
	private boolean getNullPointConditions() {
		boolean result = position == 0 || position == (itemCount - 1) || (prevItem != null && prevItem.type == 5)
				|| (nextItem != null && nextItem.type == 5);
		return result;
	}

	/**
	 * A null point adds no text. showLine reads point.type, so it must only be true with a
	 * non-null point, as addEndPoint ensures. The divider goes into parentLayout before the caller
	 * adds the entry.
	 */
	private TimelineItem createEventItem(WtPoint point, ViewGroup parentLayout, boolean showLine,
			boolean showAlways) {
		TimelineItem item = createItemView();

		// 添加位置
		LinearLayout propLayout = (LinearLayout) item.findViewById(R.id.ll_event_item_layout);
		if (point != null) {
			TextView view = createTextView();
			view.setTextColor(getResources().getColor(R.color.workflow_666666));
			if (point.type == -1000
					&& getNullPointConditions() && !showAlways) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.VISIBLE);
				fillAddress(point, view);
			}
			propLayout.addView(view);
		}
		if (showLine) {
			View line = createDividerLine(DensityUtils.dpToPx(getContext(), 88), 0);
			parentLayout.addView(line);
			if (point.type == -1000
					&& getNullPointConditions()) {
				line.setVisibility(View.INVISIBLE);
			} else {
				line.setVisibility(View.VISIBLE);
			}
		}
		// Default padding of 5dp. Most callers override it after this returns.
		item.setPadding(0, DensityUtils.dpToPx(getContext(), 5), 0, DensityUtils.dpToPx(getContext(), 5));
		return item;
	}

	/**
	 * A link-coloured legwork entry. Callers pass a non-empty id list. One id shows the time and
	 * opens that detail; several ids show a count and open customer selection.
	 */
	private TimelineItem createLegworkItem(String time, final ArrayList<Long> legworkIds) {
		// 动静
		TimelineItem item = createItemView();
		item.setMinimumHeight(DensityUtils.dpToPx(getContext(), 35));
		LinearLayout propLayout = (LinearLayout) item.findViewById(R.id.ll_event_item_layout);
		TextView view = createTextView();
		view.setMinimumHeight(DensityUtils.dpToPx(getContext(), 30));
		if (legworkIds.size() == 1) {
			view.setText(time + " " + getStringRes(R.string.work_track_legwrk));
		} else {
			view.setText(getFormattedString(R.string.work_track_legwrk_num, legworkIds.size()));
		}
		view.setTextColor(getResources().getColor(R.color.link_color));
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixels(R.dimen.tlrItemTextSize13));
		propLayout.addView(view);
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (legworkIds != null && legworkIds.size() == 1) {
					LegWorkNavigator.openDetail((Activity) getContext(), legworkIds.get(0));
				} else {
					LegWorkNavigator.openCustomerSelection(
							(Activity) getContext(),
							legworkIds);
				}
			}
		});
		return item;
	}

	/**
	 * The first line shows the passed text as a title. The second line shows the point's address
	 * with a 10dp bottom margin, and stays empty when the point is null.
	 */
	private TimelineItem createLocationItem(String time, WtPoint startPoint) {
		TimelineItem item = createItemView();
		LinearLayout propLayout = (LinearLayout) item.findViewById(R.id.ll_event_item_layout);
		TextView view = createTitleView();
		view.setText(time);
		view.setTextColor(getResources().getColor(R.color.workflow_333333));
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixels(R.dimen.tlrTitleTextSize));
		propLayout.addView(view);

		// 位置
		TextView view1 = createTextView();
		view1.setMinHeight(0);
		view1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixels(R.dimen.tlrItemTextSize));
		view1.setTextColor(getResources().getColor(R.color.workflow_666666));
		LayoutParams lp = (LayoutParams) view1.getLayoutParams();
		lp.bottomMargin = getDimenPixels(R.dimen.padding10dp);
		propLayout.addView(view1);
		if (startPoint != null) {
			fillAddress(startPoint, view1);
		}
		return item;
	}

	/**
	 * A red phone-change entry at least 35dp tall, showing the given time followed by the label.
	 */
	private TimelineItem createPhoneChangeItem(String time) {

		// 换机
		TimelineItem item = createItemView();
		item.setMinimumHeight(DensityUtils.dpToPx(getContext(), 35));
		LinearLayout propLayout = (LinearLayout) item.findViewById(R.id.ll_event_item_layout);
		TextView view = createTextView();
		view.setMinimumHeight(DensityUtils.dpToPx(getContext(), 30));
		view.setText(time + " " + getStringRes(R.string.work_track_phone_change));
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixels(R.dimen.tlrItemTextSize13));
		view.setTextColor(getResources().getColor(R.color.color_f44940));
		propLayout.addView(view);
		return item;
	}

	/**
	 * Red 13-size text. bindDetailRow passes an empty string, so only the bound info is visible.
	 */
	private TimelineItem createTextItem(String text) {
		TimelineItem item = createItemView();
		LinearLayout propLayout = (LinearLayout) item.findViewById(R.id.ll_event_item_layout);
		TextView view = createTextView();
		view.setText(text);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixels(R.dimen.tlrItemTextSize13));
		view.setTextColor(getResources().getColor(R.color.color_f44940));
		propLayout.addView(view);
		return item;
	}

	private TimelineItem createAddressItem(WtPoint point) {
		TimelineItem item = createItemView();
		LinearLayout propLayout = (LinearLayout) item.findViewById(R.id.ll_event_item_layout);
		TextView view = createTextView();
		fillAddress(point, view);
		view.setMinHeight(0);
		view.setTextColor(getResources().getColor(R.color.workflow_666666));
		propLayout.addView(view);
		return item;
	}

	private TimelineItem createPointItem(WtPoint point) {
		TimelineItem item = createItemView();
		LinearLayout propLayout = (LinearLayout) item.findViewById(R.id.ll_event_item_layout);
		TextView view = createTextView();
		fillAddress(point, view);
		view.setTextColor(getResources().getColor(R.color.workflow_666666));
		propLayout.addView(view);
		return item;
	}

	/**
	 * Inflated with no parent, so layout params are set here explicitly. They are LinearLayout
	 * params because every container these items go into is a LinearLayout. Callers rely on this
	 * when they cast.
	 */
	private TimelineItem createItemView() {
		TimelineItem item = (TimelineItem) inflater.inflate(R.layout.timeline_item_layout, null,
				false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		item.setMinimumHeight(getDimenPixels(R.dimen.tlrItem35));
		item.setLayoutParams(lp);
		return item;
	}

	/**
	 * Builds on createTextView and raises the minimum height to tlrItem35, with the title text
	 * size and a darker colour.
	 */
	private TextView createTitleView() {
		TextView view = createTextView();
		int textSize = getDimenPixels(R.dimen.tlrTitleTextSize);
		view.setMinimumHeight(getDimenPixels(R.dimen.tlrItem35));
		view.setTextColor(getResources().getColor(R.color.workflow_333333));
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		return view;
	}

	/**
	 * Every text view gets LinearLayout params with 5dp and 15dp side margins. Callers cast those
	 * params and adjust margins before adding the view. It also gets a 30dp minimum height,
	 * vertical centring and 3dp extra line spacing.
	 */
	private TextView createTextView() {
		TextView view = new TextView(getContext());
		int minHeight = DensityUtils.dpToPx(getContext(), 30);
		int textSize = getResources().getDimensionPixelSize(R.dimen.tlrAddrTextSize);

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.leftMargin = getDimenPixels(R.dimen.padding5dp);
		lp.rightMargin = getDimenPixels(R.dimen.padding15dp);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setLayoutParams(lp);
		view.setMinHeight(minHeight);
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		view.setLineSpacing(DensityUtils.dpToPx(getContext(), 3), 1.0f);
		return view;
	}

	@Override
	public void setBackgroundResource(@DrawableRes int resid) {
		super.setBackgroundResource(resid);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The line is drawn before the children, so item views and backgrounds paint over it.
		drawTimelineLines(canvas);
		super.dispatchDraw(canvas);
	}

	protected void drawTimelineLines(Canvas canvas) {
		// Nothing is drawn without an item or for no-data rows. canvas.save and canvas.restore
		// bracket the paths.
		if (currItem != null && currItem.type != 6) {
			canvas.save();
			// Single-row summary case. The lower segment runs from topY to bottomOffset above the
			// bottom edge, red dashed for an exception and green for a stop.
			if (itemCount == 1 && (currItem.type == 4 || (hasEnd && currItem.type == 2) || (hasEnd && currItem.type == 0))) {

				// 顶部
				topPath = new Path();
				topPath.moveTo(linePaddingLeft, 0);
				topPath.lineTo(linePaddingLeft, 0);
				canvas.drawPath(topPath, redDashPaint);
				// 底部
				bottomPath = new Path();
				bottomPath.moveTo(linePaddingLeft, lineStyle.topY);
				bottomPath.lineTo(linePaddingLeft, getHeight() - lineStyle.bottomOffset);
				if (currItem.type == 2
						|| currItem.type == 4) {
					canvas.drawPath(bottomPath, redDashPaint);
				} else {
					canvas.drawPath(bottomPath, greenPaint);
				}

			} else if (currItem.type != 5) {
				if (position > 0 && prevItem != null) {
					// 顶部
					topPath = new Path();
					topPath.moveTo(linePaddingLeft, 0);
					// After a rest or an exception, the upper segment ends at topY: gray after a
					// rest, red dashed after an exception. After a movement it is green to topY.
					// Otherwise it is green to lineTopOffset.
					if ((prevItem != null && prevItem.type == 2)
							|| (prevItem != null && prevItem.type == 5)) {
						topPath.lineTo(linePaddingLeft, lineStyle.topY);

						if (prevItem != null && prevItem.type == 5) {
							canvas.drawPath(topPath, grayPaint);
						} else {
							canvas.drawPath(topPath, redDashPaint);
						}

					} else if ((prevItem != null && prevItem.type == 1)) {
						topPath.lineTo(linePaddingLeft, lineStyle.topY);
						canvas.drawPath(topPath, greenPaint);
					} else {
						topPath.lineTo(linePaddingLeft, lineTopOffset);
						canvas.drawPath(topPath, greenPaint);
					}

				}

				// 底部
				bottomPath = new Path();
				bottomPath.moveTo(linePaddingLeft, lineStyle.topY);

				// The lower segment stops bottomOffset short on the last row or before a rest.
				// Otherwise it runs to the bottom edge to meet the next row's upper segment.
				if ((position == itemCount - 1) || (nextItem != null && nextItem.type == 5)) {
					bottomPath.lineTo(linePaddingLeft, getHeight() - lineStyle.bottomOffset);
				} else {
					bottomPath.lineTo(linePaddingLeft, getHeight());
				}

				// 根据事件情况确定线的颜色
				if (currItem.type == 2) {
					canvas.drawPath(bottomPath, redDashPaint);
				} else if (nextItem != null && nextItem.type == 1
						&& currItem.type == 0) {
					canvas.drawPath(bottomPath, greenPaint);
				} else if (currItem.type == 0 && nextItem != null
						&& nextItem.type == 2) {
					canvas.drawPath(bottomPath, redDashPaint);
				} else {
					canvas.drawPath(bottomPath, greenPaint);
				}
			}
			canvas.restore();
		}
	}

	/**
	 * Measures with UNSPECIFIED in both axes, so the view's natural height is known before it is
	 * attached. The same view is returned so callers can read getMeasuredHeight.
	 */
	public static View measureView(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return v;
	}

	public void fillAddress(final WtPoint point, final TextView view) {
		// point.radius is read before the null check below, so a null point throws here and the
		// else branch never sees null; only types -1 and -1000 reach the "null address" text.
		final int radius = (int) point.radius;

		// For a real point, a stored position (other than the literal "null") is shown with the
		// range text built from the radius truncated to int.
		if (point != null && point.type != -1 && point.type != -1000) {
			if (!TextUtils.isEmpty(point.position) && !point.position.equals("null")) {
				view.setText(point.position
						+ getFormattedString(R.string.work_track_range, radius + ""));
			} else {
				// Coordinates are shown at once, then replaced when the asynchronous lookup
				// answers. A resolved address is written back into point.position, so later calls
				// with the same point skip the lookup.
				view.setText(point.latitude + ", " + point.longitude
						+ getFormattedString(R.string.work_track_range, radius + ""));
				AddressResolver resolver = new AddressResolver(point.latitude,
						point.longitude);
				resolver.resolve(getContext(), new AddressResolver.AddressCallback() {

					@Override
					public void onAddressResolved(String address) {
						if (TextUtils.isEmpty(address)) {
							view.setText(point.latitude
									+ ", "
									+ point.longitude
									+ getFormattedString(R.string.work_track_range, radius + ""));
						} else {
							point.position = address;
							view.setText(address
									+ getFormattedString(R.string.work_track_range, radius + ""));
						}
					}
				});
			}
		} else {
			view.setText(getStringRes(R.string.work_track_null_address));
		}
	}

	/**
	 * Thin wrappers over Resources. getFormattedString forwards its varargs to getString's format
	 * arguments.
	 */
	private String getStringRes(int resId) {
		return getResources().getString(resId);
	}

	private String getFormattedString(int resId, Object... formatArgs) {
		return getResources().getString(resId, formatArgs);
	}

	private int getDimenPixels(int resId) {
		return getResources().getDimensionPixelSize(resId);
	}

	private int getColorValue(int resId) {
		return getResources().getColor(resId);
	}
}
