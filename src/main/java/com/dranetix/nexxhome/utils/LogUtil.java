/*
 * Thin wrappers over Logcat and Toast. Only displayErrorLog writes a log line, displayException
 * prints the stack trace and ignores its tag, and the info, verbose and append methods have empty
 * bodies. Toasts are long for app messages and short for debug ones.
 */
package com.dranetix.nexxhome.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class LogUtil {
    static public void displayErrorLog(String tag, String info) {
        Log.e(tag,info);
    }

    static public void displayInfoLog(String tag, String info){
    }

    static public void displayVerboseLog(String tag, String info) {
    }

    public static void displayAppToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    static public void displayException(String tag, Exception info){
        info.printStackTrace();
    }

    static public void appendLog(String text)
    {
    }

    public static void displayDebugToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
