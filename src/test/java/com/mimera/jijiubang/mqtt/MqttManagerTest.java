/*
 * Runs MqttManager against a live broker named by the mqtt.host property. Each test resets the
 * manager singleton and the default EventBus by reflection, registers on the bus so that info and
 * error events land in one queue, and connects an outside Paho client. startApp opens the main
 * screen and checks the link both ways: first it waits for the connected event, then for a
 * retained command on the screen's topic. next takes from that queue within ten seconds and skips
 * events of other types.
 */
package com.mimera.jijiubang.mqtt;

import android.media.SoundPool;
import android.os.Looper;
import android.webkit.WebView;

import com.mimera.jijiubang.R;
import com.mimera.jijiubang.activity.web.WebMainActivity;
import com.mimera.jijiubang.beans.MqttErrorBean;
import com.mimera.jijiubang.beans.MqttInfoBean;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MqttManager as WebMainActivity starts it, against the real broker at -Dmqtt.host; messages
 * from outside come from a second client.
 */
@RunWith(RobolectricTestRunner.class)
public class MqttManagerTest {
    /**
     * A plain command, used as a marker: once its info event arrives, the messages published
     * before it on the same topic have been handled.
     */
    private static final String LOCK = "{\"method\":\"bracelet_lock_command\"}";
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private ActivityController<WebMainActivity> controller;
    private MqttClient outside;
    private String topic;

    @Subscribe
    public void onInfo(MqttInfoBean bean) {
        events.add(bean);
    }

    // After the screen's own subscriber, which then has queued its toast when this one runs.
    @Subscribe(priority = -1)
    public void onError(MqttErrorBean bean) {
        events.add(bean);
    }

