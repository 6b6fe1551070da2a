/*
 * Shows a set of link entries, each its name plus text from PwPlanUtils.formatLinkInfo, in one
 * text view beside a switch. The switch toggles between a single ellipsized line and a wrapped
 * block that can scroll. setLinks stores the map, sorts its keys ascending and skips id -1; if the
 * full text fits, the switch is hidden, otherwise the current mode builds the text through
 * updateTextAndCountLines. Both modes measure text with the view's own paint against widths taken
 * from the screen width at construction. The hosting context must be an Activity, because initView
 * casts it to reach the window manager.
 */
package com.garsadex.pocket.planwork.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.planwork.utils.PwPlanUtils;
import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/**
 * 关联信息展示控件
 */
public class PwShiftInfoLayout extends FrameLayout {

	private static final int DISPLAY_MODE_COLLAPSED = 0;
	private static final int DISPLAY_MODE_EXPANDED = 1;
	/**
	 * Starts collapsed because initView ends with showCollapsed; updateTextAndCountLines reads it
	 * to choose how to build the text.
	 */
	private int displayMode;

	private FrameLayout switchButton;
	private ImageView switchIcon;
	private TextView infoText;

	private int availableWidth;  // 布局可用宽度
	private int textWidthLimit;  // 设定的 TextView 的宽度上限

	/**
	 * Sorted copy of the map's keys, null until setLinks runs; toggling before then just shows
	 * empty text.
	 */
	private ArrayList<Long> linkIds;
	private Map<Long, PwShiftLinkVo> linkMap;

