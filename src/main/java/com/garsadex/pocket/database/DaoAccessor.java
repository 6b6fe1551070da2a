/*
 * Gives static access to ORMLite Dao objects for entities spread over two databases. The first
 * group asks DbHelperManager.getInstance() for the main database helper, which is opened on first
 * use and then shared. The second group goes through
 * DatabaseHolder.getInstance().getSecondaryHelper(). Nothing is cached here: each call repeats the
 * lookup, and any SQLException from the helper's getter reaches the caller unchanged.
 */
package com.garsadex.pocket.database;

import com.j256.ormlite.dao.Dao;
import com.garsadex.pocket.IM.pojo.MessageReadStatus;
import com.garsadex.pocket.advert.pojo.Advert;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.common.business.template.ComTemplate;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.expenses.pojo.Expense;
import com.garsadex.pocket.expenses.pojo.Purchase;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.legwork.pojo.LegWork;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.moment.pojo.Moment;
import com.garsadex.pocket.reply.pojo.ReplyCount;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.store.entity.Coupon;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.subscribe.model.Subscribe;
import com.garsadex.pocket.task.pojo.Task;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendInfo;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;
import com.garsadex.pocket.workreport.pojo.WrkReport;

import java.sql.SQLException;

/**
 * All methods are static and hold no state, so callers need no instance; which database an entity
 * lives in is fixed by the helper its method calls.
 */
public class DaoAccessor {
	/*************** 从主数据库获取Dao对象 ***************/
	public static Dao<MessageReadStatus, Integer> getMessageReadStatusDao() throws SQLException {
		// Creates the main helper through OpenHelperManager if none exists, and that reference is
		// held until DbHelperManager.releaseInstance runs.
		return DbHelperManager.getInstance().getMessageReadStatusDao();
	}

	public static Dao<LegWorkPermission, Integer> getLegWorkPermissionDao() throws SQLException {
		return DbHelperManager.getInstance().getLegWorkPermissionDao();
	}

	public static Dao<LegWork, Integer> getLegWorkDao() throws SQLException {
		return DbHelperManager.getInstance().getLegWorkDao();
	}

	public static Dao<WrkReport, Integer> getWrkReportDao() throws SQLException {
		return DbHelperManager.getInstance().getWrkReportDao();
	}

	public static Dao<PersonalConfigure, Integer> getPersonalConfigureDao() throws SQLException {
		return DbHelperManager.getInstance().getPersonalConfigureDao();
	}

	public static Dao<Task, Integer> getTaskDao() throws SQLException {
		return DbHelperManager.getInstance().getTaskDao();
	}

	public static Dao<ComRecord, Integer> getComRecordDao() throws SQLException {
		return DbHelperManager.getInstance().getComRecordDao();
	}

	public static Dao<SalesOpp, Integer> getSalesOppDao() throws SQLException {
		return DbHelperManager.getInstance().getSalesOppDao();
	}

	public static Dao<TwiceAttendItem, Integer> getTwiceAttendItemDao() throws SQLException {
		return DbHelperManager.getInstance().getTwiceAttendItemDao();
	}

	/**
	 * Like the other main-database methods, this returns whatever the DatabaseHelper getter
	 * returns, so caching and creation follow that helper's rules.
	 */
	public static Dao<TwiceAttendInfo, Integer> getTwiceAttendInfoDao() throws SQLException {
		return DbHelperManager.getInstance().getTwiceAttendInfoDao();
	}

	/** 从二级数据库获取Dao对象 */
	public static Dao<Cloud, Integer> getCloudDao() throws SQLException {
		// From here on each method uses the secondary helper; moving an entity between databases
		// means changing this call, not its callers.
		return DatabaseHolder.getInstance().getSecondaryHelper().getCloudDao();
	}

	public static Dao<Moment, Integer> getMomentDao() throws SQLException {
		return DatabaseHolder.getInstance().getSecondaryHelper().getMomentDao();
	}

	public static Dao<ReplyCount, Integer> getReplyCountDao() throws SQLException {
		return DatabaseHolder.getInstance().getSecondaryHelper().getReplyCountDao();
	}

	public static Dao<Subscribe, Integer> getSubscribeDao() throws SQLException {
		return DatabaseHolder.getInstance().getSecondaryHelper().getSubscribeDao();
	}

	public static Dao<Product, Integer> getProductDao() throws SQLException {
		return DatabaseHolder.getInstance().getSecondaryHelper().getProductDao();
	}

	public static Dao<Order, Integer> getOrderDao() throws SQLException {
		return DatabaseHolder.getInstance().getSecondaryHelper().getOrderDao();
	}

	public static Dao<ComTemplate, Integer> getComTemplateDao() throws SQLException {
		return DatabaseHolder.getInstance().getSecondaryHelper().getComTemplateDao();
	}

	public static Dao<Purchase, Integer> getPurchaseDao() throws SQLException {
		return DatabaseHolder.getInstance().getSecondaryHelper().getPurchaseDao();
	}

	public static Dao<Expense, Integer> getExpenseDao() throws SQLException {
		return DatabaseHolder.getInstance().getSecondaryHelper().getExpenseDao();
	}

	public static Dao<Coupon, Integer> getCouponDao() throws SQLException {
		return DatabaseHolder.getInstance().getSecondaryHelper().getCouponDao();
	}

	/**
	 * Last of the secondary group; a Dao for a new entity in either database follows the same
	 * one-line pattern against the matching helper.
	 */
	public static Dao<Advert, Integer> getAdvertDao() throws SQLException {
		return DatabaseHolder.getInstance().getSecondaryHelper().getAdvertDao();
	}
}
