/*
 * Abstract View base that runs one setup sequence from whichever constructor is used: store the
 * context, then initDatas, assignDefaultXml, assignXml with the attributes (null for the code-only
 * constructor), then xmlTakeEffects. Defaults come before attributes so that attribute reads can
 * fall back to them.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public abstract class DiyView extends View {
	protected Context context;
	/**
	 * Private and without an initializer, so it is false when each constructor checks it and init
	 * runs once per instance.
	 */
	private boolean initCalled;
	
	public DiyView(Context context) {
		super(context);
		if (!initCalled) {
			initCalled = true;
			init(context, null);
		}
	}
	
	public DiyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!initCalled) {
			initCalled = true;
			init(context, attrs);
		}
	}
	
	public DiyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!initCalled) {
			initCalled = true;
			init(context, attrs);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public DiyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		if (!initCalled) {
			initCalled = true;
			init(context, attrs);
		}
	}

	/**
	 * The hooks run inside the View constructor, before subclass field initializers, so subclass
	 * fields written here must not have initializers.
	 */
	private void init(Context context, AttributeSet attrs) {
		this.context = context;
		initDatas();
		assignDefaultXml();
		assignXml(attrs);
		xmlTakeEffects();
	}

	protected void initDatas() {
	}
	
	protected void assignDefaultXml() {
	}
	
	protected void assignXml(AttributeSet attrs) {
	}
	
	protected void xmlTakeEffects() {
	}
	

}
