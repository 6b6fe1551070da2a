/*
 * Edits a customer-information layout: a two-section list where customer attributes and customer
 * properties come first and contact attributes and contact properties follow, and the user
 * switches entries on or off and adds, renames, retypes or deletes properties. loadAttrs fetches a
 * CustomerAttrVo through CustomerService, splits its system attributes between the sections, keeps
 * JSON-copied snapshots in originalAttrs and properties, and hands the live lists to
 * FormListAdapter. Row taps, the add buttons and the property dialogs change the adapter's objects
 * in place, and isModified compares them with the snapshots. Saving sends extraAttrs plus the
 * adapter's lists back through CustomerService, while cancel and back ask before dropping changes.
 * The selectedType field and onActivityResult carry the form type picked in CustomFromTypeActivity
 * into whichever dialog is open.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CompletionCallback;
import com.garsadex.pocket.customer.pojo.CustomerAttr;
import com.garsadex.pocket.customer.pojo.CustomerProperty;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerAttrVo;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.attrinput.AttrInputDialog;
import com.garsadex.pocket.ui.widget.CustomerFormDialog;
import com.garsadex.pocket.uin.widget.AttachedFormButton;
import com.garsadex.pocket.uin.widget.TextImageSelectForm;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.CollectionUtils2;
import com.garsadex.pocket.utils.FilterUtils.Filter2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for the title bar and as item click listener for the list; the row layout
 * computed in FormListAdapter is repeated in onItemClick, so both must change together.
 */
