// Stands in for SQLCipher for Android (net.sqlcipher), whose served AAR needs a native library that
// does not load on the JVM. The work is handed on to android.database.sqlite; the database file is
// not encrypted.
package net.sqlcipher.database;

public class SQLiteConstraintException extends SQLiteException {
    public SQLiteConstraintException() {
    }

    public SQLiteConstraintException(String message) {
        super(message);
    }

    public SQLiteConstraintException(String message, Throwable cause) {
        super(message, cause);
    }
}
