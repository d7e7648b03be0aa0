/*
 * Stores pending pay orders as uid and cno pairs in the pay order table and reads them back. Each
 * method opens the database through MrDataBaseOpenHelper, runs one insert, delete or full query,
 * and closes it before returning, so no connection is kept between calls. MrPayOrderStatusHandler
 * reads the list and deletes orders by cno once the server answers.
 */
package com.callaren.sdk.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.callaren.sdk.utils.MrLogger;

import java.util.ArrayList;
import java.util.List;

public class MrPayOrderDBHandler {

    private MrDataBaseOpenHelper sqLiteOpenHelper;

    public MrPayOrderDBHandler(Context context) {
        sqLiteOpenHelper = new MrDataBaseOpenHelper(context);
    }


    public boolean insertPayOrder(PayOrderEntity payOrderEntity) {
        boolean isSuccess = false;
        SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(MrDataBaseOpenHelper.PayOrderTable.COLUMN_NAME_UID, payOrderEntity.getUid());
        contentValues.put(MrDataBaseOpenHelper.PayOrderTable.COLUMN_NAME_CNO, payOrderEntity.getCno());

        // SQLiteDatabase.insert returns -1 on error. The id column is left out, so SQLite assigns
        // it.
        long rowId = database.insert(MrDataBaseOpenHelper.PayOrderTable.TABLE_NAME, null, contentValues);
        if (rowId != -1) {
            isSuccess = true;
        }
        if(isSuccess) {
            MrLogger.d("insert pay order success");
        }else {
            MrLogger.d("insert pay order failed");
        }
        if (database.isOpen()) {
            database.close();
        }
        return isSuccess;
    }

    public boolean deletePayOrder(PayOrderEntity payOrderEntity) {
        boolean isSuccess = false;
        SQLiteDatabase database = sqLiteOpenHelper.getWritableDatabase();
        String selection = MrDataBaseOpenHelper.PayOrderTable.COLUMN_NAME_CNO + " = ?";
        String[] selectionArgs = {payOrderEntity.getCno()};
        // Removes every row whose cno matches, so duplicates of one order number go together. A
        // count of 0 means nothing matched, and the method returns false.
        int count = database.delete(MrDataBaseOpenHelper.PayOrderTable.TABLE_NAME, selection, selectionArgs);
        if (count != 0) {
            isSuccess = true;
        }
        if (isSuccess) {
            MrLogger.d("delete pay order success");
        } else {
            MrLogger.d("delete pay order failed");
        }
        if (database.isOpen()) {
            database.close();
        }
        return isSuccess;
    }

    public List<PayOrderEntity> getAllPayOrder() {
        List<PayOrderEntity> payOrderEntityList = new ArrayList<>();
        SQLiteDatabase database = sqLiteOpenHelper.getReadableDatabase();
        // Selects all columns with no ordering, so rows come back in whatever order SQLite
        // returns. An empty table gives an empty list, never null.
        Cursor cursor = database.query(MrDataBaseOpenHelper.PayOrderTable.TABLE_NAME, null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Columns are found by name, so this does not depend on the column order in the table
            // definition.
            String uid = cursor.getString(cursor.getColumnIndex(MrDataBaseOpenHelper.PayOrderTable.COLUMN_NAME_UID));
            String cno = cursor.getString(cursor.getColumnIndex(MrDataBaseOpenHelper.PayOrderTable.COLUMN_NAME_CNO));
            PayOrderEntity payOrderEntity = new PayOrderEntity(uid, cno);
            payOrderEntityList.add(payOrderEntity);
        }
        if(!cursor.isClosed()) {
            cursor.close();
        }
        if(database.isOpen()) {
            database.close();
        }
        return payOrderEntityList;
    }



    /**
     * Plain holder for one row. cno is the value deletePayOrder matches on.
     */
    public static class PayOrderEntity {
        private String uid;
        private String cno;

        public PayOrderEntity(String uid, String cno) {
            this.uid = uid;
            this.cno = cno;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getCno() {
            return cno;
        }

        public void setCno(String cno) {
            this.cno = cno;
        }
    }
}