	public PwShiftInfoLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public PwShiftInfoLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PwShiftInfoLayout(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Screen width minus the label width; the text limit also subtracts the switch width. For
		// example, a 1080px screen with a 200px label and a 100px switch gives 880 and 780.
		availableWidth = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth() -
				getResources().getDimensionPixelSize(R.dimen.pw_shift_info_layout_label_info_width);
		textWidthLimit = availableWidth - getResources().getDimensionPixelSize(R.dimen.pw_shift_info_layout_switch_width);

		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_pw_shift_info, this, true);
		infoText = (TextView) view.findViewById(R.id.txt_info);
		switchIcon = (ImageView) view.findViewById(R.id.imgvi_switch);
		switchButton = (FrameLayout) view.findViewById(R.id.fl_switch);
		switchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (displayMode == DISPLAY_MODE_COLLAPSED) {
					showExpanded();
				} else {
					showCollapsed();
				}
			}
		});

		// Runs before any links are set, so the text starts empty.
		showCollapsed();
	}

	private void showCollapsed() {
		displayMode = DISPLAY_MODE_COLLAPSED;
		infoText.setSingleLine(true);
		infoText.setEllipsize(TextUtils.TruncateAt.END);
		switchIcon.setImageResource(R.drawable.pw_up);
		
		resetLayoutHeight();
		updateTextAndCountLines();
	}

	private void showExpanded() {
		displayMode = DISPLAY_MODE_EXPANDED;
		infoText.setSingleLine(false);
		switchIcon.setImageResource(R.drawable.pw_down);

		int lines = updateTextAndCountLines();

		// More than three lines caps the layout at pw_shift_info_max_height and lets the text
		// scroll; otherwise the height goes back to wrap content.
		if (lines > 3) {
			infoText.setMovementMethod(new ScrollingMovementMethod());
			if (getLayoutParams() != null) {
				getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.pw_shift_info_max_height);
			}
		} else {
			resetLayoutHeight();
		}
	}

	/**
	 * 重置文本框高度
	 *
	 */
	private void resetLayoutHeight() {
		infoText.setMovementMethod(null);
		if (getLayoutParams() != null) {
			getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		}
	}


	/**
	 * 更新文本显示并返回文本行数
	 *
	 * @return 文本行数
	 */
	private int updateTextAndCountLines() {

		// Collapsed mode always returns 1; expanded mode counts the wrapped lines.
		int lines = 1;
		if (CollectionUtils.isNotEmpty(linkIds)) {
			StringBuilder resultString = new StringBuilder();

			if (displayMode == DISPLAY_MODE_COLLAPSED) {
				boolean isLab1StringValid = false;
				boolean isLab2StringValid = false;
				for (Long linkId : linkIds) {
					if (linkId == -1) {
						continue;
					}

					PwShiftLinkVo linkVo = linkMap.get(linkId);

					StringBuilder tempLabelString = new StringBuilder(resultString);
					tempLabelString.append(linkVo.name);

					// An entry is taken whole while its name and info both fit. If only the name
					// fits, the name is kept and "..." ends the text; if not even the name fits,
					// "..." is added directly. Either kind of truncation stops the loop.
					if (infoText.getPaint().measureText(tempLabelString.toString()) < textWidthLimit) {
						isLab1StringValid = true;
						tempLabelString.append(" ").append(PwPlanUtils.formatLinkInfo(getContext(), linkVo)).append("   ");
						if (infoText.getPaint().measureText(tempLabelString.toString()) < textWidthLimit) {
							isLab2StringValid = true;
						} else {
							isLab2StringValid = false;
						}
					} else {
						isLab1StringValid = false;
						isLab2StringValid = false;
					}

					if (isLab1StringValid) {
						resultString.append(linkVo.name);
						if (isLab2StringValid) {
							resultString.append(" ").append(PwPlanUtils.formatLinkInfo(getContext(), linkVo)).append("   ");
						} else {
							resultString.append("...");
							break;
						}
					} else {
						resultString.append("...");
						break;
					}
				}
			} else if (displayMode == DISPLAY_MODE_EXPANDED) {
				// 分行显示

				StringBuilder currentLineStringBuilder = new StringBuilder();
				lines = 1;

				for (Long linkId : linkIds) {
					if (linkId == -1) {
						continue;
					}

					PwShiftLinkVo linkVo = linkMap.get(linkId);
					StringBuilder tempLabelString = new StringBuilder(currentLineStringBuilder).
							append(linkVo.name).append(" ").append(PwPlanUtils.formatLinkInfo(getContext(), linkVo)).append("   ");

					// Measured with three trailing spaces but appended with six. When an entry
					// does not fit, the current line is flushed with a newline and the entry
					// starts the next line; e.g. with a 300px limit, entries of 180px and 160px
					// give two lines and a return of 2.
					boolean isStringValid = infoText.getPaint().measureText(tempLabelString.toString()) < textWidthLimit;

					if (isStringValid) {
						currentLineStringBuilder.append(linkVo.name).append(" ").
								append(PwPlanUtils.formatLinkInfo(getContext(), linkVo)).append("      ");
					} else {
						resultString.append(currentLineStringBuilder.toString()).append("\n");
						lines++;

						currentLineStringBuilder = new StringBuilder(linkVo.name +
								" " + PwPlanUtils.formatLinkInfo(getContext(), linkVo) + "      ");
					}
				}
				resultString.append(currentLineStringBuilder.toString());
			}
			infoText.setText(resultString.toString());
		} else {
			infoText.setText("");
		}

		return lines;
	}

	/**
	 * 显示指定文本/隐藏
	 *
	 * @param linkMap ShiftGroup（关联信息列表）
	 */
	public void setLinks(Map<Long, PwShiftLinkVo> linkMap) {
		linkIds = new ArrayList<Long>(linkMap.keySet());  // 复制一份唯一ID列表
		this.linkMap = linkMap;
		// Ascending key order fixes the display order in both modes.
		Collections.sort(linkIds);

		PwShiftLinkVo linkVo;
		StringBuilder fullLines = new StringBuilder();

		boolean isLinkTextValid = false;
		for (Long linkId : linkIds) {
			if (linkId == -1) {
				continue;
			}

			linkVo = linkMap.get(linkId);

			fullLines.append(linkVo.name).append(" ").
					append(PwPlanUtils.formatLinkInfo(getContext(), linkVo)).append("      ");

			isLinkTextValid = true;
		}

		// 有有效关联数据才显示
		if (isLinkTextValid) {
			// Only a map with at least one key other than -1 makes the view visible.
			setVisibility(View.VISIBLE);

			// This fit check subtracts the side margins from availableWidth rather than using
			// textWidthLimit, since no switch is shown when the text fits.
			if (infoText.getPaint().measureText(fullLines.toString()) <
					availableWidth - getResources().
					getDimensionPixelSize(R.dimen.pw_shift_info_layout_margin_left_right)) {

				switchButton.setVisibility(View.GONE);
				resetLayoutHeight();
				infoText.setText(fullLines.toString());
			} else {
				switchButton.setVisibility(View.VISIBLE);
				// Builds the text in whichever mode is current, without changing the height set by
				// the last toggle.
				updateTextAndCountLines();
			}
		} else {
			setVisibility(View.GONE);
			infoText.setText("");
		}
	}

	/**
	 * Replaces the value whose key equals linkVo.id in the caller's map, then redraws with
	 * setLinks. The map is changed in place, and it is redrawn even if no key matched.
	 */
	public void updateLink(Map<Long, PwShiftLinkVo> linkVoList, PwShiftLinkVo linkVo) {
		if (linkVoList != null) {
			for (Long linkId : linkVoList.keySet()) {
				if (linkId.longValue() == linkVo.id) {
					linkVoList.put(linkId, linkVo);
					break;
				}
			}

			setLinks(linkVoList);
		}
	}
}
