// Stands in for SQLCipher for Android (net.sqlcipher), whose served AAR needs a native library that
// does not load on the JVM. The work is handed on to android.database.sqlite; the database file is
// not encrypted.
package net.sqlcipher.database;

public class SQLiteException extends net.sqlcipher.SQLException {
    public SQLiteException() {
    }

    public SQLiteException(String message) {
        super(message);
    }

    public SQLiteException(String message, Throwable cause) {
        super(message, cause);
    }
}
