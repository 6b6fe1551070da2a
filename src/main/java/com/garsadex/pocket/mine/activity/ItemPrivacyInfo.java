/*
 * Row view that inflates a caller-given layout into itself and shows a title, a content text and a
 * divider line. The content can be set directly or built from a list of string values that
 * refreshContent joins. Taps and long taps on the whole row are forwarded to optional IClick and
 * ILongClick callbacks.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ItemPrivacyInfo extends LinearLayout implements View.OnClickListener, View.OnLongClickListener{

	public interface IClick{
		void clickCallback(View v);
	}
	
	public interface ILongClick{
		void clickCallback(View v);
	}
	
	private TextView privacyTitleView;
	private TextView privacyContentView;
	private View lineView;
	private IClick clickListener;
	private ILongClick longClickListener;
	/**
	 * Positional values that refreshContent joins into the content text.
	 */
	private List<String> values = new ArrayList<String>();
	
	private int layoutId;
	public void setiLongClick(ILongClick iLongClick) {
		this.longClickListener = iLongClick;
	}
	
	/**
	 * Returns null for an index past the end; a negative index still throws.
	 */
	public String getValue(int index){
		if(index>=values.size()){
			return null;
		}
		return values.get(index);
	}
	
	/**
	 * Null or empty input is stored as "", so the value keeps its position.
	 */
	public void addValue(String value){
		values.add(TextUtils.isEmpty(value)?"":value);
	}
	
	/**
	 * Stores the value as given, null included. The index must already exist, or ArrayList throws.
	 */
	public void setValue(int index,String value){
		values.set(index,value);
	}
	
	/**
	 * Each value is followed by one space, so ["a", "b"] shows "a b " with a trailing space. An
	 * empty list sets empty text.
	 */
	public void refreshContent(){
		StringBuilder sb = new StringBuilder();
		Iterator<String> it = values.iterator();
		while(it.hasNext()){
			String value = it.next();
			sb.append(value);
			sb.append(" ");
		}
		privacyContentView.setText(sb.toString());
	}
	
	public void setIClick(IClick iClick){
		this.clickListener = iClick;
	}
	
	/**
	 * The layout id is stored before initViews, which inflates it.
	 */
	public ItemPrivacyInfo(Context context,int layoutId) {
		super(context);
		this.layoutId = layoutId;
		initViews();
	}
	
	public void setPrivacyTag(Object tag){
		setTag(tag);
	}
	
	private void initViews(){
		// Inflated with attachToRoot true, so the returned view is this row and the layout's views
		// become its children. The layout must contain privacy_txt, privacy_content and line.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(layoutId, this,true);
		privacyTitleView = (TextView) layout.findViewById(R.id.privacy_txt);
		privacyContentView = (TextView) layout.findViewById(R.id.privacy_content);
		lineView = layout.findViewById(R.id.line);
		this.setOnClickListener(this);
		this.setOnLongClickListener(this);
	}

	public void setLineVisibility(int visibility){
		lineView.setVisibility(visibility);
	}

	/**
	 * Null or empty text leaves the current title; setPrivacyContent follows the same rule.
	 */
	public void setPrivacyTxt(String content){
		if(!TextUtils.isEmpty(content)){
			privacyTitleView.setText(content);
		}
	}

	public void setPrivacyContent(String content){
		if(!TextUtils.isEmpty(content)){
			privacyContentView.setText(content);
		}
	}
	
	public String getPrivacyTxt() {
		return privacyTitleView.getText().toString();
	}

	public String getPrivacyContent() {
		return privacyContentView.getText().toString();
	}

	@Override
	public void onClick(View v) {
		if(clickListener!=null){
			clickListener.clickCallback(v);
		}
	}

	/**
	 * Always reports the long press as handled, even with no callback set, so no normal click
	 * follows it.
	 */
	@Override
	public boolean onLongClick(View v) {
		if(longClickListener!=null){
			longClickListener.clickCallback(v);
		}
		return true;
	}



}
