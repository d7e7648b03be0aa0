/*
 * Defines the SQLite database file and the schema shared by the SDK's storage classes.
 * SQLiteOpenHelper calls onCreate only when the file is first created, and it builds four tables
 * from the SQL strings in the nested table classes. onUpgrade only logs, so raising
 * DATABASE_VERSION leaves existing tables as they were. The nested classes also hold the table and
 * column names that handlers such as MrPayOrderDBHandler use to build queries.
 */
package com.callaren.sdk.handler;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

import com.callaren.sdk.utils.MrLogger;

public class MrDataBaseOpenHelper extends SQLiteOpenHelper {

    /**
     * Changing the file name makes the helper create a new, empty database and leave the old file
     * in place.
     */
    public static final String DATABASE_NAME = "R2BASE.db";
    /**
     * The helper compares this value with the version stored in the file; a higher value triggers
     * onUpgrade, which only logs.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * Nothing is opened here. The file is opened or created on the first getWritableDatabase or
     * getReadableDatabase call.
     */
    public MrDataBaseOpenHelper(@Nullable Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // None of these tables references another, so the order of the four statements does not
        // matter.
        sqLiteDatabase.execSQL(AccountInfoTable.SQL_CREATE_ACCOUNT_ENTRIES);
        sqLiteDatabase.execSQL(RoleInfoTable.SQL_CREATE_ROLE_ENTRIES);
        sqLiteDatabase.execSQL(PayOrderTable.SQL_CREATE_ENTRIES);
        sqLiteDatabase.execSQL(WxBitmapTable.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        MrLogger.d("MrDataBaseOpenHelper onUpgrade is called");
    }

    static class AccountInfoTable {

        /**
         * INTEGER
         * The value is a signed integer, stored in 1, 2, 3, 4, 6, or 8 bytes depending on the magnitude of the value.
         * REAL
         * The value is a floating point value, stored as an 8-byte IEEE floating point number.
         * TEXT
         * The value is a text string, stored using the database encoding (UTF-8, UTF-16BE or UTF-16LE).
         * BLOB
         * The value is a blob of data, stored exactly as it was input.
         */

        public static final String ACCOUNT_INFO_TABLE_NAME = "R2_ACCOUNT_INFO_TABLE";
        /**
         * The uid column is a TEXT primary key, so inserting a second account row with the same
         * uid fails. The column constants are compile-time constants, so declaring them below this
         * string still yields their values.
         */
        public static final String SQL_CREATE_ACCOUNT_ENTRIES =
                "CREATE TABLE IF NOT EXISTS " + ACCOUNT_INFO_TABLE_NAME + " (" +
                AccountInfoTable.ACC_INFO_COLUMN_NAME_UID + " TEXT PRIMARY KEY NOT NULL," +
                AccountInfoTable.ACC_INFO_COLUMN_NAME_USERNAME + " TEXT," +
                AccountInfoTable.ACC_INFO_COLUMN_NAME_PHONE + " TEXT," +
                AccountInfoTable.ACC_INFO_COLUMN_NAME_PASSWORD + " TEXT" +
                ")";

        public static final String ACC_INFO_COLUMN_NAME_UID = "uid";
        public static final String ACC_INFO_COLUMN_NAME_USERNAME = "username";
        public static final String ACC_INFO_COLUMN_NAME_PHONE = "phone";
        public static final String ACC_INFO_COLUMN_NAME_PASSWORD = "password";


    }

    static class RoleInfoTable {
        public static final String ROLE_INFO_TABLE_NAME = "R2_ROLE_INFO_TABLE";
        /**
         * roleid is the primary key. The owning user id is stored in a column that is also named
         * uid.
         */
        public static final String SQL_CREATE_ROLE_ENTRIES =
                "CREATE TABLE IF NOT EXISTS " + ROLE_INFO_TABLE_NAME + " (" +
                        RoleInfoTable.ROLE_INFO_COLUMN_NAME_ROLEID + " TEXT PRIMARY KEY NOT NULL," +
                        RoleInfoTable.ROLE_INFO_COLUMN_NAME_ROLENAME + " TEXT," +
                        RoleInfoTable.ROLE_INFO_COLUMN_NAME_ROLELEVER + " TEXT," +
                        RoleInfoTable.ROLE_INFO_COLUMN_NAME_SERVERID + " TEXT," +
                        RoleInfoTable.ROLE_INFO_COLUMN_NAME_VIPLEVEL + " TEXT," +
                        RoleInfoTable.ROLE_INFO_COLUMN_NAME_TYPE + " TEXT," +
                        RoleInfoTable.ROLE_INFO_COLUMN_NAME_USERID + " TEXT" +
                        ")";

        public static final String ROLE_INFO_COLUMN_NAME_ROLEID = "roleid";
        public static final String ROLE_INFO_COLUMN_NAME_ROLENAME = "roleName";
        public static final String ROLE_INFO_COLUMN_NAME_ROLELEVER = "roleLevel";
        public static final String ROLE_INFO_COLUMN_NAME_SERVERID = "serverId";
        public static final String ROLE_INFO_COLUMN_NAME_VIPLEVEL = "vipLevel";
        public static final String ROLE_INFO_COLUMN_NAME_TYPE = "type";
        public static final String ROLE_INFO_COLUMN_NAME_USERID = "uid";


    }

    static class PayOrderTable {
        public static final String TABLE_NAME = "R2_PAY_ORDER_TABLE";
        /**
         * Unlike the first two tables, this one has no IF NOT EXISTS, which onCreate allows
         * because it runs only on a new file. id is an INTEGER PRIMARY KEY, so SQLite fills it in
         * when an insert leaves it out. cno is not unique, so the same order number can be stored
         * twice.
         */
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        PayOrderTable._ID + " INTEGER PRIMARY KEY," +
                        PayOrderTable.COLUMN_NAME_UID + " TEXT," +
                        PayOrderTable.COLUMN_NAME_CNO + " TEXT" +
                        ")";
        public static final String _ID = "id";
        public static final String COLUMN_NAME_UID = "uid";
        public static final String COLUMN_NAME_CNO = "cno";

    }

    static class WxBitmapTable {
        public static final String TABLE_NAME = "R2_WX_BITMAP_TABLE";
        /**
         * Same layout as the pay order table, plus an INTEGER time column and a TEXT bitmap
         * column.
         */
        public static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        WxBitmapTable._ID + " INTEGER PRIMARY KEY," +
                        WxBitmapTable.COLUMN_NAME_UID + " TEXT," +
                        WxBitmapTable.COLUMN_LAST_TIME + " INTEGER," +
                        WxBitmapTable.COLUMN_BITMAP_STRING + " TEXT" +
                        ")";
        public static final String _ID = "id";
        public static final String COLUMN_NAME_UID = "uid";
        public static final String COLUMN_LAST_TIME = "time";
        public static final String COLUMN_BITMAP_STRING = "bitmap";
    }
}
