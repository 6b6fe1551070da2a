/*
 * Reports page views of a launch activity to the MobclickAgent analytics library, with a start
 * call when a screen opens and an end call when it leaves. Both methods do nothing for a null
 * activity or when the analytics flag is off; otherwise they make the session call, onResume or
 * onPause, and then map the activity's local class name to a page label string resource. The
 * mapping is an ordered chain of substring tests in which the first match wins: package fragments
 * first, then the simple names of the imported notify, attendance and workflow activities. The two
 * chains must stay identical in order, tests and resources so each onPageStart is closed by an
 * onPageEnd with the same label.
 */
package com.garsadex.pocket.base;

import android.content.res.Resources;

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
import com.umeng.analytics.MobclickAgent;

/**
 * 页面跟踪工具类
 * <p>
 * 该类依赖于{@link MobclickAgent}
 */
public class PageTrackHelper {
	
	/**
	 * 设置页面滑入
	 * @param act
	 */
	public static void trackPageStart(BaseLaunchActivity act){
		
		if(act != null && AppConstants2.ANALYTICS_ENABLED){
			Resources res = act.getResources();
			// The session call is made before any test, so screens that no branch names still
			// count as sessions and only get no page label.
			MobclickAgent.onResume(act);
			// getLocalClassName gives the class name relative to the application package when the
			// class lies inside it, so a hypothetical uin.setting.AboutActivity is tested as that
			// string and matches the uin.setting branch.
			String actName = act.getLocalClassName();
			// A null name becomes empty, which matches none of the tests, so only the session call
			// is made.
			actName = actName == null ? "" : actName;
			
			//tab主界面不统计
			if(actName.contains("MoaFragmentTabActivity")){
			}
			
			//应用
			else if(actName.contains("ui.apply")){
				// 应用主界面
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_app));
			} 
			
