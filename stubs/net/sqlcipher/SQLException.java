// Stands in for SQLCipher for Android (net.sqlcipher), whose served AAR needs a native library that
// does not load on the JVM. The work is handed on to android.database.sqlite; the database file is
// not encrypted.
package net.sqlcipher;

public class SQLException extends RuntimeException {
    public SQLException() {
    }

    public SQLException(String message) {
        super(message);
    }

    public SQLException(String message, Throwable cause) {
        super(message, cause);
    }
}
