// Stands in for the SQLCipher build of ORMLite's OrmLiteSqliteOpenHelper (a constructor taking the
// database key, net.sqlcipher types in onCreate, onUpgrade and onOpen), which no registry serves. It
// takes the place of ormlite-android's class of the same name (the build's own classes come first)
// and hands the work on to android.database.sqlite and ormlite-android's AndroidConnectionSource.
// The key is kept and checked when the database is opened with one; the file is not encrypted.
package com.j256.ormlite.android.apptools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;

import java.sql.SQLException;

public abstract class OrmLiteSqliteOpenHelper extends SQLiteOpenHelper {
    protected AndroidConnectionSource connectionSource = new AndroidConnectionSource(this);
    protected boolean cancelQueriesEnabled;
    private volatile boolean isOpen = true;
    private final String password;

    public OrmLiteSqliteOpenHelper(Context context, String databaseName, CursorFactory factory, int databaseVersion,
            String password) {
        super(context, databaseName, factory, databaseVersion);
        this.password = password;
    }

    public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

    public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
            int newVersion);

    /** Called each time the database is opened, after creation or upgrade. */
    public void onOpen(SQLiteDatabase db) {
    }

    @Override
    public final void onCreate(android.database.sqlite.SQLiteDatabase db) {
        DatabaseConnection conn = enterSpecialConnection(db);
        try {
            onCreate(new SQLiteDatabase(db), getConnectionSource());
        } finally {
            leaveSpecialConnection(conn);
        }
    }

    @Override
    public final void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseConnection conn = enterSpecialConnection(db);
        try {
            onUpgrade(new SQLiteDatabase(db), getConnectionSource(), oldVersion, newVersion);
        } finally {
            leaveSpecialConnection(conn);
        }
    }

    @Override
    public final void onOpen(android.database.sqlite.SQLiteDatabase db) {
        onOpen(new SQLiteDatabase(db));
    }

    /**
     * While the database is being created or upgraded, DAOs and table utilities must use that same
     * database: asking the helper for it again would recurse. Returns the connection it saved, or null.
     */
    private DatabaseConnection enterSpecialConnection(android.database.sqlite.SQLiteDatabase db) {
        ConnectionSource cs = getConnectionSource();
        if (cs.getSpecialConnection(null) != null) {
            return null;
        }
        DatabaseConnection conn = new AndroidDatabaseConnection(db, true, cancelQueriesEnabled);
        try {
            cs.saveSpecialConnection(conn);
        } catch (SQLException e) {
            throw new IllegalStateException("Could not save special connection", e);
        }
        return conn;
    }

    private void leaveSpecialConnection(DatabaseConnection conn) {
        if (conn != null) {
            getConnectionSource().clearSpecialConnection(conn);
        }
    }

    /** Opens the database with its key; a key other than the helper's fails as SQLCipher does. */
    public SQLiteDatabase getReadableDatabase(String password) {
        checkKey(password);
        return new SQLiteDatabase(getReadableDatabase());
    }

    public SQLiteDatabase getWritableDatabase(String password) {
        checkKey(password);
        return new SQLiteDatabase(getWritableDatabase());
    }

    private void checkKey(String key) {
        if (password == null ? key != null : !password.equals(key)) {
            throw new SQLiteException("file is not a database");
        }
    }

    public ConnectionSource getConnectionSource() {
        if (!isOpen) {
            Log.w("OrmLiteSqliteOpenHelper", "Getting connectionSource was called after closed");
        }
        return connectionSource;
    }

    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void close() {
        super.close();
        connectionSource.close();
        isOpen = false;
    }

    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        Dao<T, ?> dao = DaoManager.createDao(getConnectionSource(), clazz);
        @SuppressWarnings("unchecked")
        D castDao = (D) dao;
        return castDao;
    }

    public <D extends RuntimeExceptionDao<T, ?>, T> D getRuntimeExceptionDao(Class<T> clazz) {
        try {
            Dao<T, ?> dao = getDao(clazz);
            @SuppressWarnings({ "unchecked", "rawtypes" })
            D castDao = (D) new RuntimeExceptionDao(dao);
            return castDao;
        } catch (SQLException e) {
            throw new RuntimeException("Could not create RuntimeExceptionDao for class " + clazz, e);
        }
    }
}
