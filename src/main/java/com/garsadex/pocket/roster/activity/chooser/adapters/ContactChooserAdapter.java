/*
 * Backs a chooser list that mixes Group rows (view type 0) and Contact rows (view type 1); every
 * non-Contact item, including EmptyGroupMarker, is treated as type 0. getView inflates a layout
 * per type, caches its views in an ItemHolder on the row's tag, fills text, avatar, divider and
 * section header, and then calls bindItem. bindItem switches on the chooser type held in the
 * shared ChooserParamHolder to decide how the row's checkbox looks and reacts. Click listeners
 * write selections back into that same holder and call notifyDataSetChanged so the visible rows
 * rebind. setChooserParams and setImageLoader must be called before rows are drawn, because
 * getView and bindItem use both without checking them.
 */
package com.garsadex.pocket.roster.activity.chooser.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.util.TextViewUtils;
import com.garsadex.pocket.protobuf.PB_WaGroupStatus;
import com.garsadex.pocket.roster.activity.RosterChooserAdapter.EmptyGroupMarker;
import com.garsadex.pocket.roster.activity.chooser.ChooserCheckBinder;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.fragments.ChooserFragmentFactory;
import com.garsadex.pocket.roster.activity.chooser.mode.ChoiceMode;
import com.garsadex.pocket.roster.dao.ContactCache;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.ContactAvatarService;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

