package com.garsadex.pocket.base;

import android.content.res.Resources;

import com.e.a.c_2;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.notify.activity.NotifyAnalysisActivity;
import com.garsadex.pocket.notify.activity.NotifyAnalysisDetailActivity;
import com.garsadex.pocket.notify.activity.NotifyContentActivity;
import com.garsadex.pocket.notify.activity.NotifyContentListActivity;
import com.garsadex.pocket.notify.activity.NotifyVoteAnalysisActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceDetailActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceRecordActivity;
import com.garsadex.pocket.workflow.activity.WorkFlowApplyListActivity;
import com.garsadex.pocket.workflow.activity.WorkFlowHandlingListActivity;
import com.garsadex.pocket.workflow.activity.WorkflowCcToMeListActivity;
import com.garsadex.pocket.workflow.activity.WorkflowMainActivity;
import com.garsadex.procuratorate.R;

/**
 * 页面跟踪工具类
 * <p>
 * 该类依赖于{@link c_2}
 */
public class PageTrackHelper {
	
	/**
	 * 设置页面滑入
	 * @param act
	 */
	public static void trackPageStart(BaseLaunchActivity act){
		
		// Every page-start call goes through this gate; with analytics off or a null activity
		// nothing is recorded.
		if(act != null && AppConstants2.ANALYTICS_ENABLED){
			Resources res = act.getResources();
			// Session-level start is recorded for every activity, including the tab screen, before
			// the page-name branch below.
			c_2.b(act);
			String actName = act.getLocalClassName();
			// Matching uses substrings of the local class name, so branch order matters: the first
			// match wins. For example "ui.im" is checked before "uin.im", and a name containing
			// "uin.im" never contains "ui.im" because of the extra "n", so both branches are
			// needed.
			actName = actName == null ? "" : actName;
			
			//tab主界面不统计
			if(actName.contains("MoaFragmentTabActivity")){
			}
			
			//应用
			else if(actName.contains("ui.apply")){
				// 应用主界面
				c_2.a(res.getString(R.string.umengpage_app));
			} 
			
			// 通讯录
			else if(actName.contains("ui.contact")){
				c_2.a(res.getString(R.string.umengpage_contact));
			} 
			
			//聊天相关
			else if(actName.contains("ui.im")){
				c_2.a(res.getString(R.string.umengpage_im));
			} 
			
			// 聊天相关
			else if (actName.contains("uin.im")) {
				c_2.a(res.getString(R.string.umengpage_im));
			}
			
			//设置
			else if(actName.contains("ui.setting")){
				 c_2.a(res.getString(R.string.umengpage_setting_module));

			} 
			
			//设置
			else if (actName.contains("uin.setting")) {
				 c_2.a(res.getString(R.string.umengpage_setting_module));

			}
			
			//应用处理
			else if (actName.contains("uin.app")) {
				c_2.a(res.getString(R.string.umengpage_app_handle));
			} 
			
			//选择人界面
			else if (actName.contains("roster.activity.chooser")) {
				c_2.a(res.getString(R.string.umengpage_chooser));
			} 
			
			//群聊
			else if (actName.contains("uin.groupchat")) {
				c_2.a(res.getString(R.string.umengpage_groupchat));
			} else if(actName.contains("uin.message")){
				//待办
				c_2.a(res.getString(R.string.umengpage_untreat));
			} else if(actName.contains("uin.notepad")){
				//便签
				c_2.a(res.getString(R.string.umengpage_notepad));
			} else if(actName.contains("uin.recommend")){
				//我的推荐
				c_2.a(res.getString(R.string.umengpage_recommend));
			} else if(actName.contains("uin.workdiscuss")){
				//工作圈
				c_2.a(res.getString(R.string.umengpage_workdiscuss));
			} else if (actName.contains(NotifyContentListActivity.class.getSimpleName())) {
				// 通知
				c_2.a(res.getString(R.string.umengpage_notify));
			} else if(actName.contains(NotifyContentActivity.class.getSimpleName())){
				//通知详情
				c_2.a(res.getString(R.string.umengpage_notify_detail));
			} else if(actName.contains(NotifyAnalysisDetailActivity.class.getSimpleName())){
				//通知统计人员
				c_2.a(res.getString(R.string.umengpage_notify_analysis_persons));
			} else if(actName.contains(NotifyVoteAnalysisActivity.class.getSimpleName())){
				//投票详情
				c_2.a(res.getString(R.string.umengpage_notify_statisc_detail));
			} else if(actName.contains(NotifyAnalysisActivity.class.getSimpleName())){
				//统计
				c_2.a(res.getString(R.string.umengpage_notify_statisc));
			} else if(actName.contains(WorkAttendanceActivity.class.getSimpleName())){
				//考勤
				c_2.a(res.getString(R.string.umengpage_attendance));
			} else if(actName.contains(WorkAttendanceRecordActivity.class.getSimpleName())){
				//考勤记录
				c_2.a(res.getString(R.string.umengpage_attendance_record));
			} else if(actName.contains(WorkAttendanceDetailActivity.class.getSimpleName())){
				//考勤详情
				c_2.a(res.getString(R.string.umengpage_attendance_detail_statistics));
			} else if(actName.contains(WorkflowMainActivity.class.getSimpleName())){
				//审批
				c_2.a(res.getString(R.string.umengpage_process));
			} else if(actName.contains(WorkFlowApplyListActivity.class.getSimpleName())){
				//我的申请
				c_2.a(res.getString(R.string.umengpage_apply_process));
			} else if(actName.contains(WorkflowCcToMeListActivity.class.getSimpleName())){
				//抄送给我
				c_2.a(res.getString(R.string.umengpage_copy_process));
			} else if(actName.contains(WorkFlowHandlingListActivity.class.getSimpleName())){
				//待我处理
				c_2.a(res.getString(R.string.umengpage_approced_process));
			}
			
		}
	}
	
