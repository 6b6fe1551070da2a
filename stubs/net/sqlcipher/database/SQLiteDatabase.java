// Stands in for SQLCipher for Android (net.sqlcipher), whose served AAR needs a native library that
// does not load on the JVM. The work is handed on to android.database.sqlite; the database file is
// not encrypted.
package net.sqlcipher.database;

/**
 * An open database, as SQLCipher hands it to a helper's onCreate, onUpgrade and onOpen. Errors come
 * out as SQLCipher's exception types, as from the real library.
 */
public class SQLiteDatabase {
    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public void execSQL(String sql) {
        try {
            db.execSQL(sql);
        } catch (android.database.sqlite.SQLiteConstraintException e) {
            throw new SQLiteConstraintException(e.getMessage(), e);
        } catch (android.database.SQLException e) {
            throw new SQLiteException(e.getMessage(), e);
        }
    }

    public boolean isOpen() {
        return db.isOpen();
    }
}
