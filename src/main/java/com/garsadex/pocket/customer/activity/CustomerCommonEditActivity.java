/*
 * Shared base screen where a customer and its contacts are entered as stacks of form rows.
 * onCreate reads the intent flags, builds the title bar and follower list, loads colours and
 * strings, then asks CustomerService for the cached attribute configuration. When that arrives,
 * onAttrsLoaded builds the customer-information frame from basicAttrs and the custom properties.
 * Contact frames come from createContactFrame and are tracked in contactFrames and contactFormMap.
 * Picker screens report back through onActivityResult, keyed by the request code each launcher
 * used. trySave runs validateInput, then collectCustomer folds every frame back into the Customer
 * and hands it to the subclass hook onCustomerReady.
 */
package com.garsadex.pocket.customer.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.pojo.CustomerAttr;
import com.garsadex.pocket.customer.pojo.CustomerCommon.CommonName;
import com.garsadex.pocket.customer.pojo.CustomerCommon.CommonSwitch;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabelRecord;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.customer.pojo.CustomerType;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerAttrVo;
import com.garsadex.pocket.customer.vo.CustomerCommonBuilder;
import com.garsadex.pocket.customer.wedget.ContactInfoFrame;
import com.garsadex.pocket.filter.NumericCharInputFilter;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Sex;
import com.garsadex.pocket.common.util.DialogUtils;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ContactListActivity.SimpleAccount;
import com.garsadex.pocket.uin.common.ContactListActivity.SimpleContact;
import com.garsadex.pocket.uin.common.MemberLayout;
import com.garsadex.pocket.uin.widget.DateTimeWheelDialog;
import com.garsadex.pocket.uin.widget.EditableForm;
import com.garsadex.pocket.uin.widget.Form;
import com.garsadex.pocket.uin.widget.IconForm;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.uin.widget.WheelDialog;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.CharacterUtils;
import com.garsadex.pocket.utils.StringUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Subclasses supply getAttrTypes and onContactFrameCreated, and may override onCustomerReady and
 * onCancel, which do nothing here. The activity itself handles title-bar and add-contact clicks,
 * frame removal, and confirmation in the birthday dialog.
 */
