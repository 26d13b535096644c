/*
 * Receives push SDK callbacks and forwards each result as a short text in a Message to the
 * application's shared Handler. Message callbacks record the message's topic, or its alias when
 * there is no topic, and pass the message content on. Command and registration results store the
 * returned argument in the matching field and pass 成功 or 失败 depending on the result code. Clicking
 * a notification also brings WebMainActivity forward before its message is sent. Every Message
 * goes out with what left at 0, so the handler can tell them apart only by obj.
 */
package com.mimera.jijiubang.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.mimera.jijiubang.activity.web.WebMainActivity;
import com.mimera.jijiubang.app.PHYApplication;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class XiaoMiMessageReceiver extends PushMessageReceiver {
    /**
     * These fields hold the latest registration id, topic, alias, account and accept-time window
     * reported by the callbacks below.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context,
                                            MiPushMessage message) {
        Log.v("com.mimera.jijiubang", "onReceivePassThroughMessage is called. " + message.toString());

        String content = message.getContent();
        // A topic takes precedence, and the alias is recorded only when the message has no topic.
        // If both are empty, neither field changes.
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }


        // Message.obtain reuses a pooled Message. Only obj is set, and it carries the raw
        // pass-through content.
        Message msg = Message.obtain();
        msg.obj = content;
        PHYApplication.getHandler().sendMessage(msg);
    }

    @Override
    public void onNotificationMessageClicked(Context context,
                                             MiPushMessage message) {
        Log.v("com.mimera.jijiubang", "onNotificationMessageClicked is called. " + message.toString());

        String content = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        Message msg = Message.obtain();
        // For a message that was not shown as a notification, obj stays null, yet the Message is
        // still sent below.
        if (message.isNotified()) {
            msg.obj = content;
        }
        try {
            Intent intent = new Intent(context, WebMainActivity.class);
            // NEW_TASK is needed to start an activity from a receiver's non-activity context.
            // CLEAR_TOP returns to an existing WebMainActivity by finishing the activities above
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            // Any failure to launch is ignored, so the handler message is still delivered.
            context.startActivity(intent);
        } catch (Throwable t) {

        }
        PHYApplication.getHandler().sendMessage(msg);
    }

    @Override
    public void onNotificationMessageArrived(Context context,
                                             MiPushMessage message) {
        Log.v("com.mimera.jijiubang", "onNotificationMessageArrived is called. " + message.toString());

        String content = message.getContent();
        if (!TextUtils.isEmpty(message.getTopic())) {
            mTopic = message.getTopic();
        } else if (!TextUtils.isEmpty(message.getAlias())) {
            mAlias = message.getAlias();
        }

        // Arrived notifications forward their content the same way as pass-through messages.
        Message msg = Message.obtain();
        msg.obj = content;
        PHYApplication.getHandler().sendMessage(msg);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.v("com.mimera.jijiubang", "onCommandResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // These are the first and second command arguments, or null when the SDK supplies fewer.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
                .get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
                .get(1) : null);

        String content = "";
        // Result code 0 means success: the argument is stored in the field matching the command,
        // and content becomes 成功. Any other code leaves the fields unchanged and sends 失败. For
        // example, set-alias with code 0 and arguments [a1] sets mAlias to a1.
        if ("register".equals(command)) {
            //         注册成功
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;

                content = "成功";
            } else {
                content = "失败";
            }
        } else if ("set-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
                content = "成功";
            } else {
                content = "失败";
            }
        } else if ("unset-alias".equals(command)) {
            if (message.getResultCode() == 0) {
                mAlias = cmdArg1;
                content = "成功";
            } else {
                content = "失败";
            }
        } else if ("set-account".equals(command)) {
            if (message.getResultCode() == 0) {
                mAccount = cmdArg1;
                content = "成功";
            } else {
                content = "失败";
            }
        } else if ("unset-account".equals(command)) {
            if (message.getResultCode() == 0) {

                mAccount = cmdArg1;
                content = "成功";
            } else {
                content = "失败";
            }
        } else if ("subscribe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
                content = "成功";
            } else {
                content = "失败";
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (message.getResultCode() == 0) {
                mTopic = cmdArg1;
                content = "成功";
            } else {
                content = "失败";
            }
        } else if ("accept-time".equals(command)) {
            // accept-time is the only command that uses both arguments, stored as the start and
            // end of the window.
            if (message.getResultCode() == 0) {
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                content = "成功";
            } else {
                content = "失败";
            }
        } else {
            // Commands not listed here forward the SDK's reason text instead of a success or
            // failure word.
            content = message.getReason();
        }

        Message msg = Message.obtain();
        msg.obj = content;
        PHYApplication.getHandler().sendMessage(msg);
    }

    @Override
    public void onReceiveRegisterResult(Context context,
                                        MiPushCommandMessage message) {
        Log.v("com.mimera.jijiubang", "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
                .get(0) : null);


        String content = "";
        // Works like the register branch of onCommandResult: the registration id is kept only when
        // the result code is 0.
        if ("register".equals(command)) {
            //         注册成功
            if (message.getResultCode() == 0) {
                mRegId = cmdArg1;

                content = "成功";
            } else {
                content = "失败";
            }
        } else {
            content = message.getReason();
        }

        Message msg = Message.obtain();
        msg.obj = content;
        PHYApplication.getHandler().sendMessage(msg);
    }


    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }
}
