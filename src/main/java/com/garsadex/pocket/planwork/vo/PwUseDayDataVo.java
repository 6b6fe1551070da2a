/*
 * Turns one day's track info, shift and clock records into a UI model whose status decides what
 * the page shows. Status 1 or 2 means there is no track info, split by shift.using. Status 3 means
 * a future day or a missing shift id, 4 means sf_id is -1 or there are no details, and 5 means
 * shift items were built. For status 5 the item offsets are moved onto the shift date, sorted,
 * bound to clock records of the same date and grouped into shiftGroups. checkShiftValid2 runs
 * first and makes build return null for a stale cached shift.
 */
package com.garsadex.pocket.planwork.vo;

import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.planwork.service.PlanWorkTime;
import com.garsadex.pocket.planwork.pojo.PwDayClocks;
import com.garsadex.pocket.planwork.pojo.PwDayInfo;
import com.garsadex.pocket.planwork.pojo.PwDayShift;
import com.garsadex.pocket.planwork.pojo.PwShiftDetailComparator;
import com.garsadex.pocket.protobuf.PB_PwClock;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Describe：用于UI层的每日轨迹数据模型
 */
public class PwUseDayDataVo {

    // 状态
    public int status;
    // 数据版本号
    public int version;

    public long date; // 日期

    public boolean hasRecord;//有没有存在数据

    public boolean isCrossDay;//是否是跨天数据

    public long shiftId; // 班次ID
    // 班组
    public List<PwShiftGroupVo> shiftGroups;
    // 日轨迹信息，可以为null
    public PwDayInfo dayPlan;

    public static PwUseDayDataVo build(PwDayInfo info, PwDayShift shift,PwDayClocks clocks) {//转化
        // A null result tells the caller to discard this shift; a null shift also ends here, so
        // the code below may dereference shift.
        if (!checkShiftValid2(info, shift,clocks, true)) {//检验旧数据
            return null;
        }
        PwUseDayDataVo vo = new PwUseDayDataVo();
        // hasRecord and isCrossDay copy shift.blank and shift.none as they stand; isCrossDay later
        // turns status 3 into 1 or 2.
        vo.hasRecord = shift.blank;
        vo.isCrossDay = shift.none;
        vo.dayPlan = info;
        if (info == null) {  //没有轨迹数据
            if (shift.using) {
                vo.status = 2;//用了U签到，但是管理员还没给我排班
            } else {
                vo.status = 1;//没有用U签到，没有排班
            }
            return vo;
        }
        long now = PlanWorkTime.getServerTime();
        // A future date, a missing pwShift or a missing sf_id leaves no items to show.
        if (shift.date > now || shift.pwShift == null || shift.pwShift.sf_id == null) {
            vo.hasRecord = shift.blank;
            vo.status = 3;//改天没有轨迹信息
            if (vo.isCrossDay) { //是跨天数据
                if (shift.using) {
                    vo.status = 2;//用了U签到，但是管理员还没给我排班
                } else {
                    vo.status = 1;//没有用U签到，没有排班
                }
            }
            return vo;
        }
        vo.date = shift.date;
        // An sf_id of -1 or an empty detail list gives status 4, which PwMainLayoutView shows as a
        // hint with no clock rows.
        if (shift.pwShift.sf_id == -1 || !CollectionUtils.isNotEmpty(shift.pwShift.details)) {
            vo.status = 4;
            return vo;
        }
        vo.status = 5;
        vo.shiftId = shift.pwShift.sf_id;
        // When no version is present, the default 0 is kept.
        if (shift.pwShift.version != null) {
            vo.version = shift.pwShift.version;
        }

        List<PwShiftItemVo> shiftItems = PwShiftItemVo.fromPbList(shift.pwShift.details);//转化为ui层数据
        for (PwShiftItemVo item : shiftItems) {
            // Offsets become absolute times. For example, date 1,000,000 with a time offset of
            // 32,400,000 gives 33,400,000.
            shiftItemForward(vo.date, item);// 更新偏差
        }
        Collections.sort(shiftItems);//排序
        // 找到对应的打卡信息
        List<PwClockInfoVo> _clockInfos = new ArrayList<PwClockInfoVo>();
        // Clock records are used only when their date equals the shift date.
        if (hasClockRecords(shift,clocks)) {
            for (PB_PwClock pb : clocks.clockList) {
                PwClockInfoVo clockInft = PwClockInfoVo.fromPb(pb);
                if (clockInft != null) {
                    // dayPlan is non-null here, because a null info already returned above.
                    clockInft.position = vo.dayPlan.pwPosition;
                    _clockInfos.add(clockInft);
                }
            }
        }

        PwShiftItemVo.bindClocks(shiftItems, _clockInfos);

        vo.shiftGroups = PwShiftGroupVo.fromItems(shiftItems);

        return vo;
    }

