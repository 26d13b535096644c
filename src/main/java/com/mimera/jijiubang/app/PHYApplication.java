/*
 * Keeps one static handler on the main looper, made in onCreate, so any thread can send it a
 * Message whose obj is a String to show as a long toast; getHandler returns null until onCreate
 * has run.
 */
package com.mimera.jijiubang.app;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * The app's Application: holds the main-thread handler that shows the texts handed to it.
 */
public class PHYApplication extends Application {
    private static Handler handler;

    public static Handler getHandler() {
        return handler;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // A null, an empty text or a non-String obj is dropped without a toast.
                if (msg.obj instanceof String && !TextUtils.isEmpty((String) msg.obj)) {
                    Toast.makeText(PHYApplication.this, (String) msg.obj, Toast.LENGTH_LONG).show();
                }
            }
        };
    }
}