    @Before
    public void setUp() throws Exception {
        // Clears the cached singleton, so that the screen builds a fresh manager from its own
        // context and credentials.
        Field instance = MqttManager.class.getDeclaredField("mqttManager");
        instance.setAccessible(true);
        instance.set(null, null);
        // Robolectric empties the main looper after each test, which can leave EventBus's
        // main-thread poster waiting on a lost message: each test takes a new default bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        EventBus.getDefault().register(this);
        // A random client id keeps this client from taking over the app's own session on the
        // broker.
        outside = new MqttClient(System.getProperty("mqtt.host"), MqttClient.generateClientId(), new MemoryPersistence());
        outside.connect();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) controller.destroy();
        EventBus.getDefault().unregister(this);
        outside.disconnect();
        outside.close();
    }

    /** Opens the main screen, which connects, and waits until a retained command on its topic reaches the app. */
    private MqttManager startApp() throws Exception {
        controller = Robolectric.buildActivity(WebMainActivity.class).setup();
        topic = controller.get().getString(R.string.mqtt_topic);
        // Code 1 is the connected event.
        assertEquals(1, next(MqttErrorBean.class).getCode());
        // Retained, so the command reaches the app even if its subscription lands after the
        // publish.
        outside.publish(topic, LOCK.getBytes(), 1, true);
        try {
            assertEquals("bracelet_lock_command", next(MqttInfoBean.class).getMethod());
        } finally {
            // An empty retained payload deletes the retained message, so that later subscribers do
            // not get it.
            outside.publish(topic, new byte[0], 1, true);
        }
        return MqttManager.getInstance(null, null, null);
    }

    private <T> T next(Class<T> type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Each poll waits only for the time left before the shared deadline, so skipped events
        // never extend the wait; a null from poll means the deadline has passed.
        for (Object event; (event = events.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (type.isInstance(event)) return type.cast(event);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private void send(String payload) throws Exception {
        outside.publish(topic, payload.getBytes(), 1, false);
    }

    @Test
    public void startConnectsAndSubscribes() throws Exception {
        startApp();
        WebView webView = controller.get().findViewById(R.id.web_main_webView);
        assertEquals(controller.get().getString(R.string.web_main_url), shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void unreachableBrokerPostsCodeZeroAndShowsConnectionLost() throws Exception {
        String host = System.getProperty("mqtt.host");
        // Port 1 on the loopback address is closed, so the connect fails and the manager posts
        // code 0.
        System.setProperty("mqtt.host", "tcp://127.0.0.1:1");
        try {
            controller = Robolectric.buildActivity(WebMainActivity.class).setup();
            assertEquals(0, next(MqttErrorBean.class).getCode());
        } finally {
            System.setProperty("mqtt.host", host);
        }
        // Runs the screen subscriber's main-thread delivery, which shows the toast that is read
        // next.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(controller.get().getString(R.string.mqtt_connection_lost), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commandsBecomeInfoEvents() throws Exception {
        startApp();
        // The extra fields map onto the info event: esim becomes the data and id the id.
        send("{\"method\":\"open_gps_command_upm\",\"esim\":\"8986\",\"id\":\"7\"}");
        MqttInfoBean gps = next(MqttInfoBean.class);
        assertEquals("open_gps_command_upm", gps.getMethod());
        assertEquals("8986", gps.getData());
        assertEquals("7", gps.getId());

        // A payload that is not JSON must raise no event, so the next event seen is the command
        // after it.
        send("not json");
        send("{\"method\":\"bracelet_normal_command\"}");
        MqttInfoBean normal = next(MqttInfoBean.class);
        assertEquals("bracelet_normal_command", normal.getMethod());
        // Fields that are absent come back as empty strings, not null.
        assertEquals("", normal.getData());
        assertEquals("", normal.getId());

        // For this method the whole payload, not one field, is expected as the data.
        String vue = "{\"method\":\"app_to_vue_message_mobile\",\"text\":\"hi\"}";
        send(vue);
        MqttInfoBean message = next(MqttInfoBean.class);
        assertEquals("app_to_vue_message_mobile", message.getMethod());
        assertEquals(vue, message.getData());
    }

    /** Records SoundPool.stop, which ShadowSoundPool leaves out. */
    @Implements(SoundPool.class)
    public static class StopRecordingSoundPool extends ShadowSoundPool {
        /**
         * Static, so the test can read what every shadow instance recorded.
         */
        static final List<Integer> stopped = new ArrayList<>();

        @Implementation
        protected void stop(int streamId) {
            stopped.add(streamId);
        }
    }

    /**
     * Publishes a call alert, then LOCK, and waits for the event from LOCK, so the alert has been
     * handled by then; idling the main looper then runs whatever that handling posted there.
     * Returns the manager's sound pool if it differs from previous, else null.
     */
    private SoundPool alert(MqttManager manager, String code, SoundPool previous) throws Exception {
        send("{\"method\":\"myself_message_mobile\",\"data\":{\"msgTypeCode\":\"" + code + "\"}}");
        send(LOCK);
        next(MqttInfoBean.class);
        shadowOf(Looper.getMainLooper()).idle();
        return manager.soundPool == previous ? null : manager.soundPool;
    }

    private static ShadowSoundPool.Playback played(SoundPool pool, int resId) {
        // Marks the resource as loaded, which fires the pool's load listener, then returns the
        // first recorded playback of resId.
        shadowOf(pool).notifyResourceLoaded(resId, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(resId));
        return shadowOf(pool).getResourcePlaybacks(resId).get(0);
    }

    @Test
    @Config(shadows = StopRecordingSoundPool.class)
    public void callAlertsPlaySounds() throws Exception {
        MqttManager manager = startApp();
        // Code 3 plays jijiuche with loop count 10, and releaseSoundPool must stop exactly that
        // sound.
        SoundPool ambulance = alert(manager, "3", null);
        ShadowSoundPool.Playback playback = played(ambulance, R.raw.jijiuche);
        assertEquals(10, playback.loop);
        manager.releaseSoundPool();
        assertEquals(List.of(playback.soundId), StopRecordingSoundPool.stopped);

        // Codes 4 and 5 each get a fresh pool that plays lowpower with loop 0 and nothing of the
        // earlier sound.
        SoundPool lowPower = alert(manager, "4", ambulance);
        assertEquals(0, played(lowPower, R.raw.lowpower).loop);
        assertFalse(shadowOf(lowPower).wasResourcePlayed(R.raw.jijiuche));
        assertEquals(0, played(alert(manager, "5", lowPower), R.raw.lowpower).loop);

        // Code 1 leaves the pool as it was, so alert returns null.
        assertNull(alert(manager, "1", manager.soundPool));
    }

    @Test
    public void publishReachesOtherClients() throws Exception {
        MqttManager manager = startApp();
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        outside.subscribe(topic + "/out", 1, (t, m) -> received.add(new String(m.getPayload())));
        manager.publish(topic + "/out", "hello", false, 1);
        assertEquals("hello", received.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void disconnectClosesTheLink() throws Exception {
        MqttManager manager = startApp();
        final BlockingQueue<String> received = new LinkedBlockingQueue<>();
        outside.subscribe(topic + "/out", 1, (t, m) -> received.add(new String(m.getPayload())));
        // After disconnect no message may pass either way: the app's publish must not arrive, and
        // LOCK must raise no event within a second.
        manager.disconnect();
        manager.publish(topic + "/out", "after", false, 1);
        send(LOCK);
        assertNull(received.poll(1, TimeUnit.SECONDS));
        assertNull(events.poll(1, TimeUnit.SECONDS));
    }
}
