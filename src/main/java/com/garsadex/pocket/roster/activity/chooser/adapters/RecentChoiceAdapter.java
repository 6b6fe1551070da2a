/*
 * Shows the recently chosen contacts, one row per Contact, with avatar, name, department and a
 * selection checkbox. Rows are recycled through a ViewHolder kept in the view's tag, and each bind
 * sets alpha, text colours and checkbox state again, so a reused row does not keep its previous
 * look. The checkbox is driven by ChooserCheckBinder with the ChooserParamHolder given to
 * setChooserParams, which carries the selection shared with the rest of the chooser; it must be
 * set before rows are bound.
 */
package com.garsadex.pocket.roster.activity.chooser.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.roster.activity.chooser.ChooserCheckBinder;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 最近选择适配器
 */
public class RecentChoiceAdapter extends BaseAdapter {

	/**
	 * Held by reference; getCount and getView read it directly, so the caller's changes appear
	 * after notifyDataSetChanged.
	 */
	private List<Contact> contacts;
	private LayoutInflater inflater;
	private Context context;
	private ImageWorker imageLoader;

	private ChooserParamHolder chooserParams;


	public RecentChoiceAdapter(Context context, List<Contact> contacts, ImageWorker loader) {
		super();
		this.context = context;
		this.contacts = contacts;
		inflater = LayoutInflater.from(context);
		this.imageLoader = loader;
	}

	public  void setChooserParams(ChooserParamHolder params) {
		this.chooserParams = params;
	}
	
	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_recently_choice, null);
			viewHolder.avatar = (ImageView) convertView.findViewById(R.id.img_photo);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.departmentView = (TextView) convertView.findViewById(R.id.tv_department);
			viewHolder.lineView = (ImageView) convertView.findViewById(R.id.img_line);
			viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.check_choose);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		Contact contact = contacts.get(position);
		// The avatar is looked up by row position through the image loader's provider.
		imageLoader.displayImage(imageLoader.getProvider().getPictureInfo(position), contact.name, viewHolder.avatar);
		viewHolder.nameView.setText(contact.getName());
		viewHolder.departmentView.setText(isBlank(contact.getDepartment()) ? "" : contact
				.getDepartment());
		// The divider colour is applied on every bind rather than only at inflation.
		viewHolder.lineView.setBackgroundColor(Color.parseColor("#c7cacc"));
		// Contacts in INIT status get a half-transparent avatar and alpha text colours.
		// View.setAlpha needs API 11, hence the version check.
		if (contact.getWorkStatus() == WorkStatus.INIT) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                viewHolder.avatar.setAlpha(0.5f);
            }
			viewHolder.nameView.setTextColor(context.getResources()
					.getColor(R.color.alpha_text_color_black_info));
			viewHolder.departmentView.setTextColor(context.getResources().getColor(
					R.color.alpha_text_color_gray_info));
		} else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                viewHolder.avatar.setAlpha(1.0f);
            }
			viewHolder.nameView.setTextColor(context.getResources().getColor(
					R.color.text_color_black_info));
			viewHolder.departmentView.setTextColor(context.getResources().getColor(
					R.color.text_color_gray_info));
		}
		bindCheckBox(viewHolder, contact);
		return convertView;
	}

	private class ViewHolder {
		ImageView avatar;
		TextView nameView;
		TextView departmentView;
		CheckBox checkBox;
		ImageView lineView;
	}

	/**
	 * Visibility and enabled state are reset first because rows are recycled. INIT contacts then
	 * get an invisible, disabled checkbox, and all others are bound through ChooserCheckBinder.
	 */
	public void bindCheckBox(ViewHolder viewHolder, Contact contact) {
		viewHolder.checkBox.setEnabled(true);
		viewHolder.checkBox.setVisibility(View.VISIBLE);
		if (contact.getWorkStatus() == WorkStatus.INIT) {
			viewHolder.checkBox.setVisibility(View.INVISIBLE);
			viewHolder.checkBox.setEnabled(false);
		} else {
			ChooserCheckBinder.bind(chooserParams, viewHolder.checkBox, contact);
		}

	}

	/**
	 * True for null or empty strings only; a string of spaces counts as not blank.
	 */
	public boolean isBlank(String str) {
		return TextUtils.isEmpty(str);
	}

}