public abstract class CustomerCommonEditActivity extends BaseUmengStatisActivity implements TextWatcher,
		View.OnClickListener, View.OnFocusChangeListener, ContactInfoFrame.RemoveListener, WheelDialog.ConfirmListener {
	
	/**
	 * Pattern used to parse and format the values of date-time custom properties (dataType 3).
	 */
	public static final String DATE_FORMAT_DAY = TimeUtils.PATTERN_DATE_TIME;
	
	/**
	 * Pattern used to parse and format the values of plain date custom properties (dataType 2).
	 */
	public static final String DATE_FORMAT_BIRTHDAY = TimeUtils.PATTERN_DATE;
	
	protected TextImageNormalForm labelForm;
	
	/**
	 * Decides whether the customer name, contact name and mobile number are mandatory, using
	 * controlIndexes, which is keyed by CommonName names and holds CommonSwitch ordinals. With no
	 * config or no index map, only the customer name is required.
	 */
	private class FieldRules {
		private CustomerCommonBuilder config;
		
		public FieldRules(CustomerCommonBuilder config) {
			super();
			this.config = config;
		}
		
		public boolean isNameRequired() {
			if (config == null || config.controlIndexes == null) {
				return true;
			}
			return isSwitchOn(CommonName.NM_CUSTMOMER);
		}
		
		public boolean isContactNameRequired() {
			if (config == null || config.controlIndexes == null) {
				return false;
			}
			return isSwitchOn(CommonName.NM_CONTACT_NAME);
		}
		
		public boolean isMobileRequired() {
			if (config == null || config.controlIndexes == null) {
				return false;
			}
			return isSwitchOn(CommonName.NM_CONTACT_MOBILE);
		}
		
		/**
		 * A missing key counts as on. So once a config exists, a field is required unless its key
		 * is explicitly set to another value, such as the off ordinal.
		 */
		private boolean isSwitchOn(CommonName name) {
			return (config.controlIndexes.get(name.name()) == null || config.controlIndexes
					.get(name.name()) == CommonSwitch.SWITCH_ON.ordinal());
		}
	}
	
	/**
	 * Both animations scale from or to the view centre and last 300 ms; they are built once in
	 * initAnimations. enterAnimation plays when createContactFrame is asked to animate.
	 */
	ScaleAnimation enterAnimation, exitAnimation;
	
	/**
	 * pendingFrame is the contact frame whose name-row icon opened the phone-contact picker;
	 * applyContactResult fills that frame.
	 */
	protected ContactInfoFrame pendingFrame, currentFrame;
	
	String requiredMark;
	int requiredColor, normalTextColor;
	protected CustomerType customerType;
	/**
	 * When this is true after readIntentFlags, onCreate builds no views, loads no resources or
	 * attributes, and does not register the activity.
	 */
	protected boolean skipInit;
	protected int labelMarginLeft;
	protected BackgroundTask<Void, Void, List<CustomerAttr>> attrTask;
	Form sexForm;
	/**
	 * Holds the current contact from onCreate onward, grows through handleNewIntent, is shown by
	 * followerLayout, and its serverIds become customer.contactIds.
	 */
	private List<Contact> followers;
	private CustomerLabelDoc.CustomerLabelRecord emptyLabelRecord;
	private String todayLabel;
	/**
	 * Lazily filled caches: the server time offset, and the start of today and of tomorrow, each
	 * computed once per activity.
	 */
	private Long timeOffset, todayStartMillis, tomorrowStartMillis;
	private String yearUnit, monthUnit, dayUnit;
	private String monthDayFormat;
	private String[] weekArrays;
	private ScrollView scrollView;
	/**
	 * lastBasicIndex starts at -1, so with no anchoring basic row the custom property rows go in
	 * at child index 0. lastContactIndex starts at 0.
	 */
	private int lastContactIndex, lastBasicIndex = -1;
	protected Customer customer;
	private ArrayList<Serializable> sexOptions;
	private DateTimeWheelDialog birthdayDialog;
	private int birthdayYear;
	private TextImageNormalForm birthdayForm;
	
	private Handler handler = new Handler();
	protected EditableForm nameForm, addressForm, noForm, websiteForm, introForm;
	/**
	 * For each frame, its mobile rows in display order. The first entry is the row stored in
	 * contactFormMap under type 5; the rest are linked behind it with setNext. telForms does the
	 * same for phone rows.
	 */
	protected Map<ContactInfoFrame, List<EditableForm>> mobileForms = new HashMap<ContactInfoFrame, List<EditableForm>>();
	protected Map<ContactInfoFrame, List<EditableForm>> telForms = new HashMap<ContactInfoFrame, List<EditableForm>>();
	protected MapPosition location;
	protected List<ContactInfoFrame> contactFrames = new ArrayList<ContactInfoFrame>();
	/**
	 * A LinkedHashMap, so hints, validation and collection visit frames in creation order. Each
	 * value maps an attribute type to the first row of that type in the frame.
	 */
	protected Map<ContactInfoFrame, Map<Integer, Form>> contactFormMap = new LinkedHashMap<ContactInfoFrame, Map<Integer, Form>>();
	protected LinearLayout contactsContainer, custmContainer;
	protected TextView addContactButton;
	protected IconForm locationForm;
	private MoaAlertDialog maxContactAlert;
	protected TextImageNormalForm typeForm;// 客户类型
	
	/** 基础属性设置 */
	protected CustomerCommonBuilder attrConfig;
	private boolean needsRefresh;
	/** 是否隐藏跟进人控件，默认显示 */
	protected boolean hideFollowers = false;
	protected TitleBar titleBar;
	protected MemberLayout followerLayout;
	
	protected List<CustomerAttr> basicAttrs = new ArrayList<CustomerAttr>();
	protected List<CustomerAttr> labelAttrs = new ArrayList<CustomerAttr>();
	/**
	 * 标签权限详情 key:标签id ; value:标签权限详情
	 */
	protected Map<Integer, CustomerLabelRecord> labelRecords = new HashMap<Integer, CustomerLabelRecord>();
	/** 已有表单的属性类型集合 */
	private Set<Integer> shownAttrTypes = new HashSet<Integer>();
	/** 隐藏了的表单属性 */
	private Set<Integer> hiddenAttrTypes = new HashSet<Integer>();
	
	/** 客户基本属性集合 */
	protected List<CustomerProperty> basicProperties = new ArrayList<CustomerProperty>();
	
	/** 联系属性集合 */
	protected List<CustomerProperty> contactProperties = new ArrayList<CustomerProperty>();
	
	/** 表单表，用于收集编辑形成的客户属性表 */
	protected List<Form> allForms = new ArrayList<Form>();
	
	/** 各联系人框中的联系属性表单 */
	private Map<ContactInfoFrame, List<Form>> basicFormsByFrame = new HashMap<ContactInfoFrame, List<Form>>();
	
	/**
	 * 客户标签
	 * */
	protected View.OnClickListener labelClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			try {
				// The clicked row carries its label-permission record in extra, whose
				// childCustomerLabels are the choices, and the current choice in extra2. labelForm
				// remembers the row so applyLabelResult can fill it when request 2000 returns.
				TextImageNormalForm form = (TextImageNormalForm) v;
				labelForm = form;
				final CustomerLabelDoc.CustomerLabelRecord extra = (CustomerLabelDoc.CustomerLabelRecord) form.getExtra();
				AppLogger.info("CustomerCommonEditActivity",
						"onLabelClick  clr(extra) = " + (extra != null ? extra.toLog() : "null"));
				if (extra == null) {
					return;
				}
				final CustomerLabelDoc.CustomerLabelRecord selected = (CustomerLabelDoc.CustomerLabelRecord) form.getExtra2();
				AppLogger.info("CustomerCommonEditActivity",
						"selected(extra2) = " + (selected != null ? selected.toLog() : "null"));
				// One placeholder record, with id -1 and the null_str text, is built lazily and
				// always listed first; applyLabelResult treats id -1 as clearing the label.
				if (emptyLabelRecord == null) {
					emptyLabelRecord = new CustomerLabelDoc.CustomerLabelRecord();
					emptyLabelRecord.customerLabel = new CustomerLabelDoc.CustomerLabel(-1,
															getString(R.string.null_str));
				}
				// The picker opens with the current choice preselected, or with the placeholder
				// when nothing is chosen yet.
				CustomerLabelDoc.CustomerLabelRecord def = selected != null ? selected : emptyLabelRecord;
				ArrayList<Serializable> betaList = new ArrayList<Serializable>();
				betaList.add(emptyLabelRecord);
				betaList.addAll(extra.childCustomerLabels);
				AppLogger.info("CustomerCommonEditActivity", "clr.childCustomerLabels    " + extra.childCustomerLabels
						+ "  " + (extra.childCustomerLabels != null ? extra.childCustomerLabels.size() : "null"));
				AppLogger.info("CustomerCommonEditActivity", "clr.customerLabel == null ? " + (extra.customerLabel == null));
				AppLogger.info("CustomerCommonEditActivity", "ready to select labels    clr.customerLabel.name = "
						+ extra.customerLabel.name);
				AppRouter.SelectIntents.startSingleSelect(CustomerCommonEditActivity.this, extra.customerLabel.name
						+ getString(R.string.setting),
						betaList, -1, def, null, null, AppRouter.SelectIntents.ButtonType.IMAGE_BUTTON,
						R.drawable.new_back_btn, false, null, 0, 0, null, true, 2000);
			} catch (Exception e) {
				// Any Exception or Error, for example from a record without customerLabel, is only
				// logged, and the picker is not opened.
				AppLogger.info("CustomerCommonEditActivity", Log.getStackTraceString(e));
			} catch (Error e) {
				AppLogger.info("CustomerCommonEditActivity", Log.getStackTraceString(e));
			}
		}
	};
	
	/**
	 * Returns the contact-property rows of the frame in property order, or null if none were
	 * registered for it.
	 */
	protected List<Form> getFrameForms(ContactInfoFrame frame) {
		return basicFormsByFrame.get(frame);
	}
	
	@Override
	public void onRemove(final ContactInfoFrame frame) {
		// The frame leaves contactFormMap and contactFrames at once, so validation and collection
		// ignore it right away. Its view is removed from the container 310 ms later, just past the
		// 300 ms animation length. The remaining frames are then renumbered.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				contactsContainer.removeView(frame);
			}
		}, 310);
		contactFormMap.remove(frame);
		contactFrames.remove(frame);
		updateContactTitles();
	}
	
	protected void loadResources() {
		// These values must be loaded before any form is built, because createNameForm,
		// createContactNameForm and createMobileForm read requiredColor, normalTextColor and
		// requiredMark.
		Resources r = getResources();
		requiredMark = r.getString(R.string.not_nullable);
		requiredColor = r.getColor(R.color.public_dotting_color);
		normalTextColor = r.getColor(R.color.form_text_color_black);
		labelMarginLeft = r.getDimensionPixelSize(R.dimen.custm_editable_layout_margin_left);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_and_edit_customer);
		initAnimations();
		followers = new ArrayList<Contact>();
		// Followers are seeded with the current contact before readIntentFlags, so the list exists
		// even when the follower picker is hidden.
		followers.add(ApplicationUtils.getCurrentContact());
		// readIntentFlags runs before initViews because initViews branches on hideFollowers.
		readIntentFlags();
		if (!skipInit) {
			initViews();
			loadResources();
			// loadAttrs comes last; its asynchronous result builds forms that depend on the views
			// and resources set up just above.
			loadAttrs();
			ActivityUtils.addActivity(this);
		}
	}
	
	@Override
	public String getPageName() {
		return getString(R.string.umengpage_customer_new_edit);
	}
	
	@Override
	protected View getScrollView() {
		return null;
	}
	
	@Override
	public void finish() {
		super.finish();
		// Cancels any running attribute task and unregisters the activity from ActivityUtils,
		// pairing with the addActivity call in onCreate.
		if (attrTask != null) {
			attrTask.cancel(true);
		}
		ActivityUtils.removeActivity(this);
	}
	
	/**
	 * Returns the basic attribute types that are always shown, such as 0 (name) and 2 (address).
	 * May return null.
	 */
	protected abstract int[] getAttrTypes();
	
	protected void markAttrShown(int type) {
		shownAttrTypes.add(type);
	}
	
	protected boolean isAttrShown(int type) {
		return shownAttrTypes.contains(type);
	}
	
	protected boolean isAttrHidden(int type) {
		return hiddenAttrTypes.contains(type);
	}
	
	protected void markAttrHidden(int type) {
		hiddenAttrTypes.add(type);
	}
	
	/**
	 * An attribute counts as enabled when either disable or onOff equals 1; null counts as
	 * disabled.
	 */
	protected boolean isAttrEnabled(CustomerAttr attr) {
		if (attr == null) {
			return false;
		}
		return attr.disable == 1 || attr.onOff == 1;
	}
	
	/**
	 * 添加默认可见的客户基础属性，并设为可见
	 */
	protected void addDefaultAttrs() {
		// 默认可见属性
		int[] defaultOnAttrs = getAttrTypes();
		// Each default type becomes a synthetic attribute with onOff 1, so defaults always sit
		// ahead of the server attributes in basicAttrs.
		if (defaultOnAttrs != null) {
			for (int type : defaultOnAttrs) {
				CustomerAttr ca = new CustomerAttr();
				ca.attrType = type;
				ca.onOff = 1;
				basicAttrs.add(ca);
			}
		}
	}
	
	/**
	 * 初始化客户标签属性
	 */
	protected void initLabelAttrs(List<CustomerAttr> initialAttrs) {
		// Keeps only enabled attributes; a null or empty list leaves labelAttrs empty, which later
		// stops the label rows from being added.
		labelAttrs.clear();
		if (initialAttrs != null && initialAttrs.size() > 0) {
			CustomerAttr attr;
			for (int i = 0; i < initialAttrs.size(); i++) {
				attr = initialAttrs.get(i);
				if (isAttrEnabled(attr)) {
					labelAttrs.add(attr);
				}
			}
		}
		AppLogger.info("CustomerCommonEditActivity", "initLabelAttrs:  " + new Gson().toJson(labelAttrs));
	}
	
	/**
	 * 初始化客户基础属性
	 */
	protected void initBasicAttrs(List<CustomerAttr> initialAtrs) {
		// basicAttrs is rebuilt as the defaults first, then the enabled server attributes of types
		// 6 to 20. Other server types are dropped, so types such as 0, 2 and 3 appear only when
		// getAttrTypes supplies them.
		basicAttrs.clear();
		addDefaultAttrs();
		if (initialAtrs != null && initialAtrs.size() > 0) {
			CustomerAttr attr = null;
			for (int i = 0; i < initialAtrs.size(); i++) {
				attr = initialAtrs.get(i);
				switch (attr.attrType) {
				case 6:
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
				case 19:
				case 20:
					if (isAttrEnabled(attr)) {
						basicAttrs.add(attr);
					}
					break;
				}
			}
		}
		reorderBasicAttrs();
	}
	
	private void reorderBasicAttrs() {
		// 客户网站和客户编号移到地址所在位置，排在地址之前
		int indexOfAddress = indexOfAttr(2);
		if (indexOfAddress != -1) {
			int indexOfWebsite = indexOfAttr(13);
			if (indexOfWebsite > -1) {
				CustomerAttr attrWebsite = basicAttrs.remove(indexOfWebsite);
				basicAttrs.add(indexOfAddress, attrWebsite);
			}
			int indexOfNo = indexOfAttr(12);
			if (indexOfNo > -1) {
				CustomerAttr attrNo = basicAttrs.remove(indexOfNo);
				basicAttrs.add(indexOfAddress, attrNo);
			}
		}
	}
	
	/**
	 * Linear scan that returns the index of the first attribute with the given type, or -1 if
	 * there is none.
	 */
	private int indexOfAttr(int attrType) {
		int indexOfAttrType = -1;
		int len = basicAttrs.size();
		CustomerAttr tempAttr = null;
		for (int i = 0; i < len; i++) {
			tempAttr = basicAttrs.get(i);
			if (tempAttr.attrType == attrType) {
				indexOfAttrType = i;
				break;
			}
		}
		return indexOfAttrType;
	}
	
	private void setLabelRecords(Map<Integer, CustomerLabelRecord> attrLabelRecords) {
		// Replaces the contents of labelRecords; a null map leaves it empty.
		labelRecords.clear();
		if (attrLabelRecords != null) {
			labelRecords.putAll(attrLabelRecords);
		}
	}
	
	private void initLabelRecords(List<CustomerLabelRecord> rawRecords) {
		// Records are keyed by their customerLabel id, so a later record with the same id replaces
		// the earlier one.
		Map<Integer, CustomerLabelRecord> attrLabelRecords = new HashMap<Integer, CustomerLabelRecord>();
		if (rawRecords != null) {
			for (CustomerLabelRecord clr : rawRecords) {
				attrLabelRecords.put(clr.customerLabel.id, clr);
			}
		}
		setLabelRecords(attrLabelRecords);
		AppLogger.info("CustomerCommonEditActivity", "initLabelRecords: " + new Gson().toJson(rawRecords));
	}
	
	private void setBasicProperties(List<CustomerProperty> properties) {
		// Clears and refills the existing list object, so references held elsewhere see the new
		// contents. The caller only passes non-null lists.
		basicProperties.clear();
		basicProperties.addAll(properties);
	}
	
	private void setContactProperties(List<CustomerProperty> properties) {
		contactProperties.clear();
		contactProperties.addAll(properties);
	}
	
	protected void loadAttrs() {
		// The result is applied through runOnUiThread and dropped if the activity is finishing or
		// destroyed. On error nothing is applied and onAttrsLoaded never runs, so no frame is
		// built. A null payload still calls onAttrsLoaded with the lists already held.
		CustomerService.loadAttrVoCached(new CompletionCallback() {
			
			@Override
			public void onComplete() {}
			
			@Override
			public <T> void deliver(final Callback.CallbackInfo<T> callbackInfo) {
				if (callbackInfo.error) {
					return;
				}
				
				runOnUiThread(new Runnable() {
					
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						if (isFinishing() || isActivityDestroyed())
							return;
						
						CustomerAttrVo attrVo = (CustomerAttrVo) callbackInfo.data;
						if (attrVo != null) {
							// 配置基础属性
							if (attrVo.systemAttrs != null) {
								initBasicAttrs(attrVo.systemAttrs);
							}
							// 标签属性
							if (attrVo.attrs != null) {
								initLabelAttrs(attrVo.attrs);
							}
							// 标签权限
							if (attrVo.labelRecords != null) {
								initLabelRecords(attrVo.labelRecords);
							}
							// 属性定义
							if (attrVo.properties != null) {
								setBasicProperties(attrVo.properties);
							}
							// 联系属性定义
							if (attrVo.extraProperties != null) {
								setContactProperties(attrVo.extraProperties);
							}
						}
						onAttrsLoaded();
					}
				});
			}
		});
	}
	
	protected void onAttrsLoaded() {
		// The basic frame is built on every call. The label rows are added to it through
		// onContactFrameCreated only once, guarded by hasTimeOffset, and only when both labelAttrs
		// and labelRecords are non-empty.
		currentFrame = createBasicFrame();
		// 有标签属性和标签权限时才添加标签表单
		if (!hasTimeOffset && labelAttrs != null && labelAttrs.size() > 0 && labelRecords != null
				&& labelRecords.size() > 0) {
			hasTimeOffset = true;
			// 添加标签表单
			onContactFrameCreated(currentFrame);
		}
		bindAddButton();
		// Hints are refreshed after the frame exists, because applyControlHints restyles rows that
		// createBasicFrame just created.
		refreshForms();
	}
	
	/**
	 * Set once the label rows have been added, so a repeated onAttrsLoaded does not add them a
	 * second time.
	 */
	private boolean hasTimeOffset;
	
	protected void setNeedsRefresh(boolean flag) {
		needsRefresh = flag;
	}
	
	protected void readIntentFlags() {
		Intent intent = getIntent();
		// A missing extra keeps the current value, which defaults to false.
		hideFollowers = intent.getBooleanExtra("extra_no_folloer", hideFollowers);
	}
	
	protected void refreshForms() {
		refreshHints();
	}
	
	protected void refreshHints() {
		applyControlHints(attrConfig);
	}
	
	/**
	 * 根据属性设置来设置控件提示文字和文字颜色
	 */
	private void applyControlHints(CustomerCommonBuilder controls) {
		Resources res = getResources();
		// With no config, only the name row is styled, and it is marked required if shown. With a
		// config, the name row is required unless its key is explicitly off, while the address,
		// IM, mobile and contact-name rows are required only when their key is explicitly on.
		if (controls == null || controls.controlIndexes == null) {
			if (isAttrShown(0)) {
				((TextEditableForm) nameForm).setNameTextColor(requiredColor);
				nameForm.setHint(res.getString(R.string.enter_customer_name) + requiredMark);
			}
			return;
		}
		
		if (isAttrShown(0)) {
			if (controls.controlIndexes.get(CommonName.NM_CUSTMOMER.name()) != null
					&& controls.controlIndexes.get(CommonName.NM_CUSTMOMER.name()) == CommonSwitch.SWITCH_OFF
							.ordinal()) {
				((TextEditableForm) nameForm).setNameTextColor(normalTextColor);
				nameForm.setHint(res.getString(R.string.enter_customer_name));
			} else {
				((TextEditableForm) nameForm).setNameTextColor(requiredColor);
				nameForm.setHint(res.getString(R.string.enter_customer_name) + requiredMark);
			}
		}
		
		if (isAttrShown(2)) {
			if (controls.controlIndexes.get(CommonName.NM_CONTACT_ADDR.name()) != null
					&& controls.controlIndexes.get(CommonName.NM_CONTACT_ADDR.name()) == CommonSwitch.SWITCH_ON
							.ordinal()) {
				((TextEditableForm) addressForm).setNameTextColor(requiredColor);
				addressForm.setHint(res.getString(R.string.enter_customer_address) + requiredMark);
			} else {
				((TextEditableForm) addressForm).setNameTextColor(normalTextColor);
				addressForm.setHint(res.getString(R.string.enter_customer_address));
			}
		}
		
		/**
		 * 联系人信息
		 */
		Collection<Map<Integer, Form>> formMaps = contactFormMap.values();
		if (isAttrShown(9)) {
			
			if (controls.controlIndexes.get(CommonName.NM_CONTACT_IM.name()) != null
					&& controls.controlIndexes.get(CommonName.NM_CONTACT_IM.name()) == CommonSwitch.SWITCH_ON
							.ordinal()) {
				for (Map<Integer, Form> map : formMaps) {
					TextEditableForm form = (TextEditableForm) map.get(9);
					form.setNameTextColor(requiredColor);
					form.setHint(res.getString(R.string.enter_customer_contact_qq) + requiredMark);
				}
			} else {
				for (Map<Integer, Form> map : formMaps) {
					TextEditableForm form = (TextEditableForm) map.get(9);
					form.setNameTextColor(normalTextColor);
					form.setHint(res.getString(R.string.enter_customer_contact_qq));
				}
			}
		}
		
		if (isAttrShown(5)) {
			if (controls.controlIndexes.get(CommonName.NM_CONTACT_MOBILE.name()) != null
					&& controls.controlIndexes.get(CommonName.NM_CONTACT_MOBILE.name()) == CommonSwitch.SWITCH_ON
							.ordinal()) {
				for (Map<Integer, Form> map : formMaps) {
					// 手机号码
					TextEditableForm form = (TextEditableForm) map.get(5);
					form.setNameTextColor(requiredColor);
					form.setHint(res.getString(R.string.enter_customer_contact_cellphone) + requiredMark);
				}
			} else {
				for (Map<Integer, Form> map : formMaps) {
					TextEditableForm form = (TextEditableForm) map.get(5);
					form.setNameTextColor(normalTextColor);
					form.setHint(res.getString(R.string.enter_customer_contact_cellphone));
				}
			}
		}
		
		if (isAttrShown(4)) {
			if (controls.controlIndexes.get(CommonName.NM_CONTACT_NAME.name()) != null
					&& controls.controlIndexes.get(CommonName.NM_CONTACT_NAME.name()) == CommonSwitch.SWITCH_ON
							.ordinal()) {
				for (Map<Integer, Form> map : formMaps) {
					TextEditableForm form = (TextEditableForm) map.get(4);
					form.setNameTextColor(requiredColor);
					form.setHint(res.getString(R.string.enter_customer_contact_name) + requiredMark);
				}
			} else {
				for (Map<Integer, Form> map : formMaps) {
					TextEditableForm form = (TextEditableForm) map.get(4);
					form.setNameTextColor(normalTextColor);
					form.setHint(res.getString(R.string.enter_customer_contact_name));
				}
			}
		}
		
		if (controls.controlIndexes.get(CommonName.NM_CONTACT_MAP.name()) != null
				&& controls.controlIndexes.get(CommonName.NM_CONTACT_MAP.name()) == CommonSwitch.SWITCH_ON
						.ordinal()) {
			
		}
	}
	
	protected void initViews() {
		// Click handling for the title bar and the add-contact button goes through this activity's
		// onClick, which switches on view_title_left, view_title_right and tv_add_contact.
		titleBar = TitleBar.create(this, this, this, this, R.string.new_customer, this, TextView.class,
				R.string.title_cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.title_finish);
		scrollView = (ScrollView) findViewById(R.id.sv);
		contactsContainer = (LinearLayout) findViewById(R.id.ll_contacts);
		custmContainer = (LinearLayout) findViewById(R.id.ll_custm);
		addContactButton = (TextView) findViewById(R.id.tv_add_contact);
		
		followerLayout = (MemberLayout) findViewById(R.id.ml_followmen);
		// The follower picker uses extension tag 15, the value handleNewIntent checks. The delete
		// item shows only while there is more than one follower.
		if (!hideFollowers) {
			followerLayout.setActivity(this);
			followerLayout.setImageWorker(imageCache);
			followerLayout.setExtensionTag(15);
			followerLayout.setCanSelfDelete(false);
			followerLayout.setChooseContactTitle(getString(R.string.select_follows_title));
			followerLayout.setItemManager(new MemberLayout.ItemManager() {
				
				@Override
				public boolean shouldShowDeleteItem(List<Contact> members) {
					return members != null && members.size() > 1;
				}
				
				@Override
				public boolean shouldShowAddItem(List<Contact> members) {
					return true;
				}
			});
			followerLayout.setTextSetter(new MemberLayout.TextSetter() {
				
				@Override
				public String getDeleteText() {
					return "";
				}
				
				@Override
				public String getAddText() {
					return "";
				}
			});
			followerLayout.setContacts(followers);
		} else { // 不显示
			// When followers are hidden, the whole follower container is removed from layout, and
			// collectCustomer leaves contactIds untouched.
			findViewById(R.id.ll_not_visible_in_edit_state).setVisibility(View.GONE);
		}
	}
	
	protected final void addPropertyForms(ContactInfoFrame frame, int index) {
		// Enabled properties become rows that are inserted one by one at the same index in reverse
		// order. For properties A, B, C: C goes in at index i, then B at i pushing C down, then A
		// at i, so the frame shows A, B, C. allForms receives them as C, B, A.
		if (basicProperties != null) {
			Stack<Form> stack = new Stack<Form>();
			for (CustomerProperty property : basicProperties) {
				if (!property.isOn())
					continue;
				Form form = createPropertyForm(property);
				// 强制添加分割线
				form.showTopDivider(true);
				form.setTopDividerIndent(true);
				stack.push(form);
			}
			if (stack.size() > 0) {
				while (stack.size() > 0) {
					Form form = stack.pop();
					frame.addView(form, index);
					allForms.add(form);
				}
			}
		}
	}
	
	protected final void addContactPropertyForms(ContactInfoFrame frame, int index) {
		// Uses the same reverse insertion as addPropertyForms to keep property order. The frame's
		// list keeps property order and replaces any earlier list for that frame. These rows are
		// not added to allForms, so collectBasicProperties never sees contact properties.
		if (contactProperties != null) {
			List<Form> list = new ArrayList<Form>();
			Stack<Form> stack = new Stack<Form>();
			for (CustomerProperty property : contactProperties) {
				if (!property.isOn())
					continue;
				Form form = createPropertyForm(property);
				list.add(form);
				// 强制添加分割线
				form.showTopDivider(true);
				form.setTopDividerIndent(true);
				stack.push(form);
			}
			if (stack.size() > 0) {
				while (stack.size() > 0) {
					frame.addView(stack.pop(), index);
				}
			}
			basicFormsByFrame.put(frame, list);
		}
	}
	
	/**
	 * 备份某一个界面上所有表单的值
	 */
	protected void backupFrameForms(ContactInfoFrame frame) {
		// Snapshots the frame's property rows so a later hasFrameChanges call compares against
		// these values; an unknown frame is ignored.
		List<Form> list = basicFormsByFrame.get(frame);
		if (list == null)
			return;
		for (Form form : list) {
			backupForm(form);
		}
	}
	
	/**
	 * 备份所有表单{@link #allForms}的值
	 */
	protected void backupAllForms() {
		// Snapshots every customer-level property row, the baseline for hasChanges and
		// collectBasicProperties.
		for (Form form : allForms) {
			backupForm(form);
		}
	}
	
	private void backupForm(Form form) {
		// Only rows that carry a CustomerProperty are backed up; built-in rows such as name or
		// address are skipped.
		Object extra = form.getExtra();
		if (!(extra instanceof CustomerProperty))
			return;
		form.backup();
	}
	
	/**
	 * 检查某个frame的字段是否有改动
	 */
	protected boolean hasFrameChanges(ContactInfoFrame frame) {
		// Returns true as soon as any property row in the frame reports a change; an unregistered
		// frame reports none.
		List<Form> list = basicFormsByFrame.get(frame);
		if (list == null)
			return false;
		
		for (Form form : list) {
			if (isFormChanged(form)) {
				return true;
			}
		}
		return false;
	}
	
	protected boolean hasChanges() {
		// Only property rows in allForms can count as changes; edits to built-in rows are not seen
		// here.
		for (Form form : allForms) {
			if (isFormChanged(form))
				return true;
		}
		return false;
	}
	
	private boolean isFormChanged(Form form) {
		Object extra = form.getExtra();
		if (extra instanceof CustomerProperty) {
			CustomerProperty property = (CustomerProperty) extra;
			return form.isChanged() ? true : false;
		}
		return false;
	}
	
	protected Form createPropertyForm(CustomerProperty property) {
		Form form = null;
		// dataType 0 gives a 500-character multiline text row, 1 a 50-character numeric row, 2 a
		// date row and 3 a date-time row. Any other value gives null. The property is stored as
		// the row's extra so backup and collection can find it.
		switch (property.dataType) {
		case 0:
			form = createMultilineForm(property);
			break;
		case 1:
			form = createNumberForm(property);
			break;
		case 2:
			form = createDateForm(property);
			break;
		case 3:
			form = createDateTimeForm(property);
			break;
		}
		if (form != null) {
			form.setExtra(property);
		}
		return form;
	}
	
	private EditableForm createNumberForm(CustomerProperty property) {
		final TextEditableForm result = new TextEditableForm(this);
		result.setName(property.name);
		// The numeric filter limits typed characters, and the phone input type brings up the dial
		// pad.
		result.addFilter(new NumericCharInputFilter());
		result.setInputType(InputType.TYPE_CLASS_PHONE);
		result.setValueSingleLine(false);
		result.setValueMaxLen(50);
		result.setHint(hintFor(property));
		return result;
	}
	
	private EditableForm createMultilineForm(CustomerProperty property) {
		final TextEditableForm result = new TextEditableForm(this);
		result.setName(property.name);
		result.setValueSingleLine(false);
		result.setValueMaxLen(500);
		result.setHint(hintFor(property));
		return result;
	}
	
	private TextImageNormalForm createDateForm(CustomerProperty property) {
		final TextImageNormalForm result = new TextImageNormalForm(this);
		result.setFocusedWhenTouched(true);
		result.setName(property.name);
		result.setValueSingleLine(false);
		result.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog is built on the first click and kept in the row's tag, so later
				// clicks reuse it and keep its last selection. The starting selection comes from
				// the row text, parsed with DATE_FORMAT_BIRTHDAY; on parse failure or an empty row
				// it falls back to now plus the server offset.
				Object tag = v.getTag();
				DateTimeWheelDialog wd = null;
				if (tag == null) {
					TextImageNormalForm form = (TextImageNormalForm) v;
					Calendar lower = TimeUtils.getCalendar();
					Calendar selected = TimeUtils.getCalendar();
					Calendar upper = TimeUtils.getCalendar();
					int cury = selected.get(Calendar.YEAR);
					// The range runs from January 1 ten years before the current year to January 1
					// eleven years after. Calendar.set takes zero-based months, so 0 is January.
					lower.set(cury - 10, 0, 1, 0, 0, 0);
					upper.set(cury + 11, 0, 1, 0, 0, 0);

					String dateStr = form.getValueTrim();
					if (!TextUtils.isEmpty(dateStr)) {
						try {
							selected.setTimeInMillis(TimeUtils.parse(dateStr,
									DATE_FORMAT_BIRTHDAY, TimeUtils.getTimeZone()));
						} catch (ParseException e) {
							selected.setTimeInMillis(System.currentTimeMillis() + getServerTimeOffset());
							AppLogger.info("CustomerCommonEditActivity", Log.getStackTraceString(e));
						}
					} else {
						selected.setTimeInMillis(System.currentTimeMillis() + getServerTimeOffset());
					}
					wd = new DateTimeWheelDialog(CustomerCommonEditActivity.this, lower, upper,
							selected, new int[] { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH }, null,
							new DateTimeWheelDialog.WheelTextFormatter() {

								@Override
								public String format2(int selectedDateValue,
										Calendar selectedDateCalendar, boolean isToday,
										int startUnitIndicator) {
									String value2 = "";
									switch (startUnitIndicator) {
									case Calendar.YEAR:
										value2 = selectedDateValue + getYearUnit();
										break;
									case Calendar.MONTH:
										// Calendar months are zero-based, so one is added for
										// display; a raw 0 is shown as month 1.
										value2 = (selectedDateValue + 1) + getMonthUnit();
										break;
									case Calendar.DAY_OF_MONTH:
										value2 = selectedDateValue + getDayUnit();
										break;
									}
									return value2;
								}
							}, true);
					wd.setTag(v);
					wd.setConfirmListener(new WheelDialog.ConfirmListener() {
						
						@Override
						public boolean confirm(Context context, WheelDialog dialog, int... args) {
							// The dialog's tag is the row that opened it, so confirmation writes
							// the formatted date back into that row.
							Object tag = dialog.getTag();
							if (tag instanceof TextImageNormalForm) {
								((TextImageNormalForm) tag).setValue(TimeUtils.formatTime(
										((DateTimeWheelDialog) dialog).getSelectedDate().getTimeInMillis(),
										DATE_FORMAT_BIRTHDAY, TimeUtils.getTimeZone()));
							}
							return true;
						}
					});
					v.setTag(wd);
				} else {
					wd = (DateTimeWheelDialog) tag;
				}
				wd.show();
			}
		});
		return result;
	}
	
	private void initTimeBounds() {
		// Takes server-adjusted now, clears the time of day to get the start of today, and adds
		// one day to get the start of tomorrow. Both are cached, so they are not recomputed later
		// in the activity's life.
		long now = System.currentTimeMillis() + getServerTimeOffset();
		Calendar cal = TimeUtils.getCalendar();
		cal.setTimeInMillis(now);
		TimeUtils.clearTime(cal);
		todayStartMillis = cal.getTimeInMillis();
		cal.add(Calendar.DATE, 1);
		tomorrowStartMillis = cal.getTimeInMillis();
	}
	
	private long getTodayStart() {
		if (todayStartMillis == null) {
			initTimeBounds();
		}
		return todayStartMillis;
	}
	
	private long getTomorrowStart() {
		if (tomorrowStartMillis == null) {
			initTimeBounds();
		}
		return tomorrowStartMillis;
	}
	
	private String getTodayLabel() {
		if (todayLabel == null) {
			todayLabel = getString(R.string.today);
		}
		return todayLabel;
	}
	
	private String getMonthDayFormat() {
		if (monthDayFormat == null) {
			monthDayFormat = getString(R.string.format_MM_dash_dd);
		}
		return monthDayFormat;
	}
	
	private String[] getWeekArrays() {
		if (weekArrays == null) {
			weekArrays = getResources().getStringArray(R.array.sign_week_arrays);
		}
		return weekArrays;
	}
	
	private long getDefaultBirthdayMillis() {
		// Calendar fields 12, 13 and 14 are MINUTE, SECOND and MILLISECOND, so the default is the
		// server-adjusted current time cut down to the whole hour.
		Calendar cal = TimeUtils.getCalendar();
		cal.setTimeInMillis(System.currentTimeMillis() + getServerTimeOffset());
		TimeUtils.clearFields(cal, new int[] { 12, 13, 14 });
		return cal.getTimeInMillis();
	}
	
	private TextImageNormalForm createDateTimeForm(CustomerProperty property) {
		final TextImageNormalForm result = new TextImageNormalForm(this);
		result.setFocusedWhenTouched(true);
		result.setName(property.name);
		result.setValueSingleLine(false);
		result.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Like the date row, the dialog is cached in the row's tag after the first click.
				// It offers date, hour and minute wheels instead of year, month and day.
				Object tag = v.getTag();
				DateTimeWheelDialog wd = null;
				if (tag == null) {
					Calendar lower = TimeUtils.getCalendar();
					Calendar selected = TimeUtils.getCalendar();
					Calendar upper = TimeUtils.getCalendar();
					// The range is from three months before to nine months after the device's
					// current time.
					lower.add(Calendar.MONTH, -3);
					upper.add(Calendar.MONTH, 9);

					TextImageNormalForm form = (TextImageNormalForm) v;
					String dateStr = form.getValueTrim();
					if (!TextUtils.isEmpty(dateStr)) {
						try {
							selected.setTimeInMillis(TimeUtils.parse(dateStr,
									DATE_FORMAT_DAY, TimeUtils.getTimeZone()));
						} catch (ParseException e) {
							selected.setTimeInMillis(getDefaultBirthdayMillis());
							AppLogger.info("CustomerCommonEditActivity", Log.getStackTraceString(e));
						}
					} else {
						selected.setTimeInMillis(getDefaultBirthdayMillis());
					}
					int[] defUnits = new int[] { 2, 1, 1 };
					wd = new DateTimeWheelDialog(CustomerCommonEditActivity.this, lower, upper,
							selected, new int[] { Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE }, defUnits,
							new DateTimeWheelDialog.WheelTextFormatter() {

								@Override
								public String format2(int selectedDateValue,
										Calendar selectedDateCalendar, boolean isToday,
										int startUnitIndicator) {
									String value = null;
									final long selectedDateMillis = selectedDateCalendar.getTimeInMillis();
									switch (startUnitIndicator) {
									case Calendar.DATE:
										// A date between the start of today and the start of
										// tomorrow is shown as the today label. Otherwise it is
										// shown in month-day format plus a weekday name;
										// DAY_OF_WEEK is 1 for Sunday, so subtracting 1 indexes
										// the array from 0.
										if (selectedDateMillis >= getTodayStart()
												&& selectedDateMillis < getTomorrowStart()) {
											value = getTodayLabel();
										} else {
											value = TimeUtils.formatTime(selectedDateCalendar.
													getTimeInMillis(), getMonthDayFormat(),
													TimeUtils.getTimeZone())
													+ "  " + getWeekArrays()[selectedDateCalendar.
													get(Calendar.DAY_OF_WEEK) - 1];
										}
										break;
									case Calendar.HOUR_OF_DAY:
									case Calendar.MINUTE:
										// Hour and minute wheels show the raw number with no unit.
										value = String.valueOf(selectedDateValue);
										break;
									}
									return value;
								}
							}, true);
					wd.setTag(v);
					wd.setConfirmListener(new WheelDialog.ConfirmListener() {
						
						@Override
						public boolean confirm(Context context, WheelDialog dialog, int... args) {
							Object tag = dialog.getTag();
							if (tag instanceof TextImageNormalForm) {
								((TextImageNormalForm) tag).setValue(TimeUtils.formatTime(
										((DateTimeWheelDialog) dialog).getSelectedDate().getTimeInMillis(),
										DATE_FORMAT_DAY, TimeUtils.getTimeZone()));
							}
							return true;
						}
					});
					v.setTag(wd);
				} else {
					wd = (DateTimeWheelDialog) tag;
				}
				wd.show();
			}
		});
		return result;
	}
	
	private String getYearUnit() {
		if (yearUnit == null) {
			yearUnit = getString(R.string.unit_year);
		}
		return yearUnit;
	}
	
	private String getMonthUnit() {
		if (monthUnit == null) {
			monthUnit = getString(R.string.unit_month);
		}
		return monthUnit;
	}
	
	private String getDayUnit() {
		if (dayUnit == null) {
			dayUnit = getString(R.string.unit_ri);
		}
		return dayUnit;
	}
	
	private long getServerTimeOffset() {
		// The offset is read from ApplicationUtils once and then reused for every date default and
		// range in this activity.
		if (timeOffset == null) {
			timeOffset = ApplicationUtils.getServerTimeOffset();
		}
		return timeOffset;
	}
	
	private String hintFor(CustomerProperty property) {
		// Property type 1 gets the contact-information hint; every other type gets the
		// customer-information hint.
		return getString(property.propertyType == 1 ? R.string.input_info_of_contact : R.string.input_info_of_custm);
	}
	
	protected int getLastBasicIndex() {
		return lastBasicIndex;
	}
	
	protected ContactInfoFrame createBasicFrame() {
		ContactInfoFrame result = new ContactInfoFrame(this);
		
		// allForms is cleared first because addPropertyForms refills it with this frame's property
		// rows, and collectBasicProperties and hasChanges read only that list.
		allForms.clear();
		result.setOnRemoveListener(this);
		Form form;
		int i = 0, size = basicAttrs.size();
		for (i = 0; i < size; i++) {
			CustomerAttr attr = basicAttrs.get(i);
			form = null;
			// Only types 0, 2, 3, 12, 13 and 14 produce rows, and each is built at most once per
			// activity through shownAttrTypes. Location (3) appears only on
			// CustomerUpdateActivity. lastBasicIndex becomes the child index of the last name,
			// address, location or number row, and that index anchors the custom property rows;
			// website and intro rows do not move the anchor.
			switch (attr.attrType) {
			case 0:
				if (isAttrShown(0)) {
					continue;
				}
				// 客户名称
				form = nameForm = createNameForm();
				form.showTopDivider(false);
				markAttrShown(0);
				lastBasicIndex = result.getChildCountFake();
				break;
			case 2:
				if (isAttrShown(2)) {
					continue;
				}
				// 联系地址
				form = addressForm = createAddressForm();
				markAttrShown(2);
				lastBasicIndex = result.getChildCountFake();
				break;
			case 3:
				if (isAttrShown(3) || !(this instanceof CustomerUpdateActivity)) {
					continue;
				}
				// 定位
				form = locationForm = createLocationForm();
				markAttrShown(3);
				lastBasicIndex = result.getChildCountFake();
				break;
			case 12:
				if (isAttrShown(12)) {
					continue;
				}
				// 客户编号
				form = noForm = createNoForm();
				markAttrShown(12);
				lastBasicIndex = result.getChildCountFake();
				break;
			case 13:
				if (isAttrShown(13)) {
					continue;
				}
				// 客户网站
				form = websiteForm = createWebsiteForm();
				markAttrShown(13);
				break;
			case 14:
				if (isAttrShown(14)) {
					continue;
				}
				// 客户介绍
				form = introForm = createIntroForm();
				markAttrShown(14);
				break;
			default:
				continue;
			}
			
			form.showTopDivider(true);
			// i counts attributes, not added rows. So only a row whose attribute sits first in
			// basicAttrs gets an unindented divider, and when that first attribute is skipped
			// every row is indented.
			if (i != 0) {
				form.setTopDividerIndent(true);
			} else {
				form.setTopDividerIndent(false);
			}
			
			result.addView(form);
		}
		// Custom property rows go directly below the anchoring basic row; with lastBasicIndex
		// still -1 they go to the top.
		addPropertyForms(result, getLastBasicIndex() + 1);
		result.setTitle(R.string.customer_information);
		custmContainer.addView(result);
		
		return result;
	}
	
	@Override
	public boolean confirm(Context context, WheelDialog dialog, int... args) {
		// The chosen date and today are both set to 08:00:00.000 before comparing, so only the
		// calendar day matters. Picking today is accepted; picking tomorrow shows a toast and
		// returns false.
		Calendar cal = birthdayDialog.getSelectedDate();
		cal.set(Calendar.HOUR_OF_DAY, 8);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		long timeMillis = cal.getTimeInMillis();
		Calendar current = TimeUtils.getCalendar();
		current.set(Calendar.HOUR_OF_DAY, 8);
		current.set(Calendar.MINUTE, 0);
		current.set(Calendar.SECOND, 0);
		current.set(Calendar.MILLISECOND, 0);
		if (timeMillis > current.getTimeInMillis()) {
			showToast(getString(R.string.birthday_time_illegal));
			return false;
		}
		// The Date is kept as the row's extra, which collectCustomer reads for type 18; the
		// visible text is yyyy-MM-dd.
		birthdayForm.setExtra(cal.getTime());
		String dateStr = getDateFormat().format(timeMillis);
		birthdayForm.setValue(dateStr);
		return true;
	}
	
	protected int getLastContactIndex() {
		return lastContactIndex;
	}
	
	@SuppressLint("UseSparseArrays")
	protected ContactInfoFrame createContactFrame(boolean animation) {
		ContactInfoFrame result = new ContactInfoFrame(this);
		result.addDivider(false);
		result.setOnRemoveListener(this);

		// Every type built here is recorded in shownAttrTypes, which hints and validation rely on.
		// j counts rows actually added, so the first row has no top divider and each later row
		// gets an indented one.
		int i = 0, j = 0, size = basicAttrs.size(), attrType;
		Form form;
		CustomerAttr attr;

		Map<Integer, Form> formMap = new HashMap<Integer, Form>();

		for (i = 0; i < size; i++) {
			form = null;
			attr = basicAttrs.get(i);
			attrType = attr.attrType;

			switch (attrType) {
			case 4:
				// 姓名
				markAttrShown(4);
				form = createContactNameForm(result);
				// lastContactIndex ends up at the last row of types 4 to 10. Contact custom
				// properties are inserted right after it, so remark and types 15 to 20 sit below
				// them.
				lastContactIndex = result.getChildCountFake();
				break;
			case 6:
				// 固定电话
				markAttrShown(6);
				// Phone and mobile rows get a more link whose listener appends another row. The
				// listeners cast the clicked view's tag to ContactInfoFrame, and this frame is
				// what addExtraText is given.
				form = createPhoneForm();
				((EditableForm) form).removeAllExtraViews();
				((EditableForm) form).addExtraText(R.string.more, getResources().
						getColor(R.color.public_link_text_color), getResources().
						getDimensionPixelSize(R.dimen.custm_contact_mobile_add_txt_size), result,
						getResources().getDimensionPixelSize(R.dimen.custm_extra_view_width),
						new FixedAddListener());
				// The first phone row of the frame starts its list in telForms; FixedAddListener
				// and applyContactResult extend that list.
				List<EditableForm> list = telForms.get(result);
				if (list == null) {
					list = new ArrayList<EditableForm>();
					telForms.put(result, list);
				}
				list.add((EditableForm) form);
				lastContactIndex = result.getChildCountFake();
				break;
			case 5:
				// 手机号码
				markAttrShown(5);
				form = createMobileForm();
				((EditableForm) form).removeAllExtraViews();
				((EditableForm) form).addExtraText(R.string.more, getResources().
						getColor(R.color.public_link_text_color), getResources().
						getDimensionPixelSize(R.dimen.custm_contact_mobile_add_txt_size), result,
						getResources().getDimensionPixelSize(R.dimen.custm_extra_view_width),
						new MobileAddListener());
				List<EditableForm> mobileFormList = mobileForms.get(result);
				if (mobileFormList == null) {
					mobileFormList = new ArrayList<EditableForm>();
					mobileForms.put(result, mobileFormList);
				}
				mobileFormList.add((EditableForm) form);
				lastContactIndex = result.getChildCountFake();
				break;
			case 7:
				// 职务
				markAttrShown(7);
				form = createPositionForm();
				lastContactIndex = result.getChildCountFake();
				break;
			case 8:
				// 电子邮箱
				markAttrShown(8);
				form = createEmailForm();
				lastContactIndex = result.getChildCountFake();
				break;
			case 9:
				// QQ
				markAttrShown(9);
				form = createQqForm();
				lastContactIndex = result.getChildCountFake();
				break;
			case 10:
				// 传真
				markAttrShown(10);
				form = createFaxForm();
				lastContactIndex = result.getChildCountFake();
				break;
			case 11:
				// 备注
				markAttrShown(11);
				form = createRemarkForm();
				break;
			case 15:
				markAttrShown(15);
				form = createWechatForm();
				break;
			case 16:
				markAttrShown(16);
				form = createWeiboForm();
				break;
			case 17:
				markAttrShown(17);
				form = createSexForm();
				break;
			case 18:
				markAttrShown(18);
				form = createBirthdayForm();
				break;
			case 19:
				markAttrShown(19);
				form = createHobbyForm();
				break;
			case 20:
				markAttrShown(20);
				form = createContactAddressForm();
				break;
			}
			
			if (form != null) {
				formMap.put(attrType, form);
				if (j++ != 0) {
					form.setTopDividerIndent(true);
					form.showTopDivider(true);
				}
				result.addView(form);
			}
		}

		// Contact custom properties are placed directly after the anchoring contact row and
		// registered for this frame in basicFormsByFrame.
		addContactPropertyForms(result, getLastContactIndex() + 1);

		if (size > 0) {
			result.addDivider(false);
		}
		// 设置title
		if (contactFrames.size() == 1) {
			contactFrames.get(0).setTitle(getString(R.string.contact_info) + "1");
			contactFrames.get(0).setDeleteVisibility(View.VISIBLE);
		}
		if (contactFrames.size() == 0) {
			result.setTitle(R.string.contact_info);
		} else {
			result.setTitle(getString(R.string.contact_info) + (contactFrames.size() + 1));
			result.setDeleteVisibility(View.VISIBLE);
		}
		// With animation, the frame is added while hidden and made visible as the enter scale
		// begins.
		if (animation) {
			result.setVisibility(View.GONE);
		}
		contactsContainer.addView(result);
		if (animation) {
			result.startAnimation(enterAnimation);
			result.setVisibility(View.VISIBLE);
		}
		contactFormMap.put(result, formMap);
		// The add-contact button becomes visible when the first contact frame is created.
		if (contactFrames.size() == 0) {
			addContactButton.setVisibility(View.VISIBLE);
		}
		contactFrames.add(result);
		
		// Property rows are backed up right away, so hasFrameChanges reports only edits made after
		// creation.
		backupFrameForms(result);
		
		return result;
	}
	
	protected EditableForm createAddressForm() {
		TextEditableForm result = new TextEditableForm(this);
		result.setName(R.string.address);
		result.setHint(R.string.enter_customer_address);
		result.setValueMaxLen(100);
		result.setValueSingleLine(false);
		return result;
	}
	
	protected IconForm createLocationForm() {
		final IconForm result = new IconForm(this);
		// Tapping the row opens the map picker with request code 1; the result arrives through
		// applyLocationResult.
		result.setFocusedWhenTouched(true);
		result.setValueTextSizeWithUnit(TypedValue.COMPLEX_UNIT_DIP, 15);
		result.setIcon(R.drawable.customer_location_in_form);
		result.setSingleLine(true);
		result.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openMapPicker();
			}
		});
		result.setValueGravity(Gravity.LEFT);
		result.setEllipsize(TextUtils.TruncateAt.END);
		return result;
	}
	
	protected EditableForm createNameForm() {
		// Required styling follows FieldRules at build time; applyControlHints may restyle the row
		// later.
		FieldRules requirements = new FieldRules(attrConfig);
		
		TextEditableForm result = new TextEditableForm(this);
		result.setName(R.string.customer_name);
		if (requirements.isNameRequired()) {
			result.setNameTextColor(requiredColor);
			result.setHint(getString(R.string.enter_customer_name) + requiredMark);
		} else {
			result.setNameTextColor(normalTextColor);
			result.setHint(R.string.enter_customer_name);
		}
		result.setValueMaxLen(50);
		result.setValueSingleLine(false);
		return result;
	}
	
	protected EditableForm createNoForm() {
		TextEditableForm result = new TextEditableForm(this);
		result.setName(R.string.customer_no);
		result.setHint(R.string.enter_customer_no);
		result.setValueMaxLen(100);
		result.setValueSingleLine(true);
		return result;
	}
	
	protected EditableForm createWebsiteForm() {
		TextEditableForm result = new TextEditableForm(this);
		result.setName(R.string.customer_website);
		result.setHint(R.string.enter_customer_website);
		result.setValueMaxLen(100);
		result.setValueSingleLine(true);
		return result;
	}
	
	protected EditableForm createIntroForm() {
		TextEditableForm result = new TextEditableForm(this);
		result.setName(R.string.customer_intro);
		result.setHint(R.string.enter_customer_intro);
		result.setValueMaxLine(500);
		result.setValueSingleLine(false);
		return result;
	}
	
	protected EditableForm createContactNameForm(final ContactInfoFrame frame) {
		FieldRules requirements = new FieldRules(attrConfig);
		
		TextEditableForm result = new TextEditableForm(this);
		result.setValueSingleLine(true);
		result.setContentPaddingRight(0);
		// Contact names are limited to 16 characters.
		result.setValueMaxLen(16);
		result.setName(getString(R.string.name));
		if (requirements.isContactNameRequired()) {
			result.setNameTextColor(requiredColor);
			result.setHint(getString(R.string.enter_customer_contact_name) + requiredMark);
		} else {
			result.setNameTextColor(normalTextColor);
			result.setHint(getString(R.string.enter_customer_contact_name));
		}
		result.removeAllExtraViews();
		// The icon carries the frame, read back as the clicked view's tag. Whether the name row
		// already has text is passed to the picker, and the frame is stored in pendingFrame for
		// request 1002.
		result.addExtraIcon(R.drawable.custm_contact, frame, getResources().getDimensionPixelSize(
				R.dimen.custm_extra_view_width), true, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean hasInput = false;
				Object tag = v.getTag();
				if (tag != null && tag instanceof ContactInfoFrame) {
					ContactInfoFrame cache = (ContactInfoFrame) tag;
					Map<Integer, Form> formMap = contactFormMap.get(cache);
					if (formMap != null) {
						Form nameForm = formMap.get(4);
						if (nameForm != null) {
							hasInput = !TextUtils.isEmpty(nameForm.getValue());
						}
					}
					pendingFrame = cache;
				}
				
				AppRouter.PickIntents.startPhoneContactSelect(CustomerCommonEditActivity.this, hasInput, 1002);
			}
		});
		return result;
	}
	
	protected EditableForm createMobileForm() {
		FieldRules requirements = new FieldRules(attrConfig);
		
		TextEditableForm result = new TextEditableForm(this);
		result.setContentPaddingRight(0);
		result.setName(R.string.cellphone);
		result.setInputType(InputType.TYPE_CLASS_NUMBER);
		if (requirements.isMobileRequired()) {
			result.setNameTextColor(requiredColor);
			result.setHint(getString(R.string.enter_customer_contact_cellphone) + requiredMark);
		} else {
			result.setNameTextColor(normalTextColor);
			result.setHint(getString(R.string.enter_customer_contact_cellphone));
		}
		result.setValueSingleLine(true);
		return result;
	}
	
	protected EditableForm createPhoneForm() {
		TextEditableForm result = new TextEditableForm(this);
		result.setContentPaddingRight(0);
		result.setInputType(InputType.TYPE_CLASS_NUMBER);
		result.setInputType(InputType.TYPE_CLASS_NUMBER);
		result.setName(getString(R.string.telephone));
		result.setHint(getString(R.string.enter_customer_contact_fixedphone));
		result.setValueMaxLen(19);
		result.setValueSingleLine(true);
		return result;
	}
	
	protected EditableForm createPositionForm() {
		TextEditableForm result = new TextEditableForm(this);
		result.setName(R.string.customer_contact_position);
		result.setHint(R.string.enter_customer_contact_position);
		result.setValueMaxLen(100);
		result.setValueSingleLine(true);
		return result;
	}
	
	protected EditableForm createEmailForm() {
		TextEditableForm result = new TextEditableForm(this);
		result.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		result.setName(R.string.mail_title);
		result.setHint(R.string.enter_customer_contact_email);
		result.setValueMaxLen(100);
		result.setValueSingleLine(true);
		return result;
	}
	
	protected EditableForm createQqForm() {
		TextEditableForm result = new TextEditableForm(this);
		result.setInputType(InputType.TYPE_CLASS_NUMBER);
		result.setName(R.string.qq);
		result.setHint(R.string.enter_customer_contact_qq);
		result.setValueMaxLen(19);
		result.setValueSingleLine(true);
		return result;
	}
	
	protected EditableForm createFaxForm() {
		TextEditableForm result = new TextEditableForm(this);
		result.setInputType(InputType.TYPE_CLASS_NUMBER);
		result.setName(R.string.fax);
		result.setHint(R.string.enter_customer_contact_fax);
		result.setValueMaxLen(19);
		result.setValueSingleLine(true);
		return result;
	}
	
	protected EditableForm createRemarkForm() {
		TextEditableForm result = new TextEditableForm(this);
		result.setName(R.string.remark);
		result.setHint(R.string.enter_customer_contact_remark);
		result.setValueMaxLen(500);
		result.setValueSingleLine(false);
		return result;
	}
	
	protected EditableForm createWechatForm() {
		TextEditableForm result = new TextEditableForm(this);
		result.setName(R.string.wechat);
		result.setHint(R.string.enter_contact_wechat);
		result.setValueMaxLen(100);
		result.setValueSingleLine(true);
		return result;
	}
	
	protected EditableForm createWeiboForm() {
		TextEditableForm result = new TextEditableForm(this);
		result.setName(R.string.micro_blog);
		result.setHint(R.string.enter_contact_micro_blog);
		result.setValueMaxLen(100);
		result.setValueSingleLine(true);
		return result;
	}
	
	protected Form createSexForm() {
		TextImageNormalForm result = new TextImageNormalForm(this);
		result.setFocusedWhenTouched(true);
		result.setName(R.string.sex_title);
		result.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Options are built lazily from the same localized strings parseSex compares
				// against. The clicked row is kept in sexForm so applySelectedItem, on request 2,
				// fills the right row.
				if (sexOptions == null) {
					sexOptions = new ArrayList<Serializable>();
					sexOptions.add(getString(R.string.male));
					sexOptions.add(getString(R.string.female));
				}
				// 选择性别
				sexForm = (Form) v;
				TextImageNormalForm tf = (TextImageNormalForm) v;
				
				AppRouter.SelectIntents.startSingleSelect(CustomerCommonEditActivity.this,
						getString(R.string.sex_title),
						sexOptions, -1,
						tf.getValue().trim(), null, null, 1, TextUtils.TruncateAt.MIDDLE, true,
						2);
			}
		});
		return result;
	}
	
	protected Form createBirthdayForm() {
		TextImageNormalForm result = new TextImageNormalForm(this);
		result.setFocusedWhenTouched(true);
		result.setName(R.string.birthday);
		result.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// One dialog serves every contact frame. birthdayForm is updated on each click, so
				// confirm writes into the row last clicked. The range runs from 100 years back to
				// now, and the starting selection is taken from the Date extra of the row that
				// first opened the dialog, or now.
				birthdayForm = (TextImageNormalForm) v;
				if (birthdayDialog == null) {
					long now = System.currentTimeMillis() + getServerTimeOffset();
					Calendar lower = TimeUtils.toCalendar(now);
					Calendar upper = TimeUtils.toCalendar(now);
					Calendar selected = TimeUtils.toCalendar(now);
					birthdayYear = selected.get(Calendar.YEAR);
					Object extra = birthdayForm.getExtra();
					selected.setTimeInMillis(extra instanceof Date ? ((Date) extra).getTime() : now);
					lower.add(Calendar.YEAR, -100);
					birthdayDialog = new DateTimeWheelDialog(CustomerCommonEditActivity.this, lower, upper,
							selected, new int[] { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH }, null,
							null, false);
					birthdayDialog.setCanceledOnTouchOutside(false);
					birthdayDialog.setTitle(R.string.select_date_of_born);
					birthdayDialog.setOnShowListener(new DialogInterface.OnShowListener() {
						
						@Override
						public void onShow(DialogInterface dialog) {
							
						}
					});
					birthdayDialog.setConfirmListener(CustomerCommonEditActivity.this);
				}
				birthdayDialog.show();
			}
		});
		return result;
	}
	
	protected EditableForm createHobbyForm() {
		TextEditableForm result = new TextEditableForm(this);
		result.setName(R.string.hobby);
		result.setHint(R.string.enter_contact_hobby);
		result.setValueMaxLen(500);
		result.setValueSingleLine(false);
		return result;
	}
	
	protected EditableForm createContactAddressForm() {
		TextEditableForm result = new TextEditableForm(this);
		result.setName(R.string.address_title);
		result.setHint(R.string.enter_contact_address);
		result.setValueMaxLen(100);
		result.setValueSingleLine(false);
		return result;
	}
	
	protected void updateContactTitles() {
		// With one frame, the title has no number and the delete button is hidden, so the last
		// remaining frame cannot be removed from its header. Otherwise the frames are numbered 1
		// to n in list order.
		if (contactFrames.size() == 1) {
			contactFrames.get(0).setTitle(R.string.contact_info);
			contactFrames.get(0).setDeleteVisibility(View.GONE);
		} else {
			int index = 1;
			for (ContactInfoFrame frame : contactFrames) {
				frame.setTitle(getString(R.string.contact_info) + index++);
				frame.setDeleteVisibility(View.VISIBLE);
			}
		}
	}
	
	private void initAnimations() {
		if (enterAnimation == null) {
			// Scale from 0 to full size around the centre over 300 ms; the exit animation does the
			// reverse and keeps its final state through setFillAfter.
			enterAnimation = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			enterAnimation.setDuration(300);
			enterAnimation.setInterpolator(new LinearInterpolator());
		}
		if (exitAnimation == null) {
			exitAnimation = new ScaleAnimation(1, 0, 1, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			exitAnimation.setDuration(300);
			exitAnimation.setFillAfter(true);
			exitAnimation.setInterpolator(new LinearInterpolator());
		}
	}
	
	private void bindAddButton() {
		addContactButton.setOnClickListener(this);
	}
	
	/** 打开地图拾取界面 */
	private void openMapPicker() {
		// Request code 1. An existing position is passed back to the map; the last argument is
		// true only on CustomerNewActivity.
		boolean hasLoction = location != null;
		if (hasLoction) {
			AppRouter.PickIntents.startMapProcessUse(this, 1, getString(R.string.customer_address),
					location.lon, location.lat, location.mapaddr, this instanceof CustomerNewActivity);
		} else {
			AppRouter.PickIntents.startMapProcessUse(this, 1, getString(R.string.customer_address));
		}
	}
	
	protected void applyLocationResult(Intent data) {
		if (data != null) {
			// is_delete clears both the shown text and location. Otherwise the string must split
			// on commas into at least three parts: part 2 is shown, and parts 1 and 0 are parsed
			// as the first two MapPosition arguments. Fewer parts leave everything unchanged.
			if (data.getBooleanExtra("is_delete", false)) {
				locationForm.setValue("");
				location = null;
			} else {
				String locationStr = data.getStringExtra("location");
				String[] locationArray = locationStr.split(",");
				if (locationArray != null && locationArray.length >= 3) {
					locationForm.setValue(locationArray[2]);
					location = new MapPosition(Double.parseDouble(locationArray[1]),
							Double.parseDouble(locationArray[0]), locationArray[2]);
				}
			}
		}
	}
	
	/**
	 * 应用地图选点的结果
	 */
	protected void applyLocationString(String locationStr) {
		// Same parsing as applyLocationResult, for a location string received directly; null or a
		// string with fewer than three parts is ignored.
		if (locationStr != null) {
			String[] locationArray = locationStr.split(",");
			if (locationArray != null && locationArray.length >= 3) {
				locationForm.setValue(locationArray[2]);
				location = new MapPosition(Double.parseDouble(locationArray[1]),
						Double.parseDouble(locationArray[0]), locationArray[2]);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// onCancel is empty here, so unless a subclass overrides it the back key does nothing.
		onCancel();
	}
	
	protected void trySave() {
		if (!validateInput()) {
			return;
		}
		try {
			// onCustomerReady is reached only after validation passes. A NullPointerException
			// while collecting, for example from a frame tagged with an id missing from
			// customer.contacts, shows a data-error alert instead, and onCustomerReady is not
			// called.
			onCustomerReady(collectCustomer());
		} catch (NullPointerException e) {
			new MoaAlertDialog.Builder(this, MoaAlertDialog.AlertButtonStyle.ONE)
					.setMessage(getString(R.string.data_error_quit_and_retry)).show();
			AppLogger.info("CustomerCommonEditActivity", Log.getStackTraceString(e));
		}
	}
	
	protected void onCustomerReady(Customer customer) {}
	
	protected Customer collectCustomer() {
		// A customer already set by a subclass is reused, so fields not handled here keep their
		// values. Each text field is trimmed, and an empty result sets the field to null.
		if (customer == null) {
			customer = new Customer();
		}
		String custname = nameForm.getValue().trim();
		if (!TextUtils.isEmpty(custname)) {
			customer.name = custname;
		} else {
			customer.name = null;
		}
		String addr = addressForm.getValue().trim();
		if (!TextUtils.isEmpty(addr)) {
			customer.addr = addr;
		} else {
			customer.addr = null;
		}
		if (location != null) {
			customer.position = location;
		} else {
			customer.position = null;
		}
		// contactIds is rebuilt from followers only when the follower picker is shown.
		if (!hideFollowers && followers != null) {
			List<Long> contactIds = new ArrayList<Long>();
			for (Contact contact : followers) {
				contactIds.add(contact.serverId);
			}
			customer.contactIds = contactIds;
		}
		if (noForm != null) {
			String no = noForm.getValue().trim();
			if (!TextUtils.isEmpty(no)) {
				customer.no = no;
			} else {
				customer.no = null;
			}
		}
		if (websiteForm != null) {
			String website = websiteForm.getValue().trim();
			if (!TextUtils.isEmpty(website)) {
				customer.sharedUserNames = new ArrayList<String>();
				customer.sharedUserNames.add(website);
			} else {
				customer.sharedUserNames = null;
			}
		}
		if (introForm != null) {
			String intro = introForm.getValue().trim();
			if (!TextUtils.isEmpty(intro)) {
				customer.introduction = intro;
			} else {
				customer.introduction = null;
			}
		}
		
		List<Customer.CusContact> contacts;
		if (customer.contacts == null) {
			contacts = customer.contacts = new ArrayList<Customer.CusContact>();
		} else {
			contacts = customer.contacts;
		}

		// Existing contacts are indexed by contactId. A frame whose tag is a Long is bound to the
		// existing contact with that id and edited in place; any other frame makes a new contact
		// with id -1.
		Map<Long, Customer.CusContact> oldMap = new HashMap<Long, Customer.CusContact>();
		for (Customer.CusContact cc : contacts) {
			oldMap.put(cc.contactId, cc);
		}
		
		Customer.CusContact cc;
		boolean valid;
		Set<Map.Entry<ContactInfoFrame, Map<Integer, Form>>> entrySet = contactFormMap.entrySet();
		ContactInfoFrame frame;
		Map<Integer, Form> map;
		Set<Map.Entry<Integer, Form>> mapSet;
		EditableForm ef;
		String data;
		Object dataObj;
		for (Map.Entry<ContactInfoFrame, Map<Integer, Form>> mapEntry : entrySet) {
			frame = mapEntry.getKey();
			map = mapEntry.getValue();
			dataObj = frame.getTag();
			if (dataObj == null || !(dataObj instanceof Long)) {
				cc = new Customer.CusContact();
				cc.contactId = -1l;// 标识新建
			} else {
				cc = oldMap.get(((Long) dataObj).longValue());
			}
			// valid turns true once any field in the frame has content. A blank new frame
			// therefore adds nothing.
			valid = false;
			mapSet = map.entrySet();
			for (Map.Entry<Integer, Form> e : mapSet) {
				if (e.getKey() == null) {
					continue;
				}
				switch (e.getKey().intValue()) {
				case 4:
					data = e.getValue().getValue();
					if (!TextUtils.isEmpty(data)) {
						valid = true;
						cc.name = data.trim();
					} else {
						cc.name = null;
					}
					continue;
				case 5:
					// 多手机号码
					cc.mobiles = new ArrayList<String>();
					ef = (EditableForm) e.getValue();
					boolean hasMobiles = false;
					while (true) {
						data = ef.getValue();
						if (!TextUtils.isEmpty(data)) {
							hasMobiles = true;
							valid = true;
							cc.mobiles.add(StringUtils.normalizeNumber(data));
						}
						if (ef.getNext() == null) {
							break;
						} else {
							ef = ef.getNext();
						}
					}
					if (!hasMobiles) {
						cc.mobiles = null;
					}
					continue;
				case 6:
					// 多个固定电话号码
					cc.phones = new ArrayList<String>();
					ef = (EditableForm) e.getValue();
					boolean hasPhones = false;
					while (true) {
						data = ef.getValue();
						if (!TextUtils.isEmpty(data)) {
							hasPhones = true;
							valid = true;
							cc.phones.add(StringUtils.normalizeNumber(data));
						}
						if (ef.getNext() == null) {
							break;
						} else {
							ef = ef.getNext();
						}
					}
					if (!hasPhones) {
						cc.phones = null;
					}
					continue;
				case 7:
					data = e.getValue().getValue();
					if (!TextUtils.isEmpty(data)) {
						valid = true;
						cc.titles = new ArrayList<String>();
						cc.titles.add(data);
					} else {
						cc.titles = null;
					}
					continue;
				case 8:
					data = e.getValue().getValue();
					if (!TextUtils.isEmpty(data)) {
						valid = true;
						cc.emails = new ArrayList<String>();
						cc.emails.add(data);
					} else {
						cc.emails = null;
					}
					continue;
				case 9:
					data = e.getValue().getValue();
					if (!TextUtils.isEmpty(data)) {
						valid = true;
						cc.qqs = new ArrayList<String>();
						cc.qqs.add(data);
					} else {
						cc.qqs = null;
					}
					continue;
				case 10:
					data = e.getValue().getValue();
					if (!TextUtils.isEmpty(data)) {
						valid = true;
						cc.faxes = new ArrayList<String>();
						cc.faxes.add(data);
					} else {
						cc.faxes = null;
					}
					continue;
				case 11:
					data = e.getValue().getValue();
					if (!TextUtils.isEmpty(data)) {
						valid = true;
						cc.note = data;
					} else {
						cc.note = null;
					}
					continue;
				case 15:
					data = e.getValue().getValue();
					if (!TextUtils.isEmpty(data)) {
						valid = true;
						cc.wechatList = new ArrayList<String>();
						cc.wechatList.add(data);
					} else {
						cc.wechatList = null;
					}
					continue;
				case 16:
					data = e.getValue().getValue();
					if (!TextUtils.isEmpty(data)) {
						valid = true;
						cc.weiboList = new ArrayList<String>();
						cc.weiboList.add(data);
					} else {
						cc.weiboList = null;
					}
					continue;
				case 17:
					data = e.getValue().getValue();
					if (!TextUtils.isEmpty(data)) {
						valid = true;
						cc.sex = parseSex(data);
					} else {
						cc.sex = null;
					}
					continue;
				case 18:
					dataObj = e.getValue().getExtra();
					if (dataObj instanceof Date) {
						valid = true;
						cc.birthday = (Date) dataObj;
					} else {
						cc.birthday = null;
					}
					continue;
				case 19:
					data = e.getValue().getValue();
					if (!TextUtils.isEmpty(data)) {
						valid = true;
						cc.hobby = data;
					} else {
						cc.hobby = null;
					}
					continue;
				case 20:
					data = e.getValue().getValue();
					if (!TextUtils.isEmpty(data)) {
						valid = true;
						cc.address = data;
					} else {
						cc.address = null;
					}
					continue;
				}
			}
			// Any changed contact custom property also makes the frame valid.
			cc.properties = collectContactProperties(frame);
			if (cc.properties != null) {
				valid = true;
			}
			// An existing contact stays even if every field is now empty; it is only taken out of
			// oldMap. A new contact is appended only when valid.
			if (cc.contactId != -1) {
				oldMap.remove(Long.valueOf(cc.contactId));
			} else if (valid) {
				contacts.add(cc);
			}
		}
		// Contacts left in oldMap had no frame, for example because their frame was removed, so
		// they are dropped from the customer.
		contacts.removeAll(oldMap.values());
		customer.properties = collectBasicProperties();
		return customer;
	}
	
	/**
	 * 收集客户基本属性
	 */
	private List<CustomerProperty> collectBasicProperties() {
		// Only rows changed since backup contribute. Their value is written into the shared
		// property definition itself. Returns null, not an empty list, when nothing changed.
		List<CustomerProperty> result = null;
		for (Form form : allForms) {
			Object extra = form.getExtra();
			if (!(extra instanceof CustomerProperty))
				continue;
			CustomerProperty property = (CustomerProperty) extra;
			if (collectProperty(property, form)) {
				if (result == null) {
					result = new ArrayList<CustomerProperty>();
				}
				result.add(property);
			}
		}
		return result;
	}
	
	/**
	 * 收集联系属性
	 */
	private List<CustomerProperty> collectContactProperties(ContactInfoFrame frame) {
		List<CustomerProperty> result = null;
		// Walks this frame's property rows; null when the frame has none or none changed.
		List<Form> forms = basicFormsByFrame.get(frame);
		if (forms != null) {
			for (Form form : forms) {
				Object extra = form.getExtra();
				if (!(extra instanceof CustomerProperty))
					continue;
				CustomerProperty property = (CustomerProperty) extra;
				// Each frame works on its own copy of the definition, so several contact frames do
				// not overwrite one another's values.
				CustomerProperty contactProperty = new CustomerProperty(property);// 新建联系属性实例
				if (collectProperty(contactProperty, form)) {
					if (result == null) {
						result = new ArrayList<CustomerProperty>();
					}
					result.add(contactProperty);
				}
			}
		}
		return result;
	}
	
	private boolean collectProperty(CustomerProperty property, Form form) {
		// Unchanged rows are left out, so their stored values are not resent.
		if (form.isChanged()) {
			property.value = form.getValueTrim();
			return true;
		}
		return false;
	}
	
	protected void onCancel() {}
	
	protected boolean validateInput() {
		// Checks run in order: customer name, each frame's contact name, each frame's first
		// mobile, then followers. The first failure posts a message and returns false.
		FieldRules requirements = new FieldRules(attrConfig);

		if (requirements.isNameRequired() && isAttrShown(0)) {
			if (TextUtils.isEmpty(nameForm.getValue())) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						DialogUtils.showMessage(CustomerCommonEditActivity.this, R.string.customer_validate_please_enter_name);
					}
				});
				return false;
			}

			// Length is measured after trimming: " A " is non-empty but trims to one character and
			// is rejected.
			if (nameForm.getValue().trim().length() < 2) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						DialogUtils.showMessage(CustomerCommonEditActivity.this,
								R.string.customer_validate_name_must_has_2_char_at_least);
					}
				});
				return false;
			}
		}

		if (requirements.isContactNameRequired() && isAttrShown(4)) {
			String contactName;
			Collection<Map<Integer, Form>> formMaps = contactFormMap.values();
			for (Map<Integer, Form> formMap : formMaps) {
				// Every contact frame must have a non-empty name of at least two characters that
				// passes CharacterUtils.isValidName.
				contactName = formMap.get(4).getValue().trim();

				if (TextUtils.isEmpty(contactName)) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DialogUtils.showMessage(CustomerCommonEditActivity.this,
									R.string.customer_validate_please_enter_contact_name);
						}
					});
					return false;
				}

				if (contactName.length() < 2) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DialogUtils.showMessage(CustomerCommonEditActivity.this,
									R.string.name_short_alert);
						}
					});
					return false;
				}

				if (!CharacterUtils.isValidName(contactName)) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DialogUtils.showMessage(CustomerCommonEditActivity.this,
									R.string.name_rules);
						}
					});
					return false;
				}
			}
		}

		if (requirements.isMobileRequired() && isAttrShown(5)) {
			Collection<Map<Integer, Form>> formMaps = contactFormMap.values();
			for (Map<Integer, Form> formMap : formMaps) {
				// Only the first mobile row of each frame is checked; extra linked rows are not
				// required.
				if (TextUtils.isEmpty(formMap.get(5).getValueTrim())) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							DialogUtils.showMessage(CustomerCommonEditActivity.this,
									R.string.customer_validate_please_enter_contact_cellphone);
						}
					});
					return false;
				}
			}
		}

		if (followers.size() <= 0) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					DialogUtils.showMessage(CustomerCommonEditActivity.this, R.string.please_select_followman);
				}
			});
			return false;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left: {
				onCancel();
			}
			break;
			case R.id.view_title_right: {
				trySave();
			}
			break;
			case R.id.tv_add_contact: {
				// 限制最大添加数量
				int len = contactFrames.size();
				// At most 10 contact frames. The alert is built once and reused.
				if (len >= 10) {
					if (maxContactAlert == null) {
						maxContactAlert = new MoaAlertDialog.Builder(this, MoaAlertDialog.AlertButtonStyle.ONE)
								.setMessage(getString(R.string.max_contact_alert, 10)).create();
					}
					maxContactAlert.showDialog();
					return;
				}
				// Frames added from the button are created without the enter animation.
				createContactFrame(false);
				break;
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleNewIntent(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (!hideFollowers) {
			// Resets the follower layout's click lock each time the screen starts again, for
			// example after returning from the picker.
			followerLayout.resetClickLock();
		}
	}
	
	/**
	 * new intent to current activity, may contain selected followers
	 */
	public void handleNewIntent(Intent intent) {
		// Only results with has_choose_type 1 and extension tag 15, the tag given to
		// followerLayout, add the shared chooser's selection to followers. The chooser is cleared
		// every time.
		int hasExtra = intent.getIntExtra("has_choose_type", 0);
		if (hasExtra == 1) {
			List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
			int tag = intent.getIntExtra("extension_tag", -1);
			if (tag == 15) {// followmen
				followers.addAll(contacts);
				followerLayout.refresh();
			}
		}
		MoaApplication.getInstance2().getRosterChooser().clear();
	}
	
	protected void applySelectedItem(Intent intent) {
		String selected = (String) intent.getSerializableExtra("extra_selected_item");
		if (sexForm != null) {
			sexForm.setValue(selected);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are applied. The codes match their launchers: 1 map, 2 sex, 1001
		// customer type, 1002 phone contact, 2000 label.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				applyLocationResult(data);
				break;
			case 2:
				applySelectedItem(data);
				break;
			case 1001:
				applyTypeResult(data);
				break;
			case 1002:
				applyContactResult(data);
				break;
			case 2000:
				applyLabelResult(data);
				break;
			default:
				break;
			}
		}
	}
	
	private void applyLabelResult(Intent data) {
		if (data != null) {
			CustomerLabelDoc.CustomerLabelRecord selected = (CustomerLabelDoc.CustomerLabelRecord) data
					.getSerializableExtra("extra_selected_item");
			if (labelForm != null) {
				CustomerLabelDoc.CustomerLabelRecord record = (CustomerLabelDoc.CustomerLabelRecord) labelForm
						.getExtra();
				// The placeholder id -1 clears both the row text and extra2, which stops a label
				// value from being kept.
				if (selected.customerLabel.id != -1) {
					labelForm.setValue(selected.customerLabel.name);
					labelForm.setExtra2(selected);
				} else {
					labelForm.setValue("");
					labelForm.setExtra2(null);
				}
			}
		}
	}
	
	private void applyTypeResult(Intent result) {
		if (result != null) {
			customerType = (CustomerType) result.getParcelableExtra("extra_custm_type_selected");
			// A null type or a negative index clears typeForm; the chosen type stays in
			// customerType either way.
			if (customerType != null && customerType.index >= 0) {
				typeForm.setValue(customerType.name);
			} else {
				typeForm.setValue("");
			}
		}
	}
	
	private void applyContactResult(Intent result) {
		if (result != null) {
			SimpleContact simpleContact = (SimpleContact) result.getParcelableExtra("extra_simple_contact_selected");
			if (simpleContact != null) {
				EditableForm form;
				List<EditableForm> forms;
				// Fills pendingFrame from the chosen phone contact: the name if one is present,
				// phone and mobile rows from its accounts, and the first email. Nothing happens if
				// that frame is no longer in contactFormMap.
				Map<Integer, Form> formMap = contactFormMap.get(pendingFrame);
				if (formMap != null) {
					EditableForm nameForm = (EditableForm) formMap.get(4);
					EditableForm mobileForm = (EditableForm) formMap.get(5);
					EditableForm phoneForm = (EditableForm) formMap.get(6);
					String name = simpleContact.getName();
					if (!TextUtils.isEmpty(name)) {
						nameForm.setValue(name);
						nameForm.setSelection(name.length());
					}
					List<SimpleAccount> accounts = simpleContact.getAccounts();
					EditableForm nextForm;
					// clear all phone numbers
					EditableForm phoneNext = phoneForm;
					EditableForm mobileNext = mobileForm;
					// All existing phone and mobile rows in the linked chains are blanked first,
					// so numbers from the previous contact do not remain.
					while (phoneNext != null) {
						phoneNext.setValue("");
						phoneNext = phoneNext.getNext();
					}
					while (mobileNext != null) {
						mobileNext.setValue("");
						mobileNext = mobileNext.getNext();
					}
					if (accounts != null) {
						// A missing row type counts as already full. Without a mobile row, for
						// example, every account goes down the phone branch.
						boolean sampleChecked = (phoneForm == null);
						boolean mobileChecked = (mobileForm == null);
						int mCount = 0, pCount = 0;
						String account;
						for (SimpleAccount sa : accounts) {
							if (sa == null || sa.account == null) {
								continue;
							}
							account = sa.account.trim();
							// Accounts that match the mobile pattern fill the mobile chain, and
							// all others fill the phone chain. Each chain takes at most three; the
							// fourth account of a kind only marks that chain full.
							if (mobileChecked || !account.matches("((1[3,5,8]{1}[0-9]{1})|147)[0-9]{8}")) {
								if (!sampleChecked) {
									if (pCount++ >= 3) {
										sampleChecked = true;
									} else {
										// The first account of a kind reuses the head row. Later
										// ones reuse the next linked row, or create one, link it
										// and insert it directly below, numbering labels the way
										// FixedAddListener does.
										if (pCount > 1) {
											if (phoneForm.getNext() == null) {
												form = createPhoneForm();
												phoneForm.setNext(form);
												form.showTopDivider(true);
												forms = telForms.get(pendingFrame);
												if (forms.size() == 1) {
													((TextEditableForm) forms.get(0)).setName(getString(
															R.string.telephone) + "1");
												}
												phoneForm.removeAllExtraViews();
												forms.add(form);
												((TextEditableForm) form).setName(getString(R.string.telephone)
														+ forms.size());
												int index = pendingFrame.indexOfChild(phoneForm);
												if (index != -1) {
													pendingFrame.addView(form, index + 1);
												} else {
													AppLogger.info("CustomerCommonEditActivity", "index == -1");
												}
											} else {
												nextForm = phoneForm.getNext();
												form = nextForm;
											}
										} else {
											form = phoneForm;
										}
										form.setValue(account);
										form.setSelection(account.length());
										phoneForm = form;
									}
								}
							} else {
								if (!mobileChecked) {
									if (mCount++ >= 3) {
										mobileChecked = true;
									} else {
										// Trace for accounts m1, p1, m2 in a fresh frame: m1 goes
										// into the mobile head, p1 into the phone head, and m2
										// into a new second mobile row after the head is renamed
										// with suffix 1.
										if (mCount > 1) {
											if (mobileForm.getNext() == null) {
												form = createMobileForm();
												mobileForm.setNext(form);
												form.showTopDivider(true);
												forms = mobileForms.get(pendingFrame);
												if (forms.size() == 1) {
													((TextEditableForm) forms.get(0)).setName(getString(
															R.string.cellphone) + "1");
												}
												mobileForm.removeAllExtraViews();
												forms.add(form);
												((TextEditableForm) form).setName(getString(R.string.cellphone)
														+ forms.size());
												int index = pendingFrame.indexOfChild(mobileForm);
												if (index != -1) {
													pendingFrame.addView(form, index + 1);
												} else {
													AppLogger.info("CustomerCommonEditActivity", "index == -1");
												}
											} else {
												nextForm = mobileForm.getNext();
												form = nextForm;
											}
										} else {
											form = mobileForm;
										}
										form.setValue(account);
										form.setSelection(account.length());
										mobileForm = form;
									}
								}
							}
							// Stops reading accounts once both chains are full.
							if (mobileChecked && sampleChecked) {
								break;
							}
						}
						// If fewer than three mobile rows exist, the more link is restored on the
						// last one. Phone rows get the same treatment only when the frame has
						// them.
						if (mobileForms.get(pendingFrame).size() < 3) {
							EditableForm ef = (EditableForm) formMap.get(5);
							while (ef.getNext() != null) {
								ef = ef.getNext();
							}
							ef.removeAllExtraViews();
							ef.addExtraText(R.string.more, getResources().getColor(
									R.color.public_link_text_color), getResources()
									.getDimensionPixelSize(R.dimen.custm_contact_mobile_add_txt_size),
									pendingFrame, getResources().getDimensionPixelSize(
											R.dimen.custm_extra_view_width), new MobileAddListener());
						}
						if (isAttrShown(6) && (telForms.get(pendingFrame) != null)
								&& (telForms.get(pendingFrame).size() < 3)) {
							EditableForm ef = (EditableForm) formMap.get(6);
							while (ef.getNext() != null) {
								ef = ef.getNext();
							}
							ef.removeAllExtraViews();
							ef.addExtraText(R.string.more, getResources().getColor(
									R.color.public_link_text_color), getResources()
									.getDimensionPixelSize(R.dimen.custm_contact_mobile_add_txt_size),
									pendingFrame, getResources().getDimensionPixelSize(
											R.dimen.custm_extra_view_width), new FixedAddListener());
						}
					}
					// emails
					Form emailForm = formMap.get(8);
					// Email is cleared, then set to the contact's first email account when there
					// is one.
					if (emailForm != null) {
						emailForm.setValue("");
					}
					if (emailForm != null && simpleContact.emailAccounts != null && simpleContact.emailAccounts.size() > 0) {
						emailForm.setValue(simpleContact.emailAccounts.get(0));
					}
				}
			}
		}
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The EditText's tag is a label view. It is shown when the field gains focus with text and
		// hidden when focus is lost; gaining focus with empty text leaves it unchanged.
		if (v instanceof EditText) {
			View nameText = (View) v.getTag();
			if (nameText != null) {
				if (hasFocus && !TextUtils.isEmpty(((EditText) v).getEditableText())) {
					nameText.setVisibility(View.VISIBLE);
				} else if (!hasFocus) {
					nameText.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	protected Sex parseSex(String sex) {
		// Maps the localized male or female strings, the same ones the sex picker offers, to Sex.
		// Any other text gives null.
		if (getString(R.string.male).equals(sex)) {
			return Sex.MALE;
		} else if (getString(R.string.female).equals(sex)) {
			return Sex.FEMALE;
		}
		return null;
	}
	
	protected String sexToString(Sex sex) {
		// Inverse of parseSex; null or any other value gives null.
		String result = null;
		if (sex == Sex.MALE) {
			result = getString(R.string.male);
		} else if (sex == Sex.FEMALE) {
			result = getString(R.string.female);
		}
		return result;
	}
	
	protected String formatDate(Date date) {
		return date != null ? getDateFormat().format(date) : null;
	}
	
	protected SimpleDateFormat getDateFormat() {
		// A new formatter is made on each call, using the yyyy-MM-dd pattern in the TimeUtils time
		// zone, so no formatter instance is shared.
		SimpleDateFormat result = new SimpleDateFormat("yyyy-MM-dd");
		result.setTimeZone(TimeUtils.getTimeZone());
		return result;
	}
	
	/** 有标签属性和标签权限时，在客户信息框中添加标签表单 */
	protected abstract void onContactFrameCreated(ContactInfoFrame frame);
	
	/** 为手机号码添加表单的监听类 */
	protected class MobileAddListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// The clicked view's tag is the frame. The new row goes right after the current last
			// row and is linked through setNext, so collectCustomer walks it. The new row gets
			// focus 200 ms after it is added.
			ContactInfoFrame frame = (ContactInfoFrame) v.getTag();
			List<EditableForm> list = mobileForms.get(frame);
			
			int curSize = list.size();
			EditableForm last = list.get(curSize - 1);
			last.removeAllExtraViews();
			
			final EditableForm newForm = createMobileForm();
			
			// 获取焦点
			newForm.postDelayed(new Runnable() {
				@Override
				public void run() {
					newForm.requestFocus();
				}
			}, 200);
			
			last.setNext(newForm);
			newForm.showTopDivider(true);
			
			if (list.size() == 1) {
				((TextEditableForm) list.get(0)).setName(getString(R.string.cellphone) + "1");
			}
			
			((TextEditableForm) newForm).setName(getString(R.string.cellphone) + (list.size() + 1));
			
			// The more link moves to the new row only while the total stays under three. From one
			// row, the second keeps it; from two, the third does not, which caps mobiles at three.
			if (curSize + 1 < 3) {
				newForm.removeAllExtraViews();
				newForm.addExtraText(R.string.more, getResources().getColor(R.color.public_link_text_color),
						getResources().getDimensionPixelSize(R.dimen.custm_contact_mobile_add_txt_size), frame,
						getResources().getDimensionPixelSize(R.dimen.custm_extra_view_width), MobileAddListener.this);
			}
			
			list.add(newForm);
			
			int lastIndex = frame.indexOfChild(last);
			frame.addView(newForm, lastIndex + 1);
		}
	}
	
	/** 为固定电话添加表单的监听类 */
	protected class FixedAddListener implements View.OnClickListener {
		
		@Override
		public void onClick(View v) {
			// Same steps as MobileAddListener for phone rows: append after the last row, link with
			// setNext, number the labels, and keep the more link only below three rows.
			ContactInfoFrame frame = (ContactInfoFrame) v.getTag();
			List<EditableForm> list = telForms.get(frame);
			
			int curSize = list.size();
			EditableForm last = list.get(curSize - 1);
			last.removeAllExtraViews();
			
			final EditableForm newForm = createPhoneForm();
			
			// 获取焦点
			newForm.postDelayed(new Runnable() {
				@Override
				public void run() {
					newForm.requestFocus();
				}
			}, 200);
			
			last.setNext(newForm);
			newForm.showTopDivider(true);
			
			if (list.size() == 1) {
				((TextEditableForm) list.get(0)).setName(getString(R.string.telephone) + "1");
			}
			
			((TextEditableForm) newForm).setName(getString(R.string.telephone) + (list.size() + 1));
			
			if (curSize + 1 < 3) {
				newForm.removeAllExtraViews();
				newForm.addExtraText(R.string.more, getResources().getColor(R.color.public_link_text_color),
						getResources().getDimensionPixelSize(R.dimen.custm_contact_mobile_add_txt_size), frame,
						getResources().getDimensionPixelSize(R.dimen.custm_extra_view_width), FixedAddListener.this);
			}
			
			list.add(newForm);
			
			int lastIndex = frame.indexOfChild(last);
			frame.addView(newForm, lastIndex + 1);
		}
	}
	
}
