package com.garsadex.pocket.crm_contract.wedgit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.crm_contract.pojo.CrmContract;
import com.garsadex.pocket.crm_contract.pojo.CrmContractProperty;
import com.garsadex.pocket.crm_contract.service.CrmContractPropertyService;
import com.garsadex.pocket.crm_contract.vo.CrmContractDetailVo;
import com.garsadex.pocket.uin.widget.forms.StateSaveable;

import java.util.ArrayList;
import java.util.List;

/**
 * 合同填写表单: 标题、编号、备注、公司设置里打开的自定义字段, 以及合同照片。
 */
public class CrmContractBuildView extends LinearLayout implements StateSaveable {

    /** Told which form (by its picture tag) started a photo request, before the picker opens. */
    public interface PhotoActionListener {
        void onPhotoAction(int tag);
    }

    public ImageWorker imageWorker;

    private final EditText titleEdit;
    private final EditText serialEdit;
    private final EditText remarkEdit;
    private final LinearLayout propertyContainer;
    private final TextView photoText;

    private List<CrmContractProperty> properties = new ArrayList<CrmContractProperty>();
    private final List<EditText> propertyEdits = new ArrayList<EditText>();
    private final ArrayList<String> photos = new ArrayList<String>();

    private PhotoActionListener photoListener;
    private int picTag;
    private int pickPhotoCode;
    private int takePhotoCode;
    private int viewPhotoCode;
    private int contractViewId;
    private int uniqueTag;

    /** The form's contents when it was last filled or set up, to tell whether anything changed. */
    private String initialState = "";

    public CrmContractBuildView(Context context) {
        this(context, null);
    }

