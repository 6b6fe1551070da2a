/*
 * Holds one shift (name, color and on/off groups), built from PB_PwShift or a Parcel. fromPb
 * converts the details, sorts them, stamps each with the shift's ID and pairs them through
 * PwShiftGroupVo.fromItems. As a WheelDataSource it supplies the name as title and one time range
 * per group. copy makes a deep copy by writing to a Parcel and reading it back.
 */
package com.garsadex.pocket.planwork.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.planwork.utils.PwPlanUtils;
import com.garsadex.pocket.planwork.widget.WheelDataSource;
import com.garsadex.pocket.protobuf.PB_PwShift;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 班次: 名称, 颜色与各班组的上下班时间. serverId 为 -1 的是本地项 (如 "休息"), 不对应服务端班次;
 * id 与 serverId 相同.
 */
public class PwShiftLinkVo implements Parcelable, Comparable<PwShiftLinkVo>, WheelDataSource {

	public long id;
	public long serverId = -1L;
	public int version;
	public String name;
	public String color; // #RRGGBB
	public String iconText; // 图标上显示的字
	public String desc; // 上下班时间的说明
	public List<PwShiftGroupVo> shiftGroups = new ArrayList<PwShiftGroupVo>();

	public PwShiftLinkVo() {
	}

	public static PwShiftLinkVo fromPb(PB_PwShift pb) {
		// A shift without sf_id yields null.
		if (pb == null || pb.sf_id == null) return null;
		PwShiftLinkVo vo = new PwShiftLinkVo();
		vo.setServerId(pb.sf_id);
		vo.version = pb.version != null ? pb.version : 0;
		vo.setName(pb.name);
		vo.color = pb.color;
		List<PwShiftItemVo> items = PwShiftItemVo.fromPbList(pb.details);
		// Sorting must happen before grouping, since fromItems pairs items in list order.
		Collections.sort(items);
		for (PwShiftItemVo item : items) item.shiftId = vo.serverId;
		vo.shiftGroups = PwShiftGroupVo.fromItems(items);
		return vo;
	}

	public void setServerId(long serverId) {
		this.serverId = this.id = serverId;
	}

	public void setName(String name) {
		this.name = name;
		// The icon text is the first char of the name, or empty text for a null or empty name.
		this.iconText = name == null || name.isEmpty() ? "" : name.substring(0, 1);
	}

	@Override
	public String getTitle() {
		return name;
	}

	/** 各班组的上下班时间 "HH:mm-HH:mm". */
	@Override
	public List<String> getItems() {
		List<String> list = new ArrayList<String>();
		for (PwShiftGroupVo g : shiftGroups) {
			if (g == null) continue;
			// A group lacking one side formats time 0 for that side.
			list.add(PwPlanUtils.formatClockTime(g.onWorkItem != null ? g.onWorkItem.time : 0) + "-"
					+ PwPlanUtils.formatClockTime(g.offWorkItem != null ? g.offWorkItem.time : 0));
		}
		return list;
	}

	@Override
	public int getItemCount() {
		return shiftGroups.size();
	}

	/** 副本, 班组与其中各项也复制, 修改副本不影响原班次. */
	public PwShiftLinkVo copy() {
		// The Parcel is recycled in the finally block, even when reading back throws.
		Parcel p = Parcel.obtain();
		try {
			writeToParcel(p, 0);
			p.setDataPosition(0);
			return new PwShiftLinkVo(p);
		} finally {
			p.recycle();
		}
	}

	/**
	 * Each item is preceded by a presence flag, 1 or 0, so null sides survive the round trip.
	 */
	private static void writeItem(Parcel dest, PwShiftItemVo item) {
		dest.writeInt(item != null ? 1 : 0);
		if (item == null) return;
		dest.writeLong(item.shiftId);
		dest.writeInt(item.index);
		dest.writeInt(item.type);
		dest.writeLong(item.time);
		dest.writeLong(item.startTime);
		dest.writeLong(item.endTime);
	}

	private static PwShiftItemVo readItem(Parcel in) {
		if (in.readInt() == 0) return null;
		PwShiftItemVo item = new PwShiftItemVo();
		item.shiftId = in.readLong();
		item.index = in.readInt();
		// Only shiftId, index, type and the three times are stored. clockInfo and signRecord are
		// not, so copies carry no clock records.
		item.type = item.actionType = in.readInt();
		item.time = in.readLong();
		item.startTime = in.readLong();
		item.endTime = in.readLong();
		return item;
	}

	protected PwShiftLinkVo(Parcel in) {
		setServerId(in.readLong());
		version = in.readInt();
		name = in.readString();
		iconText = in.readString();
		color = in.readString();
		desc = in.readString();
		// The group count written by writeToParcel tells how many on/off item pairs follow.
		int n = in.readInt();
		for (int i = 0; i < n; i++) {
			PwShiftGroupVo g = new PwShiftGroupVo();
			g.onWorkItem = readItem(in);
			g.offWorkItem = readItem(in);
			// signInfo is not stored; it is rebuilt by the same rule as in
			// PwShiftGroupVo.fromItems.
			g.signInfo = g.onWorkItem != null ? g.onWorkItem : g.offWorkItem;
			shiftGroups.add(g);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(serverId);
		dest.writeInt(version);
		dest.writeString(name);
		dest.writeString(iconText);
		dest.writeString(color);
		dest.writeString(desc);
		// A null group list writes a count of 0, and a null group writes two absent items.
		int n = shiftGroups != null ? shiftGroups.size() : 0;
		dest.writeInt(n);
		for (int i = 0; i < n; i++) {
			PwShiftGroupVo g = shiftGroups.get(i);
			writeItem(dest, g != null ? g.onWorkItem : null);
			writeItem(dest, g != null ? g.offWorkItem : null);
		}
	}

	/** 第一个上班时间 (没有时为最大值). */
	private long firstTime() {
		if (shiftGroups != null) {
			for (PwShiftGroupVo g : shiftGroups) {
				if (g != null && g.onWorkItem != null) return g.onWorkItem.time;
			}
		}
		// A shift with no on-work item sorts after the shifts that have one.
		return Long.MAX_VALUE;
	}

	/** 按第一个上班时间排序, 相同时按名称. */
	@Override
	public int compareTo(PwShiftLinkVo another) {
		long a = firstTime(), b = another.firstTime();
		if (a != b) return a < b ? -1 : 1;
		// Null names compare as empty strings, so two such shifts with equal first times compare
		// as equal.
		String n1 = name != null ? name : "", n2 = another.name != null ? another.name : "";
		return n1.compareTo(n2);
	}

	public static final Creator<PwShiftLinkVo> CREATOR = new Creator<PwShiftLinkVo>() {
		public PwShiftLinkVo createFromParcel(Parcel source) {
			return new PwShiftLinkVo(source);
		}

		public PwShiftLinkVo[] newArray(int size) {
			return new PwShiftLinkVo[size];
		}
	};
}
