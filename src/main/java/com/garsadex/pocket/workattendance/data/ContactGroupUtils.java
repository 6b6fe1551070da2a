/*
 * Helpers for the attendance analysis screens. splitIntoGroups pages a list of person ids, and
 * toContactList turns ids into contacts in a given order. The two build methods count sign records
 * into rows. Both decide from the records alone whether the day has two in/out pairs (any reserved
 * of 1), then emit a fixed set of rows, including rows whose counts are zero.
 */
package com.garsadex.pocket.workattendance.data;

import android.content.Context;

import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;
import com.garsadex.pocket.workattendance.vo.NoBoundSignItem;
import com.garsadex.pocket.workattendance.vo.OutRangeSignItem;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 考勤分析的人员分组: 人员 id 按组切分分页, 取出通讯录里的人; 打卡记录按上下班次数分组计数.
 * 记录里 accuracy 为上下班 (PB_WaType 序号), reserved 为第几次上下班 (0 上午, 1 下午).
 */
public class ContactGroupUtils {

    /** 按顺序每 size 个一组, 最后一组可以不满 */
    public static List<List<Long>> splitIntoGroups(List<Long> ids, int size) {
        List<List<Long>> groups = new ArrayList<List<Long>>();
        if (ids == null || size <= 0) {
            return groups;
        }
        for (int i = 0; i < ids.size(); i += size) {
            // Each group is copied out of the subList, so it stays valid if ids changes. For
            // example, five ids with size 2 give [a,b], [c,d], [e].
            groups.add(new ArrayList<Long>(ids.subList(i, Math.min(ids.size(), i + size))));
        }
        return groups;
    }

    /** 按 orderedIds 的顺序给出通讯录里有的人 (cids 为其中要取的 id) */
    public static List<Contact> toContactList(List<Long> orderedIds, Set<Long> cids) {
        List<Contact> result = new ArrayList<Contact>();
        // Only cids are queried; orderedIds decide the order of the result.
        List<Contact> contacts = ContactService.queryContacts(cids);
        if (contacts == null || orderedIds == null) {
            return result;
        }
        Map<Long, Contact> byId = new HashMap<Long, Contact>();
        for (Contact c : contacts) {
            if (c != null) {
                // When serverIds repeat, the later contact wins.
                byId.put(c.getServerId(), c);
            }
        }
        for (Long id : orderedIds) {
            // Ids with no matching contact are skipped, and an id listed twice yields the contact
            // twice.
            Contact c = id == null ? null : byId.get(id);
            if (c != null) {
                result.add(c);
            }
        }
        return result;
    }

    /** waType 这一项的范围外打卡, 按第几次上下班分组, 各类人数 */
    public static List<OutRangeSignItem> buildOutRangeItems(int waType, List<WorkAttendanceSumSignResponse> signs) {
        List<OutRangeSignItem> items = new ArrayList<OutRangeSignItem>();
        if (signs == null) {
            return items;
        }
        boolean twice = false;
        for (WorkAttendanceSumSignResponse sign : signs) {
            if (sign != null && sign.reserved == 1) {
                twice = true;
            }
        }
        // Any waType other than the end-work ordinal is labeled begin-work. waType only labels the
        // rows and does not filter the signs.
        PB_WaType type = waType == PB_WaType.WA_END_WORK.ordinal() ? PB_WaType.WA_END_WORK : PB_WaType.WA_BEGIN_WORK;
        // Emits one row for index 0, or two when twice, even for an empty signs list.
        for (int index = 0; index <= (twice ? 1 : 0); index++) {
            OutRangeSignItem item = new OutRangeSignItem();
            item.waType = type;
            item.workIndex = index;
            item.twiceMode = twice ? 1 : 0;
            for (WorkAttendanceSumSignResponse sign : signs) {
                if (sign == null || sign.reserved != index || sign.signType == null) {
                    continue;
                }
                // Signs of any other type add to no count. For example, reserved 0, 1, 1 with
                // field, travel and other types give two rows: index 0 with one outside sign, and
                // index 1 with one travel and one other.
                switch (sign.signType) {
                    case FIELD_PERSONNEL:
                        item.outsideCount++;
                        break;
                    case BUSINESS_TRAVEL:
                        item.travelCount++;
                        break;
                    case OTHER:
                        item.otherCount++;
                        break;
                    default:
                        break;
                }
            }
            items.add(item);
        }
        return items;
    }

    /** 未用绑定设备的打卡, 按上下班与第几次分组计数, 每组一行 */
    public static List<NoBoundSignItem> buildNoBoundItems(Context context, List<WorkAttendanceSumSignResponse> signs) {
        List<NoBoundSignItem> items = new ArrayList<NoBoundSignItem>();
        if (signs == null) {
            return items;
        }
        boolean twice = false;
        for (WorkAttendanceSumSignResponse sign : signs) {
            if (sign != null && sign.reserved == 1) {
                twice = true;
            }
        }
        // Rows are indexed [workIndex][type], with type 0 for begin-work and 1 for end-work,
        // matched against accuracy.
        int[][] titles = twice
                ? new int[][]{{R.string.mor_on_work, R.string.mor_off_work}, {R.string.noon_on_work, R.string.noon_off_work}}
                : new int[][]{{R.string.on_work, R.string.off_work}};
        for (int index = 0; index < titles.length; index++) {
            for (int type = 0; type < 2; type++) {
                NoBoundSignItem item = new NoBoundSignItem();
                item.index = index;
                item.type = type;
                item.title = context.getString(titles[index][type]);
                for (WorkAttendanceSumSignResponse sign : signs) {
                    // Signs whose reserved or accuracy matches no row are not counted, so the row
                    // counts can sum to less than signs.size().
                    if (sign != null && sign.reserved == index && sign.accuracy == type) {
                        item.count++;
                    }
                }
                items.add(item);
            }
        }
        return items;
    }
}
