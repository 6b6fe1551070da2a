/*
 * Keeps the workbench app list on the device in step with the server and shapes it for display.
 * getAppLine sends the id and version of every distinct locally added app through AppCenterCodec.
 * dealWithAppGetListResponse then deletes, saves and records that a sync happened, and
 * getAppLineLocalSync reads the stored apps back, caches built-in names, removes hidden apps,
 * drops repeats and groups them by className. The static builtInNames cache is filled by
 * cacheAppNames and read by getAppName. H5 packages are fetched by downloadH5App and later
 * verified and unpacked by dealH5AppDownloadSuccess; both derive the same path from
 * getAppDownloadFile. An H5 host white list is versioned and kept in personal configure through
 * syncH5WhiteList and GetH5WhiteListCallback.
 */
package com.garsadex.pocket.app.settings;

import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.app.activity.AppComparator;
import com.garsadex.pocket.app.activity.AppItemComparator;
import com.garsadex.pocket.app.activity.AppListComparator;
import com.garsadex.pocket.app.common.AppResources;
import com.garsadex.pocket.app.dao.AppDaoImpl;
import com.garsadex.pocket.app.item.AppItem;
import com.garsadex.pocket.app.data.AppCenterCodec;
import com.garsadex.pocket.app.data.AppGetListResponse;
import com.garsadex.pocket.app.data.AppPage;
import com.garsadex.pocket.app.data.GetH5WhiteListResponse;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.app.pojo.H5AppInfo;
import com.garsadex.pocket.app.pojo.ThirdAppInfo;
import com.garsadex.pocket.app.pojo.WebAppInfo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.BaseService;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.common.vo.IdVersionReq;
import com.garsadex.pocket.download.DownloadUtils;
import com.garsadex.pocket.download.service.DownloadManager;
import com.garsadex.pocket.expenses.service.ExpenseService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_ACAppFindRange;
import com.garsadex.pocket.protobuf.PB_ACThirdAppAndroidInfo;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.service.ProductStatus;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.store.vo.WebAppStoreItemVo;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ZipExtractor;
import com.garsadex.pocket.utils.crypto.BytesDigest;
import com.garsadex.pocket.utils.BackgroundTask;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 业务功能功能：工作台
 */
public class AppCenterService extends BaseService {

    /**
     * 所有内建应用的名字通过这个缓存
     */
    private static SparseArray<String> builtInNames = new SparseArray<String>();

    /**
     * 获取客户端支持展示的内建应用类型
     */
    private static List<Integer> getBuiltInTypes() {
        // A new list is built on every call because removeHiddenApps appends the moment types to
        // the list it gets back; a shared list would keep growing across calls.
        List<Integer> types = new ArrayList<Integer>();
        types.add(1);
        types.add(17); // 考勤
        types.add(6);
        types.add(55);
        types.add(57);
        types.add(52); // 任务
        types.add(64);
        types.add(54);
        types.add(66); // 云盘
        types.add(28);
        types.add(67); // 日程
        types.add(80); // 工作计划
        types.add(81);
        types.add(82);
        types.add(83);
        types.add(84);
        types.add(85);
        types.add(86);
        types.add(87); // 工作汇报
        types.add(152);
        return types;
    }

    /**
     * 根据应用类型，返回应用名称
     *
     * @param appType 应用类型
     * @return 应用名称
     */
    public static String getAppName(short appType) {
        // Only the presence of the key is checked, so a type cached with a null appName yields
        // null here rather than the default name from AppResources.
        String value = null;
        if (builtInNames.indexOfKey(appType) >= 0) { // 如果有这个key
            value = builtInNames.get(appType);
        } else { // 缓存中没有，取默认名称
            value = AppResources.getAppName(appType);
        }
        return value;
    }

    /**
     * 缓存app的name，提供查询接口
     */
    private static synchronized void cacheAppNames(List<App> apps) {
        // A null or empty list leaves the cache untouched. The method is synchronized on the
        // class, so concurrent callers write to the SparseArray one at a time.
        if (!CollectionUtils.isNotEmpty(apps)) {
            return;
        }
        for (App app : apps) {
            if (app == null) {
                continue;
            }
            // Later apps with the same servertype overwrite earlier names. Entries are never
            // removed, so a name stays cached after its app is deleted locally.
            if (app.appType == App.AppType.BUILTIN && app.builtInAppInfo != null) { // 只要内建的，以servertype为key
                builtInNames.put(app.builtInAppInfo.servertype, app.appName);
            }
        }
    }

