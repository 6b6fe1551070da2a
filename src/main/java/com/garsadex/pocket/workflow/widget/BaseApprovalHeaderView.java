/*
 * Shared base for the approval views: it holds the inflater and image fetcher that subclasses set
 * up, plus text helpers. These helpers resolve display names with fallback strings, colour a label
 * and its value in one TextView through spans, and format timestamps and amounts. The date
 * formatters drop the year when the timestamp falls in the current year. They differ only in the
 * pattern they use and in which time zone they apply.
 */
package com.garsadex.pocket.workflow.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.StringRes;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class BaseApprovalHeaderView extends LinearLayout{
	
	protected LayoutInflater inflater;
	protected ImageWorker imageFetcher;
	
	public BaseApprovalHeaderView(Context context) {
        super(context);
    }

    public BaseApprovalHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseApprovalHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseApprovalHeaderView(Context context, AttributeSet attrs, int defStyle,int defStyleRes) {
        super(context, attrs, defStyle,defStyleRes);
    }
	
    /**
     * A non-null contact always wins. Without one, the given value is kept unless it is null or
     * empty, in which case a placeholder string resource is returned.
     */
    protected String getContactName(Contact contact, String value) {
        if (contact != null) {
            value = contact.name;
        } else if (TextUtils.isEmpty(value)) {
            value = getStringById(R.string.workflow_wu);
        }
        return value;
    }

    /**
     * A null isDelete counts as not deleted. Only IsDelete.YES yields the "has been deleted" text,
     * and a null customer yields an empty string.
     */
    protected String getCustomerName(Customer customer){
    	if(customer!=null){
    		if(customer.isDelete==null || customer.isDelete != IsDelete.YES){
    			return customer.name;
    		}else{
    			return getStringById(R.string.has_be_deleted);
    		}
    	}else{
    		return "";
    	}
    	
    }
    
	/**
	 * Example: index 2 with "Stage", "Change" and "Review" gives "2. Stage: Change  →  Review".
	 */
	protected TextView  createItemView(int index ,String subject,String mode,String subject2){
		TextView tvItem = new TextView(getContext());
		String behavior = index+". "+subject + ": "
				+ mode+"  \u2192  "+subject2;
		tvItem.setText(behavior);
		return tvItem;
	}
	
	/**
	 * The label colour covers [0, label.length()) and the value colour covers the rest. For
	 * example, label "By: " and value "Li" span 0–4 and 4–6. Any exception, such as a missing
	 * colour resource, is printed and leaves the target's text unchanged.
	 */
	public void setLabelValueText(TextView target, String label, String value) {
        try {
            String finalString = label + value;
            SpannableStringBuilder builder = new SpannableStringBuilder(finalString);
            builder.setSpan(new ForegroundColorSpan(getColor3(R.color.workflow_label_999)), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getColor3(R.color.workflow_value_color)), label.length(), finalString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            target.setText(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
	public void setLabelValueTextColored(TextView target, String label, String value,int labelColor,int valueColor) {
        try {
            String finalString = label + value;
            SpannableStringBuilder builder = new SpannableStringBuilder(finalString);
            builder.setSpan(new ForegroundColorSpan(getColor3(labelColor)), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getColor3(valueColor)), label.length(), finalString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            target.setText(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	
    /**
     * Resolves a colour resource id to its ARGB value through the view's context.
     */
    public int getColor3(int color) {
    	return getContext().getResources().getColor(color);
	}
    
    public String getStringById(@StringRes int resId) {
        return getResources().getString(resId);
    }
	
	/**
	 * The year check uses Date.getYear in the device's default zone, but formatting uses the zone
	 * from TimeUtils.getTimeZone. New formatters are made on each call, so no formatter state is
	 * shared between threads. On error the result is "".
	 */
	public static String formatDateTime(long time) {
		String result = "";
        try {
        	
        	SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日 HH:mm", Locale.UK);
        	sdf1.setTimeZone(TimeUtils.getTimeZone());
        	
        	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.UK);
        	sdf2.setTimeZone(TimeUtils.getTimeZone());
        	
            Date date = new Date();
            Date date1 = new Date(time);
            if (date.getYear() == date1.getYear()) {
                result = sdf1.format(date1);
            } else {
                result = sdf2.format(date1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Same patterns as formatDateTime, but no zone is set, so the date is formatted in the
     * device's default time zone.
     */
    public static String formatDateTimeLocal(long time) {
		String result = "";
        try {
        	
        	SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日 HH:mm", Locale.UK);
        	
        	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.UK);
        	
            Date date = new Date();
            Date date1 = new Date(time);
            if (date.getYear() == date1.getYear()) {
                result = sdf1.format(date1);
            } else {
                result = sdf2.format(date1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Date-only variant of formatDateTime: it uses the same zone source and the same year rule,
     * without hours and minutes.
     */
    public static String formatDateOnly(long time) {
		String result = "";
        try {
        	
        	SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日", Locale.UK);
        	sdf1.setTimeZone(TimeUtils.getTimeZone());
        	
        	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日", Locale.UK);
        	sdf2.setTimeZone(TimeUtils.getTimeZone());
        	
            Date date = new Date();
            Date date1 = new Date(time);
            if (date.getYear() == date1.getYear()) {
                result = sdf1.format(date1);
            } else {
                result = sdf2.format(date1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Both branches use "yyyy-MM-dd" in GMT+8, so the year comparison does not change the output.
     */
    public String formatDateGmt8(long time) {
		String result = "";
        try {
        	
        	SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
        	sdf1.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        	
        	SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
        	sdf2.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        	
            Date date = new Date();
            Date date1 = new Date(time);
            if (date.getYear() == date1.getYear()) {
                result = sdf1.format(date1);
            } else {
                result = sdf2.format(date1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * The amount is in hundredths, so 12345 becomes 123.45. MoneyFormatter then formats that to
     * two decimals, and "¥ " goes in front.
     */
    public String formatAmount(long amount){
    	return "¥"+" "+ MoneyFormatter.format(amount/100.0d, 2);
    }
}
