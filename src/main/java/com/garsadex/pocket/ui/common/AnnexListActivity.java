/*
 * Lists the attachments passed in the launching intent and lets the user delete them. onCreate
 * reads the extras, builds the title bar and list, and shows a data_error toast instead of the
 * list when nothing was passed. Rows are AnnexViewItemVo values converted from either Attachment
 * or RichAttachment items; deleting a row removes the same position from the source list. finish
 * always sets RESULT_OK with the launching intent.
 */
package com.garsadex.pocket.ui.common;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.RichAttachment;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class AnnexListActivity extends BaseFragmentActivity {

	private ListView listView;
	/**
	 * Only one of attachments and richAttachments is set, based on the first extra element's type;
	 * the other stays null.
	 */
	private ArrayList<Attachment> attachments;
	private ArrayList<RichAttachment> richAttachments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_annex_list);

		readIntentData();
		initViews();

		if (CollectionUtils.isNotEmpty(attachments) || CollectionUtils.isNotEmpty(richAttachments)) {
			showAttachmentList();
		} else {
			showToastById(R.string.data_error);
		}
	}

	private void showAttachmentList() {
		AnnexListAdapter adapter = new AnnexListAdapter();
		List<AnnexViewItemVo> vos = null;
		if (CollectionUtils.isNotEmpty(attachments)) {
			vos = AnnexViewItemVo.AnnexConverter.fromAttachmentList(attachments, false);
		} else if (CollectionUtils.isNotEmpty(richAttachments)) {
			vos = AnnexViewItemVo.AnnexConverter.fromRichAttachments(richAttachments, false);
		}
		// The adapter is attached first and then given rows; setItems calls notifyDataSetChanged
		// so the list redraws.
		listView.setAdapter(adapter);
		adapter.setItems(vos);
	}

	@Override
	public void finish() {
		setResult(RESULT_OK, getIntent());
		super.finish();
	}

	private void readIntentData() {
		// Both lists come from one extra key, and the first element's type decides which field
		// gets the list; an empty list leaves both null.
		ArrayList<Parcelable> datas = getIntent().getParcelableArrayListExtra("'data");
		if (datas.size() > 0) {
			if (datas.get(0) instanceof Attachment) {
				attachments = getIntent().getParcelableArrayListExtra("'data");
			} else if (datas.get(0) instanceof RichAttachment) {
				richAttachments = getIntent().getParcelableArrayListExtra("'data");
			}
		}
	}

	private void initViews() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.view_title_left:
					finish();
					break;
				}
			}
		};
		TitleBar.create(this, this, this, this, R.string.attach, listener, ImageButton.class,
				R.drawable.new_back_btn);

		listView = (ListView) findViewById(R.id.list_main);
	}

	public class AnnexListAdapter extends BaseAdapter {

		private List<AnnexViewItemVo> items = new ArrayList<AnnexViewItemVo>();

		public void setItems(List<AnnexViewItemVo> items) {
			// Replaces the list reference rather than copying, so deletions in the adapter change
			// the list built in showAttachmentList.
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				// A row is inflated only when no recycled view is given; the ViewHolder in the tag
				// saves the findViewById lookups on reuse.
				convertView = getLayoutInflater().inflate(R.layout.item_annex_view, null);

				viewHolder.nameView = (TextView) convertView.findViewById(R.id.txt_name);
				viewHolder.sizeView = (TextView) convertView.findViewById(R.id.txt_size);
				viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.imgvi_delete);
				viewHolder.lineView = (ImageView) convertView.findViewById(R.id.imgvi_line);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			AnnexViewItemVo itemVo = items.get(position);
			viewHolder.nameView.setText(itemVo.name);
			viewHolder.sizeView.setText(itemVo.size);

			// The divider is hidden on the last row only; recycled views need both branches since
			// a view may move to another position.
			if (position == items.size() - 1) {
				viewHolder.lineView.setVisibility(View.GONE);
			} else {
				viewHolder.lineView.setVisibility(View.VISIBLE);
			}
			// A new listener per bind captures this row's position, so a recycled delete icon
			// removes the row it now shows.
			viewHolder.deleteIcon.setOnClickListener(new OnDeleteIconClickListener(position));
			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			TextView sizeView;
			ImageView deleteIcon;
			ImageView lineView;
		}

		class OnDeleteIconClickListener implements View.OnClickListener {

			private int position;

			OnDeleteIconClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				// Removing the same position from both lists keeps rows and source items aligned
				// for the next delete.
				items.remove(position);
				if (CollectionUtils.isNotEmpty(attachments)) {
					attachments.remove(position);
				} else if (CollectionUtils.isNotEmpty(richAttachments)) {
					richAttachments.remove(position);
				}
				notifyDataSetChanged();
			}
		}
	}
}
