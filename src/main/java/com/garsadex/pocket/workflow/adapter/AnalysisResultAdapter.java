/*
 * Fills one list row per workflow with its applied or ended time, type, submitter name and avatar,
 * and a colored state line. getView takes the row's holder from the view tag and hands the row to
 * bindItem. When the workflow has no cached contact, bindItem starts an asynchronous
 * ContactService refresh. The callback stores the contact and name on the entity, posts view
 * updates through mainHandler and calls notifyDataSetChanged. Later binds then take the
 * cached-contact path, so each WorkflowEntity serves both as row data and as a per-row cache.
 */
package com.garsadex.pocket.workflow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AnalysisResultAdapter<T> extends BaseListAdapter<T> {

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the adapter.
	 * postToMain only reaches the UI thread if the adapter is created there.
	 */
	protected Handler mainHandler = new Handler();
	protected ImageWorker avatarLoader;

	public class ResultViewHolder {
		public TextView applyTimeView;
		public TextView typeView;
		public TextView stateView;
		public TextView userName;
		public ImageView avatar;
		public ImageView bottomLine;
	}

	public AnalysisResultAdapter(Context context, List<T> items) {
		super(context, items);
		this.avatarLoader = new ImageWorker2(context).getImageFetcher();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResultViewHolder holder;
		if (convertView == null) {
			holder = new ResultViewHolder();
			convertView = inflater.inflate(R.layout.activity_workflow_analysis_result_item, parent, false);
			initViewHolder(holder, convertView);
		} else {
			holder = (ResultViewHolder) convertView.getTag();
		}

		// Every item is cast to WorkflowEntity whatever T is, so a list of another type fails here
		// with ClassCastException.
		WorkflowEntity workflow = (WorkflowEntity) items2.get(position);
		bindItem(workflow, holder, position, convertView, parent);
		// Sets the name from whatever submitContact holds right now. Until the asynchronous load
		// fills it, a missing contact shows the workflow_wu placeholder.
		setUserName(holder, (WorkflowEntity) items2.get(position));

		return convertView;
	}

	protected void postToMain(Runnable runnable) {
		mainHandler.post(runnable);
	}

	protected void initViewHolder(ResultViewHolder holder, View convertView) {
		holder.applyTimeView = (TextView) convertView.findViewById(R.id.txt_apply_time);
		holder.typeView = (TextView) convertView.findViewById(R.id.txt_apply_type);
		holder.stateView = (TextView) convertView.findViewById(R.id.txt_apply_state);
		holder.userName = (TextView) convertView.findViewById(R.id.txt_user_name);
		holder.avatar = (ImageView) convertView.findViewById(R.id.img_rounded_head);
		holder.bottomLine = (ImageView) convertView.findViewById(R.id.iv_bottom_line);
		convertView.setTag(holder);
	}

	/**
	 * Takes endTime when present, otherwise createTime. The value must be 14 digits in the
	 * yyyyMMddHHmmss pattern, and it is truncated to the start of its day before formatting. On
	 * ParseException the text view is left unchanged, so a recycled row keeps the time of the row
	 * it showed before.
	 */
	protected void setApplyTime(WorkflowEntity entity, ResultViewHolder holder) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.UK);

			Date timeDate = null;
			long timeStamp = 0;

			if (entity.endTime != null) {
				timeDate = sdf.parse(entity.endTime);
			} else
				timeDate = sdf.parse(entity.createTime);

			timeStamp = timeDate.getTime();


			timeStamp = TimeUtils.getDayStart(timeStamp);

			holder.applyTimeView.setText(TimeUtils.formatTime(timeStamp, true));

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A contact that is present and not deleted shows its name, or an empty string when the name
	 * is null. A missing or deleted contact shows the workflow_wu placeholder.
	 */
	protected void setUserName(ResultViewHolder holder, WorkflowEntity entity) {
			if (!TextUtils.isEmpty(entity.replaceInfo) && !"".equals(entity.replaceInfo.trim())) {
				if (entity.submitContact != null && entity.submitContact.isDelete() == IsDelete.NO) {
					String name = entity.submitContact.name == null ? "" : entity.submitContact.name;
					holder.userName.setText(name);
				} else
					holder.userName.setText(getStringRes(R.string.workflow_wu));
			} else {
				if (entity.submitContact != null && entity.submitContact.isDelete() == IsDelete.NO) {
					String name = entity.submitContact.name == null ? "" : entity.submitContact.name;
					holder.userName.setText(name);
				} else
					holder.userName.setText(getStringRes(R.string.workflow_wu));
			}

	}

	protected void bindItem(final WorkflowEntity entity, final ResultViewHolder holder, final int position,
			final View convertView, final ViewGroup parent) {
		holder.typeView.setText(entity.type);
		setApplyTime(entity, holder);

		String submitUserId = entity.submitUser;
		final Contact contact = entity.submitContact;
		// There are three paths here: a cached live contact shows its avatar, a cached deleted
		// contact gets the default image, and no contact triggers loadSubmitContact.
		if (contact != null) {
			if (entity.submitContact.isDelete() == IsDelete.NO) {
				if (entity.submitContact.name == null) {
					entity.submitUserName = "";
				} else
					entity.submitUserName = entity.submitContact.name;
				setUserName(holder, entity);
				PictureInfo p = PictureInfo.newContactSmall(contact.thumbLabel);
				avatarLoader.displayImageInView(p, contact.name, holder.avatar, position, convertView, parent,
						contact.thumbLabel);
			} else {
				entity.submitUserName = "";
				setUserName(holder, entity);
				avatarLoader.setDefaultImage(holder.avatar);
				notifyDataSetChanged();
			}
		} else {
			entity.submitUserName = "";
			loadSubmitContact(submitUserId, entity, holder);
		}

		String templStr = null;
		try {
			// currentState must be a decimal integer. Values 0 to 2 use the workflow_ff8000 color
			// and 3 or 4 use gray. State 1 and any unlisted number build the text from the current
			// handler names. A null or non-numeric state throws and is swallowed, leaving the
			// recycled row's old state text.
			switch (Integer.parseInt(entity.currentState)) {
			case 0:
				holder.stateView.setText(R.string.workflow_apply_rejected);
				holder.stateView.setTextColor(context.getResources().getColor(R.color.workflow_ff8000));
				break;

			case 1:
				templStr = getStringRes(R.string.workflow_status) + entity.currentUserNames + getStringRes(R.string.workflow_handling);
				holder.stateView.setText(templStr);
				holder.stateView.setTextColor(context.getResources().getColor(R.color.workflow_ff8000));
				break;
			case 2:
				holder.stateView.setText(R.string.workflow_apply_allowed_need_confirm);
				holder.stateView.setTextColor(context.getResources().getColor(R.color.workflow_ff8000));
				break;
			case 3:
				holder.stateView.setText(R.string.workflow_end);
				holder.stateView.setTextColor(context.getResources().getColor(R.color.workflow_gray));
				break;
			case 4:
				holder.stateView.setText(R.string.workflow_cancel);
				holder.stateView.setTextColor(context.getResources().getColor(R.color.workflow_gray));
				break;
			default:
				templStr = getStringRes(R.string.workflow_status) + " " + entity.currentUserNames + getStringRes(R.string.workflow_handling);
				holder.stateView.setText(templStr);
				// Unlisted states add a space before the names and use a color fixed in code
				// rather than a resource.
				holder.stateView.setTextColor(Color.rgb(0xf3, 0x9c, 0x12));
				break;
			}
		} catch (Exception e) {
		}

	}

	/**
	 * A null or non-numeric submitUserId makes Long.valueOf throw. The error is logged, no request
	 * is made and the row keeps the placeholder name.
	 */
	private void loadSubmitContact(String submitUserId, final WorkflowEntity entity,
			final ResultViewHolder holder) {
		try {
			ContactService.refreshContact(Long.valueOf(submitUserId).longValue(), new Callback() {
				@Override
				public <T> void deliver(Callback.CallbackInfo<T> result) {
					// A null result or null contact changes nothing, so the row keeps its
					// placeholder.
					if (result != null) {
						final Contact contact = (Contact) result.data;
						if (contact != null) {
							// Caching the contact on the entity sends the next bind of this item
							// down the cached path instead of asking again.
							entity.submitContact = contact;
							if (entity.submitContact != null
									&& entity.submitContact.isDelete() == IsDelete.NO) {
								entity.submitUserName = entity.submitContact.name == null ? ""
										: entity.submitContact.name;
								postToMain(new Runnable() {
									@Override
									public void run() {
										setUserName(holder, entity);
										PictureInfo p = PictureInfo.newContactSmall(contact.thumbLabel);
										avatarLoader.displayImage(p, entity.submitUserName, holder.avatar);
										// By the time this runs, the captured holder may have been
										// reused for another position. notifyDataSetChanged
										// redraws the visible rows from the updated entities.
										AnalysisResultAdapter.this.notifyDataSetChanged();
									}
								});
							} else {
								entity.submitUserName = "";
								postToMain(new Runnable() {
									@Override
									public void run() {
										setUserName(holder, entity);
										avatarLoader.setDefaultImage(holder.avatar);
										AnalysisResultAdapter.this.notifyDataSetChanged();
									}
								});
							}
						}
					}
				}
			}, false);

		} catch (Exception e) {
			AppLogger.error("AnalysisResultAdapter", Log.getStackTraceString(e));
		}
	}

}