    public CrmContractBuildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleEdit = addEdit("合同标题");
        serialEdit = addEdit("合同编号");
        propertyContainer = new LinearLayout(context);
        propertyContainer.setOrientation(VERTICAL);
        addView(propertyContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        remarkEdit = addEdit("备注");
        photoText = new TextView(context);
        addView(photoText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button addPhoto = new Button(context);
        addPhoto.setText("添加合同照片");
        addPhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPhoto();
            }
        });
        addView(addPhoto, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updatePhotoText();
        initialState = snapshot();
    }

    private EditText addEdit(String hint) {
        EditText edit = new EditText(getContext());
        edit.setHint(hint);
        addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return edit;
    }

    /** The company's contract field settings, as stored locally. */
    public static List<CrmContractProperty> getAllProperties() {
        return CrmContractPropertyService.getPropertyLocal();
    }

    public void setImageWorker(ImageWorker imageWorker) {
        this.imageWorker = imageWorker;
    }

    public void setPhotoConfig(PhotoActionListener listener, int picTag, int pickPhotoCode, int takePhotoCode, int viewPhotoCode) {
        this.photoListener = listener;
        this.picTag = picTag;
        this.pickPhotoCode = pickPhotoCode;
        this.takePhotoCode = takePhotoCode;
        this.viewPhotoCode = viewPhotoCode;
    }

    public int getPicTag() {
        return picTag;
    }

    public void setContractViewId(int contractViewId) {
        this.contractViewId = contractViewId;
        setId(contractViewId);
    }

    public void setUniqueTag(int uniqueTag) {
        this.uniqueTag = uniqueTag;
        setTag(uniqueTag);
    }

    /**
     * One text field for each custom field that is switched on in the settings, in their sort
     * order; the built-in fields (title, number, times, remark, pictures) have their own.
     */
    public void setProperties(List<CrmContractProperty> settings) {
        List<String> old = propertyValues();
        properties = new ArrayList<CrmContractProperty>();
        if (settings != null) {
            for (CrmContractProperty p : settings) {
                if (p != null && p.selected != 0 && p.builtIn == 0) {
                    properties.add(p);
                }
            }
        }
        java.util.Collections.sort(properties, new java.util.Comparator<CrmContractProperty>() {
            @Override
            public int compare(CrmContractProperty a, CrmContractProperty b) {
                return a.index < b.index ? -1 : (a.index == b.index ? 0 : 1);
            }
        });
        propertyContainer.removeAllViews();
        propertyEdits.clear();
        for (int i = 0; i < properties.size(); i++) {
            EditText edit = new EditText(getContext());
            edit.setHint(properties.get(i).name);
            if (i < old.size()) {
                edit.setText(old.get(i));
            }
            propertyContainer.addView(edit, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            propertyEdits.add(edit);
        }
        initialState = snapshot();
    }

    private List<String> propertyValues() {
        List<String> values = new ArrayList<String>();
        for (EditText e : propertyEdits) {
            values.add(e.getText().toString());
        }
        return values;
    }

    /** Fills the form from a contract being edited. */
    public void fillDetail(CrmContractDetailVo detail) {
        if (detail == null || detail.contract == null) {
            return;
        }
        CrmContract c = detail.contract;
        titleEdit.setText(c.title);
        serialEdit.setText(c.serialNumber);
        remarkEdit.setText(c.remark);
        List<CrmContractProperty> values = detail.properties != null ? detail.properties : c.properties;
        for (int i = 0; i < properties.size(); i++) {
            CrmContractProperty value = findValue(values, properties.get(i).propId);
            propertyEdits.get(i).setText(value == null ? "" : displayValue(value));
        }
        initialState = snapshot();
    }

    private static CrmContractProperty findValue(List<CrmContractProperty> values, int propId) {
        if (values != null) {
            for (CrmContractProperty v : values) {
                if (v != null && v.propId == propId) {
                    return v;
                }
            }
        }
        return null;
    }

    private static String displayValue(CrmContractProperty v) {
        if (v.valueType == CrmContractProperty.VALUE_TYPE_OPTION && v.option != null) {
            return v.option.label;
        }
        return v.value == null ? "" : v.value;
    }

    /** A new contract from the form. */
    public CrmContract buildContract(long orderId, long customerId, long ownerId, String customerName) {
        CrmContract c = new CrmContract();
        c.orderId = orderId;
        c.customerId = customerId;
        c.ownerPid = ownerId;
        fillContract(c);
        if (TextUtils.isEmpty(c.title) && !TextUtils.isEmpty(customerName)) {
            c.title = customerName;
        }
        return c;
    }

    /** The edited contract: the original with the form's values put in. */
    public CrmContract buildContractFromDetail(CrmContractDetailVo detail) {
        CrmContract c = detail != null && detail.contract != null ? detail.contract : new CrmContract();
        fillContract(c);
        return c;
    }

    private void fillContract(CrmContract c) {
        c.title = titleEdit.getText().toString().trim();
        c.serialNumber = serialEdit.getText().toString().trim();
        c.remark = remarkEdit.getText().toString().trim();
        List<CrmContractProperty> values = new ArrayList<CrmContractProperty>();
        for (int i = 0; i < properties.size(); i++) {
            CrmContractProperty setting = properties.get(i);
            CrmContractProperty v = new CrmContractProperty();
            v.propId = setting.propId;
            v.id = setting.id;
            v.name = setting.name;
            v.valueType = setting.type;
            v.type = setting.type;
            v.visible = 1;
            v.value = propertyEdits.get(i).getText().toString().trim();
            values.add(v);
        }
        c.properties = values;
    }

    /** A title is required; the user is told when it is missing. */
    public boolean checkValid() {
        if (TextUtils.isEmpty(titleEdit.getText().toString().trim())) {
            Toast.makeText(getContext(), "请填写合同标题", Toast.LENGTH_SHORT).show();
            titleEdit.requestFocus();
            return false;
        }
        return true;
    }

    public boolean isChanged() {
        return !snapshot().equals(initialState);
    }

    public boolean isUnchanged() {
        return !isChanged();
    }

    public List<String> getPhotos() {
        return photos;
    }

    private void pickPhoto() {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        if (photoListener != null) {
            photoListener.onPhotoAction(picTag);
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        ((Activity) getContext()).startActivityForResult(intent, pickPhotoCode);
    }

    /** Takes the picked or taken photo; false when the result is not one of this form's. */
    public boolean onFormActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != pickPhotoCode && requestCode != takePhotoCode && requestCode != viewPhotoCode
                && requestCode != contractViewId) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null && (requestCode == pickPhotoCode || requestCode == takePhotoCode)) {
                photos.add(uri.toString());
                updatePhotoText();
            }
        }
        return true;
    }

    private void updatePhotoText() {
        photoText.setText("合同照片: " + photos.size());
    }

    private String snapshot() {
        StringBuilder sb = new StringBuilder();
        sb.append(titleEdit.getText()).append('\u0001').append(serialEdit.getText()).append('\u0001')
                .append(remarkEdit.getText()).append('\u0001').append(photos.size());
        for (EditText e : propertyEdits) {
            sb.append('\u0001').append(e.getText());
        }
        return sb.toString();
    }

    @Override
    public void save(String prefix, Bundle status) {
        status.putString(prefix + "_title", titleEdit.getText().toString());
        status.putString(prefix + "_serial", serialEdit.getText().toString());
        status.putString(prefix + "_remark", remarkEdit.getText().toString());
        status.putStringArrayList(prefix + "_props", new ArrayList<String>(propertyValues()));
        status.putStringArrayList(prefix + "_photos", photos);
        status.putString(prefix + "_initial", initialState);
    }

    @Override
    public void restore(String prefix, Bundle status) {
        if (status == null || !status.containsKey(prefix + "_title")) {
            return;
        }
        titleEdit.setText(status.getString(prefix + "_title"));
        serialEdit.setText(status.getString(prefix + "_serial"));
        remarkEdit.setText(status.getString(prefix + "_remark"));
        ArrayList<String> props = status.getStringArrayList(prefix + "_props");
        if (props != null) {
            for (int i = 0; i < props.size() && i < propertyEdits.size(); i++) {
                propertyEdits.get(i).setText(props.get(i));
            }
        }
        ArrayList<String> savedPhotos = status.getStringArrayList(prefix + "_photos");
        photos.clear();
        if (savedPhotos != null) {
            photos.addAll(savedPhotos);
        }
        updatePhotoText();
        String initial = status.getString(prefix + "_initial");
        if (initial != null) {
            initialState = initial;
        }
    }
}
