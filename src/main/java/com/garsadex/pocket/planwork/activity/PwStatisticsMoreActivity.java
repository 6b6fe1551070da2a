/*
 * Shows the plan-work links handed over by the statistics page and appends one more page of 15
 * fetched after the given last id. The button below the list starts the first workflow type found
 * for a fixed process key and passes it every shown link, then closes the page. onCreate first
 * fetches apply types, then reads the extras, and then builds the views; building the views also
 * sets the button's state and starts the background load.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.map.launcher.MapLauncher;
import com.garsadex.pocket.planwork.service.PlanworkPermitHandler;
import com.garsadex.pocket.planwork.utils.PwPlanUtils;
import com.garsadex.pocket.planwork.vo.PwLinkVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.ListViewForScrollView;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.cache.WorkflowCache;
import com.garsadex.pocket.workflow.cache.WorkflowTypeManager;
import com.garsadex.pocket.workflow.pojo.WorkflowTypeEntity;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PwStatisticsMoreActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	protected LinkAdapter adapter;
	protected TitleBar titleBar;
	private ListViewForScrollView listView;
	/**
	 * Holds the rows passed in by the intent followed by any fetched ones; LinkAdapter reads this
	 * list directly.
	 */
	private ArrayList<PwLinkVo> items = new ArrayList<PwLinkVo>();
	/**
	 * Defaults to -1 when the extra is missing; the statistics page passes 0 when it had no rows.
	 */
	private long lastId;
	private Context context;
	private Button takeButton;
	private WorkflowTypeManager workflowManager = WorkflowTypeManager.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pw_statistics_see_more);
		// This runs before the views exist, so the apply types are requested before startWorkflow
		// can look them up.
		clearCache();
		context = this;
		readExtras();
		initViews();
	}

	public void readExtras() {
		lastId = getIntent().getLongExtra("lastId", -1);
		ArrayList<PwLinkVo> linkVos = getIntent().getParcelableArrayListExtra("PwLinkVo_list");
		// The list extra must be present, because addAll on a null list throws
		// NullPointerException.
		items.addAll(linkVos);
	}

	private void initViews() {
		titleBar = TitleBar.create(this, this, this, this, R.string.want_more, this, ImageButton.class, R.drawable.new_back_btn);
		listView = (ListViewForScrollView) findViewById(R.id.listView);
		listView.setFocusable(false);
		takeButton = (Button) findViewById(R.id.take_msg);
		takeButton.setOnClickListener(this);
		adapter = new LinkAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		adapter.notifyDataSetChanged();
		// The button state is set before the load starts, and the load only appends rows.
		refreshApproveButton();
		loadMore();
	}

	/**
	 * Called only from initViews, so a single page after lastId is fetched for the life of the
	 * page.
	 */
	private void loadMore() {
		BackgroundTask2 loadTask = new BackgroundTask2() {
			@Override
			protected Object doInBackground(Object... paras) {
				return loadResult(paras);
			}

			@Override
			protected void onPostExecute(Object result) {
				handleResult((OnReturnResultWithCode) result);
			}

			protected OnReturnResultWithCode<PwLinkVo> loadResult(Object... paras) {
				// lastId is read when the task runs, so it holds the value taken from the intent.
				return PlanworkPermitHandler.queryLinks(lastId,15);
			}
			
			protected void handleResult(OnReturnResultWithCode<PwLinkVo> result) {
				super.onPostExecute(result);
				if (!result.error) {
					List<PwLinkVo> resultList = result.dataList;
					// On an error or an empty page the rows stay as they are; a non-empty page is
					// appended and the list is redrawn. The cast requires the handler to return an
					// ArrayList.
					if (CollectionUtils.isNotEmpty(resultList)) {
						ArrayList<PwLinkVo> pwLinkVoArrayList = (ArrayList<PwLinkVo>) resultList;
						items.addAll(pwLinkVoArrayList);
						adapter.notifyDataSetChanged();
					}
				}
			}
		};
		loadTask.execute(new Object[0]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
				finish();
				break;
			case R.id.take_msg:
				startWorkflow();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	private void startWorkflow() {
		try {
			// Only the first matching workflow type is used; when none is found the page logs and
			// stays open.
			List<WorkflowTypeEntity> entities = workflowManager.listByProcessDefine("-13");
			if (entities != null && entities.size() > 0) {
				WorkflowTypeEntity planworkPermitTypeEntity = entities.get(0);
				String processId = planworkPermitTypeEntity.processDefineId;
				// Every shown row, both passed-in and fetched, is sent to the workflow, and the
				// page then finishes.
				IntentManager.WorkflowIntents.startPlanWorkPrivilege(PwStatisticsMoreActivity.this, processId,
						"enter_from_modify_depart_and_pos", items);
				finish();
			} else {
				AppLogger.info("tag_view", "Not find PlanWork of processDefineId");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void refreshApproveButton() {
		try {
			// When a process of this type is already in progress, the button is greyed out,
			// disabled and relabelled. Otherwise it keeps its layout defaults.
			if (WorkflowCache.getInstance().queryProcessingByType("-30") != null) {
				takeButton.setBackgroundResource(R.drawable.selector_public_button_fill_dark);
				takeButton.setEnabled(false);
				takeButton.setText(R.string.approve_now);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void clearCache() {
		workflowManager.fetchApplyTypes(Integer.MAX_VALUE, true);
	}

	/**
	 * Adapter backed by items; each row's id is its position.
	 */
	class LinkAdapter extends BaseAdapter {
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
			ItemHolder holder = null;
			// Recycled rows reuse their holder, so each field has to be set again below.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_pw_more, null);
				holder = new ItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			final PwLinkVo vo = items.get(position);
			holder.persons.setText(PwPlanUtils.joinNames(vo.planWork.members));
			holder.personSum
					.setText(context.getString(R.string.planwork_manage_main_item_person_sum, vo.planWork.members == null ? 0 : vo.planWork.members.size()));
			
			// Both branches set the text and the listener, so a recycled row never keeps another
			// link's address or map action.
			if (vo.planWork.position != null) {
				holder.location.setText(vo.planWork.position.address);
				holder.location.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The point is built from this row's position only when tapped, and then
						// opened on the map.
						LocationPointInfo locationInfo = new LocationPointInfo();
						locationInfo.latitude = vo.planWork.position.latitude;
						locationInfo.longitude = vo.planWork.position.longitude;
						locationInfo.address = vo.planWork.position.address;
						MapLauncher.showLocation(context, locationInfo);
					}
				});
			} else {
				holder.location.setText("");
				holder.location.setOnClickListener(null);
			}
			return convertView;
		}

	}

	/**
	 * Caches one row's three text views so getView looks them up only once.
	 */
	private class ItemHolder {
		public TextView persons;
		public TextView personSum;
		public TextView location;

		public ItemHolder(View v) {
			persons = (TextView) v.findViewById(R.id.txt_pw_persons);
			personSum = (TextView) v.findViewById(R.id.txt_pw_person_sum);
			location = (TextView) v.findViewById(R.id.txt_pw_location);
		}
	}
}
