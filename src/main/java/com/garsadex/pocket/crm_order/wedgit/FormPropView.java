/*
 * Vertical container that renders a list of items as label-and-value rows, using an
 * OrderWidgetFactory to turn each item into display options. renderTextRows keeps one TextView per
 * row position in a SparseArray and reuses them across calls. renderFormRows instead discards all
 * children and builds a fresh TextImageNormalForm for each item. Both methods attach the options
 * to the row as its tag, and items for which the factory returns null are skipped. Rows marked
 * enabled get a shared long-press listener that opens a dialog offering to copy the row's
 * subtitle.
 */
package com.garsadex.pocket.crm_order.wedgit;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.crm_order.factory.OrderWidgetFactory;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.Iterator;
import java.util.List;

/**
 * 一个可以显示对齐属性条目的容器控件
 */
public class FormPropView<T> extends LinearLayout {

	// ================================view================================↓
	/** 一份缓存的文本控件 */
	private SparseArray<TextView> viewCache;
	/** 长按listener */
	private View.OnLongClickListener longClickListener;

	// ================================view================================↑

	public FormPropView(Context context) {
		super(context);
		init();
	}

	public FormPropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);

		// Created once and shared by all rows. It reads the ItemDisplayOptions from the pressed
		// view's tag, so every row it is set on must carry that tag; returning false leaves the
		// long press unconsumed.
		longClickListener = new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				ItemDisplayOptions vo = (ItemDisplayOptions) v.getTag();
				showCopyDialog(vo.subtitle);
				return false;
			}
		};
	}

	/**
	 * cache view优化
	 * 
	 * @param data
	 * @param widgetFactory
	 */
	public void renderTextRows(List<T> data, OrderWidgetFactory<T> widgetFactory) {
		// Without a factory nothing changes, not even the cache.
		if (null == widgetFactory) {
			return;
		}
		// create cache
		if (null == viewCache) {
			// Sized for the first list it sees; a null list gives capacity 0.
			viewCache = new SparseArray<TextView>(null == data ? 0 : data.size());
		}

        final Context ctx = getContext();
		LayoutInflater inflater = LayoutInflater.from(ctx);

		int color = getResources().getColor(R.color.contract_font_color);

		if (CollectionUtils.isNotEmpty(data)) {

			// init space
			int value = ctx.getResources().getDimensionPixelOffset(R.dimen.margin15dp);

			int i = 0;
			for (Iterator<T> iter = data.iterator(); iter.hasNext();) {
				T value1 = iter.next();
                final ItemDisplayOptions options = widgetFactory.createWidget(value1);
                if (null == options) {
					continue;
				}

				// i counts rendered rows, not list positions, so skipped items leave no gaps. The
				// view cached at that row index is reused, and a new one is created and added only
				// when none is cached.
				TextView tv = viewCache.get(i);

				if (null == tv) {
					tv = (TextView) inflater.inflate(R.layout.table_row_contract_property, this, false);
					addView(tv);

					viewCache.put(i, tv);
				}

				// init space
				if (i < data.size() - 1) {
					LayoutParams lp = (LayoutParams) tv.getLayoutParams();
					lp.setMargins(0, 0, 0, value);
					tv.setLayoutParams(lp);
				} else {
					LayoutParams lp = (LayoutParams) tv.getLayoutParams();
					lp.setMargins(0, 0, 0, 0);
					tv.setLayoutParams(lp);
				}

				tv.setTag(options);

				// The title is drawn in the contract font color, followed by three spaces and the
				// subtitle; an empty title gets a span of zero length.
				SpannableStringBuilder b = new SpannableStringBuilder(options.title);
				b.setSpan(new ForegroundColorSpan(color), 0, TextUtils.isEmpty(options.title) ? 0 : options.title.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				b.append("   ");
				b.append(options.subtitle);

				tv.setText(b);
				if (options.enabled) {
					tv.setOnLongClickListener(longClickListener);
				}

				i++;
			}

			// remove useless view
			int total = viewCache.size();
			for (; i < total; i++) {

				TextView tv = viewCache.get(i);
				viewCache.remove(i);
				if (null != tv) {
					removeView(tv);
				}
			}

		} else {
			// 清空缓存
			if (null != viewCache) {
				viewCache.clear();
			}

			removeAllViews();
		}

	}

	public void renderFormRows(List<T> data, OrderWidgetFactory<T> widgetFactory) {
		if (null == widgetFactory) {
			return;
		}

		// Unlike renderTextRows, every call rebuilds all rows, so nothing from the previous call
		// is kept.
		removeAllViews();

		if (CollectionUtils.isNotEmpty(data)) {

			int index = 0;
            final Context ctx = getContext();
            final int margin = getResources().getDimensionPixelSize(R.dimen.public_form_margin);
            int nameColor = getResources().getColor(R.color.form_right_side_normal);
            int valueColor = getResources().getColor(R.color.form_text_color_black);

			// loop
			for (T value : data) {

				ItemDisplayOptions vo = widgetFactory.createWidget(value);
				if (null == vo) {
					continue;
				}
				TextImageNormalForm form = new TextImageNormalForm(ctx);
				form.setTag(vo);

				// setting
                form.setCenterDividerWidthAndWeight(margin, 0);
                form.setLeftWidthAndWeight(LayoutParams.WRAP_CONTENT, 0);
                form.setRightWidthAndWeight(0, 1);
				form.setTopDividerIndent(true);
				form.showTopDivider(true);
                form.setNameTextColor(nameColor);
                form.setValueTextColor(valueColor);
				form.setValueGravity(Gravity.LEFT);
				form.setBackgroundColor(0xFFFFFFFF);

				form.setName(vo.title);
				// The label width is capped at a third of the screen width, so long names leave
				// room for the value.
				int width = (int) (ActivityUtils.getScreenSize(ctx.getResources()).x * 0.33);
				form.getTvName().setMaxWidth(width);

				form.setValue(vo.subtitle);

				// 去除第一条分割线
				if (index == 0) {
					form.setTopDividerIndent(false);
					form.showTopDivider(false);
				} else if (index == data.size() - 1) {
					form.setTopDividerIndent(true);
					form.showTopDivider(true);
					form.setBottomDividerIndent(false);
					form.showBottomDivider(true);
				} else {
					form.setTopDividerIndent(true);
					form.showTopDivider(true);
				}
				// selected maps to an editable form; anything else gives a read-only one.
				if (vo.selected) {
					form.setEditable(true);
				} else {
					form.setEditable(false);
				}

				if (vo.enabled) {
					form.setOnLongClickListener(longClickListener);
				}

				// index increases only for rows actually added, so each form goes at the next
				// position.
				addView(form, index++);
			}

		}
	}

	/**
	 * 显示复制对话框
	 * 
	 * @param chars
	 */
	private void showCopyDialog(final CharSequence chars) {
		String[] items = new String[] { getContext().getString(R.string.copy) };
		MoaSelectDialog dialog = new MoaSelectDialog(getContext(), R.string.operation, items,
				new MoaSelectDialog.OnItemSelectListener() {

					@Override
					public void onItemSelected(int position, String s) {

						// The dialog has a single item, so position 0 is the copy action, which
						// puts the subtitle on the clipboard.
						switch (position) {
						case 0:
							ClipboardUtils.copy(chars);
							break;
						default:
							break;
						}

					}
				}, new MoaSelectDialog.SelectItem[] {});

		dialog.setCanceledOnTouchOutside(true);
		dialog.showDialog();
	}

}