	/**
	 * 设置页面滑出<br>
	 * 在不同activity的环境中，页面模块有相同之处，因此右侧先判断是否是tab页面
	 * 然后根据不同的包名确定其是那个页面，然后进行方法调用接口
	 * @param act
	 */
	public static void trackPageEnd(BaseLaunchActivity act){
		
		// This must mirror trackPageStart branch for branch with the same string resource; a page
		// started under one name and ended under another leaves an unbalanced pair in the
		// analytics data.
		if(act != null && AppConstants2.ANALYTICS_ENABLED){
			Resources res = act.getResources();
			// The session-level end call uses the opposite method from the one trackPageStart uses
			// for its start call.
			c_2.a(act);
			String actName = act.getLocalClassName();
			actName = actName == null ? "" : actName;
			
			//tab主界面不统计
			if(actName.contains("MoaFragmentTabActivity")){
			}
			
				//应用
				else if(actName.contains("ui.apply")){
					// 应用主界面
					c_2.b(res.getString(R.string.umengpage_app));
				} 
				
				// 通讯录
				else if(actName.contains("ui.contact")){
					// Each branch ends the page under the same name its start call used.
					c_2.b(res.getString(R.string.umengpage_contact));
				}
				
				//聊天相关
				else if(actName.contains("ui.im")){
					c_2.b(res.getString(R.string.umengpage_im));
				}
				
				// 聊天相关
				else if (actName.contains("uin.im")) {
					c_2.b(res.getString(R.string.umengpage_im));
				}
				
				//设置
				else if(actName.contains("ui.setting")){
					 c_2.b(res.getString(R.string.umengpage_setting_module));

				}
				
				//设置
				else if (actName.contains("uin.setting")) {
					 c_2.b(res.getString(R.string.umengpage_setting_module));

				} 
				
				//应用处理
				else if (actName.contains("uin.app")) {
					c_2.b(res.getString(R.string.umengpage_app_handle));
				} 
				
				//选择人界面
				else if (actName.contains("roster.activity.chooser")) {
					c_2.b(res.getString(R.string.umengpage_chooser));
				} 
				
				//群聊
				else if (actName.contains("uin.groupchat")) {
					c_2.b(res.getString(R.string.umengpage_groupchat));
				} else if(actName.contains("uin.message")){
					//待办
					c_2.b(res.getString(R.string.umengpage_untreat));
				} else if(actName.contains("uin.notepad")){
					//便签
					c_2.b(res.getString(R.string.umengpage_notepad));
				} else if(actName.contains("uin.recommend")){
					//我的推荐
					c_2.b(res.getString(R.string.umengpage_recommend));
				} else if(actName.contains("uin.workdiscuss")){
					//工作圈
					c_2.b(res.getString(R.string.umengpage_workdiscuss));
				} else if (actName.contains(NotifyContentListActivity.class.getSimpleName())) {
					// 通知
					c_2.b(res.getString(R.string.umengpage_notify));
				} else if(actName.contains(NotifyContentActivity.class.getSimpleName())){
					//通知详情
					c_2.b(res.getString(R.string.umengpage_notify_detail));
				} else if(actName.contains(NotifyAnalysisDetailActivity.class.getSimpleName())){
					//通知统计人员
					c_2.b(res.getString(R.string.umengpage_notify_analysis_persons));
				} else if(actName.contains(NotifyVoteAnalysisActivity.class.getSimpleName())){
					//投票详情
					c_2.b(res.getString(R.string.umengpage_notify_statisc_detail));
				} else if(actName.contains(NotifyAnalysisActivity.class.getSimpleName())){
					//统计
					c_2.b(res.getString(R.string.umengpage_notify_statisc));
				} else if(actName.contains(WorkAttendanceActivity.class.getSimpleName())){
					//考勤
					c_2.b(res.getString(R.string.umengpage_attendance));
				} else if(actName.contains(WorkAttendanceRecordActivity.class.getSimpleName())){
					//考勤记录
					c_2.b(res.getString(R.string.umengpage_attendance_record));
				} else if(actName.contains(WorkAttendanceDetailActivity.class.getSimpleName())){
					//考勤详情
					c_2.b(res.getString(R.string.umengpage_attendance_detail_statistics));
				} else if(actName.contains(WorkflowMainActivity.class.getSimpleName())){
					//审批
					c_2.b(res.getString(R.string.umengpage_process));
				} else if(actName.contains(WorkFlowApplyListActivity.class.getSimpleName())){
					//我的申请
					c_2.b(res.getString(R.string.umengpage_apply_process));
				} else if(actName.contains(WorkflowCcToMeListActivity.class.getSimpleName())){
					//抄送给我
					c_2.b(res.getString(R.string.umengpage_copy_process));
				} else if(actName.contains(WorkFlowHandlingListActivity.class.getSimpleName())){
					//待我处理
					c_2.b(res.getString(R.string.umengpage_approced_process));
				}
				
			}
		
	}
}
