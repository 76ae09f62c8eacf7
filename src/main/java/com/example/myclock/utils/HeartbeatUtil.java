/*
 * Schedules a repeating broadcast of the heartbeat action through AlarmManager, one per minute,
 * and cancels it again. start and cancel also set a static flag that isRunning reports.
 */
package com.example.myclock.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lidroid.xutils.util.LogUtils;

/**
 * 闹钟定时发送一个广播，用于用户的心跳操作
 */
public class HeartbeatUtil {

    /**
     * 间隔时间
     */
    private static final long INTERVALMILLIS = 60*1000;
    private static boolean isRunning = false;

    /**
     * 启动广播
     *
     * @param context 上下文
     */
    public static void start(Context context) {
        long firstime = SystemClock.elapsedRealtime();
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts time since boot and does not wake the device; the first
        // broadcast is due at once, then every 60 000 ms.
        am.setRepeating(AlarmManager.ELAPSED_REALTIME, firstime, INTERVALMILLIS, getSender(context));
        setRunning(true);
        LogUtils.w("HeartbeatUtil===========运行了");
    }

    /**
     * 停止广播
     */
    public static void cancel(Context context) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(getSender(context));
        setRunning(false);
        LogUtils.w("HeartbeatUtil============结束了");
    }

    /**
     * 获取发送心跳广播的PendingIntent
     */
    private static PendingIntent getSender(Context context) {
        Intent intent = new Intent("com.lmsj.Mhome.action.HEARTBEAT");
        // The same action, request code 0 and flags 0 are used each time, so cancel gets a
        // PendingIntent matching the one start scheduled.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        return sender;
    }

    public static boolean isRunning() {
        return isRunning;
    }

    private static synchronized void setRunning(boolean isRunning) {
        HeartbeatUtil.isRunning = isRunning;
    }
}
