/*
 * Gives the debug screen its menu of work-track and configuration tests. getMenuItems returns
 * labels whose list index is the pos later passed to runMenuItem. Short actions run at once on the
 * calling thread, while the table wipes and the relation tests go through runConcurrently, which
 * starts a thread that calls executeCase with the same id. createTestVo and createTestVoList build
 * sample objects whose id fields carry relation annotations, used as input for
 * VoHelper.applyRelations.
 */
package com.garsadex.pockettest.testmodel.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.appservice.AppServiceWakeUpHelper;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.appservice.loop.ProxyServiceAlarmReceiver;
import com.garsadex.pocket.appservice.loop.RealLoopService;
import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.service.CrmConfigure;
import com.garsadex.pocket.common.vo.VoHelper;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.worktrack.pojo.WtTrack;
import com.garsadex.pocket.worktrack.pojo.WtUserPoint;
import com.garsadex.pocket.worktrack.sync.RealTimeDataRepository;
import com.garsadex.pocket.worktrack.sync.WorkTrackApi;
import com.garsadex.pocket.worktrack.sync.WtUploadHelper;
import com.garsadex.pockettest.utils.TestIdFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: AppTestCase</p>
 * <p>Description: 定制测试常用操作</p>
 */

public class AppTestCase extends DebugTestCase {

    public AppTestCase(Handler handler, Activity activity) {
        super(handler, activity);
    }

    /**
     * 测试入口
     */
    @Override
    public List<String> getMenuItems() {
        // Positions matter: the label at index n is run by case n of runMenuItem, and the blank
        // entries at 2, 3, 6 and 7 still dispatch to those cases.
        List<String> caseList = new ArrayList<>();
        caseList.add("进入上传位置测试界面0");
        caseList.add("同意上传定位网络接口1");
        caseList.add("");
        caseList.add("");
        caseList.add("清空配置数据库数据  （会有缓存 需要重启） 4");
        caseList.add("模拟后台服务假死  5");
        caseList.add("");
        caseList.add("");
        caseList.add("设置1分钟后的唤醒闹钟  8");
        caseList.add("关闭/开启 自动上报  9");
        return caseList;
    }

