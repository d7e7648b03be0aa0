/*
 * Stores account credentials and game roles in two local SQLite tables through
 * MrDataBaseOpenHelper, keyed by uid and roleid. Each public method opens its own database handle,
 * runs one query or write, closes the handle, and returns either a boolean or a newly built list,
 * so no connection stays open between calls. The insert methods first look up the key and hand off
 * to the matching update method when a row already exists, which makes them insert-or-update.
 * Roles point to accounts through their uid column, and getUserRoleEntitiesByUsername follows that
 * link from a username to its roles.
 */
package com.callaren.sdk.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.callaren.sdk.entity.MrRoleEntity;
import com.callaren.sdk.utils.MrLogger;

import java.util.ArrayList;
import java.util.List;

public class MrUserInfoDbHelper {

    /**
     * Holds one row of R2_ACCOUNT_INFO_TABLE; getAllAccountInfo builds these from the table, and
     * the insert and update methods read them, using uid as the row key.
     */
    public static class AccountInfoEntity {
        private String uid;
        private String username;
        private String phone;
        private String password;

        public AccountInfoEntity(String uid, String username, String phone, String password) {
            this.uid = uid;
            this.username = username;
            this.phone = phone;
            this.password = password;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }
    }

    /**
     * Created once from the caller's Context and shared by every method below, each of which asks
     * it for a fresh handle.
     */
    private MrDataBaseOpenHelper dataBaseOpenHelper;

    public MrUserInfoDbHelper(Context context) {
        dataBaseOpenHelper = new MrDataBaseOpenHelper(context);
    }

    /**
     * 添加一个用户账户，已存在则更新
     *
     * @param accountInfoEntity
     * @return 添加如果成功返回true
     */
    public boolean insertAccountInfo(AccountInfoEntity accountInfoEntity) {
        // Stays true unless insert returns -1, the value SQLiteDatabase uses to signal an error.
        boolean result = true;
        SQLiteDatabase writeDataBase = dataBaseOpenHelper.getWritableDatabase();
        // Checks whether the uid exists. An empty cursor means the account is new; otherwise the
        // call is handed to updateAccountInfo and that method's result is returned.
        Cursor cursor = writeDataBase.query("R2_ACCOUNT_INFO_TABLE", null, "uid = ?", new String[]{
                accountInfoEntity.getUid()
        }, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("uid", accountInfoEntity.getUid());
            values.put("username", accountInfoEntity.getUsername());
            values.put("phone", accountInfoEntity.getPhone());
            values.put("password", accountInfoEntity.getPassword());
            long rowId = writeDataBase.insert("R2_ACCOUNT_INFO_TABLE", null, values);
            if (rowId == -1) {
                result = false;
            }
            if (result) {
                MrLogger.d("insert account entity success");
            } else {
                MrLogger.d("insert account entity failed");
            }
            // Only the insert branch closes the handle here; in the update branch
            // updateAccountInfo opens and closes its own.
            if (writeDataBase != null && writeDataBase.isOpen()) {
                writeDataBase.close();
            }
        } else {
            cursor.close();
            return updateAccountInfo(accountInfoEntity);
        }
        return result;
    }

    /**
     * 删除一个用户账户
     *
     * @param accountInfoEntity
     * @return 如果删除成功返回true
     */
    public boolean deleteAccountInfo(AccountInfoEntity accountInfoEntity) {
        boolean result = true;
        SQLiteDatabase writableDatabase = dataBaseOpenHelper.getWritableDatabase();
        // delete returns the number of rows removed, so 0 means no row had this uid and the method
        // reports false; if several rows shared the uid, all are removed and the result is still
        // true.
        int count = writableDatabase.delete("R2_ACCOUNT_INFO_TABLE", "uid = ?", new String[]{
                accountInfoEntity.getUid()
        });
        if (count == 0) {
            result = false;
        }
        if (result) {
            MrLogger.d("delete account entity success");
        } else {
            MrLogger.d("delete account entity failed");
        }
        if (writableDatabase != null && writableDatabase.isOpen()) {
            writableDatabase.close();
        }
        return result;
    }

