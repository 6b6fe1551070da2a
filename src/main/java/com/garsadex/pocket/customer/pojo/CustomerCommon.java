/*
 * ORMLite-mapped settings record that stores customer field controls as a raw byte column, next to
 * an in-memory list of controls that each pair a field name with an on/off switch.
 */
package com.garsadex.pocket.customer.pojo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;

import java.io.Serializable;
import java.util.List;

/** 客户字段控制设置 */
@DatabaseTable(tableName = "t_customercommon")
public class CustomerCommon extends BaseModel {

	@DatabaseField(columnName = "customer_common_control", dataType = DataType.BYTE_ARRAY)
	public byte[] bCustomControl;

	/**
	 * Has no column annotation, so ORMLite does not persist this list; it is kept apart from
	 * bCustomControl.
	 */
	public List<CustomerControl> customerControls;

	public static enum CommonName {
		NM_CUSTMOMER, NM_CONTACT_NAME, NM_CONTACT_MOBILE, NM_CONTACT_ADDR, NM_CONTACT_MAP, NM_CONTACT_TITLE, NM_CONTACT_IM
	}

	public static enum CommonSwitch {
		SWITCH_OFF, SWITCH_ON
	}

	public static class CustomerControl implements Serializable {
		private static final long serialVersionUID = -8627209745205731509L;

		public CommonName commonControlName;
		public CommonSwitch commonControlSwitch;

		public CustomerControl() {
		}

		/**
		 * Code 0 maps to SWITCH_OFF and 1 to SWITCH_ON; any other code leaves the switch null.
		 */
		public CustomerControl(CommonName key, int code) {
			this.commonControlName = key;
			if (code == 0) {
				this.commonControlSwitch = CommonSwitch.SWITCH_OFF;
			} else if (code == 1) {
				this.commonControlSwitch = CommonSwitch.SWITCH_ON;
			}
		}

	}

}
