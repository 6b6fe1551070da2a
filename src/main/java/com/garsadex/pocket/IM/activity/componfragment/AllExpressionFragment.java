/*
 * Shows a paged grid of emoji pictures and reports taps to the host activity. onCreate takes only
 * the entry count of the first record map and turns it into keys "0", "1", and so on. The pager
 * adapter cuts those keys into pages of 20 and draws each page as three rows of seven cells, with
 * a delete key in the 21st cell. Every cell shares one click listener that passes the cell's tag
 * to the activity. onAttach and onCreate must both run before onCreateView, because the adapter
 * needs the listener, the keys and the inflater.
 */
package com.garsadex.pocket.IM.activity.componfragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheFragment;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.procuratorate.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AllExpressionFragment extends BaseImageCacheFragment {
	private ViewPager expressPager;

	private CirclePageIndicator expressIndicator;

	private HashMap<String, String> expressionMap;

	private List<String> expressionKeys;

	OnExpressionSelectedListener expressionListener;

	private LayoutInflater inflater;

	ExpressionClickListener clickListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		expressionMap = (HashMap<String, String>) MoaApplication
		    .getInstance2().getRecordMaps().get(0);
		expressionKeys = new ArrayList<String>();
		inflater = LayoutInflater.from(getActivity());
		loadExpressionKeys();
	}

	/**
	 * Adds one key per map entry, as decimal strings from zero: 3 entries give "0", "1", "2". The
	 * map's own keys and values are never read.
	 */
	public void loadExpressionKeys() {
		int coutnIndex = expressionMap.keySet().size();
		for (int i = 0; i < coutnIndex; i++) {
			expressionKeys.add(i + "");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host activity that does not implement OnExpressionSelectedListener makes this cast
		// throw ClassCastException.
		expressionListener = (OnExpressionSelectedListener) activity;
		clickListener = new ExpressionClickListener(expressionListener);
		Log.i("RecentlyExpression", activity + "");
	}

	public interface OnExpressionSelectedListener {
		public void onExpressionSelected(String name);
	}

	/**
	 * Views without a tag are ignored, which covers the blank padding cells. A tagged cell's tag,
	 * an emoji key or "del", goes straight to the host.
	 */
	public static class ExpressionClickListener implements View.OnClickListener {
		private OnExpressionSelectedListener expressionListener;

		ExpressionClickListener(OnExpressionSelectedListener expressionListener) {
			this.expressionListener = expressionListener;
		}

		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				Log.i("AllExpressionFragment", String.valueOf(v.getTag()));
				expressionListener.onExpressionSelected(v.getTag().toString());
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.view_expression_all, container,
		    false);
		ExpressionPagerAdapter expressAdapter = new ExpressionPagerAdapter();
		expressPager = (ViewPager) v.findViewById(R.id.express_pager);
		expressPager.getLayoutParams().height = (int) DensityUtils.dpToPx(
		    getResources(), 185);
		expressPager.setAdapter(expressAdapter);
		expressIndicator = (CirclePageIndicator) v
		    .findViewById(R.id.express_pager_indicator);
		expressIndicator.setStrokeWidth(0);
		expressIndicator.setViewPager(expressPager);
		return v;
	}

	private class ExpressionPagerAdapter extends PagerAdapter {
		private int currentIndex = 0;
		private SparseArray<List<String>> pageItems;
		private Resources resources;

		/**
		 * Each page takes a full 20 keys only while more than 20 remain from its start, otherwise
		 * it takes the rest. With 40 keys, page 0 gets 0-19, then 20 < 20 fails, so page 1 gets
		 * 20-39. subList gives views into expressionKeys, not copies.
		 */
		public ExpressionPagerAdapter() {
			resources = getResources();
			pageItems = new SparseArray<List<String>>();
			int total = getCount();
			for (int i = 0; i < total; i++) {
				if (currentIndex < expressionKeys.size() - 20) {
					pageItems.append(i,
					    expressionKeys.subList(currentIndex, currentIndex + 20));
					currentIndex += 20;
				} else {
					// The last page runs to the end of the keys; with 45 keys
					// pages are 0-19, 20-39 and 40-44.
					pageItems.append(
					    i,
					    expressionKeys.subList(currentIndex,
					        expressionKeys.size()));
					currentIndex = expressionKeys.size();
				}
			}
		}

		@Override
		public int getCount() {
			// Divides the key count by 20 and rounds up: 41 keys give 2 + 1 = 3 pages, and 0 keys
			// give none.
			int total = expressionKeys.size() / 20
			    + (expressionKeys.size() % 20 == 0 ? 0 : 1);
			return total;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * getIdentifier returns 0 when no drawable named "emoji_" plus the key exists in that
		 * package.
		 */
		public int getEmojiResId(String name) {
			return resources.getIdentifier("emoji_" + name, "drawable",
			    AppConstants2.packageName);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			View v = inflater.inflate(R.layout.view_expression_table, container,
			    false);
			TableRow row1 = (TableRow) v.findViewById(R.id.tableRow1);
			TableRow row2 = (TableRow) v.findViewById(R.id.tableRow2);
			TableRow row3 = (TableRow) v.findViewById(R.id.tableRow3);
			List<String> count = pageItems.get(position);
			int size = count.size();
			// start keeps counting across all three loops: row1 gets cells 0-6, row2 gets 7-13 and
			// row3 gets 14-20, so the delete key sits last in row3.
			int start = 0;
			for (int i = 0; i <= 6; i++) {
				fillCell(row1, start, count);
				start++;
			}
			for (int i = 0; i <= 6; i++) {
				fillCell(row2, start, count);
				start++;
			}
			for (int i = 0; i <= 6; i++) {
				fillCell(row3, start, count);
				start++;
			}
			container.addView(v);
			return v;

		}

		public void fillCell(TableRow row, int position, List<String> items) {
			// Inflated without a parent, so the layout params are set by hand. A weight of 1
			// splits each row evenly.
			View frame = inflater.inflate(R.layout.view_img_frame, null);
			// 每页第 21 格为删除键
			if (position == 20) {
				TableRow.LayoutParams params = new TableRow.LayoutParams();
				params.weight = 1;
				params.gravity = Gravity.CENTER;
				frame.setLayoutParams(params);
				Drawable imgDrawable = getResources().getDrawable(
				    R.drawable.emotion_del);
				ImageView imgExpression = (ImageView) frame
				    .findViewById(R.id.img_express);
				imgExpression.setBackgroundDrawable(imgDrawable);
				row.addView(frame);
				frame.setTag("del");
			} else {
				TableRow.LayoutParams params = new TableRow.LayoutParams();
				params.weight = 1;
				params.gravity = Gravity.CENTER;
				frame.setLayoutParams(params);
				// Positions past the page's last key, such as 5-19 on a 5-key page, still add an
				// untagged blank frame so the grid keeps its shape.
				if (position < items.size()) {
					int resId = getEmojiResId(items.get(position));
					// A key with no drawable leaves its cell out: the frame is never added and
					// gets no listener, so that row is shorter.
					if (resId <= 0) {
						return;
					}
					Drawable imgDrawable = getResources().getDrawable(resId);
					ImageView imgExpression = (ImageView) frame
					    .findViewById(R.id.img_express);
					imgExpression.setBackgroundDrawable(imgDrawable);
					frame.setTag(items.get(position));
				}
				row.addView(frame);
			}

			frame.setOnClickListener(clickListener);
		}
	}
}
