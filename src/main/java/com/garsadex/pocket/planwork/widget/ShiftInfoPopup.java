/*
 * Shows a non-focusable popup that lists shifts as icon-and-text items in a grid. showShifts takes
 * a map keyed by shift id, sorts the ids and drops the -1 id. It then picks two columns only if
 * every consecutive pair of shifts, measured as text plus fixed dimensions, fits in the screen
 * width left beside the label and close area; otherwise it uses one column. It adds one item per
 * remaining id and, past three rows, sets the scroll area's height to a fixed dimension. Tapping
 * the close area or outside the popup dismisses it.
 */
package com.garsadex.pocket.planwork.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.pocket.planwork.utils.PwPlanUtils;
import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;
import com.garsadex.pocket.uin.widget.TextIconImageView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class ShiftInfoPopup extends PopupWindow {

	private Activity activity;

	private LayoutInflater inflater;

	private FrameLayout closeLayout;

	private GridLayout contentGrid;

	private ArrayList<Long> shiftIds;

	public ShiftInfoPopup(Activity activity) {
		// The content layout is inflated once for the window, which fills the width, wraps its
		// height and is not focusable.
		super(LayoutInflater.from(activity).inflate(R.layout.view_pw_shift_info_popup, null, false),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

		this.activity = activity;
		inflater = LayoutInflater.from(activity);

		initViews();
	}

	private Activity getActivity() {
		return activity;
	}

	private void initViews() {
		setTouchable(true);
		setFocusable(false);
		setOutsideTouchable(true);
		// An empty background drawable is set so the window responds to outside touches and is
		// dismissed by them.
		setBackgroundDrawable(new BitmapDrawable());
		contentGrid = (GridLayout) getContentView().findViewById(R.id.gl_shift_content);
		closeLayout = (FrameLayout) getContentView().findViewById(R.id.fl_close);
		closeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void showShifts(Map<Long, PwShiftLinkVo> shiftVos) {
		// Ids are copied and sorted ascending, so display order does not depend on the map's
		// iteration order.
		shiftIds = new ArrayList<Long>(shiftVos.keySet());
		Collections.sort(shiftIds);
		// Old items are cleared before the empty check, so an empty map leaves an empty grid.
		contentGrid.removeAllViews();
		if (!CollectionUtils.isNotEmpty(shiftIds)) {
			return;
		}

		for (int i = 0; i < shiftIds.size(); i++) {
			// Only the first -1 id is removed; map keys are unique, so there is at most one.
			if (shiftIds.get(i) == -1L) {
				shiftIds.remove(i);
				break;
			}
		}

		// 2列显示
		boolean isFull = true;
		// Ids are checked in pairs (0,1), (2,3) and so on. With an odd count the last id has no
		// partner and is not measured, e.g. five ids check two pairs. One overflowing pair drops
		// the whole grid to one column.
		for (int i = 0; i < shiftIds.size(); i += 2) {
			if (i + 1 >= shiftIds.size()) {
				break;
			}
			if (!fitsInRow(shiftVos.get(shiftIds.get(i)), shiftVos.get(shiftIds.get(i + 1)))) {
				isFull = false;
				break;
			}
		}
		if (isFull) {
			contentGrid.setColumnCount(2);
		} else {
			contentGrid.setColumnCount(1);
		}
		for (int i = 0; i < shiftIds.size(); i++) {
			addShiftItem(shiftVos.get(shiftIds.get(i)));
		}

		// With two columns the fixed height applies above six items; with one column it applies
		// above three.
		if (shiftIds.size() > contentGrid.getColumnCount() * 3) {
			View contentView = getContentView();
			View scroll = contentView.findViewById(R.id.scroll_shift_content);
			ViewGroup.LayoutParams layout = scroll.getLayoutParams();
			layout.height = getActivity().getResources().getDimensionPixelSize(R.dimen.pw_shift_popup_height);
		}
	}

	private boolean fitsInRow(PwShiftLinkVo shiftVo0, PwShiftLinkVo shiftVo1) {
		boolean fitsInRow = true;
		// A missing shift on either side counts as fitting.
		if (shiftVo0 == null || shiftVo1 == null) {
			return fitsInRow;
		}

		TextView timeLabel = (TextView) getContentView().findViewById(R.id.label_shift_info);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Available width is the screen width minus the label's measured current text, the label's
		// left and right padding, and the close area's width.
		int maxWidth = metrics.widthPixels - (int) timeLabel.getPaint().measureText(timeLabel.getText().toString())
				- getActivity().getResources().getDimensionPixelSize(R.dimen.pw_shift_popup_label_info_padding_left)
				- getActivity().getResources().getDimensionPixelSize(R.dimen.pw_shift_popup_label_info_padding_right)
				- getActivity().getResources().getDimensionPixelSize(R.dimen.pw_shift_popup_close_fl_width);

		// An extra item is inflated only so its text paint, carrying the item layout's text size,
		// can measure the shift text.
		TextView txt_shift_info = (TextView) inflater.inflate(R.layout.item_pw_shift_info_popup, contentGrid, false)
				.findViewById(R.id.txt_shift_info);
		float requires = 0;
		requires += getActivity().getResources().getDimensionPixelSize(R.dimen.pw_shift_popup_item_icon_width);
		requires += getActivity().getResources().getDimensionPixelSize(R.dimen.pw_shift_popup_item_icon_txt_margin);
		requires += txt_shift_info.getPaint().measureText(PwPlanUtils.formatLinkInfo(getActivity(), shiftVo0));
		requires += getActivity().getResources().getDimensionPixelSize(R.dimen.pw_shift_popup_item_margin_right);

		requires += getActivity().getResources().getDimensionPixelSize(R.dimen.pw_shift_popup_item_icon_width);
		requires += getActivity().getResources().getDimensionPixelSize(R.dimen.pw_shift_popup_item_icon_txt_margin);
		requires += txt_shift_info.getPaint().measureText(PwPlanUtils.formatLinkInfo(getActivity(), shiftVo1));

		// Requires counts icon width, icon-text margin and measured text for both shifts, plus one
		// item right margin between them; equal to maxWidth still fits.
		if (requires > maxWidth) {
			fitsInRow = false;
		}

		return fitsInRow;
	}

	private void addShiftItem(PwShiftLinkVo shiftVo) {
		View view = inflater.inflate(R.layout.item_pw_shift_info_popup, contentGrid, false);
		TextIconImageView txt_icon_shift = (TextIconImageView) view.findViewById(R.id.txt_icon_shift);
		TextView txt_shift_info = (TextView) view.findViewById(R.id.txt_shift_info);

		txt_icon_shift.setText(shiftVo.iconText);
		txt_icon_shift.setSolidShapeColor(shiftVo.color);

		String shiftInfo = PwPlanUtils.formatLinkInfo(getActivity(), shiftVo);

		txt_shift_info.setText(shiftInfo);

		// Inflating with contentGrid as parent gives GridLayout params, so the margins can be set
		// before the view is added.
		GridLayout.LayoutParams layout = (GridLayout.LayoutParams) view.getLayoutParams();
		layout.rightMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.pw_shift_popup_item_margin_right);
		layout.bottomMargin = getActivity().getResources()
				.getDimensionPixelSize(R.dimen.pw_shift_popup_item_margin_bottom);

		contentGrid.addView(view);

	}
}
