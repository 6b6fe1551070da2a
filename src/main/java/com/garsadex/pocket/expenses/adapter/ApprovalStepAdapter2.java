/*
 * Shows approval workflow steps in a list, one row per step, each with a button that passes that
 * row's step to an OnStepUseListener. The row shows the creator's photo, name, department and
 * post, the approvers and the cashier. addSteps and setSteps both drop steps created by the
 * current user before refreshing the list. getView reuses row holders and shows a placeholder for
 * a creator that is missing, deleted or on leave.
 */
package com.garsadex.pocket.expenses.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.vo.ApprovalStepVo;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多级审批流程
 */
public class ApprovalStepAdapter2 extends BaseAdapter {

	private LayoutInflater inflater;
	private ImageWorker imageWorker;
	private Context context;

	/**
	 * Can hold null entries, because the filters in addSteps and setSteps keep a null step;
	 * getView shows a null step as a placeholder row.
	 */
	protected List<ApprovalStepVo> steps = new ArrayList<ApprovalStepVo>();
	private OnStepUseListener listener;

	public ApprovalStepAdapter2(Context context,OnStepUseListener listener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// The fetcher is taken out of its paused state here, before getView asks it to load any
		// photo.
		imageWorker = new ImageWorker2(context).getImageFetcher();
		imageWorker.setPaused(false);
		this.listener = listener;
	}


	/**
	 * Appends, and does not replace. A step is kept when it is null, has no creator, or has a
	 * creator whose serverId differs from the current user's. For example, with current user 7,
	 * steps by 7, 9 and no one leave the 9 and the no-one steps. A null or empty input only
	 * triggers a refresh.
	 */
	public void addSteps(List<ApprovalStepVo> newSteps) {
		if (CollectionUtils.isNotEmpty(newSteps)) {
			for (ApprovalStepVo vo : newSteps) {
				if (vo == null || vo.createBy == null || vo.createBy.serverId != MoaApplication.getInstance2().getCurrentUserId()) {
					steps.add(vo);
				}
			}
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Same filter as addSteps, but clears first, so a null or empty input leaves the list empty.
	 */
	public  void setSteps(List<ApprovalStepVo> newSteps){
		steps.clear();
		if (CollectionUtils.isNotEmpty(newSteps)) {
			for (ApprovalStepVo vo : newSteps) {
				if (vo == null || vo.createBy == null || vo.createBy.serverId != MoaApplication.getInstance2().getCurrentUserId()) {
					steps.add(vo);
				}
			}
		}
		this.notifyDataSetChanged();
	}


	@Override
	public int getCount() {

		return steps == null ? 0 : steps.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows expose no item or id, so the only way to reach a row's step is the use button's
		// listener.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ApprovalStepViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ApprovalStepViewHolder();
			convertView = inflater.inflate(R.layout.item_expenses_use_step, null);
			viewHolder.photo = (ImageView) convertView.findViewById(R.id.step_photo);
			viewHolder.name = (TextView) convertView.findViewById(R.id.name);
			viewHolder.post = (TextView) convertView.findViewById(R.id.post);
			viewHolder.stepPeople = (TextView) convertView.findViewById(R.id.step_people);
			viewHolder.cashierPeople = (TextView) convertView.findViewById(R.id.cashier_people);
			viewHolder.useButton = (Button) convertView.findViewById(R.id.step_use);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ApprovalStepViewHolder) convertView.getTag();
		}


		// The button holds its position as a tag, and the click reads it back at click time. The
		// index is checked again against steps because the list may have changed since the row was
		// bound.
		viewHolder.useButton.setTag(position);
		viewHolder.useButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Object tag = view.getTag();
				if (tag instanceof  Integer && listener != null &&  CollectionUtils.isValidIndex((int)tag, steps)) {
					listener.onStepUse(steps.get((int)tag));
				}
			}
		});

		// The contact is null when the step itself is null, which sends the row into the
		// placeholder branch.
		Contact contact = steps.get(position) == null ? null : steps.get(position).createBy;
		// Placeholder rows set the name and clear the post, approver and cashier fields.
		if(contact == null || contact.isDelete == IsDelete.YES || contact.workStatus == WorkStatus.LEAVE){
			// This branch runs when the creator is missing, marked deleted or on leave; the photo
			// falls back to the default image.
			imageWorker.setDefaultImage(viewHolder.photo);
			convertView.setVisibility(View.VISIBLE);
			viewHolder.name.setText(R.string.workflow_wu);
			viewHolder.post.setText("");
			viewHolder.stepPeople.setText("");
			viewHolder.cashierPeople.setText("");
		}else{
			// Both branches set the row visible, so a recycled row is always shown whatever its
			// earlier state.
			convertView.setVisibility(View.VISIBLE);
			viewHolder.name.setText(contact.getName());

			PictureInfo tag = PictureInfo.newContactSmall(contact.getThumbLabel());
			imageWorker.displayImage(tag, contact.name, viewHolder.photo);
			String department = contact.getDepartment();
			// Drops only the first character when it is a leading slash, because indexOf returns 0
			// here. For example, "/Finance/Audit" becomes "Finance/Audit".
			if(department!= null && department.startsWith("/")){
				department = department.substring(department.indexOf("/")+1);
			}
			// Joins department and post with one space, or uses whichever one is present, or uses
			// "" if both are empty. For example, "Finance" and "Clerk" give "Finance Clerk", and
			// an empty department with "Clerk" gives "Clerk".
			String desc = !TextUtils.isEmpty(department) ? (department + (TextUtils.isEmpty(contact.getPost())?"":(" " + contact.getPost() ))): (TextUtils.isEmpty(contact.getPost())?"":contact.getPost());
			viewHolder.post.setText(desc);

			// A missing or deleted cashier clears the field.
			if(steps.get(position).cashier != null && steps.get(position).cashier.isDelete != IsDelete.YES) {
				viewHolder.cashierPeople.setText(steps.get(position).cashier.name);
			} else {
				viewHolder.cashierPeople.setText("");
			}
			// Both the approver and cashier fields are rewritten on every bind, so a recycled row
			// never keeps names from an earlier step.
			viewHolder.stepPeople.setText(ExpenseWorkflowUtils.joinAllContactNames(steps.get(position).approvers));

		}


		return convertView;
	}

	/**
	 * Caches the row's child views on the row's tag, so a recycled row skips findViewById.
	 */
	class ApprovalStepViewHolder {
		public ImageView photo;
		public TextView name;
		public TextView post;
		public TextView stepPeople;
		public TextView cashierPeople;
		public Button useButton;
	}


	/**
	 * Gets the step whose use button was tapped, looked up from the current list at click time.
	 */
	public interface OnStepUseListener{
		void onStepUse(ApprovalStepVo vo);
	}
}
