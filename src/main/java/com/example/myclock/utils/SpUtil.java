/*
 * Wraps one private SharedPreferences file behind a lazily created singleton and stores every
 * value as an AES-encrypted string via AESUtil. put turns any value into text with toString before
 * encrypting. Each getter reads the string back, decrypts it unless it equals the default's text,
 * and parses it, so a value must be read with the getter matching the type that was put.
 */
package com.example.myclock.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {
    private SharedPreferences mSp;
    private static SpUtil mSpUtil;
    private SpUtil(Context context){
        mSp = context.getSharedPreferences("Mhome_Sp", Context.MODE_PRIVATE);
    }
    /**
     * 单例模式获取Sp对象,加入解密
     * @param context
     * @return
     */
    public static final SpUtil getInstance(Context context){
        // The context given on the first call picks the preferences file; later contexts are
        // ignored.
        if (mSpUtil == null) {
            mSpUtil = new SpUtil(context);
        }
        return mSpUtil;
    }

    /**
     * 加入加密
     * @param key
     * @param value
     * @return
     */
    public boolean put(String key,Object value){
        SharedPreferences.Editor editor = mSp.edit();
        String result = null;
        try {
            // A null value or an encryption error returns false before anything is written; commit
            // writes synchronously and reports success.
            result = AESUtil.encrypt("YOUR_AES_KEY",value.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        editor.putString(key,result);
        return editor.commit();
    }

    /**
     * 加入解密
     * @param key
     * @param defStr
     * @return
     */
    public String getString(String key,String defStr){
        String result = mSp.getString(key,defStr);
        // An absent key yields defStr, returned as is; comparing against ""+defStr turns a null
        // default into the text null. If decryption throws, the raw stored text is returned.
        if(result != null && !result.equals(""+defStr)){
            try {
                result = AESUtil.decrypt("YOUR_AES_KEY",result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public int getInt(String key,int defInt){
        String result = mSp.getString(key,""+defInt);
        // E.g. getInt("houseInfoId", 0) on a missing key reads "0", skips decryption and parses 0.
        if(!result.equals(""+defInt)) {
            try {
                result = AESUtil.decrypt("YOUR_AES_KEY", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Integer.parseInt(result);
    }

    public long getLong(String key,long defLong){
        String result = mSp.getString(key,""+defLong);
        if(!result.equals(""+defLong)) {
            try {
                result = AESUtil.decrypt("YOUR_AES_KEY", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Long.parseLong(result);
    }

    public float getFloat(String key,float defFloat){
        String result = mSp.getString(key,""+defFloat);
        if(!result.equals(""+defFloat)) {
            try {
                result = AESUtil.decrypt("YOUR_AES_KEY", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Float.parseFloat(result);
    }

    public boolean getBoolean(String key,boolean defBoolean){
        String result = mSp.getString(key,""+defBoolean);
        if(!result.equals(""+defBoolean)) {
            try {
                result = AESUtil.decrypt("YOUR_AES_KEY", result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return Boolean.parseBoolean(result);
    }

    public boolean contains(String key){
        return mSp.contains(key);
    }
}
