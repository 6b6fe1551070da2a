/*
 * Screen for a work-report type's form templates. It reads a WrkReport.ReportType extra to set the
 * title and the new-report label, and finishes with a toast if the extra is missing. The
 * new-report button opens the common chooser set up for department selection with at most 9 picks.
 * When a later intent carries has_choose_type equal to 1, it starts FormTemplateActivity.
 */
package com.garsadex.pocket.common.business.template;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.uin.common.GroupAttendanceModel;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.procuratorate.R;

public class FormTemplateListActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ListView listView;

	private PullListView pullList;

	private TextView reportTypeText;

	private TextView tryLoadButton;
	
	/**
	 * Taken from the extra_work_report_type extra; daily, weekly and monthly each set their own
	 * title and label.
	 */
	private WrkReport.ReportType reportType;
	
	private TitleBar titleBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_form_templete_list);
		// initViews must run first, because readReportType writes into titleBar and
		// reportTypeText, which it creates.
		initViews();
		readReportType();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only an intent whose has_choose_type extra equals 1 starts the template editor; any
		// other value does nothing.
		if(intent.getIntExtra("has_choose_type", 0) == 1){
			Intent addItent = new Intent(this, FormTemplateActivity.class);
			startActivity(addItent);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
				finish();
				break;
			case R.id.new_report:
				//跳转去部门选择
				ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
				// The all-members-chosen flag is cleared before the chooser opens.
				MoaApplication.getInstance2().setAllMembersChosen(false);
				GroupAttendanceModel model = new GroupAttendanceModel();
				// Chooser settings: disabled entry state, work-attendance choose type, at most 9
				// selections, a new GroupAttendanceModel and a department-selection title.
				builder.setEnabled(false)
			       .setChooseType(ChooserType.TYPE_CHOOSE_WORKATTENDANCE).setActivity(this).setMaxNum(9)
			       .setWaEntity(model)
			       .setTitle(getString(R.string.choose_workattendance_dept));
				
				Intent i = new Intent(FormTemplateListActivity.this, CommonChooseActivity.class);
				i.putExtra("choose_param", builder.build());
				i.putExtra("animType", false);
				startActivity(i);
				break;
			default:
				break;
		}
	}
	
	private void readReportType(){
		reportType = (WrkReport.ReportType) getIntent().getSerializableExtra("extra_work_report_type");
		// Without a report type the screen cannot label itself, so it shows a data error and
		// closes; any type other than the three listed keeps the layout's default texts.
		if (reportType == null) {
			showToastById(R.string.data_error);
			finish();
		} else {
			switch (reportType) {
				case DAILY:
					titleBar.setCenterItemResource(R.string.custom_day_report);
					reportTypeText.setText(R.string.new_daily_report);
					break;
				case WEEKLY:
					titleBar.setCenterItemResource(R.string.custom_week_report);
					reportTypeText.setText(R.string.new_week_report);
					break;
				case MONTHLY:
					titleBar.setCenterItemResource(R.string.custom_month_report);
					reportTypeText.setText(R.string.new_month_report);
					break;
				default:
					break;
			}
		}
	}

	private void initViews() {
		pullList = (PullListView) findViewById(R.id.list);
		reportTypeText = (TextView)findViewById(R.id.report_type);
		listView = pullList.getRefreshableView();
		findViewById(R.id.new_report).setOnClickListener(this);
		tryLoadButton = (TextView)findViewById(R.id.try_load);
		// The list has no adapter, so it shows no rows.
		listView.setAdapter(null);
		tryLoadButton.setOnClickListener(this);
		titleBar = TitleBar.create(this, this, this, this, R.string.leg_wrk_manager_title, 
								this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
	}
}
