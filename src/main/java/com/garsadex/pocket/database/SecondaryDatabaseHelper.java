/*
 * Opens the encrypted secondary database through SQLCipher and ORMLite, creates and migrates the
 * tables of the business entity group, and hands out cached DAOs for them. Callers share one
 * helper through getInstance, which counts references, and each caller must call close so that the
 * last one really closes it. A new database gets every table from onCreate. An older one is
 * stepped through numbered SchemaUpgrade steps in onUpgrade, and a downgrade or a failed step
 * falls back to dropping and recreating all tables, which discards their rows.
 */
package com.garsadex.pocket.database;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.advert.pojo.Advert;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.common.business.template.ComTemplate;
import com.garsadex.pocket.action.ImConfig;
import com.garsadex.pocket.expenses.pojo.Expense;
import com.garsadex.pocket.expenses.pojo.Purchase;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.moment.pojo.Moment;
import com.garsadex.pocket.reply.pojo.ReplyCount;
import com.garsadex.pocket.store.entity.Coupon;
import com.garsadex.pocket.store.entity.Order;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.subscribe.model.Subscribe;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

import net.sqlcipher.database.SQLiteDatabase;

public class SecondaryDatabaseHelper extends OrmLiteSqliteOpenHelper {
	
    final String tag = "SecondaryDatabaseHelper";
 
    // database version.
    final static int VERSION = 13;
 
    /**
     * The static reference counter.
     */
    private static final AtomicInteger refCount = new AtomicInteger(0);
    
    /**
     * The static database helper instance.
     */
    private static SecondaryDatabaseHelper instance = null;

    /**
     * The file name comes from AccountDbConfig and the encryption key from ImConfig.loadKey().
     * VERSION decides whether onCreate or onUpgrade runs.
     */
    public SecondaryDatabaseHelper(Context context) {
        super(context, AccountDbConfig.getSecondaryDbName(), null, VERSION, ImConfig.loadKey());
    }
 
