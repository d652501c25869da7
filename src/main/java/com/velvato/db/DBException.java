/*
 * Checked exception for database operations, built from either a message or a cause.
 */
package com.velvato.db;

/**
 * 数据库异常
 * 
 */
public class DBException extends Exception {

    public DBException(String msg) {
        super(msg);
    }

    public DBException(Throwable e) {
        super(e);
    }
}
