/*
 * Maps numeric table IDs to table names through a fixed array, whose order defines the IDs.
 */
package com.example.myclock.constant;

public class TableName {

    public static final int TBSETAUTO = 19;
    private static String[] arr = {"tbAccount", "tbAccountInfo",
            "tbAccountType", "tbDeviceLink", "tbDeviceStatus",
            "tbFunctionType", "tbHouseAccount", "tbHouseInfo", "tbLoginLog",
            "tbMerchantInfo", "tbPapersType", "tbProduct", "tbProductType",
            "tbRoomDevice", "tbRoomInfo", "tbScene", "tbSceneStatus",
            "tbStorageInfo", "tbSetAuto", "tbAutoDay", "tbAutoCondition",
            "tbConditionItem", "tbExecuteItem", "tbConditionTimeItem","tbExecuteSceneItem"
            ,"tbDeviceNetLink"};

    /**
     * 根据数据表id查询表名
     *
     * @param tabID 表ID
     */

    public static String getTabName(int tabID) {
        String tname = null;
        // IDs are 1-based: 19 (TBSETAUTO) reads arr[18], which is tbSetAuto. Zero or a negative ID
        // returns null, and anything above 26 throws ArrayIndexOutOfBoundsException.
        if (tabID > 0)
            tname = arr[tabID - 1];
        return tname;
    }

}
