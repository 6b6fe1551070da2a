/*
 * Drives the shared form for creating and editing a CRM product inside a BaseImageCacheActivity:
 * it binds the form views, fills them from a CrmProductDetailVo when editing, handles picker and
 * photo results, checks input, and saves through CrmProductLineCache in a background task.
 * fillDetail records the pre-edit values in the default* fields, propKeys and picKeys. Every
 * is*Changed check compares the current view contents against those baselines, which decide
 * whether submit saves an edit and whether leaving asks for confirmation. Picker and photo taps
 * start activities with request codes 100 to 105, and their results are handled by the on*Result
 * methods. saveState and restoreState carry both the inputs and the baselines across recreation.
 */
package com.garsadex.pocket.crm_product.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.validator.FormValidator;
import com.garsadex.pocket.common.validator.Validator.Validation;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_product.activity.CrmProductEditActivity;
import com.garsadex.pocket.crm_product.activity.CrmProductNewCreateActivity;
import com.garsadex.pocket.crm_product.helper.ProductFilter;
import com.garsadex.pocket.crm_product.helper.ProductStateHelper;
import com.garsadex.pocket.crm_product.pojo.CrmProduct;
import com.garsadex.pocket.crm_product.pojo.CrmProduct2;
import com.garsadex.pocket.crm_product.pojo.CrmProductClass;
import com.garsadex.pocket.crm_product.pojo.CrmProductUnit;
import com.garsadex.pocket.crm_product.service.CrmProductLineCache;
import com.garsadex.pocket.crm_product.vo.CrmProductDetailVo;
import com.garsadex.pocket.crm_product.vo.CrmProductLineVo;
import com.garsadex.pocket.filter.DecimalInputFilter;
import com.garsadex.pocket.notepad.activity.CompressMultiplePickerParams;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser.TransTypePicture;
import com.garsadex.pocket.photo.CameraPhotoHouse;
import com.garsadex.pocket.photo.PictureList;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog.OnItemSelectListener;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout.OnPictureClickListener;
import com.garsadex.pocket.uin.widget.Form;
import com.garsadex.pocket.uin.widget.FormEditText;
import com.garsadex.pocket.uin.widget.PictureLayoutController;
import com.garsadex.pocket.uin.widget.PropFormLayout;
import com.garsadex.pocket.uin.widget.PropFormLayout.FormDecorator;
import com.garsadex.pocket.uin.widget.TextEditableForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.BitmapUtils.CompResult;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.ui.PropFieldExtra;
import com.garsadex.pocket.utils.ui.PropFormMaker;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品新建/编辑的控制类
 */
public class CrmProductController implements OnClickListener, OnPictureClickListener {
	
	/**
	 * CREATE compares unit and state against the form's initial placeholder texts and always
	 * saves; EDIT compares every field against the values loaded by fillDetail and saves only when
	 * something differs.
	 */
	public static enum ActionType{
		CREATE,
		EDIT
	};
	
	public TextEditableForm productNameForm; //产品名称
	private TextEditableForm moneyForm; //单价
	private TextImageNormalForm unitForm; //单位
	private TextImageNormalForm stateForm; //产品状态
	private TextImageNormalForm catalogForm; //产品目录
	private TextEditableForm numberForm;//编号
	private FormEditText describeForm; //描述
	
	private PropFormMaker propFormMaker; //自定义属性的表单工厂类
	private PropFormLayout propLayout; //自定义属性的表单布局
	
	private FlexiblePictureLayout pictureLayout; //产品图片
	private PictureLayoutController pictureManager;
	private PictureList pictureList; //产品图片返回值包装类
	private CameraPhotoHouse pictureSelector; //产品图片选择器
	private ScrollView scrollView;
	
	/**
	 * Used as the Context for views, strings and dialogs, and cast to the concrete create or edit
	 * activity in tryExitCreate and tryExitEdit, so each exit method may only be called from its
	 * matching activity.
	 */
	private BaseImageCacheActivity activity; //要交互的Activity,可以是产品的新建/编辑Activity
	
	private CrmProductUnit unit; //单位实体类
	private CrmProductClass catalog; //产品目录分类
	/**
	 * Shared cap for the picture layout, its controller and the gallery picker, which is asked
	 * only for the remaining slots.
	 */
	private int maxPicCount = 20; //最多选择的图片数
	/**
	 * Concatenated file keys of the pictures loaded by setPictures; isPicturesChanged compares it
	 * with the same concatenation built from the current pictures.
	 */
	private StringBuilder picKeys = new StringBuilder(); //编辑前产品图片的初始值拼接的串
	/**
	 * Baseline built by rebuildPropsText, holding the saved number when its row is visible
	 * followed by each displayed prop value; isPropsChanged compares it with buildPropsString.
	 */
	private StringBuilder propKeys = new StringBuilder(); //编辑前自定义属性的初始值拼接的串
	
	/**
	 * Stays -1 until fillDetail or restoreState sets a server id; saveState writes it only when
	 * positive.
	 */
	private long productId = -1; //产品id
	/**
	 * Each default* string starts empty, so in create mode any non-blank input counts as a change;
	 * fillDetail and restoreState replace them with the loaded values.
	 */
	private String defaultState = ""; //编辑前产品的初始状态
	private String defaultName = ""; //编辑前产品的初始名称
	private String defaultCatalog = ""; //编辑前产品的初始目录
	private String defaultDesc = ""; //编辑前产品的初始描述
	private String defaultMoney = ""; //编辑前产品的初始单价
	private String defaultUnit = ""; //编辑前产品的初始单位
	private String defaultNumber = ""; //编辑前产品的初始编号
	/**
	 * Clones of the product's saved props, sent unchanged as oldProps in the edit request.
	 */
	private List<CrmProduct2> defaultProps = new ArrayList<CrmProduct2>(); //编辑前自定义属性的初始对象
	
	/**
	 * Holds the non-empty rule registered for the price form in initViews.
	 */
	protected FormValidator validator = new FormValidator();
	
