package com.garsadex.pocket.common.business.template;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form templates of the modules (the work report is module 1, its template type is the report
 * type: 0 daily, 1 weekly, 2 monthly): server calls through TemplateApi and the local copies in
 * ComTemplateDao. The query* and get* forms send on the calling thread and return the result, so
 * they run off the main thread; the forms taking a Callback run on a worker and deliver there.
 */
public class ComTemplateService {

    private static final String TAG = "ComTemplateService";

    /** Module of the work report templates. */
    public static final int MODULE_WORK_REPORT = 1;

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** Template type of a report type, also the index into R.array.template_type. */
    public static int getTemplateType(WrkReport.ReportType reportType) {
        return reportType == null ? 0 : reportType.ordinal();
    }

    /** Key naming the template type of a report type; queryTemplates takes it back. */
    public static String getTemplateKey(WrkReport.ReportType reportType) {
        return (reportType == null ? WrkReport.ReportType.DAILY : reportType).name();
    }

    /** Title of the template screens for a report type. */
    public static String getTitleByType(WrkReport.ReportType reportType) {
        String[] titles = MoaApplication.getInstance2().getResources().getStringArray(R.array.template_titles);
        int type = getTemplateType(reportType);
        return type < titles.length ? titles[type] : titles[0];
    }

    private static int typeOfKey(String key) {
        try {
            return WrkReport.ReportType.valueOf(key).ordinal();
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Creates the template on the server, then keeps it locally with the id and version given. */
    public static void createTemplate(final ComTemplate template, final Callback callback) {
        template.serverId = 0;
        saveTemplate(template, callback);
    }

    /** Saves a new or changed template on the server, then locally. */
    public static void saveTemplate(final ComTemplate template, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                CallbackInfo<?> info = call(new Request() {
                    @Override
                    public void send(Callback cb) throws Exception {
                        TemplateApi.saveTemplate(template, cb);
                    }
                });
                if (!info.error && info.data instanceof IdVersion) {
                    IdVersion idVersion = (IdVersion) info.data;
                    template.serverId = idVersion.serverId;
                    template.version = idVersion.version;
                    try {
                        ComTemplateDao.INSTANCE.save(template, template.serverId);
                    } catch (SQLException e) {
                        AppLogger.error(TAG, "save template", e);
                    }
                }
                if (callback != null) {
                    callback.deliver(info);
                }
            }
        });
    }

    /** Deletes the template on the server, then its local copy. */
    public static void deleteTemplate(final long serverId, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                CallbackInfo<?> info = call(new Request() {
                    @Override
                    public void send(Callback cb) throws Exception {
                        TemplateApi.deleteTemplates(Collections.singletonList(serverId), cb);
                    }
                });
                if (!info.error) {
                    try {
                        ComTemplateDao.INSTANCE.removeByServerId(true, serverId);
                    } catch (SQLException e) {
                        AppLogger.error(TAG, "delete template", e);
                    }
                }
                if (callback != null) {
                    callback.deliver(info);
                }
            }
        });
    }

    /**
     * The template with this server id: the local copy, else the server's (then kept locally).
     */
    public static CallbackInfo<ComTemplate> getTemplateInfo(long serverId) {
        CallbackInfo<ComTemplate> result = new CallbackInfo<ComTemplate>();
        try {
            ComTemplate local = ComTemplateDao.INSTANCE.queryByServerId(ComTemplate.class, serverId);
            if (local != null) {
                DaoUtils.deserializeTemplate(local);
                result.data = local;
                return result;
            }
        } catch (SQLException e) {
            AppLogger.error(TAG, "query template", e);
        }
        final ComTemplate wanted = new ComTemplate();
        wanted.serverId = serverId;
        wanted.version = -1;
        CallbackInfo<?> info = call(new Request() {
            @Override
            public void send(Callback cb) throws Exception {
                TemplateApi.getTemplates(Collections.singletonList(wanted), 1, -1, -1, -1, -1, cb);
            }
        });
        result.error = info.error;
        result.errorCode = info.errorCode;
        if (!info.error) {
            TemplateQueryResult rsp = (TemplateQueryResult) info.data;
            if (rsp != null && rsp.comTemplates != null) {
                for (ComTemplate t : rsp.comTemplates) {
                    if (t != null && t.serverId == serverId) {
                        result.data = t;
                    }
                }
            }
            if (result.data == null) {
                result.error = true;
                result.errorCode = ErrorCodes.DATA_DELETED;
            } else {
                saveTemplates(Collections.singletonList(result.data));
            }
        }
        return result;
    }

    /**
     * One page of the module's templates of the type named by key, as list lines (dataList).
     */
    public static CallbackInfo<TemplateLine> queryTemplates(final int module, String key, final long skip, final long limit) {
        final int type = typeOfKey(key);
        CallbackInfo<?> info = call(new Request() {
            @Override
            public void send(Callback cb) throws Exception {
                TemplateApi.getTemplates(null, 0, module, type, skip, limit, cb);
            }
        });
        CallbackInfo<TemplateLine> result = new CallbackInfo<TemplateLine>();
        result.error = info.error;
        result.errorCode = info.errorCode;
        if (!info.error) {
            TemplateQueryResult rsp = (TemplateQueryResult) info.data;
            List<ComTemplate> templates = rsp != null ? rsp.comTemplates : null;
            if (templates != null) {
                saveTemplates(templates);
            }
            result.dataList = TemplateLine.TemplateLineBuilder.buildLines(templates);
            result.total = result.dataList.size();
        }
        return result;
    }

    /**
     * The groups that templates of the module already cover (dataList of TemplateGroupLimit),
     * for the template with this id, or for a new one when id is 0.
     */
    public static CallbackInfo<TemplateGroupLimit> queryTemplateGroups(final int module, final int moduleType, final long id) {
        CallbackInfo<?> info = call(new Request() {
            @Override
            public void send(Callback cb) throws Exception {
                TemplateApi.fetchLimitGidInfos(module, moduleType, id, cb);
            }
        });
        CallbackInfo<TemplateGroupLimit> result = new CallbackInfo<TemplateGroupLimit>();
        result.error = info.error;
        result.errorCode = info.errorCode;
        if (!info.error) {
            List<TemplateGroupLimit> limits = new ArrayList<TemplateGroupLimit>();
            if (info.dataList != null) {
                for (Object o : info.dataList) {
                    limits.add((TemplateGroupLimit) o);
                }
            }
            result.dataList = limits;
        }
        return result;
    }

    /**
     * Server id of the template kept locally for the module and type (the sync starts from it);
     * an error when none is kept.
     */
    public static CallbackInfo<Long> querySavePosition(int module, int type) {
        CallbackInfo<Long> result = new CallbackInfo<Long>();
        try {
            ComTemplate t = ComTemplateDao.INSTANCE.queryByModuleAndType(module, type);
            if (t != null && t.serverId > 0) {
                result.data = t.serverId;
                return result;
            }
        } catch (SQLException e) {
            AppLogger.error(TAG, "query save position", e);
        }
        result.error = true;
        result.errorCode = ErrorCodes.DATA_DELETED;
        return result;
    }

    /** Syncs the local templates with the server: changed ones are saved, deleted ones removed. */
    public static void refresh() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ComTemplate> own = ComTemplateDao.INSTANCE.queryOwnTemplates();
                    TemplateApi.getTemplates(own, 1, -1, -1, -1, -1, new GetsCallback(1));
                } catch (Exception e) {
                    AppLogger.error(TAG, "refresh", e);
                }
            }
        });
    }

    private static void saveTemplates(List<ComTemplate> templates) {
        try {
            ComTemplateDao.INSTANCE.saveBatch(templates);
        } catch (SQLException e) {
            AppLogger.error(TAG, "save templates", e);
        }
    }

    /**
     * Takes a template query result (TemplateQueryResult) into the local store: type 1 is a sync,
     * where the deleted ids the server lists are removed as well.
     */
    public static class GetsCallback implements Callback {

        private final int type;

        public GetsCallback(int type) {
            this.type = type;
        }

        @Override
        public <T> void deliver(CallbackInfo<T> info) {
            if (info == null || info.error || !(info.data instanceof TemplateQueryResult)) {
                AppLogger.info(TAG, "template sync failed: " + (info == null ? "null" : info.errorCode));
                return;
            }
            TemplateQueryResult rsp = (TemplateQueryResult) info.data;
            if (rsp.comTemplates != null && !rsp.comTemplates.isEmpty()) {
                saveTemplates(rsp.comTemplates);
            }
            if (type == 1 && rsp.delIds != null && !rsp.delIds.isEmpty()) {
                try {
                    ComTemplateDao.INSTANCE.removeByServerIds(true, rsp.delIds);
                } catch (SQLException e) {
                    AppLogger.error(TAG, "remove templates", e);
                }
            }
        }
    }

    private interface Request {
        void send(Callback cb) throws Exception;
    }

    /** Runs a request that delivers on the calling thread and returns what it delivered. */
    private static CallbackInfo<?> call(Request request) {
        final CallbackInfo<?>[] holder = new CallbackInfo<?>[1];
        try {
            request.send(new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    holder[0] = info;
                }
            });
        } catch (Exception e) {
            AppLogger.error(TAG, "request", e);
        }
        if (holder[0] == null) {
            CallbackInfo<Object> info = new CallbackInfo<Object>();
            info.error = true;
            info.errorCode = ErrorCodes.DEFAULT_ERROR;
            return info;
        }
        return holder[0];
    }
}
