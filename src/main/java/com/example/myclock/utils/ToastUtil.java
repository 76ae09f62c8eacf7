/*
 * Shows toast messages from any thread by posting the work to the main looper and reusing one
 * shared Toast, so a new message replaces the current text rather than queueing another toast; the
 * two-argument overloads pass Toast.LENGTH_SHORT, and all updates are serialized on synObj.
 */
package com.example.myclock.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Shared by every overload and by both message types; it is created once on the main thread
     * and afterwards only updated.
     */
    private static Toast mToast;
    /**
     * Bound to the main looper when the class loads, so posted runnables run on the UI thread
     * whichever thread calls showMessage.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Object synObj = new Object();

    public static void showMessage(final Context act, final String msg) {
        showMessage(act, msg, Toast.LENGTH_SHORT);
    }

    public static void showMessage(final Context act, final int msg) {
        showMessage(act, msg, Toast.LENGTH_SHORT);
    }

    public static void showMessage(final Context act, final String msg, final int len) {
        // Posting defers the work, so the toast appears after the caller returns, and posts run in
        // call order.
        handler.post(new Runnable() {
            public void run() {
                synchronized (synObj) {
                    if (mToast != null) {
                        mToast.setView(mToast.getView());
                        mToast.setText(msg);
                        mToast.setDuration(len);
                    } else {
                        // Only the first call's application Context builds the Toast, so no Activity
                        // is kept; later calls reuse it and their own Context is not used.
                        mToast = Toast.makeText(act.getApplicationContext(), msg, len);
                    }

                    mToast.show();
                }
            }
        });
    }


    /**
     * Same flow as the String overload, but msg is a string resource id that Toast resolves.
     */
    public static void showMessage(final Context act, final int msg, final int len) {
        handler.post(new Runnable() {
            public void run() {
                synchronized (synObj) {
                    if (mToast != null) {
                        mToast.setView(mToast.getView());
                        mToast.setText(msg);
                        mToast.setDuration(len);
                    } else {
                        mToast = Toast.makeText(act.getApplicationContext(), msg, len);
                    }

                    mToast.show();
                }
            }
        });
    }
}
