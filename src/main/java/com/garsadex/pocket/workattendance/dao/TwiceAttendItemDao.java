package com.garsadex.pocket.workattendance.dao;

/**
 * 打卡记录表的访问, 即 twiceattend.TwiceAttendItemDao (有文件以这个包名引用它).
 */
public class TwiceAttendItemDao extends com.garsadex.pocket.workattendance.twiceattend.TwiceAttendItemDao {
}
