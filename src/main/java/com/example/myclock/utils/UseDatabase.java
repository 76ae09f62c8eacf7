/*
 * Wraps the app's SQLite database with generic insert, update and delete helpers and typed lookups
 * over gateway, gateway user, room, device status, channel, lock user, lock record and ftime
 * tables. opendb must run before any other method, since every query uses sqlitedatabase, which
 * only opendb sets; closedb closes it again. Lookups bind values through "?" placeholders and
 * return the first matching row's column, or a fallback such as null, 0, "0%", "已删除" or "false"
 * when no row matches. List queries map each row into a bean, and every cursor is closed before
 * the method returns.
 */
package com.example.myclock.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.example.myclock.authorize.AuthorizeUserJson;
import com.example.myclock.beanjson.DelTableJson;
import com.example.myclock.beanjson.GatewayListJson;
import com.example.myclock.beanjson.HomeNameJson;
import com.example.myclock.clock.ClockRecordJson;
import com.example.myclock.clock.ClockUserJson;
import com.example.myclock.home.DeviceListJson;
import com.example.myclock.service.testjson;

import java.util.ArrayList;
import java.util.List;

public class UseDatabase {
    DatabaseHelper dbhelper;
    public SQLiteDatabase sqlitedatabase;
    Context context;
    private Cursor cursor;

    /**
     * Only stores the context; no database is opened until opendb.
     */
    public UseDatabase(Context context) {
        this.context = context;
    }

    /**
     * getWritableDatabase opens the database, or creates it if needed, through the helper returned
     * by DatabaseHelper.getInstance.
     */
    public void opendb(Context context) {
        dbhelper = DatabaseHelper.getInstance(context);
        sqlitedatabase = dbhelper.getWritableDatabase();
    }

    /**
     * The context argument is not used. The isOpen check makes a second call harmless, but opendb
     * must have run first, because sqlitedatabase is otherwise null.
     */
    public void closedb(Context context) {
        if (this.sqlitedatabase.isOpen()) {

            this.sqlitedatabase.close();
        }
    }

    /**
     * listkey and listvalue are parallel lists paired by index, so listvalue needs at least as
     * many entries as listkey. For example, keys [name, gateway_code] with values [Hall, A1]
     * insert a row name=Hall, gateway_code=A1. Every value is stored as a string, and the row id
     * or failure result of insert is discarded.
     */
    public void inSert(String tableName, List<String> listkey, List<String> listvalue) {
        ContentValues cv = new ContentValues();

        for (int i = 0; i < listkey.size(); i++) {
            cv.put(listkey.get(i), listvalue.get(i));
        }

        sqlitedatabase.insert(tableName, null, cv);
    }

