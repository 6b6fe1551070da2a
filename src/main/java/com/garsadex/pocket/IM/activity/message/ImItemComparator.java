/*
 * Sorts chat-list entries newest first, comparing the time of ImListVO items and the receiveTime
 * of MsgItemVo items so that a list mixing both kinds sorts on one timeline.
 */
package com.garsadex.pocket.IM.activity.message;

import com.garsadex.pocket.IM.activity.ImListVO;

import java.util.Comparator;

/**
 * IM列表排序，按时间排序，time大的在第一个
 * 
 */
public class ImItemComparator implements Comparator<Object> {

	/**
	 * Sorts newest first: larger time returns -1, smaller time returns 1 and equal times return 0.
	 */
	@Override
	public int compare(Object object1, Object object2) {

		int returnInt = 0;

		if (object1 instanceof ImListVO && object2 instanceof ImListVO) {

			ImListVO vo1 = (ImListVO) object1;

			ImListVO vo2 = (ImListVO) object2;
 
			if (vo1.time > vo2.time) {
				returnInt = -1;
			} else if (vo1.time < vo2.time) {
				returnInt = 1;
			}

		} else if (object1 instanceof MsgItemVo && object2 instanceof ImListVO) {

			// In a mixed pair, the message's receiveTime is compared directly against the list
			// item's time, so both fields must use the same time scale.
			MsgItemVo vo1 = (MsgItemVo) object1;

			ImListVO vo2 = (ImListVO) object2;

			if (vo1.receiveTime > vo2.time) {
				returnInt = -1;
			} else if (vo1.receiveTime < vo2.time) {
				returnInt = 1;
			}

		} else if (object1 instanceof MsgItemVo && object2 instanceof MsgItemVo) {

			MsgItemVo vo1 = (MsgItemVo) object1;

			MsgItemVo vo2 = (MsgItemVo) object2;

			if (vo1.receiveTime > vo2.receiveTime) {
				returnInt = -1;
			} else if (vo1.receiveTime < vo2.receiveTime) {
				returnInt = 1;
			}

		} else if (object1 instanceof ImListVO  && object2 instanceof MsgItemVo) {

			ImListVO  vo1 = (ImListVO ) object1;

			MsgItemVo vo2 = (MsgItemVo) object2;

			if (vo1.time > vo2.receiveTime) {
				returnInt = -1;
			} else if (vo1.time < vo2.receiveTime) {
				returnInt = 1;
			}

		} else {
			returnInt = 0;
		}

		return returnInt;
	}

}