	public CrmProductController(BaseImageCacheActivity activity){
		this.activity = activity;
		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		this.scrollView = (ScrollView)this.activity.findViewById(R.id.scrollView);
		
		this.productNameForm = (TextEditableForm)this.activity.findViewById(R.id.et_product_name);
		this.moneyForm = (TextEditableForm)this.activity.findViewById(R.id.et_product_money);
		this.numberForm = (TextEditableForm)this.activity.findViewById(R.id.et_product_id);
		this.describeForm = (FormEditText)this.activity.findViewById(R.id.et_product_describe);
		
		//什么时候显示编号由传入的属性决定
		
		this.unitForm = (TextImageNormalForm)this.activity.findViewById(R.id.tv_product_unit);
		this.stateForm = (TextImageNormalForm)this.activity.findViewById(R.id.tv_product_state);
		this.catalogForm = (TextImageNormalForm)this.activity.findViewById(R.id.tv_product_catalog);
		
		// All three picker rows route to onClick(View), which branches on the view id.
		this.unitForm.setOnClickListener(this);
		this.stateForm.setOnClickListener(this);
		this.catalogForm.setOnClickListener(this);
		
		//自定义字段
		this.propFormMaker = new PropFormMaker(this.activity, -100);
		this.propLayout = (PropFormLayout) this.activity.findViewById(R.id.propFormLayout_new_product);
		this.propLayout.setPropFormLayoutType(1);
		this.propLayout.setPropFormMaker(this.propFormMaker);
		
		//产品照片
		this.pictureLayout = (FlexiblePictureLayout)this.activity.findViewById(R.id.gl_photo_container);
		this.pictureLayout.setImageWorker(this.activity.getImageCache());
		this.pictureLayout.setMaxCount(this.maxPicCount);
		// pictureManager adds and removes thumbnails in pictureLayout while pictureList keeps the
		// matching picture data in the same order; setPictures, onCameraResult, removePictures and
		// restoreState change both together.
		this.pictureManager = new PictureLayoutController(pictureLayout, maxPicCount);
		this.pictureManager.resetLayout();
		this.pictureList = new PictureList();
		// pictureSelector starts the camera in PhotoSourceCallback and parses gallery results in
		// onGalleryResult.
		this.pictureSelector = new CameraPhotoHouse(this.activity, activity.getImageCache(), true);
		// Taps on thumbnails and on the placeholder tiles arrive in onClick(int, String, List).
		this.pictureLayout.setOnPictureClicListener(this);
		
		//设置私有属性，只能输入数字和大写，小写字母
		this.numberForm.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghigklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
		//限制单价输入两位小数
		this.moneyForm.addFilter(new DecimalInputFilter(10,2));
		// TYPE_CLASS_NUMBER combined with the decimal flag asks for a numeric keyboard that also
		// allows a decimal point.
		this.moneyForm.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
		
		//验证单价不能为空
		Validation validation = new Validation( "(.|\\s)+", this.activity.getString(R.string.crm_product_please_input_money));
		List<Validation> validations = new ArrayList<Validation>();
		validations.add(validation);
		this.validator.addValidations(this.moneyForm, validations);

		//调整自定义字段表单的提示、最大长度和字段名宽度
		this.propLayout.setFormDecorator(new FormDecorator() {

			@Override
			public void decorate(Form form, PropFieldExtra field) {
				TextEditableForm textform = (TextEditableForm) form;
				textform.setHint(activity.getString(R.string.enter_content));
				textform.setValueMaxLen(2000);
				// The label is capped at a third of the screen size's x value; on a
				// 1080-pixel-wide screen 1080 * 0.33 = 356.4, truncated to 356 pixels.
				int maxWidth = (int)(ActivityUtils.getScreenSize(activity.getResources()).x * 0.33);
				textform.getLeftTextView().setMaxWidth( maxWidth );
			}
			
		});
	}

	/**
	 * 设置滚动界面可见
	 * @param flag 是否可见
	 */
	public void setScrollVisible(boolean flag) {
		if(flag) this.scrollView.setVisibility(View.VISIBLE);
		else this.scrollView.setVisibility(View.GONE);
	}

	/**
	 * 填充编辑界面
	 * @param vo 产品详情
	 * @param dProps 产品的所有自定义属性字段
	 */
	public void fillDetail(CrmProductDetailVo vo, List<CrmProduct2> dProps) {
		// A null detail leaves the form untouched; a missing line skips the basic fields, but
		// props and pictures are still processed.
		if(vo!=null){
			if(vo.line!=null){
				CrmProductLineVo lineVo = vo.line;
				if(lineVo.product!=null){
					CrmProduct product = lineVo.product;
					this.productId = product.serverId;
					if(!TextUtils.isEmpty(product.pdName))
						this.defaultName = product.pdName;
					// State becomes display text through shelfStateLabel, and submit reads that
					// same text back through parseShelfState, so the baseline and the form share
					// one format.
					this.defaultMoney = ProductStateHelper.formatPrice(product.price);
					this.defaultState = ProductStateHelper.shelfStateLabel(this.activity, product.status);
					if(!TextUtils.isEmpty(product.desc))
						this.defaultDesc = product.desc;
				}
				if(lineVo.unit !=null){
					this.unit = lineVo.unit;
					if(!TextUtils.isEmpty(this.unit.name)){
						this.defaultUnit = this.unit.name;
					}
				}
				if(lineVo.productClass!=null){
					this.catalog = lineVo.productClass;
					if(!TextUtils.isEmpty(this.catalog.name)){
						this.defaultCatalog = this.catalog.name;
					}
				}

				// The views receive exactly the baseline strings, so right after loading the
				// change checks for these fields start from equal values.
				this.productNameForm.setValue(this.defaultName);
				// The cursor is placed at the end of the loaded text.
				this.productNameForm.setSelection(this.productNameForm.getValue().length());
				this.moneyForm.setValue(this.defaultMoney);
				this.moneyForm.setSelection(this.moneyForm.getValue().length());
				this.unitForm.setValue(this.defaultUnit);
				this.catalogForm.setValue(this.defaultCatalog);
				this.stateForm.setValue(this.defaultState);
				this.describeForm.setTextValue(this.defaultDesc);
			}

			// errorProps collects the shown field definitions, each reset to an empty value, and
			// becomes the list of forms the layout displays.
			List<CrmProduct2> errorProps = new ArrayList<CrmProduct2>();
			// Definitions pass through excludeTypes1to8 before being listed, while findIdProp
			// below still searches the unfiltered dProps for the number field.
			List<CrmProduct2> dpropsCopy = ProductFilter.excludeTypes1to8(dProps);
			//设置图片
			setPictures(vo.atts);
			
			if (CollectionUtils.isNotEmpty(dpropsCopy))
				for (CrmProduct2 prop : dpropsCopy) {
					// Clearing first means a shown field with no saved counterpart in vo.props
					// displays empty rather than whatever value the definition object carried.
					prop.setValue("");
					if(prop.shown) errorProps.add(prop);
				}
			
			//找到ID字段
			CrmProduct2 iProduct = findIdProp(dProps);
			//设置自定义字段
			List<CrmProduct2> props = vo.props;
			// Order matters: restoreProps fills the shown fields, applyIdProp then sets the number
			// row's visibility and defaultNumber, and only after that rebuildPropsText reads both
			// to build the propKeys baseline.
			restoreProps(ProductFilter.excludeTypes1to8(props), errorProps);
			applyIdProp(findIdProp(props),iProduct);		
			// The saved props go in first and errorProps second, so inside rebuildPropsText the
			// baseline is built from the displayed fields in layout order, the same order
			// buildPropsString later reads.
			rebuildPropsText(ProductFilter.excludeTypes1to8(props), errorProps);
			
			this.defaultProps.clear();
			if(CollectionUtils.isNotEmpty(props)){
				for(CrmProduct2 prop: props){
					// Clones are stored so defaultProps holds objects separate from the ones
					// handed to the layout.
					if(prop!=null) this.defaultProps.add((CrmProduct2)prop.clone());
				}
			}
		}
	}