    // 将偏差弄到真实的时间上
    public static void shiftItemForward(long base, PwShiftItemVo vo) {
        // Adds base to all three times, so forwarding the same item twice would shift it twice.
        vo.startTime = vo.startTime + base;
        vo.endTime = vo.endTime + base;
        vo.time = vo.time + base;
    }

    // 获取偏差数
    public static long shiftItemDelta(long base, PwShiftItemVo vo) {
        // Gives the offset of time from base, which reverses shiftItemForward for the time field.
        return vo.time - base;
    }

    private static boolean hasClockRecords(PwDayShift d,PwDayClocks p) {
        // d must be non-null; a null or empty clock list gives false.
        return p != null && CollectionUtils.isNotEmpty(p.clockList) && (p.date==d.date);
    }

    /**
     * true 有效
     *
     * @param info        当前日期的轨迹
     * @param shift       此人的真实排班记录
     * @param p           当日的打卡记录
     * @param checkLocale 是否检查本地时间
     */
    public static boolean checkShiftValid2(PwDayInfo info, PwDayShift shift, PwDayClocks p,boolean checkLocale) {
        String tag = "plan_work_day_vo";
        if (shift == null) {
            AppLogger.info(tag, "checkShiftValid() localShift == null");
            return false;
        }
        // With no track info the shift is accepted, and build then reports status 1 or 2.
        if (info == null) {
            return true;
        }
        if (shift.pwShift == null) {
            return true;
        }

        long now = PlanWorkTime.getServerTime();
        if (shift.date > now) { // 今日以后的日期 有效
            return true;
        }

        // 86400000 ms is 24 hours, so a shift dated within the last day passes; for example, now
        // minus 3,600,000 passes.
        if ((shift.date + 86400000L) > now) { // 今日数据通过
            return true;
        }

        if (!CollectionUtils.isNotEmpty(shift.pwShift.details)) {
            AppLogger.info(tag, "checkShiftValid() 历史数据的数据 但班次为空 无效");
            return false;
        } else if ((shift.date + 259200000L) < now) {// 3天前 无效
            AppLogger.info(tag, "checkShiftValid() 3天前的数据 无效 date = " + shift.date + ", serverTime = " + now);
            return false;
        }

        if (!checkLocale) { // 不用检查本地时间
            return true;
        }

        // This sorts the caller's detail list in place, so build later reads the details in this
        // order.
        Collections.sort(shift.pwShift.details, new PwShiftDetailComparator());
        PwShiftItemVo itemVo = PwShiftItemVo.fromPb(shift.pwShift.details.get(0));
        if (itemVo == null) { // 错误数据
            AppLogger.info(tag, "checkShiftValid() 最后一次打卡  " + shift.date + ", serverTime = " + now);
            return false;
        }
        shiftItemForward(shift.date, itemVo); // 偏差转为realTime

        // 最后一次打卡是否已有记录
        boolean needCheckBool = false;
        if (hasClockRecords(shift,p)) {
            for (PB_PwClock clock : p.clockList) {
                // A match needs both the same index and the same clock type as the first sorted
                // item.
                if (clock != null && (clock.index == itemVo.index) && (clock.clock_type == itemVo.type)) {
                    needCheckBool = true;
                }
            }
        }
        if (needCheckBool) {
            AppLogger.info(tag, "本地数据为跨天且最后一次有排班打卡记录 为无效数据  " + GsonUtils.toJson(shift));
        } else {
            // With no matching clock, the shift stays valid only while that item's end time is
            // still ahead of now.
            if (itemVo.endTime > now) {
                return true;
            }
            AppLogger.info(tag, "本地数据为跨天无排班打卡记录 但结束时间小于本地时间 为无效数据  " + GsonUtils.toJson(shift));
        }
        return false;
    }

}
