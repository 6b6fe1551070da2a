/*
 * Draws a grouped bar chart: each group is one equal-width column along the x axis, and each
 * BarSegment adds one bar to every column, with its height scaled against the data's maximum
 * value. setData and onSizeChanged run computeLayout. It combines the resource sizes loaded in
 * assignDefaultXml with the measured view size to get pixel bounds, kept in the shared
 * LayoutConfig that every draw method reads. onDraw paints back to front: selection highlight,
 * axis labels and grid, legend, bars, then a details strip above the selected column. A tap inside
 * the plot selects a column and notifies the listeners, and texts returned through the callback
 * fill that strip.
 */
package com.garsadex.pocket.uin.widget.histogram;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.garsadex.pocket.uin.widget.DiyView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class HistogramView extends DiyView {

	/**
	 * Shared by the axis label drawing and the y label width measurement; each user sets the text
	 * size before measuring or drawing.
	 */
	private Paint textPaint = new Paint();
	private LayoutConfig layout;
	private Paint gridPaint;
	private Paint axisPaint;
	private HistogramData data;
	private ValueAnimator animator;
	private TimeInterpolator interpolator;
	private Long animationDuration;
	/**
	 * Bars are drawn at this fraction of their final height; starting at 1.0 shows full bars when
	 * no entrance animation has run.
	 */
	private float animatedFraction = 1.0f;
	private Paint selectedPaint;
	/**
	 * Index of the tapped column, or null when nothing is selected; read by the highlight and the
	 * details strip.
	 */
	private Integer selectedIndex;
	private OnBarGroupSelectListener groupSelectListener;

	/**
	 * Besides the details strip, onDraw also draws the bars only while this is true.
	 */
	private boolean detailsVisible = true;
	// 明细文本回调监听器
	private OnDetailsTextListener detailsTextListener;
	// 明细文本集合
	private List<String> detailTexts = new ArrayList<String>();

	public HistogramView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public HistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public HistogramView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HistogramView(Context context) {
		super(context);
	}

	// **********************************构建数据***********************************//
	public void setData(HistogramData histogramData) {
		// The layout uses whatever size is measured at this moment; onSizeChanged recomputes it
		// when the view's size changes.
		this.data = histogramData;
		computeLayout();
		// The previous column index may not exist in the new data, so the selection is dropped.
		resetSelection();
		invalidate();
	}

	private void resetSelection() {
		selectedIndex = null;
	}

	// *********************************end********************************//

	// **********************************进入动画***********************************//
	public void startAnimation() {
		// Each update stores the animator's 0-to-1 value and redraws, so the bars grow up from the
		// axis while drawDetails stays hidden.
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				animatedFraction = value;
				invalidate();
			}
		});
		animator.addListener(new ValueAnimator.AnimatorListener() {

			// Starting the animation forces details, and with them the bars, visible again.
			@Override
			public void onAnimationStart(Animator animation) {
				detailsVisible = true;
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		// With no interpolator set, the growth is linear in time.
		if (interpolator == null) {
			interpolator = new LinearInterpolator();
		}
		animator.setInterpolator(interpolator);
		if (animationDuration == null) {
			animationDuration = 1500L;// 默认1.5s
		}
		animator.setDuration(animationDuration);
		animator.start();
	}

	/**
	 * Cancelling leaves animatedFraction at its last value, so bars stay at that partial height
	 * until another animation runs.
	 */
	public void cancelAnimation() {
		if (animator != null) {
			animator.cancel();
		}
	}

	// *************************end******************************//

	// **********************************事件***********************************//
	private OnDetailsDrawListener detailsDrawListener;

	/**
	 * Called with the selected column and each bar's value there; drawDetails pairs the returned
	 * texts with bars by index, and null or empty texts are left out of the strip.
	 */
	public interface OnDetailsDrawListener {

		/**
		 * 请求明细的绘制
		 * 
		 * @param index
		 *            条线分组，从0开始
		 * @param values
		 *            各条线在该组的取值，没有取值时为-1，参见{@link BarSegment#values}
		 * @param callback
		 *            回调
		 */
		public void onDetailsDraw(int index, List<Long> values, OnDetailsTextListener callback);
	}

	/**
	 * Receives the texts for the details strip; the view's own implementation copies them and
	 * requests a redraw.
	 */
	public interface OnDetailsTextListener {
		public void onDetailTexts(List<String> texts);
	}

	/**
	 * 设置明细准备的监听器
	 * 
	 * @param listener
	 */
	public void setOnDetailsDrawListener(OnDetailsDrawListener listener) {
		detailsDrawListener = listener;
	}

	public interface OnBarGroupSelectListener {
		/**
		 * 条线组被选择
		 * 
		 * @param index
		 *            条线组的下标
		 * @param values
		 *            具体条线组的取值
		 */
		public void onGroupSelected(int index, List<Long> values);
	}

	/**
	 * 设置条线组选择的监听器
	 */
	public void setOnBarGroupSelectListener(OnBarGroupSelectListener listener) {
		this.groupSelectListener = listener;
	}

	/**
	 * 设置是否显示明细
	 * 
	 * @param visible
	 */
	public void setDetailsVisible(boolean visible) {
		this.detailsVisible = visible;
	}

	/**
	 * 判断明细是否显示
	 * 
	 * @return
	 */
	public boolean isDetailsVisible() {
		return detailsVisible;
	}

	// *********************************end********************************//

	private int barCount;

	/**
	 * Reads fixed sizes and colors from resources into the layout config; the margins and chartTop
	 * set here are starting values that computeLayout then adjusts.
	 */
	@Override
	protected void assignDefaultXml() {
		super.assignDefaultXml();
		// 初始化布局
		Resources res = context.getResources();
		layout.coordXMarginTop = res.getDimensionPixelSize(R.dimen.hv_x_coord_margin_top);
		layout.coordYMarginRight = res.getDimensionPixelSize(R.dimen.hv_y_coord_margin_right);
		layout.coordXTextSize = res.getDimension(R.dimen.hv_x_coord_txt_size);
		layout.coordYTextSize = res.getDimension(R.dimen.hv_y_coord_txt_size);
		layout.coordXTextColor = res.getColor(R.color.hv_x_coord_txt_color);
		layout.coordYTextColor = res.getColor(R.color.hv_y_coord_txt_color);
		layout.lineStrokeWidth = res.getDimensionPixelSize(R.dimen.public_height_line);
		layout.lineColor = res.getColor(R.color.hv_line_color);
		layout.barGap = res.getDimensionPixelSize(R.dimen.hv_bar_gap);
		layout.selectedBgColor = res.getColor(R.color.hv_selectd_bg_color);
		layout.descTextColor = res.getColor(R.color.hv_desc_txt_color);
		layout.descTextSize = res.getDimension(R.dimen.hv_dimen_desc_txt_size);

		layout.detailsHLineColor = res.getColor(R.color.hv_bar_group_details_h_line_color);
		layout.detailsVLineColor = res.getColor(R.color.hv_bar_group_details_v_line_color);
		layout.detailsTextColor = res.getColor(R.color.hv_bar_group_details_txt_color);
		layout.detailsTextSize = res.getDimension(R.dimen.hv_bar_group_details_txt_size);
		layout.detailsHLineStrokeWidth = res.getDimensionPixelSize(R.dimen.hv_bar_group_details_h_line_stroke_width);
		layout.detailsVLineStrokeWidth = res.getDimensionPixelSize(R.dimen.hv_bar_group_details_v_line_stroke_width);
		layout.detailsTriangleColor = res.getColor(R.color.hv_bar_group_details_triangle_color);

		// Both side margins start equal; computeLayout moves pixels between them so the plot width
		// divides evenly into columns.
		layout.xLabelLeftMargin = layout.xLabelRightMargin = res.getDimensionPixelSize(R.dimen.public_form_margin_new);
		layout.yLabelMinWidth = res.getDimensionPixelSize(R.dimen.hv_bar_y_coord_txt_min_width);
		layout.barDescInnerMargin = res.getDimensionPixelSize(R.dimen.hv_bar_desc_inner_margin);
		layout.barDescStrokeWidth = res.getDimension(R.dimen.hv_bar_desc_color_stroke_width);
		layout.xLabelBlockHeight = res.getDimensionPixelSize(R.dimen.hv_bar_desc_block_height);
		layout.colorTagWidth = res.getDimensionPixelSize(R.dimen.hv_des_color_tag_width);

		// The plot's top edge starts below a band reserved for the details strip drawn above the
		// selected column.
		layout.chartTop = res.getDimensionPixelSize(R.dimen.hv_top_details_height);
		layout.detailsInnerMargin = res.getDimensionPixelSize(R.dimen.hv_top_details_inner_side_margin);
		layout.detailsTriangleEdge = res.getDimensionPixelSize(R.dimen.hv_top_details_triangle_edge);

	}

	@Override
	protected void initDatas() {
		super.initDatas();
		layout = new LayoutConfig();
		gridPaint = new Paint();
		axisPaint = new Paint();
		animator = ValueAnimator.ofFloat(0.0f, 1.0f);
		// This callback goes to OnDetailsDrawListener; it replaces the stored texts and uses
		// postInvalidate, so it can also be answered off the UI thread.
		detailsTextListener = new OnDetailsTextListener() {

			@Override
			public void onDetailTexts(List<String> texts) {
				detailTexts.clear();
				if (texts != null) {
					detailTexts.addAll(texts);
				}
				postInvalidate();
			}
		};
	}

	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();
		// 横向网格线(虚线)
		gridPaint.setColor(layout.lineColor);
		gridPaint.setStrokeWidth(layout.lineStrokeWidth);
		gridPaint.setStyle(Paint.Style.STROKE);
		// Grid lines are dashed, with 3 pixels drawn and 1 skipped; the x axis uses the solid
		// axisPaint.
		gridPaint.setPathEffect(new DashPathEffect(new float[] { 3, 1 }, 0));
		// x轴
		axisPaint.setColor(layout.lineColor);
		axisPaint.setStrokeWidth(layout.lineStrokeWidth);
		axisPaint.setStyle(Paint.Style.STROKE);
	}

	// 设置了宽度或者高度后，要重新布局
	private void relayout() {
		computeLayout();// 调整布局
	}

	/**
	 * Derives the plot rectangle, column width and grid step from the measured size; without data
	 * only barCount is reset, and the other layout fields keep their earlier values.
	 */
	private void computeLayout() {
		// 1、获取y轴坐标文本的最大宽度
		int measuredWidth = this.getMeasuredWidth();
		int measuredHeight = this.getMeasuredHeight();
		int yLabelMaxWidth = getCoordYTxtMaxWidth();
		layout.yLabelMaxWidth = yLabelMaxWidth;
		// 2、绘图区域宽度：除去左右的margin、y轴坐标文本宽度和y轴文本右边的margin
		int realWidth = measuredWidth;
		realWidth -= (int) Math.ceil(layout.xLabelLeftMargin + yLabelMaxWidth + layout.coordYMarginRight);// 去掉左边的margin，y轴坐标文本宽度，y轴文本右边的margin
		realWidth -= layout.xLabelRightMargin;// 去掉右边的margin

		// 3、绘图区域的底部bottom坐标
		float coordXHeight = getCoordXHeight();
		// The plot bottom sits above the legend block, the x label text height and the gap above
		// that text; chartBottom is the last pixel row of the plot.
		int plotBottom = (int) Math.floor(measuredHeight - layout.xLabelBlockHeight - coordXHeight - layout.coordXMarginTop - 1);
		layout.chartBottom = plotBottom;
		// 4、绘图区域高度
		int realHeight = measuredHeight - layout.chartTop;
		// Subtracting the rows below plotBottom leaves plotBottom + 1 - chartTop, the plot height
		// in pixel rows.
		realHeight -= (measuredHeight - 1 - plotBottom);
		if (data != null) {
			int groupWidthPixel = realWidth / data.groupCount;
			int remainPixel = realWidth % data.groupCount;
			// Example: a plot width of 1003 px over 10 groups gives 100 px columns and 3 px left
			// over, split as 1 px more on the left and 2 px on the right; 1008 px leaves 8 px,
			// more than half the group count, so columns widen to 101 px and each margin gives up
			// 1 px.
			if (remainPixel != 0) {// 不整除的情况下调整左右边距
				if (remainPixel > data.groupCount / 2) {// 扩宽到多一列
					remainPixel = data.groupCount - remainPixel;
					groupWidthPixel++;
					int margin = remainPixel / 2;
					layout.xLabelLeftMargin -= margin;
					layout.xLabelRightMargin -= (remainPixel - margin);
					realWidth += remainPixel;
				} else {// 左右边界平分剩余的值
					int margin = remainPixel / 2;
					layout.xLabelLeftMargin += margin;
					layout.xLabelRightMargin = remainPixel - margin + layout.xLabelRightMargin;
				}
			}

			// Computed after the margin adjustment, so the plot's left edge includes any pixels
			// moved into or out of the left margin.
			int coordYLeft = (int) Math.ceil(layout.xLabelLeftMargin + yLabelMaxWidth + layout.coordYMarginRight);

			int yLabelCount = data.yLabels != null ? data.yLabels.size() : 0;
			int yStep = 0;
			if (yLabelCount > 0) {
				// Example: a plot height of 203 rows with 4 labels gives (203 - 1) / 4 = 50 px per
				// step, and the 2 spare rows push chartTop down.
				yStep = (realHeight - 1) / yLabelCount;

				int remainValue = (realHeight - 1) % yLabelCount;
				// 余下的像素加到绘图区域的顶部
				if (remainValue != 0) {
					layout.chartTop += remainValue;
				}
			}
			if (CollectionUtils.isNotEmpty(data.bars)) {
				// 根据条数确定条宽
				layout.barWidth = barWidthFor(data.bars.size());
			}
			// Legend spacing is 5% of the view width, and the details strip lifts its text by 1%
			// of the view height.
			layout.groupSpacing = (int) (measuredWidth * layout.ratios.groupSpacingRatio);
			layout.heightRatioPx = measuredHeight * layout.ratios.heightRatio;
			layout.chartLeft = coordYLeft;
			// The right edge is the last pixel column left of the right margin.
			layout.chartRight = measuredWidth - layout.xLabelRightMargin - 1;
			// 选中绘制区域(高度从图表的头部开始到底部)
			layout.selectionTop = layout.chartTop;
			layout.groupCount = data.groupCount;
			layout.columnWidth = groupWidthPixel;
			layout.yLabelCount = yLabelCount;
			layout.yStep = yStep;
			layout.plotWidth = realWidth;
			layout.plotHeight = realHeight;

			// Distance from the plot bottom to the vertical middle of the legend block, where the
			// legend tags and texts are centred.
			layout.legendOffset = (int) Math.ceil(layout.coordXMarginTop + coordXHeight + layout.xLabelBlockHeight / 2);
			barCount = data.bars != null ? data.bars.size() : 0;
		} else {
			barCount = 0;
		}
	}

	/**
	 * 根据当前的输入来获取x轴坐标的文本域的高度
	 * 
	 * @return
	 */
	private float getCoordXHeight() {
		// Measures with legendPaint at the x label size; the height is the font's descent minus
		// its ascent.
		legendPaint.setTextSize(layout.coordXTextSize);
		legendPaint.getFontMetrics(fontMetrics);
		return Math.abs(fontMetrics.descent - fontMetrics.ascent);
	}

	/**
	 * 获取y轴坐标文本的最大宽度，不小于最小宽度
	 * 
	 * @return
	 */
	private int getCoordYTxtMaxWidth() {
		// The result is the widest y label rounded up, but never below the configured minimum, so
		// the label column keeps its width with short labels or none.
		int maxWidth = layout.yLabelMinWidth;// 最小宽度
		double txtMaxWidth = 0.0f;// 测量

		if (data != null && CollectionUtils.isNotEmpty(data.yLabels)) {
			textPaint.setTextSize(layout.coordYTextSize);
			for (String coordY : data.yLabels) {
				double curWidth = textPaint.measureText(coordY);
				txtMaxWidth = (curWidth > txtMaxWidth ? curWidth : txtMaxWidth);
			}
		}
		int textWidth = (int) Math.ceil(txtMaxWidth);
		if (textWidth < maxWidth) {
			textWidth = maxWidth;
		}
		return textWidth;
	}

	/**
	 * 根据同屏绘制的条数，动态设置条宽
	 * 
	 * @param curBarCount
	 * @return
	 */
	private int barWidthFor(int curBarCount) {
		int barWidth = 0;
		Resources res = this.getResources();
		// One and two bars use their own dimensions; from three on, each extra bar takes 1 px off
		// the three-bar width, so five bars are 2 px narrower, and the result never drops below 2
		// px.
		switch (curBarCount) {
		case 1:
			barWidth = res.getDimensionPixelSize(R.dimen.hv_bar_width_when_single);
			break;
		case 2:
			barWidth = res.getDimensionPixelSize(R.dimen.hv_bar_width_when_double);
			break;
		default:
			barWidth = res.getDimensionPixelSize(R.dimen.hv_bar_width_when_trinal) - (curBarCount - 3);
			break;
		}
		barWidth = Math.max(2, barWidth);// 至少2个像素
		return barWidth;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		relayout();// 调整布局
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);// 内容和背景
		// 先画选中区域背景
		drawSelectionHighlight(canvas);
		// 然后绘制x轴坐标
		drawXCoords(canvas);
		// 接着y轴坐标
		drawYCoords(canvas);
		// 图例
		drawLegend(canvas);
		// 绘制条形图
		if (this.detailsVisible) {
			// Bars are drawn only while detailsVisible is true, so hiding the details also hides
			// the bars.
			drawBars(canvas);
		}
		// 绘制选中切换明细
		drawDetails(canvas);

	}

	/**
	 * Fills the selected column from the top grid line down to the axis; an index outside the
	 * group range draws nothing.
	 */
	private void drawSelectionHighlight(Canvas canvas) {
		if (selectedIndex != null) {
			int tempSelectedIndex = selectedIndex;
			if (tempSelectedIndex >= 0 && tempSelectedIndex < data.groupCount) {
				float selectionLeft = layout.chartLeft + layout.columnWidth * tempSelectedIndex;
				float selectionTop = layout.chartBottom - layout.yLabelCount * layout.yStep;
				float selectionRight = selectionLeft + layout.columnWidth;
				float selectionBottom = layout.chartBottom;

				// The paint is created once with the color loaded at that time.
				if (selectedPaint == null) {
					selectedPaint = new Paint();
					selectedPaint.setColor(layout.selectedBgColor);
				}
				canvas.drawRect(selectionLeft, selectionTop, selectionRight, selectionBottom, selectedPaint);
			}
		}
	}

	// ******************************数据**************************************//
	private List<String> getCoordXs() {
		return data != null ? data.xLabels : null;
	}

	private List<String> getCoordYs() {
		return data != null ? data.yLabels : null;
	}

	// ******************************end**************************************//

	// *********************************x轴坐标*****************************************//
	/**
	 * 绘制x轴组标记
	 * 
	 * @param canvas
	 */
	protected void drawXCoords(Canvas canvas) {
		List<String> coordXs = getCoordXs();
		if (coordXs == null || coordXs.isEmpty()) {
			return;
		}

		// 1、x轴标签的顶部,在x轴下面
		float backgroundTop = layout.chartBottom + layout.coordXMarginTop;
		// 2、绘制坐标文字
		textPaint.setTextSize(layout.coordXTextSize);
		textPaint.setColor(layout.coordXTextColor);
		textPaint.getFontMetrics(fontMetrics);
		// The baseline sits one text height below the label top, so the glyphs hang below the gap
		// under the axis.
		float textDraweY = backgroundTop + (fontMetrics.descent - fontMetrics.ascent);
		float startX = layout.chartLeft;
		float endX = layout.columnWidth + startX;

		String coordX;
		float[] result = new float[1];
		// Labels are placed by group index; groups beyond the label list, and null or empty
		// labels, get no text but still take up their column.
		for (int i = 0; i < data.groupCount; i++) {
			coordX = "";
			if (i < data.xLabels.size()) {
				coordX = data.xLabels.get(i);
				coordX = coordX != null ? coordX : "";
			}
			if (!coordX.equals("")) {
				// 截断到列宽并居中
				coordX = coordX.substring(0, textPaint.breakText(coordX, true, layout.columnWidth, result));
				// breakText writes the width of the kept characters into result, and the centring
				// uses that width.
				float textWidth = result[0];
				float x = startX + (layout.columnWidth - textWidth) / 2.0f;
				canvas.drawText(coordX, x, textDraweY, textPaint);
			}
			startX += layout.columnWidth;
			endX += layout.columnWidth;
		}
	}

	/**
	 * 绘制y轴标记和横向网格线
	 * 
	 * @param canvas
	 */
	protected void drawYCoords(Canvas canvas) {
		List<String> coordYs = getCoordYs();// 该数据规定了网格线的行数
		if (coordYs == null || coordYs.isEmpty()) {
			return;
		}
		textPaint.setTextSize(layout.coordYTextSize);
		textPaint.setColor(layout.coordYTextColor);
		textPaint.getFontMetrics(fontMetrics);
		float endX = layout.chartLeft;
		float startX = endX - layout.coordYMarginRight;// 文本右对齐的位置
		float baseY = layout.chartBottom;
		float bottomLine = baseY;
		String yCoord;
		float[] result = new float[1];
		// The y title is right-aligned level with the x axis; the solid axis line is drawn in this
		// same branch, so it appears only when a title is set.
		if (data.yTitle != null && !data.yTitle.equals("")) {
			yCoord = data.yTitle;
			// Adding half of -(descent + ascent) to a line's y centres the text vertically on that
			// line.
			float textYForCoord = baseY + (-fontMetrics.descent - fontMetrics.ascent) / 2.0f;
			yCoord = yCoord.substring(0, textPaint.breakText(yCoord, true, layout.yLabelMaxWidth, result));
			canvas.drawText(yCoord, startX - result[0], textYForCoord, textPaint);
			// 绘制x轴
			gridPath.reset();
			gridPath.moveTo(layout.chartLeft, bottomLine);
			gridPath.lineTo(layout.chartLeft + layout.plotWidth, bottomLine);
			canvas.drawPath(gridPath, axisPaint);
		}
		// 第一条网格线位于x轴上方一个yStep
		baseY -= layout.yStep;

		// Label i sits (i + 1) steps above the axis, so the last one marks the top of the plot; an
		// empty label skips both its text and its grid line but still uses up a step.
		for (int i = 0; i < layout.yLabelCount; i++) {
			yCoord = "";
			if (i < data.yLabels.size()) {
				yCoord = data.yLabels.get(i);
				yCoord = yCoord != null ? yCoord : "";
			}

			if (!yCoord.equals("")) {
				// 实现右对齐
				canvas.drawText(yCoord.substring(0, textPaint.breakText(yCoord, true, layout.yLabelMaxWidth, result)), startX - result[0], baseY + (-fontMetrics.descent - fontMetrics.ascent) / 2.0f,
						textPaint);
				// 横向网格线
				gridPath.reset();
				gridPath.moveTo(layout.chartLeft, baseY);
				gridPath.lineTo(layout.chartLeft + layout.plotWidth, baseY);
				canvas.drawPath(gridPath, gridPaint);
			}
			baseY -= layout.yStep;
		}
	}

	/**
	 * Also used by getCoordXHeight for measuring, and reset at the start of each legend draw.
	 */
	private Paint legendPaint = new Paint();
	/**
	 * One metrics object reused by every draw and measure method, each of which refills it before
	 * reading.
	 */
	private Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	private Path gridPath = new Path();

	/**
	 * 绘制图例
	 * 
	 * @param canvas
	 */
	protected void drawLegend(Canvas canvas) {
		// Lays out one color tag and label per bar in a row centred under the x labels; when the
		// row is too wide, only the gaps and tags shrink.
		if (data != null && CollectionUtils.isNotEmpty(data.bars)) {
			// *********************获取图例的宽度*********************
			legendPaint.reset();
			int barCount = data.bars.size();
			// 图例文本的总宽度
			float totalWidth = 0;
			float chartWidth = layout.chartRight - layout.chartLeft;
			// 缩放比例
			float scale = 1.0f;

			// Example: 3 bars, 40 px spacing, 20 px tags and 10 px inner margins give 2 x 40 + 3 x
			// 30 = 170 px beside the text.
			int verExtraWidth = (barCount - 1) * layout.groupSpacing;// 图例项之间的间隙
			int horExtraWidth = (layout.colorTagWidth + layout.barDescInnerMargin) * barCount;
			// 除文本外的宽度
			float extraWidth = verExtraWidth + horExtraWidth;

			legendPaint.setTextSize(layout.descTextSize);

			float[] labelWidth = new float[data.bars.size()];
			for (int i = 0; i < data.bars.size(); i++) {
				String label = data.bars.get(i).label;
				if (label != null && !"".equals(label)) {
					labelWidth[i] = legendPaint.measureText(label);
					totalWidth += labelWidth[i];
				} else {
					labelWidth[i] = 0;
				}
			}

			// Example: 200 px of gaps, 500 px of text and a 600 px plot overflow by 100 px, so
			// scale is (200 - 100) / 200 = 0.5; text width is never scaled.
			if (totalWidth + extraWidth > chartWidth) {
				// 宽度不够时压缩间隙，最多压缩一半
				scale = (extraWidth - (float) Math.ceil(totalWidth + extraWidth - chartWidth)) / extraWidth;
				if (scale < 0.5f) {
					scale = 0.5f;
				}
			}
			int oldCount = canvas.save();
			// Clipping to the band below the plot, between its side edges, keeps an overlong
			// legend inside the plot's horizontal bounds.
			canvas.clipRect(layout.chartLeft, layout.chartBottom, layout.chartRight, this.getMeasuredHeight());
			float beseY = layout.chartBottom + layout.legendOffset;

			legendPaint.getFontMetrics(fontMetrics);
			float textOffset = -(fontMetrics.descent + fontMetrics.ascent) / 2.0f;
			float textBaseY = beseY + textOffset;

			// Centres the row in the plot width; a row wider than the plot starts at the left
			// edge.
			float baseX = (chartWidth - (extraWidth * scale + totalWidth)) / 2.0f;
			if (baseX < 0) {
				baseX = 0;
			}
			baseX += layout.chartLeft;// 位置
			float tagWidth = layout.colorTagWidth * scale;// 颜色标识宽度
			float innerPadding = layout.barDescInnerMargin * scale;
			// innerPadding now covers the tag plus its gap, which gives the text's offset from the
			// start of the tag.
			innerPadding += tagWidth;// 颜色标识和文本之间的间隙
			// 图例项之间的间隙
			float groupHorSpacing = scale * layout.groupSpacing;
			float textX;
			BarSegment bar;
			for (int i = 0; i < barCount; i++) {
				bar = data.bars.get(i);
				legendPaint.setColor(bar.color);
				legendPaint.setStrokeWidth(layout.barDescStrokeWidth);
				// 绘制标识
				canvas.drawLine(baseX, beseY, baseX + tagWidth, beseY, legendPaint);
				// 绘制说明文字
				textX = baseX + innerPadding;
				legendPaint.setColor(layout.descTextColor);
				String desc = bar.label != null ? bar.label : "";
				canvas.drawText(desc, textX, textBaseY, legendPaint);

				// The next item starts after this label's measured width; a null or empty label
				// measures 0, so only the gaps remain.
				baseX = textX + labelWidth[i] + groupHorSpacing;
			}
			canvas.restoreToCount(oldCount);
		}
	}

	// *********************************end*****************************************//

	protected void drawBars(Canvas canvas) {
		if (data != null && CollectionUtils.isNotEmpty(data.bars)) {
			if (barPaint == null) {
				barPaint = new Paint();
			}
			// The maximum is computed once and stored in the data, so later value changes keep the
			// old scale until maxValue is set back to null.
			if (!data.hasMaxValue()) {
				data.computeMaxValue();
			}
			int numBars = data.bars.size();
			// 每组柱子在列内居中
			float baseX = layout.chartLeft;
			float baseY = layout.chartBottom;
			// Example: 3 bars of 10 px with 4 px gaps take 38 px; in a 100 px column the group
			// starts (100 - 38) / 2 = 31 px in.
			float totalOffset = layout.barWidth * numBars + layout.barGap * (numBars - 1);
			float groupOffset = (layout.columnWidth - totalOffset) / 2.0f;
			baseX += groupOffset;
			// Full height reaches the top grid line, yStep times the label count, not plotHeight.
			int plotHeight = layout.yStep * layout.yLabelCount;
			// Animated ceiling: a bar at or above it is drawn at fraction times full height, so
			// each bar stops at its own final height. Example: max 100 at fraction 0.5 gives 50; a
			// value of 80 draws at half height and a value of 30 at 0.3 of it.
			long maxBarValue = (long) Math.ceil(data.maxValue.longValue() * animatedFraction);
			for (int i = 0; i < numBars; i++) {// 每条线一个路径
				barPath.reset();
				BarSegment bar = data.bars.get(i);
				barPaint.setColor(bar.color);
				float x = layout.chartLeft + groupOffset;
				if (CollectionUtils.isNotEmpty(bar.values)) {
					int size = bar.values.size();
					for (int j = 0; j < layout.groupCount; j++) {// 每组一个柱
						long value = 0L;
						if (j < size) {
							value = bar.values.get(j);
						}
						// Zero and negative values draw no bar but still move x on by one column.
						if (value > 0L) {
							float nextX = x + layout.barWidth;
							float topY;
							if (maxBarValue <= value) {
								topY = baseY - plotHeight * animatedFraction;
							} else {
								topY = baseY - plotHeight * ((float) value / data.maxValue.longValue());
							}
							// All rectangles of one series go into one path, which is drawn once
							// in the series color.
							barPath.addRect(x, topY, nextX, baseY, Path.Direction.CW);
						}
						x += layout.columnWidth;
					}
				}
				canvas.drawPath(barPath, barPaint);
				// The next series sits one bar width plus the gap further right in every column.
				groupOffset += layout.barWidth + layout.barGap;
			}
		}
	}

	/**
	 * 绘制条线图选中组数据的明细<br/>
	 * 明细文本由{@link OnDetailsDrawListener}通过{@link OnDetailsTextListener}提供
	 */
	private void drawDetails(Canvas canvas) {
		// Nothing is drawn while animating or with no selection, so the strip appears only once
		// the bars have finished growing.
		if (selectedIndex != null && data != null && CollectionUtils.isNotEmpty(data.bars) && !isAnimating()) {
			if (isDetailsVisible()) {
				detailPaint.reset();
				detailPaint.setTextSize(layout.detailsTextSize);

				// 1)计算宽度
				int dataCount = data.bars.size();
				// Only non-empty texts among the first bar-count entries count as visible, and
				// only those get dividers and margins.
				int visibleDetailCount = dataCount;// 可显示的明细数量
				float[] textWidth = new float[dataCount];// 明细文本宽度
				float totalTextWidth = 0;// 明细文本总宽度
				String showText;
				for (int i = 0; i < dataCount; i++) {// 计算明细文本的宽度
					if (i < detailTexts.size()) {
						showText = detailTexts.get(i);
						if (showText == null || "".equals(showText)) {
							textWidth[i] = 0;
							visibleDetailCount--;
						} else {
							// 缓存文本宽度(取整)
							textWidth[i] = (float) Math.ceil(detailPaint.measureText(showText));
							// 总的明细文本宽度
							totalTextWidth += textWidth[i];
						}
					} else {
						textWidth[i] = 0;
						visibleDetailCount--;
					}
				}

				float verLineTotalWidth = 0;
				float horLineTotalWidth = 0;
				if (visibleDetailCount > 0) {

					// 分割符宽度
					verLineTotalWidth = layout.detailsVLineStrokeWidth * (visibleDetailCount - 1);
					// 分隔符两边的间距
					horLineTotalWidth = (visibleDetailCount - 1) * (layout.detailsInnerMargin * 2);
					float chartWidth = layout.chartRight - layout.chartLeft;
					float totalWidth = horLineTotalWidth + totalTextWidth + verLineTotalWidth;
					// 宽度不够时压缩间距，最多压缩到0.4
					float scale = 1.0f;
					// Example: 80 px of margins, 500 px of text, 4 px of dividers and a 560 px
					// plot overflow by 24 px, so scale is (80 - 24) / 80 = 0.7.
					if (totalWidth > chartWidth) {
						// This scale uses the whole overflow, divider widths included. If there
						// is a single visible detail, horLineTotalWidth is 0.
						scale = (horLineTotalWidth - (totalWidth - chartWidth)) / horLineTotalWidth;
						if (scale < 0.4f) {
							scale = 0.4f;
						}
					}
					// The scaled margin is truncated to whole pixels, and the total width is then
					// recomputed from it.
					int detailsInnerMargin = (int) (layout.detailsInnerMargin * scale);
					horLineTotalWidth = detailsInnerMargin * 2 * (visibleDetailCount - 1);
					totalWidth = horLineTotalWidth + totalTextWidth + verLineTotalWidth;
					// 1.2)明细以选中组的中心为基准
					float groupCenterX = layout.chartLeft + selectedIndex * layout.columnWidth + layout.columnWidth / 2;
					// 中心到左边界的距离
					float leftWidth = groupCenterX - layout.chartLeft;
					// 中心到右边界的距离
					float rightWidth = layout.chartRight - groupCenterX;
					// 中心左侧的明细宽度
					float itemsHorOffset = computeDetailsOffset(textWidth, visibleDetailCount, layout.detailsVLineStrokeWidth, detailsInnerMargin);

					// Starting at this x puts the middle of the strip, either a text or a divider,
					// over the column centre.
					float baseX = groupCenterX - itemsHorOffset;
					// 超出右边界时左移，但不超出左边界
					if (leftWidth > itemsHorOffset && rightWidth < totalWidth - itemsHorOffset) {
						// There is room on the left but not on the right: the strip shifts left by
						// the right-side overflow, stopping at chartLeft.
						float offset = (float) Math.ceil(totalWidth - itemsHorOffset - rightWidth);
						baseX -= offset;
						if (baseX < layout.chartLeft) {
							baseX = layout.chartLeft;
						}
					} else if (leftWidth < itemsHorOffset && rightWidth > totalWidth - itemsHorOffset) {
						baseX = layout.chartLeft;
					}

					// 1.3)绘制横线
					float baseY = layout.selectionTop;
					detailPaint.getFontMetrics(fontMetrics);
					// 明细文本和竖线相对横线抬高的距离
					float textLift = layout.heightRatioPx * scale;
					// The text's descent ends textLift above the horizontal line, and textLift
					// uses the same scale, so a squeezed strip also sits closer to its line.
					float textOffsetY = -textLift - Math.abs(fontMetrics.descent);
					int textOldIndex = canvas.save();
					detailPaint.setColor(layout.detailsHLineColor);
					detailPaint.setStrokeWidth(layout.detailsHLineStrokeWidth);
					canvas.drawLine(baseX, baseY, baseX + totalWidth, baseY, detailPaint);

					// 2)画三角形
					detailPath.reset();
					detailPath.moveTo(groupCenterX - layout.detailsTriangleEdge / 2, baseY);
					detailPath.lineTo(groupCenterX + layout.detailsTriangleEdge / 2, baseY);
					// The apex lies edge x sqrt(3) / 2 below the line, the height of an
					// equilateral triangle, so the triangle points down toward the selected
					// column.
					detailPath.lineTo(groupCenterX, (float) (baseY + layout.detailsTriangleEdge / 2 * Math.pow(3.0f, 0.5)));
					detailPath.close();
					detailPaint.setColor(layout.detailsTriangleColor);
					canvas.drawPath(detailPath, detailPaint);

					// 3)画竖线和文本
					int realDetailCount = 0;
					float detailsVLinetHeightPixel = layout.detailsVLineStrokeWidth;
					// 竖线高度与文本高度一致
					float detailsVHeight = Math.abs(fontMetrics.descent - fontMetrics.ascent);
					detailPaint.setStrokeWidth(detailsVLinetHeightPixel);
					// Walks the same texts as the width pass and skips empty ones; realDetailCount
					// decides whether a divider comes before the text.
					for (int i = 0; i < detailTexts.size(); i++) {
						showText = detailTexts.get(i);
						if (showText == null || showText.equals("")) {
							continue;
						}
						realDetailCount++;
						if (realDetailCount > 1) {// 两个明细之间画竖线
							// Half the stroke plus the margin on each side centres the divider in
							// its gap, matching the widths summed for centring.
							baseX += detailPaint.getStrokeWidth() / 2.0f + detailsInnerMargin;
							detailPaint.setColor(layout.detailsVLineColor);
							canvas.drawLine(baseX, baseY - textLift - detailsVHeight, baseX, baseY - textLift, detailPaint);
							baseX += detailPaint.getStrokeWidth() / 2.0f + detailsInnerMargin;
						}
						detailPaint.setColor(layout.detailsTextColor);
						canvas.drawText(showText, baseX, baseY + textOffsetY, detailPaint);
						// Advances by the rounded-up width cached earlier, so the spacing follows
						// the widths used for centring.
						baseX += textWidth[i];// 水平偏移
					}
					canvas.restoreToCount(textOldIndex);
				}
			}
		}
	}

	/**
	 * Sums the strip width left of the column centre: with an even count the centre is the middle
	 * divider, with an odd count the midpoint of the middle text. Example with margin 10 and
	 * stroke 2: widths 100 and 60 give 100 + 10 + 1 = 111; widths 100, 60 and 80 give 100 + 20 + 2
	 * + 60 / 2 = 152.
	 */
	private float computeDetailsOffset(float[] textWidth, int visibleDetailCount, float verLineStrokeWidth, float detailsInnerMargin) {
		float itemsHorOffset = 0;// 选中组中心左侧的明细宽度
		// detailIndex counts array slots, and middleIndex is half the visible count rounded down.
		for (int i = 0, detailIndex = 0, middleIndex = visibleDetailCount / 2; i < textWidth.length; i++) {
			if (visibleDetailCount % 2 == 0) {
				if (detailIndex == middleIndex) {
					break;
				}
				if (detailIndex == middleIndex - 1) {// 中间的竖线只算一半
					if (detailIndex == 0) {
						itemsHorOffset += textWidth[i] + detailsInnerMargin + verLineStrokeWidth / 2.0f;
					} else {
						itemsHorOffset += textWidth[i] + detailsInnerMargin * 2 + verLineStrokeWidth / 2.0f;
					}
				} else {
					if (detailIndex == 0) {
						itemsHorOffset += textWidth[i] + detailsInnerMargin + verLineStrokeWidth;
					} else {
						itemsHorOffset += textWidth[i] + detailsInnerMargin * 2 + verLineStrokeWidth;
					}
				}
				detailIndex++;
			} else {
				if (detailIndex > middleIndex) {
					break;
				}
				if (textWidth[i] > 0) {
					if (detailIndex == middleIndex) {// 中间的文本只算一半
						itemsHorOffset += textWidth[i] / 2.0f;
					} else {
						itemsHorOffset += (textWidth[i] + detailsInnerMargin * 2 + verLineStrokeWidth);
					}
				}
				detailIndex++;
			}
		}
		return itemsHorOffset;
	}

	private Paint barPaint;
	private Path barPath = new Path();
	private Paint detailPaint = new Paint();
	private Path detailPath = new Path();

	private class LayoutConfig {
		// 1、布局

		// x轴坐标文字上边距
		float coordXMarginTop;
		// y轴坐标文字右边距
		float coordYMarginRight;
		// x轴坐标文字字体大小
		float coordXTextSize;
		// y轴坐标文字字体大小
		float coordYTextSize;
		// x轴坐标文字颜色
		int coordXTextColor;
		// y轴坐标文字颜色
		int coordYTextColor;
		// 分割线的宽度
		float lineStrokeWidth;
		// 网格线和x轴的颜色
		int lineColor;

		// 柱状图的间隔
		int barGap;

		// 当前选中背景高亮颜色
		int selectedBgColor;

		// 2、图例
		// 描述的颜色
		int descTextColor;
		// 描述的字体大小
		float descTextSize;

		// 3、选中明细
		// 横线线条的颜色
		int detailsHLineColor;
		// 竖线线条颜色
		int detailsVLineColor;

		/**
		 * Stroke width of the dividers between detail texts; it is also counted as their
		 * horizontal width.
		 */
		float detailsVLineStrokeWidth;
		float detailsHLineStrokeWidth;
		// 明细文本的颜色
		int detailsTextColor;
		float detailsTextSize;
		// 明细文本与竖线之间的间距
		int detailsInnerMargin;
		// 明细三角形的边长
		float detailsTriangleEdge;
		// 三角形颜色
		int detailsTriangleColor;

		// 以下为布局计算的结果

		// 明细文本相对横线抬高的距离
		float heightRatioPx;

		// 绘制区域的左边界
		int chartLeft;
		// 绘制区域的底边界
		int chartBottom;
		// 绘制区域的右边界
		int chartRight;

		/**
		 * Top edge used for touch hits and for the details strip's horizontal line.
		 */
		int selectionTop;

		// 绘图区域宽度
		int plotWidth;
		// 绘图区域高度
		int plotHeight;

		/**
		 * Copy of data.groupCount taken at layout time; drawBars loops over it.
		 */
		int groupCount;
		// 图例项之间的间隙
		int groupSpacing;

		/**
		 * Pixel width of one group's column; a tap maps to a group by dividing by it.
		 */
		int columnWidth;
		// 柱状图的宽度
		int barWidth;
		// y轴坐标的个数
		int yLabelCount;
		// y轴每格的高度
		int yStep;

		// 图例相对绘图区域底部的偏移
		int legendOffset;
		// y轴坐标文本占用的宽度
		int yLabelMaxWidth;

		// 左边距
		int xLabelLeftMargin;
		/**
		 * Right margin; computeLayout adjusts it together with the left margin to absorb the
		 * column remainder.
		 */
		int xLabelRightMargin;

		// 绘制区域的上边界
		int chartTop;
		// y轴坐标文本最小的宽度
		int yLabelMinWidth;
		// 图例颜色标识和文本的间隙
		int barDescInnerMargin;
		// 图例颜色标识的线宽
		float barDescStrokeWidth;
		// x轴下面图例块的高度
		int xLabelBlockHeight;
		// 彩色的标签宽度
		int colorTagWidth;

		/**
		 * Proportions that computeLayout applies to the measured view size.
		 */
		LayoutRatios ratios = new LayoutRatios();
	}

	/**
	 * 相对视图尺寸的比例
	 */
	private class LayoutRatios {
		float leftMarginRatio = 0.2f;
		float groupSpacingRatio = 0.05f;// 图例间隙占视图宽度的比例
		float tickRatio = 0.04f;
		float selectionRatio = 0.01f;
		float textRatio = 0.14f;
		float detailsRatio = 0.06f;
		float heightRatio = 0.01f;// 明细抬高距离占视图高度的比例
	}

	/**
	 * True only while the animator is running and the fraction has not yet reached 1.0.
	 */
	public boolean isAnimating() {
		return !(animatedFraction == 1.0f || (animator == null || !animator.isRunning()));
	}

	/**
	 * Collects each bar's value in the selected column, with -1 where that bar has no value, and
	 * passes the same list to both listeners, the details listener first.
	 */
	private void notifySelection(int selectedIndex) {
		// 查找selectedIndex所对应的数据
		List<Long> result = new ArrayList<Long>();
		Long value;
		for (BarSegment bar : data.bars) {
			if (CollectionUtils.isNotEmpty(bar.values) && selectedIndex < bar.values.size()) {
				value = bar.values.get(selectedIndex);
			} else {
				value = -1L;
			}
			result.add(value);
		}
		if (detailsDrawListener != null) {
			// The details listener gets the callback that fills detailTexts, which drawDetails
			// reads on the next draw.
			detailsDrawListener.onDetailsDraw(selectedIndex, result, detailsTextListener);
		}
		if (groupSelectListener != null) {
			groupSelectListener.onGroupSelected(selectedIndex, result);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (data != null && CollectionUtils.isNotEmpty(data.bars)) {
			switch (event.getAction()) {
			// Only the release position is tested, strictly inside the plot from selectionTop to
			// chartBottom; tapping the same column again notifies the listeners again.
			case MotionEvent.ACTION_UP:
				float actionX = event.getX();
				float actionY = event.getY();
				float rangeLeft = layout.chartLeft;
				float rangeTop = layout.selectionTop;
				float rangeRight = layout.chartRight;
				float rangeBottom = layout.chartBottom;
				if (actionX > rangeLeft && actionX < rangeRight && actionY > rangeTop && actionY < rangeBottom) {
					// Example: with 100 px columns, a tap 250 px right of chartLeft selects group
					// 2.
					selectedIndex = (int) ((actionX - layout.chartLeft) / layout.columnWidth);
					notifySelection(selectedIndex);
					postInvalidate();
				}
				break;
			}
		}
		super.onTouchEvent(event);
		// Returning true for every event, ACTION_DOWN included, keeps the gesture coming to this
		// view so that ACTION_UP arrives.
		return true;
	}

}
