/*
 * Displays an order summary: the customer contact, the total amount, the order date and the order
 * id. initLayout binds the four views and sets the contact name to one line ending in an ellipsis.
 * The setters only write into those views, so they must be called after initLayout has run.
 * setImageWorker hands the image loader to the contact view.
 */
package com.garsadex.pocket.crm_order.wedgit;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.uin.widget.ContactView;
import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

public class OrderInfoBlock extends DiyWidget {
	private ContactView contactView;
	private TextView sumText;
	private TextView dateText;
	private TextView idText;

	public OrderInfoBlock(Context context) {
		super(context);
	}

	public OrderInfoBlock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OrderInfoBlock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

    public OrderInfoBlock(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setImageWorker(ImageWorker worker) {
		contactView.setImageWorker(worker);
	}
	
	public void setContact(Contact contact) {
		// A null contact is ignored, so the previously shown contact stays in place.
		if (contact != null) {
			contactView.setContact(contact);
		}
	}

	public void setSum(long sum){
		// sum is in hundredths: it is divided by 100.0 and formatted to two decimals, so 12345
		// becomes 123.45 before going into the money-symbol string.
		sumText.setText(getResources().getString(R.string.money_symbol_with_str, MoneyFormatter.format(sum/100.0, 2)));
	}
	
	public void setDate(long date) {
		// date is formatted with the shared date pattern and the locale from TimeUtils before it
		// fills the template.
		dateText.setText(context.getString(R.string.order_date_is_s, TimeUtils.formatTime(date, TimeUtils.DATE_FORMAT, TimeUtils.getLocale())));
	}

	public void setId(String id) {
		idText.setText(context.getString(R.string.order_id_is_s, id));
	}

	@Override
	protected int getLayout() {
		return R.layout.diy_order_info_block;
	}

	@Override
	protected void initLayout(View content) {
		super.initLayout(content);
		contactView = (ContactView) content.findViewById(R.id.cv_contact_of_order_info_block);
		sumText = (TextView) content.findViewById(R.id.tv_order_sum_of_order_info_block);
		dateText = (TextView) content.findViewById(R.id.tv_order_date_of_order_info_block);
		idText = (TextView) content.findViewById(R.id.tv_order_id_of_order_info_block);

		contactView.setNameSingleLine();
		contactView.setNameEllipse(TextUtils.TruncateAt.END);
	}

}
