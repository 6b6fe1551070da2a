/*
 * Screen for editing a list of custom order properties; subclasses supply the data by overriding
 * refreshData and usually pass it through sortProperties, which also keeps clones in originalList.
 * The properties show in a list whose footer button opens an add dialog, and tapping a property's
 * image opens an edit dialog; both dialogs can start CustomPropertyTypeActivity to pick a type.
 * The picked type comes back through onActivityResult into the shared fields propertyType,
 * propertySubType and itemValues, which the dialogs' confirm handlers then read. Leaving compares
 * propertyList against originalList to decide whether to ask before discarding, and saving is
 * blocked while two properties share a name.
 */
package com.garsadex.pocket.crm_order.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.crm_order.activity.manager.entity.CrmCustomProperty;
import com.garsadex.pocket.crm_order.adapter.CrmCustomPropertyAdapter;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CustomerFormDialog;
import com.garsadex.pocket.ui.widget.attrinput.AttrInputDialog;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.widget.AttachedFormButton;
import com.garsadex.pocket.uin.widget.OrangeClassifyTitle;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.workflow.custom.item.ItemValue;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 设置订单的基础信息
 */

public class BaseSetInfoActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView
        .OnItemClickListener {
    /**
     * 类名
     */
    public static final String TAG = BaseSetInfoActivity.class.getSimpleName();
    /**
     * 数据
     */
    protected List<CrmCustomProperty> propertyList = new ArrayList<>(),//修改后的数据列表
            originalList = new ArrayList<>();//修改前的数据列表
    /**
     * view
     */
    protected PullListView pullListView;
    /**
     * The inner list of pullListView; the adapter and the footer holding the add button are
     * attached to it.
     */
    protected ListView listView;
    protected TitleBar titleBar;
    /**
     * Wraps propertyList itself, so any change to that list needs notifyDataSetChanged to be
     * shown.
     */
    protected CrmCustomPropertyAdapter adapter;
    protected TextImageNormalForm noSettingView;
    protected LinearLayout headerLayout;
    protected OrangeClassifyTitle classifyTitle;
    /**
     * Kept in a field so onActivityResult can update the type shown in the dialog that is still
     * open.
     */
    protected AttrInputDialog addAttrDialog;
    protected CustomerFormDialog.Builder editAttrDialog;
    protected TextView emptyTip;
    protected RelativeLayout mainLayout;
    /**
     * 字段
     */
    protected int propertyType,//自定义类型
            propertySubType;//传入自定义类型的范围，并非确定，添加属性时所使用的变量
    /**
     * Set to null when an add starts and to the property's items when an edit starts; replaced by
     * the list returned from the type picker.
     */
    protected ArrayList<ItemValue> itemValues;//自定义属性类型为下拉项时下拉项的数据
    protected String addTitle = "",//添加属性时title的值
            editTitle = "";//修改属性时title的值
    /**
     * onAddClick refuses to add once getPropertyCount reaches this value, so at most 50 properties
     * can be added through the dialog.
     */
    protected int maxPropertyNum = 50;//最大属性数量
    /**
     * Passed to both the add and the edit dialog as the maximum length of the name field.
     */
    protected int maxNameLength = 7;//属性名称最大长度
    /**
     * Runs the delayed reload after a tap on the empty tip and the delayed onRefresh in
     * onRightClick.
     */
    protected Handler handler = new Handler();//handler


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the name dialogs and the
        // list stay above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_crmorder_info_setting);

        // Titles must be set before initViews, which writes addTitle into the footer button text;
        // refreshData runs last because it needs the views to exist.
        initTitles();
        initViews();
        refreshData();
    }

    /**
     * 获取，初始化相关字段
     */
    protected void initTitles() {
        addTitle = getString(R.string.add_order_attribute);
        editTitle = getString(R.string.edit_order_attribute);
    }

    /**
     * 为true时属性名称输入框改为最多两行，并隐藏类型选项
     */
    protected boolean isSingleLineInput() {
        return false;
    }

    /**
     * 获取标题栏内容资源id
     */
    protected int getTitleResId() {
        return R.string.crm_order_info_setting;
    }

    /**
     * 获取提示文本内容id
     */
    protected int getHintResId() {
        return R.string.crm_order_info_setting_hint;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left:
                onLeftClick(v);
                break;
            case R.id.view_title_right:
                // hasDuplicateName shows its own toast, so on a repeated name the save is skipped
                // with no further message here.
                if (!hasDuplicateName()) {
                    onRightClick(v);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same path as the title-bar cancel button, so unsaved
        // changes also trigger the discard prompt.
        onLeftClick(null);
    }

    /**
     * 点击标题栏返回键
     */
    public void onLeftClick(View v) {
        if (isModified()) {
            showGiveUpDialog();
        } else {
            finish();
        }
    }

    /**
     * 设置能否保存
     */
    protected void setSaveEnabled(boolean enable) {
        // Index 0 is the right-hand "finish" view created in initViews.
        titleBar.getRightView(0).setEnabled(enable);
    }

    /**
     * 初始化view
     */
    protected void initViews() {
        // Left view shows cancel and right view shows finish; this activity is passed as the click
        // listener, so both views reach onClick.
        titleBar = TitleBar.create(this, this, this, this, getTitleResId(),
                this, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
        // Save stays disabled until showContent runs, so nothing can be saved before data has
        // loaded.
        setSaveEnabled(false);


        headerLayout = (LinearLayout) findViewById(R.id.header_layout);

        classifyTitle = (OrangeClassifyTitle) findViewById(R.id.orangeClassifyTitle);
        classifyTitle.setText(getHintResId());

        mainLayout = (RelativeLayout) findViewById(R.id.rl_main_layout);
        emptyTip = (TextView) findViewById(R.id.empty_bg_tip);
        emptyTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the empty tip hides it and retries the load after 200 ms through
                // refreshData.
                emptyTip.setVisibility(View.GONE);
                showError("");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshData();
                    }
                }, 200l);
            }
        });
        noSettingView = (TextImageNormalForm) findViewById(R.id.tfv_no_setting);
        noSettingView.setOnClickListener(this);

        pullListView = (PullListView) findViewById(R.id.crmorder_info_list);
        View footerView = LayoutInflater.from(this).inflate(R.layout.add_attr_item, null);
        AttachedFormButton addPropertyButton = (AttachedFormButton) footerView.findViewById(R.id.name);
        // The footer is added before setAdapter so the add button is always the last row, after
        // every property.
        pullListView.getRefreshableView().addFooterView(footerView);
        adapter = new CrmCustomPropertyAdapter(this, propertyList);
        listView = pullListView.getRefreshableView();
        listView.setAdapter(adapter);
        listView.setBackgroundColor(getResources().getColor(R.color.activity_bg2));
        // Both pull gestures are turned off; the widget is used only as a plain list.
        pullListView.setPullLoadEnabled(false);
        pullListView.setPullRefreshEnabled(false);
        addPropertyButton.setText(addTitle + " +");
        addPropertyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddClick();
            }
        });
        adapter.setListener(new CrmCustomPropertyAdapter.OnPropertyImageClickListener() {
            @Override
            public void onImageClick(CrmCustomProperty property, View view) {
                // Rows without a property ignore image taps.
                if (property == null) {
                    return;
                }
                showEditDialog(property, editTitle);
            }
        });
    }

    /**
     * 点击 '添加自定义属性'
     */
    protected void onAddClick() {
        // With maxPropertyNum at 50, a list of 50 or more shows the limit alert instead of opening
        // the dialog.
        if (getPropertyCount() >= maxPropertyNum) {
            new MoaAlertDialog.Builder(this, MoaAlertDialog.AlertButtonStyle.ONE).setMessage
                    (getMaxNumMessage()).create().showDialog();
        } else {
            // New properties start as type 0, shown as the first entry of crm_form_type.
            showAddDialog(addTitle, 0);
        }
    }

    /**
     * 属性数量最大限制提示信息
     */
    protected String getMaxNumMessage() {
        return getString(R.string.max_property_num, maxPropertyNum);
    }

    /**
     * 获取属性项数量
     */
    protected int getPropertyCount() {
        // A null list counts as 0 properties.
        return propertyList != null ? propertyList.size() : 0;
    }

    /**
     * 刷新数据
     */
    protected void refreshData() {

    }

    /**
     * 设置没有数据的空界面
     */
    protected void showEmpty() {
        // The empty tip and the main layout are shown one at a time; showContent reverses these
        // settings.
        emptyTip.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);
    }

    /**
     * 设置有返回数据界面显示
     */
    protected void showContent() {
        // Loaded content also turns on the save button that initViews disabled.
        setSaveEnabled(true);
        mainLayout.setVisibility(View.VISIBLE);
        emptyTip.setVisibility(View.GONE);
    }

    /**
     * 排序
     */
    protected List<CrmCustomProperty> sortProperties(List<CrmCustomProperty> properties) {
        // Null or empty input returns null, and in that case originalList gets no entries.
        if (properties == null || properties.size() == 0) {
            properties = null;
            return properties;
        }
        // A raw Comparator is used, so each element is cast to CrmCustomProperty inside compare.
        Collections.sort(properties, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareProperties((CrmCustomProperty) lhs, (CrmCustomProperty) rhs);
            }

            public int compareProperties(CrmCustomProperty lhs, CrmCustomProperty rhs) {
                // Non-null entries sort before null ones; two nulls compare equal.
                if (lhs == null || rhs == null) {
                    if (lhs != null) {
                        return -1;
                    } else if (rhs != null) {
                        return 1;
                    }
                } else {
                    // imageHidden 1 sorts first and 0 sorts last; then selectMode 1 comes before
                    // others and 0 after; ties fall back to ascending index. Example: (imageHidden
                    // 1, index 5) sorts before (imageHidden 2, index 1).
                    if (lhs.imageHidden == 1 && rhs.imageHidden != 1) {
                        return -1;
                    } else if (lhs.imageHidden == 0 && rhs.imageHidden != 0) {
                        return 1;
                    }
                    if (lhs.selectMode == 0 && rhs.selectMode != 0) {
                        return 1;
                    } else if (lhs.selectMode == 1 && rhs.selectMode != 1) {
                        return -1;
                    } else if (lhs.index > rhs.index) {
                        return 1;
                    } else if (lhs.index < rhs.index) {
                        return -1;
                    }

                }
                return 0;
            }
        });

        /** 保存排序后的原始数据副本 */
        for (CrmCustomProperty property : properties) {
            // Clones are appended to originalList, so the edits made later to propertyList objects
            // do not change the baseline that isModified compares against.
            originalList.add((CrmCustomProperty) property.clone());
        }
        return properties;
    }

    /**
     * 弹出添加属性输入框
     *
     * @param type  属性类型
     */
    protected void showAddDialog(String title, int type) {
        // Resets the shared type state so a new property does not inherit the type or items of an
        // earlier edit.
        this.propertyType = type;
        this.propertySubType = 0;
        itemValues = null;

        // Request code 1001 marks results for the add dialog; onActivityResult uses it to update
        // addAttrDialog.
        final Intent intent = new Intent(this, CustomPropertyTypeActivity.class);
        intent.putExtra("type_extra", propertyType);
        intent.putExtra("subtype_extra", propertySubType);
        intent.putParcelableArrayListExtra("item_list_extra", itemValues);

        //弹出添加自定义属性对话框
        addAttrDialog = new AttrInputDialog(this).setTitle(title)
                .setHint(getString(R.string.att_name)).setMaxLength(maxNameLength).setTypeLabel(getString(R.string.form_type))
                .setIntentForResult(intent, 1001).setFieldValue(getResources().getStringArray(R.array.crm_form_type)[propertyType]);
        if (isSingleLineInput()) {
            // Hides the type row and lets the name wrap to two lines.
            addAttrDialog.getDialog().typeForm.setVisibility(View.GONE);
            addAttrDialog.getDialog().nameForm.getEditText().setSingleLine(false);
            addAttrDialog.getDialog().nameForm.getEditText().setMaxLines(2);
            addAttrDialog.getDialog().nameForm.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    // Enter is consumed so the name, allowed up to two lines, cannot gain a line
                    // break. event is null for some IME actions, which are not consumed.
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        addAttrDialog.getDialog().setButtonText(R.string.confirm);
        addAttrDialog.getDialog().setButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a name of only spaces count as empty, so it is rejected with a
                // toast.
                String txt = addAttrDialog.getDialog().getInputText().trim();
                if (TextUtils.isEmpty(txt)) {
                    showCenterToastById(R.string.pl_enter_attr);
                } else {
                    // propertyType is read when the button is pressed, so it includes any type
                    // picked in CustomPropertyTypeActivity meanwhile.
                    addProperty(txt, propertyType);
                    addAttrDialog.getDialog().dismiss();
                }

            }
        });
        addAttrDialog.getDialog().show();
    }

    /**
     * 添加属性
     *
     * @param name 属性名称
     * @param type 类型
     */
    protected void addProperty(String name, int type) {
        CrmCustomProperty property = new CrmCustomProperty();
        property.propertyId = -1;
        // selectMode 0 makes onItemClick ignore this row, so the new property stays selected.
        property.selectMode = 0;// 0：选中状态不可修改
        property.selected = 1;// 1：选中
        property.type = type;
        property.name = name;

        // Types 2 and 3 get emptyAttsJson, type 4 is built from the picked itemValues, and every
        // other type gets the default value.
        if (type == 2 || type == 3) {
            property.jsonValue = CrmCustomProperty.emptyAttsJson(type);
        } else if (type == 4) {
            property.jsonValue = CrmCustomProperty.buildValueJson(type, itemValues);
        } else {
            property.jsonValue = CrmCustomProperty.getDefaultValue();
        }

        propertyList.add(property);
        adapter.notifyDataSetChanged();
        // Position size() is the footer row just after the new property, so the list scrolls to
        // show both.
        pullListView.getRefreshableView().setSelection(propertyList.size());
    }

    /**
     * 弹出修改属性输入框
     *
     * @param property 要修改的属性
     * @param title    输入框上的标题
     */
    protected void showEditDialog(CrmCustomProperty property, String title) {
        if (property == null) {
            return;
        }
        // Seeds the shared type state from the property so the picker opens on its current type;
        // propertySubType is not reset and keeps its last value.
        propertyType = property.type;
        itemValues = property.getItems();
        Intent intent = new Intent(this, CustomPropertyTypeActivity.class);
        intent.putExtra("type_extra", propertyType);
        intent.putExtra("subtype_extra", propertySubType);
        intent.putParcelableArrayListExtra("item_list_extra", itemValues);
        //弹出修改自定义属性对话框
        editAttrDialog = new CustomerFormDialog.Builder(this).setTitle(title)
                .setNameHint(getString(R.string.att_name)).setNameMaxLength(maxNameLength).setFieldName(getString(R.string.form_type)).setFieldValue(getFormTypeName())
                .setNameValue(property.name).setIntentForResult(intent, 1002);
        editAttrDialog.getDialog().setLeftButtonText(R.string.delete);
        editAttrDialog.getDialog().setRightButtonText(R.string.confirm);
        editAttrDialog.getDialog().setLeftButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete asks for confirmation first; showDeleteConfirm also closes this dialog
                // once the delete is confirmed.
                showDeleteConfirm(property);
            }
        });
        if (isSingleLineInput()) {
            editAttrDialog.getDialog().fieldTypeForm.setVisibility(View.GONE);
            editAttrDialog.getDialog().nameForm.getEditText().setSingleLine(false);
            editAttrDialog.getDialog().nameForm.getEditText().setMaxLines(2);
            editAttrDialog.getDialog().nameForm.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId,
                                              KeyEvent event) {
                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        editAttrDialog.getDialog().setRightButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt = editAttrDialog.getDialog().getNameValue().trim();
                if (TextUtils.isEmpty(txt)) {
                    showCenterToastById(R.string.pl_enter_attr);
                } else {
                    ///选中就覆盖
                    property.type = propertyType;
                    property.name = txt;
                    // Only type 4 rebuilds its value from itemValues; every other type, 2 and 3
                    // included, is reset to the default value.
                    if (propertyType == 2) {
                        property.jsonValue = CrmCustomProperty.getDefaultValue();
                    } else if (propertyType == 3) {
                        property.jsonValue = CrmCustomProperty.getDefaultValue();
                    } else if (propertyType == 4) {
                        property.jsonValue = CrmCustomProperty.buildValueJson(propertyType, itemValues);
                    } else {
                        property.jsonValue = CrmCustomProperty.getDefaultValue();
                    }
                    adapter.notifyDataSetChanged();
                    editAttrDialog.getDialog().dismiss();
                }

            }
        });
        editAttrDialog.getDialog().show();
    }

    /**
     * 显示确认删除属性的dialog
     */
    protected void showDeleteConfirm(final CrmCustomProperty property) {
        // The confirm dialog has only a title and no message body.
        final MoaAlertDialog dialog = new MoaAlertDialog(this);
        dialog.setTitle(getString(R.string.del_prop_msg));
        dialog.setMessage("");
        dialog.setNegativeText(getString(R.string.no));
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });
        dialog.setPositiveText(getString(R.string.yes));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                if (propertyList != null) {
                    // Removes the given object from propertyList, then closes the edit dialog that
                    // started the delete if it is still open.
                    propertyList.remove(property);
                    adapter.notifyDataSetChanged();
                }

                if (editAttrDialog.getDialog() != null && editAttrDialog.getDialog().isShowing()) {
                    editAttrDialog.getDialog().dismiss();
                }
            }
        });
        dialog.showDialog();
    }

    /**
     * 检查是否有同名自定义属性
     *
     * @return true表示有本地重名；false表示没有本地重名
     */
    protected boolean hasDuplicateName() {
        // Names are compared exactly, with no trimming and case kept, and null entries are
        // skipped. Example: names A, B, A return true when the third is reached, after the toast
        // is shown.
        List<String> names = new ArrayList<>();
        for (CrmCustomProperty property : propertyList) {
            if (property == null) {
                continue;
            }
            if (names.contains(property.name)) {
                showCenterToastById(R.string.crm_attr_is_same);
                return true;
            }
            names.add(property.name);
        }
        return false;
    }

    /**
     * 判断是否修改过
     */
    protected boolean isModified() {
        // Returns false while the adapter is null, that is before initViews has run.
        if (adapter != null) {
            // A different count means an add or delete happened, which counts as modified.
            if (originalList.size() != propertyList.size()) {
                return true;
            }
            for (int i = 0; i < propertyList.size(); i++) {
                // Entries are compared by position. A pair whose selectMode is 1 in both lists is
                // skipped; any other pair counts as modified if selected, type, name or JSON value
                // differs.
                if (propertyList.get(i).selectMode != originalList.get(i).selectMode || propertyList.get(i)
                        .selectMode != 1)
                    if (propertyList.get(i).selected != originalList.get(i).selected || propertyList.get(i)
                            .type != originalList.get(i).type || !propertyList.get(i)
                            .getName().equals(originalList.get(i).getName()) || !propertyList.get(i)
                            .getJsonValue().equals(originalList.get(i).getJsonValue())) {
                        return true;
                    }
            }
        }
        return false;
    }

    /**
     * 点击保存按钮
     */
    public void onRightClick(View v) {
        // The progress indicator is shown in both branches. Without changes, onRefresh runs and
        // the screen closes at once; otherwise onRefresh runs after 2000 ms and the activity stays
        // open.
        showProgress(R.string.commiting);
        //如果没有修改过，则直接刷新
        if (!isModified()) {
            onRefresh();
            finish();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                }
            }, 2000);
        }

    }

    /**
     * 显示询问是否放弃编辑的dialog
     */
    private void showGiveUpDialog() {
        String strMessage = getString(R.string.customer_giveup_modify);

        final MoaAlertDialog dialog = new MoaAlertDialog(this);
        dialog.setTitle(strMessage);
        dialog.setMessage("");
        dialog.setNegativeText(getString(R.string.no));
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();

            }
        });
        dialog.setPositiveText(getString(R.string.yes));
        // Yes closes the screen and drops the edits, because propertyList is never written back
        // anywhere on this path.
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                finish();
            }
        });
        dialog.showDialog();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the adapter count, such as the add-button footer, only trigger a
        // redraw.
        if (position < adapter.getCount()) {
            CrmCustomProperty property = adapter.getItem(position);
            // 选中状态不可修改
            if (property.selectMode == 0) {
                return;
            }
            // Toggles selected between 1 and 0; rows with selectMode 0 returned above and keep
            // their state.
            property.selected = (property.selected == 1 ? 0 : 1);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 获取formType对应的名称
     *
     * @return 对应的名称
     */
    protected String getFormTypeName() {
        // Throws ArrayIndexOutOfBoundsException if propertyType is outside crm_form_type, for
        // example a type returned by the picker that has no label.
        return getResources().getStringArray(R.array.crm_form_type)[propertyType];
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or empty results leave the type state and the dialogs unchanged.
        if (RESULT_OK == resultCode && data != null) {
            // A missing extra falls back to 0, the same default a new property uses.
            propertyType = data.getIntExtra("type_extra", 0);
            propertySubType = data.getIntExtra("subtype_extra", 0);
            itemValues = data.getParcelableArrayListExtra("item_list_extra");
            // Rebuilds the picker intent with the values just returned, so opening the picker
            // again starts from the current choice.
            Intent intent = new Intent(this, CustomPropertyTypeActivity.class);
            intent.putExtra("type_extra", propertyType);
            intent.putExtra("subtype_extra", propertySubType);
            intent.putParcelableArrayListExtra("item_list_extra", itemValues);
            // 1001 comes from showAddDialog and 1002 from showEditDialog; the label is updated
            // only while the matching dialog is showing.
            if (requestCode == 1001) {
                if (addAttrDialog != null && addAttrDialog.getDialog() != null && addAttrDialog.getDialog().isShowing()) {
                    addAttrDialog.setFieldValue(getFormTypeName());
                }
                addAttrDialog.setIntentForResult(intent, requestCode);
            } else if (requestCode == 1002) {
                if (editAttrDialog != null && editAttrDialog.getDialog() != null && editAttrDialog.getDialog().isShowing()) {
                    editAttrDialog.setFieldValue(getFormTypeName());
                }
                editAttrDialog.setIntentForResult(intent, requestCode);
            }
        }
    }
}
