/*
 * Runs a form screen for writing a moment: text of up to 5000 characters, up to 9 pictures, an
 * optional position, a category label and the groups allowed to see it. The annotated fields and
 * methods feed the form building, validation and backup of the base class, and each BACKUP method
 * is paired with a CHECK method over the same snapshot so the form can tell whether groups or
 * position changed. Categories load in initData: the plain list first, then the activity list,
 * which is put at the front with a label badge. The group chooser is reached through shared
 * application state, which openGroupChooser writes and applyChooseResult reads back and resets.
 */
package com.garsadex.pocket.moment.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.StringValue;
import com.garsadex.pocket.common.annotation.Backup;
import com.garsadex.pocket.common.annotation.BackupWithMethod;
import com.garsadex.pocket.common.annotation.CollectionItemType;
import com.garsadex.pocket.common.annotation.CollectionType;
import com.garsadex.pocket.common.annotation.FormField;
import com.garsadex.pocket.common.annotation.FormMethod;
import com.garsadex.pocket.common.annotation.FormUtils;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.annotation.Validate;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.moment.pojo.MomentCategory;
import com.garsadex.pocket.moment.service.MomentService;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.AutoSaveSubmitActivity;
import com.garsadex.pocket.uin.widget.CustomizedViewSingleSelector;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.uin.widget.FormEditText;
import com.garsadex.pocket.uin.widget.IconCbTouchableLayout;
import com.garsadex.pocket.uin.widget.IconTouchableLayout;
import com.garsadex.pocket.uin.widget.SelectLayout;
import com.garsadex.pocket.uin.widget.SingleSelectLayout;
import com.garsadex.pocket.uin.widget.TextTouchableLayout;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 动态提交页基类
 * 
 */
