/*
 * Lists the top-level customer labels with their child counts and lets the user open one for
 * editing, create a new one, or reorder them. Two lists share the data: a plain ListView for
 * browsing and a DragSortListView for sorting. Each sits in its own layout, and sortMode decides
 * which one is visible. labels holds the order last loaded or saved, while each adapter keeps its
 * own copy that drag moves change. loadLabels refills everything on every resume, and the right
 * title button enters sort mode and, inside it, saves the new order through CustomerService.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorCodeHelper;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabelRecord;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.ui.common.TitleHelper;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.dslv.DragSortListView;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 目前职责： 客户标签个性化设置入口 标签卡片
 */
public class CustomerTagActivity extends BaseFragmentActivity implements OnClickListener,
		OnItemClickListener {
	private TitleHelper titleBar;
	private ListView listView;
	/**
	 * Used only in sort mode; its header is disabled so that only the rows react.
	 */
	private DragSortListView dragListView;
	private CustomerTagAdapter normalAdapter;
	private CustomerTagAdapter sortAdapter;
	/**
	 * Order last loaded or confirmed by a save; saveSort compares the sort adapter against it to
	 * decide whether a request is needed.
	 */
	private List<CustomerLabelRecord> labels = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
	private LinearLayout sortLayout;
	private LinearLayout commonLayout;
	private boolean sortMode;
	/**
	 * Only the first load shows a waiting dialog; later reloads from onResume update silently.
	 */
	private boolean needLoad = true; // 是否需要加载等待框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_tag);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume, not only on create, brings back names and child counts
		// changed in the screens opened from here.
		loadLabels();
	}

	private void initViews() {
		titleBar = TitleHelper.create(this, this, this, this, R.string.customer_tag_title, this, ImageButton.class,
				R.drawable.new_back_btn, TitleHelper.LEFT_MARKER, TextView.class, R.string.workflow_type_sort);
		sortLayout = (LinearLayout) findViewById(R.id.ll_sort_layout);
		commonLayout = (LinearLayout) findViewById(R.id.ll_common_layout);
		listView = (ListView) findViewById(R.id.pull);
		dragListView = (DragSortListView) findViewById(R.id.dslv);
		listView.setSelector(R.drawable.empty_drawable);
		dragListView.setSelector(R.drawable.empty_drawable);

		dragListView.setDropListener(new DragSortListView.h() {

			@Override
			public void drop(int from, int to) {
				// Both adapters move the same row so the browse list shows the new order after
				// leaving sort mode.
				sortAdapter.moveItem(from, to);
				normalAdapter.moveItem(from, to);
			}

		});
		dragListView.setDragEnabled(true);
		// Each list gets exactly one header, which keeps row positions aligned between the two and
		// makes position 0 the header in onItemClick.
		addNewTagHeader(listView, true);
		addNewTagHeader(dragListView, false);

		normalAdapter = new CustomerTagAdapter(this);
		sortAdapter = new CustomerTagAdapter(this);
		sortAdapter.setSortable(true);

		listView.setAdapter(normalAdapter);
		dragListView.setAdapter(sortAdapter);
		listView.setOnItemClickListener(this);
	}

	private void addNewTagHeader(ListView dragListView, boolean enabled) {
		FrameLayout header = new FrameLayout(this);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		Resources res = getResources();
		param.topMargin = param.bottomMargin = res.getDimensionPixelSize(R.dimen.public_form_margin);
		TextImageNormalForm form = new TextImageNormalForm(this);
		form.setNameTextColor(res.getColor(R.color.public_dotting_color));
		form.setName(R.string.new_label);
		form.setExtraIcon(R.drawable.title_add);
		form.showTopDivider(true);
		form.showBottomDivider(true);

		// The drag list's header is shown white and disabled so it cannot be tapped.
		if (!enabled) {
			form.setBackgroundColor(Color.WHITE);
			form.setEnabled(enabled);
		}

		header.addView(form, param);
		dragListView.addHeaderView(header);
	}

	/** 保存排序 */
	private void saveSort() {
		// If the order is unchanged, no request is sent and the screen simply leaves sort mode.
		if (labels.equals(sortAdapter.getItems())) {
			toggleSortMode();
			return;
		}

		showProgress(R.string.commiting);
		CustomerService.sortCustomerLabel(sortAdapter.getItems(), new Callback() {
			@Override
			public <T> void deliver(final Callback.CallbackInfo<T> info) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (CustomerTagActivity.this.isFinishing()
								|| CustomerTagActivity.this.isActivityDestroyed()) {
							return;
						}
						// On error sort mode stays on so the user can retry, and labels keeps the
						// previous order.
						if (info.error) {
							onRefresh();
							new ErrorCodeHelper().showErrorToast(CustomerTagActivity.this, info.errorCode);
						} else {
							onRefresh();
							labels.clear();
							// labels takes the saved order, so a later saveSort without new moves
							// sends nothing.
							labels.addAll(sortAdapter.getItems());
							toggleSortMode();
						}
					}
				});

			}
		});
	}

	/** 切换排序批量编辑模式 */
	private void toggleSortMode() {
		if (sortMode) {
			sortLayout.setVisibility(View.GONE);
			commonLayout.setVisibility(View.VISIBLE);
			titleBar.setRightResource(0, R.string.workflow_type_sort);
			titleBar.showLeft(0);
			sortMode = false;
		} else {
			// The browse list's first visible position is applied to the drag list so the same
			// rows stay in view; this works because both lists have one header.
			int position = listView.getFirstVisiblePosition();
			commonLayout.setVisibility(View.GONE);
			sortLayout.setVisibility(View.VISIBLE);

			normalAdapter.notifyDataSetChanged();
			sortAdapter.notifyDataSetChanged();
			dragListView.setSelection(position);

			titleBar.setRightResource(0, R.string.finish);
			titleBar.hideLeft(0);
			sortMode = true;
		}
	}

	private class CustomerTagAdapter extends BaseAdapter {
		/**
		 * Each adapter owns a separate list; setItems copies records in, so moves here never
		 * reorder labels.
		 */
		private List<CustomerLabelRecord> items = new ArrayList<CustomerLabelRecord>();
		private LayoutInflater inflater;
		private boolean showMoveIcon;

		public CustomerTagAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public void setItems(List<CustomerLabelRecord> items) {
			this.items.clear();
			this.items.addAll(items);
			notifyDataSetChanged();
		}

		public List<CustomerLabelRecord> getItems() {
			return items;
		}

		public void moveItem(int from, int to) {
			CustomerLabelRecord record = items.get(from);
			// For [A, B, C] with from 0 and to 2, removing A gives [B, C] and inserting at 2 gives
			// [B, C, A].
			items.remove(from);
			items.add(to, record);
			notifyDataSetChanged();
		}

		public void setSortable(boolean showMoveIcon) {
			this.showMoveIcon = showMoveIcon;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.view_customer_tag, parent, false);
				holder.form = (TextImageNormalForm) convertView.findViewById(R.id.tag_form);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Set for every row, because a recycled view may still show the first row's divider.
			holder.form.showTopDivider(position == 0);

			// form显示内容
			CustomerLabelRecord record = items.get(position);
			if (record != null) {
				if (record.customerLabel != null && record.customerLabel.name != null) {
					holder.form.setName(record.customerLabel.name);
				}

				// 显示子标签数量
				if (record.childCustomerLabels != null) {
					// A record with three children shows "(3)", and a null child list shows "(0)".
					holder.form.setValue("(" + record.childCustomerLabels.size() + ")");
				} else {
					holder.form.setValue("(0)");
				}

			}

			// 图标显示
			if (showMoveIcon) {
				holder.form.setExtraIcon(R.drawable.move);
			} else {
				holder.form.setExtraIcon(R.drawable.contents_arrow);
			}

			return convertView;
		}
	}

	class ViewHolder {
		public TextImageNormalForm form;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left: // 返回
				finish();
				break;
			case R.id.view_title_right:
				// In sort mode the same button reads finish and saves; otherwise it enters sort
				// mode.
				if (sortMode) {
					saveSort();
				} else {
					toggleSortMode();
				}
				break;
			default:
				break;
		}
	}

	private void loadLabels() {
		if (needLoad) {
			showProgress(R.string.load_data);
			needLoad = false;
		}
		CustomerService.loadLabelDocAsync(new CompletionCallback() {
			@Override
			public void onComplete() {
			}

			@Override
			public <T> void deliver(final Callback.CallbackInfo<T> info) {
				// Results that arrive after the screen starts closing are dropped before anything
				// is posted.
				if (CustomerTagActivity.this.isFinishing()
						|| CustomerTagActivity.this.isActivityDestroyed()) {
					return;
				}
				ActivityUtils.runOnUiThread(CustomerTagActivity.this, new Runnable() {

					@Override
					public void run() {
						onRefresh();
						if (info.error) {
							showToast(new ErrorCodeHelper().resolveErrorString(CustomerTagActivity.this,
									info.errorCode));
						} else {
							CustomerLabelDoc doc = (CustomerLabelDoc) info.data;
							labels.clear();
							// A null document or record list leaves both adapters empty rather
							// than failing.
							if (doc != null && doc.labelRecords != null) {
								labels.addAll(doc.labelRecords);
							}
							normalAdapter.setItems(labels);
							sortAdapter.setItems(labels);
						}
					}
				});
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the new-label header added by addNewTagHeader.
		if (position == 0) {
			// 新建标签
			startActivity(new Intent(this, CustomerNewTagActivity.class));
			return;
		}

		ListView parentView = (ListView) parent;

		// Subtracting the header count turns a list position into an index into labels; positions
		// outside labels are ignored.
		int index = position - parentView.getHeaderViewsCount();
		if (index >= 0 && index < labels.size()) {
			Intent intent = new Intent(this, CustomerSetTypeActivity.class);
			// The same record goes as both extras: the editor changes "data" and uses the children
			// of "data_extra" as its baseline.
			intent.putExtra("data", labels.get(index));
			intent.putExtra("data_extra", labels.get(index));
			startActivity(intent);
		}
	}
}
