/*
 * Hosts a replaceable keyboard layout inside a LinearLayout container and turns clicks on any Key
 * view in it into OnKeyListener.onKey calls carrying that key's code. The keyboard view comes from
 * the resource named by the Keyboard styleable, from an overriding inflateKeyboard, or from a
 * direct setKeyboard call. setKeyboard puts it in the container, walks its view tree to fill keys,
 * makes this widget each key's click listener and resets the code-to-key cache. findKey and
 * setKeyEnabled look keys up by code within that list.
 */
package com.garsadex.pocket.uin.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.utils.CollectionUtils2;
import com.garsadex.pocket.utils.FilterUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Keyboard extends DiyWidget implements View.OnClickListener {

	public static interface OnKeyListener {
		public void onKey(int code);
	}
	
	protected List<Key> keys;
	private LinearLayout container;
	private Integer layoutResId;
	/**
	 * Caches code-to-Key lookups so repeated findKey calls skip the tree scan; it only holds keys
	 * that findKey has already located.
	 */
	private Map<Integer, Key> keyCache = new HashMap<Integer, Key>();
	private OnKeyListener keyListener;
	
	public Keyboard(Context context) {
		super(context);
	}

	public Keyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Keyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public Keyboard(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Returns null when no collected key has the code; with duplicate codes, the key found first
	 * is cached and returned from then on.
	 */
	public Key findKey(final int code) {
		Key key = keyCache.get(code);
		if (key == null) {
			key = CollectionUtils2.find(keys, new FilterUtils.Filter2<Key>() {
				@Override
				public boolean matches(Key value) {
					return value.getCode() == code;
				}
			});
			// Misses are not cached, so a failed lookup scans keys again on the next call.
			if (key != null) {
				keyCache.put(code, key);
			}
		}
		return key;
	}
	
	public void setOnKeyListener(OnKeyListener listener) {
		keyListener = listener;
	}
	
	/**
	 * The new view fills the container's width and wraps its height. It replaces whatever keyboard
	 * was shown before, and keys is rebuilt from it before listeners are bound, so only keys in
	 * this view get clicks.
	 */
	public void setKeyboard(View v) {
		v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// keyCache is reset here, so findKey only returns keys from the current layout.
		keyCache = new HashMap<Integer, Key>();
		container.removeAllViews();
		container.addView(v);
		collectKeys(v);
		bindClickListeners();
	}
	
	@Override
	protected void assignXml(AttributeSet attrs) {
		super.assignXml(attrs);
		if (attrs != null) {
			TypedArray t = context.obtainStyledAttributes(attrs, Styleables.Styleable.Keyboard);
			if (t != null) {
				// layoutResId stays null unless the attribute is present, and inflateKeyboard uses
				// that null to return no keyboard.
				if (t.hasValue(0)) {
					layoutResId = t.getResourceId(0, 0);
				}
				t.recycle();
			}
		}
	}

	@Override
	protected final int getLayout() {
		return R.layout.view_keyboard;
	}

	@Override
	protected void initMembers() {
		super.initMembers();
		keys = new ArrayList<Key>();
	}

	@Override
	protected void initLayout(View layoutView) {
		super.initLayout(layoutView);
		container = (LinearLayout) layoutView.findViewById(R.id.ll_keyboard_root);
		// When no keyboard view is available, the container is left empty and keys stays empty
		// until setKeyboard is called.
		View keyboard = inflateKeyboard();
		if (keyboard != null) {
			setKeyboard(keyboard);
		}
	}
	
	private void collectKeys(View keyboardView) {
		keys.clear();
		if (keyboardView instanceof ViewGroup) {
			collectChildKeys((ViewGroup)keyboardView, keys);
		}
	}
	
	/**
	 * Depth-first walk in child order. A Key is added and not searched further; any other
	 * ViewGroup is searched for nested keys. Plain views are skipped.
	 */
	private void collectChildKeys(ViewGroup keyboard, List<Key> keys) {
		if (keys == null || keyboard == null) return;
		int childCount = keyboard.getChildCount();
		if (childCount <= 0) return;
		for (int i = 0; i < childCount; i++) {
			View child = keyboard.getChildAt(i);
			if (child instanceof Key) {
				keys.add((Key) child);
			} else if (child instanceof ViewGroup){
				ViewGroup childGroup = (ViewGroup) child;
				collectChildKeys(childGroup, keys);
			}
		}
	}
	
	public void setKeyEnabled(boolean enabled, int code) {
		Key key = findKey(code);
		if (key != null) {
			key.setEnabled(enabled);
		}
	}
	
	private void bindClickListeners() {
		for (Key key : keys) {
			key.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		if (keyListener != null) {
			// The cast holds because bindClickListeners registers this listener only on Key views.
			// Clicks are dropped while no listener is set.
			keyListener.onKey(((Key)v).getCode());
		}
	}
	
	/*********************************************
	 * inherit/override methods
	 *********************************************/
	protected View inflateKeyboard() {
		// Subclasses can override this to build the keyboard in code. The default inflates
		// layoutResId with no parent and returns null when no resource was given.
		return layoutResId != null ? inflate(context, layoutResId, null) : null;
	}

}
