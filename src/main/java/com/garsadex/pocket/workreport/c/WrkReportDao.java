/*
 * Stores and queries work reports through ORMLite as a lazily created singleton on BaseDao2.
 * Single-report writes run ReportConverter.encodeFields and full reads run decodeFields, which
 * keeps the JSON and byte columns in step with the in-memory lists. Inserts and updates stamp the
 * current user and device ids, and most queries and bulk updates go through
 * DaoUtils.addOwnerClientFilter. Server batches pass through handleReport, which merges into an
 * existing row or inserts a new one. Lookups and page reads also refresh commentNum through
 * WrkReportReplyDispatcher and the shared callback.
 */
package com.garsadex.pocket.workreport.c;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.dao.QueryCallback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.look.model.PersonLookInfo;
import com.garsadex.pocket.reply.callback2.ReplyDispatcher;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.service.WrkReportReplyDispatcher;
import com.garsadex.pocket.workreport.vo.WrkReportBindDataVo;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class WrkReportDao extends BaseDao2 {
	private static final String className = WrkReportDao.class.getSimpleName();
    /**
     * Read from the app's string resources when the class is initialised, so the application
     * instance returned by getInstance2 must exist before this class is first touched.
     */
    public static final String versionTips = MoaApplication.getInstance2().getString(R.string.wrk_report_version_compatible_tips);
    private static WrkReportDao instance;

    private WrkReportDao() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized WrkReportDao getInstance() {
        if (instance == null) {
            instance = new WrkReportDao();
        }
        return instance;
    }

    /**
     * Handed to WrkReportReplyDispatcher so it can read each report's serverId and write the
     * text-reply count into commentNum. Like counts are dropped.
     */
    ReplyDispatcher.CommentCallback<WrkReport> callback = new ReplyDispatcher.CommentCallback<WrkReport>() {
        @Override
        public long getSid(WrkReport wrkReport) {
            return wrkReport.serverId;
        }

        @Override
        public void setLikeCount(WrkReport wrkReport, int liked) {
            // do nothing
        }

        @Override
        public void setTxtCount(WrkReport wrkReport, int count) {
            wrkReport.commentNum = count;
        }
    };

    /**
     * Overwrites the row of oldWrkReport with wrkport's values. oldWrkReport must be non-null
     * because its local id is copied. The seven aggregate counters and jsonLookIds are also taken
     * from the old row, so values written by updateAggregates and updateLookIds survive a server
     * refresh. Returns the local id, or -1 when wrkport is null.
     */
    public long updateReport(Dao<?, Integer> dao, WrkReport wrkport, WrkReport oldWrkReport) throws SQLException {
        if (wrkport == null) {
            AppLogger.error(className, "update wrkport is null");
            // 不处理
            return -1;
        }
        ReportConverter.encodeFields(wrkport);

        // The owner and client ids are set only when the application reports a positive value. A
        // zero or negative id leaves whatever the report already carried.
        long ownerId = MoaApplication.getInstance2().getCurrentUserId();
        if (ownerId > 0) {
            wrkport.setOwnId(ownerId);
        }
        long clientId = MoaApplication.getInstance2().getCurrentDid();
        if (clientId > 0) {
            wrkport.clientId = clientId;
        }

        wrkport.setId(oldWrkReport.getId());
        wrkport.newCustomerCount = oldWrkReport.newCustomerCount;
        wrkport.newCustomerTalkCount = oldWrkReport.newCustomerTalkCount;
        wrkport.newLegworkCount = oldWrkReport.newLegworkCount;
        wrkport.newSalesOppCount = oldWrkReport.newSalesOppCount;
        wrkport.newSalesOppTalkCount = oldWrkReport.newSalesOppTalkCount;
        wrkport.newOrderCount = oldWrkReport.newOrderCount;
        wrkport.newBpcount = oldWrkReport.newBpcount;
        wrkport.jsonLookIds = oldWrkReport.jsonLookIds;
        ((Dao) dao).update(wrkport);


        return wrkport.id;
    }

    /**
     * Writes report over the stored row with local id localId (for example a new send status).
     */
    public long updateLocal(WrkReport report, int localId) throws SQLException {
        // The JSON and byte columns must reflect the current lists before the write.
        ReportConverter.encodeFields(report);
        return updateById(report, localId);
    }

    /**
     * Returns -1 for a null report. createIfNotExists returns the stored row when one with the
     * same id already exists, so the id returned is that row's.
     */
    public long insertReport(Dao<?, Integer> dao, WrkReport wrkport) throws SQLException {
        if (wrkport == null) {
            AppLogger.error(className, "insert wrkReport is null");
            // 不处理
            return -1;
        }
        ReportConverter.encodeFields(wrkport);

        long ownerId = MoaApplication.getInstance2().getCurrentUserId();
        if (ownerId > 0) {
            wrkport.setOwnId(ownerId);
        }
        long clientId = MoaApplication.getInstance2().getCurrentDid();
        if (clientId > 0) {
            wrkport.clientId = clientId;
        }

        // 这里调用createIfNotExists
        WrkReport newWrkReport = (WrkReport) ((Dao) dao).createIfNotExists(wrkport);
        return newWrkReport.id;
    }


    /**
     * Non-positive ids are logged and ignored, and SQL errors are logged instead of thrown.
     */
    public void removeByServerId(final long serverId) {
        if (serverId <= 0) {
            AppLogger.error(className, "deleteByServerId serverId < 0");
            return;
        }

        try {
            super.deleteByServerId(WrkReport.class, serverId);
        } catch (SQLException e) {
            AppLogger.error(className, "deleteByServerId exception:" + e.toString());
        }
    }

	/**
	 * 删除所有已收到的(f_show_in_recved=true) + 当前用户的 + 给定server_id的
	 */
    public int deleteRecvedByServerIds(final Iterable<Long> serverIds) throws SQLException {
		// A null set deletes nothing and returns 0. Otherwise the method returns the number of
		// rows deleted.
		if (serverIds == null) {
			return 0;
		}

		DeleteBuilder<?, Integer> deleteBuilder = DaoResolver.daoFor(WrkReport.class).deleteBuilder();
		Where<?, Integer> where = deleteBuilder.where();
		DaoUtils.restrictToOwnerClient(where);

		where.and();
		where.eq("f_show_in_recved", true);
		where.and();
		where.in("server_id", serverIds);

		return deleteBuilder.delete();
    }

    /**
     * Deletes by primary key alone, with no owner, client or is_delete condition. Returns the
     * number of rows deleted, or -1 after an SQL error.
     */
    public int removeById(int wrkReportId) {
        int wrkReportLine = -1;

        try {
            Dao<?, Integer> dao = DaoResolver.daoFor(WrkReport.class);
            wrkReportLine = dao.deleteById(wrkReportId);
        } catch (SQLException e) {
            AppLogger.error(className, "deleteById exception:" + e.toString());
        }

        return wrkReportLine;

    }


    /**
     * Returns the first row with this serverId that is not flagged deleted and passes the
     * owner/client filter. The row comes back decoded, with commentNum refreshed. Returns null
     * when serverId is not positive, nothing matches, or the query fails.
     */
    public WrkReport findByServerId(long serverId) {
        WrkReport wrkReport = null;
        if (serverId <= 0) {
            AppLogger.error(className, "queryByServerId serverId < 0");
            return wrkReport;
        }

        try {
            Dao<?, Integer> dao = DaoResolver.daoFor(WrkReport.class);
            QueryBuilder<?, Integer> queryBuilder = dao.queryBuilder();

            //where
            Where<?, Integer> where = queryBuilder.where();
            where.eq("is_delete", IsDelete.NO);
            where.and();
            where.eq("server_id", serverId);

            DaoUtils.addOwnerClientFilter(where);
            wrkReport = (WrkReport) ModelUtil.queryFirst(queryBuilder);
            if (wrkReport != null) {
                ReportConverter.decodeFields(wrkReport);
                new WrkReportReplyDispatcher().dispatch(wrkReport, Reply.ReplyKind.TXT, callback);
            }
        } catch (SQLException e) {
            AppLogger.error(className, "queryAll exception:" + e.toString());
        }

        return wrkReport;
    }

    public WrkReport findById(int id) {
        WrkReport wrkReport = null;
        // Only negative ids are rejected, so id 0 still reaches the query.
        if (id < 0) {
            AppLogger.error(className, "queryByServerId id < 0");
            return wrkReport;
        }

        try {
            Dao<?, Integer> dao = DaoResolver.daoFor(WrkReport.class);
            QueryBuilder<?, Integer> queryBuilder = dao.queryBuilder();

            //where
            Where<?, Integer> where = queryBuilder.where();
            where.eq("is_delete", IsDelete.NO);
            where.and();
            where.eq("id", id);

            DaoUtils.addOwnerClientFilter(where);

            wrkReport = (WrkReport) ModelUtil.queryFirst(queryBuilder);
            if (wrkReport != null) {
                ReportConverter.decodeFields(wrkReport);
                new WrkReportReplyDispatcher().dispatch(wrkReport, Reply.ReplyKind.TXT, callback);
            }
        } catch (SQLException e) {
            AppLogger.error(className, "queryAll exception:" + e.toString());
        }

        return wrkReport;
    }


    /**
     * 查询已发工作报告
     *
     * @param limit 每页数量
     * @param maxWrkReportId 最大报告Id
     */
    public List<WrkReport> listSentPage(long limit, long maxWrkReportId) {
        List<WrkReport> wrkReports = null;
        try {
            long currentUserId = MoaApplication.getInstance2().getCurrentUserId();
            Dao<?, Integer> dao = DaoResolver.daoFor(WrkReport.class);
            QueryBuilder<?, Integer> queryBuilder = dao.queryBuilder();

            //where
            Where<?, Integer> where = queryBuilder.where();
            where.eq("is_delete", IsDelete.NO);
            where.and();
            // The lt clause and its trailing and() are added together, so the chain stays well
            // formed when no bound is given.
            if (maxWrkReportId > 0) {
                where.lt("server_id", maxWrkReportId);
                where.and();
            }
            where.eq("f_data_type", WrkReport.ReportDataType.NORMAL);
            where.and();
            where.eq("created_by", String.valueOf(currentUserId));
            where.and();
            where.eq("f_send_status", SendStatus.SUCCESS);
            DaoUtils.addOwnerClientFilter(where);

            queryBuilder.limit(limit);
            queryBuilder.orderBy("server_id", false);
            // Grouping on server_id returns at most one row per serverId.
            queryBuilder.groupBy("server_id");

            wrkReports = (List<WrkReport>) queryBuilder.query();
            if (wrkReports != null && wrkReports.size() > 0) {
                for (WrkReport w : wrkReports) {
                    ReportConverter.decodeFields(w);
                }
                new WrkReportReplyDispatcher().dispatchList(wrkReports, Reply.ReplyKind.TXT, callback);
            }
        } catch (SQLException e) {
            AppLogger.error(className, "queryAll exception:" + e.toString());
        }

        return wrkReports;
    }

    /**
     * Returns normal reports not yet sent successfully, newest local id first, or null after an
     * SQL error. Reading also has a side effect: each report whose send has expired is marked
     * FAILURE and saved.
     */
    public List<WrkReport> listUnsent() {
        List<WrkReport> wrkReports = null;
        try {
            Dao<?, Integer> dao = DaoResolver.daoFor(WrkReport.class);
            QueryBuilder<?, Integer> queryBuilder = dao.queryBuilder();

            //where
            Where<?, Integer> where = queryBuilder.where();
            where.eq("is_delete", IsDelete.NO);
            where.and();
            where.eq("f_data_type", WrkReport.ReportDataType.NORMAL);
            where.and();
            where.ne("f_send_status", SendStatus.SUCCESS);
            DaoUtils.addOwnerClientFilter(where);

            queryBuilder.orderBy("id", false);
            wrkReports = (List<WrkReport>) queryBuilder.query();
            if (wrkReports != null && wrkReports.size() > 0) {
                for (WrkReport w : wrkReports) {
                    ReportConverter.decodeFields(w);
                    // A report already known to the server (serverId > 0) is timed from
                    // updatedTime, and one never synced is timed from createdTime.
                    // DaoUtils.isSendExpired combines that time with the current status.
                    if (

                            (w.serverId > 0 && DaoUtils.isSendExpired(w.sendStatus, w.updatedTime)) ||
                                    (w.serverId <= 0 && DaoUtils.isSendExpired(w.sendStatus, w.createdTime))
                            ) {
                        // 发送超时,标记为失败
                        w.sendStatus = SendStatus.FAILURE;
                        // Writes the row back with the values just read, with sendStatus changed.
                        // The returned list then shows FAILURE as well.
                        updateById(w, w.id);
                    }
                }
            }
        } catch (SQLException e) {
            AppLogger.error(className, "queryAll exception:" + e.toString());
        }

        return wrkReports;
    }


    /**
     * 批量保存工作报告
     */
    public synchronized boolean saveBatch(List<WrkReport> wrkReports) throws SQLException {
        BatchHandler handler = new BatchHandler();
        handler.setBatchSize(15);
        return handler.batchProcess(wrkReports);
    }

    private class BatchHandler extends BatchTaskOptimize<WrkReport> {
        @Override
        public boolean processBatch(List<WrkReport> list) {
            boolean result = false;
            try {
                // callBatchTasks runs the whole chunk as one ORMLite batch. A report that throws
                // is logged and only sets success to false, so the other reports in the chunk are
                // still written. An exception escaping the batch is printed and leaves the result
                // false.
                result = DaoResolver.daoFor(WrkReport.class).callBatchTasks(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return runBatch();
                    }

                    public Boolean runBatch() throws Exception {
                        boolean success = true;
                        DaoResolver.daoFor(WrkReport.class);
                        for (WrkReport wrkReport : list) {
                            if (wrkReport == null) {
                                continue;
                            }

                            long wrkId = 0;
                            try {
                                long serverId = wrkReport.serverId;
                                wrkId = handleReport(wrkReport, serverId);
                            } catch (Exception e) {
                                AppLogger.error(className, "batchHandle exception:" + e.toString());
                            }

                            // wrkId stays 0 when handleReport threw, and insertReport or
                            // updateReport return -1 for a null report. Either value counts as a
                            // failure for the chunk.
                            if (wrkId <= 0) {
                                success = false;
                            }
                        }

                        // 返回成功或失败
                        return success;
                    }
                }).booleanValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Saves one report from the server: updates the stored row with the same serverId, or inserts
     * a new one. Returns the local row id, or -1 when nothing was written.
     */
    long handleReport(WrkReport wrkReport, long serverId) throws SQLException {
        Dao<WrkReport, Integer> dao = DaoResolver.daoFor(WrkReport.class);
        // A report without a positive serverId is always inserted as a new row. findByServerId
        // also decodes the old row and refreshes its comment count, which the flag merge below
        // relies on.
        WrkReport old = serverId > 0 ? findByServerId(serverId) : null;
        if (old != null) {
            // Received-list flags are kept once set, so a report stays in every list it was seen in.
            wrkReport.showInRecved = wrkReport.showInRecved || old.showInRecved;
            wrkReport.recvedTypeAll = wrkReport.recvedTypeAll || old.recvedTypeAll;
            wrkReport.recvedTypeReplied = wrkReport.recvedTypeReplied || old.recvedTypeReplied;
            wrkReport.recvedTypeUnreplied = wrkReport.recvedTypeUnreplied || old.recvedTypeUnreplied;
            return updateReport(dao, wrkReport, old);
        }
        return insertReport(dao, wrkReport);
    }

    /**
     * 更新绑定数据的统计
     */
    public void updateAggregates(List<WrkReportBindDataVo> reportBindDatas) throws SQLException {
        if (CollectionUtils.isNotEmpty(reportBindDatas)) {
            BatchTaskOptimize<WrkReportBindDataVo> batchUpdater = new BatchTaskOptimize<WrkReportBindDataVo>() {
                @Override
                public boolean processBatch(List<WrkReportBindDataVo> list) {
                    boolean result = false;
                    try {
                        result = DaoResolver.daoFor(WrkReport.class).callBatchTasks(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                return runUpdates();
                            }

                            public Boolean runUpdates() throws Exception {
                                try {
                                    for (WrkReportBindDataVo bindData : list) {
                                        if (bindData.serverId <= 0) {
                                            //未同步到服务器的数据,不进行更新
                                            continue;
                                        }

                                        UpdateBuilder<?, Integer> updateBuilder = DaoResolver.daoFor(WrkReport.class).updateBuilder();
                                        Where<?, Integer> where = updateBuilder.where();
                                        where.eq("server_id", bindData.serverId);
                                        DaoUtils.addOwnerClientFilter(where);

                                        // The bind-data field names differ from the column names.
                                        // For example, newCustalkCount goes to
                                        // new_customer_talk_count and newCusvisCount to
                                        // new_legwork_count. This block is the only place that
                                        // pairs them.
                                        updateBuilder.updateColumnValue("new_customer_count", bindData.newCustomerCount);
                                        updateBuilder.updateColumnValue("new_customer_talk_count", bindData.newCustalkCount);
                                        updateBuilder.updateColumnValue("new_legwork_count", bindData.newCusvisCount);
                                        updateBuilder.updateColumnValue("new_sale_opp_count", bindData.newSaleOppCount);
                                        updateBuilder.updateColumnValue("new_sales_opp_talk_count", bindData.newSalefollowCount);
                                        updateBuilder.updateColumnValue("new_order_count", bindData.newOrderCount);
                                        updateBuilder.updateColumnValue("new_bp_count", bindData.newBpCount);

                                        updateBuilder.update();
                                    }

                                    return true;
                                } catch (SQLException e) {
                                    AppLogger.error("[batchUpdateAggregation]batch update fail!", e);
                                    return false;
                                }
                            }
                        }).booleanValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            };

            batchUpdater.processBatch(reportBindDatas);
        }

    }

    /**
     * 删除某种类型的草稿
     */
    public void deleteDrafts(WrkReport.ReportType reportType) {
        if (reportType == null) {
            return;
        }
        try {
            Dao<?, Integer> dao = DaoResolver.daoFor(WrkReport.class);
            QueryBuilder<?, Integer> queryBuilder = dao.queryBuilder();
            Where<?, Integer> where = queryBuilder.where();
            where.eq("f_report_type", reportType);
            where.and();
            where.eq("f_data_type", WrkReport.ReportDataType.DRAFT);
            DaoUtils.addOwnerClientFilter(where);
            List<WrkReport> wrkReports = (List<WrkReport>) queryBuilder.query();
            if (wrkReports != null && wrkReports.size() > 0) {
                for (WrkReport w : wrkReports) {
                    if (w != null) {
                        dao.deleteById(w.id);
                    }
                }
            }
        } catch (SQLException e) {
            AppLogger.error(className, "queryAll exception:" + e.toString());
        }
    }

    /**
     * 获取某种类型的草稿
     */
    public WrkReport findDraft(WrkReport.ReportType reportType) {
        if (reportType == null) {
            return null;
        }
        WrkReport wrkReport = null;
        try {
            Dao<?, Integer> dao = DaoResolver.daoFor(WrkReport.class);
            QueryBuilder<?, Integer> queryBuilder = dao.queryBuilder();
            Where<?, Integer> where = queryBuilder.where();
            where.eq("f_report_type", reportType);
            where.and();
            where.eq("f_data_type", WrkReport.ReportDataType.DRAFT);
            DaoUtils.addOwnerClientFilter(where);
            wrkReport = (WrkReport) ModelUtil.queryFirst(queryBuilder);
            ReportConverter.decodeFields(wrkReport);
        } catch (SQLException e) {
            AppLogger.error(className, "queryAll exception:" + e.toString());
        }

        return wrkReport;
    }

    /**
     * 批量更新查看人
     */
    public void updateLookIds(List<PersonLookInfo> personLookInfoList) {
        if (CollectionUtils.isNotEmpty(personLookInfoList)) {
            BatchTaskOptimize<PersonLookInfo> batchUpdater = new BatchTaskOptimize<PersonLookInfo>() {
                @Override
                public boolean processBatch(List<PersonLookInfo> list) {
                    boolean result = false;
                    try {
                        result = DaoResolver.daoFor(WrkReport.class).callBatchTasks(new Callable<Boolean>() {
                            @Override
                            public Boolean call() throws Exception {
                                return runUpdates();
                            }

                            public Boolean runUpdates() throws Exception {
                                try {
                                    for (PersonLookInfo info : list) {
                                        UpdateBuilder<?, Integer> updateBuilder = DaoResolver.daoFor(WrkReport.class).updateBuilder();
                                        Where<?, Integer> where = updateBuilder.where();
                                        where.eq("server_id", info.serverId);
                                        DaoUtils.addOwnerClientFilter(where);
                                        updateBuilder.updateColumnValue("f_json_look_ids", new Gson().toJson(info.lookPids));
                                        updateBuilder.update();
                                    }

                                    return true;
                                } catch (SQLException e) {
                                    AppLogger.error("[batchUpdateLookIds]batch update fail!", e);
                                    return false;
                                }
                            }
                        }).booleanValue();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            };

            batchUpdater.processBatch(personLookInfoList);
        }
    }


    /**
     * Deletes rows whose created_by, compared as the decimal text of the current user id, belongs
     * to another user within the owner/client filter. Returns the count, or -1 after an SQL error.
     */
    public int deleteOtherUsers() {
        int wrkReportLine = -1;

        try {
            Dao<?, Integer> dao = DaoResolver.daoFor(WrkReport.class);
            DeleteBuilder<?, Integer> deleteBuilder = dao.deleteBuilder();
            Where<?, Integer> where = deleteBuilder.where();
            where.ne("created_by", "" + MoaApplication.getInstance2().getCurrentUserId());
            DaoUtils.addOwnerClientFilter(where);
            wrkReportLine = deleteBuilder.delete();
        } catch (SQLException e) {
            AppLogger.error(className, "deleteById exception:" + e.toString());
        }

        return wrkReportLine;

    }

    /**
     * Routes BaseDao2's generic insert and update through the report-specific versions, so
     * encoding and id stamping also apply there.
     */
    @Override
    public long insert(Dao dao, Object obj) throws SQLException {
        return insertReport(dao, (WrkReport) obj);
    }

    @Override
    public long update(Dao dao, Object obj, Object oldObj) throws SQLException {
        return updateReport(dao, (WrkReport) obj, (WrkReport) oldObj);
    }

	/**
	 * recvedType 0, 1 and 2 select the unreplied, replied and all flags. Any other value is logged
	 * and adds no type condition. Rows are ordered by created_time, newest first. A positive
	 * beforeServerId adds server_id < beforeServerId. queryCallback may alter the builder before
	 * ordering and limit are applied, for example to narrow the columns.
	 */
	public List<WrkReport> listRecved(int recvedType, long beforeServerId,
			long limit, QueryCallback<WrkReport, Integer> queryCallback) throws SQLException {
		Dao<WrkReport, Integer> dao = DaoResolver.daoFor(WrkReport.class);
		QueryBuilder<WrkReport, Integer> queryBuilder = dao.queryBuilder();

		// where
		Where<WrkReport, Integer> where = queryBuilder.where();
		switch (recvedType) {
		// Each case leaves a pending and(), so the f_show_in_recved condition that follows joins
		// the type condition.
		case 0:
			where.eq("f_recved_type_unreplied", true);
			where.and();
			break;
		case 1:
			where.eq("f_recved_type_replied", true);
			where.and();
			break;
		case 2:
			where.eq("f_recved_type_all", true);
			where.and();
			break;
		default:
            AppLogger.error(className, "Unknown WrRecvedType  " + recvedType);
            break;
		}

		where.eq("f_show_in_recved", true);
		DaoUtils.addOwnerClientFilter(where);
		if (beforeServerId > 0) {
			where.and();
			where.lt("server_id", beforeServerId);
		}
		if (queryCallback != null) {
			queryCallback.apply(queryBuilder);
		}

		queryBuilder.orderBy("created_time", false);
		queryBuilder.limit(limit);

		List<WrkReport> list = queryBuilder.query();
        if (list != null && list.size() > 0) {
            for (WrkReport w : list) {
                ReportConverter.decodeFields(w);
            }
            new WrkReportReplyDispatcher().dispatchList(list, Reply.ReplyKind.TXT, callback);
        }

		return list;
	}

	/**
	 * 分页查询已收到的工作报告(只返回需要用以展示列表页的字段)
	 *
	 * @param recvedType 已收到的类型
	 * @param beforeServerId 上一页最后的serverId
	 * @param limit 限制数量
	 */
	public List<WrkReport> listRecvedSlim(int recvedType,
			long beforeServerId, long limit) throws SQLException {
		// Loads only server_id and version, so the other columns of the returned reports are not
		// filled. With no JSON or bytes loaded, decodeFields leaves the lists as they were.
		return listRecved(recvedType, beforeServerId, limit,
			new QueryCallback<WrkReport, Integer>() {
				@Override
				public void apply(QueryBuilder<WrkReport, Integer> builder) {
					builder.selectColumns("server_id", "version");
				}
			});
	}

	/**
	 * 分页查询已收到的工作报告
	 *
	 * @param recvedType 已收到的类型
	 * @param beforeServerId 上一页最后的serverId
	 * @param limit 限制数量
	 */
	public List<WrkReport> listRecvedPage(int recvedType,
			long beforeServerId, long limit) throws SQLException {
		return listRecved(recvedType, beforeServerId, limit, null);
	}

	/**
	 * Loads only serverId and the three received-type flags for received rows among the given ids.
	 * The rows are returned without decoding or comment counts.
	 */
	public List<WrkReport> findRecvedStatus(final Iterable<Long> serverIds) throws SQLException {
		Dao<WrkReport, Integer> dao = DaoResolver.daoFor(WrkReport.class);
		QueryBuilder<WrkReport, Integer> queryBuilder = dao.queryBuilder();

		// where
		Where<WrkReport, Integer> where = queryBuilder.where();
		where.eq("f_show_in_recved", true);
		where.and();
		where.in("server_id", serverIds);
		DaoUtils.addOwnerClientFilter(where);

		queryBuilder.selectColumns("server_id",
			"f_recved_type_all",
			"f_recved_type_replied",
			"f_recved_type_unreplied");

		return queryBuilder.query();
	}

	/**
	 * 更新收到工作报告的已阅读标记
	 *
	 * @param serverId 工作报告的serverId
	 * @param undealtType 未读的类型
	 * @param dealt 是否已读
	 */
	public int updateRecvedFlag(long serverId, int undealtType, boolean dealt) throws SQLException {
		// 取得UpdateBuilder
		Dao<WrkReport, Integer> workReportDao = DaoResolver.daoFor(WrkReport.class);
		UpdateBuilder<WrkReport,Integer> updateBuilder = workReportDao.updateBuilder();

		//where
		Where<WrkReport,Integer> where = updateBuilder.where();
		where.eq("server_id", serverId);
		where.and();
		where.eq("f_show_in_recved", true);
		DaoUtils.addOwnerClientFilter(where);

		// Uses the same 0/1/2 mapping as listRecved. Any other undealtType returns -1 before any
		// update runs. Otherwise the method returns the number of rows changed.
		String columnName = null;
		switch (undealtType) {
			case 2:
				columnName = "f_recved_type_all";
				break;
			case 1:
				columnName = "f_recved_type_replied";
				break;
			case 0:
				columnName = "f_recved_type_unreplied";
				break;
		}

		if (columnName == null) {
			return -1;
		}

		updateBuilder.updateColumnValue(columnName, dealt);

		// 执行更新
		return updateBuilder.update();
	}

}