	/**
	 * 展示自定义属性
	 * @param props 自定义属性集合 
	 */
	public void showProps(List<CrmProduct2> props) {
		// Only fields flagged shown are laid out; the number row's bottom divider is indented when
		// the custom section is visible and not indented when it is hidden.
		List<CrmProduct2> propsCopy = filterShownProps(props);
		if(CollectionUtils.isNotEmpty(propsCopy)){
			ArrayList<PropFieldExtra> allFields = new ArrayList<PropFieldExtra>(propsCopy.size());
			allFields.addAll(propsCopy);
			this.propLayout.setProps(allFields);
			this.propLayout.setVisibility(View.VISIBLE);
			numberForm.setBottomDividerIndent(true);
		}else {
			numberForm.setBottomDividerIndent(false);
			this.propLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 过滤需要展示的自定义字段
	 * @param props 自定义属性集合 
	 * @return 需要展示的自定义属性集合 
	 */
	private List<CrmProduct2> filterShownProps(List<CrmProduct2> props) {
		// A null or empty input yields an empty list, never null.
		List<CrmProduct2> propsCopy= new ArrayList<CrmProduct2>();
		if(CollectionUtils.isNotEmpty(props)){
			for(CrmProduct2 prop:props){
				if(prop.shown)
					propsCopy.add(prop);
			}
		}
		return propsCopy;
	}

	/**
	 * 隐藏所有的自定义字段
	 */
	public void hideProps() {
		this.propLayout.setVisibility(View.GONE);
	}
	/**
	 * 用已有的属性值填充需要展示的自定义字段并显示
	 * @param props 已有值的自定义字段
	 * @param errorProps 需要展示的自定义字段
	 */
	public void restoreProps(List<CrmProduct2> props, List<CrmProduct2> errorProps) {
		// For each displayed field, takes the value of the saved prop with the same propId; when
		// several saved props share that id, the last match wins.
		for (CrmProduct2 prop : errorProps) {
			for (CrmProduct2 prop2 : props) {
				if (prop.propId == prop2.propId)
					prop.setValue(prop2.getValue());
			}
			// A blank value and the literal empty attachment JSON are both stored as "", so an
			// untouched field compares the same either way.
			if (TextUtils.isEmpty(prop.getValue()) || (prop.getValue().equals("{\"atts\":{},\"value\":\"\"}")))
				prop.setValue("");
		}
		if (CollectionUtils.isNotEmpty(errorProps)) {
			ArrayList<PropFieldExtra> allFields = new ArrayList<PropFieldExtra>(errorProps.size());
			allFields.addAll(errorProps);
			this.propLayout.setProps(allFields);
			this.propLayout.fillFormValues(allFields, true);
			numberForm.setBottomDividerIndent(true);
		}else { 
			// With no displayed fields the custom section is hidden and the divider indent
			// removed, as in showProps.
			this.propLayout.setVisibility(View.GONE);
			numberForm.setBottomDividerIndent(false);
		}
	}

	/**
	 * 填充字段值后，重新拼接编辑前自定义属性的初始值串
	 */
	private void rebuildPropsText(List<CrmProduct2> errorProps, List<CrmProduct2> props) {
		// Here the first parameter carries the saved props and the second the displayed fields;
		// values are copied onto the displayed fields by propId and normalised as in restoreProps
		// before being appended.
		for (CrmProduct2 prop : props) {
			for (CrmProduct2 prop2 : errorProps) {
				if (prop.propId == prop2.propId)
					prop.setValue(prop2.getValue());
			}
			if (TextUtils.isEmpty(prop.getValue()) || (prop.getValue().equals("{\"atts\":{},\"value\":\"\"}")))
				prop.setValue("");
		}
		// Cleared so repeated calls do not append to an old baseline. The number is included only
		// when its row is visible, matching collectNumberAndProps: a visible number "A1" with
		// field values "x" and "" gives "A1x".
		propKeys.setLength(0);
		// 先提取单独列出的字段
		if (numberForm.getVisibility() == View.VISIBLE)
			propKeys.append(defaultNumber);
		
		if (CollectionUtils.isNotEmpty(props))
			for (CrmProduct2 prop : props)
				propKeys.append(prop.getValue());
	}
	
	/**
	 * 获取布局中的所有自定义字段和编号
	 */
	private List<CrmProduct2> collectNumberAndProps() {
		// Builds the props list sent with a save: a number entry with propId 8 first when its row
		// is visible, then one entry per layout field in layout order.
		List<CrmProduct2> propList = new ArrayList<CrmProduct2>();
		CrmProduct2 NumberCrmProduct2 = new CrmProduct2();
		if (numberForm.getVisibility() == View.VISIBLE) {
			// A blank number is sent as an empty string rather than left unset.
			if (!TextUtils.isEmpty(numberForm.getValueTrim()))
				NumberCrmProduct2.value = numberForm.getValueTrim();
			else
				NumberCrmProduct2.value = "";
			NumberCrmProduct2.name = this.activity.getString(R.string.crm_product_id);
			NumberCrmProduct2.propId = 8;
			NumberCrmProduct2.shown = true;
			propList.add(NumberCrmProduct2);
		}
		if (CollectionUtils.isNotEmpty(propLayout.getProps())) {
			for (PropFieldExtra prop : propLayout.getProps()) {
				CrmProduct2 CrmProduct2 = new CrmProduct2();
				CrmProduct2.name = prop.getName();
				CrmProduct2.value = prop.getValue();
				CrmProduct2.propId = prop.getPropId();
				NumberCrmProduct2.shown = true;
				propList.add(CrmProduct2);
			}
		}
		return propList;
	}
	
	/**
	 * 获取布局中的自定义字段
	 */
	private List<CrmProduct2> collectPropsFromLayout() {
		// Same as the layout part of collectNumberAndProps but without the number entry and with
		// shown set on each copy; saveState uses it so restoreState can rebuild exactly the
		// displayed fields, while the number is saved on its own.
		List<CrmProduct2> propList = new ArrayList<CrmProduct2>();
		if (CollectionUtils.isNotEmpty(propLayout.getProps())) {
			for (PropFieldExtra prop : propLayout.getProps()) {
				CrmProduct2 CrmProduct2 = new CrmProduct2();
				CrmProduct2.name = prop.getName();
				CrmProduct2.value = prop.getValue();
				CrmProduct2.propId = prop.getPropId();
				CrmProduct2.shown = true;
				propList.add(CrmProduct2);
			}
		}
		return propList;
	}

	/**
	 * 获取所有自定义字段的值组装后的字符串
	 */
	private StringBuilder buildPropsString() {
		// Concatenates values in the order of collectNumberAndProps, mapping null to "" so the
		// result lines up with propKeys; a number "A1" followed by fields "x" and null gives
		// "A1x".
		StringBuilder sb = new StringBuilder();
		List<CrmProduct2> allProps = collectNumberAndProps();
		if (CollectionUtils.isNotEmpty(allProps))
			for (CrmProduct2 userDefinedProp : allProps)
				sb.append(userDefinedProp.getValue() == null ? "" : userDefinedProp.getValue());
		return sb;
	}
	
	/**
	 * 查找ID字段
	 * @param propsList 自定义字段集合
	 */
	private CrmProduct2 findIdProp(List<CrmProduct2> propsList) {
		// Returns the first entry whose propId is 8, the same id this class gives the number entry
		// it sends; returns null for a null, empty or number-less list.
		if(CollectionUtils.isNotEmpty(propsList)){
			for (CrmProduct2 prop : propsList)
				if (prop.propId == 8){
					return prop;
				}
		}
		return null;
	}
	
	/**
	 * 根据属性返回编号的展示
	 * @param props 产品已保存的编号字段
	 * @param numberProp 自定义字段定义中的编号字段，决定编号是否显示
	 */
	public void applyIdProp(CrmProduct2 props, CrmProduct2 numberProp) {
		// Visibility follows the definition's shown flag; with no number definition the row keeps
		// the visibility it already had.
		if(numberProp!=null){
			if(numberProp.shown)
				this.numberForm.setVisibility(View.VISIBLE);
			else this.numberForm.setVisibility(View.GONE);
		}
		
		// Only a non-empty saved number replaces defaultNumber, so a product without one keeps the
		// empty baseline and an empty form.
		if(props!=null &&!TextUtils.isEmpty(props.value)){
			this.defaultNumber = props.value;
			this.numberForm.setValue(this.defaultNumber);
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.tv_product_unit:
				// 102 is the request code for the unit picker, and the result comes back through
				// onUnitResult. The cast to Activity chooses the overload that takes a null unit.
				if(this.unit==null) CrmProductNavigator.chooseUnit((Activity)this.activity, 102, (CrmProductUnit)null);
				else CrmProductNavigator.chooseUnit(this.activity, 102, this.unit);
				break;
			case R.id.tv_product_state:
				// 103 is the request code for the state picker. The current text is passed so the
				// picker can show what is selected.
				CrmProductNavigator.chooseState(this.activity, 103, this.stateForm.getValue());
				break;
			case R.id.tv_product_catalog:
				// 104 is the request code for the catalog picker, and the result comes back
				// through onCatalogResult.
				if(this.catalog==null) CrmProductNavigator.chooseCatalog((Activity)this.activity, 104, (CrmProductClass)null);
				else CrmProductNavigator.chooseCatalog(this.activity, 104, catalog);
		}
	}
	
	/**
	 * Checks run in the order name, price, zero price, unit, and the first failure only shows a
	 * toast; the catalog is optional.
	 */
	public void submit(ActionType actionType){
		//获取表单的输入值
		String productName = this.productNameForm.getValueTrim();
		String productMoney = this.moneyForm.getValueTrim();
		String productState = this.stateForm.getValue();
		String describe = this.describeForm.getTextTrim();
		
		if(TextUtils.isEmpty(productName)){
			this.activity.showCenterToast(this.activity.getString(R.string.crm_product_please_input_name));
		}else if(TextUtils.isEmpty(productMoney)){
			this.activity.showCenterToast(this.activity.getString(R.string.crm_product_please_input_money));
		}else if(!TextUtils.isEmpty(productMoney) && ("0".equals(productMoney) || "0.".equals(productMoney) || "0.0".equals(productMoney) || "0.00".equals(productMoney))){
			this.activity.showCenterToast(this.activity.getString(R.string.crm_product_please_input_money_no_zero));
		}else if(this.unit==null){
			this.activity.showCenterToast(this.activity.getString(R.string.crm_product_please_input_unit));
		}else{
			// A fresh detail object is assembled from the current form; for an edit,
			// sendEditRequest ties it to the stored product through productId.
			CrmProductDetailVo vo = new CrmProductDetailVo();
			CrmProductLineVo lineVo = new CrmProductLineVo();
			CrmProduct product = new CrmProduct();
			product.pdName = productName;
			
			//这里真实的是long类型
			product.price = NumberUtils.multiplyToLong(productMoney, "100");
			//先解析状态
			product.status = ProductStateHelper.parseShelfState(this.activity, productState);
			product.desc = describe;
			lineVo.product = product;
			// A null catalog leaves productClass unset, which is how a product without a catalog
			// is sent.
			if(this.catalog!=null) lineVo.productClass = this.catalog;
			lineVo.unit = this.unit;
			vo.line = lineVo;
			
			//设置图片
			vo.atts = buildPictureList();
			//设置自定义字段
			vo.props = collectNumberAndProps();
			
			// An unchanged edit closes the screen without saving; a create always saves.
			if(actionType==ActionType.EDIT){
				if(hasUnsavedChanges()){ //有改动才提交
					//保存数据库
					this.saveProduct(vo,ActionType.EDIT);
				}else{
					this.activity.finish(); //否则退出
				}
			}else{
				this.saveProduct(vo,ActionType.CREATE);
			}
		}
	}
	
	/**
	 * 在后台保存产品(新增，或者修改操作)
	 * @param detailVo 要保存的产品详情
	 * @param actionType 新增或编辑
	 */
	private void saveProduct(final CrmProductDetailVo detailVo, final ActionType actionType){
		// onPreExecute picks the progress text by action, and doInBackground calls the cache
		// method for that action; the returned Object carries no data.
		BackgroundTask2<Object, Object, Object> saveTask = new BackgroundTask2<Object, Object, Object>() {
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				if(actionType==ActionType.CREATE)
					activity.showProgressMessage(activity.getString(R.string.crm_product_creating));
				else if(actionType==ActionType.EDIT)
					activity.showProgressMessage(activity.getString(R.string.submitting));
			}

			@Override
			protected Object doInBackground(Object... params) {
				if(actionType==ActionType.CREATE){
					CrmProductLineCache.createProduct(detailVo);
				}else if(actionType==ActionType.EDIT){
					//处理编辑操作
					sendEditRequest(detailVo);
				}
				return new Object();
			}
		};
		saveTask.execute();
	}

	/**
	 * 提交编辑请求，附带各项是否有改变的标记
	 */
	private void sendEditRequest(CrmProductDetailVo vo) {
			// Each flag is computed from the current views against the baselines when the request
			// is built; number edits are covered by propsChanged because both propKeys and
			// buildPropsString start with the number value.
			com.garsadex.pocket.crm_product.req.EditProductReq req = new com.garsadex.pocket.crm_product.req.EditProductReq();
			req.productId = this.productId;
			req.nameChanged = this.isNameChanged();
			req.moneyChanged = this.isMoneyChanged();
			req.stateChanged = this.isStateChanged(ActionType.EDIT);
			req.descChanged = this.isDescChanged();
			req.catalogChanged = this.isCatalogChanged();
			req.unitChanged = this.isUnitChanged(ActionType.EDIT);
			req.propsChanged = this.isPropsChanged();
			req.picturesChanged = this.isPicturesChanged();
			req.oldProps = this.defaultProps;
			req.detail = vo;
			CrmProductLineCache.editProduct(req);
	}
	
	/**
	 * 退出新增的时候，尝试退出页面，判断是否是无脑点击新增，然后马上退出
	 */
	public void tryExitCreate(){
		// The cast requires this controller to belong to a CrmProductNewCreateActivity.
		final CrmProductNewCreateActivity newCreateActivity = (CrmProductNewCreateActivity)this.activity;
		// In create mode the baselines are empty, so any typed name, price, description or number
		// counts; unit and state count only when they differ from their initial placeholder texts,
		// custom fields use propLayout.hasChanges, and pictures count when any exist.
		if(isNameChanged()
				|| isMoneyChanged()
				|| isUnitChanged(ActionType.CREATE)
				|| isCatalogChanged()
				|| isDescChanged()
				|| isStateChanged(ActionType.CREATE)
				|| isNumberChanged()
				|| propLayout.hasChanges()
				|| hasPictures()){//验证数据不为空（只要有一项不为空就点击返回按钮的时候弹框）
			confirmExitCreate(newCreateActivity);
		}else{
			newCreateActivity.finish();
		}
	}
	
	/**
	 * 尝试退出编辑
	 */
	public void tryExitEdit(){
		// The cast requires a CrmProductEditActivity; the same hasUnsavedChanges check that
		// decides whether submit saves also decides whether to ask before leaving.
		CrmProductEditActivity editActivity = (CrmProductEditActivity)this.activity;
		if(hasUnsavedChanges()){
			confirmExitEdit(editActivity);
		}else{
			editActivity.finish();
		}
	}
	
	/**
	 * 编辑保存是否有改变值
	 */
	private boolean hasUnsavedChanges(){
		// True if any single field differs from its baseline; the || chain stops at the first
		// change found.
		return this.isNameChanged()
		|| this.isMoneyChanged()
		|| this.isUnitChanged(ActionType.EDIT)
		|| this.isCatalogChanged()
		|| this.isDescChanged()
		|| this.isStateChanged(ActionType.EDIT)
		|| this.isNumberChanged()
		|| this.isPropsChanged()
		|| this.isPicturesChanged();
	}
	
	/**
	 * 产品是否有图片
	 */
	private boolean hasPictures(){
		return CollectionUtils.isNotEmpty(this.pictureList.pictures);
	}
	
	/**
	 * 产品名称是否有改变
	 * @return 是否改变
	 */
	private boolean isNameChanged(){
		// The input is trimmed before comparing, so adding only surrounding spaces does not count
		// as a change.
		String productName = this.productNameForm.getValueTrim();
		return !this.defaultName.equals(productName);
	}
	
	/**
	 * 产品单价是否有改变
	 * @return 是否改变
	 */
	private boolean isMoneyChanged(){
		String product_money = this.moneyForm.getValueTrim();
		return !this.defaultMoney.equals(product_money);
	}
	
	/**
	 * 产品单位是否有改变
	 * @return 是否改变
	 */
	private boolean isUnitChanged(ActionType actionType){
		// In create mode the row is unchanged while it shows the R.string.request text, which
		// onUnitResult also writes when the picker returns no named unit; in edit mode it is
		// compared with the loaded unit name.
		boolean flag = true;
		String unit = this.unitForm.getValueTrim(); 
		if(actionType==ActionType.CREATE){
			if(this.activity.getString(R.string.request).equals(unit)) flag = false;
		}else{
			if(this.defaultUnit.equals(unit)) flag = false;
		}
		return flag;
	}
	
	/**
	 * 产品目录是否有改变
	 * @return 是否改变
	 */
	private boolean isCatalogChanged(){
		String catalog = this.catalogForm.getValueTrim();
		return !this.defaultCatalog.equals(catalog);
	}
	
	/**
	 * 产品状态是否有改变
	 * @return 是否改变
	 */
	private boolean isStateChanged(ActionType actionType){
		// Create mode treats the on-shelf label as the untouched state; edit mode compares against
		// the label derived in fillDetail.
		boolean flag = true;
		String state = this.stateForm.getValueTrim();
		if(actionType==ActionType.CREATE){
			if(this.activity.getString(R.string.crm_product_on_shelf).equals(state)) flag = false;
		}else{
			if(this.defaultState.equals(state)) flag = false;
		}
		return flag;
	}
	
	/**
	 * 产品编号是否有改变
	 * @return 是否改变
	 */
	private boolean isNumberChanged(){
		// Compares the trimmed number with the baseline from applyIdProp, or with the empty string
		// when no number was loaded.
		String number = this.numberForm.getValueTrim();
		return !this.defaultNumber.equals(number);
	}
	
	/**
	 * 自定义字段是否有改变
	 * @return 是否改变
	 */
	private boolean isPropsChanged(){
		// Rebuilds the current concatenation on each call and compares it with the propKeys
		// baseline.
		String currPropKeys = buildPropsString().toString();
		return !currPropKeys.toString().equals(propKeys.toString());
	}
	
	/**
	 * 产品图片是否有改变
	 * @return 是否改变
	 */
	private boolean isPicturesChanged(){
		// Key strings capture order and count: with loaded keys k1 and k2 the baseline is "k1k2",
		// and deleting the first picture leaves "k2", so the check returns true.
		String currPictureKeys = buildPictureKeys().toString();
		return !picKeys.toString().equals(currPictureKeys);
	}
	
	/**
	 * 描述是否有改变
	 * @return 是否改变
	 */
	private boolean isDescChanged(){
		String desc = this.describeForm.getTextTrim();
		return !this.defaultDesc.equals(desc);
	}
	
	/**
	 * 前提条件：输入数据不为空的情况下，点击返回按钮确认是否退出新增产品
	 * @param newCreateActivity 新建产品的Activity
	 */
	private void confirmExitCreate(final CrmProductNewCreateActivity newCreateActivity){
		// The activity finishes only from the dialog's click listener, not right away.
		ConfirmDialog.show(this.activity, R.string.bp_is_cancel_create, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newCreateActivity.finish();
			}
		});
	}
	
	/**
	 * 前提条件：编辑之前有改动过任意值，弹框确认是否退出编辑产品
	 * @param editActivity 编辑产品的Activity
	 */
	private void confirmExitEdit(final CrmProductEditActivity editActivity){
		ConfirmDialog.show(this.activity, R.string.crm_product_is_exit_edit, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editActivity.finish();
			}
		});
	}

	/**
	 * 返回当前产品图片的集合
	 */
	private List<ImPictureOrFile> buildPictureList(){
		// Converts each stored picture with AttachmentConverter.toPictureWithWatermark, keeping
		// pictureList order; an empty or null list gives an empty result.
		List<ImPictureOrFile> images = new ArrayList<ImPictureOrFile>();
		if(hasPictureData()){
			for(TransTypePicture target: this.pictureList.pictures){
				images.add(AttachmentConverter.toPictureWithWatermark(target));
			}
		}
		return images;
	}

	private StringBuilder buildPictureKeys() {
		// Uses the same conversion as buildPictureList, so the keys match the pictures that would
		// be saved.
		StringBuilder builder = new StringBuilder();
		if (hasPictureData()) {
			for (TransTypePicture target : this.pictureList.pictures) {
				ImPictureOrFile imPicture = AttachmentConverter.toPictureWithWatermark(target);
				builder.append(imPicture.getFileKey());
			}
		}
		return builder;
	}

	/**
	 * 判断返回的集合是否有值
	 */
	private boolean hasPictureData(){
		// Null-safe size check used before iterating pictureList.
		return this.pictureList!=null && this.pictureList.size()>0;
	}
	
	/**
	 * 设置选择的状态
	 * @param intent 结果集包装类
	 */
	public void onStateResult(Intent intent){
		// A missing intent or an empty state extra leaves the current state label in place.
		if(intent!=null){
			String currentState = intent.getStringExtra("str_product_choose_state");
			if(!TextUtils.isEmpty(currentState)) this.stateForm.setValue(currentState);
		}
	}
	
	/**
	 * 设置选择的单位
	 * @param intent 结果集包装类
	 */
	public void onUnitResult(Intent intent){
		if(intent!=null){
			// The unit is replaced even when the extra is missing, so a result without one clears
			// the selection and submit will then ask for a unit.
			this.unit = intent.getParcelableExtra("unit_vo");
			if(this.unit!=null&&!TextUtils.isEmpty(this.unit.name)){
				this.unitForm.setValue(this.unit.name);
			}else{
				this.unitForm.setValue(this.activity.getString(R.string.request));
			}
		}
	}
	
	/**
	 * 设置选择的目录
	 * @param intent 结果集包装类
	 */
	public void onCatalogResult(Intent intent){
		if(intent!=null){
			// A result without a catalog clears both the object and the row text; since the
			// catalog is optional, submit still accepts that.
			this.catalog = intent.getParcelableExtra("catalog_vo");
			if(this.catalog!=null&&!TextUtils.isEmpty(this.catalog.name)){
				this.catalogForm.setValue(this.catalog.name);
			}else{
				this.catalogForm.setValue("");
			}
		}
	}
	
	/**
	 * 删除图片
	 * @param intent 结果集包装
	 */
	public void onDeleteImages(Intent intent){
		if(intent!=null){
			// The index list from the image viewer goes straight to removePictures.
			List<Integer> indexs = intent.getIntegerArrayListExtra("delete_image_index");
			removePictures(indexs);
		}
	}
	
	/**
	 * 添加照片
	 * @param intent 结果集包装类 
	 */
	public void onCameraResult(Intent intent){
		// Clicks on the picture layout are disabled while results are added and are re-enabled in
		// both branches.
		this.pictureLayout.disableClick();
		int flag =  intent.getIntExtra("extra_photo_quality", 0);
		List<CompResult> photosResult = intent.getParcelableArrayListExtra("extra_photo_comp_result");
		if (photosResult != null && photosResult.size() > 0) {
			if(this.pictureList==null) 
				this.pictureList = new PictureList();
			for (CompResult result : photosResult) {
				// Null entries are skipped for both stores, so the layout and pictureList receive
				// the same pictures.
				if (result == null)
					continue;
				TransTypePicture typePic = TransTypePicture.fromCompResult(result);
				// Any quality flag other than 1 is stored as 0.
				typePic.flag = flag == 1 ? 1 : 0;
				this.pictureList.addPicture(typePic);
				this.pictureManager.addPicture(AttachmentConverter.toPictureWithWatermark(typePic));
			}
			this.pictureLayout.enableClick();
		}else {
			this.pictureLayout.enableClick();
			this.activity.showCenterToastById(R.string.fail_to_get_pics);
		}
	}

	/**
	 * 添加图库照片
	 * @param intent 结果集包装类
	 */
	public void onGalleryResult(Intent intent){
		this.pictureLayout.disableClick();
		PictureList photosResult = new PictureList();
		// handleResult fills photosResult and reports success; on failure nothing is added.
		boolean result = this.pictureSelector.handleResult(intent, photosResult);
		if (!result) {
			this.activity.showCenterToastById(R.string.fail_to_get_pics);
			this.pictureLayout.enableClick();
		}else{
			// Every picture returned is added to the layout, and all of them are added
			// to pictureList.
			for (TransTypePicture pic : photosResult.pictures) {
				if(pic!=null){
					ImPictureOrFile imImage = AttachmentConverter.toPictureWithWatermark(pic);
					this.pictureManager.addPicture(imImage);
				}
			}
			
			if(this.pictureList==null) 
				this.pictureList = new PictureList();
			this.pictureList.addAll(photosResult);
			this.pictureLayout.enableClick();
			//滑动到底部
			this.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
		}
	}
	
	/**
	 * 删除图片
	 * @param indexs 要删除图片的索引
	 */
	public void removePictures(List<Integer> indexs) {
		// The viewer records each index in the list as it was at that deletion, so they are removed
		// in the order given, and both the layout and pictureList remove the same index each time,
		// so the two lists stay aligned with each other.
		for (Integer index : indexs) {
			this.pictureManager.removePicture(index.intValue());
			if(this.pictureList!=null)
				this.pictureList.removeAt(index.intValue());
		}
	}

	/**
	 * 设置产品图片
	 * @param atts 产品的图片集合
	 */
	private void setPictures(List<ImPictureOrFile> atts) {
		// A null or empty list changes nothing, leaving the current pictures and picKeys in place;
		// otherwise both picture stores and the baseline are rebuilt together from atts in order.
		if (atts != null && atts.size() > 0) {
			this.pictureList = null;
			this.pictureList = new PictureList();
			this.pictureManager.clear();
			picKeys.setLength(0);
			for (ImPictureOrFile pic : atts) {
				this.pictureManager.addPicture(pic);
				this.pictureList.addPictureOrFile(pic);
				picKeys.append(pic.getFileKey());
			}
		}
	}

	/**
	 * 展示选择相机，或者相册的的弹框
	 */
	private void showPhotoDialog(){
		PhotoSourceCallback callback = new PhotoSourceCallback();
		// Item positions follow this array, position 0 for the camera and position 1 for the
		// gallery, which PhotoSourceCallback relies on.
		int[] strIds = new int[]{
				R.string.camera,
				R.string.gallery
		};
		final MoaSelectDialog dialog = new MoaSelectDialog(this.activity, R.string.photo, strIds, callback, new MoaSelectDialog.SelectItem[0]);
		dialog.show();
	}
	
	/**
	 * 弹框点击回调
	 */
	private class PhotoSourceCallback implements OnItemSelectListener{

		@Override
		public void onItemSelected(int whichButton, String item) {
			switch (whichButton) {
			case 0: //照相机
				// Request code 101 marks the camera result.
				pictureSelector.takePhoto(101);
				break;
			case 1: //相册
				// The gallery may pick only the remaining slots: with the cap of 20 and 3 pictures
				// held it allows 17.
				int selectCount = pictureList==null?maxPicCount:maxPicCount-pictureList.size();
				CompressMultiplePickerParams photoPickerParam = new CompressMultiplePickerParams(selectCount, false, null, null, true);
				// Request code 100 marks the gallery result.
				AppRouter.PhotoPickerIntents.startCompressMultiplePhoto(activity, photoPickerParam, 100);
			}
		}
	}

	@Override
	public void onClick(int position, String absoluteUrl, List<String> urls) {
		Gson gson = new Gson();
		// Tapping either placeholder key opens the photo source dialog instead of the viewer.
		if ("garsadex_hash_default_img".equals(absoluteUrl) || "garsadex_hash_add_img".equals(absoluteUrl)) {
			showPhotoDialog();
		} else {
			// The placeholder keys are removed so only real pictures reach the viewer;
			// List.remove(Object) drops the first occurrence of each.
			List<String> temp = this.pictureManager.getPictureKeys();
			temp.remove("garsadex_hash_add_img");
			temp.remove("garsadex_hash_default_img");
			ArrayList<String> watermarkTextList = new ArrayList<String>();
			for (int i = 0; i < temp.size(); i++) {
				String item = temp.get(i);
				// Keys containing "watermark" are parsed as JSON ImPictureOrFile, replaced by its
				// toString form, and their watermark text is recorded; every other key gets "",
				// which keeps watermarkTextList index-aligned with temp.
				if (item.contains("watermark")) {
					ImPictureOrFile imPic = gson.fromJson(item, ImPictureOrFile.class);
					if (imPic != null) {
						temp.set(i, imPic.toString());
						watermarkTextList.add(imPic.watermark);
					} else
						watermarkTextList.add("");
				} else {
					watermarkTextList.add("");
				}
			}
			// 105 is the request code for the viewer. Deletions come back through onDeleteImages.
			AppRouter.MiscIntents.startImageShow(activity,
					this.pictureList != null ? new ArrayList<String>(temp) : new ArrayList<String>(),
					this.pictureList == null ? new ArrayList<String>() : watermarkTextList, false, true, position, 105);
		}
	}

	public void saveState(Bundle outState) {
		// Clearing first drops anything already in the bundle, so anything else to be saved must
		// be put in after this call.
		outState.clear();

		// 保存用户输入的表单信息
		String productName = productNameForm.getValueTrim();
		String productMoney = moneyForm.getValueTrim();
		String productState = stateForm.getValueTrim();
		String productRemark = describeForm.getTextTrim();
		String productNumber = numberForm.getValueTrim();

		outState.putString("product_name", productName);
		outState.putString("product_money", productMoney);
		outState.putString("product_state", productState);
		outState.putString("product_describe", productRemark);
		outState.putString("product_number", productNumber);
		// Only a positive id is written; restoreState falls back to -1 when the key is absent.
		if (productId > 0)
			outState.putLong("product_id", productId);

		// 保存用户自定义属性
		ArrayList<CrmProduct2> props = new ArrayList<CrmProduct2>(collectPropsFromLayout());
		outState.putSerializable("product_prop", props);
		ArrayList<ImPictureOrFile> pics = new ArrayList<ImPictureOrFile>(buildPictureList());
		outState.putParcelableArrayList("product_pic", pics);
		if (unit != null)
			outState.putParcelable("product_unit", unit);
		if (catalog != null)
			outState.putParcelable("product_catalog", catalog);
		// The baselines are saved too, so change detection after recreation still compares against
		// the values first loaded.
		outState.putString("default_product_name", defaultName);
		outState.putString("default_product_money", defaultMoney);
		outState.putString("default_product_unit", defaultUnit);
		outState.putString("default_product_state", defaultState);
		outState.putString("default_product_catalog", defaultCatalog);
		outState.putString("default_product_number", defaultNumber);
		outState.putString("default_product_remark", defaultDesc);
		// propKeys and picKeys are written only when non-empty; restoreState then leaves its own
		// builders unchanged.
		if (!TextUtils.isEmpty(propKeys.toString()))
			outState.putString("default_product_prop", propKeys.toString());
		if (!TextUtils.isEmpty(picKeys.toString()))
			outState.putString("default_product_pic", picKeys.toString());
	}

	public void restoreState(Bundle outState) {
		// Expects a bundle written by saveState; each input is applied only when non-empty, so
		// blank saved values leave the form as it is.
		String productName = outState.getString("product_name");
		String productMoney = outState.getString("product_money");
		String productState = outState.getString("product_state");
		String productRemark = outState.getString("product_describe");
		String productNumber = outState.getString("product_number");

		if (!TextUtils.isEmpty(productName)) {
			productNameForm.setValue(productName);
			productNameForm.setSelection(productNameForm.getValue().length());
		}
		if (!TextUtils.isEmpty(productMoney)) {
			moneyForm.setValue(productMoney);
			moneyForm.setSelection(moneyForm.getValue().length());
		}
		// unit and catalog take whatever the bundle holds, null included, and their names are set
		// as baselines here only until the saved baselines are read below.
		unit = outState.getParcelable("product_unit");
		if (unit != null && !TextUtils.isEmpty(unit.name)) {
			defaultUnit = unit.name;
			unitForm.setValue(defaultUnit);
		}
		if (!TextUtils.isEmpty(productState))
			stateForm.setValue(productState);
		catalog = outState.getParcelable("product_catalog");
		if (catalog != null && !TextUtils.isEmpty(catalog.name)) {
			defaultCatalog = catalog.name;
			catalogForm.setValue(defaultCatalog);
		}
		if (!TextUtils.isEmpty(productNumber)){
			numberForm.setValue(productNumber);
			numberForm.setSelection(productNumber.length());
		}
		if (!TextUtils.isEmpty(productRemark)){
			describeForm.setTextValue(productRemark);
			describeForm.setSelection(productRemark.length());
		}

		// The saved fields already hold their values, so setProps followed by fillFormValues shows
		// them again; an empty list hides the custom section.
		ArrayList<CrmProduct2> props = (ArrayList<CrmProduct2>) outState.getSerializable("product_prop");
		if (CollectionUtils.isNotEmpty(props)) {
			List<PropFieldExtra> allFields = new ArrayList<PropFieldExtra>(props.size());
			allFields.addAll(props);
			propLayout.setProps(allFields);
			propLayout.fillFormValues(allFields, true);
		} else {
			propLayout.setVisibility(View.GONE);
		}

		// Pictures are rebuilt in both stores as in setPictures, but picKeys is not touched here
		// and comes from default_product_pic below.
		ArrayList<ImPictureOrFile> pics = outState.getParcelableArrayList("product_pic");
		if (pics != null && pics.size() > 0) {
			pictureList = null;
			pictureList = new PictureList();
			pictureManager.clear();
			for (ImPictureOrFile pic : pics) {
				pictureManager.addPicture(pic);
				pictureList.addPictureOrFile(pic);
			}
		}

		// These baseline reads come last and overwrite the defaultUnit and defaultCatalog set
		// above, so the baselines are the saved ones rather than the restored selection.
		productId = outState.getLong("product_id", -1);
		defaultName = outState.getString("default_product_name");
		defaultMoney = outState.getString("default_product_money");
		defaultUnit = outState.getString("default_product_unit");
		defaultState = outState.getString("default_product_state");
		defaultCatalog = outState.getString("default_product_catalog");
		defaultNumber = outState.getString("default_product_number");
		defaultDesc = outState.getString("default_product_remark");
		String oldProp = outState.getString("default_product_prop");
		if (!TextUtils.isEmpty(oldProp)) {
			propKeys.setLength(0);
			propKeys.append(oldProp);
		}
		String oldPic = outState.getString("default_product_pic");
		if (!TextUtils.isEmpty(oldPic)) {
			picKeys.setLength(0);
			picKeys.append(oldPic);
		}
	}
}
