/*
 * Wraps the title bar views that already exist in an Activity's layout. The constructor stores the
 * Activity and immediately looks up the left image button, right button, centre title text and
 * divider line, then makes the left button finish the Activity. Because of this, setContentView
 * must have run before construction. The setters only forward values to those cached views.
 */
package com.garsadex.pocket.roster.activity.controllers;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class ActivityTitleBar {
	
	private ImageButton leftButton;
	private Button rightButton;
	private TextView titleView;
	private View line;
	
	public ActivityTitleBar(android.app.Activity context){
		activity=context;
		this.initViews();
	}
	
	Activity activity;
	
	
	public void initViews(){
		leftButton=(ImageButton)activity.findViewById(R.id.imgbtn_title_left);
		rightButton=(Button)activity.findViewById(R.id.btn_title_right);
		titleView=(TextView)activity.findViewById(R.id.txt_title_center);
		line=activity.findViewById(R.id.img_line);
		leftButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
	}
	
	public void setRightVisibility(int visibility){
		rightButton.setVisibility(visibility);
	}
	
	public void setTitle(int resId){
		titleView.setText(resId);
	}
	
	public void setLeftIcon(int resId){
		leftButton.setImageResource(resId);
	}
	
	
	/**
	 * A view keeps a single click listener, so this replaces the finish behaviour set up in
	 * initViews.
	 */
	public void setLeftClickListener(View.OnClickListener listener){
		leftButton.setOnClickListener(listener);
	}
	
}
