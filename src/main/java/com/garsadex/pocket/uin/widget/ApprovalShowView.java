/*
 * Shows a titled list of approval steps in a FakeListView, with a hint text that appears when the
 * list is empty. initLayout binds the three child views and creates one ApprovalStepAdapter, and
 * every later data setter writes through that adapter. assignXml reads the title and empty hint
 * from XML, and xmlTakeEffects pushes any non-null ones onto the views, which therefore must
 * already be bound. setApprovalData is the only path that refreshes whether the empty hint is
 * visible.
 */
package com.garsadex.pocket.uin.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.Styleables;
import com.garsadex.pocket.expenses.adapter.ApprovalStepAdapter;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 审批步骤详情显示view<br>
 * 审批更新记录详情显示view
 */
public class ApprovalShowView extends DiyWidget {

	/** 显示步骤详情的控件 */
	private FakeListView stepsView;

	/** 步骤详情显示view的标题 */
	private TextView titleView;

	/** 没有数据时的显示view */
	private TextView emptyView;

	/** 标题文本 */
	private String titleText = null;

	/** 没有数据时提示信息 */
	private String noDataHint = null;

	/** 步骤详情显示对应的适配器 */
	private ApprovalStepAdapter adapter;

	public ApprovalShowView(Context context) {
		super(context);
	}

	public ApprovalShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ApprovalShowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ApprovalShowView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	@Override
	protected int getLayout() {
		return R.layout.diy_approval_show_view;
	}

	/**
	 * The adapter is built with null in place of a list, so nothing shows until setApprovalData
	 * supplies entities. The empty selector keeps tapped rows from showing a selected state.
	 */
	@Override
	protected void initLayout(View root) {
		super.initLayout(root);

		// 获取显示步骤详情的控件
		stepsView = (FakeListView) root
				.findViewById(R.id.flv_steps_of_approval_of_approval_show_view);
		// 获取步骤详情显示view的标题
		titleView = (TextView) root
				.findViewById(R.id.tv_approval_title_of_approval_show_view);
		// 获取没有数据的提示
		emptyView = (TextView) root
				.findViewById(R.id.tv_empty_view_of_approval_show_view);

		// 创建、设置步骤详情显示对应的适配器
		adapter = new ApprovalStepAdapter(context, null);
		// 使用空的选择器，不显示选中状态
		stepsView.useEmptySelector();
		// 设置适配器
		stepsView.setAdapter(adapter);
	}

	/**
	 * 为xml属性赋值<br>
	 * 子类实现该方法为子类特有的属性赋值
	 * 
	 * @param attrs
	 */
	@Override
	protected void assignXml(AttributeSet attrs) {
		super.assignXml(attrs);
		if (attrs != null) {
			// Styleable index 0 holds the title and index 1 the empty hint. A missing attribute
			// yields null, which xmlTakeEffects treats as keeping the layout's own text.
			TypedArray ta = context.obtainStyledAttributes(attrs, Styleables.Styleable.ApprovalShowView);
			if (ta != null) {
				noDataHint = ta.getString(1);
				titleText = ta.getString(0);
				// Recycled only after both reads; the TypedArray must not be touched afterwards.
				ta.recycle();
			}
		}
	}

	/**
	 * xml属性生效<br>
	 * 子类实现该方法使子类xml属性生效
	 */
	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();
		// Null checks leave the layout's text in place when the attribute was not given.
		if (titleText != null) {
			setTitle(titleText);
		}

		if (noDataHint != null) {
			setNoDataHint(noDataHint);
		}
	}

	/**
	 * 设置步骤详情显示view的标题<br>
	 * 该标题显示对应资源文件中的字符串
	 * 
	 * @param resId
	 *            字符串资源id
	 */
	public void setTitle(int resId) {
		titleView.setText(resId);
	}

	/**
	 * 设置步骤详情显示view的标题<br>
	 * 该标题显示传入的字符串
	 * 
	 * @param title
	 *            标题字符串
	 */
	public void setTitle(String title) {
		titleView.setText(title);
	}

	/**
	 * 设置特殊显示时的文本
	 * 
	 * @param text
	 *            文本
	 */
	public void setSpecializedText(String text) {
		// Goes to the adapter, not to titleView, so this view's own title is unchanged.
		adapter.setTitle(text);
	}

	/**
	 * 设置显示的数据
	 * 
	 * @param entities
	 *            数据
	 */
	public void setApprovalData(List<ApprovalStepAdapter.ApprovalStepEntity> entities) {
		// The order is replace, notify, then recount. updateEmptyView reads adapter.getCount(), so
		// it must run after replaceItems for the hint to match the new list.
		adapter.replaceItems(entities);
		adapter.notifyDataSetChanged();
		updateEmptyView();
	}

	/**
	 * 设置没有数据时提示
	 * 
	 * @param hint
	 *            提示信息
	 */
	public void setNoDataHint(String hint) {
		// Only changes the wording; whether the hint shows is decided by updateEmptyView.
		emptyView.setText(hint);
	}

	/**
	 * 更新显示空view的状态
	 */
	private void updateEmptyView() {
		// An adapter reporting 0 items makes the hint VISIBLE, while for example 3 items make it
		// GONE; the step list itself is never hidden here.
		emptyView.setVisibility(adapter.getCount() <= 0 ? View.VISIBLE : View.GONE);
	}
}
