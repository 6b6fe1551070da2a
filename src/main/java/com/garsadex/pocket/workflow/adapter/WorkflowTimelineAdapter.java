/*
 * Draws an approval history as a vertical timeline, where each row holds start, end and content
 * layouts and opt decides which one is visible. Content rows show an avatar or a group icon, the
 * task name and an ApprovalOpreatorView bound with the editable flag. setStatus and setEditable
 * only change fields, so they take effect on the next getView. With status 3, row 0 is overridden
 * to show the end marker.
 */
package com.garsadex.pocket.workflow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.workflow.entity.ApprovalRecordEntity;
import com.garsadex.pocket.workflow.widget.ApprovalOpreatorView;
import com.garsadex.procuratorate.R;

import java.util.List;

public class WorkflowTimelineAdapter extends BaseListAdapter<ApprovalRecordEntity> {

	private ImageWorker avatarLoader;
	private JsonParser jsonParser = new JsonParser();

	/**
	 * Status 3 turns the first row into the workflow_apply_end marker. No other value is checked
	 * in this adapter.
	 */
	private int status = 0;

	private boolean editable = false;

	public WorkflowTimelineAdapter(Context context, List<ApprovalRecordEntity> items) {
		super(context, items);
		this.avatarLoader = (new ImageWorker2(context)).getImageFetcher();
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never called with it.
		return items2 == null ? 0 : items2.size();
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {

		// There is no holder here, so every bind looks its views up again. Inflating with a null
		// parent drops the root layout's parameters.
		convertView = convertView == null ? inflater.inflate(R.layout.workflow_timeline_item2, null)
				: convertView;
		ApprovalRecordEntity approvalRecord = items2.get(index);

		RelativeLayout startLayout = (RelativeLayout) convertView.findViewById(R.id.rl_start_layout);
		RelativeLayout endLayout = (RelativeLayout) convertView.findViewById(R.id.rl_end_layout);
		RelativeLayout contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_content_layout);

		// "firstApply" shows the start marker and "jump" shows the end marker. "currentProcessing"
		// and any other value both show the content layout. The difference for currentProcessing
		// lies inside bindRecordContent's group-icon test.
		if ("firstApply".equals(approvalRecord.opt)) {
			startLayout.setVisibility(View.VISIBLE);
			endLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.GONE);
			TextView startTv = (TextView) convertView.findViewById(R.id.tv_start_name);
			startTv.setText(approvalRecord.getTaskName(context));
		} else if ("jump".equals(approvalRecord.opt)) {
			startLayout.setVisibility(View.GONE);
			endLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			TextView endTv = (TextView) convertView.findViewById(R.id.tv_end_name);
			endTv.setText(approvalRecord.getTaskName(context));
		} else if ("currentProcessing".equals(approvalRecord.opt)) {
			startLayout.setVisibility(View.GONE);
			endLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			bindRecordContent(approvalRecord, convertView, parent, index);
		}
		else {
			startLayout.setVisibility(View.GONE);
			endLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			bindRecordContent(approvalRecord, convertView, parent, index);
		}

		// This runs after the opt branches and overrides them for row 0. The content layout's
		// visibility is left as set above.
		if (index == 0 && this.status == 3) {
			startLayout.setVisibility(View.GONE);
			endLayout.setVisibility(View.VISIBLE);
			TextView endTv = (TextView) convertView.findViewById(R.id.tv_end_name);
			endTv.setText(R.string.workflow_apply_end);
		}
		return convertView;
	}

	private void bindRecordContent(ApprovalRecordEntity approvalRecord, View convertView, ViewGroup parent,
			int position) {
		ImageView ivHeadImg = (ImageView) convertView.findViewById(R.id.iv_img_head);

		ApprovalRecordEntity curDealUser = approvalRecord.curDealUser;
		if (TextUtils.isEmpty(approvalRecord.seqNo)) {
			// An empty or null seqNo is normalized to "" so the equals call in the group test
			// below cannot hit null.
			approvalRecord.seqNo = "";
		}

		// The group icon with no click action is used in four cases. These are: more than one
		// comment log; a current dealer with more than one user; no current dealer, a
		// currentProcessing record and more than one user on it; or a current dealer whose seqNo
		// matches this record's.
		if ((approvalRecord.commentLogs != null && approvalRecord.commentLogs.size() > 1)
				|| (curDealUser != null && curDealUser.users != null && curDealUser.users.size() > 1)
				|| (curDealUser == null
				&& "currentProcessing".equals(approvalRecord.opt) && approvalRecord.users != null && approvalRecord.users.size() > 1)
				|| (curDealUser != null && (approvalRecord.seqNo.equals(curDealUser.seqNo)))) {
			ivHeadImg.setOnClickListener(null);
			ivHeadImg.setImageResource(R.drawable.v2_huiqian_icon);
		} else {

			try {
				// A uid that is empty or the literal text "null" gets no listener. A non-numeric
				// uid throws inside the try, is printed, and leaves the listener unset.
				if (!"null".equals(approvalRecord.uid) && !TextUtils.isEmpty(approvalRecord.uid)) {
					final long userId = Long.parseLong(approvalRecord.uid);
					ivHeadImg.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							RosterNavigator.openPersonDetail(context, userId);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// When a contact is attached, a live one loads its small thumbnail and a deleted one
			// gets the default image.
			if (approvalRecord.submitContact != null) {
				if (approvalRecord.submitContact.isDelete() == IsDelete.NO) {
					PictureInfo pictureInfo = PictureInfo.newContactSmall(approvalRecord.submitContact.thumbLabel);
					avatarLoader.displayImageInView(pictureInfo, approvalRecord.submitContact.name, ivHeadImg,
							position, convertView, parent, approvalRecord.submitContact.thumbLabel);
				}

				else {
					avatarLoader.setDefaultImage(ivHeadImg);
				}
			} else {
				String imageUrl = null;
				if (approvalRecord.img == null) {
					imageUrl = null;
				} else
					imageUrl = approvalRecord.img;
				PictureInfo pictureInfo = PictureInfo.newContactSmall(imageUrl);
				// System rejection records show the system icon and cannot be tapped. Every other
				// record without a contact gets the default image.
				if ("sys_rej".equals(approvalRecord.opt)) {
					ivHeadImg.setImageResource(R.drawable.sys);
					ivHeadImg.setOnClickListener(null);
				} else {
					avatarLoader.setDefaultImage(ivHeadImg);
				}
			}

		}

		TextView tvTaskName = (TextView) convertView.findViewById(R.id.tv_task_name);
		tvTaskName.setText(approvalRecord.getTaskName(context));


		ApprovalOpreatorView opratorView = (ApprovalOpreatorView) convertView.findViewById(R.id.approvalOpreatorView);
		// The operator view receives the adapter-wide editable flag, so every row shares the same
		// editability.
		opratorView.bind(approvalRecord, editable, context);
	}

}
