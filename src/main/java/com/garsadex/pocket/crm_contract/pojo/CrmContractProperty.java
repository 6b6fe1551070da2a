package com.garsadex.pocket.crm_contract.pojo;

import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.protobuf.order.PB_ContractCustomProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 合同自定义字段. The same message serves both the field settings (name, on/off, required, order)
 * and a field's value on one contract; the setting screens read the first group of members
 * (id, selectMode, selected, type, jsonValue, index, imageHidden), the detail screen the second
 * (propId, visible, value, valueType, option, style, builtIn).
 */
public class CrmContractProperty implements Serializable, Cloneable {

    /** value type of a choice field: its value is the chosen option. */
    public static final int VALUE_TYPE_OPTION = 4;

    public int id;
    public String name;
    /** 0-可选，1-必选 */
    public int selectMode;
    /** 是否启用，0-不选，1选 */
    public int selected;
    public int type;
    public String jsonValue;
    public int index;
    /** 1: system field, its settings button is hidden */
    public int imageHidden;

    public int propId;
    /** 1: shown */
    public int visible;
    public String value;
    public int valueType;
    public Option option;
    public int style;
    /** 1: built-in field (title, serial number, dates, remark) */
    public int builtIn;

    /** The chosen option of a choice field. */
    public static class Option implements Serializable {
        public long id;
        public String label;
    }

    /**
     * @param setting true for the settings list, false for the values carried by one contract.
     * Null items are dropped; a null list gives an empty one.
     */
    public static List<CrmContractProperty> fromPbList(List<PB_ContractCustomProperty> pbList, boolean setting) {
        List<CrmContractProperty> list = new ArrayList<CrmContractProperty>();
        if (pbList != null) {
            for (PB_ContractCustomProperty pb : pbList) {
                CrmContractProperty p = fromPb(pb, setting);
                if (p != null) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    public static CrmContractProperty fromPb(PB_ContractCustomProperty pb, boolean setting) {
        if (pb == null) {
            return null;
        }
        CrmContractProperty p = new CrmContractProperty();
        p.id = pb.id == null ? 0 : pb.id;
        p.propId = p.id;
        p.name = pb.property_name;
        p.type = pb.data_type == null ? 0 : pb.data_type;
        p.valueType = p.type;
        p.jsonValue = pb.data;
        p.index = pb.sort_id == null ? 0 : pb.sort_id;
        p.builtIn = pb.is_system == null ? 0 : pb.is_system;
        p.imageHidden = p.builtIn;
        p.selectMode = pb.disable == null ? 0 : pb.disable;
        p.selected = pb.off_on == null ? 0 : pb.off_on;
        p.visible = p.selected;
        if (!setting) {
            p.value = pb.data;
            if (p.valueType == VALUE_TYPE_OPTION && pb.data != null) {
                Option option = null;
                try {
                    option = GsonUtils.parseJson(pb.data, Option.class);
                } catch (Exception e) {
                    option = null;
                }
                if (option == null) {
                    option = new Option();
                    option.label = pb.data;
                }
                p.option = option;
            }
        }
        return p;
    }

    public static List<PB_ContractCustomProperty> toPbList(List<CrmContractProperty> list, boolean setting) {
        List<PB_ContractCustomProperty> pbList = new ArrayList<PB_ContractCustomProperty>();
        if (list != null) {
            for (CrmContractProperty p : list) {
                if (p != null) {
                    pbList.add(toPb(p, setting));
                }
            }
        }
        return pbList;
    }

    /** Settings send the setting members; a contract's value sends the value (or the chosen option). */
    public static PB_ContractCustomProperty toPb(CrmContractProperty p, boolean setting) {
        PB_ContractCustomProperty pb = new PB_ContractCustomProperty();
        if (setting) {
            pb.id = p.id;
            pb.property_name = p.name;
            pb.is_system = p.imageHidden;
            pb.disable = p.selectMode;
            pb.off_on = p.selected;
            pb.data_type = p.type;
            pb.data = p.jsonValue;
            pb.sort_id = p.index;
        } else {
            pb.id = p.propId;
            pb.property_name = p.name;
            pb.data_type = p.valueType;
            pb.data = p.option != null ? GsonUtils.toJson(p.option) : p.value;
        }
        return pb;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