public class ContactChooserAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held by reference, so changes made by the caller show up on the next notifyDataSetChanged.
	 * The order of items matters: dividers and section headers are chosen by comparing each item
	 * with its neighbours.
	 */
	private List<Object> items;
	/**
	 * Group and contact totals shown in the section header, for example "(3)"; they are supplied
	 * through setCounts rather than counted from items.
	 */
	private int groupCount;
	private int contactCount;
	private String titleOverride;
	/**
	 * When true, section headers show only the label, without the "(n)" count suffix.
	 */
	private boolean hideCounts = false;
	private ImageWorker imageLoader;

	private ChooserParamHolder chooserParams;

	public ContactChooserAdapter(Context context, List<Object> items) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public void setHideCounts(boolean hide) {
		this.hideCounts = hide;
	}

	public void setChooserParams(ChooserParamHolder chooserParams) {
		this.chooserParams = chooserParams;
	}

	public void setCounts(int groupCount, int childCount) {
		this.groupCount = groupCount;
		this.contactCount = childCount;
	}

	public void setImageLoader(ImageWorker loader) {
		this.imageLoader = loader;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Only Contact maps to 1; Group, EmptyGroupMarker and any other object fall through to 0
		// and so use the group layout.
		int type = 0;
		Object item = items.get(position);
		if (item instanceof Contact) {
			type = 1;
		} else if (item instanceof Group) {

		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values returned by getItemViewType, so that ListView keeps a separate
		// recycle pool for each layout.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			// Views are looked up only when a row is first inflated; recycled rows reuse the
			// holder stored in their tag.
			switch (getItemViewType(position)) {
			// 部门
			case 0:
				convertView = inflater.inflate(R.layout.item_costruct_group_choose, parent, false);
				holder.noPermitView = convertView.findViewById(R.id.tv_no_permit);
				holder.arrowView = convertView.findViewById(R.id.iv_arrow);
				// For these chooser types, group rows get an extra 8dp left margin on their text
				// container. For CUSTOMIZE, the condition reduces to enableFilter or not
				// enableMultiCheck, which are the same cases in which bindContactCheck gives
				// groups a checkbox.
				switch (chooserParams.getChooseType()) {
				case TYPE_CHOOSE_DEPART_SINGLE:
				case TYPE_CHOOSE_GROUP:
				case TYPE_CHOOSE_MIX:
				case TYPE_CHOOSE_WORKATTENDANCE:
					applyLeftMargin(convertView);
					break;
				case TYPE_CHOOSE_CUSTOMIZE:
					if (chooserParams != null
							&& (chooserParams.enableFilter || (!chooserParams.enableFilter && !chooserParams.enableMultiCheck))) {
						applyLeftMargin(convertView);
					}
					break;
				}
				break;
			// 人员
			case 1:
				convertView = inflater.inflate(R.layout.item_costruct_user_choose, parent, false);
				holder.titleText = (TextView) convertView.findViewById(R.id.txt_contact_name);

				holder.avatar = (ImageView) convertView.findViewById(R.id.img_contact_head);
				holder.noPermitView = convertView.findViewById(R.id.tv_no_permit);
				// Avatar indent is applied only when the avatar sits directly in a RelativeLayout;
				// other parents keep the layout's own margin.
				ViewGroup.LayoutParams params = holder.avatar.getLayoutParams();
				if (params instanceof RelativeLayout.LayoutParams) {
					((RelativeLayout.LayoutParams) params).leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context
							.getResources().getDisplayMetrics());
				}
				break;
			default:
				Log.i("CostructChooseAdapter", "can not distinguish the item view type! ");
			}
			// These views exist in both layouts, so they are looked up once here and not in each
			// case.
			if (convertView != null) {
				holder.sectionLayout = (FrameLayout) convertView.findViewById(R.id.layout_sections);
				holder.sectionText = (TextView) convertView.findViewById(R.id.txt_sections);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_choose);

				holder.nameText = (TextView) convertView.findViewById(R.id.txt_contact_group);
				holder.divider = (ImageView) convertView.findViewById(R.id.img_line);
				convertView.setTag(holder);
			}
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		Object item = items.get(position);

		if (chooserParams != null) {
			// Hides the divider under the last group-like row that sits directly above the first
			// contact, where the contacts section header begins. For the GROUP chooser type, and
			// for the final row, the divider's visibility is not changed here.
			if (chooserParams.getChooseType() != ChooserType.TYPE_CHOOSE_GROUP && position < items.size() - 1) {
				if (items.get(position + 1) instanceof Contact && (item instanceof Group || item instanceof EmptyGroupMarker)) {
					holder.divider.setVisibility(View.GONE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
				}
			}
		}

		switch (getItemViewType(position)) {
		case 0: {
			// Type 0 items that are not Group, such as EmptyGroupMarker, return right after the
			// divider step, so they get no section header and no bindItem call.
			if (item instanceof Group) {
				Group group = (Group) item;
				holder.nameText.setText(group.name);

				boolean showNoAccess = false;
				// The no-permit label and the arrow are shown as opposites: when the label
				// appears, the arrow is hidden.
				if (chooserParams == null && ContactAvatarService.isRestricted(group)) {
					showNoAccess = true;
				}
				if (holder.noPermitView != null) {
					holder.noPermitView.setVisibility(showNoAccess ? View.VISIBLE : View.GONE);
				}
				if (holder.arrowView != null) {
					holder.arrowView.setVisibility(showNoAccess ? View.GONE : View.VISIBLE);
				}
				break;
			}
			// 非部门条目不再绑定分组标题和选择框
			return convertView;
		}
		case 1: {
			Contact contact = (Contact) item;
			String department = contact.getDepartment();
			if (holder.noPermitView != null) {
				holder.noPermitView.setVisibility(chooserParams == null && ContactAvatarService.isRestricted(contact) ? View.VISIBLE : View.GONE);
			}
			// Builds the subtitle from the department with every "/" removed, followed directly by
			// the post. For example, department "Legal/Office" and post "Clerk" give
			// "LegalOfficeClerk".
			if (!TextUtils.isEmpty(department)) {
				department = department.replace("/", "");
			} else {
				department = "";
			}
			String departNDuty = department + ((TextUtils.isEmpty(contact.post) ? "" : contact.post));
			if (chooserParams != null) {
				if (CollectionUtils.isNotEmpty(chooserParams.getSelectedIds())) {
					List<String> selectedIds = chooserParams.getSelectedIds();
					// Called before contactBlob is read, so the email list checked below is the
					// one this call leaves on the contact.
					ContactCache.afterLoad(contact);
					// When the selected ids include "email", the first email value is appended
					// after three spaces, for example "LegalOfficeClerk   a@b".
					if (selectedIds.contains("email") && contact.contactBlob != null && CollectionUtils.isNotEmpty(contact.contactBlob.emailTypeList)
							&& contact.contactBlob.emailTypeList.get(0).value != null) {
						departNDuty = departNDuty + "   " + contact.contactBlob.emailTypeList.get(0).value;
					}
				}
			}
			holder.nameText.setText(departNDuty);

			holder.titleText.setText(contact.name);
			// The picture is looked up by list position and drawn into this row's avatar view.
			imageLoader.displayImageInView(imageLoader.getProvider().getPictureInfo(position), contact.name, holder.avatar, position, convertView, parent,
					contact.thumbLabel);
			// Contacts in INIT status are drawn dimmed, with a half-transparent avatar and alpha
			// text colours. Both branches set every value, so a recycled row never keeps the look
			// of the contact it showed before. View.setAlpha exists only from API 11, hence the
			// version check.
			if (contact.getWorkStatus() == WorkStatus.INIT) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    holder.avatar.setAlpha(0.5f);
                }
				holder.titleText.setTextColor(context.getResources().getColor(R.color.alpha_text_color_black_info));
				holder.nameText.setTextColor(context.getResources().getColor(R.color.alpha_text_color_gray_info));
			} else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    holder.avatar.setAlpha(1.0f);
                }
				holder.titleText.setTextColor(context.getResources().getColor(R.color.text_color_black_info));
				holder.nameText.setTextColor(context.getResources().getColor(R.color.text_color_gray_info));
			}
			// Runs after the name has been set, so the admin mark is added to the current
			// contact's name.
			if (contact.pidType == PidType.ADMIN) {
				TextViewUtils.appendAdminMark(context, holder.titleText);
			}
		}
			break;
		}

		// The first row always shows its section header. Any other row shows one only where a
		// Group or EmptyGroupMarker is followed by a Contact, which marks the start of the
		// contacts section.
		if (position == 0) {
			holder.sectionLayout.setVisibility(View.VISIBLE);
		} else {
			holder.sectionLayout.setVisibility(View.GONE);
			Object preItem = items.get(position - 1);
			if (preItem instanceof Group && item instanceof Contact || preItem instanceof EmptyGroupMarker && item instanceof Contact) {
				if (holder.sectionLayout != null) {
					holder.sectionLayout.setVisibility(View.VISIBLE);
				}
				// The label written here is replaced by the title logic that follows.
				holder.sectionText.setVisibility(View.VISIBLE);
				holder.sectionText.setText(R.string.contact);
				holder.sectionText.append("(" + contactCount + ")");
			} else {
				if (holder.sectionLayout != null) {
					holder.sectionLayout.setVisibility(View.GONE);
				}
			}
		}

		// With no override, the header text depends on the row type. For example, a type 0 row
		// with groupCount 3 gets the department label plus "(3)", or the label alone when
		// hideCounts is set.
		if (TextUtils.isEmpty(titleOverride)) {
			switch (getItemViewType(position)) {
			case 0:
				holder.sectionText.setText(context.getString(R.string.department_login) + (hideCounts ? "" : "(" + groupCount + ")"));
				break;
			case 1:
				holder.sectionText.setText(context.getString(R.string.contact) + (hideCounts ? "" : "(" + contactCount + ")"));
				break;
			}
		} else {
			holder.sectionText.setText(titleOverride);
		}

		bindItem(holder, item);
		return convertView;
	}

	/**
	 * Sets an 8dp left margin on the text container, but only when its parent is a LinearLayout.
	 * Without chooser params, it does nothing.
	 */
	public void applyLeftMargin(View convertView) {
		if (chooserParams != null) {
			FrameLayout textContainer = (FrameLayout) convertView.findViewById(R.id.linear_text_container);
			ViewGroup.LayoutParams params = textContainer.getLayoutParams();
			if (params instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) params).leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context
						.getResources().getDisplayMetrics());
			}
		}
	}

	public void bindItem(ItemHolder holder, final Object item) {
		// Each case decides the checkbox's visibility, checked state and click behaviour for one
		// chooser type. The listeners capture item, so each click acts on the object bound to this
		// row at bind time.
		switch (chooserParams.getChooseType()) {

		// 单组选择
		case TYPE_CHOOSE_DEPART_SINGLE:
			if (item instanceof Group) {
				bindGroupCheck(holder, (Group) item);
			}
			holder.checkBox.setVisibility(View.VISIBLE);
			// The checked state reflects membership in the shared selected-group list, so it stays
			// correct across recycling and notifyDataSetChanged.
			holder.checkBox.setChecked(chooserParams.getSelectedGroups().contains(item));
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Single-group choice: the selection is cleared, the tapped group is made the
					// only selected group, and the chooser is finished at once.
					Group group = (Group) item;
					chooserParams.getSelectedGroups().clear();
					chooserParams.toggleSelectedGroup(group);
					notifyDataSetChanged();
					ChooserFragmentFactory.finishChoose(context, true, chooserParams);
				}
			});
			break;

		// 多组选择
		case TYPE_CHOOSE_GROUP:
			if (item instanceof Group) {
				bindGroupCheck(holder, (Group) item);
			}
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(chooserParams.getSelectedGroups().contains(item));
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Group group = (Group) item;
					chooserParams.toggleSelectedGroup(group);
					notifyDataSetChanged();
					ChooserFragmentFactory.onGroupToggled(context, group);
				}
			});
			break;
		// 混合选择
		case TYPE_CHOOSE_MIX:
			holder.checkBox.setVisibility(View.VISIBLE);
			// Contacts in INIT status get an invisible, unchecked and disabled checkbox. All other
			// contacts are bound through ChooserCheckBinder.
			if (item instanceof Contact) {
				Contact contact = (Contact) item;
				holder.checkBox.setEnabled(true);
				if (contact.workStatus == WorkStatus.INIT) {
					holder.checkBox.setVisibility(View.INVISIBLE);
					holder.checkBox.setChecked(false);
					holder.checkBox.setEnabled(false);
				} else {
					ChooserCheckBinder.bind(chooserParams, holder.checkBox, contact);
				}
			} else if (item instanceof Group) {
				Group group = (Group) item;
				bindGroupIndicator(holder, group);
				holder.checkBox.setChecked(chooserParams.getSelectedGroups().contains(item));
				holder.checkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Group group = (Group) item;
						// A single selected non-ORGAN group cannot be combined with another group.
						// With [X] selected and X not ORGAN, tapping Y first clears the list, so
						// the toggle leaves [Y]. With an ORGAN group O selected, tapping Y gives
						// [O, Y].
						if (chooserParams.getChooseType() == ChooserType.TYPE_CHOOSE_MIX && chooserParams.getSelectedGroups().size() == 1 &&
						chooserParams.getSelectedGroups().get(0).type != GroupType.ORGAN && !chooserParams.getSelectedGroups().contains(group)) {
							chooserParams.getSelectedGroups().clear();
						}
						chooserParams.toggleSelectedGroup(group);
						ChooserFragmentFactory.onGroupToggled(context, group);
						notifyDataSetChanged();
					}
				});

			}

			break;
		// 自定义选择
		case TYPE_CHOOSE_CUSTOMIZE:
			bindContactCheck(holder, item);
			break;
		// 选择人
		case TYPE_CHOOSE_PERSON_NORMAL:
		case TYPE_CHOOSE_PERSON_CHAT:
			if (item instanceof Contact) {
				Contact contact = (Contact) item;
				holder.checkBox.setEnabled(true);
				holder.checkBox.setVisibility(View.VISIBLE);
				if (contact.workStatus == WorkStatus.INIT) {
					holder.checkBox.setVisibility(View.INVISIBLE);
					holder.checkBox.setChecked(false);
					holder.checkBox.setEnabled(false);
				} else {
					ChooserCheckBinder.bind(chooserParams, holder.checkBox, item);
				}
			} else if (item instanceof Group) {
				// In person-choice modes, groups are only for navigation and get no checkbox.
				holder.checkBox.setVisibility(View.GONE);
			}
			break;
		case TYPE_CHOOSE_WORKATTENDANCE:
			// This mode assumes every item is a Group; a group that is already selected is always
			// shown as checked, whatever its status.
			final Group group = (Group) item;
			bindGroupCheck(holder, group);
			if (chooserParams.getSelectedGroups().contains(group)) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(true);
				holder.checkBox.setEnabled(true);
				holder.nameText.setTextColor(Color.parseColor("#333333"));
			} else {
				// For unselected groups, groupStatue decides the state. OTHER_MARK is locked and
				// hidden, with a "(has_create)" suffix in grey. SELF_MARK shows as checked.
				// SUB_GROUP_MARK is hidden and unchecked. UN_MARK is a normal, unchecked,
				// selectable box.
				switch (group.groupStatue) {
				case WA_OTHER_MARK:
					holder.checkBox.setVisibility(View.INVISIBLE);
					// The name text is reset in getView before each bind, so this suffix is added
					// only once per bind.
					holder.nameText.append("(" + context.getString(R.string.has_create) + ")");
					holder.nameText.setTextColor(Color.parseColor("#adadad"));
					holder.checkBox.setEnabled(false);
					holder.nameText.setCompoundDrawables(null, null, null, null);
					break;
				case WA_SELF_MARK:
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setChecked(true);
					holder.checkBox.setEnabled(true);
					holder.nameText.setTextColor(Color.parseColor("#333333"));
					break;
				case WA_SUB_GROUP_MARK:
					holder.checkBox.setVisibility(View.INVISIBLE);
					holder.checkBox.setChecked(false);
					holder.checkBox.setEnabled(false);
					holder.nameText.setTextColor(Color.parseColor("#333333"));
					break;
				case WA_UN_MARK:
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setEnabled(true);
					holder.checkBox.setChecked(false);
					holder.nameText.setTextColor(Color.parseColor("#ff000000"));
					break;
				}
			}
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Group group = (Group) item;
					chooserParams.toggleSelectedGroup(group);
					// A deselected group is reset to WA_UN_MARK. Without this, a SELF_MARK group
					// would be drawn checked again after the rebind, even though it is no longer
					// selected.
					if (!chooserParams.getSelectedGroups().contains(group)) {
						group.groupStatue = PB_WaGroupStatus.WA_UN_MARK;
					}
					ChooserFragmentFactory.onGroupToggled(context, group);
					notifyDataSetChanged();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * Selected groups hide their arrow. Otherwise the arrow is hidden only for restricted groups
	 * when no chooser params are set.
	 */
	public void bindGroupIndicator(ItemHolder holder, Group group) {
		if (holder.arrowView != null) {
			if (chooserParams != null && chooserParams.getSelectedGroups().contains(group)) {
				holder.arrowView.setVisibility(View.GONE);
			} else {
				holder.arrowView.setVisibility(chooserParams == null && ContactAvatarService.isRestricted(group) ? View.GONE : View.VISIBLE);
			}
		}
	}

	public void bindGroupCheck(ItemHolder holder, Group group) {
		// Arrow logic applies only to groups that have subgroups. Leaf groups instead have the
		// drawables of their name text cleared.
		if (group.subGroupCount > 0) {
			if (holder.arrowView != null) {
				if (chooserParams != null && chooserParams.getSelectedGroups().contains(group)) {
					holder.arrowView.setVisibility(View.GONE);
				} else {
					holder.arrowView.setVisibility(chooserParams == null && ContactAvatarService.isRestricted(group) ? View.GONE : View.VISIBLE);
				}
			}
		} else {
			holder.nameText.setCompoundDrawables(null, null, null, null);
		}
	}

	public void bindContactCheck(ItemHolder holder, final Object item) {

		// Decides which kind of row gets a checkbox. Multi-check gives contacts only; single check
		// with a filter gives groups only; single check without a filter gives both.
		boolean selectGroup = false;
		boolean selectContact = false;
		if (chooserParams.enableMultiCheck) {
			selectContact = true;
		} else {
			if (chooserParams.enableFilter) {
				selectGroup = true;
			} else {
				selectGroup = true;
				selectContact = true;
			}
		}
		if (item instanceof Contact) {
			if (selectContact) {
				Contact contact = (Contact) item;
				holder.checkBox.setEnabled(true);
				holder.checkBox.setVisibility(View.VISIBLE);
				if (contact.workStatus == WorkStatus.INIT) {
					holder.checkBox.setVisibility(View.INVISIBLE);
					holder.checkBox.setChecked(false);
					holder.checkBox.setEnabled(false);
				} else {
					// Contacts already cached, and the current user when confirmation is required,
					// are shown checked and locked. The return skips the email rule and the
					// choice-mode state below.
					if (chooserParams.getCachedContacts().contains(item)
							|| (chooserParams.isConfirmRequired() && item.equals(MoaApplication.getInstance2().getCurrentContact()))) {
						holder.checkBox.setChecked(true);
						holder.checkBox.setEnabled(false);
						return;
					} else if (chooserParams.isSingleChoice()) {
						// In single choice, restricted contacts are also shown checked and locked.
						if (ContactAvatarService.isRestricted(contact)) {
							holder.checkBox.setChecked(true);
							holder.checkBox.setEnabled(false);
							return;
						}
					}
				}
				if (chooserParams != null && CollectionUtils.isNotEmpty(chooserParams.getExcludedIds())) {
					// When "no_email" is among the excluded ids, contacts without a first email
					// value get an invisible checkbox. Its checked state is still set from the
					// choice mode below.
					if (chooserParams.getExcludedIds().contains("no_email")) {
						ContactCache.afterLoad(contact);
						if (contact.contactBlob == null || !CollectionUtils.isNotEmpty(contact.contactBlob.emailTypeList)
								|| contact.contactBlob.emailTypeList.get(0).value == null) {
							holder.checkBox.setVisibility(View.INVISIBLE);
						}
					}
				}
				holder.checkBox.setChecked(chooserParams.getChoiceMode().contains(contact));
			}
		} else if (item instanceof Group) {
			if (selectGroup) {
				Group group = (Group) item;
				List<Group> cachedGroups = chooserParams.getCachedGroups();
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setEnabled(true);
				// Groups already cached are checked, locked and have their arrow hidden.
				if (cachedGroups.contains(group)) {
					holder.checkBox.setChecked(true);
					holder.checkBox.setEnabled(false);
					holder.arrowView.setVisibility(View.GONE);
				} else {
					if (holder.arrowView != null) {
						// The arrow is hidden for leaf groups while filtering, and for any group
						// that is already selected.
						if (chooserParams.enableFilter && group.subGroupCount <= 0 || chooserParams.getSelectedGroups().contains(group)) {
							holder.arrowView.setVisibility(View.GONE);
						} else {
							holder.arrowView.setVisibility(chooserParams == null && ContactAvatarService.isRestricted(group) ? View.GONE : View.VISIBLE);
						}
					}
					holder.checkBox.setChecked(chooserParams.getSelectedGroups().contains(item));
					holder.checkBox.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Group group = (Group) item;
							// In single choice, tapping a group replaces the application's
							// pending-group list with that group and finishes the chooser. In
							// other modes it toggles the group, using the same non-ORGAN
							// replacement rule as the mix mode, but only when enableSort is set.
							if (chooserParams.getChoiceMode().getMode() == ChoiceMode.SINGLE_CHOICE) {
								List<Group> pendingGroups = MoaApplication.getInstance2().getPendingGroups();
								pendingGroups.clear();
								pendingGroups.add(group);
								ChooserFragmentFactory.finishChoose(context, true, chooserParams);
							} else {
								if (chooserParams.enableSort && chooserParams.getSelectedGroups().size() == 1 &&
										chooserParams.getSelectedGroups().get(0).type != GroupType.ORGAN && !chooserParams.getSelectedGroups().contains(group)) {
									chooserParams.getSelectedGroups().clear();
								}
								chooserParams.toggleSelectedGroup(group);
								ChooserFragmentFactory.onGroupToggled(context, group);
								notifyDataSetChanged();
							}
						}
					});
				}
			}
		}

	}

	/**
	 * View references cached in each row's tag. Fields that a layout does not have stay null:
	 * titleText and avatar are set only for contact rows, arrowView only for group rows.
	 */
	private class ItemHolder {
		FrameLayout sectionLayout;
		TextView sectionText;
		CheckBox checkBox;
		TextView nameText;
		TextView titleText;
		ImageView divider;
		ImageView avatar;
		View noPermitView;
		View arrowView;
	}
}