public class CustomerSetInfoActivity extends BaseFragmentActivity implements OnClickListener, OnItemClickListener {
    private static final String TAG = CustomerSetInfoActivity.class.getSimpleName();
    private ListView listView;
    private FormListAdapter adapter;
    private TitleBar titleBar;
    /**
     * Kept in a field so onActivityResult can write the chosen form type into the open add dialog;
     * rebuilt on each add-button click.
     */
    private AttrInputDialog.Builder addAttrDialog;
    /**
     * Kept in a field for the same reason as addAttrDialog; rebuilt each time a property is opened
     * for editing.
     */
    private CustomerFormDialog.Builder editPropertyDialog;
    /**
     * Form type index shared by the add and edit dialogs: seeded when a dialog opens, overwritten
     * by onActivityResult and read when the dialog is confirmed. It indexes R.array.form_type, so
     * it must stay within that array.
     */
    private int selectedType;
    /**
     * Snapshot of the listed attributes in adapter order (customer section, then contact section),
     * JSON-copied so toggles on the adapter's objects don't reach it; isModified compares against
     * it.
     */
    private List<CustomerAttr> originalAttrs = new ArrayList<CustomerAttr>();
    /**
     * Snapshot of the properties, customer ones then contact ones, JSON-copied after loading so
     * edits made through the adapter leave it unchanged.
     */
    public List<CustomerProperty> properties = new ArrayList<CustomerProperty>();
    /**
     * Attributes from vo.attrs that are never listed; save puts them unchanged in front of the
     * attributes it sends.
     */
    public List<CustomerAttr> extraAttrs = new ArrayList<CustomerAttr>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_set_info);
        // initViews must run before loadAttrs because the load callback calls adapter.setData and
        // the adapter is created in initViews.
        this.initViews();
        this.loadAttrs();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // The title bar was created with this activity as listener, so its left (cancel) and right
        // (finish) views arrive here.
        switch (v.getId()) {
            case R.id.view_title_left:
                exitPage();
                break;
            case R.id.view_title_right:
                // A repeated name within a section shows a toast and blocks saving.
                if (!hasDuplicateName()) {
                    save();
                }
                break;
            case R.id.name:
                // 编辑属性
                Object tag = v.getTag();
                // Only views tagged with a CustomerProperty open the edit dialog; other views with
                // this id are ignored.
                if (tag instanceof CustomerProperty) {
                    final CustomerProperty customProperty = (CustomerProperty) tag;
                    showPropertyDialog(customProperty);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取数据
     */
    private void loadAttrs() {
        CustomerService.loadAttrVoAsync(new CompletionCallback() {
            @Override
            public void onComplete() {
            }

            @SuppressWarnings("unchecked")
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                // The list and adapter changes below are posted to the UI thread instead of
                // running in the callback's own thread.
                ActivityUtils.runOnUiThread(CustomerSetInfoActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // With no data the lists stay empty and getCount returns 0, so neither add
                        // button nor the hint row appears.
                        if (info.data != null) {
                            CustomerAttrVo vo = (CustomerAttrVo) info.data;
                            List<CustomerAttr> userDefAttrs = new ArrayList<CustomerAttr>();

                            if (CollectionUtils.isNotEmpty(vo.attrs)) {
                                extraAttrs.addAll(vo.attrs);
                            }

                            if (vo.systemAttrs != null) {
                                for (CustomerAttr attr : vo.systemAttrs) {
                                    if (attr != null) {
                                        // Disabled built-in attributes are forced on before the
                                        // snapshot is taken, so this change is not reported by
                                        // isModified.
                                        if (attr.disable == 1 && (attr.userDef == 0)) {
                                            // 将系统的固定属性打开
                                            attr.onOff = 1;
                                        }
                                        // Types 0, 1, 2, 12, 13 and 14 go into the customer
                                        // section; every other system attribute stays in
                                        // systemAttrs and forms the contact section.
                                        if (attr.attrType == 0) {
                                            userDefAttrs.add(attr);
                                        }

                                        if (attr.attrType == 1) {
                                            userDefAttrs.add(attr);
                                        }

                                        if (attr.attrType == 2) {
                                            userDefAttrs.add(attr);
                                        }

                                        if (attr.attrType == 12) {
                                            userDefAttrs.add(attr);
                                        }

                                        if (attr.attrType == 13) {
                                            userDefAttrs.add(attr);
                                        }

                                        if (attr.attrType == 14) {
                                            userDefAttrs.add(attr);
                                        }
                                    }
                                }
                                // After this removal systemAttrs serves as the contact-section
                                // attribute list.
                                vo.systemAttrs.removeAll(userDefAttrs);
                            }
                            // The snapshot lists customer properties before contact properties,
                            // matching the order adapter.getProperties returns.
                            properties.addAll(vo.properties);
                            properties.addAll(vo.extraProperties);
                            // Serialising to JSON and parsing back creates new CustomerProperty
                            // objects, so in-place edits to the objects the adapter holds don't
                            // reach the snapshot.
                            String toJson = new Gson().toJson(properties);
                            properties = new Gson().fromJson(toJson, new TypeToken<List<CustomerProperty>>() {
                            }.getType());
                            // The reordering happens before the snapshot so originalAttrs and the
                            // adapter's contact list share the same order.
                            insertFixedAttr(vo.systemAttrs);
                            originalAttrs.addAll(userDefAttrs);
                            originalAttrs.addAll(vo.systemAttrs);
                            // Same JSON round trip for attributes: userDefAttrs and systemAttrs
                            // keep the objects the adapter will toggle, originalAttrs gets copies.
                            String json = new Gson().toJson(originalAttrs);

                            originalAttrs = new Gson().fromJson(json, new TypeToken<List<CustomerAttr>>() {
                            }.getType());
                            // The adapter gets the uncopied objects, so row toggles and dialog
                            // edits change them and isModified sees the difference from the
                            // snapshots.
                            adapter.setData(userDefAttrs, vo.systemAttrs, vo.properties, vo.extraProperties);
                        }
                    }
                });
            }
        });
    }

    /**
     * Moves the type-17 attribute right after the first type-7 attribute, or to index 3 when
     * there is no type-7 one. Example: type 7 at index 2 puts it at index 3.
     */
    private void insertFixedAttr(List<CustomerAttr> attrs) {
        // 将类型 17 的属性插到类型 7 的属性之后，没有类型 7 时插到第 3 位
        int i = CollectionUtils2.indexOf(attrs, new Filter2<CustomerAttr>() {
            @Override
            public boolean matches(CustomerAttr type) {
                return type != null && type.attrType == 7;
            }
        });

        // The target slot is computed before the type-17 entry is removed from the list.
        int indexCompanyName = (i >= 0) ? (i + 1) : 3;
        CustomerAttr attachCompanyName = CollectionUtils2.find(attrs, new Filter2<CustomerAttr>() {
            @Override
            public boolean matches(CustomerAttr type) {
                return type != null && type.attrType == 17;
            }
        });
        // Without a type-17 attribute the list is left unchanged.
        if (attachCompanyName != null) {
            attrs.remove(attachCompanyName);
            // Math.min keeps the index in range: with two entries and no type 7 the target is 3,
            // removal leaves one entry, and the attribute goes to index 1, the end.
            attrs.add(Math.min(indexCompanyName, attrs.size()), attachCompanyName);
        }

    }

    /** 初始化 view */
    private void initViews() {
        // Passing this activity as listener routes the cancel and finish texts to onClick.
        titleBar = TitleBar.create(this, this, this, this, R.string.customer_info_title, this,
                TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
        listView = (ListView) findViewById(android.R.id.list);
        adapter = new FormListAdapter(this);
        listView.setAdapter(adapter);
        // Row taps go to onItemClick, which switches entries on or off.
        listView.setOnItemClickListener(this);
    }

    private void showPropertyDialog(final CustomerProperty customProperty) {
        if (customProperty != null) {
            // The intent opens the form type picker at the property's current type; the dialog
            // starts it with REQUEST_CODE_EDIT, so the answer reaches the edit branch of
            // onActivityResult.
            Intent intent = new Intent(this, CustomFromTypeActivity.class);
            intent.putExtra("type_extra", customProperty.dataType);
            // Seeded from the property so confirming without picking a new type keeps the old one.
            selectedType = customProperty.dataType;
            // Title depends on the section: propertyType 0 is a customer property, anything else a
            // contact one. Names are capped at 7 characters and the type label is looked up in
            // R.array.form_type by dataType.
            editPropertyDialog = new CustomerFormDialog.Builder(this)
                    .setTitle(
                            getString(customProperty.propertyType == 0 ? R.string.edit_customer_prop
                                    : R.string.edit_contact_prop))
                    .setNameHint(getString(R.string.att_name)).setNameValue(customProperty.name)
                    .setNameMaxLength(7)
                    .setFieldName(getString(R.string.form_type))
                    .setFieldValue(getResources().getStringArray(R.array.form_type)[customProperty.dataType])
                    .setIntentForResult(intent, REQUEST_CODE_EDIT);
            editPropertyDialog.build().setLeftButtonText(R.string.delete);
            editPropertyDialog.build().setRightButtonText(R.string.confirm);
            // Deleting goes through a confirmation dialog instead of removing at once.
            editPropertyDialog.build().setLeftButtonListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 删除自定义属性
                    confirmDelete(customProperty);
                }
            });
            editPropertyDialog.build().setRightButtonListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    /** 修改自定义属性 */

                    String name = editPropertyDialog.build().getNameValue().trim();
                    // Blank or whitespace-only names are rejected and the dialog stays open.
                    if (TextUtils.isEmpty(name)) {
                        showCenterToastById(R.string.pl_enter_attr);
                    } else {
                        // Name and type are written into the adapter's own object, so the row
                        // updates on notifyDataSetChanged and isModified sees the change; nothing
                        // is sent until save.
                        customProperty.dataType = selectedType;
                        customProperty.name = name;
                        adapter.notifyDataSetChanged();
                        editPropertyDialog.build().dismiss();
                    }
                }
            });
            editPropertyDialog.build().show();
        }
    }

    /**
     * Asks before deleting: no only closes this dialog, yes removes the property from the adapter
     * and also closes the edit dialog if it is still showing.
     */
    private void confirmDelete(final CustomerProperty customProperty) {
        final MoaAlertDialog dialog = new MoaAlertDialog(CustomerSetInfoActivity.this);
        dialog.setTitle(getString(R.string.del_prop_msg));
        dialog.setMessage("");
        dialog.setNegativeText(this.getString(R.string.no));
        dialog.setNegativeListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });
        dialog.setPositiveText(this.getString(R.string.yes));
        dialog.setPositiveListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismissDialog();
                // Removing shortens adapter.getProperties, so isModified reports a change by size
                // alone.
                adapter.removeProperty(customProperty);
                if (editPropertyDialog.build() != null && editPropertyDialog.build().isShowing()) {
                    editPropertyDialog.build().dismiss();
                }

            }
        });
        dialog.showDialog();
    }

    /**
     * 添加自定义的属性值
     * 
     * @param propertyType
     *            {@link #REQUEST_CODE_CUSTOMER} 时添加为客户属性，否则添加为联系人属性
     */
    private void addProperty(int propertyType, String name, int type) {

        // New properties are only added to the adapter's lists; they reach the server when save
        // sends adapter.getProperties.
        CustomerProperty prop = new CustomerProperty();
        prop.id = -1;// 设置一个负值
        prop.onOff = 1;// 显示(选中)
        prop.dataType = type;
        prop.name = name;
        // Any other kind, such as REQUEST_CODE_CONTACT from the contact add button, makes a
        // contact property with propertyType 1.
        if (propertyType == REQUEST_CODE_CUSTOMER) {
            prop.propertyType = 0;
            adapter.customProps.add(prop);
        } else {
            prop.propertyType = 1;
            adapter.contactProps.add(prop);
        }
        adapter.notifyDataSetChanged();
    }

    /** 判断是否有相同的名字 */
    private boolean hasDuplicateName() {
        // Names need only be unique within a section: the contact section (attributes, then
        // properties) is checked first, then the list is cleared and the customer section is
        // checked. Example: a contact attribute and a contact property both named X return true,
        // while one customer and one contact entry named X pass. Null entries are skipped.
        List<String> nameList = new ArrayList<String>();

        for (CustomerAttr attr : adapter.contactAttrs) {
            if (attr == null) {
                continue;
            }
            if (nameList.contains(attr.name)) {
                showCenterToastById(R.string.customer_attr_is_same);
                return true;
            } else {
                nameList.add(attr.name);
            }
        }

        for (CustomerProperty prop : adapter.contactProps) {
            if (prop != null) {
                if (nameList.contains(prop.name)) {
                    showCenterToastById(R.string.customer_attr_is_same);
                    return true;
                } else {
                    nameList.add(prop.name);
                }
            }
        }

        // Clearing here is what lets the same name appear once in each section.
        nameList.clear();

        for (CustomerAttr attr : adapter.customAttrs) {
            if (attr != null) {
                if (nameList.contains(attr.name)) {
                    showCenterToastById(R.string.contact_attr_is_same);
                    return true;
                } else {
                    nameList.add(attr.name);
                }
            }
        }

        for (CustomerProperty prop : adapter.customProps) {
            if (prop != null) {
                if (nameList.contains(prop.name)) {
                    showCenterToastById(R.string.contact_attr_is_same);
                    return true;
                } else {
                    nameList.add(prop.name);
                }
            }
        }
        return false;
    }

    /** 判断属性设置是否有改动 */
    private boolean isModified() {
        // Before the adapter exists nothing counts as changed.
        if (adapter != null) {
            List<CustomerAttr> newAttrs = adapter.getAttrs();
            int sizeNew = newAttrs.size();
            int sizeOld = originalAttrs.size();
            // Adding or deleting an entry changes the size and counts as a change without
            // comparing items.
            if (sizeNew != sizeOld) {
                return true;
            }

            // Items are compared by position, which relies on getAttrs and originalAttrs both
            // listing customer attributes before contact ones in the same order.
            for (int i = 0; i < newAttrs.size(); i++) {
                // Attributes disabled in both lists can't be toggled and are shown selected by
                // bindAttr, so their onOff is not compared.
                if (newAttrs.get(i).disable == originalAttrs.get(i).disable && newAttrs.get(i).disable == 1) {
                    continue;
                }

                if (newAttrs.get(i).onOff != originalAttrs.get(i).onOff) {
                    return true;
                }

            }

            List<CustomerProperty> newProperties = adapter.getProperties();
            if (newProperties.size() != properties.size()) {
                return true;
            }
            // A property counts as changed when its on/off state, section, form type or name
            // differs from the snapshot entry at the same index.
            for (int j = 0; j < newProperties.size(); j++) {
                if (newProperties.get(j).onOff != properties.get(j).onOff) {
                    return true;
                }
                if (newProperties.get(j).propertyType != properties.get(j).propertyType) {
                    return true;
                }
                if (newProperties.get(j).dataType != properties.get(j).dataType) {
                    return true;
                }
                // The name check runs only when the snapshot entry has a non-null name.
                if (properties.get(j).name != null && !properties.get(j).name.equals(newProperties.get(j).name)) {
                    return true;
                }
            }

        }

        return false;
    }

    /** 保存属性设置 */
    private void save() {
        showProgress(R.string.commiting);
        // When isModified finds no difference nothing is sent and the page just closes.
        if (!isModified()) {
            onRefresh();
            finish();
        } else {
            List<CustomerAttr> allAttrs = new ArrayList<CustomerAttr>();
            // Unlisted attributes go first, then customer and contact attributes in adapter order.
            allAttrs.addAll(extraAttrs);
            allAttrs.addAll(adapter.getAttrs());
            CustomerService.setCustomerAttr(allAttrs, adapter.getProperties(), new Callback() {
                @Override
                public <T> void deliver(final Callback.CallbackInfo<T> info) {
                    // A reply that comes in while isFinishing or isActivityDestroyed reports true
                    // is dropped.
                    if (isFinishing() || isActivityDestroyed()) {
                        return;
                    }

                    ActivityUtils.runOnUiThread(CustomerSetInfoActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            onRefresh();
                            // On error the page stays open with a toast resolved from the error
                            // code, so the user can try again; only success closes it.
                            if (info.error) {
                                showCenterToast(new ErrorMessages().resolveErrorString(CustomerSetInfoActivity.this,
                                        info.errorCode));
                            } else {
                                /** 成功之后关闭页面 */
                                finish();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks whether to drop unsaved changes: yes closes the page without saving, no only dismisses
     * the dialog.
     */
    private void confirmGiveUp() {
        String msg = getString(R.string.customer_giveup_modify);
        final MoaAlertDialog dialog = new MoaAlertDialog(CustomerSetInfoActivity.this);
        dialog.setTitle(msg);
        dialog.setMessage("");
        dialog.setNegativeText(this.getString(R.string.no));
        dialog.setNegativeListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });
        dialog.setPositiveText(this.getString(R.string.yes));
        dialog.setPositiveListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismissDialog();
                finish();
            }
        });
        dialog.showDialog();
    }

    /**
     * Back behaves like the cancel button.
     */
    @Override
    public void onBackPressed() {
        exitPage();
    }

    private void exitPage() {
        // Closes at once when nothing changed; otherwise confirmGiveUp decides.
        if (isModified()) {
            confirmGiveUp();
        } else {
            finish();
        }
    }

    /** 自定义属性，或是 联系人 两种 */
    private static final int REQUEST_CODE_CUSTOMER = 1000;
    private static final int REQUEST_CODE_CONTACT = 1001;
    /**
     * REQUEST_CODE_CUSTOMER and REQUEST_CODE_CONTACT double as the add-button kind and as the
     * request code for the type picker started from the add dialog; REQUEST_CODE_EDIT is used by
     * the edit dialog, and onActivityResult tells the dialogs apart by these codes.
     */
    private static final int REQUEST_CODE_EDIT = 1003;

    /**
     * Rows run: customer attributes, customer properties, add-customer button, hint, contact
     * attributes, contact properties, add-contact button. Example with 2, 1, 3 and 2 entries:
     * customer attributes at 0-1, customer property at 2, add button at 3, hint at 4, contact
     * attributes at 5-7, contact properties at 8-9, add-contact button at 10, 11 rows in all.
     */
    private class FormListAdapter extends BaseAdapter {
        /**
         * The four public lists are read and changed directly by the activity for toggles,
         * additions, limits and duplicate checks; each change needs notifyDataSetChanged to show.
         */
        public List<CustomerAttr> customAttrs = new ArrayList<CustomerAttr>();
        public List<CustomerAttr> contactAttrs = new ArrayList<CustomerAttr>();
        public List<CustomerProperty> customProps = new ArrayList<CustomerProperty>();
        public List<CustomerProperty> contactProps = new ArrayList<CustomerProperty>();
        private LayoutInflater inflater;

        public FormListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * A null argument leaves the matching list as it was; a non-null one replaces its
         * contents, and the element objects are shared with the caller.
         */
        public void setData(List<CustomerAttr> _customAttrs, List<CustomerAttr> _contactAttrs,
                List<CustomerProperty> _customProps, List<CustomerProperty> _contactProps) {
            if (_customAttrs != null) {
                customAttrs.clear();
                customAttrs.addAll(_customAttrs);
            }
            if (_contactAttrs != null) {
                contactAttrs.clear();
                contactAttrs.addAll(_contactAttrs);
            }
            if (_customProps != null) {
                customProps.clear();
                customProps.addAll(_customProps);
            }
            if (_contactProps != null) {
                contactProps.clear();
                contactProps.addAll(_contactProps);
            }
            notifyDataSetChanged();
        }

        /**
         * 获取属性集合
         */
        public List<CustomerAttr> getAttrs() {
            // Customer attributes come before contact attributes; isModified and save rely on this
            // matching the order of originalAttrs.
            List<CustomerAttr> list = new ArrayList<CustomerAttr>();
            list.addAll(customAttrs);
            list.addAll(contactAttrs);

            return list;
        }

        /**
         * 获取自定义属性列表
         */
        public List<CustomerProperty> getProperties() {
            // Customer properties come before contact properties, the same order as the properties
            // snapshot.
            List<CustomerProperty> list = new ArrayList<CustomerProperty>();
            list.addAll(customProps);
            list.addAll(contactProps);
            return list;
        }

        /**
         * A property found in neither list is simply not removed; the list is refreshed either
         * way.
         */
        private void removeProperty(CustomerProperty customProperty) {
            if (customProps.contains(customProperty)) {
                customProps.remove(customProperty);
            } else {
                contactProps.remove(customProperty);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // 原始总数
            int size = customAttrs.size() + contactAttrs.size() + customProps.size() + contactProps.size();
            // The three extra rows are the two add buttons and the hint; with nothing loaded the
            // list stays empty. Example: 2 + 1 + 3 + 2 entries give 8 + 3 = 11 rows.
            if (size > 0) {
                // 3个 按钮和说明 布局
                size += 3;
            } else {
                size = 0;
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up by position in the four lists, not through getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Fixed rows are matched first; the hint sits right after the add-customer button, at
            // customAttrs + customProps + 1.
            if (position == customAttrs.size() + customProps.size() + 1) {
                /** 说明项 */
                convertView = inflater.inflate(R.layout.view_hint_item, null);
                // A null tag keeps this view from being reused as a form row, since the form
                // branch reuses only views whose tag holds an ItemHolder.
                convertView.setTag(null);
            } else if (position == customAttrs.size() + customProps.size()) {
                /** 自定义 添加项 */
                convertView = inflater.inflate(R.layout.add_attr_item, null);
                AttachedFormButton nameView = (AttachedFormButton) convertView.findViewById(R.id.name);
                nameView.setText(getString(R.string.add_customer_att) + " +");
                convertView.setTag(null);
                // New customer properties start with form type 0.
                bindAddButton(REQUEST_CODE_CUSTOMER, 0, convertView);
            } else if (position == contactProps.size() + contactAttrs.size() + customAttrs.size() + customProps.size()
                    + 2) {
                /** 联系人 添加项 */
                convertView = inflater.inflate(R.layout.add_attr_item, null);
                AttachedFormButton nameView = (AttachedFormButton) convertView.findViewById(R.id.name);
                nameView.setText(getString(R.string.add_contact_att) + " +");
                convertView.setTag(null);
                // New contact properties also start with form type 0.
                bindAddButton(REQUEST_CODE_CONTACT, 0, convertView);
            } else {
                /** 其他项目,包括 属性值与 输入 项 */
                TextImageSelectForm form;
                ItemHolder itemHolder;
                // Button and hint views carry a null tag, so a recycled one is replaced by a new
                // form instead of being cast.
                if (convertView == null || convertView.getTag() == null) {
                    form = new TextImageSelectForm(CustomerSetInfoActivity.this);

                    // 设置是否可选择
                    form.setSelectClickable(false);
                    form.setSelectRes(R.drawable.selector_customer_info_selected);

                    itemHolder = new ItemHolder();
                    itemHolder.form = form;
                    form.setImage(R.drawable.edit);

                    // 顶部的分割线一直都是显示
                    form.showTopDivider(true);

                    form.setBackgroundResource(R.drawable.list_selector);
                    form.setTag(itemHolder);
                    convertView = form;
                } else {
                    itemHolder = (ItemHolder) convertView.getTag();
                    form = (TextImageSelectForm) convertView;
                }

                int dataIndex = toDataIndex(position);
                // The top divider runs full width on the first row of each section (position 0 and
                // the first contact row) and is indented elsewhere.
                if (position == 0 || position == customAttrs.size() + customProps.size() + 2) {
                    // 是分组的第一项
                    itemHolder.form.setTopDividerIndent(false);
                } else {
                    itemHolder.form.setTopDividerIndent(true);
                }

                // These tests mirror toDataIndex; isValidIndex skips binding when the computed
                // index falls outside the list.
                if (position < customAttrs.size()) {
                    if (CollectionUtils.isValidIndex(customAttrs, dataIndex)) {
                        /** 请取界面上的自定义属性 设置界面值 */
                        bindAttr(customAttrs.get(dataIndex), dataIndex, itemHolder);
                    }
                } else if (position < customAttrs.size() + customProps.size()) {
                    if (CollectionUtils.isValidIndex(customProps, dataIndex)) {
                        /** 取 界面上的自定义属性存储值 */
                        bindProperty(customProps.get(dataIndex), toDataIndex(dataIndex), itemHolder);
                    }
                } else if (position < contactAttrs.size() + customAttrs.size() + customProps.size() + 2) {
                    if (CollectionUtils.isValidIndex(contactAttrs, dataIndex)) {

                        /** 请取联系人属性 */
                        bindAttr(contactAttrs.get(dataIndex), dataIndex, itemHolder);
                    }
                } else {
                    if (CollectionUtils.isValidIndex(contactProps, dataIndex)) {
                        /** 取 联系人属性 */
                        bindProperty(contactProps.get(dataIndex), dataIndex, itemHolder);
                    }
                }
            }
            return convertView;
        }

        /**
         * Subtracts the rows before a position's section; the 2 skips the add-customer button and
         * hint. With the example counts, position 6 gives 6 - 2 - 1 - 2 = 1, the second contact
         * attribute, and position 8 gives 8 - 2 - 1 - 3 - 2 = 0, the first contact property.
         * Button and hint positions are not mapped, so callers exclude them first.
         */
        private int toDataIndex(int position) {
            int dataIndex;
            if (position < customAttrs.size()) {
                dataIndex = position;
            } else if (position < customAttrs.size() + customProps.size()) {
                dataIndex = position - customAttrs.size();
            } else if (position < customAttrs.size() + customProps.size() + contactAttrs.size() + 2) {
                dataIndex = position - customAttrs.size() - customProps.size() - 2;
            } else {
                dataIndex = position - customAttrs.size() - customProps.size() - contactAttrs.size() - 2;
            }
            return dataIndex;
        }

        /**
         * Disabled attributes are shown selected and can't be changed; others show their onOff.
         * The edit image is hidden and the name listener cleared because a recycled form may have
         * been bound to a property.
         */
        private void bindAttr(CustomerAttr attr, int index, ItemHolder holder) {
            if (attr != null) {
                holder.form.setSelectEnabled(attr.disable != 1);
                holder.form.setSelected(attr.disable == 1 || attr.onOff == 1);

                holder.form.setName(attr.name);
                holder.form.setImageVisibility(View.GONE);
                holder.form.setNameOnClickListener(null);
            }
        }

        /**
         * Property rows show the edit image and carry the property as tag on name and image, so
         * propertyClickListener can open the edit dialog for it.
         */
        private void bindProperty(CustomerProperty item, int index, ItemHolder holder) {
            if (item != null) {
                holder.form.setImageVisibility(View.VISIBLE);

                holder.form.setSelectEnabled(true);
                holder.form.setSelected(item.onOff == 1);
                holder.form.setName(item.name);
                holder.form.setTagForName(item);
                holder.form.setTagForImage(item);
                holder.form.setNameOnClickListener(propertyClickListener);
                holder.form.setImageOnClickListener(propertyClickListener);
            }
        }

        /* 绑定按钮 */
        private void bindAddButton(final int kind, final int typeIndex, View addItem) {
            if (addItem != null) {
                AttachedFormButton addButton = (AttachedFormButton) addItem.findViewById(R.id.name);
                addButton.setTag(kind);

                addButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each section holds at most 30 entries, attributes and properties
                        // together; at 30 an alert is shown and no dialog opens. Example: 28
                        // attributes plus 2 properties block a new one.
                        if (kind == REQUEST_CODE_CUSTOMER) {
                            if ((adapter.customProps.size() + adapter.customAttrs.size()) >= 30) {
                                new MoaAlertDialog.Builder(CustomerSetInfoActivity.this,
                                        MoaAlertDialog.AlertButtonStyle.ONE)
                                        .setMessage(getString(R.string.max_customer_num)).create().showDialog();
                                return;
                            }
                        } else {
                            if ((adapter.contactProps.size() + adapter.contactAttrs.size()) >= 30) {
                                new MoaAlertDialog.Builder(CustomerSetInfoActivity.this,
                                        MoaAlertDialog.AlertButtonStyle.ONE)
                                        .setMessage(getString(R.string.max_contact_num)).create().showDialog();
                                return;
                            }
                        }

                        // Resets the shared type to this button's default so a type left from an
                        // earlier dialog is not reused.
                        selectedType = typeIndex;
                        Intent intent = new Intent(CustomerSetInfoActivity.this, CustomFromTypeActivity.class);
                        intent.putExtra("type_extra", typeIndex);
                        // The dialog starts the type picker with the button kind as request code,
                        // which onActivityResult uses to find and update this dialog.
                        addAttrDialog = new AttrInputDialog.Builder(CustomerSetInfoActivity.this)
                                .setTitle(getString(kind == REQUEST_CODE_CUSTOMER ? R.string.add_customer_att
                                        : R.string.add_contact_att))
                                .setNameHint(getString(R.string.att_name))
                                .setNameMaxLength(7)
                                .setFieldName(getString(R.string.form_type))
                                .setIntentForResult(intent, kind)
                                .setFieldValue(getResources().getStringArray(R.array.form_type)[typeIndex]);

                        addAttrDialog.build().setButtonText(R.string.confirm);
                        addAttrDialog.build().setButtonClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String name = addAttrDialog.build().getInputText().trim();
                                if (TextUtils.isEmpty(name)) {
                                    showCenterToastById(R.string.pl_enter_attr);
                                } else {
                                    // selectedType holds the type picked through onActivityResult,
                                    // or typeIndex when none was picked.
                                    addProperty(kind, name, selectedType);
                                    addAttrDialog.build().dismiss();
                                }
                            }
                        });
                        addAttrDialog.build().show();
                    }
                });

            }
        }
    }

    /**
     * Stored as the form's tag; a non-null tag marks a view that getView can reuse as a form row.
     */
    class ItemHolder {
        /** 列表项的表单视图 */
        public TextImageSelectForm form;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The add-customer, hint and add-contact rows don't toggle; these three checks repeat the
        // layout used in getView.
        if (position == adapter.customAttrs.size() + adapter.customProps.size() + 1) {
            return;
        }
        if (position == adapter.customAttrs.size() + adapter.customProps.size()) {
            return;
        }
        if (position == adapter.contactProps.size() + adapter.contactAttrs.size() + adapter.customAttrs.size()
                + adapter.customProps.size() + 2) {
            return;
        }
        int index;
        index = adapter.toDataIndex(position);
        // Disabled attributes stay as they are; any other row flips onOff between 1 and 0 on the
        // adapter's object, which isModified later compares with the snapshot.
        if (position < adapter.customAttrs.size()) {
            // In the first section the position already equals the index into customAttrs.
            CustomerAttr item = adapter.customAttrs.get(position);
            if (item.disable == 1) {
                return;
            }
            item.onOff = (item.onOff == 1) ? 0 : 1;
        } else if (position < adapter.customAttrs.size() + adapter.customProps.size()) {
            CustomerProperty item = adapter.customProps.get(index);
            item.onOff = (item.onOff == 1) ? 0 : 1;
        } else if (position < adapter.customAttrs.size() + adapter.customProps.size() + adapter.contactAttrs.size()
                + 2) {
            CustomerAttr item = adapter.contactAttrs.get(index);
            if (item.disable == 1) {
                return;
            }
            item.onOff = (item.onOff == 1) ? 0 : 1;
        } else {
            CustomerProperty item = adapter.contactProps.get(index);
            item.onOff = (item.onOff == 1) ? 0 : 1;
        }
        adapter.notifyDataSetChanged();

    }

    /**
     * Shared by the name and image of every property row; the view's tag is the CustomerProperty
     * set in bindProperty.
     */
    private OnClickListener propertyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            CustomerProperty item = (CustomerProperty) v.getTag();
            showPropertyDialog(item);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled pick or missing intent leaves selectedType and the dialogs as they were; a
        // result without the extra gives type 0.
        if (RESULT_OK == resultCode && intent != null) {
            selectedType = intent.getIntExtra("type_extra", 0);
            // For the add codes, the add dialog's type label is updated if it is showing, and its
            // next picker launch is pointed at the new type so reopening the picker starts from
            // it.
            if (requestCode == REQUEST_CODE_CONTACT || requestCode == REQUEST_CODE_CUSTOMER) {
                if (addAttrDialog != null && addAttrDialog.build() != null && addAttrDialog.build().isShowing()) {
                    addAttrDialog.setFieldValue(getResources().getStringArray(R.array.form_type)[selectedType]);
                }
                Intent typeIntent = new Intent(this, CustomFromTypeActivity.class);
                typeIntent.putExtra("type_extra", selectedType);
                addAttrDialog.setIntentForResult(typeIntent, requestCode);
            } else if (requestCode == REQUEST_CODE_EDIT) {
                // The edit code does the same for the property edit dialog; the property itself
                // changes only when that dialog is confirmed.
                if (editPropertyDialog != null && editPropertyDialog.build() != null
                        && editPropertyDialog.build().isShowing()) {
                    editPropertyDialog.setFieldValue(getResources().getStringArray(R.array.form_type)[selectedType]);
                }
                Intent typeIntent = new Intent(this, CustomFromTypeActivity.class);
                typeIntent.putExtra("type_extra", selectedType);
                editPropertyDialog.setIntentForResult(typeIntent, requestCode);

            }
        }
    }

}
