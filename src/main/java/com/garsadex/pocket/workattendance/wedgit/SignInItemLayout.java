/*
 * A vertical LinearLayout row for one attendance sign-in entry. It inflates view_signin_item,
 * binds the child views, and appends a thin divider beneath them. Callers drive the row through
 * setters for the period icon, the on/off label and time, the action icon, the sign-in button and
 * the signed text, and most setters do nothing when the target view is absent. The sign-in button
 * and the signed text share one slot, and setSigninBtnText or setSignedBtnText decides which of
 * the two is shown. The colour states tint the icon background and, once setLineView has supplied
 * it, an external line view.
 */
package com.garsadex.pocket.workattendance.wedgit;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.workattendance.data.AttendanceData;
import com.garsadex.procuratorate.R;

/**
 * 签到项包装类
 */
public class SignInItemLayout extends LinearLayout {
	protected Context context;
	protected View contentView;
	protected float density;
	protected Resources resources;

	protected ImageView iconView;
	protected TextView onOffText;
	protected TextView onOffTimeText;
	protected ImageView actionIcon;
	// 签到按钮
	protected Button signinBtn;
	protected View lineView;
	// 签到时间
	protected TextView signinTimeText;
	// 已签文本
	protected TextView signedText;

	/**
	 * Set at the start of init. It is still false when each constructor body checks it, so every
	 * construction runs init exactly once.
	 */
	private boolean initialized;

	/**
	 * Localised labels loaded in init. setSigninBtnText compares its text with them to decide
	 * whether the button or the signed text is shown.
	 */
	private String signedLabel;
	private String signedOutLabel;

	/**
	 * Stored by setVo and returned by getVo. Nothing in this row reads it for display.
	 */
	private AttendanceData.SignInVo vo;

	public SignInItemLayout(Context context) {
		super(context);
		if (!initialized) {
			init(context);
		}
	}

