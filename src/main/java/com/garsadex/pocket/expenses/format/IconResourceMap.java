/*
 * Maps icon hash strings to drawable resource names and turns them into Android resource ids. A
 * lazily created singleton fills the map once in its constructor, and the map is only read after
 * that. getDrawableId resolves the stored name as it is. getBaseDrawableId first drops the name's
 * last two characters. getAllDrawableIds and getHashById build on the base ids, the second by
 * searching every entry for a matching base id; unknown or empty input yields 0 or "".
 */
package com.garsadex.pocket.expenses.format;

import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 报销类型的icon hash和icon文件资源名的对应
 */
public class IconResourceMap {
	/**
	 * Created on the first getInstance call.
	 */
	private static IconResourceMap instance;
	
	/**
	 * Keys are icon hashes and values are drawable names without a file extension.
	 */
	private HashMap<String, String> hashToResName = new HashMap<String, String>();
	
	private IconResourceMap() {
		fillMap();
	}
	
	/**
	 * 填充对应字符串，如hash为aabbcc的文件名为"bx_icon_1.png",则放入
	 * <pre>
	 * hashToResName.put("aabbcc", "bx_icon_1")
	 * </pre>
	 */
	private void fillMap() {
		// Every stored name ends in "_b"; getBaseDrawableId relies on that two-character suffix
		// when it strips it.
		hashToResName.put("Fgo5JcffnADDu3IMhhTAVbu6ntGo", "bx_icon01_1_b");
		hashToResName.put("FsrjwxTZZzl4KVEoYSpKpUzQKIcI", "bx_icon01_2_b");
		hashToResName.put("FpJkvHmvraOfQewgEybyhWE8Oq_3", "bx_icon01_3_b");
		hashToResName.put("Fnzlm1nQB78lMPtGb7EnBK2FwW9O", "bx_icon01_4_b");
		hashToResName.put("Fo53elX_kFh6ZkoDCV2v-gZetPxy", "bx_icon01_5_b");
		hashToResName.put("FlAeQh1CF-S9JV9MZgqO1T86oUiU", "bx_icon01_6_b");
		hashToResName.put("FvC-Lr27HRq1hKh9v8mb_8F7jDOZ", "bx_icon02_1_b");
		hashToResName.put("FgBSwv2o7vYRUaCi6QS3bIPfnXK9", "bx_icon02_2_b");
		hashToResName.put("FipwpedGNcVGF1vcTjlHWpMNDHDz", "bx_icon02_3_b");
		hashToResName.put("Fto7W3mFwSxrmmSqEyaxiOlcCeiC", "bx_icon02_4_b");
		hashToResName.put("Fi4JW8xJfe9JSMK9RrtgOlLJBmg1", "bx_icon02_5_b");
		hashToResName.put("FnkwLyh037VN55e9VTJfVc8LjyPV", "bx_icon02_6_b");
		hashToResName.put("FsBfSCPBu_Tkqm1HslL0Bjkm8DXx", "bx_icon03_1_b");
		hashToResName.put("FgZawMb0Qs8WFihdxt04woqpWFKP", "bx_icon03_2_b");
		hashToResName.put("FmvPb8kkvSAknvsSkzFQYgy8Wr_Q", "bx_icon03_3_b");
		hashToResName.put("FmJXO326aHartXEhyzPG1KVvw4lv", "bx_icon03_4_b");
		hashToResName.put("Fh3SCizNYHh-ZGWbJhzcEnGGmv-Y", "bx_icon03_5_b");
		hashToResName.put("Fq6RkPVZj67JMQJkphTWnF7aTcuc", "bx_icon03_6_b");
		hashToResName.put("Fr4B1O7Zb8dWEST9DvassnfXG64k", "bx_icon04_1_b");
		hashToResName.put("FvL_LdhUBSfNHCFogJU_5V3BXoqu", "bx_icon04_2_b");
		hashToResName.put("FhnZtPRbISi4kL-uIjuVDOteZx-H", "bx_icon04_3_b");
		hashToResName.put("FnDWAbhdWbUP0MaqwijY4N4Ch7wF", "bx_icon04_4_b");
		hashToResName.put("FuXLDlmFheDxai1m88o6hwkQZjad", "bx_icon04_5_b");
		hashToResName.put("Fj6EOFoQou8psZ6_xRm5bLZy4T-n", "bx_icon04_6_b");
		hashToResName.put("FqRgsPe7coVsJJ-ckfaIncuPbcdw", "bx_icon05_1_b");
		hashToResName.put("Fjj4eSH0Od7-wiX3T_tdf14eqRAU", "bx_icon05_2_b");
		hashToResName.put("FmXPmoe-iywPpdD2uUq902D7ombi", "bx_icon05_3_b");
		hashToResName.put("FntHVIrEpGmMRoQxyav7w2TSMDiz", "bx_icon05_4_b");
		hashToResName.put("FgDpuz673xmpN4wXEYdnZeR7uiA1", "bx_icon05_5_b");
		hashToResName.put("FgvdJI6FYf-Xr_QzMT8piAkdeVGk", "bx_icon05_6_b");
	}
	
