/*
 * Builds, on a background thread, the item list for the done-messages screen. Each stored
 * completion event is checked against its source record and turned into a MsgItemVo, then every
 * workflow from WorkflowManager is appended. Events whose record no longer qualifies are dropped
 * from the stored list, which is then saved back. The loader runs with the application context
 * rather than an activity's.
 */
package com.garsadex.pocket.IM.activity.message;

import android.support.v4.content.AsyncTaskLoader;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.IM.activity.untreatevent.UntreatedEventManager;
import com.garsadex.pocket.IM.vo.CompleteEventVo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.notify.dao.NotificationDaoImpl;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.workattendance.dao.TwiceAttendItemDao;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;
import com.garsadex.pocket.workflow.manager.WorkflowManager;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 已办消息列表的数据loader
 */
public class CompleteEventLoader extends AsyncTaskLoader<Object> {

	protected CompleteEventLoader() {
		super(MoaApplication.getInstance2());
	}

	@Override
	protected void onStartLoading() {
		// Reloads on every start; no earlier result is delivered first.
		forceLoad();
	}

	@Override
	public Object loadInBackground() {
		List<Object> entities = new ArrayList<Object>();
		List<CompleteEventVo> allEvent = UntreatedEventManager.loadCompleteEvents(getContext());
		List<CompleteEventVo> deleteEvent = new ArrayList<CompleteEventVo>();
		try {
			for (CompleteEventVo cev : allEvent) {
				switch (cev.msgType) {
				case NOTIFY:
					Notification noti = NotificationDaoImpl.instance.queryById(cev.sid);
					// A notification is kept only if it exists, is completed and is not deleted;
					// otherwise its event is queued for removal.
					if (noti != null && noti.isCompleted() && noti.isDelete == IsDelete.NO) {
						MsgItemVo msgitem = MsgItemVo.fromNotification(noti);
						msgitem.complete = true;
						// contains and indexOf use MsgItemVo.equals, so an equal item replaces the
						// earlier entry at the same position instead of adding a second one.
						if (!entities.contains(msgitem)) {
							entities.add(msgitem);
						} else {
							entities.set(entities.indexOf(msgitem), msgitem);
						}
					} else {
						deleteEvent.add(cev);
					}
					break;
				case WA:
					// 出勤完成事件
					if (isAttendanceDone(cev)) {
						MsgItemVo msvo = new MsgItemVo();
						msvo.receiveTime = cev.completeTime;
						msvo.untreatedInfo = cev.content;
						msvo.complete = true;
						msvo.msgType = MsgItemVo.MsgType.WA;
						msvo.serverId = cev.sid;
						entities.add(msvo);
					} else {
						deleteEvent.add(cev);
					}
					break;
				// Field-work events are added without any lookup, so they are never queued for
				// removal.
				case LEGWRK:
					MsgItemVo msvo = new MsgItemVo();
					msvo.complete = true;
					msvo.msgType = MsgItemVo.MsgType.LEGWRK;
					msvo.serverId = cev.sid;
					entities.add(msvo);
					break;
				default:
					break;
				}
			}

			// Workflows come from their own source and are appended after all events, whatever the
			// stored event list holds.
			List<WorkflowEntity> fs = WorkflowManager.getInstance().queryWorkflows();
			for (int fIndex = 0; fIndex < fs.size(); fIndex++) {
				MsgItemVo msvo = MsgItemVo.fromWorkflow(fs.get(fIndex), true);
				msvo.complete = true;
				entities.add(msvo);
			}

			// 移除已失效的事件后保存
			allEvent.removeAll(deleteEvent);
			// Saving happens only if no SQLException was thrown. On failure, stale events stay
			// stored and the partly built list is still returned.
			UntreatedEventManager.saveCompleteEvents(getContext(), allEvent);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return entities;
	}

	/**
	 * 是否是已经审核的出勤项.
	 * */
	public boolean isAttendanceDone(CompleteEventVo vo) {
		// Returns true only when a record is found whose serverId equals vo.sid. A missing record
		// or a lookup exception gives false, which gets the event purged.
		boolean isDeleted = false;
		TwiceAttendItem item = null;
		try {
			item = new TwiceAttendItemDao().findByServerId(vo.sid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (item != null) {
			isDeleted = item.serverId == vo.sid;
		}
		return isDeleted;
	}

}