    /**
     * Obtain an instance of {@link SecondaryDatabaseHelper}.
     * 
     * <p>
     * <b>Call {@link #close()} </b> when you do not need it any more.
     * </p>
     * 
     * @param context
     *            The {@link Context}.
     */
    public static synchronized SecondaryDatabaseHelper getInstance(Context context) {
        // The Context is used only when no instance exists yet; later calls return the same
        // helper. Every call increments refCount, including the first, so n calls need n close
        // calls.
        if (instance == null)
            instance = new SecondaryDatabaseHelper(context);
        refCount.incrementAndGet();
        return instance;
    }
    
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    	try{
    		// Rethrowing as RuntimeException makes opening the database fail when any table cannot
    		// be created.
    		createAllTables(database, connectionSource);
    	} catch (SQLException e) {
    		AppLogger.info(tag, Log.getStackTraceString(e));
        	throw new RuntimeException(e);
		}
    }
    
    /**
     * create database tables.
     * @param database sqlite
     * @param connectionSource
     * @throws SQLException
     */
    public void createAllTables(SQLiteDatabase database, ConnectionSource connectionSource) throws SQLException{
    	// TableUtils.createTable fails on a table that already exists, so on an existing database
    	// the tables must be dropped first.
    	for (Class c : EntityClassGroups.businessEntityClasses) {
    		TableUtils.createTable(connectionSource, c);
		}
    }
 
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVer, int newVer) {
    	// A downgrade returns before the try, so the finally bookkeeping below does not run.
    	if(newVer < oldVer){
    		dropAndRecreate(database, connectionSource);
    		return;
    	}
    	
    	// index starts at oldVer and rises by one for each step that completes. For example, an
    	// upgrade from 10 to 13 runs steps 11, 12 and 13 and ends at 13, equal to newVer. If step
    	// 12 throws, index stays at 11 and the finally block rebuilds every table.
    	int index = oldVer;
    	try {
    		//the upgrade has processed.
    		if(MoaApplication.getInstance2().secondaryDbOldVersion == oldVer && MoaApplication.getInstance2().secondaryDbNewVersion == newVer){
    			return;
    		}
    		// A step runs only when the span from oldVer to newVer crosses its version, so the
    		// steps run in ascending order and none repeats.
    		if(newVer >= 2 && oldVer < 2){
        		//创建 moments 本地表
        		SchemaUpgrade.ModernUpgrades.createMomentTable(this);
        		index++;
        	}
    		if(newVer >= 3 && oldVer < 3){
    			SchemaUpgrade.ModernUpgrades.addMomentSendStatus(this);
    			index++;
    		}
    		if(newVer >= 4 && oldVer < 4){
    			SchemaUpgrade.ModernUpgrades.createReplyCountTable(this);
    			index++;
    		}
    		if(newVer >= 5 && oldVer < 5){
    			SchemaUpgrade.ModernUpgrades.createSubscribeAndProductOrderTables(this);
    			index++;
    		}
    		if(newVer >= 6 && oldVer < 6){
    			SchemaUpgrade.ModernUpgrades.recreateSubscribeTable(this);
    			index++;
    		}
    		if(newVer >= 7 && oldVer < 7){
    			SchemaUpgrade.ModernUpgrades.createComTemplateTable(this);
    			index++;
    		}
    		if(newVer >= 8 && oldVer < 8){
    			SchemaUpgrade.ModernUpgrades.createPurchaseAndExpenseTables(this);
    			index++;
    		}
    		if(newVer >= 9 && oldVer < 9){
    			SchemaUpgrade.ModernUpgrades.createCouponAndProductTables(this);
    			index++;
    		}
    		if(newVer >= 10 && oldVer < 10){
    			SchemaUpgrade.ModernUpgrades.createAdvertTable(this);
    			index++;
    		}
    		if(newVer >= 11 && oldVer < 11){
    			SchemaUpgrade.ModernUpgrades.addCloudColumns(this);
    			index++;
    		}
    		if(newVer >= 12 && oldVer < 12){
    			SchemaUpgrade.ModernUpgrades.addSubscribeType(this);
    			index++;
    		}
    		if(newVer >= 13 && oldVer < 13){
    			// This is the last step. A newVer above 13 leaves index below newVer, which leads
    			// to the rebuild.
    			SchemaUpgrade.ModernUpgrades.dropScheduleTable(this, connectionSource);
    			index++;
    		}
    	}catch(Exception e){
    		AppLogger.info(tag, Log.getStackTraceString(e));
    		e.printStackTrace();
    	}finally{
    		if(index == newVer){
        		AppLogger.info(tag, "update database success; index = " + index + " ; newVersion = " + newVer);
        	}else if(index < newVer){
        		AppLogger.info(tag, "update database success; index = " + index + " ; newVersion = " + newVer);
        		dropAndRecreate(database, connectionSource);
        		MoaApplication.getInstance2().secondaryDbOldVersion = oldVer;
        		MoaApplication.getInstance2().secondaryDbNewVersion = newVer;
        	}else if(index > newVer){
        		AppLogger.info(tag, "update database success; index = " + index + " ; newVersion = " + newVer);
        	}
    	}
    }
    
    /**
     * drop and re-create all tables.
     * @param database
     * @param connectionSource
     */
    private void dropAndRecreate(SQLiteDatabase database, ConnectionSource connectionSource){
    	// Creation runs in finally so the schema is rebuilt even if dropping throws. Creation
    	// errors are logged, not thrown, so the caller carries on even if tables are missing.
    	try{
    		dropAllTables(connectionSource);
    	}finally{
    		try{
        		createAllTables(database, connectionSource);
    		}catch(Exception e){
        		AppLogger.info(tag, Log.getStackTraceString(e));
        	}catch(Error e){
        		AppLogger.info(tag, Log.getStackTraceString(e));
        	}
    	}
    }
    
    public void dropAllTables(ConnectionSource connectionSource){
    	// Each class has its own try, so a table that does not exist (the DROP has no IF EXISTS)
    	// is only logged and the loop moves on. Classes without DatabaseTable are skipped.
    	for (Class c : EntityClassGroups.businessEntityClasses) {
    		try{
    			if (c.isAnnotationPresent(DatabaseTable.class)) {  
            		DatabaseTable dtab = (DatabaseTable) c  
                        .getAnnotation(DatabaseTable.class);  
            		String sql = String.format("DROP TABLE `%s`;", dtab.tableName());  
            		connectionSource.getReadWriteConnection(dtab.tableName()).executeStatement(sql, DatabaseConnection.DEFAULT_RESULT_FLAGS);  
            		AppLogger.info(tag, "drop table " + dtab.tableName() + " success");
            	}  
    		}catch (Exception e) {
    			AppLogger.info(tag, Log.getStackTraceString(e));
			}catch(Error e){
            	AppLogger.info(tag, Log.getStackTraceString(e));
            }
		}
    }
    
    public void onOpen(SQLiteDatabase db) {
    	super.onOpen(db);
    }
    
    /**
     * The underlying helper closes only when the last holder releases it. Clearing instance makes
     * the next getInstance build a new helper whose DAO caches start empty.
     */
    public void close() {
        synchronized (SecondaryDatabaseHelper.class) {
            if (refCount.decrementAndGet() == 0) {
                super.close();
                instance = null;
            }
        }
    }
    
	/**
	 * Each DAO is created lazily by its getter below and kept for the life of this helper
	 * instance.
	 */
	private Dao<Cloud, Integer> cloudDao = null;// CLOUD表
	private Dao<Moment, Integer> momentDao = null;// MOMENT表
	private Dao<ReplyCount, Integer> replyCountDao = null;// REPLYCOUNT表
	private Dao<Subscribe, Integer> subscribeDao = null;// SUBSCRIBE表
	private Dao<Product, Integer> productDao = null;// PRODUCT表
	private Dao<Order, Integer> orderDao = null;// ORDER表
	private Dao<ComTemplate, Integer> comTemplateDao = null;// COMTEMPLATE表
	private Dao<Purchase, Integer> purchaseDao = null;// PURCHASE表
	private Dao<Expense, Integer> expenseDao = null;// EXPENSE表
	private Dao<Coupon, Integer> couponDao = null;// COUPON表
	private Dao<Advert, Integer> advertDao = null;// ADVERT表
	
	/**
	 * Every getter follows the same pattern: the first call asks ORMLite's getDao, and later calls
	 * return the cached field.
	 */
	public Dao<Cloud, Integer> getCloudDao() throws SQLException {
		if (cloudDao == null) {
			cloudDao = getDao(Cloud.class);
		}

		return cloudDao;
	}
	
	public Dao<Moment, Integer> getMomentDao() throws SQLException {
		if (momentDao == null) {
			momentDao = getDao(Moment.class);
		}
		
		return momentDao;
	}
	
	public Dao<ReplyCount, Integer> getReplyCountDao() throws SQLException {
		if (replyCountDao == null) {
			replyCountDao = getDao(ReplyCount.class);
		}
		
		return replyCountDao;
	}
	
	public Dao<Subscribe, Integer> getSubscribeDao() throws SQLException {
		if (subscribeDao == null) {
			subscribeDao = getDao(Subscribe.class);
		}
		
		return subscribeDao;
	}
	
	public Dao<Product, Integer> getProductDao() throws SQLException {
		if (productDao == null) {
			productDao = getDao(Product.class);
		}
		
		return productDao;
	}
	
	public Dao<Order, Integer> getOrderDao() throws SQLException {
		if (orderDao == null) {
			orderDao = getDao(Order.class);
		}
		
		return orderDao;
	}
	
	public Dao<ComTemplate, Integer> getComTemplateDao() throws SQLException {
		if (comTemplateDao == null) {
			comTemplateDao = getDao(ComTemplate.class);
		}
		
		return comTemplateDao;
	}
	
	public Dao<Purchase, Integer> getPurchaseDao() throws SQLException {
		if (purchaseDao == null) {
			purchaseDao = getDao(Purchase.class);
		}
		
		return purchaseDao;
	}
	
	public Dao<Expense, Integer> getExpenseDao() throws SQLException {
		if (expenseDao == null) {
			expenseDao = getDao(Expense.class);
		}
		
		return expenseDao;
	}
	
	public Dao<Coupon, Integer> getCouponDao() throws SQLException {
		if (couponDao == null) {
			couponDao = getDao(Coupon.class);
		}
		
		return couponDao;
	}
	
	public Dao<Advert, Integer> getAdvertDao() throws SQLException {
		if (advertDao == null) {
			advertDao = getDao(Advert.class);
		}
		
		return advertDao;
	}
}
