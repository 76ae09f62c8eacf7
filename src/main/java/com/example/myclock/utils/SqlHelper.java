/*
 * Builds SQL statement text for the tables tbHouseInfo, tbRoomDevice, tbRoomInfo, tbScene and
 * tbSceneStatus. The field-list methods give column names per table for full-sync inserts (with
 * fID) and plain inserts (without it), and values2String formats literals to match.
 * jsonValue2SqlString turns one synced row, made of a table ID, an operation type and a field map,
 * into a replace, update or delete keyed by fID. String literals have single quotes doubled and
 * column names go through quoteIdentifier.
 */
package com.example.myclock.utils;

import android.text.TextUtils;

import com.example.myclock.beanjson.TableJson;
import com.example.myclock.constant.TableName;
import com.example.myclock.constant.TableOperateType;
import com.example.myclock.exception.FIDNotFoundException;
import com.example.myclock.exception.TableNameNotFoundException;
import com.example.myclock.exception.TableOperateTypeNotFoundException;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SqlHelper {

    /**
     * 生成首次同步表sql语句字段
     * @param tableName
     * @return
     */
    public static String createInitFieldsString(String tableName) {
        // Any other table name returns null.
        String result = null;
        if("tbHouseInfo".equals(tableName)){
            result = "fID,fMainCodeID,fCode,fName,fAlias,fAddr,fMainAccount";
        }else if( "tbRoomDevice".equals(tableName)){
            result = "fID,fRoomID,fFunctionCode,fCodeID,fFunction,fCode,fName,fAlias,fSite,fUseStatus,fLinkID,fOther";
        }else if( "tbRoomInfo".equals(tableName)){
            result = "fID,fHouseID,fCode,fName,fAlias,fSite,fAcreage,fParentID,fOther";
        }else if( "tbScene".equals(tableName)){
            result = "fID,fHouseID,fCode,fName,fAlias,fUseStatus";
        }else if( "tbSceneStatus".equals(tableName)){
            result = "fID,fSceneID,fRoomDeviceID,fUseStatus,fStatus";
        }
        return result;
    }

    public static String createInitSql(String tableName, String data) {
        // data must be a ready comma-separated literal list in the same column order, e.g. from
        // values2String(List).
        return "INSERT INTO " + tableName + " (" + createInitFieldsString(tableName) + ") VALUES (" + data + ")";
    }

    /**
     * 生成插入表sql语句字段
     * @param tableName
     * @return
     */
    public static String createInsertFieldsString(String tableName) {
        // Same tables as above, without fID; tbScene lists only fName and tbSceneStatus omits
        // fUseStatus.
        String result = null;
        if("tbHouseInfo".equals(tableName)){
            result = "fMainCodeID,fCode,fName,fAlias,fAddr,fMainAccount";
        }else if( "tbRoomDevice".equals(tableName)){
            result = "fRoomID,fFunctionCode,fCodeID,fFunction,fCode,fName,fAlias,fSite,fUseStatus,fLinkID,fOther";
        }else if( "tbRoomInfo".equals(tableName)){
            result = "fHouseID,fCode,fName,fAlias,fSite,fAcreage,fParentID,fOther";
        }else if( "tbScene".equals(tableName)){
            result = "fName";
        }else if( "tbSceneStatus".equals(tableName)){
            result = "fSceneID,fRoomDeviceID,fStatus";
        }
        return result;
    }

    public static String values2String(List values) {
        StringBuilder sb = new StringBuilder();
        int size = values.size();
        Object value;
        for (int i = 0; i < size; i++) {
            value = values.get(i);;
            // E.g. ["it's", true, 5] becomes 'it''s',1,5: strings are quoted with inner quotes
            // doubled, Booleans become 1 or 0, and anything else uses its string form, with null
            // giving null.
            if(value instanceof String) {
                sb.append("'").append(((String) value).replace("'", "''")).append("'");
            } else if(value instanceof Boolean){
                Boolean b = (Boolean)value;
                sb.append(b ? 1 : 0);
            }else {
                sb.append(value);
            }
            if(i != (size -1)){
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public static String values2String(Map<String, Object> map) {
        StringBuilder sb = new StringBuilder();
        Set<String> keys = map.keySet();
        Iterator<String> iterator = keys.iterator();
        Object value;
        // Produces "key"=value pairs joined by commas in the map's own key iteration order, e.g.
        // {fName=a} gives "fName"='a'.
        while (iterator.hasNext()) {
            String key = iterator.next();
            sb.append(quoteIdentifier(key)).append("=");
            value = map.get(key);
            if(value instanceof String) {
                sb.append("'").append(((String) value).replace("'", "''")).append("'");
            } else if(value instanceof Boolean){
                Boolean b = (Boolean)value;
                sb.append(b ? 1 : 0);
            }else {
                sb.append(value);
            }
            if(iterator.hasNext()){
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * 把同步下来的表数据转换成对应的sql语句
     * @param tableJson
     * @return
     */
    public static String jsonValue2SqlString(TableJson tableJson) {
        Map<String, Object> map = tableJson.getfData();
        // Gson stores JSON numbers in an untyped map as Double, so fID arrives as e.g. 42.0; a
        // missing or non-positive fID throws before any SQL is built.
        Double fID = (Double)map.get("fID");
        if(fID == null || fID <= 0){
            throw new FIDNotFoundException();
        }
        // The numeric table ID is mapped to a name through TableName; an unknown ID throws
        // TableNameNotFoundException.
        String tabName = TableName.getTabName(tableJson.getfTabID());
        if(TextUtils.isEmpty(tabName)){
            throw new TableNameNotFoundException();
        }
        StringBuilder sb = new StringBuilder();
        Set<String> keys = map.keySet();
        Iterator<String> iterator = keys.iterator();
        switch (tableJson.getfType()){
            case TableOperateType.INSERT:
                // If fID is a unique key, replace into overwrites an existing row instead of
                // failing; column and value lists are built side by side so their orders match.
                sb.append("replace into ").append(tabName).append(" ( ");
                StringBuilder tsb = new StringBuilder();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    sb.append(quoteIdentifier(key));
                    Object value = map.get(key);
                    //这里解决，当double转成String失去double精度的问题
                    if (value instanceof Double){
                        // BigDecimal keeps whole numbers integral and avoids exponent form: 3.0
                        // becomes 3 and 1.5E7 becomes 15000000.
                        tsb.append(BigDecimal.valueOf((Double) value).stripTrailingZeros().toPlainString());
                    }else if(value instanceof String){
                        tsb.append("'"+ ((String) value).replace("'", "''") +"'");
                    }else {
                        // Other types, including Booleans and null, are appended through their
                        // string form.
                        tsb.append(map.get(key));
                    }
                    if(iterator.hasNext()){
                        sb.append(",");
                        tsb.append(",");
                    }
                }
                sb.append(" ) ");
                sb.append("values").append(" ( ").append(tsb.toString()).append(" ) ");
                break;
            case TableOperateType.UPDATE:
                sb.append("update ").append(tabName).append(" set ");
                int i = 0;
                while (iterator.hasNext()){
                    String key = iterator.next();
                    // fID is left out of the set list and used only in the where clause; i counts
                    // the columns written so commas go only between them.
                    if(!"fID".equals(key)){
                        if(i > 0){
                            sb.append(",");
                        }
                        sb.append(quoteIdentifier(key)).append("=");
                        Object value = map.get(key);
                        //这里解决，当double转成String失去double精度的问题（待测试）
                        if (value instanceof Double){
                            sb.append(BigDecimal.valueOf((Double) value).stripTrailingZeros().toPlainString());
                        }else if(value instanceof String){
                            sb.append("'"+ ((String) value).replace("'", "''") +"'");
                        }else {
                            sb.append(map.get(key));
                        }
                        i++;
                    }
                }
                // longValue drops the fraction Gson adds, so 42.0 becomes where fID=42.
                sb.append(" where fID=").append(fID.longValue());
                break;
            case TableOperateType.DELETE:
                sb.append("delete from ").append(tabName).append(" where fID=").append(fID.longValue());
                break;
            default:
                // Any operation type other than INSERT, UPDATE or DELETE throws.
                throw new TableOperateTypeNotFoundException();
        }
        return sb.toString();
    }

    private static String quoteIdentifier(String name) {
        // Wraps a column name in double quotes and doubles any inside, e.g. a"b becomes "a""b", so
        // it is read as a name and not as SQL.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