    /**
     * Index j chooses the pair used as the match condition, and that pair is also written back.
     * For example, keys [sync_id, name], values [7, Door] and j=0 run UPDATE tableName SET
     * sync_id=7, name=Door WHERE sync_id=7, touching every row with that sync_id.
     */
    public void upData(String tableName, List<String> listkey, List<String> listvalue, int j) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < listkey.size(); i++) {
            cv.put(listkey.get(i), listvalue.get(i));
        }
        String whereClause = listkey.get(j) + "=?";  //修改条件
        String[] whereArgs = {listvalue.get(j)};  //修改添加参数
        sqlitedatabase.update(tableName, cv, whereClause, whereArgs);
    }

    /**
     * The lists need at least three entries. Whatever keys sit at those positions, the value at
     * index 2 is matched against user_id and the value at index 0 against table_id. For example,
     * values [3, 500, u1] update the device_ftime rows with user_id=u1 and table_id=3.
     */
    public void upDataFtime(List<String> listkey, List<String> listvalue) {
        ContentValues cv = new ContentValues();
        for (int i = 0; i < listkey.size(); i++) {
            cv.put(listkey.get(i), listvalue.get(i));
        }
        String whereClause = "user_id =?" + "and table_id =?";  //修改条件
        String[] whereArgs = {listvalue.get(2), listvalue.get(0)};
        sqlitedatabase.update("device_ftime", cv, whereClause, whereArgs);
    }

    /**
     * Only element i of the list is read. Its sync_id removes every row in tableName carrying that
     * sync_id.
     */
    public void dele(String tableName, List<DelTableJson> list, int i) {
        String whereClause = "sync_id=?";  //删除的条件
        String[] whereArgs = {list.get(i).getSync_id()};  //删除的条件参数
        sqlitedatabase.delete(tableName, whereClause, whereArgs);  //执行删除
    }

    /**
     * Maps a device_tables_record id to its table_name, returning null when no row has that id.
     */
    public String getTabName(String value) {
        String re = null;
        String[] arr = {value};
        String sql = "select * from device_tables_record where id=?";
        Cursor c = sqlitedatabase.rawQuery(sql, arr);
        if (c.moveToFirst()) {
            re = c.getString(c.getColumnIndex("table_name"));
            c.close();
        } else {
            c.close();
        }
        return re;
    }

    /**
     * The numeric table id is bound as text. The method returns 0 when the table_id and user_id
     * pair has no row, so callers cannot tell a missing row from a stored 0.
     */
    public long getFTime(int value, String userid) {
        long l = 0;
        String[] arr = {String.valueOf(value), userid};
        String sql = "select * from device_ftime where table_id=? and user_id=?";
        Cursor c = sqlitedatabase.rawQuery(sql, arr);
        if (c.moveToFirst()) {
            l = c.getLong(c.getColumnIndex("ftime"));
            c.close();
        } else {
            c.close();
        }
        return l;
    }

    /**
     * Reads every device_ftime row for all users and keeps each column as a string.
     */
    public List<testjson> getFTimeList() {
        List<testjson> data = new ArrayList<>();
        String sql = "select * from device_ftime ";
        Cursor c = sqlitedatabase.rawQuery(sql, null);
        while (c.moveToNext()) {
            testjson info = new testjson();
            info.setFtime(c.getString(c.getColumnIndex("ftime")));
            info.setTable_id(c.getString(c.getColumnIndex("table_id")));
            info.setUser_id(c.getString(c.getColumnIndex("user_id")));
            data.add(info);
        }
        c.close();
        return data;
    }

    /**
     * tableName and sync are spliced into the SQL text, and only value is bound. For example,
     * isHave("device_gateway", "gateway_code", "A1") runs select * from device_gateway where
     * gateway_code=? and returns true if at least one row exists.
     */
    public boolean isHave(String tableName, String sync, String value) {
        boolean re = true;
        String[] arr = {value};
        String sqlselect = "select * from " + tableName + " where " + sync + "=?";
        Cursor cursor = sqlitedatabase.rawQuery(sqlselect, arr);
        if (cursor.moveToFirst()) {
            cursor.close();
        } else {
            cursor.close();
            re = false;
        }
        return re;
    }

    /**
     * Scans every link row for this gateway and user. It returns true at the first row whose
     * is_del equals "false", and false when there are no rows or all of them are marked otherwise.
     */
    public boolean isNotDel(String gatewayid, String userid) {
        boolean re = true;
        String sqlselect = "select * from device_gateway_user where gateway_code=?and user_id=?";
        Cursor cursor = sqlitedatabase.rawQuery(sqlselect, new String[]{gatewayid, userid});
        while (cursor.moveToNext()) {
            if (cursor.getString(cursor.getColumnIndex("is_del")).equals("false")) {
                cursor.close();
                return re;
            }
        }
        cursor.close();
        return false;
    }

    /**
     * Returns every gateway row, unfiltered, in the order SQLite yields them.
     */
    public List<GatewayListJson> select() {
        List<GatewayListJson> data = new ArrayList<GatewayListJson>();
        String sql = "select * from device_gateway";
        Cursor c = sqlitedatabase.rawQuery(sql, null);
        while (c.moveToNext()) {
            GatewayListJson info = new GatewayListJson();
            info.setGatewayname(c.getString(c.getColumnIndex("name")));
            info.setGatewayid(c.getString(c.getColumnIndex("gateway_code")));
            info.setFunction_code(c.getString(c.getColumnIndex("function_code")));
            info.setLink_status(c.getString(c.getColumnIndex("link_status")));
            info.setSync_id(c.getString(c.getColumnIndex("sync_id")));
            data.add(info);
        }
        c.close();
        return data;
    }

    public String getGatewayName(String gatewaycode) {
        String re = null;
        String sql = "select * from device_gateway where gateway_code=?";
        Cursor c = sqlitedatabase.rawQuery(sql, new String[]{gatewaycode});
        if (c.moveToFirst()) {
            re = c.getString(c.getColumnIndex("name"));
            c.close();
        } else {
            c.close();
        }
        return re;
    }

    /**
     * Considers only live links (is_del "false"). It returns the first match's sync_id, or null
     * when none exists.
     */
    public String getSyncID(String gatewaycode, String userid) {
        String re = null;
        String[] arr = {gatewaycode, userid, "false"};
        String sql = "select * from device_gateway_user where gateway_code=?and user_id=?and is_del=?";
        Cursor c = sqlitedatabase.rawQuery(sql, arr);
        if (c.moveToFirst()) {
            re = c.getString(c.getColumnIndex("sync_id"));
            c.close();
        } else {
            c.close();
        }
        return re;
    }

    /**
     * Returns 0 when no live link exists, the same value a stored level of 0 would give.
     */
    public int getLevel(String gatewaycode, String userid) {
        int re = 0;
        String[] arr = {gatewaycode, userid, "false"};
        String sql = "select * from device_gateway_user where gateway_code=?and user_id=?and is_del=?";
        Cursor c = sqlitedatabase.rawQuery(sql, arr);
        if (c.moveToFirst()) {
            re = c.getInt(c.getColumnIndex("level"));
            c.close();
        } else {
            c.close();
        }

        return re;
    }

    /**
     * The level filter is bound as the text "4". Each live level-4 user of the gateway comes back
     * as a user_id and sync_id pair.
     */
    public List<AuthorizeUserJson> getuserid(String gatewaycode) {
        List<AuthorizeUserJson> data = new ArrayList<AuthorizeUserJson>();
        String[] arr = {gatewaycode, "4", "false"};
        String sql = "select * from device_gateway_user where gateway_code=?and level=?and is_del=?";
        Cursor c = sqlitedatabase.rawQuery(sql, arr);
        while (c.moveToNext()) {
            AuthorizeUserJson info = new AuthorizeUserJson();
            info.setUserid(c.getString(c.getColumnIndex("user_id")));
            info.setSyncid(c.getString(c.getColumnIndex("sync_id")));
            data.add(info);
        }
        c.close();
        return data;
    }

    /**
     * userid and tableid are column names spliced into the SQL, while userval and tabval are the
     * bound values. For example, ("device_ftime", "user_id", "table_id", "u1", "3") checks whether
     * a row with user_id=u1 and table_id=3 exists.
     */
    public boolean isDoubleHave(String tableName, String userid, String tableid, String userval, String tabval) {
        boolean re = true;
        String[] arr = {userval, tabval};
        String sqlselect = "select * from " + tableName + " where " + userid + "=?and " + tableid + "=?";
        Cursor cursor = sqlitedatabase.rawQuery(sqlselect, arr);
        if (cursor.moveToFirst()) {
            cursor.close();
        } else {
            cursor.close();
            re = false;
        }
        return re;
    }

    /**
     * Channel rows are named "device-number". For example, getChannel("D5", "2") looks up name
     * "D5-2" and returns its status_code, or 0 if no such row exists.
     */
    public int getChannel(String deviceid, String num) {
        int re = 0;
        String[] arr = {deviceid + "-" + num};
        String sql = "select * from device_channel_status where name=?";
        Cursor c = sqlitedatabase.rawQuery(sql, arr);
        if (c.moveToFirst()) {
            re = c.getInt(c.getColumnIndex("status_code"));
            c.close();
        } else {
            c.close();
        }
        return re;
    }

    /**
     * function_code is read as an int, and 0 stands for an unknown gateway.
     */
    public int getFunction(String codeid) {
        int re = 0;
        String[] arr = {codeid};
        String sql = "select * from device_gateway where gateway_code=?";
        Cursor c = sqlitedatabase.rawQuery(sql, arr);
        if (c.moveToFirst()) {
            re = c.getInt(c.getColumnIndex("function_code"));
            c.close();
        } else {
            c.close();
        }
        return re;
    }

    /**
     * Resolves a room id to the gateway_code the room belongs to, or null.
     */
    public String getGatewayidById(int id) {
        String re = null;
        String[] arr = {String.valueOf(id)};
        String sql = "select * from device_room where id=?";
        Cursor c = sqlitedatabase.rawQuery(sql, arr);
        if (c.moveToFirst()) {
            re = c.getString(c.getColumnIndex("gateway_code"));
            c.close();
        } else {
            c.close();
        }
        return re;
    }

    /**
     * link_status is stored as text. Only the exact value "false" maps to 0, and any other value
     * maps to 1. An unknown device also yields 0.
     */
    public int getLinkByDeviceid(String code) {
        int data = 0;
        String[] arr = {code};
        String sql = "select * from device_status where device_code=?";
        Cursor c = sqlitedatabase.rawQuery(sql, arr);
        if (c.moveToFirst()) {
            if (c.getString(c.getColumnIndex("link_status")).equals("false")) {
                data = 0;//未连接
            } else {
                data = 1;//已连接
            }
            c.close();
        } else {
            c.close();
        }
        return data;
    }

    /**
     * Returns null when the device has no device_status row.
     */
    public String getImgNameByDeviceid(String code) {
        String re = null;
        String[] arr = {code};
        String sql = "select * from device_status where device_code=?";
        Cursor c = sqlitedatabase.rawQuery(sql, arr);
        if (c.moveToFirst()) {
            re = c.getString(c.getColumnIndex("image_name"));
            c.close();
        } else {
            c.close();
        }
        return re;
    }

    /**
     * Lists every room of the gateway with its name, is_default flag and id.
     */
    public List<HomeNameJson> getRoom(String codeid) {
        List<HomeNameJson> data = new ArrayList<HomeNameJson>();
        String[] arr = {codeid};
        String sql = "select * from device_room where gateway_code=?";
        Cursor c = sqlitedatabase.rawQuery(sql, arr);
        while (c.moveToNext()) {
            HomeNameJson info = new HomeNameJson();
            info.setHomename(c.getString(c.getColumnIndex("name")));
            info.setIsdefault(c.getInt(c.getColumnIndex("is_default")));
            info.setId(c.getInt(c.getColumnIndex("id")));
            data.add(info);
        }
        c.close();
        return data;
    }

    /**
     * Only the first channel row under parent_code is read, because break ends the loop. Its power
     * text is returned, or "0%" when the device has no channels.
     */
    public String getDevice21(String code) {
        String re = "0%";
        String[] arr = {code};
        String sql = "select * from device_channel_status where parent_code=?";
        Cursor c = sqlitedatabase.rawQuery(sql, arr);
        while (c.moveToNext()) {
            re = c.getString(c.getColumnIndex("power"));
            c.close();
            break;
        }
        c.close();
        return re;
    }

    /**
     * Lists each device row attached to the gateway with its name, code, link and mate status and
     * sync_id.
     */
    public List<DeviceListJson> getDevice12(String code) {
        List<DeviceListJson> data = new ArrayList<DeviceListJson>();
        String[] arr = {code};
        String sql = "select * from device_status where gateway_code=?";
        Cursor c = sqlitedatabase.rawQuery(sql, arr);
        while (c.moveToNext()) {
            DeviceListJson info = new DeviceListJson();
            info.setName(c.getString(c.getColumnIndex("name")));
            info.setDevice_code(c.getString(c.getColumnIndex("device_code")));
            info.setLink_status(c.getString(c.getColumnIndex("link_status")));
            info.setMate_status(c.getString(c.getColumnIndex("mate_status")));
            info.setSync_id(c.getString(c.getColumnIndex("sync_id")));
            data.add(info);
        }
        c.close();
        return data;
    }


    /**
     * Records come back newest first by record_time. devicecode is copied from the argument rather
     * than read from the row.
     */
    public List<ClockRecordJson> getDevice14(String code) {
        List<ClockRecordJson> data = new ArrayList<ClockRecordJson>();
        String[] arr = {code};
        String sql = "select * from lock_record where device_code=? order by record_time desc";
        Cursor c = sqlitedatabase.rawQuery(sql, arr);
        while (c.moveToNext()) {
            ClockRecordJson info = new ClockRecordJson();
            info.setRecord_time(c.getString(c.getColumnIndex("record_time")));
            info.setUser_code(c.getString(c.getColumnIndex("user_code")));
            info.setRecord_way(c.getInt(c.getColumnIndex("record_way")));
            info.setRecord_type(c.getInt(c.getColumnIndex("record_type")));
            info.setDevicecode(code);
            data.add(info);
        }
        c.close();
        return data;
    }

    /**
     * Returns only lock users whose is_del is "false", each tagged with the queried device code.
     */
    public List<ClockUserJson> getDevice13(String code) {
        List<ClockUserJson> data = new ArrayList<ClockUserJson>();
        String[] arr = {code, "false"};
        String sql = "select * from lock_user where device_code=?and is_del=?";
        Cursor c = sqlitedatabase.rawQuery(sql, arr);
        while (c.moveToNext()) {
            ClockUserJson info = new ClockUserJson();
            info.setUsername(c.getString(c.getColumnIndex("username")));
            info.setUser_code(c.getString(c.getColumnIndex("user_code")));
            info.setSync_id(c.getString(c.getColumnIndex("sync_id")));
            info.setDevicecode(code);
            data.add(info);
        }
        c.close();
        return data;
    }

    /**
     * Falls back to "已删除" when no live user with this code exists on the device. Otherwise it
     * returns the first match's username.
     */
    public String getUserName(String usercode, String devicecode) {
        String re = "已删除";
        String[] arr = {devicecode, usercode, "false"};
        String sql = "select * from lock_user where device_code=?and user_code=?and is_del=?";
        Cursor c = sqlitedatabase.rawQuery(sql, arr);
        while (c.moveToNext()) {
            re = c.getString(c.getColumnIndex("username"));
            c.close();
            break;
        }
        c.close();
        return re;
    }

    /**
     * The loop body runs at most once because it returns immediately. The result is the first
     * row's clocknum, or "false" when the device has no row.
     */
    public String getClockNum(String device_code) {
        String re = "false";
        String[] arr = {device_code};
        String sql = "select * from device_clock_number where device_code=?";
        Cursor c = sqlitedatabase.rawQuery(sql, arr);
        while (c.moveToFirst()) {
            re = c.getString(c.getColumnIndex("clocknum"));
            c.close();
            return re;
        }
        c.close();
        return re;
    }
}
