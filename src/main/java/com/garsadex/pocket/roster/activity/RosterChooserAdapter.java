/*
 * Renders a mixed list of Group, Contact and other entries, such as EmptyGroupMarker, for a roster
 * or chooser screen, with one layout per entry class. getView builds or reuses an ItemHolder,
 * shows a section header with a department or contact count where a section starts, binds names,
 * avatars and status, and then calls bindCheckBox. When chooserParams is null, checkboxes only
 * mirror the shared contactSelector. Otherwise each ChooserType gets its own checked and enabled
 * rules, and click listeners change chooserParams' selected groups, notify chooseCallback and
 * redraw with notifyDataSetChanged. setImageLoader must be called before any contact row is bound.
 */
package com.garsadex.pocket.roster.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.interfaces.ChooseCallback2;
import com.garsadex.pocket.common.util.TextViewUtils;
import com.garsadex.pocket.protobuf.PB_WaGroupStatus;
import com.garsadex.pocket.roster.activity.chooser.ChooserCheckBinder;
import com.garsadex.pocket.roster.activity.chooser.ChooserConfig;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.ContactSelection;
import com.garsadex.pocket.roster.activity.chooser.GroupChooserHelper;
import com.garsadex.pocket.roster.activity.chooser.fragments.ChooserFragmentFactory;
import com.garsadex.pocket.roster.dao.ContactCache;
import com.garsadex.pocket.roster.net.CollectionRecentlyManager;
import com.garsadex.pocket.roster.pojo.CollectionRecently;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.ContactAvatarService;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class RosterChooserAdapter extends BaseListAdapter<Object> {

	/**
	 * View type ids from getItemViewType; they must stay within 0..getViewTypeCount()-1 and match
	 * the literal cases 0, 1 and 2 in getView's binding switch.
	 */
	public final int typeGroup = 0;
	public final int typeContact = 1;
	public final int typeNoStructure = 2;

	private Activity activity;

	// <!---- 选人器变量
	/** 用于各种筛选，回调等动作 */
	private ChooserParamHolder chooserParams;
	/**
	 * Shared selection taken from the application in the constructor; it is read only when
	 * chooserParams is null and checkable is true.
	 */
	private ContactSelection contactSelector;
	/**
	 * Optional listener; every use checks for null, and it is told about each group toggle.
	 */
	private ChooseCallback2 chooseCallback;
	/**
	 * Set through setImageLoader; getView uses it for every contact row without a null check.
	 */
	private ImageWorker bitmapLoader;
	// ----> 选人器变量

	// <!---- 最近搜索变量
	private CollectionRecentlyManager rosterNetClient;
	private List<CollectionRecently> recentList = new ArrayList<CollectionRecently>();
	// ----> 最近搜索变量

	/**标识树组件上的复选框是否可以选择*/
	private boolean checkable = false;
	
	/**
	 * Counts appended to the section headers; they come from the caller and
	 * setDeptCount/setContactCount, not from counting items2.
	 */
	private int deptCount;
	private int contactCount;

	private Drawable arrowDrawable;

	/**
	 * Placeholder entry for an empty department list; getItemViewType maps it to typeNoStructure,
	 * and as the first row it gets a "(0)" department header.
	 */
	public static class EmptyGroupMarker {
	}

	/** 用于标识Item */
	public class ItemHolder {
		TextView sectionTitle;
		TextView nameText;
		TextView subText;
		FrameLayout sectionContainer;
		ImageView lineImage;
		ImageView headImage;
		TextView inactiveText;
		CheckBox checkBox;
		View noPermitView;
		Button favoriteButton;
		View arrowView; // 如果该组存在子部门，则显示此箭头
	}

	/**
	 * The department and contact counts and checkable are fixed here, and contactSelector is read
	 * from the application instance once.
	 */
	public RosterChooserAdapter(Activity activity, List<Object> items, ChooserParamHolder chooserParam, int deptCount, int contactCount, boolean checkable) {
		super(activity, items);
		this.deptCount = deptCount;
		this.contactCount = contactCount;
		chooserParams = chooserParam;

		rosterNetClient = new CollectionRecentlyManager(activity);
		this.activity = activity;
		initArrowDrawable(this.activity);
		contactSelector = MoaApplication.getInstance2().getRosterChooser();
		this.checkable = checkable;
	}

	/**
	 * Loads the arrow icon and gives it 24dp square bounds, which setCompoundDrawables needs
	 * before it can draw the icon; for example, at a density of 2.0 the size is 48 px.
	 */
	public void initArrowDrawable(Context context) {
		arrowDrawable = context.getResources().getDrawable(R.drawable.contents_arrow);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, this.context.getResources().getDisplayMetrics());
		arrowDrawable.setBounds(0, 0, size, size);
	}

	@Override
	public int getViewTypeCount() {
		// Three layouts, so the list recycles a convertView only for a row of the same type, and
		// the cached ItemHolder always matches the layout.
		return 3;
	}

	/**
	 * Redraws so that the header text picks up the new count.
	 */
	public void setDeptCount(int count) {
		this.deptCount = count;
		this.notifyDataSetChanged();
	}
	
	public void setContactCount(int count) {
		this.contactCount = count;
		this.notifyDataSetChanged();
	}

	/**
	 * Picks the type by the runtime class; anything that is neither a Group nor a Contact,
	 * including EmptyGroupMarker, becomes typeNoStructure.
	 */
	@Override
	public int getItemViewType(int position) {
		Object obj = items2.get(position);
		if (obj instanceof Group) {
			return typeGroup;
		} else if (obj instanceof Contact) {
			return typeContact;
		} else {
			return typeNoStructure;
		}
	}

	@Override
	public void setImageLoader(ImageWorker loader) {
		bitmapLoader = loader;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup perant) {
		// ----------------------------
		// 获得或构造组件
		// ----------------------------

		// 采用ViewHolder模式进行优化
		ItemHolder holder = null;
		// The holder and the per-layout margin changes are set up only when a view is first
		// inflated; recycled views keep both through their tag.
		if (convertView == null) {
			holder = new ItemHolder();// 构造Holder对象
			int type = getItemViewType(position);
			// 根据类型判断生成不同的视图
			if (type == typeGroup) {
				convertView = inflater.inflate(R.layout.item_costruct_group, perant, false);// 加载组视图

				holder.noPermitView = convertView.findViewById(R.id.tv_no_permit);
				holder.arrowView = convertView.findViewById(R.id.iv_arrow);

				if (chooserParams != null) {
					switch (chooserParams.getChooseType()) {
					case TYPE_CHOOSE_CUSTOMIZE:
						// Reduces to enableFilter || !enableMultiCheck: the margin is added unless
						// multi-check is on without filtering. For example, multiCheck true and
						// filter false gives false, and both false gives true.
						if (chooserParams != null && (chooserParams.enableFilter || !(chooserParams.enableFilter || chooserParams.enableMultiCheck))) {
							applyLeftMargin(convertView);
						}
						break;
					case TYPE_CHOOSE_GROUP:
					case TYPE_CHOOSE_MIX:
					case TYPE_CHOOSE_WORKATTENDANCE:
					case TYPE_CHOOSE_DEPART_SINGLE:
						// Moves the text container 8dp from the left, but only when its parent is
						// a LinearLayout.
						if (chooserParams != null) {
							View textContainerVeiw = convertView.findViewById(R.id.linear_text_container);
							FrameLayout container = (FrameLayout) textContainerVeiw;
							LayoutParams containerLayoutParams = container.getLayoutParams();
							if (containerLayoutParams instanceof LinearLayout.LayoutParams) {
								((LinearLayout.LayoutParams) containerLayoutParams).leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
										activity.getResources().getDisplayMetrics());
							}
						}
						break;
					default:
						break;
					}
				}
			} else if (type == typeContact) {
				convertView = inflater.inflate(R.layout.item_costruct_user, null);// 加载联系人视图
				holder.nameText = (TextView) convertView.findViewById(R.id.txt_contact_name);
				holder.headImage = (ImageView) convertView.findViewById(R.id.img_contact_head);
				holder.inactiveText = (TextView) convertView.findViewById(R.id.txt_unactivite);
				// 显示不可选的text
				holder.noPermitView = convertView.findViewById(R.id.tv_no_permit);
				// In chooser mode the avatar is moved 8dp from the left when it sits in a
				// RelativeLayout.
				if (chooserParams != null) {
					View iconVeiw = holder.headImage;
					LayoutParams iconLayoutParams = iconVeiw.getLayoutParams();
					if (iconLayoutParams instanceof RelativeLayout.LayoutParams) {
						((RelativeLayout.LayoutParams) iconLayoutParams).leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity
								.getResources().getDisplayMetrics());

					}
				}
				holder.favoriteButton = (Button) convertView.findViewById(R.id.favorite_btn);
			} else if (type == typeNoStructure) {
				// 如果无组织，无组织成员都没有数据，即只有空组
				convertView = inflater.inflate(R.layout.item_no_structure_group, perant, false);

			}
			// These lookups are shared by all three layouts; sectionTitle is used without a null
			// check, so each layout needs txt_sections.
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_choose);
			holder.sectionTitle = (TextView) convertView.findViewById(R.id.txt_sections);
			holder.subText = (TextView) convertView.findViewById(R.id.txt_contact_group);
			holder.sectionContainer = (FrameLayout) convertView.findViewById(R.id.frame_section_container);
			holder.lineImage = (ImageView) convertView.findViewById(R.id.img_line);
			holder.noPermitView = convertView.findViewById(R.id.tv_no_permit);
			// Headers start hidden, and the section logic below shows them again only on the first
			// row of a section.
			holder.sectionTitle.setVisibility(View.GONE);
			if (null != holder.sectionContainer) {
				holder.sectionContainer.setVisibility(View.GONE);
			}
			convertView.setTag(holder);// 把holder绑定到View上
		} else {
			holder = (ItemHolder) convertView.getTag();// 直接使用缓存的View，绑定当前对象
		}

		Object currentObj = items2.get(position);// 获得当前数据对象

		// 控制分割线的显示
		if (position < items2.size() - 1) {
			Object nextObj = items2.get(position + 1);
			if (nextObj instanceof Contact && (currentObj instanceof Group || currentObj instanceof EmptyGroupMarker)) {
				holder.lineImage.setVisibility(View.GONE);
			} else {
				holder.lineImage.setVisibility(View.VISIBLE);
			}
		} else if (position == items2.size() - 1) {
		}

		// The first row always opens a section. For example, a Group at position 0 with deptCount
		// 3 shows the dept_title text followed by "(3)".
		if (position == 0) {//第一个
			if (currentObj instanceof Group) {
				holder.sectionContainer.setVisibility(View.VISIBLE);
				holder.sectionTitle.setVisibility(View.VISIBLE);
				holder.sectionTitle.setText(R.string.dept_title);
				holder.sectionTitle.append("(" + deptCount + ")");
			} else if( currentObj instanceof Contact){
				holder.sectionContainer.setVisibility(View.VISIBLE);
				holder.sectionTitle.setVisibility(View.VISIBLE);
				holder.sectionTitle.setText(R.string.contact);
				holder.sectionTitle.append("(" + contactCount + ")");
			} else if (currentObj instanceof EmptyGroupMarker) {
				holder.sectionContainer.setVisibility(View.VISIBLE);
				holder.sectionTitle.setVisibility(View.VISIBLE);
				holder.sectionTitle.setText(R.string.dept_title);
				holder.sectionTitle.append("(0)");
				holder.subText.setText(R.string.not_create_group);
				holder.subText.setCompoundDrawables(null, null, null, null);
				return convertView;
			}
		} else {
			if (null != holder.sectionContainer) {
				holder.sectionContainer.setVisibility(View.GONE);
			}
			holder.sectionTitle.setVisibility(View.GONE);
			Object obj = items2.get(position - 1);
			if (obj instanceof Group && currentObj instanceof Contact) {
				if (null != holder.sectionContainer) {
					holder.sectionContainer.setVisibility(View.VISIBLE);
				}
				holder.sectionTitle.setVisibility(View.VISIBLE);
				holder.sectionTitle.setText(R.string.contact);
				holder.sectionTitle.append("(" + contactCount + ")");
			} else if (obj instanceof EmptyGroupMarker && currentObj instanceof Contact) {
				if (null != holder.sectionContainer) {
					holder.sectionContainer.setVisibility(View.VISIBLE);
				}

				holder.sectionTitle.setVisibility(View.VISIBLE);
				holder.sectionTitle.setText(R.string.contact);
				holder.sectionTitle.append("(" + contactCount + ")");
			}
		}
		// ----------------------------
		// 对值的绑定
		// ----------------------------

		switch (this.getItemViewType(position)) {
		// Group row (typeGroup).
		case 0:

			Log.i("CostructAdapter", "group :" + items2.get(position));
			Group group = (Group) items2.get(position);
			// A group already configured by another attendance setup gets the has_create suffix
			// after its name.
			if (group.groupStatue == PB_WaGroupStatus.WA_OTHER_MARK) {
				// 该群被其他考勤配置，不可选
				holder.subText.setText(group.getName() + "(" + activity.getString(R.string.has_create) + ")");
			} else {
				holder.subText.setText(group.getName());
			}

			// Restriction matters only outside chooser mode; when chooserParams is set, limitSee
			// is always false.
			boolean limitSee = (chooserParams == null && ContactAvatarService.isRestricted(group));

			if (holder.arrowView != null) {
				// An already selected group never shows the drill-down arrow; otherwise the arrow
				// is hidden only for restricted groups.
				if (chooserParams != null && chooserParams.getSelectedGroups().contains(group)) {
					holder.arrowView.setVisibility(View.GONE);
				} else {
					holder.arrowView.setVisibility(limitSee ? View.GONE : View.VISIBLE);
				}
			}

			if (holder.noPermitView != null)
				holder.noPermitView.setVisibility(limitSee ? View.VISIBLE : View.GONE);
			break;
		case 1:
			Contact contact = (Contact) items2.get(position);
			holder.nameText.setText(contact.getName());

			String post = contact.getPost();// 构造职位信息
			// A null post becomes "", so the email append and setText below never see null.
			post = post == null ? "" : post;
			if (holder.noPermitView != null) {
				holder.noPermitView.setVisibility(chooserParams == null && ContactAvatarService.isRestricted(contact) ? View.VISIBLE : View.GONE);
			}

			// When the selected ids contain "email", the contact's blob is loaded first and its
			// first email value is appended after three spaces, giving something like "Engineer
			// " followed by that value.
			if (chooserParams != null && CollectionUtils.isNotEmpty(chooserParams.getSelectedIds())) {
				List<String> types = chooserParams.getSelectedIds();
				ContactCache.afterLoad(contact);
				if (types.contains("email")) {
					if (contact.contactBlob != null && CollectionUtils.isNotEmpty(contact.contactBlob.emailTypeList) && contact.contactBlob.emailTypeList.get(0).value != null) {
						post += ("   " + contact.contactBlob.emailTypeList.get(0).value);
					}
				}
			}

			holder.subText.setText(post);

			// The avatar picture info is looked up by row position through the loader's provider.
			bitmapLoader.displayImageInView(bitmapLoader.getProvider().getPictureInfo(position), contact.name, holder.headImage, position, convertView, perant,
					contact.thumbLabel);

			// Contacts in WorkStatus.INIT show the inactive label and are dimmed; the else branch
			// restores full alpha and normal colours, because recycled views keep the last row's
			// styling.
			if (contact.getWorkStatus() == WorkStatus.INIT) {
				holder.inactiveText.setVisibility(View.VISIBLE);

				// setAlpha runs only on API levels above HONEYCOMB.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					holder.headImage.setAlpha(0.5f);
				}
				holder.nameText.setTextColor(activity.getResources().getColor(R.color.alpha_text_color_black_info));
				holder.subText.setTextColor(activity.getResources().getColor(R.color.alpha_text_color_gray_info));
			} else {
				holder.inactiveText.setVisibility(View.GONE);

				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					holder.headImage.setAlpha(1f);
				}
				holder.nameText.setTextColor(activity.getResources().getColor(R.color.text_color_black_info));
				holder.subText.setTextColor(activity.getResources().getColor(R.color.text_color_gray_info));
			}

			// Admin contacts get a mark appended to the name that was just set.
			if (contact.pidType == PidType.ADMIN) {
				TextViewUtils.appendAdminMark(activity, holder.nameText);
			}

			break;
		case 2:
			// 无组织空组什么都不做
			break;
		default:
			break;
		}

		// Runs for every row type except the early-returned marker row.
		bindCheckBox(holder, currentObj);
		return convertView;
	}

	/**
	 * Same 8dp text-container shift as in getView's group branch, applied only in chooser mode.
	 */
	public void applyLeftMargin(View convertView) {
		if (chooserParams != null) {
			View textContainerVeiw = convertView.findViewById(R.id.linear_text_container);
			FrameLayout container = (FrameLayout) textContainerVeiw;
			LayoutParams containerLayoutParams = container.getLayoutParams();
			if (containerLayoutParams instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) containerLayoutParams).leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context
						.getResources().getDisplayMetrics());
			}
		}

	}

	// ------------------------------
	//
	// chooser relative logic
	//
	// ------------------------------

	public void bindCheckBox(ItemHolder holder, final Object item) {
		if (chooserParams == null) {
			// 通过 CheckBox 实现的多选逻辑
			if (!checkable) {
				holder.checkBox.setVisibility(View.GONE);
			} else {
				if (item instanceof Contact) {
					holder.checkBox.setVisibility(View.VISIBLE);
					final Contact contact = (Contact) item;
					holder.checkBox.setChecked(contactSelector.contains(contact));
				} else {
					holder.checkBox.setVisibility(View.GONE);
				}
			}

			return;
		}

		// Resets the visibility and enabled state a recycled row may have left, before the
		// per-type rules change them.
		holder.checkBox.setVisibility(View.VISIBLE);
		holder.checkBox.setEnabled(true);
		switch (chooserParams.getChooseType()) {
		case TYPE_CHOOSE_CUSTOMIZE:
			bindCustomizeCheck(holder, item);
			break;
		// Single department pick: a click on a group clears the selection, toggles that group and
		// finishes the chooser at once; a non-group row shows a box whose click does nothing.
		case TYPE_CHOOSE_DEPART_SINGLE:
			if (item instanceof Group)
				bindGroupArrow(holder, (Group) item);
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(chooserParams.getSelectedGroups().contains(item));
			holder.checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Group group;
					if (item instanceof Group) {
						group = (Group) item;
						chooserParams.getSelectedGroups().clear();
						chooserParams.toggleSelectedGroup(group);
						notifyDataSetChanged();
						ChooserFragmentFactory.finishChoose(activity, true, chooserParams);
					}
				}
			});
			break;
		// Group mode: a click toggles the group in chooserParams, informs the callback and redraws
		// so every checkbox reflects the new selection.
		case TYPE_CHOOSE_GROUP:
			if (item instanceof Group) {
				bindGroupArrow(holder, (Group) item);
			}
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(chooserParams.getSelectedGroups().contains(item));
			holder.checkBox.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Group group = (Group) item;
					chooserParams.toggleSelectedGroup(group);
					if (chooseCallback != null)
						chooseCallback.onObjectSelected(group);
					notifyDataSetChanged();
				}
			});
			break;
		// Person modes: inactive (INIT) contacts get a hidden, unchecked, disabled box; other
		// contacts are bound by ChooserCheckBinder, and group rows show no box.
		case TYPE_CHOOSE_PERSON_NORMAL:
		case TYPE_CHOOSE_PERSON_CHAT:
			if (item instanceof Contact) {
				Contact contact = (Contact) item;
				if (contact.workStatus == WorkStatus.INIT) {
					holder.checkBox.setVisibility(View.INVISIBLE);
					holder.checkBox.setChecked(false);
					holder.checkBox.setEnabled(false);
					return;
				}
				ChooserCheckBinder.bind(chooserParams, holder.checkBox, item);
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			break;

		// Attendance mode: a selected group is always shown checked. Otherwise groupStatue
		// decides: OTHER_MARK hides and disables the box and greys the name with the has_create
		// suffix, SELF_MARK shows it checked, SUB_GROUP_MARK hides it unchecked, and UN_MARK shows
		// it unchecked.
		case TYPE_CHOOSE_WORKATTENDANCE:
			if (item instanceof Group) {

				final Group group = (Group) item;
				bindGroupArrow(holder, group);

				if (chooserParams.getSelectedGroups().contains(group)) {
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setChecked(true);
					holder.checkBox.setEnabled(true);
					holder.subText.setTextColor(Color.parseColor("#333333"));
				} else {
					switch (group.groupStatue) {
					case WA_OTHER_MARK:
						holder.checkBox.setVisibility(View.INVISIBLE);
						holder.subText.setText(group.getName() + "(" + activity.getString(R.string.has_create) + ")");
						holder.subText.setTextColor(Color.parseColor("#adadad"));
						holder.checkBox.setEnabled(false);
						break;
					case WA_SELF_MARK:
						holder.checkBox.setVisibility(View.VISIBLE);
						holder.checkBox.setChecked(true);
						holder.checkBox.setEnabled(true);
						holder.subText.setTextColor(Color.parseColor("#333333"));
						break;
					case WA_SUB_GROUP_MARK:
						holder.checkBox.setVisibility(View.INVISIBLE);
						holder.checkBox.setChecked(false);
						holder.checkBox.setEnabled(false);
						holder.subText.setTextColor(Color.parseColor("#333333"));
						break;
					case WA_UN_MARK:
						holder.checkBox.setVisibility(View.VISIBLE);
						holder.checkBox.setEnabled(true);
						holder.checkBox.setChecked(false);
						holder.subText.setTextColor(Color.parseColor("#ff000000"));
						break;
					default:
						break;
					}
				}

				// If the group is among the application's pending groups, chooserParams is pruned
				// through updateWorkAttendance before the toggle. A group left unselected is reset
				// to WA_UN_MARK; a group still marked SELF_MARK would be drawn checked again on
				// the next bind.
				holder.checkBox.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Group group = (Group) item;

						if (MoaApplication.getInstance2().getPendingGroups().contains(group)) {
							updateWorkAttendance(group);
						}

						chooserParams.toggleSelectedGroup(group);
						if (chooseCallback != null)
							chooseCallback.onObjectSelected(group);

						if (!chooserParams.getSelectedGroups().contains(group)) {
							group.groupStatue = PB_WaGroupStatus.WA_UN_MARK;
						}
						notifyDataSetChanged();
					}
				});
			}

			break;
		// Mixed mode: contacts follow the same rules as the person modes.
		case TYPE_CHOOSE_MIX:
			if (item instanceof Contact) {
				Contact contact = (Contact) item;
				if (contact.workStatus == WorkStatus.INIT) {
					holder.checkBox.setVisibility(View.INVISIBLE);
					holder.checkBox.setChecked(false);
					holder.checkBox.setEnabled(false);
					return;
				}
				ChooserCheckBinder.bind(chooserParams, holder.checkBox, item);
			} else {
				holder.checkBox.setChecked(chooserParams.getSelectedGroups().contains(item));
				holder.checkBox.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Group group = (Group) item;
						// A single selected non-ORGAN group is replaced rather than joined. For
						// example, with [G1 non-ORGAN] selected, a click on G2 leaves [G2]; if G1
						// is an ORGAN, G2 is added beside it.
						if (chooserParams.getChooseType() == ChooserType.TYPE_CHOOSE_MIX && chooserParams.getSelectedGroups().size() == 1
								&& chooserParams.getSelectedGroups().get(0).type != GroupType.ORGAN && !chooserParams.getSelectedGroups().contains(group)) {
							chooserParams.getSelectedGroups().clear();
						}
						chooserParams.toggleSelectedGroup(group);
						if (chooseCallback != null)
							chooseCallback.onObjectSelected(group);
						notifyDataSetChanged();
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The flags select which rows can be checked. enableMultiCheck allows persons only,
	 * enableFilter without multi-check allows groups only, and with neither set both stay true; if
	 * both are set, multi-check wins.
	 */
	public void bindCustomizeCheck(ItemHolder holder, final Object item) {

		// 根据类型控制不同的选中逻辑
		boolean singleChoice = true;
		boolean multiCheck = true;
		if (chooserParams.enableMultiCheck) {
			multiCheck = true;
			singleChoice = false;
		} else if (chooserParams.enableFilter) {
			multiCheck = false;
			singleChoice = true;
		}
		boolean enableGroup = singleChoice;
		boolean enablePerson = multiCheck;

		if (item instanceof Contact) {
			if (!enablePerson) {
				holder.checkBox.setVisibility(View.GONE);
				return;
			}
			final Contact contact = (Contact) item;
			holder.checkBox.setEnabled(true);
			holder.checkBox.setVisibility(View.VISIBLE);

			if (contact.workStatus == WorkStatus.INIT) {
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.checkBox.setChecked(false);// 未激活成员checkbox不可选。
				holder.checkBox.setEnabled(false);
			} else {
				// Contacts already cached, or the current user when confirmation is required, are
				// shown checked and locked, and no state below overrides that.
				if (chooserParams.getCachedContacts().contains(item) || (chooserParams.isConfirmRequired() && item.equals(MoaApplication.getInstance2().getCurrentContact()))) {
					// 已有或者是自己
					holder.checkBox.setChecked(true);
					holder.checkBox.setEnabled(false);
					return;
				}
				// In single choice a restricted contact is also shown checked and disabled.
				if (chooserParams.isSingleChoice() && ContactAvatarService.isRestricted(contact)) {
					holder.checkBox.setChecked(true);
					holder.checkBox.setEnabled(false);
					return;
				}
			}

			// With the "no_email" exclusion, a contact without a first email value has its box
			// hidden; the checked state is still set below.
			if (chooserParams != null && CollectionUtils.isNotEmpty(chooserParams.getExcludedIds())) {
				List<String> types = chooserParams.getExcludedIds();
				ContactCache.afterLoad(contact);
				if (types.contains("no_email")) {
					if (contact.contactBlob == null || !CollectionUtils.isNotEmpty(contact.contactBlob.emailTypeList) || contact.contactBlob.emailTypeList.get(0).value == null) {
						holder.checkBox.setVisibility(View.INVISIBLE);
					}
				}
			}

			// For a contact, the checked state comes from the choice mode, not from the selected
			// groups.
			holder.checkBox.setChecked(chooserParams.getChoiceMode().contains(contact));
		} else if (item instanceof Group) {
			if (!enableGroup) {
				holder.checkBox.setVisibility(View.GONE);
				return;
			}
			Group group = (Group) item;
			List<Group> cachedGroups = chooserParams.getCachedGroups();
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setEnabled(true);
			// A cached group is shown checked, disabled and without an arrow, then binding stops.
			if (cachedGroups.contains(group)) {
				holder.checkBox.setChecked(true);
				holder.checkBox.setEnabled(false);
				holder.arrowView.setVisibility(View.GONE);
				return;
			}

			if (holder.arrowView != null) {
				if (chooserParams != null && chooserParams.getSelectedGroups().contains(group)) {
					holder.arrowView.setVisibility(View.GONE);
				} else {
					// Here restriction comes from group.isLimitSee rather than
					// ContactAvatarService.
					holder.arrowView.setVisibility(group.isLimitSee ? View.GONE : View.VISIBLE);
				}
			}

			holder.checkBox.setChecked(chooserParams.getSelectedGroups().contains(group));
			holder.checkBox.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Group group = (Group) item;
					// In single-choice mode a click replaces the application's pending groups with
					// this one and finishes the chooser. Otherwise the group is toggled, and when
					// enableSort is on, a single selected non-ORGAN group that is not this one is
					// cleared first.
					if (chooserParams.getChoiceMode().getSelectionMode() == ChooserConfig.ChoiceMode.SINGLE_CHOICE) {
						List<Group> groups = MoaApplication.getInstance2().getPendingGroups();
						groups.clear();
						groups.add(group);
						ChooserFragmentFactory.finishChoose(activity, true, chooserParams);
					} else {
						if (chooserParams.enableSort && chooserParams.getSelectedGroups().size() == 1 && chooserParams.getSelectedGroups().get(0).type != GroupType.ORGAN
								&& !chooserParams.getSelectedGroups().contains(group)) {
							chooserParams.getSelectedGroups().clear();
						}
						chooserParams.toggleSelectedGroup(group);
						if (chooseCallback != null)
							chooseCallback.onObjectSelected(group);
						notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * Only in attendance mode: first removes members through removeSoleAncestorMembers, then
	 * members not under the group, both on this adapter's chooserParams.
	 */
	public void updateWorkAttendance(Group group) {
		if (chooserParams != null && chooserParams.getChooseType() == ChooserType.TYPE_CHOOSE_WORKATTENDANCE) {
			GroupChooserHelper.removeSoleAncestorMembers(group, this.chooserParams);
			GroupChooserHelper.removeMembersNotUnder(group, this.chooserParams);
		}
	}

	/**
	 * With sub groups, the arrow is hidden for a selected group and, outside chooser mode, for a
	 * restricted one. Without sub groups, the arrow is left as it is and only the compound
	 * drawables on subText are cleared.
	 */
	public void bindGroupArrow(ItemHolder holder, Group group) {
		if (group.subGroupCount > 0) {
			if (holder.arrowView != null) {
				if (chooserParams != null && chooserParams.getSelectedGroups().contains(group)) {
					holder.arrowView.setVisibility(View.GONE);
				} else {
					holder.arrowView.setVisibility(chooserParams != null || !ContactAvatarService.isRestricted(group) ? View.VISIBLE : View.GONE);
				}
			}
		} else {
			holder.subText.setCompoundDrawables(null, null, null, null);
		}
	}

	/**
	 * Null is accepted, since every callback use is null-checked.
	 */
	public void setChooseCallback(ChooseCallback2 callback) {
		this.chooseCallback = callback;
	}
	// ------------------------------
	//
	// chooser logic end
	//
	// ------------------------------

}
