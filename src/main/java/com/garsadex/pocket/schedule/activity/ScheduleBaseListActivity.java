/*
 * Base activity for schedule list screens that keeps the list in step with the create and detail
 * screens. The right title button opens the create screen for the subclass's schedule type, and
 * clicking an item opens the subclass's detail screen. Results from both come back through
 * onActivityResult. Deletes are removed at once and reloads go to loadNextPage. Creates and edits
 * first load the schedule by id in a task, then reach handleAction, which inserts it or replaces
 * it in the list.
 */
package com.garsadex.pocket.schedule.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.callback.ValueResult;
import com.garsadex.pocket.logics.list.callback.ListActionListener;
import com.garsadex.pocket.schedule.ScheduleListAdapter;
import com.garsadex.pocket.schedule.ScheduleNavigator;
import com.garsadex.pocket.schedule.remote.ScheduleNetService;
import com.garsadex.pocket.schedule.vo.ScheduleVo;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.utils.FilterUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public abstract class ScheduleBaseListActivity extends BaseListActivity<ScheduleVo> implements
		ListActionListener<ScheduleVo> {
	/**
	 * onActivityResult branches on these request codes; DETAIL_CODE is protected so subclasses can
	 * start the detail screen with it.
	 */
	protected static final int DETAIL_CODE = 10300;
	private static final int CREATE_CODE = 10301;
	protected static final int TASK_ID_GET_SCHEDULE_BY_ID = 201;
	/**
	 * These action ids are compared with the extra_operation_type value returned by the detail
	 * screen. Insert and edit travel with the get-by-id task as actionId and pick the branch in
	 * handleAction.
	 */
	protected static final int ACTION_INSERT = 1;
	private static final int ACTION_EDIT = 2;
	private static final int ACTION_DELETE = 3;
	private static final int ACTION_REFRESH_LIST = 4;

	/**
	 * -1 is white.
	 */
	@Override
	public int getBackgroundColor() {
		return -1;
	}

	protected abstract int getScheduleType();

	protected abstract void openDetail(ScheduleVo schedule);

	protected abstract void loadNextPage();

	@Override
	protected void onRightButtonClick() {
		// Passing the subclass type makes each list create schedules of its own kind; the result
		// comes back under CREATE_CODE.
		ScheduleNavigator.startCreate(this, getScheduleType(), CREATE_CODE);
	}

	private void requestScheduleById(long scheduleId, int action) {
		// runTask handles this task id and reads params[0] as a Long. onTaskResultWithArgs then
		// passes the loaded schedule and this action to handleAction.
		dispatchAction(TASK_ID_GET_SCHEDULE_BY_ID, action, scheduleId);
	}

	protected void handleAction(ScheduleVo item, int actionType) {
		// Any other action id, including ACTION_DELETE, is ignored here.
		if (actionType == ACTION_EDIT) {
			replaceSchedule(item);
		} else if (actionType == ACTION_INSERT) {
			updateSchedule(item);
		}
	}

	protected void updateSchedule(ScheduleVo item) {
		// A null schedule, which is what findScheduleById returns on a failed lookup, changes
		// nothing.
		if (item != null) {
			getListManagerCopy().addOrUpdate(item);
			getListManagerCopy().notifyDataChanged();
		}
	}

	protected void replaceSchedule(final ScheduleVo schedule) {
		if (schedule != null) {
			// Entries are matched by scheduleId, so the loaded schedule takes the place of the
			// entry with the same id; null entries never match.
			getListManagerCopy().updateItem(new FilterUtils.Filter2<ScheduleVo>() {
				@Override
				public boolean matches(ScheduleVo item) {
					return item != null && item.scheduleId == schedule.scheduleId;
				}
			}, schedule);
			getListManagerCopy().notifyDataChanged();
		}
	}

	protected ScheduleVo findScheduleById(long scheduleId) {
		ScheduleVo retval = null;
		ValueResult<ScheduleVo> networkResult = ScheduleNetService.getScheduleLocal(scheduleId);
		// A missing or failed result yields null, and this class's update methods skip null.
		if (networkResult != null && !networkResult.isFailed()) {
			retval = networkResult.getData();
		}
		return retval;
	}

	@Override
	public Object runTask(int taskId, int actionId, Object... params) {
		switch (taskId) {
		case TASK_ID_GET_SCHEDULE_BY_ID:
			return findScheduleById((Long) params[0]);
		default:
			return super.runTask(taskId, actionId, params);
		}
	}

	@Override
	public void onTaskResultWithArgs(int taskId, int actionId, Object retObj, Object... params) {
		switch (taskId) {
		case TASK_ID_GET_SCHEDULE_BY_ID:
			handleAction((ScheduleVo) retObj, actionId);
			break;
		default:
			super.onTaskResultWithArgs(taskId, actionId, retObj, params);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position counts header views, so they are subtracted to index the data; with one
		// header, position 3 maps to item 2.
		int index = position - ((ListView) parent).getHeaderViewsCount();
		ScheduleVo item = getListManagerCopy().getItem(index);
		if (item != null) {
			openDetail(item);
		} else {
			logMessage("item == null");
		}
	}

	protected void handleCreateResult(Intent data) {
		// The new schedule's id arrives in extra_data and defaults to 0 when absent; the schedule
		// is loaded by that id before it is inserted.
		long scheduleId = data.getLongExtra("extra_data", 0L);
		requestScheduleById(scheduleId, ACTION_INSERT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results and unknown request codes go to the base class.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CREATE_CODE:
				handleCreateResult(data);
				break;
			case DETAIL_CODE:
				handleEditResult(data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	protected void handleEditResult(Intent data) {
		final long scheduleId = data.getLongExtra("extra_data", 0L);
		// An operation type of 0, the default when the extra is missing, matches no branch and
		// leaves the list as it is.
		final int operationType = data.getIntExtra("extra_operation_type", 0);
		if (ACTION_EDIT == operationType) {
			requestScheduleById(scheduleId, operationType);
		} else if (ACTION_DELETE == operationType) {
			// Deletion needs no lookup: entries with the returned id are removed straight from the
			// list.
			getListManagerCopy().removeMatching(new FilterUtils.Filter2<ScheduleVo>() {
				@Override
				public boolean matches(ScheduleVo item) {
					return item != null && item.scheduleId == scheduleId;
				}
			});
		} else if (ACTION_REFRESH_LIST == operationType) {
			loadNextPage();
		}
	}

	@Override
	protected BaseListAdapter<ScheduleVo> createAdapter() {
		ScheduleListAdapter adapter = new ScheduleListAdapter(this, new ArrayList<ScheduleVo>());
		adapter.setKeyProvider(new BaseListAdapter.EntityKeyProvider());
		return adapter;
	}

	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		return null;
	}

	@Override
	protected String getPageName() {
		return getString(R.string.no_revisit_schedule_yet);
	}

	@Override
	public void onDataRefreshed(List<ScheduleVo> list, int start, int count) {

	}

	@Override
	public void onDataLoaded(List<ScheduleVo> list, int start, int count) {

	}

	@Override
	public void onDataCleared(List<ScheduleVo> list, int start, int count) {

	}

	@Override
	public void onDataAppended(List<ScheduleVo> list, int start, int count) {

	}
}
