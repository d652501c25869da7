/*
 * Reads and writes rows of the mysbinfo table, converting from JSON objects and to MyVelvatoInfo
 * objects, using the column names kept here. Writes copy the six fields id, name, unitname,
 * personid, socialno and email out of a JSONObject into ContentValues. insertOrUpdate chooses
 * between update and insert by first checking whether a row with the JSON id exists. Every method
 * except getObjectFromCursor first passes the database to DatabaseHelper.checkDB, so a null
 * database yields a DBException.
 */
package com.velvato.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvato.service.entity.MyVelvatoInfo;

import org.json.JSONObject;

/**
 * 我的社保信息的主数据库操作类
 * 
 */
public class MyVelvatoInfoDB {

	public static final String TABLE_NAME = "mysbinfo";
	public static final String ID = "id";
	public static final String NAME = "name";
	public static final String UNITNAME = "unitname";
	public static final String PERSONID = "personid";
	public static final String SOCIALNO  = "socialno";
	public static final String EMAIL = "email";
	/**
	 * Projection used by checkExists; getObjectFromCursor looks columns up by name, so their order
	 * here does not matter.
	 */
	public static final String[] ALL_COLUMNS = { ID, NAME, UNITNAME, PERSONID,
			SOCIALNO,EMAIL };


    /**
     * 插入记录
     *
     * @param db
     * @param jsonObject
     * @throws DBException
     */
    public static void insert(SQLiteDatabase db, JSONObject jsonObject) throws DBException {
        DatabaseHelper.checkDB(db);
        ContentValues values = new ContentValues();

        // optString returns an empty string for a missing key, so absent fields are stored as
        // empty text; a JSON object without id inserts a row whose id is "".
        values.put(ID, jsonObject.optString("id"));
        values.put(NAME, jsonObject.optString("name"));
        values.put(UNITNAME, jsonObject.optString("unitname"));
        values.put(PERSONID, jsonObject.optString("personid"));
        values.put(SOCIALNO, jsonObject.optString("socialno"));
        values.put(EMAIL, jsonObject.optString("email"));

        // insert returns the new row id, or -1 when the insert fails, which is turned into a
        // DBException.
        long ret = db.insert(TABLE_NAME, null, values);
        if (ret == -1L) {
            throw new DBException("插入" + TABLE_NAME + "时出现异常");
        }
    }

    /**
     * 更新记录
     *
     * @param db
     * @param jsonObject
     * @throws DBException
     */
    public static void update(SQLiteDatabase db, JSONObject jsonObject) throws DBException {
        DatabaseHelper.checkDB(db);
        ContentValues values = new ContentValues();

        // The id is written back with the same value it is matched on, so the row's key does not
        // change.
        values.put(ID, jsonObject.optString("id"));
        values.put(NAME, jsonObject.optString("name"));
        values.put(UNITNAME, jsonObject.optString("unitname"));
        values.put(PERSONID, jsonObject.optString("personid"));
        values.put(SOCIALNO, jsonObject.optString("socialno"));
        values.put(EMAIL, jsonObject.optString("email"));

        String whereClause = ID + "=?";
        String[] whereArgs = new String[]{jsonObject.optString("id")};
        // update returns the number of rows changed; when no row has this id the result is 0 and
        // no exception is thrown.
        long ret = db.update(TABLE_NAME, values, whereClause, whereArgs);
        if (ret == -1) {
            throw new DBException("更新" + TABLE_NAME + "时出现异常");
        }
    }

    /**
     * 新增或更新记录
     *
     * @param db
     * @param jsonObject
     * @throws DBException
     */
    public static void insertOrUpdate(SQLiteDatabase db, JSONObject jsonObject) throws DBException {
        DatabaseHelper.checkDB(db);
        // Example: JSON id "7" with an existing row "7" goes to update, while an unseen id goes to
        // insert.
        if (MyVelvatoInfoDB.checkExists(db, jsonObject.optString("id").toString())) {
            MyVelvatoInfoDB.update(db, jsonObject);
        } else {
            MyVelvatoInfoDB.insert(db, jsonObject);
        }
    }

    /**
     * 删除一条记录
     *
     * @param db
     * @param id
     * @throws DBException
     */
    public static void delete(SQLiteDatabase db, int id) throws DBException {
        DatabaseHelper.checkDB(db);
        // The id is placed straight into the where clause, e.g. id 7 builds id=7.
        String where = ID + "=" + id;
        db.delete(TABLE_NAME, where, null);
    }

    /**
     * 删除所有记录
     *
     * @param db
     * @throws DBException
     */
    public static void deleteAll(SQLiteDatabase db) throws DBException {
        DatabaseHelper.checkDB(db);
        // A null where clause removes every row, the same as clearTable.
        db.delete(TABLE_NAME, null, null);
    }
    
 
    /**
     * 从指针读取出MyVelvatoInfo对象
     *
     * @param db
     * @param cursor
     * @return
     * @throws DBException
     */
    public static MyVelvatoInfo getObjectFromCursor(SQLiteDatabase db, Cursor cursor) throws DBException {
        // Reads the row the cursor already points at, so the caller must position it first; the
        // cursor must include all six columns, because getColumnIndex gives -1 for a missing one.
        MyVelvatoInfo myVelvatoInfo = new MyVelvatoInfo();

        int index;
        index = cursor.getColumnIndex(ID);
        myVelvatoInfo.setId(cursor.getString(index));

        index = cursor.getColumnIndex(NAME);
        myVelvatoInfo.setName(cursor.getString(index));
        
        index = cursor.getColumnIndex(UNITNAME);
        myVelvatoInfo.setUnitname(cursor.getString(index));

        index = cursor.getColumnIndex(PERSONID);
        myVelvatoInfo.setPersonid(cursor.getString(index));

        index = cursor.getColumnIndex(SOCIALNO);
        myVelvatoInfo.setSocialno(cursor.getString(index));
        
        index = cursor.getColumnIndex(EMAIL);
        myVelvatoInfo.setEmail(cursor.getString(index));

        return myVelvatoInfo;
    }
    
    /**
     * 记录条数
     *
     * @param db
     * @return
     * @throws DBException
     */
    public static int getCount(SQLiteDatabase db) throws DBException {
        DatabaseHelper.checkDB(db);

        // The aggregate query yields one row whose first column holds the count.
        Cursor cursor = db.rawQuery("SELECT COUNT(" + ID + ") FROM " + TABLE_NAME, null);
        if (cursor.getCount() == 0) {
            return 0;
        }

        if (!cursor.moveToFirst()) {
            return 0;
        }

        return cursor.getInt(0);
    }
    
    /**
     * 系统中是否存在该记录
     *
     * @param db
     * @param id
     * @return
     * @throws DBException
     */
    public static boolean checkExists(SQLiteDatabase db, String id) throws DBException {
        DatabaseHelper.checkDB(db);
        String where = ID + "=? ";
        String[] whereArgs = new String[]{id};

        Cursor cursor = null;
        try {
            // Only whether any row matches is used; the selected columns are never read.
            cursor = db.query(TABLE_NAME, ALL_COLUMNS, where, whereArgs, null, null, null);
            if (cursor.getCount() == 0) {
                return false;
            } else if (!cursor.moveToFirst()) {
                return false;
            }

            return true;
        } finally {
            // Runs on both return paths, closing the cursor whether or not a row was found.
            cursor.close();
        }
    }

    /**
     * 清空表
     *
     * @param db
     * @throws DBException
     */
    public static void clearTable(SQLiteDatabase db) throws DBException {
        DatabaseHelper.checkDB(db);
        db.delete(TABLE_NAME, null, null);
    }
    
}