			// 通讯录
			else if(actName.contains("ui.contact")){
				// Matching is a plain substring search, so any class whose name contains
				// ui.contact reports the contact label unless an earlier test already matched.
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_contact));
			} 
			
			//聊天相关
			else if(actName.contains("ui.im")){
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_im));
			} 
			
			// 聊天相关
			else if (actName.contains("uin.im")) {
				// This test is separate from ui.im because uin.im does not contain ui.im, the n
				// breaks the match; both report the same label.
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_im));
			}
			
			//设置
			else if(actName.contains("ui.setting")){
				 MobclickAgent.onPageStart(res.getString(R.string.umengpage_setting_module));

			} 
			
			//设置
			else if (actName.contains("uin.setting")) {
				 // As with the chat branches, ui.setting and uin.setting are both needed and share
				 // the settings label.
				 MobclickAgent.onPageStart(res.getString(R.string.umengpage_setting_module));

			}
			
			//应用处理
			else if (actName.contains("uin.app")) {
				// This also matches longer fragments that start with uin.app, so such classes
				// report the app handling label.
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_app_handle));
			} 
			
			//选择人界面
			else if (actName.contains("roster.activity.chooser")) {
				// Tested before the groupchat and name-based branches, so a chooser activity gets
				// the chooser label even if its name also holds a later key.
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_chooser));
			} 
			
			//群聊
			else if (actName.contains("uin.groupchat")) {
				// From here each branch has its own label, and an activity that matches none of
				// the tests gets no page call.
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_groupchat));
			} else if(actName.contains("uin.message")){
				//待办
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_untreat));
			} else if(actName.contains("uin.notepad")){
				//便签
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_notepad));
			} else if(actName.contains("uin.recommend")){
				//我的推荐
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_recommend));
			} else if(actName.contains("uin.workdiscuss")){
				//工作圈
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_workdiscuss));
			} else if (actName.contains(NotifyContentListActivity.class.getSimpleName())) {
				// 通知
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_notify));
			} else if(actName.contains(NotifyContentActivity.class.getSimpleName())){
				//通知详情
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_notify_detail));
			} else if(actName.contains(NotifyAnalysisDetailActivity.class.getSimpleName())){
				//通知统计人员
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_notify_analysis_persons));
			} else if(actName.contains(NotifyVoteAnalysisActivity.class.getSimpleName())){
				//投票详情
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_notify_statisc_detail));
			} else if(actName.contains(NotifyAnalysisActivity.class.getSimpleName())){
				//统计
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_notify_statisc));
			} else if(actName.contains(WorkAttendanceActivity.class.getSimpleName())){
				//考勤
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_attendance));
			} else if(actName.contains(WorkAttendanceRecordActivity.class.getSimpleName())){
				//考勤记录
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_attendance_record));
			} else if(actName.contains(WorkAttendanceDetailActivity.class.getSimpleName())){
				//考勤详情
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_attendance_detail_statistics));
			} else if(actName.contains(WorkflowMainActivity.class.getSimpleName())){
				//审批
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_process));
			} else if(actName.contains(WorkFlowApplyListActivity.class.getSimpleName())){
				//我的申请
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_apply_process));
			} else if(actName.contains(WorkflowCcToMeListActivity.class.getSimpleName())){
				//抄送给我
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_copy_process));
			} else if(actName.contains(WorkFlowHandlingListActivity.class.getSimpleName())){
				//待我处理
				MobclickAgent.onPageStart(res.getString(R.string.umengpage_approced_process));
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
		
		// Mirrors the guard in trackPageStart, so an end is recorded under the same conditions as
		// the start.
		if(act != null && AppConstants2.ANALYTICS_ENABLED){
			Resources res = act.getResources();
			// The session-level end call (onPause) pairs with the onResume that trackPageStart
			// records.
			MobclickAgent.onPause(act);
			// The name is worked out again rather than stored, so start and end agree because the
			// activity's class name is the same at both calls.
			String actName = act.getLocalClassName();
			actName = actName == null ? "" : actName;
			
			//tab主界面不统计
			if(actName.contains("MoaFragmentTabActivity")){
			}
			
				//应用
				else if(actName.contains("ui.apply")){
					// 应用主界面
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_app));
				} 
				
				// 通讯录
				else if(actName.contains("ui.contact")){
					// Each label here must match the start branch's resource; a mismatch leaves
					// the started page with no matching end.
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_contact));
				}
				
				//聊天相关
				else if(actName.contains("ui.im")){
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_im));
				}
				
				// 聊天相关
				else if (actName.contains("uin.im")) {
					// The same split between ui.im and uin.im as in trackPageStart.
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_im));
				}
				
				//设置
				else if(actName.contains("ui.setting")){
					 MobclickAgent.onPageEnd(res.getString(R.string.umengpage_setting_module));

				}
				
				//设置
				else if (actName.contains("uin.setting")) {
					 MobclickAgent.onPageEnd(res.getString(R.string.umengpage_setting_module));

				} 
				
				//应用处理
				else if (actName.contains("uin.app")) {
					// Kept in the same place as in trackPageStart; moving a branch in only one
					// chain could end a different label than the one started.
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_app_handle));
				} 
				
				//选择人界面
				else if (actName.contains("roster.activity.chooser")) {
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_chooser));
				} 
				
				//群聊
				else if (actName.contains("uin.groupchat")) {
					// The branches below repeat the start chain's tests with onPageEnd.
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_groupchat));
				} else if(actName.contains("uin.message")){
					//待办
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_untreat));
				} else if(actName.contains("uin.notepad")){
					//便签
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_notepad));
				} else if(actName.contains("uin.recommend")){
					//我的推荐
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_recommend));
				} else if(actName.contains("uin.workdiscuss")){
					//工作圈
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_workdiscuss));
				} else if (actName.contains(NotifyContentListActivity.class.getSimpleName())) {
					// 通知
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_notify));
				} else if(actName.contains(NotifyContentActivity.class.getSimpleName())){
					//通知详情
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_notify_detail));
				} else if(actName.contains(NotifyAnalysisDetailActivity.class.getSimpleName())){
					//通知统计人员
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_notify_analysis_persons));
				} else if(actName.contains(NotifyVoteAnalysisActivity.class.getSimpleName())){
					//投票详情
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_notify_statisc_detail));
				} else if(actName.contains(NotifyAnalysisActivity.class.getSimpleName())){
					//统计
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_notify_statisc));
				} else if(actName.contains(WorkAttendanceActivity.class.getSimpleName())){
					//考勤
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_attendance));
				} else if(actName.contains(WorkAttendanceRecordActivity.class.getSimpleName())){
					//考勤记录
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_attendance_record));
				} else if(actName.contains(WorkAttendanceDetailActivity.class.getSimpleName())){
					//考勤详情
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_attendance_detail_statistics));
				} else if(actName.contains(WorkflowMainActivity.class.getSimpleName())){
					//审批
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_process));
				} else if(actName.contains(WorkFlowApplyListActivity.class.getSimpleName())){
					//我的申请
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_apply_process));
				} else if(actName.contains(WorkflowCcToMeListActivity.class.getSimpleName())){
					//抄送给我
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_copy_process));
				} else if(actName.contains(WorkFlowHandlingListActivity.class.getSimpleName())){
					//待我处理
					MobclickAgent.onPageEnd(res.getString(R.string.umengpage_approced_process));
				}
				
			}
		
	}
}
