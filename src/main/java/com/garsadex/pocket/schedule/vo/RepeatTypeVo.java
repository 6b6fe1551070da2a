/*
 * Represents a schedule repeat mode as an integer code paired with a localized label, and can be
 * sent through a Parcel. loadAll reads the label string array from resources and gives each entry
 * the code at the same position in modeCodes. findByCode rebuilds that whole list and returns the
 * entry whose code matches. Two instances are equal only when both code and label match.
 */
package com.garsadex.pocket.schedule.vo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.common.StringValue;
import com.garsadex.pocket.utils.CollectionUtils2;
import com.garsadex.pocket.utils.FilterUtils.Filter2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class RepeatTypeVo implements Parcelable, StringValue {

	public int code;
	public String label;
	
	/**
	 * Gives the code for each entry of the schedule_mode array, by position: the label at index i
	 * gets modeCodes[i]. Reordering either one changes which label goes with which code.
	 */
	private static int[] modeCodes = new int[] {
		1,
		2,
		3,
		4,
		5
	};
	
	public RepeatTypeVo() {
	}

	public RepeatTypeVo(int code, String label) {
		this.code = code;
		this.label = label;
	}

	/**
	 * Reads the fields in the same order writeToParcel writes them: code, then label.
	 */
	protected RepeatTypeVo(Parcel in) {
		this.code = in.readInt();
		this.label = in.readString();
	}

	@Override
	public String toString() {
		return this.label;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (!(o instanceof RepeatTypeVo)) {
			return false;
		} else {
			RepeatTypeVo r = (RepeatTypeVo) o;
			if (label == null) {
				return false;
			}
			// Both fields must agree. The same code with a differently localized label counts as
			// unequal.
			if (code != r.code || !label.equals(r.label)) {
				return false;
			}
		}
		return true;
	}

	public static final Creator<RepeatTypeVo> CREATOR = new Creator<RepeatTypeVo>() {
		@Override
		public RepeatTypeVo createFromParcel(Parcel source) {
			return new RepeatTypeVo(source);
		}

		@Override
		public RepeatTypeVo[] newArray(int size) {
			return new RepeatTypeVo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.code);
		dest.writeString(this.label);
	}

	@Override
	public String string() {
		return label;
	}
	
	/**
	 * 获取所有重复类型
	 */
	public static List<RepeatTypeVo> loadAll(Context context) {
		String[] modes = context.getResources().getStringArray(R.array.schedule_mode);
		
		ArrayList<RepeatTypeVo> repeatTypes = new ArrayList<RepeatTypeVo>();
		for (int i = 0; i < modes.length; i++){
			repeatTypes.add(new RepeatTypeVo(modeCodes[i], modes[i]));
		}
		
		return repeatTypes;
	}
	
	/**
	 * 根据code寻找重复类型
	 */
	public static RepeatTypeVo findByCode(Context context, int code) {
		List<RepeatTypeVo> list = loadAll(context);
		return CollectionUtils2.find(list, new RepeatTypeMatcher(code));
	}
	
	/**
	 * A filter that matches on code alone and ignores the label.
	 */
	private static class RepeatTypeMatcher implements Filter2<RepeatTypeVo> {
		private int code;
		
		public RepeatTypeMatcher(int code) {
			this.code = code;
		}
		
		@Override
		public boolean matches(RepeatTypeVo e) {
			return e.code == code;
		}
	}

}