public abstract class MomentBaseSubmitActivity extends AutoSaveSubmitActivity implements CompoundButton.OnCheckedChangeListener,
		SelectLayout.OnSelectChangedListener {

	@FormField(order = 1, mode = 1, type = 2)
	@Validate(regex = "(.|\\s)+", order = 1, message = R.string.please_enter_content)
	@Backup
	protected FormEditText contentEdit;

	@FormField(nullable = true, order = 2, direct = true)
	protected MapPosition position;
	/**
	 * Snapshot of position taken by backupLocation and compared by isLocationChanged.
	 */
	protected MapPosition backPosition;

	/**
	 * This field is not user input. It is a token whose validation value comes from
	 * getErrorMessage, so submitting is blocked with a wait message while locating is true.
	 */
	@Validate(regex = "yes", order = 2, byMethod = true, message = R.string.please_wait_while_locating)
	protected Object waitToken = new Object();

	@Backup
	private FlexiblePictureLayout pictureLayout;

	@SaveInstance
	@CollectionType(type = ArrayList.class, itemType = @CollectionItemType(type = Parcelable.class))
	protected List<Group> selectedGroups = new ArrayList<Group>();

	@Backup
	@FormField(order = 3)
	@SaveInstance(custom = true)
	private CustomizedViewSingleSelector labelSelector;
	@SaveInstance
	@CollectionType(type = ArrayList.class, itemType = @CollectionItemType(type = Parcelable.class))
	private List<Group> groupsBackup = new ArrayList<Group>();

	protected IconCbTouchableLayout positionLayout;
	protected IconTouchableLayout labelsLayout;
	protected TextTouchableLayout visibleToLayout;
	private SingleSelectLayout labelsSelectLayout;

	/**
	 * True from the moment the position checkbox is ticked until onLocated runs or the box is
	 * unticked; getErrorMessage reads it to hold back submitting.
	 */
	private boolean locating;

	@SaveInstance
	@CollectionType(type = ArrayList.class, itemType = @CollectionItemType(type = Serializable.class))
	private ArrayList<MomentCategory> categories = new ArrayList<MomentCategory>();

	@SaveInstance
	@CollectionType(type = ArrayList.class, itemType = @CollectionItemType(type = Serializable.class))
	private ArrayList<MomentCategory> customCategories = new ArrayList<MomentCategory>();

	@SaveInstance
	private boolean allMembersSelected = true;

	private CustomizedViewSingleSelector.ItemDecorator labelDecorator;

	@Override
	public String getErrorMessage(Object token) {
		if (token == waitToken) {
			return locating ? "no" : "yes";
		} else {
			return "yes";
		}
	}

	@SuppressWarnings("unused")
	@FormMethod(order = 4, type = FormUtils.EntityMethodType.BUILD)
	protected List<Long> getGids() {
		// Returns null rather than an empty list when no group is chosen. Otherwise it returns the
		// server ids in selection order, so groups with ids 7 and 12 give [7, 12].
		List<Long> ret = null;
		if (selectedGroups.size() > 0) {
			ret = new ArrayList<Long>();
			for (Group group : selectedGroups) {
				ret.add(group.serverId);
			}
		}
		return ret;
	}

	@SuppressWarnings("unused")
	@FormMethod(order = 5, type = FormUtils.EntityMethodType.BUILD)
	protected List<Attachment> getPics() {
		return getAttachments();
	}

	@SuppressWarnings("unused")
	@BackupWithMethod(type = FormUtils.BackupMethodType.BACKUP)
	protected void backupGroups() {
		groupsBackup.clear();
		groupsBackup.addAll(selectedGroups);
	}

	@SuppressWarnings("unused")
	@BackupWithMethod(type = FormUtils.BackupMethodType.CHECK)
	protected boolean isGroupsChanged() {
		// List equality also compares order, so the same groups picked in a different order count
		// as a change.
		return !groupsBackup.equals(selectedGroups);
	}

	@SuppressWarnings("unused")
	@BackupWithMethod(type = FormUtils.BackupMethodType.BACKUP)
	protected void backupLocation() {
		if (position == null) {
			backPosition = null;
		} else {
			// Builds a new MapPosition from the three values, so the snapshot does not share an
			// object with the live position.
			backPosition = new MapPosition(position.lat, position.lon, position.mapaddr);
		}

	}

	@SuppressWarnings("unused")
	@BackupWithMethod(type = FormUtils.BackupMethodType.CHECK)
	protected boolean isLocationChanged() {
		// Both null means no change, and exactly one null means a change; otherwise
		// MapPosition.equals decides.
		if (position == null && backPosition == null) {
			return false;
		} else if (position != null && backPosition != null) {
			return !position.equals(backPosition);
		} else {
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
    protected boolean needAutoSaveInstanceState() {
	    return true;
    }

	@Override
	protected boolean needsLocation() {
		return true;
	}

	@Override
	public Object[] getTitleItems() {
		// updateSubmitState enables or disables right item 0 of this title bar according to the
		// chosen groups.
		Object[] ret = new Object[] { TextView.class, R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class,
				R.string.title_finish };
		return ret;
	}

	@Override
	protected Integer getContentLayoutId() {
		return R.layout.activity_moment_base_submit;
	}

	@Override
	public void initViews() {
		super.initViews();
		contentEdit = (FormEditText) findViewById(R.id.fe_content);
		positionLayout = (IconCbTouchableLayout) findViewById(R.id.ictl_show_position);
		labelsLayout = (IconTouchableLayout) findViewById(R.id.itl_select_labels);
		visibleToLayout = (TextTouchableLayout) findViewById(R.id.ttl_who_can_view);
		labelsSelectLayout = (SingleSelectLayout) findViewById(R.id.ssl_labels);
		pictureLayout = (FlexiblePictureLayout) findViewById(R.id.gl_photo_container);
	}

	@Override
	public void setupViews() {
		super.setupViews();
		contentEdit.setHint(R.string.moment_create_hint);
		// Copies any existing filters and appends the length filter. Two existing filters, for
		// example, become an array of three with the 5000-character limit last. Setting only the
		// new filter would drop the others.
		InputFilter[] filters = contentEdit.getFilters();
		// 动态字数限制为5000
		InputFilter[] newFilters = new InputFilter[filters != null ? filters.length + 1 : 1];
		if (filters != null) {
			for (int i = 0; i < filters.length; i++) {
				newFilters[i] = filters[i];
			}
		}
		newFilters[newFilters.length - 1] = new InputFilter.LengthFilter(5000);
		contentEdit.setFilters(newFilters);

		labelsLayout.setValueTextColor(Color.BLACK);
		labelsLayout.setValueGravity(Gravity.LEFT);
		labelsLayout.applyValueStyle();

		positionLayout.setSingleLine(true);
		positionLayout.setValueTextColor(Color.BLACK);
		positionLayout.setValueGravity(Gravity.LEFT);
		positionLayout.applyValueStyle();
		positionLayout.setExtraIconCheckChangedListener(this);

		visibleToLayout.setOnClickListener(this);
		// 设置默认值
		visibleToLayout.setValue(R.string.all_member);
		visibleToLayout.setFocusableInTouchMode(true);
		// 右对齐
		visibleToLayout.setValueGravity(Gravity.RIGHT);

		// Matches getMaxPhotoCount and the chooser's limit of 9.
		pictureLayout.setMaxCount(9);
		labelsSelectLayout.setOnSelectChangedListener(this);

		// 创建自定义选择器
		labelSelector = new CustomizedViewSingleSelector(this, labelsSelectLayout);
		visibleToLayout.setFocusable(true);
		visibleToLayout.setFocusableInTouchMode(true);

		// Requests focus on touch but returns false, so the touch is not consumed and the click
		// still reaches onClick, which opens the group chooser.
		visibleToLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				visibleToLayout.requestFocusFromTouch();
				return false;
			}
		});
		// 创建新item修饰，其中有个小标签
		labelDecorator = new CustomizedViewSingleSelector.ItemDecorator() {
			@Override
			public void decorate(RelativeLayout layout) {
				ImageView image = new ImageView(MomentBaseSubmitActivity.this);
				image.setImageResource(R.drawable.moment__activity_label);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layout.addView(image, params);
			}
		};
	}

	@Override
	protected void initData() {
		super.initData();
		// After a restore, the saved lists rebuild the selector: first the activity categories
		// with the badge, then the plain ones. The saved selection is then reapplied, and no
		// request is sent.
		if (isRestored()) {
			// 恢复带标签修饰的类别
			for (MomentCategory category : customCategories) {
				labelSelector.add(category, labelDecorator);
			}
			// 恢复普通类别
			for (MomentCategory category : categories) {
				labelSelector.add(category);
			}
			labelSelector.refreshSelectedState();
			labelsLayout.setTitleSelected(labelSelector.getSelectedValue() != null);
			visibleToLayout.setValue(joinGroupNames(selectedGroups));
			visibleToLayout.setPreTitleSelected(allMembersSelected ? false : true);
		} else {
			// On a fresh start the plain categories load first, and their result triggers the
			// request for activity categories. Both callbacks switch to the UI thread and stop if
			// the screen is finishing or destroyed.
			initGroupList();
			// 从服务器加载类别列表
			MomentService.loadCategories(false, new CompletionCallback() {
				@Override
				public void onComplete() {
				}

				@Override
				public <T> void deliver(final Callback.CallbackInfo<T> ci) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (isFinishing() || isActivityDestroyed()) {
								return;
							}
							// This request comes before the error check below, so it is sent
							// whatever the outcome of the plain load.
							MomentService.loadActivityCategories(new Callback() {
								@SuppressWarnings("unchecked")
								@Override
								public <T> void deliver(Callback.CallbackInfo<T> ci) {
									final Callback.CallbackInfo<T> callbackInfo = ci;
									runOnUiThread(new Runnable() {
										public void run() {
											if (isFinishing() || isActivityDestroyed()) {
												return;
											}
											if (callbackInfo.error) {
												new ErrorMessages().showErrorToast(MomentBaseSubmitActivity.this,
														callbackInfo.errorCode);
											} else {
												List<MomentCategory> categoryList = (List<MomentCategory>) callbackInfo.dataList;
												if (categoryList != null && categoryList.size() > 0) {
													customCategories.clear();
													customCategories.addAll(categoryList);

													// 保留之前已选的类别
													List<StringValue> selectedValues = labelSelector.getSelectedValues();

													labelSelector.clearSelected();

													// Inserting at index 0 from the last item back keeps
													// the server order at the front. For [A, B, C], C
													// goes in first, then B before it, then A, giving A,
													// B, C.
													int lastIndex = categoryList.size() - 1;
													for (int i = lastIndex; i >= 0; i--) {
														MomentCategory category = categoryList.get(i);
														labelSelector.add(category, labelDecorator, 0);
													}

													// 如果之前用户选了某个类别，需要勾上
													labelSelector.setSelectedValue(selectedValues);
												} else {
													AppLogger.info("MomentBaseSubmitActivity", "activity categoryList is null");
												}
											}
										}
									});

								}
							});
							if (ci.error) {
								new ErrorMessages().showErrorToast(MomentBaseSubmitActivity.this, ci.errorCode);
								return;
							}
							@SuppressWarnings("unchecked")
							List<MomentCategory> categoryList = (List<MomentCategory>) ci.dataList;
							if (categoryList != null && categoryList.size() > 0) {
								categories.clear();
								categories.addAll(categoryList);
								// Plain categories are appended at the end of the selector, after
								// anything inserted at the front.
								for (MomentCategory category : categoryList) {
									labelSelector.add(category);
								}
							} else {
								AppLogger.info("MomentBaseSubmitActivity", "categoryList == null or categoryList.size <= 0;  categoryList = "
										+ categoryList);
							}
						}
					});
				}
			});
		}
	}

	@Override
	protected FlexiblePictureLayout getPictureLayout() {
		return pictureLayout;
	}

	@Override
	protected int getMaxPhotoCount() {
		return 9;
	}

	protected void openGroupChooser() {
		ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
		builder.setChooseType(ChooserType.TYPE_CHOOSE_GROUP).setMaxNum(9).setEnabled(false).setActivity(this)
				.setTitle(getString(R.string.depart_choose)).setShowAll(true);
		ChooserParamHolder param = builder.build();

		// Pending groups are cleared first so groups from an earlier choice do not carry into this
		// one.
		MoaApplication.getInstance2().getPendingGroups().clear();
		if (selectedGroups != null) {
			// A single group with serverId 1 is the all-members entry built in applyChooseResult.
			// It is signalled through the application's all-members-chosen flag instead of being
			// passed as a pending group.
			if (selectedGroups.size() == 1 && selectedGroups.get(0) != null && selectedGroups.get(0).serverId == 1L) {
				MoaApplication.getInstance2().setAllMembersChosen(true);
			} else {
				MoaApplication.getInstance2().getPendingGroups().addAll(selectedGroups);
			}
		}

		Intent intent = new Intent(MomentBaseSubmitActivity.this, CommonChooseActivity.class);
		intent.putExtra("choose_param", param);
		startActivity(intent);
	}

	@Override
	public void onSelectChanged(final Set<Integer> selected, final Set<Integer> oldSelected) {
		// Only the title highlight changes here; the chosen value itself stays in labelSelector.
		if (selected.size() > 0) {
			labelsLayout.setTitleSelected(true);
		} else {
			labelsLayout.setTitleSelected(false);
		}
	}

	@Override
	protected void submit(Object object) {
		submitMoment(object);
	}

	/** Sends the moment built from the form; subclasses send it their way. */
	protected void submitMoment(Object datas) {
		AppLogger.info("MomentBaseSubmitActivity", "submit moment, type " + getSubmitType());
	}

	/** "0" for a new moment. */
	protected abstract String getSubmitType();

	/** 0 when creating a moment, otherwise editing one. */
	protected abstract int getRequestMode();

	protected boolean isEditMode() {
		// Any non-zero mode counts as editing.
		return getRequestMode() != 0;
	}

	/** Leaves the screen on the title bar's back button. */
	protected abstract void onBackAction();

	/** Sets up the groups that can see the moment; subclasses add their defaults. */
	public void initGroupList() {
		visibleToLayout.setValue(joinGroupNames(selectedGroups));
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		onPageShown();
	}

	/** Called once the page has loaded and shows. */
	public void onPageShown() {
		visibleToLayout.setValue(joinGroupNames(selectedGroups));
	}

	/** Submitting needs at least one group that can see the moment. */
	protected void updateSubmitState() {
		// Does nothing before the title bar exists. Otherwise the finish item is enabled only
		// while at least one group is chosen.
		if (titleBar == null) {
			return;
		}
		if (selectedGroups.isEmpty()) {
			titleBar.disableRightItem(0);
		} else {
			titleBar.enableRightItem(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ttl_who_can_view:
			openGroupChooser();
			break;
		default:
			super.onClick(v);
		}
	}

	@Override
	protected void onLocated(LocationPointInfo locInfo, boolean isSuccess) {
		// On failure, position keeps its earlier value and the row keeps the locating text. On
		// success the stored position carries the short address, while the row shows the district
		// with the city as extra text.
		if (isSuccess) {
			// 定位成功显示的地址,只显示区县信息
			position = new MapPosition(locInfo.latitude, locInfo.longitude, locInfo.shortAddress);

			String district = locInfo.district;
			positionLayout.setTitleSelected(true);
			positionLayout.setValueTextSize(1, 13);
			positionLayout.setValue(district);
			positionLayout.showExtraValue();
			positionLayout.setExtraValueText(locInfo.city);
		}
		// The attempt has ended, so submitting no longer waits, whether the fix succeeded or not.
		locating = false;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Ticking starts a location fix and blocks submitting until onLocated runs. Unticking
		// clears position, restores the row's default look and stops locating, so a stale position
		// is not submitted.
		if (isChecked) {
			positionLayout.setValue(R.string.tip_locationing);
			locating = true;
			startLocation();
		} else {
			locating = false;
			position = null;
			positionLayout.setTitleSelected(false);
			// 恢复定位前的字号
			positionLayout.setValueTextSize(0,
					this.getResources().getDimensionPixelSize(R.dimen.public_form_ItemTextStyle_right));
			positionLayout.setValue(R.string.show_position);
			positionLayout.setExtraValueText("");
			positionLayout.hideExtraValue();
			stopLocation();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		applyChooseResult(intent);
	}

	protected void applyChooseResult(Intent data) {
		// 选人返回的数据
		int chooseResultType = data.getIntExtra("has_choose_type", 0);
		int extensionTag = data.getIntExtra("extension_tag", -1);
		if (chooseResultType == 1 && extensionTag == 9) {
			allMembersSelected = MoaApplication.getInstance2().isAllMembersChosen();
			if (allMembersSelected) {
				selectedGroups.clear();
				// The all-members choice becomes one synthetic group with server id 1, which
				// openGroupChooser recognises in order to reopen the chooser with everyone chosen.
				Group g = new Group();
				g.serverId = 1L;
				g.name = getString(R.string.all_member);
				selectedGroups.add(g);
			} else {
				List<Group> groups = MoaApplication.getInstance2().getPendingGroups();
				// A null or empty pending list leaves the previous selection in place instead of
				// clearing it.
				if (groups != null && groups.size() > 0) {
					selectedGroups.clear();
					selectedGroups.addAll(groups);
				}
			}
			// The shared chooser state is reset after reading so that the next opening starts
			// empty.
			MoaApplication.getInstance2().getPendingGroups().clear();
			MoaApplication.getInstance2().setAllMembersChosen(false);
			visibleToLayout.setValue(joinGroupNames(selectedGroups));
			visibleToLayout.setPreTitleSelected(allMembersSelected ? false : true);

		}
	}

	private String joinGroupNames(List<Group> groups) {
		String ret = "";
		if (groups == null) {
			return ret;
		}
		StringBuilder builder = new StringBuilder();
		// The comma string is fetched once, on the second group. Names A, B and C give A, comma,
		// B, comma, C, and an empty list gives "".
		String comma = null;
		for (int i = 0; i < groups.size(); i++) {
			Group group = groups.get(i);
			if (i != 0) {
				if (comma == null) {
					comma = getString(R.string.comma);
				}
				builder.append(comma);
			}
			builder.append(group.name);
		}
		ret = builder.toString();

		return ret;
	}

	@Override
	protected BitmapUtils.Rules getBitmapRules() {
		return new BitmapUtils.Rules(300, 300, 128);
	}

}