    /**
     * 点击入口 执行测试
     */
    @Override
    public void runMenuItem(int pos) {
        new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> callbackInfo) {
                Log.i("tester", GsonUtils.toJson(callbackInfo));
            }
        };
        switch (pos) {
            case 0: {
                // 跳转到上传位置测试界面
                WtUploadHelper.openUploadTestPage(activity);

                break;
            }
            case 1: {
                // 同意上传定位网络接口
                Callback callback = new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> callbackInfo) {
                        final String msg;
                        if (callbackInfo.error)
                            msg = callbackInfo.errorCode + "";
                        else
                            msg = "";
                        logMessage(msg);
                    }
                };
                // Sends report state 1; the callback logs the error code on failure and an empty
                // message on success.
                WorkTrackApi.setReportState(1, callback);

                break;
            }
            case
                    2:
            case 3:
            // Positions 2 to 4 each wipe one table on one background thread, with no label and no
            // input dialog.
            case 4: {
                // 清空数据
                runConcurrently(pos, null, false, 1);

                break;
            }
            case
                    5: {
                // 模拟假死
                Intent command = new Intent(activity, RealLoopService.class);
                try {
                    // Stopping the loop service imitates a hung background service; a failure to
                    // stop it is logged, not thrown.
                    activity.stopService(command);
                } catch (Exception e1) {
                    AppLogger.error("", e1);
                }

                break;
            }
            case
                    6: {
                // 输入参数测试VoHelper
                runConcurrently(6, "", true, 1);

                break;
            }
            case 7: {
                // 测试
                runConcurrently(7, "", false, 1);
                break;
            }
            case 8: {
                // 定时唤醒测试
                ProxyServiceAlarmReceiver.scheduleAlarm(MoaApplication.getInstance2().getApplicationContext(), BroadcastActions.WT_UPLOAD_ALARM, System.currentTimeMillis() + 60 * 1000);
                break;
            }
            case 9: {
                // 打开/关闭 工作轨迹自动上传
                boolean uploadEnabled = MoaApplication.getInstance2().getKvStore().getBoolean("wt_upload_switch_for_test", true);
                MoaApplication.getInstance2().getKvStore().putBoolean("wt_upload_switch_for_test", !uploadEnabled);
                String stateText = ((!uploadEnabled) ? "开启上报位置" : "关闭上报位置");
                String msg = "修改成功 目前状态为" + stateText;
                if (!uploadEnabled) {
                    // Either way the upload service is woken so it picks up the new flag.
                    AppServiceWakeUpHelper.start2(ServiceTarget.WT_UPLOAD);
                } else {
                    AppServiceWakeUpHelper.start2(ServiceTarget.WT_UPLOAD);
                }
                logMessage(msg);
                break;
            }
        }

    }

    /**
     * Runs on a TaskThread; exceptions thrown here, such as a NumberFormatException for
     * non-numeric input to case 6, are caught and logged by that thread.
     */
    @Override
    public void executeCase(final int caseId, final String params, String failedPrefix) throws Exception {
        Object result = null;

        switch (caseId) {
            case 2:
                // 清空wttrack
                String sql = "delete from t_wt_track";
                result = DaoResolver.daoFor(WtTrack.class).executeRaw(sql);
                break;
            case 3:
                // 清空wtUserPoint
                sql = "delete from t_wt_user_point";
                result = DaoResolver.daoFor(WtUserPoint.class).executeRaw(sql);
                // Besides clearing the table, the in-memory real-time data is reset so it does not
                // keep deleted points.
                RealTimeDataRepository.reset(null);
                break;
            case 4:
                // 清空crm_configure
                sql = "delete from t_crm_configure";
                result = DaoResolver.daoFor(CrmConfigure.class).executeRaw(sql);
                break;
            case 6: {
                // 处理id逻辑
                List<SidTestVo> list = createTestVoList();
                // The third argument comes from the dialog text; an input of 2 passes 2.
                result = VoHelper.applyRelations(list, SidTestVo.class, Integer.valueOf(params));
                Log.i("tester", GsonUtils.toJson(result));
                break;
            }
            case 7: {
                // 测试
                List<SidTestVo> list = new ArrayList<SidTestVo>();
                for (int i = 0; i < 4; i++) {
                    list.add(createTestVo());
                }
                // Same as case 6, but with a fixed argument of 3 and no input dialog.
                result = VoHelper.applyRelations(list, SidTestVo.class, 3);
                Log.i("tester", GsonUtils.toJson(result));
                break;
            }
        }

        // Logs the result of whichever case ran; for an id that no case handles it prints null.
        Log.i("tester", GsonUtils.toJson(result));
    }


    public static List<SidTestVo> createTestVoList() {
        List<SidTestVo> list = new ArrayList<SidTestVo>();
        for (int i = 0; i < 4; i++) {
            list.add(createTestVo());
        }
        return list;
    }


    /**
     * Each list gets four ids, and each single id is the first element of a separate factory call
     * rather than of the list stored just above; that first element must not be null, since it is
     * unboxed to long.
     */
    public static SidTestVo createTestVo() {
        SidTestVo vo = new SidTestVo();
        vo.personIds = TestIdFactory.createPersonIds(true, 4);
        vo.personId = (Long) TestIdFactory.createPersonIds(true, 4).get(0);
        vo.customerIds = TestIdFactory.createCustomerIds(4);
        vo.customerId = (Long) TestIdFactory.createCustomerIds(4).get(0);
        vo.groupIds = TestIdFactory.createGroupIds(4);
        vo.groupId = (Long) TestIdFactory.createGroupIds(4).get(0);
        return vo;

    }


}
