/*
 * Builds the vertical form for creating an expense claim: a title field, then a container of
 * purchase-record rows, then the subsidy and remark fields, all created once by initView. Callers
 * fill it with fillValues or setPurchaseLines, which rebuild the rows, add each line's sum into
 * totalMoney and show that total on the last row. validateInput checks the title and subsidy and
 * reports problems through the hosting CreateExpensesActivity, so the view's context must be that
 * activity. Tapping the right-hand label of the first row is passed on to the registered
 * OnRecordChangeListener, and MoneyInputFilter keeps the subsidy to digits with at most two
 * decimals.
 */
package com.garsadex.pocket.expenses.wedgit;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.expenses.activity.CreateExpensesActivity;
import com.garsadex.pocket.expenses.format.ExpenseWorkflowUtils;
import com.garsadex.pocket.expenses.vo.PurchaseLineVo;
import com.garsadex.pocket.uin.widget.IconImageView;
import com.garsadex.pocket.workflow.widget.EditFieldView;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreateExpensesHeaderView extends LinearLayout {
	/**
	 * Formats each row's purchase date as year-month-day; initView pins its zone to GMT+8 so the
	 * shown date does not follow the device zone.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private LayoutInflater inflater;
	private List<PurchaseLineVo> purchaseLines;
	private ImageWorker imageWorker;
	private EditFieldView subsidyField;
	private EditFieldView titleField;
	private EditFieldView remarkField;
	private LinearLayout itemsContainer;
	/**
	 * Running sum of the current lines' sum values, reset and rebuilt by setPurchaseLines; the
	 * last row is built after its own sum is added, so the total it shows covers every line.
	 */
	private double totalMoney = 0;
	private OnRecordChangeListener recordListener;
	String amountRegex = "(0*)(\\.0{0,2})?";

	/**
	 * Called when the user taps the right-hand label in the header of the first purchase row.
	 */
	public interface OnRecordChangeListener {
		void onRecordChanged();
	}

	public double getTotalMoney() {
		return totalMoney;
	}

	/**
	 * Returns the trimmed title text, or an empty string when the field was not found in the
	 * layout.
	 */
	public String getTitle() {
		if (titleField != null) {
			return titleField.getTextItemValue().toString().trim();
		}
		return "";
	}

	public void setTitle(String title) {
		if (titleField != null) {
			titleField.getEditText().setText(title);
		}
	}

	public String getRemark() {
		if (remarkField != null) {
			return remarkField.getTextItemValue().toString().trim();
		}
		return "";
	}

	public void setRemark(String remark) {
		if (remarkField != null) {
			remarkField.getEditText().setText(remark);
		}
	}

	public String getSubsidy() {
		if (subsidyField != null) {
			return subsidyField.getTextItemValue().toString().trim();
		}
		return "";
	}

	public void setSubsidy(String substidy) {
		if (subsidyField != null) {
			subsidyField.getEditText().setText(substidy);
		}
	}

	public CreateExpensesHeaderView(Context context) {
		super(context);
		initView();
	}

	public CreateExpensesHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CreateExpensesHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * Children are added in a fixed order (title, rows container, subsidy/remark), and the fields
	 * must exist before any fill or validate call uses them.
	 */
	private void initView() {
		imageWorker = new ImageWorker2(getContext()).getImageFetcher();
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		inflater = LayoutInflater.from(getContext());
		setOrientation(LinearLayout.VERTICAL);

		View titleView = createTitleView();
		addView(titleView);
		itemsContainer = new LinearLayout(getContext());
		itemsContainer.setOrientation(LinearLayout.VERTICAL);
		addView(itemsContainer);

		View subsidyView = createSubsidyAndRemarkView();
		addView(subsidyView);
	}

	public void setOnChangeRecordListener(OnRecordChangeListener l) {
		recordListener = l;
	}

	/**
	 * 填充表单字段的值
	 * 
	 * @param title
	 *            标题
	 * @param subsidy
	 *            补助金额
	 * @param remark
	 *            备注
	 * @param lines
	 *            消费记录
	 */
	public void fillValues(String title, String subsidy, String remark,
			List<PurchaseLineVo> lines) {
		// Empty values leave the field's current text in place; a subsidy of exactly "0" counts as
		// no subsidy and is not shown.
		if (!TextUtils.isEmpty(title)) {
			titleField.setTextItemValue(String.valueOf(title));
		}
		if (!TextUtils.isEmpty(subsidy) && !"0".equals(subsidy)) {
			subsidyField.setTextItemValue(String.valueOf(subsidy));
		}
		if (!TextUtils.isEmpty(remark)) {
			remarkField.setTextItemValue(String.valueOf(remark));
		}
		setPurchaseLines(lines);
	}

	public void setPurchaseLines(List<PurchaseLineVo> lines) {
		// Stored before the rows are built because createLineView reads its size for the record
		// count in the first row.
		purchaseLines = lines;
		itemsContainer.removeAllViews();
		totalMoney = 0;
		if (lines == null || lines.size() <= 0) {
			return;
		}
		// Sorts the caller's list in place by PurchaseLineVo's natural order, so the caller sees
		// the new order too.
		Collections.sort(lines);
		for (int i = 0; i < lines.size(); i++) {
			PurchaseLineVo vo = lines.get(i);
			totalMoney += vo.sum;
			// With a single line, that row is both top and bottom, so it shows the count header
			// and the total together.
			View lineView = createLineView(vo, i == 0, i == lines.size() - 1);
			itemsContainer.addView(lineView);
		}

	}

	private View createTitleView() {
		View convertView = inflater.inflate(R.layout.expenses_create_item1, null);
		titleField = (EditFieldView) convertView.findViewById(R.id.efv_title);
		// Caps the title at 20 characters; multi-line wrapping is allowed, but the editor listener
		// below swallows Enter so no line break is typed.
		titleField.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		titleField.getEditText().setSingleLine(false);
		titleField.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Editor actions from a soft keyboard can pass a null event, so it is checked first.
				if(event != null && event.getKeyCode() ==  KeyEvent.KEYCODE_ENTER){
		               // 拦截回车键，标题不换行
		               return true;
		            }
				// Returning false leaves every other editor action to the default handling.
				return false;
			}
		});
		return convertView;
	}

	/**
	 * 
	 * @param vo
	 *            费用明细
	 * @param isTop
	 *            是否在列表的顶部
	 * @param isBottom
	 *            是否在列表的底部
	 */
	private View createLineView(PurchaseLineVo vo, boolean isTop, boolean isBottom) {
		View convertView = inflater.inflate(R.layout.expenses_create_item2, null);

		RelativeLayout topLayout = (RelativeLayout) convertView.findViewById(R.id.top_layout);
		RelativeLayout bottomLayout = (RelativeLayout) convertView
				.findViewById(R.id.bottom_layout);

		ImageView line = (ImageView) convertView.findViewById(R.id.iv_item_line);

		IconImageView iv = (IconImageView) convertView.findViewById(R.id.iv_icon);
		TextView tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tvDate = (TextView) convertView.findViewById(R.id.tv_date);

		

		// The name falls back to the purchase type's value when info is empty, and to a blank when
		// there is no type either.
		if (TextUtils.isEmpty(vo.info)) {
			if (vo.purchaseType != null) {
				tvName.setText(vo.purchaseType.value);
			} else {
				tvName.setText("");
			}
		} else {
			tvName.setText(vo.info);
		}
		long time = vo.purchaseTime;
		// purchaseTime is read as epoch milliseconds.
		tvDate.setText(dateFormat.format(new Date(time)));
		iv.setPurchaseType(vo.purchaseType, imageWorker);
		tvMoney.setText("￥" + ExpenseWorkflowUtils.formatAmount(vo.sum));

		// Only the first row shows the header with the number of records and the tappable
		// right-hand label.
		if (isTop) {
			topLayout.setVisibility(View.VISIBLE);
			TextView tvLeft = (TextView) topLayout.findViewById(R.id.tv_left);
			int count = purchaseLines == null ? 0 : purchaseLines.size();
			tvLeft.setText(getResources().getString(R.string.my_consumption_records2, count));

			TextView tvRight = (TextView) topLayout.findViewById(R.id.tv_right);
			tvRight.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (recordListener != null) {
						recordListener.onRecordChanged();
					}
				}
			});
		} else {
			topLayout.setVisibility(View.GONE);
		}

		// The last row hides its divider and shows the total, e.g. sums 12.5 and 7.5 give a total
		// of 20 formatted by formatAmount.
		if (isBottom) {
			line.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.VISIBLE);
			TextView tvTotalMoney = (TextView) convertView.findViewById(R.id.tv_total_money);
			tvTotalMoney.setText("￥" + ExpenseWorkflowUtils.formatAmount(totalMoney));
		} else {
			bottomLayout.setVisibility(View.GONE);
			line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private View createSubsidyAndRemarkView() {
		View convertView = inflater.inflate(R.layout.expenses_create_item3, null);
		subsidyField = (EditFieldView) convertView.findViewById(R.id.efv_subsidy);
		// The length cap runs before MoneyInputFilter, so text over 12 characters is cut off
		// before the money rules are applied.
		subsidyField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12), new MoneyInputFilter() });
		subsidyField.setFieldValueInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		subsidyField.onShow();
		subsidyField.onLoad();
		remarkField = (EditFieldView) convertView.findViewById(R.id.efv_remark);
		remarkField.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
		remarkField.getEditText().setSingleLine(false);
		remarkField.onReset();
		remarkField.onHide();
		return convertView;
	}
	
	/**
	 * The title must be non-empty (checked without trimming); the subsidy is optional, but when
	 * present it must parse to a number above zero, so "0.00" and "abc" both show the subsidy
	 * hint.
	 */
	public boolean validateInput() {
		if(TextUtils.isEmpty(titleField.getTextItemValue()))
		{
            ((CreateExpensesActivity)getContext()).showCenterToast(getResources().getString(R.string.expenses_please_input_name));
            return false;
		}
		if(!TextUtils.isEmpty(subsidyField.getTextItemValue()))
		{
			//判断subsidyField值
			try {
				String value = subsidyField.getTextItemValue().toString().trim();
				double tmp = 0;
				if(!TextUtils.isEmpty(value))
				{
					tmp = Double.valueOf(value);
					// Written as !(tmp>0) so NaN, which Double.valueOf accepts, is rejected as
					// well.
					if(!(tmp>0)){
						((CreateExpensesActivity)getContext()).showCenterToast(getResources().getString(R.string.expenses_please_input_subsidy_hint));
						return false;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				((CreateExpensesActivity)getContext()).showCenterToast(getResources().getString(R.string.expenses_please_input_subsidy_hint));
				return false;
			}
		}
		
		return true;
		
	}
	
	/** 输入框内容过滤器：只允许输入数字并且只允许小数点后输入2位数字 */
	static class MoneyInputFilter implements InputFilter {
		/**
		 * Matches any run of digits and dots, including an empty one.
		 */
		Pattern numberPattern;

		public MoneyInputFilter() {
			numberPattern = Pattern.compile("([0-9]|\\.)*");
		}

		/**
		 * Returning "" drops the typed text, returning dest.subSequence(dstart, dend) keeps the
		 * text being replaced so the edit has no effect, and returning sourceText accepts it.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

			String sourceText = source.toString();
			String destText = dest.toString();

			// 验证删除等按键
			if (TextUtils.isEmpty(sourceText)) {
				// An empty source is a deletion; replacing with "" lets it go ahead.
				return "";
			}

			// 验证非数字或者小数点的情况
			Matcher matcher = numberPattern.matcher(source);
			if (destText.contains(".")) {
				if (!matcher.matches()) {
					return "";
				} else {
					// Once a dot is present, typing another single dot is dropped.
					if (".".equals(source)) {
						return "";
					}
				}// 已经存在一个小数点的情况下，只能输入数字
				// Blocks a third decimal digit: with dest "1.23" and the cursor at 4, 4 - 1 = 3 >
				// 2, so the key is ignored; with "1.2" it is 2, so "1.23" is allowed.
				if (dend - destText.indexOf(".") > 2) {
					return dest.subSequence(dstart, dend);
				}
			} else {
				if (!matcher.matches()) {
					return "";
				} else {
					// 用户输入小数点的第一位为“.”时候
					if (".".equals(source) && TextUtils.isEmpty(destText)) {
						return "";
					}
					// Stops a second leading zero, so "0" followed by "0" stays "0".
					if("0".equals(source) && "0".equals(destText))
						return "";
				}
			}

			// The length check joins dest and source as if typing at the end: more than 12
			// characters with a dot, or more than 9 without one (e.g. "123456789" plus "0"), is
			// refused.
			String fuck = destText + sourceText;
			if ((fuck.contains(".") && fuck.length() > 12) || (!fuck.contains(".") && fuck.length() > 9)) {
				return dest.subSequence(dstart, dend);
			}
			if(Double.parseDouble(fuck)>Double.MAX_VALUE)
				return dest.subSequence(dstart, dend);
			return sourceText;
		}
	}
}
