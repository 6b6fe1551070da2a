/*
 * Models a customer control as a name paired with an on/off switch, both enums. toNew,
 * toCommonName and toCommonSwitch convert these into their counterparts in the customer package's
 * CustomerCommon. Each enum maps constant by constant onto the one of the same name there.
 */
package com.garsadex.pocket.model.pojo;

import java.io.Serializable;

public class CustomerCommon {

  public static class CustomerControl implements Serializable {

    private static final long serialVersionUID = -8627209745205731509L;

    public CustomerControl() {
    }

    public ControlName commonControlName;
    public ControlSwitch commonControlSwitch;

    /**
     * Only 0 and 1 are understood: 0 gives SWITCH_OFF, 1 gives SWITCH_ON, and any other value,
     * such as 2, leaves commonControlSwitch null.
     */
    public CustomerControl(ControlName commonControlName, int commonControlSwitch) {
      this.commonControlName = commonControlName;
      if (commonControlSwitch == 0) {
        this.commonControlSwitch = ControlSwitch.SWITCH_OFF;
      } else if (commonControlSwitch == 1) {
        this.commonControlSwitch = ControlSwitch.SWITCH_ON;
      }
    }

    public com.garsadex.pocket.customer.pojo.CustomerCommon.CustomerControl toNew() {
      com.garsadex.pocket.customer.pojo.CustomerCommon.CustomerControl customerControl = new com.garsadex.pocket.customer.pojo.CustomerCommon.CustomerControl();

      // A null name or switch is left unset on the new control rather than converted, so a control
      // built with switch value 2 converts with no switch.
      if (commonControlName != null) {
        customerControl.commonControlName = commonControlName.toCommonName();
      }

      if (commonControlSwitch != null) {
        customerControl.commonControlSwitch = commonControlSwitch.toCommonSwitch();
      }
      return customerControl;
    }
  }

  public enum ControlSwitch {
    SWITCH_OFF, SWITCH_ON;

    public com.garsadex.pocket.customer.pojo.CustomerCommon.CommonSwitch toCommonSwitch() {
      // Starts null, but every declared constant has a case, so a non-null value is always
      // returned.
      com.garsadex.pocket.customer.pojo.CustomerCommon.CommonSwitch commonSwitch = null;
      switch (this) {
        case SWITCH_OFF:
          commonSwitch = com.garsadex.pocket.customer.pojo.CustomerCommon.CommonSwitch.SWITCH_OFF;
          break;
        case SWITCH_ON:
          commonSwitch = com.garsadex.pocket.customer.pojo.CustomerCommon.CommonSwitch.SWITCH_ON;
          break;
      }
      return commonSwitch;
    }
  }

  public enum ControlName {
    NM_CUSTMOMER,
    NM_CONTACT_NAME, // 联系人
    NM_CONTACT_MOBILE,
    NM_CONTACT_ADDR,// 联系人地址
    NM_CONTACT_MAP,// 联系人地图
    NM_CONTACT_TITLE,
    NM_CONTACT_IM;// 即时通信
    
    public com.garsadex.pocket.customer.pojo.CustomerCommon.CommonName toCommonName()
    {
      // Seven cases cover the seven constants; a constant added without a case here would make
      // this conversion return null for it.
      com.garsadex.pocket.customer.pojo.CustomerCommon.CommonName commonName = null;
      switch (this) {
        case NM_CUSTMOMER:
          commonName = com.garsadex.pocket.customer.pojo.CustomerCommon.CommonName.NM_CUSTMOMER;
          break;
        case NM_CONTACT_NAME:
          commonName = com.garsadex.pocket.customer.pojo.CustomerCommon.CommonName.NM_CONTACT_NAME;
          break;
        case NM_CONTACT_MOBILE:
          commonName = com.garsadex.pocket.customer.pojo.CustomerCommon.CommonName.NM_CONTACT_MOBILE;
          break;
        case NM_CONTACT_ADDR:
          commonName = com.garsadex.pocket.customer.pojo.CustomerCommon.CommonName.NM_CONTACT_ADDR;
          break;

        case NM_CONTACT_MAP:
          commonName = com.garsadex.pocket.customer.pojo.CustomerCommon.CommonName.NM_CONTACT_MAP;
          break;

        case NM_CONTACT_TITLE:
          commonName = com.garsadex.pocket.customer.pojo.CustomerCommon.CommonName.NM_CONTACT_TITLE;
          break;


        case NM_CONTACT_IM:
          commonName = com.garsadex.pocket.customer.pojo.CustomerCommon.CommonName.NM_CONTACT_IM;
          break;


      }
      return commonName;
    }
  }
}
