/*
 * Callback interface that receives the context and intent when the foreground notification is
 * clicked.
 */
package com.mimera.jijiubang.keeplive.config;

import android.content.Context;
import android.content.Intent;

public interface ForegroundNotificationClickListener {
    /**
     * 点击通知栏的回调
     */
    void foregroundNotificationClick(Context context, Intent intent);
}
