/*
 * Converts between Cmd objects and 16-character hex command strings. In the old layout, char 0 is
 * the channel, char 1 is the data length n, and the next n chars hold the data. The new layout
 * adds a position at char 2 and a two-char environment code at chars 3–4, with data from char 5.
 * Both encoders left-pad the data with zeros to its length, right-pad the string with '0' to 16,
 * and uppercase it.
 */
package com.example.myclock.utils;

import android.text.TextUtils;

public class CmdUtil {

    /**
     * Parsers accept only strings of exactly this length and return an empty Cmd for any other.
     */
    public static final int CMDLENGTH = 16;

    /**
     * Example: "A2FF000000000000" gives channel 10, length 2 and data "FF", which is 255.
     */
    public static Cmd toCmd(String src) {
        Cmd cmd = new Cmd();
        if (!TextUtils.isEmpty(src) && CMDLENGTH == src.length()) {
            char c = src.charAt(0);
            if (!TextUtils.isEmpty(c + "")) {
                cmd.setChannel(Integer.valueOf(c + "", 16));
            }
            c = src.charAt(1);
            int length = 0;
            if (!TextUtils.isEmpty(c + "")) {
                length = Integer.valueOf(c + "", 16);
                cmd.setLength(length);
            }
            // A zero length skips the data field. Lengths above 14 run substring past the end and
            // throw, and data over 7FFFFFFF makes Integer.valueOf throw.
            if (0 != length) {
                String dataString = src.substring(2, 2+ length);
                if (!TextUtils.isEmpty(dataString + "")) {
                    cmd.setData(Integer.valueOf(dataString, 16));
                }
            }
        }
        return cmd;
    }

    public static Cmd toNewCmd(String src) {
        Cmd cmd = new Cmd();
        if (!TextUtils.isEmpty(src) && CMDLENGTH == src.length()) {
        	//读取第3、4位的环境码
            String mEnvironmentCode = src.substring(3, 5);
            cmd.setEnvironmentCode(mEnvironmentCode);
            //环境码为00时   按照旧的接收方式
            if (mEnvironmentCode.equals("00")) {
                // For "00" the whole string is reparsed with the old layout; toCmd returns a fresh
                // Cmd, so the code is set again.
                cmd = toCmd(src);
                cmd.setEnvironmentCode(mEnvironmentCode);
            }else{
            	char c = src.charAt(0);
                if (!TextUtils.isEmpty(c + "")) {
                    cmd.setChannel(Integer.valueOf(c + "", 16));
                }
                c = src.charAt(1);
                int length = 0;
                if (!TextUtils.isEmpty(c + "")) {
                    length = Integer.valueOf(c + "", 16);
                    cmd.setLength(length);
                }
                
                //读取第2位的节点位置号
                c = src.charAt(2);
                if (!TextUtils.isEmpty(c + "")) {
                	int mPosition = Integer.valueOf(c + "", 16);
                    cmd.setPosition(mPosition);
                }
                
                if (0 != length) {
                    String dataString = src.substring(5, 5+ length);
                    if (!TextUtils.isEmpty(dataString + "")) {
                        cmd.setData(Integer.valueOf(dataString, 16));
                    }
                }
            }
        }
        return cmd;
    }
    
    
    /**
     * 
     * 带有节点状态的新版命令支持  新的数据接收环节 加入缺省位支持
     * @param cmd    
     * 
     */
    public static String fromNewCmd(Cmd cmd) {
        // Example: channel 1, length 2, position 3, code "0A", data 5 gives
        // "1"+"2"+"3"+"0A"+"0"+"5", padded to "12300A0500000000". Fields above F take two hex
        // digits and shift everything after them.
        StringBuilder result = new StringBuilder();
        result.append(Integer.toHexString(cmd.getChannel()))
                .append(Integer.toHexString(cmd.getLength()))
                .append(Integer.toHexString(cmd.getPosition()))
                .append(cmd.getEnvironmentCode());
        int dataLength = cmd.getLength();
       
        int dataRealLength = Integer.toHexString(cmd.getData()).length(); 
       
        for (int i = 0; i < (dataLength-dataRealLength); i++) {
            result.append(0);
        }
        result.append(Integer.toHexString(cmd.getData()));
        //加入缺省字符0的补充位
        while (result.length() <CMDLENGTH ) {
            result.append(0);
        }
        // Parsing uses Integer.valueOf with radix 16, which accepts either case.
        return result.toString().toUpperCase();
    }

    /**
     * Example: channel 10, length 2, data 255 gives "a2ff", padded and uppercased to
     * "A2FF000000000000", which toCmd reads back to the same values.
     */
    public static String fromCmd(Cmd cmd) {
        StringBuilder result = new StringBuilder();
        result.append(Integer.toHexString(cmd.getChannel())).
                append(Integer.toHexString(cmd.getLength()));
        int dataLength = cmd.getLength();
        int dataRealLength = Integer.toHexString(cmd.getData()).length();
        for (int i = 0; i < (dataLength-dataRealLength); i++) {
            result.append(0);
        }
        result.append(Integer.toHexString(cmd.getData()));
        //加入缺省字符0的补充位
        while (result.length() <CMDLENGTH) {
            result.append(0);
        }
        return result.toString().toUpperCase();
    }
}
