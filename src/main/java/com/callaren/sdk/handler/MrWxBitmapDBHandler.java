/*
 * Caches a Base64 bitmap string per uid in R2_WX_BITMAP_TABLE together with a write timestamp, and
 * hands it back only while it is under a day old. insertBitmapString stamps each write with the
 * current time, and getColumnBitmapString compares that stamp against the clock when reading. Each
 * call opens and closes its own handle from MrDataBaseOpenHelper.
 */
package com.callaren.sdk.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.callaren.sdk.utils.MrLogger;

/**
 * 微信分享图数据库数据帮助类
 */
public class MrWxBitmapDBHandler {

    private MrDataBaseOpenHelper dataBaseOpenHelper;

    public MrWxBitmapDBHandler(Context context) {
        dataBaseOpenHelper = new MrDataBaseOpenHelper(context);
    }

    /**
     * 将bitmap存入数据库
     *
     * @param uid
     * @param bitmapBase64
     */
    public boolean insertBitmapString(String uid, String bitmapBase64) {
        SQLiteDatabase writeableDatabase = dataBaseOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("time", System.currentTimeMillis());
        values.put("bitmap", bitmapBase64);
        // replace runs INSERT OR REPLACE, so a row that conflicts under the table's constraints is
        // overwritten, which also refreshes its time; -1 signals an error.
        long rowId = writeableDatabase.replace("R2_WX_BITMAP_TABLE", null, values);
        boolean result = rowId != -1 ? true : false;
        if (result) {
            MrLogger.d("insert Wx bitmap to DB success");
        } else {
            MrLogger.d("insert Wx bitmap to DB failed");
        }
        if (writeableDatabase != null && writeableDatabase.isOpen()) {
            writeableDatabase.close();
        }
        return result;
    }

    /**
     * 获取bitmapBase64 如果超过1天则返回null
     *
     * @param uid
     */
    public String getColumnBitmapString(String uid) {
        SQLiteDatabase readableDatabase = dataBaseOpenHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.query("R2_WX_BITMAP_TABLE", null, "uid=?", new String[]{uid}, null, null, null);
        String bitmapString = null;
        // Every row for the uid is scanned, and the last one younger than a day wins; if none
        // qualifies, null is returned.
        while (cursor.moveToNext()) {
            long time = cursor.getLong(cursor.getColumnIndex("time"));
            long diff = System.currentTimeMillis() - time;
            // 1000 * 3600 * 24 = 86,400,000 ms, which fits in an int. A row written 90,000,000 ms
            // ago gives a larger diff and is skipped.
            if (diff < 1000 * 3600 * 24) { //时间差小于1天
                bitmapString = cursor.getString(cursor.getColumnIndex("bitmap"));
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (readableDatabase != null && readableDatabase.isOpen()) {
            readableDatabase.close();
        }
        return bitmapString;
    }
}
