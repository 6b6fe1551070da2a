/*
 * Callbacks for a location-based attendance flow, where isCancelled lets the implementer tell the
 * caller whether to stop.
 */
package com.garsadex.pocket.workattendance.listener;

import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.workattendance.data.AttendanceData;

public interface LocationListener {

	void onLocated(LocationPointInfo info);

	void showUpdateHint();

	void onResult(AttendanceData data, boolean hardWorkFlag, boolean isHardWorkError);

	void onError(String msg);

	boolean isCancelled();
}
