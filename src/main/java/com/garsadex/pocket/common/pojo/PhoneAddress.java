/*
 * Holds the province and city from a phone-number address response and exposes them through the
 * AddressInfo getters, joining them with any null part treated as empty text.
 */
package com.garsadex.pocket.common.pojo;

import com.garsadex.pocket.protobuf.PB_DcGetPhoneAddressRsp;

/**
 * 手机号显示地址
 * 
 */
public class PhoneAddress extends AddressInfo {
	public String province;
	public String city;

	public String getFullAddress() {
		return (province == null ? "" : province) + (city == null ? "" : city);
	}

	@Override
	public String getAddress() {
		return getFullAddress();
	}

	@Override
	public String getCity() {
		return city == null ? "" : city;
	}

	public static PhoneAddress fromPhoneAddressRsp(PB_DcGetPhoneAddressRsp rsp) {
		if (rsp == null) {
			return null;
		}
		
		PhoneAddress address = new PhoneAddress();
		address.province = rsp.province;
		address.city = rsp.city;
		
		return address;
	}
}
