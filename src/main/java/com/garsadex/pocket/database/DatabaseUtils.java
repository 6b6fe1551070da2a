/*
 * Converts objects and lists to and from Java-serialized byte arrays, and empties the rows of the
 * tables in three entity groups. The serialization methods wrap a byte-array stream in an object
 * stream, return null for null input or a stack overflow, and close both streams in finally.
 * clearAllTables maps each entity class to its annotated table name through the private
 * getTableName helpers and issues a DELETE through one DAO per group.
 */
package com.garsadex.pocket.database;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.log.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.List;

public class DatabaseUtils {
	/**
	 * @todo 序列化对象为二进制数据
	 * */
	public static byte[] serialize(Object object) throws IOException {
		// Null input gives null, and a StackOverflowError, as from a very deeply nested object
		// graph, also gives null. An IOException such as NotSerializableException reaches the
		// caller after both streams are closed.
		byte[] bytes = null;
		if (null == object) {
			return bytes;
		}
		ObjectOutputStream oos = null;
		ByteArrayOutputStream bo = null;
		try {
			bo = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bo);
			oos.writeObject(object);
			bytes = bo.toByteArray();
		} catch (StackOverflowError e) {
			e.printStackTrace();
			bytes = null;
		} finally {
			// The wrapper oos is closed before the bo stream it wraps; bytes was already copied
			// out, so closing does not change the result.
			if (null != oos) {
				oos.close();
				oos = null;
			}
			if (null != bo) {
				bo.close();
				bo = null;
			}
		}
		return bytes;
	}

	/**
	 * @todo 反序列化，获取对象
	 * */
	public static Object deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
		// Reads exactly one object from the array. A StackOverflowError is logged through
		// AppLogger and gives null, while ClassNotFoundException or an IOException from a corrupt
		// stream reaches the caller.
		ByteArrayInputStream bi = null;
		ObjectInputStream ois = null;
		Object obj = null;
		if (null == bytes) {
			return obj;
		}
		try {
			bi = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bi);
			obj = ois.readObject();
		} catch (StackOverflowError e) {
			AppLogger.info("DatabaseUtils",Log.getStackTraceString(e));
		} finally {
			if (null != ois) {
				ois.close();
				ois = null;
			}
			if (null != bi) {
				bi.close();
				bi = null;
			}
		}
		return obj;
	}
    
    public static byte[] serializeList(List<?> list) throws IOException {
    	byte[] bytes = null;
		if (null == list) {
			return bytes;
		}
		ObjectOutputStream oos = null;
		ByteArrayOutputStream bo = null;
		try {
			bo = new ByteArrayOutputStream();
			oos = new ObjectOutputStream(bo);
			oos.writeObject(list);
			bytes = bo.toByteArray();
		} catch (StackOverflowError e) {
			e.printStackTrace();
			bytes = null;
		} finally {
			if (null != oos) {
				oos.close();
				oos = null;
			}
			if (null != bo) {
				bo.close();
				bo = null;
			}
		}
		return bytes;
    } 
    
    /**
     * The cast checks only that the top object is a List, not its element type; any other object
     * throws ClassCastException, which is not caught here.
     */
    public static List<?> deserializeList(byte[] bytes) throws IOException, ClassNotFoundException {
    	ByteArrayInputStream bi = null;
		ObjectInputStream ois = null;
		List<?> list = null;
		if (null == bytes) {
			return list;
		}
		try {
			bi = new ByteArrayInputStream(bytes);
			ois = new ObjectInputStream(bi);
			list = (List<?>)ois.readObject();
		} catch (StackOverflowError e) {
		    e.printStackTrace();
		    list = null;
		}finally {
			if (null != ois) {
				ois.close();
				ois = null;
			}
			if (null != bi) {
				bi.close();
				bi = null;
			}
		}
		return list;
    }
    
    /**
     * Removes rows but keeps the tables. A class is cleared only if it can be built with a
     * no-argument constructor and carries DatabaseTable; otherwise getTableName gives null and the
     * class is skipped. Any exception from a DAO stops the whole method, so later tables and
     * groups stay untouched.
     */
    public static void clearAllTables(){
    	try{
    		int count = 0;
    		// each group resolves its dao from its first entity class only
    		Dao rosterDao = null;
    		for (Class c : EntityClassGroups.rosterEntityClasses) {
    			rosterDao = rosterDao == null ? DaoResolver.daoFor(c) : rosterDao;
    			String tableName = getTableName(c);
    			if(null != tableName){
            		// Each group checks a different holder before issuing SQL: DbHelperManager
            		// here, then DatabaseHolder and CommonDatabaseHolder below.
            		if(DbHelperManager.getInstance().isOpen() && rosterDao.isTableExists()){
            			count = rosterDao.executeRaw("DELETE FROM " + tableName);
            			if(count > 0){
            			}
            		}
        		}
			}
    		
    		Dao businessDao = null;
    		for (Class c : EntityClassGroups.businessEntityClasses) {
    			businessDao = businessDao == null ? DaoResolver.daoFor(c) : businessDao;
    			String tableName = getTableName(c);
    			if(null != tableName){
            		if(DatabaseHolder.getInstance().getDatabase().isOpen() && businessDao.isTableExists()){
            			count = businessDao.executeRaw("DELETE FROM " + tableName);
            			if(count > 0){
            			}
            		}
        		}
			}
    		
    		Dao crmDao = null;
    		for (Class c : EntityClassGroups.crmEntityClasses) {
    			crmDao = crmDao == null ? DaoResolver.daoFor(c) : crmDao;
    			String tableName = getTableName(c);
    			if(null != tableName){
            		if(CommonDatabaseHolder.getInstance().getDatabase().isOpen() && crmDao.isTableExists()){
            			count = crmDao.executeRaw("DELETE FROM " + tableName);
            			if(count > 0){
            			}
            		}
        		}
			}
    	}catch (SQLException e) {
    		e.printStackTrace();
    	} catch (Exception e) {
    		e.printStackTrace();
		}
    }
    
    /**
     * Reads the annotation from the instance's runtime class and gives null when it is absent.
     */
    private static String getTableName(Object entity){
    	DatabaseTable table = entity.getClass().getAnnotation(DatabaseTable.class);
    	return table != null ? table.tableName() : null;
    }
    
    /**
     * Builds a throwaway instance only to reach getTableName(Object). Instantiation failures are
     * printed and give null.
     */
    private static String getTableName(Class clazz){
    	String tableName = null;
    	try {
    		tableName = getTableName(clazz.newInstance());
    	} catch (InstantiationException e) {
    		e.printStackTrace();
    	} catch (IllegalAccessException e) {
    		e.printStackTrace();
    	}
    	return tableName;
    }
}
