package com.garsadex.pocket.common;

import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.utils.HashUtils;
import com.garsadex.pocket.utils.uid.DeviceUidUtils;

public class IdGenerator {
	
	// Combines the current time (shifted into the high bits) with a hash of the device id.
	public static long generateId() {
		// The low 48 bits of the millisecond time end up in the top 48 bits of the id after the
		// shift below.
		long timestamp = System.currentTimeMillis();
		
		String dui = DeviceUidUtils.getUid(MoaApplication.getInstance2());
		// A missing device id still hashes as an empty byte array, so an id is always produced.
		if(TextUtils.isEmpty(dui)) {
			dui = "";
		}
		byte[] localId = dui.getBytes();
		
		timestamp |= 0xFFFF000000000000l;
		long first7 = timestamp << 16;
		
		long hashvalue = HashUtils.hash(localId);
		// Unsigned shift: only the upper 16 bits of the hash fill the low 16 bits, and no sign bit
		// is copied downward.
		hashvalue >>>= 48;
		
		return first7 | hashvalue;
	}
	
}
