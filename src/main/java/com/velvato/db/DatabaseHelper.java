/*
 * Creates and upgrades a per-user SQLite database holding the mysbinfo table, and hands out one
 * shared writable connection through static state. getDatabase opens the database once, naming the
 * file from log.db plus the application's user id, and reuses it until closeDatabase clears both
 * the helper and the connection. An upgrade renames the old table, recreates it with the current
 * schema, copies back the columns the old table had, then drops the copy, all inside one
 * transaction. checkDB is the null guard the table class calls before most of its operations.
 */
package com.velvato.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvato.App;
import com.velvato.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库帮助类
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade on databases created with a lower
     * version.
     */
    public static final int DATABASE_VERSION = 5;// 数据库版本
    public static final String DATABASE_NAME = "log.db";
    private static DatabaseHelper helper;
    private static SQLiteDatabase db;

    public DatabaseHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // 创建社保信息表
        try {
        	 // Keep this in step with MyVelvatoInfoDB's column names. id is the primary key, so a
        	 // second row with the same id is rejected.
        	 db.execSQL("CREATE TABLE mysbinfo( id TEXT, name TEXT,unitname TEXT,personid TEXT,socialno TEXT, email TEXT, PRIMARY KEY(id));");
        } catch (Exception e) {
            // A failure here is only printed, so onCreate still returns and the database is opened
            // without the table.
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Rename, create and copy share one transaction; endTransaction in finally rolls all
            // of them back unless setTransactionSuccessful was reached.
            db.beginTransaction();
          

            renameTable(db, MyVelvatoInfoDB.TABLE_NAME);
            db.execSQL("CREATE TABLE mysbinfo( id TEXT, name TEXT,unitname TEXT,personid TEXT,socialno TEXT, email TEXT, PRIMARY KEY(id));");

            // 恢复表数据
            restoreTable(db, MyVelvatoInfoDB.TABLE_NAME);

            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    protected void renameTable(SQLiteDatabase db, String tableName) {
        // For mysbinfo the copy is named mysbinfo_temp, and restoreTable derives the same name, so
        // both must keep this suffix.
        String temp = tableName + "_temp";
        String alterSql = "ALTER TABLE " + tableName + " RENAME TO " + temp;
        db.execSQL(alterSql);
    }

    protected void restoreTable(SQLiteDatabase db, String tableName) {
        String temp = tableName + "_temp";
        Cursor cursor = null;
        List<String> columns = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + temp + ")", null);
            if (cursor == null) {
                return;
            }
            int columnIndex = cursor.getColumnIndex("name");
            if (-1 != columnIndex) {
                columns = new ArrayList<>();
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    String name = cursor.getString(columnIndex);
                    columns.add(name);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        // The same column list is used as the insert target and the select source, so values line
        // up by name and columns new to the schema stay empty in restored rows.
        String column = StringUtil.getListString(columns);
        String insertSql = "INSERT INTO " + tableName + " (" + column + ")  " + "SELECT " + column + " FROM " + temp;
        db.execSQL(insertSql);

        String dropSql = "DROP TABLE IF EXISTS " + temp;
        db.execSQL(dropSql);
    }

    public static SQLiteDatabase getDatabase(Context context) {
        if (helper == null) {
            App application = (App) context.getApplicationContext();
            // Each user id gets its own file, e.g. log.db_42 for user id 42; the file opened on
            // the first call is kept until closeDatabase, even if the user id changes later.
            helper = new DatabaseHelper(context, DATABASE_NAME + "_" + application.getUserID());
            // Opening the database here runs onCreate for a new file or onUpgrade for one with an
            // older version.
            db = helper.getWritableDatabase();
        }

        return db;
    }

    public static void closeDatabase() {
        if (db != null) {
            db.close();
        }
        if (helper != null) {
            helper.close();
        }
        // Clearing both fields lets the next getDatabase build a fresh helper, for example for
        // another user id.
        db = null;
        helper = null;
    }

    public static void checkDB(SQLiteDatabase db) throws DBException {
        if (db == null) {
            throw new DBException("无法打开数据库");
        }
    }
    
}