	public static IconResourceMap getInstance() {
		// The outer check skips locking once the instance exists; the inner check stops a thread
		// that waited on the lock from building a second map.
		if (instance == null) {
			synchronized (IconResourceMap.class) {
				if(instance == null){
					instance = new IconResourceMap();
				}
			}
		}
		return instance;
	}

	/**
	 * 通过hash获取Drawable的id
	 */
	public int getDrawableId(String hash) {
		int resId;
		// Null and empty hashes both give 0, the same value getIdentifier returns for a missing
		// resource, so callers can treat 0 as "no icon".
		if (TextUtils.isEmpty(hash)) {
			AppLogger.info("ResourceMap", "hash is null");
			resId = 0;
		} else if (hashToResName.containsKey(hash)) {
			String resName = hashToResName.get(hash);
			// Looks the name up among the "drawable" resources of the application's own package.
			resId = MoaApplication.getInstance2().getResources()
					.getIdentifier(resName, "drawable", MoaApplication.getInstance2().getPackageName());
		} else {
			resId = 0;
		}
		return resId;
	}
	
	/**
	 * 通过base id得到hash
	 */
	public String getHashById(int id) {
		String hash = "";
		// A resource id of 0 means "not found", so only positive ids are searched; otherwise the
		// empty string is returned.
		if (id > 0) {
			Iterator<Map.Entry<String, String>> iter = hashToResName.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				// Compares against base ids, so the argument must be a base id such as those from
				// getAllDrawableIds. Matching is a linear scan over every entry, and the first
				// match in HashMap iteration order wins.
				int baseId = getBaseDrawableId(entry.getKey());
				if (baseId == id) {
					hash = entry.getKey();
					break;
				}
			}
		} else {
			AppLogger.info("ResourceMap", "hash is null");
		}

		return hash;
	}
	
	/**
	 * 获取所有的图片id
	 */
	public ArrayList<Integer> getAllDrawableIds(){
		
		ArrayList<Integer> temp = new ArrayList<Integer>();
		Iterator<Map.Entry<String, String>> iter = hashToResName.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			// Ids come out in HashMap iteration order, not insertion order, and an entry whose
			// base drawable is missing adds a 0.
			temp.add(getBaseDrawableId(entry.getKey()));
		}
		
		return temp;
	}

	/**
	 * 通过base的hash获取Drawable的id
	 */
	public int getBaseDrawableId(String hash) {
		int resId;
		if (TextUtils.isEmpty(hash)) {
			AppLogger.info("ResourceMap", "hash is null");
			resId = 0;
		} else if (hashToResName.containsKey(hash)) {
			String resName = hashToResName.get(hash);
			
			//去掉後兩位
			String baseResName = resName.substring(0, resName.length() - 2);
			// For "bx_icon02_3_b" the stripped name is "bx_icon02_3", so a drawable of that exact
			// name must exist or the result is 0.
			resId = MoaApplication.getInstance2().getResources()
					.getIdentifier(baseResName, "drawable", MoaApplication.getInstance2().getPackageName());
		} else {
			resId = 0;
		}
		return resId;
	}
}
