/*
 * Builds the make-up clock request: copies the original clock record's IDs, times and location
 * into a PB_PwClock, attaches an exception whose type is mapped from the clock status, and wraps
 * the result with the app's version name.
 */
package com.garsadex.pocket.planwork.utils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.planwork.vo.PwClockInfoVo;
import com.garsadex.pocket.protobuf.PB_PwClock;
import com.garsadex.pocket.protobuf.PB_PwClockException;
import com.garsadex.pocket.protobuf.PB_PwClockExtraReq;
import com.garsadex.pocket.utils.ActivityUtils;

import java.util.List;

/**
 * 补打卡 (异常说明) 的请求.
 */
public class PwRequestBuilder {

	/**
	 * 由原打卡记录生成: type 为打卡状态 (2 外勤, 3 迟到, 4 早退), 发出时为其异常类型 (PB_PwClockExceptionType
	 * 0 迟到, 1 早退, 2 外勤); flag 为外勤类型 (PB_PwOutType).
	 * 图片另行上传 (见 PlanWorkAutoSwitch.submit); 协议中没有说明文字的字段, reason 不在请求中.
	 */
	public static PB_PwClockExtraReq build(PwClockInfoVo info, List<?> images, String reason, int type, int flag) {
		// A null info leaves every clock field unset, so only the exception and the client version
		// are filled.
		PB_PwClock clock = new PB_PwClock();
		if (info != null) {
			clock.b_id = info.pwId;
			clock.r_b_id = info.recordId;
			clock.sf_id = info.shiftId;
			clock.sf_ver = info.shiftVersion;
			clock.date = info.date;
			clock.index = info.index;
			clock.clock_type = info.clockType;
			clock.clock_id = info.clockId;
			clock.clock_time = info.clockTime;
			if (info.location != null) clock.location = PwPosition.toPbLocation(info.location);
		}
		PB_PwClockException exception = new PB_PwClockException();
		// Status 3 maps to 0 and 4 maps to 1. Any other value, including 2, falls to 2, so an
		// unexpected status is sent as an outside exception.
		exception.exception_type = type == 3 ? 0 : type == 4 ? 1 : 2;
		exception.out_type = flag;
		clock.exception = exception;
		PB_PwClockExtraReq req = new PB_PwClockExtraReq();
		req.client_version = ActivityUtils.getVersionName(MoaApplication.getInstance2());
		req.clock = clock;
		return req;
	}
}