    /**
     * 更新一个用户账户
     *
     * @param accountInfoEntity
     * @return 如果更新成功返回true
     */
    public boolean updateAccountInfo(AccountInfoEntity accountInfoEntity) {
        boolean result = true;
        SQLiteDatabase writableDatabase = dataBaseOpenHelper.getWritableDatabase();
        String uid = accountInfoEntity.getUid();
        String selection = "uid = ?";
        String[] selectionArgs = new String[]{uid};

        // uid is used only in the WHERE clause and is never among the updated columns, so this
        // method cannot change a row's key; a null getter value writes NULL into its column.
        ContentValues values = new ContentValues();
        values.put("username", accountInfoEntity.getUsername());
        values.put("phone", accountInfoEntity.getPhone());
        values.put("password", accountInfoEntity.getPassword());
        // A count of 0 means no row has this uid; unlike insertAccountInfo, this method never
        // creates the row.
        int count = writableDatabase.update("R2_ACCOUNT_INFO_TABLE", values, selection, selectionArgs);
        if (count == 0) {
            result = false;
        }
        if (result) {
            MrLogger.d("update account entity success");
        } else {
            MrLogger.d("update account entity failed");
        }
        if (writableDatabase != null && writableDatabase.isOpen()) {
            writableDatabase.close();
        }
        return result;
    }

