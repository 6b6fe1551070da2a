/*
 * Builds the view model for one day's attendance from a TwiceAttendItem. create copies the item's
 * location into a WaPosition and sorts the non-null rules. It then pairs each rule with the result
 * carrying the same index, filling signInVos and items in step. Overtime rules are copied
 * unchanged, and the once and signed flags are derived while the pairs are built.
 */
package com.garsadex.pocket.workattendance.data;

import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;
import com.garsadex.pocket.workattendance.pojo.WaPosition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一天的考勤: 当天的考勤项 (地点、WIFI、规则与结果) 和按打卡次序排好的各次打卡 (signInVos).
 */
public class AttendanceData {

    /** 当天的考勤项. */
    public TwiceAttendItem info;
    /** 同一考勤项 (草稿、未处理事件读它的 id). */
    public TwiceAttendItem shift;
    /** 考勤地点. */
    public WaPosition location;

    /** 各次打卡, 按规则的先后. */
    public List<SignInVo> signInVos = new ArrayList<SignInVo>();
    /** 各次打卡的规则与结果, 与 signInVos 同序. */
    public List<Item> items = new ArrayList<Item>();
    /** 加班的打卡规则. */
    public List<TwiceAttendItem.AttendData> overtimeList = new ArrayList<TwiceAttendItem.AttendData>();

    /** 一天一次考勤 (一上一下). */
    public boolean once;
    /** 已有打卡结果. */
    public boolean signed;

    /** 一次打卡: 规则与结果. */
    public static class SignInVo {
        /** 在 signInVos 中的位置. */
        public int index;
        /** 规则启用. */
        public boolean valid;
        public TwiceAttendItem.AttendData rule;
        public TwiceAttendItem.AttendResult record;
    }

    /** 一次打卡的班次时间与签到结果. */
    public static class Item {
        public TwiceAttendItem.AttendData shift;
        public TwiceAttendItem.AttendResult sign;
    }

    /**
     * 由考勤项组成: 规则按时间排好, 每条规则配上同一 index 的结果 (没有时为未开始).
     * item 为 null 时为 null.
     */
    public static AttendanceData create(TwiceAttendItem item) {
        if (item == null) {
            return null;
        }
        AttendanceData data = new AttendanceData();
        data.info = item;
        // info and shift refer to the same object.
        data.shift = item;
        WaPosition position = new WaPosition();
        position.latitude = item.latitude;
        position.longitude = item.longitude;
        position.address = item.address;
        data.location = position;

        List<TwiceAttendItem.AttendData> rules = new ArrayList<TwiceAttendItem.AttendData>();
        if (item.dataList != null) {
            for (TwiceAttendItem.AttendData rule : item.dataList) {
                if (rule != null) {
                    rules.add(rule);
                }
            }
        }
        Collections.sort(rules, Collections.<TwiceAttendItem.AttendData>reverseOrder()); // compareTo puts the last slot first
        if (item.attendDataList != null) {
            data.overtimeList.addAll(item.attendDataList);
        }
        // Two rules or fewer count as one in/out pair. Four rules (morning and afternoon, in and
        // out) give false, and zero rules give true.
        data.once = rules.size() <= 2;
        for (TwiceAttendItem.AttendData rule : rules) {
            TwiceAttendItem.AttendResult result = resultOf(item, rule.index);
            // A single result with a positive signTime marks the whole day as signed.
            if (result.signTime > 0) {
                data.signed = true;
            }
            SignInVo vo = new SignInVo();
            // Position after sorting, which need not equal rule.index, the value that results are
            // matched on.
            vo.index = data.signInVos.size();
            vo.valid = rule.isEnable;
            vo.rule = rule;
            vo.record = result;
            data.signInVos.add(vo);
            Item entry = new Item();
            entry.shift = rule;
            entry.sign = result;
            data.items.add(entry);
        }
        return data;
    }

    /**
     * The first non-null result with this index wins. When there is none, a fresh result marked
     * WA_NOT_START is returned, so no rule is left without a record.
     */
    private static TwiceAttendItem.AttendResult resultOf(TwiceAttendItem item, int index) {
        if (item.attendResults != null) {
            for (TwiceAttendItem.AttendResult result : item.attendResults) {
                if (result != null && result.index == index) {
                    return result;
                }
            }
        }
        TwiceAttendItem.AttendResult result = new TwiceAttendItem.AttendResult();
        result.index = index;
        result.status = TwiceAttendItem.AttendResultStatue.WA_NOT_START;
        return result;
    }
}
