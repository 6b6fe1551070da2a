/*
 * Builds rows of ItemPrivacyInfo views for a contact's extended fields, hides the rows the server
 * marks hidden, and writes edited values back to the contact. Each populate method clears the
 * caller's output collection and container, then adds one row per field. It reads each field's
 * value through getExtendValue from the contact's extend-data list. The collect methods turn
 * PB_PersonDataStatusDetail entries into label lists, which the populate methods match against row
 * labels. saveContactExtend edits the same list through setExtendValue before sending the update.
 */
package com.garsadex.pocket.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.RequestScope;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.activity.ContactExtendActivity;
import com.garsadex.pocket.mine.activity.ItemPrivacyInfo;
import com.garsadex.pocket.protobuf.PB_PersonContral;
import com.garsadex.pocket.protobuf.PB_PersonDataStatusDetail;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.net.ContactNetResult;
import com.garsadex.pocket.roster.net.PersonContralBuilder;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PrivacyUtil {
    // 民族
    public final String[] ethnicGroups = new String[] { "汉族", "壮族", "满族", "回族", "苗族", "维吾尔族", "土家族", "彝族", "蒙古族",
	    "藏族", "布依族", "侗族", "瑶族", "朝鲜族", "白族", "哈尼族", "哈萨克族", "黎族", "傣族", "畲族", "僳僳族", "仡佬族", "东乡族", "拉祜族",
	    "水族", "佤族", "纳西族", "羌族", "土族", "仫佬族", "锡伯族", "柯尔克孜族", "达斡尔族", "景颇族", "毛南族", "撒拉族", "布朗族", "塔吉克族",
	    "阿昌族", "普米族", "鄂温克族", "怒族", "京族", "基诺族", "德昂族", "保安族", "俄罗斯族", "裕固族", "乌孜别克族", "门巴族", "鄂伦春族",
	    "独龙族", "塔塔尔族", "赫哲族", "高山族", "珞巴族" };

    /**
     * Rows follow the order of the extend_contact_info string array, and each label is also the
     * name looked up in the extend data. In view mode a field with an empty value gets no row, so
     * positions in outItemInfos can differ from field indexes, while the privacy tag keeps the
     * field index.
     */
    public void populateContactInfo(Context context, Contact contactItem, LinearLayout containerView, List<ItemPrivacyInfo> outItemInfos,
	    int calendarMode, boolean isEditMode, ItemPrivacyInfo.IClick iClick) {
	outItemInfos.clear();
	containerView.removeAllViews();
	String[] fields = context.getResources().getStringArray(R.array.extend_contact_info);
	for (int i = 0; i < fields.length; i++) {
	    String value = getExtendValue(contactItem, fields[i]);
	    if (!isEditMode) {
		if ((TextUtils.isEmpty(value)))
		    continue;
	    }
	    ItemPrivacyInfo infoItem = new ItemPrivacyInfo(context, calendarMode);
	    containerView.addView(infoItem, containerView.getChildCount());
	    // The divider is hidden by field index, not by row position, so when field 0 is skipped in
	    // view mode the first shown row keeps its line.
	    infoItem.setLineVisibility(i == 0 ? View.GONE : View.VISIBLE);
	    infoItem.setPrivacyTag(i);
	    infoItem.setIClick(iClick);
	    infoItem.setPrivacyTxt(fields[i]);
	    // The field index is passed as the calendarMode argument, so only field 0 with a non-empty
	    // value gets a prefix; for i = 0 and "1990-05-01" the gongli string plus a space is
	    // prepended.
	    String infoVal = prefixCalendarLabel(context, i, value);
	    infoItem.setPrivacyContent(infoVal);
	    infoItem.addValue(value);
	    // The emergency-contact row holds two values, the contact and its phone, and
	    // refreshContent redraws the row once the second is added.
	    if (fields[i].equals("紧急联系人")) {
		infoItem.addValue(getExtendValue(contactItem, "紧急联系电话"));
		infoItem.refreshContent();
	    }
	    outItemInfos.add(infoItem);
	}
    }

    /**
     * Works like populateContactInfo, but also hides each row whose label is in the type-1 hidden
     * alias list; hidden rows still go into outItemInfos.
     */
    public void populateContactInfoWithHidden(Context context, Contact contactItem, LinearLayout containerView, List<ItemPrivacyInfo> outItemInfos,
	    int calendarMode, boolean isEditMode, List<PB_PersonDataStatusDetail> allInfoDetails, ItemPrivacyInfo.IClick iClick) {
	outItemInfos.clear();
	containerView.removeAllViews();
	String[] fields = context.getResources().getStringArray(R.array.extend_contact_info);
	// Computed once before the loop; an emergency-phone entry comes back as the emergency-contact
	// label, so the combined row is the one hidden.
	List<String> hiddenInfos = collectHiddenAliases(allInfoDetails);
	for (int i = 0; i < fields.length; i++) {
	    String value = getExtendValue(contactItem, fields[i]);
	    if (!isEditMode) {
		if ((TextUtils.isEmpty(value)))
		    continue;
	    }
	    ItemPrivacyInfo infoItem = new ItemPrivacyInfo(context, calendarMode);
	    containerView.addView(infoItem, containerView.getChildCount());
	    infoItem.setLineVisibility(i == 0 ? View.GONE : View.VISIBLE);
	    infoItem.setPrivacyTag(i);
	    infoItem.setIClick(iClick);
	    infoItem.setPrivacyTxt(fields[i]);
	    String infoVal = prefixCalendarLabel(context, i, value);
	    infoItem.setPrivacyContent(infoVal);
	    infoItem.addValue(value);
	    if (fields[i].equals("紧急联系人")) {
		infoItem.addValue(getExtendValue(contactItem, "紧急联系电话"));
		infoItem.refreshContent();
	    }
	    hideIfListed(hiddenInfos, fields[i], infoItem);
	    outItemInfos.add(infoItem);
	}
    }

    /**
     * Works like populateContactInfoWithHidden, but keys rows by field index and counts the rows
     * left visible. For example, three non-empty fields with one hidden give count 2, so countTv
     * is shown.
     */
    public void populateContactInfoMap(Context context, Contact contactItem, LinearLayout containerView, HashMap<Integer, ItemPrivacyInfo> outItemInfos,
	    int calendarMode, boolean isEditMode, List<PB_PersonDataStatusDetail> allInfoDetails, TextView countTv, ItemPrivacyInfo.ILongClick iLongClick) {
	outItemInfos.clear();
	containerView.removeAllViews();
	String[] fields = context.getResources().getStringArray(R.array.extend_contact_info);
	int count = 0;
	List<String> hiddenInfos = collectHiddenAliases(allInfoDetails);
	for (int i = 0; i < fields.length; i++) {
	    String value = getExtendValue(contactItem, fields[i]);
	    if (!isEditMode) {
		if ((TextUtils.isEmpty(value)))
		    continue;
	    }
	    ItemPrivacyInfo infoItem = new ItemPrivacyInfo(context, calendarMode);
	    containerView.addView(infoItem, containerView.getChildCount());
	    infoItem.setLineVisibility(i == 0 ? View.GONE : View.VISIBLE);
	    infoItem.setiLongClick(iLongClick);
	    infoItem.setPrivacyTag(i);
	    infoItem.setPrivacyTxt(fields[i]);
	    String infoVal = prefixCalendarLabel(context, i, value);
	    infoItem.setPrivacyContent(infoVal);
	    infoItem.addValue(value);
	    if (fields[i].equals("紧急联系人")) {
		infoItem.addValue(getExtendValue(contactItem, "紧急联系电话"));
		infoItem.refreshContent();
	    }
	    // With no hidden list, every added row counts as visible.
	    if (CollectionUtils.isNotEmpty(hiddenInfos)) {
		if (hiddenInfos.contains(fields[i])) {
		    infoItem.setVisibility(View.GONE);
		    infoItem.setLineVisibility(View.GONE);
		} else {
		    count++;
		}
	    } else {
		count++;
	    }
	    // Fields skipped in view mode leave gaps in the map's keys.
	    outItemInfos.put(i, infoItem);
	}
	if (countTv != null) {
	    if (count > 0) {
		countTv.setVisibility(View.VISIBLE);
	    } else {
		countTv.setVisibility(View.GONE);
	    }
	}
    }

    /**
     * 所有隐藏字段
     */
    public List<String> collectHiddenFields(List<PB_PersonDataStatusDetail> allInfoDetails) {
	// Only entries with type 0 and hide 1 are collected, each as its show_name or, when that is
	// empty, its key; a null type or hide excludes the entry.
	List<String> hiddenFields = new ArrayList<String>();
	if (CollectionUtils.isNotEmpty(allInfoDetails)) {
	    for (PB_PersonDataStatusDetail item : allInfoDetails) {
		if (item.type != null && item.type.intValue() == 0) {
		    if (item.hide != null && item.hide.intValue() == 1) {
			if (TextUtils.isEmpty(item.show_name)) {
			    hiddenFields.add(item.key);
			} else {
			    hiddenFields.add(item.show_name);
			}
			continue;
		    }
		}
	    }
	}
	return hiddenFields;
    }

    /**
     * 所有隐藏字段别名
     */
    public List<String> collectHiddenAliases(List<PB_PersonDataStatusDetail> allInfoDetails) {
	// Collects type-1 entries with hide 1, using the same show_name-or-key rule as
	// collectHiddenFields.
	List<String> hiddenFields = new ArrayList<String>();
	if (CollectionUtils.isNotEmpty(allInfoDetails)) {
	    for (PB_PersonDataStatusDetail item : allInfoDetails) {
		if (item.type != null && item.type.intValue() == 1) {
		    if (item.hide != null && item.hide.intValue() == 1) {
			if (TextUtils.isEmpty(item.show_name)) {
			    // The phone has no row of its own and is shown inside the emergency-contact row,
			    // so hiding it means hiding that row's label.
			    if (item.key.equals("紧急联系电话")) {
				hiddenFields.add("紧急联系人");
			    } else {
				hiddenFields.add(item.key);
			    }
			} else {
			    if (item.show_name.equals("紧急联系电话")) {
				hiddenFields.add("紧急联系人");
			    } else {
				hiddenFields.add(item.show_name);
			    }
			}
			continue;
		    }
		}
	    }
	}
	return hiddenFields;
    }

    /**
     * 获取类型为type3的信息的集合
     */
    public List<PB_PersonDataStatusDetail> filterType3Details(List<PB_PersonDataStatusDetail> allInfoDetails){
	// Keeps input order and drops entries with a null type.
	List<PB_PersonDataStatusDetail> list = new ArrayList<PB_PersonDataStatusDetail>();
	if (CollectionUtils.isNotEmpty(allInfoDetails)) {
	    for (PB_PersonDataStatusDetail item : allInfoDetails) {
		if (item.type != null && item.type.intValue() == 3) {
		    list.add(item);
		}
	    }
	}
	return list;
    }

    /**
     * 获取类型为type2的信息的集合
     */
    public List<PB_PersonDataStatusDetail> filterType2Details(List<PB_PersonDataStatusDetail> allInfoDetails){
	// Same filter as filterType3Details, for type 2.
	List<PB_PersonDataStatusDetail> list = new ArrayList<PB_PersonDataStatusDetail>();
	if (CollectionUtils.isNotEmpty(allInfoDetails)) {
	    for (PB_PersonDataStatusDetail item : allInfoDetails) {
		if (item.type != null && item.type.intValue() == 2) {
		    list.add(item);
		}
	    }
	}
	return list;
    }
    

    /**
     * 隐藏列表中的值
     */
    private void hideIfListed(List<String> list, String value, ItemPrivacyInfo infoItem) {
	// Hides both the row and its divider, while the row stays in the caller's list.
	if (CollectionUtils.isNotEmpty(list) && list.contains(value)) {
	    infoItem.setVisibility(View.GONE);
	    infoItem.setLineVisibility(View.GONE);
	}
    }

    /**
     * Rows come straight from the given entries: the label is show_name with key as fallback, and
     * the value is looked up by key.
     */
    public void populatePrivacyInfos(Context context, Contact contactItem, List<PB_PersonDataStatusDetail> items, LinearLayout containerView,
	    List<ItemPrivacyInfo> outItemInfos, int calendarMode, boolean isEditMode, ItemPrivacyInfo.IClick iClick) {
	outItemInfos.clear();
	containerView.removeAllViews();
	if (CollectionUtils.isNotEmpty(items)) {
	    for (int i = 0; i < items.size(); i++) {
		String infoLabel = "";
		if (TextUtils.isEmpty(items.get(i).show_name)) {
		    infoLabel = items.get(i).key;
		} else {
		    infoLabel = items.get(i).show_name;
		}
		String infoTag = items.get(i).key;
		String value = getExtendValue(contactItem, infoTag);
		if (!isEditMode) {
		    if ((TextUtils.isEmpty(value)))
			continue;
		}
		ItemPrivacyInfo infoItem = new ItemPrivacyInfo(context, calendarMode);
		containerView.addView(infoItem, containerView.getChildCount());
		infoItem.setPrivacyTag(infoTag);
		infoItem.setIClick(iClick);
		infoItem.setPrivacyTxt(infoLabel);
		infoItem.setPrivacyContent(value);
		infoItem.addValue(value);
		// Rows marked hide 1 are still added to the container and to outItemInfos, only made GONE.
		if (items.get(i).hide != null && items.get(i).hide.intValue() == 1) {
		    infoItem.setVisibility(View.GONE);
		}
		// The match is on the label, so an entry whose show_name differs from the
		// emergency-contact text gets no phone value.
		if (infoLabel.equals("紧急联系人")) {
		    infoItem.addValue(getExtendValue(contactItem, "紧急联系电话"));
		    infoItem.refreshContent();
		}
		outItemInfos.add(infoItem);
	    }
	}
    }

    public void populatePrivacyInfosWithCount(Context context, Contact contactItem, List<PB_PersonDataStatusDetail> items, LinearLayout containerView,
	    List<ItemPrivacyInfo> outItemInfos, int calendarMode, boolean isEditMode, TextView countTv, ItemPrivacyInfo.ILongClick longClick) {
	outItemInfos.clear();
	containerView.removeAllViews();
	int count = 0;
	if (CollectionUtils.isNotEmpty(items)) {
	    for (int i = 0; i < items.size(); i++) {
		String infoLabel = "";
		if (TextUtils.isEmpty(items.get(i).show_name)) {
		    infoLabel = items.get(i).key;
		} else {
		    infoLabel = items.get(i).show_name;
		}
		String infoTag = items.get(i).key;
		String value = getExtendValue(contactItem, infoTag);
		if (!isEditMode) {
		    if ((TextUtils.isEmpty(value)))
			continue;
		}
		ItemPrivacyInfo infoItem = new ItemPrivacyInfo(context, calendarMode);
		containerView.addView(infoItem, containerView.getChildCount());
		infoItem.setPrivacyTag(infoTag);
		infoItem.setiLongClick(longClick);
		infoItem.setPrivacyTxt(infoLabel);
		infoItem.setPrivacyContent(value);
		infoItem.addValue(value);
		// An empty value can only reach here in edit mode, since view mode skipped it above.
		boolean isHide = false;
		if (items.get(i).hide != null && items.get(i).hide.intValue() == 1) {
		    isHide = true;
		} else if (TextUtils.isEmpty(value)) {
		    isHide = true;
		}
		if (isHide) {
		    infoItem.setVisibility(View.GONE);
		}
		// Only hide exactly 0 counts; an entry with a null hide stays visible but is not counted.
		if (items.get(i).hide != null && items.get(i).hide.intValue() == 0 && (!TextUtils.isEmpty(value))) {
		    count++;
		}
		if (infoLabel.equals("紧急联系人")) {
		    infoItem.addValue(getExtendValue(contactItem, "紧急联系电话"));
		    infoItem.refreshContent();
		}
		outItemInfos.add(infoItem);
	    }
	}
	// countTv is only ever made visible here, so a VISIBLE state set earlier remains when count is
	// 0.
	if (countTv != null && count > 0) {
	    countTv.setVisibility(View.VISIBLE);
	}
    }

    /**
     * For mode 0, a value containing a space is trimmed and gets the nongli string, and any other
     * value gets the gongli string. For example, "1990-05-01" becomes the gongli string plus "
     * 1990-05-01". Empty values and other modes come back unchanged.
     */
    public static String prefixCalendarLabel(Context context, int calendarMode, String value) {
	if (!TextUtils.isEmpty(value) && calendarMode == 0) {
	    if (value.indexOf(" ") >= 0) {
		value = context.getString(R.string.nongli) + " " + value.trim();
	    } else {
		value = context.getString(R.string.gongli) + " " + value;
	    }
	}
	return value;
    }

    /**
     * Returns the data of the first entry whose name equals tag, decoded with the platform default
     * charset; it returns "" when the contact, blob or list is null, or when nothing matches.
     */
    private String getExtendValue(Contact contactItem, String tag) {
	if (contactItem != null && contactItem.contactBlob != null && contactItem.contactBlob.contactExtendDataList != null) {
	    for (Contact.ContactExtendData data : contactItem.contactBlob.contactExtendDataList) {
		if (data.name != null && data.name.equals(tag)) {
		    AppLogger.info("updateLoginUserData", "getValue === data.name:=" + tag + ",data.data=" + data.data + "-->data.data:" + new String(data.data));
		    return new String(data.data);
		}
	    }
	} else {
	    return "";
	}
	return "";
    }

    /**
     * Overwrites the first entry named tag, or appends a new one; a null value changes nothing.
     */
    private void setExtendValue(Contact contactItem, String tag, String value) {
	if (contactItem != null && contactItem.contactBlob != null && contactItem.contactBlob.contactExtendDataList != null && value != null) {
	    Contact.ContactExtendData datum = null;
	    for (int j = 0; j < contactItem.contactBlob.contactExtendDataList.size(); j++) {
		datum = contactItem.contactBlob.contactExtendDataList.get(j);
		if (datum.name != null && datum.name.equals(tag)) {
		    datum.data = value.getBytes();
		    break;
		}
	    }
	    // After the loop, datum is either the matched entry or, when none matched, the last entry,
	    // and the name check tells the two apart; an empty list leaves datum null, so a new entry
	    // is appended.
	    if (datum != null && datum.data != null && tag.equals(datum.name)) {
		return;
	    }
	    datum = new Contact.ContactExtendData();
	    datum.name = tag;
	    datum.data = value.getBytes();
	    contactItem.contactBlob.contactExtendDataList.add(datum);
	}
    }

    /**
     * The result comes back to the activity's onActivityResult under requestCode.
     */
    public void startContactExtendEdit(Activity context, String title, String hintText, String defaultContent, int defaultLines, int maxLength,
	    int minLength, int requestCode, int inputMode) {
	Intent intent = new Intent();
	intent.setClass(context, ContactExtendActivity.class);
	intent.putExtra("hint_text", hintText);
	intent.putExtra("default_lines", defaultLines);
	intent.putExtra("title", title);
	intent.putExtra("max_length", maxLength);
	intent.putExtra("min_length", minLength);
	intent.putExtra("content", defaultContent);
	// An inputMode of -1 or lower leaves input_type out of the intent.
	if (inputMode > -1) {
	    intent.putExtra("input_type", inputMode);
	}
	context.startActivityForResult(intent, requestCode);
    }

    /**
     * The local value is changed before the request, so it stays changed whether or not the update
     * succeeds.
     */
    public void saveContactExtend(final Contact contactItem, String tag, String value) {
	if (contactItem != null) {
	    setExtendValue(contactItem, tag, value);
	    try {
		PB_PersonContral content = new PersonContralBuilder().buildBasicContral(RequestScope.PART);
		content._extends = true;
		ContactNet.updateContact(contactItem,
			content, new Callback() {
			    @Override
			    public <T> void deliver(CallbackInfo<T> info) {
				if (!info.error) {
				    List<T> dataList = info.dataList;
				    if (dataList != null && dataList.size() == 1) {
					ContactNetResult item = (ContactNetResult) dataList.get(0);
					if (item != null) {
					    int version = item.version;
					    // The stored version only ever moves up, so an older result cannot lower
					    // it.
					    if (version > contactItem.version) {
						contactItem.version = version;
					    }
					}
				    }
				    final Contact contact = MoaApplication.getInstance2().getCurrentContact();
				    // When the edited contact is the app's current contact, the blob is copied
				    // across so both hold the new value.
				    if (contact != null && contact.getServerId() == contactItem.getServerId()) {
					contact.setContactBlob(contactItem.getContactBlob());
				    }
				    DataRefreshService.setAppStartTime(System.currentTimeMillis());
				}
			    }
			});
	    } catch (Exception e) {
		// Exceptions from building or sending the request are only printed, and the local change
		// made above remains.
		e.printStackTrace();
	    }
	}
    }

    /**
     * Checks for the nongli prefix that prefixCalendarLabel prepends.
     */
    public static boolean isLunarDate(Context context, String dateString) {
	return dateString.startsWith(context.getString(R.string.nongli));
    }

    public @interface CALENDARMODE {
    }

    /**
     * Undoes prefixCalendarLabel for mode 0: "label 1990-05-01" gives "1990-05-01". Only the
     * second space-separated piece is returned, and a value without a space is unchanged.
     */
    public static String extractDateValue(int calendarType, String value) {
	if (!TextUtils.isEmpty(value) && calendarType == 0) {
	    // 取空格后的日期部分
	    String[] datas = value.split(" ");
	    if (datas.length > 1) {
		value = datas[1];
	    }
	}
	return value;
    }

    /*
     * 生日类型选择器
     */
    public static View createCalendarModeView(final Context context, int calendarMode) {
	// The root view is cast to Checkable below, so the layout's root must implement it.
	final View view = LayoutInflater.from(context).inflate(com.garsadex.procuratorate.R.layout.widget_birthday_radio_check, null, false);
	final RadioButton nongliRadio = (RadioButton) view.findViewById(R.id.nongliRadio);
	final RadioButton gongliRadio = (RadioButton) view.findViewById(R.id.gongliRadio);
	final TextView gongliText = (TextView) view.findViewById(R.id.gongliTv);
	final TextView nongliText = (TextView) view.findViewById(R.id.nongliTv);
	// Both buttons start unchecked, so a mode other than 0 or 1 leaves neither checked and leaves
	// the text colors as inflated.
	nongliRadio.setChecked(false);
	gongliRadio.setChecked(false);
	if (calendarMode == 0) {
	    gongliRadio.setChecked(true);
	} else if (calendarMode == 1) {
	    nongliRadio.setChecked(true);
	}
	if (calendarMode == 0) {
	    gongliText.setTextColor(context.getResources().getColor(com.jalnenix.pullrefresh.R.color.black));
	    nongliText.setTextColor(context.getResources().getColor(R.color.check_false_text_color));
	    ((Checkable) view).setChecked(false);
	} else if (calendarMode == 1) {
	    gongliText.setTextColor(context.getResources().getColor(R.color.check_false_text_color));
	    nongliText.setTextColor(context.getResources().getColor(com.jalnenix.pullrefresh.R.color.black));
	    ((Checkable) view).setChecked(true);
	}
	nongliRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		((Checkable) buttonView.getParent()).setChecked(isChecked);
		if (isChecked) {
		    // Unchecking the other button fires its listener with false, which sets that button's
		    // parent to false, so the root view's state is set after that call.
		    gongliRadio.setChecked(!isChecked);
		    gongliText.setTextColor(context.getResources().getColor(R.color.check_false_text_color));
		    nongliText.setTextColor(context.getResources().getColor(com.jalnenix.pullrefresh.R.color.black));
		    ((Checkable) view).setChecked(true);
		}
	    }
	});
	gongliRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		((Checkable) buttonView.getParent()).setChecked(isChecked);
		if (isChecked) {
		    nongliRadio.setChecked(!isChecked);
		    gongliText.setTextColor(context.getResources().getColor(com.jalnenix.pullrefresh.R.color.black));
		    nongliText.setTextColor(context.getResources().getColor(R.color.check_false_text_color));
		    ((Checkable) view).setChecked(false);
		}
	    }
	});
	return view;
    }

    public static String appendSpaceIf(String value, boolean append) {
	if (append) {
	    value = value + " ";
	}
	return value;
    }

    // ---- the names the contact screens use ----

    public void showPrivacyItems(Context context, Contact contactItem, LinearLayout containerView,
            HashMap<Integer, ItemPrivacyInfo> outItemInfos, int calendarMode, boolean isEditMode,
            List<PB_PersonDataStatusDetail> allInfoDetails, TextView countTv, ItemPrivacyInfo.ILongClick iLongClick) {
        // Passes every argument unchanged to populateContactInfoMap.
        populateContactInfoMap(context, contactItem, containerView, outItemInfos, calendarMode, isEditMode, allInfoDetails,
                countTv, iLongClick);
    }
}
