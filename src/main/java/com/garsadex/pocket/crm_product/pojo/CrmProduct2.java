package com.garsadex.pocket.crm_product.pojo;

import com.garsadex.pocket.protobuf.product.PB_PdProp;
import com.garsadex.pocket.utils.ui.PropFieldExtra;
import com.garsadex.pocket.workflow.custom.item.ItemValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 产品字段 (PB_PdProp): one field of the product schema, or its value on one product. The built-in
 * fields are types 1 to 8 (8 is the product number); custom fields are text.
 */
public class CrmProduct2 implements PropFieldExtra, Serializable, Cloneable {

    public long id;
    /** the field id as the form layout uses it */
    public int propId;
    public int type;
    public String name;
    /** the name shown as the row title */
    public String title;
    /** the value (for display rows) or the raw content of the field */
    public String value;
    /** the field is chosen for display (check) */
    public boolean checked;
    /** false once the field has been switched off by the administrator (disable) */
    public boolean enabled = true;
    /** the field is shown in the edit form (not off) */
    public boolean shown = true;
    /** sort position (sid) */
    public int sortOrder;
    /** system field: its settings button is hidden (is_system) */
    public boolean imageHidden;
    /** the field may be left empty */
    public boolean optional = true;

    private ItemValue selectedItem;

    public CrmProduct2() {
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return value;
    }

    public void setContent(String content) {
        this.value = content;
    }

    @Override
    public int getPropId() {
        return propId;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Product fields are plain text fields. */
    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public List<ItemValue> getItems() {
        return null;
    }

    @Override
    public void setValue(String newValue) {
        this.value = newValue;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public ItemValue getSelectedItem() {
        return selectedItem;
    }

    @Override
    public void setSelectedItem(ItemValue item) {
        this.selectedItem = item;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public static CrmProduct2 fromPb(PB_PdProp pb) {
        if (pb == null) {
            return null;
        }
        CrmProduct2 p = new CrmProduct2();
        p.id = pb.id == null ? 0 : pb.id;
        p.propId = (int) p.id;
        p.type = (int) p.id;
        p.name = pb.name;
        p.title = pb.name;
        p.value = pb.value;
        p.enabled = pb.disable == null || pb.disable != 1;
        p.sortOrder = pb.sid == null ? 0 : pb.sid;
        p.shown = pb.off == null || pb.off != 1;
        p.imageHidden = pb.is_system != null && pb.is_system == 1;
        p.checked = pb.check != null && pb.check == 1;
        return p;
    }

    public static PB_PdProp toPb(CrmProduct2 p) {
        PB_PdProp pb = new PB_PdProp();
        pb.id = p.id != 0 ? p.id : p.propId;
        pb.name = p.name;
        pb.value = p.value;
        pb.disable = p.enabled ? 0 : 1;
        pb.sid = p.sortOrder;
        pb.off = p.shown ? 0 : 1;
        pb.is_system = p.imageHidden ? 1 : 0;
        pb.check = p.checked ? 1 : 0;
        return pb;
    }

    /** Null items are dropped; a null list gives an empty one. */
    public static List<CrmProduct2> fromPbList(List<PB_PdProp> pbList) {
        List<CrmProduct2> list = new ArrayList<CrmProduct2>();
        if (pbList != null) {
            for (PB_PdProp pb : pbList) {
                CrmProduct2 p = fromPb(pb);
                if (p != null) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    public static List<PB_PdProp> toPbList(List<CrmProduct2> list) {
        List<PB_PdProp> pbList = new ArrayList<PB_PdProp>();
        if (list != null) {
            for (CrmProduct2 p : list) {
                if (p != null) {
                    pbList.add(toPb(p));
                }
            }
        }
        return pbList;
    }
}
