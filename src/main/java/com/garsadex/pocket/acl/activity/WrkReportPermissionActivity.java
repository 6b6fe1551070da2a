/*
 * Menu screen for work-report administration, with a back button, a record entry and three rows.
 * Those three rows open the report form template screen for daily, weekly or monthly reports.
 * titleBar, readExtras, goBack and openRecord are not declared here and come from the superclass.
 */
package com.garsadex.pocket.acl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.workreport.activity.FormTemplateNewtActivity;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.procuratorate.R;

/**
 * @describe<工作汇报管理主界面>
 */
public class WrkReportPermissionActivity extends BasePermissionActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrkreport_manager);

		initViews();
		readExtras();
	}

	private void initViews() {
		// The title's left image button reports its clicks as view_title_left, which onClick maps
		// to goBack.
		titleBar = TitleBar.create(this, this, this, this, R.string.leg_wrkreport_manager_title, this, ImageButton.class, R.drawable.new_back_btn,
				TitleBar.LEFT_MARKER);
		findViewById(R.id.look_recode).setOnClickListener(this);
		findViewById(R.id.custom_day).setOnClickListener(this);
		findViewById(R.id.custom_week).setOnClickListener(this);
		findViewById(R.id.custom_month).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:// 返回
				goBack();
				break;
			case R.id.look_recode:
				openRecord();
				break;
			case R.id.custom_day:
				openReportForm(WrkReport.ReportType.DAILY);
				break;
			case R.id.custom_week:
				openReportForm(WrkReport.ReportType.WEEKLY);
				break;
			case R.id.custom_month:
				openReportForm(WrkReport.ReportType.MONTHLY);
				break;
			default:
				break;
		}
	}

	private void openReportForm(WrkReport.ReportType type) {
		Intent intent = new Intent(this, FormTemplateNewtActivity.class);
		// The report type enum goes into the intent as a Serializable extra under
		// "extra_work_report_type"; the form screen must read it with the same key.
		intent.putExtra("extra_work_report_type", type);
		startActivity(intent);
	}

}