	public SignInItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!initialized) {
			init(context);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public SignInItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!initialized) {
			init(context);
		}
	}

	/**
	 * Order matters here. resources and density must be set before createDivider reads them, and
	 * bindViews must run on the inflated view before it is added. Inflating with attachToRoot
	 * false and then calling addView keeps the content first and the divider second.
	 */
	private void init(Context context) {
		initialized = true;
		this.context = context;
		this.resources = context.getResources();

		signedLabel = resources.getString(R.string.sign_signed);
		signedOutLabel = resources.getString(R.string.sign_signed_out);
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		density = metrics.density;

		setOrientation(VERTICAL);

		contentView = LayoutInflater.from(context).inflate(R.layout.view_signin_item, this, false);
		bindViews();

		addView(contentView);

		View div = createDivider();
		addView(div);
	}

	private void bindViews() {
		iconView = (ImageView) contentView.findViewById(R.id.iv_icon);
		onOffText = (TextView) contentView.findViewById(R.id.tv_on_off);
		onOffTimeText = (TextView) contentView.findViewById(R.id.tv_on_off_time);
		actionIcon = (ImageView) contentView.findViewById(R.id.iv_action_icon);
		signinBtn = (Button) contentView.findViewById(R.id.btn_signin);
		signinTimeText = (TextView) contentView.findViewById(R.id.tv_signin_time);
		signedText = (TextView) contentView.findViewById(R.id.tv_signed);

		// Tagging the button and the action icon with this row lets one shared click listener get
		// back to the row, and through getVo to its record, from the clicked view.
		signinBtn.setTag(this);
		actionIcon.setTag(this);

	}

	private View createDivider() {
		View div = new View(context);
		int px = resources.getDimensionPixelSize(R.dimen.public_height_line);
		div.setBackgroundColor(resources.getColor(R.color.workattendance_line));

		// -1 is MATCH_PARENT. The 70 dp left margin is converted to pixels, so a density of 2.0
		// gives 140 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, px);
		lp.leftMargin = (int)(density * 70);
		div.setLayoutParams(lp);
		return div;
	}

	public ImageView getActionIconImageView() {
		return actionIcon;
	}

	public void setIconEnable(boolean enable) {
		if (iconView != null) {
			iconView.setEnabled(enable);
		}
	}

	public void setOnOffText(String text) {
		if (onOffText != null) {
			onOffText.setText(text);
		}
	}

	public void setOnOffText(int id) {
		if (onOffText != null) {
			onOffText.setText(id);
		}
	}

	public void setOnOffTime(String text) {
		if (onOffTimeText != null) {
			onOffTimeText.setText(text);
		}
	}

	public void setOnOffTimeVisibility(int visibility) {
		// Visibility is set only when it differs from the current value, so repeated calls with
		// the same value do nothing.
		if (null != onOffTimeText && onOffTimeText.getVisibility() != visibility) {
			onOffTimeText.setVisibility(visibility);
		}
	}

	public CharSequence getOnOffTime() {
		// Returns an empty string, not null, when the view is missing.
		return onOffTimeText != null ? onOffTimeText.getText() : "";
	}

	public void setActionIcon(int id) {
		if (actionIcon != null) {
			actionIcon.setImageResource(id);
		}
	}

	public void setActionIconOnClickListener(OnClickListener listener) {
		if (actionIcon != null) {
			actionIcon.setOnClickListener(listener);
		}
	}

	public void setActionIconVisibility(int visibility) {
		if (actionIcon != null && visibility != actionIcon.getVisibility()) {
			actionIcon.setVisibility(visibility);
		}
	}

	public void setSigninBtnBg(int id) {
		if (signinBtn != null) {
			signinBtn.setBackgroundResource(id);
		}
	}

	public void setSigninBtnText(String text) {
		if (signinBtn != null) {
			// If the text matches either label, the slot switches to signed mode: the button is
			// hidden and the label is shown as plain text. Any other text restores the button and
			// hides the signed text. A null text takes the button branch, because equals(null) is
			// false.
			if (!signedLabel.equals(text) && !signedOutLabel.equals(text)) {
				signinBtn.setText(text);
				if (signedText != null) {
					if (signedText.getVisibility() != View.GONE) {
						signedText.setVisibility(View.GONE);
					}
				}
				if (signinBtn.getVisibility() != View.VISIBLE) {
					signinBtn.setVisibility(View.VISIBLE);
				}
			} else {
				// 显示已签
				signinBtn.setVisibility(View.GONE);
				if (signedText != null) {
					signedText.setText(text);
					signedText.setVisibility(View.VISIBLE);
				}

			}
		}
	}

	/**
	 * Unlike the String overload, this only sets the caption and does not switch between the
	 * button and the signed text.
	 */
	public void setSigninBtnText(int id) {
		if (signinBtn != null) {
			signinBtn.setText(id);
		}
	}

	public void setSigninBtnOnClickListener(OnClickListener listener) {
		if (signinBtn != null) {
			signinBtn.setOnClickListener(listener);
		}
	}

	public void setSigninBtnEnabled(boolean enabled) {
		if (signinBtn != null) {
			signinBtn.setEnabled(enabled);
		}
	}

	public void setSigninBtnVisibility(int visibility) {
		if (null != signinBtn) {
			signinBtn.setVisibility(visibility);
		}
	}

	public TextView getSignedTextView() {
		return signedText;
	}

	public TextView getSigninTime() {
		return signinTimeText;
	}

	public void setSigninTime(String text) {
		if (signinTimeText != null) {
			signinTimeText.setText(text);
		}
		// Also writes each value to standard output.
		System.out.println("------setSigninTime-------time=" + text);
	}

	public String getSigninTimeText() {
		if (signinTimeText != null) {
			return signinTimeText.getText().toString();
		}
		return "";
	}

	public void setSigninTimeVisibility(int visibility) {
		if (signinTimeText != null) {
			signinTimeText.setVisibility(visibility);
		}
	}

	public void setSignedVisibility(int visibility) {
		if (signedText != null) {
			signedText.setVisibility(visibility);
		}
	}

	/**
	 * 设置为 上午签到图标
	 */
	public void setSunriseIcon() {
		if (null != iconView) {
			iconView.setImageResource(R.drawable.sunrise);
		}
	}

	/**
	 * 设置为 下午签到图标
	 */
	public void setSunshineIcon() {
		if (null != iconView) {
			iconView.setImageResource(R.drawable.sunshine);
		}
	}

	/**
	 * 设置为 下班签到图标
	 */
	public void setMoonIcon() {
		if (null != iconView) {
			iconView.setImageResource(R.drawable.moon);
		}
	}

	/**
	 * Until setLineView is called, only the icon background changes. SignInTimeHelper uses the
	 * three colour states to mark the attendance period.
	 */
	public void setGreenState() {
		if (iconView != null) {
			iconView.setBackgroundResource(R.drawable.selector_wa_green);

		}
		if (lineView != null) {
			lineView.setBackgroundColor(resources.getColor(R.color.wrk_attend_green));
		}
	}

	public void setBlueState() {
		if (iconView != null) {
			iconView.setBackgroundResource(R.drawable.selector_wa_blue);

		}
		if (lineView != null) {
			lineView.setBackgroundColor(resources.getColor(R.color.wrk_attend_blue));
		}
	}

	public void setPurpleState() {
		if (iconView != null) {
			iconView.setBackgroundResource(R.drawable.selector_wa_purple);
		}
		if (lineView != null) {
			lineView.setBackgroundColor(resources.getColor(R.color.wrk_attend_purple));
		}
	}

	/**
	 * 设置随状态改变颜色的线条
	 */
	public void setLineView(View view) {
		// Later colour-state calls tint this view until another view replaces it.
		this.lineView = view;
	}

	// 设置VO
	public void setVo(AttendanceData.SignInVo vo) {
		this.vo = vo;
	}

	public AttendanceData.SignInVo getVo() {
		return vo;
	}

	/**
	 * Always switches to signed mode, whatever the text. setSigninBtnText does so only for the two
	 * known labels.
	 */
	public void setSignedBtnText(String text) {
		if (null != signinBtn) {
			signinBtn.setVisibility(View.GONE);
		}

		if (signedText != null) {
			signedText.setText(text);
			signedText.setVisibility(View.VISIBLE);
		}
	}

	public void setSignedBtnText(int resid) {
		// Resolves the string through getContext() and then takes the String path.
		String text = getContext().getString(resid);
		setSignedBtnText(text);
	}

}
