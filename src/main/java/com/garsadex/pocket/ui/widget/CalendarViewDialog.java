/*
 * Shows a CalendarView in a dialog where chosen days are marked as whole day, AM or PM, with a
 * panel that edits the type of one day at a time. The calendar reports each pick through
 * onDateChoosed, which stores the day in selectedDate, shows the panel with its day number and
 * checks the matching radio button. Changing the radio button sends the new type and selectedDate
 * back to calendarView.setDayState. Callers can seed days with setStateDays, read them back with
 * getStateDays or getCheckedDayTotal, and attach their own confirm handler.
 */
package com.garsadex.pocket.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

import java.util.Calendar;
import java.util.List;

public class CalendarViewDialog extends Dialog implements View.OnClickListener,RadioGroup.OnCheckedChangeListener ,CalendarView.OnDateChoosedListener,CalendarView.OnDateChangeListener{

	private CalendarView calendarView;
	private TextView checkedDayText; // 选择的天
	private RadioGroup radioGroup;
	private RadioButton allDayRadio;
	private RadioButton amRadio;
	private RadioButton pmRadio;
	private TextView cancelButton;
	private TextView confirmButton;
	private RelativeLayout checkedLayout;
	
	/**
	 * Day whose type the panel is editing; null before any pick and after the same day is
	 * deselected, and read by onCheckedChanged.
	 */
	private Calendar selectedDate;
	
	public CalendarViewDialog(Context context) {
		super(context, R.style.moacalendardialog);
		initViews();
	}

	public void initViews() {
		setContentView(R.layout.dialog_calendarview);
		calendarView = (CalendarView) findViewById(R.id.calendarview);
		 
		checkedDayText= (TextView) findViewById(R.id.txt_checked_day);
		radioGroup= (RadioGroup) findViewById(R.id.radio_check);
		allDayRadio= (RadioButton) findViewById(R.id.radio_all_day);
		amRadio= (RadioButton) findViewById(R.id.radio_am);
		pmRadio= (RadioButton) findViewById(R.id.radio_pm);
		
		cancelButton = (TextView) findViewById(R.id.btn_left_cancel);
		confirmButton = (TextView) findViewById(R.id.btn_right_confirm);
		checkedLayout = (RelativeLayout) findViewById(R.id.linear_checked);
		
		// The panel stays hidden until onDateChoosed reports a valid pick.
		checkedLayout.setVisibility(View.GONE);
		setCanceledOnTouchOutside(false);//点击外部不消失
		// Checking a radio button in onDateChoosed also fires this listener, so setDayState is
		// called again for selectedDate with the type it already has.
		radioGroup.setOnCheckedChangeListener(this);
		
		calendarView.setSelectedColor(Color.parseColor("#fe5000"));
		calendarView.setOnDateChoosedListener(this);
		calendarView.setOnDateChangeListener(this);
		
		allDayRadio.setOnClickListener(this);
		amRadio.setOnClickListener(this);
		pmRadio.setOnClickListener(this);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CalendarViewDialog.this.dismiss();
			}
		});
		
		//获取手机分辨率
		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		// On screens 500 pixels wide or less, the day number drops to 25 sp so it fits.
		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		if(width <= 500){// 小分辨率
			checkedDayText.setTextSize(25);
		}
	}
	
	/**
	 * The confirm button gets no handler in this class, so tapping it does nothing until a caller
	 * passes one here.
	 */
	public void setConfirmClickListener(View.OnClickListener listener){
		confirmButton.setOnClickListener(listener);
	}

	@Override
	public void onClick(View v) {

	}


	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// clearCheck reports an id of -1, which matches no case, so clearing the group never
		// changes a day.
		switch (checkId) { 
		case R.id.radio_all_day:
			if(allDayRadio.isChecked()){
				calendarView.setDayState(CalendarView.SelectType.ALL,selectedDate);
			}
			break; 
		case R.id.radio_am:
			if(amRadio.isChecked()){
				calendarView.setDayState(CalendarView.SelectType.AM,selectedDate);
			}
			break; 
		case R.id.radio_pm:
			if(pmRadio.isChecked()){
				calendarView.setDayState(CalendarView.SelectType.PM,selectedDate);
			}
			break; 
		}
	}

	public List<CalendarView.DayState> getStateDays() {
		return calendarView.getStateDays();
	}

	/**
	 * 设置请假的天数
	 * @param stateDays
	 */
	public void setStateDays(List<CalendarView.DayState> stateDays) {
		for(CalendarView.DayState day:stateDays){
			calendarView.setDayState(day.getType(), day.getDate());
		}
	}
	
	/**
	 * 获取请假总天数
	 */
	public float getCheckedDayTotal(){
		// Each ALL day counts 1 and every other type counts 0.5, so ALL, AM and PM give 1 + 0.5 +
		// 0.5 = 2.0; a null list gives 0.
		float checked = 0;
		List<CalendarView.DayState> dayStateList = calendarView.getStateDays();
		if(dayStateList != null){
			for(CalendarView.DayState day:dayStateList){
				if(day.getType() == CalendarView.SelectType.ALL){
					checked +=1;
				}else{
					checked +=0.5;
				}
			}
		}
		return checked;
	}

	@Override
	public void onDateChoosed(CalendarView.DayState st, boolean first) {
		if(first){//假期选择有效
			checkedLayout.setVisibility(View.VISIBLE);
			// selectedDate must be set before the radio button is checked below, because the
			// change listener reads it.
			selectedDate = st.getDate();
			checkedDayText.setText(selectedDate.get(Calendar.DAY_OF_MONTH) +"" );
			TextPaint paint=checkedDayText.getPaint();
			paint.setFakeBoldText(true);
			// Clearing first makes the setChecked call below fire a change even when the same
			// button was already checked.
			radioGroup.clearCheck();
			switch (st.getType()) {
			case ALL:
				allDayRadio.setChecked(true);
				break;
			case AM:
				amRadio.setChecked(true);
				break;
			case PM:
				pmRadio.setChecked(true);
				break;	
			}
		}else{//假期选择无效,则选择同一天
			if(selectedDate != null){
				// A rejected pick hides the panel only when it is the day being edited; a rejected
				// pick on another day leaves the panel as it is.
				if(isSameDay(st.getDate(),selectedDate))
				{
					checkedLayout.setVisibility(View.GONE);
					radioGroup.clearCheck();
					selectedDate = null;
				}
			}
		}
	}
	
	public boolean isSameDay(Calendar date1, Calendar date2){
		if(date1 != null && date2 != null ){
			// Only the year and day of year are compared, so two Calendars on the same date at
			// different hours match; a null on either side gives false.
			return date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) && date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR);
		}else{
			return false;
		}
	}

	@Override
	public void onDateChangeStart(Calendar calendar) {
		// Paging the calendar hides the panel but keeps selectedDate.
		checkedLayout.setVisibility(View.GONE);
	}
	@Override
	public void onDateChangeEnd(Calendar calendar) {
		checkedLayout.setVisibility(View.GONE);
	}
}
