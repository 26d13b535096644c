/*
 * Calls the push receiver's callbacks directly with hand-built messages, and checks the toast each
 * one leaves and, for a click, the activity it starts. message and command build the SDK message
 * types through their setters. shown runs the main looper's pending work first, so that a toast
 * posted there by the receiver is counted.
 */
package com.mimera.jijiubang.receiver;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mimera.jijiubang.activity.web.WebMainActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XiaoMiMessageReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final XiaoMiMessageReceiver receiver = new XiaoMiMessageReceiver();

    private static MiPushMessage message(String content, boolean notified) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(content);
        message.setTopic("news");
        message.setNotified(notified);
        return message;
    }

    private static MiPushCommandMessage command(String command, long resultCode, String reason) {
        MiPushCommandMessage message = new MiPushCommandMessage();
        message.setCommand(command);
        message.setCommandArguments(Arrays.asList("a", "b"));
        message.setResultCode(resultCode);
        message.setReason(reason);
        return message;
    }

    private static String shown() {
        // Without idling, a toast posted to the main looper would not exist yet, and the latest
        // toast read would be an older one or null.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void passThroughAndArrivedMessagesAreShown() {
        receiver.onReceivePassThroughMessage(app, message("pass", false));
        assertEquals("pass", shown());
        receiver.onNotificationMessageArrived(app, message("arrived", false));
        assertEquals("arrived", shown());
    }

    @Test
    public void notificationClickOpensTheMainScreen() {
        receiver.onNotificationMessageClicked(app, message("hidden", false));
        // A click on a message that is not flagged as notified shows nothing, but still opens the
        // main screen.
        assertNull(shown());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebMainActivity.class.getName(), started.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        // Only these two flags are masked, so any other flags on the intent do not fail the check.
        assertEquals(flags, started.getFlags() & flags);

        // With notified set, the click also shows the content.
        receiver.onNotificationMessageClicked(app, message("clicked", true));
        assertEquals("clicked", shown());

        // A closed port, so that the screen's MQTT link fails at once and outlives nothing.
        String host = System.getProperty("mqtt.host");
        System.setProperty("mqtt.host", "tcp://127.0.0.1:1");
        try {
            // Launches the screen from the same intent the receiver started, to show that intent
            // can open it; destroying it at once tears the link down.
            Robolectric.buildActivity(WebMainActivity.class, started).setup().destroy();
        } finally {
            System.setProperty("mqtt.host", host);
        }
    }

    @Test
    public void commandResultsAreShown() {
        // Each known command name shows the success text for result code 0 and the failure text
        // for the other code checked here.
        for (String name : Arrays.asList("register", "set-alias", "unset-alias", "set-account",
                "unset-account", "subscribe-topic", "unsubscibe-topic", "accept-time")) {
            receiver.onCommandResult(app, command(name, 0, null));
            assertEquals(name, "成功", shown());
            receiver.onCommandResult(app, command(name, 70000001, null));
            assertEquals(name, "失败", shown());
        }
        // An unknown command shows the message's reason instead.
        receiver.onCommandResult(app, command("unknown", 0, "no such command"));
        assertEquals("no such command", shown());

        receiver.onReceiveRegisterResult(app, command("register", 0, null));
        assertEquals("成功", shown());
        receiver.onReceiveRegisterResult(app, command("register", 70000001, null));
        assertEquals("失败", shown());
        // The register callback keeps the same rule, but only for the register command; any other
        // command falls back to the reason.
        receiver.onReceiveRegisterResult(app, command("set-alias", 0, "not a register result"));
        assertEquals("not a register result", shown());
    }
}