    /**
     * 获取数据库中的账户
     */
    public List<AccountInfoEntity> getAllAccountInfo() {
        List<AccountInfoEntity> infoEntities = new ArrayList<>();
        SQLiteDatabase readableDatabase = dataBaseOpenHelper.getReadableDatabase();
        // Reads every row with no filter or ordering, so list order is whatever SQLite returns; an
        // empty table gives an empty list, never null.
        Cursor cursor = readableDatabase.query("R2_ACCOUNT_INFO_TABLE", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Columns are looked up by name, so this loop does not depend on the table's column
            // order.
            String uid = cursor.getString(cursor.getColumnIndex("uid"));
            String username = cursor.getString(cursor.getColumnIndex("username"));
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            infoEntities.add(new AccountInfoEntity(uid, username, phone, password));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (readableDatabase != null && readableDatabase.isOpen()) {
            readableDatabase.close();
        }
        return infoEntities;
    }


    /**
     * 添加角色，已存在则更新
     *
     * @param mrRoleEntity
     */
    public boolean insertRoleEntity(MrRoleEntity mrRoleEntity) {
        boolean result = true;
        SQLiteDatabase writeDataBase = dataBaseOpenHelper.getWritableDatabase();
        // Same look-up-then-insert-or-update pattern as insertAccountInfo, here keyed by roleid in
        // R2_ROLE_INFO_TABLE.
        Cursor cursor = writeDataBase.query("R2_ROLE_INFO_TABLE", null, "roleid = ?", new String[]{
                mrRoleEntity.getRoleid()
        }, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("roleid", mrRoleEntity.getRoleid());
            values.put("roleName", mrRoleEntity.getRoleName());
            values.put("roleLevel", mrRoleEntity.getRoleLevel());
            values.put("serverId", mrRoleEntity.getServerId());
            values.put("vipLevel", mrRoleEntity.getVipLevel());
            values.put("type", mrRoleEntity.getType());
            // The role's userid is stored in the uid column, which getUserRoleEntities filters on.
            values.put("uid", mrRoleEntity.getUserid());
            long rowId = writeDataBase.insert("R2_ROLE_INFO_TABLE", null, values);
            if (rowId == -1) {
                result = false;
            }
            if (result) {
                MrLogger.d("insert role entity success");
            } else {
                MrLogger.d("insert role entity failed");
            }
            if (writeDataBase != null && writeDataBase.isOpen()) {
                writeDataBase.close();
            }
        } else {
            cursor.close();
            return updateRoleEntity(mrRoleEntity);
        }
        return result;
    }

    /**
     * 根据uid获取该用户的所有角色
     *
     * @param uid
     */
    public List<MrRoleEntity> getUserRoleEntities(String uid) {
        List<MrRoleEntity> mrRoleEntities = new ArrayList<>();
        SQLiteDatabase readableDatabase = dataBaseOpenHelper.getReadableDatabase();
        // Only roleid, roleName and serverId are copied into each entity; roleLevel, vipLevel,
        // type and uid keep whatever a new MrRoleEntity starts with.
        Cursor cursor = readableDatabase.query("R2_ROLE_INFO_TABLE", null, "uid = ?", new String[]{uid}, null, null, null);
        while (cursor.moveToNext()) {
            MrRoleEntity mrRoleEntity = new MrRoleEntity();
            String roleid = cursor.getString(cursor.getColumnIndex("roleid"));
            String roleName = cursor.getString(cursor.getColumnIndex("roleName"));
            String serverId = cursor.getString(cursor.getColumnIndex("serverId"));
            mrRoleEntity.setRoleid(roleid);
            mrRoleEntity.setRoleName(roleName);
            mrRoleEntity.setServerId(serverId);
            mrRoleEntities.add(mrRoleEntity);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (readableDatabase != null && readableDatabase.isOpen()) {
            readableDatabase.close();
        }
        return mrRoleEntities;
    }

    public List<MrRoleEntity> getUserRoleEntitiesByUsername(String username) {
        // The empty default means no account was found; the role lookup below is then skipped and
        // an empty list is returned.
        String uid = "";
        List<MrRoleEntity> mrRoleEntities = new ArrayList<>();
        SQLiteDatabase readableDatabase = dataBaseOpenHelper.getReadableDatabase();
        Cursor cursor = readableDatabase.query("R2_ACCOUNT_INFO_TABLE", null, "username = ?", new String[]{username}, null, null, null);
        // If several accounts share this username, only the first row returned is used.
        if (cursor.moveToFirst()) {
            uid = cursor.getString(cursor.getColumnIndex("uid"));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // This handle is closed before delegating, because getUserRoleEntities opens its own.
        if (readableDatabase != null && readableDatabase.isOpen()) {
            readableDatabase.close();
        }
        if (!TextUtils.isEmpty(uid)) {
            mrRoleEntities = getUserRoleEntities(uid);
        }
        return mrRoleEntities;
    }

    /**
     * 更新角色
     *
     * @param mrRoleEntity
     * @return 是否更新成功
     */
    public boolean updateRoleEntity(MrRoleEntity mrRoleEntity) {
        boolean result = true;
        SQLiteDatabase writableDatabase = dataBaseOpenHelper.getWritableDatabase();
        String roleId = mrRoleEntity.getRoleid();
        String selection = "roleid = ?";
        String[] selectionArgs = new String[]{roleId};

        // Only roleName and serverId are rewritten. roleLevel, vipLevel, type and uid keep the
        // values from the first insert, so re-saving a role through insertRoleEntity with a higher
        // level leaves the stored level unchanged.
        ContentValues values = new ContentValues();
        values.put("roleName", mrRoleEntity.getRoleName());
        values.put("serverId", mrRoleEntity.getServerId());
        // A count of 0 means no row has this roleid; as with accounts, no row is created here.
        int count = writableDatabase.update("R2_ROLE_INFO_TABLE", values, selection, selectionArgs);
        if (count == 0) {
            result = false;
        }
        if (result) {
            MrLogger.d("update role entity success");
        } else {
            MrLogger.d("update role entity failed");
        }
        if (writableDatabase != null && writableDatabase.isOpen()) {
            writableDatabase.close();
        }
        return result;
    }
}
