/*
 * Editable order-line widget that holds one product and keeps its displayed total in step with the
 * count and discount the user enters. bindProduct stores the product id, the unit price in cents
 * and the version. initLayout wires up the name, count, discount and sum forms, and it must run
 * before any setter or getter touches them. The AdjustableForm keeps count as a long scaled by
 * 100; discount is typed as a percentage and passed around as an int scaled by 100. Every change
 * to count or discount reaches refreshSum, and getBackup and isBackupDifferent snapshot and
 * compare the current values for parceling.
 */
package com.garsadex.pocket.crm_order.wedgit;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.garsadex.pocket.filter.DecimalInputFilter;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.uin.widget.AdjustableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.TextRectInputForm;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.procuratorate.R;

import java.math.BigDecimal;

/**
 * 可自动算账的订单产品布局
 *
 */
public class AutoCreateProductLayout extends BaseCreateProductLayout implements TextWatcher,
		AdjustableForm.ValueConverter, AdjustableForm.OnAdjustListener {

	/**
	 * Parcelable snapshot of one line's values. The parcel constructor reads serverId, price,
	 * count and discount in exactly the order writeToParcel writes them after the base fields, so
	 * the two must change together.
	 */
	public static class AutoBackup extends Backup {

		protected AutoBackup(Parcel dest) {
			super(dest);
			serverId = dest.readLong();
			price = dest.readLong();
			count = dest.readDouble();
			discount = dest.readInt();
		}

		public AutoBackup() {
		}

		/**
		 * The creator is typed as Backup so the snapshot can be restored wherever a Backup is
		 * expected, while each record it reads becomes an AutoBackup.
		 */
		public static final Parcelable.Creator<Backup> CREATOR = new Parcelable.Creator<Backup>() {
			public Backup readBackup(Parcel in) {
				return new AutoBackup(in);
			}

			@Override
			public Backup[] newArray(int size) {
				return new AutoBackup[size];
			}

			@Override
			public Backup createFromParcel(Parcel in) {
				return readBackup(in);
			}
		};

		long serverId;
		long price;
		double count;
		int discount;

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeLong(serverId);
			dest.writeLong(price);
			dest.writeDouble(count);
			dest.writeInt(discount);
		}
	}

	private long serverId;
	/**
	 * 单位：分
	 */
	private long price;
	/**
	 * Stays -1 until bindProduct supplies a version.
	 */
	private long version = -1;
	/**
	 * 不可编辑的条目名称
	 */
	private TextImageNormalForm nameForm;

	private TextRectInputForm discountForm;
	private AdjustableForm countForm;
	/**
	 * 不可编辑的条目总价
	 */
	private TextImageNormalForm sumForm;

	public AutoCreateProductLayout(Context context) {
		super(context);
	}

	public AutoCreateProductLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoCreateProductLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void bindProduct(long serverId, String name, long price, long version) {
		nameForm.setName(name);
		// price is in cents, so 1250 is shown as 12.50.
		nameForm.setValue(MoneyFormatter.format(price / 100.0, 2));
		this.serverId = serverId;
		this.price = price;
		this.version = version;

		refreshSum();
	}

	public void setCount(double count) {
		// BigDecimal.valueOf goes through the double's decimal string, so 2.35 becomes exactly 235
		// base units; longValue drops digits past the second decimal, e.g. 2.345 gives 234.
		BigDecimal max = BigDecimal.valueOf(count);
		BigDecimal ap = BigDecimal.valueOf(100);
		countForm.setCurValue(max.multiply(ap).longValue());
	}

	public double getCount() {
        // 将long的基础单位除以精度得到count值
        BigDecimal max= BigDecimal.valueOf(countForm.getLongValue());
        BigDecimal sep = BigDecimal.valueOf(100);
        return NumberUtils.divideDecimal(max, sep).doubleValue();
	}

	/**
	 * 因为折扣规定范围是0-100分，所以这里0-100直接乘以100，单位设为分。
	 */
	public void setDiscount(int discount) {
		// discount is a percentage scaled by 100, so 8550 is shown as 85.50.
		discountForm.setText(MoneyFormatter.format(discount / 100.0, 2));
	}

	/**
	 * 因为折扣规定范围是0-100分，所以这里0-100直接乘以100，单位设为分。
	 */
	public int getDiscount() {
		String currentInput = discountForm.getValueTrim();
		double d;
		// Text that does not parse, an empty field included, falls back to 100 percent, i.e.
		// 10000; 85.5 gives 8550, and the int cast truncates toward zero.
		try {
			d = Double.parseDouble(currentInput);
		} catch (Exception e) {
			AppLogger.error("CreateProductLayout", Log.getStackTraceString(e));
			double dou = 100.0;
			d = dou;
		}
		return (int) (d * 100);
	}

	/**
	 * 当前条目是否有数量，每条条目必须先填写数量才能放入购物车
	 *
	 * @return true 当前条目数量不为空
	 * @return false 当前条目数量为空
	 */
	public boolean hasCount() {
		return !TextUtils.isEmpty(countForm.getValueTrim());
	}

	public boolean isDiscountValid() {
		String rawDiscount = discountForm.getValueTrim();
		// Accepts only digits with an optional fractional part: 85 and 85.5 pass, while .5, 85.,
		// an empty field or a minus sign fail.
		return rawDiscount.matches("(\\d+)|(\\d+\\.\\d+)");
	}

	public boolean hasDiscount() {
		return !TextUtils.isEmpty(discountForm.getValueTrim());
	}

	public long getServerId() {
		return serverId;
	}

	public String getName() {
		return nameForm.getName();
	}

	public long getPrice() {
		return price;
	}

	public long getVersion() {
		return version;
	}

	@Override
	protected void initLayout(View root) {
		super.initLayout(root);
		nameForm = (TextImageNormalForm) root.findViewById(R.id.tinf_name_of_create_product_layout);
		countForm = (AdjustableForm) root.findViewById(R.id.af_num_of_create_product_layout);
		discountForm = (TextRectInputForm) root.findViewById(R.id.teif_discount_of_create_product_layout);
		sumForm = (TextImageNormalForm) root.findViewById(R.id.tinf_sum_of_create_product_layout);

        discountForm.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // The upper bound 999.99 is passed before the lower bound 1, the same max-then-min order
        // AmountFilter uses.
        discountForm.addFilter(new DecimalInputFilter(3, 2)  .setRange(999.99f, 1f));
        // The count form hands its min and max in base units to AmountFilter, which turns them
        // into decimal bounds for the editor; this layout is also the form's value converter and
        // adjust listener.
        countForm.setFilterWrapper(new AmountFilter(countForm.getEditText()));
		countForm.setEvaluator(this);
		countForm.setOnAdjustListener(this);
		// Typing in the discount field reaches refreshSum through afterTextChanged.
		discountForm.addTextChangedListener(this);
	}

	@Override
	public Backup getBackup() {
		AutoBackup ret = new AutoBackup();
		ret.serverId = this.serverId;
		ret.price = this.price;
		// Count and discount are read from the forms at backup time, not from stored fields, so
		// the snapshot reflects edits not yet saved.
		ret.discount = this.getDiscount();
		ret.count = this.getCount();
		return ret;
	}

	@Override
	public boolean isBackupDifferent(Backup backBack) {
		boolean ret = true;
		// Anything that is not an AutoBackup, null included, counts as different.
		if (backBack != null && backBack instanceof AutoBackup) {
			AutoBackup autoBackup = (AutoBackup) backBack;
			ret = serverId != autoBackup.serverId || price != autoBackup.price || getCount() != autoBackup.count
					|| getDiscount() != autoBackup.discount;
		}
		return ret;
	}

	/**
	 * Input filter for the count editor. Bounds arrive in base units scaled by 100 and are divided
	 * back to decimals, e.g. max 999900 becomes 9999.0.
	 */
	private class AmountFilter implements AdjustableForm.FilterWrapper {
		private EditText editor;
		DecimalInputFilter numberFilter;

		public AmountFilter(EditText host) {
			editor = host;
		}

		@Override
		public InputFilter createFilter(long min, long max) {
			// The filter is built once and then reused: a later createFilter call returns it with
			// its existing range, so new bounds have to go through updateRange.
			if (numberFilter == null) {
				numberFilter = new DecimalInputFilter(9, 2);
				numberFilter.setListener(new DecimalInputFilter.ZeroPrefixListener() {
					@Override
					public void onZeroPrefixRemoved(String changed) {
						editor.setText(changed);
						editor.setSelection(editor.length());
					}
				});
                float imax = NumberUtils.divideDecimal(BigDecimal.valueOf(max), BigDecimal.valueOf(100)).floatValue();
                float imin = NumberUtils.divideDecimal(BigDecimal.valueOf(min), BigDecimal.valueOf(100)).floatValue();
				numberFilter.setRange(imax, imin);
			}
			return numberFilter;
		}

		@Override
		public void updateRange(long min, long max) {
			// Builds the filter on first use, then sets its range again from the new bounds.
			if (numberFilter == null) {
				numberFilter = (DecimalInputFilter) createFilter(min, max);
			}
            float imax = NumberUtils.divideDecimal(BigDecimal.valueOf(max), BigDecimal.valueOf(100)).floatValue();
            float imin = NumberUtils.divideDecimal(BigDecimal.valueOf(min), BigDecimal.valueOf(100)).floatValue();
			numberFilter.setRange(imax, imin);
		}

	}

	@Override
	protected Integer getContent() {
		return R.layout.view_create_product_layout;
	}

	@Override
	protected void xmlTakeEffects() {
		super.xmlTakeEffects();
		// Recomputes the total once the XML attributes have been applied, so the sum field is
		// filled from the first display.
		refreshSum();
	}

	@Override
	public void onAdjusted(long min, long max) {
		refreshSum();
	}

	@Override
	public void onAdjusted(Long value) {
		refreshSum();
	}

	/**
	 * Total in yuan = price in cents × count in base units × discount percent / 1,000,000, where
	 * each factor adds a factor of 100. Example: price 1250, count 2 stored as 200, discount 100
	 * gives 1250 × 200 × 100 = 25,000,000, and dividing gives 25.00. An empty discount counts as
	 * 0, giving a total of 0.
	 */
	private void refreshSum() {
		String rawDiscount = discountForm.getValueTrim();
		double discount = 0d;
		if (!TextUtils.isEmpty(rawDiscount)) {
			discount = Double.parseDouble(rawDiscount);
		}
		BigDecimal disItem = BigDecimal.valueOf(price);
        BigDecimal longValue = BigDecimal.valueOf(countForm.getLongValue());
        BigDecimal dis = BigDecimal.valueOf(discount);
		double result = NumberUtils.divideDecimal(disItem.multiply(longValue).multiply(dis), BigDecimal.valueOf(1000000)).doubleValue();
		sumForm.setValue(MoneyFormatter.format(result, 2) + getResources().getString(R.string.unit_yuan));
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		refreshSum();
	}

	@Override
	public String format(long basic) {
		return MoneyFormatter.format(NumberUtils.divideDecimal(BigDecimal.valueOf(basic), BigDecimal.valueOf(100)).doubleValue(), 2);
	}

	@Override
	public long parse(String symbolic) {
		return new BigDecimal(symbolic).multiply(BigDecimal.valueOf(100)).longValue();
	}
}
