// Replacement for xUtils 2's DbException (not served).
package com.lidroid.xutils.exception;

public class DbException extends Exception {
    public DbException(String message) {
        super(message);
    }
}