    /**
     * 从服务器异步加载应用
     *
     * @param appID    要直接从服务器查的应用ID
     * @param callback 异步回调
     */
    public static void fetchAppAsync(final long appID, final Callback callback) {
        // With no callback nothing runs and no error is reported anywhere.
        if (callback == null) {
            return;
        }
        // A zero or negative id is rejected on the caller's thread, before any thread is started.
        if (appID <= 0) { // 参数非法
            CallbackUtils.invalidCallback(callback);
            return;
        }

        // Each call starts a new plain thread so the caller returns at once; the callback is
        // passed straight to the codec, which delivers the outcome.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppCenterCodec.fetchApp(appID, callback);
            }
        }).start();
    }

    /**
     * 异步请求从服务器拉取已加应用，处理服务端下发的修改和删除后返回本地应用列表
     *
     * @param callback oncomplete的回调参数是App列表
     */
    public static void getAppLine(final Callback callback) {
        if (callback == null) {
            return;
        }

        try {
            // The request holds one id and version per distinct added app and is empty if the
            // local query fails, so the server's answer is handled as add, modify and delete
            // results below.
            ArrayList<IdVersionReq> commonIdverReq = getCommonIdverReqs();

            AppCenterCodec.getAppList(commonIdverReq, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    // On error only the code is forwarded; the local list is not read or returned.
                    if (info.error) {
                        CallbackUtils.errorCallback(callback, info.errorCode);
                        return; // 已经返回可以直接返回
                    }

                    AppGetListResponse appGetListResponse = (AppGetListResponse) info.data;
                    // A null callback is passed so that the handler does not query the local list
                    // itself; it is read just below with event apps kept, and handed to the
                    // caller.
                    AppCenterService.dealWithAppGetListResponse(appGetListResponse, null);
                    List<App> apps = getAppLineLocalSync(true);
                    CallbackUtils.successCallback(callback, apps);
                }
            });
        } catch (Exception e) {
            // The try covers building the request and the getAppList call itself; an exception
            // thrown inside deliver is not handled by this block.
            e.printStackTrace();
            AppLogger.error("getAppLine fail!!!", e);

            CallbackUtils.exceptionCallback(callback);
        }
    }

    // 拉取全网应用库
    public static void getAllAppLine(final Callback callback) {
        if (callback == null) {
            return;
        }

        try {
            // 拉取服务端全网应用库
            AppCenterCodec.findApps(null, PB_ACAppFindRange.ACAFR_ALL, null, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (info.error) {
                        // The error info is forwarded unchanged, including its error code.
                        callback.deliver(info);
                    } else {
                        AppPage result = (AppPage) info.data;
                        // 过滤、去重并按大类排序
                        List<App> resultList = filterAndSortApps(result.appList, false, true);

                        // 获取已添加应用库
                        List<App> added = getAppLineLocalSync(false);
                        // 已添加加一个标记
                        for (App remoteApp : resultList) {
                            // Every remote app is compared against every added app by appID. A
                            // match sets isAdd; other remote apps keep whatever isAdd the server
                            // result carried.
                            for (App localApp : added) {
                                if (remoteApp.appID == localApp.appID) {
                                    remoteApp.isAdd = true;
                                }
                            }
                        }

                        CallbackUtils.successCallback(callback, resultList);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("getAppLine fail!!!", e);
            CallbackUtils.exceptionCallback(callback);
        }
    }

    /**
     * 去重+获取一个id + 版本列表，用于拉工作台时的版本比对
     *
     * @return 本地有的应用列表，有异常时为空列表
     */
    public static ArrayList<IdVersionReq> getCommonIdverReqs() {
        // 1.查询本地
        List<App> apps = null;
        try {
            // Repeats are dropped using App.equals before names are cached, so two equal stored
            // rows give a single request entry.
            apps = AppDaoImpl.INSTANCE.getAddedApps();
            apps = distinctApps(apps);
            cacheAppNames(apps); // 不管啥情况，只要能查到都缓存
        } catch (Exception e) {
            // If the query throws, apps stays null and the method returns an empty list, not null.
            e.printStackTrace();
            AppLogger.error("[getCommonIdverReqs]queryUsedApps fail!!!", e);
        }

        ArrayList<IdVersionReq> idVerReqs = new ArrayList<IdVersionReq>();
        if (CollectionUtils.isNotEmpty(apps)) {
            for (App app : apps) {
                IdVersionReq req = new IdVersionReq(app.appID, app.version);
                idVerReqs.add(req);
            }
        }
        AppLogger.info("[AppCenterService.getCommonIdverReqs]commonIdverReq=" + idVerReqs);
        return idVerReqs;
    }

    /**
     * 处理服务器{@link AppGetListResponse}
     *
     * @param callback 如果有，会分发最新的apps
     */
    public static void dealWithAppGetListResponse(AppGetListResponse appGetListResponse, Callback callback) {
        // 2.保存
        final List<App> apps = new ArrayList<App>();// 新修改的
        final List<Long> delIds = new ArrayList<Long>(); // 删除的
        for (AppGetListResponse.AppGetListResult appGetListResult : appGetListResponse.appList) {
            // Additions and modifications are handled alike: both go to the save list, and a
            // result with a null app is skipped.
            switch (appGetListResult.type) {
                case TYPE_ADD:
                case TYPE_MODIFY:
                    if (appGetListResult.app != null) {
                        apps.add(appGetListResult.app); // 新增修改都入库
                        AppLogger.error("AppCenterService", "[dealWithAppGetListResponse]appGetListResult.type: " + appGetListResult.type
                                + "; appGetListResult.app.appDesc: "
                                + appGetListResult.app.appDesc + "; appGetListResult.app.version: " + appGetListResult.app.version);
                    }
                    break;
                case TYPE_DEL:
                    // The delete id is taken as sent, with no check of its value.
                    delIds.add(appGetListResult.delId); // 删除的
                    AppLogger.error("AppCenterService", "[dealWithAppGetListResponse]appGetListResult.type: " + appGetListResult.type
                            + "; appGetListResult.delId: " + appGetListResult.delId);
                default:
                    break;
            }
        }

        // 先删，后增
        deleteLocalApps(delIds);
        // saveApps marks every saved app as added and not opened, so a changed app shows again as
        // unopened.
        saveApps(apps);

        try {
            // An empty configure entry is written even when the answer carried no results;
            // isAppCenterSynced only checks that this entry exists. A failure here is logged and
            // does not stop the callback.
            PersonalConfigureService.saveConfigureJson(ConfigureModule.SYNC_APP_CENTER, ""); // 只要服务器有下发，就记录
            AppLogger.info("[dealWithAppGetListResponse]记录同步过应用的状态");
        } catch (Exception e) {
            AppLogger.error("[dealWithAppGetListResponse]记录同步过应用状态失败", e);
        }


        if (callback == null) { // 没有回调不需要去查本地了
            return;
        }

        // Event apps are kept in the list read here, and it is handed over in dataList rather than
        // data.
        List<App> appLine = getAppLineLocalSync(true);
        Callback.CallbackInfo<App> info = new Callback.CallbackInfo<App>();
        info.dataList = appLine;
        callback.deliver(info);
    }

    /**
     * 同步获取本地应用库(已添加的应用)
     *
     * @param isNeedEventList 是否需要事件列表
     * @return 查询失败时为空列表，过滤失败时为未过滤的列表
     */
    public static List<App> getAppLineLocalSync(boolean isNeedEventList) {
        // 1.查询本地
        List<App> apps = new ArrayList<App>();
        try {
            // The stored list is filtered in place by removeHiddenApps before copies are made. If
            // filtering throws, apps already refers to this partly trimmed DAO list, and that list
            // is what gets returned.
            apps = AppDaoImpl.INSTANCE.getAddedApps();
            AppLogger.error("AppCenterService", "AppDaoImpl.mAppDaoImpl.queryUsedApps: " + apps);
            cacheAppNames(apps); // 不管啥情况，只要能查到都缓存

            onAppsChanged(apps);
            return filterAndSortApps(apps, isNeedEventList, false);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("[getAppLineLocalSync]queryUsedApps fail!!!", e);
        }
        return apps;
    }

    /**
     * 本地应用查询后的扩展点，当前无操作
     */
    private static void onAppsChanged(List<App> apps) {
    }

    /**
     * 过滤添加的应用
     *
     * @param apps            应用库
     * @param isNeedEventList 是否需要事件列表
     */
    private static List<App> filterAndSortApps(List<App> apps, boolean isNeedEventList,
                                               boolean forceWepApps) {
        // Hidden apps are removed from the caller's list in place. distinctApps and
        // sortByClassName then return new lists, so the caller must use the returned list.
        removeHiddenApps(apps, isNeedEventList, forceWepApps); // 2.干掉不端上展示的应用
        apps = distinctApps(apps); // 去重后的apps
        apps = sortByClassName(apps);
        return apps;
    }

    /**
     * 干掉应用中不展示的应用
     *
     * @param forceWebApp 为true时，不论微应用是否购买，都移除type为1的微应用
     */
    public static void removeHiddenApps(List<App> apps, boolean isNeedEventList, boolean forceWebApp) {
        // A null list is left alone; null elements are skipped in the first pass.
        if (apps == null) {
            return;
        }
        // 2.干掉不端上展示的应用
        List<Integer> builtInTypes = getBuiltInTypes();

        // The moment types are added to the list of types to keep. With isNeedEventList false,
        // built-in apps of those types survive; with true, they are removed like any other
        // unlisted type.
        if (!isNeedEventList) { // 不需要时间应用
            List<Integer> momentAppTypes = getMomentAppTypes();
            builtInTypes.addAll(momentAppTypes);
        }

        List<App> needRemoveApps = new ArrayList<App>();
        for (App app : apps) {
            if (app == null) {
                continue;
            }
            // A built-in app whose builtInAppInfo is null matches none of these branches and is
            // kept.
            if (app.appType == null) {// 为空的直接干掉
                needRemoveApps.add(app);
            } else if (app.appType == App.AppType.BUILTIN && app.builtInAppInfo != null) {// 内置的不是客户端实现的类型也删除
                if (!builtInTypes.contains(app.builtInAppInfo.servertype)) {
                    needRemoveApps.add(app);
                }
            } else if (app.appType == App.AppType.H5APP) { // 端上不显示H5应用
                needRemoveApps.add(app);
            }
        }
        // The web app module's purchase status is read from the store service. A missing status
        // counts as not bought, and web apps of type 1 are then removed, as they are whenever
        // forceWebApp is set.
        ProductStatus status = StoreService3.getProductStatus(ConfigureModule.DC_WEB_APP_CONFIG);
        if (forceWebApp || status == null || !status.bought) {
            for (App app : apps) {
                if (app.appType == App.AppType.WEBAPP && app.webAppInfo != null && app.webAppInfo.type == 1) {
                    needRemoveApps.add(app);
                }
            }
        }
        // removeAll drops every element equal to a collected one, so repeats of a hidden app go as
        // well.
        apps.removeAll(needRemoveApps);
    }

    /**
     * 获取消息相关的应用类型
     */
    private static List<Integer> getMomentAppTypes() {
        // The list of moment types holds one entry and is shared by removeHiddenApps and
        // isMomentApp.
        List<Integer> momentAppTypes = new ArrayList<Integer>();
        momentAppTypes.add(69);
        return momentAppTypes;
    }

    public static boolean isMomentApp(App app) {
        boolean result = false;
        // Only a built-in app with builtInAppInfo can count; any other app gives false.
        if (app.appType == App.AppType.BUILTIN && app.builtInAppInfo != null) {
            List<Integer> momentAppTypes = getMomentAppTypes();
            if (momentAppTypes != null) {
                for (Integer integer : momentAppTypes) {
                    if (app.builtInAppInfo.servertype == integer) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static List<App> sortByClassName(List<App> apps) {
        List<App> sortedApps = new ArrayList<App>();
        // The caller's list is sorted in place by AppComparator before grouping.
        Collections.sort(apps, new AppComparator());
        // scan className and order
        LinkedHashMap<String, ArrayList<App>> classNameAppLists = new LinkedHashMap<String, ArrayList<App>>();
        // Groups are keyed by className in order of first appearance, keeping the comparator order
        // inside each group. For example, sorted A(x), B(y), C(x) become A, C, B. A null className
        // is replaced by an empty string on the app itself.
        for (App app : apps) {
            app.className = app.className == null ? "" : app.className;
            if (!classNameAppLists.containsKey(app.className)) {
                ArrayList<App> appList = new ArrayList<App>();
                appList.add(app);
                classNameAppLists.put(app.className, appList);
            } else {
                ArrayList<App> appList = classNameAppLists.get(app
                        .className);
                appList.add(app);
            }
        }
        // group apps by className
        Iterator<ArrayList<App>> iterator = classNameAppLists.values()
                .iterator();
        while (iterator.hasNext()) {
            ArrayList<App> appList = iterator.next();
            sortedApps.addAll(appList);
        }
        return sortedApps;
    }

    public static List<AppItem> sortAndGroupByCategory(List<AppItem> data) {
        List<AppItem> sortedApps = new ArrayList<AppItem>();
        // group apps by class
        Map<String, List<AppItem>> classMap = new HashMap<String, List<AppItem>>();
        String className = null;
        // HashMap grouping accepts a null className as its own key, separate from an empty string.
        for (AppItem appItem : data) {
            className = appItem.className;
            List<AppItem> classAppList = classMap.get(className);
            if (classAppList == null) {
                classAppList = new LinkedList<AppItem>();
                classMap.put(className, classAppList);
            }
            classAppList.add(appItem);
        }
        List<List<AppItem>> classList = new ArrayList<List<AppItem>>(
                classMap.values());
        // sort apps in each class
        AppItemComparator appItemComparator = new AppItemComparator();
        for (List<AppItem> appItemList : classList) {
            Collections.sort(appItemList, appItemComparator);
        }
        // sort classList
        Collections.sort(classList, new AppListComparator());
        // merge sorted appLists
        List<AppItem> apps = new LinkedList<AppItem>();
        for (List<AppItem> appList : classList) {
            for (AppItem appItem : appList) {
                apps.add(appItem);
            }
        }

        // scan className and order
        LinkedHashMap<String, ArrayList<AppItem>> classNameAppLists = new LinkedHashMap<String, ArrayList<AppItem>>();
        // Regrouping keeps the merged order, since each group is already contiguous. Its main
        // effect is turning null into an empty string, which merges a null group and an empty-name
        // group at the place of whichever came first.
        for (AppItem appItem : apps) {
            appItem.className = appItem.className == null ? ""
                    : appItem.className;
            if (!classNameAppLists.containsKey(appItem.className)) {
                ArrayList<AppItem> appItemList = new ArrayList<AppItem>();
                appItemList.add(appItem);
                classNameAppLists.put(appItem.className, appItemList);
            } else {
                ArrayList<AppItem> appList = classNameAppLists
                        .get(appItem.className);
                appList.add(appItem);
            }
        }
        // group apps by className
        Iterator<ArrayList<AppItem>> iterator = classNameAppLists.values()
                .iterator();
        while (iterator.hasNext()) {
            ArrayList<AppItem> appItemList = iterator.next();
            sortedApps.addAll(appItemList);
        }
        return sortedApps;
    }

    /**
     * 判断考勤是否开启
     *
     * @return 是否开启
     */
    public static boolean isOpenWorkAttendanceApp() {
        boolean isOpen = false;
        try {
            // Each of these checks asks the DAO whether a built-in app of one fixed server type
            // exists; any exception is logged and read as not open.
            isOpen = AppDaoImpl.INSTANCE.hasBuiltInAppWithServerType(17);
        } catch (Exception e) {
            AppLogger.error("[AppCenterService.isOpenWorkAttendanceApp]AppDaoImpl.mAppDaoImpl.isOpenBuiltInApp失败", e);
        }
        return isOpen;
    }

    /**
     * 判断工作计划是否开启
     *
     * @return 是否开启
     */
    public static boolean isOpenPlanWorkApp() {
        boolean isOpen = false;
        try {
            isOpen = AppDaoImpl.INSTANCE.hasBuiltInAppWithServerType(80);
        } catch (Exception e) {
            AppLogger.error("[AppCenterService.isOpenPlanWorkApp]AppDaoImpl.mAppDaoImpl.isOpenBuiltInApp失败", e);
        }
        return isOpen;
    }

    /**
     * 判断工作汇报是否开启
     *
     * @return 是否开启
     */
    public static boolean isOpenReportApp() {
        boolean isOpen = false;
        try {
            // Same check for another fixed server type, with the same logging on failure and a
            // result of false.
            isOpen = AppDaoImpl.INSTANCE.hasBuiltInAppWithServerType(87);
        } catch (Exception e) {
            AppLogger.error("[AppCenterService.isOpenPlanWorkApp]AppDaoImpl.mAppDaoImpl.isOpenBuiltInApp失败", e);
        }
        return isOpen;
    }

    /**
     * 判断云盘是否开启
     *
     * @return 是否开启
     */
    public static boolean isOpenCloudApp() {
        boolean isOpen = false;
        try {
            isOpen = AppDaoImpl.INSTANCE.hasBuiltInAppWithServerType(66);
        } catch (Exception e) {
            AppLogger.error("[AppCenterService.isOpenCloudApp]AppDaoImpl.mAppDaoImpl.isOpenBuiltInApp失败", e);
        }
        return isOpen;
    }

    /**
     * 判断任务是否开启
     *
     * @return 是否开启
     */
    public static boolean isOpenTaskApp() {
        boolean isOpen = false;
        try {
            isOpen = AppDaoImpl.INSTANCE.hasBuiltInAppWithServerType(52);
        } catch (Exception e) {
            AppLogger.error("[AppCenterService.isOpenTaskApp]AppDaoImpl.mAppDaoImpl.isOpenBuiltInApp失败", e);
        }
        return isOpen;
    }

    /**
     * 判断日程是否开启
     *
     * @return 是否开启
     */
    public static boolean isOpenScheduleApp() {
        boolean isOpen = false;
        try {
            isOpen = AppDaoImpl.INSTANCE.hasBuiltInAppWithServerType(67);
        } catch (Exception e) {
            AppLogger.error("[AppCenterService.isOpenScheduleApp]AppDaoImpl.mAppDaoImpl.isOpenBuiltInApp失败", e);
        }
        return isOpen;
    }

    /**
     * 判断动态功能是否开启
     *
     * @return 是否开启
     * @throws SQLException
     */
    public static boolean isOpenMomentFunction() throws SQLException {
        boolean openMoment = false;
        try {
            // Unlike its siblings, this check logs a SQLException and rethrows it, so the caller
            // must handle the failure.
            openMoment = AppDaoImpl.INSTANCE.hasBuiltInAppWithServerType(69);
        } catch (SQLException e) {
            AppLogger.error("[AppCenterService.isOpenMomentFunction]AppDaoImpl.mAppDaoImpl.isOpenBuiltInApp失败", e);
            throw e;
        }
        return openMoment;
    }

    /**
     * 查询内建应用有没打开
     *
     * @param appType 应用类型
     * @return true:打开; false关闭
     */
    public static boolean isOpenBuiltInApp(int appType) {
        boolean openApp = false;
        try {
            // Only SQLException is caught and read as closed; other exceptions reach the caller.
            openApp = AppDaoImpl.INSTANCE.hasBuiltInAppWithServerType(appType);
        } catch (SQLException e) {
            AppLogger.error("[AppCenterService.isOpenMomentFunction]AppDaoImpl.mAppDaoImpl.isOpenBuiltInApp失败", e);
        }
        return openApp;
    }

    /**
     * 查询应用开启信息
     *
     * @param serverTypes ：需要查询的应用类型列表
     * @return Boolean 是否开启应用
     */
    public static HashMap<Integer, Boolean> getOpenStatusMap(int... serverTypes) {
        logStart("AppCenterService", "isOpenApp", "");
        HashMap<Integer, Boolean> openStates = new HashMap<Integer, Boolean>();
        // A null array gives an empty map. Otherwise every requested type gets an entry: true if
        // any built-in app has that servertype, false if none does.
        if (serverTypes == null) {
            return openStates;
        }
        try {
            // If this query fails, the loop never runs and the returned map is empty. For example,
            // types 5 and 9 with one built-in app of servertype 5 give {5=true, 9=false}.
            List<App> builtInApps = AppDaoImpl.INSTANCE.getBuiltInApps();
            for (int serverType : serverTypes) {
                boolean flag = false;
                for (App app : builtInApps) {
                    if (app.builtInAppInfo == null) {
                        continue;
                    }

                    if (app.builtInAppInfo.servertype == serverType) {
                        openStates.put(serverType, true);
                        flag = true;
                        break;
                    }
                }

                if (!flag) {
                    openStates.put(serverType, false);
                }
            }
        } catch (SQLException e) {
            logError("AppCenterService", "isOpenApp", "AppDaoImpl.mAppDaoImpl.queryAllApps", e);
        }
        return openStates;
    }

    public static boolean containsBuiltInApp(List<App> apps, int servertype) {
        // The search runs on the given in-memory list only; a null or empty list gives false.
        if (CollectionUtils.isNotEmpty(apps)) {
            for (App app : apps) {
                if (app.appType == App.AppType.BUILTIN && app.builtInAppInfo != null && app.builtInAppInfo.servertype == servertype) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void saveApps(List<App> addApps) {
        // A null or empty list returns before the DAO is touched.
        if ((addApps == null) || (addApps.size() <= 0)) {// 非空判断
            return;
        }
        try {
            for (App app : addApps) {
                // The flags are set on the caller's objects before saving, so they stay changed
                // even if the save then fails. A failure is only logged and not reported back.
                app.isAdd = true;
                app.isOpened = false;// 设置新修改打开状态为false
            }

            AppDaoImpl.INSTANCE.saveApps(addApps);
        } catch (Exception e) {
            AppLogger.error("insert or update app fail!!!", e);
        }
    }

    public static void deleteLocalApps(List<Long> deleteIds) {
        try {
            // The id list is passed on as given, empty or not; a failure is only logged.
            AppDaoImpl.INSTANCE.deleteAppsByIds(deleteIds);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("delete locale fail!!!", e);
        }
    }

    private static List<App> distinctApps(List<App> apps) {
        // A null or empty input gives a new empty list. Otherwise the first of each group of equal
        // apps is kept in its original position, using equals in an O(n²) scan.
        List<App> resultApps = new ArrayList<App>();
        if ((apps != null) && (apps.size() > 0)) {
            for (App app : apps) {
                if (!resultApps.contains(app)) {
                    resultApps.add(app);
                }
            }
        }
        return resultApps;
    }

    public static App findAppById(List<App> apps, long appId) {
        if (apps != null) {
            // Returns the first app with the id, or null when there is none or the list is null.
            for (App app : apps) {
                if (app.appID == appId) {
                    return app;
                }
            }
        }
        return null;
    }

    public static int getPendingCount() {
        int pendingCount = ExpenseService.getCountOfOtherTodo();

        OnReturnResultWithCode cashierResult = ExpenseService.checkIsCashierLocal();
        if (!cashierResult.error) {
            if (cashierResult.data != null) {
                if ((boolean) cashierResult.data) {
                    pendingCount += ExpenseService.getCountOfShouldPay();
                }

            }
        }

        return pendingCount < 0 ? 0 : pendingCount;
    }

    /**
     * 应用的某个版本的下载文件：下载目录下的 appName/version/fileName，目录不存在时建立；没有下载目录时为 null
     */
    private static File getAppDownloadFile(String appName, String version, String fileName) {
        File root = DownloadUtils.getDownloadDir();
        if (root == null) {
            return null;
        }
        // A null appName becomes the folder "null" through String.valueOf, and a null version
        // becomes "0". For example, app "Notes", version "1.2" and file "pkg.zip" give
        // root/Notes/1.2/pkg.zip.
        File dir = new File(new File(root, String.valueOf(appName)), version == null ? "0" : version);
        if (!dir.exists()) {
            // The directory is created as a side effect, even for callers that only want to look
            // up a path.
            dir.mkdirs();
        }
        return new File(dir, fileName);
    }

    /**
     * 清空旧文件后启动h5应用下载
     */
    public static boolean downloadH5App(String appName, H5AppInfo h5AppInfo) {
        boolean startDownloadSuccess = false;

        // The URL is parsed outside the try, so a null h5AppInfo or url fails in the caller rather
        // than returning false.
        Uri localUri = Uri.parse(h5AppInfo.url);
        try {
            // 下载后的文件名
            File downloadFile = getAppDownloadFile(appName, h5AppInfo.clientVersion, localUri.getLastPathSegment());
            if (downloadFile != null) {
                File parent = downloadFile.getParentFile();

                // Every entry in the version folder is deleted first so that old unpacked files do
                // not mix with the new package. File.delete does not remove a non-empty subfolder.
                File[] fileArray = parent.listFiles(); // 先清空目录中的旧文件
                if (fileArray != null) {
                    for (File file : fileArray) {
                        file.delete();
                    }
                }

                // 开始下载
                DownloadManager.getInstance(MoaApplication
                        .getInstance2()).startDownloadWithUrl(h5AppInfo.url, downloadFile.getParent(), downloadFile.getName());
                // True means only that the download was handed to the download manager; completion
                // is handled by dealH5AppDownloadSuccess.
                startDownloadSuccess = true; // 启动下载成功
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.infoWithException("app", e);
        }
        return startDownloadSuccess;
    }

    public static void dealH5AppDownloadSuccess(long appId) throws Exception {
        try {
            // The app is reloaded by id. A missing app or missing H5 info is reported as a
            // SQLException, so it goes through the SQL branch below.
            App app = AppDaoImpl.INSTANCE.getAppById(appId);
            if (app == null || app.h5AppInfo == null) {
                throw new SQLException("app is null");
            }

            Uri localUri = Uri.parse(app.h5AppInfo.url);
            // The path is rebuilt from the stored name, clientVersion and url. It matches the
            // downloaded file only if these are the same as when downloadH5App ran.
            File downloadFile = getAppDownloadFile(app.appName, app.h5AppInfo.clientVersion, localUri.getLastPathSegment());
            // The digest is checked only when the server sent one, ignoring letter case. A
            // mismatch throws before unpacking, so the archive is left on disk.
            if (app.h5AppInfo.md5 != null) { //有服务器md5才验证
                String localMd5 = BytesDigest.fileMd5(downloadFile.getPath());
                if (!app.h5AppInfo.md5.equalsIgnoreCase(localMd5)) {
                    throw new IllegalAccessException("h5 file check error! local md5=" + localMd5 + "; net md5=" + app.h5AppInfo.md5);
                }
            }
            //解压到所在目录并删除压缩包
            ZipExtractor zFile = new ZipExtractor();
            // The package is unpacked into its own version folder, which is where getH5IndexPath
            // looks for index.html.
            zFile.unzip(downloadFile, downloadFile.getParent() + "/");
            downloadFile.delete();

            // isDownloaded is set and saved only after a successful unpack; the result of deleting
            // the archive is not checked.
            app.h5AppInfo.isDownloaded = true;
            AppDaoImpl.INSTANCE.saveApp(app);
        } catch (SQLException e) {
            // Each failure is logged by kind and rethrown unchanged, so the caller always sees the
            // original exception.
            e.printStackTrace();
            AppLogger.error("[dealH5AppDownloadSuccess]queryByServerId or insertOrUpdate fail!", e);
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            AppLogger.error("[dealH5AppDownloadSuccess]unZipFile fail!", e);
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("[dealH5AppDownloadSuccess]exception fail!", e);
            throw e;
        }
    }


    // 获取app对应的index.html本地路径
    public static String getH5IndexPath(String appName, H5AppInfo h5AppInfo) {
        // An empty string means no index.html was found. The same empty result comes from any
        // exception, for example when there is no download directory and the path lookup returns
        // null.
        String localIndexUrl = "";
        Uri localUri = Uri.parse(h5AppInfo.url);
        try {
            // 下载后的文件名
            File downloadFile = getAppDownloadFile(appName, h5AppInfo.clientVersion, localUri.getLastPathSegment());
            File indexFile = new File(downloadFile.getParent(), "index.html");
            // index.html可能不存在
            if (indexFile.exists()) {
                localIndexUrl = indexFile.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localIndexUrl;
    }

    /**
     * 是否同步了app center至少一次(不管成功与否)
     */
    public static boolean isAppCenterSynced() {
        // Reads the marker written by dealWithAppGetListResponse; its content is never read, only
        // whether it exists.
        PersonalConfigure syncConfig = PersonalConfigureService.queryConfigure(ConfigureModule.SYNC_APP_CENTER, "");
        return syncConfig != null;
    }

    /**
     * 获取h5白名单本地版本
     *
     * @return 返回-1表示本地没有白名单版本
     */
    public static int getH5WhiteListVersion() {
        PersonalConfigure conf = PersonalConfigureService.queryConfigure(ConfigureModule.H5_WHITE_LIST, "");
        // The stored version is sent with the white list request and compared against the server's
        // version when the answer arrives.
        return conf != null ? conf.version : -1;
    }

    /**
     * 获取h5应用白名单
     */
    public static List<String> getH5WhiteList() {
        List<String> hosts = new ArrayList<String>();
        PersonalConfigure conf = PersonalConfigureService.queryConfigure(ConfigureModule.H5_WHITE_LIST, "");
        if (conf != null) {
            // The stored configureJson is parsed as a JSON array of strings, the form
            // GetH5WhiteListCallback writes with Gson.
            hosts = new Gson().fromJson(conf.configureJson, new TypeToken<List<String>>() {
            }.getType());
        }
        return hosts;
    }

    public static void fetchThirdAppInfo(long appId, final LoadCallback<ThirdAppInfo> callback) {
        AppCenterCodec.getThirdAppInfo(appId, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                try {
                    // The protobuf fields are copied one to one into a ThirdAppInfo. Anything
                    // other than a successful answer with data, or an exception while mapping,
                    // ends in onError with the info's error code and an empty message.
                    if (info != null && !info.error && info.data != null) {
                        Log.e("AppCenterService", "info=" + new Gson().toJson(info));
                        PB_ACThirdAppAndroidInfo data = (PB_ACThirdAppAndroidInfo) info.data;
                        ThirdAppInfo thirdAppInfo = new ThirdAppInfo();
                        thirdAppInfo.packetName = data.packet_name;
                        thirdAppInfo.action = data.action;
                        thirdAppInfo.downloadUrl = data.download_url;
                        thirdAppInfo.jumpInfo = data.jump_info;
                        callback.onSuccess(thirdAppInfo);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onError(info.errorCode, "");
            }
        });
    }


    public static void fetchAppDownloadUrl(long appId, final LoadCallback<String> callback) {
        AppCenterCodec.getAppDownloadUrl(appId, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                try {
                    // The data is cast straight to a String. A failed answer, a missing value or a
                    // cast failure ends in onError with the error code and an empty message.
                    if (info != null && !info.error && info.data != null) {
                        Log.e("AppCenterService", "info=" + new Gson().toJson(info));
                        String download_url = (String) info.data;
                        callback.onSuccess(download_url);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.onError(info.errorCode, "");
            }
        });
    }


    /**
     * 设置应用库微应用列表
     *
     * @param webAppStoreSetting
     * @param delIds
     * @param callback
     */
    public static void setWebAppStoreSetting(final List<WebAppStoreItemVo> webAppStoreSetting, final List<Long> delIds, final ResultCallback<Void> callback) {
        logStart("AppCenterService", "setWebAppStoreSetting",
                "webAppStoreSetting=" + webAppStoreSetting + ", delIds=" + delIds);

        new BackgroundTask() {
            @Override
            public void run() {
                // 组织vo为网路层需要数据
                final List<App> apps = new ArrayList<App>();
                if (webAppStoreSetting != null) {
                    for (WebAppStoreItemVo item : webAppStoreSetting) {
                        App app = new App();
                        // Items without a positive id are sent with appID 0, which the existing
                        // comment marks as system-assigned.
                        if (item.id > 0) {
                            app.appID = item.id;// 存在id的情况
                        } else {
                            app.appID = 0;// 由系统产生
                        }
                        app.appType = App.AppType.WEBAPP;
                        app.appName = item.name; // 名字
                        app.attachment = item.attachment;
                        if (app.attachment != null) {
                            // app.attachment is the item's own object, so the caller's vo sees
                            // attachInfo changed as well.
                            app.attachment.attachInfo = "tips".getBytes(); // 填充非空数据
                        }
                        app.webAppInfo = new WebAppInfo();
                        app.webAppInfo.url = item.url; // url
                        // Type 1 is the value that removeHiddenApps and getWebAppStoreList filter
                        // on.
                        app.webAppInfo.type = 1; // 这个为约定值
                        apps.add(app);
                    }
                }
                if (delIds != null) {
                    // 要删除的应用只带id
                    for (Long id : delIds) {
                        if (id != null) {
                            App app = new App();
                            app.appID = id;
                            apps.add(app);
                        }
                    }
                }

                // Only the server is updated here; the local list changes once a later app list
                // answer is saved.
                AppCenterCodec.setWebAppStoreApps(apps, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (info.error) {
                            logError("AppCenterService", "setWebAppStoreSetting", "AppCenterProtobuf.setWebAppStoreApps", info.errorCode);
                            callback.onError(info.errorCode);
                        } else {
                            logEnd("AppCenterService", "setWebAppStoreSetting", null);
                            callback.onSuccess(null, null);
                        }
                    }
                });
            }
        }.execute();

    }

    /**
     * 获取应用库微应用列表
     */
    public static List<WebAppStoreItemVo> getWebAppStoreList() {
        logStart("AppCenterService", "getWebAppStoreLine", "");
        // With isNeedEventList false and forceWepApps false, web apps of type 1 are removed unless
        // the web app product is bought, so this list is empty when it is not bought.
        List<App> apps = getAppLineLocalSync(false); // app列表
        // 只要微应用
        List<App> webApps = new ArrayList<App>();
        if (apps != null) {
            for (int i = 0; i < apps.size(); ++i) {
                App app = apps.get(i);
                if (app.appType == App.AppType.WEBAPP && app.webAppInfo != null && app.webAppInfo.type == 1) {
                    webApps.add(app);
                }
            }
        }
        // Only apps that are web apps with webAppInfo type 1 are converted.
        List<WebAppStoreItemVo> list = WebAppStoreItemVo.Converter.fromApps(webApps);
        logEnd("AppCenterService", "getWebAppStoreLine", list);
        return list;
    }

    /**
     * 微应用图标列表
     */
    public static void getWebAppIconList(final ResultCallback<Attachment> callback) {
        logStart("AppCenterService", "getWebAppIconList", "");
        new BackgroundTask() {

            @Override
            public void run() {
                // The request runs on a BackgroundTask. An IOException from starting it becomes
                // ioErrorCallback, and a success without a list is reported as an empty list.
                try {
                    AppCenterCodec.getWebAppIconList(new Callback() {
                        @Override
                        public <T> void deliver(CallbackInfo<T> info) {
                            if (info.error) { // 网络层报错
                                logError("AppCenterService", "getWebAppIconList", "AppCenterProtobuf.getWebAppIconList", info.errorCode);
                                CallbackUtils.errorCallback(callback, info.errorCode);
                            } else { // 正常的
                                List<T> result = info.dataList != null ? info.dataList : new ArrayList<T>();
                                logEnd("AppCenterService", "getWebAppIconList", result);
                                CallbackUtils.successCallback(callback, result);
                            }
                        }
                    });
                } catch (IOException e) {
                    CallbackUtils.ioErrorCallback(callback);
                }
            }
        }.execute();
    }

    /**
     * 同步工作台h5白名单
     */
    public static void syncH5WhiteList() {
        logStart("AppCenterService", "getH5WhiteList", "");
        // The local version, or -1 when none is stored, goes with the request; the callback stores
        // the answer only if it is newer.
        AppCenterCodec.getH5WhiteList(getH5WhiteListVersion(), new GetH5WhiteListCallback());
    }


    /**
     * 获取应用名称
     *
     * @param serverTypes ：需要查询的应用类型列表
     * @return String 应用名称
     */
    public static LinkedHashMap<Integer, String> getAppNamesByType(int[] serverTypes) {
        logStart("AppCenterService", "getAppNames", "serverTypes=" + serverTypes);
        LinkedHashMap<Integer, String> appNames = new LinkedHashMap<Integer, String>();
        try {
            // Only added apps are searched. The map keeps the requested order, the first matching
            // app gives the name, and types with no match get no entry.
            List<App> totalApps = AppDaoImpl.INSTANCE.getAddedApps();
            if (totalApps == null) {
                totalApps = new ArrayList<App>();
            }
            if (serverTypes == null) {
                serverTypes = new int[]{};
            }
            for (int serverType : serverTypes) {
                for (App app : totalApps) {
                    if (app.appType == App.AppType.BUILTIN && app.builtInAppInfo != null && app.builtInAppInfo.servertype == serverType) {
                        appNames.put(serverType, app.appName);
                        break;
                    }
                }
            }
        } catch (SQLException e) {
            logError("AppCenterService", "getAppNames", "AppDaoImpl.mAppDaoImpl.queryUsedApps", e);
        }
        return appNames;
    }

    /**
     * 获取应用名称
     *
     * @param serverTypes ：需要查询的应用类型列表
     * @return String 应用名称
     */
    public static List<String> getAppNames(int[] serverTypes, boolean isUsed) {
        logStart("AppCenterService", "getAppNames", "");
        List<String> appNames = new ArrayList<String>();
        if (serverTypes != null) {
            try {
                // isUsed chooses added apps when true and available apps when false. Types with no
                // match are skipped, so the result can be shorter than the input and its positions
                // need not line up with it.
                List<App> totalApps = !isUsed ? AppDaoImpl.INSTANCE.getAvailableApps() : AppDaoImpl.INSTANCE.getAddedApps();
                for (int serverType : serverTypes) {
                    for (App app : totalApps) {
                        if (app.appType == App.AppType.BUILTIN && app.builtInAppInfo != null && app.builtInAppInfo.servertype == serverType) {
                            appNames.add(app.appName);
                            break;
                        }
                    }
                }
            } catch (SQLException e) {
                if (!isUsed) {
                    logError("AppCenterService", "getAppNames", "AppDaoImpl.mAppDaoImpl.queryAllApps", e);
                } else {
                    logError("AppCenterService", "getAppNames", "AppDaoImpl.mAppDaoImpl.queryUsedApps", e);
                }
            }
        }
        return appNames;
    }

    /** Stores an app list answer (pushed or synced): additions, changes and deletions. */
    public static void saveAppList(AppGetListResponse response, Callback callback) {
        // A null response is ignored, and the callback is not called either.
        if (response != null) {
            dealWithAppGetListResponse(response, callback);
        }
    }

    /** The added apps stored locally, without repeats; the app list request carries their versions. */
    public static ArrayList<App> queryAppList() {
        ArrayList<App> result = new ArrayList<App>();
        try {
            // The result is always a new list, empty when the query fails.
            List<App> apps = distinctApps(AppDaoImpl.INSTANCE.getAddedApps());
            if (apps != null) {
                result.addAll(apps);
            }
        } catch (Exception e) {
            logError("AppCenterService", "queryAppList", "AppDaoImpl.getAddedApps", e);
        }
        return result;
    }

    public static class GetH5WhiteListCallback implements Callback {

        @Override
        public <T> void deliver(CallbackInfo<T> info) {
            // Errors are only logged; nothing stored locally changes.
            if (!info.error) {
                GetH5WhiteListResponse getH5WhiteListResponse = (GetH5WhiteListResponse) info.data;
                logEnd("AppCenterService", "GetH5WhiteListCallback.callback", "getH5WhiteListResponse=" + getH5WhiteListResponse);
                // 下发最新的h5白名单
                if (getH5WhiteListResponse != null) {
                    // The local version is read again at delivery time. Hosts are saved only when
                    // the server version is strictly higher: with local 3, a server version of 3
                    // changes nothing and 4 is saved with version 4.
                    if (getH5WhiteListResponse.version > getH5WhiteListVersion()) {
                        try {
                            PersonalConfigureService.saveConfigureVersion(ConfigureModule.H5_WHITE_LIST, new Gson().toJson(getH5WhiteListResponse.hosts), "", getH5WhiteListResponse.version);
                        } catch (SQLException e) {
                            AppLogger.error("PersonalConfigureService.saveConfigure", e);
                        }
                    }
                }
            } else {
                logError("AppCenterService", "GetH5WhiteListCallback.callback", "GetH5WhiteListCallback.callback", info.errorCode);
            }
        }
    }
};
